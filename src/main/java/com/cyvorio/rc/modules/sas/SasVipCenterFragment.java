/*
 * Shows a VIP membership center. onCreateViewImpl starts a data load, onProcess builds a GET
 * request for the VIP info as a VipInfo2, and onGet stores it in vipInfo and fills the avatars,
 * header, intro lines, detail texts and up to three product slots. The shared vipInfo field feeds
 * introClickListener, which opens the buy dialog or an intro dialog, and productClickListener,
 * which packs the chosen package into a Bundle for PaymentHelper. Product clicks depend on
 * setupProductViews having created paymentHelper, and a friends-data change reloads everything.
 */
package com.cyvorio.rc.modules.sas;

import com.cyvorio.rc.modules.util.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.VipInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentHelper;
import com.cyvorio.rc.modules.sas.dialog.VipPayDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class SasVipCenterFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * onGet fills the three avatar views in order from buyAdaptHeadPhotos, so a fourth or later
     * photo is never shown.
     */
    @AttachViewId(R.id.sas_vip_people_1)
    ImageView vipAvatar1;

    @AttachViewId(R.id.sas_vip_people_2)
    ImageView vipAvatar2;

    @AttachViewId(R.id.sas_vip_people_3)
    ImageView vipAvatar3;

    /**
     * onGet formats this with buyAdaptNum through the sas_vip_had_buy_num string.
     */
    @AttachViewId(R.id.sas_vip_people_count)
    TextView vipPeopleCount;

    @AttachViewId(R.id.buy_now_btn)
    Button buyNowButton;

    /**
     * Each of the three "more" views opens an intro dialog built from introduceDetails entry 0, 1
     * or 2, with string-resource defaults.
     */
    @AttachViewId(R.id.sas_introduce_first_more)
    TextView firstIntroMore;

    @AttachViewId(R.id.sas_introduce_second_more)
    TextView secondIntroMore;

    @AttachViewId(R.id.sas_introduce_third_more)
    TextView thirdIntroMore;

    /**
     * onGet makes these visible only when the introduce array has an entry for them; otherwise
     * they keep the visibility set in the layout.
     */
    @AttachViewId(R.id.sas_introduce_line_1)
    TextView introLine1;

    @AttachViewId(R.id.sas_introduce_line_2)
    TextView introLine2;

    @AttachViewId(R.id.sas_introduce_line_3)
    TextView introLine3;

    @AttachViewId(R.id.introduce_detail_first_title)
    TextView detailFirstTitle;

    @AttachViewId(R.id.introduce_detail_first_desc)
    TextView detailFirstDesc;

    @AttachViewId(R.id.introduce_detail_second_title)
    TextView detailSecondTitle;

    @AttachViewId(R.id.introduce_detail_second_desc)
    TextView detailSecondDesc;

    @AttachViewId(R.id.introduce_detail_third_title)
    TextView detailThirdTitle;

    @AttachViewId(R.id.introduce_detail_third_desc)
    TextView detailThirdDesc;

    @AttachViewId(R.id.iv_sas_vip_center_header)
    ImageView headerImage;

    @AttachViewId(R.id.tv_sas_vip_center_header_name)
    TextView headerName;

    /**
     * onGet shows exactly one of these two headers, chosen by vipInfo.remainderTime.
     */
    @AttachViewId(R.id.v_sas_vip_center_header_not_vip)
    View notVipView;

    @AttachViewId(R.id.v_sas_vip_center_header_is_vip)
    View isVipView;

    @AttachViewId(R.id.tv_sas_vip_center_last_day)
    TextView lastDayText;

    /**
     * Its scroll listener, set in setupProductViews, switches the buy button on and off.
     */
    @AttachViewId(R.id.osv_sas_vip)
    ObservableScrollView scrollView;

    /**
     * Stays null until a non-null result reaches onGet; the "more" cases check for null, while the
     * buy case passes it to the dialog as it is.
     */
    private VipInfo2 vipInfo;
    private ArrayList<ImageView> avatarViews;
    /**
     * Kept after creation so a later onGet can pass the refreshed vipInfo to the same dialog.
     */
    VipPayDialog buyDialog = null;
    private PaymentHelper paymentHelper;
    /**
     * Set on each product click from the tag that setupProductViews put on the pay view.
     */
    private VipInfo2.VipPackage selectedProduct;

    /**
     * Shared by the buy button, the not-VIP header and the three "more" views, and dispatched by
     * view id.
     */
    private View.OnClickListener introClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String title = null;
            String desc = null;

            switch (v.getId()) {
                case R.id.buy_now_btn:
                case R.id.v_sas_vip_center_header_not_vip:
                    // The result is null-checked before use, so no dialog is configured or shown
                    // when create returns null.
                    buyDialog = (VipPayDialog)BaseDialog.create(getActivity(), VipPayDialog.class, 35);
                    if (buyDialog != null) {
                        buyDialog.setHorizontalMarginDp(0);
                        buyDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                        buyDialog.setVipInfo(vipInfo);
                        buyDialog.setAlign(8);
                        buyDialog.setCanceledOnTouchOutside(false);
                        buyDialog.show(SasVipCenterFragment.this);
                    }
                    break;
                case R.id.sas_introduce_first_more:

                    // title and desc stay null when the list is too short, and TextUtils.isEmpty
                    // then picks the string resources; with a one-entry list, the first button
                    // shows server text and the other two show defaults. Title and desc fall back
                    // separately, so an empty moreTitle with a filled moreDesc mixes a default
                    // title with the server description.
                    if (vipInfo != null && vipInfo.introduceDetails != null && vipInfo.introduceDetails.size() > 0) {
                        title = vipInfo.introduceDetails.get(0).moreTitle;
                        desc = vipInfo.introduceDetails.get(0).moreDesc;
                    }
                    showIntroDialog(R.drawable.sas_vip_center_recom,
                            TextUtils.isEmpty(title)?getString(R.string.sas_vip_recommend):title,
                            TextUtils.isEmpty(desc)?getString(R.string.sas_vip_recommend_des):desc);

                    break;
                case R.id.sas_introduce_second_more:

                    // Same fallback as above, and it needs at least two entries to read index 1.
                    if (vipInfo != null && vipInfo.introduceDetails != null && vipInfo.introduceDetails.size() > 1) {
                        title = vipInfo.introduceDetails.get(1).moreTitle;
                        desc = vipInfo.introduceDetails.get(1).moreDesc;
                    }
                    showIntroDialog(R.drawable.sas_vip_center_practice,
                            TextUtils.isEmpty(title)?getString(R.string.sas_vip_exam_practice):title,
                            TextUtils.isEmpty(desc)?getString(R.string.sas_vip_exam_practice_des):desc);

                    break;
                case R.id.sas_introduce_third_more:

                    // Same fallback, and it needs at least three entries to read index 2.
                    if (vipInfo != null && vipInfo.introduceDetails != null && vipInfo.introduceDetails.size() > 2) {
                        title = vipInfo.introduceDetails.get(2).moreTitle;
                        desc = vipInfo.introduceDetails.get(2).moreDesc;
                    }
                    showIntroDialog(R.drawable.sas_vip_center_effect,
                            TextUtils.isEmpty(title)?getString(R.string.sas_vip_effect):title,
                            TextUtils.isEmpty(desc)?getString(R.string.sas_vip_effect_des):desc);

                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Triggers the load whose request is built in onProcess and whose result is handled in
        // onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        getUIFragmentHelper().getTitleBar().setTitle(getResources().getString(R.string.sas_vip_title_tip));
        return View.inflate(getActivity(), R.layout.layout_sas_vip, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().playMusic("music/sas_buy_bgm.mp3",true);

        // notVipView gets the listener only in onGet, and only when the user has no remaining VIP
        // time.
        buyNowButton.setOnClickListener(introClickListener);
        firstIntroMore.setOnClickListener(introClickListener);
        secondIntroMore.setOnClickListener(introClickListener);
        thirdIntroMore.setOnClickListener(introClickListener);
    }

    /**
     * Builds a centered MessageDialog; because outside touches do not cancel it, the OK button's
     * listener is the way it gets dismissed.
     */
    private void showIntroDialog(int icon, String title, String desc) {
        final MessageDialog introDialog = (MessageDialog)BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 40);

        introDialog.setIconResource(icon);
        introDialog.setTitle(title);
        introDialog.setDesc(desc);

        introDialog.setShowClose(true);
        introDialog.setShowClose(false);
        introDialog.setCanceledOnTouchOutside(false);
        introDialog.setOkButton(getString(R.string.sas_vip_know),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        introDialog.dismiss();
                    }
                });

        introDialog.show(this);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        String url = ApiUrls.getVipInfoUrl();

        return new RequestBuilder<>().get(url,new VipInfo2(),-1L);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... objects) {
        super.onGet(action, updateType, result, objects);

        // A null result leaves vipInfo null and skips all view updates, so the screen keeps
        // whatever it showed before.
        vipInfo = (VipInfo2) result;

        if (vipInfo != null) {
            // Rebuilt on every successful onGet, and it holds the avatar views in the same order
            // as the photo list.
            avatarViews = new ArrayList<ImageView>();
            avatarViews.add(vipAvatar1);
            avatarViews.add(vipAvatar2);
            avatarViews.add(vipAvatar3);

            if (vipInfo.buyAdaptHeadPhotos != null) {
                // The loop stops at the shorter of the two lists; 5 photos load 3 avatars, and 2
                // photos leave the third avatar unchanged.
                for (int i = 0; i < vipInfo.buyAdaptHeadPhotos.size() && i < avatarViews.size(); i++) {
                    ImageLoader.getInstance().loadImage(vipInfo.buyAdaptHeadPhotos.get(i).pic, new ImageViewTarget(avatarViews.get(i)),
                            R.drawable.default_student, null);
                }
            }

            ImageLoader.getInstance().loadImage(vipInfo.headPhoto, new ImageViewTarget(headerImage),
                    R.drawable.default_student, null);

            headerName.setText(vipInfo.userName);
            vipPeopleCount.setText(String.format(getResources().getString(R.string.sas_vip_had_buy_num), vipInfo.buyAdaptNum));

            // The VIP state is decided by remainderTime alone; zero or negative shows the not-VIP
            // header, which then becomes clickable to open the buy dialog.
            if (vipInfo.remainderTime > 0) {
                notVipView.setVisibility(View.GONE);
                isVipView.setVisibility(View.VISIBLE);
                // The remaining time is shown as a bare number, for example 12 becomes "12".
                lastDayText.setText(vipInfo.remainderTime+"");
            }
            else {
                notVipView.setVisibility(View.VISIBLE);
                // The listener stays attached if a later reload switches to the VIP header, but
                // the view is then GONE.
                notVipView.setOnClickListener(introClickListener);
                isVipView.setVisibility(View.GONE);
            }

            // Entries after the third are ignored.
            if (vipInfo.introduce != null) {
                if (vipInfo.introduce.length > 0) {
                    introLine1.setText(vipInfo.introduce[0]);
                    introLine1.setVisibility(View.VISIBLE);
                }

                if (vipInfo.introduce.length > 1) {
                    introLine2.setText(vipInfo.introduce[1]);
                    introLine2.setVisibility(View.VISIBLE);
                }

                if (vipInfo.introduce.length > 2) {
                    introLine3.setText(vipInfo.introduce[2]);
                    introLine3.setVisibility(View.VISIBLE);
                }
            }

            // These views use title/desc, while the "more" dialogs read moreTitle/moreDesc
            // from the same entries.
            if (vipInfo.introduceDetails != null) {
                if (vipInfo.introduceDetails.size() > 0) {
                    detailFirstTitle.setText(vipInfo.introduceDetails.get(0).title);
                    detailFirstDesc.setText(vipInfo.introduceDetails.get(0).desc);
                }

                if (vipInfo.introduceDetails.size() > 1) {
                    detailSecondTitle.setText(vipInfo.introduceDetails.get(1).title);
                    detailSecondDesc.setText(vipInfo.introduceDetails.get(1).desc);
                }

                if (vipInfo.introduceDetails.size() > 2) {
                    detailThirdTitle.setText(vipInfo.introduceDetails.get(2).title);
                    detailThirdDesc.setText(vipInfo.introduceDetails.get(2).desc);
                }
            }

            // Keeps a dialog created by an earlier buy click in step with the latest data.
            if (buyDialog != null) {
                buyDialog.setVipInfo(vipInfo);
            }

            // Called only inside the vipInfo null check, so setupProductViews can dereference
            // vipInfo directly.
            setupProductViews();
        }
    }

    private void setupProductViews() {
        // The close view stays in the layout as INVISIBLE, and the product layout's background
        // becomes fully transparent (zero alpha).
        getView().findViewById(R.id.sas_super_vip_layout_close).setVisibility(View.INVISIBLE);
        final View layout = getView().findViewById(R.id.ll_sas_super_vip_layout);
        layout.setBackgroundColor(0x00000000);
        // The array is allocated once and refilled by getLocationInWindow on every scroll
        // callback.
        final int[] location = new int[2];
        final int statusBarHeight = AppUtils.getStatusBarHeight();
        // Hide the buy button once the product layout reaches the top of the window
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                    int oldy) {
                layout.getLocationInWindow(location);
                // With a status bar of 60 px, a layout top at y=50 gives -10 and hides the button,
                // while y=200 gives 140 and shows it again.
                if (location[1] - statusBarHeight <= 0) {
                    buyNowButton.setVisibility(View.GONE);
                } else {
                    buyNowButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // At most three slots are filled; 5 packages use slots 0 to 2 via subList (a view of the
        // same list), and 2 packages fill slots 0 and 1 while slot 2 keeps its layout visibility.
        List<VipInfo2.VipPackage> productInfos = vipInfo.adaptVipPackages;
        if (productInfos != null && productInfos.size() > 0) {
            List<VipInfo2.VipPackage> productList;
            if (productInfos.size() > 3) {
                productList = productInfos.subList(0, 3);
            } else {
                productList = productInfos;
            }
            for (int i = 0; i < productList.size(); i++) {
                // Product slot views are looked up by indexed resource names
                getView().findViewById(ResourceUtils.getId(getContext(), "sas_super_vip_layout_" + i)).setVisibility(View.VISIBLE);
                TextView superVipPay = (TextView) getView().findViewById(ResourceUtils.getId
                        (getContext(), "sas_vip_pay_" + i));
                TextView superVipTitle = (TextView) getView().findViewById(ResourceUtils
                        .getId(getContext(), "sas_vip_title_" + i));
                ImageView superVipRecommend = (ImageView) getView().findViewById(ResourceUtils
                        .getId(getContext(), "sas_recommend_icon_" + i));
                TextView couponPriceTxt = (TextView) getView().findViewById(ResourceUtils.getId
                        (getContext(), "coupon_price_txt_" + i));
                HorizontalLineTextView originPriceTxt = (HorizontalLineTextView) getView().findViewById(ResourceUtils.getId
                        (getContext(), "origin_price_txt_" + i));

                VipInfo2.VipPackage vipPackage = productList.get(i);
                // productInfos.get(i) and productList.get(i) are the same element, because the
                // subList starts at index 0.
                int drawable = getRecommendIconRes(productInfos.get(i).isRecommend);
                if (drawable != 0) {
                    superVipRecommend.setImageResource(drawable);
                    superVipRecommend.setVisibility(View.VISIBLE);
                } else {
                    superVipRecommend.setVisibility(View.INVISIBLE);
                }
                // The struck-through text always shows discountPrice, and the second price is the
                // coupon price when withDiscount is set, otherwise the VIP price.
                originPriceTxt.setText(String.format(getString(R.string.origin_price), vipPackage.discountPrice));
                if (vipPackage.withDiscount) {
                    couponPriceTxt.setText(String.format(getString(R.string.coupon_price), vipPackage.couponPrice));
                } else {
                    couponPriceTxt.setText(String.format(getString(R.string.vip_price), vipPackage.vipPrice));
                }
                superVipTitle.setText(productInfos.get(i).title);
                superVipPay.setOnClickListener(productClickListener);
                // The tag carries the package to productClickListener, which reads it back when
                // the pay view is clicked.
                superVipPay.setTag(productInfos.get(i));
            }
        }
        // A new helper is created on each successful onGet, after the pay listeners are attached;
        // the listeners use it only on a later click.
        paymentHelper = new PaymentHelper(this);
    }

    /**
     * Maps isRecommend 1, 2 and 3 to badge drawables; any other value returns 0, which makes the
     * caller hide the badge with INVISIBLE so the slot keeps its space.
     */
    private int getRecommendIconRes(int type) {
        int icon = 0;
        switch (type) {
            case 1:
                icon = R.drawable.sas_vip_center_recommend_icon;
                break;
            case 2:
                icon = R.drawable.sas_vip_center_hot_icon;
                break;
            case 3:
                icon = R.drawable.sas_vip_center_save_icon;
                break;
        }
        return icon;
    }

    /**
     * Replaced with a new Bundle on every product click.
     */
    private Bundle paymentArgs = null;

    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in setupProductViews, so this cast relies on only the pay views using
            // this listener.
            selectedProduct = (VipInfo2.VipPackage) v.getTag();
            paymentArgs = new Bundle();
            paymentArgs.putString("product_name", selectedProduct.title);
            paymentArgs.putString("product_desc", selectedProduct.productDesc);
            paymentArgs.putString("product_price", selectedProduct.discountPrice);
            paymentArgs.putString("coupon_price", selectedProduct.couponPrice);
            paymentArgs.putString("vip_price", selectedProduct.vipPrice);
            paymentArgs.putBoolean("is_with_discount", selectedProduct.withDiscount);
            // This flag comes straight from the server and is separate from remainderTime, which
            // drives the header.
            paymentArgs.putBoolean("is_vip", vipInfo.isVip);
            paymentArgs.putString("productID", selectedProduct.productId);
            paymentArgs.putInt("payment_come_from",5);
            paymentArgs.putString("ad_title", selectedProduct.adTitle);
            paymentArgs.putString("ad_desc", selectedProduct.adDesc);
            paymentArgs.putString("ad_url", selectedProduct.adUrl);
            paymentArgs.putBoolean("ad_is_show", selectedProduct.isShow);
            // Each key holds its own value, and the key names are what the payment flow receives,
            // so renaming one changes what that flow can read.
            paymentHelper.startPayment(paymentArgs);
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reloads with update type 2 rather than UPDATE_TYPE_DEFAULT; onProcess ignores the type,
        // so the same request runs and onGet refreshes the views and any existing buy dialog.
        loadDefaultData(2);
    }
}
