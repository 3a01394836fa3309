/*
 * Shows the books, progress and prize of one achievement in a reading group, and lets the child
 * claim that prize. A horizontal strip of achievement cards and a book list are both filled from
 * one group request. groupId and achievementPosition together choose which group is fetched and
 * which entry of the returned list drives the detail panel, so a card tap changes both. Requests
 * are built in onProcess and their results come back in onGet, which uses the action code to tell
 * a prize claim (10001) from a group load. Tapping a book opens its detail page unless the
 * eye-protection rule stops it.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AchievementList;
import com.cyvorio.rc.base.bean.PrizeInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.dialog.ProtectEyeDialogHelper;
import com.cyvorio.rc.modules.reading.dialog.ReadingRewardDialog;
import com.cyvorio.rc.modules.reading.guide.ReadingAchieveDetailGuide;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.HorizontalListView;
import com.cyvorio.rc.widgets.microphoneAnimation.AchievementProgressView;

import java.util.HashMap;

/**
 * Reloads whenever ReadingRoleInfoFragment or BookCenterFragment report a data change.
 */
public class AchievementDetailFragment extends BaseUIFragment<MainNavigationFragment> {
    @AttachViewId(R.id.book_achievement_detail_back)
    private ImageView backButton;

    @AttachViewId(R.id.achievement_detail_arrow_left)
    private ImageView arrowLeft;

    @AttachViewId(R.id.achievement_detail_arrow_right)
    private ImageView arrowRight;

    @AttachViewId(R.id.book_achievement_detail_title)
    private TextView titleView;

    @AttachViewId(R.id.achieve_name)
    private TextView achieveNameView;

    @AttachViewId(R.id.achieve_left_book_num)
    private TextView leftBookNumView;

    @AttachViewId(R.id.book_read_record_list)
    private ListView bookListView;

    @AttachViewId(R.id.reading_achievement_listView)
    private HorizontalListView achievementListView;

    @AttachViewId(R.id.prize_icon_img)
    private ImageView prizeIcon;

    @AttachViewId(com.cyvorio.exercise.R.id.coin_cnt)
    private TextView coinCountView;

    @AttachViewId(R.id.coin_desc)
    private TextView coinDescView;

    @AttachViewId(R.id.achieve_get_prize_btn)
    private Button getPrizeButton;

    /**
     * Group whose achievements are fetched by every non-prize request; a card tap replaces it with
     * the tapped card's group.
     */
    private int groupId;

    /**
     * Last group response, kept so refreshDetail and buildRemainingText can read the selected
     * achievement without another request.
     */
    private AchievementList detailData;

    private AchievementAdapter achievementAdapter;

    /**
     * Index of the selected achievement, used at once in the adapter and in
     * detailData.achievements, so both lists must stay in the same order.
     */
    private int achievementPosition;

    private BookListAdapter bookAdapter;

