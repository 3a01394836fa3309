/*
 * Walks the user through seven guide images in one ImageView, one tap per image, and closes after
 * the last one. The first display and every tap both go through showCurrentStep, which reports the
 * step and then picks the image. A preference flag is stored when the view is created, and the
 * optional OnFinishListener is called before the base finish runs.
 */
package com.cyvorio.rc.modules.playnative.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class DegenerationGuideFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.id_guide_pic)
    ImageView guideImage;
    /**
     * 1-based index of the image on screen; 1 to 7 select an image, and any higher value ends the
     * guide.
     */
    private int step = 1;
    private OnFinishListener finishListener;

    @SuppressWarnings("rawtypes")
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_degeneration_question_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        showCurrentStep();
        // Each tap advances one step; the tap on the seventh image moves step to 8, which falls to
        // the default branch and finishes.
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step++;
                showCurrentStep();
            }
        });
        // Stored when the guide is first shown, so the flag is set even if the images are never
        // tapped through to the end.
        PrefsUtils.putBoolean("degeneration_guide_show", true);
    }

    private void showCurrentStep() {
        // The step is reported zero-based before it is shown: the first image sends 0, and the tap
        // past the seventh sends 7 just before finishing.
        reportStep(step - 1);
        switch (step) {
            case 1:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_1);
                break;
            case 2:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_2);
                break;
            case 3:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_3);
                break;
            case 4:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_4);
                break;
            case 5:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_5);
                break;
            case 6:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_6);
                break;
            case 7:
                guideImage.setImageResource(R.drawable.ic_degeneration_guide_7);
                break;
            default:
                finish();
        }
    }

    @Override
    public void finish() {
        // The listener is optional and is told before the base finish.
        if (finishListener != null) {
            finishListener.onFinish();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            // Back is consumed without calling super, so the walkthrough is ended by tapping
            // through it rather than by the back key.
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private void reportStep(int stepIndex) {
        HashMap<String, String> map = new HashMap<>();
        // A fresh one-entry map is built per call, with the index as a string, e.g. step 3 sends
        // "2".
        map.put("guidetuoshi", stepIndex + "");
        StatsReporter.sendStats("1248", map, true);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
