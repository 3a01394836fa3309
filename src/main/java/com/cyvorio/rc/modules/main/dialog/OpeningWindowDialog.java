/*
 * Shows an opening pop-up whose picture and destination come from an AppConfig.PopWindowInfo, and
 * sends a tap on the picture to a screen chosen by its windowSource. setWindowInfo stores the info
 * and loads its picture into bgImage, the view that onCreateView looks up. The picture and the
 * close button both dismiss the dialog, send stats and analytics keyed by the window id, and tell
 * the optional DialogDismissListener which of the two was used. The back key is consumed, so these
 * two controls are the way out.
 */
package com.cyvorio.rc.modules.main.dialog;

import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.cartoon.CartoonFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.living.LivingCourseDetailFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

/**
 * 开屏弹窗
 */
public class OpeningWindowDialog extends BaseDialog {
    private TextView goToSeeText;
    private ImageView bgImage;

    /**
     * Set through setWindowInfo, which ignores null, so an earlier value is kept if null is passed
     * later.
     */
    private AppConfig.PopWindowInfo windowInfo;

    /**
     * Optional; when set, it receives code 0 after a picture tap and code 1 after a close tap.
     */
    private DialogDismissListener listener;

    @Override
    public View onCreateView() {
        // The two views found here are held in fields, so bgImage is null until this method has
        // run.
        View view = View.inflate(getActivityIn(), R.layout.dialog_layout_specific, null);
        goToSeeText = (TextView) view.findViewById(R.id.go_to_see);
        bgImage = (ImageView) view.findViewById(R.id.bg_image);

        // The display stat "s01a" is sent only if the info was already set when the view is built.
        if (windowInfo != null) {
            HashMap<String, String> stats = new HashMap<String, String>();
            stats.put("windowID", "" + windowInfo.popWindowId);
            StatsReporter.sendStats("s01a", stats, false);
        }

        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("windowID", "" + windowInfo.popWindowId);
                AnalyticsUtils.trackEvent("b_openingwindow_intro", map);

                // The listener is told about the dismissal before navigation starts.
                if (listener != null) {
                    listener.onDismiss(OpeningWindowDialog.this, 0);
                }
                // TextUtils.equals also accepts null, so a missing windowSource falls through to
                // the web page branch at the end.
                if (TextUtils.equals(windowInfo.windowSource, "cartoon")) {
                    CartoonFragment fragment = BaseFragment.newFragment(getActivity(), CartoonFragment.class);
                    showFragment(fragment);

                } else if (TextUtils.equals(windowInfo.windowSource, "live")) {
                    StatsReporter.sendStats("s01b", null, false);
                    // For live windows the url field holds the course id rather than a web
                    // address.
                    String id = windowInfo.url;
                    Bundle arguments = new Bundle();
                    arguments.putString("living_task_course_id", id);
                    LivingCourseDetailFragment fragment = BaseFragment.newFragment(getActivity(), LivingCourseDetailFragment.class);
                    fragment.setArguments(arguments);
                    fragment.showFragment(fragment);
                } else if (TextUtils.equals(windowInfo.windowSource, "gradeReadMain")) {
                    GradedMainFragment fragment = BaseFragment.newFragment(getActivity(), GradedMainFragment.class);
                    showFragment(fragment);
                } else {
                    // Any other source, including null, opens url as a web page titled with
                    // popWindowName.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", windowInfo.popWindowName);
                    bundle.putString("weburl", windowInfo.url);
                    getUIFragmentHelper().openWebPage(bundle);
                }
            }
        });

        view.findViewById(R.id.close_block_des_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The close stat uses "s01b", the same key the live branch sends without a window
                // id.
                HashMap<String, String> stats = new HashMap<String, String>();
                stats.put("windowID", "" + windowInfo.popWindowId);
                StatsReporter.sendStats("s01b", stats, false);

                AnalyticsUtils.trackEventName("b_openingwindow_close");
                if (listener != null) {
                    listener.onDismiss(OpeningWindowDialog.this, 1);
                }

            }
        });

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    public void setListener(DialogDismissListener listener) {
        this.listener = listener;
    }

    public void setWindowInfo(AppConfig.PopWindowInfo info) {
        if (info != null) {
            this.windowInfo = info;

            // A null picture leaves whatever image bgImage already shows; otherwise wrong_bg is
            // passed to the loader along with the picture.
            if (this.windowInfo.pic != null) {
                ImageLoader.getInstance().loadImage(this.windowInfo.pic, bgImage, R.drawable.wrong_bg);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key, so the dialog cannot be dismissed that way.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
