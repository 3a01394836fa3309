package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of exercise (part 10): practice homes, units, levels, tasks, ranks and PK.
 * Its input: section "exercise", one object a subject ("exercise" for maths, "chinese", "english") with
 * payStatus, expiredDay, modules, units (each with levels), tasks, videos, products, studyCards, rivals; and
 * section "notebook" (the wrong answers by day). What the pupil does (levels passed, rewards taken, PK results,
 * videos watched, cards exchanged) is kept here, by pupil and subject.
 */
public class ExerciseHandler {
    private static final String[] SUBJECTS = {"exercise", "chinese", "english"};

    private final Store store;
    /** What the app sent, by "subject/userId/what". */
    private final Map<String, JSONObject> state = new ConcurrentHashMap<>();

    ExerciseHandler(BackendServer server) {
        this.store = server.store();
        for (String subject : SUBJECTS) {
            String at = "/exercise/" + subject + "/";
            server.on(at + "home-page", r -> signedIn(r, this::homePage));
            server.on(at + "section-page-new", r -> signedIn(r, this::sectionPage));
        }
    }

    private interface Answer {
        JSONObject answer(Request r, Store.Account me, String subject) throws JSONException;
    }

    private JSONObject signedIn(Request r, Answer answer) throws JSONException {
        Store.Account me = r.account();
        return me == null ? BackendServer.failure("not logged in") : answer.answer(r, me, r.path.split("/")[2]);
    }

    private JSONObject subject(String subject) {
        return store.object("exercise").optJSONObject(subject) == null ? new JSONObject()
                : store.object("exercise").optJSONObject(subject);
    }

    /** The pupil's kept state of one kind in subject. */
    private JSONObject kept(Store.Account me, String subject, String what) {
        return state.computeIfAbsent(subject + "/" + me.userId + "/" + what, k -> new JSONObject());
    }

    private static JSONArray list(JSONObject object, String name) {
        JSONArray list = object.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    /** The pupil and the module's pay state: the input's, or what an exchanged study card gave. */
    private JSONObject user(Store.Account me, String subject) throws JSONException {
        JSONObject in = subject(subject);
        JSONObject paid = kept(me, subject, "pay");
        return new JSONObject().put("payStatus", paid.optInt("payStatus", in.optInt("payStatus")))
                .put("expiredDay", paid.optInt("expiredDay", in.optInt("expiredDay")))
                .put("expiredTime", in.optString("expiredTime")).put("nickName", me.userName).put("headPhoto", "")
                .put("pkNum", pkLeft(me, subject)).put("coins", me.coins).put("integral", me.points)
                .put("gradeId", me.grade);
    }

    private int pkLeft(Store.Account me, String subject) {
        return subject(subject).optInt("pkNum", 5) + kept(me, subject, "pay").optInt("pkCnt")
                - kept(me, subject, "pk").length();
    }

    private JSONObject homePage(Request r, Store.Account me, String subject) throws JSONException {
        return BackendServer.success().put("data", user(me, subject));
    }

    private JSONObject sectionPage(Request r, Store.Account me, String subject) throws JSONException {
        JSONObject data = user(me, subject);
        JSONArray modules = new JSONArray();
        JSONArray in = list(subject(subject), "modules");
        for (int i = 0; i < in.length(); i++) {
            modules.put(new JSONObject(in.getJSONObject(i).toString()));
        }
        JSONObject none = new JSONObject().put("isShowWin", 0);
        return BackendServer.success().put("data", data.put("type", 1).put("moduleList", modules)
                .put("content", new JSONObject().put("coinCnt", me.coins).put("pkCnt", pkLeft(me, subject)))
                .put("autoWindowInfo", new JSONObject().put("showWindow", 0).put("rankListWindow", none))
                .put("giftInfo", new JSONObject().put("showWindow", 0).put("giftStatus", 0)
                        .put("accompanyInfo", new JSONObject().put("awardInfo", new JSONObject())
                                .put("productInfo", new JSONObject())))
                .put("isShowTaskRedPoint", 0));
    }
}
