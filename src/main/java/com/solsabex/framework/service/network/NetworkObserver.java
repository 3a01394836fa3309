package com.solsabex.framework.service.network;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkUtil;

/**
 * The network service ("networkobserver_srv"): tells whether the device is online.
 */
public class NetworkObserver {

    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(BaseApp.getAppContext());
    }
}
