package com.cyvorio.rc.modules.cscenter;

import android.os.Build;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.App;
import com.umeng.commonsdk.UMConfigure;

public class ServerUrls {

    /**
     * Defaults to 1, which buildBaseUrl and KefuConfig both map to the test host and dev
     * credentials until setServerEnv changes it.
     */
    private static int serverEnv = 1;
    private static int environment = 0;


    public static int getServerEnv() {
        return serverEnv;
    }

    /**
     * Description 设置服务器环境，默认为 1
     */
    public static void setServerEnv(int serverEnv) {
        ServerUrls.serverEnv = serverEnv;
    }

    /**
     * Builds only scheme and host, with no path or trailing slash. Values 1, 2, 3, 5 and 6 pick a
     * host, 4 is the stored student API host; any other value falls back to the same host as 3.
     */
    static String buildBaseUrl(boolean isHttps) {
        StringBuffer sb = new StringBuffer();
        if (isHttps)
            sb.append("https");
        else
            sb.append("http");
        switch (serverEnv) {
            case 1:
                //开发环境
                sb.append("://test.server.example:8006");
                break;
            case 2:
                //预上线环境
                sb.append("://staging.server.example:8042");
                break;
            case 3:
                //上线环境
                sb.append("://api.server.example");
                break;
            case 4:
                // This machine's backend, as ApiUrls' environment 4 reads it.
                return PrefsUtils.getString("user_http_location_shark", "");
            case 5:
                sb.append("://test.server.example:8008");
                break;
            case 6:
                sb.append("://test.server.example:8007");
                break;
            default:
                sb.append("://api.server.example");
                break;
        }
        return sb.toString();
    }

    /**
     * Returns the query string starting with "?", so callers must append it directly after the
     * path. Values are appended unencoded.
     */
    public static StringBuffer buildCommonParams() {

        StringBuffer sb = new StringBuffer();

        // source
        sb.append("?source=androidRCStudent");

        // version
        sb.append("&version=" + VersionUtils.getVersionName(App.getAppContext()));

        // channel
        sb.append("&channel=" + DeviceUtils.getChannel());

        // If any step in this block throws, later params are dropped but the ones already appended
        // stay, so the query can be partial. For example, a null user info ends the query at umid.
        try {
            // device serial
            String deviceSerial = DeviceUtils.getSystemSerial();
            // getSystemSerial can return null, which appends the text "deviceId=null".
            sb.append("&deviceId=" + deviceSerial);

            // 获取android当前版本号
            sb.append("&deviceVersion=" + Build.VERSION.RELEASE);


            //手机型号
            sb.append("&deviceType=" + Build.MODEL);

            sb.append("&umid=" + UMConfigure.getUMIDString(BaseApp.getAppContext()));

            sb.append("&token=" + App.getUserInfo().token);
        } catch (Exception e) {
        }

        return sb;
    }

    /**
     * Each URL is rebuilt on every call, so a change to serverEnv applies to the next request.
     */
    public static String getQuestionListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseUrl(true)).append("/customer/customer/get-question-list");
        sb.append(buildCommonParams());
        return sb.toString();
    }

    public static String getEasemobRegistUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseUrl(true)).append("/customer/customer/easemob-regist");
        sb.append(buildCommonParams());
        return sb.toString();
    }

    public static String getShowCustomerUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseUrl(true)).append("/customer/customer/show-customer");
        sb.append(buildCommonParams());
        return sb.toString();
    }

}
