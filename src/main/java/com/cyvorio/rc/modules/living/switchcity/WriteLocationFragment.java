/*
 * Edits a delivery address: fields are prefilled from the "living_write_location_userinfo"
 * argument, and region data is loaded through a shared CityDataLoader. Once that load finishes,
 * the region row becomes clickable and opens RegionSelectFragment, whose callback writes province,
 * city and district back into addressInfo. Save checks each field, then calls loadData with action
 * 3. onProcess turns that into a POST of six name/value pairs, and onGet for action 3 broadcasts
 * the updated address through LivingActions and closes the page. A TextWatcher groups the phone
 * number as 3-4-4, and a resize listener hides the save bar while the keyboard is open and
 * restores focus through a delayed handler message.
 */
package com.cyvorio.rc.modules.living.switchcity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.base.bean.LivingAddressInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.PhoneValidator;
import com.cyvorio.rc.modules.living.LiveOrderFragment;
import com.cyvorio.rc.modules.living.LivingActions;
import com.cyvorio.rc.modules.living.PurchaseInfoFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.city.CityDataLoader;
import com.cyvorio.rc.modules.profile.city.CityLoadListener;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ScaleTextView;

import java.util.ArrayList;

/**
 * 修改收货地址
 */
public class WriteLocationFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {
    private static final String TAG = WriteLocationFragment.class.getName();
    /**
     * Static, so one loader is shared by every instance; it is created lazily in loadCityData, and
     * each load replaces its listener so the newest fragment gets the callback.
     */
    private static CityDataLoader cityHelper;

    @AttachViewId(R.id.view_parent)
    public ResizeRelativeLayout resizeLayout;// 根布局
    @AttachViewId(com.cyvorio.exercise.R.id.rl_content)
    public RelativeLayout contentLayout; // 内容块
    @AttachViewId(R.id.sc_scroll)
    public ScrollView scrollView;
    @AttachViewId(R.id.tv_name)
    public EditText nameInput; // 姓名输入框
    @AttachViewId(R.id.tv_phone_number)
    public EditText phoneInput; // 电话输入框
    @AttachViewId(R.id.tv_city)
    public TextView cityText; // 城市显示
    @AttachViewId(R.id.tv_switch_city)
    public TextView switchCityText; // 城市切换
    @AttachViewId(R.id.rl_city_parent)
    public RelativeLayout cityParent; // 城市选择点击区域
    @AttachViewId(R.id.tv_location)
    public EditText addressInput;// 详细地址输入框
    @AttachViewId(R.id.tv_save)
    public ScaleTextView saveButton; // 保存
    @AttachViewId(R.id.rl_save)
    public View saveLayout; // 保存布局

    // 页面放大返回，输入法变化弹起标识
    private boolean isFirstResize = true;
    // 变换时候焦点在哪里 1 name,2 phone,3 address
    private int focusedField = -1;

