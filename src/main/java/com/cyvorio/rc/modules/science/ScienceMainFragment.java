/*
 * Lists science maps and opens the one the user picks. After the view is created, the default load
 * fetches the map list. Tapping an item runs a second load with action 1073741823, which fetches
 * that map's details, downloads its package through the update service, and on success opens
 * ScienceMapFragment. The canClick flag blocks further taps from the moment one starts until a
 * failure, a null result, or the opening of the map fragment's panel. A data change from related
 * fragments reloads the list, and the title bar offers back and a purchase screen.
 */
package com.cyvorio.rc.modules.science;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.MapInfo;
import com.cyvorio.rc.base.bean.MapList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.core.update.UpdateService;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.SciencePackageFragment;
import com.cyvorio.rc.modules.science.adapter.ScienceMainAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class ScienceMainFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.idiom_main_titlebar_back)
    private ImageView backButton;
    @AttachViewId(R.id.idiom_main_titlebar_title)
    private TextView titleText;
    @AttachViewId(R.id.idiom_main_titlebar_buy_map)
    private TextView buyMapText;

    @AttachViewId(R.id.lv_idiom_main)
    private ListView mapListView;

    private ScienceMainAdapter mapAdapter;

    /**
     * Looked up once in onCreateImpl and used by onProcess to download map packages.
     */
    private UpdateService updater;
    /**
     * Set only when the arguments carry a non-empty title, so the purchase screen may receive
     * null.
     */
    private String titleName;

    /**
     * Set false as soon as a map tap issues its load. It is set true again by onFail, by a null
     * detail result in onGet, or when the opened map panel reports onPanelOpened.
     */
    private boolean canClick = true;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        updater = (UpdateService) getSystemService("com.cyvorio.wb_update");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
        return View.inflate(getActivity(), R.layout.layout_science_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Gives the root a white background.
        getRootView().setBackgroundResource(com.rjsz.booksdk.R.color.white);
        initTitleBar();
        mapAdapter = new ScienceMainAdapter(getActivity());
        mapListView.setAdapter(mapAdapter);
        mapListView.setOnItemClickListener(mapItemClickListener);
        // Any action other than 1073741823 takes the list branch in onProcess, so this load
        // fetches the map list.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    private void initTitleBar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScienceMainFragment.this.getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
                finish();
            }
        });
        // When no non-empty title is passed, the title view keeps its layout text.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("params_title"))) {
            titleName = getArguments().getString("params_title");
            titleText.setText(titleName);
        }
        buyMapText.setText("购买地图");
        // Opens SciencePackageFragment with jump_position "-1" and the current title.
        buyMapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_science_purchase_top");
                ScienceMainFragment.this.getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
                Bundle bundle = new Bundle();
                bundle.putString("jump_position", "-1");
                bundle.putString("params_science_title", titleName);
                SciencePackageFragment scienceShopFragment = BaseFragment.newFragment(getActivity(), SciencePackageFragment.class);
                scienceShopFragment.setArguments(bundle);
                showFragment(scienceShopFragment);
            }
        });
    }

    /**
     * Only a back key-down while a load is running is consumed; other keys, and back when idle, go
     * to the base fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back key while loading
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isLoading() ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreAction(int action, int updateType) {
        super.onPreAction(action, updateType);
        // Color 0 is fully transparent, so the list stays visible behind the loading view.
        getLoadingView().setBackgroundColor(0);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // Map-detail branch, reached only from the item click, which passes the tapped
        // MapList.MapItem as objects[0].
        if (action == 1073741823) {
            MapInfo mapInfo = null;
            MapList.MapItem mapItem = null;
            if (objects[0] != null && objects[0] instanceof MapList.MapItem) {
                mapItem = (MapList.MapItem) objects[0];
            }
            String url = ApiUrls.getMapDetailUrl(mapItem.packageId);
            MapInfo mapDetailInfo = new MapInfo();
            mapDetailInfo = new RequestBuilder<MapInfo>().get(url, mapDetailInfo, -1);
            // For an available map, the package goes into cache root + "/map" + mapId, with the
            // archive at the same path plus ".zip". For example, mapId "7" gives ".../map7" and
            // ".../map7.zip". The version key also includes the user name, so each user tracks
            // their own version.
            if (mapDetailInfo.isAvailable()) {
                // download the map package; only a finished download opens the map
                int result = updater.submitUpdate(StorageUtils.getCacheRoot() + "/map" + mapDetailInfo.mapId,
                        StorageUtils.getCacheRoot() + "/map" + mapDetailInfo.mapId + ".zip", mapDetailInfo.mapUrl, mapDetailInfo.mapMd5,
                        "scienceMap" + mapDetailInfo.mapId + "Version" + "_" + AppUtils.getUserName(), null, mapDetailInfo.mapVersion, 1);
                // Any other submitUpdate result leaves mapInfo null, which onGet turns into a
                // failure toast and re-enabled taps.
                if (result == 1 || result == 3) {
                    mapInfo = mapDetailInfo;
                }
            } else {
                // A detail that is not available skips the download and is returned as is, so
                // onGet still opens the map fragment with it.
                mapInfo = mapDetailInfo;
            }
            return mapInfo;
        } else {
            String url = ApiUrls.getMapListUrl();
            MapList mapList = new MapList();
            // List branch, used for the default load and for the reload in onFriendsDataChange.
            return new RequestBuilder<MapList>().get(url, mapList, -1L);
        }
    }

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onGet(action, updateType, dataResponse, objects);
        if (action == 1073741823) {
            // A null detail result is reported as a failure and re-enables taps here, because
            // onFail is not involved.
            if (dataResponse == null) {
                ToastUtil.showToast(getActivity(), "地图初始化失败!");
                canClick = true;
            } else {
                // canClick stays false on this path until the map panel opens.
                showMapDetail((MapInfo) dataResponse);
            }
        } else {
            MapList mapList = (MapList) dataResponse;
            // A response without a list keeps the items already shown.
            if (mapList.mapList != null) {
                mapAdapter.setItems(mapList.mapList);
            }
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onFail(action, updateType, dataResponse, objects);
        if (action == 1073741823) {
            ToastUtil.showToast(getActivity(), "地图初始化失败!");
        }
        // Runs for failures of both branches, so a failed list load also re-enables taps.
        canClick = true;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reloads the list with update type 2 whenever related fragments report a change.
        loadDefaultData(2);
    }

    private AdapterView.OnItemClickListener mapItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (canClick) {
                getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
                HashMap<String, String> map = new HashMap<>();
                // The tapped position is sent to analytics as a decimal string, for example
                // position 3 as "3".
                map.put("index", position + "");
                AnalyticsUtils.trackEvent("b_science_map", map);
                MapList.MapItem mapItem = mapAdapter.getItem(position);
                // The map item travels as objects[0] to onProcess.
                loadData(1073741823, 2, mapItem);
                canClick = false;
            }
        }
    };

    private void showMapDetail(MapInfo mapInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_mapDetailInfo", mapInfo);
        // The main list always opens a map with args_is_first set to true.
        bundle.putSerializable("args_is_first", true);
        ScienceMapFragment fragment = (ScienceMapFragment) Fragment.instantiate(getActivity(), ScienceMapFragment.class.getName(), bundle);

        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {
                // Opening the map panel is the normal point at which map taps become possible
                // again.
                canClick = true;
            }

            @Override
            public void onPanelClosed(View panel) {

            }
        });

        showFragment(fragment);
    }
}
