/*
 * Holds one shared, mutable set of album options that the album and preview screens read when
 * their views are built, so fields must be set before those screens open.
 */
package cn.cyvorio.scanthing.album;

public final class AlbumConfig {
    public int maxCount = 1;
    public int columnCount = 4;
    public int columnWidth;

    public boolean countable;

    public int source;

    private AlbumConfig() {

    }

    private static final class AlbumConfigHolder {
        private static final AlbumConfig INSTANCE = new AlbumConfig();
    }

    public static AlbumConfig getInstance() {
        return AlbumConfigHolder.INSTANCE;
    }
}
