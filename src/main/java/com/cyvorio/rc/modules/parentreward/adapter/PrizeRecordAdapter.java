/*
 * Binds parent-reward record items to list rows. getView reuses rows through a view holder stored
 * in each row's tag. RecordViewHolder.bind then sets every view in a row from one RecordItem: an
 * optional date header, the card height and strips chosen by the item's position field, the card
 * art chosen by cardType, and the subject, time and role text.
 */
package com.cyvorio.rc.modules.parentreward.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.IntegralRecordInfo;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class PrizeRecordAdapter extends BaseListAdapter<IntegralRecordInfo.RecordItem> {

    /**
     * Card heights in pixels, converted once in the constructor from 172, 159 and 146 dp so that
     * bind only has to assign them.
     */
    private int tallHeight;
    private int mediumHeight;
    private int shortHeight;

    public PrizeRecordAdapter(Context context) {
        super(context);
        tallHeight = DensityUtils.dip2px(172.0F);
        mediumHeight = DensityUtils.dip2px(159.0F);
        shortHeight = DensityUtils.dip2px(146.0F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = null;
        // A new row gets a holder stored as its tag, and a recycled row returns the holder it
        // already carries, so the findViewById lookups run once per row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_prize_recode, null);
            holder =  new RecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder)convertView.getTag();
        }
        holder.bind(this.getItem(position));
        return convertView;
    }

    private class RecordViewHolder {
        private TextView dateText;
        private ImageView cardImage;
        private ViewGroup cardLayout;
        private TextView subjectText;
        private TextView timeGiveText;
        private TextView timeGetText;
        private TextView prizeRoleText;
        private View topStrip;
        private View bottomStrip;

        private RecordViewHolder(View convertView) {
            dateText = (TextView)convertView.findViewById(R.id.text_date);
            cardImage = (ImageView)convertView.findViewById(R.id.image_card);
            topStrip = convertView.findViewById(R.id.layout_top_strip);
            bottomStrip = convertView.findViewById(R.id.layout_bottom_strip);
            subjectText = (TextView)convertView.findViewById(R.id.text_subject);
            timeGiveText = (TextView)convertView.findViewById(R.id.text_time_give);
            prizeRoleText = (TextView)convertView.findViewById(R.id.text_prize_role);
            timeGetText = (TextView)convertView.findViewById(R.id.text_time_get);
            cardLayout = (ViewGroup)convertView.findViewById(R.id.layout_item_card);
        }

        public void bind(IntegralRecordInfo.RecordItem item) {
            // Only items flagged isFirst show their date. Other items hide the header, so a
            // recycled row never keeps an old date.
            if (item.isFirst) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(item.date);
            } else {
                dateText.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams params = cardLayout.getLayoutParams();
            // Every branch sets the height and both strips, because a recycled row arrives with
            // the previous item's layout. Position 0 gives a short card with no strips, 1 a medium
            // card with the bottom strip, and 2 a tall card with both strips. Any other value,
            // such as 3, gives a medium card with the top strip only.
            if (item.position == 0) {
                params.height = shortHeight;
                topStrip.setVisibility(View.GONE);
                bottomStrip.setVisibility(View.GONE);
            } else if (item.position == 1) {
                params.height = mediumHeight;
                topStrip.setVisibility(View.GONE);
                bottomStrip.setVisibility(View.VISIBLE);
            } else if (item.position == 2) {
                params.height = tallHeight;
                topStrip.setVisibility(View.VISIBLE);
                bottomStrip.setVisibility(View.VISIBLE);
            } else {
                params.height = mediumHeight;
                topStrip.setVisibility(View.VISIBLE);
                bottomStrip.setVisibility(View.GONE);
            }
            // Assigning the params again makes the view lay itself out with the new height.
            cardLayout.setLayoutParams(params);

            // cardType 1 to 4 each pick their own background, and any other value falls back to
            // the type 1 art.
            if (item.cardType == 1) {
                cardImage.setBackgroundResource(R.drawable.parent_prize_cardtype1);
            } else if (item.cardType == 2) {
                cardImage.setBackgroundResource(R.drawable.parent_prize_cardtype2);
            } else if (item.cardType == 3) {
                cardImage.setBackgroundResource(R.drawable.parent_prize_cardtype3);
            } else if (item.cardType == 4) {
                cardImage.setBackgroundResource(R.drawable.parent_prize_cardtype_exercise);
            } else
                cardImage.setBackgroundResource(R.drawable.parent_prize_cardtype1);

            subjectText.setText(item.subject);
            timeGiveText.setText(item.parentGiveTime);
            timeGetText.setText(item.studentGetTime);
            // The role code is shown as the name that AppUtils.getRoleName returns for it.
            prizeRoleText.setText(AppUtils.getRoleName(item.role));
        }
    }
}
