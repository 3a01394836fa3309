/*
 * Collapsible text block: it inflates a layout holding the text, an expand bar, an icon and a top
 * image, styles the text from XML attributes, and after the first layout clamps the height to
 * maxLines lines. Once the text reaches that limit, a click anywhere on the view toggles between
 * full and clamped height with a 350 ms height animation, a rotating icon and a new label. The
 * expand bar is shown only when there are more lines than maxLines.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.student.pk.R;

public class ExpandTextView extends RelativeLayout {

    /**
     * Fallbacks for absent attributes; defaultTextSize passes through getDimensionPixelSize and is
     * applied in pixel units, so it means 12 px.
     */
    public int defaultTextColor = 0xFF000000;
    public int defaultTextSize = 12;
    public int defaultMaxLines = 3;

    protected float textSize;
    protected int maxLines;
    protected String text;

    protected RelativeLayout rootLayout;
    protected TextView contentText;
    protected RelativeLayout expandLayout;
    protected TextView expandText;
    protected ImageView expandIcon;
    protected ImageView topBg;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews must run first, because readAttributes calls setupText, which writes into
        // contentText.
        initViews();
        readAttributes(context, attrs);
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        // Entries are read by index: 0 text size, 1 colour, 2 max lines, 3 text.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextStyle);
        int textColor = attr.getColor(1, defaultTextColor);
        textSize = attr.getDimensionPixelSize(0, defaultTextSize);
        maxLines = attr.getInt(2, defaultMaxLines);
        text = attr.getString(3);
        setupText(textColor, textSize, maxLines, text);
        attr.recycle();
    }

    protected void initViews() {
        rootLayout = (RelativeLayout) View.inflate(getContext(), R.layout.layout_text_expand, null);
        contentText = (TextView) rootLayout.findViewById(R.id.content_text);
        expandLayout = (RelativeLayout) rootLayout.findViewById(R.id.expand_layout);
        expandText = (TextView) rootLayout.findViewById(R.id.expand_text);
        expandIcon = (ImageView) rootLayout.findViewById(R.id.expand_icon);
        topBg = (ImageView) rootLayout.findViewById(R.id.top_bg);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootLayout, layoutParams);
    }

    protected void setupText(final int textColor, float textSize, final int maxLines, String text) {
        contentText.setTextColor(textColor);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentText.setText(text);
        contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on first call, so the height is clamped once per setupText, after layout
                // has made getLineCount valid. With line height 40 and maxLines 3, two lines give
                // 80 px; three or more give 120 px and bind the toggle.
                contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (contentText.getLineCount() < maxLines) {
                    contentText.setHeight(contentText.getLineHeight() * contentText.getLineCount());
                } else {
                    contentText.setHeight(contentText.getLineHeight() * maxLines);
                    bindExpandListener();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the pending layout; unlike the clamp above, only
                // strictly more than maxLines lines show the expand bar.
                int visibility = contentText.getLineCount() > maxLines ?
                        View.VISIBLE : View.GONE;
                expandLayout.setVisibility(visibility);
            }
        });
    }

    protected void bindExpandListener() {
        setOnClickListener(new OnClickListener() {

            // Toggle state lives in this listener; a new binding starts collapsed.
            boolean expanded;

            @Override
            public void onClick(View v) {
                expanded = !expanded;
                contentText.clearAnimation();
                final int deltaValue;
                // Starting from the current height after clearing any running animation lets a
                // click mid-animation reverse from where the text is. With line height 40, 6 lines
                // and maxLines 3, expanding from 120 gives delta 120, ending at 240; collapsing
                // from 240 gives -120.
                final int startValue = contentText.getHeight();
                if (expanded) {
                    deltaValue = contentText.getLineHeight() * contentText.getLineCount() - startValue;
                    RotateAnimation animation = new RotateAnimation(0, 180,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    topBg.setVisibility(View.INVISIBLE);
                    expandIcon.startAnimation(animation);
                    expandText.setText("收起");
                } else {
                    deltaValue = contentText.getLineHeight() * maxLines - startValue;
                    RotateAnimation animation = new RotateAnimation(180, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    topBg.setVisibility(View.VISIBLE);
                    expandIcon.startAnimation(animation);
                    expandText.setText("展开全部");
                }
                // Sets the height each frame from startValue toward startValue + deltaValue as
                // interpolatedTime runs to 1, over the same 350 ms as the icon rotation.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        contentText.setHeight((int) (startValue + deltaValue * interpolatedTime));
                    }
                };
                animation.setDuration(350);
                contentText.startAnimation(animation);
            }
        });
    }

    public TextView getTextView() {
        return contentText;
    }

    public void setText(CharSequence text) {
        // Re-runs setupText with the current colour, the current pixel size and the attribute
        // maxLines, registering a fresh height clamp and expand check for the text set right
        // after.
        setupText(contentText.getCurrentTextColor(), contentText.getTextSize(), maxLines, null);
        contentText.setText(text);
    }
}
