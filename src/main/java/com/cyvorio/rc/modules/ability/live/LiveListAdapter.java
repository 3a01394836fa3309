/*
 * Binds live course entries to the rows of an Android list. getView inflates the row layout once
 * per view and caches its child views in a ViewHolder kept as the view's tag, so a reused row
 * skips the lookups. It then fills the row from the LiveCourseInfo at that position. The prize
 * list decides how many reward slots are filled, and the status string picks one of ten visual
 * styles for backgrounds, colours, lock icon, countdown, prices and title text. Finally the three
 * cards are sized from the screen width. Rows are reused across positions, so a property set in
 * one branch and left alone in another keeps the value from the item that last used the view.
 */
package com.cyvorio.rc.modules.ability.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LiveCourseList;
import com.cyvorio.rc.base.bean.LiveCourseList.LiveCourseInfo;
import com.cyvorio.rc.base.utils.ImageViewUtils;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AbilityCardView;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.List;

/**
 * A list adapter over LiveCourseInfo items whose only own behaviour is getView; getItem and
 * mContext come from BaseListAdapter. Every id looked up in getView must exist in
 * layout_live_list_item, otherwise findViewById returns null and the first call on that view
 * throws.
 */
public class LiveListAdapter extends BaseListAdapter<LiveCourseInfo> {

    /**
     * Hands the context to BaseListAdapter. getView reads mContext for resources and also casts it
     * to Activity for the screen width, so callers must pass an Activity here.
     */
    public LiveListAdapter(Context context) {
        super(context);
    }

