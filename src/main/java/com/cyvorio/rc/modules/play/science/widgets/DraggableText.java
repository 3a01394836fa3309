/*
 * A clickable text choice that can be dragged. createProxy empties this view, shows the empty
 * background and returns a ghost copy of the text. release puts back the saved text and the normal
 * background. setBackgrounds supplies the three image URLs that these steps use, and each
 * background falls back to a bundled drawable when the image loader has no usable bitmap. reset
 * drops the saved text and the cached ghost so that the next drag rebuilds them.
 */
package com.cyvorio.rc.modules.play.science.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galletec.dragdrop.DragProxy;
import com.galletec.dragdrop.Draggable;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.student.pk.R;

public class DraggableText extends TextView implements Draggable {

    /**
     * Stored by setChoice and returned by getChoice; nothing in this view displays it or acts on
     * it.
     */
    private String choice;

    private String normalImageUrl;
    private String ghostImageUrl;
    private String emptyImageUrl;

    public DraggableText(Context context) {
        super(context);
        setup();
    }

    public DraggableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DraggableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setClickable(true);
    }

    public void setChoice(String choiceText) {
        this.choice = choiceText;
    }

    public String getChoice() {
        return this.choice;
    }

    public void setBackgrounds(String normalImageUrl, String ghostImageUrl,
                               String emptyImageUrl) {
        this.normalImageUrl = normalImageUrl;
        this.ghostImageUrl = ghostImageUrl;
        this.emptyImageUrl = emptyImageUrl;

        loadBackground(this, this.normalImageUrl,
                R.drawable.icon_play_science_choice_normal);
    }

    @Override
    public DragProxy createProxy() {
        // The empty background is applied on every drag, even when a cached ghost is reused.
        loadBackground(this, emptyImageUrl, R.drawable.icon_play_science_choice_empty);

        // The ghost is built once and reused on later drags. Its text, colour and size are copied
        // only here, so changing the choice text needs reset() first.
        if (null == ghostView) {
            int paddingH = DensityUtils.dip2px(20.0F);

            ghostView = new DraggableGhostText(getContext());
            ghostView.setText(getText());
            ghostView.setGravity(Gravity.CENTER);
            ghostView.setTextColor(getTextColors());
            // getTextSize returns pixels, so the size is passed with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            ghostView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            ghostView.setPadding(paddingH, 0, paddingH, 0);

            ghostView.setNatureDraggable(this);

            loadBackground(ghostView, ghostImageUrl, R.drawable.icon_play_science_choice_ghost);
        }

        // This runs after the ghost has copied the text. The setText override leaves originalText
        // unchanged here, so release can restore the text.
        setText("");
        return ghostView;
    }

    private String originalText;

    /**
     * Keeps the first non-empty text as originalText; later calls, including the blank one during
     * a drag, leave it alone. The text is kept as a plain String.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (TextUtils.isEmpty(originalText)) {
            originalText = null == text ? null : text.toString();
        }
    }

    @Override
    public void release() {
        // When no non-empty text was ever set, this is skipped and the view stays blank after the
        // drag.
        if (!TextUtils.isEmpty(originalText)) {
            setText(originalText);
        }
        loadBackground(this, normalImageUrl, R.drawable.icon_play_science_choice_normal);
    }

    public void reset() {
        // Clearing this lets the next non-empty setText be remembered again.
        this.originalText = null;
        this.ghostView = null;
    }

    public DraggableGhostText ghostView;

    /**
     * Uses the loader's bitmap for the url when it exists and has not been recycled. Otherwise the
     * view gets the given bundled drawable.
     */
    private void loadBackground(View view, String url, int defaultResId) {
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url);
        if (null == bitmap || bitmap.isRecycled()) {
            view.setBackgroundResource(defaultResId);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
}
