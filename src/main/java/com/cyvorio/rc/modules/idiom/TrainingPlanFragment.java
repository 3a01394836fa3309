/*
 * Shows a two-column grid of training modules fetched from the servant list endpoint and opens the
 * matching screen when one is tapped. onViewCreatedImpl builds the views and the adapter, then
 * calls loadDefaultData. The onProcess hook performs a GET into a ServantList, and onGet hands its
 * servants to TrainingPlanAdapter. While doing so, onGet copies fields of any servant whose index
 * is "6" into PrefsUtils entries keyed by the current user name. The click listener later reads
 * the saved grade id back to choose between the grade picker and a broadcast jump, so that choice
 * depends on the stored value, which onGet rewrites on each load.
 */
package com.cyvorio.rc.modules.idiom;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.ServantList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.gmc.GmcMainFragment;
import com.cyvorio.rc.modules.idiom.adapter.TrainingPlanAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.SasGradeListFragment;
import com.cyvorio.rc.modules.science.ScienceMainFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class TrainingPlanFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.idiom_training_plan_back)
    private ImageView backButton;

    @AttachViewId(R.id.idiom_training_plan_title)
    private TextView titleView;

    @AttachViewId(R.id.gv_training_plan)
    private GridView gridView;

    /**
     * Grade data read from the arguments under "bundle_args_online_grade"; it stays null when the
     * fragment is created without arguments.
     */
    private HomeData gradeInfo;

    /**
     * Created in onViewCreatedImpl. Both onGet and the click listener dereference it, so the view
     * must have been created before data arrives or a tap happens.
     */
    private TrainingPlanAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        if (getArguments() != null) {
            gradeInfo = (HomeData) getArguments().getSerializable("bundle_args_online_grade");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_training_plan, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
        getRootView().setBackgroundResource(R.drawable.training_plan_bg);
        initViews();

        adapter = new TrainingPlanAdapter(getActivity());
        // Splits the screen into two columns after removing three 15dp gaps. Example: on a 1080px
        // screen where dip2px(15) gives 45, (1080 - 135) / 2 = 472px per item.
        int itemWidth = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(15.0F) * 3) / 2;
        // The width must be set before the grid creates item views, because TrainingPlanAdapter
        // applies it only when it inflates a view.
        adapter.setItemWidth(itemWidth);
        gridView.setAdapter(adapter);

        // The listener field is declared further down, but field initializers run at construction,
        // so it is already non-null here.
        gridView.setOnItemClickListener(itemClickListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    private void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("学霸星球");
    }

    @Override
    public void onPreAction(int taskType, int backStackCount) {
        super.onPreAction(taskType, backStackCount);
        // Clears the loading overlay's background so the page background set in onViewCreatedImpl
        // stays visible during the request.
        getLoadingView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public DataResponse onProcess(int taskType, int backStackCount, Object... objects) {
        super.onProcess(taskType, backStackCount, objects);
        String url = ApiUrls.getServantListUrl();
        ServantList servantList = new ServantList();
        // Requests the list into a fresh ServantList; this matches the type that onGet casts its
        // result to.
        return new RequestBuilder<ServantList>().get(url, servantList, -1L);
    }

    @Override
    public void onGet(int taskType, int backStackCount, DataResponse result, Object... objects) {
        super.onGet(taskType, backStackCount, result, objects);
        ServantList servantList = (ServantList) result;
        List<ServantList.Servant> list = servantList.servants;
        // The full list goes to the adapter first. The loop below only updates stored preferences
        // and does not change what is shown.
        adapter.setItems(list);
        // Each servant with index "6" rewrites the user's flags and grade arguments; if several
        // match, the last one's values remain.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).index, "6")) {
                onVisibilityChanged(list.get(i).imFresh);
                saveGradeArgs(list.get(i));
            }
        }
    }

    /**
     * Dispatches on the tapped servant's index string. "1" and "2" open a fragment without
     * arguments, while "3", "4" and "8" pass the servant name as "params_title". "6" chooses
     * between the grade list and a broadcast jump, and any other index does nothing. Only indexes
     * "1" to "4" log an analytics event. A null item shows a fixed toast instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServantList.Servant servant = adapter.getItem(position);
            if (servant != null) {
                switch (servant.index) {
                    case "1":
                        AnalyticsUtils.trackEventName("b_pk_aoshu");
                        SelectMapFragment selectMapFragment = newFragment(getActivity(), SelectMapFragment.class);
                        showFragment(selectMapFragment);
                        break;
                    case "2":
                        AnalyticsUtils.trackEventName("b_sony_intro");
                        GmcMainFragment gmcMainFragment = newFragment(getActivity(), GmcMainFragment.class);
                        showFragment(gmcMainFragment);
                        break;
                    case "3":
                        AnalyticsUtils.trackEventName("b_phrase_intro");
                        Bundle bundle = new Bundle();
                        bundle.putString("params_title", servant.name);
                        IdiomMainFragment idiomMainFragment = newFragment(getActivity(), IdiomMainFragment.class);
                        idiomMainFragment.setArguments(bundle);
                        showFragment(idiomMainFragment);
                        break;
                    case "4":
                        AnalyticsUtils.trackEventName("b_science_intro");
                        Bundle args = new Bundle();
                        args.putString("params_title", servant.name);
                        ScienceMainFragment scienceMainFragment = newFragment(getActivity(), ScienceMainFragment.class);
                        scienceMainFragment.setArguments(args);
                        showFragment(scienceMainFragment);
                        break;
                    case "6":
                        // The key carries the user name, so each account keeps its own grade. The
                        // empty default means no grade has been saved yet; it is also empty when
                        // onGet stored an empty grade from the server.
                        String gradeId =
                                PrefsUtils.getString("sp_args_grade_id" + AppUtils.getUserName(), "");
                        // No grade chosen yet: let the user pick one first
                        if (TextUtils.isEmpty(gradeId)) {
                            SasGradeListFragment sasGradeListFragment = newFragment(getActivity(), SasGradeListFragment.class);
                            showFragment(sasGradeListFragment);
                        } else {
                            BroadcastActions.jumpToSasMain();
                        }
                        break;
                    case "8":
                        Bundle abilityArgs = new Bundle();
                        abilityArgs.putString("params_title", servant.name);
                        MainAbilityFragment mainAbilityFragment = newFragment(getActivity(), MainAbilityFragment.class);
                        mainAbilityFragment.setArguments(abilityArgs);
                        showFragment(mainAbilityFragment);
                        break;
                }
            } else {
                ToastUtil.showToast(getActivity(), "敬请期待");
            }
        }
    };

    /**
     * Writes the same value, taken from the index-"6" servant's imFresh field, to five per-user
     * flags. onGet calls this before saveGradeArgs.
     */
    private void onVisibilityChanged(boolean visible) {
        PrefsUtils.putBoolean("sp_show_sas_play_guide" + AppUtils.getUserName(), visible);
        PrefsUtils.putBoolean("sp_sas_show_play" + AppUtils.getUserName(), visible);
        PrefsUtils.putBoolean("sp_sas_show_power" + AppUtils.getUserName(), visible);
        PrefsUtils.putBoolean("sp_sas_show_puzzle" + AppUtils.getUserName(), visible);
        PrefsUtils.putBoolean("sp_sas_show_hero_card" + AppUtils.getUserName(), visible);
    }

    /**
     * Stores the index-"6" servant's grade and jiaoCaiId under user-scoped keys. The grade id key
     * is the one the click handler reads to decide whether a grade still has to be chosen.
     */
    private void saveGradeArgs(ServantList.Servant servant) {
        PrefsUtils.putString("sp_args_grade_id" + AppUtils.getUserName(), servant.grade);
        PrefsUtils.putString("sp_args_jiao_cai_id" + AppUtils.getUserName(), servant.jiaoCaiId);
    }
}
