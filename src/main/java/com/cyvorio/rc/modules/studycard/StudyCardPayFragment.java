/*
 * Shows a screen where the user spends study cards on an all-pass package, a per-class package
 * chosen by one of three tabs, and three single products under that tab. A product list is fetched
 * on view creation and bound by bindData. Tapping a product opens an exchange dialog whose
 * confirmation sends request code 1 to fetch study card info, and onGet then updates the card
 * counts and shows a success dialog. Success, or a matching broadcast, reloads the list so the
 * bought states refresh. mCurrentLevel (1 to 3) is shared by the tab handler, the binders and the
 * analytics code to pick the class entry in the product list.
 */
package com.cyvorio.rc.modules.studycard;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardInfo;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.exercise.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.base.bean.ProductListResult;
import com.cyvorio.rc.base.bean.ProductListResult.ProductItem;
import com.cyvorio.rc.base.bean.ProductListResult.ProductItem.ProductInfo;
import com.cyvorio.rc.base.bean.ProductListResult.ProductItem.SingleProduct;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.CenteredImageSpan;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.solsabex.framework.app.fragment.FrameDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习卡兑换页面
 */
public class StudyCardPayFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Raw "level" string from the arguments, passed unchanged to the product list URL in
     * onProcess.
     */
    private String mLevelArg;

    @AttachViewId(R.id.rl_payment_gmc_titlebar_panel)
    private RelativeLayout mTitleBarPanel;

    @AttachViewId(R.id.ll_gmc_payment_singleProduct)
    private LinearLayout mProductContainer;

    private RcTitleBar mTitleBar;

    private PaymentHelper mPaymentHelper;

    /**
     * Last product list received; entry 0 supplies the all-pass package and entries 1 to 3 the
     * per-class tabs, indexed directly by mCurrentLevel.
     */
    private ProductListResult mPaymentData;

    /**
     * Optional callback run after a successful exchange is confirmed in the success dialog; may
     * stay null.
     */
    private OnPurchaseListener mPurchaseListener;

    @AttachViewId(R.id.price_prefix)
    protected TextView mPricePrefix;

    @AttachViewId(R.id.all_pass_price)
    protected TextView mAllPassPrice;

    @AttachViewId(R.id.buy_all_pass_btn)
    protected LinearLayout mBuyAllPassButton;

    @AttachViewId(R.id.study_card_all_pass_origin_price_txt)
    protected HorizontalLineTextView mAllPassOriginPrice;

    @AttachViewId(R.id.study_card_all_pass_coupon_price_txt)
    protected TextView mAllPassCouponPrice;

    /**
     * Card count service taken from the activity in onCreateImpl; it must be non-null before
     * bindData, the exchange dialog or onDestroyImpl run.
     */
    protected StudyCardView mStudyCardManager;


    /**
     * Listener currently registered with mStudyCardManager, kept so it can be removed before
     * replacing it and on destroy.
     */
    protected CardListener mCardCountListener;

    /**
     * Result of the last study card info request, null when that request returned nothing.
     */
    StudyCardInfo mStudyCardResult;

    @Override
    public TitleBar getTitleBar() {
        // Returns the title bar built in onViewCreatedImpl, so it is null before that method runs.
        return getTitleBarView();
    }

    public RcTitleBar getTitleBarView() {
        return mTitleBar;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Records a page-load analytics event each time the fragment is created.
        AnalyticsUtils.trackEventName("b_head_pay_card_ver_load");
        // The card service is looked up by a custom name on the activity, so the hosting activity
        // must answer getSystemService for that name with a StudyCardView.
        mStudyCardManager = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        if (getArguments() != null) {
            // mLevelArg is used for the network query, while args_level only picks the initially
            // selected tab.
            mLevelArg = getArguments().getString("level");
            mCurrentLevel = getArguments().getInt("args_level");
            // Clamps the tab level to 1..3; a missing args_level reads as 0 and becomes 1, and 5
            // also becomes 1.
            if(mCurrentLevel<=0||mCurrentLevel>3){
                mCurrentLevel =1;
            }
        }
        // The helper is created with this fragment; nothing else in this class calls it.
        mPaymentHelper = new PaymentHelper(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The layout holds every view bound by the AttachViewId fields.
        return View.inflate(getActivity(), R.layout.study_card_new_layout_payment_gmc, null);
    }

    @AttachViewId(R.id.all_pass_title)
    private TextView mAllPassTitle;

    @AttachViewId(R.id.all_pass_des)
    private TextView mAllPassDes;

    @AttachViewId(R.id.all_pass_bg)
    private ImageView mAllPassBg;

    @AttachViewId(R.id.buy_class_pass_bg)
    private ImageView mBuyClassPassBg;

    @AttachViewId(R.id.buy_class_pass_title)
    private TextView mBuyClassPassTitle;

    @AttachViewId(R.id.buy_class_pass_des)
    private TextView mBuyClassPassDes;

    @AttachViewId(R.id.buy_class_pass_price)
    private TextView mBuyClassPassPrice;

    @AttachViewId(R.id.class_origin_price_txt)
    private HorizontalLineTextView mClassOriginPrice;

    @AttachViewId(R.id.class_coupon_price_txt)
    private TextView mClassCouponPrice;

    @AttachViewId(R.id.tab_class_1)
    private TextView mClassTab1;

    @AttachViewId(R.id.tab_class_2)
    private TextView mClassTab2;

    @AttachViewId(R.id.tab_class_3)
    private TextView mClassTab3;

    @AttachViewId(R.id.tab_class_1_focus)
    private TextView mClassTab1Focus;

    @AttachViewId(R.id.tab_class_2_focus)
    private TextView mClassTab2Focus;

    @AttachViewId(R.id.tab_class_3_focus)
    private TextView mClassTab3Focus;

    @AttachViewId(R.id.win_constellation_notebook)
    private View mNotebookView;


    @AttachViewId(R.id.tv_study_card_num)
    private TextView mStudyCardCountView;

    /**
     * Plain tab views in level order, so index = level - 1; filled in onViewCreatedImpl.
     */
    private List<TextView> mTabViews = new ArrayList<>(3);

    /**
     * Focused tab views, parallel to mTabViews; exactly one is shown at a time by
     * bindClassPassView.
     */
    private List<TextView> mTabFocusViews = new ArrayList<>(3);

    /**
     * 商品条目
     */
    private View[] mProductItemViews = new View[3];

    /**
     * Selected class tab, 1 to 3; it is used both as the tab index plus one and as the product
     * list index.
     */
    private int mCurrentLevel = 1;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title bar is created in code and added to its panel, with back closing this fragment
        // and menu items ignored.
        mTitleBar = new RcTitleBar(getActivity());
        mTitleBar.setTitleBarListener(new TitleBar.TitleBarListener() {

            @Override
            public void onMenuItemClick(com.solsabex.framework.app.fragment.bean.MenuItem item) {

            }

            @Override
            public void onBackPressed(View v) {
                finish();
            }
        });
        mTitleBarPanel.addView(mTitleBar);
        // A color of 0 is fully transparent as an ARGB int, letting the page background show
        // behind the bar.
        mTitleBar.setTitleBgColor(0);

        // Copies the container's children in order, so single product n is drawn into child n.
        for (int index = 0; index < mProductContainer.getChildCount(); index++) {
            mProductItemViews[index] = mProductContainer.getChildAt(index);
        }

        mTabViews.add(mClassTab1);
        mTabViews.add(mClassTab2);
        mTabViews.add(mClassTab3);

        mTabFocusViews.add(mClassTab1Focus);
        mTabFocusViews.add(mClassTab2Focus);
        mTabFocusViews.add(mClassTab3Focus);

        // Both the plain and the focused view of each tab share one handler; only the plain tab
        // ids change the level.
        mClassTab1.setOnClickListener(mTabClickListener);
        mClassTab2.setOnClickListener(mTabClickListener);
        mClassTab3.setOnClickListener(mTabClickListener);
        mClassTab1Focus.setOnClickListener(mTabClickListener);
        mClassTab2Focus.setOnClickListener(mTabClickListener);
        mClassTab3Focus.setOnClickListener(mTabClickListener);

        // Starts the product list load; its result arrives in onGet and is rendered by bindData.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        mStudyCardCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card count opens the card detail dialog centered over this fragment.
                StudyCardDetailDialog dialog = (StudyCardDetailDialog) com.cyvorio.rc.modules.base.dialog.BaseDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
                dialog.setFromType(1006);
                dialog.show(StudyCardPayFragment.this);
            }
        });

    }

    @Override
    public DataResponse onProcess(int what, int type, Object... params) {
        DataResponse result = null;
        // Request code 1 fetches the study card info for the product passed as the first
        // parameter, as sent by the exchange dialog's confirm; any other code fetches the product
        // list for mLevelArg.
        if (what == 1) {
            final ProductInfo info = (ProductInfo) params[0];
            String url = ApiUrls.getStudyCardInfoUrl(info.productId + "");
            StudyCardInfo studyCardInfo = new StudyCardInfo();
            result = new RequestBuilder<StudyCardInfo>().get(url, studyCardInfo, -1);
        } else {
            String url = ApiUrls.getProductListUrl(mLevelArg);
            result = new RequestBuilder<ProductListResult>().get(url, new ProductListResult(), -1l);
        }
        return result;
    }

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Focused tab ids match no case, so tapping an already selected tab rebinds the same
            // level.
            switch (view.getId()) {
                case R.id.tab_class_1:
                    mCurrentLevel = 1;
                    break;
                case R.id.tab_class_2:
                    mCurrentLevel = 2;
                    break;
                case R.id.tab_class_3:
                    mCurrentLevel = 3;
                    break;
            }
            // The level is used directly as the list index because entry 0 holds the all-pass
            // package.
            if (mPaymentData != null && mPaymentData.products.size() > 0)
                bindClassPassView(mPaymentData.products.get(mCurrentLevel));
        }
    };


    @Override
    public void onGet(int what, int type, DataResponse result, Object... params) {
        super.onGet(what, type, result, params);
        // For code 1 the parameters follow the loadData call in showExchangeDialog: the
        // ProductInfo first, then the dialog title used as the success text.
        if (what == 1) {
            ProductInfo info = (ProductInfo) params[0];
            String desc = (String) params[1];
            mStudyCardResult = (StudyCardInfo) result;
            if (mStudyCardResult != null) {

                // Stores the counts returned by the server in the shared card service before
                // showing the success dialog; a null result shows nothing.
                mStudyCardManager.setRewardCount(mStudyCardResult.studyCardCount);
                mStudyCardManager.setCardTotal(mStudyCardResult.givenCardCount);
                showStudyCardDialog(info, desc);

            }
        } else {
            // Any other code is the product list; a null result makes bindData do nothing and
            // leaves the old views in place.
            mPaymentData = (ProductListResult) result;
            bindData();
        }
    }

    /**
     * Shows the success dialog and logs the cp34 event for the product's SKU.
     */
    private void showStudyCardDialog(ProductInfo info, final String desc) {
        final StudyCardUseSuccessDialog dialog = (StudyCardUseSuccessDialog)
                BaseDialog.showDropDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);

        dialog.setData(desc, new StudyCardUseSuccessDialog.UseSuccessListener() {
            @Override
            public void onConfirm() {
                // Confirming notifies the purchase listener and reloads the list so isBuy states
                // and counts show the exchange.
                dialog.dismiss();
                if (mPurchaseListener != null) {
                    mPurchaseListener.onPurchased();
                }
                loadDefaultData(2);
            }
        });
        dialog.show(this);
        reportStatus(3, info);
    }

    /**
     * 把拉回来的数据按顺序渲染到界面上
     */
    private void bindData() {
        // Binding is skipped for a missing or empty list, so the previous content stays on screen.
        if (mPaymentData != null && mPaymentData.products != null
                && mPaymentData.products.size() > 0) {
            // Any exception while binding is printed and swallowed, which can leave the page
            // partly bound, for example the all-pass drawn but the class tab not.
            try {
                if (mPaymentData.showBook) {
                    mNotebookView.setVisibility(View.VISIBLE);
                } else {
                    mNotebookView.setVisibility(View.GONE);
                }
                // The all-pass card always comes from entry 0, whatever tab is selected.
                bindAllPassView(mPaymentData.products.get(0).packageProduct);
                bindClassPassView(mPaymentData.products.get(mCurrentLevel));
                // Shows the stored card total right away and registers a listener for later
                // changes.
                refreshCardCount(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshCardCount(boolean isUpdate) {
        // With isUpdate the service is asked to refresh and the text is left for the listener to
        // update; otherwise the stored total is shown now.
        if (isUpdate) {
            mStudyCardManager.refreshCards();
        } else {
            int total = mStudyCardManager.getCardTotal();
            if (mStudyCardCountView != null) {
                // Negative totals are shown as "0", so -1 displays as "0" and 7 as "7".
                mStudyCardCountView.setText(total < 0 ? "0" : String.valueOf(total));
            }
        }
        // A listener from an earlier call is removed before a new one is registered; the one held
        // here is removed in onDestroyImpl.
        if (mCardCountListener != null) {
            mStudyCardManager.getCardListener().removeListener(mCardCountListener);
        }
        mCardCountListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                // Runs on every card change reported by the service and rewrites the count text
                // the same way as above.
                int total = mStudyCardManager.getCardTotal();
                if (mStudyCardCountView != null) {
                    mStudyCardCountView.setText(total < 0 ? "0" : String.valueOf(total));
                }
            }
        };
        mStudyCardManager.getCardListener().addListener(mCardCountListener);
    }

    /**
     * Sizes the all-pass banner to the screen, fills its texts and prices, and sets the button by
     * purchase state.
     */
    protected void bindAllPassView(final ProductInfo info) {
        mAllPassTitle.setText(info.title);
        mAllPassDes.setText(info.subTitle);
        // Banner width is the screen width minus 14dp; height keeps a 707:375 ratio but never
        // drops below 188dp.
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        width = width - DensityUtils.dip2px(14);
        // With a 1080px screen where dip2px(14) is 42 and dip2px(188) is 564, width is 1038, the
        // ratio gives 550, and the minimum raises height to 564.
        int height = (int) (width * 375 / 707f);
        int minHeight = DensityUtils.dip2px(188);
        height = height < minHeight ? minHeight : height;
        // rate scales spacing and text against a 353dp reference width; in the example above, with
        // dip2px(353) at 1059, rate is about 0.98.
        float rate = width * 1f / DensityUtils.dip2px(353);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAllPassTitle.getLayoutParams();
        params.setMargins(0, (int) (DensityUtils.dip2px(20) * rate), 0, 0);
        mAllPassTitle.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mBuyAllPassButton.getLayoutParams();
        params1.setMargins(0, 0, 0, (int) (DensityUtils.dip2px(25) * rate));
        mBuyAllPassButton.setLayoutParams(params1);
        // setTextSize takes sp here, so titles shrink or grow with rate from 26sp and 15sp.
        mAllPassTitle.setTextSize(26 * rate);
        mAllPassDes.setTextSize(15 * rate);
        mAllPassBg.getLayoutParams().width = width;
        mAllPassBg.getLayoutParams().height = height;

        ImageLoader.getInstance().loadImage(info.backgroundUrl, mAllPassBg, R.drawable.all_pass);
        // The icon span replaces the "x" at index 3, leaving "学习卡", an icon, then the colored
        // count, and the last character uncolored.
        mAllPassOriginPrice.setText(buildIconSpannable("学习卡x" + info.discountPrice + "张", 3));
        // The original price line turns white for VIP users (pref keyed by user name) or
        // discounted products, and otherwise uses color 0.
        if (PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false) || info.withDiscount) {
            mAllPassOriginPrice.setLineColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        } else {
            mAllPassOriginPrice.setLineColor(0);
        }

        // A time-limited discount price takes precedence over the VIP price; both put the icon at
        // index 6 over the "x".
        if (info.withDiscount) {
            mAllPassCouponPrice.setText(buildIconSpannable("限时特惠仅需x" + info.couponPrice + "张", 6));
        } else {
            mAllPassCouponPrice.setText(buildIconSpannable("超级会员仅需x" + info.vipPrice + "张", 6));
        }
        // The prefix is hidden by default and only states 2 sets its text, so it stays hidden even
        // then.
        mPricePrefix.setVisibility(View.GONE);

        // isBuy 0 enables exchanging, 1 shows already exchanged, 2 shows already opened; any other
        // value leaves the button as it was.
        switch (info.isBuy) {
            case 0:
                mBuyAllPassButton.setEnabled(true);
                mAllPassPrice.setText("兑换");
                mBuyAllPassButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 marks the all-pass package for analytics and title building.
                        showExchangeDialog(info, 0);
                    }
                });
                break;
            case 1:
                mBuyAllPassButton.setEnabled(false);
                mAllPassPrice.setText("已兑换");
                break;
            case 2:
                mBuyAllPassButton.setEnabled(false);
                mAllPassPrice.setText("");
                mPricePrefix.setText("已开启");
                break;
        }
    }

    /**
     * type says where the tap came from: 0 all-pass, 1 class package, 2 single product; a null
     * info does nothing.
     */
    public void showExchangeDialog(final ProductInfo info, int type) {
        if (info != null) {
            // Logs the click event before building the dialog, then the shown event after the
            // dialog is shown.
            reportStatus(1, info);
            reportPurchaseClick(info, type);
            String title = "";
            if (type == 2) {
                // For single products the first two characters of the subtitle are dropped and the
                // product title appended; a subtitle shorter than two characters throws here.
                title = info.subTitle.substring(2, info.subTitle.length()) + info.title;
            } else {
                title = info.title;
            }
            final StudyCardExchangeDialog dialog = (StudyCardExchangeDialog) BaseDialog.showDropDialog(getActivity(),
                    StudyCardExchangeDialog.class, 0);
            // The dialog receives the current card total and all three prices so it can show which
            // price applies to this user.
            dialog.setData("开通" + title, "", mStudyCardManager.getCardTotal(), info.productId + "", info.discountPrice, info.couponPrice, info.vipPrice, info.isVip, info.withDiscount);
            final String title1 = title;
            dialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // Starts request code 1 with the product and title; onProcess and onGet read
                    // them back as params[0] and params[1].
                    loadData(1, 2, info, title1);
                }
            });
            dialog.setProductInfo(StudyCardExchangeDialog.StudyCardProductType.BRAIN_EXPERT, info.productId + "");

            dialog.show(this);
            reportStatus(2, info);
        }
    }

    /**
     * Highlights the tab for mCurrentLevel, binds the class package card, and fills the three
     * single product items from the given list entry.
     */
    private void bindClassPassView(final ProductItem item) {
        for (int index = 0; index < mTabViews.size(); index++) {
            // Level 2 maps to index 1: its plain tab becomes INVISIBLE, keeping its space, and its
            // focused tab is shown and selected.
            if (index == mCurrentLevel - 1) {
                mTabViews.get(index).setVisibility(View.INVISIBLE);
                mTabFocusViews.get(index).setVisibility(View.VISIBLE);
                mTabFocusViews.get(index).setSelected(true);
            } else {
                mTabViews.get(index).setVisibility(View.VISIBLE);
                mTabFocusViews.get(index).setVisibility(View.INVISIBLE);
                mTabFocusViews.get(index).setSelected(false);
            }
            mTabViews.get(index).requestLayout();
        }
        mBuyClassPassTitle.setText(item.packageProduct.title);
        mBuyClassPassDes.setText(item.packageProduct.subTitle);
        mClassOriginPrice.setText(buildIconSpannable("学习卡x" + item.packageProduct.discountPrice + "张", 3));
        if (PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false) || item.packageProduct.withDiscount) {
            mClassOriginPrice.setLineColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        } else {
            mClassOriginPrice.setLineColor(0);
        }

        if (item.packageProduct.withDiscount) {
            mClassCouponPrice.setText(buildIconSpannable("限时特惠仅需x" + item.packageProduct.couponPrice + "张", 6));
        } else {
            mClassCouponPrice.setText(buildIconSpannable("超级会员仅需x" + item.packageProduct.vipPrice + "张", 6));
        }

        // Same isBuy states as the all-pass button, applied to the class price view; other values
        // keep the previous state.
        switch (item.packageProduct.isBuy) {
            case 0:
                mBuyClassPassPrice.setEnabled(true);
                mBuyClassPassPrice.setText("兑换");
                break;
            case 1:
                mBuyClassPassPrice.setEnabled(false);
                mBuyClassPassPrice.setText("已兑换");
                break;
            case 2:
                mBuyClassPassPrice.setEnabled(false);
                mBuyClassPassPrice.setText("已开启");
                break;
        }
        // The background is only loaded when a URL is present, so a null URL keeps the last image.
        if (item.packageProduct.backgroundUrl != null) {
            ImageLoader.getInstance().loadImage(item.packageProduct.backgroundUrl, mBuyClassPassBg, R.drawable.gmc_payment_center_bg);
        }


        // A new click listener replaces the earlier one on every rebind, so it always opens the
        // package of the current tab.
        mBuyClassPassPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeDialog(item.packageProduct, 1);
            }
        });
        // Single products are only bound when exactly three arrive, matching the three item views;
        // any other count leaves the items as they were.
        if (item.singleProducts.size() == 3) {
            for (int index = 0; index < item.singleProducts.size(); index++) {
                bindProductItem(mProductItemViews[index], item.singleProducts.get(index));
                TextView textView = (TextView) mProductItemViews[index].findViewById(R.id.tv_gmc_payment_item_price);
            }
        }
    }

    private void bindProductItem(View item, final SingleProduct product) {
        ImageView icon = (ImageView) item.findViewById(R.id.iv_gmc_payment_item_bg);
        // Each item icon takes a third of the screen width minus 30dp, with height 1.2803738 times
        // that; at 1080px with dip2px(30) at 90, width is 330 and height 422.
        int width = (getActivity().getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(30)) / 3;
        icon.getLayoutParams().width = width;
        icon.getLayoutParams().height = (int) (width * 1.2803738f);
        icon.requestLayout();
        TextView price = (TextView) item.findViewById(R.id.tv_gmc_payment_item_price);
        TextView desc = (TextView) item.findViewById(R.id.tv_gmc_payment_item_des);
        HorizontalLineTextView originPrice = (HorizontalLineTextView) item.findViewById(R.id.origin_price_txt);
        TextView couponPrice = (TextView) item.findViewById(R.id.coupon_price_txt);
        // Same line color rule as the packages: white for VIP users or discounted products,
        // otherwise color 0.
        if (PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false) || product.withDiscount) {
            originPrice.setLineColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        } else {
            originPrice.setLineColor(0);
        }
        // Coloring starts at index 5, the first digit after "直接兑换需"; for "直接兑换需12张" the span
        // covers "12" and leaves "张" plain.
        originPrice.setText(buildColorSpannable("直接兑换需" + product.discountPrice + "张", 5));
        if (product.withDiscount) {
            couponPrice.setText(buildColorSpannable("限时特惠仅需" + product.couponPrice + "张", 6));
        } else {
            couponPrice.setText(buildColorSpannable("超级会员仅需" + product.vipPrice + "张", 6));
        }
        // The coupon text color is set after the span, so only the count keeps the span color.
        couponPrice.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        desc.setText(product.title);
        ImageLoader.getInstance().loadImage(product.backgroundUrl,
                new RoundedImageDisplayer(icon, Units.ONE_DP * 5),
                R.drawable.gmc_payment_item_icon1, null);
        // The whole item and its price label are enabled only in state 0; states 1 and 2 disable
        // both.
        switch (product.isBuy) {
            case 0:
                item.setEnabled(true);
                price.setEnabled(true);
                price.setText("兑换");
                break;
            case 1:
                item.setEnabled(false);
                price.setEnabled(false);
                price.setText("已兑换");
                break;
            case 2:
                item.setEnabled(false);
                price.setEnabled(false);
                price.setText("已开启");
                break;
        }
        // The item listener is set in every state, with type 2 so the dialog builds its title from
        // the subtitle.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeDialog(product, 2);
            }
        });
    }

    /**
     * Wraps a level number as the single "level" entry of an analytics parameter map.
     */
    private HashMap<String, String> buildLevelParams(int level) {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "" + level);
        return params;
    }

    protected void reportPurchaseClick(ProductInfo productInfo, int type) {
        // Picks the analytics event from the tap source: all-pass, a class package by its age
        // range in the title, or a single product.
        switch (type) {
            case 0:
                AnalyticsUtils.trackEventName("b_sony_purchase_all");
                break;
            case 1:
                // Titles matching none of the three ranges send no event.
                if (productInfo.title.contains("1-2")) {
                    AnalyticsUtils.trackEventName("b_sony_purchase_1_2");
                } else if (productInfo.title.contains("2-4")) {
                    AnalyticsUtils.trackEventName("b_sony_purchase_2_4");
                } else if (productInfo.title.contains("3-6")) {
                    AnalyticsUtils.trackEventName("b_sony_purchase_3_6");
                }
                break;
            case 2:
                // Single products carry no range of their own, so the range comes from the package
                // of the selected tab; this needs mPaymentData to be loaded, which holds whenever
                // items are bound.
                ProductInfo info = mPaymentData.products.get(mCurrentLevel).packageProduct;
                if (info.title.contains("1-2")) {
                    // The level number is range position times three plus difficulty: "2-4" with
                    // "中级" gives 3 + 2 = 5, and "3-6" with "高级" gives 9.
                    if (productInfo.title.contains("初级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(1));
                    } else if (productInfo.title.contains("中级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(2));
                    } else if (productInfo.title.contains("高级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(3));
                    }
                } else if (info.title.contains("2-4")) {
                    if (productInfo.title.contains("初级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(4));
                    } else if (productInfo.title.contains("中级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(5));
                    } else if (productInfo.title.contains("高级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(6));
                    }
                } else if (info.title.contains("3-6")) {
                    if (productInfo.title.contains("初级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(7));
                    } else if (productInfo.title.contains("中级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(8));
                    } else if (productInfo.title.contains("高级")) {
                        AnalyticsUtils.trackEvent("b_sony_purchase_single", buildLevelParams(9));
                    }
                }
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String content = intent.getStringExtra(BroadcastActions.extraAction);
        // Only the two purchase related broadcast actions reload the list; other broadcasts are
        // ignored.
        if (BroadcastActions.gmcBuyAnalysisAction.equals(content) || BroadcastActions.vipPaySuccessAction.equals(content)) {
            loadDefaultData(2);
        }
    }


    /**
     * Puts a card icon over the character at start and colors from start + 1 up to, but not
     * including, the last character; the string must be at least start + 2 long.
     */
    private SpannableString buildIconSpannable(String str, int start) {
        SpannableString spannableString = new SpannableString(str);
        CenteredImageSpan span = new CenteredImageSpan(getContext(), R.drawable.study_card_icon_small);
        spannableString.setSpan(span, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // For "学习卡x5张" with start 3, the icon covers "x" at index 3 and the color covers only "5"
        // at index 4.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f2b746)), start + 1, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the count listener so the card service stops calling back into this
        // fragment's views after it is destroyed.
        mStudyCardManager.getCardListener().removeListener(mCardCountListener);
    }

    /**
     * Colors from start up to, but not including, the last character, so the count is highlighted
     * and the trailing "张" is not.
     */
    private SpannableString buildColorSpannable(String str, int start) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_f2b746)), start, spannableString.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public void setPurchaseListener(OnPurchaseListener purchaseListener) {
        // Replaces any earlier listener; passing null turns the callback off.
        this.mPurchaseListener = purchaseListener;
    }

    public interface OnPurchaseListener {
        void onPurchased();
    }

    /**
     * 上报购买流程数据
     *
     * @param type 1点击兑换,2出现兑换窗口,3兑换开通成功
     */
    protected void reportStatus(int type, Object... objects) {
        // Every type reads the ProductInfo from the first argument, so at least one argument is
        // required.
        HashMap<String, String> map = new HashMap<>();
        ProductInfo info = (ProductInfo) objects[0];
        switch (type) {
            case 1:
                // Status 3 marks a discounted product, 1 a VIP user (pref keyed by user id) and 4
                // everyone else; a discount wins over VIP.
                if (info.withDiscount) {
                    map.put("status", "3");
                } else if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                    map.put("status", "1");
                } else {
                    map.put("status", "4");
                }
                StatisticsLogger.logEvent("cp30", map, false);
                break;
            case 2:
                // Same status rule as the click event, with the product id added as the SKU.
                if (info.withDiscount) {
                    map.put("status", "3");
                } else if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                    map.put("status", "1");
                } else {
                    map.put("status", "4");
                }
                map.put("sku", info.productId + "");
                StatisticsLogger.logEvent("cp31", map, false);
                break;
            case 3:
                // The success event carries only the SKU, with no status.
                map.put("sku", info.productId + "");
                StatisticsLogger.logEvent("cp34", map, false);
                break;
        }
    }
}
