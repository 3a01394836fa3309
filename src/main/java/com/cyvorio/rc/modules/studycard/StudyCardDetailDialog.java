/*
 * Displays the user's study-card total and bonus-card count. VIP users see one recharge link;
 * other users see a block offering either VIP signup or recharge. When the view is created, it
 * fetches the card service and registers a listener so that every card change runs refreshView
 * again; onDestroyViewImpl removes that listener. Each button either hands off to an
 * OnBtnClickListener set by the caller or, when none is set, opens the payment or VIP-center
 * screen itself. The entry point set with setFromType picks both the analytics event names and the
 * product id passed to payment, so it should be set before the view is created.
 */
package com.cyvorio.rc.modules.studycard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

@Scene(value = "studyCardDetailDialog")
public class StudyCardDetailDialog extends BaseDialog {

    /**
     * These are entry-point codes for setFromType; they choose the event names in uMengCount and
     * the product id in getEventBundleValue.
     */
    public static final int FROM_TYPE_IDIOM = 1004;
    public static final int FROM_TYPE_TRANINING = 1005;
    public static final int FROM_TYPE_GMC = 1006;
    public static final int FROM_TYPE_GRADED = 1007;
    public static String FROM_TYPE = "from_type";

    private TextView mStudyCardNumTv;
    private TextView mGivenStudyCardTv;
    private TextView mVipChargeStudyCardTv;
    private LinearLayout mNotVipView;
    private TextView mOpenVipTv;
    private TextView mChargeStudyCardTv;

    private View mCloseBtn;
    private TextView mStudyCardUseTipTv;

    private StudyCardView mCardService;

    private Analytics mUmengService;
    /**
     * The listener is kept in a field so onDestroyViewImpl can remove the same instance that
     * initData added.
     */
    protected CardListener mCardInfoUpdateListener;

    /**
     * This stays zero until setFromType is called; zero matches no entry code, so uMengCount sends
     * no event and the product id is an empty string.
     */
    private int mFromType;

