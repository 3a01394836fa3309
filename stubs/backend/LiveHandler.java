package backend;

/**
 * Part of the backend stand-in: the requests of live classes (part 6): courses, lessons, sign-ups and orders of live classes.
 */
public class LiveHandler {
    private final Store store;

    LiveHandler(BackendServer server) {
        this.store = server.store();
    }
}
