/*
 * Builds the GET URLs for the dot-read book and shelf endpoints. Each public method joins a base
 * URL, an endpoint path, the shared query string from getCommonParams and any endpoint-specific
 * parameters. The base URL depends on whether the student app is running and on a server index
 * that setServerIndex keeps separately for each app type; both indexes start at 0.
 */
package com.cyvorio.dotread.core;

import android.text.TextUtils;

import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.ChannelProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DotReadUrls {

    private static int pkServerIndex;
    private static int defaultServerIndex;

    /**
     * The index goes to the slot for the running app type, and getBaseUrl reads only that slot.
     */
    public static void setServerIndex(int serverIndex) {
        if (AppUtils.isStudentApp())
            pkServerIndex = serverIndex;
        else
            defaultServerIndex = serverIndex;
    }

    private static String getBaseUrl() {
        String baseUrl;
        if (AppUtils.isStudentApp()) {
            // Student index 0 and any unknown value fall to the default host, the same one as
            // index 3. Index 4 uses a stored address.
            switch (pkServerIndex) {
                case 1:
                    baseUrl = "https://qa.server.example:8006/";
                    break;
                case 2:
                    baseUrl = "https://preshark.server.example:8041/";
                    break;
                case 3:
                    baseUrl = "https://stuapi.server.example/";
                    break;
                case 4:
                    // May be empty or lack a trailing slash if nothing suitable was stored; no
                    // check is made here.
                    baseUrl = PrefsUtils.getString("user_http_location_shark", "");
                    break;
                default:
                    baseUrl = "https://stuapi.server.example/";
            }
        } else {
            // For the other app, index 0 is a host of its own, so the default for unknown values
            // matches index 2 rather than the starting index.
            switch (defaultServerIndex) {
                case 0:
                    baseUrl = "https://betassapinew.server.example:9005/";
                    break;
                case 1:
                    baseUrl = "https://preservernew.server.example:9042/";
                    break;
                case 2:
                    baseUrl = "https://ssapinew.server.example/";
                    break;
                default:
                    baseUrl = "https://ssapinew.server.example/";
            }
        }
        return baseUrl;
    }

    public static String getBookItemsUrl(String bookId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/book/get-book-items")
                .append(getCommonParams())
                .append("&bookid=" + bookId);
        return sb.toString();
    }

    /**
     * The string starts with "?", so it must come right after the path, and endpoint parameters
     * after it use "&". Only the token is URL-encoded; channel, device key, umid and version name
     * go in as returned. source and appName are fixed whatever app is running. Both services are
     * looked up on each call and used directly, so they must be registered under these names.
     */
    private static String getCommonParams() {
        Analytics analytics = (Analytics) BaseApp.getAppContext().getSystemService("service_umeng");
        ChannelProvider channelProvider = (ChannelProvider) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("?source=").append("androidRCStudent");
        sbParams.append("&version=").append(String.valueOf(AccountManager.getVersionCode(BaseApp.getAppContext())));
        String token = BaseApp.getUserInfo().token;
        // A null or empty token leaves the parameter out entirely.
        if (!TextUtils.isEmpty(token)) {
            try {
                sbParams.append("&token=").append(URLEncoder.encode(token, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        sbParams.append("&appVersion=").append(AccountManager.getVersionName(BaseApp.getAppContext()));
        sbParams.append("&platform=Android");
        sbParams.append("&appName=RCStudent");
        sbParams.append("&channel=").append(channelProvider.getChannel(BaseApp.getAppContext()));
        sbParams.append("&deviceId=" + com.mob.tools.utils.DeviceHelper.getInstance(BaseApp.getAppContext()).getDeviceKey());
        sbParams.append("&umid=" + analytics.getDeviceId(BaseApp.getAppContext()));
        sbParams.append("&deviceVersion=" + android.os.Build.VERSION.RELEASE);
        // Spaces are removed from the model name, so "AB 12" becomes "AB12".
        sbParams.append("&deviceType=" + android.os.Build.MODEL.replaceAll(" ", ""));
        return sbParams.toString();
    }

    /**
     * bookId "b1" and page 3 give the base URL +
     * "dotread/book/get-page-detail?source=androidRCStudent&…&bookid=b1&page=3"; bookId is
     * appended unencoded.
     */
    public static String getPageDetailUrl(String bookId, int pageNo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/book/get-page-detail")
                .append(getCommonParams())
                .append("&bookid=" + bookId)
                .append("&page=" + pageNo);
        return sb.toString();
    }

    public static String getShelfBooksUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/shelf/get-books")
                .append(getCommonParams());
        return sb.toString();
    }

    public static String getAllGradePublishersUrl() {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/book/get-all-grade-publishers")
                .append(getCommonParams());
        return sb.toString();
    }

    /**
     * grade and publisher are appended as decimal text.
     */
    public static String getGradePublisherBooksUrl(int grade, int publisher) {

        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/book/get-grade-publisher-books")
                .append(getCommonParams())
                .append("&grade=" + grade)
                .append("&publisher=" + publisher);
        return sb.toString();
    }

    public static String getAddBookUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/shelf/add-book")
                .append(getCommonParams());
        return sb.toString();
    }

    public static String getRemoveBookUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/shelf/remove-book")
                .append(getCommonParams());
        return sb.toString();
    }

    public static String getRecordProgressUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl())
                .append("dotread/shelf/record-process")
                .append(getCommonParams());
        return sb.toString();
    }


}
