/*
 * Builds the rows of a video-explanation stage list from HomeworkPassInfo.PassSection items,
 * caching child views in a ViewHolder kept in each row's tag. For every position, getView shows a
 * 1-based serial number and the section name. It then picks between the action text and a status
 * image from the section status, and fills the reward text and icon from the reward type and
 * value.
 */
package com.cyvorio.rc.modules.blockade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.HomeworkPassInfo;
import com.cyvorio.rc.student.pk.R;

/**
 * 视频讲解关卡列表Adapter
 *
 */

public class VideoExplainAdapter extends BaseListAdapter<HomeworkPassInfo.PassSection> {

    /**
     * The application context is handed to the base adapter instead of the given one, so the
     * adapter never receives the caller's own context, such as an activity.
     */
    public VideoExplainAdapter(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a missing row is inflated and looked up; a recycled row takes its holder back from
        // the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_video_explain_item, null);
            viewHolder = new ViewHolder();
            viewHolder.serialNumber = (TextView) view.findViewById(R.id.serial_number);
            viewHolder.describe = (TextView) view.findViewById(R.id.tv_blockade_content_row_describe);
            viewHolder.status = (ImageView) view.findViewById(R.id.status);
            viewHolder.action = (TextView) view.findViewById(R.id.action);
            viewHolder.prizeText = (TextView) view.findViewById(R.id.tv_blockade_content_row_prize_text);
            viewHolder.prizeImg = (ImageView) view.findViewById(R.id.tv_blockade_content_row_prize_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HomeworkPassInfo.PassSection passSection = getItem(i);
        // The serial number comes from the list position, not the item, so position 0 shows "1"
        // and numbering follows list order.
        viewHolder.serialNumber.setText(String.valueOf(i + 1));
        viewHolder.describe.setText(passSection.sectionName);
        // Status 0 shows the action text and hides the status image, and 1 shows the success
        // image. Any other value, negative ones included, shows the lock image. Each branch sets
        // both visibilities, so a recycled row never keeps its earlier state.
        if(passSection.status == 0){
            viewHolder.action.setVisibility(View.VISIBLE);
            viewHolder.status.setVisibility(View.GONE);
        }else if(passSection.status == 1){
            viewHolder.action.setVisibility(View.GONE);
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setImageResource(R.drawable.video_explain_challenge_success);
        }else{
            viewHolder.action.setVisibility(View.GONE);
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setImageResource(R.drawable.video_explain_challenge_lock);
        }
        // Types 1 to 4 select the tip card, answer card, gold coin and stamina card labels, each
        // followed by "+" and the reward value; type 3 with value 20 shows "金币+20". Other types
        // match no case, so both prize views keep what the row showed before.
        switch (passSection.rewardType){
            case 1:
                viewHolder.prizeText.setText("提示卡+"+passSection.rewardValue);
                viewHolder.prizeImg.setImageResource(R.drawable.icon_tips);
                break;
            case 2:
                viewHolder.prizeImg.setImageResource(R.drawable.icon_answer);
                viewHolder.prizeText.setText("答案卡+"+passSection.rewardValue);
                break;
            case 3:
                viewHolder.prizeImg.setImageResource(R.drawable.goldcoin_small_icon);
                viewHolder.prizeText.setText("金币+"+passSection.rewardValue);
                break;
            case 4:
                viewHolder.prizeImg.setImageResource(R.drawable.science_power_card);
                viewHolder.prizeText.setText("体力卡+"+passSection.rewardValue);
                break;
        }
        return view;
    }

    /**
     * Holds the row's child views so the lookups happen only when the row is inflated.
     */
    private class ViewHolder {
        public TextView serialNumber;
        public TextView describe;
        public ImageView status;
        public TextView action;
        public TextView prizeText;
        public ImageView prizeImg;
    }
}