    /**
     * Builds or reuses the row in three stages: find or create the holder, bind the item (prize
     * slots, shared card settings, texts and images, then the status style), and finally size the
     * three cards. Sizing runs even when the item is null, so such a row gets card sizes but
     * otherwise shows the layout defaults or, for a reused view, what it showed last.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder
                holder;
        // Only a fresh row pays for inflation and every findViewById lookup; the holder is stored
        // as the view's tag so later calls that receive this view as convertView can skip both.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root nothing is attached here, and the top-level layout attributes of
            // the item XML are not turned into LayoutParams at inflate time.
            convertView = View.inflate(mContext, R.layout.layout_live_list_item, null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.live_root);
            holder.prizeLayout = (LinearLayout) convertView.findViewById(R.id.live_prize_layout);
            holder.bookImage = (ImageView) convertView.findViewById(R.id.live_magic_book);
            holder.bookLockIcon = (ImageView) convertView.findViewById(R.id.live_magic_book_lock);
            holder.bookTime = (TextView) convertView.findViewById(R.id.live_magic_book_time);
            holder.bookSummary = (TextView) convertView.findViewById(R.id.live_magic_book_summary);
            holder.bookSummarySecond = (TextView) convertView.findViewById(R.id.live_magic_book_summary_second);
            holder.completeTitle = (TextView) convertView.findViewById(R.id.live_complete_title);
            holder.goldCount = (TextView) convertView.findViewById(R.id.live_gold_number);
            holder.diamondCount = (TextView) convertView.findViewById(R.id.live_diamond_number);
            holder.card1 = (AbilityCardView) convertView.findViewById(R.id.live_magic_card_img_1);
            holder.card2 = (AbilityCardView) convertView.findViewById(R.id.live_magic_card_img_2);
            holder.card3 = (AbilityCardView) convertView.findViewById(R.id.live_magic_card_img_3);
            holder.cardText1 = (TextView) convertView.findViewById(R.id.live_magic_card_tv_1);
            holder.cardText2 = (TextView) convertView.findViewById(R.id.live_magic_card_tv_2);
            holder.cardText3 = (TextView) convertView.findViewById(R.id.live_magic_card_tv_3);
            holder.attendTime = (TextView) convertView.findViewById(R.id.live_attend_time);
            holder.joinNumber = (TextView) convertView.findViewById(R.id.live_number);
            holder.attendNumberLayout = (LinearLayout) convertView.findViewById(R.id.attend_number_layout);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.live_price_current);
            holder.originPrice = (HorizontalLineTextView) convertView.findViewById(R.id.live_price_origin);
            holder.cardLayout = (LinearLayout) convertView.findViewById(R.id.live_magic_card_layout);
            // The three slot containers are held as plain View because only their visibility is
            // changed by the prize switch; card1 to card3 receive the images.
            holder.cardLayout1 = convertView.findViewById(R.id.live_magic_card_layout_1);
            holder.cardLayout2 = convertView.findViewById(R.id.live_magic_card_layout_2);
            holder.cardLayout3 = convertView.findViewById(R.id.live_magic_card_layout_3);
            holder.courseCountText = (TextView) convertView.findViewById(R.id.live_course_count_txt);
            holder.bookLayout = (RelativeLayout) convertView.findViewById(R.id.book_layout);
            holder.courseTypeIcon = (ImageView) convertView.findViewById(R.id.course_type_img);
            // The else branch casts this tag back to ViewHolder, so any convertView handed in must
            // have been created by this method; a view built elsewhere would fail that cast.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem comes from BaseListAdapter; a null result skips all binding, and only the card
        // sizing at the end touches the row.
        LiveCourseInfo liveCourseInfo = getItem(position);
        if (liveCourseInfo != null) {
            // Prizes are read by position, not by type: index 0 feeds goldCount, index 1 feeds
            // diamondCount, and indexes 2, 3 and 4 feed card1, card2 and card3 with their text and
            // abilityImage. Gold and diamond values get an "x" prefix and card values a "+"
            // prefix. Only a non-null list changes these views.
            List<LiveCourseList.LiveCoursePrize> lists = liveCourseInfo.prizes;
            if (lists != null) {
                // The list size picks how many slots are filled. For example, four prizes with
                // values 100, 5, 2 and 3 show "x100", "x5", "+2" and "+3", with slots one and two
                // VISIBLE and slot three INVISIBLE. INVISIBLE keeps an empty slot's space so
                // filled cards stay in place, while GONE removes the space.
                switch (lists.size()) {
                    // With no prizes both counters are GONE and no card shows. Slot one is GONE
                    // while slots two and three stay INVISIBLE and still take space.
                    case 0: {
                        holder.goldCount.setVisibility(View.GONE);
                        holder.diamondCount.setVisibility(View.GONE);
                        holder.cardLayout1.setVisibility(View.GONE);
                        holder.cardLayout2.setVisibility(View.INVISIBLE);
                        holder.cardLayout3.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // One prize fills only goldCount. Unlike the other sizes, slot two is GONE
                    // here, so only slot three keeps its empty space.
                    case 1: {
                        holder.goldCount.setText("x" + liveCourseInfo.prizes.get(0).prizeValue);
                        holder.goldCount.setVisibility(View.VISIBLE);
                        holder.diamondCount.setVisibility(View.GONE);
                        holder.cardLayout1.setVisibility(View.GONE);
                        holder.cardLayout2.setVisibility(View.GONE);
                        holder.cardLayout3.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // Two prizes fill both counters and no card. Slot one is GONE, as in the empty
                    // case.
                    case 2: {
                        holder.goldCount.setVisibility(View.VISIBLE);
                        holder.goldCount.setText("x" + liveCourseInfo.prizes.get(0).prizeValue);
                        holder.diamondCount.setVisibility(View.VISIBLE);
                        holder.diamondCount.setText("x" + liveCourseInfo.prizes.get(1).prizeValue);
                        holder.cardLayout1.setVisibility(View.GONE);
                        holder.cardLayout2.setVisibility(View.INVISIBLE);
                        holder.cardLayout3.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // Three prizes add the first card, whose image and "+" text both come from
                    // index 2.
                    case 3: {
                        holder.goldCount.setVisibility(View.VISIBLE);
                        holder.goldCount.setText("x" + liveCourseInfo.prizes.get(0).prizeValue);
                        holder.diamondCount.setVisibility(View.VISIBLE);
                        holder.diamondCount.setText("x" + liveCourseInfo.prizes.get(1).prizeValue);
                        holder.card1.setImageUrl(liveCourseInfo.prizes.get(2).abilityImage);
                        holder.cardText1.setText("+" + liveCourseInfo.prizes.get(2).prizeValue);
                        holder.cardLayout1.setVisibility(View.VISIBLE);
                        holder.cardLayout2.setVisibility(View.INVISIBLE);
                        holder.cardLayout3.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // Four prizes fill cards one and two from indexes 2 and 3, while slot three
                    // stays INVISIBLE.
                    case 4: {
                        holder.goldCount.setVisibility(View.VISIBLE);
                        holder.goldCount.setText("x" + liveCourseInfo.prizes.get(0).prizeValue);
                        holder.diamondCount.setVisibility(View.VISIBLE);
                        holder.diamondCount.setText("x" + liveCourseInfo.prizes.get(1).prizeValue);
                        holder.cardText1.setText("+" + liveCourseInfo.prizes.get(2).prizeValue);
                        holder.cardText2.setText("+" + liveCourseInfo.prizes.get(3).prizeValue);
                        holder.cardLayout1.setVisibility(View.VISIBLE);
                        holder.cardLayout2.setVisibility(View.VISIBLE);
                        holder.cardLayout3.setVisibility(View.INVISIBLE);

                        holder.card1.setImageUrl(liveCourseInfo.prizes.get(2).abilityImage);
                        holder.card2.setImageUrl(liveCourseInfo.prizes.get(3).abilityImage);
                        break;
                    }
                    // Five prizes fill every slot, one entry per view.
                    case 5: {
                        holder.goldCount.setVisibility(View.VISIBLE);
                        holder.goldCount.setText("x" + liveCourseInfo.prizes.get(0).prizeValue);
                        holder.diamondCount.setVisibility(View.VISIBLE);
                        holder.diamondCount.setText("x" + liveCourseInfo.prizes.get(1).prizeValue);
                        holder.cardText1.setText("+" + liveCourseInfo.prizes.get(2).prizeValue);
                        holder.cardText2.setText("+" + liveCourseInfo.prizes.get(3).prizeValue);
                        holder.cardText3.setText("+" + liveCourseInfo.prizes.get(4).prizeValue);
                        holder.cardLayout1.setVisibility(View.VISIBLE);
                        holder.cardLayout2.setVisibility(View.VISIBLE);
                        holder.cardLayout3.setVisibility(View.VISIBLE);

                        holder.card1.setImageUrl(liveCourseInfo.prizes.get(2).abilityImage);
                        holder.card2.setImageUrl(liveCourseInfo.prizes.get(3).abilityImage);
                        holder.card3.setImageUrl(liveCourseInfo.prizes.get(4).abilityImage);
                        break;
                    }
                    // List sizes are never negative, so only sizes above five reach this branch.
                    // It binds exactly like five, and entries from index 5 on are not shown
                    // anywhere in the row.
                    default: {
                        holder.goldCount.setVisibility(View.VISIBLE);
                        holder.goldCount.setText("x" + liveCourseInfo.prizes.get(0).prizeValue);
                        holder.diamondCount.setVisibility(View.VISIBLE);
                        holder.diamondCount.setText("x" + liveCourseInfo.prizes.get(1).prizeValue);
                        holder.cardText1.setText("+" + liveCourseInfo.prizes.get(2).prizeValue);
                        holder.cardText2.setText("+" + liveCourseInfo.prizes.get(3).prizeValue);
                        holder.cardText3.setText("+" + liveCourseInfo.prizes.get(4).prizeValue);
                        holder.cardLayout1.setVisibility(View.VISIBLE);
                        holder.cardLayout2.setVisibility(View.VISIBLE);
                        holder.cardLayout3.setVisibility(View.VISIBLE);

                        holder.card1.setImageUrl(liveCourseInfo.prizes.get(2).abilityImage);
                        holder.card2.setImageUrl(liveCourseInfo.prizes.get(3).abilityImage);
                        holder.card3.setImageUrl(liveCourseInfo.prizes.get(4).abilityImage);
                    }
                }
            }
            // These card settings run for every item whatever the prize count, including cards
            // whose slot is hidden. Index and progress display are turned off, and all three cards
            // get the same rounded-rect colour.
            holder.card1.setIsShowIndex(false);
            holder.card1.setIsShowProgress(false);
            holder.card1.setRoundRectColor(0xffb8350c);
            holder.card2.setIsShowIndex(false);
            holder.card2.setRoundRectColor(0xffb8350c);
            holder.card2.setIsShowProgress(false);
            holder.card3.setIsShowIndex(false);
            holder.card3.setIsShowProgress(false);
            holder.card3.setRoundRectColor(0xffb8350c);
            // secondSummary's text is set once for all statuses, while its colour is chosen per
            // status in the switch below.
            holder.bookSummarySecond.setText(liveCourseInfo.secondSummary);
            // classNum is the format argument of the live_course_class_num string resource, so the
            // resource's placeholder has to match its type for getString to format it.
            holder.courseCountText.setText(mContext.getString(R.string.live_course_class_num, liveCourseInfo.classNum));
            // TextUtils.isEmpty is true for both null and an empty string, so a missing tagUrl or
            // courseLogo starts no load at all.
            if (!TextUtils.isEmpty(liveCourseInfo.tagUrl))
                ImageLoader.getInstance().loadImage(liveCourseInfo.tagUrl, holder.courseTypeIcon, 0);
            // The logo is handed to a RoundedImageDisplayer wrapping bookImage, built with
            // DensityUtils.dip2px(5f), which is 5 dp converted to pixels.
            if (!TextUtils.isEmpty(liveCourseInfo.courseLogo))
                ImageLoader.getInstance().loadImage(liveCourseInfo.courseLogo, new RoundedImageDisplayer(holder.bookImage, DensityUtils.dip2px(5f)), 0, null);
            // Saturation is set back to 1 on both images before the switch because statuses "7",
            // "8" and "10" set it to 0 on these same views. Without this reset, a reused row that
            // once showed one of those statuses would stay desaturated under any other status.
            ImageViewUtils.setSaturation(holder.bookImage, 1);
            ImageViewUtils.setSaturation(holder.courseTypeIcon, 1);
            // Status is switched as a String, so a null status throws NullPointerException here,
            // and a value outside "1" to "10" matches no case and keeps the styling from the
            // view's previous use. Because rows are reused, a property one case sets and another
            // leaves alone carries over. For example, only "7" sets bookLayout's background and
            // joinNumber's colour, and only "7" to "10" set courseCountText's colour.
            switch (liveCourseInfo.status) {
                // "1" uses the normal colours and icons. It hides the lock, shows the countdown,
                // hides the join count and the current price, and puts "可听课" (can attend) in the
                // price field with a transparent line colour.
                case "1": {
                    // Root backgrounds: bg_live_round_normal_3 for "1", "4", "5" and "6";
                    // bg_live_round_normal_1 for "2", "3" and "9"; bg_live_round_defalt_1 for "7",
                    // "8" and "10". The prize area uses normal_2 in the normal styles and defalt_2
                    // in the grey ones.
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_3);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom in
                    // that order, and 0 means no drawable on that side. The coin and diamond icons
                    // go to the left of their counts, and the ability icon goes to the right of
                    // each card text.
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    // Card type 2 is used in the normal styles and -1 in the grey styles "7", "8"
                    // and "10"; the value is passed straight to AbilityCardView.
                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.card3.setCardType(2);
                    // completeTitle's text and colour are set in every case. Its background is
                    // cleared with 0 in every case except "5" and "9", which give it
                    // bg_live_round_3.
                    holder.completeTitle.setText("完成奖励:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_4d2a05));
                    holder.completeTitle.setBackgroundResource(0);
                    // The lock icon is shown only for "2", "3" and "7"; every other status hides
                    // it.
                    holder.bookLockIcon.setVisibility(View.GONE);
                    // bookTime is VISIBLE with the formatted remainderTime for "1" to "6", and
                    // GONE without new text for "7" to "10".
                    holder.bookTime.setVisibility(View.VISIBLE);
                    // The book time is the countdown to class, in style 2 of TimeFormatUtils.formatCountdown.
                    holder.bookTime.setText(TimeFormatUtils.formatCountdown(liveCourseInfo.remainderTime, 2));
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    // The attend time is the two timestamps, each passed through Long.valueOf and
                    // TimeFormatUtils.formatTimestamp, joined by a hyphen. Only "7" replaces it
                    // with fixed text.
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendTime.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.currentPrice.setVisibility(View.GONE);
                    // originPrice serves as a status label when no price is shown. Here
                    // currentPrice is GONE and setLineColor gets the transparent colour, while the
                    // priced statuses give the line a visible colour.
                    holder.originPrice.setText("可听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
                // "2" differs from "1" in its normal_1 root background, a visible lock, the join
                // count, and both prices: discountPrice goes in currentPrice and originPrice goes
                // in the line-drawing originPrice view, each prefixed with "￥".
                case "2": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_1);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.card3.setCardType(2);
                    holder.completeTitle.setText("完成奖励:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_4d2a05));
                    holder.completeTitle.setBackgroundResource(0);
                    holder.bookLockIcon.setVisibility(View.VISIBLE);
                    holder.bookTime.setVisibility(View.VISIBLE);
                    holder.bookTime.setText(TimeFormatUtils.formatCountdown(liveCourseInfo.remainderTime, 2));
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendTime.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.attendNumberLayout.setVisibility(View.VISIBLE);
                    // joinNum is the format argument of live_course_join_num; attendNumberLayout
                    // is made VISIBLE just above so the count can show.
                    holder.joinNumber.setText(mContext.getString(R.string.live_course_join_num, liveCourseInfo.joinNum));
                    // Prices are concatenated after "￥" as they are, with no rounding or
                    // formatting here, so a value that prints as 9.9 shows as "￥9.9".
                    holder.currentPrice.setText("￥" + liveCourseInfo.discountPrice);
                    holder.currentPrice.setVisibility(View.VISIBLE);
                    holder.originPrice.setText("￥" + liveCourseInfo.originPrice);
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    // A visible line colour is given only when originPrice holds an actual price,
                    // which happens in "2", "3" and "7".
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.color_c85e00));
                    break;
                }
                // "3" matches "2" in backgrounds, lock, countdown, join count and both prices.
                case "3": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_1);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.card3.setCardType(2);
                    holder.completeTitle.setText("完成奖励:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_4d2a05));
                    holder.completeTitle.setBackgroundResource(0);
                    holder.bookLockIcon.setVisibility(View.VISIBLE);
                    holder.bookTime.setVisibility(View.VISIBLE);
                    holder.bookTime.setText(TimeFormatUtils.formatCountdown(liveCourseInfo.remainderTime, 2));
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendNumberLayout.setVisibility(View.VISIBLE);
                    holder.joinNumber.setText(mContext.getString(R.string.live_course_join_num, liveCourseInfo.joinNum));
                    holder.currentPrice.setText("￥" + liveCourseInfo.discountPrice);
                    holder.currentPrice.setVisibility(View.VISIBLE);
                    holder.originPrice.setText("￥" + liveCourseInfo.originPrice);
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.color_c85e00));
                    break;
                }
                // "4" matches "1": normal_3 background, no lock, countdown shown, no prices, and
                // "可听课" as the label.
                case "4": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_3);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.card3.setCardType(2);
                    holder.completeTitle.setText("完成奖励:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_4d2a05));
                    holder.completeTitle.setBackgroundResource(0);
                    holder.bookLockIcon.setVisibility(View.GONE);
                    holder.bookTime.setVisibility(View.VISIBLE);
                    holder.bookTime.setText(TimeFormatUtils.formatCountdown(liveCourseInfo.remainderTime, 2));
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.currentPrice.setVisibility(View.GONE);
                    holder.originPrice.setText("可听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
                // Matches "1" except that completeTitle shows white text on bg_live_round_3 and
                // the price field reads "已听课" (attended).
                case "5": {//待领奖
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_3);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.card3.setCardType(2);
                    // The "待领奖:" title gets a white colour and its own background so it stands
                    // out, the only other case doing so being "9".
                    holder.completeTitle.setText("待领奖:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_white_100));
                    holder.completeTitle.setBackgroundResource(R.drawable.bg_live_round_3);
                    holder.bookLockIcon.setVisibility(View.GONE);
                    holder.bookTime.setVisibility(View.VISIBLE);
                    holder.bookTime.setText(TimeFormatUtils.formatCountdown(liveCourseInfo.remainderTime, 2));
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.currentPrice.setVisibility(View.GONE);
                    holder.originPrice.setText("已听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
                // Shares the layout of "5" but keeps the plain title style, showing "已领奖:" in
                // color_4d2a05 with no background, and the label "已听课".
                case "6": {//已领奖
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_3);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.completeTitle.setText("已领奖:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_4d2a05));
                    holder.completeTitle.setBackgroundResource(0);
                    holder.bookLockIcon.setVisibility(View.GONE);
                    holder.bookTime.setVisibility(View.VISIBLE);
                    holder.bookTime.setText(TimeFormatUtils.formatCountdown(liveCourseInfo.remainderTime, 2));
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_e6541705));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.currentPrice.setVisibility(View.GONE);
                    holder.originPrice.setText("已听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
                // "7" is the grey style: defalt backgrounds and icons, grey text, card type -1,
                // live_item_book_bg_default on bookLayout, both images desaturated, lock shown and
                // countdown GONE. attendTime reads "已过期" (expired), and the join count and both
                // prices stay visible in grey.
                case "7": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_defalt_1);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_defalt_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_defalt_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_defalt, 0, 0,
                            0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_787878));

                    holder.card1.setCardType(-1);
                    holder.card2.setCardType(-1);
                    holder.card3.setCardType(-1);
                    holder.completeTitle.setBackgroundResource(0);
                    holder.completeTitle.setText("完成奖励:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_eeecec));
                    holder.bookLayout.setBackgroundResource(R.drawable.live_item_book_bg_default);
                    // This 0 saturation is undone for the next item bound to this view only
                    // because the shared code before the switch sets it back to 1.
                    ImageViewUtils.setSaturation(holder.bookImage, 0);
                    holder.bookLockIcon.setVisibility(View.VISIBLE);
                    holder.bookTime.setVisibility(View.GONE);
                    ImageViewUtils.setSaturation(holder.courseTypeIcon, 0);
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.attendTime.setText("已过期");
                    holder.attendTime.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.attendNumberLayout.setVisibility(View.VISIBLE);
                    holder.joinNumber.setText(mContext.getString(R.string.live_course_join_num, liveCourseInfo.joinNum));
                    holder.joinNumber.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.courseCountText.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.currentPrice.setVisibility(View.VISIBLE);
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.currentPrice.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.currentPrice.setText("￥" + liveCourseInfo.discountPrice);
                    holder.originPrice.setText("￥" + liveCourseInfo.originPrice);
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.color_787878));
                    break;
                }
                // "8" uses the grey style of "7" but without the lock or the bookLayout background
                // change. It shows the time range instead of "已过期", hides the join count and
                // prices, and labels the row "未听课" (not attended).
                case "8": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_defalt_1);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_defalt_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_defalt_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_defalt, 0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon
                            , 0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon
                            , 0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_787878));

                    holder.card1.setCardType(-1);
                    holder.card2.setCardType(-1);
                    holder.card3.setCardType(-1);
                    holder.completeTitle.setBackgroundResource(0);
                    holder.completeTitle.setText("完成奖励:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_eeecec));
                    ImageViewUtils.setSaturation(holder.bookImage, 0);
                    holder.bookLockIcon.setVisibility(View.GONE);
                    holder.bookTime.setVisibility(View.GONE);
                    ImageViewUtils.setSaturation(holder.courseTypeIcon, 0);
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendTime.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.courseCountText.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.currentPrice.setVisibility(View.GONE);
                    holder.originPrice.setText("未听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
                // "9" uses the normal colours and normal_1 background with the highlighted "待领奖:"
                // title as in "5". It hides both the countdown and the lock, colours both
                // summaries with color_ad5201, and labels the row "已听课".
                case "9": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_normal_1);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_normal_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_normal_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_normal_icon,
                            0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_ffe866));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_63310e));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_normal_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_63310e));

                    holder.card1.setCardType(2);
                    holder.card2.setCardType(2);
                    holder.card3.setCardType(2);
                    holder.completeTitle.setText("待领奖:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_white_100));
                    holder.completeTitle.setBackgroundResource(R.drawable.bg_live_round_3);
                    holder.bookLockIcon.setVisibility(View.GONE);
                    holder.bookTime.setVisibility(View.GONE);
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_ad5201));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_ad5201));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.courseCountText.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.currentPrice.setVisibility(View.GONE);
                    holder.originPrice.setText("已听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_8b6105));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
                // "10" is the grey style with the "已领奖:" title, no lock or countdown, the time
                // range, no prices, and "已听课" as the label in grey.
                case "10": {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_live_round_defalt_1);
                    holder.prizeLayout.setBackgroundResource(R.drawable.bg_live_round_defalt_2);
                    holder.goldCount.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.goldCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_gold_defalt_icon, 0, 0,
                            0);
                    holder.diamondCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_diamond_defalt, 0, 0, 0);
                    holder.diamondCount.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText1.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText2.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.cardText3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ability_defalt_icon,
                            0);
                    holder.cardText3.setTextColor(mContext.getResources().getColor(R.color.color_787878));

                    holder.card1.setCardType(-1);
                    holder.card2.setCardType(-1);
                    holder.card3.setCardType(-1);
                    holder.completeTitle.setBackgroundResource(0);
                    holder.completeTitle.setText("已领奖:");
                    holder.completeTitle.setTextColor(mContext.getResources().getColor(R.color.color_eeecec));
                    ImageViewUtils.setSaturation(holder.bookImage, 0);
                    holder.bookLockIcon.setVisibility(View.GONE);
                    holder.bookTime.setVisibility(View.GONE);
                    ImageViewUtils.setSaturation(holder.courseTypeIcon, 0);
                    holder.bookSummary.setText(liveCourseInfo.subTitle);
                    holder.bookSummary.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.bookSummarySecond.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.attendTime
                            .setText(TimeFormatUtils.formatTimestamp(Long.valueOf(liveCourseInfo.beginTime)) + "-" + TimeFormatUtils
                                    .formatTimestamp(Long.valueOf(liveCourseInfo.endTime)));
                    holder.attendTime.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.attendNumberLayout.setVisibility(View.GONE);
                    holder.courseCountText.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.currentPrice.setVisibility(View.GONE);
                    holder.originPrice.setText("已听课");
                    holder.originPrice.setTextColor(mContext.getResources().getColor(R.color.color_787878));
                    holder.originPrice.setLineColor(mContext.getResources().getColor(R.color.btg_global_transparent));
                    break;
                }
            }
        }
        // Three cards share 70% of 80% of the row width, minus their spacing
        int width = (int) (((DensityUtils.getScreenWidth((Activity) mContext) - DensityUtils.dip2px(55.0F)) * 0.8 * 0.7
                - DensityUtils.dip2px(10.0F) * 4) / 3.0);
        // Worked example, assuming dip2px(55) returns 165 and dip2px(10) returns 30 on a
        // 1080-pixel-wide screen: (1080 - 165) * 0.8 * 0.7 = 512.4, minus 120 gives 392.4, divided
        // by 3 gives 130.8, truncated to a width of 130. The height keeps a 50:56 width-to-height
        // ratio using integer division, so 130 * 56 / 50 = 7280 / 50 = 145, dropping the .6.
        int height = width * 56 / 50;
        // One LayoutParams object is shared by all three cards, so they always get equal sizes. It
        // is rebuilt on every call, including for reused rows and null items, and the (Activity)
        // cast in the width calculation throws ClassCastException if mContext is not an Activity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        holder.card1.setLayoutParams(params);
        holder.card2.setLayoutParams(params);
        holder.card3.setLayoutParams(params);
        // The row returned is either the convertView that came in or the newly inflated one, with
        // its holder still in the tag.
        return convertView;
    }

    /**
     * Caches a row's child views so a reused row is rebound without new lookups; one instance
     * lives in each row's tag. Views of the same role line up by index: card1 to card3, cardText1
     * to cardText3 and cardLayout1 to cardLayout3 correspond to prizes 2, 3 and 4.
     */
    static class ViewHolder {

