/*
 * Draws an idiom package's map and keeps it in step with a MapPackageDetail. Each level's node is
 * found by the tag LEVEL_TAG plus its levelId, and each treasure's node by BAG_TAG plus the level
 * it follows. A detail set before the map has loaded is applied in onMapLoaded, and a later one is
 * applied when updateMapDetail is called. Node taps are matched back to a level or treasure of the
 * detail and passed to the MapEventListener. Pictures come from storageRoot/mapName when both are
 * set.
 */
package com.cyvorio.rc.modules.idiom;

import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.MapPackageDetail;
import com.cyvorio.rc.modules.blockade2.gamemap.view.MapScene;

import java.io.File;

/**
 * The map of an idiom package: its levels by levelId and its treasures by the level they follow,
 * shown in the states of the package detail, with the current level's node kept for the guide.
 */
public class IdiomMapView extends MapScene {

    public MapPackageDetail mapDetail;
    public boolean studyCardMode;
    /** The map's folder under storageRoot, whose pictures it shows. */
    public String mapName;
    public String storageRoot;
    /** How many locked levels may be unlocked with study cards. */
    public int selectableLevelCount;
    /**
     * Stays on the earlier node when the new curLevel has no MapNode.
     */
    public MapNode currentLevelView;
    /**
     * Points at the inherited mapLayer, so it is null until the map has loaded.
     */
    public MapLayer progressManager;
    private MapEventListener listener;

    public IdiomMapView(BaseFragment<?> fragment, AnimationDirector director) {
        super(director);
    }

    public void setMapListener(MapEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected File getResourceDir(File mapFile) {
        // If either part is empty, the parent's default folder is used instead.
        return TextUtils.isEmpty(storageRoot) || TextUtils.isEmpty(mapName)
                ? super.getResourceDir(mapFile) : new File(storageRoot, mapName);
    }

    @Override
    protected void onMapLoaded() {
        progressManager = mapLayer;
        // Applies a detail that was assigned before loading finished, so that its states reach the
        // loaded nodes.
        if (mapDetail != null) {
            updateMapDetail(mapDetail);
        }
    }

    public void updateMapDetail(MapPackageDetail detail) {
        mapDetail = detail;
        keyCount = detail.keyCount;
        // Recounted from zero on each update. For example, level statuses [1, 0, 0, 2] give 2.
        selectableLevelCount = 0;
        if (detail.levels != null) {
            for (MapPackageDetail.LevelInfo level : detail.levels) {
                showStatus(LEVEL_TAG + level.levelId, level.status);
                if (level.status == 0) {
                    selectableLevelCount++;
                }
            }
        }
        if (detail.treasures != null) {
            for (MapPackageDetail.TreasureInfo treasure : detail.treasures) {
                // A treasure's node is tagged by the level it follows, not by its own id.
                showStatus(BAG_TAG + treasure.afterLevel, treasure.status);
            }
        }
        BaseSprite current = findByTag(LEVEL_TAG + detail.curLevel);
        if (current instanceof MapNode) {
            currentLevelView = (MapNode) current;
        }
        // The listener hears about the update only after all node states and currentLevelView have
        // been set.
        if (listener != null) {
            listener.onMapDetailUpdate(detail);
        }
    }

    public int getCurrentLevelId() {
        // 0 when no detail has been set; getCurrentLevel then finds no level with that id and
        // returns null.
        return mapDetail == null ? 0 : mapDetail.curLevel;
    }

    public MapPackageDetail.LevelInfo getCurrentLevel() {
        return findLevel(getCurrentLevelId());
    }

    public void updateTreasureState(boolean opened, boolean hasKey) {
        // The key state is shown on the current level's node.
        showKeyState(opened, hasKey, LEVEL_TAG + getCurrentLevelId());
    }

    private MapPackageDetail.LevelInfo findLevel(int levelId) {
        if (mapDetail != null && mapDetail.levels != null) {
            for (MapPackageDetail.LevelInfo level : mapDetail.levels) {
                if (level.levelId == levelId) {
                    return level;
                }
            }
        }
        return null;
    }

    @Override
    protected void onNodeClick(MapNode node) {
        // Taps are ignored until both a listener and a detail exist.
        if (listener == null || mapDetail == null) {
            return;
        }
        // A node with a bagId counts as a treasure. It is matched by comparing its level, as a
        // string, with afterLevel. With no match it does nothing, and it is never handled as a
        // level.
        if (!TextUtils.isEmpty(node.bagId)) {
            if (mapDetail.treasures != null) {
                for (MapPackageDetail.TreasureInfo treasure : mapDetail.treasures) {
                    if (String.valueOf(node.level).equals(treasure.afterLevel)) {
                        listener.onTreasureClick(treasure, node);
                        return;
                    }
                }
            }
            return;
        }
        // Taps on levels missing from the detail are ignored.
        MapPackageDetail.LevelInfo level = findLevel(node.level);
        if (level != null) {
            listener.onLevelClick(level, node);
        }
    }

    public interface MapEventListener {
        void onLevelClick(MapPackageDetail.LevelInfo levelInfo, BaseSprite sprite);

        void onTreasureClick(MapPackageDetail.TreasureInfo treasureInfo, BaseSprite sprite);

        void onMapDetailUpdate(MapPackageDetail mapDetail);
    }
}
