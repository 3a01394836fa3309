/*
 * Second level of a region picker: it lists the children of a CityModel passed in the arguments.
 * Tapping an entry with children opens DistrictSelectFragment for it, and the district result is
 * passed up through this page's listener. Tapping a childless entry reports straight away. Each
 * report passes, in order, the name of the node one level above the chosen leaf, the leaf's name,
 * and the leaf's code. The page closes only after it has reported, and it reports only if a
 * listener is set; with no listener a tap leaves it open.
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
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.city.CityAdapter;
import com.cyvorio.rc.student.pk.R;

public class CitySelectFragment extends BaseFragment<MainNavigationFragment> {

    private static final String TAG = CitySelectFragment.class.getName();

    @AttachViewId(R.id.lv_view)
    private ListView listView;

    private CityModel parentCity;

    /**
     * Set through setOnCitySelectedListener, usually by RegionSelectFragment just before this page
     * is shown.
     */
    public OnCitySelectedListener listener;

    /**
     * Attached to the title bar back button; it closes only this page.
     */
    private View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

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
        getUIFragmentHelper().getTitleBar().setTitle("选择城市");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xff405d74);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xfff8f8f8);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(
                com.cyvorio.exercise.R.drawable.exercise_common_back);
        getUIFragmentHelper().getTitleBarWidget().setBackButton(
                com.cyvorio.exercise.R.drawable.exercise_common_back, 0, backListener);
        return getActivity().getLayoutInflater().inflate(
                R.layout.layout_living_switch_province, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        if (null != getArguments()) {
            // The key must match the one the opening page used. RegionSelectFragment passes the
            // tapped region under it.
            parentCity = (CityModel) getArguments().getSerializable("living_switch_lovation_info");
        }
        loadCities();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    // 根据父节点获取子城市
    private void loadCities() {
        // The list contents are the children of parentCity.
        CityAdapter adapter = new CityAdapter(getContext());
        adapter.setShowArrow(true);
        adapter.setItems(parentCity.getChildren());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // Items come from parentCity's children, so the cast holds for the adapter set up
                // above.
                final CityModel city = (CityModel) parent
                        .getItemAtPosition(index);
                if (city != null) {
                    // A non-empty child list means another level exists, so the district page is
                    // pushed instead of reporting.
                    if (city.getChildren() != null && city.getChildren().size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("living_switch_lovation_info", city);

                        DistrictSelectFragment districtFragment =
                                BaseFragment.newFragment(getActivity(),
                                        DistrictSelectFragment.class);
                        districtFragment.setArguments(bundle);
                        districtFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                        districtFragment
                                .setOnDistrictSelectedListener(new DistrictSelectFragment.OnDistrictSelectedListener() {
                                    @Override
                                    public void onDistrictSelected(String districtName, String districtCode) {
                                        // The district page has already picked its leaf. This
                                        // forwards the tapped city's name together with the
                                        // district's name and code. This page then finishes, and
                                        // the district page finishes after its own callback
                                        // returns.
                                        if (CitySelectFragment.this.listener != null) {
                                            CitySelectFragment.this.listener.onCitySelected(city.getName(), districtName, districtCode);
                                            finish();
                                        }
                                    }
                                });
                        showFragment(districtFragment);
                    } else {
                        if (CitySelectFragment.this.listener != null) {
                            // Leaf case: for a parent named P and a tapped leaf C, the listener
                            // gets P, C and C's code.
                            CitySelectFragment.this.listener.onCitySelected(parentCity.getName(), city.getName(), city.getCode());
                            finish();
                        }
                    }
                }
            }
        });
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCitySelectedListener {
        /**
         * Both branches above fill these as parent-of-leaf name, leaf name and leaf code.
         */
        void onCitySelected(String regionName, String cityName, String districtName);
    }
}
