/*
 * Supplies reward card images from a list of RewardCardModel and offers index lookups over that
 * list. setCards replaces the list. getView reuses rows through a holder stored in each row's tag
 * and shows each card's image chosen by status, type and cardType. findFirstPendingIndex and
 * findLastRewardedIndex locate where the status-0 cards begin, and both return 0 for a null or
 * empty list.
 */
package com.cyvorio.rc.modules.parentreward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class RewardCardAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied. It stays null until setCards is called, and
     * getCount treats null as empty.
     */
    private List<RewardCardModel> cards;
    private Context context;

    public RewardCardAdapter(Context context) {
        this.context = context;
    }

    public void setCards(List<RewardCardModel> cards) {
        this.cards = cards;

        // The result is discarded.
        getFirstPendingIndex();
    }

    private int getFirstPendingIndex() {

        return findFirstPendingIndex();
    }

    /**
     * 查找第一条处于 pending 状态的 RewardCardModel
     */
    public int findFirstPendingIndex() {
        // A null list and a list with no status-0 card both give 0. That is the same result as
        // when the first card is status 0, so 0 alone can't tell these cases apart.
        for (int i = 0; cards != null && i < cards.size(); i++) {
            if (cards.get(i).getStatus() == 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * cards 中 rewarded 状态的项的最后一项的 index
     */
    public int findLastRewardedIndex() {
        // Index just before the first pending card, floored at 0. For example, first pending at 3
        // gives 2, and first pending at 0 or 1 gives 0. With no pending card it is the last index.
        int i = findFirstPendingIndex() - 1;
        // Resolves that ambiguity. i is -1 only when the first-pending lookup gave 0, and a
        // non-zero status on card 0 then means no card has status 0. The getCount() > 0 check
        // keeps cards.get(0) from running on a null or empty list.
        if (i < 0 && getCount() > 0 && cards.get(0).getStatus() != 0) {
            i = cards.size() - 1;
        }
        if (i <= 0){
            return 0;
        }
        return i;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardCardHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_rewarded_card_item, null);
            holder = new RewardCardHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RewardCardHolder) convertView.getTag();
        }

        holder.showCard(position);
        return convertView;
    }

    class RewardCardHolder {
        ImageView cardImage;
        public RewardCardHolder(View v) {
            cardImage = (ImageView) v.findViewById(R.id.id_rewarded_card_img);
        }

        void showCard(int position) {
            // Rows are only requested when getCount is above 0, which requires cards to be
            // non-null.
            RewardCardModel card = cards.get(position);
            int imgRes;

            // For status 1, type 1 cards pick their image by cardType: 1, 2 and 3 map to images
            // _1, _3 and _5, 4 maps to the exercise image, and any other value maps to _1. Other
            // types use the special image. Any other status shows the default placeholder for type
            // 1 or the special default for other types.
            if (card.getStatus() == 1) {

                if (card.getType() == 1) {
                    switch (card.getCardType()) {
                        case 1:
                            imgRes = R.mipmap.rewarded_card_1;
                            break;

                        case 2:
                            imgRes = R.mipmap.rewarded_card_3;
                            break;

                        case 3:
                            imgRes = R.mipmap.rewarded_card_5;
                            break;

                        case 4:
                            imgRes = R.mipmap.rewarded_card_exercise;
                            break;

                        default:
                            imgRes = R.mipmap.rewarded_card_1;
                            break;
                    }
                } else {

                    imgRes = R.mipmap.rewarded_card_special;
                }

            } else {
                if (card.getType() == 1) {
                    imgRes = R.mipmap.rewarded_card_default;
                } else {
                    imgRes = R.mipmap.rewarded_card_special_default;
                }
            }

            this.cardImage.setImageResource(imgRes);
        }

    }
}
