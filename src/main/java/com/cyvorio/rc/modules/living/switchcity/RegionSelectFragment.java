/*
 * Top level of the region picker: it lists the children of a CityModel from the arguments. Tapping
 * an entry that has children opens CitySelectFragment with that entry as its parent. When the city
 * page reports, this page adds the region's name in front and passes all four values to its own
 * listener. Childless entries are ignored. With region R, city C and district D, the listener gets
 * R, C, D and D's code. If C has no children, the city page reports R, C and C's code, so the
 * listener gets R, R, C and C's code.
 */
package com.cyvorio.rc.modules.living.switchcity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.modules.living.LiveOrderFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.city.CityAdapter;
import com.cyvorio.rc.student.pk.R;

public class RegionSelectFragment extends BaseFragment<MainNavigationFragment> {

    private static final String TAG = RegionSelectFragment.class.getName();

    @AttachViewId(R.id.lv_view)
    private ListView listView;
    /**
     * Holds the top node, whose children are the regions shown.
     */
    private CityModel cityParent;

    private View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Receives the final four-value result; nothing in this page reads it except the city
     * callback.
     */
    public OnRegionSelectedListener listener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setTitleStyle(TITLE_STYLE_BAR);
        // 设置可滑动关闭
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("选择地区");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xff405d74);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xfff8f8f8);
        getUIFragmentHelper().getTitleBarWidget().setBackButton(
                com.cyvorio.exercise.R.drawable.exercise_common_back, 0, backListener);

        return getActivity().getLayoutInflater().inflate(
                R.layout.layout_living_switch_province, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        if (null != getArguments()) {
            // Without arguments cityParent stays null, and loadRegions then reads it.
            cityParent = (CityModel) getArguments().getSerializable("living_switch_lovation_info");
        }
        loadRegions();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{LiveOrderFragment.class};
    }

    // 根据父节点获取子地区
    private void loadRegions() {
        CityAdapter adapter = new CityAdapter(getContext());
        // The list shows the children of cityParent.
        adapter.setItems(cityParent.getChildren());
        adapter.setShowArrow(true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                final CityModel region = (CityModel) parent.getItemAtPosition(index);
                // Only entries with a non-empty child list respond; the tapped region is captured
                // final for the callback below.
                if (null != region && null != region.getChildren() && 0 < region.getChildren().size()) {
                    Bundle bundle = new Bundle();
                    // CitySelectFragment reads this same key in onViewCreatedImpl.
                    bundle.putSerializable("living_switch_lovation_info", region);

                    CitySelectFragment cityFragment =
                            BaseFragment.newFragment(getActivity(),
                                    CitySelectFragment.class);
                    cityFragment.setArguments(bundle);
                    cityFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                    cityFragment.setOnCitySelectedListener(new CitySelectFragment.OnCitySelectedListener() {
                        @Override
                        public void onCitySelected(String cityName, String districtName, String districtCode) {
                            if (null != RegionSelectFragment.this.listener) {
                                // The first value is the captured region's name; the other three
                                // are passed through from the city page. This page finishes first,
                                // then the city and district pages close as their callbacks
                                // return.
                                RegionSelectFragment.this.listener.onRegionSelected(region.getName(), cityName, districtName, districtCode);
                                finish();
                            }
                        }
                    });
                    showFragment(cityFragment);
                }
            }
        });
    }

    public void setOnRegionSelectedListener(OnRegionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnRegionSelectedListener {
        void onRegionSelected(String regionName, String cityName, String districtName, String districtCode);
    }
}
