/*
 * Shows a dialog whose web view, with JavaScript turned on, loads the cheats page for one section.
 * After onCreateView, the caller sets sectionId and calls loadCheats, which puts sectionId into
 * the page URL as the sectionID parameter.
 */
package com.cyvorio.rc.modules.blockade.dialog;

import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.widget.HybirdWebView;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EsotericaDialog extends BaseDialog implements View.OnClickListener {

    public View view;
    private ImageView closeButton;
    private HybirdWebView webView;
    public String sectionId;

    @Override
    public View onCreateView() {
        view = View.inflate(getActivityIn(), R.layout.dialog_layout_esoterica, null);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        webView = (HybirdWebView) view.findViewById(R.id.content_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        return view;
    }

    /**
     * Must run after onCreateView, since webView is assigned there; sectionId is read at call
     * time, so it must be set first.
     */
    public void loadCheats(){
        String url = ApiUrls.buildUrl("page/SectionCheats.html", new NameValuePair[] {new
                BasicNameValuePair("sectionID", sectionId)});
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {

    }
}
