/*
 * Builds the request URLs the exercise screens call, from a host chosen by a static environment
 * number. An API endpoint is buildApiHost, then a path starting with "/", then the query from
 * buildCommonParams, then any endpoint-specific "&key=value" pairs. Web pages go through buildUrl,
 * which uses buildWebHost and its own shorter query, and buildCompanionUrl adds a path rewrite on
 * top of buildUrl. serverEnvironment and enableHttps are read on every call and nothing is cached,
 * so both must be set before a URL is built, and URLs built earlier keep their old host and
 * scheme.
 */
package com.cyvorio.exercise.common;

import android.os.Build;
import android.text.TextUtils;

import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.service.ChannelProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

public class ExerciseUrls {

    /**
     * Chooses https or http for every host built after it is set; it is public and can be flipped
     * at any time.
     */
    public static boolean enableHttps = true;
    /**
     * Cases 1 to 6 in both host switches each pick a server, and case 4 reads hosts saved in
     * preferences instead. Any other value takes the default branch, which yields the same host as
     * 3. StatisticsLogger reads this through getEnvironment, and buildCompanionUrl compares it
     * with 3.
     */
    private static int serverEnvironment = 3;
    private static int defaultCounter = 0;

    public static int getEnvironment() {
        return serverEnvironment;
    }

    /**
     * Accepts any int without checking it; see serverEnvironment for how values outside 1 to 6
     * behave.
     */
    public static void setEnvironment(int environment) {
        serverEnvironment = environment;
    }

    /**
     * The returned host ends in "/" in every environment but 4, which returns the stored value.
     */
    static String buildWebHost(boolean isHttps) {
        StringBuffer buffer = new StringBuffer();
        if (isHttps) {
            buffer.append("https");
        } else {
            buffer.append("http");
        }
        switch (serverEnvironment) {
            case 1:
                buffer.append("://beta-web.example:7004/");
                break;
            case 2:
                buffer.append("://pre-web.example:7001/");
                break;
            case 3:
                buffer.append("://web.example/");
                break;
            case 4:
                // Returns the saved value as it is, so the scheme already in the buffer and
                // isHttps are both ignored. With nothing saved it returns "", and every URL built
                // on it then begins with the path alone.
                return PrefsUtils.getString("user_http_location_fe", "");
            case 5:
                buffer.append("://beta-web.example:7008/");
                break;
            case 6:
                buffer.append("://beta-web.example:7007/");
                break;
            default:
                buffer.append("://web.example/");
                break;
        }
        return buffer.toString();
    }

    static String buildApiHost(boolean isHttps) {
        StringBuffer buffer = new StringBuffer();
        if (isHttps) {
            buffer.append("https");
        } else {
            buffer.append("http");
        }
        switch (serverEnvironment) {
            case 1:
                buffer.append("://qa.example:8006");
                break;
            case 2:
                buffer.append("://pre-api.example:8041");
                break;
            case 3:
                buffer.append("://api.example");
                break;
            case 4:
                // Like case 4 of buildWebHost, this returns the saved API host unchanged whatever
                // isHttps is, or "" when nothing is saved.
                return PrefsUtils.getString("user_http_location_shark", "");
            case 5:
                buffer.append("://qa.example:8008");
                break;
            case 6:
                buffer.append("://qa.example:8003");
                break;
            default:
                buffer.append("://api.example");
                break;
        }
        return buffer.toString();
    }

