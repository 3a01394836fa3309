/*
 * Breaks a view into a short burst of coloured dots, drawn on a transparent overlay. explodeView
 * captures the view as a bitmap and maps its visible rectangle into the overlay's coordinates. It
 * then hands both to explode, which builds a ParticleAnimator, keeps it in the shared particles
 * list and starts it. On each frame onDraw has every live animator draw its sixteen particles.
 * Drawing invalidates the overlay again, so frames keep coming while an animator is started, and
 * each animator removes itself from the list when it ends.
 */
package com.cyvorio.rc.modules.idiom.anim;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {

    /**
     * Animators that are still drawing; explode adds each one, and that animator's own end
     * listener removes it.
     */
    private List<ParticleAnimator> particles = new ArrayList<>();
    /**
     * Horizontal and vertical outset added to a captured view's rectangle, so particles have room
     * past its edges; at density 2.0 this is 20 px.
     */
    private int[] explosionInset = new int[2];

    public ExplosionField(Context context) {
        super(context);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Arrays.fill(explosionInset, DimenUtil.dpToPx(10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (ParticleAnimator particleAnim : particles) particleAnim.drawParticles(canvas);
    }

    /**
     * bounds must already be in this overlay's coordinates; the animator copies it, and duration
     * replaces the animator's default.
     */
    public void explode(Bitmap bitmap, Rect bounds, long startDelay, long duration) {
        final ParticleAnimator particleAnimator = new ParticleAnimator(this, bitmap, bounds);
        particleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                particles.remove(animation);
            }
        });
        particleAnimator.setStartDelay(startDelay);
        particleAnimator.setDuration(duration);
        particles.add(particleAnimator);
        particleAnimator.start();
    }

    public void explodeView(View v) {
        explodeViewWithListener(v, null);
    }

    public void explodeViewWithListener(View v, Animator.AnimatorListener listener) {
        Rect viewRect = new Rect();
        // The visible rectangle is offset by this overlay's screen position, e.g. a view at (300,
        // 500) over an overlay at (0, 75) ends at (300, 425).
        v.getGlobalVisibleRect(viewRect);

        int[] coordinates = new int[2];
        this.getLocationOnScreen(coordinates);
        viewRect.offset(-coordinates[0], -coordinates[1]);

        // r aliases viewRect, so the negative inset widens the same rectangle that is passed to
        // explode.
        Rect r = viewRect;
        r.inset(-explosionInset[0], -explosionInset[1]);
        // This animator draws nothing; it only carries the caller's listener, running 150 ms after
        // the same 100 ms delay as the explosion.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f).setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random rnd = new Random();

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });
        animator.setTarget(v);

        animator.setStartDelay(100);
        animator.setDuration(150);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();

        final Bitmap bitmap = DimenUtil.captureView(v);
        // The explosion runs for ParticleAnimator's default of 32 * 24 = 768 ms.
        explode(bitmap, viewRect, 100, ParticleAnimator.duration);
    }

    public static ExplosionField attachToActivity(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField explosionField = new ExplosionField(activity);
        rootView.addView(explosionField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public static class DimenUtil {

        private static final float density;
        /**
         * One canvas is reused for every capture, and the synchronized block lets one thread at a
         * time draw into it.
         */
        private static final Canvas scratchCanvas;

        static {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            density = metrics.density;
            scratchCanvas = new Canvas();
        }

        public static int dpToPx(int dp) {
            return Math.round(dp * density);
        }

        public static Bitmap captureView(View v) {
            // An ImageView holding a BitmapDrawable returns that drawable's own bitmap rather than
            // a drawing of the view.
            if (v instanceof ImageView) {
                Drawable drawable = ((ImageView) v).getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
            }

            v.clearFocus();

            // On OutOfMemoryError this retries once after a GC and then returns null, so the
            // capture can be null.
            Bitmap bitmap = createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888, 1);

            if (bitmap != null) {
                synchronized (scratchCanvas) {
                    Canvas canvas = scratchCanvas;
                    canvas.setBitmap(bitmap);
                    v.draw(canvas);
                    canvas.setBitmap(null);
                }
            }
            return bitmap;
        }

        public static Bitmap createBitmap(int width, int height, Bitmap.Config config, int retryCount) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (retryCount > 0) {
                    System.gc();
                    return createBitmap(width, height, config, retryCount - 1);
                }
                return null;
            }
        }
    }

    private static class ParticleAnimator extends ValueAnimator {

        static long duration = 32 * 24;
        private static final Interpolator interpolator = new AccelerateInterpolator(0.6f);

        /**
         * Particles start at midRadius and finish between minRadius and maxRadius.
         */
        private static final float maxRadius = DimenUtil.dpToPx(5);
        private static final float spread = DimenUtil.dpToPx(10);

        private static final float midRadius = DimenUtil.dpToPx(2);
        private static final float minRadius = DimenUtil.dpToPx(1);

        private Paint paint = new Paint();
        private Particle[] particles;
        private Rect bounds;
        private View view;

        @Override
        public ValueAnimator clone() {
            return super.clone();
        }

        public ParticleAnimator(View view, Bitmap bitmap, Rect bounds) {
            // bounds must be set before the loop, because createParticle reads its height and
            // centre.
            this.bounds = new Rect(bounds);
            particles = new Particle[16];

            Random rand = new Random(System.currentTimeMillis());
            // Samples fall at 1/6 to 4/6 of each side: a 60 px wide bitmap gives xJump 10 and
            // columns 10, 20, 30 and 40.
            int xJump = bitmap.getWidth() / 6;
            int yJump = bitmap.getHeight() / 6;

            // Sample a 4x4 grid of pixel colours from the bitmap
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    particles[i * 4 + j] = createParticle(bitmap.getPixel(xJump * (j + 1), yJump * (i + 1)), rand);
                }
            }

            this.view = view;

            // The range ends at 1.2 because update divides by 1.2 to get a 0..1 progress, then
            // scales it back so motion can overshoot.
            setFloatValues(0f, 1.2f);
            setInterpolator(interpolator);
            setDuration(duration);
        }

        private Particle createParticle(int color, Random rand) {
            Particle particle = new Particle();
            particle.color = color;
            particle.radius = midRadius;
            // About one particle in five grows toward maxRadius, and the rest shrink toward
            // minRadius.
            if (rand.nextFloat() < 0.2f) particle.endRadius = midRadius + (maxRadius - midRadius) * rand.nextFloat();
            else particle.endRadius = minRadius + (midRadius - minRadius) * rand.nextFloat();
            // Below 0.2, hvyFactor keeps the base peak and full travel. From 0.2 up, it raises the
            // peak by up to 20% and keeps 60% of the travel, or 30% from 0.8 up.
            float hvyFactor = rand.nextFloat();
            particle.peakHeight = bounds.height() * (0.2f + 0.18f * rand.nextFloat());
            particle.peakHeight = (hvyFactor < 0.2f) ? particle.peakHeight :
                    particle.peakHeight + particle.peakHeight * 0.2f * rand.nextFloat();
            // The value is signed, so particles fly left or right, up to 0.9 of the bounds height.
            particle.travelDistance = bounds.height() * (rand.nextFloat() - 0.5f) * 1.8f;
            particle.travelDistance = (hvyFactor < 0.2f) ? particle.travelDistance :
                    (hvyFactor < 0.8f ? particle.travelDistance * 0.6f : particle.travelDistance * 0.3f);
            // Together these give y = originY + 4·peakHeight·(ff² − ff): the particle peaks at ff
            // 0.5, is back at originY at 1, and at 1.2 sits 0.96·peakHeight below it.
            particle.arcSlope = 4 * particle.peakHeight / particle.travelDistance;
            particle.arcCurve = -particle.arcSlope / particle.travelDistance;
            particle.x = particle.originX = bounds.centerX() + spread * (rand.nextFloat() - 0.5f);
            particle.y = particle.originY = bounds.centerY() + spread * (rand.nextFloat() - 0.5f);
            // A particle stays hidden for the first delayStart of the run (up to 12%) and the last
            // delayEnd (up to 40%).
            particle.delayStart = 0.120000005f * rand.nextFloat();
            particle.delayEnd = 0.4f * rand.nextFloat();
            particle.alpha = 1;
            return particle;
        }

        public boolean drawParticles(Canvas canvas) {
            if (isStarted()) {
                for (Particle particle : particles) {
                    particle.update((Float) getAnimatedValue());
                    if (particle.alpha > 0) {
                        paint.setColor(particle.color);
                        paint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
                        canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
                    }
                }

                // Invalidating on every frame keeps onDraw coming while this animator is started.
                view.invalidate();
                return true;
            }

            return false;
        }

        @Override
        public void start() {
            super.start();
            view.invalidate(bounds);
        }

        private class Particle {
            float alpha;
            int color;
            float x;
            float y;
            float radius;
            float originX;
            float originY;
            float endRadius;
            float peakHeight;
            float travelDistance;
            float arcSlope;
            float arcCurve;
            float delayStart;
            float delayEnd;

            public void update(float factor) {
                // Example: delayStart 0.1 and delayEnd 0.2 show the particle for f in [0.1, 0.8];
                // shiftFactor 0.7 stretches that to 0..1, so f 0.45 becomes 0.5.
                float f = factor / 1.2f;
                if (f < delayStart || f > 1 - delayEnd) alpha = 0;
                else {
                    float shiftFactor = 1 - delayStart - delayEnd;
                    f = (f - delayStart) / shiftFactor;
                    float ff = f * 1.2f;
                    // Opacity stays full until 70% of the visible window and then fades linearly,
                    // so a remapped f of 0.85 gives alpha 0.5.
                    alpha = 1 - (f < 0.7f ? 0 : (f - 0.7f) / 0.3f);
                    x = originX + travelDistance * ff;
                    y = (float) (originY - arcCurve * Math.pow(travelDistance * ff, 2)) - travelDistance * ff * arcSlope;
                    radius = midRadius + (endRadius - midRadius) * ff;
                }
            }
        }
    }
}
