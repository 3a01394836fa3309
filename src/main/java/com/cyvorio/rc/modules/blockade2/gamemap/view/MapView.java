package com.cyvorio.rc.modules.blockade2.gamemap.view;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.MapDetailResult;

/**
 * The map of a math game (a map of the app's assets): its levels by number, its treasure bags
 * by bagId, and the badge, the node tagged "badge", whose box tells whether the medal is won.
 */
public class MapView extends MapScene {

    public static final String BADGE_TAG = "badge";

    public boolean studyCardUser;
    /** How many levels are still locked. */
    public int lockedLevelCount;
    private MapDetailResult mapDetail;
    private MapListener listener;

    public MapView(BaseFragment<?> fragment, AnimationDirector director) {
        super(director);
    }

    public void setListener(MapListener listener) {
        this.listener = listener;
    }

    /** Shows the levels and boxes of the map detail and keeps its keys and current level. */
    public void bindMapData(MapDetailResult detail) {
        mapDetail = detail;
        keyCount = detail.keyCount;
        lockedLevelCount = 0;
        if (detail.levelList != null) {
            for (MapDetailResult.LevelInfo level : detail.levelList) {
                showStatus(LEVEL_TAG + level.levelNo, level.status);
                if (level.status == 0) {
                    lockedLevelCount++;
                }
            }
        }
        if (detail.boxList != null && mapLayer != null && mapLayer.getChildren() != null) {
            for (BaseSprite sprite : mapLayer.getChildren()) {
                MapNode node = (MapNode) sprite;
                MapDetailResult.BoxInfo box = findBox(node.bagId);
                if (box != null) {
                    node.setState(stateOf(box.status));
                }
            }
        }
    }

    public int getCurrentLevel() {
        return mapDetail == null ? 0 : mapDetail.curLevel;
    }

    /** The level of the node tapped last (for a bag, the level it follows). */
    public MapDetailResult.LevelInfo getSelectedLevel() {
        if (mapDetail == null || mapDetail.levelList == null || selectedNode == null) {
            return null;
        }
        for (MapDetailResult.LevelInfo level : mapDetail.levelList) {
            if (String.valueOf(selectedNode.level).equals(level.levelNo)) {
                return level;
            }
        }
        return null;
    }

    public void updateKeyState(boolean opened, boolean hasKey) {
        showKeyState(opened, hasKey, LEVEL_TAG + getCurrentLevel());
    }

    private MapDetailResult.BoxInfo findBox(String bagId) {
        if (mapDetail == null || mapDetail.boxList == null || bagId == null || bagId.length() == 0) {
            return null;
        }
        for (MapDetailResult.BoxInfo box : mapDetail.boxList) {
            if (bagId.equals(box.bagId)) {
                return box;
            }
        }
        return null;
    }

    @Override
    protected void onNodeClick(MapNode node) {
        if (listener == null || mapDetail == null) {
            return;
        }
        MapDetailResult.BoxInfo box = findBox(node.bagId);
        if (box != null) {
            if (BADGE_TAG.equals(node.getTag())) {
                listener.onBadgeClick(mapDetail, box);
            } else {
                listener.onBoxClick(box, node);
            }
            return;
        }
        MapDetailResult.LevelInfo level = getSelectedLevel();
        if (level != null) {
            listener.onLevelClick(level, node);
        }
    }

    public interface MapListener {
        void onLevelClick(MapDetailResult.LevelInfo level, BaseSprite sprite);

        void onBoxClick(MapDetailResult.BoxInfo box, BaseSprite sprite);

        void onBadgeClick(MapDetailResult mapDetail, MapDetailResult.BoxInfo box);
    }
}
