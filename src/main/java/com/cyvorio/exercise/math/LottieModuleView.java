/*
 * Card view for one module item that shows its subtitle, a subject background and a Lottie
 * animation. The animation is chosen by subject and by whether the item has errors. The
 * constructors do not look up child views, so initViews must run before bindItem. setSubjectType
 * must also be called before bindItem for the chosen subject to take effect. Clicks on the
 * background go to the listener set through setClickItemListener.
 */
package com.cyvorio.exercise.math;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.model.HomeResponse;

public class LottieModuleView extends RelativeLayout{
    private TextView subTitleView;

    private LottieAnimationView lottieView;

    private ImageView bgView;

    private ModuleAdapter.ModuleClickListener clickListener;

    //学科类型：1数学 2语文 3英语
    private int subjectType=1;

    public LottieModuleView(Context context) {
        super(context);
    }

    public LottieModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews(){
        subTitleView= (TextView) findViewById(R.id.sub_title);
        lottieView= (LottieAnimationView) findViewById(R.id.lottie_1);
        bgView=(ImageView) findViewById(R.id.img_bg);
    }

    public void bindItem(final HomeResponse.ModuleItem item){

        subTitleView.setText(item.subtitle);

        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so a click before setClickItemListener has run
                // throws a NullPointerException.
                clickListener.clickItem(item);
            }
        });

        String assets_json="";
        String assets_img="";
        // Each subject sets its own background, then an errorNum above 0 picks the has_wrong
        // animation. For example, subject 2 with errorNum 3 loads chinese_has_wrong/weary.json,
        // while errorNum 0 loads chinese_all_correct/normal.json. A subject type outside 1 to 3
        // leaves the background untouched.
        switch (subjectType){
            case 1:
               bgView.setImageResource(R.drawable.exercise_math_correct_bg);
                if(item.errorNum>0) {
                    assets_json = "exercise/correctsecondary/math_has_wrong/weary.json";
                    assets_img = "exercise/correctsecondary/math_has_wrong/images";
                }else{
                    assets_json = "exercise/correctsecondary/math_all_correct/correct.json";
                    assets_img = "exercise/correctsecondary/math_all_correct/images";
                }
                break;
            case 2:
                bgView.setImageResource(R.drawable.exercise_chinese_correct_bg);
                if(item.errorNum>0) {
                    assets_json = "exercise/correctsecondary/chinese_has_wrong/weary.json";
                    assets_img = "exercise/correctsecondary/chinese_has_wrong/images";
                }else{
                    assets_json = "exercise/correctsecondary/chinese_all_correct/normal.json";
                    assets_img = "exercise/correctsecondary/chinese_all_correct/images";
                }
                break;
            case 3:
                bgView.setImageResource(R.drawable.exercise_english_correct_bg);
                if(item.errorNum>0) {
                    assets_json = "exercise/correctsecondary/english_has_wrong/weary.json";
                    assets_img = "exercise/correctsecondary/english_has_wrong/images";
                }else{
                    assets_json = "exercise/correctsecondary/english_all_correct/normal.json";
                    assets_img = "exercise/correctsecondary/english_all_correct/images";
                }
                break;
        }
        // The image assets folder is paired with the animation JSON, so the images that animation
        // references resolve from the matching directory.
        lottieView.setAnimation(assets_json);
        lottieView.setImageAssetsFolder(assets_img);
        lottieView.playAnimation();
    }

    public void setClickItemListener(ModuleAdapter.ModuleClickListener clickItemListener){
        this.clickListener=clickItemListener;
    }

    public void setSubjectType(int type){
        subjectType=type;
    }


    /**
     * stopAnimation and playAnimation let the owner pause and resume the animation without
     * rebinding the item.
     */
    public void stopAnimation(){
        lottieView.cancelAnimation();
    }

    public void playAnimation(){
        lottieView.playAnimation();
    }

}
