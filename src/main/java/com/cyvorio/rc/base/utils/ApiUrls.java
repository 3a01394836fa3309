/*
 * Builds the addresses and bodies of the student client's server requests. The static environment
 * number, 3 until setEnvironment changes it, picks a base host in four host getters. Most URL
 * methods start from one of those hosts, add a path, and append the shared account and device
 * fields from getCommonQuery, buildUrl or buildCommonParams. Payment and token requests instead
 * send a sealed JSON body: a random AES key and IV are made, the pair is RSA-encrypted, and the
 * encrypted data and a signature from buildSignature go with it. The two static fields are all the
 * state, so a change of environment affects each URL built after it.
 */
package com.cyvorio.rc.base.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.solsabex.framework.codec.ResponseDecoder;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.dotread.core.DotReadUrls;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.EncryptedTokenInfo;
import com.cyvorio.rc.modules.cscenter.ServerUrls;
import com.cyvorio.rc.modules.util.AesCrypto;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.RsaUtils;
import com.mob.tools.utils.DeviceHelper;
import com.umeng.commonsdk.UMConfigure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no per-instance state; the two fields below are
 * shared by every caller in the process.
 */
public class ApiUrls {
    /**
     * Selects the server set for all host getters. 1, 2, 5 and 6 pick separate fixed hosts, 4
     * reads hosts saved in preferences, 3 and any unlisted value get the default hosts, and 0 has
     * its own branch only in getSharkHost. The value starts at 3 until setEnvironment runs.
     */
    private static int environment = 3;
    /**
     * Counter appended as sendCnt by both verify-code builders. They share it, it is
     * post-incremented so the first request of the process sends 0, and nothing in this class
     * resets it.
     */
    private static int sendCount = 0;

    /**
     * Also read by getPaymentUrl and getChargePaymentUrl to choose their host branch.
     */
    public static int getEnvironment() {
        return environment;
    }

    /**
     * Stores the number, sets App.debugEnabled off for 0 and on for any other value, then passes
     * the same number to three other URL holders. URL strings built before the call keep the old
     * host; only later calls see the new one.
     */
    public static void setEnvironment(int environment) {
        ApiUrls.environment = environment;
        // 0 is the only value that turns the debug flag off; negative or unlisted numbers turn it
        // on.
        if (ApiUrls.environment == 0) {
            App.debugEnabled = false;
        } else {
            App.debugEnabled = true;
        }
        // The other URL holders get the same raw number, so one call moves all of them to the
        // matching server set together.
        ServerUrls.setServerEnv(environment);
        ExerciseUrls.setEnvironment(environment);
        DotReadUrls.setServerIndex(environment);
    }

    /**
     * Host for web pages, with a trailing slash, chosen by environment alone. buildUrl and
     * getShareReportUrl append their path right after that slash.
     */
    static String getApiHost(boolean debugEnable) {
        StringBuffer temp = new StringBuffer();
        // The scheme is written first and each fixed branch adds the rest, so each fixed host here
        // is https.
        temp.append("https");
        switch (environment) {
            case 1:
                temp.append("://betassweb.cyvorio.cn:7004/");
                break;
            case 2:
                temp.append("://prefe.cyvorio.cn:7001/");
                break;
            case 3:
                temp.append("://ssweb.cyvorio.cn/");
                break;
            case 4:
                // Returned directly, so the scheme already in temp is dropped and the saved value
                // is used exactly as stored; with nothing saved the result is "" and URLs built on
                // it begin with the path.
                return PrefsUtils.getString("user_http_location_fe", "");
            case 5:
                temp.append("://betassweb.cyvorio.cn:7008/");
                break;
            case 6:
                temp.append("://betassweb.cyvorio.cn:7007/");
                break;
            // Environment 0 and any number outside 1 to 6 land here and get the same host as 3.
            default:
                temp.append("://ssweb.cyvorio.cn/");
                break;
        }
        return temp.toString();
    }

    /**
     * Host for payment and access-token requests, with a trailing slash. Only 1, 2, 3 and 4 have
     * branches, so 0, 5, 6 and any other value use the same host as 3.
     */
    static String getSecureHost(boolean debugEnable) {
        StringBuffer temp = new StringBuffer();
        // Same scheme-first pattern as getApiHost; the saved-preference branch again skips it.
        temp.append("https");
        switch (environment) {
            case 1:
                temp.append("://betasecurity.cyvorio.cn/");
                break;
            case 2:
                temp.append("://testsecureapi.cyvorio.cn/");
                break;
            case 3:
                temp.append("://secureapi.cyvorio.cn/");
                break;
            case 4:
                // Environment 4 returns the stored value, or "" if none was stored, without adding
                // a scheme.
                return PrefsUtils.getString("user_http_location_pay", "");
            // Environments 0, 5 and 6 fall here, unlike in the other getters where 5 and 6 have
            // their own hosts.
            default:
                temp.append("://secureapi.cyvorio.cn/");
                break;
        }
        return temp.toString();
    }

    /**
     * Host for the product, game-map and VIP endpoints, with a trailing slash; paths appended to
     * it appear both with and without a leading slash below.
     */
    static String getServerNewHost(boolean debugEnable) {
        StringBuffer temp = new StringBuffer();
        temp.append("https");
        switch (environment) {
            case 1:
                temp.append("://betassapinew.cyvorio.cn:9006/");
                break;
            case 2:
                temp.append("://preservernew.cyvorio.cn:9041/");
                break;
            case 3:
                temp.append("://ssapinew.cyvorio.cn/");
                break;
            case 4:
                // Environment 4 reads its own preference key, separate from the keys used by the
                // other getters, so each host can be set on its own.
                return PrefsUtils.getString("user_http_location_server_new", "");
            case 5:
                temp.append("://betassapinew.cyvorio.cn:9008/");
                break;
            case 6:
                temp.append("://betassapinew.cyvorio.cn:9007/");
                break;
            // Environment 0 and unlisted values share the host of environment 3.
            default:
                temp.append("://ssapinew.cyvorio.cn/");
                break;
        }
        return temp.toString();
    }

    /**
     * Main API host, returned without a trailing slash, so the paths appended by callers begin
     * with '/'. It is the only getter with a branch for environment 0.
     */
    static String getSharkHost(boolean debugEnable) {
        StringBuffer temp = new StringBuffer();
        temp.append("https");
        switch (environment) {
            // Environment 0 maps to its own host here even though the other getters send 0 to
            // their default branch.
            case 0:
                temp.append("://qa.cyvorio.cn:8015");
                break;
            case 1:
                temp.append("://qa.cyvorio.cn:8006");
                break;
            case 2:
                temp.append("://preshark.cyvorio.cn:8041");
                break;
            case 3:
                temp.append("://stuapi.cyvorio.cn");
                break;
            case 4:
                // Environment 4 returns whatever was saved under this pref key, "" if nothing was saved.
                return PrefsUtils.getString("user_http_location_shark", "");
            case 5:
                temp.append("://qa.cyvorio.cn:8008");
                break;
            case 6:
                temp.append("://qa.cyvorio.cn:8003");
                break;
            // Unlisted values share the host of environment 3.
            default:
                temp.append("://stuapi.cyvorio.cn");
                break;
        }
        return temp.toString();
    }

    /**
     * Returns the shark host unchanged, so methods that use either name reach the same address.
     */
    static String getStudentHost(boolean debugEnable) {
        return getSharkHost(debugEnable);
    }

    /**
     * Whether url is on one of this environment's hosts, the only ones the pupil's token may be sent to.
     */
    public static boolean isAppHost(String url) {
        // Compares authorities, host plus port, ignoring case; scheme and path are not checked, so
        // two environments on one host but different ports are told apart.
        String authority = Uri.parse(url).getAuthority();
        // The host list is rebuilt on each call, so a setEnvironment made in between is honoured
        // at once.
        for (String host : new String[]{getApiHost(App.debugEnabled), getSecureHost(App.debugEnabled),
                getServerNewHost(App.debugEnabled), getSharkHost(App.debugEnabled)}) {
            // A url without an authority never matches, and a getter that returns "" yields a null
            // authority, which equalsIgnoreCase rejects.
            if (authority != null && authority.equalsIgnoreCase(Uri.parse(host).getAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Web-page URL on the api host: host, then api verbatim, then a fixed query starting with
     * "?token=". The api string must not already contain '?', or the URL would hold two.
     */
    public static String buildUrl(String api, NameValuePair... params) {
        StringBuffer sbApi = new StringBuffer();
        sbApi.append(getApiHost(App.debugEnabled));
        sbApi.append(api);

        // The token comes from AppUtils.getUserName and goes in without URL encoding, unlike in
        // getCommonQuery; an empty token still yields "token=".
        sbApi.append("?token=" + AppUtils.getUserName());
        sbApi.append("&source=androidRCStudent");
        // umid is read from UMConfigure on every call rather than cached here.
        sbApi.append("&umid=" + UMConfigure.getUMIDString(BaseApp.getAppContext()));
        sbApi.append("&channel=" + AppUtils.getSecurityKey());
        sbApi.append("&version=" + AccountManager.getVersionCode(App.getAppContext()));
        // Extra pairs follow in array order, unencoded; a pair ("id", "7") ends the URL with
        // "&id=7". With no extra arguments the array is empty, and an explicit null array is
        // skipped.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                sbApi.append("&" + params[i].getName() + "=" + params[i].getValue());
            }
        }
        return sbApi.toString();
    }

    public static String buildUrlWithToken(String api, NameValuePair... params) {
        StringBuffer sbApi = new StringBuffer();
        sbApi.append(api);
        // The test is contains("?"), so a '?' anywhere, even in a fragment, counts as an existing
        // query.
        if (!api.contains("?")) {
            sbApi.append("?token=" + AppUtils.getUserName());
        } else {
            sbApi.append("&token=" + AppUtils.getUserName());
        }
        sbApi.append("&source=androidRCStudent");
        sbApi.append("&umid=" + UMConfigure.getUMIDString(BaseApp.getAppContext()));
        sbApi.append("&channel=" + AppUtils.getSecurityKey());
        sbApi.append("&version=" + AccountManager.getVersionCode(App.getAppContext()));
        // productId=6 is added here but not by buildUrl, so the two builders give different query
        // sets.
        sbApi.append("&productId=6");
        // Extra pairs are appended raw in array order, as in buildUrl.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                sbApi.append("&" + params[i].getName() + "=" + params[i].getValue());
            }
        }
        return sbApi.toString();
    }

