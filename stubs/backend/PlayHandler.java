package backend;

/**
 * Part of the backend stand-in: the requests of play (part 5): the question players' requests.
 */
public class PlayHandler {
    private final Store store;

    PlayHandler(BackendServer server) {
        this.store = server.store();
    }
}
