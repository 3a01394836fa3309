/*
 * Lists the available maps through the base list fragment, plays background music, and offers a
 * title-bar button that opens the map-package payment page. Two loaders share onPreAction,
 * onProcess and onGet. The default loader fetches the map list, which is turned into items by
 * parseResult. Loader id 1073741823 fetches one map's detail, downloads and unpacks its archive if
 * needed, then opens GameMapFragment with the detail. A one-time guide popup is shown after the
 * view is created, tracked by a per-user preference flag. A broadcast carrying a true
 * "tranining_result" extra reloads the list.
 */
package com.cyvorio.rc.modules.blockade2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BaseMapResult;
import com.cyvorio.rc.base.bean.MapDetailResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.blockade.adapter.SelectMapAdapter;
import com.cyvorio.rc.modules.gaincartoon.GameMapFragment;
import com.cyvorio.rc.modules.cartoon.CartoonFileUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentMapsFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 闯关选择地图
 */
public class SelectMapFragment extends BaseListFragment<MainNavigationFragment, BaseMapResult.MapInfo> {

    /**
     * Computed once, when the class is first initialized. The key therefore holds the user id that
     * was current at that moment.
     */
    public static final String FIRST_SHOW_BOOT_KEY = "first_show_select_map_boot" + AppUtils.getUserId();

