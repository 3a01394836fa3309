/*
 * Shows the reader's achievement summary: three totals at the top and a list of achievement
 * groups, each laid out as a grid of medal cards. On view creation it wires the back and record
 * buttons, attaches AchievementListAdapter to recordList and starts a default load. onProcess
 * builds the GET for the achievement list, and onGet fills the totals, hands roleAchieves to the
 * adapter and may show a one-time guide. AchievementListAdapter binds each group row and gives its
 * grid a fresh AchievementCardAdapter, whose cards open AchievementDetailFragment with the group
 * id and card position. onFriendsDataChange reloads the same data.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.AccuracGridView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.AchievementData;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.reading.guide.ReadingBookCenterGuide;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.microphoneAnimation.AchievementProgressView;

import java.util.HashMap;
import java.util.List;

public class BookCenterFragment extends BaseFragment<MainNavigationFragment>{

    @AttachViewId(R.id.book_center_back)
    private ImageView backButton;

    @AttachViewId(R.id.book_center_book_text)
    private TextView bookText;

    @AttachViewId(R.id.book_center_word_text)
    private TextView wordText;

    @AttachViewId(R.id.book_center_time_text)
    private TextView timeText;

    @AttachViewId(R.id.book_read_record_list)
    private ListView recordList;

    @AttachViewId(R.id.book_center_record)
    private ImageView recordButton;

    /**
     * Last response received in onGet; replaced on every load, including reloads from
     * onFriendsDataChange.
     */
    private AchievementData data;
    private AchievementListAdapter adapter;
    /**
     * Preferences key prefix. The user name is appended so each account on the device has its own
     * guide flag, which reads true until showGuide clears it.
     */
    private final String guideKey = "sp_reading_book_center_guide_v2";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_bookcenter, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                finish();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEventName("new_books_record");
                BookCenterRecordFragment recordFragment=BaseFragment.newFragment(getActivity(),BookCenterRecordFragment.class);
                showFragment(recordFragment);
            }
        });
        adapter = new AchievementListAdapter(getContext());
        recordList.setAdapter(adapter);
        // Starts the load served by onProcess and onGet below. The adapter must already be set,
        // because onGet pushes items into it.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int action, Object... objects) {
        String url= ApiUrls.getAchieveListUrl();
        // Parses into a new AchievementData, and onGet casts the response back to that type.
        return new RequestBuilder<DataResponse>().get(url, new AchievementData(), -1L);
    }

    @Override
    public void onGet(int type, int action, DataResponse data, Object... objects) {
        this.data = (AchievementData) data;
        // All-or-nothing: unless commonAchieves holds exactly three entries, no view is updated
        // and showContent is not called. Entries 0, 1 and 2 feed the book, word and time texts in
        // that order.
        if (this.data != null && this.data.commonAchieves != null && this.data.commonAchieves.size() == 3) {
            bookText.setText(this.data.commonAchieves.get(0).num+"");
            wordText.setText(this.data.commonAchieves.get(1).num+"");
            timeText.setText(this.data.commonAchieves.get(2).num+"");

            List<List<AchievementData.RoleAchieve>> roleAchieves = this.data.roleAchieves;
            // A null roleAchieves leaves the adapter with its previous rows.
            if(roleAchieves != null){
                adapter.setItems(roleAchieves);
            }
            showContent();
            // The guide is shown only once per user
            if(PrefsUtils.getBoolean(guideKey + AppUtils.getUserName(),true)){
                // The guide targets the first row currently attached to recordList, so what it
                // highlights depends on the rows present when this runs.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                });
            }
        }
    }

    /**
     * Builds the overlay on recordList's first child with ReadingBookCenterGuide as its content,
     * then stores false under the per-user key so the check in onGet skips it next time. The flag
     * is cleared right after show is called, not when the guide is dismissed.
     */
    private void showGuide() {
        GuideBuilder guideBuilder = new GuideBuilder(getActivity());
        guideBuilder.setTargetView(recordList.getChildAt(0))
                .setAlpha(180)
                .setHighlightPadding(10)
                .setHighlightCorner(2)
                .addComponent(new ReadingBookCenterGuide())
                .show(this);
        PrefsUtils.putBoolean(guideKey + AppUtils.getUserName(), false);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reloads with update type 2 instead of UPDATE_TYPE_DEFAULT. onProcess ignores the type,
        // so the same URL is fetched.
        loadDefaultData(2);
    }

    /**
     * Each item is one group's list of RoleAchieve cards, and the group's title and icon come from
     * its first card.
     */
    private class AchievementListAdapter extends BaseListAdapter<List<AchievementData.RoleAchieve>> {


        public AchievementListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            AchievementGroupHolder holder = null;
            // View-holder reuse: a recycled row already carries its holder in its tag, so the
            // lookups run only on first inflation.
            if (view == null){
                holder = new AchievementGroupHolder();
                view = View.inflate(getActivity(), R.layout.book_center_achievement_list_item,null);
                holder.groupName = (TextView) view.findViewById(R.id.name);
                holder.groupIcon = (ImageView) view.findViewById(R.id.group_title_img);
                holder.gridLayout = (AccuracGridView) view.findViewById(R.id.grid_layout);
                view.setTag(holder);
            }else {
                holder = (AchievementGroupHolder) view.getTag();
            }
            List<AchievementData.RoleAchieve> achievement = getItem(position);
            // An empty group skips the title and icon, so a recycled row keeps those of the group
            // it last showed, while its grid still gets an empty card adapter.
            if(achievement.size() > 0) {
                holder.groupName.setText(TextUtils.isEmpty(achievement.get(0).groupName) ? "": achievement.get(0).groupName);
                com.solsabex.framework.utils.ImageLoader.getInstance().loadImage(achievement.get(0).groupImg, holder.groupIcon, R.drawable.book_achievement_icon_disease);
            }
            // A new card adapter is made on every bind. The click listener below captures it, so
            // pos always indexes this group's cards.
            final AchievementCardAdapter cardAdapter = new AchievementCardAdapter(getActivity());
            holder.gridLayout.setAdapter(cardAdapter);
            cardAdapter.setItems(achievement);
            holder.gridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    HashMap<String, String> map = new HashMap<>();
                    // The role id for analytics is read per user id from preferences, and is empty
                    // if never stored.
                    map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                    AnalyticsUtils.trackEvent("new_books_medal", map);
                    AchievementData.RoleAchieve item = cardAdapter.getItem(pos);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the group id taken from the clicked card and the
                    // card's position within its group.
                    bundle.putInt("group_id", item.groupId);
                    bundle.putInt("achievement_position", pos);
                    AchievementDetailFragment fragment = BaseFragment.newFragment(getActivity(), AchievementDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);

                }
            });
            return view;
        }
    }
    /**
     * Binds one medal card: gray and light images keyed by achieveId, a progress fraction, an
     * optional new badge and the name.
     */
    private class AchievementCardAdapter extends BaseListAdapter<AchievementData.RoleAchieve> {


        public AchievementCardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            AchievementCardHolder holder = null;
            if(view == null){
                holder = new AchievementCardHolder();
                view = View.inflate(getActivity(), R.layout.book_center_achievement_card,null);
                holder.achievementIcon = (AchievementProgressView) view.findViewById(R.id.achievement_icon);
                holder.newIcon = (ImageView) view.findViewById(R.id.new_icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.achievementShadow = (ImageView) view.findViewById(R.id.achievement_shadow);
                view.setTag(holder);
            }else{
                holder = (AchievementCardHolder) view.getTag();
            }
            AchievementData.RoleAchieve achievement = getItem(position);
            // A null entry leaves the recycled card showing its previous medal.
            if(achievement!= null) {
                holder.achievementIcon.loadGrayBitmap(achievement.disabledAchieveImg, achievement.achieveId);
                holder.achievementIcon.loadLightBitmap(achievement.achieveImg, achievement.achieveId);
                // Float division gives the fraction: 3 finished out of 10 books yields 0.3,
                // whereas int division would give 0.
                holder.achievementIcon.setProgressPercent((achievement.finishBookNum * 1.0f) / (achievement.bookNum * 1.0f));
                // Status 1 shows the new badge. INVISIBLE rather than GONE keeps the card's layout
                // the same either way.
                if (achievement.status == 1) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.INVISIBLE);
                }
                holder.name.setText(achievement.name);
                holder.name.setVisibility(View.VISIBLE);
                holder.achievementShadow.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Holders cache the row and card view lookups. They are static nested classes, so they hold no
     * reference to the fragment.
     */
    static class AchievementGroupHolder{
        TextView groupName;
        ImageView groupIcon;
        AccuracGridView gridLayout;
    }
    static class AchievementCardHolder{
        AchievementProgressView achievementIcon;
        ImageView newIcon;
        ImageView achievementShadow;
        TextView name;
    }
}
