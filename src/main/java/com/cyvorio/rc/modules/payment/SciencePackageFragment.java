/*
 * Shows science product packages as swipeable pages with a dot indicator and starts payment for a
 * tapped package. onViewCreatedImpl triggers the fetch, onProcess requests the science products
 * URL, and onGet stores the result and calls setupPager. setupPager builds the pager once and only
 * swaps data on later loads, then moves to the page whose product id matches the optional
 * jump_position argument. A tap fills a reused Bundle and passes it to PaymentHelper, and any
 * friends-data broadcast reloads the list.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.ScienceProductList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.adapter.SciencePagerAdapter;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;
import com.cyvorio.rc.widgets.transformer.ZoomOutPageTransformer;

import java.util.HashMap;

public class SciencePackageFragment extends BaseFragment<MainNavigationFragment> {


    @AttachViewId(R.id.vp_single_map)
    private ViewPager pager;

    @AttachViewId(R.id.indicator_single_map)
    private CirclePageIndicator pageIndicator;
    
    private PaymentHelper paymentHelper;
    private SciencePagerAdapter pagerAdapter;
    private ScienceProductList packageData;
    private int selectedIndex = 0;
    /**
     * Keeps "-1" unless a non-empty jump_position argument is given; setupPager compares it
     * against each package's productId.
     */
    private String jumpPosition = "-1";
    /**
     * Reused for every tap, so each purchase overwrites the same keys rather than building a fresh
     * bundle.
     */
    private Bundle payArguments = new Bundle();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Slide behaviour and the payment helper are set up before the base class runs its own
        // creation.
        setSlideable(true);
        paymentHelper = new PaymentHelper(this);
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        String title = getArguments().getString("params_science_title");
        // Falls back to a default title when the argument is missing or empty.
        getUIFragmentHelper().getTitleBar().setTitle(TextUtils.isEmpty(title) ? "科学嘉年华" : title);
        getUIFragmentHelper().getTitleBar().setTitleColor(Color.BLACK);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.icon_training_plan_back_selector);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(Color.WHITE);
        getUIFragmentHelper().playMusic("music/sas_buy_bgm.mp3", true);
        //购买页根据传入的位置，轮播到对应位置
        if(getArguments() != null &&
                !TextUtils.isEmpty(getArguments().getString("jump_position"))){
            jumpPosition = getArguments().getString("jump_position");
        }
        return View.inflate(getActivity(), R.layout.layout_payment_singlemaplist, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Action 1 is passed through, but onProcess ignores it.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        String url = ApiUrls.getScienceProductsUrl();
        return new RequestBuilder<ScienceProductList>().get(url, new ScienceProductList(), -1);
    }

    @Override
    public void onGet(int action, int type, DataResponse data, Object... objects) {
        super.onGet(action, type, data, objects);
        packageData = (ScienceProductList) data;
        setupPager();
    }

    private void setupPager() {
        // The last matching package wins. If nothing matches, selectedIndex keeps its old value,
        // which is 0 at first or the index of the last tapped page on a reload.
        for (int i = 0; i < packageData.packages.size(); i++) {
            ScienceProductList.ScienceProduct product = packageData.packages.get(i);
            if(jumpPosition.equals(product.productId)){
                selectedIndex = i;
            }
        }
        // The adapter, page transformer and indicator binding are created only on the first load;
        // later loads replace the data in the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new SciencePagerAdapter(getActivity(), packageData);
            pagerAdapter.setOnPageClickListener(pageClickListener);
            pager.setAdapter(pagerAdapter);
            pager.setPageTransformer(true, new ZoomOutPageTransformer());
            pageIndicator.setViewPager(pager);

            // Keeping as many offscreen pages as there are packages holds every page in memory;
            // with 4 packages the limit is 4.
            pager.setOffscreenPageLimit(packageData.packages.size());
        } else {
            pagerAdapter.setData(packageData);
        }
        // Moves to the selected page through the indicator, which is bound to the pager.
        pageIndicator.setCurrentItem(selectedIndex);
    }

    private SciencePagerAdapter.OnPageClickListener pageClickListener = new SciencePagerAdapter.OnPageClickListener() {
        @Override
        public void onPageClick(ScienceProductList.ScienceProduct product, int index) {
            // Remembering the tapped index keeps a reload on this page when jumpPosition matches
            // no package.
            selectedIndex = index;

            //上报统计数据,购买时候点击
            HashMap<String, String> map = new HashMap<>();
            map.put("packageId", product.productId);
            AnalyticsUtils.trackEvent("b_science_purchase", map);

            payArguments.putInt("payment_student_count", product.studentNum);
            payArguments.putString("product_name", product.title);
            payArguments.putString("product_desc", product.productDesc);
            payArguments.putString("product_price", product.price);
            payArguments.putString("coupon_price", product.couponPrice);
            payArguments.putString("vip_price", product.vipPrice);
            payArguments.putBoolean("is_with_discount", product.withDiscount);
            payArguments.putBoolean("is_vip", product.isVip);
            payArguments.putString("productID", product.productId);
            // 16 is the payment_come_from value this page sends; the other keys copy the tapped
            // product's fields.
            payArguments.putInt("payment_come_from", 16);
            paymentHelper.startPayment(payArguments);
        }
    };


    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Any friends-data broadcast reloads the packages, with no check of the action or its
        // result.
        loadDefaultData(2);
    }
}
