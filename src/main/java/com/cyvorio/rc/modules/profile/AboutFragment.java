/*
 * Shows the app version and a locally stored template version, opens the phone dialer with a
 * support number, and lets the user start a template update check. The fragment gets an
 * UpdateService in onCreateImpl. It registers a progress callback with that service once the view
 * exists and removes it in onDestroyViewImpl. Between those two points, each update progress event
 * re-reads the template version from preferences and redraws it on the UI thread.
 */
package com.cyvorio.rc.modules.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.commons.core.update.ProgressCallback;
import com.cyvorio.rc.commons.core.update.UpdateService;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class AboutFragment extends BaseFragment<MainNavigationFragment> {
    private View phoneView;
    private TextView versionText;
    private View templateVersionLayout;
    private TextView templateVersionText;

    private UpdateService updateService;
    /**
     * The type and state values are ignored. Each event just re-reads the stored template version,
     * so the label shows whatever was last saved. The text update is posted to the UI thread
     * because TextView changes must happen there.
     */
    private ProgressCallback updateListener = new ProgressCallback() {
        @Override
        public void onProgress(int type, int state, ProgressCallback _this) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    templateVersionText.setText("V" + PrefsUtils.getString("template_version_local", ""));
                }
            });
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Looked up by a string key and cast. onCreateViewImpl and onDestroyViewImpl both rely on
        // this field being set here first.
        updateService = (UpdateService) getSystemService("com.cyvorio.wb_update");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("关于乐学星");
        View rootView = View.inflate(getActivity(), R.layout.layout_about, null);
        versionText = (TextView) rootView.findViewById(R.id.about_version);
        versionText.setText("V" + AccountManager.getVersionName(getActivity()));
        phoneView = rootView.findViewById(R.id.about_phone);
        phoneView.setOnClickListener(clickListener);
        View panelView = rootView.findViewById(R.id.about_panel);
        panelView.setOnClickListener(clickListener);

        templateVersionLayout = rootView.findViewById(R.id.template_version_layout);
        templateVersionLayout.setOnClickListener(clickListener);
        templateVersionText = (TextView) rootView.findViewById(R.id.template_version);
        // An absent preference yields an empty string, so the label then reads just "V".
        templateVersionText.setText("V" + PrefsUtils.getString("template_version_local", ""));
        // Paired with the removal in onDestroyViewImpl, so callbacks stop writing to this label
        // once the view is torn down.
        updateService.getUpdateListeners().add(updateListener);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        updateService.getUpdateListeners().remove(updateListener);
    }

    private int counter = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_phone:
                    String number = getString(R.string.about_phone);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    startActivity(intent);
                    break;
                case R.id.template_version_layout:
                    // A false result shows a toast; a true result shows nothing from this handler.
                    if (!AppUtils.checkQuestionBankUpdate(getActivity(), 2)) {
                        ToastUtil.showToast(getActivity(), "当前模板是最新的");
                    }
                    break;
            }
        }
    };
}
