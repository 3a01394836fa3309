/*
 * A dialog for buying a quantity of one prop with coins. The caller must set toolData, toolIndex
 * and an optional ResultListener before the view is created. The +/- buttons change count, and
 * refreshState redraws the total cost and enables or disables buttons. OK either stops when coins
 * are short or posts the exchange. onGet applies the purchase to the local data, pushes the new
 * coin total to the card service and reports the result. The dialog finishes after every outcome
 * of OK.
 */
package com.cyvorio.rc.modules.idiom.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.PhraseUserInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

/**
 * 道具兑换
 *
 */

public class ToolExchangeDialog extends BaseDialog {

    @AttachViewId(com.cyvorio.dotread.R.id.btn_close)
    private Button closeButton;

    @AttachViewId(R.id.iv_icon)
    private ImageView iconView;

    @AttachViewId(R.id.tv_title)
    private TextView titleView;

    @AttachViewId(R.id.tv_subTitle)
    private TextView subTitleView;

    @AttachViewId(R.id.btn_idiom_add)
    private Button addButton;

    @AttachViewId(R.id.btn_idiom_remove)
    private Button removeButton;

    @AttachViewId(R.id.tv_cost)
    private TextView costView;

    @AttachViewId(R.id.tv_idiom_tools_count)
    private TextView countView;

    @AttachViewId(R.id.btn_ok)
    private Button okButton;

    /**
     * Starts at 1 and stays at least 1 through the UI, because refreshState disables the remove
     * button when count is 1.
     */
    private int count = 1;

    /**
     * onViewCreatedImpl, refreshState, the click handler and onProcess all read userProps at
     * toolIndex, so both fields must be valid before the view is created.
     */
    public PhraseUserInfo toolData;

    public int toolIndex;

    private ResultListener resultListener;

    private StudyCardView cardService;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    int count = ToolExchangeDialog.this.count;
                    // For example, with cost 5, count 3 and 10 coins, 15 > 10, so a toast reports
                    // insufficient coins and the dialog finishes without sending a request.
                    if (toolData.userProps.get(toolIndex).cost*count > toolData.userCoins) {
                        if (getActivityIn()!=null){
                            ToastUtil.showToast(getActivityIn(),"金币不足");
                        }
                        finish();
                    }else {
                        exchange();
                    }
                    break;
                case com.cyvorio.dotread.R.id.btn_close:
                    dismiss();
                    break;
                case R.id.btn_idiom_remove:
                    decreaseCount();
                    break;
                case R.id.btn_idiom_add:
                    increaseCount();
                    break;
            }
        }
    };

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_idiom_exchange_tools, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The card service is looked up by a custom name and cast; onGet uses it to store the new
        // coin total.
        cardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        closeButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        titleView.setText(toolData.userProps.get(toolIndex).name+"");
        subTitleView.setText(toolData.userProps.get(toolIndex).additional+"");
        // Only indexes 0–2 have large icons; any other index keeps the layout's default image.
        switch (toolIndex) {
            case 0:
                iconView.setImageResource(R.drawable.idiom_tools_1_big);
                break;
            case 1:
                iconView.setImageResource(R.drawable.idiom_tools_2_big);
                break;
            case 2:
                iconView.setImageResource(R.drawable.idiom_tools_3_big);
                break;
        }

        refreshState();
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void increaseCount() {
        // The count is pre-incremented before it is displayed, so the view shows the new value.
        countView.setText(++count + "");
        refreshState();
    }


    private void decreaseCount() {
        countView.setText(--count + "");
        refreshState();
    }

    private void exchange() {
        // The base-class load is started here; the request itself is built in onProcess.
        loadDefaultData(2);
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        super.onPreAction(actionType, loadType);
        // Makes the loading view's background fully transparent, so the dialog stays visible while
        // the request runs.
        getLoadingView().setBackgroundColor(0x00000000);
    }

    @Override
    public DataResponse onProcess(int actionType, int loadType, Object... params) {
        // The prop id and count go in the URL, and the form pair list is sent empty.
        String url = ApiUrls.getExchangeToolsUrl(toolData.userProps.get(toolIndex).id, count);
        ArrayList<NameValuePair> pairs = new ArrayList<>();
       return new RequestBuilder<>().post(url, null, pairs,new DataResponse());
    }

    @Override
    public void onGet(int actionType, int loadType, DataResponse dataResponse, Object... params) {
        super.onGet(actionType, loadType, dataResponse, params);
        // On success the local owned count and coins are updated by price × count, e.g. price 5,
        // count 3 gives +3 items and -15 coins.
        if (dataResponse.isAvailable()) {
            toolData.userProps.get(toolIndex).amount += count;
            toolData.userCoins -= toolData.userProps.get(toolIndex).cost * count;
            cardService.setCardBonus(toolData.userCoins);
            if (resultListener != null) {
                resultListener.onResult(true);
            }
        } else if (resultListener != null) {
            resultListener.onResult(false);
        }
        // The dialog closes after both success and an unavailable response.
        finish();
    }

    @Override
    public void onFail(int actionType, int loadType, DataResponse dataResponse, Object... params) {
        super.onFail(actionType, loadType, dataResponse, params);
        if (resultListener!=null){
            resultListener.onResult(false);
        }
        // Restores the content view from the loading state before finishing.
        showContent();
        finish();
    }
    private void refreshState() {
        int count = this.count;
        // For example, with cost 5 and 12 coins: count 2 gives 10 and add stays enabled; count 3
        // gives 15 > 12 and add is disabled. OK stays enabled in both cases, and its handler does
        // the coin check.
        int cost = toolData.userProps.get(toolIndex).cost * count;
        costView.setText(cost + "");
        if (cost > toolData.userCoins) {
            addButton.setEnabled(false);
            okButton.setEnabled(true);
        } else {
            addButton.setEnabled(true);
            okButton.setEnabled(true);
        }
        if (this.count == 1) {
            removeButton.setEnabled(false);
        } else {
            removeButton.setEnabled(true);
        }
    }

    /**
     * success is true only when the exchange response was available and the local counts were
     * updated.
     */
    public interface ResultListener {
        void onResult(boolean success);
    }
}
