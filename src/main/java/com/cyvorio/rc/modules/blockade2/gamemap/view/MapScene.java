package com.cyvorio.rc.modules.blockade2.gamemap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.FpsSpriteGroup;
import com.solsabex.framework.animation.ScrollableSpriteGroup;
import com.solsabex.framework.animation.content.SpriteContent;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.log.Logger;
import com.cyvorio.rc.modules.animation.sprite.MultiStateSprite;
import com.cyvorio.rc.modules.blockade2.core.map.MapData;
import com.cyvorio.rc.modules.blockade2.core.map.MapParserBase;
import com.cyvorio.rc.modules.idiom.MapXmlParser;
import com.cyvorio.rc.modules.paper.question.Element2;
import com.cyvorio.rc.modules.paper.question.Layout2;
import com.cyvorio.rc.modules.paper.question.MapImageElement;
import com.cyvorio.rc.modules.paper.question.Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The level map the map screens share: it reads a map file with its parser, puts the images and
 * nodes of the layers (lowest zindex first) on one layer that scrolls up and down, and shows each
 * node in the state of its level or treasure: state 1 with its picture (src), 2 locked ("unable"),
 * 3 done ("open"). A node with a bagId is a treasure bag, tagged "bag_" and the level it follows;
 * any other node is the level it stands for, tagged "level_" and that level. A tapped node or
 * tagged image goes to the screen's map (onNodeClick, onImageClick).
 */
public abstract class MapScene extends FpsSpriteGroup {

    public static final String LEVEL_TAG = "level_";
    public static final String BAG_TAG = "bag_";

    protected MapParserBase mapParser = new MapXmlParser();
    protected MapData mapData;
    protected MapLayer mapLayer;
    protected int keyCount;
    /** The node tapped last. */
    protected MapNode selectedNode;
    private File resourceDir;
    private String assetDir;

    protected MapScene(AnimationDirector director) {
        super(director);
    }

    public void setMapParser(MapParserBase parser) {
        this.mapParser = parser;
    }

    /** Draws the map of a file; its pictures are in getResourceDir. False when it can't be read. */
    public boolean loadMap(File file, int width, int height) {
        try {
            resourceDir = getResourceDir(file);
            return build(read(new FileInputStream(file)), width, height);
        } catch (IOException e) {
            Logger.e("MapScene", "load map " + file + ": " + e);
            return false;
        }
    }

    /** Draws the map of an asset file, such as "map/maze/maze.xml"; its pictures are beside it. */
    public boolean loadMap(String assetPath, int width, int height) {
        try {
            int slash = assetPath.lastIndexOf('/');
            assetDir = slash < 0 ? "" : assetPath.substring(0, slash + 1);
            return build(read(getContext().getAssets().open(assetPath)), width, height);
        } catch (IOException e) {
            Logger.e("MapScene", "load map " + assetPath + ": " + e);
            return false;
        }
    }

    /** The folder of the map's pictures: the map file's own folder. */
    protected File getResourceDir(File mapFile) {
        return mapFile.getParentFile();
    }

    private boolean build(String text, int width, int height) {
        mapData = mapParser.parse(text, width, height);
        if (mapData == null) {
            return false;
        }
        List<Layout2> layouts = new ArrayList<Layout2>(mapData.getLayouts());
        Collections.sort(layouts, new Comparator<Layout2>() {
            @Override
            public int compare(Layout2 a, Layout2 b) {
                return a.getKind() - b.getKind();
            }
        });
        int mapHeight = height;
        for (Layout2 layout : layouts) {
            mapHeight = Math.max(mapHeight, layout.getHeight());
        }
        mapLayer = new MapLayer(getHost());
        mapLayer.setSize(width, mapHeight);
        mapLayer.setFocusable(true);
        addChild(mapLayer, 0);
        int z = 0;
        for (Layout2 layout : layouts) {
            if (layout.getElements() == null) {
                continue;
            }
            for (Element2 element : layout.getElements()) {
                if (element instanceof MapImageElement) {
                    MapImageElement image = (MapImageElement) element;
                    addNode(image, image.src, null, null, image.getLeft(), image.getTop(), z++);
                } else if (element instanceof Question) {
                    Question node = (Question) element;
                    addNode(node, node.stem, node.analysis, node.type,
                            node.getStartIndex(), node.getEndIndex(), z++);
                }
            }
        }
        mapLayer.setSize(width, Math.max(mapHeight, mapLayer.bottom));
        onMapLoaded();
        return true;
    }

