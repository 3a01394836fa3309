package backend;

/**
 * Part of the backend stand-in: the requests of homework (part 4): the homework list, its detail, hand-ins, overviews, ranks, exams and matches.
 */
public class HomeworkHandler {
    private final Store store;

    HomeworkHandler(BackendServer server) {
        this.store = server.store();
    }
}
