package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of the start and shell: the splash's ad
 * list, the logins, the forgotten password, the registration, the profile (growth, name, password,
 * head frames), the VIP centre, the customer service, the class group, the update check and the
 * profile's web pages. The SMS codes it "sends" are printed and kept in the store's section
 * "smsSent" (phone to code).
 */
public class ShellHandler {
    private final Store store;
    private final Random random = new Random();
    /** The frame each account wears (login name to frame id). */
    private final Map<String, String> framesInUse = new ConcurrentHashMap<>();

    ShellHandler(BackendServer server) {
        this.store = server.store();
        // No ad is booked unless the input gives one: the splash goes straight on.
        server.on("/user/notice/ad-list", r -> BackendServer.success().put("data", store.object("ad")));
        server.on("/user/notice/list", this::config);
        server.on("/user/notice/remove", r -> signedIn(r, a -> store.record("noticeRemoved", a,
                r.json.optString("noticeID"), new JSONObject())));
        server.on("/user/auth/login", this::login);
        server.on("/user/auth/ticket-login", r -> byToken(r.param("ticket")));
        server.on("/user/auth/get-login-info", r -> byToken(r.param("token")));
        server.on("/user/auth/forget-verify-code", r -> store.account(r.param("mobile")) == null
                ? failure("20001", "该手机号码未注册") : sendCode(r.param("mobile")));
        server.on("/user/auth/forget-check-verify-code", r -> codeSent(r.param("mobile"), r.param("passwordCode"))
                ? BackendServer.success() : failure("20005", "验证码错误"));
        server.on("/user/auth/forget-modify-password", this::resetPassword);
        server.on("/user/auth/check-illegal-info", r -> allowedName(r.param("strinfo"))
                ? BackendServer.success() : failure("10002", "姓名不可用"));
        server.on("/user/auth/register-mobile-exists", r -> store.account(r.param("mobile")) == null
                ? BackendServer.success() : failure("20002", "该手机号码已注册"));
        server.on("/user/auth/register-verify-code", r -> sendCode(r.param("mobile")));
        server.on("/user/auth/register-create", this::register);
        server.on("/user/auth/set-grade", r -> signedIn(r, a -> a.grade = r.intParam("grade", a.grade)));
        server.on("/user/profile/growup", this::growUp);
        server.on("/user/profile/profile-modify", this::modifyName);
        server.on("/user/profile/password-modify", this::modifyPassword);
        server.on("/user/profile/get-head-image-frame-list", this::frames);
        server.on("/user/profile/chose-head-image-frame", this::choseFrame);
        server.on("/user/profile/feedback", r -> signedIn(r, a -> store.record("feedback", a,
                String.valueOf(store.recorded("feedback", a).size()), new JSONObject().put("content", r.param("content")))));
        server.on("/customer/customer/show-customer", r -> BackendServer.success()
                .put("data", store.object("helpdesk").optBoolean("open", true)));
        server.on("/customer/customer/get-question-list", r -> BackendServer.success().put("data", store.object("faq")));
        server.on("/customer/customer/easemob-regist", r -> r.account() == null ? failure("", "not logged in")
                : BackendServer.success().put("data", new JSONObject().put("userName", "visitor" + r.account().userId)
                .put("passWord", Integer.toHexString(r.account().userId.hashCode()))));
        server.on("/student/vip/vip-center", this::vipCenter);
        server.on("/kclass/class/list", this::classList);
        server.on("/main/class-rank", this::classRank);
        // The profile's web pages: a plain page each.
        String[][] pages = {{"/page/MyCard.html", "我的奖励"}, {"/page/MyInvite.html", "我的邀请"},
                {"/page/coinsmall/CoinsMall.html", "金币商城"}, {"/kickstarter/dist/production/product-list", "布克新品"}};
        for (String[] page : pages) {
            server.page(page[0], "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[1]
                    + "</title></head><body><h1>" + page[1] + "</h1></body></html>");
        }
        // The newest version is input (section "version": {"version": "1.2.3", ...}); none given, none newer.
        server.on("/common/version/check-update", r -> BackendServer.success().put("data",
                store.object("version").length() == 0 ? new JSONObject().put("version", "0") : store.object("version")));
    }

    /** A failure with the result code (errorCode) that the app maps, and its message. */
    private static JSONObject failure(String errorCode, String message) throws JSONException {
        JSONObject answer = BackendServer.failure(message);
        return errorCode.isEmpty() ? answer : answer.put("errorCode", errorCode);
    }

