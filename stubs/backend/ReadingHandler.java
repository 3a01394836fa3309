package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of reading (part 7): roles, books, the reading centre and the graded courses.
 * Input: section "readingRoles", the role catalogue: roleId, name, maxLevel, decription, isVip, the level
 * and avatar image URLs, propList, and "levels" [{levelName, levelDescription, bookCnt, needAllBookCnt, coin,
 * upgradeName}] (level 1 first); section "readingMedia" {mediaUrl, mediaMd5, mediaVersion, readingCard}: the
 * roles' resource package. Each pupil's sex, level in each role and roles seen are kept here.
 */
public class ReadingHandler {
    private final Store store;
    /** Per pupil: their reading state ("sex", "seen" roles, "levels" by role id). */
    private final Map<String, JSONObject> pupils = new ConcurrentHashMap<>();

    ReadingHandler(BackendServer server) {
        this.store = server.store();
        server.on("/reading/reading/get-role-list", this::roles);
        server.on("/reading/reading-media", this::roles);
        server.on("/reading/update-user-info", this::updateUser);
    }

    private JSONObject pupil(Store.Account account) throws JSONException {
        JSONObject state = pupils.get(account.userId);
        if (state == null) {
            state = new JSONObject().put("sex", "0").put("levels", new JSONObject());
            pupils.put(account.userId, state);
        }
        return state;
    }

    /** The role as the pupil stands in it: the catalogue's fields and the pupil's level and progress. */
    private JSONObject role(JSONObject given, JSONObject state) throws JSONException {
        JSONObject role = new JSONObject(given.toString());
        role.remove("levels");
        int level = state.getJSONObject("levels").optInt(given.getString("roleId"), 1);
        JSONArray levels = given.optJSONArray("levels") == null ? new JSONArray() : given.getJSONArray("levels");
        JSONObject now = levels.length() >= level ? levels.getJSONObject(level - 1) : new JSONObject();
        for (Iterator<String> keys = now.keys(); keys.hasNext(); ) {
            String key = keys.next();
            role.put(key, now.get(key));
        }
        role.put("level", level).put("maxLevel", given.optInt("maxLevel", Math.max(levels.length(), 1)))
                .put("isNew", state.has("seen") ? 0 : 1);
        if (!role.has("propList")) {
            role.put("propList", new JSONArray());
        }
        return role;
    }

    private JSONObject roles(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject state = pupil(account);
        JSONArray given = store.list("readingRoles");
        JSONArray list = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            list.put(role(given.getJSONObject(i), state));
        }
        if (r.path.equals("/reading/reading-media")) {
            state.put("seen", true);
        }
        JSONObject media = store.object("readingMedia");
        return BackendServer.success().put("data", new JSONObject().put("mediaUrl", media.optString("mediaUrl"))
                .put("mediaMd5", media.optString("mediaMd5", null)).put("mediaVersion", media.optString("mediaVersion"))
                .put("timestamp", System.currentTimeMillis()).put("readingCard", media.optInt("readingCard"))
                .put("remainderTime", 0).put("popType", 0).put("superRemainderTime", 0).put("canGainAchieveNum", 0)
                .put("isSuperVip", 0).put("isGetSuperAward", 0).put("isJoinWx", 0).put("roleList", list));
    }

    private JSONObject updateUser(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        if (r.json.has("sex")) {
            pupil(account).put("sex", r.json.getString("sex"));
        }
        return BackendServer.success();
    }
}
