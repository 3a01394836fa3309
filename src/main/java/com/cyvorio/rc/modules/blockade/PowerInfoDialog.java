/*
 * Shows the player's current power and power-card stock in a sized popup and lets them spend a
 * card to refill. On creation it looks up the power and card managers and the online config
 * service, registers a config listener, builds the views, fills them through refreshViews and
 * applies the VIP tip. Tapping the spend button starts the dialog's load cycle: onProcess posts
 * the card-use request and, when the reply is available, copies the new card count and power value
 * into the two managers. onGet then redraws from those managers. configListener stays registered
 * until onDestroyViewImpl removes it.
 */
package com.cyvorio.rc.modules.blockade;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.PowerCardInfo;
import com.cyvorio.rc.base.config.ConfigChangeListener;
import com.cyvorio.rc.base.config.OnlineConfigService;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.line.VLineView;
import com.cyvorio.rc.widgets.power.LowPowerIndicatorView;
import com.cyvorio.rc.widgets.power.PowerIndicatorView;

/**
 * 体力卡/体力值作显示
 */
public class PowerInfoDialog extends BaseDialog {

    /**
     * Only one of the two indicators is visible at a time; both are always given the same progress
     * and max values.
     */
    private PowerIndicatorView powerIndicator;
    private LowPowerIndicatorView lowPowerIndicator;

    private View withCardPanel;
    private View noCardPanel;
    private TextView cardCountText;

    private ProgressView powerManager;
    private StudyCardView cardManager;

    /**
     * Null until the first onProcess call, so the first refreshViews leaves the indicator choice
     * to setLowPowerMode.
     */
    private PowerCardInfo powerStatus;

    /**
     * Power at or above this value shows the normal indicator and below it the low one;
     * setThreshold can change it.
     */
    private int threshold = 5;

    private boolean lowPowerMode = false;

    private VLineView withCardLine;
    private VLineView noCardLine;

    private OnlineConfigService configService;

    private TextView vipTipsText;

