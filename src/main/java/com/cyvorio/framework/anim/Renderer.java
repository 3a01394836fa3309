package com.cyvorio.framework.anim;

import android.graphics.Rect;

/**
 * A view that renders the current scene of the SceneManager.
 */
public interface Renderer {

    /** Told the renderer's size, as a rect at 0,0. */
    interface SizeListener {
        void onSizeChanged(Rect clientRect);
    }
}
