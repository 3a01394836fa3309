/*
 * Loads an image from a URL or a file on a background task and resizes this layout to the image's
 * aspect ratio. It draws the image as the background and overlays one ImageView per ScanRegion,
 * placed by the region's relative coordinates. Tapping an overlay crops that region out of the
 * full-resolution bitmap on another background task and passes the result to the
 * ScreenClipListener. Pinch and double-tap zoom and pan the whole layout through ViewHelper scale
 * and translation; the four offset fields hold the pan limits, which adjustZoomBounds grows and
 * resetView clears. setAvoidClick must be called before a show method for the overlays to skip
 * their click listeners.
 */
package cn.cyvorio.scanthing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ScanCheckView extends RelativeLayout {

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private View canvasView;
    /**
     * Holds the most recent crop; it is recycled when the next crop starts, so a listener must not
     * keep using an earlier clip after another region is tapped.
     */
    private Bitmap clipBitmap;
    private Bitmap sourceBitmap;
    /**
     * Read from the layout only on the first showBitmap that finds them zero; later loads reuse
     * the cached size.
     */
    private float viewWidth;
    private float viewHeight;
    private float minScale = 1.0f;
    /**
     * Maps each region object to its overlay. ScanRegion does not override equals or hashCode, so
     * lookups match by identity only.
     */
    private HashMap<ScanRegion, View> itemViews = new HashMap<>();
    private ScreenClipListener screenClipListener;

    private float focusX = 0;
    private float focusY = 0;
    /**
     * Pan limits in pixels: the max fields bound positive translation, and the min fields bound
     * the magnitude of negative translation.
     */
    private float maxOffsetX = 0;
    private float minOffsetX = 0;
    private float maxOffsetY = 0;
    private float minOffsetY = 0;

    private float displayWidth = 0;
    private float displayHeight = 0;

    /**
     * True between onScaleBegin and onScaleEnd; while it is set, scrolling moves the view without
     * clamping.
     */
    private boolean isScaling = false;
    private boolean isZoomed = false;
    private boolean scaleEnabled = true;
    /**
     * Scale recorded while panning a zoomed view and used as the crop matrix scale; resetView sets
     * it back to 1.
     */
    private float currentScale = 1f;
    private boolean avoidClick = false;

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector sees each event before the gesture detector, and returning true
            // keeps the rest of the gesture's events coming to this listener.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        // Each callback adds the displacement from the gesture's down event (e1) to the current
        // event (e2) onto the current translation. Outside a pinch, positive translation is
        // clamped to maxOffset and non-positive translation to minOffset; for example, with
        // maxOffsetX 100, translation 50 and a delta of 80, the view stops at 100.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!avoidClick) {

                if (isZoomed) {
                    if (isScaling) {
                        ViewHelper.setTranslationX(canvasView, ViewHelper.getTranslationX(canvasView) + e2.getX() - e1.getX());
                        ViewHelper.setTranslationY(canvasView, ViewHelper.getTranslationY(canvasView) + e2.getY() - e1.getY());
                    } else {
                        if (ViewHelper.getTranslationX(canvasView) > 0) {
                            clampOffsetX(canvasView, ViewHelper.getTranslationX(canvasView) + e2.getX() - e1.getX(), maxOffsetX, 1);
                        } else {
                            clampOffsetX(canvasView, ViewHelper.getTranslationX(canvasView) + e2.getX() - e1.getX(), minOffsetX, -1);
                        }

                        if (ViewHelper.getTranslationY(canvasView) > 0) {
                            clampOffsetY(canvasView, ViewHelper.getTranslationY(canvasView) + e2.getY() - e1.getY(), maxOffsetY, 1);
                        } else {
                            clampOffsetY(canvasView, ViewHelper.getTranslationY(canvasView) + e2.getY() - e1.getY(), minOffsetY, -1);
                        }
                        currentScale = ViewHelper.getScaleX(canvasView);
                    }
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling at or below minScale returns the view to its unzoomed state.
            if (ViewHelper.getScaleX(canvasView) < minScale || ViewHelper.getScaleX(canvasView) == minScale) {
                resetView(canvasView);
            }
            return false;
        }
    };

    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!avoidClick) {

                // The pivot is set to the tap point so that point stays in place when the scale
                // changes to 2.
                ViewHelper.setPivotX(canvasView, e.getX());
                ViewHelper.setPivotY(canvasView, e.getY());

                if (isZoomed) {
                    resetView(canvasView);
                } else {
                    // The pan limits are widened for the 2x zoom before the scale is applied; a
                    // second double tap takes the resetView branch instead.
                    adjustZoomBounds(e.getX(), e.getY(), ScanCheckView.this.getWidth(), ScanCheckView.this.getHeight(), 2.0f);
                    ViewHelper.setScaleX(canvasView, 2.0f);
                    ViewHelper.setScaleY(canvasView, 2.0f);
                    isZoomed = !isZoomed;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return false;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The scale is changed by the detector's incremental factor on each callback.
            // adjustZoomBounds runs before the scaleEnabled check, so the pan limits grow even
            // when the scale is left unchanged.
            if (!avoidClick) {

                // 统一 scaleX 和 scaleY 保证比例一致
                float scale = ViewHelper.getScaleX(canvasView);
                float scaleFactor = detector.getScaleFactor();

                adjustZoomBounds(ScanCheckView.this.focusX, ScanCheckView.this.focusY, ScanCheckView.this.getWidth(), ScanCheckView.this.getHeight(), scaleFactor);

                if (!scaleEnabled) {
                    return true;
                }
                ViewHelper.setScaleX(canvasView, scale * scaleFactor);
                ViewHelper.setScaleY(canvasView, scale * scaleFactor);

            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            if (!avoidClick) {
                isScaling = true;
                // The focus is stored for onScale to use and is also set as the pivot, so the
                // pinch centre stays fixed while the scale changes.
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                ViewHelper.setPivotX(canvasView, detector.getFocusX());
                ViewHelper.setPivotY(canvasView, detector.getFocusY());
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Ending a pinch at or below minScale, or ending any pinch while already zoomed,
            // resets the view. Only a first zoom-in keeps its scale and snaps the translation back
            // inside the limits.
            if (ViewHelper.getScaleX(canvasView) < minScale || ViewHelper.getScaleX(canvasView) == minScale) {
                resetView(canvasView);
            } else {

                if (isZoomed) {
                    resetView(canvasView);
                } else {
                    isZoomed = true;
                    if (ViewHelper.getTranslationX(canvasView) > 0) {
                        snapOffsetX(canvasView, ViewHelper.getTranslationX(canvasView), maxOffsetX, 1);
                    } else {
                        snapOffsetX(canvasView, ViewHelper.getTranslationX(canvasView), minOffsetX, -1);
                    }
                    if (ViewHelper.getTranslationY(canvasView) > 0) {
                        snapOffsetY(canvasView, ViewHelper.getTranslationY(canvasView), maxOffsetY, 1);
                    } else {
                        snapOffsetY(canvasView, ViewHelper.getTranslationY(canvasView), minOffsetY, -1);
                    }
                }
            }

            // The focus is cleared so the next pinch starts from a fresh onScaleBegin.
            isScaling = false;
            focusX = 0;
            focusY = 0;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };

    public ScanCheckView(Context context) {
        super(context);
        initView();
    }

    public ScanCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // After this recycle, sourceBitmap is null, so a later crop throws inside cropBitmap's try
        // block, returns null and shows the failure toast.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    public void setAvoidClick(boolean flag) {
        avoidClick = flag;
    }

    private void initView() {
        // The layout transforms itself, so scaling and panning move the background image and every
        // overlay together.
        canvasView = ScanCheckView.this;
        scaleDetector = new ScaleGestureDetector(canvasView.getContext(), scaleListener);
        gestureDetector = new GestureDetectorCompat(canvasView.getContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        setOnTouchListener(touchListener);
    }

    public void showFromUrl(String imgUrl, List<ScanRegion> regions) {
        loadAndShow(regions, imgUrl, null);
    }

    public void showFromFile(String imgFile, List<ScanRegion> regions) {
        loadAndShow(regions, null, imgFile);
    }

    /**
     * The region must be the same object that was passed to a show method; a different object with
     * equal fields finds no overlay.
     */
    public void refreshSelection(ScanRegion region) {
        View v = itemViews.get(region);
        if (v != null) v.setSelected(region.selected);
    }

    private void loadAndShow(final List<ScanRegion> regions, final String url, final String imgFile) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                showResult(bmp);
            }

            protected Bitmap loadBitmap(Void... params) {
                // A null or empty URL means the file path is decoded; otherwise ImageLoader
                // fetches the URL. Either way this runs off the UI thread.
                if (TextUtils.isEmpty(url)) return BitmapFactory.decodeFile(imgFile);
                return ImageLoader.getInstance().loadBitmap(url);
            }

            protected void showResult(Bitmap bmp) {
                super.onPostExecute(bmp);
                // Old overlays and map entries are removed even when loading fails, so a failed
                // load leaves no stale regions.
                removeAllViews();
                itemViews.clear();
                if (bmp != null) showBitmap(bmp, regions);
                else ToastUtil.showToast(canvasView.getContext(), "图片加载失败");
            }
        }.execute();
    }

    private void showBitmap(Bitmap bmp, List<ScanRegion> regions) {
        sourceBitmap = bmp;
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = ScanCheckView.this.getWidth();
            viewHeight = ScanCheckView.this.getHeight();
        }

        // If the layout has no height yet, the layout size is left unchanged and the overlays are
        // sized from the previous display size, which is zero on the first load.
        if (viewHeight != 0 && bmp.getHeight() != 0) {
            float viewRatio = 0;
            float bmpRatio = 0;
            if (ScanCheckView.this.getHeight() != 0 && bmp.getHeight() != 0) {
                viewRatio = viewWidth * 1.0f / viewHeight;
                bmpRatio = bmp.getWidth() * 1.0f / bmp.getHeight();
            }

            // Fits the image inside the view. Example: a 1080x1920 view (ratio 0.5625) with a
            // 2000x1000 bitmap (ratio 2) takes the else branch, giving a display size of 1080 wide
            // by 1920*0.5625/2 = 540 high.
            if (viewRatio > bmpRatio) {
                displayWidth = viewWidth * bmpRatio / viewRatio;
                displayHeight = viewHeight;
            } else {
                displayWidth = viewWidth;
                displayHeight = viewHeight * viewRatio / bmpRatio;
            }

            ViewGroup.LayoutParams params = canvasView.getLayoutParams();
            params.width = (int) displayWidth;
            params.height = (int) displayHeight;
            canvasView.setLayoutParams(params);
        }

        Drawable drawable = new BitmapDrawable(bmp);
        canvasView.setBackgroundDrawable(drawable);

        if (regions == null || regions.size() == 0) return;

        for (ScanRegion region : regions) {
            ImageView imgView = new ImageView(canvasView.getContext());
            imgView.setImageResource(R.drawable.scaching_question_background);
            imgView.setSelected(region.selected);
            imgView.setTag(region);
            // The click listener is attached only when avoidClick is false at this moment;
            // changing the flag later does not add or remove listeners.
            if (!avoidClick) {
                imgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clipRegion((ScanRegion) v.getTag());
                    }
                });
            }
            // Region fractions are multiplied by the display size to get the overlay's pixel box,
            // which is placed through the RelativeLayout margins.
            LayoutParams lps = new LayoutParams(region.scaledWidth(displayWidth), region.scaledHeight(displayHeight));
            lps.leftMargin = region.scaledLeft(displayWidth);
            lps.topMargin = region.scaledTop(displayHeight);
            addView(imgView, lps);
            itemViews.put(region, imgView);
        }
    }

    /**
     * Crops from the full-resolution bitmap, not the displayed size, and scales the crop by
     * currentScale. Example: a 2000x1000 source with left .1, top .2, right .5, bottom .6 gives a
     * 800x400 crop from (200,200); with currentScale 2 the result is 1600x800.
     */
    private void clipRegion(final ScanRegion region) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return cropBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                showClip(bmp);
            }

            protected Bitmap cropBitmap(Void... params) {
                try {
                    // The previous clip is released before a new one is made, so at most one crop
                    // bitmap is held at a time.
                    if (clipBitmap != null && !clipBitmap.isRecycled()) clipBitmap.recycle();
                    clipBitmap = null;
                    Matrix matrix = new Matrix();
                    matrix.postScale(currentScale, currentScale);
                    clipBitmap = Bitmap.createBitmap(sourceBitmap,
                            region.scaledLeft(sourceBitmap.getWidth()),
                            region.scaledTop(sourceBitmap.getHeight()),
                            region.scaledWidth(sourceBitmap.getWidth()),
                            region.scaledHeight(sourceBitmap.getHeight()),
                            matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure this returns null.
                return clipBitmap;
            }

            protected void showClip(Bitmap bmp) {
                super.onPostExecute(bmp);
                // A failed crop and a missing listener both end in the same failure toast.
                if (bmp != null && screenClipListener != null) {
                    screenClipListener.onClip(bmp, region);
                } else ToastUtil.showToast(canvasView.getContext(), "截取屏幕失败");
            }
        }.execute();
    }

    public void setScreenClipListener(ScreenClipListener listener) {
        screenClipListener = listener;
    }

    // Recomputes the pan limits after scaling around the given focus point
    private void adjustZoomBounds(float focusX, float focusY, float viewWidth, float viewHeight, float scaleFactor) {
        // Keeps the pixel under the focus fixed: the distance from the left edge to the focus
        // grows by the factor, and the previous limit is added first so repeated zooms compound.
        // Example: width 1000, focus x 250, factor 2 and limits at 0 give maxOffsetX 250 and
        // minOffsetX (750)*2-750 = 750.
        maxOffsetX = (maxOffsetX + focusX) * scaleFactor - focusX;
        maxOffsetY = (maxOffsetY + focusY) * scaleFactor - focusY;
        minOffsetX = (minOffsetX + viewWidth - focusX) * scaleFactor - (viewWidth - focusX);
        minOffsetY = (minOffsetY + viewHeight - focusY) * scaleFactor - (viewHeight - focusY);
    }

    /**
     * A direction of +1 caps a positive offset at limit; a direction of -1 caps a negative offset
     * at -limit. Any offset still inside the limit is applied unchanged.
     */
    private void clampOffsetX(View view, float offset, float limit, int direction) {
        if (limit > direction * offset) {
            ViewHelper.setTranslationX(view, offset);
        } else {
            ViewHelper.setTranslationX(view, direction * limit);
        }
    }

    private void clampOffsetY(View view, float offset, float limit, int direction) {
        if (limit > direction * offset) {
            ViewHelper.setTranslationY(view, offset);
        } else {
            ViewHelper.setTranslationY(view, direction * limit);
        }
    }

    /**
     * Clears the scale, translation, pan limits, zoom flag and crop scale together, so the next
     * zoom computes its limits starting from zero.
     */
    private void resetView(View view) {
        ViewHelper.setScaleX(view, minScale);
        ViewHelper.setScaleY(view, minScale);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
        maxOffsetX = 0;
        minOffsetX = 0;
        maxOffsetY = 0;
        minOffsetY = 0;
        isZoomed = false;
        currentScale = 1f;
    }

    /**
     * Applies the same limit rule as clampOffsetX; it is called once when a pinch ends, so the
     * view settles inside the pan limits.
     */
    private void snapOffsetX(View view, float offset, float limit, int direction) {
        if (limit > direction * offset) {
            ViewHelper.setTranslationX(view, offset);
        } else {
            ViewHelper.setTranslationX(view, direction * limit);
        }
    }

    private void snapOffsetY(View view, float offset, float limit, int direction) {
        if (limit > direction * offset) {
            ViewHelper.setTranslationY(view, offset);
        } else {
            ViewHelper.setTranslationY(view, direction * limit);
        }
    }

    /**
     * onClip is called from onPostExecute, on the UI thread, with the cropped bitmap and the
     * tapped region.
     */
    public static interface ScreenClipListener {
        public void onClip(Bitmap bmp, ScanRegion region);
    }
}
