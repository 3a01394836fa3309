/*
 * Identifies a local media file by its path. Equality and hash use only the path, so two items
 * with the same path but different timestamps are equal. The natural order puts newer timestamps
 * first.
 */
package cn.cyvorio.scanthing.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MediaItem implements Serializable, Comparable {

    public String path;
    public long timestamp;

    @Override
    public int compareTo(Object another) {
        // The result is another.timestamp - this.timestamp, so sorting ascending places the larger
        // (newer) timestamp first.
        return timeDifference((MediaItem) another);
    }

    public MediaItem() {
    }

    public MediaItem(String path) {
        this.path = path;
    }

    /**
     * The long difference is clamped to ±Integer.MAX_VALUE before narrowing. For example, a diff
     * of 3,000,000,000 returns Integer.MAX_VALUE instead of wrapping to a negative int.
     */
    public int timeDifference(MediaItem item) {
        long diff = item.timestamp - timestamp;
        if (diff > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (diff < -Integer.MAX_VALUE) {
            return -Integer.MAX_VALUE;
        }
        return (int) diff;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaItem)) {
            return false;
        }
        MediaItem item = (MediaItem) obj;
        return TextUtils.equals(path, item.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path + "\n";
    }
}
