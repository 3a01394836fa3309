/*
 * Keeps one process-wide, pick-ordered set of selected media that the album and preview screens
 * share. In single mode select replaces the selection, otherwise it appends, and callers enforce
 * any upper limit. getCheckedNumber reports 1-based pick positions.
 */
package cn.cyvorio.scanthing.album;

import cn.cyvorio.scanthing.model.MediaItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SelectionManager {
    /**
     * The default of 2 means multi mode until setMaxCount is called.
     */
    private int maxCount = 2;
    /**
     * LinkedHashSet keeps pick order and drops duplicates according to MediaItem equality.
     */
    private Set<MediaItem> selected;

    private SelectionManager() {
        selected = new LinkedHashSet<>();
    }

    private static final class SelectionManagerHolder {
        private static final SelectionManager INSTANCE = new SelectionManager();
    }

    public static SelectionManager getInstance() {
        return SelectionManagerHolder.INSTANCE;
    }

    public boolean select(MediaItem item) {
        if (maxCount == 1) {
            selected.clear();
        }
        // Returns false when the item is already present.
        return selected.add(item);
    }

    public boolean deselect(MediaItem item) {
        return selected.remove(item);
    }

    public ArrayList<MediaItem> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : selected) {
            paths.add(item.path);
        }
        return paths;
    }

    public boolean isEmpty() {
        return selected == null || selected.isEmpty();
    }

    public boolean isSelected(MediaItem item) {
        return selected.contains(item);
    }

    public boolean isFull() {
        // Compares with AlbumConfig.maxCount, not with this manager's maxCount.
        return selected.size() == AlbumConfig.getInstance().maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int size() {
        return selected.size();
    }

    /**
     * Copies the set on each call; with [a, b, c] selected, b gives 2, and an unselected item
     * gives Integer.MIN_VALUE.
     */
    public int getCheckedNumber(MediaItem item) {
        int index = new ArrayList<>(selected).indexOf(item);
        return index < 0 ? Integer.MIN_VALUE : ++index;
    }

    public void clear() {
        selected.clear();
    }

    public MediaItem getLast() {
        return selected.isEmpty() ? null : getSelectedItems().get(getSelectedItems().size() - 1);
    }
}
