/*
 * Collects a guide's targets, highlight shape, dimming, padding, margins and pages through chained
 * setters; show then adds a full-size GuideLayout over the activity's content view. GuideLayout
 * measures the targets once, when show runs, and turns them into padded holes in content
 * coordinates. It then inflates the pages in order, places each one beside a hole, and paints the
 * dim layer with the holes cut out. Touches inside a hole pass through unless the target is
 * overlaid; other touches are consumed and, on release, dismiss the guide if autoDismiss is set.
 */
package com.cyvorio.rc.commons.widgets.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a guide: the screen is dimmed except for a highlighted target (a view or a rectangle),
 * and the pages are laid beside it. A touch dismisses the guide unless that is turned off.
 */
public class GuideBuilder {

    /** Told when the guide shows and when it goes, with the key it was given. */
    public static abstract class GuideListener {
        /**
         * The callbacks are empty by default, so a listener overrides only the ones it needs.
         */
        public void onShown(String key) {
        }

        public void onDismiss(String key) {
        }
    }

    private final Context context;
    private final List<View> targetViews = new ArrayList<View>();
    /**
     * Used only when no target view was given; build copies it before shifting the copy into
     * content coordinates.
     */
    private Rect targetRect;
    private boolean circle;
    /**
     * 0 means unset, and fit then leaves centred pages centred.
     */
    private int gravity;
    /**
     * The default dimming is 150 of 255; build writes it as the alpha byte of the black dim paint.
     */
    private int alpha = 150;
    /**
     * The corner radius of rectangular holes; 0 draws sharp corners.
     */
    private int corner;
    private final Rect padding = new Rect();
    private final Rect margin = new Rect();
    private boolean overlayTarget;
    private boolean autoDismiss = true;
    private final List<GuidePage> pages = new ArrayList<GuidePage>();
    private GuideListener listener;
    private String key;
    /**
     * The guide on screen, or null; show adds no second one while this is set.
     */
    private GuideLayout layout;

    public GuideBuilder(Context context) {
        this.context = context;
    }

    public GuideBuilder setTargetView(View view) {
        // Replaces every target set so far, so a null view leaves the guide with no view target.
        targetViews.clear();
        if (view != null) {
            targetViews.add(view);
        }
        return this;
    }

    /** One more view to highlight; pages without an anchor view of their own sit by the first. */
    public GuideBuilder addTargetView(View view) {
        if (view != null) {
            targetViews.add(view);
        }
        return this;
    }

    /** 1 highlights a circle round the target; anything else a rounded rectangle. */
    public GuideBuilder setShape(int shape) {
        circle = shape == 1;
        return this;
    }

    /** An Android gravity lining up the pages that don't choose for themselves. */
    public GuideBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** The target as a rectangle on the screen: left, top, width and height. */
    public GuideBuilder setTargetRect(int x, int y, int width, int height) {
        // Turned into right and bottom edges: 10, 20, 100, 50 gives the rectangle from 10,20 to
        // 110,70.
        targetRect = new Rect(x, y, x + width, y + height);
        return this;
    }

    /** How dark the screen around the target is, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * A page whose getRadius is 0 or more replaces this value when the guide is built.
     */
    public GuideBuilder setHighlightCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setHighlightPaddings(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        return this;
    }

    public GuideBuilder setHighlightPadding(int padding) {
        return setHighlightPaddings(padding, padding, padding, padding);
    }

    /** Room between the pages and the target. */
    public GuideBuilder setMargin(int left, int top, int right, int bottom) {
        margin.set(left, top, right, bottom);
        return this;
    }

    /** Whether the dimmed layer covers the target too; else touches on the target reach it. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder addComponent(GuidePage page) {
        pages.add(page);
        return this;
    }

    /**
     * Drops every page added before, so the guide shows only this one.
     */
    public GuideBuilder setPage(GuidePage page) {
        pages.clear();
        return addComponent(page);
    }

    public GuideBuilder setGuideListener(GuideListener listener, String key) {
        this.listener = listener;
        this.key = key;
        return this;
    }

    /**
     * getActivity gives null when the fragment is not attached, and show(Activity) then does
     * nothing.
     */
    public GuideBuilder show(Fragment fragment) {
        return show(fragment.getActivity());
    }