    private void addNode(final Element2 element, String src, String locked, String done, int x, int y, int z) {
        int width = (int) (element.getCode() * element.getScaleX());
        int height = (int) (element.getWeight() * element.getScaleY());
        SpriteContent picture = SpriteContent.create(getHost(), loadBitmap(src, width, height));
        final MapNode node = new MapNode(getHost(), picture);
        node.setStateSprites(picture, content(locked, width, height, picture), content(done, width, height, picture));
        mapLayer.addChild(node, z);
        node.setOffset(new android.graphics.Point(x, y));
        mapLayer.bottom = Math.max(mapLayer.bottom, y + height);
        node.level = element.getLevel();
        if (element instanceof Question) {
            node.bagId = ((Question) element).source;
            node.setTag(tagOf(element));
            node.setListener(new BaseSprite.OnClickListener() {
                @Override
                public void onClick(BaseSprite sprite) {
                    selectedNode = node;
                    onNodeClick(node);
                }
            });
        } else if (!TextUtils.isEmpty(element.getTag())) {
            node.setTag(element.getTag());
            node.setListener(new BaseSprite.OnClickListener() {
                @Override
                public void onClick(BaseSprite sprite) {
                    onImageClick(node);
                }
            });
        }
    }

    /** The tag of a node: its own, else "bag_" or "level_" and its level. */
    protected static String tagOf(Element2 element) {
        if (!TextUtils.isEmpty(element.getTag())) {
            return element.getTag();
        }
        boolean bag = element instanceof Question && !TextUtils.isEmpty(((Question) element).source);
        return (bag ? BAG_TAG : LEVEL_TAG) + element.getLevel();
    }

    private SpriteContent content(String name, int width, int height, SpriteContent fallback) {
        Bitmap bitmap = loadBitmap(name, width, height);
        return bitmap == null ? fallback : SpriteContent.create(getHost(), bitmap);
    }

    /** A picture of the map at the given size (its own size when that is 0), kept by the director. */
    protected Bitmap loadBitmap(String name, int width, int height) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String key = (assetDir != null ? assetDir : String.valueOf(resourceDir)) + "/" + name + "@" + width + "x" + height;
        LruCache<String, Bitmap> cache = getHost().getBitmapCache();
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            InputStream in = assetDir != null ? getContext().getAssets().open(assetDir + name)
                    : new FileInputStream(new File(resourceDir, name));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Logger.e("MapScene", "map picture " + name + ": " + e);
        }
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    /** The map is drawn: the screen's map takes its nodes. */
    protected void onMapLoaded() {
    }

    protected abstract void onNodeClick(MapNode node);

    protected void onImageClick(MapNode node) {
    }

    /** Shows the node of a tag in the state of a level's or treasure's status. */
    protected MapNode showStatus(String tag, int status) {
        BaseSprite sprite = findByTag(tag);
        if (sprite instanceof MapNode) {
            ((MapNode) sprite).setState(stateOf(status));
            return (MapNode) sprite;
        }
        return null;
    }

    /**
     * After a treasure is opened: its bag shows opened, and the current level (the node of
     * levelTag) shows it may be unlocked while there is a key.
     */
    protected void showKeyState(boolean opened, boolean hasKey, String levelTag) {
        if (opened && selectedNode != null && !TextUtils.isEmpty(selectedNode.bagId)) {
            selectedNode.setState(3);
        }
        BaseSprite level = findByTag(levelTag);
        if (hasKey && level instanceof MapNode && ((MapNode) level).getState() == 2) {
            ((MapNode) level).setState(1);
        }
    }

    /** Status 0 (locked) shows state 2, status 2 (passed or opened) state 3, any other state 1. */
    public static int stateOf(int status) {
        return status == 0 ? 2 : status == 2 ? 3 : 1;
    }

    public int getKeyCount() {
        return keyCount;
    }

    protected Context getContext() {
        return getHost().getContext();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The map's layer, which scrolls up and down; its scroll is 0 at the top and negative below. */
    public static class MapLayer extends ScrollableSpriteGroup {
        int bottom;

        protected MapLayer(AnimationDirector director) {
            super(director);
        }

        public int getScrollY() {
            return getOffsetY();
        }
    }

    /** An image or node of the map, at its place on the map. */
    public static class MapNode extends MultiStateSprite {
        /** The level the node stands for, or the level its bag follows. */
        public int level;
        public String bagId;

        protected MapNode(AnimationDirector director, SpriteContent content) {
            super(director, content);
        }

        public int getX() {
            return getPosition().x;
        }

        public int getY() {
            return getPosition().y;
        }

        public int getLeft() {
            return getX();
        }

        public int getTop() {
            return getY();
        }
    }
}
