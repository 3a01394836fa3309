/*
 * Shows a dialog with time-limit and power-cost tips that leads into playing a homework section.
 * The caller sets sectionId and lastSection and may call updateBackgroundAndTitle once
 * onCreateView has built the view. Pressing the action button opens PlaySceneFragment with those
 * values, but only if the UI helper reports enough energy; the dialog is dismissed either way.
 * Requests of type 10 post to the power-card URL and push the returned values into two services
 * looked up from the activity, and their return shows a fading icon.
 */
package com.cyvorio.rc.modules.blockade.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.PowerCardInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.student.pk.R;

public class BreakBlockadeDialog extends BaseDialog implements View.OnClickListener {

    public View view;
    private TextView knowledgePoint;
    private ImageView closeButton;
    private TextView timeLimit;
    private TextView consumePower;
    private TextView actionButton;
    /**
     * Public so the caller can set it before the click; it is copied into the play-scene
     * arguments, null included.
     */
    public  String  sectionId;
    /**
     * Defaults to false and reaches the play scene as bundle_args_last_section.
     */
    public boolean lastSection = false;
    private StudyCardView cardManager;
    private ProgressView manualManager;

    @Override
    public View onCreateView() {
        // Both services are fetched from the activity by custom names; onProcess checks each for
        // null before use.
        cardManager = (StudyCardView) getActivityIn().getSystemService
                ("com.cyvorio.card");
        manualManager = (ProgressView) getActivityIn().getSystemService("com.cyvorio.wb_manual");
        view = View.inflate(getActivityIn(), R.layout.dialog_layout_break_blockade, null);
        knowledgePoint = (TextView) view.findViewById(R.id.knowledge_point);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        timeLimit = (TextView) view.findViewById(R.id.time_limit);
        // Each tip string goes through String.format with no arguments, so "%%" becomes "%".
        // Html.fromHtml then renders any markup in the resource text as styled text.
        timeLimit.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string
                        .video_explain_break_blockade_time_tips))));

        consumePower = (TextView) view.findViewById(R.id.consume_power);
        consumePower.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string
                .video_explain_break_blockade_power_tips))));
        actionButton = (TextView) view.findViewById(R.id.action);
        actionButton.setOnClickListener(this);
        return view;
    }

    /**
     * Must follow onCreateView, since view and knowledgePoint are only assigned there.
     */
    public void updateBackgroundAndTitle(int background, String title){
        view.setBackgroundResource(background);
        knowledgePoint.setText(title);
    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {
        DataResponse response = null;
        // Only type 10 is handled here; every other type goes to the base dialog.
        if (type == 10){
            String url = ApiUrls.getPowerCardUseUrl();
            // The post result is cast to PowerCardInfo, and the powerCard and manualValue fields
            // reach the services only when isAvailable returns true.
            response = new RequestBuilder<PowerCardInfo>().
                    post(url, null, ApiUrls.getPowerCardUseParams(), new PowerCardInfo());
            if(((PowerCardInfo)response).isAvailable()){
                if (cardManager != null) {
                    cardManager.setStudyCards(((PowerCardInfo)response).powerCard);
                }
                if (manualManager != null) {
                    manualManager.setProgress(((PowerCardInfo)response).manualValue);
                }
            }
        }else {
            response = super.onProcess(type, what, params);
        }
        return response;
    }

    @Override
    public void onGet(int type, int what, DataResponse response, Object... params) {
        super.onGet(type, what, response, params);
        // Runs for type 10 whether or not the response was available. After the base handling, a
        // new ImageView with the manual-added icon is handed to fadeOutAndRemove.
        if (type == 10){
            ImageView imageView = new ImageView(this.getActivity());
            imageView.setImageResource(R.drawable.icon_manual_added);
            getUIFragmentHelper().fadeOutAndRemove(imageView);
        }
    }

    @Override
    public void onClick(View view) {
        // Without enough energy the dialog just closes. With enough, the play-scene arguments are
        // built, the fragment is shown and then the dialog closes.
        if(getUIFragmentHelper().hasEnoughEnergy()){
            Bundle bundle = new Bundle();
            // Scene 4, the homework origin tag, the section id and the last-section flag are the
            // argument keys PlaySceneFragment receives.
            bundle.putInt("bundle_args_scene", 4);
            bundle.putString("bundle_args_from", "params_from_homework");
            bundle.putString("bundle_args_sectionId", sectionId);
            bundle.putBoolean("bundle_args_last_section", lastSection);
            PlaySceneFragment fragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
            dismiss();
        }else{
            dismiss();
        }
    }
}
