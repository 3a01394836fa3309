package com.cyvorio.rc.modules.cscenter.callcenter;

import com.cyvorio.rc.modules.cscenter.ServerUrls;

public class KefuConfig {

    public static String appKey;

    /**
     * Only env 1 to 4 set the key (4, this machine's backend, takes the development one). Other
     * values return the last key set, or null if none was set yet.
     */
    public static String getAppKey() {
        int serverEnv = ServerUrls.getServerEnv();
        if (serverEnv == 1 || serverEnv == 4) {
            // 开发环境
            appKey = "YOUR_ORG_NAME#YOUR_DEV_APP_NAME";
        } else if (serverEnv == 3 || serverEnv == 2) {
            // 预发布、线上环境
            appKey = "YOUR_ORG_NAME#YOUR_RELEASE_APP_NAME";
        }

        return appKey;
    }

    public static String getTenantId() {
        return "YOUR_TENANT_ID";
    }

    /**
     * Returns null for any env other than 1 to 4 (4 takes the development number).
     */
    public static String getCustomerServiceId() {
        String csid = null;

        int serverEnv = ServerUrls.getServerEnv();
        if (serverEnv == 1 || serverEnv == 4) {
            // 开发环境
            csid = "YOUR_DEV_SERVICE_IM_NUMBER";
        } else if (serverEnv == 3 || serverEnv == 2) {
            // 预发布、线上环境
            csid = "YOUR_RELEASE_SERVICE_IM_NUMBER";
        }
        return csid;
    }
}
