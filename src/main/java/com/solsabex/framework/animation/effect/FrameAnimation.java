/*
 * Flip-book animation that swaps the bitmap shown by a ContentSprite's content along a looping
 * timeline of frames. addFrame appends a frame and grows the total duration by its length. update
 * picks the frame for the elapsed time modulo that total, and it never checks isFinished, so the
 * frames keep cycling while running.
 */
package com.solsabex.framework.animation.effect;

import android.graphics.Bitmap;

import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;
import com.solsabex.framework.animation.sprite.ContentSprite;

import java.util.ArrayList;
import java.util.List;

public class FrameAnimation extends InterpolatedAnimation {

    private List<Frame> frames;

    protected FrameAnimation() {
        super(0);
    }

    public static FrameAnimation create() {
        return new FrameAnimation();
    }

    /**
     * Null bitmaps are skipped and leave the duration unchanged. Frame lengths use the same units
     * as the deltaTime values summed into elapsed.
     */
    public void addFrame(Bitmap bitmap, int duration) {
        if (frames == null) {
            frames = new ArrayList<Frame>();
        }
        if (bitmap != null) {
            Frame frame = new Frame();
            frame.bitmap = bitmap;
            frame.duration = duration;
            frames.add(frame);
            setDuration(getDuration() + duration);
        }
    }

    public void update(float deltaTime) {
        super.update(deltaTime);
        if (running && target != null) {
            if (target instanceof ContentSprite) {
                ContentSprite sprite = (ContentSprite) target;
                if (sprite.getContent() == null) {
                    return;
                }
            } else {
                return;
            }
            if (frames == null || frames.isEmpty() || getDuration() <= 0) {
                return;
            }
            // Take frames of 100, 200 and 300 (total 600) and an elapsed time of 850, which wraps
            // to 250. The loop takes frame 0 (sum 100), then frame 1 (sum 300), then stops because
            // 300 is not below 250, so frame 1 is shown. At a wrapped elapsed of 0 no frame is
            // picked and the bitmap stays as it is.
            float elapsed = getElapsed() % getDuration();
            int duration = 0;
            Frame curFrame = null;
            for (int i = 0; i < frames.size(); i++) {
                Frame frame = frames.get(i);
                if (duration < elapsed) {
                    duration += frame.duration;
                    curFrame = frame;
                } else {
                    break;
                }
            }
            if (curFrame != null) {
                ContentSprite sprite = (ContentSprite) target;
                sprite.getContent().setBitmap(curFrame.bitmap);
            }
        }
    }

    private class Frame {
        public Bitmap bitmap;
        public int duration;
    }
}