    /**
     * Queues updateVipTips through ThreadUtils with no delay rather than running it inside the
     * config callback.
     */
    private ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public void onChanged() {
            Logger.d(PowerInfoDialog.class.getName(), "config change");
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVipTips();
                }
            }, 0);
        }
    };

    @Override
    public View onCreateView() {
        // The managers fetched here are read by refreshViews and written by onProcess, so they
        // must be set before either runs.
        powerManager = (ProgressView) getActivityIn().getSystemService("com.cyvorio.wb_manual");
        cardManager = (StudyCardView) getActivityIn().getSystemService("com.cyvorio.card");
        configService = (OnlineConfigService) getSystemService("service_config");
        // The listener is added here and removed in onDestroyViewImpl.
        configService.getListeners().addListener(configListener);
        View layout = View.inflate(getActivityIn(), R.layout.dialog_power_info, null);
        // Worked example: on a 1080 px wide screen where 35 dp is 105 px, the width is 1080 − 210
        // = 870 and the height is 870 × 429 / 528 = 706 px.
        int margin = DensityUtils.dip2px(35f);
        int layoutWidth = DensityUtils.getScreenWidth(getActivityIn()) - margin * 2;
        int layoutHeight = layoutWidth * 429 / 528;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.findViewById(R.id.power_info_panel).getLayoutParams();
        params.height = layoutHeight;
        params.width = layoutWidth;
        powerIndicator = (PowerIndicatorView) layout.findViewById(R.id.power_info_indicator);
        lowPowerIndicator = (LowPowerIndicatorView) layout.findViewById(R.id.power_info_indicator_low);
        withCardPanel = layout.findViewById(R.id.power_info_withcard);
        noCardPanel = layout.findViewById(R.id.power_info_nocard);
        withCardLine = (VLineView) layout.findViewById(R.id.power_info_withcard_line);
        noCardLine = (VLineView) layout.findViewById(R.id.power_info_nocard_line);
        withCardLine.setLineColor(0xFFF9B236);
        noCardLine.setLineColor(0x66FEC447);
        cardCountText = (TextView) layout.findViewById(R.id.power_info_cardcnt);
        layout.findViewById(R.id.power_info_costcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onProcess ignores the type argument and always posts the card-use request.
                loadDefaultData(2);
            }
        });
        noCardPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-card panel only shows a toast saying no power card is
                // available.
                ToastUtil.showToast(getActivityIn(), "没有体力卡可用");
            }
        });
        ((TextView) layout.findViewById(R.id.power_info_hint)).setText(Html.fromHtml("每5分钟恢复 <b>1</b> 点体力"));

        vipTipsText = (TextView) layout.findViewById(R.id.power_info_vip_tips);
        vipTipsText.getPaint().setAntiAlias(true);
        vipTipsText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsUtils.trackEventName("b_vip_entrance_3");
                // Dismisses first, then opens the VIP center page; SafeClickListener wraps the tap
                // handling.
                dismiss();
                VipCenterFragment fragment = BaseFragment.newFragment(getActivityIn(), VipCenterFragment.class);
                showFragment(fragment);
            }
        });
        refreshViews();
        // When no config is loaded yet, this asks for one; the tip keeps its layout default until
        // configListener fires.
        if (configService.getConfig() != null) {
            updateVipTips();
        } else {
            configService.loadConfig();
        }
        return layout;
    }

    /**
     * Uses the indicator views, so it must be called after onCreateView has assigned them, or it
     * throws NullPointerException.
     */
    public void setLowPowerMode(boolean lowPowerMode) {
        this.lowPowerMode = lowPowerMode;
        if (lowPowerMode) {
            lowPowerIndicator.setVisibility(View.VISIBLE);
            powerIndicator.setVisibility(View.GONE);
        } else {
            lowPowerIndicator.setVisibility(View.GONE);
            powerIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void refreshViews() {
        if (powerStatus != null) {
            // With the default threshold of 5, a manualValue of 4 shows the low indicator and 5
            // shows the normal one.
            if (powerStatus.manualValue >= threshold) {
                lowPowerIndicator.setVisibility(View.GONE);
                powerIndicator.setVisibility(View.VISIBLE);
            } else {
                lowPowerIndicator.setVisibility(View.VISIBLE);
                powerIndicator.setVisibility(View.GONE);
            }
        }
        // A count of zero or less shows the no-card panel, whose tap only raises a toast.
        if (cardManager.getStudyCards() > 0) {
            withCardPanel.setVisibility(View.VISIBLE);
            noCardPanel.setVisibility(View.GONE);
            cardCountText.setText("剩余" + cardManager.getStudyCards() + "张");
        } else {
            withCardPanel.setVisibility(View.GONE);
            noCardPanel.setVisibility(View.VISIBLE);
        }
        powerIndicator.setPowerValue(powerManager.getProgress(), powerManager.getMax());
        lowPowerIndicator.setPowerValue(powerManager.getProgress(), powerManager.getMax());
    }

    @Override
    public void onDestroyViewImpl() {
        // configService is only set in onCreateView, so this check guards a view that was never
        // created.
        if (configService != null) {
            configService.getListeners().removeListener(configListener);
        }
        super.onDestroyViewImpl();
    }

    @Override
    public void onPreAction(int type, int what) {
        super.onPreAction(type, what);
    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {
        String url = ApiUrls.getPowerCardUseUrl();
        DataResponse dataResult = new RequestBuilder<>().post(url, null, ApiUrls.getPowerCardUseParams(), new PowerCardInfo());
        
        // powerStatus is kept even when the reply is not available, so refreshViews still reads
        // its manualValue.
        powerStatus = (PowerCardInfo) dataResult;
        // The managers are updated only for an available reply; onGet's refreshViews then reads
        // these new values.
        if (powerStatus.isAvailable()) {
            if (cardManager != null) cardManager.setStudyCards(powerStatus.powerCard);
            if (powerManager != null) powerManager.setProgress(powerStatus.manualValue);
        }
        return powerStatus;
    }

    @Override
    public void onGet(int type, int what, DataResponse dataResult, Object... params) {
        super.onGet(type, what, dataResult);
        refreshViews();
    }

    @Override
    public void onFail(int type, int what, DataResponse dataResult, Object... params) {
        super.onFail(type, what, dataResult);
        // On failure, the regular content is shown again and the views keep their old values.
        showContent();
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    private void updateVipTips() {
        Logger.d(PowerInfoDialog.class.getName(), "get Vip");
        // vipStatus decides the tip: "1" hides it, while "0", an empty value or no config at all
        // shows it.
        if (configService.hasConfig()) {
            if (!TextUtils.isEmpty(configService.getString("vipStatus"))) {
                int vip = NumberUtils.parseInt(configService.getString("vipStatus"));
                Logger.d(PowerInfoDialog.class.getName(), "" + vip);
                if (vip > 0) {
                    vipTipsText.setVisibility(View.GONE);
                } else {
                    vipTipsText.setVisibility(View.VISIBLE);
                }
            } else {
                vipTipsText.setVisibility(View.VISIBLE);
            }
        } else {
            vipTipsText.setVisibility(View.VISIBLE);
        }

        // The per-user pure-mode preference is checked last, so it hides the tip whatever
        // vipStatus said.
        if(PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)){
            vipTipsText.setVisibility(View.GONE);
        }
    }
}
