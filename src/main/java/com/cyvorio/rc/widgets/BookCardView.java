/*
 * Shows a book cover image as a rounded card. init turns on hardware layering, converts the 6dp
 * corner radius to pixels and decodes the lock bitmap once. loadImage hands the URL and that
 * radius to the shared ImageLoader along with a placeholder. onDraw paints a rounded background
 * under the image and, when cardType is 1, a lock icon over it. The type and colour setters only
 * store the value and call postInvalidate, which can be called from any thread.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.student.pk.R;

public class BookCardView extends ImageView {

    protected RectF bounds = new RectF();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int radius;

    private int cardType = 1;

    private int bgColor = 0xFFE7E7E7;

    private Bitmap lockBitmap = null;

    public BookCardView(Context context) {
        super(context);
        init();
    }

    public BookCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Converted once here and reused both for the background corners in onDraw and for the
        // rounded displayer in loadImage.
        radius = DensityUtils.dip2px(6);
        lockBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.book_rack_lock);
    }

    public void setImageUrl(String url) {
        // This path always uses the grey placeholder; call loadImage directly to get the normal
        // one.
        loadImage(url, true);
    }

    public void loadImage(String url, boolean grey) {
        ImageLoader.getInstance().loadImage(url,
                new RoundedImageDisplayer(this, radius),
                grey ? R.drawable.book_card_grey_default : R.drawable.book_card_default, null);
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
        postInvalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.reset();
        // The background stops 8dp short of the right and bottom edges, so bgColor does not fill a
        // strip along those two sides.
        bounds.set(0, 0,
                getWidth() - DensityUtils.dip2px(8),
                getHeight() - DensityUtils.dip2px(8));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // Called after the fill so the cover image is drawn over the rounded background rather
        // than under it.
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // 卡片类型为 1 时在底部居中绘制锁图标
        if (cardType == 1) {
            int x = getWidth() - lockBitmap.getWidth();
            int y = getHeight() - lockBitmap.getHeight();
            // The lock is centred horizontally and lifted a quarter of its height off the bottom
            // edge. For a 200x300 view and a 40x40 lock this gives left 80, top 250, right 120 and
            // bottom 290.
            bounds.set(x / 2, y - lockBitmap.getHeight() / 4,
                    (getWidth() + lockBitmap.getWidth()) / 2,
                    getHeight() - lockBitmap.getHeight() / 4);
            canvas.drawBitmap(lockBitmap, null, bounds, null);
        }

    }
}
