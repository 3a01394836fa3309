package com.cyvorio.framework.anim;

/**
 * Render settings of the renderers.
 */
public class Constants {

    /** Renders a frame each FRAME_INTERVAL ms while rendering is on. */
    public static final int RENDER_MODE_DEFAULT = 0;

    public static final int FRAME_INTERVAL = 33;
}
