package backend;

/**
 * Part of the backend stand-in: the requests of dot-read (part 11): the textbook shelf and its books.
 */
public class DotReadHandler {
    private final Store store;

    DotReadHandler(BackendServer server) {
        this.store = server.store();
    }
}
