/*
 * Shows a study card balance dialog. After the view is inflated and bound, it looks up the card
 * service, registers a change listener, and fills the count texts and either a VIP or a non-VIP
 * layout, chosen from a per-user stored flag. Its three buttons hand off to a
 * StudyCardDetailListener when one is set. Otherwise they open the VIP center or the study card
 * payment page through SceneJumper, passing a product id derived from subjectCode. Every load and
 * click is reported as an analytics event picked by an event index and subjectCode, so both the
 * events and the product ids match a known subject only when setSubjectCode is called before the
 * view is created.
 */
package com.cyvorio.exercise.studycard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.cyvorio.rc.modules.util.AppUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;

public class StudyCardDetailDialog2 extends BaseDialog {
    public static String FROM_TYPE = "from_type";
    //学习卡数量
    private TextView cardNumText;
    //赠送卡数量
    private TextView givenCardNumText;
    //会员充值
    private TextView vipChargeText;
    //非vip充值
    private LinearLayout notVipLayout;
    //开vipBtn
    private TextView openVipButton;
    //学习卡充值
    private TextView chargeCardButton;
    //关闭
    private View closeButton;
    //tip提示
    private TextView tipText;

    /**
     * Created in onCreateImpl and used by the click handlers only when no listener is set.
     */
    private SceneJumper payHelper;

    private StudyCardView studyCardService;
    /**
     * Kept in a field so onDestroyView can unregister the same instance that initCardService
     * added.
     */
    protected CardListener cardChangeListener;

    /**
     * Zero until setSubjectCode is called; only 1001, 1002 and 1003 produce a product id or an
     * analytics event.
     */
    private int subjectCode;

    private StudyCardDetailListener listener;

