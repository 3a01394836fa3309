package backend;

/**
 * Part of the backend stand-in: the requests of paid areas (part 9): products, orders and rewards; nothing is ever paid.
 */
public class PaidHandler {
    private final Store store;

    PaidHandler(BackendServer server) {
        this.store = server.store();
    }
}
