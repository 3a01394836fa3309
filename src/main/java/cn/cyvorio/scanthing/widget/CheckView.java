/*
 * Draws a small round selection mark from three values set from outside: countable, checked and
 * checkedNum. Each setter stores its value and invalidates, so onDraw repaints with the new state.
 * In countable mode only the number decides whether the mark counts as picked; otherwise only the
 * checked flag does, so callers must feed the setter that matches the mode. The view asks for a 24
 * dp square unless its parent's measure spec imposes another size.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check mark of an album cell or of the preview. Checked it is a blue disc with a tick, or
 * with the pick's number when countable; unchecked a white ring; disabled it is faded.
 */
public class CheckView extends View {

    private static final int SIZE_DP = 24;

    private boolean countable;
    private boolean checked;
    /**
     * Integer.MIN_VALUE, or zero and below, means not picked.
     */
    private int checkedNum = Integer.MIN_VALUE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private boolean isPicked() {
        // With countable on, setChecked does not change the look. For example, checkedNum 3 draws
        // a blue disc showing "3", while 0 or Integer.MIN_VALUE draws the plain ring.
        return countable ? checkedNum > 0 : checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.0 the 24 dp request becomes 48 px; resolveSize lets an exact spec, or a
        // smaller at-most spec, override it.
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One dp is kept back from half the smaller side so the stroked ring is not clipped at the
        // view's edge; a 48 px square at density 2 gives a radius of 22.
        float radius = Math.min(cx, cy) - density;
        paint.setAlpha(255);
        if (isPicked()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff03b0ff);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(0xffffffff);
            if (countable) {
                // The text size equals the radius so the number fits inside the disc. The baseline
                // is moved by half of ascent plus descent to centre the glyphs vertically on cy.
                paint.setTextSize(radius);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = paint.getFontMetrics();
                canvas.drawText(String.valueOf(checkedNum), cx, cy - (fm.ascent + fm.descent) / 2, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                // The tick is two strokes, a short one down to the right and a long one up to the
                // right. Its points are fractions of the radius, so the tick scales with the view.
                canvas.drawLine(cx - radius / 2, cy, cx - radius / 8, cy + radius / 3, paint);
                canvas.drawLine(cx - radius / 8, cy + radius / 3, cx + radius / 2, cy - radius / 3, paint);
            }
        } else {
            paint.setStyle(Paint.Style.FILL);
            // A translucent dark fill under the ring keeps the white outline visible on light
            // thumbnails; when disabled, the ring is drawn at half opacity.
            paint.setColor(0x66000000);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            paint.setColor(isEnabled() ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
