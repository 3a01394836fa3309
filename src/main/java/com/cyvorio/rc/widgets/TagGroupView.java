/*
 * Lays out text labels as rounded boxes that wrap into rows across the view's width, then draws
 * each box clipped to its own bounds. Spacing and appearance come from styleable attributes read
 * once in the constructors; setTags copies those values into each new Tag, which shares the view's
 * paints. layoutTags places tags left to right using cursor fields that must be cleared with
 * resetCursor after each pass, and can shift each finished row for centre or right alignment. It
 * runs from onMeasure and from setTags, whose result picks between a re-layout and a redraw.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

/**
 * tag  组件
 */
public class TagGroupView extends View {

	/**
	 * The three paints are shared by every Tag, so changing one restyles all tags.
	 */
	private TextPaint textPaint;

	private Paint fillPaint;

	private Paint borderPaint;

	/**
	 * 标签列表
	 */
	private ArrayList<Tag> tags = new ArrayList<Tag>();

	/**
	 * 标签之间的横向间距
	 */
	private float horizontalSpacing;

	/**
	 * 标签之间的纵向间距
	 */
	private float verticalSpacing;

	/**
	 * 标签内边距左
	 */
	private float paddingLeft;

	/**
	 * 标签内边距右
	 */
	private float paddingRight;

	/**
	 * 标签内边距上
	 */
	private float paddingTop;

	/**
	 * 标签内边距下
	 */
	private float paddingBottom;

	/**
	 * 游标 X
	 */
	private float cursorX;

	/**
	 * 游标 Y
	 */
	private float cursorY;

	/**
	 * tag 宽
	 */
	private float tagWidth;

	/**
	 * tag 高
	 */
	private float tagHeight;

	/**
	 * 当前 tag 的矩形框
	 */
	private RectF currentBounds;

	/**
	 * 文字颜色
	 */
	private int textColor;

	/**
	 * 文字大小
	 */
	private float textSize;

	/**
	 * 标签背景颜色
	 */
	private int tagColor;

	/**
	 * 标签边框颜色
	 */
	private int borderColor;

	/**
	 * 标签边框宽度
	 */
	private float borderWidth;

	/**
	 * 圆角半径
	 */
	private float cornerRadius;

	/**
	 * 补齐后的宽
	 */
	private float minTagWidth;

	/**
	 *补齐后的高
	 */
	private float minTagHeight;

	/**
	 * 上一个 tag 的左边距离
	 */
	private float prevLeft;

	/**
	 * 上一个 tag 的顶边距离
	 */
	private float lastTop;

	/**
	 * 上一个 tag 的宽
	 */
	private float prevWidth;

	/**
	 * tag 文字的尺寸
	 */
	private Paint.FontMetrics fontMetrics;

	/**
	 * Index of the first tag in the row being laid out; only read for centre or right alignment.
	 */
	private int rowStart = 0;
	private int alignment = 0;//0:左;1:中;2:右

	public TagGroupView(Context context) {
		super(context, null);

		readAttributes(null);
	}

	public TagGroupView(Context context, AttributeSet attrs){
		super(context, attrs, 0);

		readAttributes(attrs);
	}

