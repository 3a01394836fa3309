/*
 * Shows the user's PK ranking at school, province or city, and national level, with a tabbed
 * leaderboard and a bottom button that leads to payment or PK. Each tab (region 1, 2, 3) has its
 * own cached list. loadTabData shows that cache or, if it is empty, starts a load whose type
 * equals the region. onGet fills the header, stores the list in the matching cache and shows it.
 * The latest response is kept in rankInfo and drives the bottom button and the rule dialog. Every
 * click goes through onClick, which plays a sound, logs an analytics event and then acts.
 */
package com.cyvorio.exercise;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.dialog.NotArriveDialog;
import com.cyvorio.exercise.dialog.RankRuleDialog;
import com.cyvorio.exercise.model.RankInfo;
import com.cyvorio.exercise.pk.ExercisePkHomeFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExerciseRankFragment extends AutoAttachFragment implements View.OnClickListener {
    @AttachViewStrId(value = "iv_exercise_rank_back")
    public View backButton;
    @AttachViewStrId(value = "tv_exercise_rank_menu")
    public View menuButton;

    @AttachViewStrId(value = "iv_head_photo")
    public ImageView headPhoto;
    @AttachViewStrId(value = "tv_nick_name")
    public TextView nickName;
    @AttachViewStrId(value = "tv_school_name")
    public TextView schoolName;
    @AttachViewStrId(value = "tv_pk_score")
    public TextView pkScore;

    @AttachViewStrId(value = "ll_exercise_rank_self_school")
    public View selfSchoolLayout;
    @AttachViewStrId(value = "ll_exercise_rank_self_province")
    public View selfProvinceLayout;
    @AttachViewStrId(value = "ll_exercise_rank_self_country")
    public View selfCountryLayout;
    @AttachViewStrId(value = "rule_red_point")
    public View redPoint;

    @AttachViewStrId(value = "v_exercise_rank_all_school_bg")
    public View allSchoolBg;
    @AttachViewStrId(value = "v_exercise_rank_all_province_bg")
    public View allProvinceBg;
    @AttachViewStrId(value = "v_exercise_rank_all_country_bg")
    public View allCountryBg;
    @AttachViewStrId(value = "tv_exercise_rank_all_school_region")
    public TextView allSchoolRegion;
    @AttachViewStrId(value = "tv_exercise_rank_all_province_region")
    public TextView allProvinceRegion;
    @AttachViewStrId(value = "tv_exercise_rank_all_country_region")
    public TextView allCountryRegion;
    @AttachViewStrId(value = "lv_exercise_rank")
    public ListView rankList;
    @AttachViewStrId(value = "empty_view")
    public View emptyView;
    @AttachViewStrId(value = "tv_exercise_rank_clear_tip")
    public View clearTip;
    @AttachViewStrId(value = "tv_exercise_rank_bottom_btn")
    public TextView bottomButton;

    @AttachViewStrId(value = "iv_head_photo_frame")
    public ImageView headFrame;

    /**
     * Looked up in onCreateImpl; trackEvent calls it, so events can only be sent after
     * onCreateImpl.
     */
    protected Analytics statsService;
    /**
     * Opens the web pay page on the partner path of openWebOrPay.
     */
    protected SceneJumper webLauncher;
    protected RankAdapter adapter;
    /**
     * Latest response from any tab; it is null until the first load succeeds, which
     * onBottomButtonClick and showRuleDialog check.
     */
    protected RankInfo rankInfo;

    /**
     * Per-tab caches filled in onGet by type; an empty cache makes showTabList request that tab
     * again.
     */
    protected List<RankInfo.RankEntry> schoolList = new ArrayList<>();
    protected List<RankInfo.RankEntry> provinceList = new ArrayList<>();
    protected List<RankInfo.RankEntry> countryList = new ArrayList<>();
    /**
     * True only while the school tab is selected; passed to the adapter to change how a relation-1
     * row is coloured.
     */
    protected boolean schoolTabSelected = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        // Fetched by name through getSystemService and cast to Analytics.
        statsService = (Analytics) getSystemService("service_umeng");
        webLauncher = new SceneJumper(getUIFragmentHelper());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exercise_rank, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        allSchoolRegion.setOnClickListener(this);
        allProvinceRegion.setOnClickListener(this);
        allCountryRegion.setOnClickListener(this);
        bottomButton.setOnClickListener(this);

        // The adapter must exist before selectTab, which calls setHighlight on it.
        adapter = new RankAdapter(getActivity());
        rankList.setAdapter(adapter);
        rankList.setEmptyView(emptyView);

        // The school tab is the default; its cache is still empty here, so loadTabData(1) starts a
        // type-1 load.
        selectTab(1);
        loadTabData(1);
        trackEvent(1);
    }

    /**
     * Every type builds the same GET; only params[0], the region, changes the URL, so callers must
     * pass the region first.
     */
    @Override
    public DataResponse onProcess(int type, int tab, Object... params) {
        int region = (int)params[0];
        String url = buildRankUrl(region);
        return new RequestBuilder<DataResponse>().get(url, new RankInfo(), -1L);
    }

    protected String buildRankUrl(int region) {
        return ExerciseUrls.getExerciseRankPageUrl(region);
    }

    @Override
    public void onGet(int type, int tab, DataResponse result, Object... params) {
        super.onGet(type, tab, result, params);

        // Cast without a check; onProcess always supplies a RankInfo as the response object.
        rankInfo = (RankInfo)result;

        // The header shows the user's own data, and every response rewrites it, whichever tab
        // asked.
        ImageLoader.getInstance().loadImage(rankInfo.headPhoto, new ImageViewDisplayer(getContext(), headPhoto), R.drawable.default_student, null);
        ImageLoader.getInstance().loadImage(rankInfo.headFrameUrl, headFrame, 0);

        nickName.setText(rankInfo.nickName);
        schoolName.setText(rankInfo.schoolName);
        // A negative score shows a no-score text instead of a number; zero still shows as a score.
        pkScore.setText(rankInfo.score >= 0 ? rankInfo.score + "分" : "未记录分数");
        ((TextView)selfSchoolLayout.findViewById(R.id.tv_exercise_rank_self_region)).setText("全校:");
        ((TextView)selfProvinceLayout.findViewById(R.id.tv_exercise_rank_self_region)).setText(rankInfo.isProvince ? "全省:" : "全市:");
        ((TextView)selfCountryLayout.findViewById(R.id.tv_exercise_rank_self_region)).setText("全国:");
        // Caps per level: school 100, province 300, country 30000; setRankNumber turns them into
        // text.
        setRankNumber((TextView)selfSchoolLayout.findViewById(R.id.tv_exercise_rank_self_number), 100, rankInfo.schoolRank);
        setRankNumber((TextView)selfProvinceLayout.findViewById(R.id.tv_exercise_rank_self_number), 300, rankInfo.provinceRank);
        setRankNumber((TextView)selfCountryLayout.findViewById(R.id.tv_exercise_rank_self_number), 30000, rankInfo.countryRank);
        // isProvince switches the second tab's label and the matching header line between province
        // and city wording.
        allProvinceRegion.setText(rankInfo.isProvince ? "全省" : "全市");

        // type is the region the load was made for, so each result goes into its own tab's cache.
        switch (type) {
            case 1:
                schoolList.clear();
                if (rankInfo.rankList != null) {
                    // A null rankList leaves the cache empty, so that tab is requested again on
                    // its next click.
                    schoolList.addAll(rankInfo.rankList);
                }
                break;
            case 2:
                provinceList.clear();
                if (rankInfo.rankList != null) {
                    provinceList.addAll(rankInfo.rankList);
                }
                break;
            case 3:
                countryList.clear();
                if (rankInfo.rankList != null) {
                    countryList.addAll(rankInfo.rankList);
                }
                break;
        }

        // The adapter shows the list from the response just received.
        adapter.setItems(rankInfo.rankList);

        if (rankInfo.rankList == null || rankInfo.rankList.size() == 0) {
            // A missing or empty list logs event 2 with the region as an extra param, though
            // trackEvent does not use params.
            trackEvent(2, type);
        }

        // A payStatus other than 3 shows the pay prompt. With payStatus 3, a countryRank of -1
        // shows the not-yet-joined prompt. Otherwise the clear tip appears and the button leads to
        // PK. onBottomButtonClick uses the same payStatus test.
        if (rankInfo.payStatus != 3) {
            clearTip.setVisibility(View.GONE);
            bottomButton.setText("开通完整功能才能参与排名哦，马上开通");
        } else if (rankInfo.countryRank == -1){
            clearTip.setVisibility(View.GONE);
            bottomButton.setText("本周你还没有参加PK，快去看看吧");
        } else {
            clearTip.setVisibility(View.VISIBLE);
            bottomButton.setText("去PK");
        }
    }

    /**
     * number <= 0 gives the not-joined text in color_fecd00; 1..base gives the number; above base
     * gives a capped text. Example with base 300: 250 gives 250名 and 350 gives 300名以外. With base
     * 30000, 40000 gives 3万名外.
     */
    protected void setRankNumber(TextView view, int base, int number) {
        if (number <= 0) {
            view.setText("未参与");
            view.setTextColor(getActivity().getResources().getColor(R.color.color_fecd00));
        } else if (number <= base) {
            view.setText(number + "名");
            view.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            // Only the 30000 cap has its own wording; any other cap prints base plus a suffix.
            if (base == 30000) {
                view.setText("3万名外");
            } else {
                view.setText(base + "名以外");
            }
            view.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onFail(int type, int tab, DataResponse result, Object... params) {
        // The raw result goes to NotArriveDialog. If showForCode returns true, the fragment closes
        // instead of running the default failure handling.
        String status = result.getRawResult();
        if (!NotArriveDialog.showForCode(getActivity(), status)) {
            super.onFail(type, tab, result, params);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onClick(View v) {
        // Every click plays the click sound first, even for ids not handled below.
        BgAudioUtil.playBgAudio("music/exercise/exercise_sfx_click.mp3", false);

        int id = v.getId();
        if (id == R.id.iv_exercise_rank_back) {
            trackEvent(3);
            finish();
        } else if (id == R.id.tv_exercise_rank_menu) {
            trackEvent(4);
            redPoint.setVisibility(View.GONE);
            // The red-point flag is stored per user id, so each account keeps its own state.
            PrefsUtils.putBoolean("sp_need_show_rank_red_point" + BaseApp.getUserInfo().userId, false);
            Bundle arg = new Bundle();
            // Friends are notified with the rule-click action before the dialog opens.
            arg.putString(ActionConstants.friendAction, ActionConstants.exerciseRankRuleClickRedPoint);
            notifyFriendsDataChange(arg);
            showRuleDialog();
        } else if (id == R.id.tv_exercise_rank_all_school_region) {
            trackEvent(5);
            // A tab click reselects even the current tab; a non-empty cached list is shown again
            // without a request.
            selectTab(1);
            loadTabData(1);
        } else if (id == R.id.tv_exercise_rank_all_province_region) {
            trackEvent(6);
            selectTab(2);
            loadTabData(2);
        } else if (id == R.id.tv_exercise_rank_all_country_region) {
            trackEvent(7);
            selectTab(3);
            loadTabData(3);
        } else if (id == R.id.tv_exercise_rank_bottom_btn) {
            onBottomButtonClick();
        }
    }

    protected void showRuleDialog() {
        // showAlignedDialog may return null, and then no dialog appears.
        RankRuleDialog dialogFragment = (RankRuleDialog) BaseDialog.showAlignedDialog(getActivity(), RankRuleDialog.class,
                0, 0, BaseDialogFragment.AnimStyle.STYLE_DROP);
        if (dialogFragment != null) {
            // Before the first load rankInfo is null, so the dialog gets false, the same value
            // that gives city wording in onGet.
            dialogFragment.setProvinceScope(rankInfo != null ? rankInfo.isProvince : false);
            dialogFragment.show(this);
        }
    }

    protected void onBottomButtonClick() {
        // Does nothing until a response has arrived.
        if (rankInfo != null) {
            if (rankInfo.payStatus != 3) {
                trackEvent(8);
                openWebOrPay();
            } else {
                trackEvent(9);
                // params_page_from defaults to 1. A value of 1 opens the PK home fragment, 2 asks
                // friends to go to the PK home page, and any other value does neither; the
                // fragment finishes in every case.
                int from = getArguments().getInt("params_page_from", 1);
                if (from == 1) {
                    openPkHome();
                }
                if (from == 2) {
                    Bundle arg = new Bundle();
                    arg.putString(ActionConstants.friendAction, "action_go_pk_home_page");
                    notifyFriendsDataChange(arg);
                }
                finish();
            }
        }
    }

    protected void openPkHome() {
        ExercisePkHomeFragment f = BaseFragment.newFragment(getActivity(), ExercisePkHomeFragment.class);
        // The PK home receives this fragment's own arguments unchanged.
        f.setArguments(getArguments());
        showFragment(f);
    }

    protected void openWebOrPay() {
        // gAccompanyInfo is a static on the home page. When it is null, or partnerStatus or
        // partnerId is 0, the native pay page opens; otherwise the pay URL opens in the web
        // launcher with the title bar hidden.
        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.partnerStatus == 0 ||
                    ExerciseHomePageFragment.gAccompanyInfo.partnerId == 0) {
                openPayPage();
            } else {
                Bundle arg = new Bundle();
                NameValuePair pair = new BasicNameValuePair("hideTitleBar", "true");
                arg.putString("weburl", ExerciseUrls.getPayUrl(new NameValuePair[]{pair}));
                webLauncher.openWeb(arg);
            }
        } else {
            openPayPage();
        }
    }

    private void openPayPage() {
        // The isStudyCardUser preference chooses between the study-card pay page and the general
        // one; if it is missing, the general page opens.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            StudyCardExercisePayPageFragment f = BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class);
            showFragment(f);
        } else {
            ExercisePayPageFragment f = BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class);
            showFragment(f);
        }
    }

    /**
     * Sets the selected state of each tab's background and label so exactly one tab looks active,
     * and tells the adapter whether the school tab is on. setHighlight only stores the flag; rows
     * read it the next time getView runs.
     */
    protected void selectTab(int region) {
        switch (region) {
            case 1:
                schoolTabSelected = true;
                adapter.setHighlight(schoolTabSelected);
                allSchoolBg.setSelected(true);
                allProvinceBg.setSelected(false);
                allCountryBg.setSelected(false);
                allSchoolRegion.setSelected(true);
                allProvinceRegion.setSelected(false);
                allCountryRegion.setSelected(false);
                break;
            case 2:
                schoolTabSelected = false;
                adapter.setHighlight(schoolTabSelected);
                allSchoolBg.setSelected(false);
                allProvinceBg.setSelected(true);
                allCountryBg.setSelected(false);
                allSchoolRegion.setSelected(false);
                allProvinceRegion.setSelected(true);
                allCountryRegion.setSelected(false);
                break;
            case 3:
                schoolTabSelected = false;
                adapter.setHighlight(schoolTabSelected);
                allSchoolBg.setSelected(false);
                allProvinceBg.setSelected(false);
                allCountryBg.setSelected(true);
                allSchoolRegion.setSelected(false);
                allProvinceRegion.setSelected(false);
                allCountryRegion.setSelected(true);
                break;
        }
    }

    /**
     * Maps a region to its cache; regions outside 1..3 do nothing.
     */
    protected void loadTabData(int region) {
        switch (region) {
            case 1:
                showTabList(schoolList, 1);
                break;
            case 2:
                showTabList(provinceList, 2);
                break;
            case 3:
                showTabList(countryList, 3);
                break;
        }
    }

    protected void showTabList(List<RankInfo.RankEntry> list, int region) {
        if (list != null && list.size() > 0) {
            adapter.setItems(list);
        } else {
            // The region is passed both as type and as params[0]; the value 2 in between is not
            // read by onProcess or onGet here.
            loadData(region, 2, region);
        }
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Friend ids that go with the notifyFriendsDataChange calls made from onClick and
        // onBottomButtonClick.
        return new String[]{"exercisePkResult", "exerciseEnglishSecondaryHomePage"};
    }

    /**
     * Maps event codes 1 to 9 to analytics event names; params are accepted but not sent, and
     * unknown codes are dropped.
     */
    protected void trackEvent(int event, Object... params) {
        switch (event) {
            case 1:
                statsService.onEvent("b_sync_math_rank_load");
                break;
            case 2:
                statsService.onEvent("b_sync_math_rank_null_load");
                break;
            case 3:
                statsService.onEvent("b_sync_math_rank_return_click");
                break;
            case 4:
                statsService.onEvent("b_sync_math_rank_rule_click");
                break;
            case 5:
                statsService.onEvent("b_sync_math_rank_school_tab_click");
                break;
            case 6:
                statsService.onEvent("b_sync_math_rank_city_tab_click");
                break;
            case 7:
                statsService.onEvent("b_sync_math_rank_country_tab_click");
                break;
            case 8:
                statsService.onEvent("b_sync_math_rank_pay_click");
                break;
            case 9:
                statsService.onEvent("b_sync_math_rank_pk_click");
                break;
        }
    }

    /**
     * ListView adapter for leaderboard rows; rows are recycled through a RankItemHolder kept in
     * the view tag.
     */
    public static class RankAdapter extends SingleTypeAdapter<RankInfo.RankEntry> {
        protected LayoutInflater inflater;
        protected boolean highlightSelf = false;

        public RankAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        public void setHighlight(boolean highlight) {
            highlightSelf = highlight;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RankItemHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_exercise_rank_item, parent, false);
                holder = new RankItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (RankItemHolder) view.getTag();
            }

            RankInfo.RankEntry entry = getItem(position);
            // The shown rank is the row position plus one, so the list order received is the
            // ranking.
            holder.rankText.setText("" + (position + 1));
            ImageLoader.getInstance().loadImage(entry.headPhoto, new ImageViewDisplayer(holder.avatar.getContext(), holder.avatar), R.drawable.default_student, null);
            // A recycled row would keep the previous frame, so an empty frame URL clears the
            // image.
            if (!TextUtils.isEmpty(entry.headFrameUrl)) {
                ImageLoader.getInstance().loadImage(entry.headFrameUrl, holder.avatarFrame, 0);
            } else {
                holder.avatarFrame.setImageDrawable(null);
            }
            holder.nameText.setText(entry.nickName);
            holder.schoolText.setText(entry.schoolName);
            holder.scoreText.setText(entry.score + "分");
            // relation picks the colours. 0 is plain. 1 is plain except that the school name uses
            // color_ff7854 unless highlightSelf is set. 2 shows the avatar cover and uses
            // color_ff7854 for all three texts. Any other value keeps the colours from the row's
            // earlier use.
            switch (entry.relation) {
                case 0:
                    holder.avatarCover.setVisibility(View.GONE);
                    holder.schoolText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_728ca3));
                    break;
                case 1:
                    if (!highlightSelf) {
                        holder.avatarCover.setVisibility(View.GONE);
                        holder.schoolText.setTextColor(context.getResources().getColor(R.color.color_ff7854));
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                        holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_728ca3));
                    } else {
                        holder.avatarCover.setVisibility(View.GONE);
                        holder.schoolText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
                        holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_728ca3));
                    }
                    break;
                case 2:
                    holder.avatarCover.setVisibility(View.VISIBLE);
                    holder.schoolText.setTextColor(context.getResources().getColor(R.color.color_ff7854));
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.color_ff7854));
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_ff7854));
                    break;
            }

            return view;
        }

        /**
         * Keeps the row's child views so getView does not repeat findViewById on each bind.
         */
        public static class RankItemHolder {

            public TextView rankText;
            public ImageView avatar;
            public View avatarCover;
            public ImageView avatarFrame;
            public TextView nameText;
            public TextView schoolText;
            public TextView scoreText;

            public RankItemHolder(View view) {
                rankText = (TextView) view.findViewById(R.id.tv_index);
                avatar = (ImageView) view.findViewById(R.id.iv_head_photo);
                avatarCover = view.findViewById(R.id.iv_head_photo_cover);
                avatarFrame = (ImageView) view.findViewById(R.id.iv_head_photo_frame);
                nameText = (TextView) view.findViewById(R.id.tv_nick_name);
                schoolText = (TextView) view.findViewById(R.id.tv_school_name);
                scoreText = (TextView) view.findViewById(R.id.tv_pk_score);
            }
        }
    }

}
