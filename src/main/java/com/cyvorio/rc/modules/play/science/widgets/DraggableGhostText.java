/*
 * A TextView that stands in for a dragged item; it only holds a back-reference to the Draggable it
 * represents, which setNatureDraggable sets and getNatureDraggable returns.
 */
package com.cyvorio.rc.modules.play.science.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galletec.dragdrop.DragProxy;
import com.galletec.dragdrop.Draggable;

public class DraggableGhostText extends TextView implements DragProxy {

    public DraggableGhostText(Context context) {
        super(context);
    }

    public DraggableGhostText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableGhostText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Draggable draggable;

    public void setNatureDraggable(Draggable draggable) {
        this.draggable = draggable;
    }

    @Override
    public Draggable getNatureDraggable() {
        // This is null until setNatureDraggable is called; DraggableText.createProxy sets it right
        // after it builds the ghost.
        return this.draggable;
    }
}
