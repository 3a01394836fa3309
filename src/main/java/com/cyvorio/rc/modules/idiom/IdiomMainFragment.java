/*
 * Shows a list of idiom map packages and opens the one the user picks. When the view is created,
 * loadDefaultData leads into the package-list branch of onProcess, and onGet hands the packages to
 * the adapter. A tap passes the item to loadData with action 1073741823. For that action,
 * onProcess fetches the package detail, submits its archive to the update service and returns the
 * detail or null. onGet then opens IdiomMapFragment or shows a toast. The canLoad flag, shared by
 * the tap handler, onGet, onFail and setVisibleToUser, blocks further taps while a detail request
 * is pending.
 */
package com.cyvorio.rc.modules.idiom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.MapPackageDetail;
import com.cyvorio.rc.base.bean.MapPackageList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.core.update.UpdateService;
import com.cyvorio.rc.modules.idiom.adapter.MainItemAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentListFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class IdiomMainFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.idiom_main_titlebar_back)
    private ImageView backButton;

    @AttachViewId(R.id.idiom_main_titlebar_title)
    private TextView titleView;

    @AttachViewId(R.id.idiom_main_titlebar_buy_map)
    private TextView buyMapButton;

    @AttachViewId(R.id.lv_idiom_main)
    private ListView listView;

    private MainItemAdapter adapter;
    private UpdateService updateService;
    /**
     * Cleared on each accepted tap. It is set again by a null detail result, by onFail, and by
     * setVisibleToUser with the visibility value, so after a map opens it stays false until the
     * fragment is made visible again.
     */
    private boolean canLoad = true;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while canLoad is false, so repeated taps cannot start several
            // detail downloads before the first result arrives.
            if (canLoad) {
                // The position is sent as a string, so tapping the third row sends index "2".
                HashMap map = new HashMap();
                map.put("index", "" + position);
                AnalyticsUtils.trackEvent("b_phrase_map", map);

                MapPackageList.MapPackageItem packageItem = adapter.getItem(position);
                // The tapped item is handed through as the first extra argument, and onProcess
                // reads it back from params[0].
                loadData(1073741823, 2, packageItem);
                canLoad = false;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);

        // Looked up by service name here and used by onProcess to submit the map archive, so it
        // must be set before any item tap.
        updateService = (UpdateService) getSystemService("com.cyvorio.wb_update");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().playAudio("music/fem_talk.mp3", true);
        return View.inflate(getActivity(), R.layout.layout_idiom_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getRootView().setBackgroundResource(com.rjsz.booksdk.R.color.white);
        setupTitleBar();
        // The adapter is created before loadDefaultData runs because onGet fills it with the
        // package list and the tap handler reads items back from it.
        adapter = new MainItemAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    private void setupTitleBar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A non-empty params_title argument wins; a missing bundle or an empty title falls back to
        // the fixed default text.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(
                "params_title"))) {
            titleView.setText(getArguments().getString("params_title"));
        } else {
            titleView.setText("成语大师");
        }

        // The stored flag defaults to false when unset and only picks one of two labels; both
        // labels open the same payment list.
        boolean isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
        buyMapButton.setText(isStudyCardUser ? "兑换地图包" : "购买地图包");
        buyMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("jump_position", "-1");
                PaymentListFragment paymentFragment =
                        BaseFragment.newFragment(getActivity(), PaymentListFragment.class);
                paymentFragment.setArguments(bundle);
                showFragment(paymentFragment);
            }
        });
    }

    @Override
    public void onPreAction(int action, int flag) {
        super.onPreAction(action, flag);
        // Runs after the base setup for every action, so the loading overlay never hides the
        // content behind it.
        getLoadingView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public DataResponse onProcess(int action, int flag, Object... params) {
        // Only the tapped-item detail request takes this branch; every other action, including the
        // list reloads, falls through to the package-list request below.
        if (action == 1073741823) {
            MapPackageList.MapPackageItem packageItem = null;
            // Anything that is not a MapPackageItem leaves packageItem null, and the detail URL is
            // then built from an empty id.
            if (params[0] != null && params[0] instanceof MapPackageList.MapPackageItem) {
                packageItem = (MapPackageList.MapPackageItem) params[0];
            }

            String url = ApiUrls.getMapDetailUrl(packageItem == null ? "" : packageItem.id);
            MapPackageDetail detail = new RequestBuilder<MapPackageDetail>().get(url,
                    new MapPackageDetail(), -1);

            // Only an available detail triggers the archive download. The archive is unpacked
            // under the idiom folder's map<id>, where IdiomMapFragment reads it; the zip is downloaded beside it.
            if (detail.isAvailable()) {
                // The key string joins the package id and the user name, so two users on one
                // device pass different strings for the same package.
                int status = updateService.submitUpdate(
                        StorageUtils.getIdiomDir() + "/map" + detail.packageId,
                        StorageUtils.getIdiomDir() + "/map" + detail.packageId + ".zip",
                        detail.mapUrl, detail.mapMd5,
                        "idiomMap" + detail.packageId + "Version_" +
                                AppUtils.getUserName(), null, detail.mapVersion, 1);

                // Only status 1 or 3 lets the detail through; any other status returns null, which
                // onGet reports with a toast while re-enabling taps.
                if (status == 1 || status == 3) {
                    return detail;
                }
                return null;
            }
            // An unavailable detail is returned without any download, so onGet still opens the map
            // screen for it.
            return detail;
        }

        MapPackageList result = new MapPackageList();
        String url = ApiUrls.getPackageListUrl(false);
        return new RequestBuilder<MapPackageList>().get(url, result, -1L);
    }

    @Override
    public void onGet(int action, int flag, DataResponse result, Object... params) {
        super.onGet(action, flag, result, params);
        if (action == 1073741823) {
            if (result == null) {
                ToastUtil.showToast(getActivity(), "地图初始化失败!");
                canLoad = true;
            } else {
                showMapDetail((MapPackageDetail) result);
            }
        } else {
            MapPackageList packageList = (MapPackageList) result;
            // A result without packages leaves the current rows in place, so an empty reload does
            // not clear the list.
            if (packageList.packages != null) {
                adapter.setItems(packageList.packages);
            }
        }
    }

    @Override
    public void onFail(int action, int flag, DataResponse result, Object... params) {
        super.onFail(action, flag, result, params);
        // Any failed action re-enables taps, including a failed list reload that was not started
        // by a tap.
        canLoad = true;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.EXTRA_ACTION);
        // Each of the four broadcast actions below triggers the same list reload with flag 2; an
        // intent carrying any other action does nothing.
        if ("action_guess_result".equals(action)) {
            loadDefaultData(2);
        }

        if ("action_learn_prize_star".equals(action)) {
            loadDefaultData(2);
        }

        if (BroadcastActions.ACTION_IDIOM_PAY_SUCCESS.equals(action)) {
            loadDefaultData(2);
        }

        if ("friend_action_idiom_unlock_level_first".equals(action)) {
            loadDefaultData(2);
        }
    }

    private void showMapDetail(MapPackageDetail detail) {
        Bundle bundle = new Bundle();
        // The detail travels as a Serializable argument under args_mapDetailInfo.
        bundle.putSerializable("args_mapDetailInfo", detail);
        IdiomMapFragment fragment = (IdiomMapFragment) Fragment.instantiate(getActivity(), IdiomMapFragment
                .class.getName(), bundle);
        showFragment(fragment);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Taps work only while the fragment is visible, and becoming visible again re-arms them
        // after a map screen was opened.
        canLoad = isVisibleToUser;
    }
}
