/*
 * Builds a scrolling exercise map from a `map.json` file in the resource directory and a list of
 * levels. The fluent setters store the collaborators. `build()` reads the JSON and has the
 * `MapFactory` turn it into scaled `MapData`. It then stacks section views into the `JsonMapView`,
 * giving each level one mission node. Each node view carries a `MissionNodeHolder` under
 * `missionTagKey` and a plain string tag from `getMissionTag`. Later, `updateMissionStates`,
 * `scrollToMission` and both click handlers use that tag to find a level's node again. Decoded
 * bitmaps are shared through `bitmapCache` until `release()` recycles them.
 */
package com.cyvorio.exercise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.StreamUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.map.JsonMapView;
import com.cyvorio.exercise.map.MapData;
import com.cyvorio.exercise.map.MapFactory;
import com.cyvorio.exercise.map.MapFrameAnimation;
import com.cyvorio.exercise.map.MapIcon;
import com.cyvorio.exercise.map.MapImageNode;
import com.cyvorio.exercise.map.MapListeners;
import com.cyvorio.exercise.map.MapReviewNode;
import com.cyvorio.exercise.map.MapSection;
import com.cyvorio.exercise.map.MapStatusNode;
import com.cyvorio.exercise.model.UnitLevels;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ExerciseMapBuilder implements MapListeners {
    private JsonMapView mapView;
    private MapFactory mapParser;
    private int screenWidth;
    private int screenHeight;
    private UnitLevels missionData;
    private String resourceDir;
    private String missionText;
    private MapListeners.MapNodeListener missionClickListener;
    private MapListeners.MapItemListener adaptTipListener;
    private Activity activity;
    private LayoutInflater inflater;
    private MapData mapData;
    /**
     * Key for the keyed tag that stores the `MissionNodeHolder`. It is kept apart from the plain
     * `setTag(Object)` tag, which holds the `getMissionTag` string used for lookups.
     */
    private final int missionTagKey = R.id.exercise_map_mission_holder;
    /**
     * Starts true and is cleared at the first level of type 25 laid out. As a result,
     * `adaptTipListener` is told at most once per builder, across all sections.
     */
    boolean adaptShown = true;

    public ExerciseMapBuilder setMapView(JsonMapView mapView) {
        this.mapView = mapView;
        return this;
    }

    public ExerciseMapBuilder setMapParser(MapFactory mapParser) {
        this.mapParser = mapParser;
        return this;
    }

    public ExerciseMapBuilder setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        return this;
    }

    public ExerciseMapBuilder setMissionData(UnitLevels missionData) {
        this.missionData = missionData;
        return this;
    }

    public ExerciseMapBuilder setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
        return this;
    }

    public ExerciseMapBuilder setMissionText(String missionText) {
        this.missionText = missionText;
        return this;
    }

    public ExerciseMapBuilder setActivity(Activity activity) {
        this.activity = activity;
        // The inflater is taken from the activity here, so `setActivity` must be called before
        // `build()`, which inflates mission nodes with it.
        inflater = LayoutInflater.from(this.activity);
        return this;
    }

    public ExerciseMapBuilder setMissionClickListener(MapListeners.MapNodeListener missionClickListener) {
        this.missionClickListener = missionClickListener;
        return this;
    }

    public ExerciseMapBuilder setAdaptTipListener(MapListeners.MapItemListener l) {
        adaptTipListener = l;
        return this;
    }


    /**
     * `build()` reads `resourceDir`, `mapParser`, the screen size, `missionData`, `mapView` and
     * `inflater`, so those setters come first. It returns false when the factory gives null. For
     * example, `JsonMapParser` does that for the empty string that `readMapJson` returns when the
     * file is missing.
     */
    public boolean build() {
        String mapJson = readMapJson(resourceDir);
        mapData = mapParser.createMap(mapJson, screenWidth, screenHeight);
        if (mapData == null) {
            return false;
        }
        addMapNodes(mapData);
        return true;
    }

    /**
     * Returns the file decoded as UTF-8. It returns an empty string when `map.json` does not exist
     * or reading throws; the exception is only printed.
     */
    protected String readMapJson(String resourceDir) {
        String content = "";
        File file = new File(resourceDir, "map.json");
        if (file.exists()) {
            try {
                InputStream istream = new FileInputStream(file);
                byte[] buf = StreamUtils.readBytes(istream);
                content = new String(buf, "UTF-8");
                istream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Lays out sections until every level has a node. The first pass uses the head layout. Each
     * later pass repeats the body layout. Every pass advances the level index by the node count
     * of the section it laid out. Example: 4 head nodes, 3 body nodes and 10 levels gives start
     * indices 0, 4 and 7.
     */
    private void addMapNodes(MapData data) {
        int totalCount = missionData.levelList.size();
        for (int currentCount = 0; currentCount < totalCount; ) {
            // The head layout (`sectionTwo`) is used only when the count is 0. The tail image is
            // added only here, so it appears only when the head section alone covers every level.
            if (currentCount == 0) {
                View head = createMapSection(data, data.sectionTwo, currentCount);
                mapView.addMapView(head);
                currentCount += data.sectionTwo.statusNodes.size();
                if (currentCount >= totalCount) {
                    View tailPart = createImageBlock(data.icon);
                    mapView.addMapView(tailPart);
                }
            } else {
                View mapPart = createMapSection(data, data.sectionOne, currentCount);
                mapView.addMapView(mapPart);
                currentCount += data.sectionOne.statusNodes.size();
            }
        }
    }

    /**
     * Returns null when the section is null. Otherwise it layers the background, the
     * frame-animation pictures and one mission node per status node. Status node `i` is paired
     * with level `index + i` until either list runs out.
     */
    private View createMapSection(MapData data, MapSection head, int index) {
        if (head == null) {
            return null;
        }
        RelativeLayout headView = createSectionLayout(activity, head);
        ImageView background = createSectionBackground(activity, head);
        headView.addView(background);

        // A picture is added only with a positive frame count and a non-empty prefix, so entries
        // that would draw nothing are skipped.
        for (int i = 0; i < head.frameAnimations.size(); i++) {
            MapFrameAnimation pic = head.frameAnimations.get(i);
            if (pic.count > 0 && !TextUtils.isEmpty(pic.prefix)) {
                ImageView picView = createPicNode(activity, pic);
                headView.addView(picView);
            }
        }

        // `j` walks the levels from the section's start. For example, with `index` 7, 3 status
        // nodes and 10 levels, levels 7, 8 and 9 get nodes 0, 1 and 2.
        for (int i = 0, j = index; i < head.statusNodes.size() && j < missionData.levelList.size(); i++, j++) {
            MapStatusNode missionNode = head.statusNodes.get(i);
            UnitLevels.LevelItem levelItem = missionData.levelList.get(j);

            View nodeView = inflateMissionNode(inflater, missionNode);

            MissionNodeHolder holder = new MissionNodeHolder(nodeView);
            nodeView.setTag(missionTagKey, holder);
            applyTextStyle(holder.tipView, data.imageNode);
            // Shows the 1-based level number, so `j` = 7 displays "8".
            holder.countView.setText(j + 1 + "");
            holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);

            // Types 21, 22 and 24 use `reviewNodeOne` with the first label, and type 23 switches
            // to `reviewNodeTwo` with the second label. Any other type keeps `reviewNodeOne` with
            // an empty label.
            MapReviewNode reviewNode = data.reviewNodeOne;
            String reviewTab = "";
            if (levelItem.levelType == 21
                    || levelItem.levelType == 22
                    || levelItem.levelType == 24) {
                reviewNode = data.reviewNodeOne;
                reviewTab = "复习";
            } else if (levelItem.levelType == 23) {
                reviewNode = data.reviewNodeTwo;
                reviewTab = "视频";
            }
            if (reviewNode != null) {
                if (reviewNode != null && reviewNode.reviewNodeOne != null) {
                    applyLabel(holder.reviewView, reviewTab, 9, reviewNode.reviewNodeOne);
                }
                // The button's frames come from the chosen review node's `picNode`. Registering it
                // with the map view lets `startAnimation` and `stopAnimation` drive it.
                setAnimationFrames(holder.statusButton, reviewNode.picNode);
                mapView.recordPicNodeView(holder.statusButton);
            }
            bindMissionNode(data, nodeView, levelItem);
            // The plain tag "levelId_<courseSectionId>" is what `findViewWithTag` and both click
            // handlers match against. The holder stays under the separate keyed tag.
            nodeView.setTag(getMissionTag(missionData.levelList.get(j).courseSectionId));
            nodeView.setOnClickListener(missionClickHandler);
            headView.addView(nodeView);
            // A type 25 level also gets a tip view carrying the same tag. Its clicks go to
            // `adaptTipHandler` instead of `missionClickHandler`.
            if (levelItem.levelType == 25) {
                View adapTip = createAdaptTip(activity, missionNode);
                adapTip.setTag(getMissionTag(missionData.levelList.get(j).courseSectionId));
                adapTip.setOnClickListener(adaptTipHandler);
                playFadeAnimation(adapTip);
                headView.addView(adapTip);
                if (adaptShown) {
                    adaptShown = false;
                    if (adaptTipListener != null) {
                        // The position passed is `i`, the node's index within this section, not
                        // the level index `j`.
                        adaptTipListener.onItemClick(i, levelItem, adapTip);
                    }
                }
            }
        }
        return headView;
    }

    private RelativeLayout createSectionLayout(Activity activity, MapSection section) {
        RelativeLayout headView = new RelativeLayout(activity);
        // Width fills the parent, and the height is `section.type`, which `JsonMapParser` fills
        // with the scaled section height. Clipping is off so children placed with negative
        // margins, such as adapt tips, can still draw.
        headView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, section.type));
        headView.setClipChildren(false);
        return headView;
    }

    private ImageView createSectionBackground(Activity activity, MapSection section) {
        ImageView background = new ImageView(activity);
        // The background is decoded at half resolution and stretched with `FIT_XY` to the full
        // section size.
        Bitmap bm = loadHalfSizeBitmap(section.title);
        background.setImageDrawable(new BitmapDrawable(bm));
        background.setScaleType(ScaleType.FIT_XY);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, section.type);
        background.setLayoutParams(layout);
        return background;
    }

    private View inflateMissionNode(LayoutInflater inflater, MapStatusNode node) {
        // The node is inflated without a parent, so its `RelativeLayout` params are set here. The
        // scaled left and top become margins that place the node inside the section.
        View itemView = inflater.inflate(R.layout.layout_json_map_mission_node, null);
        LayoutParams layoutParams = new LayoutParams(node.width, node.height);
        layoutParams.leftMargin = node.left;
        layoutParams.topMargin = node.top;
        itemView.setLayoutParams(layoutParams);
        return itemView;
    }

    private View createAdaptTip(Activity activity, MapStatusNode node) {
        TextView adapTip = new TextView(activity);
        // The tip is 38 by 31 dp and sits 8 dp right of the node's left edge and 23 dp above its
        // top. When `node.top` is smaller than that offset, the top margin goes negative.
        LayoutParams adaptLayRelParams = new LayoutParams(DensityUtils.dip2px(38f), DensityUtils.dip2px(31f));
        adaptLayRelParams.leftMargin = node.left + DensityUtils.dip2px(8f);
        adaptLayRelParams.topMargin = node.top - DensityUtils.dip2px(23f);
        adapTip.setLayoutParams(adaptLayRelParams);
        adapTip.setText("自适应");
        adapTip.setTextColor(Color.parseColor("#ffce00"));
        adapTip.setPadding(DensityUtils.dip2px(5f), DensityUtils.dip2px(5f), 0, 0);
        adapTip.setTextSize(8f);
        adapTip.setBackgroundResource(R.drawable.img_mission_adapt);
        return adapTip;
    }

    /**
     * Expects `tipView` to already have `RelativeLayout` params from the inflated layout. It uses
     * the node's left value as both left and right margin, then sets the full-resolution
     * background image.
     */
    private void applyTextStyle(TextView tipView, MapImageNode node) {
        tipView.setText(missionText);
        LayoutParams tipParams = (LayoutParams) tipView.getLayoutParams();
        tipParams.leftMargin = node.left;
        tipParams.rightMargin = node.left;
        tipParams.topMargin = node.top;
        tipParams.height = node.height;
        tipParams.width = node.width;
        Options opts = new Options();
        opts.inSampleSize = 1;
        Bitmap tipBg = loadBitmap(node.src, opts);
        tipView.setBackgroundDrawable(new BitmapDrawable(tipBg));
    }

    /**
     * Sizes the button from the animation. Frames are built only with a positive count and a
     * non-empty prefix. Each frame gets `duration / count`, truncated, so 1000 ms over 12 frames
     * gives 83 ms per frame. Frame names pad indices below 10 with "0": frame 3 loads `prefix03`
     * and frame 11 loads `prefix11`.
     */
    private void setAnimationFrames(ImageView staustButton, MapFrameAnimation frameAnim) {
        LayoutParams params = (LayoutParams) staustButton.getLayoutParams();
        params.width = frameAnim.width;
        params.height = frameAnim.height;
        if (frameAnim.count > 0 && !TextUtils.isEmpty(frameAnim.prefix)) {
            AnimationDrawable animation = new AnimationDrawable();
            int perFreme = (int) ((1f * frameAnim.duration / frameAnim.count) * 1);
            Options opts = new Options();
            opts.inSampleSize = 1;
            for (int i = 0; i < frameAnim.count; i += 1) {
                String num = "";
                if (i < 10) {
                    num = "0";
                }
                Bitmap frame = loadBitmap(frameAnim.prefix + num + i, opts);
                animation.addFrame(new BitmapDrawable(frame), perFreme);
            }
            staustButton.setImageDrawable(animation);
        }
    }

    /**
     * 生成动画节点
     */
    private ImageView createPicNode(Activity ctx, MapFrameAnimation pic) {
        ImageView imageView = new ImageView(ctx);
        LayoutParams lp = new LayoutParams(pic.width, pic.height);
        lp.leftMargin = pic.left;
        lp.topMargin = pic.top;
        // This is negative when the picture runs past the screen's right edge. For example, screen
        // 1080, left 900 and width 300 give -120, which is then used as the right margin.
        int marign = DensityUtils.getScreenWidth(activity) - (pic.left + pic.width);
        if (marign < 0) {
            lp.rightMargin = marign;
        }
        imageView.setLayoutParams(lp);
        // 存在帧动画
        if (pic.count > 1) {
            AnimationDrawable animation = new AnimationDrawable();
            int delta = 1;
            // Above 20 frames, only every second frame is loaded and each is shown twice as long.
            // For example, 30 frames over 1500 ms load frames 0, 2 … 28 at 100 ms each, keeping
            // the 1500 ms total.
            if (pic.count > 20) {
                delta = 2;
            }
            // 每帧停留一个时间
            int perFrame = (int) (1f * pic.duration / pic.count) * delta;
            for (int i = 0; i < pic.count; i += delta) {
                String num = "";
                // 小于10的序号补零为两位
                if (i < 10) {
                    num = "0";
                }
                Bitmap bitMap = loadHalfSizeBitmap(pic.prefix + num + i);
                animation.addFrame(new BitmapDrawable(bitMap), perFrame);
            }
            imageView.setImageDrawable(animation);
            // Only multi-frame pictures are registered for start and stop. A count of 1 gives a
            // static image, and a count of 0 leaves the view empty.
            mapView.recordPicNodeView(imageView);
        } else if (pic.count == 1) {
            // A single-frame picture loads the prefix itself as the image name, with no index
            // suffix.
            Bitmap bitmap = loadHalfSizeBitmap(pic.prefix + "");
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            imageView.setImageDrawable(bd);
        }
        return imageView;
    }

    protected void playFadeAnimation(View target) {
        // The five keyframes are evenly spaced over 5 s: opaque, opaque, transparent at 2.5 s,
        // opaque, opaque. Because the sequence is symmetric, reverse repeats produce the same fade
        // indefinitely.
        float[] value = new float[]{1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, "alpha", value);
        animator.setDuration(5000L);
        animator.setRepeatCount(com.nineoldandroids.animation.ValueAnimator.INFINITE);
        animator.setRepeatMode(com.nineoldandroids.animation.ValueAnimator.REVERSE);
        animator.start();
    }

    /**
     * Shared by the initial build and by refreshes. It reuses the holder stored under
     * `missionTagKey` or creates and stores one, then sets each child's visibility and images from
     * the level's fields.
     */
    private void bindMissionNode(MapData data, View nodeView, UnitLevels.LevelItem levelItem) {
        MissionNodeHolder holder = (MissionNodeHolder) nodeView.getTag(missionTagKey);
        if (holder == null) {
            holder = new MissionNodeHolder(nodeView);
            nodeView.setTag(missionTagKey, holder);
        }
        ImageView statusButton = holder.statusButton;
        ImageView starView = holder.starView;
        TextView countView = holder.countView;
        TextView tipView = holder.tipView;
        TextView reviewView = holder.reviewView;

        // The tip shows only for levels with `existPayCoins` that are not type 25.
        if (levelItem.existPayCoins && levelItem.levelType != 25) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }
        if (levelItem.status == 1) {
            countView.setVisibility(View.INVISIBLE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
        if (levelItem.star > 0
                || levelItem.status == 3
                || levelItem.status == 4) {
            statusButton.setVisibility(View.VISIBLE);
        } else {
            statusButton.setVisibility(View.GONE);
        }

        // Types other than 21 through 25 leave the review label's visibility as it was.
        if (levelItem.levelType == 21
                || levelItem.levelType == 24
                || levelItem.levelType == 25) {
            reviewView.setVisibility(View.GONE);
        } else if (levelItem.levelType == 22) {
            reviewView.setVisibility(View.VISIBLE);
        } else if (levelItem.levelType == 23) {
            reviewView.setVisibility(View.VISIBLE);
        }

        // Here types 21, 22, 24 and 25 use `reviewNodeOne` and every other type uses
        // `reviewNodeTwo`. `createMapSection` instead falls back to `reviewNodeOne`.
        MapReviewNode reviewNode = data.reviewNodeTwo;
        if (levelItem.levelType == 21
                || levelItem.levelType == 22
                || levelItem.levelType == 24
                || levelItem.levelType == 25) {
            reviewNode = data.reviewNodeOne;
        }
        if (reviewNode != null) {
            // Statuses 1 and 2 take the first label background and statuses 3 and 4 take the
            // second. Any other status leaves the background unchanged.
            if (levelItem.status == 1 || levelItem.status ==
                    2) {
                if (reviewNode.reviewNodeOne != null) {
                    setTextBackground(reviewView, reviewNode.reviewNodeOne);
                }
            } else if (levelItem.status == 3 || levelItem.status ==
                    4) {
                if (reviewNode.reviewNodeTwo != null) {
                    setTextBackground(reviewView, reviewNode.reviewNodeTwo);
                }
            }
            Options opts = new Options();
            opts.inSampleSize = 1;
            Bitmap bd = null;
            // Status 1 loads `lockStatus`, status 2 loads `unlockStatus`, and status 3 loads
            // `status1` or `status2` by star count. Any other status, including 4, loads
            // `status3`. Status 3 with 3 stars loads nothing, so the previous star image stays.
            if (levelItem.status == 1) {
                bd = loadBitmap(reviewNode.lockStatus, opts);
            } else if (levelItem.status == 2) {
                bd = loadBitmap(reviewNode.unlockStatus, opts);
            } else if (levelItem.status == 3) {
                switch (levelItem.star) {
                    case 1:
                        bd = loadBitmap(reviewNode.status1, opts);
                        break;
                    case 2:
                        bd = loadBitmap(reviewNode.status2, opts);
                        break;
                    default:
                        break;
                }
            } else {
                bd = loadBitmap(reviewNode.status3, opts);
            }

            if (bd != null) {
                starView.setImageDrawable(new BitmapDrawable(bd));
            }
        }
    }

    /**
     * Does nothing when `textNode` is null. Otherwise the size is applied in dip units, and the
     * label is centred horizontally at the node's top margin.
     */
    private void applyLabel(TextView label, String text, int sp, MapImageNode textNode) {
        if (textNode != null) {
            label.setText(text);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
            LayoutParams labelParams = (LayoutParams) label.getLayoutParams();
            labelParams.width = textNode.width;
            labelParams.height = textNode.height;
            labelParams.topMargin = textNode.top;
            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            label.setLayoutParams(labelParams);
        }
    }

    private void setTextBackground(TextView textView, MapImageNode textNode) {
        Options opts = new Options();
        opts.inSampleSize = 1;
        Bitmap bm = loadBitmap(textNode.src, opts);
        textView.setBackgroundDrawable(new BitmapDrawable(bm));
    }

    /**
     * The tail block is full width with the scaled `icon.height`, filled by a half-resolution
     * bitmap stretched to fit.
     */
    private View createImageBlock(MapIcon icon) {
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                icon.height);
        imageView.setLayoutParams(layoutParams);
        Bitmap bm = loadHalfSizeBitmap(icon.src);
        imageView.setImageDrawable(new BitmapDrawable(bm));
        imageView.setScaleType(ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * Rebinds the existing node views to the new data without rebuilding sections. It needs
     * `build()` to have run, so that `mapData` and the tagged views exist.
     */
    public void setMissionDataAndRefresh(UnitLevels missionData) {
        this.missionData = missionData;
        updateMissionStates();
    }

    private void updateMissionStates() {
        for (int i = 0; i < missionData.levelList.size(); i++) {
            UnitLevels.LevelItem item = missionData.levelList.get(i);
            String key = getMissionTag(item.courseSectionId);
            // Matches the plain tag. Every level in the new list must already have a node view
            // carrying that tag.
            View child = mapView.findViewWithTag(key);
            bindMissionNode(mapData, child, item);
        }
    }


    public void startAnimation() {
        mapView.startPicNodeAnimations();
    }

    public void stopAnimation() {
        mapView.stopPicNodeAnimations();
    }

    /**
     * Only scrolls to the level stored in `currentLevel`.
     */
    public void addTailMap() {
        scrollToMission(missionData.currentLevel);
    }

    public void scrollToMission(int index) {
        // The index is 1-based: 0 and 1 both select the first level and 5 selects `levelList[4]`.
        // An index past the list size does nothing.
        int i = index - 1 < 0 ? 0 : index - 1;
        if (i < missionData.levelList.size()) {
            UnitLevels.LevelItem item = missionData.levelList.get(i);
            String key = getMissionTag(item.courseSectionId);
            View child = mapView.findViewWithTag(key);
            int[] location = new int[2];
            // The node's y position in the window becomes the vertical scroll target.
            child.getLocationInWindow(location);
            mapView.scrollToPosition(0, location[1]);
        }
    }

    public void release() {
        // Recycles every cached bitmap and empties the cache. Later loads decode from disk again.
        recycleBitmaps();
    }

    /**
     * Keyed by image name only. Whichever loader decodes a name first fixes its resolution for
     * every later caller, half size or full.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private Bitmap loadHalfSizeBitmap(String key) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(key)) {
            if (!bitmapCache.containsKey(key)) {
                Options opts = new Options();
                opts.inSampleSize = 2;
                // Loads `<resourceDir>/<key>.png`. A failed decode is not cached, so the next
                // request tries the file again.
                bitmap = BitmapFactory.decodeFile(resourceDir + "/" + key + ".png", opts);
                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
            } else {
                bitmap = bitmapCache.get(key);
            }
        }
        return bitmap;
    }

    private Bitmap loadBitmap(String key, Options options) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(key)) {
            if (!bitmapCache.containsKey(key)) {
                // Decodes with the caller's options. A cached bitmap is returned regardless of the
                // options passed.
                bitmap = BitmapFactory.decodeFile(resourceDir + "/" + key + ".png", options);
                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
            } else {
                bitmap = bitmapCache.get(key);
            }
        }
        return bitmap;
    }

    private void recycleBitmaps() {
        if (bitmapCache != null) {
            for (Bitmap bitmap : bitmapCache.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Compares the clicked view's tag with each level's tag and reports every match with its list
     * position. No match means no callback, and a repeated `courseSectionId` reports more than
     * once.
     */
    private View.OnClickListener missionClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (missionClickListener == null) {
                Logger.d("ExerciseMapBuilder", "ExerciseMapBuilder.mMapMissionClickListener is null!");
                return;
            }
            if (missionData == null || missionData.levelList == null) {
                return;
            }
            for (int i = 0; i < missionData.levelList.size(); i++) {
                final UnitLevels.LevelItem item = missionData.levelList.get(i);
                if (TextUtils.equals((String) v.getTag(), getMissionTag(item.courseSectionId))) {
                    missionClickListener.onNodeClick(i, item, v);
                }
            }
        }
    };

    /**
     * Same matching as the mission handler, but it reports a plain click through
     * `onItemLongClick`.
     */
    private View.OnClickListener adaptTipHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adaptTipListener == null) {
                Logger.d("ExerciseMapBuilder", "ExerciseMapBuilder.mMapMissionAdaptTipViewListener " +
                        "is null!");
                return;
            }
            if (missionData == null || missionData.levelList == null) {
                return;
            }
            for (int i = 0; i < missionData.levelList.size(); i++) {
                final UnitLevels.LevelItem item = missionData.levelList.get(i);
                if (TextUtils.equals((String) v.getTag(), getMissionTag(item.courseSectionId))) {
                    adaptTipListener.onItemLongClick(i, item, v);
                }
            }
        }
    };

    /**
     * For example, id "12" gives "levelId_12"; string concatenation turns a null id into
     * "levelId_null".
     */
    public static String getMissionTag(String id) {
        return "levelId_" + id;
    }

    /**
     * Holds the five child views looked up once from the inflated node layout, so rebinding skips
     * `findViewById`.
     */
    private static class MissionNodeHolder {
        ImageView statusButton;
        ImageView starView;
        TextView countView;
        TextView tipView;
        TextView reviewView;

        public MissionNodeHolder(View nodeView) {
            statusButton = (ImageView) nodeView.findViewById(R.id.iv_mission_status_btn);
            starView = (ImageView) nodeView.findViewById(R.id.iv_mission_status_star);
            countView = (TextView) nodeView.findViewById(R.id.iv_mission_level_count);
            tipView = (TextView) nodeView.findViewById(R.id.iv_mission_status_tip);
            reviewView = (TextView) nodeView.findViewById(R.id.iv_mission_review);
        }
    }
}
