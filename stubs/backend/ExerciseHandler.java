package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of exercise: practice homes, units, levels, tasks, ranks and PK.
 * Its input: section "exercise", one object a subject ("exercise" for maths, "chinese", "english") with
 * payStatus, expiredDay, giftStatus, modules, units (each with levels), textbooks, tasks, videos, products, rivals,
 * "vertical" (the maths special practice: its tiles, units, maps and textbooks) and "short-video" (the short-video
 * lessons: their units, whose levels hold the lessons' packages, and maps); and
 * section "notebook" (the wrong answers by day). What the pupil does (levels passed, rewards taken, PK results,
 * videos watched, cards exchanged) is kept here, by pupil and subject.
 */
public class ExerciseHandler {
    private static final String[] SUBJECTS = {"exercise", "chinese", "english"};

    private final Store store;
    private final BackendServer server;
    /** What the app sent, by "subject/userId/what". */
    private final Map<String, JSONObject> state = new ConcurrentHashMap<>();

    ExerciseHandler(BackendServer server) {
        this.store = server.store();
        this.server = server;
        for (String subject : SUBJECTS) {
            String at = "/exercise/" + subject + "/";
            server.on(at + "home-page", r -> signedIn(r, this::homePage));
            server.on(at + "section-page-new", r -> signedIn(r, this::sectionPage));
            server.on(at + "unit-list", r -> signedIn(r, this::unitList));
            server.on(at + "level-list", r -> signedIn(r, this::levelList));
            server.on(at + "knowledge-list", r -> signedIn(r, this::knowledgeList));
            server.on(at + "get-rank-page", r -> signedIn(r, this::rankPage));
            server.on(at + "get-task-list", r -> signedIn(r, this::taskList));
            server.on(at + "payout-award", r -> signedIn(r, this::payoutAward));
            server.on(at + "payout-treasure-award", r -> signedIn(r, this::treasureAward));
            server.on(at + "get-pk-page-info", r -> signedIn(r, this::pkPage));
            server.on(at + "get-owner-pk-record", r -> signedIn(r, this::pkRecord));
            server.on(at + "get-video-list", r -> signedIn(r, this::videoList));
            server.on(at + "post-video-watch-record", r -> signedIn(r, this::watchRecord));
            // the maths pay page asks the "-new" list, the Chinese and English ones the plain one
            server.on(at + (subject.equals("exercise") ? "get-product-list-new" : "get-product-list"),
                    r -> signedIn(r, this::productList));
            server.on(at + "get-study-card-products", r -> signedIn(r, this::studyCardProducts));
            server.on(at + "exchange", r -> signedIn(r, this::exchange));
            server.on(at + "textbook-list", r -> signedIn(r, this::textbookGrid));
            server.on(at + "choose-textbook", r -> signedIn(r, this::chooseTextbook));
        }
        // the maths special practice: its tiles, their units, levels and knowledge, and its own textbooks
        server.on("/exercise/vertical/page1", r -> signedIn(r, this::verticalHome));
        server.on("/exercise/vertical/unit-list", r -> signedIn(r, this::verticalUnits));
        server.on("/exercise/vertical/level-list", r -> signedIn(r, this::levelList));
        server.on("/exercise/vertical/knowledge-list", r -> signedIn(r, this::knowledgeList));
        server.on("/exercise/vertical/textbook-list", r -> signedIn(r, this::verticalTextbooks));
        server.on("/exercise/vertical/choose-textbook", r -> signedIn(r, this::chooseTextbook));
        // a special practice level begins on maths' address
        server.on("/exercise/exercise/begin-exercise", r -> signedIn(r, (q, me, s) -> questions(q, me, "vertical")));
        server.on("/exercise/vertical/submit", r -> signedIn(r, this::submit));
        server.on("/exercise/chinese/match-player", r -> signedIn(r, this::match));
        server.on("/exercise/chinese/pk-submit", r -> signedIn(r, this::pkSubmit));
        server.on("/exercise/english/match-player", r -> signedIn(r, this::match));
        server.on("/exercise/english-pk-answer", r -> signedIn(r, (q, me, s) -> pkSubmit(q, me, "english")));
        server.on("/exercise/pk-match", r -> signedIn(r, (q, me, s) -> match(q, me, "exercise")));
        // the maths PK player hands in on the address that its getPkAnswerUrl names
        server.on("/classpk/class-pk/submit-pk-answer", r -> signedIn(r, (q, me, s) -> pkSubmit(q, me, "exercise")));
        server.on("/exercise/short-video/level-list", r -> signedIn(r, this::levelList));
        // a short-video level's lesson and its hand-in
        server.on("/playnative/course-section", r -> signedIn(r, this::courseSection));
        server.on("/playnative/submit-video-answer", r -> signedIn(r, (q, me, s) -> submit(q, me, "short-video")));
        server.on("/playnative/exercise-questions", r -> signedIn(r, (q, me, s) -> questions(q, me, "exercise")));
        server.on("/exercise/chinese/begin-exercise", r -> signedIn(r, this::questions));
        server.on("/exercise/english/begin-exercise", r -> signedIn(r, this::questions));
        // the maths player hands a level in through the homework hand-in too, which passes it here
        server.on("/exercise/exercise/submit", r -> signedIn(r, (q, me, s) -> submit(q, me, "exercise")));
        server.on("/exercise/chinese/submit", r -> signedIn(r, this::submit));
        server.on("/exercise/english-exercise-answer", r -> signedIn(r, (q, me, s) -> submit(q, me, "english")));
        server.on("/exercise/chinese-exercise", r -> signedIn(r, (q, me, s) -> submit(q, me, "chinese")));
        server.on("/collection/notebook/get-notebook-month-statistics", r -> signedIn(r, this::monthStatistics));
        // The pay pages' letters to the parents: the subject's "letter" (its text), none when not given.
        String[][] letters = {{"", "exercise"}, {"Chinese", "chinese"}, {"English", "english"}};
        for (String[] letter : letters) {
            server.page("/page/exerciseLetter4parents" + letter[0] + ".html", r -> !subject(letter[1]).has("letter") ? null
                    : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>家长必读</title></head><body><p>"
                    + subject(letter[1]).optString("letter") + "</p></body></html>");
        }
        // The companion's pay page, which its gift opens for a pupil without it (asked on the preview path here): a plain page.
        server.page("/companion/dist/preview/dialog-pay.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>伴学模式</title></head>"
                + "<body><h1>伴学模式</h1></body></html>");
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

    /** The pupil and the module's pay state: the input's, or what an exchanged study card gave (special practice: maths'). */
    private JSONObject user(Store.Account me, String subject) throws JSONException {
        subject = subject.equals("vertical") || subject.equals("short-video") ? "exercise" : subject;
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
        // the companion (accompanyInfo) is never bought here: accompanyPayStatus 1, "can be opened"
        return BackendServer.success().put("data", data.put("type", 1).put("moduleList", modules)
                .put("content", gift(subject))
                .put("autoWindowInfo", new JSONObject().put("showWindow", 0).put("rankListWindow", none))
                .put("giftInfo", new JSONObject().put("showWindow", 0).put("giftStatus", subject(subject).optInt("giftStatus"))
                        .put("accompanyInfo", new JSONObject().put("accompanyPayStatus", "1").put("awardInfo", new JSONObject())
                                .put("productInfo", new JSONObject())))
                .put("isShowTaskRedPoint", taskWaiting(r, me, subject) ? 1 : 0));
    }

    /** Whether a task of the subject is done and its reward not taken (status 1 in the task list). */
    private boolean taskWaiting(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray tasks = taskList(r, me, subject).getJSONObject("data").getJSONArray("taskList");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getInt("status") == 1) {
                return true;
            }
        }
        return false;
    }

    /** The gift that the hub's and the level map's gift dialogs offer: the subject's input, none when not given. */
    private JSONObject gift(String subject) {
        return subject(subject).optJSONObject("gift") == null ? new JSONObject() : subject(subject).optJSONObject("gift");
    }

    /** The input's unit by id, or null. */
    private JSONObject unit(String subject, int unitId) throws JSONException {
        JSONArray units = list(subject(subject), "units");
        for (int i = 0; i < units.length(); i++) {
            if (units.getJSONObject(i).optInt("unitId") == unitId) {
                return units.getJSONObject(i);
            }
        }
        return null;
    }

    /** The stars of the pupil's best try at a level, 0 when not passed. */
    private int stars(Store.Account me, String subject, String levelId) {
        return kept(me, subject, "levels").optInt(levelId);
    }

    private int unitStars(Store.Account me, String subject, JSONObject unit) throws JSONException {
        int stars = 0;
        JSONArray levels = list(unit, "levels");
        for (int i = 0; i < levels.length(); i++) {
            stars += stars(me, subject, levels.getJSONObject(i).optString("levelId"));
        }
        return stars;
    }

    /** A unit is open when it is the first, or when each level of the one before it is passed. */
    private boolean open(Store.Account me, String subject, int index) throws JSONException {
        if (index == 0) {
            return true;
        }
        JSONArray levels = list(list(subject(subject), "units").getJSONObject(index - 1), "levels");
        for (int i = 0; i < levels.length(); i++) {
            if (stars(me, subject, levels.getJSONObject(i).optString("levelId")) == 0) {
                return false;
            }
        }
        return true;
    }

    private JSONObject unitList(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray units = list(subject(subject), "units");
        JSONArray out = new JSONArray();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            out.put(new JSONObject().put("unitId", unit.optInt("unitId")).put("unitName", unit.optString("unitName"))
                    .put("totalStars", String.valueOf(3 * list(unit, "levels").length()))
                    .put("myStar", String.valueOf(unitStars(me, subject, unit))).put("existPayCoins", 0));
        }
        return BackendServer.success().put("data", new JSONObject()
                .put("textbook", textbook(me, subject).optString("textbookName")).put("unitList", out));
    }

    /**
     * The unit's levels: a passed level shows its stars (status 3 with 1 or 2 stars, 4 with all 3), the first not
     * passed is the next to begin (2), the rest are locked (1); in a unit that is not open yet every level is locked
     * and none can begin.
     */
    private JSONObject levelList(Request r, Store.Account me, String subject) throws JSONException {
        int unitId = r.intParam("unitId", 0);
        JSONObject unit = unit(subject, unitId);
        if (unit == null) {
            return BackendServer.failure("no such unit");
        }
        JSONArray units = list(subject(subject), "units");
        int index = 0;
        while (units.getJSONObject(index).optInt("unitId") != unitId) {
            index++;
        }
        boolean open = open(me, subject, index);
        JSONArray levels = list(unit, "levels");
        JSONArray out = new JSONArray();
        boolean first = true;
        for (int i = 0; i < levels.length(); i++) {
            String levelId = levels.getJSONObject(i).optString("levelId");
            int star = stars(me, subject, levelId);
            int status = !open ? 1 : star == 3 ? 4 : star > 0 ? 3 : first ? 2 : 1;
            first &= star > 0;
            out.put(new JSONObject().put("courseSectionId", levelId).put("totalStar", 3).put("star", star)
                    .put("status", status).put("exerciseStatus", status).put("finishStatus", star > 0 ? 1 : 0)
                    .put("subjectType", levels.getJSONObject(i).optInt("subjectType", 1)));
        }
        JSONArray maps = new JSONArray();
        JSONArray in = list(subject(subject), "maps");
        for (int i = 0; i < in.length(); i++) {
            JSONObject map = in.getJSONObject(i);
            maps.put(new JSONObject().put("mapUrl", server.fileUrl(map.getString("file")))
                    .put("mapMd5", map.optString("md5")).put("mapVersion", map.optString("version", "1")));
        }
        return BackendServer.success().put("data", new JSONObject().put("unitName", unit.optString("unitName"))
                .put("payStatus", user(me, subject).getInt("payStatus")).put("canBeginNewLevel", open ? 1 : 0)
                .put("currentLevel", 1).put("levelList", out).put("mapUrls", maps)
                .put("content", gift(subject)));
    }

    /** The input level's id, its knowledge points ("knowledge": a list of words) and its "questions"; null when none. */
    private JSONObject level(String subject, String levelId) throws JSONException {
        JSONArray units = list(subject(subject), "units");
        for (int i = 0; i < units.length(); i++) {
            JSONArray levels = list(units.getJSONObject(i), "levels");
            for (int j = 0; j < levels.length(); j++) {
                if (levels.getJSONObject(j).optString("levelId").equals(levelId)) {
                    return levels.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private JSONObject knowledgeList(Request r, Store.Account me, String subject) throws JSONException {
        String levelId = r.param("courseSectionId", "");
        // a short-video level's knowledge is asked on maths' address
        JSONObject level = level(subject, levelId) != null ? level(subject, levelId) : level("short-video", levelId);
        if (level == null) {
            return BackendServer.failure("no such level");
        }
        JSONArray out = new JSONArray();
        JSONArray in = list(level, "knowledge");
        for (int i = 0; i < in.length(); i++) {
            out.put(new JSONObject().put("knowledge", in.getString(i)));
        }
        return BackendServer.success().put("data", new JSONObject().put("courseSectionId", levelId).put("knowledgeList", out));
    }

    /** A level's questions, as the input gives them (the players' question fields). */
    private JSONObject questions(Request r, Store.Account me, String subject) throws JSONException {
        String levelId = r.param("courseSectionId", "");
        JSONObject level = level(subject, levelId);
        if (level == null) {
            return BackendServer.failure("no such level");
        }
        JSONArray questions = list(level, "questions");
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", levelId)
                .put("questionNum", questions.length()).put("sectionName", level.optString("levelName"))
                .put("payStatus", user(me, subject).getInt("payStatus")).put("questionList", questions));
    }

    /**
     * A short-video level's lesson: its packages (packageList), each video a file of the served folder, given by its
     * address. It opens for a trial or paid maths module only.
     */
    private JSONObject courseSection(Request r, Store.Account me, String subject) throws JSONException {
        String levelId = r.param("sectionId", "");
        JSONObject level = level("short-video", levelId);
        int pay = user(me, "short-video").getInt("payStatus");
        if (level == null || (pay != 1 && pay != 3)) {
            // the page's parser reads the package list of a refusal too
            return BackendServer.failure(level == null ? "没有这节课" : "开通后才能观看")
                    .put("data", new JSONObject().put("packageList", new JSONArray()));
        }
        JSONArray packages = new JSONArray();
        JSONArray in = list(level, "packageList");
        for (int i = 0; i < in.length(); i++) {
            JSONObject one = new JSONObject(in.getJSONObject(i).toString());
            JSONArray videos = new JSONArray();
            for (int j = 0; j < list(one, "videoList").length(); j++) {
                videos.put(server.fileUrl(list(one, "videoList").getString(j)));
            }
            packages.put(one.put("videoList", videos));
        }
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", levelId)
                .put("sectionName", level.optString("levelName")).put("payStatus", pay).put("packageList", packages));
    }

    /**
     * Judges a level's answers: all right gives 3 stars, four in five 2, three in five 1, fewer none (not passed).
     * A short-video lesson's questions are those of its packages that the pupil answered (the way taken through it).
     * The best try is kept; the level's coins come with its first pass.
     */
    private JSONObject submit(Request r, Store.Account me, String subject) throws JSONException {
        String levelId = r.param("courseSectionId", "");
        JSONObject level = level(subject, levelId);
        if (level == null) {
            return BackendServer.failure("no such level");
        }
        JSONArray sent = r.json.optJSONArray("answerList");
        JSONObject answers = new JSONObject();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            answers.put(sent.getJSONObject(i).optString("questionId"), sent.getJSONObject(i).optString("answer"));
        }
        JSONArray questions = level.has("packageList") ? new JSONArray() : list(level, "questions");
        for (int i = 0; i < list(level, "packageList").length(); i++) {
            JSONObject q = list(level, "packageList").getJSONObject(i).optJSONObject("questionInfo");
            if (q != null && answers.has(q.optString("questionID"))) {
                questions.put(q);
            }
        }
        int right = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            String given = answers.optString(q.optString("questionID"), null);
            right += given != null && HomeworkHandler.sameAnswer(q.optString("rightAnswer"), given) ? 1 : 0;
        }
        int rate = questions.length() == 0 ? 100 : right * 100 / questions.length();
        int stars = rate == 100 ? 3 : rate >= 80 ? 2 : rate >= 60 ? 1 : 0;
        JSONObject passed = kept(me, subject, "levels");
        int coins = stars > 0 && !passed.has(levelId) ? level.optInt("coins") : 0;
        if (stars > passed.optInt(levelId)) {
            passed.put(levelId, stars);
        }
        me.coins += coins;
        String next = "";
        JSONArray units = list(subject(subject), "units");
        for (int i = 0; i < units.length() && next.isEmpty(); i++) {
            JSONArray levels = list(units.getJSONObject(i), "levels");
            for (int j = 0; j < levels.length(); j++) {
                if (levels.getJSONObject(j).optString("levelId").equals(levelId) && j + 1 < levels.length()) {
                    next = levels.getJSONObject(j + 1).optString("levelId");
                }
            }
        }
        JSONArray knowledge = new JSONArray();
        for (int i = 0; i < list(level, "knowledge").length(); i++) {
            knowledge.put(new JSONObject().put("knowledgeName", list(level, "knowledge").getString(i)).put("knowledgeStar", stars));
        }
        return BackendServer.success().put("data", new JSONObject().put("payStatus", user(me, subject).getInt("payStatus"))
                .put("exerciseStatus", stars > 0 ? 1 : 0).put("totalStar", 3).put("myStar", stars)
                .put("totalKnowledgeStar", 3 * knowledge.length()).put("baseRewardCoin", coins)
                .put("thisCourseSectionId", levelId).put("nextCourseSectionId", next)
                .put("canBeginNextCourseSection", stars > 0 && !next.isEmpty() ? 1 : 0).put("canBeginNewLevel", 1)
                .put("knowledgeList", knowledge).put("resultType", stars > 0 ? 1 : 2)
                .put("subjectType", level.optInt("subjectType", 1)));
    }

    /** The pupil's score in subject: the stars of the levels passed and 10 for each PK won. */
    private int score(Store.Account me, String subject) throws JSONException {
        int score = 0;
        JSONObject levels = kept(me, subject, "levels");
        for (java.util.Iterator<String> ids = levels.keys(); ids.hasNext(); ) {
            score += levels.getInt(ids.next());
        }
        JSONObject pk = kept(me, subject, "pk");
        for (java.util.Iterator<String> ids = pk.keys(); ids.hasNext(); ) {
            score += pk.getJSONObject(ids.next()).optInt("result") == 1 ? 10 : 0;
        }
        return score;
    }

    /**
     * The ranks: the pupil's score among the input's rivals, best first. A rival's "region" tells how near it is
     * (1 the pupil's school, when not given; 2 the province; 3 only the country): the school's rank counts the rivals
     * of region 1, the province's those of 1 and 2, the country's all; the list is of the region asked (type).
     */
    private JSONObject rankPage(Request r, Store.Account me, String subject) throws JSONException {
        int score = score(me, subject);
        JSONObject mine = new JSONObject().put("studentId", Integer.parseInt(me.userId)).put("nickName", me.userName)
                .put("score", score).put("schoolName", subject(subject).optString("schoolName"));
        int asked = r.intParam("type", 1);
        java.util.List<JSONObject> all = new java.util.ArrayList<>();
        int[] ranks = {1, 1, 1, 1};
        JSONArray rivals = list(subject(subject), "rivals");
        for (int i = 0; i < rivals.length(); i++) {
            JSONObject rival = rivals.getJSONObject(i);
            int region = rival.optInt("region", 1);
            for (int k = region; k <= 3; k++) {
                ranks[k] += rival.optInt("score") > score ? 1 : 0;
            }
            if (region <= asked) {
                all.add(rival);
            }
        }
        all.add(mine);
        all.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        JSONArray list = new JSONArray();
        for (JSONObject one : all) {
            list.put(one);
        }
        return BackendServer.success().put("data", new JSONObject(mine.toString())
                .put("payStatus", user(me, subject).getInt("payStatus")).put("schoolRank", ranks[1])
                .put("provinceRank", ranks[2]).put("countryRank", ranks[3]).put("isProvince", 1).put("rankList", list));
    }

    /**
     * Whether the pupil did what the task of type asks: 4 play a PK, 5 win one, 6 pass a level (1: the members' gift);
     * the Chinese and English tasks' types are these plus 100 and 200.
     */
    private boolean done(Store.Account me, String subject, int type) throws JSONException {
        JSONObject pk = kept(me, subject, "pk");
        switch (type) {
            case 4:
                return pk.length() > 0;
            case 5:
                for (java.util.Iterator<String> ids = pk.keys(); ids.hasNext(); ) {
                    if (pk.getJSONObject(ids.next()).optInt("result") == 1) {
                        return true;
                    }
                }
                return false;
            case 6:
                return kept(me, subject, "levels").length() > 0;
            default:
                return false;
        }
    }

    private JSONObject taskList(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray tasks = list(subject(subject), "tasks");
        JSONArray out = new JSONArray();
        JSONObject taken = kept(me, subject, "awards");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = new JSONObject(tasks.getJSONObject(i).toString());
            int status = taken.has(task.optString("type")) ? 2 : done(me, subject, task.optInt("type") % 100) ? 1 : 0;
            out.put(task.put("status", status));
        }
        JSONObject box = subject(subject).optJSONObject("treasure");
        boolean hasBox = box != null && !taken.has("treasure") && taken.length() >= tasks.length();
        return BackendServer.success().put("data", new JSONObject().put("userInfo", user(me, subject))
                .put("treasureInfo", new JSONObject().put("hasTreasure", hasBox ? 1 : 0)
                        .put("coinCnt", box == null ? 0 : box.optInt("coinCnt")))
                .put("taskList", out));
    }

    /** Claims a task's reward: once, when done; the members' gift only for a paid module. */
    private JSONObject payoutAward(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray tasks = list(subject(subject), "tasks");
        String type = r.param("type", "").trim();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (!task.optString("type").equals(type)) {
                continue;
            }
            JSONObject taken = kept(me, subject, "awards");
            if (taken.has(type)) {
                return BackendServer.failure("奖励已领取");
            }
            boolean member = task.optInt("type") % 100 == 1;
            if (member ? user(me, subject).getInt("payStatus") != 3 : !done(me, subject, task.optInt("type") % 100)) {
                return BackendServer.failure(member ? "开通后才能领取" : "任务还未完成");
            }
            taken.put(type, true);
            me.coins += task.optInt("coinCnt");
            kept(me, subject, "pay").put("pkCnt", kept(me, subject, "pay").optInt("pkCnt") + task.optInt("pkCnt"));
            return BackendServer.success().put("data", new JSONObject().put("status", 1));
        }
        return BackendServer.failure("没有可领取的奖励");
    }

    private JSONObject treasureAward(Request r, Store.Account me, String subject) throws JSONException {
        JSONObject box = subject(subject).optJSONObject("treasure");
        JSONObject taken = kept(me, subject, "awards");
        if (box == null || taken.has("treasure") || taken.length() < list(subject(subject), "tasks").length()) {
            return BackendServer.failure("宝箱还不能打开");
        }
        taken.put("treasure", true);
        me.coins += box.optInt("coinCnt");
        return BackendServer.success();
    }

    private JSONObject pkPage(Request r, Store.Account me, String subject) throws JSONException {
        JSONObject in = subject(subject);
        int rank = rankPage(r, me, subject).getJSONObject("data").getInt("countryRank");
        return BackendServer.success().put("data", new JSONObject().put("pkNum", pkLeft(me, subject))
                .put("payStatus", user(me, subject).getInt("payStatus"))
                .put("teachingAssistId", textbook(me, subject).optString("teachingAssistId"))
                .put("textbookName", textbook(me, subject).optString("textbookName"))
                .put("grade", in.optString("gradeName"))
                .put("ownerInfo", new JSONObject().put("nickName", me.userName).put("headPhoto", "")
                        .put("rank", String.valueOf(rank)).put("school", in.optString("schoolName"))
                        .put("score", String.valueOf(score(me, subject)))));
    }

    /**
     * A PK match: the next of the input's rivals (by the pupil's PK count) against the pupil on the input's pkQuestions;
     * the rival got its first `right` of them right, taking its `spendTime` (ms) on each; a question allows the
     * subject's `pkAllowTime` (ms). No rival or no question: no match.
     */
    private JSONObject match(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray rivals = list(subject(subject), "rivals");
        JSONArray questions = list(subject(subject), "pkQuestions");
        if (rivals.length() == 0 || questions.length() == 0) {
            return BackendServer.success().put("data", new JSONObject().put("matchId", ""));
        }
        JSONObject rival = rivals.getJSONObject(kept(me, subject, "pk").length() % rivals.length());
        String matchId = subject + "-" + me.userId + "-" + System.nanoTime();
        JSONArray answers = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            answers.put(new JSONObject().put("questionId", questions.getJSONObject(i).optString("questionID"))
                    .put("isRight", i < rival.optInt("right") ? 1 : 0).put("spendTime", rival.optInt("spendTime")));
        }
        kept(me, subject, "matches").put(matchId, rival);
        return BackendServer.success().put("data", new JSONObject().put("matchId", matchId).put("courseSectionId", matchId)
                .put("opponentInfo", new JSONObject().put("userName", rival.optString("nickName")).put("headPhoto", "")
                        .put("headFrame", "").put("school", rival.optString("schoolName")).put("rank", -1)
                        .put("score", rival.optInt("score")))
                .put("questionInfo", new JSONObject().put("questions", questions))
                .put("playerInfo", new JSONObject().put("nickName", rival.optString("nickName")).put("headPhoto", "")
                        .put("headFrameUrl", "").put("school", rival.optString("schoolName")).put("rank", "-1")
                        .put("score", rival.optInt("score")).put("studentId", rival.optString("studentId")))
                .put("playerAnswer", new JSONObject().put("answerRecordId", matchId).put("answerList", answers))
                .put("questionList", new JSONObject().put("subjectType", 2).put("allowTime", subject(subject).optInt("pkAllowTime"))
                        .put("questionList", questions)));
    }

    /**
     * Judges a PK's answers against the rival's, each side scored as the player scores it, and keeps the result: 1 won,
     * 2 drawn, 3 lost.
     */
    private JSONObject pkSubmit(Request r, Store.Account me, String subject) throws JSONException {
        String matchId = r.json.optString("courseSectionId");
        JSONObject rival = kept(me, subject, "matches").optJSONObject(matchId);
        if (rival == null) {
            return BackendServer.failure("no such match");
        }
        JSONArray sent = r.json.optJSONArray("answerList");
        JSONObject answers = new JSONObject();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            answers.put(sent.getJSONObject(i).optString("questionId"), sent.getJSONObject(i));
        }
        JSONArray questions = list(subject(subject), "pkQuestions");
        int mine = 0;
        int theirs = 0;
        int myRun = 0;
        int theirRun = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            JSONObject given = answers.optJSONObject(q.optString("questionID"));
            boolean right = given != null && HomeworkHandler.sameAnswer(q.optString("rightAnswer"), given.optString("answer"));
            myRun = right ? myRun % 6 + 1 : 0;
            mine += myRun > 0 ? pkPoints(myRun, given.optLong("spendTime")) : 0;
            theirRun = i < rival.optInt("right") ? theirRun % 6 + 1 : 0;
            theirs += theirRun > 0 ? pkPoints(theirRun, rival.optInt("spendTime")) : 0;
        }
        int result = mine > theirs ? 1 : mine == theirs ? 2 : 3;
        JSONObject pk = kept(me, subject, "pk");
        if (!pk.has(matchId)) {
            pk.put(matchId, new JSONObject().put("id", pk.length() + 1).put("ownerStudentId", me.userId)
                    .put("playerStudentId", rival.optString("studentId")).put("playerName", rival.optString("nickName"))
                    .put("playerSchoolName", rival.optString("schoolName")).put("ownerScore", String.valueOf(mine))
                    .put("playerScore", String.valueOf(theirs)).put("result", result).put("date", System.currentTimeMillis() / 1000));
        }
        return BackendServer.success().put("data", new JSONObject().put("pkResult", result).put("score", mine)
                .put("payStatus", user(me, subject).getInt("payStatus")).put("weekScore", score(me, subject))
                .put("nationalWideRanking", rankPage(r, me, subject).getJSONObject("data").getInt("countryRank")));
    }

    /** A right PK answer's points: 10 within 15 s, one less each 15 s more, at least 5; 8 more for a run's 2nd-6th. */
    private static int pkPoints(int run, long spendTime) {
        return Math.max(5, 10 - (int) ((Math.max(spendTime, 1) - 1) / 15000)) + (run > 1 ? 8 : 0);
    }

    /** The pupil's PK results, newest first, cnt of them after the one with id start ("0": from the newest). */
    private JSONObject pkRecord(Request r, Store.Account me, String subject) throws JSONException {
        JSONObject pk = kept(me, subject, "pk");
        java.util.List<JSONObject> all = new java.util.ArrayList<>();
        int[] counts = new int[4];
        for (java.util.Iterator<String> ids = pk.keys(); ids.hasNext(); ) {
            JSONObject one = pk.getJSONObject(ids.next());
            all.add(one);
            counts[one.optInt("result")]++;
        }
        all.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        String start = r.param("start", "0");
        int cnt = r.intParam("cnt", 10);
        JSONArray out = new JSONArray();
        boolean from = start.equals("0");
        for (JSONObject one : all) {
            if (from && out.length() < cnt) {
                out.put(one);
            }
            from |= one.optString("id").equals(start);
        }
        return BackendServer.success().put("data", new JSONObject().put("winCnt", counts[1])
                .put("deuceCnt", counts[2]).put("failCnt", counts[3]).put("recordList", out));
    }

    /**
     * The videos: the first open to all, each other locked (1) until the pupil unlocks it (2, one new video a day,
     * blockAuth telling whether today's is still to take), 3 once watched to its end.
     */
    private JSONObject videoList(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray videos = list(subject(subject), "videos");
        JSONArray out = new JSONArray();
        JSONObject watched = kept(me, subject, "video");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = new JSONObject(videos.getJSONObject(i).toString());
            String file = video.optString("file");
            out.put(video.put("videoUrl", file.isEmpty() ? video.optString("videoUrl") : server.fileUrl(file))
                    .put("watchStatus", watched.optInt(video.optString("videoId"), i == 0 ? 2 : 1)));
        }
        return BackendServer.success().put("data", new JSONObject().put("payStatus", user(me, subject).getInt("payStatus"))
                .put("blockAuth", unlockedToday(me, subject) ? 0 : 1).put("videoList", out));
    }

    private boolean unlockedToday(Store.Account me, String subject) {
        return kept(me, subject, "unlocked").has(java.time.LocalDate.now().toString());
    }

    /** Status 1 unlocks the video (once a day, and only in a paid or trial module), 3 marks it watched. */
    private JSONObject watchRecord(Request r, Store.Account me, String subject) throws JSONException {
        String videoId = r.param("videoId", "");
        int status = r.intParam("status", 1);
        JSONObject watched = kept(me, subject, "video");
        if (status == 1) {
            int pay = user(me, subject).getInt("payStatus");
            if (unlockedToday(me, subject) || (pay != 1 && pay != 3)) {
                return BackendServer.failure("今天已经看过1个新视频啦，明天再来吧");
            }
            kept(me, subject, "unlocked").put(java.time.LocalDate.now().toString(), videoId);
            status = 2;
        }
        watched.put(videoId, Math.max(status, watched.optInt(videoId)));
        return BackendServer.success();
    }

    /** The pupil's textbook: the one chosen from the input's "textbooks", else the input's "textbook" and its id. */
    private JSONObject textbook(Store.Account me, String subject) throws JSONException {
        JSONObject chosen = kept(me, subject, "textbook");
        return chosen.length() > 0 ? chosen : new JSONObject().put("textbookName", subject(subject).optString("textbook"))
                .put("teachingAssistId", subject(subject).optString("teachingAssistId"));
    }

    /** The input's "textbooks" by grade (a list for each of grades 1-6) and the pupil's textbook. */
    private JSONObject textbookGrid(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray books = list(subject(subject), "textbooks");
        JSONArray grades = new JSONArray();
        for (int grade = 1; grade <= 6; grade++) {
            JSONArray ofGrade = new JSONArray();
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (book.optInt("grade") == grade) {
                    ofGrade.put(new JSONObject().put("teachingAssistId", book.optInt("teachingAssistId"))
                            .put("textbookName", book.optString("textbookName")));
                }
            }
            grades.put(ofGrade);
        }
        return BackendServer.success().put("data", new JSONObject()
                .put("textbook", textbook(me, subject).optString("textbookName")).put("textBookList", grades));
    }

    /** Keeps the pupil's choice of one of the input's "textbooks" (by teachingAssistId; special practice: textbookId). */
    private JSONObject chooseTextbook(Request r, Store.Account me, String subject) throws JSONException {
        String key = subject.equals("vertical") ? "textbookId" : "teachingAssistId";
        JSONArray books = list(subject(subject), "textbooks");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.optString(key).equals(r.param(key, ""))) {
                kept(me, subject, "textbook").put("textbookName", book.optString("textbookName"))
                        .put("teachingAssistId", book.optString(key));
                return BackendServer.success();
            }
        }
        return BackendServer.failure("no such textbook");
    }

    /** The special practice's textbooks: the input's "textbooks" of section "vertical" (textbookId, textbookName). */
    private JSONObject verticalTextbooks(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray books = list(subject(subject), "textbooks");
        JSONArray out = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            out.put(new JSONObject().put("textbookId", books.getJSONObject(i).optInt("textbookId"))
                    .put("textbookName", books.getJSONObject(i).optString("textbookName")));
        }
        return BackendServer.success().put("data", out);
    }

    /** The special practice's units of one tile (by its teachingAssistId). */
    private java.util.List<JSONObject> tileUnits(String teachingAssistId) throws JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray units = list(subject("vertical"), "units");
        for (int i = 0; i < units.length(); i++) {
            if (units.getJSONObject(i).optString("teachingAssistId").equals(teachingAssistId)) {
                out.add(units.getJSONObject(i));
            }
        }
        return out;
    }

    /** The special practice's tiles (input "tiles": index 1-5, teachingAssistId) with the stars of their units. */
    private JSONObject verticalHome(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray tiles = list(subject(subject), "tiles");
        JSONArray out = new JSONArray();
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject tile = tiles.getJSONObject(i);
            int stars = 0;
            int total = 0;
            for (JSONObject unit : tileUnits(tile.optString("teachingAssistId"))) {
                stars += unitStars(me, subject, unit);
                total += 3 * list(unit, "levels").length();
            }
            out.put(new JSONObject().put("index", tile.optInt("index")).put("teachingAssistId", tile.optString("teachingAssistId"))
                    .put("existPayCoins", "0").put("myStar", String.valueOf(stars)).put("totalStar", String.valueOf(total)));
        }
        return BackendServer.success().put("data", new JSONObject()
                .put("textbookName", textbook(me, subject).optString("textbookName")).put("list", out));
    }

    /** The units of a special practice tile, with the pupil's stars. */
    private JSONObject verticalUnits(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject unit : tileUnits(r.param("teachingAssistId", ""))) {
            out.put(new JSONObject().put("unitId", unit.optInt("unitId")).put("unitName", unit.optString("unitName"))
                    .put("url", "").put("existPayCoins", "0").put("totalStars", String.valueOf(3 * list(unit, "levels").length()))
                    .put("myStar", String.valueOf(unitStars(me, subject, unit))));
        }
        return BackendServer.success().put("data", new JSONObject()
                .put("textbookName", textbook(me, subject).optString("textbookName")).put("unitList", out));
    }

    private JSONObject productList(Request r, Store.Account me, String subject) throws JSONException {
        JSONArray products = list(subject(subject), "products");
        JSONArray out = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = new JSONObject(products.getJSONObject(i).toString());
            out.put(product.put("awardList", product.optJSONObject("awardList") == null ? new JSONObject()
                    : product.getJSONObject("awardList")).put("isVip", store.member(me) ? "1" : "0"));
        }
        int pay = user(me, subject).getInt("payStatus");
        return BackendServer.success().put("data", new JSONObject().put("payStatus", pay)
                .put("isVip", pay == 3 ? 1 : 0).put("productList", out));
    }

    /** The study-card products and the pupil's study cards (Store.studyCards). */
    private JSONObject studyCardProducts(Request r, Store.Account me, String subject) throws JSONException {
        JSONObject data = productList(r, me, subject).getJSONObject("data");
        return BackendServer.success().put("data", data.put("studyCards", store.studyCards(me)));
    }

    /**
     * Exchanges study cards for a product at its price in cards: its coupon price when discounted, else its members' or
     * its own price; without enough it stays unpaid. Every subject's card page asks maths' address, so the product is
     * looked for among every subject's products and the subject that holds it is opened.
     */
    private JSONObject exchange(Request r, Store.Account me, String asked) throws JSONException {
        for (String subject : SUBJECTS) {
            JSONArray products = list(subject(subject), "products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.optString("productId").equals(r.param("productId", ""))) {
                    int need = Integer.parseInt(product.optInt("withDiscount") == 1 ? product.optString("couponPrice")
                            : store.member(me) ? product.optString("vipPrice") : product.optString("discountPrice"));
                    if (!store.spendCards(me, need)) {
                        return BackendServer.failure("学习卡不足");
                    }
                    JSONObject pay = kept(me, subject, "pay");
                    pay.put("payStatus", 3).put("expiredDay", pay.optInt("expiredDay") + product.optInt("days", 30));
                    return BackendServer.success().put("data", new JSONObject().put("studyCards", store.studyCards(me))
                            .put("cardBuyNum", store.studyCards(me)).put("cardGiveNum", store.studyCards(me)));
                }
            }
        }
        return BackendServer.failure("no such product");
    }

    /**
     * The days of date's month (yyyy-M) on which the pupil handed in wrong answers of subject (the homework's
     * hand-ins): each day's wrong answers still to correct and those corrected.
     */
    private JSONObject monthStatistics(Request r, Store.Account me, String ignored) throws JSONException {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-M-d");
        String[] month = r.param("date", "").split("-");
        Map<String, int[]> days = new java.util.TreeMap<>();
        JSONArray homework = store.list("homework");
        for (int i = 0; i < homework.length(); i++) {
            JSONObject hw = homework.getJSONObject(i);
            JSONObject mine = store.recorded("handIn", me, hw.optString("homeworkId", hw.optString("examId")));
            JSONObject answers = mine == null ? null : mine.optJSONObject("answers");
            if (answers == null || !mine.has("time") || !r.param("subject", "").equals(hw.optString("subject"))) {
                continue;
            }
            String day = format.format(new java.util.Date(1000 * mine.getLong("time")));
            for (java.util.Iterator<String> ids = answers.keys(); ids.hasNext(); ) {
                JSONObject given = answers.getJSONObject(ids.next());
                if (!given.optBoolean("isRight") && month.length >= 2 && day.startsWith(month[0] + "-" + Integer.parseInt(month[1]) + "-")) {
                    days.computeIfAbsent(day, k -> new int[2])[given.optBoolean("revised") ? 0 : 1]++;
                }
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, int[]> day : days.entrySet()) {
            int[] n = day.getValue();
            out.put(new JSONObject().put("daily", day.getKey()).put("correctNum", String.valueOf(n[0]))
                    .put("errorNum", String.valueOf(n[1])).put("sumNum", String.valueOf(n[0] + n[1])));
        }
        return BackendServer.success().put("data", out);
    }
}
