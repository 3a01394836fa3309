/*
 * Lets the Draggable descendants of this RelativeLayout be dragged around and dropped onto
 * DropTarget descendants. On a press, the topmost Draggable under the finger is remembered. Once
 * the finger moves beyond the touch slop, the layout intercepts the gesture, asks the Draggable
 * for a proxy view, adds that proxy over the original and collects every DropTarget in the tree.
 * Later moves shift the proxy, clamped inside the layout, and switch capturing onto the first
 * DropTarget it overlaps. On release the proxy is either handed to that target or animated back
 * and removed, while the state field (1 ready, 2 dragging, 3 returning) gates every step.
 */
package com.galletec.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽的根布局，此布局中实现了Draggable的子View都可以被拖拽
 */
public class DragAndDropLayout extends RelativeLayout {

    // 触发拖动的最小距离(touchSlop)
    private static int touchSlop;

    // 预备状态：1
    // 拖动后状态：2
    // 拖动结束归位动画状态：3
    private int state = 1;

    // 在滑动事件序列中获取到的第一个Draggable，如果目前没有拖动进行，那么它就是即将被拖动的对象
    private Draggable pressedDraggable;

    // 本次的拖动View代理
    private DragProxy dragProxy;

    //记录最后一次移动的坐标X
    private float downX;

    //记录最后一次移动的坐标Y
    private float downY;

    // 当前可以使用的DropTarget View列表
    private List<View> dropTargets = new ArrayList<>();

    // 当前被激活的DropTarget
    private DropTarget activeDropTarget;

