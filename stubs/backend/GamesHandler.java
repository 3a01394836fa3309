package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the requests of games (part 8): the level-map home, levels, challenges, the arena and the ranks.
 * Its input: "home" (the level map's cells and pictures, the power's bounds). The pupil's power, coins and
 * points are the store's.
 */
public class GamesHandler {
    private final Store store;

    GamesHandler(BackendServer server) {
        this.store = server.store();
        server.on("/main/home-data", this::homeData);
    }

    /** The level-map home: the pupil's power, coins and points, the grades' progress and the cells. */
    private JSONObject homeData(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject home = store.object("home");
        return BackendServer.success().put("manualValue", me.power)
                .put("maxManualValue", home.optInt("maxManualValue", 100))
                .put("recoveryInterval", home.optInt("recoveryInterval", 5))
                .put("recoveryManualValue", home.optInt("recoveryManualValue", 1))
                .put("integral", me.points).put("goldenCoins", me.coins).put("gradeID", me.grade)
                .put("hasSavantPlan", home.optInt("hasSavantPlan")).put("isShowMidterm", home.optInt("isShowMidterm"))
                .put("list", new JSONArray())
                .put("picList", list(home, "picList")).put("savantList", list(home, "cells"));
    }

    private static JSONArray list(JSONObject object, String name) {
        JSONArray list = object.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }
}
