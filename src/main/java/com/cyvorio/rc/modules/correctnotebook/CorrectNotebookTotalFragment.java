/*
 * Shows, for math, Chinese and English, how many wrong answers are corrected and how many still
 * need correcting, with one pager page per subject, and sends the buttons on each page to other
 * screens. After the view is created the fragment sizes the pager, wires the back button and the
 * three tabs, and starts a load: onProcess fetches a CorrectNotebookStats, and onGet stores it and
 * builds a fresh NotebookPagerAdapter. subjectIndex is the shared state. Tabs set it,
 * updateSubjectIndex disables the chosen tab and moves the pager, and page buttons send action
 * codes that the fragment resolves against it. Tab order and page order differ: math is tab 0 but
 * page 1.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.ExerciseUnitListFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseUnitListFragment;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.english.ExerciseEnglishUnitListFragment;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.modules.correctnotebook.model.CorrectNotebookStats;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.AnnularProgressBar;
import com.cyvorio.rc.widgets.NoScrollViewPager;

import java.util.HashMap;

/**
 * 订正记录Fragment
 */
public class CorrectNotebookTotalFragment extends BaseFragment implements View.OnClickListener{

    @AttachViewStrId("img_back")
    private View backImg;
    @AttachViewStrId("viewpager_content")
    private NoScrollViewPager viewPager;
    @AttachViewStrId("tv_tab_chinese")
    private View chineseTab;
    @AttachViewStrId("tv_tab_math")
    private View mathTab;
    @AttachViewStrId("tv_tab_english")
    private View englishTab;


    /**
     * Stays null until the first onGet. The adapter shows bare pages while it is null, and
     * openDateList reads it without a check, which works only because the action listener exists
     * only after onGet.
     */
    private CorrectNotebookStats correctNotebookStats;
    private NotebookPagerAdapter notebookPagerAdapter;
    /**
     * Created in initViewPager and handed to the adapter before the adapter is attached, so every
     * page's buttons see a listener.
     */
    private ActionListener actionListener;
    /**
     * subjectIndex默认显示数学
     */
    private int subjectIndex = 0;
    /**
     * Analytics service fetched in onCreateViewImpl. It must be set before sendStatistic(1) runs
     * in onViewCreatedImpl.
     */
    private Analytics analytics;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Looked up here, before the view exists, so the load statistic sent from
        // onViewCreatedImpl already has a non-null service.
        analytics = (Analytics) getSystemService("service_umeng");
        return View.inflate(getContext(), R.layout.correct_notebook_total_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The order matters. The pager height is fixed first, the listeners are wired, then the
        // stats request starts. The pager gets its adapter only when the result arrives in onGet.
        computeViewPagerAdjustHeight();
        bindClickListener();
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        sendStatistic(1);
    }

