package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of games (part 8): the level-map home, levels, challenges, the arena and the ranks.
 * Its input: "home" (the level map's cells and pictures, the power's bounds) and "blockade" (the speed levels:
 * grades, each with its eras "Stone" and "Bronze", their groups, lessons, levels and questions), "scores" (other
 * pupils' results of levels). The pupil's power, coins and points are the store's; the results of levels played
 * are kept here.
 */
public class GamesHandler {
    /** The rates that pass a level and that open the next one, by era. */
    private static final int[] STONE_RATES = {80, 60};
    private static final int[] BRONZE_RATES = {100, 90};
    /** The power that a level's play costs. */
    static final int LEVEL_POWER = 5;

    private final Store store;
    /** The best result of each level, by level id and then user id: rate, spendTime, medalType. */
    private final Map<String, Map<String, JSONObject>> results = new ConcurrentHashMap<>();

    GamesHandler(BackendServer server) {
        this.store = server.store();
        server.on("/main/home-data", this::homeData);
        server.on("/recreation/through/get-grade-list", r -> signedIn(r, me -> BackendServer.success().put("list", grades(me))));
        server.on("/hurdle/section/get-second-page", this::eraPage);
        server.on("/blockade/section-status", this::sectionStatus);
        server.on("/hurdle/section/get-questions", this::levelQuestions);
        server.on("/arena/through-result", this::throughResult);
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
                .put("list", grades(me))
                .put("picList", list(home, "picList")).put("savantList", list(home, "cells"));
    }

    private static JSONArray list(JSONObject object, String name) {
        JSONArray list = object.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    interface Answer {
        JSONObject answer(Store.Account me) throws JSONException;
    }

    private static JSONObject signedIn(Request r, Answer answer) throws JSONException {
        Store.Account me = r.account();
        return me == null ? BackendServer.failure("not logged in") : answer.answer(me);
    }

    /** The grades of the speed levels with the pupil's era (Bronze once Stone is done) and passed levels. */
    private JSONArray grades(Store.Account me) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray grades = store.list("blockade");
        for (int i = 0; i < grades.length(); i++) {
            JSONObject grade = grades.getJSONObject(i);
            String era = eraDone(me, grade, "Stone") ? "Bronze" : "Stone";
            List<JSONObject> levels = levels(grade.optJSONArray(era));
            int passed = 0;
            for (JSONObject level : levels) {
                passed += done(me, level, era) ? 1 : 0;
            }
            list.put(new JSONObject().put("grade", grade.getString("grade")).put("gradeName", grade.optString("gradeName"))
                    .put("gameEra", era).put("passSectionNum", passed).put("totalSectionNum", levels.size()));
        }
        return list;
    }

    private JSONObject grade(String id) throws JSONException {
        JSONArray grades = store.list("blockade");
        for (int i = 0; i < grades.length(); i++) {
            if (grades.getJSONObject(i).getString("grade").equals(id)) {
                return grades.getJSONObject(i);
            }
        }
        return null;
    }

    /** The levels under groups or lessons, in order. */
    private static List<JSONObject> levels(JSONArray groups) throws JSONException {
        List<JSONObject> levels = new ArrayList<>();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject item = groups.getJSONObject(i);
            if (item.has("list")) {
                levels.addAll(levels(item.getJSONArray("list")));
            } else {
                levels.add(item);
            }
        }
        return levels;
    }

    private static int[] rates(String era) {
        return "Bronze".equals(era) ? BRONZE_RATES : STONE_RATES;
    }

    /** A level is done once the pupil's best rate opens the next one. */
    private boolean done(Store.Account me, JSONObject level, String era) {
        JSONObject result = result(level.optString("courseSectionID"), me.userId);
        return result != null && result.optInt("rate") >= rates(era)[1];
    }

    private boolean eraDone(Store.Account me, JSONObject grade, String era) throws JSONException {
        List<JSONObject> levels = levels(grade.optJSONArray(era));
        for (JSONObject level : levels) {
            if (!done(me, level, era)) {
                return false;
            }
        }
        return !levels.isEmpty();
    }

    /** A grade's era: its groups and lessons with the pupil's medals; Bronze stays shut until Stone is done. */
    private JSONObject eraPage(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject grade = grade(r.param("grade", ""));
        String era = r.param("type", "Stone");
        if (me == null || grade == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such grade");
        }
        if ("Bronze".equals(era) && !eraDone(me, grade, "Stone")) {
            return BackendServer.failure("完成石器时代即开启").put("errorCode", "20018");
        }
        JSONArray groups = new JSONArray();
        JSONArray given = grade.optJSONArray(era);
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject group = given.getJSONObject(i);
            JSONArray lessons = new JSONArray();
            for (int j = 0; j < group.getJSONArray("list").length(); j++) {
                JSONObject lesson = group.getJSONArray("list").getJSONObject(j);
                int[] medals = new int[3];
                int passed = 0;
                List<JSONObject> levels = levels(lesson.optJSONArray("list"));
                for (JSONObject level : levels) {
                    JSONObject result = result(level.getString("courseSectionID"), me.userId);
                    if (done(me, level, era)) {
                        passed++;
                        medals[result.optInt("medalType")]++;
                    }
                }
                lessons.put(new JSONObject().put("courseSectionID", lesson.getString("courseSectionID"))
                        .put("sectionName", lesson.optString("sectionName")).put("state", passed == levels.size() ? "Done" : "Ing")
                        .put("golds", medals[0]).put("silvers", medals[1]).put("coppers", medals[2]).put("redflowers", 0)
                        .put("passSection", passed).put("totalSection", levels.size()));
            }
            groups.put(new JSONObject().put("courseSectionID", group.getString("courseSectionID"))
                    .put("sectionName", group.optString("sectionName")).put("list", lessons));
        }
        return BackendServer.success().put("grade", grade.getString("grade")).put("list", groups);
    }

    /** Where a level stands: its lesson, its era and the level before it. */
    private static class Place {
        JSONObject lesson;
        JSONObject level;
        JSONObject before;
        String era;
    }

    private Place place(String id) throws JSONException {
        JSONArray grades = store.list("blockade");
        for (int i = 0; i < grades.length(); i++) {
            for (String era : new String[]{"Stone", "Bronze"}) {
                JSONArray groups = grades.getJSONObject(i).optJSONArray(era);
                for (int g = 0; groups != null && g < groups.length(); g++) {
                    JSONArray lessons = groups.getJSONObject(g).getJSONArray("list");
                    for (int l = 0; l < lessons.length(); l++) {
                        JSONObject lesson = lessons.getJSONObject(l);
                        List<JSONObject> levels = levels(lesson.optJSONArray("list"));
                        for (int k = 0; k < levels.size(); k++) {
                            if (id.equals(lesson.getString("courseSectionID")) || id.equals(levels.get(k).getString("courseSectionID"))) {
                                Place place = new Place();
                                place.lesson = lesson;
                                place.level = levels.get(k);
                                place.before = k == 0 ? null : levels.get(k - 1);
                                place.era = era;
                                return place;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The levels of a lesson: done ones with the pupil's best and rank, the next one open, the rest shut. */
    private JSONObject sectionStatus(Request r) throws JSONException {
        Store.Account me = r.account();
        Place place = place(r.param("courseSectionId", ""));
        if (me == null || place == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such lesson");
        }
        JSONArray list = new JSONArray();
        boolean open = true;
        for (JSONObject level : levels(place.lesson.optJSONArray("list"))) {
            String id = level.getString("courseSectionID");
            JSONObject item = new JSONObject().put("courseSectionID", id).put("sectionName", level.optString("sectionName"));
            JSONObject result = result(id, me.userId);
            if (done(me, level, place.era)) {
                int rank = rank(id, me.userId);
                item.put("state", "Done").put("highRate", result.optInt("rate")).put("medalType", result.optInt("medalType"))
                        .put("spendTime", result.optInt("spendTime")).put("highestRank", rank).put("currentRank", rank)
                        .put("pkScore", result.optInt("pkScore")).put("pkTotalScore", 100);
            } else {
                item.put("state", open ? "Ing" : "UnStart");
                open = false;
            }
            list.put(item);
        }
        return BackendServer.success().put("sectionName", place.lesson.optString("sectionName")).put("list", list);
    }

    /** An open level's questions; its play costs power. */
    private JSONObject levelQuestions(Request r) throws JSONException {
        Store.Account me = r.account();
        String id = r.param("sectionID", "");
        Place place = place(id);
        if (me == null || place == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such level");
        }
        if (place.before != null && !done(me, place.before, place.era)) {
            return BackendServer.failure("这一关还没有开启");
        }
        if (me.power < LEVEL_POWER) {
            return BackendServer.failure("体力不足");
        }
        me.power -= LEVEL_POWER;
        return BackendServer.success().put("homeworkID", id).put("sectionID", id)
                .put("matchTime", place.level.optInt("matchTime", 300)).put("manualValue", me.power)
                .put("questionList", place.level.optJSONArray("questions"));
    }

    /** The share of answers that match the questions' right answers, in percent, and the time spent in seconds. */
    private static int[] mark(JSONArray questions, JSONArray answers) throws JSONException {
        int right = 0;
        long time = 0;
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            time += answer.optLong("spendTime");
            for (int q = 0; questions != null && q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                if (question.optString("questionID").equals(answer.optString("questionID"))
                        && question.optString("rightAnswer").equals(answer.optString("answer"))) {
                    right++;
                }
            }
        }
        int total = questions == null ? 0 : questions.length();
        return new int[]{total == 0 ? 0 : right * 100 / total, (int) (time / 1000)};
    }

    /** A level played: its rate against the era's rules, the best kept, the rank among the pupils' bests. */
    private JSONObject throughResult(Request r) throws JSONException {
        Store.Account me = r.account();
        String id = r.json.optString("homeworkID");
        Place place = place(id);
        if (me == null || place == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such level");
        }
        int[] mark = mark(place.level.optJSONArray("questions"), r.json.optJSONArray("list"));
        int[] rates = rates(place.era);
        boolean pass = mark[0] >= rates[0];
        int medal = mark[0] == 100 ? 0 : pass ? 1 : 2;
        JSONObject best = result(id, me.userId);
        int added = 0;
        if (best == null || mark[0] > best.optInt("rate")) {
            added = best == null ? mark[0] / 10 : (mark[0] - best.optInt("rate")) / 10;
            results.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(me.userId, new JSONObject()
                    .put("rate", mark[0]).put("spendTime", mark[1]).put("medalType", medal));
        }
        me.points += added;
        return BackendServer.success().put("pass", pass ? "Y" : "N").put("rightRate", mark[0]).put("spendTime", mark[1])
                .put("medalType", medal).put("rank", rank(id, me.userId)).put("addIntegral", added)
                .put("userIntegral", me.points).put("gradeID", me.grade);
    }

    /** A pupil's best result of a level: played here, else given in "scores" (userId or loginName, level, rate, spendTime). */
    private JSONObject result(String level, String userId) {
        Map<String, JSONObject> played = results.get(level);
        if (played != null && played.containsKey(userId)) {
            return played.get(userId);
        }
        JSONArray scores = store.list("scores");
        for (int i = 0; i < scores.length(); i++) {
            JSONObject score = scores.optJSONObject(i);
            Store.Account account = store.account(score.optString("loginName"));
            String who = account != null ? account.userId : score.optString("userId");
            if (level.equals(score.optString("level")) && userId.equals(who)) {
                return score;
            }
        }
        return null;
    }

    /** The pupils with a result of a level, best rate first, then the shorter time. */
    private List<Store.Account> ranked(String level) {
        List<Store.Account> ranked = new ArrayList<>();
        for (Store.Account account : store.accounts()) {
            if (result(level, account.userId) != null) {
                ranked.add(account);
            }
        }
        ranked.sort((a, b) -> {
            JSONObject x = result(level, a.userId);
            JSONObject y = result(level, b.userId);
            int byRate = Integer.compare(y.optInt("rate"), x.optInt("rate"));
            return byRate != 0 ? byRate : Integer.compare(x.optInt("spendTime"), y.optInt("spendTime"));
        });
        return ranked;
    }

    private int rank(String level, String userId) {
        List<Store.Account> ranked = ranked(level);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).userId.equals(userId)) {
                return i + 1;
            }
        }
        return 0;
    }
}