    private SelectMapAdapter mapAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().playMusic("music/select_map.mp3", true);
        // Card users see an "exchange" label and other users see a "buy" label. Both labels open
        // the same payment fragment.
        boolean cardUser = PrefsUtils
                .getBoolean("isStudyCardUser", false);
        getUIFragmentHelper().getTitleBar().setTitle("学霸计划");
        getUIFragmentHelper().getTitleBar()
                .setMenuText(cardUser ? "兑换地图包" : "购买地图包", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackEventName("b_aoshu_payment");
                        PaymentMapsFragment fragment = BaseFragment
                                .newFragment(getActivity(), PaymentMapsFragment.class);
                        showFragment(fragment);
                    }
                });
        // The adapter is created here, and createAdapter returns this field.
        mapAdapter = new SelectMapAdapter(getActivity());
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // refreshLayout and listView are inherited and used only after the super call above.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        // Adds 15 dp of padding above the list and 10 dp below it.
        listView.setPadding(0, DensityUtils.dip2px(15.0F), 0, DensityUtils.dip2px(10.0F));
        listView.setOnItemClickListener(itemClickListener);
        // Starts the map-list load on the default loader.
        refreshData();
        // The popup is posted 500 ms later; a page that is closing or gone by then shows none.
        // The flag is cleared only when the user closes the popup with its button, so a popup
        // dismissed any other way shows again next time.
        if (PrefsUtils.getBoolean(FIRST_SHOW_BOOT_KEY, true)) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isContentValid()) {
                        showBootPopup();
                    }
                }
            }, 500L);
        }
    }

    private void showBootPopup() {
        View popupWindow = View.inflate(getActivity(), R.layout.popup_layout_select_map_boot, null);
        View closeBtn = popupWindow.findViewById(R.id.close_btn);
        // A full-screen, focusable popup that holds the guide layout.
        final PopupWindow window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // getView() must already be attached. The delayed post above gives it time.
        window.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 17);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                    PrefsUtils.putBoolean(FIRST_SHOW_BOOT_KEY, false);
                }
            }
        });
    }

    @Override
    protected BaseListAdapter<BaseMapResult.MapInfo> createAdapter() {
        return mapAdapter;
    }

    @Override
    protected LoadMoreListView createListView() {
        LoadMoreListView listView = super.createListView();
        // Turns off fading edges on the list the base class creates.
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        return listView;
    }

    @Override
    public void onPreAction(int loaderId, int action) {
        super.onPreAction(loaderId, action);

        // The detail loader shows a map-initialising message. Other loads show the default loading
        // view, and once maps are loaded its background is made transparent so they stay visible
        // behind it.
        if (loaderId == 1073741823) {
            getLoadingView().showLoadingMessage("初始化地图中...");
        } else {
            if (mapAdapter != null && mapAdapter.getCount() > 0) {
                getLoadingView().setBackgroundColor(Color.TRANSPARENT);
            }
            getLoadingView().showDefaultLoading();
        }
    }

    @Override
    public DataResponse onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        getLoadingView().showDefaultLoading();
        DataResponse response = null;
        if (loaderId == 1073741823) {
            // params[0] is the map id passed by the item click listener.
            String url = ApiUrls.getMapDetailUrl((String) params[0]);
            RequestBuilder builder = new RequestBuilder();
            MapDetailResult mapDetailInfo = (MapDetailResult) builder.get(url,
                    new MapDetailResult(), -1);
            // If the detail is not available, the resource URL is empty, or the archive is already
            // cached, nothing is downloaded and the detail is still returned.
            if (mapDetailInfo.isAvailable()) {
                String mapUrl = mapDetailInfo.mapDetail.resourceUrl;
                if (!TextUtils.isEmpty(mapUrl)) {
                    // The cache name is the encoded URL plus ".bkc" in the resource directory. A
                    // failed unpack deletes this file, so when it exists an earlier unpack
                    // succeeded.
                    File mapFile = new File(StorageUtils.getResourceDir(), UrlUtils.encode(mapUrl) + ".bkc");
                    if (!mapFile.exists()) {
                        // The download goes to a ".tmp" file that is renamed only on success. A
                        // partial download therefore never appears under the ".bkc" name. Any
                        // leftover temp file is removed first.
                        File tmpFile = new File(StorageUtils.getResourceDir(), UrlUtils.encode(mapUrl) + ".tmp");
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        if (FileDownloader.download(mapUrl, tmpFile.getAbsolutePath(), null)) {
                            tmpFile.renameTo(mapFile);
                            // Unpacks into a directory named by the encoded URL without a suffix,
                            // next to the archive.
                            if (!unzipMap(mapFile, mapUrl)) {
                                mapFile.delete();
                                ToastUtil.showToast(getActivity(), "地图解压失败!");
                                showContent();
                                // A null result makes onGet only show the content, so no map page
                                // opens after a failure.
                                return null;
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "地图初始化失败!");
                            showContent();
                            return null;
                        }
                    }

                }
            }
            response = mapDetailInfo;
        } else {
            String url = ApiUrls.getMapListUrl();
            RequestBuilder builder = new RequestBuilder();
            // Default loader: fetches the map list.
            response = (BaseMapResult) builder.get(url, new BaseMapResult(), -1);
        }
        return response;
    }

    @Override
    public void onGet(int loaderId, int action, DataResponse response, Object... params) {
        // A null response comes from a failed download or unpack in onProcess.
        if (response == null) {
            showContent();
        } else if (loaderId == 1073741823) {
            showContent();
            showMapDetail((MapDetailResult) response);
        } else {
            // Only list-loader responses reach the base class here. That is why parseResult can
            // cast to BaseMapResult.
            super.onGet(loaderId, action, response, params);
        }
    }

    @Override
    public List<BaseMapResult.MapInfo> parseResult(DataResponse response) {
        return ((BaseMapResult) response).mapList;
    }

    private void showMapDetail(MapDetailResult mapDetailInfo) {
        Bundle bundle = new Bundle();
        // GameMapFragment reads the detail under the key "args_mapDetailInfo".
        bundle.putSerializable("args_mapDetailInfo", mapDetailInfo);
        GameMapFragment gameMapFragment = BaseFragment.newFragment(
                getActivity(), GameMapFragment.class);
        gameMapFragment.setArguments(bundle);
        showFragment(gameMapFragment);
    }

    private boolean unzipMap(File zipFile, String mapUrl) {
        File destDir = new File(StorageUtils.getResourceDir(), UrlUtils.encode(mapUrl));
        return CartoonFileUtils.prepareCartoonFiles(zipFile, destDir);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as the adapter index.
            BaseMapResult.MapInfo mapInfo = mapAdapter.getItem(position);
            HashMap<String, String> map = new HashMap<>();
            map.put("click", mapInfo.mapId);
            AnalyticsUtils.trackEvent("b_aoshu_grade", map);
            // 1073741823 is the loader id for a single map's detail
            loadData(1073741823, 2, mapInfo.mapId);
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // TrainingResultFragment sends this extra set to the level's success flag, so only a won
        // level reloads the map list.
        boolean loadMap = intent.getBooleanExtra("tranining_result", false);
        if (loadMap) {
            refreshData();
        }
    }
}