    /** Lays the guide over the activity's content. */
    public GuideBuilder show(Activity activity) {
        // A missing or finishing activity, or a guide already on screen, changes nothing, and the
        // listener is not told.
        if (activity == null || activity.isFinishing() || layout != null) {
            return this;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        layout = new GuideLayout(activity);
        // Added last to the content frame, the layout sits above its other children and fills it,
        // so it gets touches first.
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // build reads the targets' current screen positions and sizes, so a target that is not
        // laid out yet gives an empty hole.
        layout.build(content);
        if (listener != null) {
            listener.onShown(key);
        }
        return this;
    }

    public void dismiss() {
        if (layout == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        // Clearing layout lets a later show build the guide again from the same settings.
        layout = null;
        if (listener != null) {
            listener.onDismiss(key);
        }
    }

    private class GuideLayout extends FrameLayout {

        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF hole = new RectF();
        /**
         * One padded hole for each target, in this layout's coordinates; hole copies the first
         * one, or stays empty when there is no target.
         */
        private final List<RectF> holes = new ArrayList<RectF>();
        /** Each page's view sits by this: its own anchor's highlight, else the first target's. */
        private final List<RectF> pageHoles = new ArrayList<RectF>();

        GuideLayout(Context context) {
            super(context);
            // FrameLayout skips onDraw unless this is cleared, so the dim layer would not be
            // painted.
            setWillNotDraw(false);
            setClickable(true);
        }

        void build(ViewGroup content) {
            int[] origin = new int[2];
            // The content view's screen origin, subtracted from every target, because this layout
            // fills the content view and draws in its coordinates.
            content.getLocationOnScreen(origin);
            List<Rect> targets = new ArrayList<Rect>();
            for (View view : targetViews) {
                targets.add(screenRect(view));
            }
            if (targets.isEmpty() && targetRect != null) {
                // Copied because hole shifts its argument in place, and targetRect must stay in
                // screen coordinates for a later show.
                targets.add(new Rect(targetRect));
            }
            for (Rect target : targets) {
                holes.add(hole(target, origin));
            }
            if (!holes.isEmpty()) {
                hole.set(holes.get(0));
            }
            // Sorting a copy keeps the builder's own list in the order pages were added;
            // Collections.sort is stable, so pages of equal order keep that order, and later
            // children draw over earlier ones.
            List<GuidePage> sorted = new ArrayList<GuidePage>(pages);
            Collections.sort(sorted, new Comparator<GuidePage>() {
                @Override
                public int compare(GuidePage a, GuidePage b) {
                    return a.getOrder() - b.getOrder();
                }
            });
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (final GuidePage page : sorted) {
                View view = page.createView(inflater);
                // A page with no view adds neither a child nor a pageHoles entry, which keeps
                // child i paired with pageHoles entry i for onLayout.
                if (view == null) {
                    continue;
                }
                // A clicked page view consumes its own touches, so they never reach this layout's
                // dismiss.
                view.setOnClickListener(page);
                // Each page with a value of 0 or more overwrites the builder's, so the last such
                // page in sorted order wins: pages giving 100 and then 200 leave alpha at 200.
                if (page.getAlpha() >= 0) {
                    alpha = page.getAlpha();
                }
                if (page.getRadius() >= 0) {
                    corner = page.getRadius();
                }
                View anchor = page.getAnchorView();
                // Pages without an anchor share the first target's hole object; an anchor view is
                // measured now, padded in the same way, but is not cut out of the dim layer.
                pageHoles.add(anchor == null ? hole : hole(screenRect(anchor), origin));
                // A positive page height fixes the view's height, while its width always wraps its
                // content.
                addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                        page.getHeight() > 0 ? page.getHeight() : LayoutParams.WRAP_CONTENT));
                view.setTag(page);
            }
            // Shifting puts alpha into the top byte with zero colour bytes, so 150 gives
            // 0x96000000, black at 150 of 255.
            dim.setColor(alpha << 24);
        }

        private Rect screenRect(View view) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        }

