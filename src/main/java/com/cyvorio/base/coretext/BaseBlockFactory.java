package com.cyvorio.base.coretext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.ParagraphBlock;
import com.solsabex.coretext.blocks.TextBlock;
import com.solsabex.coretext.model.Units;

import org.json.JSONObject;

/**
 * Makes the blocks of a page from its tags: paragraphs, blanks, pictures, worked equations
 * (delivery_equation) and the items of a connect-lines question (match). Subclasses make
 * more kinds, or their own kind of a tag, by overriding createBlock; createTextBlock makes the
 * blocks of plain text. A tag it does not know makes no block.
 */
public class BaseBlockFactory {

    /**
     * Called by the TextBuilder for each tag.
     */
    public Block makeBlock(TextBuilder textBuilder, String type, String content) {
        return createBlock(textBuilder, type, content);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Block> T createBlock(TextBuilder textBuilder, String type, String content) {
        if ("para_begin".equals(type)) {
            return (T) new ParagraphBlock(textBuilder, content);
        } else if ("blank".equals(type)) {
            return (T) new BlankCoreText(textBuilder, content);
        } else if ("img".equals(type)) {
            return (T) new ImageBlock(textBuilder, content);
        } else if ("delivery_equation".equals(type)) {
            return (T) new EquationBlock(textBuilder, content);
        } else if ("match".equals(type)) {
            return (T) new MatchBlock(textBuilder, content);
        }
        return null;
    }

    public TextBlock createTextBlock(TextBuilder textBuilder, String text) {
        return new TextBlock(textBuilder, text);
    }

    /**
     * A worked equation: its "content" on the first line, then one line "= step" for each step
     * that the page's block attribute STEPS lists, in the colour that COLORS lists at the same
     * place. Both lists start each entry with '=', as "=12+3=15" and "=#44cdfc=#ff6666"; a step
     * without its own colour takes the last one.
     */
    public static class EquationBlock extends Block {

        public static final int STEPS = 20000;

        public static final int COLORS = 20001;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final java.util.List<String> mLines = new java.util.ArrayList<String>();

        private final java.util.List<Integer> mColors = new java.util.ArrayList<Integer>();

        public EquationBlock(TextBuilder textBuilder, String content) {
            super(textBuilder, content);
            mPaint.setTextSize(textBuilder.getFontSize());
            String formula = "";
            try {
                formula = new JSONObject(content).optString("content");
            } catch (Exception e) {
                // no formula
            }
            mLines.add(formula);
            mColors.add(textBuilder.getTextColor());
            String[] steps = split(textBuilder.getBlockAttribute(STEPS));
            String[] colors = split(textBuilder.getBlockAttribute(COLORS));
            for (int i = 0; i < steps.length; i++) {
                mLines.add("= " + steps[i]);
                int color = textBuilder.getTextColor();
                if (colors.length > 0) {
                    try {
                        color = android.graphics.Color.parseColor(colors[Math.min(i, colors.length - 1)]);
                    } catch (IllegalArgumentException e) {
                        // an unreadable colour keeps the text colour
                    }
                }
                mColors.add(color);
            }
        }

        private static String[] split(String list) {
            if (list == null || list.length() < 2) {
                return new String[0];
            }
            return list.substring(1).split("=", -1);
        }

        private int lineHeight() {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            return (int) Math.ceil(fm.descent - fm.ascent) + 4 * Units.ONE_DP;
        }

        @Override
        public int getWidth() {
            float width = 0;
            for (String line : mLines) {
                width = Math.max(width, mPaint.measureText(line));
            }
            return (int) Math.ceil(width);
        }

        @Override
        public int getHeight() {
            return mLines.size() * lineHeight();
        }

        @Override
        public void draw(Canvas canvas) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            for (int i = 0; i < mLines.size(); i++) {
                mPaint.setColor(mColors.get(i));
                canvas.drawText(mLines.get(i), getX(), getY() + i * lineHeight() - fm.ascent, mPaint);
            }
        }
    }

    /**
     * A picture ("src"), as wide and high as its "width" and "height" in dp (120 x 90 when not
     * given), narrowed to the page with its ratio kept. Until the image has loaded a grey box
     * holds its place.
     */
    public static class ImageBlock extends Block implements ImageLoadingListener {

        private final int mWidth;

        private final int mHeight;

