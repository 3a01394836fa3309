/*
 * Turns connectivity-change broadcasts into a coarse network state and passes it to a single
 * registered listener. onReceive asks ConnectivityManager for the active network. It reports
 * MOBILE or WIFI when that network is connected or connecting, and UNKNOWN when there is no active
 * network. The listener lives in one field set through setOnNetworkChangeListener, so broadcasts
 * that arrive before it is set are only logged.
 */
package com.lanvatia.cube.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * onReceive compares against this action and ignores broadcasts with any other action.
     */
    public static final String CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
    private static final String TAG = "ConnectivityReceiver";

    /**
     * Holds one listener: a later set call replaces the earlier one, and null turns callbacks off.
     */
    private OnNetworkChangeListener onNetworkChangeListener;

    /**
     * UNKNOWN is sent only when there is no active network, not for unrecognised network types.
     */
    public enum NetState {
        WIFI,
        MOBILE,
        UNKNOWN;
    }

    public interface OnNetworkChangeListener {
        public void onNetwork(NetState type);
    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
        this.onNetworkChangeListener = listener;
    }

    public @Override
    void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive context->" + context
                + " intent->" + intent);
        if (CONNECTIVITY_CHANGE.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

            if (activeNetInfo != null) {
                // Other network types, and mobile or wifi in states other than connected or
                // connecting, trigger no callback, so the listener keeps whatever state it last
                // received.
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED
                            || activeNetInfo.getState() == NetworkInfo.State.CONNECTING) {
                        if (onNetworkChangeListener != null) {
                            onNetworkChangeListener.onNetwork(NetState.MOBILE);
                        }
                    }
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED
                            || activeNetInfo.getState() == NetworkInfo.State.CONNECTING) {
                        if (onNetworkChangeListener != null) {
                            onNetworkChangeListener.onNetwork(NetState.WIFI);
                        }
                    }
                }
            } else {
                if (onNetworkChangeListener != null) {
                    onNetworkChangeListener.onNetwork(NetState.UNKNOWN);
                }
            }
        }
    }

    /**
     * Prevents copies of the receiver by always throwing.
     */
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