        private RectF hole(Rect target, int[] origin) {
            // Moves target itself into content coordinates, then pads it: a screen top of 300, a
            // content origin of 75 and a top padding of 10 give a hole top of 215.
            target.offset(-origin[0], -origin[1]);
            return new RectF(target.left - padding.left, target.top - padding.top,
                    target.right + padding.right, target.bottom + padding.bottom);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                GuidePage page = (GuidePage) child.getTag();
                RectF hole = pageHoles.get(i);
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                int x, y;
                // x and y are the child's top-left corner; the hole's edge plus a margin sets the
                // side facing the hole, and fit sets the position along that side.
                switch (page.getAnchor()) {
                    case GuidePage.ANCHOR_LEFT:
                        // The child's right edge ends margin.right to the left of the hole.
                        x = (int) hole.left - w - margin.right;
                        y = fit(page, (int) hole.top, (int) hole.bottom, h);
                        break;
                    case GuidePage.ANCHOR_TOP:
                        x = fit(page, (int) hole.left, (int) hole.right, w);
                        // The child's bottom edge ends margin.bottom above the hole.
                        y = (int) hole.top - h - margin.bottom;
                        break;
                    case GuidePage.ANCHOR_RIGHT:
                        x = (int) hole.right + margin.left;
                        y = fit(page, (int) hole.top, (int) hole.bottom, h);
                        break;
                    // Centred vertically on the hole with no margin, so the page covers the
                    // target.
                    case GuidePage.ANCHOR_OVER:
                        x = fit(page, (int) hole.left, (int) hole.right, w);
                        y = (int) hole.centerY() - h / 2;
                        break;
                    // ANCHOR_BOTTOM and any unknown anchor put the child margin.top below the
                    // hole.
                    default:
                        x = fit(page, (int) hole.left, (int) hole.right, w);
                        y = (int) hole.bottom + margin.top;
                        break;
                }
                // Page offsets are added after placement, whichever anchor was used.
                x += page.getOffsetX();
                y += page.getOffsetY();
                child.layout(x, y, x + w, y + h);
            }
        }

        /**
         * Places a length of size along the hole's range from start to end, and returns where it
         * begins.
         */
        private int fit(GuidePage page, int start, int end, int size) {
            int fit = page.getFitPosition();
            // Only a centred page follows the builder's gravity, and only its left or right part;
            // a page that chose start or end keeps its choice.
            if (fit == GuidePage.FIT_CENTER && gravity != 0) {
                int horizontal = gravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
                fit = horizontal == android.view.Gravity.LEFT ? GuidePage.FIT_START
                        : horizontal == android.view.Gravity.RIGHT ? GuidePage.FIT_END : fit;
            }
            switch (fit) {
                case GuidePage.FIT_START:
                    return start;
                case GuidePage.FIT_END:
                    return end - size;
                default:
                    // Centres the child on the range: start 100, end 300 and size 80 give 160, so
                    // the child spans 160 to 240.
                    return (start + end - size) / 2;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With even-odd filling, each hole inside the full-size rectangle stays unpainted, but
            // where two holes overlap, the overlap is painted again.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (RectF h : holes) {
                if (circle) {
                    // The circle's diameter is the hole's longer side, so an 80 by 40 hole gets
                    // radius 40 and reaches past the shorter sides.
                    path.addCircle(h.centerX(), h.centerY(), Math.max(h.width(), h.height()) / 2, Path.Direction.CW);
                } else {
                    path.addRoundRect(h, corner, corner, Path.Direction.CW);
                }
            }
            // The dim layer is painted here, before the page views are drawn, so the pages sit
            // above it.
            canvas.drawPath(path, dim);
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false for a down event inside a hole leaves the gesture to the views
            // beneath, so the highlighted target stays usable.
            if (!overlayTarget) {
                for (RectF h : holes) {
                    if (h.contains(event.getX(), event.getY())) {
                        return false;
                    }
                }
            }
            // Every other touch is consumed; its release dismisses the guide unless autoDismiss is
            // off, in which case the guide stays until dismiss is called.
            if (event.getAction() == MotionEvent.ACTION_UP && autoDismiss) {
                dismiss();
            }
            return true;
        }
    }
}
