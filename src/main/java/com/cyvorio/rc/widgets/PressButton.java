/*
 * A button drawn as two stacked image layers: a back thickness layer and a front face. Touching
 * slides the face down by pressOffset, and releasing or cancelling slides it back. Only the
 * two-argument constructor reads the styled attributes and builds the layers. The button must
 * therefore be created through that constructor before setImgUrl or touch handling is used.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 可按下和弹起的按钮控件
 */
public class PressButton extends FrameLayout {

    private View backImage;             // 按钮背景
    private ImageView frontImage;       // 上层按钮
    private Context context;            // 上下文

    private String imgUrl;
    private int frontResId;             // 按钮正面图片资源
    private int backResId;              // 按钮背面厚度背景资源
    private int translateMode;          // 按钮移动模式
    private int iconMode;               // 按钮icon模式
    private float pressOffset;          // 按钮点击位移

    public PressButton(Context context) {
        super(context);
        this.context = context;
    }

    public PressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attributes are read by index within the PressButton styleable: 0 front drawable, 1 back
        // drawable, 2 translate mode, 3 icon mode and 5 press offset. Index 4 is not read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressButton);
        frontResId = a.getResourceId(0, 0);
        backResId = a.getResourceId(1,0);
        translateMode = a.getInt(2,0);
        iconMode = a.getInt(3, 0);
        pressOffset = a.getDimension(5,0.0F);
        // recycle hands the TypedArray back to the framework, so every value has to be read before
        // this call.
        a.recycle();

        // initViews runs last because it depends on the resource ids and pressOffset read above.
        initViews();
    }

    public PressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    private void initViews(){
        FrameLayout.LayoutParams layoutParamsBack = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams layoutParamsFront = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        backImage = new ImageView(context);
        frontImage = new ImageView(context);

        backImage.setBackgroundResource(backResId);
        frontImage.setBackgroundResource(frontResId);

        // The params are crossed over. The back layer gets the params with topMargin, so it sits
        // pressOffset lower. The front layer gets the params with bottomMargin, so it ends
        // pressOffset higher. Translating the front down by pressOffset then lines its top up with
        // the back's top.
        layoutParamsBack.bottomMargin = (int) pressOffset;
        // Padding is 10 pixels on every side, whatever the screen density, and insets the front
        // image within its background.
        frontImage.setPadding(10, 10, 10, 10);
        layoutParamsFront.topMargin = (int) pressOffset;
        backImage.setLayoutParams(layoutParamsFront);
        frontImage.setLayoutParams(layoutParamsBack);

        // The back is added first, so it is drawn under the front in FrameLayout's child order.
        addView(backImage);
        addView(frontImage);
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // The front image is loaded with 6dp converted to pixels passed for its rounded corners.
        ImageLoader.getInstance().loadImage(this.imgUrl,
                new RoundedImageDisplayer(frontImage, DensityUtils.dip2px(6.0F)), 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("jdoe", "ACTION_DOWN");
                pressDown();
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("jdoe", "ACTION_UP");
                pressUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.d("jdoe", "ACTION_CANCEL");
                pressUp();
                break;
            default:
                break;
        }
        // Returns true for every action, including those the switch ignores, so the whole
        // down-to-up gesture keeps coming to this view.
        return true;
    }

    /**
     * 手指按下按钮向下移动动画
     */
    private void pressDown(){

        AnimatorSet buttonUpIconSet = new AnimatorSet();
        // Animates to an absolute translationY of pressOffset, so repeated downs do not push the
        // face further. Each call creates a new 100 ms animator.
        buttonUpIconSet.playTogether(ObjectAnimator.ofFloat(frontImage, "translationY", pressOffset));

        buttonUpIconSet.setDuration(100L);
        buttonUpIconSet.setInterpolator(new DecelerateInterpolator());
        buttonUpIconSet.start();
    }

    /**
     * 手指松开按钮向上移动动画
     */
    private void pressUp(){

        AnimatorSet buttonUpIconSet = new AnimatorSet();
        // Animates back to 0, the laid-out position. This runs on release and on cancel alike.
        buttonUpIconSet.playTogether(ObjectAnimator.ofFloat(frontImage, "translationY", 0.0f));

        buttonUpIconSet.setDuration(100L);
        buttonUpIconSet.setInterpolator(new DecelerateInterpolator());
        buttonUpIconSet.start();
    }
}
