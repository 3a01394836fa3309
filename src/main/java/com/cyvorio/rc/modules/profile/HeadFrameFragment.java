/*
 * Lists avatar frames fetched from the server and lets the user apply an owned frame or open a
 * purchase page for one not yet owned. Requests go through loadData and loadDefaultData: onProcess
 * builds the HTTP call for a request id, and onGet handles its result. Request id 11 builds the
 * choose-frame call, and any other id fetches the frame list. Choosing a frame caches its image
 * per user, broadcasts a frame-changed action to friend fragments, and sends the choose request;
 * it then reloads the list and closes the page. A purchase-success broadcast triggers a plain
 * reload.
 */
package com.cyvorio.rc.modules.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.base.bean.FrameList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.profile.headframe.HeadFrameAdapter;
import com.cyvorio.rc.modules.reading.ReadingItemDecoration;
import com.cyvorio.rc.modules.reading.ReadingPaymentFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class HeadFrameFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.head_frame_list)
    private RecyclerView recyclerView;

    private HeadFrameAdapter adapter;

    /**
     * The last list received in onGet; the click listener reads frames from it by adapter
     * position.
     */
    private FrameList frameList;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_BAR);
        setSlideable(true);
        // Sends the page-open stat once per creation.
        reportEvent(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mRootView = View.inflate(getContext(), R.layout.layout_head_frame_list, null);
        return mRootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getTitleBar().setTitle("更换头像框");

        adapter = new HeadFrameAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ReadingItemDecoration itemDecoration = new ReadingItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        // This load carries a request id other than 11, so onProcess fetches the frame list.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int requestId, int step, Object... params) {
        DataResponse response;
        if (requestId == 11) {
            // params[0] is the frame id that the click listener passes to loadData, turned into a
            // string for the URL.
            String url = ApiUrls.getChoseHeadImageFrameUrl("" + params[0]);
            // The choose response is parsed only as a generic DataResponse; onGet does not read
            // its body.
            response = new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1);
        } else {
            String url = ApiUrls.getHeadImageFrameListUrl();
            response = new RequestBuilder<FrameList>().get(url, new FrameList(), -1);
        }
        return response;
    }

    @Override
    public void onGet(int requestId, int step, DataResponse bqData, Object... params) {
        super.onGet(requestId, step, bqData, params);
        if (requestId == 11) {
            // After a choose, the list is reloaded with 11 passed as params[0], so the list branch
            // below can recognise this reload and close the page.
            loadDefaultData(2, 11);
        } else {
            // This cast holds because onProcess fetches every id other than 11 into a FrameList.
            frameList = (FrameList) bqData;
            adapter.setItems(frameList.frames);
            // Only a reload tagged with 11 finishes the fragment. The initial load and the payment
            // reload pass no such param, so they keep the page open.
            if (params != null && params.length > 0 && ((Integer) params[0]).intValue() == 11) {
                finish();
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle dataBundle) {
        // Declares the two fragment classes linked with this one for the friend data-change
        // exchange used by onFriendsDataChange and notifyFriendsDataChange.
        return new Class[]{ModifyUserInfoFragment.class, BlockadeFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the exercise-pay-success action refetches the list; every other action is ignored
        // here.
        if (TextUtils.equals(intent.getStringExtra(BroadcastActions.ACTION_KEY), "com.cyvorio.rc.action_exercise_pay_success")) {
            loadDefaultData(2);
        }
    }

    private HeadFrameAdapter.ItemClickListener itemClickListener = new HeadFrameAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            FrameList.Frame frame = frameList.frames.get(position);
            if (frameList == null || frameList.frames == null || frame == null) {
                return;
            }
            // The flags select one of three cases. Owned and not in use applies the frame. Not
            // owned and not in use opens a pay page. A frame already in use does nothing.
            if (frame.isGet && !frame.inUse) {
                HashMap<String, String> map = new HashMap<>();
                map.put("frameId", frame.frameId);
                AnalyticsUtils.trackEvent("b_books_settings_touxiang_change", map);

                HeadFrameFragment.this.reportEvent(3, frame.frameId);

                //缓存所选头像框资源
                PrefsUtils.putString("headPhotoFrame" + AppUtils.getUserName(), frame.image);
                // The preference write and the broadcast both happen before the server request, so
                // friend fragments see the new frame regardless of how that request turns out.
                Bundle bundle = new Bundle();
                bundle.putString(BroadcastActions.ACTION_KEY, "com.cyvorio.rc.action_frame_changed");
                HeadFrameFragment.this.notifyFriendsDataChange(bundle);
                // Request id 11 with the frame id as params[0]: onProcess turns it into the choose
                // call, and its result in onGet triggers the closing reload.
                HeadFrameFragment.this.loadData(11, 2, frame.frameId);
            } else if (!frame.isGet && !frame.inUse) {
                // The frame id doubles as the pay-page kind matched in openPayPage.
                HeadFrameFragment.this.openPayPage(frame.frameId);

                HeadFrameFragment.this.reportEvent(2,frame.frameId);
            }
        }
    };

    /**
     * Maps a kind string to a purchase page. Kinds "8", "9" and "10" pick a study-card variant
     * when the stored isStudyCardUser flag is true, and a kind with no case opens nothing.
     * Example: kind "9" with the flag unset opens ExerciseChinesePayPageFragment.
     */
    private void openPayPage(String kind) {
        switch (kind) {
            case "2":
                VipCenterFragment vipCenterFragment = BaseFragment.newFragment(getActivity(), VipCenterFragment.class);
                showFragment(vipCenterFragment);
                break;
            case "3":
                ReadingPaymentFragment readingPaymentFragment = BaseFragment.newFragment(getActivity(), ReadingPaymentFragment.class);
                showFragment(readingPaymentFragment);
                break;
            case "7":
                GradedMainFragment gradedMainFragment = BaseFragment.newFragment(getActivity(), GradedMainFragment.class);
                showFragment(gradedMainFragment);
                break;
            case "8":
                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                    StudyCardExercisePayPageFragment studyCardExercisePayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class);
                    showFragment(studyCardExercisePayPageFragment);
                } else {
                    ExercisePayPageFragment exercisePayPageFragment = BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class);
                    showFragment(exercisePayPageFragment);
                }
                break;
            case "9":
                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                    StudyCardExerciseChinesePayPageFragment studyCardExerciseChinesePayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class);
                    showFragment(studyCardExerciseChinesePayPageFragment);
                } else {
                    ExerciseChinesePayPageFragment exerciseChinesePayPageFragment = BaseFragment.newFragment(getActivity(), ExerciseChinesePayPageFragment.class);
                    showFragment(exerciseChinesePayPageFragment);
                }
                break;
            case "10":
                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                    StudyCardExerciseEnglishPayPageFragment studyCardExerciseEnglishPayPageFragment = BaseFragment.newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class);
                    showFragment(studyCardExerciseEnglishPayPageFragment);
                } else {
                    ExerciseEnglishPayPageFragment exerciseEnglishPayPageFragment = BaseFragment.newFragment(getActivity(), ExerciseEnglishPayPageFragment.class);
                    showFragment(exerciseEnglishPayPageFragment);
                }
                break;
        }
    }

    /**
     * Sends one stat per checkpoint: 1 carries no data, while 2 and 3 send params[0] under "kind";
     * any other value sends nothing. params[0] is joined to an empty string, so a null becomes the
     * text "null".
     */
    protected void reportEvent(int checkPoint, Object... params) {
        HashMap<String, String> temp = null;
        switch (checkPoint) {
            case 1:
                StatsReporter.sendStats("sm8x", null, false);
                break;
            case 2:
                temp = new HashMap<>();
                temp.put("kind", params[0] + "");
                StatsReporter.sendStats("sm8y", temp, false);
                break;
            case 3:
                temp = new HashMap<>();
                temp.put("kind", params[0] + "");
                StatsReporter.sendStats("sm8z", temp, false);
                break;
        }
    }
}
