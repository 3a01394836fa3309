package com.cyvorio.framework.anim;

import android.graphics.Canvas;

/**
 * What a renderer draws each frame.
 */
public interface Scene {

    void draw(Canvas canvas);
}
