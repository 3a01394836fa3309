/*
 * Dialog that requests an answer-card or tips-card exchange from the server. onCreateView binds
 * the views and wires both buttons to one listener, and setExchangeType fills the text and image
 * for the chosen card. Pressing exchange calls loadDefaultData; the request is built in onProcess
 * and its outcome handled in onGet or onFail. Success writes the returned coin balance to the card
 * service, closes the dialog and reports the new card counts to the ExchangeListener.
 */
package com.cyvorio.rc.modules.play;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.CardInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class ExchangeCardDialog extends BaseDialog {

    private TextView priceTitleText;
    private TextView totalCoinsText;
    private TextView mapNameText;
    private TextView descText;
    private ImageView cardImage;
    private TextView priceText;
    /**
     * Fetched from the activity's system services under a custom name and may be null, so every
     * use is guarded.
     */
    private StudyCardView cardService;
    /**
     * onProcess switches on this value, and switching on a null enum throws NullPointerException,
     * so setExchangeType must run before the exchange button is pressed.
     */
    private ExchangeCardType exchangeType;
    private ExchangeListener exchangeListener;

    public enum ExchangeCardType {
        EXCHANGE_ANSWER_CARD, EXCHANGE_TIPS_CARD
    }


    @Override
    public View onCreateView() {
        cardService = (StudyCardView) getActivityIn().getSystemService("com.cyvorio.card");
        FrameLayout dialogView = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_exchange_card, null);
        // Both buttons share clickListener, which tells them apart by view id.
        dialogView.findViewById(R.id.close_dialog_btn).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.exchange_btn).setOnClickListener(clickListener);
        mapNameText = (TextView) dialogView.findViewById(R.id.map_name_text);
        descText = (TextView) dialogView.findViewById(R.id.desc_text);
        cardImage = (ImageView) dialogView.findViewById(R.id.card_img);
        priceTitleText = (TextView) dialogView.findViewById(R.id.price_title_text);
        priceText = (TextView) dialogView.findViewById(R.id.price_text);
        totalCoinsText = (TextView) dialogView.findViewById(R.id.total_coins_count_text);
        return dialogView;
    }

    /**
     * Guarded because the price view exists only after onCreateView has run.
     */
    public void showPrice(int price) {
        if (priceText != null) {
            priceText.setText(price + "");
        }
    }

    /**
     * Keeps the card service's coin value and the on-screen total in step; either part is skipped
     * while it is not yet available.
     */
    public void updateCoins(int coins) {
        if (cardService != null) {
            cardService.setCardBonus(coins);
        }

        if (totalCoinsText != null) {
            totalCoinsText.setText("当前金币数：" + coins);
        }
    }

    /**
     * Must run after onCreateView, since it writes to the views without null checks.
     */
    public void setExchangeType(ExchangeCardType type) {
        exchangeType = type;
        switch (type) {
            case EXCHANGE_ANSWER_CARD:
                mapNameText.setText("兑换答案卡");
                descText.setText("可以查看答案和完整解答过程");
                cardImage.setImageResource(R.drawable.exchange_answer_card_img);
                priceTitleText.setText("答案卡：");
                break;
            case EXCHANGE_TIPS_CARD:
                mapNameText.setText("兑换提示卡");
                descText.setText("可以获得关卡线索，记得更多答题时间");
                cardImage.setImageResource(R.drawable.exchange_tips_card_img);
                priceTitleText.setText("提示卡：");
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_dialog_btn:
                    dismiss();
                    break;
                case R.id.exchange_btn:
                    loadDefaultData(UPDATE_TYPE_DEFAULT);
                    break;
            }
        }
    };



    @Override
    public DataResponse onProcess(int action, int updateType, Object... extra) {
        String url = null;
        switch (exchangeType) {
            case EXCHANGE_ANSWER_CARD:
                url = ApiUrls.getExchangeCardUrl(2);
                break;

            case EXCHANGE_TIPS_CARD:
                url = ApiUrls.getExchangeCardUrl(1);
                break;
        }

        RequestBuilder<CardInfo> requestBuilder = new RequestBuilder<>();
        return requestBuilder.get(url, new CardInfo(), -1);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... extra) {
        super.onGet(action, updateType, result, extra);
        if (result instanceof CardInfo) {
            CardInfo cardInfo = (CardInfo)result;
            if (cardService != null) {
                cardService.setCardBonus(cardInfo.coin);
            }
            dismiss();
            ToastUtil.showToast(getActivityIn(), "兑换成功");
            if (exchangeListener != null) {
                exchangeListener.onExchanged(cardInfo.answerCardNum, cardInfo.tipCardNum);
            }
        }
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... extra) {
        if (result.getRawResult().equals("20051")) {
            showContent();
            String errorInfo = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
            ToastUtil.showToast(getActivityIn(), errorInfo);
        } else {
            super.onFail(action, updateType, result, extra);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setExchangeListener(ExchangeListener listener) {
        exchangeListener = listener;
    }
}
