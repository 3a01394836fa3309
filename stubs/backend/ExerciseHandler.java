package backend;

/**
 * Part of the backend stand-in: the requests of exercise (part 10): practice homes, units, levels, tasks, ranks and PK.
 */
public class ExerciseHandler {
    private final Store store;

    ExerciseHandler(BackendServer server) {
        this.store = server.store();
    }
}
