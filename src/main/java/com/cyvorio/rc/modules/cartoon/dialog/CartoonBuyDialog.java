/*
 * Shows a dialog that offers one cartoon in exchange for cards. onCreateView builds the views and
 * gets the card service. bindCartoon fills the title, description, card price and cover, and keeps
 * the cartoon. The confirm button compares the card balance with the cartoon's priceCard. If the
 * balance covers it, confirm calls loadDefaultData(2) and logs an analytics event; onProcess posts
 * the exchange request for the kept cartoon, and onGet tells the friend fragments and closes the
 * dialog. Otherwise the dialog closes and CartoonNotEnoughCardDialog opens.
 */
package com.cyvorio.rc.modules.cartoon.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.CartoonList;
import com.cyvorio.rc.base.bean.FilePathInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.cartoon.CartoonFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CartoonBuyDialog extends BaseDialog {

    private View closeButton;

    private ImageView coverView;

    private TextView titleView;

    private TextView descView;

    private View costPanel;

    private TextView costCountView;

    private View noCardPanel;

    private TextView confirmButton;

    /**
     * Set only by bindCartoon; while it is null the confirm button does nothing.
     */
    private CartoonList.Cartoon cartoonItem;

    private StudyCardView cardService;

    @Override
    public View onCreateView() {
        // cardService is assigned only here, and bindCartoon reads the card balance through it, so
        // bindCartoon must run after onCreateView.
        cardService = (StudyCardView) App.getAppContext().getSystemService("com.cyvorio.card");
        View view = View.inflate(getActivityIn(), R.layout.dialog_cartoon_buy_cartoon, null);
        closeButton = view.findViewById(R.id.cartoon_bug_close);
        coverView = (ImageView) view.findViewById(R.id.cartoon_buy_cover);
        titleView = (TextView) view.findViewById(R.id.cartoon_bug_title);
        descView = (TextView) view.findViewById(R.id.cartoon_bug_desc);
        costPanel = view.findViewById(R.id.cartoon_bug_costpanel);
        costCountView = (TextView) view.findViewById(R.id.cartoon_bug_costcnt);
        noCardPanel = view.findViewById(R.id.cartoon_bug_nocard);
        confirmButton = (TextView) view.findViewById(R.id.cartoon_bug_confirm);
        confirmButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        // The placeholder stays uncropped until bindCartoon loads a real cover, which sets the
        // scale type again in onLoadComplete.
        coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.getInstance().loadImage("", new RoundedImageDisplayer(coverView,
                DensityUtils.dip2px(5.0F)), R.drawable.cartoon_default, null);
        refreshCardCount(cardService.getCardBonus());
        return view;
    }

    private void refreshCardCount(int count) {

    }

    /**
     * Null is ignored and keeps any earlier cartoon. The title view shows episodeName and the
     * description view shows title. The cost text is the label followed by priceCard, so a price
     * of 2 shows the label and then 2.
     */
    public void bindCartoon(CartoonList.Cartoon cartoon) {
        if (cartoon == null) return;
        cartoonItem = cartoon;
        if (costCountView != null) {
            costCountView.setText("漫画卡×" + cartoon.priceCard);
        }
        if (titleView != null) {
            titleView.setText(cartoon.episodeName);
        }
        if (descView != null) {
            descView.setText(cartoon.title);
        }
        refreshCardCount(cardService.getCardBonus());
        // The second argument is 5 dp converted to pixels, the same radius onCreateView gets from
        // DensityUtils.
        ImageLoader.getInstance().loadImage(cartoon.cover, new RoundedImageDisplayer(coverView,
                Units.ONE_DP * 5), R.drawable.cartoon_default, new ImageLoadListener() {
            @Override
            public void onProgressUpdate(String imgUrl, View view, int progress, int max) {

            }

            @Override
            public void onLoadComplete(String imgUrl, Bitmap bitmap, Object extras) {
                // A loaded cover is cropped to fill the view; when no bitmap arrives, the default
                // drawable stays uncropped.
                if (bitmap != null)
                    coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                else
                    coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        });
    }

    @Override
    public DataResponse onProcess(int action, int type, Object... ps) {
        String url = ApiUrls.getExchangeCartoonUrl();
        JSONObject jsonObject = null;
        try {
            jsonObject = ApiUrls.buildCommonParams();
            jsonObject.put("transaction", "exchangeCartoon");
            jsonObject.put("token", AppUtils.getToken());
            jsonObject.put("cartoonId", cartoonItem.cartoonId);
        } catch (Exception e) {
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("data", jsonObject != null ? jsonObject.toString() : ""));
        RequestBuilder<FilePathInfo> requestBuilder = new RequestBuilder<FilePathInfo>();
        FilePathInfo info = requestBuilder.post(url, null, params, new FilePathInfo());
        return info;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cartoon_bug_confirm:
                    if (cartoonItem != null) {
                        // The balance may equal the price. With 3 cards and a price of 3 the
                        // exchange is requested; with 2 cards this dialog closes and the
                        // not-enough dialog opens instead.
                        if (cardService.getCardBonus() >= cartoonItem.priceCard) {
                            loadDefaultData(2);
                            AnalyticsUtils.trackEventName("b_exchange_cartoon");
                        } else {
                            dismiss();
                            BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), CartoonNotEnoughCardDialog.class, 35);
                            dialog.show(null);
                        }
                    }
                    break;
                case R.id.cartoon_bug_close:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void onGet(int action, int type, DataResponse result, Object... params) {
        // The extra params are not passed on to the base class.
        super.onGet(action, type, result);
        // the cartoon page (its friend) shows the cartoon bought and the cards left
        notifyFriendsDataChange(new Bundle());
        dismiss();
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{CartoonFragment.class};
    }
}
