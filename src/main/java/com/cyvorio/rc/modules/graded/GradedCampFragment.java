/*
 * Drives a graded-reading camp screen that sells a paid course. It fills static texts, award
 * counts and a horizontal strip of sample books from a MissionDetailInfo passed in the arguments,
 * and fetches product info from the network into a second field. Taps either hand work to a
 * GradedActionListener, open web or retest screens, or run a purchase chain: limit check, product
 * list dialog, optional overlap confirmation, then PaymentHelper. Broadcasts can swap the mission
 * data or reload the product info after a payment succeeds.
 */
package com.cyvorio.rc.modules.graded;

import android.view.LayoutInflater;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.base.bean.VipInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.graded.payment.ProductListDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.reading.dialog.GradedPayNoticeDialog;
import com.cyvorio.rc.modules.reading.dialog.ReadingNoticeDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.HorizontalListView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

/**
 * 分级训练营
 */
public class GradedCampFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.tv_graded_camp_wechat_gift)
    TextView wechatGiftText;
    @AttachViewId(R.id.tv_graded_camp_read_desc)
    TextView readDescText;
    @AttachViewId(R.id.hl_graded_camp_example_book)
    HorizontalListView exampleBookList;
    @AttachViewId(R.id.tv_graded_camp_xiyou_online)
    TextView xiyouOnlineText;
    @AttachViewId(R.id.tv_graded_camp_level)
    TextView levelText;
    @AttachViewId(R.id.tv_graded_camp_expericence)
    TextView experienceText;
    @AttachViewId(R.id.lav_graded_camp_open_class)
    LottieAnimationView openClassAnim;
    @AttachViewId(R.id.graded_camp_invite_gift)
    ImageView inviteGiftImage;
    @AttachViewId(R.id.graded_camp_parents)
    ImageView parentsImage;
    @AttachViewId(R.id.tv_graded_camp_ability_exam)
    TextView abilityExamText;
    @AttachViewId(R.id.tv_graded_camp_wechat_award_coin)
    TextView wechatAwardCoinText;
    @AttachViewId(R.id.tv_graded_camp_wechat_award_power)
    TextView wechatAwardPowerText;
    @AttachViewId(R.id.tv_graded_camp_read_award_integral)
    TextView readAwardIntegralText;
    @AttachViewId(R.id.tv_graded_camp_read_award_tag)
    TextView readAwardTagText;
    @AttachViewId(R.id.tv_graded_camp_read_award_coin)
    TextView readAwardCoinText;
    @AttachViewId(R.id.iv_graded_camp_back)
    ImageView backImage;
    @AttachViewId(R.id.lav_graded_camp_leaf_2)
    LottieAnimationView leafAnim2;
    @AttachViewId(R.id.lav_graded_camp_leaf_1)
    LottieAnimationView leafAnim1;
    @AttachViewId(R.id.lav_graded_camp_grass_1)
    LottieAnimationView grassAnim1;
    @AttachViewId(R.id.lav_graded_camp_grass_2)
    LottieAnimationView grassAnim2;
    @AttachViewId(R.id.lav_graded_camp_light_2)
    LottieAnimationView lightAnim2;
    @AttachViewId(R.id.lav_graded_camp_light_1)
    LottieAnimationView lightAnim1;

    /**
     * Called directly on book, experience and parent taps with no null check, so setListener must
     * run before any of those taps.
     */
    private GradedActionListener listener;
    /**
     * Mission data from the "params_data" argument; setupViews and every click path read it, and a
     * refresh broadcast can replace it after the views are built.
     */
    private MissionDetailInfo gradedParams;
    /**
     * Product response stored by onGet; stays null until a response arrives, and while null the
     * open-class tap does nothing.
     */
    private VipInfo gradedInfo;

    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Inflated with no parent, so the root's layout attributes from the XML are not resolved
        // against a container here.
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_graded_camp, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        if (getArguments() != null) {
            // Must be read before setupViews, which fills the views from it.
            gradedParams = (MissionDetailInfo) getArguments().getSerializable("params_data");
        }
        StatsReporter.sendStats("398", null, true);
        setupViews();
        // The request built in onProcess ignores its type, so this default load and the later type
        // 2 reloads fetch the same product list.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int requestId, Object... objects) {
        String url = ApiUrls.getBookerProductListUrl();
        return new RequestBuilder<VipInfo>().get(url, new VipInfo(), -1L);
    }

    @Override
    public void onGet(int type, int requestId, DataResponse response, Object... objects) {
        super.onGet(type, requestId, response, objects);
        // Replaces the cached product info on each response; the cast assumes the response is the
        // VipInfo built in onProcess.
        gradedInfo = (VipInfo) response;
    }

    private void setupViews() {
        // All seven Lottie views are drawn at half their composition size.
        leafAnim2.setScale(0.5f);
        leafAnim1.setScale(0.5f);
        grassAnim1.setScale(0.5f);
        grassAnim2.setScale(0.5f);
        lightAnim2.setScale(0.5f);
        lightAnim1.setScale(0.5f);
        openClassAnim.setScale(0.5f);
        // These string resources hold HTML markup, parsed into styled text.
        wechatGiftText.setText(Html.fromHtml(getString(R.string.graded_camp_wechat_gif)));
        readDescText.setText(Html.fromHtml(getString(R.string.graded_camp_read_desc)));
        xiyouOnlineText.setText(Html.fromHtml(getString(R.string.graded_camp_long_book_online)));
        // The level is formatted into the string resource before the HTML is parsed.
        levelText.setText(Html.fromHtml(getString(R.string.graded_camp_user_level, gradedParams.level)));

        // Without showAward the award views keep whatever text the layout gives them.
        if (gradedParams.showAward != null) {
            // Each count is shown as a multiplier, e.g. a joinCoin of 5 becomes "x5".
            wechatAwardCoinText.setText("x" + gradedParams.showAward.joinCoin);
            wechatAwardPowerText.setText("x" + gradedParams.showAward.joinPowerCard);
            readAwardIntegralText.setText("x" + gradedParams.showAward.readIntegral);
            // This label puts a line break after the x, e.g. "x\n5".
            readAwardTagText.setText("x\n" + gradedParams.showAward.readIntegral);
            readAwardCoinText.setText("x" + gradedParams.showAward.readCoin);
        }

        // The invite image is shown only when invites are open, available and have a non-empty
        // URL. Otherwise it is hidden and the parents image gets a 16dp top and 12dp right margin.
        // The cast requires the parents image to sit in a FrameLayout.
        if (!(gradedParams.inviteOpen && gradedParams.inviteAvailable && !TextUtils.isEmpty(gradedParams.inviteUrl))) {
            inviteGiftImage.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) parentsImage.getLayoutParams()).setMargins(0, DensityUtils.dip2px(16), DensityUtils.dip2px(12), 0);
        } else {
            inviteGiftImage.setVisibility(View.VISIBLE);
        }

        // Two dividers are subtracted from the list width in BookAdapter, so three covers fit
        // across.
        exampleBookList.setDividerWidth(14 * Units.ONE_DP);
        // the list width is only known after layout
        exampleBookList.post(new Runnable() {
            @Override
            public void run() {
                BookAdapter bookAdapter =
                        new BookAdapter(getActivity(), exampleBookList.getWidth(), exampleBookList.getDividerWidth());
                // bookList can be null here; the adapter then shows no books to tap.
                bookAdapter.setItems(gradedParams.bookList);
                exampleBookList.setAdapter(bookAdapter);
            }
        });
        exampleBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                AnalyticsUtils.trackEventName("b_book_main_book_cover");
                // pos indexes the adapter's items, so the book opened is the one shown. A refresh
                // broadcast replaces gradedParams but does not rebuild the adapter.
                int bookId = ((MissionDetailInfo.BookItem) parent.getItemAtPosition(pos)).bookId;
                // The listener receives the tapped book's id.
                listener.openBookTask(bookId);
            }
        });

        // All six views route through onClick below, which dispatches on the view id.
        experienceText.setOnClickListener(this);
        openClassAnim.setOnClickListener(this);
        inviteGiftImage.setOnClickListener(this);
        parentsImage.setOnClickListener(this);
        abilityExamText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case tracks an analytics event first, except the ability exam and back cases.
        switch (v.getId()) {
            case R.id.tv_graded_camp_expericence:
                AnalyticsUtils.trackEventName("b_book_newpurchase_experience");
                int experienceBookId;
                // Picks the middle book, at index size / 2: five books give index 2, four give
                // index 2. A null or empty list passes -1 to openBook.
                if (gradedParams.bookList != null && !gradedParams.bookList.isEmpty()) {
                    int data = 2;
                    experienceBookId = gradedParams.bookList.get(gradedParams.bookList.size() / data).bookId;
                } else {
                    experienceBookId = -1;
                }
                // openBookTask can receive -1 here, so the listener has to accept an id with no
                // book behind it.
                listener.openBookTask(experienceBookId);
                break;
            case R.id.lav_graded_camp_open_class:
                AnalyticsUtils.trackEventName("b_book_newpurchase_buy");
                // Nothing happens until the product request has answered.
                if (gradedInfo != null) {
                    // At the upper limit only a notice dialog appears, and both of its buttons
                    // just dismiss it.
                    if (gradedInfo.isUpperLimit) {
                        final ReadingNoticeDialog dialog = (ReadingNoticeDialog)
                                BaseDialog.createCenterDialog(getActivity(), ReadingNoticeDialog.class, 40);
                        dialog.setIconResource(R.drawable.dialog_icon04);
                        dialog.setTitleStyle("本期课程已结束\n敬请期待下一期开课", 0xFF899FB3, 16);
                        dialog.setConfirmButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show(this);
                    } else {
                        showPurchaseOptions();
                    }
                }
                break;
            case R.id.graded_camp_invite_gift:
                // 跳转h5页面
                AnalyticsUtils.trackEventName("b_book_newpurchase_invite");
                Bundle bundle = new Bundle();
                // Opens the invite URL in a web page; the image is only visible when this URL is
                // non-empty.
                bundle.putString("weburl", gradedParams.inviteUrl);
                getUIFragmentHelper().openWebPage(bundle);
                break;
            case R.id.graded_camp_parents:
                AnalyticsUtils.trackEventName("b_book_newpurchase_parent");
                listener.openPayPage();
                break;
            case R.id.tv_graded_camp_ability_exam:
                // restEvaluation is the number of tests left; at zero or below only a toast is
                // shown.
                if (gradedParams.restEvaluation > 0) {
                    // The preference key includes the user id, so each account on the device keeps
                    // its own first-test flag.
                    boolean hasTested = PrefsUtils.getBoolean("has_tested" + AppUtils.getUserId(), false);
                    if (hasTested) {
                        Bundle retestArgs = new Bundle();
                        // The retest guide gets the whole mission data, under the key
                        // "params_main_info" rather than "params_data".
                        retestArgs.putSerializable("params_main_info", gradedParams);
                        GradedRetestGuideFragment fragment =
                                BaseFragment.newFragment(getActivity(), GradedRetestGuideFragment.class);
                        fragment.setArguments(retestArgs);
                        showFragment(fragment);
                    } else {
                        // With no earlier test recorded, the ability test starts directly.
                        GradedPlayNavigator.startAbilityTest(GradedCampFragment.this);
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "2次机会已用完，7天后可再测试");
                }
                break;
            case R.id.iv_graded_camp_back:
                // Back closes the parent container through its finish(), not just this fragment.
                getParent().finish();
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Three separate checks on the broadcast's action extra follow; a given action matches at
        // most one of them.
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if ("action_refresh_camp".equals(action)) {
            // Only the field is replaced. Texts set in setupViews and the book adapter keep the
            // old data, while later click handlers read the new data.
            gradedParams = (MissionDetailInfo) intent.getSerializableExtra("online_graded_info");
        }
        if (TextUtils.equals(action, BroadcastActions.vipPaySuccessAction)) {
            // After a VIP payment the product info is reloaded, so isUpperLimit and the product
            // list come from a fresh response.
            loadDefaultData(2);
        }
        if (TextUtils.equals("com.cyvorio.rc.action_web_pay_result", action)) {
            // A web payment triggers a reload only when its result extra is true; a missing extra
            // counts as false.
            if (intent.getBooleanExtra("result", false)) {
                loadDefaultData(2);
            }
        }
    }

    private void showPurchaseOptions() {
        // No dialog appears unless product info and its product list are both present.
        if (gradedInfo != null && gradedInfo.productList != null) {
            // Bottom-anchored product dialog; if create returns null, the whole purchase flow is
            // skipped.
            final ProductListDialog productDialog = (ProductListDialog) BaseDialog.create(getActivity(), ProductListDialog.class, 0, 0, BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
            if (productDialog != null) {
                productDialog.setOnProductSelectListener(new ProductListDialog.OnProductSelectListener() {
                    @Override
                    public void onProductSelected(int position, VipInfo.VipProduct product) {
                        // Only the first three positions send an event; a product at a later
                        // position is bought without one.
                        switch (position) {
                            case 0:
                                AnalyticsUtils.trackEventName("b_book_purchasepage_option1");
                                break;
                            case 1:
                                AnalyticsUtils.trackEventName("b_book_purchasepage_option2");
                                break;
                            case 2:
                                AnalyticsUtils.trackEventName("b_book_purchasepage_option3");
                                break;
                        }
                        // With showOverlapTip a confirmation dialog comes before payment;
                        // otherwise payment starts at once. The product dialog is dismissed in
                        // both cases, before any confirmation is answered.
                        if (gradedInfo.showOverlapTip) {
                            showBuyConfirmDialog(product);
                        } else {
                            goToPayment(product);
                        }
                        productDialog.dismiss();
                    }
                });
                productDialog.setCanceledOnTouchOutside(true);
                // The list handed to the dialog is the one from the latest product response.
                productDialog.setProducts(gradedInfo.productList);
                productDialog.setAlign(12);
                productDialog.setCanceledOnTouchOutside(false);
                productDialog.show(this);
            }
        }
    }

    /**
     * Confirm starts payment and then closes the dialog; cancel only closes it, so the chosen
     * product is dropped.
     */
    private void showBuyConfirmDialog(final VipInfo.VipProduct product) {
        final GradedPayNoticeDialog dialog =
                (GradedPayNoticeDialog) BaseDialog.createCenterDialog(getActivity(), GradedPayNoticeDialog.class, 40);
        dialog.setIconResource(R.drawable.dialog_icon04);
        dialog.setTitleStyle("布克阅读与梦想读书会中的图书\n内容部分重合，确认购买吗?", 0xFF899FB3, 16);
        dialog.setConfirmButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPayment(product);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    private void goToPayment(VipInfo.VipProduct product) {
        // A null product starts no payment.
        if (product != null) {
            Bundle bundle = new Bundle();
            bundle.putString("product_name", product.title);
            bundle.putString("product_desc", product.productDesc);
            // Numeric prices are turned into strings by concatenation, e.g. 19.9 becomes "19.9".
            bundle.putString("product_price", product.discountPrice + "");
            bundle.putString("productID", product.productId);
            bundle.putInt("payment_come_from", 22);
            bundle.putString("coupon_price", product.couponPrice + "");
            bundle.putString("vip_price", product.vipPrice + "");
            bundle.putBoolean("is_with_discount", product.withDiscount);
            bundle.putBoolean("is_vip", product.isVip);
            // The ad fields are always sent empty, with ad_is_show false.
            bundle.putString("ad_title", "");
            bundle.putString("ad_desc", "");
            bundle.putString("ad_url", "");
            bundle.putBoolean("ad_is_show", false);
            // PaymentHelper is bound to this fragment and starts payment from the bundle of
            // product fields.
            PaymentHelper paymentHelper = new PaymentHelper(GradedCampFragment.this);
            paymentHelper.startPayment(bundle);
        }
    }

    /**
     * Adapter for the sample-book strip. It sizes each cover so three covers and two dividers fill
     * the list width, and shows either a text label or a status icon on each cover.
     */
    private static class BookAdapter extends SingleTypeAdapter<MissionDetailInfo.BookItem> {

        private final int itemWidth;
        private final int itemHeight;

        public BookAdapter(Context context, int width, int dividerWidth) {
            super(context);
            // Example: a width of 1000px and a divider of 50px give (1000 - 100) / 3 = 300px per
            // cover.
            itemWidth = (int) ((width - dividerWidth * 2) / 3f);
            // Keeps an 86:123 aspect ratio; a width of 300 gives 36900 / 86 = 429.07, truncated to
            // 429. The multiplication is done in int before the float division.
            itemHeight = (int) (itemWidth * 123 / 86f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Sizing is set only when a view is first inflated; label, status and cover are
                // refreshed for every bind.
                convertView = View.inflate(mContext, R.layout.item_graded_book, null);
                holder = new ViewHolder();
                holder.bookCoverView =
                        (ImageView) convertView.findViewById(R.id.iv_book);
                holder.statusView =
                        (ImageView) convertView.findViewById(R.id.iv_book_status);
                holder.labelContainer =
                        (FrameLayout) convertView.findViewById(R.id.fl_label);
                holder.labelCaption =
                        (TextView) convertView.findViewById(R.id.label_text);
                holder.labelFrame = (FrameLayout) convertView
                        .findViewById(R.id.fl_label);
                holder.labelText = (TextView) convertView.findViewById(R.id.label_text);
                holder.bookLayout =
                        (RelativeLayout) convertView.findViewById(R.id.rl_book);
                // The cover gets the exact computed size; its wrapper is 12dp taller, leaving room
                // below the cover.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.bookCoverView.setLayoutParams(params);
                holder.bookLayout
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                itemWidth, itemHeight + 12 * Units.ONE_DP));
                convertView.requestLayout();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MissionDetailInfo.BookItem bookItem =
                    getItem(position);
            // A non-empty longTag shows the label and hides the status icon. Otherwise the label
            // is hidden and the experience icon appears only for books with canExperience.
            if (!TextUtils.isEmpty(bookItem.longTag)) {
                holder.statusView.setVisibility(View.GONE);
                holder.labelFrame.setVisibility(View.VISIBLE);
                holder.labelText.setText(bookItem.longTag);
            } else {
                holder.labelFrame.setVisibility(View.GONE);
                if (bookItem.canExperience) {
                    holder.statusView.setBackgroundResource(R.drawable.icon_graded_experience);
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
            // The cover image is requested on every bind, with 6dp rounded corners and
            // book_cover_default passed as the default drawable.
            ImageLoader
                    .getInstance()
                    .loadImage(getItem(position).imgUrl, new RoundedImageDisplayer(holder.bookCoverView, 6
                                    * Units.ONE_DP), R.drawable.book_cover_default, null);

            return convertView;
        }

        /**
         * Cached child views, stored as the row's tag so recycled rows skip findViewById.
         */
        private static final class ViewHolder {
            ImageView bookCoverView;
            RelativeLayout bookLayout;
            ImageView statusView;
            FrameLayout labelContainer;
            TextView labelCaption;
            FrameLayout labelFrame;
            TextView labelText;
        }
    }
}