    /**
     * The current user id is appended when reading and writing, so each user on the device sees
     * the guide once.
     */
    private final String guideKey = "sp_reading_achieve_detail_guide_v2";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the framework base class is left to attach the returned view.
        return View.inflate(getActivity(), R.layout.book_center_achievement_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                finish();
            }
        });

        // Both arguments are read with getInt, so a missing key yields 0: the first achievement of
        // group 0.
        groupId = getArguments().getInt("group_id");
        achievementPosition = getArguments().getInt("achievement_position");

        // 22 is given in dp and converted to pixels for the gap between cards.
        achievementListView.setDividerWidth(DensityUtils.dip2px(22f));
        achievementAdapter = new AchievementAdapter(getContext());
        achievementListView.setAdapter(achievementAdapter);
        // Arrows are re-evaluated whenever scrolling changes state, since only then can the first
        // or last visible card change.
        achievementListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
                updateArrowVisibility();
            }
        });

        achievementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the card that is already selected does nothing, which avoids a reload of
                // the same data.
                if (position != achievementPosition) {
                    AchievementList.AchievementInfo achievementInfo = achievementAdapter.getItem(position);
                    groupId = achievementInfo.groupId;
                    achievementPosition = position;
                    // isUnlocked serves here as the selection flag; only the tapped entry is set
                    // true, and it alone shows selectedView in the adapter.
                    for (AchievementList.AchievementInfo info : achievementAdapter.getItems()) {
                        if (achievementInfo == info) {
                            info.isUnlocked = true;
                        } else {
                            info.isUnlocked = false;
                        }
                    }
                    achievementAdapter.notifyDataSetChanged();
                    // The reload uses the new groupId, and onGet then indexes the response with
                    // the new achievementPosition.
                    loadDefaultData(2);
                }
            }
        });

        bookAdapter = new BookListAdapter(getContext());
        bookListView.setAdapter(bookAdapter);

        getPrizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                // The role id is stored per user, and an empty string is sent when none has been
                // saved.
                map.put("role",PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                AnalyticsUtils.trackEvent("new_books_medal_get",map);
                // Action 10001 routes onProcess to the prize URL for the selected achievement.
                loadData(10001, 2);
            }
        });

        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... pParams) {
        if (action == 10001) {
            AchievementList.AchievementInfo achievementInfo = achievementAdapter.getItem(achievementPosition);
            String url = ApiUrls.getAchievePrizeUrl(achievementInfo.achieveId);
            return new RequestBuilder<PrizeInfo>().get(url, new PrizeInfo(), -1l);
        }
        String url = ApiUrls.getAchieveInfoUrl(groupId);
        return new RequestBuilder<AchievementList>().get(url, new AchievementList(), -1l);
    }

    @Override
    public void onGet(int action, int type, DataResponse result, Object... pParams) {
        if (action == 10001) {
            // The button is disabled and relabeled as claimed at once, so a second tap cannot send
            // the claim again.
            getPrizeButton.setEnabled(false);
            getPrizeButton.setText("已领取");
            AchievementList.AchievementInfo info = achievementAdapter.getItem(achievementPosition);
            if (info != null) {
                // Status 2 is set locally so the card's new icon (shown only for status 1) hides
                // without a refetch.
                info.status = 2;
                achievementAdapter.notifyDataSetChanged();
            }
            showAwardDialog((PrizeInfo) result);
            ReadingFriendsNotifier.notifyRewardAchievement(this);
        } else {
            detailData = (AchievementList) result;
            // The selected position is checked against the returned list before it is indexed.
            // The strip and detail are refreshed even when the selected achievement has no books.
            if (detailData != null && detailData.achievements != null && achievementPosition < detailData.achievements.size()) {
                // Books stay unchanged when the selected achievement has none, so the list may
                // still show the previous selection's books.
                if (detailData.achievements.get(achievementPosition).books != null) {
                    bookAdapter.setItems(detailData.achievements.get(achievementPosition).books);
                }
                if (detailData.achievements != null) {
                    // A fresh response replaces the adapter items, so the selection flag is set
                    // again on the entry at achievementPosition.
                    detailData.achievements.get(achievementPosition).isUnlocked = true;
                    achievementAdapter.setItems(detailData.achievements);
                    refreshDetail();
                    updateArrowVisibility();
                }
            }
        }
        showContent();
        // The flag defaults to true and showGuide clears it, so the guide appears after the first
        // result only.
        if (PrefsUtils.getBoolean(guideKey + AppUtils.getUserId(), true)) {
            // Posted to the UI thread so the guide is built after the list has had a chance to lay
            // out its first row.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
        }
    }

    /**
     * The dialog's reward name is read from achieveNameView, so refreshDetail must have run for
     * the selected achievement first.
     */
    private void showAwardDialog(PrizeInfo prizeInfo) {
        ReadingRewardDialog rewardDialog = (ReadingRewardDialog)BaseDialog.createCenterDialog(getActivity(), ReadingRewardDialog.class, 0);
        if (rewardDialog != null) {
            AchievementList.AchievementInfo info = achievementAdapter.getItem(achievementPosition);
            // The big achievement image is put into prizeName before the prize info is handed to
            // the dialog.
            prizeInfo.prizeName = info.achieveImgBig;
            rewardDialog.setReward(prizeInfo);
            rewardDialog.setRewardName(achieveNameView.getText().toString());
            rewardDialog.show(this);
        }
    }

    /**
     * Fills the detail panel from the selected entry of detailData; achievementPosition must be a
     * valid index of detailData.achievements.
     */
    private void refreshDetail() {
        titleView.setText(detailData.achievements.get(achievementPosition).groupName);
        achieveNameView.setText(detailData.achievements.get(achievementPosition).name);
        leftBookNumView.setText(buildRemainingText(detailData));
        coinCountView.setText(detailData.achievements.get(achievementPosition).prizeNum + "");

        // Each known prize type sets both text and icon; an unknown type clears the text but
        // leaves the previous icon.
        switch (detailData.achievements.get(achievementPosition).prizeType) {
            case "coin":
                coinDescView.setText("达成成就得金币");
                prizeIcon.setImageResource(R.drawable.achievement_know_coin);
                break;
            case "manualCard":
                coinDescView.setText("达成成就得体力卡");
                prizeIcon.setImageResource(R.drawable.achievement_know_manual);
                break;
            case "cartonCard":
                coinDescView.setText("达成成就得漫画卡");
                prizeIcon.setImageResource(R.drawable.achievement_know_carton);
                break;
            default:
                coinDescView.setText("");
        }

        // Only status 1 enables the button. Status 2 shows the claimed label, and any other
        // status, for example 0, shows a disabled claim label.
        getPrizeButton.setEnabled(detailData.achievements.get(achievementPosition).status == 1);
        if (detailData.achievements.get(achievementPosition).status == 2) {
            getPrizeButton.setText("已领取");
        } else {
            getPrizeButton.setText("领取");
        }
    }

    /**
     * Builds the prompt with the count of books still needed, coloured and sized apart from the
     * rest. For example, bookNum 10 and finishBookNum 7 give a highlighted "3" between the two
     * fixed texts.
     */
    private CharSequence buildRemainingText(AchievementList detailData) {
        SpannableString ss = new SpannableString("还有 ");
        String remainCntString = (detailData.achievements.get(achievementPosition).bookNum
                - detailData.achievements.get(achievementPosition).finishBookNum) + "";
        SpannableString cnt = new SpannableString(remainCntString);
        cnt.setSpan(new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_019cff)), 0, remainCntString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 16 dp size is converted to pixels because AbsoluteSizeSpan is given raw pixels here.
        cnt.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(16f)), 0, remainCntString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString end = new SpannableString("本书就可以获得新成就了\n快去读书吧");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ss).append(cnt).append(end);
        return builder;
    }

    private void showGuide() {
        // Highlights the first visible book row.
        new GuideBuilder(getActivity())
                .setTargetView(bookListView.getChildAt(0)).setAlpha(180).setHighlightPadding(10).setShape(2)
                .addComponent(new ReadingAchieveDetailGuide())
                .show(this);
        // Cleared right after showing, so the guide does not come back even if it is dismissed at
        // once.
        PrefsUtils.putBoolean(guideKey + AppUtils.getUserId(), false);
    }

    /**
     * Hides each arrow when the strip cannot scroll further that way, using INVISIBLE so the
     * arrows keep their space.
     */
    private void updateArrowVisibility() {
        if (isAtEnd(achievementListView)) {
            arrowRight.setVisibility(View.INVISIBLE);
        } else {
            arrowRight.setVisibility(View.VISIBLE);
        }
        if (isAtStart(achievementListView)) {
            arrowLeft.setVisibility(View.INVISIBLE);
        } else {
            arrowLeft.setVisibility(View.VISIBLE);
        }
    }

    public boolean isAtStart(HorizontalListView listView) {
        // A first visible position of -1 means the strip shows no children, which counts as being
        // at the start.
        if (listView.getFirstVisiblePosition() == -1) {
            return true;
        } else {
            return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0;
        }
    }

    public boolean isAtEnd(HorizontalListView listView) {
        // With an empty adapter this compares against -1.
        return listView.getLastVisiblePosition() == (achievementAdapter.getCount() - 1);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Lists the fragments whose data changes should reach this one through
        // onFriendsDataChange.
        return new Class[]{ReadingRoleInfoFragment.class,BookCenterFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        loadDefaultData(2);
    }

    /**
     * Caches the card's child views in the row tag so recycled rows skip findViewById.
     */
    static class AchievementViewHolder {
        AchievementProgressView progressView;
        ImageView newIcon;
        ImageView shadowView;
        ImageView selectedView;
        TextView nameView;
    }

    static class BookViewHolder {
        TextView nameView;
        ImageView statusButton;
    }

    /**
     * Renders one row per book of the selected achievement, styled by status, with a button that
     * opens the book.
     */
    private class BookListAdapter extends SingleTypeAdapter<AchievementList.BookInfo> {

        public BookListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in the tag is reused.
            BookViewHolder holder = null;
            if (convertView == null) {
                holder = new BookViewHolder();
                convertView = View.inflate(getActivity(), R.layout.book_center_achievement_book_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.book_name);
                holder.statusButton = (ImageView) convertView.findViewById(R.id.book_status_btn);
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            final AchievementList.BookInfo book = getItem(position);
            if (book != null) {
                // Empty or null names show nothing rather than empty title brackets.
                holder.nameView.setText(TextUtils.isEmpty(book.bookName) ? "" :
                        ("《" + book.bookName + "》"));
            }

            // Status 0 keeps the open button enabled on a light background; any other status
            // disables it and shows the name in white.
            if(book.status==0) {
                holder.statusButton.setEnabled(true);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_899fb3));
                convertView.setBackgroundResource(R.drawable.bg_corner_20_f1f5f9);
            }else{
                holder.statusButton.setEnabled(false);
                holder.nameView.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
                convertView.setBackgroundResource(R.drawable.bg_corner_20_f1f5f8);
            }
            // A new listener is set on every bind, so a recycled row always opens the book it
            // currently shows.
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Times are in seconds. 60 * 30 is 1800 seconds, so a reading end more than 30
                    // minutes ago resets the total and opens the book at once. For example, an end
                    // 1000 seconds ago falls through to the total-time check.
                    long curTime = System.currentTimeMillis() / 1000;
                    if ((curTime - PrefsUtils.getLong("sp_reading_book_end_time" + AppUtils.getUserId(), 0L)) > 60 * 30) {
                        PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserId(), 0l);
                        openBookDetail(book);
                    } else {
                        // eye-protection dialog once 30 minutes of reading time have accumulated
                        long totalTime = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserId(), 0L);
                        if (totalTime >= 1800) {
                            ProtectEyeDialogHelper.showProtectEyeDialog(getActivity());
                        } else {
                            openBookDetail(book);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Renders the achievement strip: grey and light images, a fill level from finished books, a
     * new icon for status 1 and a mark on the selected card.
     */
    private class AchievementAdapter extends SingleTypeAdapter<AchievementList.AchievementInfo> {
        public AchievementAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AchievementViewHolder holder = null;

            if (convertView == null) {
                holder = new AchievementViewHolder();
                convertView = View.inflate(getActivity(), R.layout.book_center_achievement_card, null);
                holder.progressView = (AchievementProgressView) convertView.findViewById(R.id.achievement_icon);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.new_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.shadowView = (ImageView) convertView.findViewById(R.id.achievement_shadow);
                holder.selectedView = (ImageView) convertView.findViewById(R.id.selected_img);
                convertView.setTag(holder);
            } else {
                holder = (AchievementViewHolder) convertView.getTag();
            }

            AchievementList.AchievementInfo achievementInfo = getItem(position);
            if (achievementInfo != null) {
                // Both images are passed with the achievement id.
                holder.progressView.loadGrayBitmap(achievementInfo.disabledAchieveImg, achievementInfo.achieveId);
                holder.progressView.loadLightBitmap(achievementInfo.achieveImg, achievementInfo.achieveId);
                // Fill fraction of finished books; for example, 3 of 5 gives 0.6. A zero bookNum
                // counts as full (1.0), which also avoids dividing by zero.
                float percent = achievementInfo.bookNum != 0 ? (1.0f * achievementInfo.finishBookNum) / (1.0f * achievementInfo.bookNum) : 1.0f;
                holder.progressView.setProgressPercent(percent);
                if (achievementInfo.status == 1) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.INVISIBLE);
                }
                holder.selectedView.setVisibility(achievementInfo.isUnlocked ? View.VISIBLE : View.INVISIBLE);
                holder.nameView.setText(achievementInfo.name);
                // The name and shadow are always hidden on these cards, even though the name text
                // is still set.
                holder.nameView.setVisibility(View.GONE);
                holder.shadowView.setVisibility(View.GONE);

                if (position == getCount()) {
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Opens BookDetailFragment with the book id under the "bookId" key.
     */
    private void openBookDetail(AchievementList.BookInfo bookInfo) {
        int bookId = bookInfo.bookId;

        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        BookDetailFragment detailFragment = BaseUIFragment.newFragment(getActivity(), BookDetailFragment.class);
        detailFragment.setArguments(bundle);
        showFragment(detailFragment);
    }
}
