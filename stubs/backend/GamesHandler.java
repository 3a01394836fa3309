package backend;

/**
 * Part of the backend stand-in: the requests of games (part 8): the level-map home, levels, challenges, the arena and the ranks.
 */
public class GamesHandler {
    private final Store store;

    GamesHandler(BackendServer server) {
        this.store = server.store();
    }
}