	public TagGroupView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		readAttributes(attrs);
	}

	/**
	 * 读取自定义属性{@code R.styleable.TagGroupView}
	 * @param attrs 属性
	 */
	private void readAttributes(AttributeSet attrs){
		// The literal indexes 0 to 14 below follow the attribute order of
		// R.styleable.TagGroupView; reordering those attributes changes which value each line
		// reads.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TagGroupView);

		//标签布局属性
		horizontalSpacing = a.getDimension(0,
				DensityUtils.dip2px(8.0f));
		verticalSpacing = a.getDimension(1,
				DensityUtils.dip2px(14.0f));
		paddingLeft = a.getDimension(2,
				DensityUtils.dip2px(6.0f));
		paddingRight = a.getDimension(3,
				DensityUtils.dip2px(6.0f));
		paddingTop = a.getDimension(4,
				DensityUtils.dip2px(5.0f));
		paddingBottom = a.getDimension(5,
				DensityUtils.dip2px(5.0f));
		//标签外观属性
		textColor = a.getColor(6, 0xff333333);
		textSize = a.getDimension(7,
				DensityUtils.dip2px(16.0f));
		tagColor = a.getColor(8, 0xffffffff);
		borderColor = a.getColor(9, 0xffdfe3e6);
		borderWidth = a.getDimension(10, 2.0f);
		cornerRadius = a.getDimension(11,
				DensityUtils.dip2px(5.0f));
		minTagWidth = a.getDimension(12,
				DensityUtils.dip2px(25.6f));
		minTagHeight = a.getDimension(13,
				DensityUtils.dip2px(32.0f));
		alignment = a.getInt(14,0);
		a.recycle();

		//初始化画笔
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		// Captured once; Tag.draw uses these for every baseline, while Tag.measureHeight reads
		// fresh metrics from the paint.
		fontMetrics = textPaint.getFontMetrics();

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(tagColor);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Recording the new width first lets layoutTags wrap against it, since it reads
		// getMeasuredWidth.
		setMeasuredDimension(width, getMeasuredHeight());
		int height = layoutTags();
		// layoutTags leaves the cursor fields at the last tag; without this reset the next pass
		// would continue from there.
		resetCursor();

		if (height > 0) {
			setMeasuredDimension(width, height);
		} else {
			// A zero height, as with no tags, falls back to the default View measurement.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 重置游标
	 */
	private void resetCursor() {
		cursorX = 0;
		cursorY = 0;
		tagWidth = 0;
		tagHeight = 0;
		prevLeft = 0;
		prevWidth = 0;
		lastTop = 0;
	}

	/**
	 * 设置标签
	 * @param tagContents 标签文字
	 */
	public void setTags(String[] tagContents) {
		// A null or empty array leaves the current tags unchanged; empty strings are skipped, so
		// the new list may still be empty.
		if (tagContents != null && tagContents.length != 0) {
			tags = new ArrayList<Tag>();
			for (String tagData : tagContents) {
				if (!TextUtils.isEmpty(tagData)) {
					Tag tag = new Tag(tagData);
					tag.minWidth = minTagWidth;
					tag.minHeight = minTagHeight;
					tag.paddingLeft = paddingLeft;
					tag.paddingRight = paddingRight;
					tag.paddingTop = paddingTop;
					tag.paddingBottom = paddingBottom;
					tag.cornerRadius = cornerRadius;
					tag.borderWidth = borderWidth;
					tag.setPaints(textPaint, fillPaint, borderPaint, fontMetrics);
					tags.add(tag);
				}
			}

			// The trial layout also gives every tag its bounds, so a plain redraw suffices when
			// the height is unchanged; otherwise the parent must re-measure.
			if (isHeightChanged()) {
				requestLayout();
			} else {
				postInvalidate();
			}
		}
	}

	/**
	 * 判断高度是否变化
	 * @return true: 高度已改变
	 */
	private boolean isHeightChanged() {
		int newHeight = layoutTags();
		resetCursor();
		return getMeasuredHeight() != newHeight;
	}

	/**
	 * 布局标签
	 * @return 整个布局的高度
	 */
	private int layoutTags() {
		int height = 0;
		if (tags != null) {
			rowStart = 0;
			for (int i = 0; i < tags.size(); ++i) {
				Tag tag = tags.get(i);
				tagWidth = tag.measureWidth();
				tagHeight = tag.measureHeight();
				// Wraps when the tag does not fit after the previous one plus spacing. With width
				// 300, previous tag at 200 of width 60, spacing 8: a 50-wide tag gives 318 > 300
				// and starts a new row at x 0, while a 30-wide tag gives 298 and goes at 268.
				if(prevLeft + prevWidth + tagWidth + horizontalSpacing > getMeasuredWidth()) {
					cursorX = 0;
					// The new row starts below by the wrapping tag's own height plus the vertical
					// spacing.
					cursorY = cursorY + tag.measureHeight() + verticalSpacing;
					// The finished row, rowStart up to i - 1, is shifted using its last tag's
					// right edge: an edge at 260 in a 300 width gives 20 for centre and 40 for
					// right.
					if(alignment == 1 || alignment == 2){
						//每行排版结束后 计算最佳位置
						float bestLeft = 0;
						if(alignment == 1){
							//中间
							bestLeft = (getMeasuredWidth() - prevLeft - prevWidth)/2;
						}else{
							//右侧
							bestLeft = getMeasuredWidth() - prevLeft - prevWidth;
						}
						int endx = i;
						for (int j = rowStart; j < endx; j++) {
							final RectF rowBound = tags.get(j).getBounds();
							RectF _currentBounds = new RectF();
							// A new RectF is passed so setBounds also recomputes the inner border
							// rectangle.
							_currentBounds.set(rowBound.left + bestLeft,rowBound.top,rowBound.right + bestLeft, rowBound.bottom);
							tags.get(j).setBounds(_currentBounds);
						}
						rowStart = endx;
					}
				} else if(i == 0){
					// Only the first tag, when it fits, lands here; after resetCursor this is x 0.
					cursorX = prevLeft + prevWidth;
				} else {
					cursorX = prevLeft + prevWidth + horizontalSpacing;
				}

				tag.width = tagWidth;
				tag.height = tagHeight;
				//该 tag 的边界
				currentBounds = new RectF();
				currentBounds.set(cursorX, cursorY, cursorX + tagWidth, cursorY + tagHeight);
				tag.setBounds(currentBounds);

				prevWidth = tagWidth;
				prevLeft = cursorX;
				lastTop = cursorY;
			}
			//最后一行
			if(alignment == 1 || alignment == 2){
				//每行排版结束后 计算最佳位置
				float bestLeft = 0;
				// The last row never triggers the wrap branch, so it is aligned here from the
				// final tag's right edge.
				if(alignment == 1){
					//中间
					bestLeft = (getMeasuredWidth() - prevLeft - prevWidth)/2;
				}else{
					//右侧
					bestLeft = getMeasuredWidth() - prevLeft - prevWidth;
				}
				int endx = tags.size();
				for (int j = rowStart; j < endx; j++) {
					final RectF rowBound = tags.get(j).getBounds();
					RectF _currentBounds = new RectF();
					_currentBounds.set(rowBound.left + bestLeft,rowBound.top,rowBound.right + bestLeft, rowBound.bottom);
					tags.get(j).setBounds(_currentBounds);
				}
			}
			// Top of the last row plus the last tag's height; with no tags both are 0 after a
			// reset, giving 0.
			height = (int) (lastTop + tagHeight);
		}
		return height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tags != null) {
			for (Tag t : tags) {
				canvas.save();
				// Clipping keeps each tag's fill and border inside its own bounds.
				canvas.clipRect(t.bounds);
				t.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * 该类对应一个标签
	 */
	private static class Tag {

		/**
		 * Each Tag holds copies of the group's sizes taken when setTags ran, plus references to
		 * the shared paints; layoutTags assigns its bounds before it is drawn.
		 */
		private String text;

		private float minWidth;

		private float minHeight;

		/**
		 * 标签宽
		 */
		private float width;

		/**
		 * 标签高
		 */
		private float height;

		/**
		 * 左内边距
		 */
		private float paddingLeft;

		/**
		 * 右内边距
		 */
		private float paddingRight;

		/**
		 * 上内边距
		 */
		private float paddingTop;

		/**
		 * 下内边距
		 */
		private float paddingBottom;

		/**
		 * 圆角半径
		 */
		private float cornerRadius;

		/**
		 * 标签边框的宽
		 */
		private float borderWidth;

		/**
		 * 外边框尺寸
		 */
		private RectF bounds;

		/**
		 * 内边框尺寸
		 */
		private RectF innerBounds;

		/**
		 * 文字画笔
		 */
		private TextPaint textPaint;

		/**
		 * 填充画笔
		 */
		private Paint fillPaint;

		/**
		 * 边框画笔
		 */
		private Paint borderPaint;

		/**
		 * 文字尺寸
		 */
		private Paint.FontMetrics fontMetrics;

		/**
		 * 私有构造方法，只能通过标签组来创建标签
		 * @param text 标签文字
		 */
		private Tag(String text) {
			this.text = text;
		}

		/**
		 * 设置画笔
		 * @param textPaint 文字画笔
		 * @param fillPaint 背景画笔
		 * @param borderPaint 边框画笔
		 * @param fontMetrics 文字尺寸
		 */
		public void setPaints(TextPaint textPaint, Paint fillPaint, Paint borderPaint, Paint.FontMetrics fontMetrics) {
			this.textPaint = textPaint;
			this.fillPaint = fillPaint;
			this.borderPaint = borderPaint;
			this.fontMetrics = fontMetrics;
		}

		/**
		 * 设置标签的位置及范围
		 * @param bounds 标签外边框尺寸
		 */
		public void setBounds(RectF bounds) {
			this.bounds = bounds;
			this.innerBounds = new RectF();
			// The border stroke is centred on its path, so insetting by half the border width
			// keeps it inside bounds: a width of 2 insets 1 on each side.
			this.innerBounds.set(this.bounds.left + borderWidth / 2, this.bounds.top + borderWidth / 2, this.bounds.right - borderWidth / 2, this.bounds.bottom - borderWidth / 2);
		}

		/**
		 * 计算标签宽
		 * @return 标签宽
		 */
		public float measureWidth() {
			// Example: text measuring 40 with padding 6 on each side gives 52, used unless
			// minWidth is larger.
			return Math.max(
					StaticLayout.getDesiredWidth(text, textPaint) + paddingLeft + paddingRight,
					minWidth);
		}

		/**
		 * 计算标签高
		 * @return 标签高
		 */
		public float measureHeight() {
			Paint.FontMetrics f = this.textPaint.getFontMetrics();
			// Rounded-up text height from ascent to descent plus vertical padding, never below
			// minHeight.
			return Math.max((float)(Math.ceil(f.descent - f.ascent) + paddingTop + paddingBottom), minHeight);
		}

		/**
		 * 绘制标签
		 * @param canvas 画布
		 */
		public void draw(Canvas canvas) {
			//绘制标签背景
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
			//绘制标签边框
			canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, borderPaint);
			//计算居中文本绘制基线
			int baseLine = (int)(bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) >> 1;
			// The baseline above is half of (bottom + top) minus half the font's top and bottom
			// extents, which centres the text vertically; centre alignment makes bounds.centerX()
			// the text's horizontal centre.
			textPaint.setTextAlign(Paint.Align.CENTER);
			//绘制文本
			canvas.drawText(text, bounds.centerX(), baseLine, textPaint);
		}

		public RectF getBounds() {
			return bounds;
		}
	}
}
