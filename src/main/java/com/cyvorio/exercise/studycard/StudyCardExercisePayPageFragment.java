/*
 * Sells exercise products for study cards instead of money: prices are rendered as card counts
 * with image spans, and buying opens an exchange dialog rather than a payment. Confirming that
 * dialog loads TO_EXCHANGE_ACTION, which onProcess turns into a GET to the exchange URL and onGet
 * applies to the card service before showing a success dialog. The card service, fetched in
 * onCreateImpl, supplies the total shown in mTvStudyCardNum, and one CardListener at a time keeps
 * that label current until onDestroyImpl removes it. Subclasses change the URLs, module type,
 * subject code and analytics events through overridable methods.
 */
package com.cyvorio.exercise.studycard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.modules.util.AppUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.exercise.model.ProductListResponse;
import com.cyvorio.rc.commons.CenteredImageSpan;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;

import java.util.HashMap;

/**
 * 学习卡兑换充值页面
 */
@Scene("studyCardExercisePayPageFragment")
public class StudyCardExercisePayPageFragment extends ExercisePayPageFragment {
    /**
     * Action code that onProcess and onGet route to the exchange request; every other action goes
     * to the superclass.
     */
    public static final int TO_EXCHANGE_ACTION = 1;
    /**
     * Bound from the view id by the framework annotation; becomes clickable in onViewCreatedImpl.
     */
    @AttachViewStrId("tv_study_card_num")
    public TextView mTvStudyCardNum;
    /**
     * Null until onCreateImpl runs, so it must not be used earlier in the lifecycle.
     */
    protected StudyCardView mCardService;
    /**
     * Kept so the previous listener can be removed before a new one is added and again on destroy,
     * leaving at most one registered by this fragment.
     */
    protected CardListener mCardInfoUpdateListener;
    /**
     * One-based tier index 1 to 4, set by uMengCount cases 2 to 5 in this class and defaulting to
     * 2; it becomes the sku in analytics and in the exchange dialog.
     */
    protected int selectItem = 2;
    /**
     * Last exchange response; stays null if the request returned no body.
     */
    StudyCardInfo mStudyCardExchangeResult;
    private ExchangeSuccessListener mExchangeSuccessListener;