    /**
     * This is optional; when it is null, each click handler opens the target screen itself instead
     * of handing off.
     */
    private OnBtnClickListener mOnBtnClickLisetener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Every uMengCount call goes through this service, so it must be set before refreshView
        // logs its load events.
        mUmengService = (Analytics) getSystemService(
                "service_umeng");
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.study_card_detail_dialog, null);
        mStudyCardNumTv = (TextView) view.findViewById(R.id.tv_study_card_num);
        mGivenStudyCardTv = (TextView) view.findViewById(R.id.tv_given_study_card_num);
        mVipChargeStudyCardTv = (TextView) view.findViewById(R.id.tv_vip_charge_study_card);
        mNotVipView = (LinearLayout) view.findViewById(R.id.ll_not_vip);
        mOpenVipTv = (TextView) view.findViewById(R.id.tv_open_vip);
        mChargeStudyCardTv = (TextView) view.findViewById(R.id.tv_charge_study_card);
        mCloseBtn = view.findViewById(R.id.img_close);
        mStudyCardUseTipTv = (TextView) view.findViewById(R.id.tv_study_card_use_tip);
        // The listeners read mOnBtnClickLisetener when a click happens, not when they are
        // attached, so setListener still takes effect if it is called after the view is built.
        initListener();
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initData must run first, because refreshView reads mCardService and initData is where it
        // is looked up.
        initData();
        refreshView();
    }

    public void setFromType(int fromType) {
        mFromType = fromType;
    }

    private void initListener() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This link is visible only to VIP users; it logs index 3 (VIP pay click) and then follows
        // the purchase path.
        mVipChargeStudyCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(3);
                if (mOnBtnClickLisetener != null) {
                    mOnBtnClickLisetener.onBuyClick();
                } else {
                    StudyCardPaymentFragment fragment = BaseFragment.newFragment(getActivityIn(), StudyCardPaymentFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bundel_args_productid", getEventBundleValue());
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        });
        // This is part of the non-VIP block; it logs index 6 and then opens the VIP center or
        // calls onOpenVipClick.
        mOpenVipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(6);
                if (mOnBtnClickLisetener != null) {
                    mOnBtnClickLisetener.onOpenVipClick();
                } else {
                    VipCenterFragment fragment = BaseFragment.newFragment(getActivityIn(), VipCenterFragment.class);
                    showFragment(fragment);
                }
            }
        });
        // This non-VIP recharge link takes the same purchase path as the VIP link but logs index 5
        // instead of 3.
        mChargeStudyCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uMengCount(5);
                if (mOnBtnClickLisetener != null) {
                    mOnBtnClickLisetener.onBuyClick();
                } else {
                    StudyCardPaymentFragment fragment = BaseFragment.newFragment(getActivityIn(), StudyCardPaymentFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bundel_args_productid", getEventBundleValue());
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        });
    }

    private void initData() {
        // The card service is looked up by name on the activity, while the analytics service comes
        // from the dialog's own getSystemService.
        mCardService = (StudyCardView) getActivityIn().getSystemService("com.cyvorio.card");
        mCardInfoUpdateListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                // Each change reruns the whole refresh, reading the total, the bonus count and the
                // VIP flag again.
                refreshView();
            }
        };

        // Each card change calls refreshView again, which also re-sends the load analytics events,
        // until onDestroyViewImpl detaches the listener.
        mCardService.getCardListener().addListener(mCardInfoUpdateListener);

    }

    private void refreshView() {
        // 学习卡数量
        if (mStudyCardNumTv != null) {
            // Adding an empty string turns the total into text for setText.
            mStudyCardNumTv.setText("" + mCardService.getCardTotal());
        }

        // 赠送卡
        if (mGivenStudyCardTv != null) {
            // The bonus count shown in the bracketed label is taken from getStudyProgress.
            mGivenStudyCardTv.setText("（含" + mCardService.getStudyProgress() + "张赠送卡）");
        }

        // A bonus count of zero or less hides the bonus line; for example, 3 cards with 0 bonus
        // shows only the total.
        if (mCardService.getStudyProgress() <= 0)
            mGivenStudyCardTv.setVisibility(View.GONE);
        else
            mGivenStudyCardTv.setVisibility(View.VISIBLE);

        // 是否会员
        // The VIP flag is stored per user by appending the user name to the key; it defaults to
        // non-VIP when the flag is absent.
        boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
        // VIP users get the single recharge link and the short tip; other users get the VIP and
        // recharge block and a longer tip naming both ways to get cards.
        if (isVip) {
            mVipChargeStudyCardTv.setVisibility(View.VISIBLE);
            mNotVipView.setVisibility(View.GONE);
            mStudyCardUseTipTv.setText("学习卡可以解锁地图包和自学功能");
        } else {
            mVipChargeStudyCardTv.setVisibility(View.GONE);
            mNotVipView.setVisibility(View.VISIBLE);
            mStudyCardUseTipTv.setText("学习卡可以解锁地图包和自学功能\n开通会员或直接充值均可获得学习卡");
        }
        // Each refresh logs two load events: index 1 for the card amount, then 2 for the VIP
        // layout or 4 for the non-VIP layout.
        uMengCount(1);
        uMengCount(isVip ? 2 : 4);
    }

    public void setListener(OnBtnClickListener listener) {
        mOnBtnClickLisetener = listener;
    }

    /**
     * Maps the entry point to the payment product id: FROM_TYPE_GMC gives "5", FROM_TYPE_IDIOM
     * gives "7" and FROM_TYPE_TRANINING gives "6". FROM_TYPE_GRADED, an unset type or any other
     * value falls through to an empty string.
     */
    private String getEventBundleValue() {
        String clickType = "";
        switch (mFromType) {
            case FROM_TYPE_GMC:
                clickType = "5";
                break;
            case FROM_TYPE_IDIOM:
                clickType = "7";
                break;
            case FROM_TYPE_TRANINING:
                clickType = "6";
                break;
        }
        return clickType;
    }

    @Override
    public void onDestroyViewImpl() {
        // Both checks cover a view torn down before initData ran. Removing the listener stops card
        // changes from refreshing views that no longer exist.
        if (mCardService != null && mCardInfoUpdateListener != null) {
            mCardService.getCardListener().removeListener(mCardInfoUpdateListener);
        }
        super.onDestroyViewImpl();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * Lets a host take over the buy and open-VIP actions; onBuyClick handles both the VIP and the
     * non-VIP recharge links.
     */
    public interface OnBtnClickListener {
        void onBuyClick();

        void onOpenVipClick();
    }


    /**
     * Logs one analytics event, chosen by index (which moment in the dialog) and mFromType (which
     * entry point). For example, index 4 with FROM_TYPE_IDIOM logs the phrase non-VIP load event.
     * Only FROM_TYPE_GRADED also sends a StatsReporter stat, and only for indexes 2 to 6. An index
     * outside 1 to 6, or an entry type that matches no case, logs nothing.
     */
    private void uMengCount(int index, Object... args) {
        Logger.d("alex.wu", "mFromType" + mFromType + "umengIndex" + index);
        switch (index) {
            case 1:
                switch (mFromType) {
                    case FROM_TYPE_GRADED:
                        mUmengService.onEvent("b_book_pay_card_ver_card_amount_load");
                        break;
                    case FROM_TYPE_GMC:
                        mUmengService.onEvent("b_head_pay_card_ver_card_amount_load");
                        break;
                    case FROM_TYPE_IDIOM:
                        mUmengService.onEvent("b_phrase_pay_card_ver_card_amount_load");
                        break;
                    case FROM_TYPE_TRANINING:
                        mUmengService.onEvent("b_study_pay_card_ver_card_amount_load");
                        break;
                }
                break;
            case 2:
                switch (mFromType) {
                    case FROM_TYPE_GRADED:
                        mUmengService.onEvent("b_book_pay_card_ver_card_popup_vip_load");
                        // The graded entry point also reports through StatsReporter, each time
                        // with a new empty map.
                        StatsReporter.sendStats("cp2u", new HashMap<>(), false);
                        break;
                    case FROM_TYPE_GMC:
                        mUmengService.onEvent("b_head_pay_card_ver_card_popup_vip_load");
                        break;
                    case FROM_TYPE_IDIOM:
                        mUmengService.onEvent("b_phrase_pay_card_ver_card_popup_vip_load");
                        break;
                    case FROM_TYPE_TRANINING:
                        mUmengService.onEvent("b_study_pay_card_ver_card_popup_vip_load");
                        break;
                }
                break;
            case 3:
                switch (mFromType) {
                    case FROM_TYPE_GRADED:
                        mUmengService.onEvent("b_book_pay_card_ver_card_popup_vip_pay_click");
                        StatsReporter.sendStats("cp2v", new HashMap<>(), false);
                        break;
                    case FROM_TYPE_GMC:
                        mUmengService.onEvent("b_head_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case FROM_TYPE_IDIOM:
                        mUmengService.onEvent("b_phrase_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case FROM_TYPE_TRANINING:
                        mUmengService.onEvent("b_study_pay_card_ver_card_popup_vip_pay_click");
                        break;
                }
                break;
            case 4:
                switch (mFromType) {
                    case FROM_TYPE_GRADED:
                        mUmengService.onEvent("b_book_pay_card_ver_card_popup_nor_load");
                        StatsReporter.sendStats("cp2w", new HashMap<>(), false);
                        break;
                    case FROM_TYPE_GMC:
                        mUmengService.onEvent("b_head_pay_card_ver_card_popup_nor_load");
                        break;
                    case FROM_TYPE_IDIOM:
                        mUmengService.onEvent("b_phrase_pay_card_ver_card_popup_nor_load");
                        break;
                    case FROM_TYPE_TRANINING:
                        mUmengService.onEvent("b_study_pay_card_ver_card_popup_nor_load");
                        break;
                }
                break;
            case 5:
                switch (mFromType) {
                    case FROM_TYPE_GRADED:
                        mUmengService.onEvent("b_book_pay_card_ver_card_popup_nor_pay_click");
                        StatsReporter.sendStats("cp2x", new HashMap<>(), false);
                        break;
                    case FROM_TYPE_GMC:
                        mUmengService.onEvent("b_head_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case FROM_TYPE_IDIOM:
                        mUmengService.onEvent("b_phrase_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case FROM_TYPE_TRANINING:
                        mUmengService.onEvent("b_study_pay_card_ver_card_popup_nor_pay_click");
                        break;
                }
                break;
            case 6:
                switch (mFromType) {
                    case FROM_TYPE_GRADED:
                        mUmengService.onEvent("b_book_pay_card_ver_card_popup_nor_vip_click");
                        StatsReporter.sendStats("cp2y", new HashMap<>(), false);
                        break;
                    case FROM_TYPE_GMC:
                        mUmengService.onEvent("b_head_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case FROM_TYPE_IDIOM:
                        mUmengService.onEvent("b_phrase_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case FROM_TYPE_TRANINING:
                        mUmengService.onEvent("b_study_pay_card_ver_card_popup_nor_vip_click");
                        break;
                }
                break;

        }

    }
}
