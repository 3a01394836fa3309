/*
 * A home-screen module tile that shows an image chosen from the item's index, a subtitle, and
 * forwards image taps to a listener. bindViews must run after the children are inflated and before
 * bindItem, and setSubjectType should come before bindItem because index 1 chooses its image by
 * subject.
 */
package com.cyvorio.exercise;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.exercise.math.ModuleAdapter;
import com.cyvorio.exercise.model.HomeResponse;

public class ModuleItemView extends FrameLayout {
    private TextView subTitleView;
    private LottieAnimationView animationView;
    private FrameLayout tagLayout;
    /**
     * Defaults to 1, so index-1 items show the math image unless the subject is set.
     */
    private int subjectType = 1;
    private ModuleAdapter.ModuleClickListener clickItemListener;
    private Handler handler;

    public ModuleItemView(@NonNull Context context) {
        super(context);
    }

    public ModuleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ModuleItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views; until this runs, bindItem would hit null fields.
     */
    public void bindViews(){
        animationView = findViewById(R.id.img_item);
        subTitleView = findViewById(R.id.sub_title);
        tagLayout = findViewById(R.id.tag_layout);
    }


    public void bindItem(final HomeResponse.ModuleItem item) {

        // Index 1 uses subject 1, 2 or 3 for math, Chinese or English; other subjects and indexes
        // other than 1, 3, -1 and 4 leave the previous image in place.
        if(item.index ==1) {
            switch (subjectType){
                case 1:
                    animationView.setImageResource(R.drawable.math_basic);
                    break;
                case 2:
                    animationView.setImageResource(R.drawable.chinese_basic);
                    break;
                case 3:
                    animationView.setImageResource(R.drawable.english_basic);
                    break;

            }
        }else if(item.index == 3){
            animationView.setImageResource(R.drawable.math_video_explain);
        }else if(item.index == -1){
            animationView.setImageResource(R.drawable.math_comingsoon);
        }else if(item.index == 4){
            animationView.setImageResource(R.drawable.math_vertical);
        }



        // The subtitle is always replaced, even when the image is not.
        subTitleView.setText(item.subtitle);

        // Each bind installs a new listener capturing the current item, so a reused tile reports
        // its latest item.
        animationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClickItemListener must have been called before the image is tapped.
                clickItemListener.clickItem(item);
            }
        });

    }

    public void setClickItemListener(ModuleAdapter.ModuleClickListener listener){
        clickItemListener = listener;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }
}
