/*
 * Lays out its children in wrapped rows: custom views given through setViews come first, followed
 * by TagViews built from strings. onMeasure measures the children and calls computeLineCount,
 * which counts rows and records lineHeight and singleLineWidth for sizing. onLayout then fills
 * childPositions with an x,y pair per child for right, centre or left alignment and lays each
 * child out one lineHeight tall. When dragging is enabled, a ViewDragHelper moves tags. On
 * release, findNearestPosition, indexOfSlot and moveTag reorder tagViews and the child list to
 * match the nearest slot. Each entry's view tag is kept equal to its list index, and clicks report
 * TagViews or TextViews to the matching listener.
 */
package com.cyvorio.rc.widgets.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.tag.TagView;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义标签显示View.
 *
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

    /**
     * 分割线数量
     */
    private int dividerCount = 0;

    /**
     * 定义标签类
     */
    public List<TagView> tagViews;

    /**
     * 子元素位置的INT数值对,x,y表示位置所在
     */
    private int[] childPositions;

    /**
     * 垂直间距，水平间距
     */
    private int verticalSpacing, horizontalSpacing;

    /**
     * 内容顶部偏移
     */
    private int contentOffsetTop;

    /**
     * 最大行数目
     */
    private int maxLines;

    /**
     * 单行的width
     */
    private int singleLineWidth;

    /**
     * 是否可拖动
     */
    private boolean dragEnabled;

    /**
     * Passed to ViewDragHelper.create as its sensitivity, where larger values start a drag after
     * less movement. readAttributes runs before the helper is created, so a value from XML takes
     * effect.
     */
    private float dragSensitivity = 1.0f;

    /**
     * 设置显示位置
     */
    private int gravity = Gravity.LEFT;

    /**
     * tag的高度
     */
    private int defaultTagHeight = 23;

    /**
     * 行高度
     */
    private int lineHeight;

    /**
     * item最大限制
     */
    private int itemLimit = 3;

    /**
     * Tag Padding
     */
    private int tagPaddingHorizontal = 10;
    /**
     * Both paddings are defaults in dp; readAttributes converts them to px only when no attribute
     * is given.
     */
    private int tagPaddingVertical = 8;

    /**
     * TagTextColor
     */
    private int textColor = Color.parseColor("#FF666666");

    /**
     * Tag textSize
     */
    private float textSize = 2.75f;

    /**
     * Tag 是否单行
     */
    private boolean isSingleLine;

    /**
     * 字体样式
     */
    private Typeface textTypeface = Typeface.DEFAULT;
    /**
     * Custom views always occupy the first child indexes, ahead of every tag, which the
     * child-index arithmetic in addTagView, findNearestPosition and moveTag relies on.
     */
    public List<View> views = new ArrayList<>();

    /**
     * 是否消费事件
     */
    private boolean touchConsumed;

    int counter = 0;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Returning true from onTouchEvent keeps the gesture's later events coming to this view,
        // which the drag helper needs.
        touchConsumed = true;
        initView(context, attrs, defStyleAttr);
    }

    /**
     * 初始化View
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr);
        tagViews = new ArrayList<>();
        // Touch interception and touch events are routed to this helper, and DragCallback decides
        // whether dragging is allowed.
        dragHelper = ViewDragHelper.create(this,
                dragSensitivity, new DragCallback());
        // A ViewGroup skips onDraw by default; this enables it so the divider lines are drawn.
        setWillNotDraw(false);
    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // getDimension returns pixels, and the int casts below truncate any fraction.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AndroidTagView, defStyle, 0);

        dividerCount = array.getInt(R.styleable.AndroidTagView_valueListDividerCount, 0);
        verticalSpacing = (int) array.getDimension(R.styleable.AndroidTagView_verticalSpacing, DensityUtils.dip2px(5));
        horizontalSpacing = (int) array.getDimension(R.styleable.AndroidTagView_horizontalSpacing, DensityUtils.dip2px(5));
        contentOffsetTop = (int) array.getDimension(R.styleable.AndroidTagView_contentDontPressTopOffset, 0);
        // maxLines has no initializer, so its default is 0; a positive value replaces the counted
        // rows in computeLineCount.
        maxLines = array.getInt(R.styleable.AndroidTagView_maxLines, maxLines);
        dragEnabled = array.getBoolean(R.styleable.AndroidTagView_dragEnabled, false);
        gravity = array.getInt(R.styleable.AndroidTagView_gravity, gravity);
        defaultTagHeight = array.getInt(R.styleable.AndroidTagView_defaultTagHeight, defaultTagHeight);
        dragSensitivity = array.getFloat(R.styleable.AndroidTagView_dragSensitivity, dragSensitivity);
        tagPaddingHorizontal = (int) array.getDimension(R.styleable.AndroidTagView_tagPaddingHorizontal, DensityUtils.dip2px(tagPaddingHorizontal));
        tagPaddingVertical = (int) array.getDimension(R.styleable.AndroidTagView_tagPaddingVertical, DensityUtils.dip2px(tagPaddingVertical));
        textColor = array.getColor(R.styleable.AndroidTagView_tagTextColor, textColor);
        textSize = array.getDimension(R.styleable.AndroidTagView_tagTextSize, DensityUtils.dip2px(textSize));
        itemLimit = array.getInt(R.styleable.AndroidTagView_itemLimit, itemLimit);
        isSingleLine = array.getBoolean(R.styleable.AndroidTagView_isSingleLine, false);
        array.recycle();
    }

    /**
     * 测量View大小.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records a measured width first, and computeLineCount reads it as the
        // area available for rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This count covers custom views and tags. computeLineCount runs even when the height is
        // exact, because onLayout uses the lineHeight it sets.
        int count = super.getChildCount();
        // 计算子元素大小
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // 计算行数
        int lines = count == 0 ? 0 : computeLineCount(count);
        // 根据高宽模式设置大小
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With an exact height, both spec sizes are used as given, whatever the width mode.
        if (hMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(sizeWidth, sizeHeight);
        } else if (wMode != MeasureSpec.EXACTLY) {
            // With one line or none, the width is singleLineWidth, which includes a trailing
            // horizontalSpacing, plus the horizontal padding. Height example: 2 lines, lineHeight
            // 40, spacing 5, no padding gives 2*45-5 = 85. With no children, lines is 0 and the
            // height is the padding alone.
            setMeasuredDimension(lines <= 1 ? singleLineWidth + getPaddingLeft() + getPaddingRight()
                            : sizeWidth,
                    Math.max(0, lines * (verticalSpacing + lineHeight)
                            - verticalSpacing) + getPaddingTop() + getPaddingBottom());
        } else { //自适应
            // With an exact width, the height is the rows times lineHeight plus spacing between
            // rows, plus vertical padding.
            setMeasuredDimension(sizeWidth, Math.max(0, lines * (verticalSpacing + lineHeight)
                    - verticalSpacing) + getPaddingTop() + getPaddingBottom());
        }
    }

    /**
     * 将TagView显示在对应位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // childPositions holds two ints per child. A GONE child's pair is left at (0,0) and is
        // still passed to layout below.
        int count = super.getChildCount();
        if (count > 0) {
            // With right gravity, children are placed leftward from the right padding and wrap
            // when the next one would cross the left padding. For example, with width 300, no
            // padding, spacing 5 and 100px children, the x values are 200 and 95; the third child
            // would start at -10, so it wraps to x 200 on the next row. A first child wider than
            // the area also moves down, leaving the first row empty.
            if (gravity == Gravity.RIGHT) {
                int right = getMeasuredWidth() - getPaddingRight();
                int top = getPaddingTop() + contentOffsetTop;

                childPositions = new int[count * 2];
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        int w = child.getMeasuredWidth();

                        if (right - w < getPaddingLeft()) {
                            right = getMeasuredWidth() - getPaddingRight();
                            top += lineHeight + verticalSpacing;
                        }

                        // 保存子元素的位置
                        childPositions[i * 2] = right - w;
                        childPositions[i * 2 + 1] = top;

                        right -= horizontalSpacing + w;
                    }
                }
            } else if (gravity == Gravity.CENTER) {
                // With centre gravity, rows are first filled from the left, then each finished row
                // and the last row are shifted by half their leftover width.
                int sumViewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                int rowNumber = 0;
                int left = getPaddingLeft();
                int top = getPaddingTop() + contentOffsetTop;

                childPositions = new int[count * 2];
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        int w = child.getMeasuredWidth();

                        if (i > 0 && left + w - getPaddingLeft() > sumViewWidth) {
                            // When a row overflows, the finished row is shifted right by half its
                            // leftover width. For example, a 300px row whose last child ends at
                            // 250px has 50px left and shifts by 25px. Checking i > 0 keeps a first
                            // child wider than the area from wrapping onto an empty row.
                            int space = getMeasuredWidth() - childPositions[2 * (i - 1)]
                                    - getChildAt(i - 1).getMeasuredWidth() - getPaddingRight();
                            for (int k = rowNumber; k < i; k++) {
                                childPositions[k * 2] = childPositions[k * 2] + space / 2;
                            }
                            left = getPaddingLeft();
                            top += lineHeight + verticalSpacing;
                            rowNumber = i;
                        }

                        // 保存子元素的位置
                        childPositions[i * 2] = left;
                        childPositions[i * 2 + 1] = top;

                        left += w + horizontalSpacing;

                        // If last line, center
                        if (i == count - 1) {
                            // calculate number of pixels to shift by
                            int space = getMeasuredWidth() - childPositions[2 * i] - child.getMeasuredWidth() - getPaddingRight();
                            // shift each one by "space", which should center them
                            for (int k = rowNumber; k < count; k++) {
                                childPositions[2 * k] = childPositions[2 * k] + space / 2;
                            }
                        }
                    }
                }
            } else {
                // Any gravity other than RIGHT or CENTER is laid out left-aligned.
                int sumViewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

                int left = getPaddingLeft();
                int top = getPaddingTop() + contentOffsetTop;

                childPositions = new int[count * 2];
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        int w = child.getMeasuredWidth();

                        if (left + w - getPaddingLeft() > sumViewWidth) {
                            left = getPaddingLeft();
                            // If the very first child is wider than the area, it is placed one
                            // lineHeight down with no spacing added, leaving the first row empty.
                            if (i == 0) {
                                top += lineHeight;
                            } else {
                                top += lineHeight + verticalSpacing;
                            }
                        }

                        // 保存子元素的位置
                        childPositions[i * 2] = left;
                        childPositions[i * 2 + 1] = top;

                        left += w + horizontalSpacing;

                    }
                }
            }

            // Every child gets the row's full lineHeight as its height, whatever its own measured
            // height. TagView children also store the same bounds in their own fields.
            for (int i = 0; i < childPositions.length / 2; i++) {
                View child = getChildAt(i);
                if (child instanceof TagView) {
                    ((TagView) child).left = childPositions[i * 2];
                    ((TagView) child).top = childPositions[i * 2 + 1];

                    ((TagView) child).right = childPositions[i * 2] + child.getMeasuredWidth();
                    ((TagView) child).bottom = childPositions[i * 2 + 1] + lineHeight;
                }
                int ll = childPositions[i * 2];
                int tt = childPositions[i * 2 + 1];

                int rr = childPositions[i * 2] + child.getMeasuredWidth();
                int bb = childPositions[i * 2 + 1] + lineHeight;

                child.layout(ll, tt, rr, bb);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are spaced 55dp apart below the top padding and span the full width; for example,
        // 2 dividers fall at 55dp and 110dp. They do not follow the tag rows, and a new Paint is
        // created for each line.
        if (dividerCount > 0) {
            //初始化分割线
            int paddingTop = getPaddingTop();
            //分割线高度
            int dividerHeight = DensityUtils.dip2px(55);
            int mWidth = getWidth();
            for (int i = 1; i <= dividerCount; i++) {
                canvas.drawLine(0, paddingTop + (dividerHeight * i), mWidth, paddingTop + (dividerHeight * i), createDividerPaint(getResources().getColor(R.color.color_e7e8e9)));
            }
        }
    }

    private Paint createDividerPaint(int color) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(DensityUtils.dip2px(1));
        return mPaint;
    }

    private ViewDragHelper dragHelper;
    private int dragState = ViewDragHelper.STATE_IDLE;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper intercepts once it captures a child for dragging, which DragCallback allows
        // only when dragEnabled is set.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // When this returns false, the view stops receiving the rest of a gesture after its first
        // event, so no drag can proceed.
        return touchConsumed;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the helper reports that it is still settling, a layout is requested on each frame.
        if (dragHelper.continueSettling(true)) {
            requestLayout();
        }
    }

    /**
     * 返回位置行数
     */
    private int computeLineCount(int count) {
        // Each item's width includes one trailing horizontalSpacing, and a row overflows when its
        // total minus that last spacing exceeds the area. The overflowing item starts the next
        // row. For example, with an area of 200, spacing 5 and widths 90, 90, 90, the totals are
        // 95 and 190 (185 fits); then 285 - 5 = 280 > 200, so there are 2 lines. lineHeight
        // becomes the tallest child, and singleLineWidth is the sum over all items.
        singleLineWidth = 0;
        int calculationAreaWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineCount = 1;
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            int itemWidth = itemView.getMeasuredWidth() + horizontalSpacing;
            int itemHeight = itemView.getMeasuredHeight();
            lineHeight = i == 0 ? itemHeight : Math.max(lineHeight, itemHeight);
            lineWidth += itemWidth;
            singleLineWidth += itemWidth;

            if (lineWidth - horizontalSpacing > calculationAreaWidth) {
                if (lineCount < 1) {
                    singleLineWidth -= itemWidth;
                }
                lineCount++;
                lineWidth = itemWidth;
            }
        }
        // A positive maxLines is returned even when fewer rows are needed, so the measured height
        // reserves that many rows.
        if (maxLines > 0) {
            return maxLines;
        }
        return lineCount;
    }

    /**
     * 重建所有子View
     */
    private void rebuildChildren() {
        // Every child is removed first, so a custom view is never added twice; the tags are then
        // rebuilt from tagTexts.
        clearTags();
        // Tags are appended in list order, so each one's list index and tag equal its place in
        // tagTexts.
        if (tagTexts != null && tagTexts.size() > 0) {
            for (int i = 0; i < tagTexts.size(); i++) {
                addTagView(tagTexts.get(i), tagViews.size());
            }
        }
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                Logger.d("debugtag", "pos:" + i + " size():" + tagViews.size() + " mview.size():" + views.size());
                // Each custom view is inserted at child index i, which places all custom views
                // ahead of the tags added just before.
                addChildView(views.get(i), i);
            }
        }
    }

    private void addTagView(String text, int position) {
        // Positions outside 0 to the list size are ignored without error.
        if (position >= 0 && position <= tagViews.size()) {
            TagView tagView = createTagView(text);
            tagView.position = position;
            tagViews.add(position, tagView);
            if (position < tagViews.size()) {
                // Each entry's tag is kept equal to its list index; onViewReleased hands it to
                // moveTag as the tag's old list index.
                for (int i = position; i < tagViews.size(); i++) {
                    tagViews.get(i).setTag(i);
                }
            } else {
                tagView.setTag(position);
            }
            // Custom views sit before the tags, so the child index is position plus their count.
            addView(tagView, position + getChildCount() - (tagViews.size() - 1));
        }
    }

    private void addChildView(View childView, int position) {
        // Each custom view gets this as its click listener and its list index as its view tag,
        // which onClick passes on as the position.
        if (position >= 0 && position <= views.size()) {
            if (position < views.size()) {
                for (int i = position; i < views.size(); i++) {
                    views.get(i).setTag(i);
                }
            }
            childView.setOnClickListener(this);
            childView.setTag(position);
            addView(childView, position);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    /**
     * 创建标签View
     */
    private TagView createTagView(String text) {
        TagView tv;
        // Text longer than one character uses the wrap-content layout. Text of one character or
        // empty text uses a fixed 32dp-wide layout. Both are 40dp tall, and null text throws a
        // NullPointerException.
        if (text.length() > 1) {
            tv = (TagView) View.inflate(getContext(), R.layout.tag, null);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtils.dip2px(40)));
        } else {
            tv = (TagView) View.inflate(getContext(), R.layout.tag_single, null);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    DensityUtils.dip2px(32),
                    DensityUtils.dip2px(40)));
        }
        tv.setOnClickListener(this);
        tv.setText(text);
        return tv;
    }

    private void removeTagAt(int position) {
        // Out-of-range positions throw, unlike addTagView, which ignores them. Later entries are
        // then renumbered so each view tag stays equal to its list index.
        if (position < 0 || position >= tagViews.size()) {
            throw new RuntimeException("Illegal position!");
        }
        removeView(tagViews.remove(position));
        for (int i = position; i < tagViews.size(); i++) {
            tagViews.get(i).setTag(i);
        }
    }

    /**
     * 获得最近距离中的位置
     */
    private int[] findNearestPosition(View child) {
        // The child's own slot is at its child index. Only the tags' slots, which follow the custom
        // views, are searched: first the row whose top is nearest the dragged top is chosen, then
        // the slot in that row whose left is nearest. Ties keep the first slot found.
        int firstTag = getChildCount() - tagViews.size();
        int cLeft = child.getLeft();
        int cTop = child.getTop();
        // Before any slot is found, the fallbacks are the child's own laid-out slot, looked up by
        // its child index.
        int ml = childPositions[indexOfChild(child) * 2];
        int mt = childPositions[indexOfChild(child) * 2 + 1];
        int oldScorceY = Math.abs(cTop - mt);
        // first find nearby row
        int newY = mt;
        int minOldScorceY = oldScorceY;
        for (int i = firstTag; i < childPositions.length / 2; i++) {

            int temp = Math.abs(cTop - childPositions[i * 2 + 1]);
            if (temp < minOldScorceY) {
                minOldScorceY = temp;
                newY = childPositions[i * 2 + 1];
            }
        }
        int oldScorceX = 0;
        int newX = ml;
        boolean exist = false;
        for (int i = firstTag; i < childPositions.length / 2; i++) {
            if (childPositions[i * 2 + 1] == newY) {
                if (!exist) {
                    exist = true;
                    ml = childPositions[i * 2];
                    oldScorceX = Math.abs(cLeft - ml);
                    newX = ml;
                } else {

                    int temp2 = Math.abs(cLeft - childPositions[i * 2]);
                    if (temp2 < oldScorceX) {
                        ml = childPositions[i * 2];
                        oldScorceX = temp2;
                        newX = ml;
                    }
                }
            }
        }
        int[] scopes = new int[]{
                newX, newY
        };
        return scopes;
    }

    private int indexOfSlot(int x, int y) {
        int index = 0;
        // This is a linear search in which a later match overrides an earlier one. It returns 0
        // when no slot matches, and GONE children all share (0,0).
        for (int i = 0; i < childPositions.length / 2; i++) {
            if (x == childPositions[i * 2] && y == childPositions[i * 2 + 1]) {
                index = i;
            }
        }
        return index;
    }

    private void moveTag(View child, int position, int oldPosition) {
        if (child instanceof TagView) {

            // Only TagView children move. position is the target's child index and oldPosition the
            // tag's list index; the custom views come before the tags, so a tag's list index is its
            // child index less their count. The list order is rebuilt first, then tags and position
            // are reset to list indexes.
            int firstTag = getChildCount() - tagViews.size();
            // Worked example: with 2 custom views and tags A, B, C at child indexes 2 to 4,
            // dragging A to index 4 removes list index 0 (leaving B, C), then inserts A at 4 - 2 =
            // 2 (giving B, C, A).
            tagViews.remove(oldPosition);
            tagViews.add(position - firstTag, (TagView) child);
            for (TagView keyword : tagViews) {
                keyword.setTag(tagViews.indexOf(keyword));
                keyword.position = tagViews.indexOf(keyword);
            }
            // Removing the child first shrinks the child count by one, so adding at the last index
            // appends it. Both calls trigger a new layout, which snaps every child to its slot.
            removeView(child);
            addView(child, position);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag listener receives TagView children, with no position.
        if (tagClickListener != null && v instanceof TagView) {
            TagView tv = (TagView) v;
            tagClickListener.onTagClick(tv);
        }
        // The text listener fires for any TextView child. The view tag must be an Integer, as
        // addChildView and addTagView set it, because unboxing a null tag throws.
        if (textClickListener != null && v instanceof TextView) {
            int position = ((int) v.getTag());
            TextView tv = (TextView) v;
            textClickListener.onTextClick(tv, position);
        }
    }

    /**
     * Stays null until one of the setTags overloads is called. rebuildChildren then reads it on
     * every rebuild.
     */
    private List<String> tagTexts;

    /**
     * 点击Tag
     */
    private OnTagClickListener tagClickListener;

    /**
     * 点击View
     */
    private OnTextViewClickListener textClickListener;

    /**
     * 设置自定义View
     */
    public void setViews(List<View> views) {
        this.views = views;
        rebuildChildren();
    }

    /**
     * Tag接口，设置添加所有的标签
     */
    public void setTags(List<String> tags) {
        this.tagTexts = tags;
        rebuildChildren();
    }

    /**
     * 设置所有的tag
     */
    public void setTags(String... tags) {
        // Arrays.asList gives a fixed-size list backed by the given array.
        tagTexts = Arrays.asList(tags);
        rebuildChildren();
    }

    /**
     * 添加tag
     */
    public void addTag(String text) {
        // Appends to the end of the tag list.
        addTagAt(text, tagViews.size());
    }

    /**
     * 添加tagAt
     *
     * @param text     text
     * @param position pos
     */
    public void addTagAt(String text, int position) {
        addTagView(text, position);
    }

    /**
     * 重新定位
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * 移除数据
     */
    public void removeTag(int position) {
        removeTagAt(position);
    }

    /**
     * 移除所有数据
     */
    public void clearTags() {
        // removeAllViews also removes the custom views, but the views list is kept, so the next
        // rebuild adds them back.
        tagViews.clear();
        removeAllViews();
    }

    /**
     * 设置点击Tag的监听器
     *
     * @param listener 监听器
     */
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * 是否消费事件
     */
    public void setExpenseTounch(boolean consume) {
        // Passing false makes onTouchEvent return false, which ends drags started on this view
        // itself.
        touchConsumed = consume;
    }

    /**
     * 设置textView监听器
     */
    public void setOnTextViewClickListener(OnTextViewClickListener listener) {
        this.textClickListener = listener;
    }

    /**
     * 定义一个接口来监听单击了标签项
     */
    public interface OnTagClickListener {
        void onTagClick(TagView tag);
    }

    /**
     * 代表文本点击事件
     */
    public interface OnTextViewClickListener {
        void onTextClick(TextView textView, int position);
    }

    /**
     * 定义一个支持拖动标记操作的回调
     */
    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            dragState = state;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Parent interception is disallowed only when a drag can start; otherwise the parent
            // may still scroll for this gesture.
            if (dragEnabled) {
                requestDisallowInterceptTouchEvent(true);
            }
            return dragEnabled;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = getPaddingLeft();
            // The child is kept inside the padding. For example, with width 300, child width 100
            // and padding 10, left is clamped to the range 10 to 190.
            final int rightBound = getWidth() - child.getWidth() - getPaddingRight();

            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
            return newLeft;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight() - getPaddingBottom();

            final int newTop = Math.min(Math.max(top, topBound), bottomBound);
            return newTop;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // The helper uses a positive drag range to decide whether movement over a child should
            // become a drag.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // Giving interception back to the parent before reordering lets the parent handle the
            // next gesture again.
            requestDisallowInterceptTouchEvent(false);
            int[] targetPosition = findNearestPosition(releasedChild);
            int targetIndex = indexOfSlot(targetPosition[0], targetPosition[1]);
            // The released child's tag is its list index, which moveTag uses as the old position;
            // the target is a child index.
            moveTag(releasedChild, targetIndex, (int) releasedChild.getTag());
        }

    }
}
