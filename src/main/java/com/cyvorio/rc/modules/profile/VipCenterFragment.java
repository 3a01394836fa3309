/*
 * Shows a membership center either as an embedded web page or as a native screen. The choice
 * depends on whether a URL is stored in preferences under "h5Url" plus the current user id.
 * onCreateViewImpl makes that choice, inflates the matching layout and records it in
 * vipCenterType, and onViewCreatedImpl then runs initH5 or initNative. On the native path,
 * onProcess fetches VipCenterData and onGet keeps it in mResult and builds the header, one
 * purchase row per package, the privilege list and the background images. Purchases start either
 * from the header or bottom button through a package dialog or from a row's own pay button, and
 * both routes build the same Bundle and open PaymentStyleSelectFragment.
 */
package com.cyvorio.rc.modules.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.VipCenterData;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.BridgeWebFragment;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.idiom.TrainingPlanFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.ObservableScrollView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;

import java.util.HashMap;
import java.util.Hashtable;

@Scene("vipCenter")
public class VipCenterFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Key under which this fragment's own arguments are forwarded to the payment screen; when
     * arguments are present, the fragment also finishes itself after opening that screen.
     */
    public static final String BUY_PRODUCT_BY_VIP = "from_for_vip";

    /**
     * These two values are the only ones assigned to vipCenterType.
     */
    private static final int TYPE_NATIVE = 0;
    private static final int TYPE_H5 = 1;

    @AttachViewId(R.id.vip_center_scrollview)
    private ObservableScrollView mScrollView;

    //头像区：用户头像，名称，到期时间
    @AttachViewId(R.id.tv_vip_center_header_name)
    private TextView mVipCenterHeaderName;
    @AttachViewId(R.id.tv_vip_center_last_day)
    private TextView mVipLeftDay;
    @AttachViewId(R.id.iv_vip_center_header)
    private ImageView mVipCenterHeader;

    //头像区：标题
    @AttachViewId(R.id.v_vip_center_header_not_vip)
    private View mNotVip;
    @AttachViewId(R.id.v_vip_center_header_is_vip)
    private View mIsVip;

    //开通和续费的区域
    @AttachViewId(R.id.v_vip_center_header_buy)
    private TextView mTvHeaderBuy;
    @AttachViewId(R.id.ll_vip_center_pay_container)
    private LinearLayout mVipCenterPayContainer;

    //底部开通和续费的区域
    @AttachViewId(R.id.vip_center_bottom_btn)
    private TextView mTvBottomBuy;
    @AttachViewId(R.id.rl_vip_center_bottom)
    private RelativeLayout mVipCenterBottom;

    //权益区域的内容
    @AttachViewId(R.id.tv_vip_center_manual)
    private TextView mTvManualTxt;
    @AttachViewId(R.id.tv_vip_center_bag)
    private TextView mTvBagTxt;
    @AttachViewId(R.id.tv_vip_center_cartoon)
    private TextView mTvCartoonTxt;
    @AttachViewId(R.id.tv_vip_center_map)
    private TextView mTvMapTxt;
    @AttachViewId(R.id.ll_vip_center_privilege)
    private View llPrivilege;
    @AttachViewId(R.id.ll_vip_center_privilege_inner)
    private LinearLayout llPrivilegeInner;
    @AttachViewId(R.id.v_vip_center_header_bg)
    private ImageView topBg;
    @AttachViewId(R.id.iv_vip_center_bottom)
    private ImageView bottomBg;

    @AttachViewId(R.id.web_container)
    private View webLayout;

    // 数据实体
    private VipCenterData mResult;
    /**
     * Set in onCreateViewImpl and read later by onViewCreatedImpl and onFriendsDataChange; it
     * stays native unless a URL is stored.
     */
    private int vipCenterType = TYPE_NATIVE;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        //配置了url则使用h5，否则使用原生的界面
        String url = PrefsUtils.getString("h5Url" + AppUtils.getUserId(), "");
        View view;
        // A missing preference falls back to the native layout. The URL is matched as plain text,
        // so "hideTitleBar=true" anywhere in it, even inside another parameter's value, removes
        // the title bar.
        if (!TextUtils.isEmpty(url)){
            vipCenterType = TYPE_H5;
            if (url.contains("hideTitleBar=true")) {
                // 隐藏标题栏
                setTitleStyle(TITLE_STYLE_NONE);
            } else {
                getUIFragmentHelper().getTitleBar().setTitle("会员中心");
            }
            // This layout must contain web_container, because initH5 places the WebFragment into
            // that id.
            view = View.inflate(getActivity(), R.layout.layout_h5_vip_center, null);
        }else{
            getUIFragmentHelper().getTitleBar().setTitle("会员中心");
            view = View.inflate(getActivity(), R.layout.layout_vip_center, null);
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        //埋点，进入会员中心
        AnalyticsUtils.trackEventName("page_vip");

        //判断类型，使用原生还是h5
        if (vipCenterType == TYPE_H5){
            initH5();
        }else{
            initNative();
        }
    }

    /**
     * Reads the same preference key again rather than keeping the URL from onCreateViewImpl, and
     * passes it to the WebFragment under "weburl". The interceptor handles two bridge calls from
     * the page: "showRightMenu" and "exit". It returns true for those and false for any other
     * call.
     */
    public void initH5() {
        String h5Data = PrefsUtils.getString("h5Url" + AppUtils.getUserId(), "");
        Bundle args = new Bundle();
        args.putString("weburl", h5Data);
        final WebFragment webFragment = BaseFragment.newFragment(getActivity(), WebFragment.class);
        webFragment.setArguments(args);
        webFragment.setOnCallMethodInterListener(new BridgeWebFragment.CallMethodInterceptListener() {
            @Override
            public boolean intercept(String s, Hashtable<String, String> hashtable) {
                //处理标题右侧的按钮，文字和回调由H5传递过来
                if ("showRightMenu".equals(s)) {
                    // With a null table, both values become empty strings; if a key is absent from
                    // a non-null table, Hashtable.get yields null instead.
                    final String text = hashtable == null ? "" : hashtable.get("txt");
                    final String jsCallBack = hashtable == null ? "" : hashtable.get("jsCallBack");
                    // Each showRightMenu call sets the title-bar menu again, so the page's latest
                    // text and callback replace any earlier ones.
                    getUIFragmentHelper().getTitleBar().setMenuText(text, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webFragment.runJs(jsCallBack);
                        }
                    });
                    return true;
                } else if ("exit".equals(s)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.web_container, webFragment);
        // commitNow applies the replace synchronously, so the WebFragment is already attached when
        // onViewCreatedImpl returns.
        transaction.commitNow();
    }

    /**
     * Wires the click and scroll listeners and fills the four fixed privilege labels from HTML
     * string resources. It then requests the page data, which fills the rest of the screen once it
     * arrives.
     */
    public void initNative() {
        // A tap on the bottom bar itself opens the training plan, while mTvBottomBuy inside it has
        // its own purchase listener.
        mVipCenterBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingPlanFragment trainingPlanFragment = (TrainingPlanFragment) Fragment.instantiate(getActivity(), TrainingPlanFragment.class.getName(), null);
                showFragment(trainingPlanFragment);
            }
        });
        //立即购买点击事件
        mTvBottomBuy.setOnClickListener(mOnClickListener);
        mTvHeaderBuy.setOnClickListener(mOnClickListener);
        //处理滚动条出现的时候，底部的会员购买框出现
        mScrollView.setScrollViewListener(mScrollViewListener);
        //设置几个权益的名称
        mTvManualTxt.setText(HtmlUtils.fromHtml(getResources().getString(R.string.vip_center_manual)));
        mTvBagTxt.setText(HtmlUtils.fromHtml(getResources().getString(R.string.vip_center_bag)));
        mTvCartoonTxt.setText(HtmlUtils.fromHtml(getResources().getString(R.string.vip_center_cartoon)));
        mTvMapTxt.setText(HtmlUtils.fromHtml(getResources().getString(R.string.vip_center_map)));

        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /**
     * Reused buffer for getLocationInWindow, so scrolling does not allocate a new array on every
     * event.
     */
    private int[] location = new int[2];

    /**
     * 监听滚动事件
     */
    private ObservableScrollView.ScrollViewListener mScrollViewListener = new ObservableScrollView.ScrollViewListener() {

        @Override
        public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
            //判断是否显示底部的购买的区域
            mTvHeaderBuy.getLocationInWindow(location);
            // location[1] is the header buy button's top edge in window coordinates. With a 120 px
            // title bar, a top of 100 gives -20, so the bottom button shows; a top of 300 gives
            // 180, so it is hidden.
            if (location[1] - getUIFragmentHelper().getTitleBar().getHeight() <= 0) {
                mTvBottomBuy.setVisibility(View.VISIBLE);
            } else {
                mTvBottomBuy.setVisibility(View.GONE);
            }
        }
    };

    /**
     * view的点击事件
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bottom and header buy buttons share this path; any other view id does nothing.
            switch (v.getId()) {
                case R.id.vip_center_bottom_btn://会员点击立即购买
                case R.id.v_vip_center_header_buy:
                    // Before onGet has stored data, the buttons do nothing.
                    if (mResult != null) {
                        final VipPayDialog payDialog = (VipPayDialog) BaseDialog.createCenterDialog(getActivity(), VipPayDialog.class, 0);
                        payDialog.setPayListener(new VipPayDialog.PayListener() {
                            @Override
                            public void onPaySelected(int position) {
                                // Only positions 0, 1 and 2 have tracking events; any other
                                // position is not tracked but still proceeds to payment.
                                switch (position){
                                    case 0:
                                        AnalyticsUtils.trackEventName("b_vip_purchase_one");
                                        break;
                                    case 1:
                                        AnalyticsUtils.trackEventName("b_vip_purchase_three");
                                        break;
                                    case 2:
                                        AnalyticsUtils.trackEventName("b_vip_purchase_twelve");
                                        break;
                                }
                                // The dialog's position is used directly as an index into
                                // vipPackageList, so the dialog's entries must follow that list's
                                // order.
                                VipCenterData.VipPackage vipPackage = mResult.vipPackageList.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putString("product_name", vipPackage.title);
                                bundle.putString("product_desc", vipPackage.subTitle);
                                // The first-purchase rule mirrors the row display in onGet. A
                                // title longer than two characters that contains "1个月" or "一个月",
                                // when isFirstBuy is set, sends vipPrice. Every other case sends
                                // discountPrice. For example, "1个月会员" sends vipPrice on a first
                                // purchase and discountPrice otherwise.
                                if (!TextUtils.isEmpty(vipPackage.title)&&vipPackage.title.length()>2){
                                    if ((vipPackage.title.contains("1个月")||vipPackage.title.contains("一个月"))&&mResult.isFirstBuy){
                                        bundle.putString("product_price", vipPackage.vipPrice);
                                    }else{
                                        bundle.putString("product_price", vipPackage.discountPrice);
                                    }
                                }else{
                                    bundle.putString("product_price", vipPackage.discountPrice);
                                }
                                bundle.putString("productID", vipPackage.productId);
                                bundle.putString("ad_title", vipPackage.adTitle);
                                bundle.putString("ad_desc", vipPackage.adDesc);
                                bundle.putString("ad_url", vipPackage.adUrl);
                                bundle.putBoolean("ad_is_show", vipPackage.isShow);
                                bundle.putInt("payment_come_from", 2);
                                // Forwarding the arguments lets the payment screen see how this
                                // center was opened.
                                if(getArguments() != null) {
                                    bundle.putBundle(BUY_PRODUCT_BY_VIP, getArguments());
                                }
                                PaymentStyleSelectFragment fragment = (PaymentStyleSelectFragment) Fragment.instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(), bundle);
                                showFragment(fragment);

                                // When opened with arguments, the center finishes after pushing
                                // the payment screen rather than staying in place behind it.
                                if (getArguments() != null) {
                                    finish();
                                }
                                payDialog.vipCenterData = mResult;
                                payDialog.dismiss();
                            }
                        });
                        payDialog.setCanceledOnTouchOutside(false);
                        // The dialog receives the current data before it is shown; onPaySelected
                        // assigns it again just before dismissing.
                        payDialog.vipCenterData = mResult;
                        payDialog.show(VipCenterFragment.this);
                    }
                    break;
            }
        }
    };

    /**
     * Maps each row's pay button to its index in vipPackageList; filled in onGet.
     */
    private HashMap<View, Integer> map = new HashMap<>();
    /**
     * Row-level purchase: the package index comes from map, and the same price rule and Bundle as
     * the dialog path are used, without a dialog.
     */
    private SafeClickListener mClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (map.get(v)!=null){
                if (map.get(v)==0){
                    AnalyticsUtils.trackEventName("b_vip_purchase_one");
                }else if (map.get(v)==1){
                    AnalyticsUtils.trackEventName("b_vip_purchase_three");
                }else if (map.get(v)==2){
                    AnalyticsUtils.trackEventName("b_vip_purchase_twelve");
                }
            }
            VipCenterData.VipPackage vipPackage = mResult.vipPackageList.get(map.get(v));
            Bundle bundle = new Bundle();
            bundle.putString("product_name", vipPackage.title);
            bundle.putString("product_desc", vipPackage.subTitle);
            // Same first-purchase price choice as in onPaySelected, keyed on the title and
            // isFirstBuy.
            if (!TextUtils.isEmpty(vipPackage.title)&&vipPackage.title.length()>2){
                if ((vipPackage.title.contains("1个月")||vipPackage.title.contains("一个月"))&&mResult.isFirstBuy){
                    bundle.putString("product_price", vipPackage.vipPrice);
                }else{
                    bundle.putString("product_price", vipPackage.discountPrice);
                }
            }else{
                bundle.putString("product_price", vipPackage.discountPrice);
            }
            bundle.putString("productID", vipPackage.productId);
            bundle.putString("ad_title", vipPackage.adTitle);
            bundle.putString("ad_desc", vipPackage.adDesc);
            bundle.putString("ad_url", vipPackage.adUrl);
            bundle.putBoolean("ad_is_show", vipPackage.isShow);
            bundle.putInt("payment_come_from", 2);
            if (getArguments() != null) {
                bundle.putBundle(BUY_PRODUCT_BY_VIP, getArguments());
            }
            PaymentStyleSelectFragment fragment = (PaymentStyleSelectFragment) Fragment.instantiate(getActivity(), PaymentStyleSelectFragment.class.getName(), bundle);
            showFragment(fragment);
            if (getArguments() != null) {
                finish();
            }
        }
    };

    @Override
    public DataResponse onProcess(int action, int pageIndex, Object... objs) {
        RequestBuilder<VipCenterData> builder = new RequestBuilder<VipCenterData>();
        // Fetches the VIP center URL with GET into a VipCenterData instance, and onGet casts the
        // response back to that type.
        DataResponse data = builder.get(ApiUrls.getVipCenterUrl(), new VipCenterData(), -1);
        return data;
    }

    @Override
    public void onGet(int action, int pageIndex, DataResponse data, Object... objs) {
        super.onGet(action, pageIndex, data, objs);
        mResult = (VipCenterData) data;

        // Membership is judged only by the first vipInfoList entry having a positive balance. For
        // example, a balance of 30 is shown as the text 30 in red in mVipLeftDay.
        if (mResult.vipInfoList.size() > 0 && mResult.vipInfoList.get(0).balance > 0) {
            mNotVip.setVisibility(View.GONE);
            mIsVip.setVisibility(View.VISIBLE);
            mVipLeftDay.setText(HtmlUtils.fromHtml("<font color='#ff6666'>" + mResult.vipInfoList.get(0).balance + "</font>"));
            mVipCenterHeaderName.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
        } else {
            mNotVip.setVisibility(View.VISIBLE);
            mIsVip.setVisibility(View.GONE);
            mVipCenterHeaderName.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        }
        mVipCenterHeaderName.setText(mResult.userName);
        UserItem item = AppUtils.getLoginUser();
        // The avatar comes from the locally logged-in user, not from the fetched data, and falls
        // back to default_student.
        ImageLoader.getInstance().loadImage(item.headPhoto, mVipCenterHeader, R.drawable.default_student);

        // The package rows, privileges and background images are built only when at least one
        // package exists; otherwise only the header is updated.
        if (mResult.vipPackageList!=null&&mResult.vipPackageList.size()>0){
            //一个月套餐且首次购买时，隐藏原价并显示首购专享价
            mVipCenterPayContainer.removeAllViews();
            for (int i = 0; i < mResult.vipPackageList.size(); i++) {
                View schoolItemView = View.inflate(getActivity(), R.layout.layout_vip_center_pay_item, null);
                TextView name = (TextView) schoolItemView.findViewById(R.id.tv_item_vip_center_month);
                LinearLayout originContainer = (LinearLayout) schoolItemView.findViewById(R.id.ll_origin_price_panel);
                TextView discountPrice = (TextView) schoolItemView.findViewById(R.id.tv_item_vip_center_price);
                HorizontalLineTextView originPrice = (HorizontalLineTextView) schoolItemView.findViewById(R.id.tv_item_vip_center_origin_price);
                TextView pay = (TextView) schoolItemView.findViewById(R.id.tv_item_vip_center_pay);
                TextView firsDiscount = (TextView) schoolItemView.findViewById(R.id.tv_item_vip_center_first_discount);
                // Titles of two characters or fewer show a fixed placeholder instead.
                if (!TextUtils.isEmpty(mResult.vipPackageList.get(i).title)&&mResult.vipPackageList.get(i).title.length()>2){
                    name.setText(mResult.vipPackageList.get(i).title);
                }else{
                    name.setText("描述错误");
                }
                discountPrice.setText("￥" + mResult.vipPackageList.get(i).discountPrice);
                if (TextUtils.isEmpty(mResult.vipPackageList.get(i).originPrice)){
                    originPrice.setVisibility(View.GONE);
                }else{
                    originPrice.setVisibility(View.VISIBLE);
                    originPrice.setText("原价：￥" + mResult.vipPackageList.get(i).originPrice);
                    originPrice.setLineColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_c1c1c1));
                }

                // An original price equal to the discount hides the strike-through panel.
                // A missing original price is compared without being dereferenced.
                if (TextUtils.equals(mResult.vipPackageList.get(i).originPrice, mResult.vipPackageList.get(i).discountPrice)){
                    originContainer.setVisibility(View.GONE);
                }else{
                    originContainer.setVisibility(View.VISIBLE);
                }
                // This check runs after the origin-panel decision, so it can hide the panel even
                // when the prices differ. For example, a title of "1个月" with origin 30, discount
                // 25 and isFirstBuy set shows the first-purchase label, hides the panel and
                // displays vipPrice in place of 25.
                if (!TextUtils.isEmpty(mResult.vipPackageList.get(i).title)&&mResult.vipPackageList.get(i).title.length()>2){
                    if ((mResult.vipPackageList.get(i).title.contains("1个月")||mResult.vipPackageList.get(i).title.contains("一个月"))&&mResult.isFirstBuy){
                        firsDiscount.setVisibility(View.VISIBLE);
                        originContainer.setVisibility(View.GONE);
                        discountPrice.setText("￥" + mResult.vipPackageList.get(i).vipPrice);
                    }
                }

                // The result is the same for every row, so mTvBottomBuy gets the same renew or buy
                // text on each pass.
                if (mResult.vipInfoList.size()>0&&mResult.vipInfoList.get(0).balance > 0) {
                    pay.setText("续费");
                    mTvBottomBuy.setText("立即续费");
                } else {
                    pay.setText("购买");
                    mTvBottomBuy.setText("立即购买");
                }

                pay.setOnClickListener(mClickListener);
                // Lets mClickListener find this row's package index from the tapped pay button.
                map.put(pay, i);
                mVipCenterPayContainer.addView(schoolItemView);
            }

            if (mResult.vipRewardIntroList != null && mResult.vipRewardIntroList.size() > 0) {
                llPrivilege.setVisibility(View.VISIBLE);
                llPrivilegeInner.removeAllViews();
                for (int i = 0; i < mResult.vipRewardIntroList.size(); i++) {
                    int layoutId = 0;

                    // Rows alternate between two layouts: even indices use item_1 and odd indices
                    // use item_2, so layoutId is always set before inflating.
                    if (i % 2 == 0) {
                        layoutId = R.layout.layout_vip_center_privilege_item_1;
                    } else if (i % 2 == 1) {
                        layoutId = R.layout.layout_vip_center_privilege_item_2;
                    }

                    VipCenterData.VipRewardIntro vipRewardIntro = mResult.vipRewardIntroList.get(i);
                    View itemView = View.inflate(getActivity(), layoutId, null);
                    ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_vip_center_privilege_icon);
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.iv_vip_center_privilege_title);
                    TextView tvDesc = (TextView) itemView.findViewById(R.id.iv_vip_center_privilege_desc);
                    ImageLoader.getInstance().loadImage(vipRewardIntro.rewardIcon, ivIcon, 0);
                    tvTitle.setText(vipRewardIntro.rewardTitle);
                    // A failure while parsing the HTML leaves the description unset, and the item
                    // is still added.
                    try {
                        tvDesc.setText(HtmlUtils.fromHtml(vipRewardIntro.rewardDesc));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    llPrivilegeInner.addView(itemView);
                }
            }

            if (!TextUtils.isEmpty(mResult.backgroundUrl)) {
                ViewGroup.LayoutParams layoutParams = topBg.getLayoutParams();
                // The banner is sized to the full screen width with height 0.55 times that width;
                // for example, a width of 1080 px gives a height of 594 px.
                layoutParams.width = DensityUtils.getScreenWidth(getActivity());
                layoutParams.height = (int) (layoutParams.width * 0.55f);
                ImageLoader.getInstance().loadImage(mResult.backgroundUrl, topBg, 0);
            }
            if (!TextUtils.isEmpty(mResult.studyPlanetUrl)) {
                ImageLoader.getInstance().loadImage(mResult.studyPlanetUrl, bottomBg, 0);
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        //收到消息后，重新加载数据
        if (vipCenterType == TYPE_NATIVE) {
            loadDefaultData(2);
        }
    }
}
