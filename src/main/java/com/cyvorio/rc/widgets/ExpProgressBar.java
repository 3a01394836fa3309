/*
 * Shows an ability's experience bar with a text line and a lock icon, all inflated from
 * layout_exp_progress. setExpData reads an AbilityCardInfo, stores its current and total
 * experience, and maps the card to one of three states. setExpProgressState then draws that state:
 * 0 is locked, 1 is in progress, 2 is full level. Each state sets only the views it needs and
 * leaves the others as they were.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AbilityCardInfo;
import com.cyvorio.rc.student.pk.R;

/***
 * 能力经验条
 */
public class ExpProgressBar extends RelativeLayout {

    private RoundCornerProgressBar progressBar;

    private TextView expText;

    private ImageView lockIcon;

    private int currentExp, maxExp;

    public ExpProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public ExpProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ExpProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_exp_progress, this);
        lockIcon = view.findViewById(R.id.iv_lock);
        expText = view.findViewById(R.id.tv_ability_exp);
        progressBar = view.findViewById(R.id.pb_level);
    }

    public void setExpData(AbilityCardInfo abilityCardInfo) {
        currentExp = abilityCardInfo.current;
        maxExp = abilityCardInfo.total;
        //未解锁状态
        int state;
        // The checks run in order, so a card of type -1 counts as locked even when its level
        // numbers are full.
        if (abilityCardInfo.type == -1) {
            state = 0;
        }
        //已满级状态
        else if (abilityCardInfo.level >= abilityCardInfo.levelTotal && abilityCardInfo.current >= abilityCardInfo.total) {
            // Full level needs both level at or past levelTotal and current at or past total;
            // level 5 of 5 with 80/100 still shows progress.
            state = 2;
        } else {
            state = 1;
        }
        setExpProgressState(state);
    }

    public void setExpProgressState(int state) {
        switch (state) {
            case 0://未解锁
                lockIcon.setVisibility(VISIBLE);
                expText.setText("还未解锁该能力");
                expText.setTextColor(0x80ffffff);
                break;
            case 1://正在升级状态
                // Uses the values stored by setExpData; if state 1 is set before any data, the
                // fields are still 0 and the text reads 0/0.
                setProgress(currentExp, maxExp);
                break;
            case 2://满级状态
                expText.setText("满级啦");
                Drawable rightIdrawable = getResources().getDrawable(R.drawable.round_white);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to 3
                // dp square first; the same drawable goes on both sides of the text.
                rightIdrawable.setBounds(0, 0, DensityUtils.dip2px(3), DensityUtils.dip2px(3));
                expText.setCompoundDrawables(rightIdrawable, null, rightIdrawable, null);
                expText.setCompoundDrawablePadding(DensityUtils.dip2px(3));

                // A max and a secondary progress of 100 fill the bar whatever values it held
                // before.
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
                progressBar.setProgressBackgroundColor(0xffffd111);
                break;
            default:
                break;
        }
    }

    public void setProgress(int progress, int max) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // The label shows the raw numbers, so 30 of 100 becomes "30/100".
        expText.setText(progress + "/" + max);
    }

}
