/*
 * Feeds a RecyclerView with one tile per SubjectReward: a subject button, a card image and a count
 * badge. setSubjectRewards and setItemClickListener store their arguments by reference, and bind
 * reads both at bind time. onBindViewHolder delegates to UnrewardViewHolder.bind, which reattaches
 * the click handler, shows the count when a subject holds two or more cards, and picks the label
 * and background by subject code. Subjects 0 to 2 draw their card through showCardImage, and other
 * codes use the locked art from showLockedCardImage.
 */
package com.cyvorio.rc.modules.parentreward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.modules.parentreward.beans.SubjectReward;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class UnrewardListAdapter extends RecyclerView.Adapter<UnrewardListAdapter.UnrewardViewHolder> {

    /**
     * Read at bind time and by getItemCount, which counts null as zero items.
     */
    private List<SubjectReward> subjectRewards;

    private Context context;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public UnrewardListAdapter(Context context) {
        this.context = context;
    }

    public void setSubjectRewards(List<SubjectReward> subjects) {
        this.subjectRewards = subjects;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public UnrewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_unreward_list_item, null);

        return new UnrewardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UnrewardViewHolder unrewardViewHolder, int position) {

        unrewardViewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return subjectRewards == null ? 0 : subjectRewards.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

     class UnrewardViewHolder extends RecyclerView.ViewHolder{

        ImageView cardImage;
        Button  subjectButton;
        TextView countText;

        public UnrewardViewHolder(View v) {
            super(v);
            cardImage = (ImageView) v.findViewById(R.id.unreward_item_img);
            subjectButton = (Button) v.findViewById(R.id.unreward_item_subject);
            countText = (TextView) v.findViewById(R.id.unreward_item_count);
        }

        void bind(final int position) {

            // A new listener is set on every bind and captures this bind's position, so a recycled
            // holder reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemView, position);
                    }
                }
            });

            SubjectReward subject = subjectRewards.get(position);
            List<RewardCardModel> cards = subject.getCards();
            // The badge shows only for groups: three cards show "3", while a single card or a null
            // list hides it.
            if (cards != null && cards.size() >= 2) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(cards.size() + "");
            } else {
                countText.setVisibility(View.GONE);
            }

            // Codes 0, 1 and 2 each get their own label on the unlocked background. Any other code
            // shows the not-issued label, the locked background and the locked card art.
            switch (subject.getSubject()) {
                case 0:
                    this.subjectButton.setText("数学作业");
                    this.subjectButton.setBackgroundResource(R.mipmap.bg_unreward_subject);

                    showCardImage(cardImage, cards);

                    break;

                case 1:
                    this.subjectButton.setText("语文作业");
                    this.subjectButton.setBackgroundResource(R.mipmap.bg_unreward_subject);

                    showCardImage(cardImage, cards);

                    break;

                case 2:
                    this.subjectButton.setText("英语作业");
                    this.subjectButton.setBackgroundResource(R.mipmap.bg_unreward_subject);
                    showCardImage(cardImage, cards);

                    break;

                default:
                    this.subjectButton.setText("未发放");
                    this.subjectButton.setBackgroundResource(R.mipmap.bg_unreward_locked);
                    showLockedCardImage(cardImage, cards);
                    break;
            }

        }

        void showCardImage(ImageView cardImageView, List<RewardCardModel> cards) {

            // Starts from the single type-1 image, which is then replaced first by list size and
            // then by cardType.
            int resId = R.mipmap.unreward_card_single_1;

            // With a null or empty list no image is set, so the view keeps whatever it showed
            // before.
            if (cards != null && !cards.isEmpty()) {

                // Only the last card decides the art: its cardType picks the image family and the
                // list size picks single or group. Three cards ending in cardType 3 give group_5,
                // and one card of cardType 4 gives the single exercise image. An unknown cardType
                // keeps the size-based type-1 image.
                RewardCardModel card = cards.get(cards.size() - 1);
                if (cards.size() < 2) {
                    resId = R.mipmap.unreward_card_single_1;
                } else {
                    resId = R.mipmap.unreward_card_group_1;
                }

                switch (card.getCardType()) {
                    case 1:
                        if (cards.size() >= 2) {
                            resId = R.mipmap.unreward_card_group_1;
                        } else {
                            resId = R.mipmap.unreward_card_single_1;
                        }
                        break;

                    case 2:
                        if (cards.size() < 2) {
                            resId = R.mipmap.unreward_card_single_3;
                        } else {
                            resId = R.mipmap.unreward_card_group_3;
                        }
                        break;

                    case 3:
                        if (cards.size() < 2) {
                            resId = R.mipmap.unreward_card_single_5;
                        } else {
                            resId = R.mipmap.unreward_card_group_5;
                        }
                        break;

                    case 4:
                        if (cards.size() < 2) {
                            resId = R.mipmap.unrewarded_card_single_exercise;
                        } else {
                            resId = R.mipmap.unrewarded_card_group_exercise;
                        }
                        break;
                }
                cardImageView.setImageResource(resId);
            }
        }

        void showLockedCardImage(ImageView cardImageView, List<RewardCardModel> cards) {
            // Works like showCardImage but has no single/group split. The last card's cardType 1,
            // 2, 3 or 4 picks the locked _1, _3, _5 or exercise image, and any other value falls
            // back to locked _1. A null or empty list leaves the image untouched.
            if (cards != null && !cards.isEmpty()) {

                int resId = R.mipmap.unreward_card_locked_1;

                RewardCardModel card = cards.get(cards.size() - 1);
                switch (card.getCardType()) {
                    case 1:
                        resId = R.mipmap.unreward_card_locked_1;
                        break;

                    case 2:
                        resId = R.mipmap.unreward_card_locked_3;
                        break;

                    case 3:
                        resId = R.mipmap.unreward_card_locked_5;
                        break;

                    case 4:
                        resId = R.mipmap.unrewarded_card_locked_exercise;
                        break;
                }
                cardImageView.setImageResource(resId);
            }
        }
    }
}