    public DragAndDropLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public DragAndDropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public DragAndDropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    /**
     * 初始化touchSlop
     */
    private void initTouchSlop() {
        // touchSlop is static, so each constructed instance overwrites the one shared value with
        // the density-scaled slop of its own context.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // ************************************************************************
    //
    // 处理拖拽View的滑动事件
    //
    // ************************************************************************

    /**
     * 触摸事件拦截器
     *
     * @param ev 滑动事件对象
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Only pointer 0 coordinates are read. Once this returns true, the standard ViewGroup
        // dispatch sends the rest of the gesture to onTouchEvent and cancels the child that held
        // it.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // downX/downY are the reference point for offsets; moveDraggedView replaces them
                // after every move, so each move is measured from the previous one.
                downX = ev.getX(0);
                downY = ev.getY(0);

                // 在滑动事件序列中获取第一个DragView
                pressedDraggable = findDraggableAt(this, ev.getX(0), ev.getY(0));
                break;

            case MotionEvent.ACTION_MOVE:
                float diffX = ev.getX(0) - downX;
                float diffY = ev.getY(0) - downY;

                // Squared distances avoid a square root: with a slop of 8 the threshold is 64, so
                // a move of (5,6) gives 61 and stays a press, while (6,6) gives 72 and starts the
                // drag. The state check blocks a second start during a drag or a return animation.
                if (pressedDraggable != null //
                        && state == 1 //
                        && diffX * diffX + diffY * diffY > touchSlop * touchSlop) {
                    // 如果移动距离大于最小触发距离touchSlop,
                    // 代表拖动开始，其它事件将不传递，准备拖动状态
                    dragProxy = pressedDraggable.createProxy();
                    attachProxy(dragProxy);
                    // Targets are gathered once per drag, so DropTargets added to the tree later
                    // in the same drag are not seen.
                    collectDropTargets();

                    // 设为已激活拖动状态
                    state = 2;
                }
                break;

        }

        // 如果不是已激活拖动状态就不拦截事件
        return state == 2;
    }

    /**
     * Returning true only in state 2 keeps events flowing here during a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // 移动已激活状态下的DragView
                moveDraggedView(ev.getX(0), ev.getY(0));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 如果拖动已激活状态，则停止
                endDrag();
                break;

        }

        return state == 2;
    }

    /**
     * 移动DragView的位置。
     *
     * @param x 当前的底层布局X坐标。
     * @param y 当前的底层布局Y坐标。
     */
    private void moveDraggedView(float x, float y) {
        // 计算移动偏移量
        float diffX = x - downX;
        // Adding the delta to the current margins keeps the finger's grab offset: a margin of 100
        // and a move from x 40 to 55 gives a margin of 115.
        float diffY = y - downY;

        // 直接移动对应的偏移量
        if (dragProxy != null && dragProxy instanceof View) {
            RelativeLayout.LayoutParams lp = (LayoutParams) ((View) dragProxy).getLayoutParams();
            setProxyPosition(diffX + lp.leftMargin, diffY + lp.topMargin);

            // 已激活的DropTarget
            DropTarget dropTarget = findIntersectingDropTarget();
            // Capturing callbacks fire only when the overlapped target changes, not on every move.
            if (dropTarget != activeDropTarget) {
                setActiveDropTarget(dropTarget);
                activeDropTarget = dropTarget;
            }
        }

        // 记录最后一次移动的坐标
        downX = x;
        downY = y;
    }

    /**
     * 结束当前拖拽操作
     */
    private void endDrag() {
        if (dragProxy != null) {
            if (activeDropTarget != null) {
                // 在目标处drop

                Draggable draggable = activeDropTarget.getCapturedDraggable();
                if (draggable != null) {
                    draggable.release();
                }

                // Until the target calls onDropped, the proxy stays attached and state stays 2;
                // only then does the layout return to ready.
                activeDropTarget.drop(dragProxy.getNatureDraggable(), new DropTarget.DropListener() {
                    @Override
                    public void onDropped() {
                        removeProxy();
                        setActiveDropTarget(null);
                        state = 1;
                    }
                });

            } else {
                // 如果没有目标，返回原始位置
                animateReturn();
            }
        }
    }

    /**
     * 返回原点位置的动画
     */
    private void animateReturn() {
        // State 3 makes onInterceptTouchEvent refuse new drags until the animation ends.
        state = 3;
        final int left = ((View) dragProxy).getLeft();
        final int top = ((View) dragProxy).getTop();

        // The return destination is the original Draggable's position in this layout, and the
        // start is the proxy's last laid-out position.
        int[] position = getLocationInLayout((View) dragProxy.getNatureDraggable());
        final int targetLeft = position[0];
        final int targetTop = position[1];

        // Position is linear in the animated fraction: from left 20 to target 120, a fraction of
        // 0.5 gives 70.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                setProxyPosition((targetLeft - left) * ratio + left, (targetTop - top) * ratio + top);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The proxy is removed before the original is released, then the layout is ready
                // again.
                removeProxy();
                if (dragProxy != null) {
                    dragProxy.getNatureDraggable().release();
                }
                state = 1;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 手动设置View的绝对位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void setProxyPosition(float x, float y) {
        if (dragProxy == null || !(dragProxy instanceof View)) {
            return;
        }
        View view = (View) dragProxy;
        RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Clamping keeps the proxy inside the layout: with a width of 500 and a proxy 100 wide, x
        // 450 becomes 400 and x -10 becomes 0. If the proxy is wider than the layout, the negative
        // upper bound wins.
        lp.leftMargin = (int) Math.min(Math.max(0, x), getWidth() - view.getWidth());
        lp.topMargin = (int) Math.min(Math.max(0, y), getHeight() - view.getHeight());
        // The margins only take effect on the next layout pass.
        requestLayout();
    }

    /**
     * 设置当前被激活的DropTarget
     *
     * @param target DropTarget
     */
    private void setActiveDropTarget(DropTarget target) {
        if (activeDropTarget != null) {
            activeDropTarget.setCapturing(false);
        }
        activeDropTarget = target;
        if (activeDropTarget != null) {
            activeDropTarget.setCapturing(true);
        }
    }

    /**
     * 寻找与DragProxy相交的DropTarget
     *
     * @return DropTarget
     */
    private DropTarget findIntersectingDropTarget() {
        if (dragProxy == null || dropTargets == null || dropTargets.isEmpty()) {
            return null;
        }

        // The proxy is a direct child, so getLeft/getTop already give its position in this layout.
        View proxyView = (View) dragProxy;

        int left = proxyView.getLeft();
        int top = proxyView.getTop();
        int right = proxyView.getLeft() + proxyView.getWidth();
        int bottom = proxyView.getTop() + proxyView.getHeight();
        Rect bounds = new Rect(left, top, right, bottom);

        // The first intersecting target in collection order wins. Rect.intersect needs a positive
        // overlap, so edges that only touch do not count, and it overwrites targetBounds.
        for (int i = 0; i < dropTargets.size(); i++) {
            View view = dropTargets.get(i);
            int[] position = getLocationInLayout(view);

            Rect targetBounds = new Rect(//
                    position[0], //
                    position[1], //
                    position[0] + view.getWidth(), //
                    position[1] + view.getHeight() //
            );

            if (targetBounds.intersect(bounds)) {
                return (DropTarget) view;
            }
        }

        return null;
    }

    /**
     * 收集所有的DropTarget View
     */
    private void collectDropTargets() {
        // The list is cleared first, so targets from an earlier drag do not pile up.
        dropTargets.clear();
        addDropTargets(dropTargets, this);
    }

    private void addDropTargets(List<View> targets, View root) {
        // A DropTarget that is also a ViewGroup is added before its children; children are visited
        // from the last index, so the ones drawn on top come first.
        if (root instanceof DropTarget) {
            targets.add(root);

        }

        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                addDropTargets(targets, ((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * 将View附着到本布局
     *
     * @param proxy The view to attach to the drag and drop layout.
     */
    protected void attachProxy(DragProxy proxy) {
        // Nothing is added unless both the proxy and its Draggable are Views.
        if (proxy instanceof View //
                && proxy.getNatureDraggable() != null //
                && proxy.getNatureDraggable() instanceof View) {

            View underlyingView = (View) proxy.getNatureDraggable();
            int[] position = getLocationInLayout(underlyingView);

            // The proxy takes the original's size and layout position, so it starts exactly over
            // it.
            placeProxy((View) proxy, position, underlyingView.getWidth(), underlyingView.getHeight());
        }
    }

    private void placeProxy(View view, int[] position, int width, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.leftMargin = position[0];
        lp.topMargin = position[1];

        // Removing the first existing proxy before adding keeps stale proxies from accumulating.
        removeProxy();
        addView(view, lp);
    }

    private void removeProxy() {
        // Only the first DragProxy child found is removed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DragProxy) {
                removeView(child);
                break;
            }
        }
    }

    /**
     * 在根布局下，根据坐标，递归查找View对应的Draggable(被点Draggable)
     *
     * @param root 根view
     * @param x    事件坐标
     * @param y    事件坐标
     * @return Draggable
     */
    public Draggable findDraggableAt(View root, float x, float y) {

        // 如果是Draggable且包含该坐标则直接返回
        if (root instanceof Draggable) {

            // 获取根Draggable在根容器中的坐标
            int[] position = getLocationInLayout(root);
            // The bounds are half-open: a position of 10 and a width of 50 accept x from 10 up to
            // but not including 60. A Draggable is tested before its children, so an outer
            // Draggable containing the point wins over nested ones.
            if (x >= position[0] //
                    && x < position[0] + root.getWidth() //
                    && y >= position[1] //
                    && y < position[1] + root.getHeight()) {
                return (Draggable) root;
            }
        }

        // 如果还是viewGroup则遍历查找所有子view的Draggable
        if (root instanceof ViewGroup) {
            // Children are searched from the last index, so the one drawn on top is found first.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                Draggable topDraggable = findDraggableAt(((ViewGroup) root).getChildAt(i), x, y);
                if (topDraggable != null) {
                    return topDraggable;
                }
            }
        }
        return null;
    }

    /**
     * Sums getLeft/getTop up the parent chain until the parent is this layout, ignoring scroll and
     * translation: a child at left 10 inside a group at left 30 gives x 40. The view must be a
     * descendant of this layout.
     */
    private int[] getLocationInLayout(View view) {
        int x = 0;
        int y = 0;

        while (true) {

            x += view.getLeft();
            y += view.getTop();

            View parent = (View) view.getParent();
            if (parent == this) {
                break;
            }
            view = parent;
        }
        return new int[] { x, y };

    }
}
