/*
 * Sizes, draws and focuses a fill-in span whose value is kept in the text environment, keyed by
 * tab id, not in the block itself. A blank style set for that tab id can replace the shown text
 * and sets its colour. Width and height come from the font size and the shown text, so a new value
 * takes effect in the page after a relayout. A tap on a focusable span in an editable page asks
 * the environment to focus that tab id.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.solsabex.coretext.style.BlankStyle;

import org.json.JSONObject;

/**
 * A span the pupil fills in, found by its tab id (the "id" of its tag). Its text lives in the text
 * environment under that id, so it survives a rebuild of the page.
 */
public abstract class EditableSpan extends Block {

    private static final int PADDING = 6 * Units.ONE_DP;

    private final int mTabId;

    private boolean mFocus;

    private boolean mFocusable = true;

    private int mTextColor;

    private EditFace mEditFace;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditableSpan(TextBuilder textBuilder, String content) {
        super(textBuilder, content);
        int tabId = -1;
        try {
            // optInt gives -1 when "id" is missing or not a number, and unreadable JSON also
            // leaves -1, so all such spans read and write the same value slot, -1.
            tabId = new JSONObject(content).optInt("id", -1);
        } catch (Exception e) {
            // a span without readable JSON has no tab id
        }
        mTabId = tabId;
        // The colour is copied once here, so a later change to the builder's text colour does not
        // reach spans that already exist.
        mTextColor = textBuilder.getTextColor();
    }

    public int getTabId() {
        return mTabId;
    }

    public String getText() {
        TextSpanInfo info = getTextEnv().getEditableValue(mTabId);
        return info == null ? null : info.getText();
    }

    public void setText(String text) {
        getTextEnv().setEditableText(mTabId, text);
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public boolean hasFocus() {
        return mFocus;
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
    }

    public boolean isFocusable() {
        return mFocusable;
    }

    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    public boolean isEditable() {
        return getTextEnv().isEditable();
    }

    protected EditFace createEditFace(TextBuilder textBuilder, EditableSpan editableSpan) {
        return new EditFace(textBuilder, editableSpan);
    }

    private EditFace getEditFace() {
        if (mEditFace == null) {
            // The face is made on first draw through the overridable createEditFace, so a subclass
            // can supply its own look.
            mEditFace = createEditFace(getTextEnv(), this);
        }
        return mEditFace;
    }

    /**
     * The width a blank keeps however short its text; at least two characters.
     */
    protected int getMinWidth() {
        // A 48 px font gives a minimum of 96 px, whatever the text.
        return 2 * getTextEnv().getFontSize();
    }

    private String getShownText() {
        BlankStyle style = getTextEnv().getBlankStyle(mTabId);
        // A style with non-null content overrides the stored value; a style with null content
        // still decides the text colour in draw.
        if (style != null && style.getContent() != null) {
            return style.getContent();
        }
        return getText();
    }

    private Paint getPaint() {
        mPaint.setTextSize(getTextEnv().getFontSize());
        return mPaint;
    }

    @Override
    public int getWidth() {
        String text = getShownText();
        int textWidth = TextUtils.isEmpty(text) ? 0 : (int) Math.ceil(getPaint().measureText(text));
        // The width is the text width plus padding on both sides, kept at or above the minimum and
        // capped at the page width, unless the minimum itself is wider. For example, 400 px of
        // text on a 300 px page with a 96 px minimum gives 300.
        return Math.min(Math.max(getMinWidth(), textWidth + 2 * PADDING), Math.max(getTextEnv().getPageWidth(), getMinWidth()));
    }

    @Override
    public int getHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // The height depends only on the font, so an empty span stays as tall as a filled one.
        return (int) Math.ceil(fm.descent - fm.ascent) + PADDING;
    }

    /**
     * Draws the face around the text unless the span's value is marked invisible, when only its
     * text shows. The value's index, when set, is the colour of its text.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBlockRect();
        Rect clip = canvas.getClipBounds();
        TextSpanInfo info = getTextEnv().getEditableValue(mTabId);
        // A span with no stored value is framed; only a value marked invisible drops the face.
        boolean framed = info == null || info.isVisible();
        if (framed) {
            getEditFace().drawBackground(canvas, rect, clip);
        }
        String text = getShownText();
        if (!TextUtils.isEmpty(text)) {
            BlankStyle style = getTextEnv().getBlankStyle(mTabId);
            Paint paint = getPaint();
            // The colour is taken first from the blank style, else from the value's index when it
            // is not -1 (the index is used as the colour int), else from the span's own text
            // colour.
            paint.setColor(style != null ? style.getColor() : info != null && info.getIndex() != -1 ? info.getIndex() : mTextColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(text);
            // Centres the text in the rect: horizontally by its measured width, vertically by
            // moving the baseline half of ascent plus descent away from the centre.
            canvas.drawText(text, rect.exactCenterX() - textWidth / 2, rect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        }
        if (framed) {
            getEditFace().drawBorder(canvas, rect, clip);
        }
    }

    @Override
    public boolean onClick() {
        if (!mFocusable || !isEditable()) {
            // Returning false leaves the tap unhandled.
            return false;
        }
        getTextEnv().requestFocus(mTabId);
        return true;
    }
}