    interface Change {
        void on(Store.Account account) throws JSONException;
    }

    /** Applies change to the signed-in account; a failure when the request carries no valid token. */
    private JSONObject signedIn(Request r, Change change) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return failure("", "not logged in");
        }
        change.on(account);
        return BackendServer.success();
    }

    /**
     * The online config: the input section "config" as the top level of the answer, less the notices the pupil removed;
     * its settings "vipStatus" and "vipType" are the pupil's membership (Store.member: 8 and "1", a normal member; -1 and no
     * vipType for others), never the input's.
     */
    private JSONObject config(Request r) throws JSONException {
        JSONObject answer = BackendServer.success();
        JSONObject config = store.object("config");
        for (java.util.Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, config.get(key));
        }
        JSONArray settings = new JSONArray().put(new JSONObject().put("key", "vipStatus").put("value", store.member(r.account()) ? "8" : "-1"));
        if (store.member(r.account())) {
            settings.put(new JSONObject().put("key", "vipType").put("value", "1"));
        }
        for (int i = 0; config.optJSONArray("setting") != null && i < config.getJSONArray("setting").length(); i++) {
            String key = config.getJSONArray("setting").optJSONObject(i).optString("key");
            if (!"vipStatus".equals(key) && !"vipType".equals(key)) {
                settings.put(config.getJSONArray("setting").get(i));
            }
        }
        answer.put("setting", settings);
        JSONArray notices = new JSONArray();
        JSONArray given = config.optJSONArray("noticeList");
        for (int i = 0; given != null && i < given.length(); i++) {
            if (r.account() == null || store.recorded("noticeRemoved", r.account(), given.getJSONObject(i).optString("noticeID")) == null) {
                notices.put(given.getJSONObject(i));
            }
        }
        return answer.put("noticeList", notices);
    }

    private JSONObject login(Request r) throws JSONException {
        Store.Account account = store.account(r.json.optString("loginName"));
        if (account == null || !account.password.equals(r.json.optString("password"))) {
            return BackendServer.failure("wrong login name or password");
        }
        store.signIn(account);
        return user(account);
    }

    private JSONObject byToken(String token) throws JSONException {
        Store.Account account = store.byToken(token);
        return account == null ? BackendServer.failure("not logged in") : user(account);
    }

    private JSONObject user(Store.Account account) throws JSONException {
        return BackendServer.success().put("loginName", account.loginName).put("userName", account.userName)
                .put("userID", account.userId).put("studentID", account.userId).put("token", account.token)
                .put("grade", account.grade).put("integral", account.points)
                .put("headPhotoFrame", frameImage(account));
    }

    /** "Sends" a new 4-digit code to phone: it is printed and kept in the section "smsSent". */
    private synchronized JSONObject sendCode(String phone) throws JSONException {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        JSONObject sent = store.object("smsSent");
        store.put("smsSent", sent.put(phone, code));
        System.out.println("SMS to " + phone + ": " + code);
        return BackendServer.success();
    }

    private boolean codeSent(String phone, String code) {
        return phone != null && code != null && code.equals(store.object("smsSent").optString(phone, null));
    }

    private JSONObject resetPassword(Request r) throws JSONException {
        Store.Account account = store.account(r.param("mobile"));
        if (account == null || !codeSent(r.param("mobile"), r.param("passwordCode"))) {
            return failure("20005", "验证码错误");
        }
        account.password = r.param("newPassword");
        store.signOut(account);
        store.object("smsSent").remove(account.loginName);
        return BackendServer.success();
    }

    /** A name is allowed unless it holds a word of the section "illegalWords". */
    private boolean allowedName(String name) {
        JSONArray words = store.list("illegalWords");
        for (int i = 0; name != null && i < words.length(); i++) {
            if (name.contains(words.optString(i))) {
                return false;
            }
        }
        return name != null && !name.trim().isEmpty();
    }

    private JSONObject register(Request r) throws JSONException {
        String phone = r.param("mobile");
        if (store.account(phone) != null) {
            return failure("20002", "该手机号码已注册");
        }
        if (!codeSent(phone, r.param("code"))) {
            return failure("20005", "验证码错误");
        }
        if (!allowedName(r.param("username"))) {
            return failure("10002", "姓名不可用");
        }
        Store.Account account = store.addAccount(phone, r.param("password"), r.param("username"));
        store.object("smsSent").remove(phone);
        store.signIn(account);
        return user(account);
    }

    /**
     * The pupil's level, coins and counts: the level from the points and the section "levels"
     * ([{gradeID, gradeName, integral}], each level's lowest points, rising), the homework count
     * from the hand-ins, and the counts the service keeps from elsewhere from the section "growup"
     * (by login name: winCount, questionNum, hasBehaviours, lastCartoon).
     */
    private JSONObject growUp(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return failure("", "not logged in");
        }
        JSONArray levels = store.list("levels");
        int reached = levelReached(levels, account.points);
        JSONObject level = reached < 0 ? new JSONObject().put("gradeID", 1).put("integral", 0) : levels.getJSONObject(reached);
        JSONObject next = reached >= 0 && reached + 1 < levels.length() ? levels.getJSONObject(reached + 1) : null;
        int from = level.optInt("integral");
        int to = next == null ? Math.max(account.points, from + 1) : next.optInt("integral");
        JSONObject counts = store.object("growup").optJSONObject(account.loginName);
        counts = counts == null ? new JSONObject() : counts;
        return BackendServer.success().put("gradeID", level.optInt("gradeID")).put("gradeName", level.optString("gradeName"))
                .put("nextGradeID", next == null ? level.optInt("gradeID") : next.optInt("gradeID"))
                .put("nextGradeName", next == null ? level.optString("gradeName") : next.optString("gradeName"))
                .put("updateIntegral", to - from).put("finishIntegral", account.points - from)
                .put("gradeRate", (account.points - from) / (double) (to - from))
                .put("integral", account.points).put("coin", account.coins)
                .put("homeworkNum", store.recorded("handIn", account).size())
                .put("winCount", counts.optInt("winCount")).put("questionNum", counts.optInt("questionNum"))
                .put("hasBehaviours", counts.optInt("hasBehaviours")).put("lastCartoon", counts.optString("lastCartoon"))
                .put("school", "").put("vipStatus", "").put("unusedText", "").put("getH5Url", "")
                .put("vipType", store.member(account) ? 1 : 0).put("isVip", store.member(account) ? "1" : "0").put("headPhotoFrame", frameImage(account));
    }

    /** The index of the highest level of levels (each level's lowest points, rising) that points reach; -1 for none. */
    private static int levelReached(JSONArray levels, int points) throws JSONException {
        int reached = -1;
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).optInt("integral") <= points) {
                reached = i;
            }
        }
        return reached;
    }

    private JSONObject modifyName(Request r) throws JSONException {
        String name = r.param("userName");
        if (!allowedName(name)) {
            return failure("10002", "姓名不可用");
        }
        return signedIn(r, a -> a.userName = name);
    }

    private JSONObject modifyPassword(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return failure("", "not logged in");
        }
        if (!account.password.equals(r.param("password"))) {
            return failure("20010", "原密码错误");
        }
        account.password = r.param("newPassword");
        store.signIn(account);
        return user(account);
    }

    /**
     * The head frames of the section "frames" ([{frameId, name, image, expireTime, free, owners}]): a
     * frame is the pupil's when it is free or its "owners" (login names, a test's own call) name the pupil.
     */
    private JSONObject frames(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return failure("", "not logged in");
        }
        JSONArray list = new JSONArray();
        JSONArray frames = store.list("frames");
        for (int i = 0; i < frames.length(); i++) {
            JSONObject frame = frames.getJSONObject(i);
            list.put(new JSONObject().put("frameId", frame.getString("frameId")).put("name", frame.optString("name"))
                    .put("image", frame.optString("image")).put("expireTime", frame.optInt("expireTime"))
                    .put("isGet", owns(account, frame) ? 1 : 0)
                    .put("inUse", frame.getString("frameId").equals(framesInUse.get(account.loginName)) ? 1 : 0));
        }
        return BackendServer.success().put("data", new JSONObject().put("frameList", list));
    }

    private JSONObject choseFrame(Request r) throws JSONException {
        String frameId = r.param("frameId", "");
        JSONArray frames = store.list("frames");
        for (int i = 0; r.account() != null && i < frames.length(); i++) {
            if (frames.getJSONObject(i).getString("frameId").equals(frameId) && owns(r.account(), frames.getJSONObject(i))) {
                framesInUse.put(r.account().loginName, frameId);
                return BackendServer.success();
            }
        }
        return failure("", "no such frame");
    }

    /** Whether the pupil holds the frame: its input says "free": true, or its owners (a test's own call) name the pupil. */
    private static boolean owns(Store.Account account, JSONObject frame) {
        JSONArray owners = frame.optJSONArray("owners");
        return frame.optBoolean("free") || owners != null && owners.toString().contains("\"" + account.loginName + "\"");
    }

    private String frameImage(Store.Account account) {
        JSONArray frames = store.list("frames");
        for (int i = 0; i < frames.length(); i++) {
            if (frames.optJSONObject(i).optString("frameId").equals(framesInUse.get(account.loginName))) {
                return frames.optJSONObject(i).optString("image");
            }
        }
        return "";
    }

    /**
     * The VIP centre: its pages and offers from the section "vip" (backgroundUrl, studyPlanetUrl,
     * vipPackageList, vipRewardList, vipRewardIntro, in the app's fields), and the pupil: a member (Store.member) holds one
     * entry whose balance is the section's "balance", the days left (a test's own call), and has had its first buy; others
     * hold none, and their first buy is still to come (nothing is paid through the stand-in).
     */
    private JSONObject vipCenter(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return failure("", "not logged in");
        }
        JSONObject vip = store.object("vip");
        JSONObject data = new JSONObject(vip.toString());
        for (String list : new String[]{"vipPackageList", "vipRewardList", "vipRewardIntro"}) {
            data.put(list, vip.optJSONArray(list) == null ? new JSONArray() : vip.optJSONArray(list));
        }
        return BackendServer.success().put("data", data.put("userVipInfo", new JSONObject()
                .put("userInfo", new JSONObject().put("userName", account.userName).put("headPhoto", "").put("firstBuy", store.member(account) ? 0 : 1))
                .put("userVipInfoList", store.member(account)
                        ? new JSONArray().put(new JSONObject().put("balance", vip.optInt("balance"))) : new JSONArray())));
    }

    /** The pupil's class, as the store holds it (teachers put pupils in classes). */
    private JSONObject classList(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return failure("", "not logged in");
        }
        JSONArray list = new JSONArray();
        JSONObject info = store.classOf(account);
        if (info != null) {
            JSONObject item = new JSONObject(info.toString()).put("studentId", account.userId)
                    .put("userName", account.userName).put("studentCount", store.classmates(account).size());
            list.put(item);
        }
        return BackendServer.success().put("data", new JSONObject().put("classList", list));
    }

    /**
     * The members of the class and their scores of this month (the points they hold); other months
     * hold none. Each member's level comes from the section "levels" as in the growth answer, the
     * school from the class's schoolName.
     */
    private JSONObject classRank(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !r.param("classId", "").equals(account.classId) || store.classOf(account) == null) {
            return failure("", "no such class");
        }
        String month = new SimpleDateFormat("yyyyMM", Locale.ROOT).format(new Date());
        String asked = r.param("selectedMonth", "-1");
        List<Store.Account> mates = asked.equals("-1") || asked.equals(month) ? store.classmates(account)
                : new ArrayList<Store.Account>();
        mates.sort((a, b) -> b.points - a.points);
        JSONArray levels = store.list("levels");
        String school = store.classOf(account).optString("schoolName");
        JSONArray list = new JSONArray();
        for (Store.Account mate : mates) {
            JSONObject counts = store.object("growup").optJSONObject(mate.loginName);
            int reached = levelReached(levels, mate.points);
            list.put(new JSONObject().put("studentID", mate.userId).put("userID", mate.userId).put("userName", mate.userName)
                    .put("level", reached < 0 ? "1" : levels.getJSONObject(reached).optString("gradeID", "1")).put("isPresident", 0)
                    .put("integral", mate.points).put("headPhoto", "").put("headPhotoFrame", frameImage(mate))
                    .put("winCount", counts == null ? 0 : counts.optInt("winCount")).put("rightRate", 0)
                    .put("school", school).put("bothHave", 0).put("isVip", store.member(mate) ? 1 : 0).put("vipType", store.member(mate) ? 1 : 0));
        }
        return BackendServer.success().put("data", new JSONObject().put("pkWinCount", 0).put("month", month)
                .put("recordMonths", new JSONArray().put(month)).put("list", list));
    }
}