        private Bitmap mBitmap;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public ImageBlock(TextBuilder textBuilder, String content) {
            super(textBuilder, content);
            JSONObject json;
            try {
                json = new JSONObject(content);
            } catch (Exception e) {
                json = new JSONObject();
            }
            int width = json.optInt("width", 120) * Units.ONE_DP;
            int height = json.optInt("height", 90) * Units.ONE_DP;
            int pageWidth = textBuilder.getPageWidth();
            if (width > pageWidth && pageWidth > 0) {
                height = height * pageWidth / width;
                width = pageWidth;
            }
            mWidth = width;
            mHeight = height;
            String src = json.optString("src");
            if (src.length() > 0 && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().loadImage(src, this);
            }
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect rect = getBlockRect();
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, rect, mPaint);
            } else {
                mPaint.setColor(0xffe1e9f2);
                canvas.drawRect(rect, mPaint);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mBitmap = loadedImage;
            postInvalidate();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * An item of a connect-lines question ({"type":"match","id":1,"column":0,"content":"1+1"}): the
     * items of column 0 stand at the left, those of column 1 at the right of the page. A tap on a
     * left item chooses it, a tap on a right item then joins the two or parts them again, unless
     * the page shows an answer. The
     * lines are the page's editable value LINES, as {"leftId":[rightId, ...]} (or that under
     * "userAnswer" when an answer is shown, there or in the block attribute LINES); each left item
     * draws its own.
     */
    public static class MatchBlock extends Block {

        public static final int LINES = Integer.MAX_VALUE;

        /** The block attribute that holds the chosen left item's id. */
        public static final int CHOSEN = 20002;

        private static final int PADDING = 8 * Units.ONE_DP;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final int mId;

        private final int mColumn;

        private final String mText;

        public MatchBlock(TextBuilder textBuilder, String content) {
            super(textBuilder, content);
            JSONObject json;
            try {
                json = new JSONObject(content);
            } catch (Exception e) {
                json = new JSONObject();
            }
            mId = json.optInt("id");
            mColumn = json.optInt("column");
            mText = json.optString("content");
            mPaint.setTextSize(textBuilder.getFontSize());
        }

        private JSONObject lines() {
            com.solsabex.coretext.model.TextSpanInfo value = getTextEnv().getEditableValue(LINES);
            String shown = value == null ? getTextEnv().getBlockAttribute(LINES) : value.getText();
            try {
                JSONObject lines = new JSONObject(shown == null ? "{}" : shown);
                return lines.has("userAnswer") ? lines.getJSONObject("userAnswer") : lines;
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        @Override
        public void setX(int x) {
            super.setX(mColumn == 0 ? x : Math.max(x, getTextEnv().getPageWidth() - getWidth()));
        }

        @Override
        public int getWidth() {
            return (int) Math.ceil(mPaint.measureText(mText)) + 2 * PADDING;
        }

        @Override
        public int getHeight() {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            return (int) Math.ceil(fm.descent - fm.ascent) + 2 * PADDING;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect rect = getBlockRect();
            boolean chosen = mColumn == 0 && String.valueOf(mId).equals(getTextEnv().getBlockAttribute(CHOSEN));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(chosen ? 0xffffe08a : 0xffe8f6fd);
            canvas.drawRect(rect, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xff44cdfc);
            canvas.drawRect(rect, mPaint);
            org.json.JSONArray joined = lines().optJSONArray(String.valueOf(mId));
            for (Block block : getTextEnv().getPageBlock() == null || mColumn != 0 ? new java.util.ArrayList<Block>()
                    : getTextEnv().getPageBlock().getBlocks()) {
                if (block instanceof MatchBlock && ((MatchBlock) block).mColumn == 1 && indexOf(joined, ((MatchBlock) block).mId) >= 0) {
                    Rect to = block.getBlockRect();
                    canvas.drawLine(rect.right, rect.exactCenterY(), to.left, to.exactCenterY(), mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getTextEnv().getTextColor());
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mText, rect.left + PADDING, rect.exactCenterY() - (fm.ascent + fm.descent) / 2, mPaint);
        }

        private static int indexOf(org.json.JSONArray ids, int id) {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.optInt(i) == id) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onClick() {
            com.solsabex.coretext.model.TextSpanInfo value = getTextEnv().getEditableValue(LINES);
            String shown = value == null ? getTextEnv().getBlockAttribute(LINES) : value.getText();
            if (shown != null && shown.contains("\"userAnswer\"")) {
                return false;
            }
            String chosen = getTextEnv().getBlockAttribute(CHOSEN);
            if (mColumn == 0) {
                getTextEnv().setBlockAttribute(CHOSEN, String.valueOf(mId));
            } else if (chosen != null) {
                try {
                    JSONObject lines = lines();
                    org.json.JSONArray joined = lines.optJSONArray(chosen) == null ? new org.json.JSONArray() : lines.getJSONArray(chosen);
                    if (indexOf(joined, mId) >= 0) {
                        joined.remove(indexOf(joined, mId));
                    } else {
                        joined.put(mId);
                    }
                    if (joined.length() > 0) {
                        lines.put(chosen, joined);
                    } else {
                        lines.remove(chosen);
                    }
                    getTextEnv().setEditableText(LINES, lines.toString());
                } catch (org.json.JSONException e) {
                    return false;
                }
                getTextEnv().setBlockAttribute(CHOSEN, null);
            }
            postInvalidate();
            return true;
        }
    }
}