    /**
     * 页面放大返回，处理键盘和菜单切换聚焦
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent 50 ms after a keyboard-open resize; it first scrolls to the bottom so the
                // save area is settled, then gives focus back to the field recorded in
                // focusedField.
                case 1000:
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    // msg.obj is the boxed focusedField value; -1 or any value other than 1 to 3
                    // matches no case, so no field gets focus.
                    switch ((int) msg.obj) {
                        case 1:
                            nameInput.requestFocus();
                            break;
                        case 2:
                            phoneInput.requestFocus();
                            break;
                        case 3:
                            addressInput.requestFocus();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 软键盘弹起时界面也会响应回调，因此这里判断视图是否是第一次尺寸变化，过滤弹起的视图变换。
     */
    private ResizeRelativeLayout.OnResizeListener resizeListener = new ResizeRelativeLayout.OnResizeListener() {
        /**菜单控件或者软键盘打开后记录视图的高度*/
        @Override
        public void onResize(int w, int h, int oldW, int oldH) {
            Logger.d(TAG, "菜单高度 h = " + h + ",oldh = " + oldH);

            // Holds the new height only when the view shrank from a known non-zero height;
            // otherwise 0.
            int mMenuOpenedHeight =
                    (h < oldH && oldH > 0) ? h : 0;

            Logger.d(TAG, "菜单高度计算 h = " + h + ",oldh = " + oldH + ",mMenuOpenedHeight = " + mMenuOpenedHeight);

            // Both branches require h < oldH, so any shrink counts as the keyboard opening and any
            // growth as closing, e.g. oldH 1800 to h 1100 gives true.
            boolean mIsKeyboardOpened =
                    (h < oldH) || (h > mMenuOpenedHeight || mMenuOpenedHeight == 0) && h < oldH;

            // Size changes smaller than 50dp are ignored, e.g. 1800 to 1780 leaves the save bar
            // and focus untouched.
            if (Math.abs(h - oldH) >= DensityUtils.dip2px(50.0F)) {
                Logger.d(TAG, "是否打开软键盘  = " + mIsKeyboardOpened);

                if (mIsKeyboardOpened) {
                    // The first keyboard-sized shrink only clears isFirstResize; from the second
                    // one on, the save bar is hidden and focus is recorded and restored.
                    if (!isFirstResize) {
                        Logger.d(TAG, "此时焦点在哪里:" + " name:" + nameInput.hasFocus()
                                + " phone: " + phoneInput.hasFocus() + " mlocation: " + addressInput.hasFocus());
                        saveLayout.setVisibility(View.INVISIBLE);
                        // 保存当前页面输入框的焦点
                        if (nameInput.hasFocus()) {
                            // The checks run in order, so a later focused field wins; if none has
                            // focus, focusedField keeps its previous value.
                            focusedField = 1;
                        }
                        if (phoneInput.hasFocus()) {
                            focusedField = 2;
                        }
                        if (addressInput.hasFocus()) {
                            focusedField = 3;
                        }
                        // 发送焦点改变
                        handler.sendMessageDelayed(handler.obtainMessage(1000,
                                        focusedField),
                                50);
                    }
                    isFirstResize = false;
                } else {
                    // A growth of at least 50dp is treated as the keyboard closing, so the save
                    // bar comes back.
                    saveLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 电话号码输入框监听
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s == null) {
                return;
            }

            if (s.length() == 0) {
                return;
            }

            // 按 3-4-4 位格式插入空格
            StringBuilder sb = new StringBuilder();
            // Spaces are kept only at input positions 3 and 8 and dropped elsewhere; whenever the
            // builder reaches length 4 or 9 with a non-space last char, a space goes in before
            // that char. "13812345678" becomes "138 1234 5678".
            for (int i = 0; i < s.length(); i++) {
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9)
                            && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }

            // Rewriting only when the formatted text differs also stops recursion: setText fires
            // this watcher again, but the second pass yields the same string and does nothing.
            if (!sb.toString().equals(s.toString())) {
                // The cursor goes after the changed char; if a formatting space now sits at start,
                // it moves past it when typing (before 0) or back when deleting. Typing the 4th
                // digit at start 3 of "138" gives "138 1" and index 5.
                int index = start + 1;
                if (sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }

                phoneInput.setText(sb.toString());
                phoneInput.setSelection(index);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * 地址信息实体
     */
    private LivingAddressInfo addressInfo;
    /**
     * 城市列表
     */
    private CityModel selectedCity;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Keeps the keyboard hidden when the page opens, so the first resize seen is not the
        // keyboard's.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitleStyle(TITLE_STYLE_BAR);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // 设置标题栏样式
        getUIFragmentHelper().getTitleBar().setTitle("填写地址");
        getUIFragmentHelper().getTitleBar().setTitleColor(0xff405d74);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(0xfff8f8f8);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(com.cyvorio.exercise.R.drawable.exercise_common_back);

        return getActivity().getLayoutInflater().inflate(
                R.layout.layout_living_write_location, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // 数据初始化
        if (getArguments() != null) {
            // addressInfo stays null when no argument is passed; the region callback and save both
            // write into it.
            addressInfo = (LivingAddressInfo) getArguments().getSerializable("living_write_location_userinfo");
        }

        // Views are wired first; the region row gets its click listener only later, when
        // loadCityData finishes.
        initViews();

        loadCityData();
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Drops the handler, the phone field and both listeners when the view is destroyed.
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }

        if (phoneInput != null) {
            phoneInput.addTextChangedListener(null);
            phoneInput = null;
        }

        if (phoneWatcher != null) {
            phoneWatcher = null;
        }

        if (resizeListener != null) {
            resizeListener = null;
        }
    }


    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{
                LiveOrderFragment.class, PurchaseInfoFragment.class};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 隐藏键盘
                DensityUtils.hideSoftInput(getActivity());
                // 返回上级界面
                finish();
                break;
            case com.cyvorio.exercise.R.id.rl_content:
                // 隐藏键盘
                DensityUtils.hideSoftInput(getActivity());
                break;
            case R.id.rl_city_parent: // 所在地区
                // 隐藏键盘
                DensityUtils.hideSoftInput(getActivity());
                // 打开省市区三级联动页面
                Bundle cityBundle = new Bundle();
                // The loaded region tree from loadCityData is handed to the picker as its data.
                cityBundle.putSerializable("living_switch_lovation_info", selectedCity);
                RegionSelectFragment regionSelectFragment = newFragment(getActivity(), RegionSelectFragment.class);
                regionSelectFragment.setArguments(cityBundle);
                regionSelectFragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                regionSelectFragment.setOnRegionSelectedListener(new RegionSelectFragment.OnRegionSelectedListener() {

                    @Override
                    public void onRegionSelected(
                            String province,
                            String city,
                            String distinct,
                            String regionFullName) {

                        Logger.d(TAG, "province:"+province +"  city:"+city+"  distinct:"+distinct +"  fullName:"+regionFullName);
                        // 更新返回数据
                        if (province.equals(city)){
                            addressInfo.province = "";
                        }else{
                            addressInfo.province = province;
                        }
                        addressInfo.city = city;
                        addressInfo.distinct = distinct;

                        showAddress(addressInfo);
                    }
                });
                showFragment(regionSelectFragment);
                break;
            case R.id.tv_save: // 保存
                // 验证姓名
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    ToastUtil.showToast(getContext(), "请填写姓名");
                    return;
                }
                // 验证手机号码
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "请填写手机号");
                    return;
                } else if (!PhoneValidator.isValidPhone(phoneInput.getText().toString().trim().replace(" ",""))) {
                    ToastUtil.showToast(getActivity(), "请输入正确的手机号");
                    return;
                }
                // 验证所在地区
                if ("所在地区".equals(cityText.getText().toString().trim()) || TextUtils.isEmpty(cityText.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "请选择所在地区");
                    return;
                }
                // 验证详细地址
                if (addressInput.getText().toString().trim().length() < 5) {
                    ToastUtil.showToast(getActivity(), "详细地址须5个字以上");
                    return;
                }

                addressInfo.name = nameInput.getText().toString().trim();
                addressInfo.mobile = phoneInput.getText().toString().trim().replace(" ","");
                // Newlines become spaces, so the stored address is a single line.
                addressInfo.address = addressInput.getText().toString().trim().replace("\n", " ");
                Logger.d("devuser"," mAddressInfo.address:"+addressInfo.address);
                // Action 3 selects the POST branch in onProcess; the six values are read back
                // there by position as name, mobile, province, city, distinct, address.
                loadData(3, 2, addressInfo.name, addressInfo.mobile, addressInfo.province, addressInfo.city, addressInfo.distinct, addressInfo.address);
                break;
            default:
                break;
        }
    }


    @Override
    public DataResponse onProcess(int actionType, int responseType, Object... objArrays) {
        // Each value is concatenated with "", so a null field is sent as the text "null".
        if (actionType == 3) {
            ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
            String name = (String) objArrays[0];
            String mobile = (String) objArrays[1];
            String province = (String) objArrays[2];
            String city = (String) objArrays[3];
            String distinct = (String) objArrays[4];
            String address = (String) objArrays[5];
            NameValuePair nvpName = new NameValuePair("name",
                    name + "");
            NameValuePair nvpMobile = new NameValuePair("mobile",
                    mobile + "");
            NameValuePair nvpProvince = new NameValuePair("province",
                    province + "");
            NameValuePair nvpCity = new NameValuePair("city",
                    city + "");
            NameValuePair nvpDistinct = new NameValuePair("distinct",
                    distinct + "");
            NameValuePair nvpAddress = new NameValuePair("address",
                    address + "");

            postData.add(nvpName);
            postData.add(nvpMobile);
            postData.add(nvpProvince);
            postData.add(nvpCity);
            postData.add(nvpDistinct);
            postData.add(nvpAddress);
            String url = ApiUrls.getAddAddressUrl();

            return new RequestBuilder<DataResponse>().post(url, null, postData, new DataResponse());

        }
        return super.onProcess(actionType, responseType, objArrays);
    }

    @Override
    public void onGet(int actionType, int responseType, DataResponse resultObj, Object... objArrays) {
        super.onGet(actionType, responseType, resultObj, objArrays);
        // Only a completed save (action 3) broadcasts the edited addressInfo and closes the page.
        if (actionType == 3) {
            LivingActions.sendLocationUpdate(this, addressInfo);
            finish();
        }
    }

    /**
     * 设置界面的初始元素
     */
    private void initViews() {

        // Registers the resize, click and phone-format listeners; the phone watcher is added
        // before setText so a prefilled number is reformatted too.
        resizeLayout.setOnResizeRelativeListener(resizeListener);

        contentLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(phoneWatcher);

        // Without an address argument the fields stay empty and the region text keeps its layout
        // default.
        if (addressInfo != null) {

            Logger.d(TAG, "toString:" + addressInfo.toString());

            if (!TextUtils.isEmpty(addressInfo.name)) {
                nameInput.setText(addressInfo.name);
            }

            if (!TextUtils.isEmpty(addressInfo.mobile)) {
                phoneInput.setText(addressInfo.mobile);
            }
            // The region shows only when both city and district are present; otherwise the
            // light-coloured "所在地区" placeholder is shown, which save treats as unset.
            if (!TextUtils.isEmpty(addressInfo.city) && !TextUtils.isEmpty(addressInfo.distinct)) {
                showAddress(addressInfo);
                switchCityText.setVisibility(View.GONE);
            }else {
                cityText.setTextColor(Color.parseColor("#B6C6D4"));
                cityText.setText("所在地区");
                switchCityText.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(addressInfo.address)) {
                addressInput.setText(addressInfo.address);
            }
        }
    }


    /**
     * 获取城市数据
     */
    private void loadCityData() {
        if (cityHelper == null) {
            cityHelper = new CityDataLoader(getContext());
        }
        CityLoadListener livingCityLoadListener = new CityLoadListener() {
            @Override
            public void onLoadStart() {
            }

            // The loaded root model is stored as selectedCity and later passed to
            // RegionSelectFragment.
            @Override
            public void onLoadFinish(CityModel province) {
                selectedCity = province;

                // If the load returns null, the region row never gets a click listener, so no
                // region can be picked.
                if (selectedCity != null) {
                    Logger.d(TAG, " city.size():" + province.getChildren().size());
                    cityParent.setOnClickListener(WriteLocationFragment.this);
                }
            }
        };

        cityHelper.setListener(livingCityLoadListener);
        cityHelper.load();
    }

    /**
     * 显示地址信息
     *
     * @param locationInfo
     */
    private void showAddress(LivingAddressInfo locationInfo) {
        if (locationInfo != null) {
            // The province is prefixed with "省 " only when it is non-empty and differs from the
            // city, e.g. 广东, 广州, 天河区 shows "广东省 广州市 天河区", while 北京, 北京, 朝阳区 shows "北京市 朝阳区".
            String provinceName = !TextUtils.isEmpty(locationInfo.province) && !locationInfo.city.equals(locationInfo.province) ? locationInfo.province + "省 " : "";
            String cityName = locationInfo.city + "市 ";
            String distinctName = locationInfo.distinct;
            cityText.setTextColor(Color.parseColor("#728CA3"));
            cityText.setText(provinceName + cityName + distinctName);
        }
    }
}
