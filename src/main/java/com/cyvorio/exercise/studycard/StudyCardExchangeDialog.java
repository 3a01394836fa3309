/*
 * Bottom-anchored dialog that offers one product in exchange for study cards. setData fills in the
 * prices and chooses between a single action button and a two-button row. The choice depends on
 * whether the product uses time-limit, super-VIP or plain pricing, and on whether the given card
 * total covers that price. The single button either opens a use-confirm dialog or, when cards are
 * short, opens the payment page and asks for the shortfall; the two-button row opens the VIP
 * center or the confirm dialog. The confirm dialog receives the listener from setUseListener, and
 * its opening is logged with the product type and sku from setProductInfo.
 */
package com.cyvorio.exercise.studycard;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.SceneJumper;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.util.HashMap;

public class StudyCardExchangeDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText;
    private TextView subTitleText;
    private TextView discountPriceText;
    private HorizontalLineTextView originPriceText;
    private TextView buyVipButton;
    private TextView exchangeButton;
    private LinearLayout doubleButtonLayout;
    private TextView singleButton;
    private RelativeLayout parentView;
    private RelativeLayout contentView;

    private String productTitle;
    private String productTag;
    private String productId;
    private String exchangeCards;
    private String timeLimitCards;
    private String superVipCards;
    private boolean isSuperVip;
    private boolean isTimeLimit;
    /**
     * Price chosen in setData; the payment path asks for this value minus the current card total.
     */
    private int neededCount;

    private SceneJumper payHelper;
    private StudyCardUseConfirmDialog.UseConfirmListener useListener;
    /**
     * Last confirm dialog opened, kept so that the overridden dismiss can close it.
     */
    private StudyCardUseConfirmDialog useConfirmDialog;
    private StudyCardView studyCardService;
    private String sku;
    private StudyCardProductType productType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
        // The card service supplies the current total when the payment bundle is built.
        studyCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public View createContentView() {
        View dialogView = View.inflate(getActivityIn(), R.layout.study_card_dialog_exchange_layout, null);
        bindViews(dialogView);
        payHelper = new SceneJumper(getUIFragmentHelper());
        return dialogView;
    }

    public void bindViews(View dialogView) {
        titleText = (TextView) dialogView.findViewById(R.id.title);
        subTitleText = (TextView) dialogView.findViewById(R.id.sub_title);
        discountPriceText = (TextView) dialogView.findViewById(R.id.discount_price_text);
        originPriceText = (HorizontalLineTextView) dialogView.findViewById(R.id.origin_price_text);
        buyVipButton = (TextView) dialogView.findViewById(R.id.to_buy_vip);
        exchangeButton = (TextView) dialogView.findViewById(R.id.to_exchange);
        doubleButtonLayout = (LinearLayout) dialogView.findViewById(R.id.double_btn_layout);
        singleButton = (TextView) dialogView.findViewById(R.id.single_btn);
        parentView = (RelativeLayout) dialogView.findViewById(R.id.parent_view);
        contentView = (RelativeLayout) dialogView.findViewById(R.id.content_view);

        originPriceText.setLineColor(getActivityIn().getResources().getColor(R.color.color_b9c6d3));

        buyVipButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
        // contentView has a listener but no branch in onClick, so taps on the card body are
        // consumed there and never reach parentView, whose tap dismisses the dialog.
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.to_buy_vip) {
            payHelper.openVipCenter();
        } else if (id == R.id.to_exchange) {
            showUseConfirmDialog(exchangeCards);
            // The confirm dialog is shown before dismiss; super.dismiss() is used because the
            // overridden dismiss also closes useConfirmDialog if one is set.
            super.dismiss();
        } else if (id == R.id.single_btn) {
            // The action is chosen by the text that setData wrote: "立即兑换" means there are enough
            // cards, and any other text means a shortfall.
            if (((TextView) v).getText().equals("立即兑换")) {
                // Uses the discounted price, i.e. the time-limit price when isTimeLimit is set and
                // otherwise the super-VIP price; setData never writes this text in the plain-price
                // case.
                showUseConfirmDialog(isTimeLimit ? timeLimitCards : superVipCards);
                super.dismiss();
            } else {
                // The overridden dismiss also closes any confirm dialog still open before the
                // payment page opens.
                dismiss();
                Bundle bundle = new Bundle();
                // The shortfall is requested: with neededCount 30 and a current total of 12, the
                // page is asked for 18 cards.
                bundle.putInt("bundel_args_needed_study_card", neededCount - studyCardService.getCardTotal());
                bundle.putString("bundel_args_productid", productId);
                payHelper.openStudyCardPayment(bundle);
            }
        } else if (id == R.id.parent_view) {
            dismiss();
        }

    }

    /**
     * allCards is the total compared against the price; prices arrive as numeric strings and are
     * parsed in each branch. Time-limit pricing takes precedence over super-VIP pricing, which
     * takes precedence over the plain price.
     */
    public void setData(String title, String subTitle, int allCards, String productId, String exchangeCards, String timeLimitCards, String superVipCards, boolean isSuperVip, boolean isTimeLimit) {
        this.productTitle = title;
        this.productTag = subTitle;
        this.productId = productId;
        this.exchangeCards = exchangeCards;
        this.timeLimitCards = timeLimitCards;
        this.superVipCards = superVipCards;
        this.isSuperVip = isSuperVip;
        this.isTimeLimit = isTimeLimit;
        titleText.setText(title);
        // A non-numeric price leaves neededCount at its previous value, and any texts set before
        // the failing parse stay as written.
        try {
            if (isTimeLimit) {
                // With fewer cards than the time-limit price, the single button becomes the
                // recharge prompt; both sub-branches show the discounted price, with the plain
                // price as the original.
                if (allCards < Integer.parseInt(timeLimitCards)) {
                    subTitleText.setText("-  限时特惠仅需  -");
                    discountPriceText.setText(colorizeCardCount(timeLimitCards + "张学习卡"));
                    originPriceText.setText("直接兑换需" + exchangeCards + "张学习卡");
                    singleButton.setText("学习卡不足，马上充值");
                } else {
                    subTitleText.setText("-  限时特惠仅需  -");
                    discountPriceText.setText(colorizeCardCount(timeLimitCards + "张学习卡"));
                    originPriceText.setText("直接兑换需" + exchangeCards + "张学习卡");
                    singleButton.setText("立即兑换");
                }
                neededCount = Integer.parseInt(timeLimitCards);
            } else if (isSuperVip) {
                if (allCards < Integer.parseInt(superVipCards)) {
                    subTitleText.setText("-  超级会员仅需  -");
                    discountPriceText.setText(colorizeCardCount(superVipCards + "张学习卡"));
                    originPriceText.setText("直接兑换需" + exchangeCards + "张学习卡");
                    singleButton.setText("学习卡不足，马上充值");
                } else {
                    subTitleText.setText("-  超级会员仅需  -");
                    discountPriceText.setText(colorizeCardCount(superVipCards + "张学习卡"));
                    originPriceText.setText("直接兑换需" + exchangeCards + "张学习卡");
                    singleButton.setText("立即兑换");
                }
                neededCount = Integer.parseInt(superVipCards);
            } else {
                // In the plain case the original-price line is hidden. With enough cards, the
                // two-button row replaces the single button and the headline shows the super-VIP
                // price, while the exchange button carries the plain price.
                if (allCards < Integer.parseInt(exchangeCards)) {
                    subTitleText.setText("-  需使用  -");
                    discountPriceText.setText(colorizeCardCount(exchangeCards + "张学习卡"));
                    originPriceText.setVisibility(View.GONE);
                    singleButton.setText("学习卡不足，马上充值");
                } else {
                    subTitleText.setText("-  超级会员仅需  -");
                    discountPriceText.setText(colorizeCardCount(superVipCards + "张学习卡"));
                    originPriceText.setVisibility(View.GONE);
                    doubleButtonLayout.setVisibility(View.VISIBLE);
                    singleButton.setVisibility(View.GONE);
                    buyVipButton.setText("开通超级会员");
                    // Index 4 is the "x" after the four-character prefix, so for exchangeCards 20
                    // the card icon is drawn in place of the x in 直接兑换x20张.
                    exchangeButton.setText(addCardIcon("直接兑换x" + exchangeCards + "张", 4));
                }
                neededCount = Integer.parseInt(exchangeCards);
            }
        } catch (NumberFormatException e) {
            //数字转换失败，不改视图
        }
    }

    private SpannableString colorizeCardCount(String str) {
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#f2b746"));
        // Colours everything except the last four characters, which are the 张学习卡 suffix; for
        // "12张学习卡" (length 6) the span covers 0 to 2, which is the number 12.
        spannableString.setSpan(colorSpan, 0, spannableString.length() - 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public void setUseListener(StudyCardUseConfirmDialog.UseConfirmListener listener) {
        this.useListener = listener;
    }

    @Override
    public void dismiss() {
        // Any confirm dialog opened from here closes with this one, which is why the tap-outside
        // and payment paths call this method.
        if (useConfirmDialog != null) {
            useConfirmDialog.dismiss();
        }
        super.dismiss();
    }

    private void showUseConfirmDialog(String discountCards) {
        // The card-dialog load event is logged each time a confirm dialog opens, not when this
        // dialog first appears.
        logTrackEvent(1);
        useConfirmDialog = (StudyCardUseConfirmDialog) BaseDialog.showDropDialog(getActivity(), StudyCardUseConfirmDialog.class, 0);
        // The price string is parsed again here; the confirm dialog gets the count, the product
        // title and the use listener, which it attaches to its confirm button.
        useConfirmDialog.setData(Integer.parseInt(discountCards), productTitle, useListener);
        useConfirmDialog.show(StudyCardExchangeDialog.this);
    }

    private SpannableString addCardIcon(String str, int pos) {
        SpannableString spannableString = new SpannableString(str);
        ImageSpan imageSpan = new ImageSpan(getActivityIn(), R.drawable.study_card_exercise_middle);
        // The image span covers one character at pos and draws the icon in its place.
        spannableString.setSpan(imageSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Used by logging and by getFriendIds; without a type, logTrackEvent sends nothing.
     */
    public void setProductInfo(StudyCardProductType productType, String sku){
        this.productType = productType;
        this.sku = sku;
    }

    public enum StudyCardProductType{
        EXERCISE_MATH,//数学
        EXERCISE_CHINESE,//语文
        EXERCISE_ENGLISH,//英语
        DREAM_READING,//梦想阅读
        BRAIN_EXPERT,//算术思维
        IDIOM_MASTER,//成语大师
        SMART_PLAN,//智趣规划
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Each of the three exercise types names one payment-page fragment; IDIOM_MASTER returns
        // null, and every other value, including a null type, defers to the base class.
        if(productType == StudyCardProductType.EXERCISE_MATH){
            return new String[]{"studyCardExercisePayPageFragment"};
        } else if(productType == StudyCardProductType.EXERCISE_CHINESE){
            return new String[]{"studyCardExerciseChinesePayPageFragment"};
        } else if(productType == StudyCardProductType.EXERCISE_ENGLISH){
            return new String[]{"studyCardExerciseEnglishPayPageFragment"};
        } else if(productType == StudyCardProductType.DREAM_READING) {
            return super.getFriendIds(bundle);
        } else if(productType == StudyCardProductType.BRAIN_EXPERT) {
            return super.getFriendIds(bundle);
        } else if(productType == StudyCardProductType.IDIOM_MASTER) {
            return null;
        } else if(productType == StudyCardProductType.SMART_PLAN) {
            return super.getFriendIds(bundle);
        }
        return super.getFriendIds(bundle);
    }

    /**
     * 1：学习卡弹窗加载
     */
    private void logTrackEvent(int umengIndex, Object... args) {
        // No event is sent without a product type, so setProductInfo must come before
        // showUseConfirmDialog for the load to be recorded.
        if(productType == null){
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("sku", sku);
        switch (umengIndex) {
            case 1:
                // Each product type sends its own event id with the same sku map.
                switch (productType) {
                    case EXERCISE_MATH:
                        StatisticsLogger.logEvent("cp0x", map, false);
                        break;
                    case EXERCISE_CHINESE:
                        StatisticsLogger.logEvent("cp1w", map, false);
                        break;
                    case EXERCISE_ENGLISH:
                        StatisticsLogger.logEvent("cp2c", map, false);
                        break;
                    case DREAM_READING://梦想阅读
                        StatisticsLogger.logEvent("cp2q", map, false);
                        break;
                    case BRAIN_EXPERT://算数思维
                        StatisticsLogger.logEvent("cp32", map, false);
                        break;
                    case IDIOM_MASTER://成语大师
                        StatisticsLogger.logEvent("cp3e", map, false);
                        break;
                    case SMART_PLAN://智趣规划
                        StatisticsLogger.logEvent("cp3w", map, false);
                        break;
                }
                break;
        }
    }
}
