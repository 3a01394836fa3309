package com.solsabex.coretext;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.cyvorio.base.coretext.BaseBlockFactory;
import com.solsabex.coretext.blocks.Alignment;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.PageBlock;
import com.solsabex.coretext.blocks.ParagraphBlock;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.blocks.TextStyle;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.solsabex.coretext.style.BlankStyle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a page of question text for a page view and stays its text environment: the settings the
 * blocks read (page width, font, colours, whether blanks are editable), the values of its blanks by
 * tab id, and the page's player for audio.
 * <p>
 * The text is plain text with tags {@code #{...}#} whose inside is a JSON object; its "type" picks
 * the block that the block factory makes (para_begin/para_end around a paragraph, blank, img,
 * audio, ...). A line feed breaks the line.
 */
public class TextBuilder {

    private static final Object LINE_BREAK = new Object();

    private static final Object PARA_END = new Object();


    private final CYPageView mHost;

    private String mText;

    private int mFontSize = 16 * Units.ONE_DP;

    private float mFontScale = 1f;

    private int mTextColor = 0xff333333;

    private int mHighlightColor = 0xff44cdfc;

    private boolean mEditable;

    private int mPageWidth;

    private boolean mAutoHeight;

    private int mLineSpace = 6 * Units.ONE_DP;

    private boolean mBold;

    private String mTag;

    private BaseBlockFactory mBlockFactory;

    private final SparseArray<TextSpanInfo> mSpanInfos = new SparseArray<TextSpanInfo>();

    private final SparseArray<String> mBlockAttributes = new SparseArray<String>();

    private final SparseArray<BlankStyle> mBlankStyles = new SparseArray<BlankStyle>();

    private MediaPlayer mMediaPlayer;

    private List<Object> mItems;

    private PageBlock mPageBlock;

    public TextBuilder(CYPageView host, String text) {
        this.mHost = host;
        this.mText = text;
    }

    public CYPageView getHost() {
        return mHost;
    }

    public TextBuilder setText(String text) {
        mText = text;
        return this;
    }

    public String getText() {
        return mText;
    }

    public TextBuilder setFontSize(int fontSize) {
        mFontSize = fontSize;
        return this;
    }

    /**
     * The font size in pixels, times the font scale.
     */
    public int getFontSize() {
        return Math.round(mFontSize * mFontScale);
    }

    public void setFontScale(float fontScale) {
        mFontScale = fontScale;
    }

    public TextBuilder setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public TextBuilder setHighlightColor(int highlightColor) {
        mHighlightColor = highlightColor;
        return this;
    }

    public int getHighlightColor() {
        return mHighlightColor;
    }

    public TextBuilder setEditable(boolean editable) {
        mEditable = editable;
        return this;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public TextBuilder setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
        return this;
    }

    /**
     * The width given, else the host view's width, else the screen's.
     */
    public int getPageWidth() {
        if (mPageWidth > 0) {
            return mPageWidth;
        }
        int width = mHost.getWidth() - mHost.getPaddingLeft() - mHost.getPaddingRight();
        if (width > 0) {
            return width;
        }
        return mHost.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * With auto height the view is as tall as its page whatever its layout height says.
     */
    public TextBuilder setAutoHeight(boolean autoHeight) {
        mAutoHeight = autoHeight;
        return this;
    }

    public boolean isAutoHeight() {
        return mAutoHeight;
    }

    /**
     * The space between two lines, in pixels.
     */
    public TextBuilder setLineSpace(int lineSpace) {
        mLineSpace = lineSpace;
        return this;
    }

    public TextBuilder setBold(boolean bold) {
        mBold = bold;
        return this;
    }

    public TextBuilder setTag(String tag) {
        mTag = tag;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    public TextBuilder setBlockFactory(BaseBlockFactory blockFactory) {
        mBlockFactory = blockFactory;
        return this;
    }

    public BaseBlockFactory getBlockFactory() {
        if (mBlockFactory == null) {
            mBlockFactory = new BaseBlockFactory();
        }
        return mBlockFactory;
    }

    /**
     * Sets the value of the editable span with this tab id.
     */
    public TextBuilder setSpanInfo(int tabId, TextSpanInfo info) {
        mSpanInfos.put(tabId, info);
        return this;
    }

    /**
     * The value of the editable span with this tab id, or null when none was set.
     */
    public TextSpanInfo getEditableValue(int tabId) {
        return mSpanInfos.get(tabId);
    }

    /**
     * Sets the text of the span with this tab id; a value already set keeps its colour and
     * visibility.
     */
    public TextBuilder setEditableText(int tabId, String text) {
        TextSpanInfo info = mSpanInfos.get(tabId);
        if (info == null) {
            info = new TextSpanInfo();
            mSpanInfos.put(tabId, info);
        }
        info.setText(text);
        return this;
    }

    public TextBuilder setBlockAttribute(int key, String value) {
        mBlockAttributes.put(key, value);
        return this;
    }

    public String getBlockAttribute(int key) {
        return mBlockAttributes.get(key);
    }

    /**
     * The scale the whole page is shown at: the block attribute Integer.MAX_VALUE (as "0.64f"),
     * else 1.
     */
    public float getPageScale() {
        String scale = mBlockAttributes.get(Integer.MAX_VALUE);
        if (scale != null) {
            try {
                float value = Float.parseFloat(scale);
                if (value > 0) {
                    return value;
                }
            } catch (NumberFormatException e) {
                // not a scale
            }
        }
        return 1f;
    }

    public void setBlankStyle(int blankId, BlankStyle style) {
        mBlankStyles.put(blankId, style);
    }

    public BlankStyle getBlankStyle(int blankId) {
        return mBlankStyles.get(blankId);
    }

    public void clearBlankStyles() {
        mBlankStyles.clear();
    }

    /**
     * Forgets the values of the blanks, the block attributes and the blank styles; text and
     * settings stay.
     */
    public TextBuilder reset() {
        mSpanInfos.clear();
        mBlockAttributes.clear();
        mBlankStyles.clear();
        return this;
    }

    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public PageBlock getPageBlock() {
        return mPageBlock;
    }

    public void postInvalidate() {
        mHost.postInvalidate();
    }

    public void requestFocus(int tabId) {
        mHost.onSpanClick(tabId);
    }

    /**
     * Lays the text out and shows it in the host view.
     */
    public void build() {
        mItems = parse(mText == null ? "" : mText);
        mPageBlock = layout(mItems);
        mHost.setTextBuilder(this);
    }

    /**
     * Lays the blocks already built out again, after a span's text or the page width changed.
     */
    public void relayout() {
        if (mItems != null) {
            mPageBlock = layout(mItems);
        }
    }

    private List<Object> parse(String text) {
        List<Object> items = new ArrayList<Object>();
        StringBuilder run = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int end = text.startsWith("#{", i) ? findTagEnd(text, i) : -1;
            if (end > 0) {
                flushRun(run, items);
                String json = text.substring(i + 1, end + 1);
                String type = null;
                try {
                    type = new JSONObject(json).optString("type");
                } catch (Exception e) {
                    // an unreadable tag makes no block
                }
                if ("para_end".equals(type)) {
                    items.add(PARA_END);
                } else if (type != null) {
                    Block block = getBlockFactory().makeBlock(this, type, json);
                    if (block != null) {
                        items.add(block);
                    }
                }
                i = end + 2;
            } else if (text.charAt(i) == '\n') {
                flushRun(run, items);
                items.add(LINE_BREAK);
                i++;
            } else if (text.charAt(i) != '\r') {
                run.append(text.charAt(i));
                i++;
            } else {
                i++;
            }
        }
        flushRun(run, items);
        return items;
    }

    /**
     * Index of the "}#" closing the tag opened at start, counting nested tags; -1 when it is open.
     */
    private static int findTagEnd(String text, int start) {
        int depth = 0;
        int j = start;
        while (j < text.length() - 1) {
            if (text.startsWith("#{", j)) {
                depth++;
                j += 2;
            } else if (text.startsWith("}#", j)) {
                depth--;
                if (depth == 0) {
                    return j;
                }
                j += 2;
            } else {
                j++;
            }
        }
        return -1;
    }

    private void flushRun(StringBuilder run, List<Object> items) {
        if (run.length() > 0) {
            TextBlock block = getBlockFactory().createTextBlock(this, run.toString());
            if (block != null) {
                items.add(block);
            }
            run.setLength(0);
        }
    }

    private TextStyle defaultStyle() {
        return new TextStyle(null, Alignment.LEFT, getFontSize(), mTextColor, 0);
    }

    private PageBlock layout(List<Object> items) {
        LineLayout lines = new LineLayout(getPageWidth(), mLineSpace);
        TextStyle style = defaultStyle();
        for (Object item : items) {
            if (item == PARA_END) {
                lines.finishLine(style);
                lines.y += style.getMarginBottom();
                style = defaultStyle();
            } else if (item == LINE_BREAK) {
                lines.breakLine(style);
            } else if (item instanceof ParagraphBlock) {
                lines.finishLine(style);
                style = ((ParagraphBlock) item).getStyle();
            } else if (item instanceof TextBlock) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(style.getTextSize());
                paint.setColor(style.getTextColor());
                paint.setFakeBoldText(mBold);
                for (TextBlock child : ((TextBlock) item).split(paint)) {
                    lines.place(child, style);
                }
            } else {
                lines.place((Block) item, style);
            }
        }
        lines.finishLine(style);
        return new PageBlock(this, lines.blocks, Math.max(0, lines.y - mLineSpace));
    }

    /**
     * Fills lines left to right and breaks them where the next block would pass the page width.
     */
    private static class LineLayout {
        final int pageWidth;
        final int lineSpace;
        final List<Block> blocks = new ArrayList<Block>();
        final List<Block> line = new ArrayList<Block>();
        int lineWidth;
        int y;

        LineLayout(int pageWidth, int lineSpace) {
            this.pageWidth = pageWidth;
            this.lineSpace = lineSpace;
        }

        void place(Block block, TextStyle style) {
            int width = block.getMarginLeft() + block.getWidth() + block.getMarginRight();
            if (!line.isEmpty() && lineWidth + width > pageWidth) {
                finishLine(style);
            }
            line.add(block);
            lineWidth += width;
        }

        void breakLine(TextStyle style) {
            if (line.isEmpty()) {
                y += style.getTextSize() + lineSpace;
            } else {
                finishLine(style);
            }
        }

        void finishLine(TextStyle style) {
            if (line.isEmpty()) {
                return;
            }
            int height = 0;
            for (Block block : line) {
                height = Math.max(height, block.getHeight());
            }
            int x = 0;
            if (style.getAlignment() == Alignment.CENTER) {
                x = Math.max(0, (pageWidth - lineWidth) / 2);
            } else if (style.getAlignment() == Alignment.RIGHT) {
                x = Math.max(0, pageWidth - lineWidth);
            }
            Block.AlignStyle alignStyle = line.size() == 1 ? Block.AlignStyle.Style_MONOPOLY : Block.AlignStyle.Style_NORMAL;
            for (Block block : line) {
                block.setAlignStyle(alignStyle);
                block.setY(y + (height - block.getHeight()) / 2);
                block.setX(x + block.getMarginLeft());
                x += block.getMarginLeft() + block.getWidth() + block.getMarginRight();
                blocks.add(block);
            }
            y += height + lineSpace;
            line.clear();
            lineWidth = 0;
        }
    }
}
