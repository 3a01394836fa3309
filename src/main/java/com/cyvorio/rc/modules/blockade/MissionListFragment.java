/*
 * Shows the missions of one course section in a grid and routes the adapter's three taps to other
 * screens. onCreateViewImpl reads "sectionItem", "gameEra" and "gradeInfo" from the arguments,
 * sets the title and the pass-rule tip, and starts music. onViewCreatedImpl then wires
 * MissionListAdapter to sectionListener and starts the default load. onProcess picks its request
 * by type: type 10 posts a manual-add request and pushes the returned power cards and manual value
 * into two looked-up services, and any other type fetches the section status. onGet mirrors that
 * split, showing a fading icon for type 10 and filling the grid otherwise. A broadcast carrying
 * the mission-change action reloads the grid.
 */
package com.cyvorio.rc.modules.blockade;

import android.content.Intent;
import com.solsabex.framework.data.DataResponse;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.GradeCourseList;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.PowerCardInfo;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.blockade.list.MissionListAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.network.NetworkProvider;

import java.util.HashMap;

/**
 * 闯关列表
 */

public class MissionListFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Each callback here opens a fragment. It also logs an analytics event whose single map entry
     * uses the grade name as key and the era as value, so gradeInfo must be non-null.
     */
    private GridView missionGridView;
    private MissionListAdapter missionAdapter;

    private GradeCourseList.SectionLesson sectionItem;
    private String gameEra;
    private HomeData.GradeProgress gradeInfo;
    private TextView tipsText;

    private StudyCardView cardService;
    private ProgressView manualService;

    private MissionListAdapter.MissionListener sectionListener = new MissionListAdapter.MissionListener() {
        @Override
        public void onMissionReview(SectionStatusInfo.SectionRecord sectionInfo) {
            Bundle args = new Bundle();
            // These keys match what LoserListFragment reads: "secionInfo" and "type". The PK path
            // below instead passes the era under "gameEra".
            args.putSerializable("secionInfo", sectionInfo);
            args.putString("type", gameEra);
            LoserListFragment fragment = (LoserListFragment) Fragment.instantiate(
                    getActivity(), LoserListFragment.class.getName(), args);
            showFragment(fragment);
            // 统计跳转界面
            HashMap<String, String> mapStartVideo = new HashMap<>();
            mapStartVideo.put(gradeInfo.gradeName, gameEra);
            AnalyticsUtils.trackEvent("b_pk_grade_level_loser", mapStartVideo);
        }

        @Override
        public void onMissionPk(SectionStatusInfo.SectionRecord sectionInfo) {
            Bundle args = new Bundle();
            args.putSerializable("secionInfo", sectionInfo);
            args.putString("gameEra", gameEra);
            PkListFragment fragment = (PkListFragment) Fragment.instantiate(
                    getActivity(), PkListFragment.class.getName(), args);
            showFragment(fragment);
            // 统计跳转界面
            HashMap<String, String> mapStartVideo = new HashMap<>();
            mapStartVideo.put(gradeInfo.gradeName, gameEra);
            AnalyticsUtils.trackEvent("b_pk_grade_level_pk", mapStartVideo);

        }

        @Override
        public void onMissionStart(SectionStatusInfo.SectionRecord sectionInfo) {
            // Connectivity is checked first. When offline, no analytics event is logged and no
            // scene opens.
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getUIFragmentHelper().showNetworkError();
                return;
            }
            // When hasEnoughEnergy is false, the method returns without logging or opening the
            // play scene.
            if (getUIFragmentHelper().hasEnoughEnergy()) {
                // 统计跳转界面
                HashMap<String, String> mapStartVideo = new HashMap<>();
                mapStartVideo.put(gradeInfo.gradeName, gameEra);
                AnalyticsUtils.trackEvent("b_pk_grade_level_blockade", mapStartVideo);
                // The play scene receives the section id and name, the era and an entry-point
                // string under these keys.
                Bundle args = new Bundle();
                args.putInt("bundle_args_scene", 2);
                args.putString("bundle_args_pk_gameEra", gameEra);
                args.putString("bundle_args_from", "params_from_through");
                args.putString("bundle_args_sectionId", sectionInfo.courseSectionId);
                args.putString("bundle_args_sectionName", sectionInfo.sectionName);
                PlaySceneFragment fragment = newFragment(getActivity(), PlaySceneFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }
    };

    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Both services are looked up by custom names and may be null. onProcess checks each one
        // before use.
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        manualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().playMusic("music/combat_planning_music.mp3", true);
        getUIFragmentHelper().pauseAudio();

        sectionItem = (GradeCourseList.SectionLesson) getArguments().getSerializable("sectionItem");
        gameEra = getArguments().getString("gameEra");
        gradeInfo = (HomeData.GradeProgress) getArguments().getSerializable("gradeInfo");

        // sectionItem must be present in the arguments. It supplies both the title here and the
        // section id used in onProcess.
        getTitleBar().setTitle(sectionItem.sectionName);

        View view = View.inflate(getActivity(), com.cyvorio.rc.student.pk.R.layout.layout_mission_list, null);
        tipsText = (TextView) view.findViewById(R.id.mission_tips);
        // Only the exact era "Stone" gets the 80%/60% tip. Any other era, including null, gets the
        // 100%/90% tip. This only sets displayed text; no threshold is enforced here.
        if ("Stone".equals(gameEra)) {
            tipsText.setText("正确率80%以上闯关成功，60%以上开启下一关");
        } else {
            tipsText.setText("正确率100%以上闯关成功，90%以上开启下一关");
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        missionGridView = (GridView) view.findViewById(R.id.mission_list_gridview);
        missionAdapter = new MissionListAdapter(getActivity());
        missionGridView.setAdapter(missionAdapter);
        // The listener is attached right after the adapter, before any data arrives, so every
        // mission cell can route taps.
        missionAdapter.setListener(sectionListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onGet(int type, int id, DataResponse returnObj, Object... params) {
        // The extra params are not passed on to the base onGet.
        super.onGet(type, id, returnObj);
        // Type 10 is the manual-add result. Here a one-off image view with the added icon is
        // handed to fadeOutAndRemove instead of touching the grid.
        if (type == 10) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.icon_manual_added);
            getUIFragmentHelper().fadeOutAndRemove(imageView);
        } else {
            // Every other type expects the SectionStatusInfo fetched in onProcess, and its records
            // replace the grid items.
            SectionStatusInfo sectionStatusInfo = (SectionStatusInfo) returnObj;
            missionAdapter.setItems(sectionStatusInfo.records);
        }
    }

    @Override
    public DataResponse onProcess(int type, int id, Object... arg) {
        DataResponse result = null;
        if (type == 10) {
            String url = ApiUrls.getManualAddUrl();

            PowerCardInfo powerCardInfo = new RequestBuilder<PowerCardInfo>().post(url, null, ApiUrls.getManualAddParams(), new PowerCardInfo());
            result = powerCardInfo;
            // The services are updated only when the response reports itself available. The
            // response is returned to onGet either way.
            if (powerCardInfo.isAvailable()) {
                if (cardService != null) {
                    cardService.setStudyCards(powerCardInfo.powerCard);
                }
                if (manualService != null) {
                    manualService.setProgress(powerCardInfo.manualValue);
                }
            }
        } else {
            // Section status depends on both the section id and the era, so the same section can
            // have different mission states per era.
            String url = ApiUrls.getSectionStatusUrl(sectionItem.courseSectionId, gameEra);
            result = new RequestBuilder<SectionStatusInfo>()
                    .get(url, new SectionStatusInfo(), -1);
        }
        return result;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if(BroadcastActions.missionChangeAction.equals(action)){
            // Reloads with type 2, which is not 10, so it takes the section-status branch and
            // refreshes the grid.
            loadDefaultData(2);
        }
    }
}
