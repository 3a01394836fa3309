/*
 * Shows the elapsed time for a section and opens that section's answer-analysis web page when the
 * action button is pressed. onCreateView builds the view, then updateResult sets the background,
 * the knowledge text and a minutes'seconds" time. sectionId must be set before the click, since it
 * becomes the sectionID query value of the page URL.
 */
package com.cyvorio.rc.modules.blockade.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.text.DecimalFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckResponseDialog extends BaseDialog implements View.OnClickListener {

    public View view;
    private TextView knowledgePoint;
    private ImageView closeButton;
    private TextView useTime;
    private TextView actionButton;
    public String sectionId;
    /**
     * Pads to at least two digits, so 5 becomes "05"; wider values are kept whole.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    @Override
    public View onCreateView() {
        view = View.inflate(getActivityIn(), R.layout.dialog_layout_check_response, null);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        knowledgePoint = (TextView) view.findViewById(R.id.knowledge_point);
        useTime = (TextView) view.findViewById(R.id.use_time);
        useTime.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string
                .video_explain_break_blockade_use_time), 3)));
        actionButton = (TextView) view.findViewById(R.id.action);
        actionButton.setOnClickListener(this);
        return view;
    }

    /**
     * Must follow onCreateView, which assigns the views written here; spendTime is in
     * milliseconds, as formatTime divides it by 1000.
     */
    public void updateResult(int background, String knowledge, int spendTime){
        view.setBackgroundResource(background);
        knowledgePoint.setText(knowledge);
        useTime.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string
                .video_explain_break_blockade_use_time), formatTime(spendTime))));
    }

    @Override
    public void onClick(View view) {
        // sectionId is passed as the sectionID parameter. The bundle adds the page title, a sound
        // path and title bar style 1 before the UI helper opens the page, and the dialog then
        // closes.
        String url = ApiUrls.buildUrl("page/QuestionMyAnswer.html", new NameValuePair[] {new
                BasicNameValuePair("sectionID", sectionId)});
        Bundle bundle = new Bundle();
        bundle.putString("title", "作答解析");
        bundle.putString("weburl", url);
        bundle.putString("song", "music/look_analysis.mp3");
        bundle.putInt("args_title_bar_style", 1);
        getUIFragmentHelper().openWebPage(bundle);
        dismiss();
    }

    private String formatTime(int time) {
        // Milliseconds are cut to whole seconds and then split into minutes and seconds, so 125500
        // gives 125 s, shown as 02'05". Minutes are not wrapped, so 6000000 shows 100'00".
        int second = time / 1000 % 60;
        int minute = time / 1000 / 60;
        return timeFormat.format(minute) + "'" + timeFormat.format(second) + "\"";
    }
}
