/*
 * Tracks a current value and a maximum, raises the value by a fixed step on a timer, and resyncs
 * it from the server, with all timed work on its own HandlerThread. Message 2 is the regeneration
 * tick and message 1 is the server sync. setBounds starts the tick and reset starts a sync, and
 * each handled message schedules the next one. Every change goes to the ProgressListenerSet: from
 * the calling thread in setBounds and setProgress, and from the handler thread in the message
 * cases.
 */
package com.cyvorio.rc.modules.blockade.cards;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.bean.ManualValueInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.NetworkUtils;
import com.cyvorio.rc.commons.core.events.ProgressListenerSet;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 体力同步管理
 */

public class ManualSyncScheduler implements ProgressView {

    //体力变化的监听集合
    private ProgressListenerSet syncStore = new ProgressListenerSet();
    //体力同步Handler
    private Handler syncHandler = null;
    //当前体力值
    private int currentValue = 0;
    //体力上限
    private int maxValue = 100;
    //固定步长
    private int step = 1;
    //时间间隔
    private int intervalMinutes = 5;

    public ManualSyncScheduler() {
        super();
        // The looper thread is started once per instance and handles every message posted to
        // syncHandler.
        HandlerThread syncThread = new HandlerThread("syncManualThread");
        syncThread.start();
        syncHandler = new Handler(syncThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleSyncMessage(msg);
            }
        };
    }

    @Override
    public void setBounds(int step, int intervalMinutes, int currentValue, int maxValue) {
        this.intervalMinutes = intervalMinutes;
        this.step = step;
        this.currentValue = currentValue;
        this.maxValue = maxValue;
        getListenerSet().notifyProgress(this.currentValue, this.maxValue);
        // Removing pending ticks first leaves a single regeneration timer; with the default 5
        // minutes the next tick fires after 5 * 60 * 1000 = 300000 ms.
        syncHandler.removeMessages(2);
        Message msg = syncHandler.obtainMessage(2);
        syncHandler.sendMessageDelayed(msg, this.intervalMinutes * 60 * 1000);
    }

    /**
     * 设置当前体力值
     */
    @Override
    public void setProgress(int value) {
        currentValue = value;
        getListenerSet().notifyProgress(currentValue, maxValue);
    }

    @Override
    public void reset() {
        // Drops queued ticks and pending syncs, then asks for an immediate sync; the tick timer
        // starts again only after that sync succeeds.
        if (syncHandler != null) {
            syncHandler.removeMessages(2);
            syncHandler.removeMessages(1);
            syncHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 获取当前体力值
     *
     * @return 体力值
     */
    @Override
    public int getProgress() {
        return currentValue;
    }

    /**
     * 体力上限值
     */
    @Override
    public int getMax() {
        return maxValue;
    }

    /**
     * @return 体力变化的监听集合
     */
    @Override
    public ProgressListenerSet getListenerSet() {
        return syncStore;
    }

    /**
     * Runs on the looper thread, so the network call in case 1 blocks that thread and holds back
     * any queued tick until it returns.
     */
    private void handleSyncMessage(Message msg) {
        switch (msg.what) {
            case 1:
                //从服务器同步体力，失败时30秒后重试
                if (NetworkUtils.isNetworkAvailable(BaseApp.getAppContext())) {
                    String url = ApiUrls.getManualUpdateUrl();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = ApiUrls.buildCommonParams();
                        jsonObject.put("transaction", "updateManual");
                        jsonObject.put("token", AppUtils.getUserName());
                    } catch (Exception e) {
                    }
                    List<NameValuePair> params = new ArrayList<>();
                    // If buildCommonParams throws, jsonObject stays null and an empty data value
                    // is sent; if a later put throws, the partly filled object is sent.
                    params.add(new NameValuePair("data", jsonObject != null ? jsonObject.toString() : ""));
                    ManualValueInfo valueInfo = new RequestBuilder<ManualValueInfo>().post(url, null, params, new ManualValueInfo());
                    if (valueInfo.isAvailable()) {
                        currentValue = valueInfo.manualValue;
                        maxValue = valueInfo.maxManualValue;
                        getListenerSet().notifyProgress(currentValue, maxValue);
                        // On success the server values replace the local ones and the tick timer
                        // restarts from now, so regeneration is counted from the sync.
                        syncHandler.removeMessages(2);
                        Message m = syncHandler.obtainMessage(2);
                        syncHandler.sendMessageDelayed(m, intervalMinutes * 60 * 1000);
                    } else {
                        // An unavailable result retries in 30000 ms, and any tick already queued
                        // still fires meanwhile.
                        Message m = syncHandler.obtainMessage(1);
                        syncHandler.sendMessageDelayed(m, 30 * 1000);
                    }
                } else {
                    syncHandler.sendEmptyMessageDelayed(1, 30 * 1000);
                }
                break;
            case 2:
                //按固定步长恢复体力，不超过上限
                if (currentValue < maxValue) {
                    currentValue += step;
                    if (currentValue > maxValue) {
                        currentValue = maxValue;
                    }
                }
                // Listeners are notified and the next tick is queued even at the maximum, so the
                // timer keeps firing once started.
                getListenerSet().notifyProgress(currentValue, maxValue);
                Message m = syncHandler.obtainMessage(2);
                syncHandler.sendMessageDelayed(m, intervalMinutes * 60 * 1000);
                break;
        }

    }

    @Override
    public void stop() {

    }

}
