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
 * Makes the blocks of a page from its tags: paragraphs, blanks and pictures. Subclasses make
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
        }
        return null;
    }

    public TextBlock createTextBlock(TextBuilder textBuilder, String text) {
        return new TextBlock(textBuilder, text);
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
}