    /**
     * 根据可见区域高度调整viewpager的高度,最小为550dp
     */
    private void computeViewPagerAdjustHeight(){
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int heightDifference = rect.height() - DensityUtils.dip2px(78f);
        // The comparison is <=, so a difference exactly equal to 550dp is also set to the 550dp
        // value, with the same result.
        if(heightDifference <= DensityUtils.dip2px(550f)){
            heightDifference = DensityUtils.dip2px(550f);
        }

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = heightDifference;
        viewPager.setLayoutParams(params);
    }
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_back){
            finish();
        }else if(v.getId() == R.id.tv_tab_math){
            subjectIndex = 0;
            updateSubjectIndex();
        }else if(v.getId() == R.id.tv_tab_chinese){
            subjectIndex = 1;
            updateSubjectIndex();
        }else if(v.getId() == R.id.tv_tab_english){
            subjectIndex = 2;
            updateSubjectIndex();
        }
    }

    @Override
    public DataResponse onProcess(int loadType, int subType, Object... params) {
        return new RequestBuilder<CorrectNotebookStats>()
                .get(ApiUrls.getCorrectNotebookStatsUrl(), new CorrectNotebookStats(), -1L);
    }

    @Override
    public void onGet(int loadType, int subType, DataResponse result, Object... params) {
        super.onGet(loadType, subType, result, params);
        correctNotebookStats = (CorrectNotebookStats) result;
        initViewPager();
    }

    /**
     * 初始化ViewPager适配器和相关进行默认设置
     */
    private void initViewPager(){
        notebookPagerAdapter = new NotebookPagerAdapter();
        actionListener = new ActionListener() {
            @Override
            public void onAction(int action) {
                switch (action){
                    case NotebookPagerAdapter.ACTION_GOTO_EXERCISE_LIST:
                        openExerciseList();
                        break;
                    case NotebookPagerAdapter.ACTION_GOTO_HOMEFRAGMENT:
                        openHomeFragment();
                        break;
                    case NotebookPagerAdapter.ACTION_GOTO_DATE_LIST:
                        openDateList();
                        break;
                }
            }
        };
        notebookPagerAdapter.setListener(actionListener);
        viewPager.setAdapter(notebookPagerAdapter);
        // Called last so the pager jumps to the page of the selected tab and that tab is disabled
        // once the adapter exists. This also sends the subject-change statistic on every load.
        updateSubjectIndex();
    }

    /**
     * 跳转到习题列表进行同步练习
     */
    private void openExerciseList(){
        sendStatistic(SEND_STATISTIC_GOTO_EXERCISE_LIST);
        switch (subjectIndex){
            case 0:
                ExerciseUnitListFragment fragment = BaseFragment.newFragment(getContext(), ExerciseUnitListFragment.class);
                showFragment(fragment);
                break;
            case 1:
                ExerciseChineseUnitListFragment chinese = BaseFragment.newFragment(getContext(), ExerciseChineseUnitListFragment.class);
                showFragment(chinese);
                break;
            case 2:
                ExerciseEnglishUnitListFragment english = BaseFragment.newFragment(getContext(), ExerciseEnglishUnitListFragment.class);
                showFragment(english);
                break;
        }
    }

    /**
     * 跳转到当前科目的错题订正首页
     */
    private void openHomeFragment(){
        sendStatistic(SEND_STATISTIC_GOTO_HOMEFRAGMENT);
        // Unlike the other destinations, this fragment is created from the activity, not the
        // context.
        CorrectNotebookHomeFragment fragment = BaseFragment.newFragment(getActivity(), CorrectNotebookHomeFragment.class);
        Bundle bundle = new Bundle();
        // Passes the tab code (0 math, 1 Chinese, 2 English) boxed as a Serializable Integer, not
        // the pager position, so the receiver must read it with the tab ordering.
        bundle.putSerializable(CorrectNotebookHomeFragment.BUNDLE_AGRS_SUBJECT_TYPE, subjectIndex);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * 跳转到当前科目的订正日期列表页
     */
    private void openDateList(){
        sendStatistic(SEND_STATISTIC_GOTO_DATE_LIST);
        Bundle bundle = new Bundle();
        switch (subjectIndex){
            case 0:
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_ERROR_NUM,correctNotebookStats.mathStats.wrongCount);
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_CORRECT_NUM,correctNotebookStats.mathStats.correctCount);
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_SUMNUM_NUM,correctNotebookStats.mathStats.wrongCount + correctNotebookStats.mathStats.correctCount);
                // The source tag is the same for all three subjects and tells the date list it was
                // opened from this record screen.
                bundle.putString(CorrectNoteBookDateListFragment.BUNDLE_COME_FROM,"correct_record");
                CorrectNoteBookDateListFragment fragment = BaseFragment.newFragment(getContext(),CorrectNoteBookDateListFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case 1:
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_ERROR_NUM,correctNotebookStats.chineseStats.wrongCount);
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_CORRECT_NUM,correctNotebookStats.chineseStats.correctCount);
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_SUMNUM_NUM,correctNotebookStats.chineseStats.wrongCount + correctNotebookStats.chineseStats.correctCount);
                bundle.putString(CorrectNoteBookDateListFragment.BUNDLE_COME_FROM,"correct_record");
                CorrectNoteBookChineseDateListFragment chineseDateListFragment = BaseFragment.newFragment(getContext(),CorrectNoteBookChineseDateListFragment.class);
                chineseDateListFragment.setArguments(bundle);
                showFragment(chineseDateListFragment);
                break;
            case 2:
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_ERROR_NUM,correctNotebookStats.englishStats.wrongCount);
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_CORRECT_NUM,correctNotebookStats.englishStats.correctCount);
                bundle.putInt(CorrectNoteBookDateListFragment.BUNDLE_AGRS_SUMNUM_NUM,correctNotebookStats.englishStats.wrongCount + correctNotebookStats.englishStats.correctCount);
                bundle.putString(CorrectNoteBookDateListFragment.BUNDLE_COME_FROM,"correct_record");
                CorrectNoteBookEnglishDateListFragment englishDateListFragment = BaseFragment.newFragment(getContext(),CorrectNoteBookEnglishDateListFragment.class);
                englishDateListFragment.setArguments(bundle);
                showFragment(englishDateListFragment);
                break;
        }
    }
    /**
     * 给返回按钮和三个tab设置点击监听
     */
    private void bindClickListener(){
        backImg.setOnClickListener(this);
        chineseTab.setOnClickListener(this);
        mathTab.setOnClickListener(this);
        englishTab.setOnClickListener(this);
    }

    /**
     * 更新三个tab的状态
     */
    private void updateSubjectIndex(){
        switch (subjectIndex){
            case 0:
                mathTab.setEnabled(false);
                chineseTab.setEnabled(true);
                englishTab.setEnabled(true);
                break;
            case 1:
                mathTab.setEnabled(true);
                chineseTab.setEnabled(false);
                englishTab.setEnabled(true);
                break;
            case 2:
                mathTab.setEnabled(true);
                chineseTab.setEnabled(true);
                englishTab.setEnabled(false);
                break;
        }
        // Runs after the tab states so the page shown always matches the disabled tab.
        updateViewPagerPosition();
        // Sent on every subject change, including the one triggered by each data load in
        // initViewPager.
        sendStatistic(SEND_STATISTIC_UPDATE_SUBJECT_INDEX);
    }

    /**
     * viewPager需要和上面的按钮tab进行同步，保证同一个科目的一致性
     */
    private void updateViewPagerPosition(){
        switch (subjectIndex){
            case 0:
                viewPager.setCurrentItem(1);
                break;
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                viewPager.setCurrentItem(2);
            break;
        }
    }
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(ActionConstants.friendAction);
        if (!TextUtils.isEmpty(action) &&
                (ActionConstants.exerciseSubmit.equals(action)
                        || ActionConstants.correctNotebookSubmit.equals(action))) {
            // The load type is not read by onProcess, so this reload sends the same request as the
            // first load, and its onGet rebuilds the pager.
            loadDefaultData(2);
        }
    }

    /**
     * Builds one page for each of the three subjects from the shared correctNotebookStats: counts,
     * a ring progress and buttons chosen by the counts. Button presses are reported only as
     * ACTION_* codes through the listener set by the fragment.
     */
    private class NotebookPagerAdapter extends PagerAdapter {
        /**
         * Three distinct action codes passed to ActionListener.onAction. They only need to differ
         * from one another and to match the switch in initViewPager.
         */
        public static final int ACTION_GOTO_EXERCISE_LIST = 0x03e9;
        public static final int ACTION_GOTO_HOMEFRAGMENT = 0x03ea;
        public static final int ACTION_GOTO_DATE_LIST = 0x03eb;

        private ActionListener listener;
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells ViewPager to drop and re-create every page when the
            // adapter reports a data change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getContext(), R.layout.correct_notebook_total_fragment_item,null);
            CorrectNotebookStats.SubjectStats stats = null;
            if(correctNotebookStats != null){
                if(position == 0){
                    stats = correctNotebookStats.chineseStats;
                }else if(position == 1){
                    stats = correctNotebookStats.mathStats;
                }else if(position == 2){
                    stats = correctNotebookStats.englishStats;
                }
                //空布局相关变量
                View emptyLayout = view.findViewById(R.id.rl_empty);
                //内容布局相关变量
                View contentLayout = view.findViewById(com.cyvorio.exercise.R.id.rl_content);
                View rl_button_two = view.findViewById(R.id.rl_button_two);
                TextView buttonOneTxt = (TextView) view.findViewById(R.id.tv_button_one);
                TextView buttonTwoLeftTxt = (TextView) view.findViewById(R.id.tv_button_left);
                TextView buttonTwoRightTxt = (TextView) view.findViewById(R.id.tv_button_right);

                TextView correctCountTxt = (TextView) view.findViewById(R.id.tv_correct_count);
                TextView exerciseCorrectTxt = (TextView) view.findViewById(R.id.tv_exercise_correct_count);
                TextView hehomeworkCorrectTxt = (TextView) view.findViewById(R.id.tv_homework_correct_count);

                TextView wrongCountTxt = (TextView) view.findViewById(R.id.tv_wrong_count);
                TextView exerciseWrongTxt = (TextView) view.findViewById(R.id.tv_exercise_wrong_count);
                TextView hehomeworkWrongTxt = (TextView) view.findViewById(R.id.tv_homework_wrong_count);

                TextView toastTxt = (TextView) view.findViewById(R.id.tv_toast);
                AnnularProgressBar annularProgressBar = (AnnularProgressBar) view.findViewById(R.id.progress_bar);
                TextView progressTxt = (TextView) view.findViewById(R.id.progress_text);
                TextView progressTipTxt = (TextView) view.findViewById(R.id.progress_tip);
                if(stats != null){
                    // One white span object is applied to both strings. Each string has its own
                    // span records, so reusing the object is fine.
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                    SpannableString correctSpannableString = new SpannableString("已改正：" + stats.correctCount + "道");
                    SpannableString wrongSpannableString = new SpannableString("待改正：" + stats.wrongCount + "道");
                    // The prefix "已改正：" is 4 characters and the last character is "道", so the span
                    // covers just the number. For 12 the text "已改正：12道" has length 7, and the span
                    // runs from 4 to 6 over "12". The wrong-count string below has the same
                    // layout.
                    correctSpannableString.setSpan(colorSpan,4,correctSpannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wrongSpannableString.setSpan(colorSpan,4,wrongSpannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    correctCountTxt.setText(correctSpannableString);
                    exerciseCorrectTxt.setText("同步练错题：" + stats.exerciseCorrectCount + "道");
                    hehomeworkCorrectTxt.setText("作业错题：" + stats.notebookCorrectCount + "道");

                    wrongCountTxt.setText(wrongSpannableString);
                    exerciseWrongTxt.setText("同步练错题：" + stats.exerciseWrongCount + "道");
                    hehomeworkWrongTxt.setText("作业错题：" + stats.notebookWrongCount + "道");

                    // The buttons follow the counts. With no records there is one button to
                    // practise more. With some corrected answers there are two: the left opens the
                    // date list, and the right corrects the remaining wrong answers or, when none
                    // remain, practises more. With none corrected but some wrong there is one
                    // button to correct them.
                    if(stats.correctCount == 0 && stats.wrongCount == 0){
                        buttonOneTxt.setVisibility(View.VISIBLE);
                        rl_button_two.setVisibility(View.GONE);

                        buttonOneTxt.setText("练习更多题目");
                        // Every click handler checks for a null listener before reporting, so a
                        // page built before setListener does nothing when clicked.
                        buttonOneTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null){
                                    listener.onAction(ACTION_GOTO_EXERCISE_LIST);
                                }
                            }
                        });
                    }else if(stats.correctCount > 0){
                        buttonOneTxt.setVisibility(View.GONE);
                        rl_button_two.setVisibility(View.VISIBLE);

                        buttonTwoLeftTxt.setText("查看订正记录");
                        buttonTwoLeftTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null){
                                    listener.onAction(ACTION_GOTO_DATE_LIST);
                                }
                            }
                        });

                        if(stats.wrongCount > 0){
                            buttonTwoRightTxt.setText("订正错题");
                            buttonTwoRightTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(listener != null){
                                        listener.onAction(ACTION_GOTO_HOMEFRAGMENT);
                                    }
                                }
                            });
                        }else{
                            buttonTwoRightTxt.setText("练习更多题目");
                            buttonTwoRightTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(listener != null){
                                        listener.onAction(ACTION_GOTO_EXERCISE_LIST);
                                    }
                                }
                            });
                        }
                    }else{
                        buttonOneTxt.setVisibility(View.VISIBLE);
                        rl_button_two.setVisibility(View.GONE);

                        buttonOneTxt.setText("订正错题");
                        buttonOneTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null){
                                    listener.onAction(ACTION_GOTO_HOMEFRAGMENT);
                                }
                            }
                        });
                    }

                    // With no records the empty layout replaces the content, so the progress ring
                    // and its texts are never set.
                    if(stats.correctCount == 0 && stats.wrongCount == 0){
                        //空布局显示
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }else{
                        //内容布局显示
                        emptyLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        //progress初始化
                        annularProgressBar.setMaxProgress(stats.correctCount + stats.wrongCount);
                        annularProgressBar.setProgress(stats.wrongCount);
                        //progress的toast提示
                        if(stats.correctCount == 0 && stats.wrongCount > 0){
                            //该面积全部是待订正的错题
                            toastTxt.setText("还没开始订正错题吗?及时消灭错题，学习效果更好哦!");
                            progressTipTxt.setText("- 待改正 -");
                            SpannableString tailOneSpannableString = new SpannableString(stats.wrongCount + "道题");
                            // Shrinks the trailing two characters "道题" to 12dp (true means dip
                            // units). For 7 wrong the text "7道题" has length 3, so the span covers
                            // indices 1 to 3.
                            tailOneSpannableString.setSpan(new AbsoluteSizeSpan(12,true), tailOneSpannableString.length() -2, tailOneSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The single-state texts get a flat colour, red-orange for wrong or
                            // blue for corrected. The mixed cases below set no text colour and
                            // colour the text with spans instead.
                            progressTxt.setTextColor(Color.parseColor("#ff5f45"));
                            progressTxt.setText(tailOneSpannableString);
                        }else if(stats.correctCount > 0 && stats.wrongCount == 0){
                            //该面积全部是已订正的错题
                            toastTxt.setText("太棒了 ，你已经改正了全部错题!前去练习更多同步好题、继续提升学习能力吧!");
                            progressTipTxt.setText("- 已改正 -");
                            SpannableString tailOneSpannableString = new SpannableString(stats.correctCount + "道题");
                            tailOneSpannableString.setSpan(new AbsoluteSizeSpan(12,true), tailOneSpannableString.length() -2, tailOneSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            progressTxt.setTextColor(Color.parseColor("#20bcff"));
                            progressTxt.setText(tailOneSpannableString);
                        }else if(stats.correctCount > 0 && stats.wrongCount > 0 && stats.correctCount < stats.wrongCount){
                            //已订正少，待订正多
                            toastTxt.setText("待改正错题较多哦，及时订正错题、养成良好的学习习惯吧");
                            progressTipTxt.setText("- 待改正 -");
                            String all = String.valueOf(stats.wrongCount + stats.correctCount);
                            String left = String.valueOf(stats.wrongCount);
                            // With 3 corrected and 5 wrong this builds "5/8". The first span
                            // colours "5" over 0 to 1, and the second covers "/8" over 1 to 3 in a
                            // lighter shade.
                            SpannableString tailTwoSpannableString = new SpannableString(left + "/" + all);
                            ForegroundColorSpan leftColorSpan = new ForegroundColorSpan(Color.parseColor("#ff5f45"));
                            ForegroundColorSpan allColorSpan = new ForegroundColorSpan(Color.parseColor("#ff9670"));
                            tailTwoSpannableString.setSpan(leftColorSpan,0,left.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tailTwoSpannableString.setSpan(allColorSpan,left.length(),tailTwoSpannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            progressTxt.setText(tailTwoSpannableString);
                        }else if(stats.correctCount > 0 && stats.wrongCount > 0 && stats.correctCount >= stats.wrongCount){
                            //已订正多，待订正少
                            toastTxt.setText("及时消灭错题，学习成绩就能稳步提升哦!");
                            progressTipTxt.setText("- 待改正 -");
                            String all = String.valueOf(stats.wrongCount + stats.correctCount);
                            String left = String.valueOf(stats.wrongCount);
                            SpannableString tailTwoSpannableString = new SpannableString(left + "/" + all);
                            ForegroundColorSpan leftColorSpan = new ForegroundColorSpan(Color.parseColor("#ff5f45"));
                            ForegroundColorSpan allColorSpan = new ForegroundColorSpan(Color.parseColor("#ff9670"));
                            tailTwoSpannableString.setSpan(leftColorSpan,0,left.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tailTwoSpannableString.setSpan(allColorSpan,left.length(),tailTwoSpannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            progressTxt.setText(tailTwoSpannableString);
                        }
                    }
                }
            }
            // The page must be added to the container and returned as the same object, or
            // isViewFromObject and destroyItem cannot match it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            container.removeView((View) object);
        }

        /**
         * Stores the listener that page buttons report to. It has to be set before the adapter is
         * attached for clicks to be delivered.
         */
        private void setListener(ActionListener listener){
            this.listener = listener;
        }
    }

    /**
     * 处理NotebookPagerAdapter Action的监听
     */
    private interface ActionListener{
        void onAction(int actionType);
    }

    /**
     * Every report carries the current subjectIndex as a string under "subject", using tab codes 0
     * to 2. Load type 1, the screen load, goes to the analytics service, and the other known codes
     * go to StatsReporter under their own event names. Unknown codes send nothing, and params is
     * not read.
     */
    private void sendStatistic(int loadType, Object... params) {
        HashMap<String, String> statsParams = new HashMap<>();
        statsParams.put("subject", subjectIndex + "");

        //发送统计数据
        if (loadType == 1) {
            analytics.onEvent("b_wrong_notebook_new_ver_load");
        } else if (loadType == SEND_STATISTIC_UPDATE_SUBJECT_INDEX) {
            StatsReporter.sendStats("smai", statsParams, false);
        } else if (loadType == SEND_STATISTIC_GOTO_DATE_LIST) {
            StatsReporter.sendStats("smaj", statsParams, false);
        } else if(loadType == SEND_STATISTIC_GOTO_HOMEFRAGMENT){
            StatsReporter.sendStats("smak", statsParams, false);
        } else if(loadType == SEND_STATISTIC_GOTO_EXERCISE_LIST){
            StatsReporter.sendStats("smal", statsParams, false);
        }
    }

    /**
     * Codes 2 to 5 follow the literal 1 used for the screen-load event. Their values only need to
     * be distinct from one another and from 1.
     */
    private static final int SEND_STATISTIC_UPDATE_SUBJECT_INDEX = 2;
    private static final int SEND_STATISTIC_GOTO_DATE_LIST = 3;
    private static final int SEND_STATISTIC_GOTO_HOMEFRAGMENT = 4;
    private static final int SEND_STATISTIC_GOTO_EXERCISE_LIST = 5;
}
