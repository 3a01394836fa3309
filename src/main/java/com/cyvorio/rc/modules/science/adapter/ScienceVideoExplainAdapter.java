/*
 * Renders the levels of an online science video section as themed list rows. The constructor
 * resolves colors, a lock image path and three rounded backgrounds from the ScienceTheme once, and
 * getView reuses them on every row. getView picks the outer background by whether the row is the
 * last one, sets the status image and action visibility from the level's status, and hands the
 * reward icon and label to bindReward. Rows are recycled through a holder stored in the view tag.
 */
package com.cyvorio.rc.modules.science.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.OnlineScienceVideoExplainInfo;
import com.cyvorio.rc.modules.science.ScienceTheme;
import com.cyvorio.rc.student.pk.R;

public class ScienceVideoExplainAdapter extends SingleTypeAdapter<OnlineScienceVideoExplainInfo.SectionLevel> {

    /**
     * Built once per adapter, so every row's views receive these same Drawable instances.
     */
    private Drawable cellBackground;
    private Drawable normalBackground;
    private Drawable lastBackground;
    private String lockUrl;
    private int indexColor;
    private int rewardTextColor;

    public ScienceVideoExplainAdapter(Context context, ScienceTheme theme) {
        // The application context, not the caller's context, is handed to the base adapter.
        super(context.getApplicationContext());
        lockUrl = theme.getImagePath("science_detail_lock.png");
        indexColor = theme.getColor("mapLevelIndexColor");
        rewardTextColor = theme.getColor("mapLevelRewardTextColor");
        // The normal and last backgrounds use the same color key and differ only in their last
        // numeric argument, 0 versus 5. This lets the final row's frame end differently from the
        // rows above it.
        cellBackground =
                theme.createRoundedBackground("mapLevelCellBgColor", 5, 5);
        normalBackground =
                theme.createRoundedBackground("mapLevelRoundCornerBgColor", 0, 0);
        lastBackground =
                theme.createRoundedBackground("mapLevelRoundCornerBgColor", 0, 5);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExplainViewHolder vh = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_science_video_explain_item, null);
            vh = new ExplainViewHolder();
            vh.innerBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg_inner);
            vh.outerBg = (FrameLayout) convertView.findViewById(R.id.fl_bg_outter);
            vh.describe = (TextView) convertView.findViewById(R.id.tv_blockade_content_row_describe);
            vh.status = (ImageView) convertView.findViewById(R.id.iv_status);
            vh.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            vh.timeText = (TextView) convertView.findViewById(R.id.tv_time_text);
            vh.rewardLayout = (LinearLayout) convertView.findViewById(R.id.ll_reward);
            vh.rewardIcon = (ImageView) convertView.findViewById(R.id.iv_reward);
            vh.rewardValue = (TextView) convertView.findViewById(com.cyvorio.exercise.R.id.tv_reward);
            vh.rewardText = (TextView) convertView.findViewById(R.id.tv_reward_text);
            vh.action = (TextView) convertView.findViewById(R.id.tv_action);
            convertView.setTag(vh);
        } else {
            vh = (ExplainViewHolder) convertView.getTag();
        }

        // Only the final row gets lastBackground; for example, with 5 items that is position 4.
        // Both branches set a drawable because a recycled view may have been the last row before.
        if (position == getCount() - 1) {
            vh.outerBg.setBackgroundDrawable(lastBackground);
        } else {
            vh.outerBg.setBackgroundDrawable(normalBackground);
        }
        // The inner background and the theme text colors do not depend on position, yet they are
        // reapplied on every bind.
        vh.innerBg.setBackgroundDrawable(cellBackground);
        vh.timeText.setTextColor(rewardTextColor);
        vh.rewardValue.setTextColor(rewardTextColor);
        vh.rewardText.setTextColor(rewardTextColor);

        OnlineScienceVideoExplainInfo.SectionLevel item = getItem(position);
        vh.describe.setText(item.sectionName);
        // Status 1 shows the action text and hides the status image. Every other status hides the
        // action and shows the status image. All branches show the reward row, hide the time row
        // and call bindReward.
        if (item.status == 1) {
            vh.status.setVisibility(View.GONE);
            vh.action.setVisibility(View.VISIBLE);
            vh.rewardLayout.setVisibility(View.VISIBLE);
            vh.timeLayout.setVisibility(View.GONE);
            bindReward(vh, item);
        } else if (item.status == 2) {
            //已解锁
            vh.status.setVisibility(View.VISIBLE);
            vh.action.setVisibility(View.GONE);
            vh.status.setImageResource(R.drawable.science_star);
            vh.rewardLayout.setVisibility(View.VISIBLE);
            vh.timeLayout.setVisibility(View.GONE);
            bindReward(vh, item);
        } else {
            //未解锁
            vh.status.setVisibility(View.VISIBLE);
            vh.action.setVisibility(View.GONE);
            // Loads the theme's lock image, with the bundled lock drawable as the placeholder.
            ImageLoader.getInstance().loadImage(lockUrl, vh.status, R.drawable.science_animal_or_plant_lock);
            vh.rewardLayout.setVisibility(View.VISIBLE);
            vh.timeLayout.setVisibility(View.GONE);
            vh.timeLayout.setVisibility(View.GONE);
            bindReward(vh, item);
        }

        return convertView;
    }

    /**
     * Sets the reward icon and label from rewardType and rewardCount. Only types 3, 4 and 5 are
     * handled. Any other type leaves the icon and text untouched, which on a recycled row means
     * the previous level's reward stays visible.
     */
    private void bindReward(ExplainViewHolder vh, OnlineScienceVideoExplainInfo.SectionLevel item) {
        switch (item.rewardType) {
            case 3:
                vh.rewardIcon.setImageResource(R.drawable.science_gold);
                // The label is a fixed prefix followed by the count; for example, rewardCount 20
                // gives the prefix plus "20".
                vh.rewardText.setText("金币+" + item.rewardCount);
                break;
            case 4:
                vh.rewardIcon.setImageResource(R.drawable.science_power_card);
                vh.rewardText.setText("体力卡+" + item.rewardCount);
                break;
            case 5:
                vh.rewardIcon.setImageResource(R.drawable.science_icon_cartoon);
                vh.rewardText.setText("漫画卡+" + item.rewardCount);
                break;
        }
    }

    /**
     * Declared static, so the holders carry no reference to the adapter.
     */
    private static class ExplainViewHolder {
        public RelativeLayout innerBg;
        public FrameLayout outerBg;
        public TextView describe;
        public ImageView status;
        public LinearLayout timeLayout;
        public TextView timeText;
        public LinearLayout rewardLayout;
        public ImageView rewardIcon;
        public TextView rewardValue;
        public TextView rewardText;
        public TextView action;
    }
}