    /**
     * JSON form of the shared fields, used by the body builders. The first three puts sit outside
     * the try, so a JSONException from them reaches the caller; the guarded block swallows any
     * exception.
     */
    public static JSONObject buildCommonParams() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("source", "androidRCStudent");
        data.put("version", AccountManager.getVersionCode(App.getAppContext()));
        data.put("channel", AppUtils.getSecurityKey());
        // Fields in this block are added in order and a failure stops the rest: if getDeviceKey
        // throws, umid, deviceVersion, deviceType and token are all missing, while source, version
        // and channel stay.
        try {
            data.put("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).getDeviceKey());
            data.put("umid", UMConfigure.getUMIDString(App.getAppContext()));
            data.put("deviceVersion", Build.VERSION.RELEASE);
            // Spaces in the model name become underscores, so "SM G991" is sent as "SM_G991"; the
            // query builders remove the spaces instead.
            data.put("deviceType", Build.MODEL.replace(" ", "_"));
            data.put("token", AppUtils.getUserName());
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Query string appended right after the path by most GET builders. It begins with '?', so
     * anything added after it must begin with '&'.
     */
    public static String getCommonQuery() {
        StringBuilder query = new StringBuilder();
        query.append("?source=").append("androidRCStudent");
        // The version code is converted to its decimal text before appending.
        query.append("&version=").append(String.valueOf(AccountManager.getVersionCode(App.getAppContext())));
        String token = AppUtils.getUserName();
        // A null or empty token is left out entirely instead of being sent blank.
        if (!TextUtils.isEmpty(token)) {
            try {
                // The token is the only value in this query that is URL-encoded; the other values
                // go in as returned.
                query.append("&token=").append(URLEncoder.encode(token, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        query.append("&appVersion=").append(AccountManager.getVersionName(App.getAppContext()));
        query.append("&platform=Android");
        query.append("&appName=RCStudent");
        query.append("&channel=").append(AppUtils.getSecurityKey());
        query.append("&deviceId=" + DeviceHelper.getInstance(App.getAppContext()).getDeviceKey());
        query.append("&umid=" + UMConfigure.getUMIDString(BaseApp.getAppContext()));
        query.append("&deviceVersion=" + Build.VERSION.RELEASE);
        // replaceAll removes each space, so "SM G991" becomes "SMG991", unlike the underscore form
        // in buildCommonParams.
        query.append("&deviceType=" + Build.MODEL.replaceAll(" ", ""));
        return query.toString();
    }

    /**
     * Same fields in the same order as getCommonQuery but starting with '&', for adding to a
     * string that already has its first parameter or to a form body.
     */
    public static String getCommonFormQuery() {
        StringBuilder query = new StringBuilder();
        query.append("&source=").append("androidRCStudent");
        query.append("&version=").append(String.valueOf(AccountManager.getVersionCode(App.getAppContext())));
        String token = AppUtils.getUserName();
        // As in getCommonQuery, an empty token is skipped and a present one is encoded.
        if (!TextUtils.isEmpty(token)) {
            try {
                query.append("&token=").append(URLEncoder.encode(token, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        query.append("&appVersion=").append(AccountManager.getVersionName(App.getAppContext()));
        query.append("&platform=Android");
        query.append("&appName=RCStudent");
        query.append("&channel=").append(AppUtils.getSecurityKey());
        query.append("&deviceId=" + DeviceHelper.getInstance(App.getAppContext()).getDeviceKey());
        query.append("&umid=" + UMConfigure.getUMIDString(BaseApp.getAppContext()));
        query.append("&deviceVersion=" + Build.VERSION.RELEASE);
        query.append("&deviceType=" + Build.MODEL.replaceAll(" ", ""));
        return query.toString();
    }


    /**
     * Same shared fields as a list of the framework's NameValuePair type, not the Apache type used
     * by buildUrl. No value here is URL-encoded, the token included.
     */
    public static ArrayList<com.solsabex.framework.http.NameValuePair> getCommonParamList() {
        ArrayList<com.solsabex.framework.http.NameValuePair> result = new ArrayList<com.solsabex.framework.http.NameValuePair>();
        result.add(new com.solsabex.framework.http.NameValuePair("source", "androidRCStudent"));
        result.add(new com.solsabex.framework.http.NameValuePair("appVersion", AccountManager.getVersionName(App.getAppContext())));
        result.add(new com.solsabex.framework.http.NameValuePair("platform", "Android"));
        result.add(new com.solsabex.framework.http.NameValuePair("appName", "RCStudent"));
        // getDeviceKey is called on each build; any exception from it propagates, as nothing in
        // this method catches.
        result.add(new com.solsabex.framework.http.NameValuePair("deviceId", DeviceHelper.getInstance(App.getAppContext()).getDeviceKey()));
        result.add(new com.solsabex.framework.http.NameValuePair("umid", UMConfigure.getUMIDString(BaseApp.getAppContext())));
        result.add(new com.solsabex.framework.http.NameValuePair("deviceVersion", Build.VERSION.RELEASE));
        // Spaces in the model are removed, matching the query builders.
        result.add(new com.solsabex.framework.http.NameValuePair("deviceType", Build.MODEL.replaceAll(" ", "")));
        result.add(new com.solsabex.framework.http.NameValuePair("channel", AppUtils.getSecurityKey()));

        // version is added after channel, a different order from the query builders, which matters
        // only to code that reads the list by position.
        result.add(new com.solsabex.framework.http.NameValuePair("version", String.valueOf(AccountManager.getVersionCode(App.getAppContext()))));

        // The token is last and present only when non-empty.
        String token = AppUtils.getUserName();
        if (!TextUtils.isEmpty(token)) {
            result.add(new com.solsabex.framework.http.NameValuePair("token", token));
        }
        return result;
    }

    /**
     * Page on the api host via buildUrl, so the token and device fields ride in its query.
     */
    public static String getRuleUrl() {
        return buildUrl("/staticWeb-student/rule.html");
    }

    /**
     * Guide page on the api host, carrying buildUrl's shared query.
     */
    public static String getGuideUrl() {
        return buildUrl("/staticWeb-student/guide.html");
    }

    /**
     * Shark host plus the common query, then a fixed transaction value and whatever
     * AppInstallChecker reports, appended without encoding.
     */
    public static String getTransferNoticeUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled)).append("/user/notice/list")
                .append(getCommonQuery())
                .append("&transaction=getTransferNotice")
                .append("&competeApp=" + AppInstallChecker.getInstance().getCompeteApp());
        return sb.toString();
    }

    /**
     * Coin-mall page; the path has no leading slash and sits directly after the api host's
     * trailing slash.
     */
    public static String getCoinsMallUrl() {
        return buildUrl("page/coinsmall/CoinsMall.html");
    }

    /**
     * Product-detail page on the api host with buildUrl's shared query.
     */
    public static String getProductDetailUrl() {
        return buildUrl("page/coinsmall/ProductDetail.html");
    }

    /**
     * Battle page on the api host with buildUrl's shared query.
     */
    public static String getBattleUrl() {
        return buildUrl("page/classpk/battle.html");
    }

    /**
     * Notice-protocol page on the api host, token in the query.
     */
    public static String getSsProtocolUrl() {
        return buildUrl("page/notice/ssProtocol.html");
    }

    /**
     * Protocol page under protocol/ on the api host; like the others below it carries the token
     * unencoded.
     */
    public static String getPurchaseMapProtocolUrl() {
        return buildUrl("protocol/purchase_map.html");
    }

    /**
     * Agreement page on the api host with the shared query.
     */
    public static String getAgreementUrl() {
        return buildUrl("protocol/agreement.html");
    }

    /**
     * Protocol page on the api host with the shared query.
     */
    public static String getPurchaseFiestaProtocolUrl() {
        return buildUrl("protocol/purchase_fiesta.html");
    }

    /**
     * Protocol page on the api host; the hyphen-free name is part of the path as given.
     */
    public static String getUpgradeWeaponProtocolUrl() {
        return buildUrl("protocol/upgradeWeapon.html");
    }

    /**
     * VIP purchase protocol page on the api host with the shared query.
     */
    public static String getPurchaseVipProtocolUrl() {
        return buildUrl("protocol/purchase_vip.html");
    }

    /**
     * Protocol page on the api host with the shared query.
     */
    public static String getUpgradeMagicProtocolUrl() {
        return buildUrl("protocol/upgradeMagic.html");
    }

    /**
     * Variant of the page above; the "-live" suffix is the only difference in the path.
     */
    public static String getUpgradeMagicLiveProtocolUrl() {
        return buildUrl("protocol/upgradeMagic-live.html");
    }

    /**
     * Protocol page on the api host with the shared query.
     */
    public static String getAdaptedStudyProtocolUrl() {
        return buildUrl("protocol/protocol_adaptedStudy.html");
    }

    /**
     * Math purchase protocol page on the api host with the shared query.
     */
    public static String getPurchaseMathProtocolUrl() {
        return buildUrl("protocol/purchase_math.html");
    }

    /**
     * Chinese purchase protocol page, built the same way as the math page.
     */
    public static String getPurchaseChineseProtocolUrl() {
        return buildUrl("protocol/purchase_chinese.html");
    }

    /**
     * English purchase protocol page, built the same way as the math page.
     */
    public static String getPurchaseEnglishProtocolUrl() {
        return buildUrl("protocol/purchase_english.html");
    }

    /**
     * Protocol page on the api host with the shared query.
     */
    public static String getLordVipProtocolUrl() {
        return buildUrl("protocol/lordVip.html");
    }

    /**
     * Reading protocol page on the api host with the shared query.
     */
    public static String getBookReadProtocolUrl() {
        return buildUrl("protocol/bookRead.html");
    }

    /**
     * Protocol page on the api host with the shared query.
     */
    public static String getSuperVipProtocolUrl() {
        return buildUrl("protocol/superVip.html");
    }

    /**
     * Reading agreement page on the api host with the shared query.
     */
    public static String getAgreeReadingUrl() {
        return buildUrl("protocol/agree-reading.html");
    }

    /**
     * Protocol page on the api host with the shared query.
     */
    public static String getInterestEmigratedProtocolUrl() {
        return buildUrl("protocol/protocol_interestEmigrated.html");
    }

    /**
     * Unlike the protocol pages above, this path begins with '/', so it follows the api host's own
     * trailing slash.
     */
    public static String getNewPayUrl() {
        return buildUrl("/protocol/newPay.html");
    }

    /**
     * Path begins with '/', as in getNewPayUrl, and carries buildUrl's shared query.
     */
    public static String getNewerGiftUrl() {
        return buildUrl("/protocol/newerGift.html");
    }

    /**
     * The whole common JSON is sent URL-encoded in a single data parameter instead of as separate
     * query fields.
     */
    public static String getVersionCheckUrl() {
        StringBuffer url = new StringBuffer();
        // The student host is the shark host, so this request goes to the same server as most
        // builders below.
        url.append(getStudentHost(App.debugEnabled));
        url.append("/common/version/check-update?data=");
        String obj = null;
        // If buildCommonParams or the encoding throws, the exception is swallowed and the URL ends
        // with "data=" and no value.
        try {
            obj = URLEncoder.encode(buildCommonParams().toString(), "UTF-8");
            url.append(obj);
        } catch (Exception e) {
        }

        return url.toString();
    }

    /**
     * Bare path with no common query.
     */
    public static String getLoginUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getSharkHost(App.debugEnabled)).append("/user/auth/login");
        return url.toString();
    }

    /**
     * The ticket is the only parameter and is added as given, without URL encoding.
     */
    public static String getTicketLoginUrl(String ticket) {
        StringBuffer ticketUrl = new StringBuffer();
        ticketUrl.append(getSharkHost(App.debugEnabled) + "/user/auth/ticket-login?").append("ticket=" + ticket);
        return ticketUrl.toString();
    }

    /**
     * Bare path with no common query.
     */
    public static String getRegisterCreateUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getSharkHost(App.debugEnabled)).append("/user/auth/register-create");
        return url.toString();
    }


    /**
     * Shark host, path and common query with no extra fields.
     */
    public static String getClassListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/kclass/class/list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The class code follows the common query, unencoded; a null code becomes the text "null".
     */
    public static String getClassInfoByCodeUrl(String code) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled)).append("/kclass/class/info-by-code")
                .append(getCommonQuery())
                .append("&classCode=" + code);
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getClassJoinUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/kclass/class/join")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getForgetModifyPasswordUrl() {

        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/auth/forget-modify-password")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getFeedbackUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/feedback")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getGrowUpUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/growup")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * School ranking with the common query only.
     */
    public static String getSchoolRankUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/rank/list-school")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * National ranking with the common query only.
     */
    public static String getNationalRankUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/rank/list-national")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The four min ids are cursors sent as given, so a null id is sent as the text "null";
     * pageSize is written as a decimal number.
     */
    public static String getCollectionMainListUrl(int pageSize,
                                                  String minHomeworkId,
                                                  String minGroupClassId,
                                                  String minExamId,
                                                  String minSsmatchId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/main/list")
                .append(getCommonQuery())
                .append("&pageSize=" + pageSize)
                .append("&minHomeworkId=" + minHomeworkId)
                .append("&minGroupClassId=" + minGroupClassId)
                .append("&minExamId=" + minExamId)
                .append("&minSsmatchId=" + minSsmatchId)
                .toString();
    }

    /**
     * Folder listing with two cursors; groupClassId names the folder and all three values go in
     * unencoded.
     */
    public static String getCollectionFolderListUrl(String groupClassId,
                                                    String minHomeworkId,
                                                    String minGroupClassId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/main/list-in-folder")
                .append(getCommonQuery())
                .append("&groupClassId=" + groupClassId)
                .append("&minHomeworkId=" + minHomeworkId)
                .append("&minGroupClassId=" + minGroupClassId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSectionEntryPageUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/get-entry-page")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getArenaGradeListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/grade-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSectionContentPageUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/get-content-page")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * gradeId is sent as grade and mode as type.
     */
    public static String getSecondPageUrl(String gradeId, String mode) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/get-second-page")
                .append(getCommonQuery())
                .append("&grade=" + gradeId)
                .append("&type=" + mode);
        return sb.toString();
    }


    /**
     * Like getSecondPageUrl but with the type fixed to "Stone" and a different path.
     */
    public static String getArenaSectionListUrl(String gradeId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/arena/section/section-list")
                .append(getCommonQuery())
                .append("&grade=" + gradeId)
                .append("&type=Stone");
        return sb.toString();
    }

