/*
 * Shows a list of purchasable products and starts payment for the chosen one. onProcess requests a
 * VipInfo from getProductListUrl. onGet takes that response, picks the first recommended product
 * as the starting selection, and installs a RenewProductAdapter whose select callback updates
 * selectedPosition. The pay button checks selectedPosition against the loaded list, then passes
 * the product's fields in a bundle to PaymentHelper. Subclasses change only the URL.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.VipInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.graded.payment.RenewProductAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.student.pk.R;

/**
 * 购买分级阅读课程：列出课程方案，选中一个后去支付
 */
public class GradedPayFragment2 extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    View backButton;
    @AttachViewId(R.id.rv_products)
    RecyclerView productList;
    @AttachViewId(R.id.tv_pay)
    View payButton;

    /**
     * Stays null until onGet runs, and onClick checks it, so tapping pay before the data arrives
     * does nothing.
     */
    private VipInfo vipInfo;
    /**
     * An index into vipInfo.productList that starts at 0; onClick range-checks it before use.
     */
    private int selectedPosition;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_pay2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * GradedRenewPayFragment overrides this to list renewal products; the rest of the page is
     * shared.
     */
    protected String getProductListUrl() {
        return ApiUrls.getBookerProductListUrl();
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... params) {
        return new RequestBuilder<VipInfo>().get(getProductListUrl(), new VipInfo(), -1L);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... params) {
        super.onGet(id, what, response, params);
        vipInfo = (VipInfo) response;
        // Starts on the recommended product, as the adapter marks it.
        selectedPosition = 0;
        // A null list counts as empty, so the loop is skipped and the selection stays 0. With
        // flags false, true, true the loop stops at the first match and selectedPosition becomes
        // 1.
        int size = vipInfo.productList != null ? vipInfo.productList.size() : 0;
        for (int i = 0; i < size; i++) {
            if (vipInfo.productList.get(i).isRecommend) {
                selectedPosition = i;
                break;
            }
        }
        RenewProductAdapter adapter = new RenewProductAdapter(getContext(), vipInfo.productList);
        adapter.setOnItemSelectListener(new RenewProductAdapter.OnItemSelectListener() {
            @Override
            public void onPositionSelected(int position) {
                // Keeps selectedPosition in step with whatever row the user picks in the adapter.
                selectedPosition = position;
            }
        });
        productList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The back button only closes the page.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (vipInfo != null && vipInfo.productList != null && selectedPosition < vipInfo.productList.size()) {
            goToPayment(vipInfo.productList.get(selectedPosition));
        }
    }

    private void goToPayment(VipInfo.VipProduct product) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", product.title);
        bundle.putString("product_desc", product.productDesc);
        // Numeric fields are turned into strings by concatenating them with "", so the payment
        // page receives text values.
        bundle.putString("product_price", product.discountPrice + "");
        bundle.putString("productID", product.productId);
        bundle.putInt("payment_come_from", 22);
        bundle.putString("coupon_price", product.couponPrice + "");
        bundle.putString("vip_price", product.vipPrice + "");
        bundle.putBoolean("is_with_discount", product.withDiscount);
        bundle.putBoolean("is_vip", product.isVip);
        // The ad fields are sent blank with ad_is_show false, so no ad data comes with this
        // payment.
        bundle.putString("ad_title", "");
        bundle.putString("ad_desc", "");
        bundle.putString("ad_url", "");
        bundle.putBoolean("ad_is_show", false);
        new PaymentHelper(this).startPayment(bundle);
    }
}
