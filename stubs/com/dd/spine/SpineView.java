// Stand-in for the com.dd.spine renderer library (served by no registry). It draws nothing: it
// reads the skeleton file with spine-libgdx (attachments, which need textures, are left out), keeps
// the skin and attachment choices, and runs the animation state, so that the pages built on it run.
package com.dd.spine;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class SpineView {

    protected SkeletonData skeletonData;
    protected AnimationState animationState;

    private int backgroundColor;
    private String atlasFile;
    private String skeletonFile;
    private String skin;
    private final Map<String, String> attachments = new LinkedHashMap<>();
    private SpineViewListener viewListener;
    private SpineIdleListener idleListener;
    private SpineLoadListener loadListener;

    /** Called by the fragment before the files are read; subclasses set the files here. */
    public void init() {
    }

    /** Called once the skeleton data is read, to choose skin and attachments. */
    public void setupSkeleton() {
    }

    public boolean isDebug() {
        return false;
    }

    public float getScale() {
        return 1f;
    }

    public boolean isLoaded() {
        return skeletonData != null;
    }

    /** Reads the skeleton file; without it, or with a file that can't be read, nothing is loaded. */
    void load() {
        if (skeletonFile == null || !new File(skeletonFile).isFile()) {
            return;
        }
        try {
            SkeletonJson json = new SkeletonJson(new NoTextureLoader());
            skeletonData = json.readSkeletonData(new FileHandle(new File(skeletonFile)));
            animationState = new AnimationState(new AnimationStateData(skeletonData));
            setupSkeleton();
        } catch (RuntimeException e) {
            skeletonData = null;
            animationState = null;
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setAtlasFile(String path, Files.FileType type) {
        atlasFile = path;
    }

    public void setSkeletonFile(String path, Files.FileType type) {
        skeletonFile = path;
    }

    public void setSkin(String name) {
        skin = name;
    }

    public void setAttachment(String slot, String attachment) {
        attachments.put(slot, attachment);
    }

    public void setSpineViewListener(SpineViewListener listener) {
        viewListener = listener;
    }

    public void setSpineIdleListener(SpineIdleListener listener) {
        idleListener = listener;
    }

    public void setSpineLoadListener(SpineLoadListener listener) {
        loadListener = listener;
    }

    SpineViewListener getSpineViewListener() {
        return viewListener;
    }

    SpineLoadListener getSpineLoadListener() {
        return loadListener;
    }

    /** Reads bones, slots and animations only: attachments need textures, which this stand-in has not. */
    private static class NoTextureLoader implements AttachmentLoader {
        public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
            return null;
        }

        public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
            return null;
        }

        public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
            return null;
        }

        public ClippingAttachment newClippingAttachment(Skin skin, String name) {
            return null;
        }

        public PathAttachment newPathAttachment(Skin skin, String name) {
            return null;
        }

        public PointAttachment newPointAttachment(Skin skin, String name) {
            return null;
        }
    }
}