        /**
         * rootLayout receives the per-status row background, chosen from the normal_1, normal_3 or
         * defalt_1 drawables.
         */
        public LinearLayout rootLayout;
        public LinearLayout prizeLayout;
        /**
         * bookImage and courseTypeIcon are the two views whose saturation is switched between 1
         * and 0, while bookLockIcon is only shown or hidden.
         */
        public ImageView bookImage, bookLockIcon, courseTypeIcon;
        /**
         * goldCount and diamondCount show prizes 0 and 1, cardText1 to cardText3 show prizes 2 to
         * 4, and bookTime holds the formatCountdown output that statuses "7" to "10" hide.
         */
        public TextView bookTime, bookSummary, bookSummarySecond, completeTitle, goldCount, diamondCount, cardText1,
                cardText2, cardText3, attendTime, joinNumber, courseCountText;
        public TextView currentPrice;
        /**
         * originPrice is a HorizontalLineTextView so that setLineColor can change its line per
         * status; it shows either a "￥" price or a status label.
         */
        public HorizontalLineTextView originPrice;
        /**
         * attendNumberLayout is VISIBLE only for statuses "2", "3" and "7", and GONE for all the
         * others.
         */
        public LinearLayout attendNumberLayout, cardLayout;
        /**
         * card1 to card3 get prize images through setImageUrl, a card type per status (2 in the
         * normal styles, -1 in the grey ones), and their size at the end of getView.
         */
        public AbilityCardView card1, card2, card3;
        /**
         * These slot containers are typed as View because getView only calls setVisibility on
         * them.
         */
        public View cardLayout1, cardLayout2, cardLayout3;
        public RelativeLayout bookLayout;
    }
}
