package backend;

/**
 * Part of the backend stand-in: the requests of reading (part 7): roles, books, the reading centre and the graded courses.
 */
public class ReadingHandler {
    private final Store store;

    ReadingHandler(BackendServer server) {
        this.store = server.store();
    }
}
