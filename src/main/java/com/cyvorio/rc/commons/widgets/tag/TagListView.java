/*
 * Lays out a list of text tags, plus any extra views passed in, in wrapping rows aligned left,
 * right or centre, and lets a tag be dragged to a new slot. onMeasure measures the children and
 * counts rows, setting lineHeight and singleLineWidth. onLayout then computes a left and top for
 * each visible child into positions and places each child one lineHeight tall. Extra views take
 * the first child indices and tags follow, so a tag's child index is its list index plus the
 * number of extra views; insertion, removal and dragging all rely on this offset. Drags go through
 * a ViewDragHelper: on release the nearest slot in positions is found, and the tag is moved there
 * in both the tags list and the children.
 */
package com.cyvorio.rc.commons.widgets.tag;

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
import com.cyvorio.rc.commons.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagListView extends ViewGroup implements View.OnClickListener {

	/**
	 * Receives taps on a TagView; onClick calls it only when the clicked child is a TagView.
	 */
	public interface OnTagClickListener {
		public void onTagClick(TagView tagView);
	}

	/**
	 * Receives taps on any TextView child, which includes TagViews, with the Integer stored in the
	 * view's tag as pos: its index in tags or in views.
	 */
	public interface OnTextViewClickListener {
		public void onTextClick(TextView clickView, int pos);
	}

	/** 绘制的分隔线条数 */
	private int lineCount = 0;
	/** 容器行间距，dp */
	private int verticalInterval;
	/** 每个标签左右间距，dp */
	private int horizontalInterval;
	/** 容器的偏移值 */
	private int verticalOffset;
	/** 行高 */
	private int lineHeight;
	/** 标签容器最大允许几行，0不限制 */
	private int maxLines = 0;
	/** 容器灵敏度 */
	private float dragSensitivity = 1.f;
	/** 容器对齐方式 */
	private int gravity = Gravity.LEFT;
	/** 标签文本最大长度 */
	private int maxTagLength = 23;
	/** 文本方向 */
	private int textDirection = 3;
	/**
	 * Filled by onLayout with two ints per child index, left then top; the drag methods read these
	 * slots, so they hold the last layout's values.
	 */
	private int[] positions;
	public OnTagClickListener tagClickListener;
	private OnTextViewClickListener textViewClickListener;
	/**
	 * TagViews in display order; each one's Integer tag is kept equal to its index here.
	 */
	public List<TagView> tags;
	private List<String> tagTexts;
	/**
	 * Extra views from setViews; clearTags empties the children but not this list, so reloadTags
	 * adds them again.
	 */
	public List<View> views = new ArrayList<View>();

	/** 标签是否可拖拽 */
	private boolean dragEnabled;
	/** 单行宽度 */
	private int singleLineWidth;
	/** 标签内边距 */
	private int horizontalPadding = 10, verticalPadding = 8;
	/** 标签文本颜色 */
	private int textColor = Color.parseColor("#FF666666");
	/** 标签是否可点击 */
	private boolean tagClickable;
	/** 标签文本粗细 */
	private Typeface typeface = Typeface.DEFAULT;

	private int dragState = 0;
	/** 标签 bd 距离，dp */
	private float bdDistance = 2.75f;

	int reserved = 0;

	private ViewDragHelper dragHelper;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Attributes are read before the ViewDragHelper is created, so a drag sensitivity set in
		// XML takes effect.
		this.readAttributes(context, attrs, defStyle);
		this.tags = new ArrayList<TagView>();
		this.dragHelper = ViewDragHelper.create(this, this.dragSensitivity,
				new DragHelperCallback());
		// ViewGroups skip onDraw by default; the separator lines drawn in onDraw need it enabled.
		this.setWillNotDraw(false);
	}

	private void readAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AndroidTagView, defStyle, 0);
		// This lineCount only drives the separator lines in onDraw; onMeasure uses its own local
		// row count.
		this.lineCount = a.getInt(R.styleable.AndroidTagView_lineCount,0);
		this.verticalInterval = (int) a.getDimension(
				R.styleable.AndroidTagView_vertical_interval,
				DensityUtils.dip2px(5));
		this.horizontalInterval = (int) a.getDimension(
				R.styleable.AndroidTagView_horizontal_interval,
				DensityUtils.dip2px(5));
		this.verticalOffset = (int) a.getDimension(R.styleable.AndroidTagView_vertical_offset,
				0);
		// When positive, maxLines replaces the computed row count in computeLineCount.
		this.maxLines = a.getInt(
				R.styleable.AndroidTagView_container_max_lines, this.maxLines);
		this.dragEnabled = a.getBoolean(
				R.styleable.AndroidTagView_container_enable_drag, false);
		this.gravity = a
				.getInt(R.styleable.AndroidTagView_container_gravity,
						this.gravity);
		this.maxTagLength = a.getInt(
				R.styleable.AndroidTagView_tag_max_length, this.maxTagLength);
		this.dragSensitivity = a
				.getFloat(R.styleable.AndroidTagView_container_drag_sensitivity,
						this.dragSensitivity);
		this.horizontalPadding = (int) a.getDimension(
				R.styleable.AndroidTagView_tag_horizontal_padding,
				DensityUtils.dip2px(this.horizontalPadding));
		this.verticalPadding = (int) a.getDimension(
				R.styleable.AndroidTagView_tag_vertical_padding,
				DensityUtils.dip2px(this.verticalPadding));
		this.textColor = a.getColor(
				R.styleable.AndroidTagView_tag_text_color, this.textColor);
		this.bdDistance = a.getDimension(R.styleable.AndroidTagView_tag_bd_distance, DensityUtils.dip2px(this.bdDistance));
		this.textDirection = a.getInt(R.styleable.AndroidTagView_tag_text_direction, this.textDirection);
		this.tagClickable = a
				.getBoolean(R.styleable.AndroidTagView_tag_clickable, false);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets a provisional measured width, which computeLineCount reads as the
		// row width before the final size is set below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = this.getChildCount();
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);

		int lineCount;
		if (childCount == 0) {
			lineCount = 0;
		} else {
			// Also updates lineHeight and singleLineWidth, which the sizing below and onLayout
			// read, so it runs even when the height is exact.
			lineCount = this.computeLineCount(childCount); // 根据子View个数计算出行数
		}

		int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMeasureMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthMeasureSize, heightMeasureSize);
		} else if (widthMeasureMode == MeasureSpec.EXACTLY) {
			// Example: lineHeight 40, verticalInterval 5 and 3 rows give 45*3-5 = 130, plus
			// padding; with no rows, max clamps -5 to 0.
			int tempLineHeight = Math.max(0, (lineHeight + this.verticalInterval)
					* lineCount - this.verticalInterval); // 总行数*（单行标签高度+间距）
			setMeasuredDimension(widthMeasureSize, tempLineHeight
					+ getPaddingTop() + getPaddingBottom());
		} else { // 高度不固定的情况下
			// With more than one row, take the offered width; a single row uses the summed child
			// widths, each including horizontalInterval, plus the horizontal padding.
			int width = (lineCount > 1) ? widthMeasureSize : singleLineWidth + getPaddingLeft()
					+ getPaddingRight();
			setMeasuredDimension(width, Math.max(0, (lineHeight+ this.verticalInterval)
					* lineCount - this.verticalInterval) + getPaddingTop()
					+ getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int count = this.getChildCount();
		if (count > 0) {
			int x2;
			int startIndex = 0;
			// Rows wrap inside the padded width; lineHeight comes from the preceding onMeasure.
			int maxWidth = this.getMeasuredWidth() - this.getPaddingLeft()
					- this.getPaddingRight();
			int currentRight = this.getMeasuredWidth() - this.getPaddingRight();
			// verticalOffset shifts only the layout; the measured height does not include it.
			int currentTop = this.getPaddingTop()+this.verticalOffset;
			int currentLeft = this.getPaddingLeft();
			// A fresh array on each pass; GONE children keep 0,0 here but are still laid out in
			// the second loop.
			this.positions = new int[count * 2];
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}

				int childWidth = child.getMeasuredWidth();

				/* 保存每个子View的左×顶点 */
				if (this.gravity == Gravity.RIGHT) {
					// RIGHT fills each row from the right edge leftward and wraps when the next
					// child would cross the left padding.
					if ((currentRight - childWidth) < this.getPaddingLeft()) {
						currentRight = this.getMeasuredWidth()
								- this.getPaddingRight();
						currentTop += this.lineHeight + this.verticalInterval;
					}
					this.positions[i * 2] = currentRight - childWidth;
					this.positions[i * 2 + 1] = currentTop;

					currentRight -= this.horizontalInterval + childWidth;

				} else if (this.gravity == Gravity.CENTER) {
					// CENTER first lays a row out left-aligned, and the first child never wraps.
					// When a row is finished, each child in it moves right by half the space left
					// after its last child. Example: measured width 300, no padding and the last
					// child ending at 240 give margin 60, so the row shifts 30.
					if (i > 0 && currentLeft + childWidth - this.getPaddingLeft() > maxWidth) {
						int margin = (this.getMeasuredWidth()
								- this.positions[(i - 1) * 2] - this
								.getChildAt(i - 1).getMeasuredWidth())
								- this.getPaddingRight();
						for (int j = startIndex; j < i; j++) {
							this.positions[j * 2] += margin / 2;
						}
						currentLeft = this.getPaddingLeft();
						currentTop += this.lineHeight + this.verticalInterval;
						startIndex = i;
					}
					this.positions[i * 2] = currentLeft;
					this.positions[i * 2 + 1] = currentTop;
					currentLeft += childWidth + this.horizontalInterval;
					// The final row is centred here, since no later child reaches the wrap branch
					// for it.
					if (i == count - 1) {
						int margin = (this.getMeasuredWidth()
								- this.positions[i * 2] - child
								.getMeasuredWidth())
								- this.getPaddingRight();
						for (int j = startIndex; j < count; j++) {
							this.positions[j * 2] += margin / 2;
						}
					}

				} else {
					// The default runs left to right; a child wraps when its right edge passes the
					// padded width.
					x2 = currentLeft + childWidth;
					if ((x2 - this.getPaddingLeft()) > maxWidth) {
						currentLeft = this.getPaddingLeft();
						// If even the first child overflows, the row starts one lineHeight lower,
						// with no interval above it.
						if (i == 0) {
							currentTop += this.lineHeight;
						} else {
							currentTop += this.lineHeight + this.verticalInterval;
						}
					}
					this.positions[i * 2] = currentLeft;
					this.positions[i * 2 + 1] = currentTop;
					currentLeft += this.horizontalInterval + childWidth;
				}
			}

			// Every child gets a box one row high at its slot, whatever its own measured height.
			for (int i = 0; i < this.positions.length / 2; i++) {
				View child = this.getChildAt(i);
				int right2, bottom2;
				// TagViews also keep these bounds in their public fields.
				if (child instanceof TagView) {
					currentLeft = this.positions[i * 2];
					currentTop = this.positions[i * 2+ 1];
					right2 = this.positions[i * 2]
							+ child.getMeasuredWidth();

					bottom2 = this.positions[i * 2 + 1] + this.lineHeight;
				
					((TagView) child).left = currentLeft;
					((TagView) child).top = currentTop;
					((TagView) child).right = right2;
					((TagView) child).bottom = bottom2;
				} else {
					currentLeft = this.positions[i * 2];
					currentTop = this.positions[i * 2 + 1];
					right2 = this.positions[i * 2]
							+ child.getMeasuredWidth();
					bottom2 = this.positions[i * 2 + 1]
							+ this.lineHeight;
				}

				child.layout(currentLeft, currentTop, right2, bottom2);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws lineCount full-width separators 55dp apart below the top padding, at 55dp and
		// 110dp for two, spaced independently of lineHeight.
		if(this.lineCount>0){
			int top=this.getPaddingTop();
			int height=DensityUtils.dip2px(55);
			int width=this.getWidth();
			for(int i=1;i<=lineCount;i++){
				canvas.drawLine(0, top+height*i, width, top+height*i, this.createPaint(this.getResources().getColor(R.color.color_e7e8e9)));
			}
		}
	}

	private Paint createPaint(int color){
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(DensityUtils.dip2px(1));
		return paint;
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Lets ViewDragHelper take the gesture from the children once it detects a drag.
		return this.dragHelper.shouldInterceptTouchEvent(ev);
	}

	private boolean expenseTouch = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.dragHelper.processTouchEvent(event);
		// When false and no child consumed the down event, later events of that gesture are not
		// delivered here or to the helper.
		return expenseTouch;
	}

	public void setExpenseTounch(boolean touch) {
		this.expenseTouch = touch;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the helper is settling a view, each frame requests a new layout.
		if (this.dragHelper.continueSettling(true)) {
			this.requestLayout();
		}
	}

	/**
	 * Counts rows by adding each child's width plus horizontalInterval and starting a new row with
	 * the current child when the sum, less one trailing interval, exceeds the padded width.
	 * Example: width 100, interval 5 and children 40, 40, 40 give sums 45, 90 and 135; 130 exceeds
	 * 100, so the third child starts row 2. lineHeight becomes the tallest child's height and
	 * singleLineWidth the sum over all children.
	 */
	private int computeLineCount(int childCount) {
		int currentLineWidth = 0;
		this.singleLineWidth = 0;
		int maxWidth = this.getMeasuredWidth() - this.getPaddingLeft()
				- this.getPaddingRight();
		int line = 1;
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);

			int childWidth = child.getMeasuredWidth() + this.horizontalInterval;

			int childHeight = child.getMeasuredHeight();

			if (i == 0) {
				this.lineHeight = childHeight;
			} else {
				this.lineHeight = Math.max(this.lineHeight, childHeight);
			}

			currentLineWidth += childWidth;

			this.singleLineWidth += childWidth;

			// 如果宽度不够换行了
			if ((currentLineWidth - this.horizontalInterval) > maxWidth) {
				if (line < 1) {
					this.singleLineWidth -= childWidth;
				}
				line++;
				currentLineWidth = childWidth;
			}
		}

		return this.maxLines > 0 ? this.maxLines : line;
	}

	/**
	 * Every child is removed first, so a view of setViews is never added twice. The tags are then
	 * rebuilt from the text list, and the views from setViews inserted at child indices 0..n-1,
	 * ahead of the tags. When both are set, a child index is therefore views.size() above its tags
	 * index.
	 */
	private void reloadTags() {
		this.clearTags();
		if (this.tagTexts != null && this.tagTexts.size() > 0) {
			for (int i = 0; i < this.tagTexts.size(); i++) {
				// Appending at tags.size() keeps text order; no extra views are children yet, so
				// child and list indices match.
				this.insertTag(this.tagTexts.get(i), this.tags.size());
			}
		}
		
		if (this.views!=null && this.views.size()>0) {
			for (int i = 0; i < this.views.size(); i++) {
				Logger.d("tagdev", "pos:"+i + " size():" + this.tags.size()+" mview.size():"+this.views.size());
				// Inserting at i puts each extra view ahead of all tags.
				this.addViewAt(this.views.get(i), i);
			}
		}
	}
	/**
	 * 插入标签
	 *
	 * @param tagText
	 *            标签内容
	 * @param pos
	 *            插入位置
	 */
	private void insertTag(String tagText, int pos) {
		// Out-of-range positions are ignored without an error.
		if ((pos >= 0) && (pos <= this.tags.size())) {
			TagView tagView = this.createTagView(tagText);
			tagView.position = pos;
			this.tags.add(pos, tagView);
			if (pos < this.tags.size()) {
				// Retags each tag from pos onward with its new index, so later tags shift up by
				// one.
				for (int i = pos; i < this.tags.size(); i++) {
					this.tags.get(i).setTag(Integer.valueOf(i));
				}
			} else {
				/* 索引自动加1 */
				tagView.setTag(Integer.valueOf(pos));
			}
			// Views from setViews come before the tags, so the child index is pos plus their count.
			this.addView(tagView, pos + this.getChildCount() - (this.tags.size() - 1));
		}
	}

	/**
	 * 插入Views 标签
	 *
	 * @param _view
	 *            标签内容
	 * @param pos
	 *            插入位置
	 */
	private void addViewAt(View _view, int pos) {
		if ((pos >= 0) && (pos <= this.views.size())) {
			// The view and each later entry in views are retagged with their index in views, which
			// onClick passes on.
			if (pos < this.views.size()) {
				for (int i = pos; i < this.views.size(); i++) {
					this.views.get(i).setTag(Integer.valueOf(i));
				}
			}
			_view.setOnClickListener(this);
			_view.setTag(pos);
			this.addView(_view, pos);
		}
	}
	@Override
	public LayoutParams getLayoutParams() {
		return super.getLayoutParams();
	}

	private TagView createTagView(String text) {
		TagView tagView;
		// Texts longer than one character get the tag layout at content width; a single character
		// gets the tag_single layout in a fixed 32dp box. Both are 40dp high, and a null text
		// fails at length().
		if (text.length() > 1) {
			tagView = (TagView) View.inflate(this.getContext(), R.layout.tag,
					null);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(40));
			tagView.setLayoutParams(layoutParams);
		}else{
			tagView = (TagView) View.inflate(this.getContext(), R.layout.tag_single,
					null);
			LayoutParams layoutParams = new LayoutParams(
					DensityUtils.dip2px(32), DensityUtils.dip2px(40));
			tagView.setLayoutParams(layoutParams);
		}
		
		tagView.setOnClickListener(this);
		tagView.setText(text);

		return tagView;
	}

	/**
	 * 移除标签
	 *
	 * @param position
	 *            移除标签所在位置
	 */
	private void removeTagAt(int position) {
		// Removes the tag's own view, wherever views from setViews put it among the children.
		if (position < 0 || position >= this.tags.size()) {
			throw new RuntimeException("Illegal position!");
		}
		this.removeView(this.tags.remove(position));
		// Later tags are retagged one lower, so each tag's tag keeps matching its list index.
		for (int i = position; i < this.tags.size(); i++) {
			this.tags.get(i).setTag(Integer.valueOf(i));
		}
	}

	/**
	 * First picks the row whose top is nearest the child's current top, starting from its own
	 * slot (at its child index); then within that row picks the slot whose left is nearest. On
	 * ties the earlier slot is kept. Only the tags' slots, which follow the views from setViews,
	 * are searched.
	 */
	private int[] findNearestPosition(View capturedChild) {
		// Extra views come first, so the tags' slots start at this child index.
		int firstTag = this.getChildCount() - this.tags.size();
		int left = capturedChild.getLeft();
		int top = capturedChild.getTop();
		int x = this.positions[this.indexOfChild(capturedChild) * 2];
		int y = this.positions[this.indexOfChild(capturedChild) * 2 + 1];
		int temp = Math.abs(top - y);
		for (int i = firstTag; i < this.positions.length / 2; i++) {
			if (Math.abs(top - this.positions[i * 2 + 1]) < temp) {
				y = this.positions[i * 2 + 1];
				temp = Math.abs(top - this.positions[i * 2 + 1]);
			}
		}
		// The column search restarts within the chosen row; count marks the first slot found
		// there.
		temp = 0;
		int count = 0;
		for (int i = firstTag; i < this.positions.length / 2; i++) {
			if (this.positions[i * 2 + 1] == y) {
				if (count == 0) {
					x = this.positions[i * 2];
					temp = Math.abs(left - x);
				} else if (Math.abs(left - this.positions[i * 2]) < temp) {
					x = this.positions[i * 2];
					temp = Math.abs(left - x);
				}
				count++;
			}
		}
		return new int[] { x, y };
	}

	/**
	 * Returns the last child index whose slot equals (x, y), or 0 if none does.
	 */
	private int indexAt(int x, int y) {
		int index = 0;
		for (int i = 0; i < this.positions.length / 2; i++) {
			if (x == this.positions[i * 2] && y == this.positions[i * 2 + 1]) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * onViewReleased passes the target slot's child index as currentPosition and the dragged tag's
	 * old list index as newPosition; the views from setViews come before the tags, so a tag's list
	 * index is its child index less their count. Every tag is then retagged with its list index.
	 * Children that are not TagViews are not moved and snap back on the next layout.
	 */
	private void moveView(View child, int currentPosition, int newPosition) {
		if (child instanceof TagView) {
			int firstTag = this.getChildCount() - this.tags.size();
			this.tags.remove(newPosition);
			this.tags.add(currentPosition - firstTag, (TagView) child);
			for (TagView view : this.tags) {
				view.setTag(Integer.valueOf(this.tags.indexOf(view)));
				view.position = this.tags.indexOf(view);
			}
			// Re-adding at the child index reorders the children; addView requests a layout, which
			// recomputes positions so the tag lands in its new slot.
			this.removeView(child);
			this.addView(child, currentPosition);
		}
	}

	@Override
	public void onClick(View v) {
		// TagView extends TextView, so a tag click reaches both listeners when both are set.
		if (this.tagClickListener != null && (v instanceof TagView)) {
			TagView currentTag = (TagView) v;
			this.tagClickListener.onTagClick(currentTag);
		}
		if (this.textViewClickListener != null && (v instanceof TextView)) {
			// The view's tag must be an Integer, as insertTag and addViewAt set it, or the cast
			// throws.
			int p = ((Integer) v.getTag()).intValue();
			TextView view = (TextView) v;
			this.textViewClickListener.onTextClick((TextView) v, p);
		}

	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public void onViewDragStateChanged(int state) {
			super.onViewDragStateChanged(state);
			TagListView.this.dragState = state;
		}

		@Override
		public boolean tryCaptureView(View child, int pointerId) {

			// Only a drag that can start keeps the parent from intercepting; onViewReleased clears
			// it.
			if (TagListView.this.dragEnabled) {
				TagListView.this.requestDisallowInterceptTouchEvent(true);
			}
			return TagListView.this.dragEnabled;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the dragged child inside the padded area. Example: width 300, child 80 and
			// padding 10 on each side keep left within 10..210.
			left = Math.max(left, TagListView.this.getPaddingLeft());
			left = Math.min(
					left,
					TagListView.this.getWidth() - child.getWidth()
							- TagListView.this.getPaddingRight());
			return left;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			top = Math.max(top, TagListView.this.getPaddingTop());
			top = Math.min(
					top,
					TagListView.this.getHeight() - child.getHeight()
							- TagListView.this.getPaddingBottom());
			return top;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// ViewDragHelper checks these ranges in its touch-slop test; a zero range on both axes
			// makes that check fail.
			return TagListView.this.getMeasuredWidth() - child.getMeasuredWidth();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return TagListView.this.getMeasuredHeight() - child.getMeasuredHeight();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
			// Releases the parent intercept hold taken in tryCaptureView, then moves the tag to
			// the nearest slot.
			TagListView.this.requestDisallowInterceptTouchEvent(false);
			int[] nearestPosition = TagListView.this
					.findNearestPosition(releasedChild);
			int newPosition = TagListView.this.indexAt(nearestPosition[0],
					nearestPosition[1]);
			TagListView.this.moveView(releasedChild, newPosition,
					((Integer) releasedChild.getTag()).intValue());
		}
	}

	/*********** 以下方法为Public方法、外部调用的方法 ****************/

	public void setViews(List<View> list) { // 设置标签
		// Null is allowed; reloadTags then adds only tags.
		this.views = list;
		this.reloadTags();
	}

	public void setTags(List<String> tags) { // 设置标签
		this.tagTexts = tags;
		this.reloadTags();
	}

	public void setTags(String... tags) {
		// No arguments give an empty list, leaving only the extra views.
		this.tagTexts = Arrays.asList(tags);
		this.reloadTags();
	}
	
	public void addTag(String tag) { // 只能一个个添加
		// Appends after the last tag; insertTag offsets the child index past any extra views.
		this.addTagAt(tag, this.tags.size());
	}

	public void addTagAt(String tag, int position) {
		this.insertTag(tag, position);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	public void removeTag(int position) {
		// Throws RuntimeException for a position outside the tags list.
		this.removeTagAt(position);
	}

	public void clearTags() {
		// Removes extra views too, while tagTexts and views keep their contents for the next
		// reload.
		this.tags.clear();
		this.removeAllViews();
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		this.tagClickListener = l;
	}

	public void setOnTextViewClickListener(OnTextViewClickListener l) { // 普通文本点击
		this.textViewClickListener = l;
	}
}
