/*
 * Last level of the region picker: it lists the children of a CityModel from the arguments. A tap
 * on a childless entry reports its name and code to the listener, then closes the page. Entries
 * that have children of their own are ignored, since nothing deeper is opened from here.
 */
package com.cyvorio.rc.modules.living.switchcity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.modules.living.LiveOrderFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.city.CityAdapter;
import com.cyvorio.rc.student.pk.R;

public class DistrictSelectFragment extends BaseFragment<MainNavigationFragment> {

    private static final String TAG = DistrictSelectFragment.class.getName();

    @AttachViewId(R.id.lv_view)
    private ListView listView;

    private CityModel cityParent;

    private View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Set by CitySelectFragment when it pushes this page; its callback reports upward before this
     * page finishes.
     */
    public OnDistrictSelectedListener listener;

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
        // Unlike CitySelectFragment, this page sets only the title bar widget's back button, not
        // the title bar's back resource.
        getUIFragmentHelper().getTitleBar().setTitle("选择区县");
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
            // The argument is written by CitySelectFragment under the same key.
            cityParent = (CityModel) getArguments().getSerializable("living_switch_lovation_info");
        }
        loadDistricts();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{LiveOrderFragment.class};
    }

    // 根据父城市获取区县信息
    private void loadDistricts() {
        CityAdapter cityAdapter = new CityAdapter(getContext());
        // The list shows the children of cityParent.
        cityAdapter.setItems(cityParent.getChildren());
        cityAdapter.setShowArrow(true);

        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                CityModel district = (CityModel) parent.getItemAtPosition(index);
                // A district is reported only if it is non-null and has no children (null or empty
                // list); any other tap does nothing.
                if (null != district &&
                        (null == district.getChildren() || 0 >= district.getChildren().size())) {
                    if (null != DistrictSelectFragment.this.listener) {
                        // Finishing waits until after the callback, so the upper pages' callbacks
                        // and closes run first.
                        DistrictSelectFragment.this.listener.onDistrictSelected(district.getName(), district.getCode());
                        finish();
                    }
                }
            }
        });
    }

    public void setOnDistrictSelectedListener(OnDistrictSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnDistrictSelectedListener {
        void onDistrictSelected(String districtName, String districtCode);
    }
}