    /**
     * 构造URL通配地址
     *
     * @param path 资源路径
     * @return URL
     */
    public static String buildUrl(String path, NameValuePair... params) {
        // Both services are fetched by name and cast; if either lookup returns null, the
        // getDeviceId or getChannel call below throws NullPointerException.
        Analytics analytics = (Analytics) BaseApp.getAppContext().getSystemService("service_umeng");
        ChannelProvider channelProvider = (ChannelProvider) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildWebHost(enableHttps));
        // The path goes straight after the web host, with no separator added or removed. The query
        // always starts here with "?token", so a path must not carry its own "?".
        buffer.append(path);
        // The token, device id, channel and version are joined in as they are, without the URL
        // encoding buildCommonParams applies to the token; a null token becomes the text "null".
        buffer.append("?token=" + BaseApp.getUserInfo().token);
        buffer.append("&source=androidRCStudent");
        buffer.append("&umid=" + analytics.getDeviceId(BaseApp.getAppContext()));
        buffer.append("&channel=" + channelProvider.getChannel(BaseApp.getAppContext()));
        buffer.append("&version=" + AccountManager.getVersionCode(BaseApp.getAppContext()));
        // A call with no extra arguments passes an empty array, so null arrives only when a caller
        // passes null explicitly. Each pair is added as "&name=value" in the given order; for
        // example, a pair (grade, 3) ends the URL with "&grade=3".
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                buffer.append("&" + params[i].getName() + "=" + params[i].getValue());
            }
        }
        return buffer.toString();
    }

    /**
     * Returns a query that already starts with "?", so callers append it right after the path and
     * then add their own parameters with "&". The order is source, version, token when present,
     * appVersion, platform, appName, channel, deviceId, umid, deviceVersion and deviceType.
     */
    private static String buildCommonParams() {
        Analytics analytics = (Analytics) BaseApp.getAppContext().getSystemService("service_umeng");
        ChannelProvider channelProvider = (ChannelProvider) BaseApp.getAppContext().getSystemService("com.cyvorio.security");

        StringBuilder urlStr = new StringBuilder();
        urlStr.append("?").append("source=").append("androidRCStudent");
        urlStr.append("&").append("version=").append(String.valueOf(AccountManager.getVersionCode(BaseApp.getAppContext())));
        String token = BaseApp.getUserInfo().token;
        // A null or empty token leaves the token parameter out entirely rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(token)) {
            try {
                // Only the token is URL-encoded. UTF-8 is a charset every Java platform must
                // support, so the catch is not reached in practice; if it were, the token would
                // simply be missing from the query.
                urlStr.append("&").append("token=").append(URLEncoder.encode(token, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        urlStr.append("&").append("appVersion=").append(AccountManager.getVersionName(BaseApp.getAppContext()));
        urlStr.append("&").append("platform=Android");
        urlStr.append("&").append("appName=RCStudent");
        urlStr.append("&").append("channel=").append(channelProvider.getChannel(BaseApp.getAppContext()));
        // deviceId and umid are two separate device identifiers from different services; buildUrl
        // sends only umid.
        urlStr.append("&").append("deviceId=" + com.mob.tools.utils.DeviceHelper.getInstance(BaseApp.getAppContext()).getDeviceKey());
        urlStr.append("&").append("umid=" + analytics.getDeviceId(BaseApp.getAppContext()));
        urlStr.append("&").append("deviceVersion=" + Build.VERSION.RELEASE);
        // Spaces are removed from the model name, so a model "X 10" is sent as "X10"; no other
        // character is changed or encoded.
        urlStr.append("&").append("deviceType=" + Build.MODEL.replaceAll(" ", ""));

        return urlStr.toString();
    }

    public static String getCoinsMallUrl() {
        // This path has no leading slash because the web host already ends in "/" and buildUrl
        // adds no separator.
        return ExerciseUrls.buildUrl("page/coinsmall/CoinsMall.html");
    }

    /**
     * This is the pattern the API builders below share. With environment 3 and https, the result
     * is the API host, then "/exercise/exercise/home-page", then
     * "?source=androidRCStudent&version=" and the rest of the common query.
     */
    public static String getExerciseHomeUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/home-page");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }


    /**
     * Most chinese, english and vertical builders mirror an exercise one with a different path
     * segment. Some endpoint names differ, though: the exercise product list calls
     * get-product-list-new, while the chinese and english lists call get-product-list.
     */
    public static String getChineseHomeUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/home-page");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     *
     * 脑力PK知识点列表
     */
    public static String getExerciseKnowledgeListUrl(String courseSectionId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/knowledge-list");
        buffer.append(buildCommonParams());
        // The id is appended after the common query as given, without encoding; a null id is sent
        // as the text "null".
        buffer.append("&courseSectionId=" + courseSectionId);
        return buffer.toString();
    }

    /**
     *
     * 脑力PK section页信息
     */
    public static String getExerciseSectionUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/section-page-new");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     *
     * 语文section页信息
     */
    public static String getChineseSectionUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/section-page-new");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     *
     * @return 脑力PK商品列表
     */
    public static String getExerciseProductListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/get-product-list-new");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     *
     * @return 卡商品列表
     */
    public static String getExerciseStudyCardUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        // Study-card products exist for the exercise, english and chinese segments, each with no
        // extra parameter.
        buffer.append("/exercise/exercise/get-study-card-products");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     *
     * @return 卡商品列表 英语
     */
    public static String getEnglishStudyCardUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-study-card-products");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     *
     * @return 卡商品列表 语文
     */
    public static String getChineseStudyCardUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-study-card-products");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     * 发奖
     */
    public static String getExercisePayoutAwardUrl(int award){
        // Two overloads reach the same payout-award endpoint, one taking an int and one a String.
        // Java picks between them by the argument's static type, so a numeric String goes to the
        // String overload.
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/payout-award");
        buffer.append(buildCommonParams());
        buffer.append("&type= " + award);
        return buffer.toString();
    }

    /**
     *
     * @return 领取宝箱奖励
     */
    public static String getExerciseTreasureAwardUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        // Treasure awards use a separate payout-treasure-award endpoint and carry no type, only
        // the common query.
        buffer.append("/exercise/exercise/payout-treasure-award");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getExercisePayoutAwardUrl(String award){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/payout-award");
        buffer.append(buildCommonParams());
        buffer.append("&type=" + award);
        return buffer.toString();
    }

    public static String getExercisePkPageUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        // There is no endpoint parameter; the request carries only the common query, including the
        // token when one is set.
        buffer.append("/exercise/exercise/get-pk-page-info");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getChinesePkPageUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-pk-page-info");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getExerciseUnitListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/unit-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     * Midterm review has its own unit-list and level-list endpoints, but this class has no
     * textbook or knowledge-list builder for it.
     */
    public static String getMidtermReviewUnitListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/midterm-review/unit-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getExerciseTextbookListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/textbook-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getExerciseChooseTextbookUrl(int teachingAssistId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/choose-textbook");
        buffer.append(buildCommonParams());
        // teachingAssistId is appended after the common query. The chinese and english choosers
        // use the same parameter name, while the vertical chooser sends textbookId.
        buffer.append("&teachingAssistId=" + teachingAssistId);
        return buffer.toString();
    }


    public static String getExerciseLevelListUrl(int unitId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/level-list");
        buffer.append(buildCommonParams());
        // The int is written in decimal, so unitId 12 adds "&unitId=12".
        buffer.append("&unitId=" + unitId);
        return buffer.toString();
    }

    /**
     * Short video has only a level-list URL, taking the same unitId parameter as the exercise
     * level list.
     */
    public static String getShortVideoLevelListUrl(int unitId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/short-video/level-list");
        buffer.append(buildCommonParams());
        buffer.append("&unitId=" + unitId);
        return buffer.toString();
    }

    public static String getMidtermReviewLevelListUrl(int unitId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/midterm-review/level-list");
        buffer.append(buildCommonParams());
        buffer.append("&unitId=" + unitId);
        return buffer.toString();
    }

    public static String getExerciseRankPageUrl(int type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/get-rank-page");
        buffer.append(buildCommonParams());
        // type is sent as given; this class puts no limit on its range.
        buffer.append("&type=" + type);
        return buffer.toString();
    }

    public static String getExerciseAwardRuleUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/get-award-rule");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getExerciseTaskListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/get-task-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getExerciseVideoListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/get-video-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getVideoWatchRecordUrl(int status, String videoId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/post-video-watch-record");
        buffer.append(buildCommonParams());
        // videoId is a String appended raw and status is an int, so status 1 with videoId "v9"
        // ends the URL with "&videoId=v9&status=1".
        buffer.append("&videoId=" + videoId);
        buffer.append("&status=" + status);
        return buffer.toString();
    }

    public static String getParentsLetterUrl() {
        // Parent-letter pages are built by buildUrl, so they use the web host and its shorter
        // query rather than buildCommonParams.
        return ExerciseUrls.buildUrl("/page/exerciseLetter4parents.html");
    }

    public static String getExerciseOwnerPkRecordUrl(String date, int filter) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/get-owner-pk-record");
        buffer.append(buildCommonParams());
        // The date argument is sent as start and filter as cnt, in that order after the common
        // query.
        buffer.append("&start=" + date);
        buffer.append("&cnt=" + filter);
        return buffer.toString();
    }

    public static String getChineseOwnerPkRecordUrl(String date, int filter){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-owner-pk-record");
        buffer.append(buildCommonParams());
        buffer.append("&start=" + date);
        buffer.append("&cnt=" + filter);
        return buffer.toString();
    }

    public static String getChineseRankPageUrl(int type){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-rank-page");
        buffer.append(buildCommonParams());
        buffer.append("&type=" + type);
        return buffer.toString();
    }

    public static String getChineseUnitListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/unit-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getChineseLevelListUrl(int unitId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/level-list");
        buffer.append(buildCommonParams());
        buffer.append("&unitId=" + unitId);
        return buffer.toString();
    }

    public static String getChineseKnowledgeListUrl(String courseSectionId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/knowledge-list");
        buffer.append(buildCommonParams());
        buffer.append("&courseSectionId=" + courseSectionId);
        return buffer.toString();
    }

    public static String getChineseAwardRuleUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-award-rule");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getChineseTextbookListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/textbook-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getChineseChooseTextbookUrl(int teachingAssistId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/choose-textbook");
        buffer.append(buildCommonParams());
        buffer.append("&teachingAssistId=" + teachingAssistId);
        return buffer.toString();
    }

    public static String getChineseTaskListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-task-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getVerticalPageUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/vertical/page1");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     * This is the only unit-list builder here that takes a parameter; teachingAssistId is a String
     * and is appended raw.
     */
    public static String getVerticalUnitListUrl(String teachingAssistId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/vertical/unit-list");
        buffer.append(buildCommonParams());
        buffer.append("&teachingAssistId=" + teachingAssistId);
        return buffer.toString();
    }

    public static String getVerticalKnowledgeListUrl(String courseSectionId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/vertical/knowledge-list");
        buffer.append(buildCommonParams());
        buffer.append("&courseSectionId=" + courseSectionId);
        return buffer.toString();
    }

    public static String getVerticalLevelListUrl(int unitId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/vertical/level-list");
        buffer.append(buildCommonParams());
        buffer.append("&unitId=" + unitId);
        return buffer.toString();
    }

    public static String getVerticalTextbookListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/vertical/textbook-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     * The vertical chooser sends its id as textbookId, not as teachingAssistId like the other
     * choose-textbook builders.
     */
    public static String getVerticalChooseTextbookUrl(int textbookId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/vertical/choose-textbook");
        buffer.append(buildCommonParams());
        buffer.append("&textbookId=" + textbookId);
        return buffer.toString();
    }

    /**
     * The chinese payout-award URL also has an int and a String overload on the same endpoint,
     * chosen by the argument's static type.
     */
    public static String getChinesePayoutAwardUrl(int type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/payout-award");
        buffer.append(buildCommonParams());
        buffer.append("&type= " + type);
        return buffer.toString();
    }

    public static String getChinesePayoutAwardUrl(String type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/payout-award");
        buffer.append(buildCommonParams());
        buffer.append("&type= " + type);
        return buffer.toString();
    }

    public static String getChineseTreasureAwardUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/payout-treasure-award");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     * The partner award exists only under the exercise segment and carries no extra parameter.
     */
    public static String getExercisePartnerAwardUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/payout-partner-award");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getChineseProductListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/chinese/get-product-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }
    // 英语
    public static String getEnglishHomeUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/home-page");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishSectionUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/section-page-new");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishTaskListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-task-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishKnowledgeListUrl(String courseSectionId){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/knowledge-list");
        buffer.append(buildCommonParams());
        buffer.append("&courseSectionId=" + courseSectionId);
        return buffer.toString();
    }

    public static String getEnglishLevelListUrl(int unitId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/level-list");
        buffer.append(buildCommonParams());
        buffer.append("&unitId=" + unitId);
        return buffer.toString();
    }

    public static String getEnglishUnitListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/unit-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishTextbookListUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/textbook-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishChooseTextbookUrl(int teachingAssistId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/choose-textbook");
        buffer.append(buildCommonParams());
        buffer.append("&teachingAssistId=" + teachingAssistId);
        return buffer.toString();
    }

    public static String getEnglishPkPageUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-pk-page-info");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishProductListUrl(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-product-list");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    /**
     * This uses the same start and cnt pair as the exercise and chinese PK record URLs.
     */
    public static String getEnglishOwnerPkRecordUrl(String date, int filter){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-owner-pk-record");
        buffer.append(buildCommonParams());
        buffer.append("&start=" + date);
        buffer.append("&cnt=" + filter);
        return buffer.toString();
    }

    /**
     * English has only the String overload of the payout-award URL.
     */
    public static String getEnglishPayoutAwardUrl(String type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/payout-award");
        buffer.append(buildCommonParams());
        buffer.append("&type= " + type);
        return buffer.toString();
    }

    public static String getEnglishTreasureAwardUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/payout-treasure-award");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getEnglishRankPageUrl(int type) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-rank-page");
        buffer.append(buildCommonParams());
        buffer.append("&type=" + type);
        return buffer.toString();
    }

    public static String getEnglishAwardRuleUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/english/get-award-rule");
        buffer.append(buildCommonParams());
        return buffer.toString();
    }

    public static String getParentsEnglishLetterUrl() {
        return ExerciseUrls.buildUrl("/page/exerciseLetter4parentsEnglish.html");
    }

    public static String getParentsChineseLetterUrl() {
        return ExerciseUrls.buildUrl("/page/exerciseLetter4parentsChinese.html");
    }

    /**
     * Each companion page builder passes its path and parameters straight to buildCompanionUrl.
     * Every such path contains "production" after its first character, so outside environment 3
     * that segment becomes "preview".
     */
    public static String getDialogPayUrl(NameValuePair... params) {
        return buildCompanionUrl("companion/dist/production/dialog-pay.html", params);
    }

    public static String getJoinGuidanceUrl(NameValuePair... params) {
        return buildCompanionUrl("companion/dist/production/join-guidance.html", params);
    }
    public static String getRecordUrl(NameValuePair... params) {
       return buildCompanionUrl("/companion/dist/production/record.html", params);
    }

    public static String getPayUrl(NameValuePair... params) {
        return buildCompanionUrl("companion/dist/production/pay.html", params);
    }

    public static String getAboutDailyUrl(NameValuePair... params) {
        return buildCompanionUrl("/companion/dist/production/about-daily.html", params);
    }

    public static String getJoinRecordUrl(NameValuePair... params) {
        return buildCompanionUrl("/companion/dist/production/join-record.html", params);
    }

    public static String getLetter4ParentsUrl(NameValuePair... params) {
        return buildCompanionUrl("/companion/dist/production/letter4parents.html", params);
    }

    // outside environment 3 the "production" path segment is swapped for "preview"
    public static String buildCompanionUrl(String path, NameValuePair... params) {
        // url starts as null, but every branch assigns it, so the method never returns null
        // itself.
        String url = null;
        if (!TextUtils.isEmpty(path)) {
            // indexOf must be greater than 0, so a path that begins with "production" is left as
            // it is. Only the first occurrence is replaced: in environment 1,
            // "companion/dist/production/pay.html" becomes "companion/dist/preview/pay.html".
            if (serverEnvironment != 3 && path.indexOf("production") > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(path);
                int pos = buffer.indexOf("production");
                buffer.replace(pos, pos + "production".length(), "preview");
                url = ExerciseUrls.buildUrl(buffer.toString(), params);
            } else {
                url = ExerciseUrls.buildUrl(path, params);
            }
        } else {
            // A null or empty path builds the bare web host URL with the standard query and drops
            // any params the caller passed.
            url = ExerciseUrls.buildUrl("", new NameValuePair[0]);
        }
        return url;
    }

    // 兑换
    public static String getExerciseExchangeUrl(String starNum) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/exercise/exercise/exchange");
        buffer.append(buildCommonParams());
        // The starNum argument is sent under the name productId.
        buffer.append("&productId=" + starNum);
        return buffer.toString();
    }

    // 错题本月统计
    public static String getNotebookMonthStatisticsUrl(String currentYearMonth, String curSubject){
        StringBuffer buffer = new StringBuffer();
        buffer.append(buildApiHost(enableHttps));
        buffer.append("/collection/notebook/get-notebook-month-statistics");
        buffer.append(buildCommonParams());
        buffer.append("&date=" + currentYearMonth);
        buffer.append("&subject=" + curSubject);
        return buffer.toString();
    }
}