    private Analytics statisticsService;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        payHelper = new SceneJumper(getUIFragmentHelper());
        // Analytics looked up by the "service_umeng" key; logTrackEvent calls it on every load and
        // click, so it relies on this lookup having returned a service.
        statisticsService = (Analytics) getSystemService("service_umeng");

    }

    @Override
    public View createContentView() {
        View view = View.inflate(getActivityIn(), R.layout.study_card_detail_dialog, null);
        //bind views
        cardNumText = (TextView) view.findViewById(R.id.tv_study_card_num);
        givenCardNumText = (TextView) view.findViewById(R.id.tv_given_study_card_num);
        vipChargeText = (TextView) view.findViewById(R.id.tv_vip_charge_study_card);
        notVipLayout = (LinearLayout) view.findViewById(R.id.ll_not_vip);
        openVipButton = (TextView) view.findViewById(R.id.tv_open_vip);
        chargeCardButton = (TextView) view.findViewById(R.id.tv_charge_study_card);
        closeButton = view.findViewById(R.id.img_close);
        tipText = (TextView) view.findViewById(R.id.tv_study_card_use_tip);

        // Attached only after every view field is bound, because the handlers dereference those
        // fields.
        bindClickListeners();
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        //init through service views
        initCardService();
        // Must follow initCardService, because refreshViews reads the counts from
        // studyCardService, which is null until then.
        refreshViews();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        vipChargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two recharge buttons share the listener.onPay path but log different
                // indices: 3 here for the VIP text, 5 for the non-VIP button.
                logTrackEvent(3);
                if (listener != null) {
                    listener.onPay();
                } else {
                    Bundle bundle = new Bundle();
                    // Product id derived from subjectCode, e.g. 1002 gives "3"; an unknown code
                    // puts an empty id in the bundle.
                    bundle.putString("bundel_args_productid", getProductId());
                    payHelper.openStudyCardPayment(bundle);
                }
            }
        });
        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 6 logs the open-VIP click; this button sits inside the non-VIP layout.
                logTrackEvent(6);
                if (listener != null) {
                    listener.onOpenVip();
                } else {
                    payHelper.openVipCenter();
                }
            }
        });
        chargeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTrackEvent(5);
                if (listener != null) {
                    listener.onPay();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundel_args_productid", getProductId());
                    payHelper.openStudyCardPayment(bundle);
                }
            }
        });
    }

    private void initCardService() {
        // Fetched from the host activity; refreshViews and onDestroyView both depend on this
        // field.
        studyCardService = (StudyCardView) getActivityIn().getSystemService("com.cyvorio.card");
        cardChangeListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                refreshViews();
            }

        };
        // The listener stays registered with the card service until the view is destroyed, so any
        // card change meanwhile re-runs refreshViews and logs the load events again.
        studyCardService.getCardListener().addListener(cardChangeListener);
    }

    @Override
    public void onDestroyView() {
        // Guarded because initCardService runs only in onViewCreatedImpl, so both fields stay null
        // if the view was never created.
        if (studyCardService != null && cardChangeListener != null) {
            studyCardService.getCardListener().removeListener(cardChangeListener);
        }
        super.onDestroyView();
    }

    private void refreshViews() {
        if (cardNumText != null) {
            // Concatenating with "" turns the int total into text; the null checks skip the count
            // texts if they are not bound.
            cardNumText.setText(studyCardService.getCardTotal() + "");
        }
        if (givenCardNumText != null) {
            // Wraps the service's getStudyProgress value in the given-card label, e.g. 3 is shown
            // as （含3张赠送卡）.
            givenCardNumText.setText("（含" + studyCardService.getStudyProgress() + "张赠送卡）");
        }
        // The VIP flag is stored per user name (as the level map writes it) and defaults to true, so a
        // user with no stored value sees the VIP layout.
        boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), true);
        // VIP users see only the single recharge text; non-VIP users see the layout with the
        // open-VIP and recharge buttons, plus a two-line tip.
        if (isVip) {
            vipChargeText.setVisibility(View.VISIBLE);
            notVipLayout.setVisibility(View.GONE);
            tipText.setText("学习卡可以解锁地图包和自学功能");
        } else {
            vipChargeText.setVisibility(View.GONE);
            notVipLayout.setVisibility(View.VISIBLE);
            tipText.setText("学习卡可以解锁地图包和自学功能\n开通会员或直接充值均可获得学习卡");
        }
        // Each refresh logs the balance-load event, then the VIP (2) or non-VIP (4) load event.
        logTrackEvent(1);
        logTrackEvent(isVip ? 2 : 4);
    }

    /**
     * Call this before the view is created so that the first refresh already logs the events for
     * this subject.
     */
    public void setSubjectCode(int subjectCode) {
        this.subjectCode = subjectCode;
    }

    /**
     * Maps the three known subject codes to the product ids "2", "3" and "4"; any other value,
     * including the default 0, leaves the id empty.
     */
    private String getProductId() {
        String productId = "";
        switch (subjectCode) {
            case 1001:
                productId = "2";
                break;
            case 1002:
                productId = "3";
                break;
            case 1003:
                productId = "4";
                break;
        }
        return productId;
    }

    /**
     * 1：学习卡余额加载
     * 2：会员加载
     * 3：会员充值-点击
     * 4：非会员加载
     * 5：非会员充值-点击
     * 6：开通会员-点击
     */
    private void logTrackEvent(int umengIndex, Object... args) {
        // Written for every index, even for subject codes that send no event.
        Logger.d("sam.wu", "mFromType" + subjectCode + "umengIndex" + umengIndex);
        // The outer switch picks the event by index and the inner switch picks it by subjectCode;
        // an unknown index or subject sends nothing. For example, index 4 with subjectCode 1003
        // sends b_syncenglish_pay_card_ver_card_popup_nor_load.
        switch (umengIndex) {
            case 1:
                switch (subjectCode) {
                    case 1001:
                        statisticsService.onEvent("b_syncmath_pay_card_ver_card_amount_load");
                        break;
                    case 1002:
                        statisticsService.onEvent("b_syncchinese_pay_card_ver_card_amount_load");
                        break;
                    case 1003:
                        statisticsService.onEvent("b_syncenglish_pay_card_ver_card_amount_load");
                        break;
                }
                break;
            case 2:
                switch (subjectCode) {
                    case 1001:
                        statisticsService.onEvent("b_syncmath_pay_card_ver_card_popup_vip_load");
                        break;
                    case 1002:
                        statisticsService.onEvent("b_syncchinese_pay_card_ver_card_popup_vip_load");
                        break;
                    case 1003:
                        statisticsService.onEvent("b_syncenglish_pay_card_ver_card_popup_vip_load");
                        break;
                }
                break;
            case 3:
                switch (subjectCode) {
                    case 1001:
                        statisticsService.onEvent("b_syncmath_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case 1002:
                        statisticsService.onEvent("b_syncchineseh_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case 1003:
                        statisticsService.onEvent("b_syncenglish_pay_card_ver_card_popup_vip_pay_click");
                        break;
                }
                break;
            case 4:
                switch (subjectCode) {
                    case 1001:
                        statisticsService.onEvent("b_syncmath_pay_card_ver_card_popup_nor_load");
                        break;
                    case 1002:
                        statisticsService.onEvent("b_syncchinese_pay_card_ver_card_popup_nor_load");
                        break;
                    case 1003:
                        statisticsService.onEvent("b_syncenglish_pay_card_ver_card_popup_nor_load");
                        break;
                }
                break;
            case 5:
                switch (subjectCode) {
                    case 1001:
                        statisticsService.onEvent("b_syncmath_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case 1002:
                        statisticsService.onEvent("b_syncchinese_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case 1003:
                        statisticsService.onEvent("b_syncenglish_pay_card_ver_card_popup_nor_pay_click");
                        break;
                }
                break;
            case 6://点开通会员
                switch (subjectCode) {
                    case 1001:
                        statisticsService.onEvent("b_syncmath_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case 1002:
                        statisticsService.onEvent("b_syncchinese_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case 1003:
                        statisticsService.onEvent("b_syncenglish_pay_card_ver_card_popup_nor_vip_click");
                        break;
                }
                break;
        }
    }

    /**
     * Lets the host replace the default navigation: onPay serves both recharge buttons and
     * onOpenVip serves the open-VIP button.
     */
    public interface StudyCardDetailListener {
        void onPay();

        void onOpenVip();
    }
}
