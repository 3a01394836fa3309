/*
 * Shows a web page about one question in a dialog with an icon, and calls back an ExchangeListener
 * when the dialog finishes. After onCreateView, loadContent picks the icon and page from a type.
 * finish then calls the listener set through setCallback with (0, 0).
 */
package com.cyvorio.rc.modules.blockade.dialog;

import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.widget.HybirdWebView;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.play.ExchangeListener;
import com.cyvorio.rc.student.pk.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PromptDialog extends BaseDialog {
    private ExchangeListener callback;
    private ImageView iconView;
    private HybirdWebView webView;
    private ImageView closeButton;

    /**
     * 创建视图
     */
    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_prompt_content, null);
        iconView = (ImageView) view.findViewById(R.id.iv_dialog_icon);
        webView = (HybirdWebView) view.findViewById(R.id.content_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        closeButton = (ImageView) view.findViewById(R.id.iv_close_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dismiss();
            }
        });
        return view;
    }

    /**
     * The listener runs after the base finish, and only when one has been set.
     */
    @Override
    public void finish() {
        super.finish();
        if (callback != null) {
            callback.onExchanged(0, 0);
        }
    }

    /**
     * Must run after onCreateView. Type 1 loads the question analysis page with the prompt icon,
     * and type 2 the question detail page with the answer icon; both pass questionId as
     * questionID. Any other type leaves the icon as it was and calls loadUrl with an empty string.
     */
    public void loadContent(int type, String questionId){
        String url = "";
        if(type == 1){
            iconView.setImageResource(R.drawable.dialog_prompt_icon);
            url = ApiUrls.buildUrl("page/QuestionDetailAnalyze.html", new NameValuePair[] {new BasicNameValuePair("questionID", questionId)});
        }else if(type == 2){
            iconView.setImageResource(R.drawable.dialog_anwer_icon);
            url = ApiUrls.buildUrl("page/QuestionDetail.html", new NameValuePair[] {new BasicNameValuePair("questionID", questionId)});
        }
        webView.loadUrl(url);
    }

    public void setCallback(ExchangeListener listener) {
        callback = listener;
    }
}
