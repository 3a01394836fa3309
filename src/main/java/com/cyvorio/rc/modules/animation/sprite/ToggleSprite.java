/*
 * Adds an enabled flag to a label node: when disabled it shows a separate colour and ignores press
 * and release. setColor sets both the enabled and the disabled colour, so setDisabledColor has to
 * follow it to get a distinct disabled colour.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Color;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.label.LabelNode;

/**
 * <p/>开关类型的精灵
 */
public class ToggleSprite extends LabelNode {
    private int enabledColor;
    /**
     * White until setColor or setDisabledColor replaces it.
     */
    private int disabledColor = Color.WHITE;
    private boolean enabled = true;
    public static ToggleSprite create2(AnimationDirector director) {
        return new ToggleSprite(director);
    }
    protected ToggleSprite(AnimationDirector director) {
        super(director);
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }
    @Override
    public void setColor(int color) {
        // Applies the colour at once, even while disabled.
        super.setColor(color);
        enabledColor = color;
        disabledColor = color;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // Goes through super.setColor so the stored colours are shown without being
            // overwritten.
            super.setColor(enabledColor);
        } else {
            super.setColor(disabledColor);
        }
    }

    @Override
    protected void onPress() {
        // When disabled, the base press handling is not run.
        if (enabled) {
            super.onPress();
        }
    }

    @Override
    protected void onRelease() {
        if (enabled) {
            super.onRelease();
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