    /**
     * study is sent as gameEra; sectionID keeps that capitalisation in the query.
     */
    public static String getThirdPageUrl(String sectionId, String study) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/get-third-page")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&gameEra=" + study);
        return sb.toString();
    }

    /**
     * Same parameter names as getThirdPageUrl, with gameEra fixed to "Stone".
     */
    public static String getSubSectionListUrl(String sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/arena/section/sub-section-list")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&gameEra=Stone");
        return sb.toString();
    }

    /**
     * Each call reads sendCount and then increments it, so two calls in a row send sendCnt=0 and
     * then sendCnt=1, and the register flow advances the same counter. The mobile number is
     * appended unencoded.
     */
    public static String getForgetVerifyCodeUrl(String phone) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled)).append("/user/auth/forget-verify-code")
                .append(getCommonQuery())
                .append("&transaction=getPassworkCode")
                .append("&mobile=" + phone)
                .append("&sendCnt=" + sendCount++);
        return sb.toString();
    }

    /**
     * phoneCode is sent as passwordCode; both values go in unencoded.
     */
    public static String getForgetCheckVerifyCodeUrl(String mobile, String phoneCode) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/auth/forget-check-verify-code")
                .append(getCommonQuery())
                .append("&transaction=validatePasswordCode")
                .append("&mobile=" + mobile)
                .append("&passwordCode=" + phoneCode)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPasswordModifyUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/password-modify")
                .toString();
    }

    /**
     * Bare path with no query; the body for it can come from buildModifyInfoJson.
     */
    public static String getProfileModifyUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/profile-modify")
                .toString();
    }

    /**
     * Returns JSON text, not a URL.
     */
    public static String buildModifyInfoJson(String key, String value) {
        String result;
        try {
            JSONObject data = ApiUrls.buildCommonParams();
            data.put("transaction", "modifyInfo");
            // The token is written again after buildCommonParams, so it is present even if the
            // guarded block there stopped early.
            data.put("token", AppUtils.getUserName());
            // A null key or value adds nothing; a key that matches an existing field, such as
            // "source", overwrites that field.
            if (key != null && value != null) {
                data.put(key, value);
            }
            result = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Failure gives an empty string, not null.
            result = "";
        }
        return result;
    }

    /**
     * cityID is sent unencoded after the common query.
     */
    public static String getCityschoolListUrl(String cityID) {
        StringBuffer url = new StringBuffer();
        url.append(getSharkHost(App.debugEnabled))
                .append("/common/school/list-city")
                .append(getCommonQuery())
                .append("&cityID=" + cityID);
        return url.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPowerUpdateUrl() {
        StringBuffer url = new StringBuffer();
        url.append(getSharkHost(App.debugEnabled))
                .append("/user/profile/power-update");
        return url.toString();
    }

    /**
     * sectionID and gameEra follow the common query as given.
     */
    public static String getMyLoserUrl(String sectionId, String gameEra) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/pk/pk/get-my-loser")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&gameEra=" + gameEra);
        return sb.toString();
    }

    /**
     * Same parameters as getMyLoserUrl on a different path.
     */
    public static String getSectionPkUrl(String sectionId, String gameEra) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/pk/pk/section-pk")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&gameEra=" + gameEra);
        return sb.toString();
    }

    /**
     * gameEra is fixed to "Stone" here instead of taken from an argument.
     */
    public static String getPkSelectUrl(String sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/arena/section/pk-select")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&gameEra=Stone");
        return sb.toString();
    }

    /**
     * giftIndex is written as a decimal number after sectionID.
     */
    public static String getReceiveGiftboxUrl(String sectionId, int giftIndex) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/arena/section/receive-giftbox")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&version=" + giftIndex);
        return sb.toString();
    }

    /**
     * One pair named data holding the JSON text of the common fields plus sectionID and token.
     */
    public static ArrayList<com.solsabex.framework.http.NameValuePair> buildSectionParams(String sectionId) {
        JSONObject data = null;
        // If buildCommonParams throws, data stays null and the pair's value is ""; if a later put
        // throws, the partly filled object is still sent.
        try {
            data = ApiUrls.buildCommonParams();
            data.put("sectionID", sectionId);
            data.put("token", AppUtils.getUserName());
        } catch (Exception e) {

        }
        ArrayList<com.solsabex.framework.http.NameValuePair> result = new ArrayList<com.solsabex.framework.http.NameValuePair>();
        result.add(new com.solsabex.framework.http.NameValuePair("data", (data != null) ? data.toString() : ""));
        return result;
    }

    /**
     * Same parameters as getMyLoserUrl on the rank path.
     */
    public static String getSectionRankUrl(String sectionId, String gameEra) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/pk/pk/section-rank")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&gameEra=" + gameEra);
        return sb.toString();
    }

    /**
     * sectionID is the only extra field.
     */
    public static String getQuestionsUrl(String sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/get-questions")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId);
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPkUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/pk/pk/pk")
                .toString();
    }

    /**
     * id is sent as homeworkID and type as homeworkMode.
     */
    public static String getHomeworkQuestionListUrl(String id, String type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled)).append("/homework/once/question-list")
                .append(getCommonQuery())
                .append("&homeworkID=" + id)
                .append("&homeworkMode=" + type);
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getSubmitQuestionsUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/submit-questions")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getRedoCommitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/once/redo-commit")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getCleanupCommitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/cleanup/commit")
                .toString();
    }


    /**
     * Bare path with no query.
     */
    public static String getOnceCommitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/once/commit")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPkResultUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/pk/pk/pk-result")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getClassExitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/kclass/class/exit")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getNoticeRemoveUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/notice/remove")
                .toString();
    }

    /**
     * Bare path with no query; the body for it comes from getPowerCardUseParams.
     */
    public static String getPowerCardUseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/prop/power/card-use")
                .toString();
    }

    /**
     * Single data pair of common JSON plus a fixed transaction and the token; if buildCommonParams
     * throws, the value is "".
     */
    public static ArrayList<com.solsabex.framework.http.NameValuePair> getPowerCardUseParams() {
        JSONObject data = null;
        try {
            data = ApiUrls.buildCommonParams();
            data.put("transaction", "useOnePowerCard");
            data.put("token", AppUtils.getUserName());
        } catch (Exception e) {
        }
        ArrayList<com.solsabex.framework.http.NameValuePair> result = new ArrayList<com.solsabex.framework.http.NameValuePair>();
        result.add(new com.solsabex.framework.http.NameValuePair("data", (data != null) ? data.toString() : ""));
        return result;
    }

    /**
     * id is sent as bPushChannelID; bPushUserID is sent empty and type is fixed at 1.
     */
    public static String getPushRegisterCodeUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/device/push-register-code")
                .append(getCommonQuery())
                .append("&transaction=addDevice")
                .append("&bPushChannelID=" + id)
                .append("&bPushUserID=")
                .append("&type=1")
                .toString();
    }

    /**
     * Same push fields as getPushRegisterCodeUrl with a different transaction value.
     */
    public static String getLogoutUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/auth/logout")
                .append(getCommonQuery())
                .append("&transaction=logOut")
                .append("&bPushChannelID=" + id)
                .append("&bPushUserID=")
                .append("&type=1")
                .toString();
    }

    /**
     * The mobile number goes in unencoded after a fixed transaction value.
     */
    public static String getRegisterMobileExistsUrl(String phone) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/auth/register-mobile-exists")
                .append(getCommonQuery())
                .append("&transaction=checkMobile")
                .append("&mobile=" + phone)
                .toString();
    }

    /**
     * The nickname is URL-encoded as UTF-8, unlike most values here; a null nickname makes
     * URLEncoder throw, and that exception is not caught here.
     */
    public static String getCheckIllegalInfoUrl(String nickName) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/user/auth/check-illegal-info")
                .append(getCommonQuery());
        try {
            sb.append("&strinfo=" + URLEncoder.encode(nickName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Shares sendCount with getForgetVerifyCodeUrl, so the sendCnt value depends on calls made by
     * either flow.
     */
    public static String getRegisterVerifyCodeUrl(String phone) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled)).append("/user/auth/register-verify-code")
                .append(getCommonQuery())
                .append("&transaction=getRegisterCode")
                .append("&mobile=" + phone)
                .append("&sendCnt=" + sendCount++);
        return sb.toString();
    }

    /**
     * A null classId is sent as an empty value. pageSize is sent as pageCount and page as pkId.
     */
    public static String getClassPkListUrl(String classId, int page, int pageSize) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/get-class-pk-list")
                .append(getCommonQuery())
                .append("&classId=" + (classId == null ? "" : classId))
                .append("&pageCount=" + pageSize)
                .append("&pkId=" + page)
                .toString();
    }

    /**
     * page is sent as pkId; classId is not null-checked here, so null becomes the text "null".
     */
    public static String getClassPkDetailUrl(int page, String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/get-class-pk-detail")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&pkId=" + page)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getStartThroughUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/start-through")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Same layout as getStartThroughUrl on the start-pk path.
     */
    public static String getStartPkUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/start-pk")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * month is added only when timeText is non-empty; otherwise the query stops at classId.
     */
    public static String getStudentListUrl(String classId, String timeText) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/get-student-list")
                .append(getCommonQuery())
                .append("&classId=" + classId);
        if (!TextUtils.isEmpty(timeText)) {
            sb.append("&month=" + timeText);
        }
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getKclassPkSwitchUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/kclass/pk/switch")
                .toString();
    }

    /**
     * classId is the only extra field.
     */
    public static String getMatchClassUrl(String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/match-class")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * pkId is added only when it is not null; an empty string is still added.
     */
    public static String getSelectMatesUrl(String classId, String pkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/select-mates")
                .append(getCommonQuery())
                .append("&classId=" + classId);
        if (pkId != null) {
            sb.append("&pkId=" + pkId);
        }
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getInitiateChallengeUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/initiate-challenge")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getAcceptChallengeUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/accept-challenge")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitPkAnswerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/submit-pk-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitThroughAnswerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/class-pk/submit-through-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * classId is the only extra field.
     */
    public static String getKclassPkStatusUrl(String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/kclass/pk/status")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getExitPkUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/pk/pk/exit-pk")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCartoonListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/prop/cartoon/list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getCartoonCardUseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/prop/cartoon/card-use")
                .toString();
    }

    /**
     * homeworkId is sent as homeworkID.
     */
    public static String getWrongListUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/once/wrong-list")
                .append(getCommonQuery())
                .append("&homeworkID=" + homeworkId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getWrongQuestionInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/show-wrong-question-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The week argument is written as a decimal number under the name subject.
     */
    public static String getTodayCorrectInfoUrl(int week) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/show-today-correct-info")
                .append(getCommonQuery())
                .append("&subject=" + week)
                .toString();
    }

    /**
     * Same subject parameter as getTodayCorrectInfoUrl, on the payout path.
     */
    public static String getNotebookPayoutAwardUrl(int week) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/payout-award")
                .append(getCommonQuery())
                .append("&subject=" + week)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCleanupQuestionListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/cleanup/question-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * homeworkId is sent as homeworkID.
     */
    public static String getOnceStatusUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/once/status")
                .append(getCommonQuery())
                .append("&homeworkID=" + homeworkId)
                .toString();
    }

    /**
     * id is sent as examId.
     */
    public static String getExamDetailUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/get-detail")
                .append(getCommonQuery())
                .append("&examId=" + id)
                .toString();
    }

    /**
     * Server-new host; the path starts with '/' after that host's trailing slash.
     */
    public static String getPackagesUrl() {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("/student/product/packages")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Same host and layout as getPackagesUrl.
     */
    public static String getPackagesStudyUrl() {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("/student/product/packages-study")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Returns two strings, the URL on the server-new host and the JSON body with the token, for a
     * request whose parameters travel in the body.
     */
    public static String[] getMapsPayload() {
        String api;
        StringBuffer temp = new StringBuffer();
        // The path has no leading slash and sits straight after the host's trailing slash.
        temp.append(getServerNewHost(App.debugEnabled))
                .append("student/product/maps");
        api = temp.toString();
        String result = null;
        JSONObject data = null;
        try {
            data = buildCommonParams();
            // The token is set again after buildCommonParams so it is present even if the guarded
            // block there stopped early.
            data.put("token", AppUtils.getUserName());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        result = data.toString();
        // Index 0 is the URL and index 1 the body.
        return new String[]{api, result};
    }


    /**
     * Server-new host with a path that has no leading slash, then the common query.
     */
    public static String getMapListUrl() {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/map-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The map id is sent in snake case as map_id.
     */
    public static String getMapLevelsUrl(String mapId) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/map-levels")
                .append(getCommonQuery())
                .append("&map_id=" + mapId)
                .toString();
    }

    /**
     * treasure_id and section_id use snake case, as on the other server-new endpoints.
     */
    public static String getOpenTreasureUrl(String treasureId, String sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getServerNewHost(App.debugEnabled))
                .append("student/game/open-treasure")
                .append(getCommonQuery())
                .append("&treasure_id=" + treasureId)
                .append("&section_id=" + sectionId);
        return sb.toString();
    }

    /**
     * section_id is the only extra field.
     */
    public static String getMapLevelTaskUrl(String sectionId) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/map-level-task")
                .append(getCommonQuery())
                .append("&section_id=" + sectionId)
                .toString();
    }

    /**
     * Server-new host, path and common query only.
     */
    public static String getSubmitQuestionAnswerUrl() {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/submit-question-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * section_id is the only extra field.
     */
    public static String getMapLevelTaskDetailUrl(String sectionId) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/map-level-task-detail")
                .append(getCommonQuery())
                .append("&section_id=" + sectionId)
                .toString();
    }

    /**
     * sectionId is sent as object_id and tag as type, written as a decimal number.
     */
    public static String getUsePropUrl(String sectionId, int tag) {
        StringBuffer sb = new StringBuffer();
        sb.append(getServerNewHost(App.debugEnabled))
                .append("student/game/use-prop")
                .append(getCommonQuery())
                .append("&object_id=" + sectionId)
                .append("&type=" + tag);

        return sb.toString();
    }

    /**
     * tag is sent as type.
     */
    public static String getChangePropUrl(int tag) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/change-prop")
                .append(getCommonQuery())
                .append("&type=" + tag)
                .toString();
    }

    /**
     * Sealed payment request. Returns URL, body, key and IV, or null on any failure; mode is the
     * path the caller passes after the secure host.
     */
    public static String[] getPaymentUrl(String productID, String payChannel, String mode, String orderID) {
        StringBuffer api = new StringBuffer();
        if (getEnvironment() == 1) {
            api.append(getSecureHost(App.debugEnabled));
        } else {
            api.append(getSecureHost(true));
        }

        // mode is appended verbatim, so the caller controls the whole path after the host's slash.
        api.append(mode);
        String result = null;
        try {
            // The order of this list fixes the order in which fields enter the signature. orderId
            // is not listed, so when present it is sent but not signed.
            List<String> signKeys = new ArrayList<String>();
            signKeys.add("token");
            signKeys.add("identity");
            signKeys.add("userSource");
            signKeys.add("productID");
            signKeys.add("payChannel");
            signKeys.add("bill");
            signKeys.add("charge");
            signKeys.add("clientChannel");
            signKeys.add("clientVersion");
            signKeys.add("deviceBrand");
            signKeys.add("deviceModel");
            signKeys.add("OSName");
            signKeys.add("OSVersion");
            JSONObject data = new JSONObject();
            // The token comes from AppUtils.getUserName, not from an argument.
            data.put("token", AppUtils.getUserName());
            data.put("identity", "student");
            data.put("userSource", "SS");
            data.put("productID", productID);
            data.put("payChannel", payChannel);
            data.put("bill", "1");
            data.put("charge", "1");
            data.put("clientChannel", AppUtils.getSecurityKey());
            // clientVersion is stored as a number; optString in buildSignature turns it into its
            // decimal text.
            data.put("clientVersion", AccountManager.getVersionCode(App.getAppContext()));
            data.put("deviceBrand", DeviceHelper.getInstance(BaseApp.getAppContext()).getManufacturer());
            data.put("deviceModel", DeviceHelper.getInstance(BaseApp.getAppContext()).getModel());
            data.put("OSName", "android");
            data.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT));
            // orderId is added only when non-empty.
            if (!TextUtils.isEmpty(orderID)) {
                data.put("orderId", orderID);
            }
            // A fresh 32-byte key and 16-byte IV are made on each call, so two calls never share
            // key material; the bytes are alphanumeric and read back as UTF-8 text below.
            byte[] key = AesCrypto.randomAlphanumeric(32);
            byte[] iv = AesCrypto.randomAlphanumeric(16);
            // The key and IV are put in a small JSON and encrypted with the RSA public key, so
            // they travel with the request but can be read only with the matching private key.
            RSAPublicKey clientKey = (RSAPublicKey) RsaUtils.loadPublicKey();
            JSONObject temp = new JSONObject();
            temp.put("key", new String(key, "utf-8"));
            temp.put("iv", new String(iv, "utf-8"));

            JSONObject params = new JSONObject();
            // Each ciphertext is passed through ResponseDecoder.encode before it goes into the
            // outer JSON.
            params.put("key", ResponseDecoder.encode(RsaUtils.rsaEncrypt(temp.toString().getBytes("utf-8"), clientKey)));
            // The data JSON is encrypted with the same random key and IV that were sealed with RSA
            // above.
            params.put("data", ResponseDecoder.encode(AesCrypto.encrypt(key, iv, data.toString())));
            // The signature is computed over the plaintext values with the random key as its
            // secret, then encrypted with that key and IV.
            params.put("signature", ResponseDecoder.encode(AesCrypto.encrypt(key, iv, buildSignature(signKeys, data, new String(key, "utf-8")).toString())));

            result = params.toString();
            // Index 0 is the URL, 1 the body, 2 the key and 3 the IV; the key and IV are returned
            // so the caller holds the same material used for this request.
            String[] arrayOfString = new String[4];
            arrayOfString[0] = api.toString();
            arrayOfString[1] = result;
            arrayOfString[2] = new String(key, "utf-8");
            arrayOfString[3] = new String(iv, "utf-8");

            return arrayOfString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in the block, from JSON, RSA, AES or encoding, leads here and the caller
        // receives null.
        return null;
    }

    /**
     * Joins name and value for each key in list order, adds the secret at the end, and passes the
     * result to UrlUtils.encode. With keys [token, userSource], values "abc" and "susuan" and
     * secret "K", the input is "tokenabcuserSourcesusuanK". A missing key contributes its name and
     * an empty value, since optString returns "".
     */
    public static String buildSignature(List<String> signKeys, JSONObject data, String secretKey) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < signKeys.size(); i++) {
            sb.append(signKeys.get(i)).append(data.optString(signKeys.get(i)));
        }
        return UrlUtils.encode(sb.append(secretKey).toString());
    }

    /**
     * Same sealing as getPaymentUrl with five signed fields; modle is the path after the secure
     * host.
     */
    public static String[] getChargePaymentUrl(String chargeId, String chargeContent,
                                               String type, String modle, String orderID) {
        String[] result = null;
        StringBuffer api = new StringBuffer();
        // Same host choice as in getPaymentUrl.
        if (getEnvironment() == 1) {
            api.append(getSecureHost(App.debugEnabled));
        } else {
            api.append(getSecureHost(true));
        }
        api.append(modle);
        try {
            // Only these five fields are signed; orderId, when present, is sent unsigned.
            List<String> signKeys = new ArrayList<String>();
            signKeys.add("token");
            signKeys.add("identity");
            signKeys.add("chargeId");
            signKeys.add("chargeContent");
            signKeys.add("type");
            JSONObject data = new JSONObject();
            data.put("token", AppUtils.getUserName());
            data.put("identity", "student");
            data.put("chargeId", chargeId);
            data.put("chargeContent", chargeContent);
            data.put("type", type);
            // orderId is added only when non-empty.
            if (!TextUtils.isEmpty(orderID)) {
                data.put("orderId", orderID);
            }
            // Fresh key and IV on each call, as in getPaymentUrl.
            byte[] key = AesCrypto.randomAlphanumeric(32);
            byte[] iv = AesCrypto.randomAlphanumeric(16);
            //公钥
            RSAPublicKey clientKey = (RSAPublicKey) RsaUtils.loadPublicKey();
            JSONObject temp = new JSONObject();
            temp.put("key", new String(key, "utf-8"));
            temp.put("iv", new String(iv, "utf-8"));

            JSONObject params = new JSONObject();
            params.put("key", ResponseDecoder.encode(RsaUtils.rsaEncrypt(temp.toString().getBytes("utf-8"), clientKey)));
            params.put("data", ResponseDecoder.encode(AesCrypto.encrypt(key, iv, data.toString())));
            params.put("signature", ResponseDecoder.encode(AesCrypto.encrypt(key, iv, buildSignature(signKeys, data, new String(key, "utf-8")).toString())));

            // Same four-element layout as getPaymentUrl: URL, body, key, IV.
            result = new String[4];
            result[0] = api.toString();
            result[1] = params.toString();
            result[2] = new String(key, "utf-8");
            result[3] = new String(iv, "utf-8");
        } catch (Exception e) {
        }
        // Null when anything in the try threw; the exception is not logged.
        return result;
    }

    /**
     * Secure host, whose trailing slash sits before a path with no leading slash, then the common
     * query.
     */
    public static String getQiniuAccessTokenUrl() {
        return new StringBuffer().append(getSecureHost(App.debugEnabled))
                .append("common/qiniu/get-access-token")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Sealed body for a token request, signing only token and userSource; returns the body JSON
     * text, or null on failure.
     */
    public static String buildEncryptedTokenRequest(EncryptedTokenInfo encryptedTokenInfo) {
        String result = null;
        try {
            //key和iv可以随机生成，不一定为token
            List<String> signKeys = new ArrayList<>();
            signKeys.add("token");
            signKeys.add("userSource");
            JSONObject data = new JSONObject();
            data.put("token", AppUtils.getUserName());
            // userSource is fixed here to a value different from the "SS" used by getPaymentUrl.
            data.put("userSource", "susuan");
            byte[] key = AesCrypto.randomAlphanumeric(32);
            byte[] iv = AesCrypto.randomAlphanumeric(16);
            // The key and IV are written into encryptedTokenInfo before the sealing steps, so if a
            // later step throws the caller still sees them while the result is null. A null info
            // is allowed and skipped.
            if (encryptedTokenInfo != null) {
                encryptedTokenInfo.encryptKey = new String(key, "utf-8");
                encryptedTokenInfo.encryptIv = new String(iv, "utf-8");
            }
            RSAPublicKey clientKey = (RSAPublicKey) RsaUtils.loadPublicKey();
            JSONObject temp = new JSONObject();
            temp.put("key", new String(key, "utf-8"));
            temp.put("iv", new String(iv, "utf-8"));

            JSONObject params = new JSONObject();
            // The same three fields as the payment body, built the same way.
            params.put("key", ResponseDecoder.encode(RsaUtils.rsaEncrypt(temp.toString().getBytes("utf-8"), clientKey)));
            params.put("data", ResponseDecoder.encode(AesCrypto.encrypt(key, iv, data.toString())));
            params.put("signature", ResponseDecoder.encode(AesCrypto.encrypt(key, iv, buildSignature(signKeys, data, new String(key, "utf-8")).toString())));
            result = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when any step threw; the stack trace is printed.
        return result;
    }

    /**
     * Server-new host with a path that has no leading slash, then the common query.
     */
    public static String getVipCenterUrl() {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/vip/vip-center")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * map_id is the only extra field; the two-argument overload further down appends a count after
     * it.
     */
    public static String getUnlockLevelUrl(String mapId) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/game/unlock-level")
                .append(getCommonQuery())
                .append("&map_id=" + mapId)
                .toString();
    }

    /**
     * Path starts with '/' after the server-new host's slash.
     */
    public static String getMapsStudyUrl() {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("/student/product/maps-study")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * productId is the only extra field.
     */
    public static String getExchangeUrl(String productId) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("/student/product/exchange")
                .append(getCommonQuery())
                .append("&productId=" + productId)
                .toString();
    }

    /**
     * mapId and levelNum use camel case here, unlike the snake case of other server-new game
     * calls.
     */
    public static String getExchangeLevelUrl(String mapId, String levelNum) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("/student/product/exchange-level")
                .append(getCommonQuery())
                .append("&mapId=" + mapId)
                .append("&levelNum=" + levelNum)
                .toString();
    }

    /**
     * productId is sent as product_id.
     */
    public static String getPackageDetailUrl(String productId) {
        return new StringBuffer().append(getServerNewHost(App.debugEnabled))
                .append("student/product/package-detail")
                .append(getCommonQuery())
                .append("&product_id=" + productId)
                .toString();
    }

    /**
     * type is written as a decimal number under opt; id goes as box_id.
     */
    public static String getOpenBoxUrl(String id, int type) {
        StringBuffer boxUrl = new StringBuffer();
        boxUrl.append(getSharkHost(App.debugEnabled))
                .append("/hurdle/box/open-box")
                .append(getCommonQuery())
                .append("&box_id=" + id)
                .append("&opt=" + type);
        return boxUrl.toString();
    }

    /**
     * Student host, which is the shark host, with grade as the only extra field.
     */
    public static String getGradeStudyStatusUrl(String grade) {
        return new StringBuffer().append(getStudentHost(App.debugEnabled))
                .append("/homework/xue-qing/get-study-status")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * Same host and grade parameter as getGradeStudyStatusUrl.
     */
    public static String getGradeAllSectionUrl(String grade) {
        return new StringBuffer().append(getStudentHost(App.debugEnabled))
                .append("/homework/xue-qing/get-grade-all-section")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * sectionId is appended after a fixed "&section_id=", so a null id becomes the text "null".
     */
    public static String getXueQingSectionRankUrl(String sectionId) {
        StringBuffer boxUrl = new StringBuffer();
        boxUrl.append(getStudentHost(App.debugEnabled))
                .append("/homework/xue-qing/get-section-rank")
                .append(getCommonQuery())
                .append("&section_id=")
                .append(sectionId);
        return boxUrl.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRecreationGradeListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/get-grade-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * sectionID is the only extra field.
     */
    public static String getReceiveAwardUrl(String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/receive-award")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .toString();
    }

    /**
     * type and level are written as decimal numbers; level goes under the name medalLevel.
     */
    public static String getReceiveMedalRewardUrl(int type, int level) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/receive-medal-reward")
                .append(getCommonQuery())
                .append("&type=" + type);
        return sb.append("&medalLevel=" + level).toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getMathTaskListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/math/get-task-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * sectionID is the only extra field.
     */
    public static String getRecreationQuestionsUrl(String sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/get-questions")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId);
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getRecreationSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/submit-questions")
                .toString();
    }

    /**
     * id is sent as sectionId.
     */
    public static String getRecreationProductListUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/product/recreation-product-list")
                .append(getCommonQuery())
                .append("&sectionId=" + id)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getMathListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/math/get-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * grade is the only extra field.
     */
    public static String getCheckpointListUrl(String grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/get-checkpoint-list")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * At most one id is sent: sectionID wins when non-empty, questionID is used only when
     * sectionId is empty, and neither is added when both are empty.
     */
    public static String getAnalysisListUrl(String sectionId, String questionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/get-analysis-list")
                .append(getCommonQuery());

        if (!TextUtils.isEmpty(sectionId)) {
            sb.append("&sectionID=" + sectionId);
        } else if (!TextUtils.isEmpty(questionId)) {
            sb.append("&questionID=" + questionId);
        }

        return sb.toString();
    }

    /**
     * jiaocaiID is added only when not null; grade is sent as given.
     */
    public static String getNeedEvaluateUrl(String grade, String jiaocaiID) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/adapt/evaluation/need-evaluate")
                .append(getCommonQuery())
                .append("&grade=" + grade);
        if (jiaocaiID != null) {
            sb.append("&jiaocaiID=" + jiaocaiID);
        }
        return sb.toString();
    }

    /**
     * grade is the only extra field.
     */
    public static String getEvaluationQuestionsUrl(String grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/evaluation/get-questions")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * id is sent as homeworkId, then grade.
     */
    public static String getEvaluationSubmitUrl(String id, String grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/evaluation/submit")
                .append(getCommonQuery())
                .append("&homeworkId=" + id)
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * strId is sent under the name grade.
     */
    public static String getAdaptCheckpointListUrl(String strId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/get-list")
                .append(getCommonQuery())
                .append("&grade=" + strId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAdaptProductListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/product/adapt-product-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * moreRound2 is written as a decimal number under moreRound; throughType is added before
     * knowID.
     */
    public static String getAdaptCheckpointQuestionsUrl(String knowID, String throughType, int moreRound2) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/get-questions")
                .append(getCommonQuery())
                .append("&throughType=" + throughType)
                .append("&knowID=" + knowID)
                .append("&moreRound=" + moreRound2)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAdaptCheckpointSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getHitEasterEggUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/hit-easter-egg")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getDrawPrizeUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/draw-prize")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * limit and fromID are sent only when positive, so 0 leaves either one out and lets the server
     * apply its own choice.
     */
    public static String getPowerRecordUrl(long fromId, int limit) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/power-record")
                .append(getCommonQuery());
        if (limit > 0) {
            sb.append("&limit=" + limit);
        }
        if (fromId > 0) {
            sb.append("&fromID=" + fromId);
        }
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCardListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/checkpoint/card-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * type is sent under the name timeRange; minId is a cursor sent as given.
     */
    public static String getBehaviourRecordUrl(String minId, String type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/behaviour-record")
                .append(getCommonQuery())
                .append("&minId=" + minId)
                .append("&timeRange=" + type)
                .toString();
    }

    /**
     * type is written as a decimal number.
     */
    public static String getStarListUrl(int type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/billboard/star-list")
                .append(getCommonQuery())
                .append("&type=" + type)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getReceiveCompensateUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/math/receive-compensate")
                .toString();
    }

    /**
     * Single data pair holding the common JSON with the token; if buildCommonParams throws, the
     * value is "".
     */
    public static ArrayList<com.solsabex.framework.http.NameValuePair> getTokenParamList() {
        JSONObject data = null;
        try {
            data = ApiUrls.buildCommonParams(); // 公用参数
            data.put("token", AppUtils.getUserName());
        } catch (Exception e) {
        }
        ArrayList<com.solsabex.framework.http.NameValuePair> result = new ArrayList<com.solsabex.framework.http.NameValuePair>();
        result.add(new com.solsabex.framework.http.NameValuePair("data", (data != null) ? data.toString() : ""));
        return result;
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getInviteUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/billboard/invite")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * type is written as a decimal number.
     */
    public static String getMedalRewardListUrl(int type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/medal-reward-list")
                .append(getCommonQuery())
                .append("&type=" + type)
                .toString();
    }

    /**
     * sectionID is the only extra field.
     */
    public static String getUnlockCheckpointUrl(String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/recreation/through/unlock-checkpoint")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getMonthNationalRankUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/rank/month-list-national")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getMonthSchoolRankUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/rank/month-list-school")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getJiaocaiListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/common/jiaocai/list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * width and height are passed as strings and appended unencoded.
     */
    public static String getAdListUrl(String width, String height) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/notice/ad-list")
                .append(getCommonQuery())
                .append("&width=" + width)
                .append("&height=" + height)
                .toString();
    }

    /**
     * The flag is inverted on the wire: isNeedPaper true sends notNeedPaper=0 and false sends
     * notNeedPaper=1.
     */
    public static String getExamStartUrl(String examId, boolean isNeedPaper) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/start")
                .append(getCommonQuery())
                .append("&examId=" + examId)
                .append("&notNeedPaper=" + (isNeedPaper ? 0 : 1))
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getExamSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/submit")
                .toString();
    }

    /**
     * examId is the only extra field.
     */
    public static String getExamTimeUrl(String examId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/get-exam-time")
                .append(getCommonQuery())
                .append("&examId=" + examId)
                .toString();
    }

    /**
     * examId is appended as given; a null id becomes the text "null".
     */
    public static String getExamResultUrl(String examId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/result")
                .append(getCommonQuery());
        try {
            sb.append("&examId=" + examId);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * packageId is the only extra field.
     */
    public static String getGuessLevelListUrl(String packageId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-guess-level-list")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .toString();
    }

    /**
     * mapId is the only extra field.
     */
    public static String getMapLevelListUrl(String mapId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/map/map-level-list")
                .append(getCommonQuery())
                .append("&mapId=" + mapId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPhraseProductUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-phrase-product")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRankIncreaseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/ability/list-rank-increase")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRankValueUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/ability/list-rank-value")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbilityVipInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/ability/get-ability-vip-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The boolean becomes force=1 for true and force=0 for false, so the parameter is always
     * present.
     */
    public static String getPackageListUrl(boolean flag) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-package-list")
                .append(getCommonQuery());
        if (flag) {
            sb.append("&force=1");
        } else {
            sb.append("&force=0");
        }
        return sb.toString();
    }

    /**
     * packageId is an int here and written as a decimal number.
     */
    public static String getLearnPhraseListUrl(int packageId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-learn-phrase-list")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .toString();
    }

    /**
     * Shares its path with getSubmitPassProgressUrl; the fixed type=learn is what tells the two
     * apart.
     */
    public static String getSubmitLearnProgressUrl(String packageId, String phraseSeq) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/submit-progress")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .append("&type=learn")
                .append("&phraseSeq=" + phraseSeq)
                .toString();
    }

    /**
     * packageId and levelId follow the common query.
     */
    public static String getLevelPhraseListUrl(String packageId, String levelId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-level-phrase-list")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .append("&levelId=" + levelId)
                .toString();
    }

    /**
     * seq is sent as phraseSeq.
     */
    public static String getPhraseInfoUrl(String packageId, String seq) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-phrase-info")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .append("&phraseSeq=" + seq)
                .toString();
    }

    /**
     * packageId is the only extra field.
     */
    public static String getPhraseRewardUrl(String packageId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-reward")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPhraseProductStudyUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/get-phrase-product-study")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getOpenPhraseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/open-phrase")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getExchangePhraseProductUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/exchange-phrase-product")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * mapId is the only extra field.
     */
    public static String getHurdleRewardUrl(String mapId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/hurdle/receive-reward")
                .append(getCommonQuery())
                .append("&mapId=" + mapId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getUnlockPhraseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/unlock-phrase")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getUnlockEncyclopediaLevelUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/map/unlock-level")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Same path as getSubmitLearnProgressUrl with type=pass instead of type=learn.
     */
    public static String getSubmitPassProgressUrl(String packageId, String seq) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/submit-progress")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .append("&type=pass")
                .append("&phraseSeq=" + seq)
                .toString();
    }

    /**
     * count is written as a decimal number after propId.
     */
    public static String getBuyPhrasePropUrl(String propId, int count) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/buy-phrase-prop")
                .append(getCommonQuery())
                .append("&propId=" + propId)
                .append("&count=" + count)
                .toString();
    }

    /**
     * propId is the only extra field.
     */
    public static String getPhraseUsePropUrl(String propId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/phrase/guess/use-prop")
                .append(getCommonQuery())
                .append("&propId=" + propId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkRightRankUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-right-rank")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkWithAnswerUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-answer")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * English variant of getHomeworkWithAnswerUrl on its own path.
     */
    public static String getHomeworkWithAnswerEnglishUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-answer-english")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkWordCardsUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-word-cards")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkWithCommitRankUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-commit-rank")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPutHomeworkNoCheckUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/put-homework-no-check")
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkWithQuestionUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-question")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * English variant of getHomeworkWithQuestionUrl on its own path.
     */
    public static String getHomeworkWithQuestionsEnglishUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-questions-english")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPutHomeworkAnswerBatchUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/put-homework-answer-batch")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getPutHomeworkRedoAnswerBatchUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/put-homework-redo-answer-batch")
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkWrongQuestionUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-question-only-wrong")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * English variant of getHomeworkWrongQuestionUrl.
     */
    public static String getHomeworkWrongQuestionsEnglishUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/homework/get-homework-with-questions-only-wrong-english")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * id is sent as abilityId.
     */
    public static String getRecommendQuestionUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/ability/get-recommend-question")
                .append(getCommonQuery())
                .append("&abilityId=" + id)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPutRecommendAnswerBatchUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/ability/put-recommend-answer-batch")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbilityInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/adapt/ability/get-ability-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * grade is an int written as a decimal number.
     */
    public static String getArenaMainInfoUrl(int grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/main/info")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * The id goes under a hyphenated name, box-id.
     */
    public static String getBoxReceiveUrl(int id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/challenge/box-receive")
                .append(getCommonQuery())
                .append("&box-id=" + id)
                .toString();
    }

    /**
     * grade is written as a decimal number.
     */
    public static String getArenaSearchUrl(int grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/challenge/search")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getArenaChallengeSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/challenge/submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRedDiamondUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/vip/red-diamond")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * grade is written as a decimal number.
     */
    public static String getArenaIntroUrl(int grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/main/intro")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * grade is written as a decimal number.
     */
    public static String getArenaClassRankUrl(int grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/rank/class")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * id is sent as sectionID.
     */
    public static String getThroughQuestionsUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/through-questions")
                .append(getCommonQuery())
                .append("&sectionID=" + id)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getThroughSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/through-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * isAddRank is sent as pkRank; all five values are appended unencoded in the order shown.
     */
    public static String getArenaPkQuestionsUrl(String sectionId, String studentId, String addIntegral, String isAddRank, String gameEra) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/pk-questions")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&studentID=" + studentId)
                .append("&addIntegral=" + addIntegral)
                .append("&pkRank=" + isAddRank)
                .append("&gameEra=" + gameEra)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getArenaPkSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/pk-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * integral is sent under the name isClassPk; the other ids keep their capitalised ID suffix.
     */
    public static String getArenaPkExitUrl(String homeworkId, String pkStudentId, String sectionId, String integral) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/pk-exit")
                .append(getCommonQuery())
                .append("&homeworkID=" + homeworkId)
                .append("&pkStudentID=" + pkStudentId)
                .append("&sectionID=" + sectionId)
                .append("&isClassPk=" + integral)
                .toString();
    }

    /**
     * The mapId argument is sent under the name sectionId.
     */
    public static String getHurdleQuestionInfoUrl(String mapId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/hurdle/get-question-info")
                .append(getCommonQuery())
                .append("&sectionId=" + mapId)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getEncyclopediaSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/hurdle/submit")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEncyclopediaMapListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/map/map-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * questionId is the only extra field.
     */
    public static String getHurdleQuestionAnswerUrl(String questionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/hurdle/get-question-answer")
                .append(getCommonQuery())
                .append("&questionId=" + questionId)
                .toString();
    }

    /**
     * mapId and levelId follow the common query.
     */
    public static String getLevelSectionListUrl(String mapId, String levelId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/map/level-section-list")
                .append(getCommonQuery())
                .append("&mapId=" + mapId)
                .append("&levelId=" + levelId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEncyclopediaProductListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/encyclopedia/map/product-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * start is sent as grade and classId as fromCourseId, and the page size is fixed at 10.
     */
    public static String getLiveCourseListUrl(int start, int type, String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/get-live-course-list")
                .append(getCommonQuery())
                .append("&grade=" + start)
                .append("&fromCourseId=" + classId)
                .append("&type=" + type)
                .append("&pageSize=10")
                .toString();
    }

    /**
     * id is written as a decimal number under courseId.
     */
    public static String getCourseInfoUrl(int id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/get-course-info")
                .append(getCommonQuery())
                .append("&courseId=" + id)
                .toString();
    }

    /**
     * id is sent as bookId.
     */
    public static String getBookInfoUrl(int id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-book-info")
                .append(getCommonQuery())
                .append("&bookId=" + id)
                .toString();
    }

    /**
     * page and pageSize are written as decimal numbers after studentId.
     */
    public static String getStudentAchieveInfoUrl(String studentId, int page, int pageSize) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-student-achieve-info")
                .append(getCommonQuery())
                .append("&studentId=" + studentId)
                .append("&page=" + page)
                .append("&pageSize=" + pageSize)
                .toString();
    }

    /**
     * id is sent as bookId.
     */
    public static String getUnlockBookUrl(int id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/unlock-book")
                .append(getCommonQuery())
                .append("&bookId=" + id)
                .toString();
    }

    /**
     * Both ids are ints written as decimal numbers.
     */
    public static String getLivePrizeUrl(int courseId, int classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/get-prize")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * Same two ids as getLivePrizeUrl on the finish path.
     */
    public static String getFinishStudentClassUrl(int courseId, int classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/finish-student-class")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * id is sent as courseId.
     */
    public static String getMultiCourseInfoUrl(int id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/get-multi-course-info")
                .append(getCommonQuery())
                .append("&courseId=" + id)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getLiveInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/live-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCheckinUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/checkin/get-checkin")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCheckinNewUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/checkin/get-checkin-new")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCheckinSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/checkin/checkin")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCheckinNewSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/checkin/checkin-new")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * bookId is the only extra field.
     */
    public static String getReadingQuestionsUrl(String bookId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-questions")
                .append(getCommonQuery())
                .append("&bookId=" + bookId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitAnswersUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/submit-answers")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRoleListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-role-list")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getSuperVipAwardUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-super-vip-award")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAwardInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-award-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * roleId is the only extra field.
     */
    public static String getUpgradePropInfoUrl(String roleId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/upgrade-get-prop-info")
                .append(getCommonQuery())
                .append("&roleId=" + roleId)
                .toString();
    }

    /**
     * roleId is the only extra field.
     */
    public static String getUpgradeIntroduceUrl(String roleId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-upgrade-introduce")
                .append(getCommonQuery())
                .append("&roleId=" + roleId)
                .toString();
    }

    /**
     * roleId is the only extra field.
     */
    public static String getRoleBookListUrl(String roleId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-role-book-list")
                .append(getCommonQuery())
                .append("&roleId=" + roleId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getReadingCenterUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-reading-center")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAchieveListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-achieve-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * groupId is written as a decimal number.
     */
    public static String getAchieveInfoUrl(int groupId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-achieve-info")
                .append(getCommonQuery())
                .append("&groupId=" + groupId)
                .toString();
    }

    /**
     * prizeId is sent under the name achieveId.
     */
    public static String getAchievePrizeUrl(int prizeId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-achieve-prize")
                .append(getCommonQuery())
                .append("&achieveId=" + prizeId)
                .toString();
    }

    /**
     * type is written as a decimal number after roleId.
     */
    public static String getRankPageUrl(String roleId, int type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-rank-page")
                .append(getCommonQuery())
                .append("&roleId=" + roleId)
                .append("&type=" + type)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getReadingProductListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-product-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only; getReadingStudyCardProductsUrl builds the same
     * string.
     */
    public static String getStudyCardProductsUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-study-card-products")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getReadingOpenClassUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/open-class")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getRemoveWindowUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/notice/remove-window")
                .toString();
    }

    /**
     * Both ids are written as decimal numbers.
     */
    public static String getStudyInfoUrl(int courseId, int classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/live/live/get-study-info")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * Built on the api host rather than the shark host; the path begins with '/' after that host's
     * trailing slash.
     */
    public static String getShareReportUrl(int courseId, int classId) {
        return new StringBuffer().append(getApiHost(App.debugEnabled))
                .append("/shareReport/dist/production/shareReport.html")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * id is sent as courseSectionId.
     */
    public static String getBeginExerciseUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/exercise/begin-exercise")
                .append(getCommonQuery())
                .append("&courseSectionId=" + id)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getExerciseSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/exercise/submit")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getMatchPlayerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/exercise/match-player")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPkSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/exercise/pk-submit")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getExamPaperListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/get-exam-paper-list")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * classId comes before bookId in the query.
     */
    public static String getBookerBookInfoUrl(String classId, String bookId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-book-info")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&bookId=" + bookId)
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getEvaluateQuestionUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-evaluate-question")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitEvaluateQuestionUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/submit-evaluate-question")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * The second argument id is sent as sectionId, and it comes before bookId in the query.
     */
    public static String getBookQuestionUrl(String bookId, String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-book-question")
                .append(getCommonQuery())
                .append("&sectionId=" + id)
                .append("&bookId=" + bookId)
                .toString();
    }


    /**
     * Here bookId comes before sectionId.
     */
    public static String getSubmitBookQuestionUrl(String bookId, String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/submit-book-question")
                .append(getCommonQuery())
                .append("&bookId=" + bookId)
                .append("&sectionId=" + id)
                .toString();
    }


    /**
     * star is sent under the name status; useTime is appended as the caller formats it.
     */
    public static String getSubmitBookUrl(String bookId, String id, String useTime, String star) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/submit-book")
                .append(getCommonQuery())
                .append("&bookId=" + bookId)
                .append("&sectionId=" + id)
                .append("&useTime=" + useTime)
                .append("&status=" + star)
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getUpgradeQuestionUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-upgrade-question")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * upgradeId is the only extra field.
     */
    public static String getSubmitUpgradeQuestionUrl(String upgradeId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/submit-upgrade-question")
                .append(getCommonQuery())
                .append("&upgradeId=" + upgradeId)
                .toString();
    }


    /**
     * value is sent as bookId and name as defaultBookId.
     */
    public static String getSelectBookUrl(String value, String name) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/select-book")
                .append(getCommonQuery())
                .append("&bookId=" + value)
                .append("&defaultBookId=" + name)
                .toString();
    }


    /**
     * Delegates with a page size of 20.
     */
    public static String getOptionalBookListUrl(int type, String id, int page) {
        return buildOptionalBookListUrl(type, id, page, 20);
    }

    /**
     * level is sent only when type is positive and groupId only when id is not null; page is sent
     * as the minBookId cursor and limit as pageSize.
     */
    public static String buildOptionalBookListUrl(int type, String id, int page, int limit) {
        final StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-optional-book-list")
                .append(getCommonQuery());
        if (type > 0) {
            sb.append("&level=" + type);
        }
        if (id != null) {
            sb.append("&groupId=" + id);
        }
        sb.append("&minBookId=" + page)
                .append("&pageSize=" + limit);
        return sb.toString();
    }


    /**
     * grade is written as a decimal number.
     */
    public static String getSetGradeUrl(int grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/auth/set-grade")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * level is added only when type is positive.
     */
    public static String getClassBookListUrl(int type) {
        final StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-class-book-list")
                .append(getCommonQuery());
        if (type > 0) {
            sb.append("&level=" + type);
        }
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getBookerProductListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-product-list")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getUpgradeConditionUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-upgrade-condition")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * The classId argument is sent under the name sectionId.
     */
    public static String getComplementStarListUrl(String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/complement-star-list")
                .append(getCommonQuery())
                .append("&sectionId=" + classId)
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getAnalysisUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-analysis")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getTeacherInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/get-teacher-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getBookerIndexUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/index")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRenewProductListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/renew-product-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getBookerOpenClassUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/booker/open-class")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * courseId is the only extra field.
     */
    public static String getCourseInfoZhiboUrl(String courseId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/course-info")
                .append(getCommonQuery())
                .append("&courseId=" + courseId);
        return sb.toString();
    }


    /**
     * classId is the only extra field.
     */
    public static String getClassDetailsUrl(String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/class-details")
                .append(getCommonQuery())
                .append("&classId=" + classId);
        return sb.toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getAddressInfoUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/student/address-info")
                .append(getCommonQuery());
        return sb.toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getAddAddressUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/student/add-address")
                .append(getCommonQuery());
        return sb.toString();
    }


    /**
     * Shark host, path and common query.
     */
    public static String getSubmitCourseUrl(String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/submit-course")
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getNewSubmitCourseUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/new-submit-course")
                .append(getCommonQuery());
        return sb.toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitTaskQuestionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/submit-task-question")
                .append(getCommonQuery());
        return sb.toString();
    }


    /**
     * The classId argument is sent under the name courseId.
     */
    public static String getProductInfoUrl(String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/product-info")
                .append(getCommonQuery())
                .append("&courseId=" + classId);
        return sb.toString();
    }


    /**
     * The classId argument is sent under the name courseId, as in getProductInfoUrl.
     */
    public static String getProductClassInfoUrl(String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/product-class-info")
                .append(getCommonQuery())
                .append("&courseId=" + classId);
        return sb.toString();
    }


    /**
     * The name argument is sent as mobile, unencoded.
     */
    public static String getChooseClassUrl(String courseId, String classId, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/choose-class")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .append("&classId=" + classId)
                .append("&mobile=" + name);
        return sb.toString();
    }


    /**
     * name is sent as lessonId.
     */
    public static String getCoinInfoUrl(String classId, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-coin-info")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&lessonId=" + name);
        return sb.toString();
    }


    /**
     * grade is written as a decimal number.
     */
    public static String getRedpacketUrl(int grade) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-redpacket")
                .append(getCommonQuery())
                .append("&grade=" + grade);
        return sb.toString();
    }


    /**
     * courseId is sent as teacherId, type as grade and plus as classId.
     */
    public static String getTeacherClassUrl(String courseId, int type, String plus) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/teacher-class")
                .append(getCommonQuery())
                .append("&teacherId=" + courseId)
                .append("&grade=" + type)
                .append("&classId=" + plus);
        return sb.toString();
    }

    /**
     * grade is written as a decimal number.
     */
    public static String getTestIntroUrl(int grade) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-test-intro")
                .append(getCommonQuery())
                .append("&grade=" + grade);
        return sb.toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getMyNewCourseListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/student/my-new-course-list")
                .append(getCommonQuery());
        return sb.toString();
    }


    /**
     * type is sent under the name grade; all three ints are written as decimal numbers.
     */
    public static String getCourseListUrl(int pageSize, int pageNum, int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/course-list")
                .append(getCommonQuery())
                .append("&pageSize=")
                .append(pageSize)
                .append("&pageNum=")
                .append(pageNum)
                .append("&grade=")
                .append(type);
        return sb.toString();
    }


    /**
     * name is sent as lessonId.
     */
    public static String getRenewCourseInfoUrl(String courseId, String classId, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/renew-course-info")
                .append(getCommonQuery())
                .append("&courseId=")
                .append(courseId)
                .append("&classId=")
                .append(classId)
                .append("&lessonId=")
                .append(name);
        return sb.toString();
    }


    /**
     * courseId is written as a decimal number.
     */
    public static String getTaskInfoUrl(int courseId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-task-info")
                .append(getCommonQuery())
                .append("&courseId=")
                .append(courseId)
        ;
        return sb.toString();
    }


    /**
     * The courseId argument is sent under the name lessonId.
     */
    public static String getLessonInfoUrl(int courseId, String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-lesson-info")
                .append(getCommonQuery())
                .append("&lessonId=")
                .append(courseId)
                .append("&classId=")
                .append(classId);
        return sb.toString();
    }


    /**
     * Same parameter mapping as getLessonInfoUrl on the new-lesson path.
     */
    public static String getNewLessonInfoUrl(int courseId, String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-new-lesson-info")
                .append(getCommonQuery())
                .append("&lessonId=")
                .append(courseId)
                .append("&classId=")
                .append(classId);
        return sb.toString();
    }


    /**
     * The courseId argument is sent as lessonId.
     */
    public static String getWatchAudioUrl(int courseId, String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/student/watch-audio")
                .append(getCommonQuery())
                .append("&lessonId=")
                .append(courseId)
                .append("&classId=")
                .append(classId);
        return sb.toString();
    }


    /**
     * id is sent as knowId and name as lessonId.
     */
    public static String getTaskQuestionUrl(String classId, String id, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-task-question")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&knowId=" + id)
                .append("&lessonId=" + name);
        return sb.toString();
    }


    /**
     * id is sent as classId.
     */
    public static String getZhiboClassInfoUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-class-info")
                .append(getCommonQuery())
                .append("&classId=" + id);
        return sb.toString();
    }


    /**
     * courseId is the only extra field.
     */
    public static String getZhiboCourseInfoUrl(String courseId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-course-info")
                .append(getCommonQuery())
                .append("&courseId=" + courseId);
        return sb.toString();
    }


    /**
     * name is sent under the name courseId.
     */
    public static String getPurchaseCourseSuccessUrl(String classId, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/purchase-course-success")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&courseId=" + name);
        return sb.toString();
    }


    /**
     * classId is the only extra field.
     */
    public static String getZhiboTeacherInfoUrl(String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-teacher-info")
                .append(getCommonQuery())
                .append("&classId=" + classId);
        return sb.toString();
    }


    /**
     * name is sent as lessonId.
     */
    public static String getGeneralResultUrl(String classId, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/general-result")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&lessonId=" + name);
        return sb.toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getGeneralSubmitUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/general-submit")
                .append(getCommonQuery());
        return sb.toString();
    }


    /**
     * classId is the only extra field.
     */
    public static String getCoursePlanUrl(String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-course-plan")
                .append(getCommonQuery())
                .append("&classId=" + classId);
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbtestUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/vip/abtest")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * info is sent as courseSectionId.
     */
    public static String getMidtermBeginExerciseUrl(String info) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/midterm-review/begin-exercise")
                .append(getCommonQuery())
                .append("&courseSectionId=" + info)
                .toString();
    }


    /**
     * Bare path with no query.
     */
    public static String getMidtermReviewSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/midterm-review/submit")
                .toString();
    }

    /**
     * info is sent as courseSectionId.
     */
    public static String getChineseBeginExerciseUrl(String info) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/chinese/begin-exercise")
                .append(getCommonQuery())
                .append("&courseSectionId=" + info)
                .toString();
    }

    /**
     * info is sent as courseSectionId.
     */
    public static String getVerticalBeginExerciseUrl(String info) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/vertical/begin-exercise")
                .append(getCommonQuery())
                .append("&courseSectionId=" + info)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getVerticalSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/vertical/submit")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getChineseSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/chinese/submit")
                .toString();
    }

    /**
     * Builds the same string as getMidtermReviewSubmitUrl.
     */
    public static String getMidtermReviewSubmitUrl2() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/midterm-review/submit")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getChinesePkSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/chinese/pk-submit")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getChineseMatchPlayerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/chinese/match-player")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * info is sent as courseSectionId.
     */
    public static String getShortVideoBeginExerciseUrl(String info) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/short-video/begin-exercise")
                .append(getCommonQuery())
                .append("&courseSectionId=" + info)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getShortVideoSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/short-video/submit")
                .toString();
    }

    /**
     * info is sent as courseSectionId.
     */
    public static String getEnglishBeginExerciseUrl(String info) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english/begin-exercise")
                .append(getCommonQuery())
                .append("&courseSectionId=" + info)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getEnglishSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english/submit")
                .toString();
    }

    /**
     * Builds the same string as getMidtermReviewSubmitUrl, not an English path.
     */
    public static String getEnglishSubmitUrl2() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/midterm-review/submit")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishPkSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english/pk-submit")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishMatchPlayerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english/match-player")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getParentAwardMainPageUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/parent-award/main-page")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getParentAwardGetAwardUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/parent-award/get-award")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getHeadImageFrameListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/get-head-image-frame-list")
                .append(getCommonQuery())
                .toString();
    }


    /**
     * frame is sent as frameId.
     */
    public static String getChoseHeadImageFrameUrl(String frame) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/user/profile/chose-head-image-frame")
                .append(getCommonQuery())
                .append("&frameId=" + frame)
                .toString();
    }

    /**
     * Page on the api host; the caller's pairs follow buildUrl's shared query unencoded.
     */
    public static String getPayUrl(NameValuePair... params) {
        return buildUrl("/companion/dist/production/pay.html", params);
    }

    /**
     * Same shape as getPayUrl with a different page.
     */
    public static String getAccompanyUrl(NameValuePair... params) {
        return buildUrl("/companion/dist/production/accompany.html", params);
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getParentAwardEntryUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/parent-award/entry")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getParentAwardRecordListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/parent-award/record-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Wraps a page path in buildUrl, swapping its production segment for preview outside
     * environment 3.
     */
    public static String getWebUrl(String host) {
        String result;
        if (!TextUtils.isEmpty(host)) {
            // outside environment 3 the "production" path segment is swapped for "preview"
            if (environment != 3 && host.indexOf("production") > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(host);
                // Only the first occurrence is replaced: in environment 1,
                // "/x/dist/production/a.html" becomes "/x/dist/preview/a.html".
                int index = buffer.indexOf("production");
                buffer.replace(index, index + "production".length(), "preview");
                result = buildUrl(buffer.toString());
            } else {
                result = buildUrl(host);
            }
        } else {
            // An empty or null host still yields a URL: the api host with just the shared query.
            result = buildUrl("");
        }
        return result;
    }

    /**
     * Same swap as getWebUrl, passing the pairs on to buildUrl.
     */
    public static String getWebUrlWithParams(String host, NameValuePair... params) {
        String result;
        if (!TextUtils.isEmpty(host)) {
            // The same first-occurrence rule and index test as getWebUrl.
            if (environment != 3 && host.indexOf("production") > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(host);
                int index = buffer.indexOf("production");
                buffer.replace(index, index + "production".length(), "preview");
                result = buildUrl(buffer.toString(), params);
            } else {
                result = buildUrl(host, params);
            }
        } else {
            // With an empty host the extra pairs are dropped and only the shared query is sent.
            result = buildUrl("");
        }
        return result;
    }


    /**
     * Goes through getWebUrl, so the preview swap applies outside environment 3, and the common
     * query is then appended to the result.
     */
    public static String getAwardRuleUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getWebUrl("/p-learning-report/dist/production/award-rule.html"))
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * matchId, classId, arenaType and arenaId follow the common query; the two ints are written as
     * decimal numbers.
     */
    public static String getCreateMatchHomeworkUrl(String id, String classId, int type, int arenaId, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/match/create-match-homework")
                .append(getCommonQuery())
                .append("&matchId= " + id)
                .append("&classId= " + classId)
                .append("&arenaType= " + type)
                .append("&arenaId= " + arenaId);
        // userName is added only when non-empty and is URL-encoded as UTF-8.
        if (!TextUtils.isEmpty(name)) {
            try {
                sb.append("&userName= " + URLEncoder.encode(name, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }


    /**
     * The arenaId argument is sent under the name homeworkId.
     */
    public static String getStudentMatchStatsUrl(String id, String arenaId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match/student-match-stats")
                .append(getCommonQuery())
                .append("&matchId=" + id)
                .append("&homeworkId=" + arenaId)
                .toString();
    }


    /**
     * matchId and classId follow the common query.
     */
    public static String getSsmatchInfoUrl(String id, String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match/get-ssmatch-info")
                .append(getCommonQuery())
                .append("&matchId= " + id)
                .append("&classId= " + classId)
                .toString();
    }


    /**
     * Takes the token as an argument instead of reading it from AppUtils, and sends only that
     * field.
     */
    public static String getLoginInfoUrl(String token) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/user/auth/get-login-info");
        // A null token makes URLEncoder throw; the catch-all swallows it and the URL stops at the
        // path.
        try {
            sb.append("?token=" + URLEncoder.encode(token, "utf-8"));
        } catch (Throwable th) {

        }
        return sb.toString();
    }


    /**
     * Shark host, path and common query only.
     */
    public static String getExamDetailPopwindowUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/exam/get-detail-popwindow")
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * Goes through getWebUrlWithParams, so the preview swap applies outside environment 3 and
     * shareId follows the shared query.
     */
    public static String getTestResultUrl(String id) {
        return getWebUrlWithParams("/student/live-class/dist/production/test-result.html",
                new BasicNameValuePair("shareId", id));
    }

    /**
     * grade is the only extra field.
     */
    public static String getZhiboTestUrl(String grade) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-test")
                .append(getCommonQuery())
                .append("&grade=" + grade);
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPostTestSubmitUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/post-test-submit")
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * classId, courseSectionId and lessonId follow the common query in that order.
     */
    public static String getDayPracticeQuestionUrl(String classId, String courseSectionId, String lessonId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-day-practice-question")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&courseSectionId=" + courseSectionId)
                .append("&lessonId=" + lessonId);
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getSubmitDayPracticeQuestionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/submit-day-practice-question");
        return sb.toString();
    }

    /**
     * Same three ids as getDayPracticeQuestionUrl on the answer path.
     */
    public static String getDayPracticeAnswerUrl(String classId, String courseSectionId, String lessonId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/get-day-practice-answer")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&courseSectionId=" + courseSectionId)
                .append("&lessonId=" + lessonId);
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAddHandwritingCoinUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/user/profile/add-handwriting-coin")
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getStudyListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/hurdle/studycard/get-study-list")
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * type is sent as isStudyCardUser and written as a decimal number.
     */
    public static String getNoviceGiftPacksUrl(int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/hurdle/section/get-novice-gift-packs")
                .append(getCommonQuery())
                .append("&isStudyCardUser=" + type);
        return sb.toString();
    }

    /**
     * id is sent as productId.
     */
    public static String getReadingExchangeUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/exchange")
                .append(getCommonQuery())
                .append("&productId=" + id);
        return sb.toString();
    }

    /**
     * Builds the same string as getStudyCardProductsUrl.
     */
    public static String getReadingStudyCardProductsUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/reading/reading/get-study-card-products")
                .append(getCommonQuery());
        return sb.toString();
    }

    /**
     * id is sent as sectionId.
     */
    public static String getRecreationNewProductListUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/payment/product/recreation-new-product-list")
                .append(getCommonQuery())
                .append("&sectionId=" + id);
        return sb.toString();
    }

    /**
     * id is sent as productId.
     */
    public static String getUnlockRecreationUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/payment/product/unlock-recreation")
                .append(getCommonQuery())
                .append("&productId=" + id);
        return sb.toString();
    }


    /**
     * Page on the api host through buildUrl.
     */
    public static String getCardDetailsUrl() {

        return buildUrl("/h5-pay/dist/test/cardDetails.html");

    }

    /**
     * Page on the api host through buildUrl.
     */
    public static String getActivityUrl() {
        return buildUrl("/student/static-web/activity.html");
    }

    /**
     * Bare path with no query.
     */
    public static String getOcrFaultFeedbackUrl(String homeworkId, int type, String reason) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocr-homework/feedback-to-ocrfault");
        return sb.toString();
    }

    /**
     * type is sent under the name imgId after homeworkId.
     */
    public static String getHomeworkResultUrl(String homeworkId, int type) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocr-homework/get-homework-result")
                .append(getCommonQuery())
                .append("&homeworkId=")
                .append(homeworkId)
                .append("&imgId=")
                .append(type);
        return sb.toString();
    }

    /**
     * The image url is appended unencoded as imgUrl, before homeworkId.
     */
    public static String getUploadQuestionPicUrl(String url, String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocr-homework/upload-question-pic")
                .append(getCommonQuery())
                .append("&imgUrl=")
                .append(url)
                .append("&homeworkId=")
                .append(homeworkId);
        return sb.toString();
    }

    /**
     * Builds the same string as getUploadQuestionPicUrl.
     */
    public static String getUploadQuestionPicAltUrl(String url, String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocr-homework/upload-question-pic")
                .append(getCommonQuery())
                .append("&imgUrl=")
                .append(url)
                .append("&homeworkId=")
                .append(homeworkId);
        return sb.toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getHomeworkDetailUrl(String homeworkId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocr-homework/get-homework-detail")
                .append(getCommonQuery())
                .append("&homeworkId=")
                .append(homeworkId);
        return sb.toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getOcrpicFaultFeedbackUrl(int type, int id, String reason) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocrpic/feedback-to-ocrfault");
        return sb.toString();
    }

    /**
     * type is sent as taskId and id as imgId.
     */
    public static String getTaskOcrResultUrl(int type, int id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocrpic/get-task-ocrresult")
                .append(getCommonQuery())
                .append("&taskId=")
                .append(type)
                .append("&imgId=")
                .append(id);
        return sb.toString();
    }

    /**
     * type is sent as taskId and id as imgCnt; the image url goes in unencoded.
     */
    public static String getOcrpicUploadUrl(String url, int type, int id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getSharkHost(App.debugEnabled))
                .append("/homework/ocrpic/upload-question-pic")
                .append(getCommonQuery())
                .append("&imgUrl=")
                .append(url)
                .append("&taskId=")
                .append(type)
                .append("&imgCnt=")
                .append(id);
        return sb.toString();
    }

    /**
     * gradeName is sent under the name name.
     */
    public static String getArenaListUrl(String matchId, String classId, String gradeName) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match/get-arena-list")
                .append(getCommonQuery())
                .append("&matchId=" + matchId)
                .append("&classId=" + classId)
                .append("&name=" + gradeName)
                .toString();
    }

    /**
     * matchId and classId follow the common query.
     */
    public static String getReMatchInfoUrl(String matchId, String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match/get-re-match-info")
                .append(getCommonQuery())
                .append("&matchId=" + matchId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRecommendCourseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/zhibo/course/recommend-course")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * fromHomeworkId is sent under the name date and pullType as exerSRC.
     */
    public static String getMathWrongQuestionListUrl(String fromHomeworkId, String pullType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/get-math-wrong-question-list")
                .append(getCommonQuery())
                .append("&date=" + fromHomeworkId)
                .append("&exerSRC=" + pullType)
                .toString();
    }

    /**
     * Same parameter mapping as the math list.
     */
    public static String getChineseWrongQuestionListUrl(String fromHomeworkId, String pullType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/get-chinese-wrong-question-list")
                .append(getCommonQuery())
                .append("&date=" + fromHomeworkId)
                .append("&exerSRC=" + pullType)
                .toString();
    }

    /**
     * Same parameter mapping as the math list.
     */
    public static String getEnglishWrongQuestionListUrl(String fromHomeworkId, String pullType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/get-english-wrong-question-list")
                .append(getCommonQuery())
                .append("&date=" + fromHomeworkId)
                .append("&exerSRC=" + pullType)
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getMathCommitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/math-commit")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getChineseCommitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/chinese-commit")
                .toString();
    }

    /**
     * Bare path with no query.
     */
    public static String getEnglishCommitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/english-commit")
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getExpendPhysicalStrengthUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/collection/notebook/expend-physical-strength")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbilityHomeUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/ability/ability-home")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * abilityId is the only extra field.
     */
    public static String getAbilityQuestionsUrl(String abilityId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/ability-questions")
                .append(getCommonQuery())
                .append("&abilityId=" + abilityId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbilitySubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/ability-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbilityTotalRankUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/ability-total-rank")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAbilityWeekRankUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/ability-week-rank")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * gradeNum is written as a decimal number.
     */
    public static String getArenaLevelListUrl(int gradeNum) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/arena-level-list")
                .append(getCommonQuery())
                .append("&gradeNum=" + gradeNum)
                .toString();
    }

    /**
     * mSectionId is sent under that exact name.
     */
    public static String getArenaLevelUrl(String mSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/arena-level")
                .append(getCommonQuery())
                .append("&mSectionId=" + mSectionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getArenaProductsUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/arena-products")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAttendanceInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/attendance/attendance-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getAttendanceSignUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/attendance/attendance-sign")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getBlockToggleUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/block-toggle")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * bookId is written as a decimal number.
     */
    public static String getBookDetailUrl(int bookId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/book-detail")
                .append(getCommonQuery())
                .append("&bookId=" + bookId)
                .toString();
    }

    /**
     * packageId is written as a decimal number.
     */
    public static String getBookshelfUrl(int packageId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/idiom/bookshelf")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .toString();
    }

    /**
     * boxNo is written as a decimal number after bagId.
     */
    public static String getBoxDetailUrl(String bagId, int boxNo) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/gaincartoon/box-detail")
                .append(getCommonQuery())
                .append("&bagId=" + bagId)
                .append("&boxNo=" + boxNo)
                .toString();
    }

    /**
     * actionType is written as a decimal number after boxId.
     */
    public static String getBoxPrizeUrl(String boxId, int actionType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/box-prize")
                .append(getCommonQuery())
                .append("&boxId=" + boxId)
                .append("&actionType=" + actionType)
                .toString();
    }

    /**
     * String first argument selects this overload, which sends homeworkId; an int first argument
     * selects the one below, which sends taskId.
     */
    public static String getCheckUrl(String homeworkId, int imageId, String pointStr) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homeworkcheck/check")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .append("&imageId=" + imageId)
                .append("&pointStr=" + pointStr)
                .toString();
    }

    /**
     * Same path as the String overload, with the int sent as taskId instead of homeworkId.
     */
    public static String getCheckUrl(int taskId, int imageId, String pointStr) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homeworkcheck/check")
                .append(getCommonQuery())
                .append("&taskId=" + taskId)
                .append("&imageId=" + imageId)
                .append("&pointStr=" + pointStr)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getChineseExerciseUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/chinese-exercise")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * mHomeworkId is sent under that exact name.
     */
    public static String getClassPkLevelUrl(String mHomeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/class-pk-level")
                .append(getCommonQuery())
                .append("&mHomeworkId=" + mHomeworkId)
                .toString();
    }

    /**
     * The no-argument overload uses the arena path; the String overload below uses the play path.
     */
    public static String getClassPkResultUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/class-pk-result")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Play-path overload; a String argument selects this one.
     */
    public static String getClassPkResultUrl(String mHomeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/class-pk-result")
                .append(getCommonQuery())
                .append("&mHomeworkId=" + mHomeworkId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getClassPkRuleUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/base/class-pk-rule")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * classId and selectedMonth follow the common query.
     */
    public static String getClassRankUrl(String classId, String selectedMonth) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/main/class-rank")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&selectedMonth=" + selectedMonth)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getClassThroughResultUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/class-through-result")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCorrectNotebookStatsUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/correctnotebook/correct-notebook-stats")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCorrectNotebookSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/correctnotebook/correct-notebook-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCorrectNotebookUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/correctnotebook/correct-notebook")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * A String courseId selects this overload and the living path; an int selects the ability path
     * below.
     */
    public static String getCourseDetailUrl(String courseId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/course-detail")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .toString();
    }

    /**
     * The int overload uses a different path from the String one, so the argument type decides the
     * endpoint.
     */
    public static String getCourseDetailUrl(int courseId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/ability/course-detail")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getCourseOrderUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/course-order")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * courseId is the only extra field.
     */
    public static String getCourseSaleScheduleUrl(String courseId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/course-sale-schedule")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .toString();
    }

    /**
     * sectionId is the only extra field.
     */
    public static String getCourseSectionUrl(String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/course-section")
                .append(getCommonQuery())
                .append("&sectionId=" + sectionId)
                .toString();
    }

    /**
     * courseId is the only extra field.
     */
    public static String getCourseSummaryUrl(String courseId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/course-summary")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .toString();
    }

    /**
     * packageId is the only extra field.
     */
    public static String getDrawLotteryUrl(String packageId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/idiom/draw-lottery")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishExerciseAnswerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english-exercise-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishExerciseSecondaryUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english-exercise-secondary")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishHomeworkSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/english-homework-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishPkAnswerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/english-pk-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnglishReviseSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/english-revise-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getEnterExamUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/enter-exam")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * grade and subjectId follow the common query.
     */
    public static String getEvaluationFlagUrl(String grade, String subjectId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/evaluation-flag")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .append("&subjectId=" + subjectId)
                .toString();
    }

    /**
     * id is written as a decimal number.
     */
    public static String getExchangeCardUrl(int id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/exchange-card")
                .append(getCommonQuery())
                .append("&id=" + id)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getExchangeCartoonUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/cartoon/exchange-cartoon")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * count is written as a decimal number after id.
     */
    public static String getExchangeToolsUrl(String id, int count) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/idiom/exchange-tools")
                .append(getCommonQuery())
                .append("&id=" + id)
                .append("&count=" + count)
                .toString();
    }

    /**
     * courseSectionId is the only extra field.
     */
    public static String getExerciseQuestionsUrl(String courseSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/exercise-questions")
                .append(getCommonQuery())
                .append("&courseSectionId=" + courseSectionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getExitExamUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/exit-exam")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getGmcMainUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/gmc/gmc-main")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * level is the only extra field.
     */
    public static String getGmcMissionUrl(String level) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/gmc-mission")
                .append(getCommonQuery())
                .append("&level=" + level)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getGmcSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/gmc-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getGmcTaskUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/gmc/gmc-task")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * grade is the only extra field.
     */
    public static String getGradeCourseUrl(String grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/grade-course")
                .append(getCommonQuery())
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * mSectionId is sent under that exact name.
     */
    public static String getGradeLevelUrl(String mSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/grade-level")
                .append(getCommonQuery())
                .append("&mSectionId=" + mSectionId)
                .toString();
    }

    /**
     * schoolLevel is the only extra field.
     */
    public static String getGradeReportUrl(String schoolLevel) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/grade-report")
                .append(getCommonQuery())
                .append("&schoolLevel=" + schoolLevel)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getGradeSubjectUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/grade-subject")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getHandwriteCheckUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/handwrite-check")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getHomeDataUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/main/home-data")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * mSubjectType is written as a decimal number.
     */
    public static String getHomeInfoUrl(int mSubjectType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/correctnotebook/home-info")
                .append(getCommonQuery())
                .append("&mSubjectType=" + mSubjectType)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getHomeworkSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/homework-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getInstructionUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/parentreward/instruction")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * sectionId is the only extra field.
     */
    public static String getKnowledgeRankUrl(String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/knowledge-rank")
                .append(getCommonQuery())
                .append("&sectionId=" + sectionId)
                .toString();
    }

    /**
     * lessonId is written as a decimal number before classId.
     */
    public static String getLessonStatusUrl(int lessonId, String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/lesson-status")
                .append(getCommonQuery())
                .append("&lessonId=" + lessonId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getLevelInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/level-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * levelId is the only extra field.
     */
    public static String getLevelPaymentUrl(String levelId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/level-payment")
                .append(getCommonQuery())
                .append("&levelId=" + levelId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getLiveIntroUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/ability/live-intro")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * testId is the only extra field.
     */
    public static String getLivingContestResultUrl(String testId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/living-contest-result")
                .append(getCommonQuery())
                .append("&testId=" + testId)
                .toString();
    }

    /**
     * All three ints are written as decimal numbers, getInt included under that exact name.
     */
    public static String getLivingCourseListUrl(int pageSize, int pageIndex, int getInt) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/living-course-list")
                .append(getCommonQuery())
                .append("&pageSize=" + pageSize)
                .append("&pageIndex=" + pageIndex)
                .append("&getInt=" + getInt)
                .toString();
    }

    /**
     * params is appended unencoded under the name params, so any '&' or '=' in it would split the
     * query.
     */
    public static String getLivingExerciseResultUrl(String params, String type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/living-exercise-result")
                .append(getCommonQuery())
                .append("&params=" + params)
                .append("&type=" + type)
                .toString();
    }

    /**
     * Same parameters as getLessonStatusUrl on a different path.
     */
    public static String getLivingGradeUrl(int lessonId, String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/living-grade")
                .append(getCommonQuery())
                .append("&lessonId=" + lessonId)
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * Shark host, path and common query; its body comes from getManualAddParams.
     */
    public static String getManualAddUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/manual-add")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getManualUpdateUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/manual-update")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * packageId is the only extra field.
     */
    public static String getMapDetailUrl(String packageId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/science/map-detail")
                .append(getCommonQuery())
                .append("&packageId=" + packageId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getMarketUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/market")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * objects and type are appended unencoded.
     */
    public static String getMatchDetailUrl(String objects, String type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match-detail")
                .append(getCommonQuery())
                .append("&objects=" + objects)
                .append("&type=" + type)
                .toString();
    }

    /**
     * signUpName is appended unencoded after matchId and classId.
     */
    public static String getMatchInfoUrl(String matchId, String classId, String signUpName) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match-info")
                .append(getCommonQuery())
                .append("&matchId=" + matchId)
                .append("&classId=" + classId)
                .append("&signUpName=" + signUpName)
                .toString();
    }

    /**
     * rankLevel and roundNo are written as decimal numbers; extra goes last, unencoded.
     */
    public static String getMatchSignUpUrl(String matchId, String classId, int rankLevel, int roundNo, String extra) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match-sign-up")
                .append(getCommonQuery())
                .append("&matchId=" + matchId)
                .append("&classId=" + classId)
                .append("&rankLevel=" + rankLevel)
                .append("&roundNo=" + roundNo)
                .append("&extra=" + extra)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getMatchStatusUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/main/match-status")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getMatchUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/match")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * courseSectionId is the only extra field.
     */
    public static String getMidReviewQuestionsUrl(String courseSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/mid-review-questions")
                .append(getCommonQuery())
                .append("&courseSectionId=" + courseSectionId)
                .toString();
    }

    /**
     * gradeLevel is the only extra field.
     */
    public static String getMissionListUrl(String gradeLevel) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/gmc/mission-list")
                .append(getCommonQuery())
                .append("&gradeLevel=" + gradeLevel)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getNewFeatureUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/main/new-feature")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * classId is the only extra field.
     */
    public static String getOpenClassInfoUrl(String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/base/open-class-info")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * classId is the only extra field.
     */
    public static String getOrderCheckUrl(String classId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/order-check")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getPaperDetailUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/paper-detail")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPeriodRankListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/period-rank-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getPhotoHomeworkRankUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/photo-homework-rank")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPkGiveUpUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/pk-give-up")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPkMatchUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/exercise/pk-match")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * classId and oppositeClassId follow the common query.
     */
    public static String getPkPartnerListUrl(String classId, String oppositeClassId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/pk-partner-list")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&oppositeClassId=" + oppositeClassId)
                .toString();
    }

    /**
     * lastItemId is a long cursor and type an int, both written as decimal numbers.
     */
    public static String getPracticeRecordUrl(long lastItemId, int type) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/practice-record")
                .append(getCommonQuery())
                .append("&lastItemId=" + lastItemId)
                .append("&type=" + type)
                .toString();
    }

    /**
     * mLevelArg is sent under that exact name.
     */
    public static String getProductListUrl(String mLevelArg) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/product-list")
                .append(getCommonQuery())
                .append("&mLevelArg=" + mLevelArg)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPurchaseAgreementUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/purchase-agreement")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * courseId is the only extra field.
     */
    public static String getPurchaseInfoUrl(String courseId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/purchase-info")
                .append(getCommonQuery())
                .append("&courseId=" + courseId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPuzzleListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/puzzle-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPuzzlePieceStateUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/puzzle-piece-state")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getPuzzlePrizeUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/puzzle-prize")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * puzzleId is the only extra field.
     */
    public static String getPuzzleUrl(String puzzleId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/puzzle")
                .append(getCommonQuery())
                .append("&puzzleId=" + puzzleId)
                .toString();
    }

    /**
     * questionId is the only extra field.
     */
    public static String getQuestionAnalysisUrl(String questionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/science/question-analysis")
                .append(getCommonQuery())
                .append("&questionId=" + questionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getRankListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/rank-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * rankType is written as a decimal number.
     */
    public static String getRankUrl(int rankType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/extra/rank")
                .append(getCommonQuery())
                .append("&rankType=" + rankType)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getReadingMediaUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/reading-media")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getReceiveCardsUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/receive-cards")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getReviseSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/revise-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query; getRewardCodeType gives the matching body.
     */
    public static String getRewardCodeUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/gmc/reward-code")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The body for getRewardCodeUrl: the common JSON fields, or "" if they can't be built.
     */
    public static String getRewardCodeType() {
        // Unlike the body builders that add a token, this returns buildCommonParams unchanged, so
        // the token is there only if the guarded block there completed.
        try {
            return buildCommonParams().toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * mSubjectType is written as a decimal number.
     */
    public static String getRewardUrl(int mSubjectType) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/correctnotebook/reward")
                .append(getCommonQuery())
                .append("&mSubjectType=" + mSubjectType)
                .toString();
    }

    /**
     * roleId is the only extra field.
     */
    public static String getRoleUpgradeUrl(String roleId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/role-upgrade")
                .append(getCommonQuery())
                .append("&roleId=" + roleId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSasSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/sas-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSchoolPeriodRankListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/school-period-rank-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getScienceProductsUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/science-products")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * sectionId is the only extra field.
     */
    public static String getScienceQuestionsUrl(String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/science-questions")
                .append(getCommonQuery())
                .append("&sectionId=" + sectionId)
                .toString();
    }

    /**
     * mapId and sectionId follow the common query.
     */
    public static String getScienceVideoExplainUrl(String mapId, String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/science/science-video-explain")
                .append(getCommonQuery())
                .append("&mapId=" + mapId)
                .append("&sectionId=" + sectionId)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getSectionDetailUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/section-detail")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * The argument is sent under the name getString.
     */
    public static String getSectionListUrl(String getString) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/section-list")
                .append(getCommonQuery())
                .append("&getString=" + getString)
                .toString();
    }

    /**
     * The one-argument overload uses the arena path; the two-argument one below uses the blockade
     * path and adds gameEra.
     */
    public static String getSectionStatusUrl(String courseSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section-status")
                .append(getCommonQuery())
                .append("&courseSectionId=" + courseSectionId)
                .toString();
    }

    /**
     * Blockade-path overload; passing a gameEra selects this endpoint rather than the arena one.
     */
    public static String getSectionStatusUrl(String courseSectionId, String gameEra) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade/section-status")
                .append(getCommonQuery())
                .append("&courseSectionId=" + courseSectionId)
                .append("&gameEra=" + gameEra)
                .toString();
    }

    /**
     * homeworkId is the only extra field.
     */
    public static String getSectionTreeUrl(String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/section-tree")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getServantListUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/idiom/servant-list")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getShowAnswerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homework/show-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * mSectionId is sent under that exact name.
     */
    public static String getSonyMissionUrl(String mSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/sony-mission")
                .append(getCommonQuery())
                .append("&mSectionId=" + mSectionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getStartClassPkUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/classpk/start-class-pk")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * bookId and sectionId follow the common query.
     */
    public static String getStartFinalExamUrl(String bookId, String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/graded/start-final-exam")
                .append(getCommonQuery())
                .append("&bookId=" + bookId)
                .append("&sectionId=" + sectionId)
                .toString();
    }

    /**
     * objects is appended unencoded.
     */
    public static String getStudyCardExchangeUrl(String objects) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/study-card-exchange")
                .append(getCommonQuery())
                .append("&objects=" + objects)
                .toString();
    }

    /**
     * A String argument selects this overload and the studycard path; an int selects the main path
     * below.
     */
    public static String getStudyCardInfoUrl(String productId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/study-card-info")
                .append(getCommonQuery())
                .append("&productId=" + productId)
                .toString();
    }

    /**
     * The int overload hits a different path and sends its argument as getBoolean.
     */
    public static String getStudyCardInfoUrl(int getBoolean) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/main/study-card-info")
                .append(getCommonQuery())
                .append("&getBoolean=" + getBoolean)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getStudyCardIntroUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/study-card-intro")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getStudyCardPaymentUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/study-card-payment")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The url argument is appended unencoded, so its own '?' or '&' would merge into this query.
     */
    public static String getStudyCardUrl(String url) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/studycard/study-card")
                .append(getCommonQuery())
                .append("&url=" + url)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitContactUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/submit-contact")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitCtbHomeworkUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/submit-ctb-homework")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * homeworkId and grade follow the common query.
     */
    public static String getSubmitHomeworkUrl(String homeworkId, String grade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/submit-homework")
                .append(getCommonQuery())
                .append("&homeworkId=" + homeworkId)
                .append("&grade=" + grade)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitOrderInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/submit-order-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitScienceAnswersUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/submit-science-answers")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * imageUrl is appended unencoded before homeworkId.
     */
    public static String getSubmitUrl(String imageUrl, String homeworkId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/homeworkcheck/submit")
                .append(getCommonQuery())
                .append("&imageUrl=" + imageUrl)
                .append("&homeworkId=" + homeworkId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitVideoAnswerUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/submit-video-answer")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSubmitWrongHomeworkUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/submit-wrong-homework")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSvipAttendanceInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/attendance/svip-attendance-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getSvipAttendanceSignUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/attendance/svip-attendance-sign")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * mBookId and mSectionId are sent under those exact names.
     */
    public static String getTextbookExamUrl(String mBookId, String mSectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/play/textbook-exam")
                .append(getCommonQuery())
                .append("&mBookId=" + mBookId)
                .append("&mSectionId=" + mSectionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getThroughResultUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/through-result")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * selectedGrade is written as a decimal number.
     */
    public static String getUpdateGradeUrl(int selectedGrade) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/graded/update-grade")
                .append(getCommonQuery())
                .append("&selectedGrade=" + selectedGrade)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getUpdateUserInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/update-user-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getUseStudyCardUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/payment/use-study-card")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * id is the only extra field.
     */
    public static String getUseToolUrl(String id) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/idiom/use-tool")
                .append(getCommonQuery())
                .append("&id=" + id)
                .toString();
    }

    /**
     * sectionId is the only extra field.
     */
    public static String getVideoExplainUrl(String sectionId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/blockade2/video-explain")
                .append(getCommonQuery())
                .append("&sectionId=" + sectionId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getVipInfoUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/sas/vip-info")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getVipPlanUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/reading/vip-plan")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * classId and courseId follow the common query.
     */
    public static String getWelcomeUrl(String classId, String courseId) {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/living/welcome")
                .append(getCommonQuery())
                .append("&classId=" + classId)
                .append("&courseId=" + courseId)
                .toString();
    }

    /**
     * Shark host, path and common query only.
     */
    public static String getWrongSubmitUrl() {
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/playnative/wrong-submit")
                .append(getCommonQuery())
                .toString();
    }

    /**
     * The "data" value of a post: the shared JSON fields with one more field; empty if the JSON
     * can't be built.
     */
    public static String buildPostData(String key, String value) {
        // A key that already exists, such as "token", is overwritten by the given value; a null
        // key makes put throw, which the catch below turns into "".
        try {
            JSONObject data = buildCommonParams();
            data.put(key, value);
            return data.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Unlocks the given number of levels of a game map with study cards.
     */
    public static String getUnlockLevelUrl(String mapId, String count) {
        // Appends count, unencoded, to the string from the one-argument overload, so it lands
        // after map_id; a null count becomes the text "null".
        return getUnlockLevelUrl(mapId) + "&count=" + count;
    }

    /** Opens the box of a passed free-practice section; the device goes along as the server logs it. */
    public static String getOpenBoxUrl(String sectionId, String deviceInfo) {
        // Starts empty so a failed encoding leaves the parameter present but blank.
        String device = "";
        try {
            // A null deviceInfo is encoded as an empty string instead of the text "null".
            device = URLEncoder.encode(deviceInfo == null ? "" : deviceInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return new StringBuffer().append(getSharkHost(App.debugEnabled))
                .append("/arena/section/open-box")
                .append(getCommonQuery())
                .append("&sectionID=" + sectionId)
                .append("&deviceInfo=" + device)
                .toString();
    }

    /** The body of getManualAddUrl: the common fields and the token in one "data" field. */
    public static ArrayList<com.solsabex.framework.http.NameValuePair> getManualAddParams() {
        // Same result as getTokenParamList: one data pair of common JSON plus the token.
        JSONObject data = null;
        try {
            // If buildCommonParams throws, data stays null and the pair's value becomes "".
            data = ApiUrls.buildCommonParams();
            data.put("token", AppUtils.getUserName());
        } catch (Exception e) {
        }
        ArrayList<com.solsabex.framework.http.NameValuePair> result = new ArrayList<com.solsabex.framework.http.NameValuePair>();
        result.add(new com.solsabex.framework.http.NameValuePair("data", (data != null) ? data.toString() : ""));
        return result;
    }
}
