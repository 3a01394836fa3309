/*
 * An image view that accepts drops. drop records the dropped Draggable and its DropListener, and
 * tells the CaptureListener only when the item is a DraggableText. releaseCapture later fires that
 * DropListener's onDropped. clearCapturedDraggable forgets the item but keeps the listener, and
 * setCapturing does nothing.
 */
package com.cyvorio.rc.modules.play.science.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galletec.dragdrop.DropTarget;
import com.galletec.dragdrop.Draggable;

public class DroppableImage extends ImageView implements DropTarget {

    private Draggable draggable;
    private DropListener captureCallback;

    private CaptureListener captureListener;

    public DroppableImage(Context context) {
        super(context);
    }

    public DroppableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DroppableImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void drop(Draggable capturing, DropListener listener) {
        this.draggable = capturing;
        this.captureCallback = listener;
        // instanceof already excludes null. Any other Draggable is still stored as captured but is
        // not reported to the CaptureListener.
        if (null != this.draggable && this.draggable instanceof DraggableText) {
            if (null != captureListener)
                captureListener.onCaptured((DraggableText) capturing);
        }
    }

    public void releaseCapture() {
        if (null != captureCallback) captureCallback.onDropped();
    }

    @Override
    public void setCapturing(boolean capturing) {
    }

    @Override
    public Draggable getCapturedDraggable() {
        return this.draggable;
    }


    public void setCaptureListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    /**
     * 清除所有的结果
     */
    public void clearCapturedDraggable() {
        this.draggable = null;
    }

    public static interface CaptureListener {
        void onCaptured(DraggableText draggableText);
    }
}