    public interface ExchangeSuccessListener{
        void onExchangeSuccess();
    }
    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Logs the page-open event first; subclasses map type 1 to their own event name.
        uMengCount(1);
        return View.inflate(getContext(), R.layout.study_card_exercise_pay_page_layout, null);
    }

    @Override
    protected String getPayProductListUrl() {
        return ExerciseUrls.getExerciseStudyCardUrl();
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        mCardService = (StudyCardView)getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // The fragment itself handles the click, through onClick and setStudyCardNumClick.
        mTvStudyCardNum.setOnClickListener(this);
    }

    @Override
    public DataResponse onProcess(int action, int fromCache, Object... params){
        DataResponse result = null;
        if (action == TO_EXCHANGE_ACTION) {
            // The StudyCardInfo instance is the parse target the response is built into; no
            // parameters besides the URL are sent.
            StudyCardInfo info = new StudyCardInfo();
            result = new RequestBuilder<StudyCardInfo>().get(getExchangeStudyCardUrl(), info,
                            -1L);
        } else {
            result = super.onProcess(action, fromCache, params);
        }

        return result;
    }

    protected String getExchangeStudyCardUrl(){
        // Requires mSelectedProduct to be set, which jumpToPay already relies on.
        return ExerciseUrls.getExerciseExchangeUrl(mSelectedProduct.productId);
    }

    @Override
    public void onGet(int action, int fromCache, DataResponse result, Object... params){
        if (action == TO_EXCHANGE_ACTION) {
            notifyFriendsDataChange(new Bundle());
            showContent();
            mStudyCardExchangeResult = (StudyCardInfo)result;
            // A null result skips the count update and success dialog, but the label is still
            // shown and refreshed below.
            if (mStudyCardExchangeResult != null) {
                // The label reads getCardTotal, so after an exchange it shows givenCardCount,
                // while studyCardCount goes to the reward count.
                mCardService.setRewardCount(mStudyCardExchangeResult.studyCardCount);
                mCardService.setCardTotal(mStudyCardExchangeResult.givenCardCount);
                showExchangeSuccessDialog();
            }
        } else {
            super.onGet(action, fromCache, result, params);
        }
        // Runs for every action, including the product-list load, so the label appears once any
        // request completes.
        mTvStudyCardNum.setVisibility(View.VISIBLE);
        // Passes false, which writes the cached total at once instead of asking the service to
        // refresh.
        updateStudyCardCount(false);
    }

    @Override
    public void setData(ProductListResponse productListResponse) {
        super.setData(productListResponse);
        // With an empty or null list the four labels keep whatever the superclass set.
        if (productListResponse.productList != null && productListResponse.productList.size() > 0) {
           // The two layouts swap which of month and quarter gets the coloured style; that style
           // needs its "张" appended here, whereas the white style appends its own. The index
           // argument is the length of the leading part sized at 44px: 3, 3, 4 and 2 for month,
           // quarter, year and week.
           if(isWeekItemVisible){
               mMonth.setText(getTextStyleSpanWithIndex(getItemText(1, mMonth,mMonthDiscount)+"张",3));
               mQuarter.setText(getTextStyleSpanSizeWithIndex(getItemText(2, mQuarter,mQuarterDiscount),3));
           }else{
               mMonth.setText(getTextStyleSpanSizeWithIndex(getItemText(1, mMonth,mMonthDiscount),3));
               mQuarter.setText(getTextStyleSpanWithIndex(getItemText(2, mQuarter,mQuarterDiscount)+"张",3));
           }
            mYear.setText(getTextStyleSpanSizeWithIndex(getItemText(3, mYear,mYearDiscount), 4));
            mWeek.setText(getTextStyleSpanSizeWithIndex(getItemText(0, mWeek,mWeekDiscount), 2));
        }
    }

    private void updateStudyCardCount(boolean isRefresh){
        // With true, the label is left to the listener's callback; with false, it is set
        // immediately from the service. A negative total is shown as "0".
        if (isRefresh) {
            mCardService.refreshCards();
        }else{
            int count = mCardService.getCardTotal();
            mTvStudyCardNum.setText(count < 0 ? "0" : count + "");
        }
        if (mCardInfoUpdateListener != null) {
            mCardService.getCardListener().removeListener(mCardInfoUpdateListener);
        }
        // Re-registered on every call so the listener always closes over the current fragment; the
        // removal above prevents duplicates.
        mCardInfoUpdateListener = new CardListener() {
            @Override
            public void onCardsChanged() {
                int count = mCardService.getCardTotal();
                // The callback can come from the service at any time, so the view field is checked
                // before use.
                if (mTvStudyCardNum != null)
                mTvStudyCardNum.setText(count < 0 ? "0" : count + "");
            }
        };
        mCardService.getCardListener().addListener(mCardInfoUpdateListener);
    }

    @Override
    public void setPriceText(ProductListResponse.ProductItem productItem) {
        // Price priority is coupon price when withDiscount is 1, then VIP price when isVip is "1",
        // then discount price. The index passed on is the position of "x": four characters plus
        // two spaces give 6, and six characters plus two spaces give 8.
        if (productItem.withDiscount == 1) {
            mPrice.setText(getPriceSpan("限时特惠  x "+productItem.couponPrice, 6));
        } else {
            if (productItem.isVip.equals("1")) {
                mPrice.setText(getPriceSpan("超级会员专享  x " + productItem.vipPrice, 8));
            } else {
                mPrice.setText(getPriceSpan("立即兑换  x " + productItem.discountPrice, 6));
            }
        }
    }

    private SpannableString getPriceSpan(String text, int index) {
        // The image replaces the single character at index, the "x", and everything after it,
        // including the appended "张", is bold.
        SpannableString spanPriceOriginPrice = new SpannableString(text+"张");
        CenteredImageSpan imgSpan = new CenteredImageSpan(getContext(), R.drawable.study_card_exercise_middle);
        spanPriceOriginPrice.setSpan(imgSpan, index, index+1,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanPriceOriginPrice.setSpan(new StyleSpan(Typeface.BOLD), index + 1, spanPriceOriginPrice.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        return spanPriceOriginPrice;
    }

    @Override
    public String getItemPrice(int position) {
        // Uses the same coupon, VIP, discount priority as setPriceText, so the list and the button
        // agree.
        if (mExercisePayProductList.productList.get(position).withDiscount == 1) {
            return getSubString(mExercisePayProductList.productList.get(position).couponPrice);
        } else {
            if (mExercisePayProductList.productList.get(position).isVip.equals("1")) {
                return getSubString(mExercisePayProductList.productList.get(position).vipPrice);
            } else {
                return getSubString(mExercisePayProductList.productList.get(position).discountPrice);
            }
        }
    }

    @Override
    public SpannableString getTextStyleSpanWithIndex(CharSequence charSequence, int index) {
        if (TextUtils.isEmpty(charSequence)) {
            return null;
        }
        SpannableString spanText = new SpannableString(charSequence);
        // Layout by position: [0, index) is grey at 44px, index+1 is replaced by the small card
        // image, and from index+3 on is orange. The bold 48px span stops one short of the end so
        // the trailing "张" gets 36px. Characters at index and index+2 keep their default style.
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#899fb3")), 0, index, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(44), 0, index, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        CenteredImageSpan imgSpan = new CenteredImageSpan(getContext(), R.drawable.study_card_exercise_small);
        spanText.setSpan(imgSpan, index + 1, index + 2, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa800")), index + 3, spanText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(48), index + 3, spanText.length() -1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), index + 3, spanText.length() -1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(36), spanText.length() - 1, spanText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    @Override
    public SpannableString getTextStyleSpanSizeWithIndex(String charSequence, int index) {
        if (TextUtils.isEmpty(charSequence)) {
            return null;
        }
        // Example with index 3 and a 10-character input: the result has 11 characters; 0–3 is
        // 44px, 4–5 is the image, 6–10 is bold at 48px, and 10–11 ("张") is 36px.
        SpannableString spanText = new SpannableString(charSequence+"张");
        spanText.setSpan(new AbsoluteSizeSpan(44), 0, index, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        CenteredImageSpan imgSpan = new CenteredImageSpan(getContext(), R.drawable.study_card_exercise_small);
        spanText.setSpan(imgSpan, index+1, index + 2, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        // Applied over the whole text, so every character, not just the price, is white.
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, spanText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(48), index + 3, spanText.length() - 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), index + 3, spanText.length() - 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(36), spanText.length() - 1, spanText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    @Override
    public String getSubString(String price){
        // Adds the currency prefix the superclass uses for price strings.
        return "￥ "+price;
    }

    @Override
    public void setItemOriginPriceText(int position, HorizontalLineTextView horizontalLineTextView) {
        // Always shows discountPrice as a card count, even when a coupon or VIP price applies.
        horizontalLineTextView.setText("学习卡"+mExercisePayProductList.productList.get(position).discountPrice+"张");
    }

    /**
     * Event 6 is logged before the dialog opens and event 7 after it is shown. The VIP flag is
     * read from a preference keyed by the logged-in user name, as BlockadeFragment stores it.
     */
    @Override
    protected void jumpToPay() {
        uMengCount(6);
        final StudyCardExchangeDialog dialog = (StudyCardExchangeDialog) BaseDialog.showDropDialog(getActivity(), StudyCardExchangeDialog.class, 0);
        // Passes all three prices and both flags so the dialog can pick the one to charge; the
        // card total comes from the service at the moment of opening.
        dialog.setData("开通" + mSelectedProduct.title, "", mCardService.getCardTotal(), mSelectedProduct.productId,
                mSelectedProduct.discountPrice, mSelectedProduct.couponPrice, mSelectedProduct.vipPrice,
                PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false), (mSelectedProduct.withDiscount == 1) ? true : false);
        dialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
            // Confirmation starts the exchange request; the result arrives in onGet.
            @Override
            public void onConfirm() {
                loadData(TO_EXCHANGE_ACTION, 2);
                dialog.dismiss();
            }
        });
        // Tells the dialog which product line and tier are being exchanged, with the tier as a
        // string.
        dialog.setProductInfo(getModuleType(), selectItem + "");
        dialog.show(this);
        uMengCount(7);
    }
    /**
     * Default product type for this page; subclasses return their own subject's type.
     */
    protected StudyCardExchangeDialog.StudyCardProductType getModuleType() {
        return StudyCardExchangeDialog.StudyCardProductType.EXERCISE_MATH;
    }


    /**
     * Reached only from onGet after a non-null exchange result; mSelectedProduct still holds the
     * exchanged product.
     */
    private void showExchangeSuccessDialog() {
        final StudyCardUseSuccessDialog dialog = (StudyCardUseSuccessDialog) BaseDialog.showDropDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
        dialog.setData(mSelectedProduct.title, new StudyCardUseSuccessDialog.UseSuccessListener() {
            @Override
            public void onConfirm() {
                // The exchange listener is notified only when the user presses confirm in this
                // dialog.
                dialog.dismiss();
                if (mExchangeSuccessListener!=null) {
                    mExchangeSuccessListener.onExchangeSuccess();
                }
            }
        });
        dialog.show(this);
        // Logged after the dialog is shown, with the current selectItem as sku in this class.
        uMengCount(8);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the last card listener so the service stops calling back into this fragment.
        mCardService.getCardListener().removeListener(mCardInfoUpdateListener);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles its own clicks first; the card-count check then runs for every
        // click.
        super.onClick(v);
        setStudyCardNumClick(v);
    }

    protected void setStudyCardNumClick(View v){
        if (v.getId() == R.id.tv_study_card_num) {
            StudyCardDetailDialog2 dialog = (StudyCardDetailDialog2) BaseDialog.showDropDialog(getActivity(), StudyCardDetailDialog2.class, 0);
            // Subject code 1001 for this page; the Chinese and English pages pass 1002 and 1003.
            dialog.setSubjectCode(1001);
            dialog.show(this);
        }
    }

    @Override
    protected void uMengCount(int type, Object... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("cp0p", map, false);
                break;
            case 2:
                // Cases 2 to 5 record the chosen tier as well as logging, so subclasses that
                // override this method without these assignments leave selectItem at its default.
                selectItem = 1;
                StatisticsLogger.logEvent("cp0q", map, false);
                break;
            case 3:
                selectItem = 2;
                StatisticsLogger.logEvent("cp0r", map, false);
                break;
            case 4:
                selectItem = 3;
                StatisticsLogger.logEvent("cp0s", map, false);
                break;
            case 5:
                selectItem = 4;
                StatisticsLogger.logEvent("cp0t", map, false);
                break;
            case 6:
                // Status is "3" for a discounted product, otherwise "1" or "4" from the VIP
                // preference keyed by user id.
                if (mSelectedProduct.withDiscount == 1) {
                    map.put("status", "3");
                } else {
                    if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "4");
                    }
                }
                StatisticsLogger.logEvent("cp0u", map, false);
                break;
            case 7:
                if(mSelectedProduct.withDiscount == 1) {
                    map.put("status","3");
                }else {

                    if (PrefsUtils.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "4");
                    }
                }
                // Reports the tier recorded by the last selection event.
                map.put("sku", selectItem + "");
                StatisticsLogger.logEvent("cp0v", map, false);
                break;
            case 8:
                map.put("sku", selectItem + "");
                StatisticsLogger.logEvent("cp0z", map, false);
                break;

        }

    }

    public void setExchangeListener(ExchangeSuccessListener listener){
        // Holds a single listener; each call replaces the previous one, and null clears it.
        mExchangeSuccessListener = listener;
    }

}
