/*
 * Draws an image that travels along a randomly generated curve across the screen and reports where
 * it is. Construction reads the display size and builds the curve once: randomPoints picks an
 * edge-to-edge direction and its waypoints, then addSmoothCurve joins them with cubic segments. It
 * also decodes a downsampled head bitmap. The head's place on the curve is the phase field, a
 * fraction of the curve's length set through setPhase; each onDraw measures the curve, places and
 * rotates the head at that fraction and passes the point to the OnPathDrawListener. Detaching from
 * the window cancels the animator field if one was assigned.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FollowTailView extends View {

    private Path path;
    /**
     * Reused on every draw; drawHead binds it to path again each time before measuring.
     */
    private PathMeasure pathMeasure = null;
    private Paint paint;
    private Bitmap headBitmap = null;
    private int headRes = 0;
    private Matrix matrix;
    private int screenWidth = 1, screenHeight = 1;
    /**
     * Waypoints per curve, counting the start on the screen edge; the rest are spaced 1/pointCount
     * of the screen apart along the travel axis, so with a 1920px height they sit at y = 0, 480,
     * 960 and 1440 and the last stops at three quarters.
     */
    private int pointCount = 4;
    /**
     * Multiplies every tangent in addSmoothCurve, so larger values push the cubic control points
     * further out and widen the bends.
     */
    private float scale = 1.0f;
    /**
     * Largest sideways offset of a waypoint for vertical travel: 150dp in pixels, for example
     * 450px at density 3. It is used as an exclusive nextInt bound.
     */
    private final int horizontalRange = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, getResources().getDisplayMetrics());
    /**
     * Largest offset of a waypoint for horizontal travel: 300dp in pixels, also an exclusive
     * nextInt bound.
     */
    private final int verticalRange = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources().getDisplayMetrics());
    /**
     * Fraction of the curve length where the head sits; getPosTan pins the distance to the curve,
     * so values below 0 or above 1 leave the head at an end.
     */
    private float phase = 0f;
    private float pathLength = 1000;
    /**
     * The bitmap is drawn only while this is true; position callbacks fire either way.
     */
    private boolean drawHead = false;
    /**
     * Package-visible; the view itself only cancels it on detach.
     */
    ObjectAnimator animator = null;
    private OnEndListener endListener = null;
    private OnPathDrawListener pathDrawListener = null;

    public enum Direction {
        Top2Bottom, Bottom2Top, Left2Right, Right2Left;
    }

    public FollowTailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowTailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Recycles the previous bitmap before decoding, so nothing may keep drawing the old one.
     * inSampleSize 4 decodes at a quarter of the width and height, e.g. a 400x400 source becomes
     * 100x100.
     */
    public void setHeadRes(int res) {
        this.headRes = res;
        if (headBitmap != null) {
            headBitmap.recycle();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        headBitmap = BitmapFactory.decodeResource(getResources(), headRes, opts);
    }

    private void init(Context context) {
        // Waypoints are bounded by the display's pixel size, not the view's, so the curve spans
        // the whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        pathMeasure = new PathMeasure();
        // The path is built once here, so its shape stays fixed for the life of the view.
        path = getPath();
        matrix = new Matrix();
        headRes = R.drawable.arrow;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        headBitmap = BitmapFactory.decodeResource(context.getResources(), headRes, opts);
    }

    private Path getPath() {
        Path path = new Path();
        List<PathPoint> points = randomPoints();
        addSmoothCurve(path, points);
        return path;
    }

    /**
     * Each of the four directions is equally likely.
     */
    private List<PathPoint> randomPoints() {
        List<PathPoint> pointList = null;
        Direction[] directions = Direction.values();
        Random random = new Random();
        int num = random.nextInt(directions.length);
        Direction dir = directions[num];
        switch (dir) {
            case Top2Bottom:
                pointList = buildTop2BottomPoints();
                break;
            case Bottom2Top:
                pointList = buildBottom2TopPoints();
                break;
            case Left2Right:
                pointList = buildLeft2RightPoints();
                break;
            case Right2Left:
                pointList = buildRight2LeftPoints();
                break;
            default:
                pointList = buildTop2BottomPoints();
                break;
        }
        return pointList;
    }

    private List<PathPoint> buildTop2BottomPoints() {
        // Start x lands in the middle half of the screen. For a 1080px width: range1 = 810, range2
        // = 270, and num = 700 gives 270 + 700 % 540 = 430; any num gives 270 to 809.
        int range1 = (int) (screenWidth * 3 / 4.0f);
        int range2 = (int) (screenWidth / 4.0f);
        // nextInt needs a positive bound, so a degenerate size is forced to 1.
        if (range1 <= 0) {
            range1 = 1;
        }
        if (range2 <= 0) {
            range2 = 1;
        }
        Random keyPtRandom = new Random();
        int num = keyPtRandom.nextInt(range1);
        int x = range2 + num % (screenWidth / 2);
        PathPoint keyPt = new PathPoint(x, 0);
        List<PathPoint> pointList = new ArrayList<PathPoint>();
        for (int i = 0; i < pointCount; i++) {
            if (i == 0) {
                pointList.add(keyPt);
            } else {
                PathPoint pt = new PathPoint(0, 0);
                int num1 = keyPtRandom.nextInt(100);
                // Even or odd picks right or left with about equal odds; the offset is 0 to
                // horizontalRange - 1 px, so waypoints may leave the screen.
                if (num1 % 2 == 0) {
                    pt.x = keyPt.x + keyPtRandom.nextInt(horizontalRange);
                } else {
                    pt.x = keyPt.x - keyPtRandom.nextInt(horizontalRange);
                }
                // Steps down by an equal share of the height from the top edge.
                pt.y = keyPt.y + (float) screenHeight / pointCount * i;
                pointList.add(pt);
            }
        }
        return pointList;
    }

    private List<PathPoint> buildBottom2TopPoints() {
        int range1 = (int) (screenWidth * 3 / 4.0f);
        int range2 = (int) (screenWidth / 4.0f);
        if (range1 <= 0) {
            range1 = 1;
        }
        if (range2 <= 0) {
            range2 = 1;
        }
        Random keyPtRandom = new Random();
        int num = keyPtRandom.nextInt(range1);
        int x = range2 + num % (screenWidth / 2);
        // Starts on the bottom edge; the waypoints below then step upward by an equal share of the
        // height.
        PathPoint keyPt = new PathPoint(x, screenHeight);
        List<PathPoint> pointList = new ArrayList<PathPoint>();
        for (int i = 0; i < pointCount; i++) {
            if (i == 0) {
                pointList.add(keyPt);
            } else {
                PathPoint pt = new PathPoint(0, 0);
                int num1 = keyPtRandom.nextInt(100);
                if (num1 % 2 == 0) {
                    pt.x = keyPt.x + keyPtRandom.nextInt(horizontalRange);
                } else {
                    pt.x = keyPt.x - keyPtRandom.nextInt(horizontalRange);
                }

                pt.y = keyPt.y - (float) screenHeight / pointCount * i;
                pointList.add(pt);
            }
        }
        return pointList;
    }

    private List<PathPoint> buildLeft2RightPoints() {
        int range1 = (int) (screenHeight * 3 / 4.0f);
        int range2 = (int) (screenHeight / 4.0f);
        if (range1 <= 0) {
            range1 = 1;
        }
        if (range2 <= 0) {
            range2 = 1;
        }
        Random keyPtRandom = new Random();
        int num = keyPtRandom.nextInt(range1);
        // Start y lands in the middle half of the height, the same formula as the vertical
        // builders but applied to the height.
        int y = range2 + num % (screenHeight / 2);
        PathPoint keyPt = new PathPoint(0, y);
        List<PathPoint> pointList = new ArrayList<PathPoint>();
        for (int i = 0; i < pointCount; i++) {
            if (i == 0) {
                pointList.add(keyPt);
            } else {
                PathPoint pt = new PathPoint(0, 0);
                int num1 = keyPtRandom.nextInt(100);
                if (num1 % 2 == 0) {
                    pt.y = keyPt.y + keyPtRandom.nextInt(verticalRange);
                } else {
                    pt.y = keyPt.y - keyPtRandom.nextInt(verticalRange);
                }
                // Steps right from x = 0 by an equal share of the width.
                pt.x = keyPt.x + (float) screenWidth / pointCount * i;
                pointList.add(pt);
            }
        }
        return pointList;
    }

    private List<PathPoint> buildRight2LeftPoints() {
        int range1 = (int) (screenHeight * 3 / 4.0f);
        int range2 = (int) (screenHeight / 4.0f);
        if (range1 <= 0) {
            range1 = 1;
        }
        if (range2 <= 0) {
            range2 = 1;
        }
        Random keyPtRandom = new Random();
        int num = keyPtRandom.nextInt(range1);
        int y = range2 + num % (screenHeight / 2);
        // Starts on the right edge; the waypoints then step left by an equal share of the width.
        PathPoint keyPt = new PathPoint(screenWidth, y);
        List<PathPoint> pointList = new ArrayList<PathPoint>();
        for (int i = 0; i < pointCount; i++) {
            if (i == 0) {
                pointList.add(keyPt);
            } else {
                PathPoint pt = new PathPoint(0, 0);
                int num1 = keyPtRandom.nextInt(100);
                if (num1 % 2 == 0) {
                    pt.y = keyPt.y + keyPtRandom.nextInt(verticalRange);
                } else {
                    pt.y = keyPt.y - keyPtRandom.nextInt(verticalRange);
                }
                pt.x = keyPt.x - (float) screenWidth / pointCount * i;
                pointList.add(pt);
            }
        }
        return pointList;
    }

    /**
     * Waypoint plus the tangent addSmoothCurve derives for it; keeping the tangent here lets the
     * next segment reuse the previous point's value.
     */
    private static class PathPoint {
        public PathPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x = 0;
        public float y = 0;
        public float tangentX = 0;
        public float tangentY = 0;
    }

    /**
     * Each point's tangent is the one-sided difference at the ends and its neighbours' difference
     * inside, times scale. Each segment is a cubic from the previous point with control points
     * previous + previous tangent and current - current tangent. Example (0,0),(100,0),(200,100):
     * tangents (100,0),(200,100),(100,100), and the second segment's controls are (300,100) and
     * (100,0). Fewer than two points leave the path empty.
     */
    private void addSmoothCurve(Path path, List<PathPoint> pointList) {
        if (pointList.size() > 1) {
            for (int i = 0; i < pointList.size(); i++) {
                PathPoint pt = pointList.get(i);
                if (i == 0) {
                    PathPoint pt1 = pointList.get(i + 1);
                    pt.tangentX = (pt1.x - pt.x) * scale;
                    pt.tangentY = (pt1.y - pt.y) * scale;
                } else if (i == pointList.size() - 1) {
                    PathPoint pt0 = pointList.get(i - 1);
                    pt.tangentX = (pt.x - pt0.x) * scale;
                    pt.tangentY = (pt.y - pt0.y) * scale;
                } else {
                    PathPoint pt1 = pointList.get(i + 1);
                    PathPoint pt0 = pointList.get(i - 1);
                    pt.tangentX = (pt1.x - pt0.x) * scale;
                    pt.tangentY = (pt1.y - pt0.y) * scale;
                }

                // The current tangent is computed first because the segment's second control point
                // needs it; the previous point's tangent was set one pass earlier.
                if (i == 0) {
                    path.moveTo(pt.x, pt.y);
                } else {
                    PathPoint pt0 = pointList.get(i - 1);
                    path.cubicTo(pt0.x + pt0.tangentX, pt0.y + pt0.tangentY,
                            pt.x - pt.tangentX, pt.y - pt.tangentY,
                            pt.x, pt.y);
                }
            }
        }
    }

    /**
     * Does not invalidate; the new phase shows on the next draw.
     */
    public void setPhase(float phase) {
        this.phase = phase;
    }

    public float getPhase() {
        return this.phase;
    }

    private void drawHead(Canvas canvas) {
        float pos[] = new float[2];
        float tan[] = new float[2];
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        // length × phase is the distance travelled along the curve.
        pathMeasure.getPosTan(length * phase, pos, tan);
        matrix.reset();
        // atan2 gives the heading in radians, converted to degrees for Matrix; a tangent of (0,1)
        // gives 90, a quarter turn clockwise on screen.
        float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180. / Math.PI);
        // Rotating about the bitmap centre before translating keeps the image centred on the curve
        // point; the other order would swing it around the origin.
        matrix.postRotate(degrees, headBitmap.getWidth() / 2, headBitmap.getHeight() / 2);
        matrix.postTranslate(pos[0] - headBitmap.getWidth() / 2, pos[1] - headBitmap.getHeight() / 2);
        if (drawHead) {
            canvas.drawBitmap(headBitmap, matrix, paint);
        }
        // Fires on every draw, even while the head is hidden.
        if (pathDrawListener != null) {
            pathDrawListener.onPositionChanged(pos[0], pos[1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHead(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Empty; setOnEndListener only stores it.
     */
    public interface OnEndListener {

    }

    public void setOnEndListener(OnEndListener listener) {
        this.endListener = listener;
    }

    public void setOnPathDrawListener(OnPathDrawListener pathListener) {
        this.pathDrawListener = pathListener;
    }

    /**
     * Gets the head's curve point in view pixels once per onDraw.
     */
    public interface OnPathDrawListener {
        public void onPositionChanged(float x, float y);
    }
}
