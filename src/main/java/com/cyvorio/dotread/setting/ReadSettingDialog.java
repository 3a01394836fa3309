/*
 * Dialog that shows and edits three reading preferences kept in PrefsUtils: whether hot areas
 * show, whether translation shows, and an again count of 1, 2 or 3. onCreateImpl fetches the
 * analytics and log services, and onViewCreatedImpl binds the views and sets their selected state
 * from the stored values. All clickable views share one listener, which writes the preference
 * first and then updates the view to match it. The translate click uses the services fetched in
 * onCreateImpl, so that method must already have run. The hot-area toggle also posts a
 * HotAreaToggleEvent so that other code can react to the change.
 */
package com.cyvorio.dotread.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.base.service.log.LogService;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.core.DotReadConstants;
import com.cyvorio.dotread.model.HotAreaToggleEvent;
import com.cyvorio.rc.commons.service.Analytics;

import org.greenrobot.eventbus.EventBus;

public class ReadSettingDialog extends BaseDialog {

    private TextView introView;

    private ImageView hotAreaIcon;

    private ImageView translateIcon;

    private TextView againOneView;

    private TextView againTwoView;

    private TextView againThreeView;

    private LinearLayout closeLayout;

    private Analytics umengService;

    private LogService logService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The service is looked up by string name, and the cast assumes the registered object
        // implements Analytics.
        umengService = (Analytics) getSystemService("service_umeng");
        logService = (LogService) getSystemService("srv_log");;
    }

    @Override
    public View createContentView() {
        // The view is inflated with no parent, so the root's layout parameters are not resolved
        // here.
        return View.inflate(getActivityIn(), R.layout.layout_dotread_setting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // bindViews must run first, because restoreSettings calls setSelected on views that stay
        // null until bindViews assigns them.
        bindViews(view);
        restoreSettings();
    }

    /**
     * 恢复设置页状态
     */
    private void restoreSettings() {
        // Both toggles default to true when their key is absent, so with nothing stored both icons
        // start selected.
        hotAreaIcon.setSelected(PrefsUtils.getBoolean("pref_show_hot_area", true));
        translateIcon.setSelected(PrefsUtils.getBoolean("pref_show_translate", true));
        updateAgainNum();
    }

    /**
     * One listener serves six views and dispatches on view id. Each toggle reads the stored value,
     * stores its negation and shows that same negation, so the icon and the preference stay equal.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_show_hot_area) {
                // This default of true must match the one in restoreSettings; otherwise the first
                // tap would flip from a value the icon does not show.
                boolean b = PrefsUtils.getBoolean("pref_show_hot_area", true);
                PrefsUtils.putBoolean("pref_show_hot_area" , !b);
                hotAreaIcon.setSelected(!b);
                // The event carries no data, so subscribers must read the new state from the
                // preference, which is written just before this post.
                EventBus.getDefault().post(new HotAreaToggleEvent());
            } else if (id == R.id.iv_show_translate) {
                // 统计
                umengService.onEvent("dot_read_show_translate");
                // The event is logged with an empty label and null extras on every tap, before the
                // value is read, so it does not record whether translation was turned on or off.
                logService.logEvent(DotReadConstants.LOG_SHOW_TRANSLATE, "", null, null);

                boolean b = PrefsUtils.getBoolean("pref_show_translate", true);
                PrefsUtils.putBoolean("pref_show_translate" , !b);
                translateIcon.setSelected(!b);
            } else if (id == R.id.tv_again_num_one) {
                // The value is stored and then refreshed, because updateAgainNum reads it back
                // from the preferences instead of taking it as an argument.
                PrefsUtils.putInt("pref_again_num", 1);
                updateAgainNum();
            } else if (id == R.id.tv_again_num_two) {
                PrefsUtils.putInt("pref_again_num", 2);
                updateAgainNum();
            } else if (id == R.id.tv_again_num_three) {
                PrefsUtils.putInt("pref_again_num", 3);
                updateAgainNum();
            } else if (id == R.id.ll_close) {
                dismiss();
            }
        }
    };

    /**
     * Selects exactly one of the three again views from the stored count, which defaults to 1. A
     * stored value outside 1 to 3 matches no case and leaves all three selection states unchanged;
     * for example, 5 keeps whatever was selected before.
     */
    private void updateAgainNum() {
        int i = PrefsUtils.getInt("pref_again_num", 1);
        switch (i) {
            case 1 :
                againOneView.setSelected(true);
                againTwoView.setSelected(false);
                againThreeView.setSelected(false);
                break;
            case 2 :
                againOneView.setSelected(false);
                againTwoView.setSelected(true);
                againThreeView.setSelected(false);
                break;
            case 3 :
                againOneView.setSelected(false);
                againTwoView.setSelected(false);
                againThreeView.setSelected(true);
                break;
        }
    }

    private void bindViews(View view) {
        introView = (TextView) view.findViewById(R.id.tv_intr);
        // The introduction string is parsed as HTML, so markup in the resource shows as styled
        // text.
        introView.setText(Html.fromHtml(getString(R.string.setting_introduce)));

        hotAreaIcon = (ImageView) view.findViewById(R.id.iv_show_hot_area);
        translateIcon = (ImageView) view.findViewById(R.id.iv_show_translate);
        againOneView = (TextView) view.findViewById(R.id.tv_again_num_one);
        againTwoView = (TextView) view.findViewById(R.id.tv_again_num_two);
        againThreeView = (TextView) view.findViewById(R.id.tv_again_num_three);
        closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);

        // The intro text gets no listener, so only these six views reach clickListener.
        hotAreaIcon.setOnClickListener(clickListener);
        translateIcon.setOnClickListener(clickListener);
        againOneView.setOnClickListener(clickListener);
        againTwoView.setOnClickListener(clickListener);
        againThreeView.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
    }
}
