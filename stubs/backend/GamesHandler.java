package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of games: the level-map home, levels, challenges, the arena and the ranks.
 * Its input: "home" (the level map's cells and pictures, the power's bounds) and "blockade" (the speed levels:
 * grades, each with its eras "Stone" and "Bronze", their groups, lessons, levels and questions), "arena" (the
 * free practice in the same form: grades, "Stone" holding the books "上册" and "下册"), "scores" (other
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
    /** The challenges started, by their id: sectionID, studentID (the rival), addIntegral. */
    private final Map<String, JSONObject> challenges = new ConcurrentHashMap<>();
    /** The boxes that levels passed gave, by box id: the prize given with the level, and the pupil's user id. */
    private final Map<String, JSONObject> boxes = new ConcurrentHashMap<>();
    /** The class PKs started here, by their id: pkId, classId, pkClassId, students (user ids), slots (one a team member). */
    private final Map<Integer, JSONObject> classPks = new ConcurrentHashMap<>();
    /** The class PKs that a class may start a day. */
    static final int CLASS_PKS_A_DAY = 3;
    /** The idiom phrases each pupil guessed, by user id: "packageId/seq". */
    private final Map<String, List<String>> guessed = new ConcurrentHashMap<>();
    /** The idiom phrases each pupil learned on the learn page, by user id: "packageId/seq". */
    private final Map<String, List<String>> learned = new ConcurrentHashMap<>();
    /** The science sections each pupil passed, by user id. */
    private final Map<String, List<String>> sciencePassed = new ConcurrentHashMap<>();
    /** The PK arena's profiles (cups, shields), by user id: first those given in "arenaPlayers", then as PKs change them. */
    private final Map<String, JSONObject> arenaProfiles = new ConcurrentHashMap<>();
    /** The arena PKs matched, by their id: the rival's user id and the grade. */
    private final Map<String, JSONObject> arenaPks = new ConcurrentHashMap<>();
    /** The cups that an arena PK wins or loses. */
    static final int ARENA_CUPS = 10;
    /** The rivals each pupil beat, by user id then level id. */
    private final Map<String, Map<String, List<String>>> beaten = new ConcurrentHashMap<>();

    GamesHandler(BackendServer server) {
        this.store = server.store();
        server.on("/main/home-data", this::homeData);
        server.on("/recreation/through/get-grade-list", r -> signedIn(r, me -> BackendServer.success().put("list", grades(me))));
        server.on("/hurdle/section/get-second-page", r -> eraPage(r, "blockade", r.param("type", "Stone")));
        server.on("/blockade/section-status", this::sectionStatus);
        server.on("/hurdle/section/get-questions", this::levelQuestions);
        server.on("/arena/grade-course", r -> eraPage(r, "arena", "Stone"));
        server.on("/arena/section-status", this::sectionStatus);
        server.on("/play/arena-level", this::levelQuestions);
        server.on("/arena/through-result", this::throughResult);
        server.on("/blockade/box-prize", this::boxPrize);
        server.on("/pk/pk/section-pk", r -> sectionPk(r, 0));
        server.on("/arena/section/pk-select", r -> sectionPk(r, 3));
        server.on("/pk/pk/pk", this::challenge);
        server.on("/arena/section/pk-questions", this::challenge);
        server.on("/pk/pk/pk-result", this::challengeResult);
        server.on("/pk/pk/get-my-loser", this::losers);
        server.on("/kclass/class/info-by-code", this::classByCode);
        server.on("/kclass/class/join", this::joinClass);
        server.on("/kclass/class/exit", r -> signedIn(r, me -> {
            if (!me.classId.equals(r.param("classID", ""))) {
                return BackendServer.failure("你不在这个班群");
            }
            me.classId = "";
            return BackendServer.success();
        }));
        server.on("/classpk/class-pk/get-class-pk-list", this::classPkList);
        server.on("/base/open-class-info", this::openClassInfo);
        server.on("/classpk/pk-partner-list", this::partners);
        server.on("/classpk/class-pk/match-class", this::matchClass);
        server.on("/classpk/class-pk/initiate-challenge", this::startClassPk);
        server.on("/classpk/class-pk/get-class-pk-detail", this::classPkDetail);
        server.on("/play/class-pk-level", this::classPkLevel);
        server.on("/play/class-pk-result", this::classPkLevel); // a slot whose other side has played, replied to
        server.on("/arena/class-through-result", this::classPkResult);
        server.on("/arena/class-pk-result", this::classPkResult);
        server.on("/encyclopedia/map/unlock-level", r -> scienceUnlock(server, r));
        server.on("/encyclopedia/hurdle/receive-reward", this::scienceBoxOpened);
        server.on("/idiom/exchange-tools", this::exchangeTools);
        server.on("/idiom/use-tool", this::useTool);
        server.on("/idiom/servant-list", r -> signedIn(r, me -> BackendServer.success().put("servantList", store.list("servants"))));
        server.on("/student/game/map-list", r -> signedIn(r, me -> BackendServer.success()
                .put("data", new JSONObject().put("mapList", mapList(me)))));
        server.on("/science/map-detail", r -> signedIn(r, me -> mapDetail(server, me, r.param("packageId", ""))));
        server.on("/science/science-video-explain", this::scienceLevel);
        server.on("/blockade2/video-explain", r -> signedIn(r, me -> mathsLevel(me, r.param("sectionId", ""))));
        server.on("/play/science-questions", this::scienceQuestions);
        server.on("/play/submit-science-answers", this::scienceAnswers);
        server.on("/phrase/guess/get-level-phrase-list", this::levelPhrases);
        server.on("/phrase/guess/get-phrase-info", this::phraseInfo);
        server.on("/phrase/guess/submit-progress", this::phraseGuessed);
        server.on("/arena/main/info", this::arenaInfo);
        server.on("/arena/challenge/search", this::arenaSearch);
        server.on("/arena/section/pk-submit", this::arenaSubmit);
        server.on("/arena/challenge/box-receive", this::arenaBox);
        server.on("/phrase/guess/get-package-list", r -> signedIn(r, me -> idiomPackages(server, me)));
        server.on("/blockade/rank-list", r -> ranks(r, false, false));
        server.on("/blockade/period-rank-list", r -> ranks(r, true, false));
        server.on("/user/rank/list-school", r -> ranks(r, false, true));
        server.on("/blockade/school-period-rank-list", r -> ranks(r, true, true));
        server.on("/extra/rank", this::arenaRank);
        server.on("/arena/arena-level-list", this::arenaLevels);
        server.on("/idiom/bookshelf", this::bookshelf);
        server.on("/blockade/manual-update", this::powerNow);
        server.on("/prop/power/card-use", this::powerCardUse);
    }

    /** The level-map home: the pupil's power, coins and points, the grades' progress and the cells. */
    private JSONObject homeData(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject home = store.object("home");
        return BackendServer.success().put("manualValue", power(store, me))
                .put("maxManualValue", home.optInt("maxManualValue", 100))
                .put("recoveryInterval", home.optInt("recoveryInterval", 5))
                .put("recoveryManualValue", home.optInt("recoveryManualValue", 1))
                .put("integral", me.points).put("goldenCoins", me.coins).put("gradeID", me.grade)
                .put("hasSavantPlan", home.optInt("hasSavantPlan")).put("isShowMidterm", home.optInt("isShowMidterm"))
                .put("list", grades(me))
                .put("picList", list(home, "picList")).put("savantList", list(home, "cells"));
    }

    private JSONObject powerNow(Request r) throws JSONException {
        return signedIn(r, me -> BackendServer.success().put("manualValue", power(store, me))
                .put("maxManualValue", store.object("home").optInt("maxManualValue", 100)));
    }

    /** A power card used: one of the pupil's study cards (the store's one count) fills the power to its maximum; with none left, refused and nothing changes. */
    private JSONObject powerCardUse(Request r) throws JSONException {
        return signedIn(r, me -> {
            if (!store.spendCards(me, 1)) {
                return BackendServer.failure("体力卡不足");
            }
            me.power = Math.max(power(store, me), store.object("home").optInt("maxManualValue", 100));
            return BackendServer.success().put("powerCard", store.studyCards(me)).put("manualValue", me.power);
        });
    }

    /**
     * The pupil's power now, as every read and spending sees it: each recoveryInterval minutes since it last recovered
     * (kept as "powerRecovered" {at (ms)}, from the pupil's first read on) add recoveryManualValue, up to the maximum.
     */
    static int power(Store store, Store.Account me) throws JSONException {
        JSONObject home = store.object("home");
        int max = home.optInt("maxManualValue", 100);
        long interval = home.optInt("recoveryInterval", 5) * 60 * 1000L;
        long now = System.currentTimeMillis();
        JSONObject recovered = store.recorded("powerRecovered", me, "power");
        long since = recovered == null ? now : recovered.optLong("at");
        long steps = interval > 0 ? (now - since) / interval : 0;
        if (me.power < max && steps > 0) {
            me.power = (int) Math.min(max, me.power + steps * home.optInt("recoveryManualValue", 1));
        }
        store.record("powerRecovered", me, "power", new JSONObject().put("at", since + steps * interval));
        return me.power;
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

    /**
     * The grades of the speed levels with the pupil's era (Bronze once Stone is done) and passed levels; the GMC grade
     * dialog reads the same list, its row n the progress of the stars won in the GMC missions of grade level n + 1 (as
     * /gmc/mission-list counts them) and their medal.
     */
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
            int stars = 0;
            int count = 0;
            JSONArray missions = store.list("gmcMissions");
            for (int m = 0; m < missions.length(); m++) {
                JSONObject mission = missions.getJSONObject(m);
                if (mission.optInt("gradeLevel", 1) == i + 1) {
                    JSONObject kept = store.recorded("gmc", me, mission.optString("section_id"));
                    stars += Math.max(mission.optInt("stars"), kept == null ? 0 : kept.optInt("stars"));
                    count++;
                }
            }
            list.put(new JSONObject().put("grade", grade.getString("grade")).put("gradeName", grade.optString("gradeName"))
                    .put("gameEra", era).put("passSectionNum", passed).put("totalSectionNum", levels.size())
                    .put("index", i).put("gradeID", grade.getString("grade")).put("name", grade.optString("gradeName"))
                    .put("stars", stars).put("progress", stars + "/" + 3 * count).put("medalLevel", stars / 3));
        }
        return list;
    }

    private JSONObject grade(String section, String id) throws JSONException {
        JSONArray grades = store.list(section);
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
    private JSONObject eraPage(Request r, String section, String era) throws JSONException {
        Store.Account me = r.account();
        JSONObject grade = grade(section, r.param("grade", ""));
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
        JSONArray grades = new JSONArray(store.list("blockade").toString());
        for (int i = 0; i < store.list("arena").length(); i++) {
            grades.put(store.list("arena").get(i));
        }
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
                        .put("pkScore", pkScore(me, id)).put("pkTotalScore", 100);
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
        String id = r.param("sectionID", r.param("mSectionId", ""));
        Place place = place(id);
        if (me == null || place == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such level");
        }
        if (place.before != null && !done(me, place.before, place.era)) {
            return BackendServer.failure("这一关还没有开启");
        }
        if (power(store, me) < LEVEL_POWER) {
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
        win(me, added);
        JSONObject answer = BackendServer.success().put("pass", pass ? "Y" : "N").put("rightRate", mark[0]).put("spendTime", mark[1])
                .put("medalType", medal).put("rank", rank(id, me.userId)).put("addIntegral", added)
                .put("userIntegral", me.points).put("gradeID", me.grade);
        JSONObject box = place.level.optJSONObject("box");
        if (box != null && pass && (best == null || best.optInt("rate") < rates[0])) { // the level's box, on its first pass
            String boxId = "box" + (boxes.size() + 1);
            boxes.put(boxId, new JSONObject(box.toString()).put("userId", me.userId));
            answer.put("box", new JSONObject().put("boxID", boxId).put("boxType", box.optInt("boxType", 1)));
        }
        return answer;
    }

    /** A box that a passed level gave, opened (actionType 1) or left (-1): its prize, coins (prizeType 2) or power (6), is the pupil's. */
    private JSONObject boxPrize(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject box = boxes.get(r.param("boxId", ""));
        if (me == null || box == null || !me.userId.equals(box.optString("userId")) || box.has("opened")) {
            return BackendServer.failure(me == null ? "not logged in" : "no such box");
        }
        box.put("opened", r.intParam("actionType", 1));
        if (r.intParam("actionType", 1) != 1) {
            return BackendServer.success();
        }
        int type = box.optInt("prizeType");
        int count = box.optInt("prizeCount");
        me.coins += type == 2 ? count : 0;
        me.power = power(store, me) + (type == 6 ? count : 0);
        return BackendServer.success().put("data", new JSONObject().put("prize_type", type).put("prize_name", box.optString("prizeName"))
                .put("prize_count", count).put("coin", me.coins).put("manual_value", me.power));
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

    private JSONObject rankItem(Store.Account account, String level) throws JSONException {
        JSONObject result = result(level, account.userId);
        return new JSONObject().put("studentID", account.userId).put("userName", account.userName)
                .put("rank", String.valueOf(rank(level, account.userId))).put("sectionID", level)
                .put("rightRate", result == null ? 0 : result.optInt("rate")).put("spendTime", result == null ? 0 : result.optInt("spendTime"))
                .put("integral", account.points).put("gradeID", account.grade).put("school", school(store, account))
                .put("isVip", store.member(account) ? 1 : 0);
    }

    /**
     * The rivals of a passed level: the other pupils with a result of it, each worth more points the higher it ranks;
     * the free practice's list first holds the level's top (podium) pupils, the pupil among them; when the level has
     * fewer players than that and the pupil is not first, its page can't be drawn and the answer is a failure.
     */
    private JSONObject sectionPk(Request r, int podium) throws JSONException {
        Store.Account me = r.account();
        String level = r.param("sectionID", "");
        if (me == null || result(level, me.userId) == null) {
            return BackendServer.failure(me == null ? "not logged in" : "这一关还没有通过");
        }
        int mine = rank(level, me.userId);
        if (mine != 1 && ranked(level).size() < podium) {
            return BackendServer.failure("这一关打擂的小伙伴还不足" + podium + "名");
        }
        JSONArray list = new JSONArray();
        for (Store.Account other : ranked(level)) {
            if (other != me || list.length() < podium) {
                int rank = rank(level, other.userId);
                list.put(rankItem(other, level).put("pkAddIntegral", rank < mine ? 2 * (mine - rank) + 1 : 1));
            }
        }
        return rankItem(me, level).put("code", BackendServer.SUCCESS).put("list", list);
    }

    /** A challenge of a rival on a level (a speed level's or the free practice's): the level's questions with the rival's answers (its rate's share right). */
    private JSONObject challenge(Request r) throws JSONException {
        Store.Account me = r.account();
        String level = r.param("sectionID", "");
        Store.Account rival = store.byUserId(r.param("studentID", ""));
        Place place = place(level);
        JSONObject theirs = rival == null ? null : result(level, rival.userId);
        if (me == null || place == null || theirs == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such rival");
        }
        if (power(store, me) < LEVEL_POWER) {
            return BackendServer.failure("体力不足");
        }
        me.power -= LEVEL_POWER;
        JSONArray questions = place.level.optJSONArray("questions");
        int right = Math.round(theirs.optInt("rate") * questions.length() / 100f);
        JSONArray list = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            list.put(new JSONObject(questions.getJSONObject(i).toString()).put("isRight", i < right ? "Y" : "N")
                    .put("spendTime", theirs.optInt("spendTime") * 1000L / questions.length()));
        }
        String id = "pk" + (challenges.size() + 1);
        challenges.put(id, new JSONObject().put("sectionID", level).put("studentID", rival.userId)
                .put("addIntegral", r.intParam("addIntegral", 0)));
        return BackendServer.success().put("homeworkID", id).put("sectionID", level).put("pkStudentID", rival.userId)
                .put("pkHomeworkID", level).put("gradeID", me.grade).put("pkGradeID", rival.grade)
                .put("addIntegral", r.intParam("addIntegral", 0)).put("pkRank", r.param("pkRank", ""))
                .put("matchTime", place.level.optInt("matchTime", 300)).put("manualValue", me.power).put("questionList", list);
    }

    /** A challenge's answers: a better rate, or the same in less time, beats the rival and wins its points, at most what is left of the day's 100 on the level. */
    private JSONObject challengeResult(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject challenge = challenges.remove(r.json.optString("homeworkID"));
        if (me == null || challenge == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such challenge");
        }
        String level = challenge.getString("sectionID");
        Store.Account rival = store.byUserId(challenge.getString("studentID"));
        JSONObject theirs = result(level, rival.userId);
        int[] mark = mark(place(level).level.optJSONArray("questions"), r.json.optJSONArray("list"));
        boolean win = mark[0] > theirs.optInt("rate") || mark[0] == theirs.optInt("rate") && mark[1] < theirs.optInt("spendTime");
        int added = win ? Math.min(challenge.optInt("addIntegral"), 100 - pkScore(me, level)) : 0;
        win(me, added);
        store.record("pkScore", me, level + "/" + java.time.LocalDate.now(),
                new JSONObject().put("pkScore", pkScore(me, level) + added));
        if (win) {
            List<String> losers = beaten.computeIfAbsent(me.userId, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(level, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            if (!losers.contains(rival.userId)) {
                losers.add(rival.userId);
            }
        }
        return BackendServer.success().put("isWin", win ? "Y" : "N").put("addIntegral", added).put("addCoins", 0)
                .put("userIntegral", me.points).put("userName", me.userName).put("gradeID", me.grade).put("school", school(store, me))
                .put("pkSchool", school(store, rival)).put("rightRate", mark[0]).put("spendTime", mark[1]).put("rank", rank(level, me.userId))
                .put("pkUserName", rival.userName).put("pkGradeID", rival.grade).put("pkRightRate", theirs.optInt("rate"))
                .put("pkSpendTime", theirs.optInt("spendTime")).put("pkRank", rank(level, rival.userId));
    }

    /** The points the pupil won today in PKs of the level, at most 100. */
    private int pkScore(Store.Account me, String level) {
        JSONObject today = store.recorded("pkScore", me, level + "/" + java.time.LocalDate.now());
        return today == null ? 0 : today.optInt("pkScore");
    }

    /** The points a pupil won since this month's ranks began, by user id. */
    private final Map<String, Integer> monthPoints = new ConcurrentHashMap<>();

    private void win(Store.Account me, int points) {
        me.points += points;
        monthPoints.merge(me.userId, points, Integer::sum);
    }

    private static String school(Store store, Store.Account account) {
        JSONObject info = store.classOf(account);
        return info == null ? "" : info.optString("schoolName");
    }

    /** The pupils by points (all of them or this month's), of the whole country or of the pupil's school; isVip and vipType by the members lists. */
    private JSONObject ranks(Request r, boolean month, boolean school) throws JSONException {
        Store.Account me = r.account();
        if (me == null) {
            return BackendServer.failure("not logged in");
        }
        List<Store.Account> ranked = new ArrayList<>();
        for (Store.Account account : store.accounts()) {
            if (!school || school(store, account).equals(school(store, me))) {
                ranked.add(account);
            }
        }
        java.util.function.ToIntFunction<Store.Account> points = a -> month ? monthPoints.getOrDefault(a.userId, 0) : a.points;
        ranked.sort((a, b) -> Integer.compare(points.applyAsInt(b), points.applyAsInt(a)));
        JSONArray list = new JSONArray();
        int mine = 0;
        for (int i = 0; i < ranked.size(); i++) {
            Store.Account account = ranked.get(i);
            mine = account == me ? i + 1 : mine;
            list.put(new JSONObject().put("studentID", account.userId).put("userName", account.userName)
                    .put("rank", String.valueOf(i + 1)).put("integral", points.applyAsInt(account))
                    .put("gradeID", account.grade).put("school", school(store, account)).put("isVip", store.member(account) ? 1 : 0)
                    .put("vipType", store.vipType(account)));
        }
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        long left = java.time.Duration.between(now, now.toLocalDate().withDayOfMonth(1).plusMonths(1).atStartOfDay()).getSeconds();
        return BackendServer.success().put("userName", me.userName).put("rank", String.valueOf(mine))
                .put("integral", points.applyAsInt(me)).put("gradeID", me.grade).put("school", school(store, me))
                .put("isVip", store.member(me) ? 1 : 0).put("leftMonthTime", month ? (int) left : -1).put("list", list);
    }

    private JSONObject classWithCode(String code) {
        for (JSONObject info : store.classes()) {
            if (!code.isEmpty() && code.equals(info.optString("classCode"))) {
                return info;
            }
        }
        return null;
    }

    /** The class that a code names: its school, teacher and name. */
    private JSONObject classByCode(Request r) throws JSONException {
        JSONObject info = classWithCode(r.param("classCode", ""));
        if (r.account() == null || info == null) {
            return BackendServer.failure(info == null ? "班群号不存在" : "not logged in");
        }
        return BackendServer.success().put("school", info.optString("schoolName")).put("teacherName", info.optString("teacherName"))
                .put("className", info.optString("className")).put("headPhoto", info.optString("headPhoto"));
    }

    /** Joins the class of the code: the pupil's class becomes it. */
    private JSONObject joinClass(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject info = classWithCode(r.param("classcode", ""));
        if (me == null || info == null) {
            return BackendServer.failure(me == null ? "not logged in" : "班群号不存在");
        }
        me.classId = info.getString("classId");
        return BackendServer.success().put("data", new JSONObject().put("classList", new JSONArray()
                .put(new JSONObject(info.toString()).put("studentCount", store.classmates(me).size()))));
    }

    /** The class's PKs: those given in "classPk" (classId, pkList, president), with the counts of all and of those won. */
    private JSONObject classPkList(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null || !me.classId.equals(r.param("classId", ""))) {
            return BackendServer.failure(me == null ? "not logged in" : "你不在这个班群");
        }
        JSONArray pks = new JSONArray();
        JSONObject president = null;
        JSONArray given = store.list("classPk");
        for (int i = 0; i < given.length(); i++) {
            JSONObject item = given.getJSONObject(i);
            if (me.classId.equals(item.optString("classId"))) {
                pks = item.optJSONArray("pkList") == null ? pks : item.getJSONArray("pkList");
                president = item.optJSONObject("president");
            }
        }
        pks = new JSONArray(pks.toString());
        for (JSONObject pk : classPks.values()) {
            if (side(pk, me) != null) {
                pks.put(historyItem(pk, side(pk, me)));
            }
        }
        int won = 0;
        for (int i = 0; i < pks.length(); i++) {
            won += pks.getJSONObject(i).optInt("pkResult") == 1 ? 1 : 0;
        }
        JSONObject data = new JSONObject().put("pkCount", pks.length()).put("pkWinCount", won).put("pkList", pks);
        return BackendServer.success().put("data", president == null ? data : data.put("president", president));
    }

    /** The class's PK input ("classPk": its questions, which each PK's players play), empty when none. */
    private JSONObject classPkInput(String classId) throws JSONException {
        JSONArray given = store.list("classPk");
        for (int i = 0; i < given.length(); i++) {
            if (classId.equals(given.getJSONObject(i).optString("classId"))) {
                return given.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    private JSONObject classOf(String classId) {
        for (JSONObject info : store.classes()) {
            if (classId.equals(info.optString("classId"))) {
                return info;
            }
        }
        return new JSONObject();
    }

    private int pksStarted(String classId) throws JSONException {
        int started = 0;
        for (JSONObject pk : classPks.values()) {
            started += classId.equals(pk.getString("classId")) ? 1 : 0;
        }
        return started;
    }

    /** A class PK as one of its classes sees it (side "" the class that started it, "pk" the other). */
    private JSONObject historyItem(JSONObject pk, String side) throws JSONException {
        JSONObject mine = classOf(pk.getString(side.isEmpty() ? "classId" : "pkClassId"));
        JSONObject theirs = classOf(pk.getString(side.isEmpty() ? "pkClassId" : "classId"));
        return new JSONObject().put("pkId", pk.getInt("pkId")).put("pkResult", seen(pk.optInt("pkResult"), side)).put("type", 1)
                .put("pkTime", pk.getLong("pkTime"))
                .put("classId", mine.optString("classId")).put("className", mine.optString("className"))
                .put("schoolName", mine.optString("schoolName")).put("pkClassId", theirs.optString("classId"))
                .put("pkClassName", theirs.optString("className")).put("pkSchoolName", theirs.optString("schoolName"));
    }

    /** Whether the pupil's class may start a class PK: open (the class's openState "1") and PKs left today. */
    private JSONObject openClassInfo(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null || !me.classId.equals(r.param("classId", ""))) {
            return BackendServer.failure(me == null ? "not logged in" : "你不在这个班群");
        }
        int left = Math.max(0, CLASS_PKS_A_DAY - pksStarted(me.classId));
        boolean open = "1".equals(store.classOf(me).optString("openState")) && left > 0;
        return BackendServer.success().put("data", new JSONObject().put("status", open ? "1" : "0").put("leftTimes", left)
                .put("endDate", "").put("endTime", ""));
    }

    /** The classmates who may join the team. */
    private JSONObject partners(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null || !me.classId.equals(r.param("classId", ""))) {
            return BackendServer.failure(me == null ? "not logged in" : "你不在这个班群");
        }
        JSONArray list = new JSONArray();
        for (Store.Account mate : store.classmates(me)) {
            list.put(new JSONObject().put("studentID", mate.userId).put("userID", mate.userId).put("userName", mate.userName)
                    .put("integral", mate.points).put("bothHave", 0));
        }
        return BackendServer.success().put("data", new JSONObject().put("list", list));
    }

    /** An opponent: another class with the class PK open; none (an empty classId) when there is no such class. */
    private JSONObject matchClass(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null || !me.classId.equals(r.param("classId", ""))) {
            return BackendServer.failure(me == null ? "not logged in" : "你不在这个班群");
        }
        JSONObject match = new JSONObject().put("classId", "").put("leftTimes", Math.max(0, CLASS_PKS_A_DAY - pksStarted(me.classId)));
        for (JSONObject info : store.classes()) {
            if (!me.classId.equals(info.optString("classId")) && "1".equals(info.optString("openState"))) {
                match.put("classId", info.getString("classId")).put("className", info.optString("className"))
                        .put("schoolName", info.optString("schoolName")).put("headPhoto", info.optString("headPhoto"));
                break;
            }
        }
        return BackendServer.success().put("data", match);
    }

    /** Starts a class PK of the team chosen (students, user ids) against the class matched. */
    private JSONObject startClassPk(Request r) throws JSONException {
        Store.Account me = r.account();
        String[] students = r.json.optString("students").split(",");
        if (me == null || !me.classId.equals(r.json.optString("classId")) || classOf(r.json.optString("pkClassId")).length() == 0) {
            return BackendServer.failure(me == null ? "not logged in" : "no such class");
        }
        if (pksStarted(me.classId) >= CLASS_PKS_A_DAY) {
            return BackendServer.failure("今日发起次数已用完").put("errorCode", "20036");
        }
        int pkId = 1000 + classPks.size() + 1;
        JSONArray slots = new JSONArray();
        for (int i = 1; i <= students.length; i++) {
            slots.put(new JSONObject().put("index", String.valueOf(i)).put("homeworkId", pkId * 10 + i));
        }
        classPks.put(pkId, new JSONObject().put("pkId", pkId).put("classId", me.classId).put("pkClassId", r.json.optString("pkClassId"))
                .put("students", new JSONArray(java.util.Arrays.asList(students))).put("slots", slots)
                .put("pkTime", System.currentTimeMillis() / 1000));
        return BackendServer.success().put("data", new JSONObject().put("pkId", pkId));
    }

    /** The key prefix of the pupil's side of a class PK: "" for the class that started it, "pk" for the other; null for neither. */
    private static String side(JSONObject pk, Store.Account me) throws JSONException {
        return me.classId.equals(pk.getString("classId")) ? "" : me.classId.equals(pk.getString("pkClassId")) ? "pk" : null;
    }

    /** A field's name on a side: studentId, or pkStudentId on the other class's side. */
    private static String key(String side, String name) {
        return side.isEmpty() ? name : side + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** A result (1 won, 2 lost, else drawn or running) of the starting class, as a side sees it. */
    private static int seen(int result, String side) {
        return side.isEmpty() || result == 0 || result == 3 ? result : 3 - result;
    }

    /** A class PK's slots with the results played, and the members of the pupil's side who have not played yet. */
    private JSONObject classPkDetail(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject pk = classPks.get(r.intParam("pkId", 0));
        String side = me == null || pk == null ? null : side(pk, me);
        if (side == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such PK");
        }
        String other = side.isEmpty() ? "pk" : "";
        JSONArray waiting = new JSONArray();
        JSONArray students = pk.getJSONArray("students");
        for (Store.Account mate : store.accounts()) {
            if (mate.classId.equals(me.classId) && slotOf(pk, side, mate.userId) == null
                    && (!side.isEmpty() || students.toString().contains("\"" + mate.userId + "\""))) {
                waiting.put(new JSONObject().put("studentId", mate.userId).put("studentName", mate.userName));
            }
        }
        JSONArray slots = new JSONArray();
        int[] records = new int[4];
        for (int i = 0; i < pk.getJSONArray("slots").length(); i++) {
            JSONObject slot = pk.getJSONArray("slots").getJSONObject(i);
            JSONObject seen = new JSONObject().put("index", slot.getString("index")).put("homeworkId", slot.getInt("homeworkId"))
                    .put("pkResult", seen(slot.optInt("pkResult"), side)).put("isOver", pk.optInt("pkResult") == 0 ? 0 : 1);
            for (String name : new String[]{"studentId", "studentName", "rightRate", "spendTime", "score"}) {
                seen.putOpt(name, slot.opt(key(side, name))).putOpt(key("pk", name), slot.opt(key(other, name)));
            }
            slots.put(seen);
            records[seen.getInt("pkResult")]++;
        }
        return BackendServer.success().put("data", new JSONObject().put("pkResult", seen(pk.optInt("pkResult"), side))
                .put("endTime", pk.getLong("pkTime") + 24 * 3600)
                .put("records", new JSONObject().put("win", records[1]).put("lose", records[2]).put("draw", records[3]))
                .put("pkRecords", new JSONObject().put("win", records[2]).put("lose", records[1]).put("draw", records[3]))
                .put("pkList", slots).put("notInvolved", new JSONObject().put("studentList", waiting).put("pkStudentList", new JSONArray())));
    }

    private static JSONObject slotOf(JSONObject pk, String side, String userId) throws JSONException {
        JSONArray slots = pk.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            if (userId.equals(slots.getJSONObject(i).optString(key(side, "studentId")))) {
                return slots.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A slot of a class PK that the pupil takes: on the starting class's side a team member's, on the other class's side any
     * member's; the slot's side still empty. Null when it can't be taken.
     */
    private JSONObject freeSlot(Store.Account me, String homeworkId) throws JSONException {
        int id = Integer.parseInt(homeworkId.isEmpty() ? "0" : homeworkId);
        JSONObject pk = classPks.get(id / 10);
        String side = pk == null || pk.optInt("pkResult") != 0 ? null : side(pk, me);
        if (side == null || slotOf(pk, side, me.userId) != null
                || side.isEmpty() && !pk.getJSONArray("students").toString().contains("\"" + me.userId + "\"")) {
            return null;
        }
        JSONArray slots = pk.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            if (slots.getJSONObject(i).getInt("homeworkId") == id && !slots.getJSONObject(i).has(key(side, "studentId"))) {
                return slots.getJSONObject(i);
            }
        }
        return null;
    }

    /** The questions of a class PK's slot (the starting class's), for a pupil who may take it, with the other side's play if any. */
    private JSONObject classPkLevel(Request r) throws JSONException {
        Store.Account me = r.account();
        String id = r.param("mHomeworkId", "");
        JSONObject slot = me == null ? null : freeSlot(me, id);
        if (slot == null) {
            return BackendServer.failure(me == null ? "not logged in" : "你已经应战过了");
        }
        String other = side(classPks.get(Integer.parseInt(id) / 10), me).isEmpty() ? "pk" : "";
        JSONArray questions = classPkInput(classPks.get(Integer.parseInt(id) / 10).getString("classId")).optJSONArray("questions");
        JSONArray list = new JSONArray();
        int right = Math.round(slot.optInt(key(other, "rightRate")) * (questions == null ? 0 : questions.length()) / 100f);
        for (int i = 0; questions != null && i < questions.length(); i++) {
            list.put(new JSONObject(questions.getJSONObject(i).toString()).put("isRight", i < right ? "Y" : "N")
                    .put("spendTime", slot.optInt(key(other, "spendTime")) * 1000L / questions.length()));
        }
        return BackendServer.success().put("homeworkID", id)
                .put("matchTime", classPkInput(classPks.get(Integer.parseInt(id) / 10).getString("classId")).optInt("matchTime", 300)).put("gradeID", me.grade)
                .put("pkStudentID", slot.optString(key(other, "studentId"))).put("questionList", list);
    }

    /**
     * A class PK's slot played: its rate and time are kept on the pupil's side of the slot. A slot played on both sides goes to the
     * higher rate, then the shorter time; once every slot is, the PK goes to the class with more slots won.
     */
    private JSONObject classPkResult(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject slot = me == null ? null : freeSlot(me, r.json.optString("homeworkID"));
        if (slot == null) {
            return BackendServer.failure(me == null ? "not logged in" : "你已经应战过了");
        }
        JSONObject pk = classPks.get(slot.getInt("homeworkId") / 10);
        String side = side(pk, me);
        int[] mark = mark(classPkInput(pk.getString("classId")).optJSONArray("questions"), r.json.optJSONArray("list"));
        slot.put(key(side, "studentId"), me.userId).put(key(side, "studentName"), me.userName).put(key(side, "rightRate"), mark[0])
                .put(key(side, "spendTime"), mark[1]).put(key(side, "score"), mark[0]);
        if (slot.has("studentId") && slot.has("pkStudentId")) {
            int rate = Integer.compare(slot.getInt("rightRate"), slot.getInt("pkRightRate"));
            int by = rate != 0 ? rate : Integer.compare(slot.getInt("pkSpendTime"), slot.getInt("spendTime"));
            slot.put("pkResult", by > 0 ? 1 : by < 0 ? 2 : 3);
        }
        int[] won = new int[4];
        JSONArray slots = pk.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            won[slots.getJSONObject(i).optInt("pkResult")]++;
        }
        if (won[0] == 0) {
            pk.put("pkResult", won[1] > won[2] ? 1 : won[1] < won[2] ? 2 : 3);
        }
        String other = side.isEmpty() ? "pk" : "";
        return BackendServer.success().put("pass", "Y").put("rightRate", mark[0]).put("spendTime", mark[1])
                .put("medalType", mark[0] == 100 ? 0 : 1).put("userIntegral", me.points).put("gradeID", me.grade)
                .put("isWin", seen(slot.optInt("pkResult"), side) == 1 ? "Y" : "N").put("userName", me.userName)
                .put("pkUserName", slot.optString(key(other, "studentName"))).put("pkRightRate", slot.optInt(key(other, "rightRate")))
                .put("pkSpendTime", slot.optInt(key(other, "spendTime")));
    }

    /**
     * A map: its levels (the first open), the package that the answer points at, when the input names one (a maths
     * map's package is its cartoon, fileKey names it), and its boxes: 1 once the level each follows is passed (the
     * pupil's record "mapLevel" of that levelId), 2 once opened (record "mapBox" of mapId/bagId); each opened box
     * unlocks one more page of the cartoon beyond the input's cartoonCount. A science map and an idiom package
     * (whose pages ask at the same address) answer in their own pages' form.
     */
    private JSONObject mapDetail(BackendServer server, Store.Account me, String id) throws JSONException {
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            if (id.equals(map.optString("mapId")) && "science".equals(map.optString("kind"))) {
                return scienceMapDetail(server, me, map);
            }
            if (id.equals(map.optString("mapId"))) {
                JSONArray levels = new JSONArray();
                JSONArray given = map.optJSONArray("levels");
                for (int k = 0; given != null && k < given.length(); k++) { // open (2) once the levels before are passed
                    levels.put(new JSONObject(given.getJSONObject(k).toString())
                            .put("status", k == 0 || mathsPassed(me, given.getJSONObject(k - 1)) ? 2 : 0));
                }
                String pack = map.optString("package");
                JSONArray boxes = new JSONArray();
                JSONArray givenBoxes = map.optJSONArray("boxes");
                int opened = 0;
                for (int k = 0; givenBoxes != null && k < givenBoxes.length(); k++) {
                    JSONObject box = givenBoxes.getJSONObject(k);
                    boolean open = store.recorded("mapBox", me, id + "/" + box.optString("bagId")) != null;
                    opened += open ? 1 : 0;
                    boxes.put(new JSONObject().put("bagId", box.optString("bagId")).put("boxNo", box.optInt("boxNo"))
                            .put("index", box.optInt("index")).put("desc", box.optString("desc"))
                            .put("status", open ? 2 : store.recorded("mapLevel", me, box.optString("levelId")) != null ? 1 : 0));
                }
                return BackendServer.success().put("data", new JSONObject()
                        .put("mapInfo", new JSONObject().put("mapId", id).put("mapName", map.optString("title"))
                                .put("fileKey", pack.isEmpty() ? "" : server.fileUrl(pack)).put("cartoonCount", map.optInt("cartoonCount") + opened))
                        .put("mapDetail", new JSONObject().put("mapId", id).put("resourceUrl", pack.isEmpty() ? "" : server.fileUrl(pack)))
                        .put("levelList", levels).put("boxList", boxes).put("curLevel", 1));
            }
        }
        JSONObject idioms = idiomPackage(id); // an idiom package's map, asked for at the same address
        if (idioms != null) {
            return idiomMapDetail(server, me, idioms);
        }
        return BackendServer.failure("no such map");
    }

    /**
     * The maps with the pupil's progress: the levels passed of all (a maths map's finishedNum and totalNum, a science map's
     * star and totalStar) and the coins of its play (a science map's sections and coin boxes): those taken of all (coins,
     * totalCoins) and those still to take (goldCoins; a maths map's play pays points and cartoon pages, no coins).
     */
    private JSONArray mapList(Store.Account me) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            boolean science = "science".equals(map.optString("kind"));
            JSONArray levels = list(map, "levels");
            int passed = 0;
            int coins = 0;
            int taken = 0;
            for (int k = 0; k < levels.length(); k++) {
                JSONObject level = levels.getJSONObject(k);
                passed += (science ? scienceLevelDone(me, level) : mathsPassed(me, level)) ? 1 : 0;
                JSONArray sections = science ? level.getJSONArray("sections") : new JSONArray();
                for (int n = 0; n < sections.length(); n++) {
                    coins += sections.getJSONObject(n).optInt("rewardCount");
                    taken += sciencePassedBy(me, sections.getJSONObject(n).getString("sectionId")) ? sections.getJSONObject(n).optInt("rewardCount") : 0;
                }
            }
            JSONArray boxes = science ? scienceBoxes(me, map) : new JSONArray();
            for (int k = 0; k < boxes.length(); k++) {
                coins += boxes.getJSONObject(k).optInt("type") == 3 ? boxes.getJSONObject(k).optInt("count") : 0;
                taken += boxes.getJSONObject(k).optInt("type") == 3 && boxes.getJSONObject(k).getInt("status") == 2 ? boxes.getJSONObject(k).optInt("count") : 0;
            }
            list.put(new JSONObject(map.toString()).put("finishedNum", passed).put("totalNum", levels.length()).put("star", passed)
                    .put("totalStar", levels.length()).put("coins", taken).put("totalCoins", coins).put("goldCoins", coins - taken));
        }
        return list;
    }

    /** Whether the pupil passed every section of a maths map's level (kept as "blockade2" by PlayHandler). */
    private boolean mathsPassed(Store.Account me, JSONObject level) {
        JSONArray sections = level.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            if (store.recorded("blockade2", me, sections.optJSONObject(i).optString("sectionID")) == null) {
                return false;
            }
        }
        return sections != null;
    }

    /** A maths map's level: its video and its sections, passed (1, with the time kept), the next one to play (0), the rest shut (2). */
    private JSONObject mathsLevel(Store.Account me, String levelId) throws JSONException {
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONArray levels = maps.getJSONObject(i).optJSONArray("levels");
            for (int k = 0; levels != null && !"science".equals(maps.getJSONObject(i).optString("kind")) && k < levels.length(); k++) {
                JSONObject level = levels.getJSONObject(k);
                if (!levelId.equals(level.optString("levelId")) || !level.has("sections")) {
                    continue;
                }
                JSONArray sections = level.getJSONArray("sections");
                JSONArray list = new JSONArray();
                boolean open = true;
                int done = 0;
                for (int n = 0; n < sections.length(); n++) {
                    JSONObject kept = store.recorded("blockade2", me, sections.getJSONObject(n).optString("sectionID"));
                    list.put(new JSONObject().put("sectionID", sections.getJSONObject(n).optString("sectionID"))
                            .put("sectionName", sections.getJSONObject(n).optString("sectionName"))
                            .put("status", kept != null ? 1 : open ? 0 : 2).put("spendTime", kept == null ? 0 : kept.optInt("spendTime")));
                    open = open && kept != null;
                    done += kept != null ? 1 : 0;
                }
                return BackendServer.success().put("data", new JSONObject().put("title", level.optString("knowledgePoint"))
                        .put("videoUrl", level.optString("videoUrl")).put("manualValue", power(store, me)).put("goldenCoins", me.coins)
                        .put("totalMissionNum", sections.length()).put("totalFinishedNum", done).put("passList", list));
            }
        }
        return BackendServer.failure("no such level");
    }

    private boolean sciencePassedBy(Store.Account me, String sectionId) {
        return sciencePassed.getOrDefault(me.userId, new ArrayList<>()).contains(sectionId);
    }

    /** Whether the pupil passed every section of a science map's level. */
    private boolean scienceLevelDone(Store.Account me, JSONObject level) throws JSONException {
        JSONArray sections = level.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            if (!sciencePassedBy(me, sections.getJSONObject(i).getString("sectionId"))) {
                return false;
            }
        }
        return true;
    }

    /** A science map (a "maps" item of kind "science"): its levels, open (2) once the ones before are done, else not reached (1), shut (0) when not free, and its package. */
    private JSONObject scienceMapDetail(BackendServer server, Store.Account me, JSONObject map) throws JSONException {
        JSONArray levels = map.getJSONArray("levels");
        JSONArray list = new JSONArray();
        int done = 0;
        int current = 0;
        boolean open = true;
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            boolean free = scienceFree(me, map, i);
            list.put(new JSONObject().put("levelId", level.getInt("levelId")).put("status", !free ? 0 : open ? 2 : 1).put("unlocked", open && free));
            current = open ? level.getInt("levelId") : current;
            open = open && free && scienceLevelDone(me, level);
            done += scienceLevelDone(me, level) ? 1 : 0;
        }
        return BackendServer.success().put("data", new JSONObject().put("mapId", map.getString("mapId")).put("mapName", map.optString("title"))
                .put("mapUrl", server.fileUrl(map.optString("package"))).put("mapVersion", map.optString("version", "1"))
                .put("isBuy", map.optBoolean("free") ? 1 : 0).put("keyCount", scienceKeys(me, map)).put("curLevel", current).put("passProgress", done).put("totalGuessProgress", levels.length())
                .put("levelList", list).put("treasureList", scienceBoxes(me, map)));
    }

    /** A science map's boxes (its "boxes": {afterLevel, type (3 coins, 4 power), count}): 1 once the level each follows is passed, 2 once opened. */
    private JSONArray scienceBoxes(Store.Account me, JSONObject map) throws JSONException {
        JSONArray boxes = new JSONArray();
        JSONArray given = map.optJSONArray("boxes");
        for (int i = 0; given != null && i < given.length(); i++) {
            String after = given.getJSONObject(i).optString("afterLevel");
            boolean passed = false;
            for (int k = 0; k < map.getJSONArray("levels").length(); k++) {
                JSONObject level = map.getJSONArray("levels").getJSONObject(k);
                passed |= after.equals(level.optString("levelId")) && scienceLevelDone(me, level);
            }
            boolean opened = store.recorded("scienceBox", me, map.getString("mapId") + "/" + after) != null;
            boxes.put(new JSONObject(given.getJSONObject(i).toString()).put("id", after).put("status", opened ? 2 : passed ? 1 : 0));
        }
        return boxes;
    }

    /** Opens the science map's first box that may be opened: its coins or power are the pupil's. */
    private JSONObject scienceBoxOpened(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONArray maps = store.list("maps");
        for (int i = 0; me != null && i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            JSONArray boxes = "science".equals(map.optString("kind")) && map.getString("mapId").equals(r.param("mapId", ""))
                    ? scienceBoxes(me, map) : new JSONArray();
            for (int k = 0; k < boxes.length(); k++) {
                JSONObject box = boxes.getJSONObject(k);
                if (box.getInt("status") == 1) {
                    store.record("scienceBox", me, map.getString("mapId") + "/" + box.getString("id"), box);
                    me.coins += box.optInt("type") == 3 ? box.optInt("count") : 0;
                    me.power = power(store, me) + (box.optInt("type") == 4 ? box.optInt("count") : 0);
                    return BackendServer.success().put("data", new JSONObject().put("type", box.optInt("type")).put("count", box.optInt("count")));
                }
            }
        }
        return BackendServer.failure(me == null ? "not logged in" : "没有可开的宝箱");
    }

    /** Whether a science map's level (by position) is open to the pupil: all of a map made "free", else its first freeLevels and the ones unlocked with a key. */
    private boolean scienceFree(Store.Account me, JSONObject map, int position) throws JSONException {
        return map.optBoolean("free") || position < map.optInt("freeLevels")
                || store.recorded("scienceKey", me, map.getString("mapId") + "/" + map.getJSONArray("levels").getJSONObject(position).getInt("levelId")) != null;
    }

    /** The keys the pupil has left on a science map: the keyCount that a test's own call gave less those used. */
    private int scienceKeys(Store.Account me, JSONObject map) throws JSONException {
        int used = 0;
        for (int i = 0; i < map.getJSONArray("levels").length(); i++) {
            used += !map.optBoolean("free") && i >= map.optInt("freeLevels") && scienceFree(me, map, i) ? 1 : 0;
        }
        return map.optInt("keyCount") - used;
    }

    /** A key unlocks the science map's current level: the one reached (the ones before passed) and shut. */
    private JSONObject scienceUnlock(BackendServer server, Request r) throws JSONException {
        Store.Account me = r.account();
        JSONArray maps = store.list("maps");
        for (int i = 0; me != null && i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            if (!"science".equals(map.optString("kind")) || !map.getString("mapId").equals(r.param("mapId", ""))) {
                continue;
            }
            JSONObject detail = scienceMapDetail(server, me, map).getJSONObject("data");
            JSONArray levels = detail.getJSONArray("levelList");
            for (int k = 0; k < levels.length(); k++) {
                JSONObject level = levels.getJSONObject(k);
                if (String.valueOf(level.getInt("levelId")).equals(r.param("levelId", "")) && level.getInt("levelId") == detail.getInt("curLevel")
                        && level.getInt("status") == 0 && detail.getInt("keyCount") > 0) {
                    store.record("scienceKey", me, map.getString("mapId") + "/" + level.getInt("levelId"), new JSONObject());
                    return BackendServer.success();
                }
            }
        }
        return BackendServer.failure(me == null ? "not logged in" : "不能解锁");
    }

    /** The science map level and the section that an id names: [map, level, section]; null when none. */
    private JSONObject[] scienceFind(String levelId, String sectionId) throws JSONException {
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONArray levels = "science".equals(maps.getJSONObject(i).optString("kind")) ? maps.getJSONObject(i).getJSONArray("levels") : new JSONArray();
            for (int k = 0; k < levels.length(); k++) {
                JSONArray sections = levels.getJSONObject(k).getJSONArray("sections");
                for (int n = 0; n < sections.length(); n++) {
                    if (levelId.equals(levels.getJSONObject(k).optString("levelId")) && n == 0
                            || sectionId.equals(sections.getJSONObject(n).optString("sectionId"))) {
                        return new JSONObject[]{maps.getJSONObject(i), levels.getJSONObject(k), sections.getJSONObject(n)};
                    }
                }
            }
        }
        return null;
    }

    /** A science level: its video and its sections, passed (2), the next one open (1), the rest shut (0). */
    private JSONObject scienceLevel(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject[] found = scienceFind(r.param("sectionId", ""), "");
        if (me == null || found == null || !r.param("mapId", "").equals(found[0].getString("mapId"))) {
            return BackendServer.failure(me == null ? "not logged in" : "no such level");
        }
        JSONArray sections = found[1].getJSONArray("sections");
        JSONArray list = new JSONArray();
        boolean open = true;
        int stars = 0;
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            boolean passed = sciencePassedBy(me, section.getString("sectionId"));
            list.put(new JSONObject().put("sectionId", section.getString("sectionId")).put("sectionName", section.optString("sectionName"))
                    .put("status", passed ? 2 : open ? 1 : 0));
            open = open && passed;
            stars += passed ? 1 : 0;
        }
        return BackendServer.success().put("data", new JSONObject().put("mapId", found[0].getString("mapId"))
                .put("sectionName", found[1].optString("sectionName")).put("videoUrl", found[1].optString("videoUrl"))
                .put("star", stars).put("totalStar", sections.length()).put("levelList", list));
    }

    /** A science section's questions; its play costs power. */
    private JSONObject scienceQuestions(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject[] found = scienceFind("", r.param("sectionId", ""));
        if (me == null || found == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such section");
        }
        if (power(store, me) < LEVEL_POWER) {
            return BackendServer.failure("体力不足");
        }
        me.power -= LEVEL_POWER;
        JSONArray questions = found[2].getJSONArray("questions");
        JSONArray list = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            list.put(new JSONObject().put("questionId", question.getString("questionId")).put("rightAnswer", question.getString("rightAnswer"))
                    .put("question", new JSONObject().put("text", question.optString("text"))).put("questionItem", question.getJSONArray("options")));
        }
        return BackendServer.success().put("data", new JSONObject().put("sectionId", found[2].getString("sectionId")).put("questionList", list));
    }

    /** A science section's answers: passed when all are right; the first pass gives the section's coins (rewardCount). */
    private JSONObject scienceAnswers(Request r) throws JSONException {
        Store.Account me = r.account();
        String sectionId = r.json.optString("sectionId");
        JSONObject[] found = scienceFind("", sectionId);
        if (me == null || found == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such section");
        }
        JSONArray questions = found[2].getJSONArray("questions");
        JSONArray answers = r.json.optJSONArray("answerList");
        JSONArray analysis = new JSONArray();
        int right = 0;
        long time = 0;
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            time += answer.optLong("spendTime");
            boolean isRight = false;
            for (int q = 0; q < questions.length(); q++) {
                isRight |= questions.getJSONObject(q).getString("questionId").equals(answer.optString("questionId"))
                        && questions.getJSONObject(q).getString("rightAnswer").equals(answer.optString("answer"));
            }
            right += isRight ? 1 : 0;
            analysis.put(new JSONObject().put("questionId", answer.optString("questionId")).put("isRight", isRight ? 1 : 0));
        }
        boolean passed = right == questions.length();
        boolean first = passed && !sciencePassedBy(me, sectionId);
        int coins = first ? found[2].optInt("rewardCount") : 0;
        if (first) {
            sciencePassed.computeIfAbsent(me.userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(sectionId);
        }
        me.coins += coins;
        return BackendServer.success().put("data", new JSONObject().put("passed", passed ? 1 : 0).put("spendTime", time)
                .put("rewardType", 2).put("rewardCount", coins).put("analysisList", analysis));
    }

    private JSONObject idiomPackage(String id) throws JSONException {
        JSONArray packages = store.list("idiomPackages");
        for (int i = 0; i < packages.length(); i++) {
            if (id.equals(packages.getJSONObject(i).optString("id"))) {
                return packages.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean guessedBy(Store.Account me, JSONObject pack, JSONObject phrase) {
        return guessed.getOrDefault(me.userId, new ArrayList<>()).contains(pack.optString("id") + "/" + phrase.optString("seq"));
    }

    /** A phrase is learned once guessed or learned on the learn page. */
    private boolean learnedBy(Store.Account me, JSONObject pack, JSONObject phrase) {
        return guessedBy(me, pack, phrase) || learned.getOrDefault(me.userId, new ArrayList<>()).contains(pack.optString("id") + "/" + phrase.optString("seq"));
    }

    /** The phrases of a package's level; null when there is no such level. */
    private static JSONArray phrases(JSONObject pack, String levelId) throws JSONException {
        JSONArray levels = pack.optJSONArray("levels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            if (levelId.equals(levels.getJSONObject(i).optString("levelId"))) {
                return levels.getJSONObject(i).getJSONArray("phrases");
            }
        }
        return null;
    }

    /**
     * An idiom package's map: its levels, each open (2) once the ones before are guessed, else not reached (1), and its
     * package file. A package not the pupil's (bought()) is not bought: its levels past its "freeLevels" are shut (0).
     */
    private JSONObject idiomMapDetail(BackendServer server, Store.Account me, JSONObject pack) throws JSONException {
        JSONArray levels = pack.optJSONArray("levels");
        JSONArray list = new JSONArray();
        int done = 0;
        int total = 0;
        int current = 0;
        boolean open = true;
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            JSONArray phrases = level.getJSONArray("phrases");
            int levelDone = 0;
            for (int k = 0; k < phrases.length(); k++) {
                levelDone += guessedBy(me, pack, phrases.getJSONObject(k)) ? 1 : 0;
            }
            boolean free = idiomFree(me, pack, i);
            list.put(new JSONObject().put("levelId", level.getInt("levelId")).put("status", !free ? 0 : open ? 2 : 1).put("unlocked", open && free)
                    .put("guessed", levelDone).put("missionNum", phrases.length()));
            current = open ? level.getInt("levelId") : current;
            open = open && free && levelDone == phrases.length();
            done += levelDone;
            total += phrases.length();
        }
        return BackendServer.success().put("data", new JSONObject().put("mapInfo", new JSONObject().put("packageId", pack.getString("id"))
                .put("packageName", pack.optString("name")).put("title", pack.optString("name")).put("buyed", bought(me, pack)).put("productId", pack.optString("productId"))
                .put("mapUrl", server.fileUrl(pack.optString("package"))).put("mapVersion", pack.optString("version", "1"))
                .put("keyCount", 0).put("curLevel", current).put("guessProgress", done).put("totalGuessProgress", total)
                .put("learnProgress", done).put("totalLearnProgress", total)
                .put("levelList", list).put("treasureList", new JSONArray())));
    }

    /**
     * An idiom package's bookshelf: its phrases, learned once guessed or learned, unlocked when the package is bought (made "free",
     * or exchanged for study cards) or in one of its free levels.
     */
    private JSONObject bookshelf(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject pack = idiomPackage(r.param("packageId", ""));
        if (me == null || pack == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such package");
        }
        JSONArray levels = pack.optJSONArray("levels");
        JSONArray list = new JSONArray();
        int learned = 0;
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONArray phrases = levels.getJSONObject(i).getJSONArray("phrases");
            boolean free = idiomFree(me, pack, i);
            for (int k = 0; k < phrases.length(); k++) {
                boolean done = learnedBy(me, pack, phrases.getJSONObject(k));
                learned += done ? 1 : 0;
                list.put(new JSONObject(phrases.getJSONObject(k).toString()).put("learned", done).put("unlocked", free));
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("packageId", pack.getString("id")).put("buyed", bought(me, pack))
                .put("productId", pack.optString("productId")).put("title", pack.optString("name")).put("subTitle", pack.optString("subTitle"))
                .put("productDesc", pack.optString("productDesc")).put("price", pack.optString("price"))
                .put("learnProgress", String.valueOf(learned)).put("totalProgress", String.valueOf(list.length())).put("phraseList", list));
    }

    /**
     * The idiom packages, each open when bought (made "free", or exchanged for study cards), with the phrases that the pupil guessed of all (as its map counts
     * them), passed when every one is, and the coins still to take (leftCoins: the rewardCoin of the phrases not guessed yet).
     */
    private JSONObject idiomPackages(BackendServer server, Store.Account me) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < store.list("idiomPackages").length(); i++) {
            JSONObject pack = store.list("idiomPackages").getJSONObject(i);
            JSONObject map = idiomMapDetail(server, me, pack).getJSONObject("data").getJSONObject("mapInfo");
            int guessed = map.getInt("guessProgress");
            int total = map.getInt("totalGuessProgress");
            int left = 0;
            for (int k = 0; k < list(pack, "levels").length(); k++) {
                JSONArray phrases = list(pack, "levels").getJSONObject(k).getJSONArray("phrases");
                for (int n = 0; n < phrases.length(); n++) {
                    left += guessedBy(me, pack, phrases.getJSONObject(n)) ? 0 : phrases.getJSONObject(n).optInt("rewardCoin");
                }
            }
            list.put(new JSONObject(pack.toString()).put("packageEnable", bought(me, pack)).put("progress", guessed)
                    .put("totalProgress", total).put("passed", total > 0 && guessed == total).put("leftCoins", left));
        }
        return BackendServer.success().put("data", new JSONObject().put("packageCount", list.length()).put("packageList", list));
    }

    /** Whether an idiom package's level (by position) is free: the package is the pupil's (bought) or the level one of its "freeLevels". */
    private boolean idiomFree(Store.Account me, JSONObject pack, int position) throws JSONException {
        return bought(me, pack) || position < pack.optInt("freeLevels");
    }

    /** Whether the idiom package is the pupil's: the editors made it "free", or the pupil exchanged study cards for its product (PaidHandler's "cardExchange"). */
    private boolean bought(Store.Account me, JSONObject pack) {
        return pack.optBoolean("free") || me != null && store.recorded("cardExchange", me, pack.optString("productId")) != null;
    }

    /** The pupil's idiom tools (section "idiomTools": {id, name, additional, cost}) with the amount of each the pupil holds. */
    private JSONArray idiomTools(Store.Account me) throws JSONException {
        JSONArray tools = new JSONArray();
        JSONArray given = store.list("idiomTools");
        for (int i = 0; i < given.length(); i++) {
            tools.put(new JSONObject(given.getJSONObject(i).toString()).put("amount", toolsHeld(me, given.getJSONObject(i).optString("id"))));
        }
        return tools;
    }

    /** The idiom tools held, by pupil and tool id: bought with coins (cost each), one used at a time. */
    private final Map<String, Map<String, Integer>> tools = new ConcurrentHashMap<>();

    private int toolsHeld(Store.Account me, String id) {
        return tools.getOrDefault(me.userId, new ConcurrentHashMap<>()).getOrDefault(id, 0);
    }

    private JSONObject exchangeTools(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject tool = null;
        for (int i = 0; i < store.list("idiomTools").length(); i++) {
            tool = r.param("id", "").equals(store.list("idiomTools").getJSONObject(i).optString("id")) ? store.list("idiomTools").getJSONObject(i) : tool;
        }
        int count = r.intParam("count", 0);
        if (me == null || tool == null || count < 1) {
            return BackendServer.failure(me == null ? "not logged in" : "no such tool");
        }
        if (me.coins < tool.optInt("cost") * count) {
            return BackendServer.failure("金币不足");
        }
        me.coins -= tool.optInt("cost") * count;
        tools.computeIfAbsent(me.userId, k -> new ConcurrentHashMap<>()).merge(tool.getString("id"), count, Integer::sum);
        return BackendServer.success();
    }

    private JSONObject useTool(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null || toolsHeld(me, r.param("id", "")) < 1) {
            return BackendServer.failure(me == null ? "not logged in" : "道具不足");
        }
        tools.get(me.userId).merge(r.param("id", ""), -1, Integer::sum);
        return BackendServer.success();
    }

    /** A level's phrases with the ones the pupil guessed. */
    private JSONObject levelPhrases(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject pack = idiomPackage(r.param("packageId", ""));
        JSONArray phrases = pack == null ? null : phrases(pack, r.param("levelId", ""));
        if (me == null || phrases == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such level");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < phrases.length(); i++) {
            JSONObject phrase = phrases.getJSONObject(i);
            list.put(new JSONObject(phrase.toString()).put("levelSeq", String.valueOf(i + 1)).put("guessed", guessedBy(me, pack, phrase)));
        }
        return BackendServer.success().put("data", new JSONObject().put("packageId", pack.getString("id"))
                .put("levelPhraseList", list).put("userProps", idiomTools(me)).put("userCoins", me.coins));
    }

    /** The phrase of a package to guess, by its seq; its play costs power. */
    private JSONObject phrase(JSONObject pack, String seq) throws JSONException {
        JSONArray levels = pack == null ? null : pack.optJSONArray("levels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONArray phrases = levels.getJSONObject(i).getJSONArray("phrases");
            for (int k = 0; k < phrases.length(); k++) {
                if (seq.equals(phrases.getJSONObject(k).optString("seq"))) {
                    return phrases.getJSONObject(k);
                }
            }
        }
        return null;
    }

    private JSONObject phraseInfo(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject pack = idiomPackage(r.param("packageId", ""));
        JSONObject phrase = phrase(pack, r.param("phraseSeq", ""));
        if (me == null || phrase == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such phrase");
        }
        if (power(store, me) < LEVEL_POWER) {
            return BackendServer.failure("体力不足");
        }
        me.power -= LEVEL_POWER;
        return BackendServer.success().put("data", new JSONObject().put("packageId", pack.getString("id"))
                .put("manualValue", String.valueOf(me.power)).put("maxManualValue", String.valueOf(store.object("home").optInt("maxManualValue", 100)))
                .put("userCoins", me.coins).put("phraseInfo", new JSONObject(phrase.toString()).put("guessed", guessedBy(me, pack, phrase))
                        .put("learned", learnedBy(me, pack, phrase)).put("unlocked", idiomFree(me, pack, levelOf(pack, phrase))))
                .put("userProps", idiomTools(me)));
    }

    /** The position of the package's level that holds the phrase. */
    private static int levelOf(JSONObject pack, JSONObject phrase) throws JSONException {
        JSONArray levels = pack.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONArray phrases = levels.getJSONObject(i).getJSONArray("phrases");
            for (int k = 0; k < phrases.length(); k++) {
                if (phrases.getJSONObject(k) == phrase) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A phrase guessed (type "pass"): kept, and on its first guess its coins and points (rewardCoin, rewardIntegral) are the
     * pupil's; a phrase learned (type "learn") is kept as learned, and is no guess.
     */
    private JSONObject phraseGuessed(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject pack = idiomPackage(r.param("packageId", ""));
        JSONObject phrase = phrase(pack, r.param("phraseSeq", ""));
        if (me == null || phrase == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such phrase");
        }
        boolean first = "pass".equals(r.param("type", "")) && !guessedBy(me, pack, phrase);
        int coins = first ? phrase.optInt("rewardCoin") : 0;
        int points = first ? phrase.optInt("rewardIntegral") : 0;
        if (first) {
            guessed.computeIfAbsent(me.userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(pack.getString("id") + "/" + phrase.optString("seq"));
        }
        if ("learn".equals(r.param("type", ""))) {
            learned.computeIfAbsent(me.userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(pack.getString("id") + "/" + phrase.optString("seq"));
        }
        me.coins += coins;
        win(me, points);
        return BackendServer.success().put("data", new JSONObject().put("guessProgress", String.valueOf(guessed.getOrDefault(me.userId, new ArrayList<>()).size()))
                .put("gradeID", me.grade).put("userIntegral", me.points).put("addIntegral", points).put("addCoin", coins)
                .put("integral", me.points).put("level", me.grade));
    }

    /**
     * The PK arena of a grade: the pupil's cups and shields (section "arenaPlayers", by login name) and the
     * grades' arena titles (section "arenaGrades", one a school grade, in order).
     */
    private JSONObject arenaInfo(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject player = store.object("arenaPlayers").optJSONObject(me.loginName);
        JSONObject profile = arenaProfile(me);
        JSONObject info = new JSONObject().put("grade", r.intParam("grade", me.grade)).put("gradeName", "")
                .put("cups", profile.optInt("cups")).put("shields", profile.optInt("shields"))
                .put("vip", profile.optInt("vip") != 0).put("hasUnfinishedPk", arenaPks.values().stream().anyMatch(open -> me.userId.equals(open.optString("userId")))).put("isNewPlayer", player == null)
                .put("newPlayerRightValid", false).put("newPlayerRightDays", 0).put("remainingTime", 0);
        return BackendServer.success().put("data", new JSONObject().put("userInfo", info)
                .put("gradeInfoList", store.list("arenaGrades")));
    }

    /**
     * The arena's rank of a grade (rankType): the players of "arenaPlayers" and the pupil by cups, only the pupil's
     * classmates when the pupil is in a class; each one's level is the grade's arena title (its levelName).
     */
    private JSONObject arenaRank(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject grade = store.list("arenaGrades").optJSONObject(r.intParam("rankType", me.grade) - 1);
        boolean inClass = store.classOf(me) != null;
        Map<Store.Account, Integer> cups = new java.util.HashMap<>();
        for (Store.Account account : store.accounts()) {
            if ((account == me || store.object("arenaPlayers").has(account.loginName)) && (!inClass || me.classId.equals(account.classId))) {
                cups.put(account, arenaProfile(account).optInt("cups"));
            }
        }
        List<Store.Account> ranked = new ArrayList<>(cups.keySet());
        ranked.sort((a, b) -> Integer.compare(cups.get(b), cups.get(a)));
        JSONArray list = new JSONArray();
        JSONObject mine = null;
        for (int i = 0; i < ranked.size(); i++) {
            Store.Account account = ranked.get(i);
            JSONObject item = new JSONObject().put("rank", String.valueOf(i + 1)).put("headPhoto", "").put("userName", account.userName)
                    .put("level", grade == null ? "" : grade.optString("levelName")).put("isVip", arenaProfile(account).optInt("vip"))
                    .put("cups", cups.get(account));
            list.put(item);
            mine = account == me ? item : mine;
        }
        return BackendServer.success().put("data", new JSONObject().put("inClass", inClass ? 1 : 0).put("user", mine).put("list", list));
    }

    /** The arena's titles, one a grade as "arenaGrades" gives them: levelName, the cups and points (integral) shown with it, its picture. */
    private JSONObject arenaLevels(Request r) throws JSONException {
        if (r.account() == null) {
            return BackendServer.failure("not logged in");
        }
        JSONArray list = new JSONArray();
        JSONArray grades = store.list("arenaGrades");
        for (int i = 0; i < grades.length(); i++) {
            JSONObject grade = grades.getJSONObject(i);
            list.put(new JSONObject().put("levelName", grade.optString("levelName")).put("gradeName", grade.optString("gradeName"))
                    .put("cups", grade.optString("cups")).put("integral", grade.optString("integral")).put("photo", grade.optString("iconUrl")));
        }
        return BackendServer.success().put("data", list);
    }

    /** The pupil's arena profile, kept from what "arenaPlayers" gives (none: no cups, no shields). */
    private JSONObject arenaProfile(Store.Account account) throws JSONException {
        JSONObject given = store.object("arenaPlayers").optJSONObject(account.loginName);
        JSONObject profile = new JSONObject(given == null ? "{}" : given.toString());
        JSONObject kept = arenaProfiles.putIfAbsent(account.userId, profile);
        return kept == null ? profile : kept;
    }

    private JSONObject arenaUser(Store.Account account) throws JSONException {
        return new JSONObject().put("name", account.userName).put("school", school(store, account))
                .put("cups", arenaProfile(account).optInt("cups")).put("vip", arenaProfile(account).optInt("vip"));
    }

    /**
     * A rival for a PK of a grade: the other pupil in "arenaPlayers" (whose given rate and spendTime are its play)
     * nearest in cups, and the grade's questions ("arenaGrades", one a grade, its "questions").
     */
    private JSONObject arenaSearch(Request r) throws JSONException {
        Store.Account me = r.account();
        int grade = r.intParam("grade", me == null ? 1 : me.grade);
        JSONObject gradeInfo = store.list("arenaGrades").optJSONObject(grade - 1);
        if (me == null || gradeInfo == null) {
            return BackendServer.failure(me == null ? "not logged in" : "no such grade");
        }
        if (arenaProfile(me).optInt("shields") <= 0) {
            return BackendServer.failure("护盾不足");
        }
        Store.Account rival = null;
        int mine = arenaProfile(me).optInt("cups");
        for (Store.Account other : store.accounts()) {
            if (other != me && store.object("arenaPlayers").has(other.loginName) && (rival == null
                    || Math.abs(arenaProfile(other).optInt("cups") - mine) < Math.abs(arenaProfile(rival).optInt("cups") - mine))) {
                rival = other;
            }
        }
        if (rival == null) {
            return BackendServer.failure("没有找到对手");
        }
        JSONObject theirs = store.object("arenaPlayers").getJSONObject(rival.loginName);
        JSONArray questions = gradeInfo.optJSONArray("questions");
        int right = Math.round(theirs.optInt("rate") * questions.length() / 100f);
        JSONArray list = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            list.put(new JSONObject(questions.getJSONObject(i).toString()).put("isRight", i < right ? "Y" : "N")
                    .put("spendTime", theirs.optInt("spendTime") * 1000L / questions.length()));
        }
        arenaPks.values().removeIf(open -> me.userId.equals(open.optString("userId"))); // a new PK ends the unfinished one
        String id = "arena" + (++arenaPksStarted);
        arenaPks.put(id, new JSONObject().put("rival", rival.userId).put("grade", grade).put("userId", me.userId));
        return BackendServer.success().put("data", new JSONObject().put("user", arenaUser(me)).put("opponent", arenaUser(rival))
                .put("homeworkId", id).put("pkHomeworkId", rival.userId).put("totalTime", gradeInfo.optInt("totalTime", 120))
                .put("questionList", list));
    }

    /** An arena PK's answers against the rival's play: a better rate, or the same in less time, wins cups; a loss costs cups and a shield. */
    private JSONObject arenaSubmit(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject pk = arenaPks.remove(r.json.optString("homework-id"));
        if (me == null || pk == null || !me.userId.equals(pk.getString("userId"))) {
            return BackendServer.failure(me == null ? "not logged in" : "no such PK");
        }
        Store.Account rival = store.byUserId(pk.getString("rival"));
        JSONObject theirs = store.object("arenaPlayers").getJSONObject(rival.loginName);
        int[] mark = mark(store.list("arenaGrades").getJSONObject(pk.getInt("grade") - 1).optJSONArray("questions"), r.json.optJSONArray("list"));
        boolean win = mark[0] > theirs.optInt("rate") || mark[0] == theirs.optInt("rate") && mark[1] < theirs.optInt("spendTime");
        JSONObject profile = arenaProfile(me);
        int cups = profile.optInt("cups");
        int change = win ? ARENA_CUPS : Math.min(ARENA_CUPS, cups);
        profile.put("cups", win ? cups + change : cups - change).put("shields", profile.optInt("shields") - (win ? 0 : 1));
        int boxCoins = win ? store.list("arenaGrades").getJSONObject(pk.getInt("grade") - 1).optInt("boxCoins") : 0;
        int box = boxCoins > 0 ? arenaBoxes.size() + 1 : 0;
        if (box > 0) {
            arenaBoxes.put(String.valueOf(box), new JSONObject().put("userId", me.userId).put("coins", boxCoins));
        }
        return BackendServer.success().put("data", new JSONObject().put("pkResult", win ? "win" : "lose").put("cups", change)
                .put("prize", new JSONObject().put("integral", 0).put("box", box))
                .put("isLevelUp", 0).put("shield", profile.optInt("shields"))
                .put("user", new JSONObject().put("cups", profile.optInt("cups")).put("coin", me.coins))
                .put("pkDetail", new JSONObject()
                        .put("user", arenaUser(me).put("rightRate", mark[0]).put("spentTime", mark[1]))
                        .put("opponent", arenaUser(rival).put("rightRate", theirs.optInt("rate")).put("spentTime", theirs.optInt("spendTime")))));
    }

    private int arenaPksStarted;

    /** The gold boxes that arena wins gave (the grade's boxCoins), by box id, until opened. */
    private final Map<String, JSONObject> arenaBoxes = new ConcurrentHashMap<>();

    /** A gold box opened: its coins are the pupil's, once. */
    private JSONObject arenaBox(Request r) throws JSONException {
        Store.Account me = r.account();
        JSONObject box = arenaBoxes.get(r.param("box-id", ""));
        if (me == null || box == null || !me.userId.equals(box.getString("userId")) || box.optBoolean("opened")) {
            return BackendServer.failure(me == null ? "not logged in" : "no such box");
        }
        box.put("opened", true);
        me.coins += box.getInt("coins");
        return BackendServer.success().put("data", new JSONObject().put("addCoin", box.getInt("coins")).put("coin", me.coins));
    }

    /** The rivals the pupil beat on a level. */
    private JSONObject losers(Request r) throws JSONException {
        Store.Account me = r.account();
        if (me == null) {
            return BackendServer.failure("not logged in");
        }
        String level = r.param("sectionID", "");
        JSONArray list = new JSONArray();
        for (String id : beaten.getOrDefault(me.userId, new ConcurrentHashMap<>()).getOrDefault(level, new ArrayList<>())) {
            list.put(rankItem(store.byUserId(id), level));
        }
        return BackendServer.success().put("list", list);
    }
}
