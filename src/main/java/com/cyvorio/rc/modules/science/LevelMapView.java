/*
 * Draws a level map as a MapScene and ties its nodes to a MapInfo. After loading, nodes whose
 * Question element carries a Style shape of width 1000 get a PointMoveAnimation, and a MapInfo
 * assigned beforehand is applied. setMapInfo gives each level node (LEVEL_TAG plus levelId) and
 * treasure node (BAG_TAG plus afterLevel) its status and remembers the current level's node. Node
 * clicks are matched back to a LevelItem or TreasureItem by level number and passed to the
 * listener, so mapInfo must be present before clicks report anything.
 */
package com.cyvorio.rc.modules.science;

import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationView;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.base.bean.MapInfo;
import com.cyvorio.rc.modules.blockade2.gamemap.view.MapScene;
import com.cyvorio.rc.modules.paper.layout.LayoutBox;
import com.cyvorio.rc.modules.paper.layout.Style;
import com.cyvorio.rc.modules.paper.question.Element2;
import com.cyvorio.rc.modules.paper.question.Layout2;
import com.cyvorio.rc.modules.paper.question.Question;

import java.io.File;

/**
 * The map of a science map: its levels by levelId and its treasures by the level they follow,
 * shown in the states of the map info. A node with a drag style (type 1000) moves as the map
 * scrolls (PointMoveAnimation); the image tagged "title" opens the map's medal.
 */
public class LevelMapView extends MapScene {

    /**
     * Assigning this before load is enough, because onMapLoaded applies it; after load, setMapInfo
     * must be called to update the nodes.
     */
    public MapInfo mapInfo;
    /** The map's folder under mapDirPath, whose pictures it shows. */
    public String mapFolderName;
    public String mapDirPath;
    /** The node of the current level, which the level guide points at. */
    public MapNode levelBounds;
    public MapLayer scrollHelper;
    private LevelClickListener listener;

    public LevelMapView(BaseUIFragment<?> fragment, AnimationView view) {
        super(fragment.getDirector());
    }

    public void setLevelClickListener(LevelClickListener listener) {
        this.listener = listener;
    }

    public boolean load(File mapFile, int width, int height) {
        return loadMap(mapFile, width, height);
    }

    @Override
    protected File getResourceDir(File mapFile) {
        // Uses the default resource folder unless both mapDirPath and mapFolderName are non-empty,
        // in which case pictures come from mapFolderName inside mapDirPath.
        return TextUtils.isEmpty(mapDirPath) || TextUtils.isEmpty(mapFolderName)
                ? super.getResourceDir(mapFile) : new File(mapDirPath, mapFolderName);
    }

    @Override
    protected void onMapLoaded() {
        scrollHelper = mapLayer;
        for (Layout2 layout : mapData.getLayouts()) {
            if (layout.getElements() == null) {
                continue;
            }
            for (Element2 element : layout.getElements()) {
                // Only Question elements that have shapes are scanned for drag styles.
                if (!(element instanceof Question) || element.getShapes() == null) {
                    continue;
                }
                for (LayoutBox shape : element.getShapes()) {
                    // A drag style is recognised by width 1000; its left, top, right, bottom and
                    // gap set up the animation, which is added only when the element's tag finds a
                    // MapNode.
                    if (shape instanceof Style && shape.getWidth() == 1000) {
                        Style drag = (Style) shape;
                        BaseSprite node = findByTag(tagOf(element));
                        if (node instanceof MapNode) {
                            ((MapNode) node).addChild(new PointMoveAnimation(drag.left, drag.top, drag.right, drag.bottom, drag.gap));
                        }
                    }
                }
            }
        }
        // Covers a mapInfo assigned before loading finished; without this call the nodes would
        // show no statuses.
        if (mapInfo != null) {
            setMapInfo(mapInfo);
        }
    }

    public void setMapInfo(MapInfo info) {
        mapInfo = info;
        keyCount = info.keyCount;
        if (info.levelList != null) {
            for (MapInfo.LevelItem level : info.levelList) {
                showStatus(LEVEL_TAG + level.levelId, level.status);
            }
        }
        if (info.treasureList != null) {
            for (MapInfo.TreasureItem treasure : info.treasureList) {
                showStatus(BAG_TAG + treasure.afterLevel, treasure.status);
            }
        }
        // If curLevel has no MapNode on the map, levelBounds keeps whatever node it held before.
        BaseSprite current = findByTag(LEVEL_TAG + info.curLevel);
        if (current instanceof MapNode) {
            levelBounds = (MapNode) current;
        }
    }

    public int getCurrentLevelId() {
        // With no map info this is 0, and findLevel(0) then finds nothing unless some level really
        // has id 0.
        return mapInfo == null ? 0 : mapInfo.curLevel;
    }

    public MapInfo.LevelItem getCurrentLevel() {
        return findLevel(getCurrentLevelId());
    }

    public void setKeyState(boolean opened, boolean hasKey) {
        showKeyState(opened, hasKey, LEVEL_TAG + getCurrentLevelId());
    }

    /**
     * Linear search in levelList order: the first level with a matching id wins, and null comes
     * back when there is none or no map info.
     */
    private MapInfo.LevelItem findLevel(int levelId) {
        if (mapInfo != null && mapInfo.levelList != null) {
            for (MapInfo.LevelItem level : mapInfo.levelList) {
                if (level.levelId == levelId) {
                    return level;
                }
            }
        }
        return null;
    }

    @Override
    protected void onNodeClick(MapNode node) {
        // Clicks are ignored until both a listener and map info are present.
        if (listener == null || mapInfo == null) {
            return;
        }
        // A node with a bagId is a treasure: its level number as text is matched against
        // afterLevel, so level 3 matches afterLevel "3"; an unmatched treasure click does nothing
        // and never falls through to the level lookup.
        if (!TextUtils.isEmpty(node.bagId)) {
            if (mapInfo.treasureList != null) {
                for (MapInfo.TreasureItem treasure : mapInfo.treasureList) {
                    if (String.valueOf(node.level).equals(treasure.afterLevel)) {
                        listener.onTreasureClick(treasure, node);
                        return;
                    }
                }
            }
            return;
        }
        // Any other node is looked up as a level by its level number; levels missing from
        // levelList are ignored.
        MapInfo.LevelItem level = findLevel(node.level);
        if (level != null) {
            listener.onLevelClick(level, node);
        }
    }

    @Override
    protected void onImageClick(MapNode node) {
        // Only the image tagged "title" reports a click, and it passes the current mapInfo, which
        // may still be null.
        if (listener != null && "title".equals(node.getTag())) {
            listener.onMapClick(mapInfo);
        }
    }

    public interface LevelClickListener {
        void onMapClick(MapInfo mapDetail);

        void onTreasureClick(MapInfo.TreasureItem treasureItem, BaseSprite bagSprite);

        void onLevelClick(MapInfo.LevelItem levelItem, BaseSprite levelSprite);
    }
}
