package com.solsabex.coretext.blocks;

import android.graphics.Canvas;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.Units;

import org.json.JSONObject;

/**
 * A para_begin tag: the blocks that follow it, up to its para_end, start on a new line and are laid
 * out with its style. The source's "style" names the style, "align" aligns the lines and "margin"
 * (dp) is the space below the paragraph; text size and colour start from the page's.
 */
public class ParagraphBlock extends Block {

    private TextStyle mStyle;

    public ParagraphBlock(TextBuilder textBuilder, String source) {
        super(textBuilder, source);
    }

    /**
     * The same instance on every call, so subclasses may change it in place.
     */
    public TextStyle getStyle() {
        if (mStyle == null) {
            JSONObject json = null;
            try {
                json = new JSONObject(getContent());
            } catch (Exception e) {
                json = new JSONObject();
            }
            mStyle = new TextStyle(json.optString("style", null), Alignment.parse(json.optString("align")),
                    getTextEnv().getFontSize(), getTextEnv().getTextColor(), json.optInt("margin", 0) * Units.ONE_DP);
        }
        return mStyle;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
