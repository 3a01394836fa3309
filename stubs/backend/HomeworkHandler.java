/*
 * Registers each of its request paths with the server in the constructor and answers every request
 * from records kept by the store. Most handlers look up the request's account and its homework,
 * then reply through BackendServer.success or failure. A judged hand-in is saved with
 * store.record("handIn", ...), and the list, rank, detail, exam result, notebook and knowledge-map
 * handlers all rebuild their answers from those records. Coins, points and power are changed
 * directly on the account. Nine-match rounds, upload tokens, uploaded file keys and photo tasks
 * are held only in this object's concurrent maps, so they last only as long as the handler.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the backend stand-in: the requests of homework: the homework list and folders, its
 * detail and rank, question sets, hand-ins and revisions, overviews, exams, speed matches and nine-matches,
 * photo homework (the file host, the marking and re-judging), the wrong-answer notebook (counts, days,
 * corrections), the knowledge map, check-in and the school record. Input: sections
 * "homework", "attendance" and "behaviour" (README, "Homework"). A hand-in is kept as
 * store.record("handIn", account, id, {rightRate, rightQuestionNum, spendTime, addIntegral, upperLimit, coins,
 * onTime, time, answers {questionID: {answer, isRight, score, faceScore, revised, revisedAnswer, correctedTime, subAnswers
 * (a reading's, by sub-question id: {answer, isRight, spendTime})}}}).
 */
public class HomeworkHandler {
    private final Store store;
    private final BackendServer server;

    HomeworkHandler(BackendServer server) {
        this.store = server.store();
        this.server = server;
        server.on("/collection/main/list", r -> list(r, ""));
        server.on("/collection/main/list-in-folder", r -> list(r, r.param("groupClassId", "")));
        server.on("/collection/homework/get-homework-right-rank", this::rank);
        server.on("/collection/homework/get-homework-with-question", this::questions);
        server.on("/collection/homework/get-homework-with-questions-english", this::questions);
        server.on("/playnative/homework-submit", this::handIn);
        server.on("/playnative/english-homework-submit", this::handIn);
        server.on("/homework/ocr-homework/get-homework-detail", r -> detail(r, false));
        server.on("/homework/section-tree", r -> detail(r, true));
        server.on("/homework/section-detail", r -> detail(r, true));
        server.on("/homework/show-answer", this::showAnswer);
        server.on("/homework/exam/get-detail", r -> exam(r, this::examInfo));
        server.on("/homework/exam/get-exam-time", r -> exam(r, (a, e) ->
                BackendServer.success().put("data", new JSONObject().put("examDuration", e.optLong("examDuration")))));
        server.on("/homework/exam/submit", this::handIn);
        server.on("/homework/exam/result", r -> exam(r, this::examResult));
        server.on("/homework/exam/get-exam-paper-list", this::examPapers);
        server.on("/homework/exam/get-detail-popwindow", this::examPopup);
        for (String svip : new String[]{"", "svip-"}) {
            server.on("/attendance/" + svip + "attendance-info", this::attendance);
            server.on("/attendance/" + svip + "attendance-sign", this::signIn);
        }
        server.on("/user/profile/behaviour-record", this::behaviour);
        server.on("/main/match-status", r -> match(r, false));
        server.on("/homework/match", r -> match(r, true));
        server.on("/correctnotebook/correct-notebook-stats", this::notebookStats);
        server.on("/homework/grade-report", this::gradeReport);
        server.on("/homework/knowledge-rank", this::knowledgeRank);
        server.on("/homework/section-list", this::sectionList);
        server.on("/playnative/revise-submit", this::revise);
        server.on("/playnative/english-revise-submit", this::revise);
        server.on("/homework/photo-homework-rank", this::rank);
        server.on("/homework/paper-detail", r -> detail(r, false));
        server.on("/common/qiniu/get-access-token", this::upload);
        server.on("/homework/ocr-homework/upload-question-pic", this::photoHandIn);
        server.on("/homework/ocr-homework/get-homework-result", this::photoResult);
        server.on("/homeworkcheck/check", this::photoCheck);
        server.on("/homework/ocrpic/upload-question-pic", this::photoTask);
        server.on("/homework/ocrpic/get-task-ocrresult", this::photoTaskResult);
        server.on("/homework/match-sign-up", r -> signUp(r, false));
        server.on("/homework/match/create-match-homework", r -> signUp(r, true));
        server.on("/homework/match/student-match-stats", this::matchStats);
        server.on("/homework/match-detail", this::matchDetail);
        server.on("/homework/match-info", this::matchArenas);
        server.on("/homework/match/get-re-match-info", this::rematchInfo);
        server.on("/correctnotebook/home-info", this::notebookHome);
        server.on("/correctnotebook/reward", this::notebookReward);
        String[] names = {"math", "chinese", "english"};
        for (int subject = 0; subject < 3; subject++) {
            int s = subject;
            server.on("/collection/notebook/get-" + names[s] + "-wrong-question-list", r -> notebookDay(r, s));
        }
        server.on("/correctnotebook/correct-notebook", this::correctionStart);
        server.on("/correctnotebook/correct-notebook-submit", this::correct);
        server.on("/collection/notebook/chinese-commit", this::correct);
        server.on("/collection/notebook/english-commit", this::correct);
    }

    /** The pupil's handed-in wrong answers of a subject (0 maths, 1 Chinese, 2 English), oldest first: {question, given, time}. */
    private List<JSONObject[]> wrongAnswers(Store.Account account, int subject) throws JSONException {
        List<JSONObject[]> found = new ArrayList<>();
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.getJSONObject(i);
            JSONObject mine = handIn(account, hw);
            JSONArray questions = hw.optJSONArray("questions");
            for (int j = 0; mine != null && hw.optInt("subject") == subject && questions != null && j < questions.length(); j++) {
                JSONObject given = mine.getJSONObject("answers").optJSONObject(questions.getJSONObject(j).optString("questionID"));
                if (given != null && !given.optBoolean("isRight")) {
                    found.add(new JSONObject[]{questions.getJSONObject(j), given, mine});
                }
            }
        }
        found.sort((a, b) -> Long.compare(a[2].optLong("time"), b[2].optLong("time")));
        return found;
    }

    /** The notebook's home of a subject (mSubjectType): the wrong answers, how many are corrected, the share corrected, today's box. */
    private JSONObject notebookHome(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        int subject = r.intParam("mSubjectType", 0);
        List<JSONObject[]> wrong = wrongAnswers(account, subject);
        int corrected = 0;
        for (JSONObject[] w : wrong) {
            corrected += w[1].optBoolean("revised") ? 1 : 0;
        }
        double active = wrong.isEmpty() ? 0 : corrected / (double) wrong.size();
        boolean allowed = boxAllowed(account, subject);
        int reward = allowed ? boxReward(active) : 0;
        return BackendServer.success().put("data", new JSONObject().put("isAllowed", allowed ? "1" : "0").put("showType", 1)
                .put("coin", reward).put("score", reward).put("vipCoin", reward).put("vipScore", reward)
                .put("totalCnt", wrong.size()).put("correctCnt", corrected).put("notebookTotalCnt", wrong.size())
                .put("exerciseTotalCnt", 0).put("activeValue", active));
    }

    /** Whether today's box of a subject opens: a correction made today, and the box not opened today. */
    private boolean boxAllowed(Store.Account account, int subject) throws JSONException {
        String today = dayOf(java.util.Calendar.getInstance());
        boolean correctedToday = false;
        for (JSONObject[] w : wrongAnswers(account, subject)) {
            correctedToday |= w[1].has("correctedTime")
                    && today.equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(w[1].getLong("correctedTime") * 1000)));
        }
        return correctedToday && store.recorded("notebookBox", account, subject + "/" + today) == null;
    }

    /** The box's coins and points by the share corrected, as the notebook's page tells them (a member's bonus as much again). */
    private static int boxReward(double active) {
        return active < .2 ? 5 : active < .4 ? 8 : active < .6 ? 12 : active < .8 ? 16 : 20;
    }

    /** Opens today's box of a subject (mSubjectType), once: its coins and points go to the pupil. */
    private JSONObject notebookReward(Request r) throws JSONException {
        Store.Account account = r.account();
        int subject = r.intParam("mSubjectType", 0);
        if (account == null || !boxAllowed(account, subject)) {
            return BackendServer.failure(account == null ? "not logged in" : "the box is not to be opened now");
        }
        JSONObject home = notebookHome(r).getJSONObject("data");
        int reward = home.getInt("coin");
        account.coins += reward;
        account.points += reward;
        store.record("notebookBox", account, subject + "/" + dayOf(java.util.Calendar.getInstance()), new JSONObject().put("coin", reward));
        // a member's bonus is told (the page offers it), not given
        return BackendServer.success().put("data", new JSONObject().put("coin", reward).put("score", reward)
                .put("vipCoin", reward).put("vipScore", reward));
    }

    /**
     * A day of the notebook (date yyyy-M-d, leading zeros or not; none: the latest): with exerSRC 2 the corrections made that day, else
     * the wrong answers handed in that day, each with isCorrect (1 corrected).
     */
    private JSONObject notebookDay(Request r, int subject) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        boolean record = r.param("exerSRC", "1").equals("2");
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String day = r.param("date", "");
        try { // the calendar sends its days without leading zeros (2027-3-5)
            day = day.isEmpty() ? day : format.format(new java.text.SimpleDateFormat("yyyy-M-d").parse(day));
        } catch (java.text.ParseException e) {
            return BackendServer.failure("bad date");
        }
        List<JSONObject[]> wrong = new ArrayList<>();
        for (JSONObject[] w : wrongAnswers(account, subject)) {
            if (!record || w[1].has("correctedTime")) {
                wrong.add(w);
            }
        }
        if (record) {
            wrong.sort((a, b) -> Long.compare(a[1].optLong("correctedTime"), b[1].optLong("correctedTime")));
        }
        for (JSONObject[] w : wrong) {
            day = r.param("date", "").isEmpty() ? format.format(new java.util.Date(1000 * (record ? w[1].optLong("correctedTime")
                    : w[2].optLong("time")))) : day;
        }
        JSONArray list = new JSONArray();
        int corrected = 0;
        for (JSONObject[] w : wrong) {
            String when = format.format(new java.util.Date(1000 * (record ? w[1].optLong("correctedTime") : w[2].optLong("time"))));
            if (when.equals(day)) {
                list.put(new JSONObject(w[0].toString()).put("isCorrect", w[1].optBoolean("revised") ? 1 : 0)
                        .put("currentAnswer", w[1].optString("answer")));
                corrected += w[1].optBoolean("revised") ? 1 : 0;
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", "notebook-" + subject).put("date", day)
                .put("sumNum", list.length()).put("correctNum", corrected).put("questionNum", list.length())
                .put("questionList", list));
    }

    /** A correction round begins: it costs 5 power. */
    private JSONObject correctionStart(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || GamesHandler.power(store, account) < 5) {
            return BackendServer.failure(account == null ? "not logged in" : "not enough power");
        }
        account.power -= 5;
        return BackendServer.success().put("data", new JSONObject().put("power", account.power));
    }

    /** Corrections handed in (list or answerList of {questionId, answer}): a right one moves its wrong answer to corrected. */
    private JSONObject correct(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONArray sent = r.json.optJSONArray(r.json.has("answerList") ? "answerList" : "list");
        int right = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            String id = a.optString("questionId", a.optString("questionID"));
            for (int subject = 0; subject < 3; subject++) {
                for (JSONObject[] w : wrongAnswers(account, subject)) {
                    if (id.equals(w[0].optString("questionID")) && !w[1].optBoolean("revised") && isRight(w[0], a)) {
                        w[1].put("revised", true).put("revisedAnswer", answer(a))
                                .put("correctedTime", System.currentTimeMillis() / 1000);
                        right++;
                    }
                }
            }
        }
        account.points += right;
        return BackendServer.success().put("data", new JSONObject().put("rightCnt", right)
                .put("allCnt", sent == null ? 0 : sent.length()).put("score", right).put("coin", 0));
    }

    /** The nine-match rounds signed up for, by their homework id: a copy of the match's homework, whose pupil is "pupil". */
    private final java.util.Map<String, JSONObject> rounds = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger roundIds = new java.util.concurrent.atomic.AtomicInteger(900000);

    /** The nine-match (type 5) with matchId, or null. */
    private JSONObject nineMatch(String matchId) {
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.optJSONObject(i);
            if (hw.optInt("homeworkType") == 5 && hw.optString("matchId").equals(matchId)) {
                return hw;
            }
        }
        return null;
    }

    /** The pupil's rounds of a nine-match that were handed in, oldest first. */
    private List<JSONObject> roundsHandedIn(Store.Account account, JSONObject match) {
        List<JSONObject> done = new ArrayList<>();
        for (JSONObject round : rounds.values()) {
            if (round.optString("pupil").equals(account.userId) && round.optString("matchId").equals(match.optString("matchId"))
                    && handIn(account, round) != null) {
                done.add(round);
            }
        }
        done.sort((a, b) -> Long.compare(handIn(account, a).optLong("time"), handIn(account, b).optLong("time")));
        return done;
    }

    /**
     * Signs the pupil up for a round of a nine-match that is on (extra or userName: the name given): a new homework of
     * the match's questions; open: the round signed up for and not handed in, if any (the app sends ids after a space).
     */
    private JSONObject signUp(Request r, boolean open) throws JSONException {
        Store.Account account = r.account();
        JSONObject match = nineMatch(r.param("matchId", "").trim());
        if (match == null || account == null || !account.classId.equals(match.optString("classId"))) {
            return BackendServer.failure("no such match");
        }
        if (matchStatus(match) != 1) {
            return BackendServer.failure("the match is not on");
        }
        String name = r.param("extra", r.param("userName", "")).trim();
        if (!name.isEmpty()) {
            store.record("matchSignUp", account, match.getString("matchId"), new JSONObject().put("name", name));
        }
        JSONObject arena = arena(match, r.param("arenaId", "").trim());
        String id = null;
        for (JSONObject round : rounds.values()) {
            boolean mine = round.optString("pupil").equals(account.userId) && round.optString("matchId").equals(match.optString("matchId"))
                    && round.optString("arenaId").equals(arena == null ? "" : arena.optString("arenaId"));
            id = open && mine && handIn(account, round) == null ? round.getString("homeworkId") : id;
        }
        if (id == null) {
            id = String.valueOf(roundIds.incrementAndGet());
            JSONObject round = new JSONObject(match.toString()).put("homeworkId", id).put("pupil", account.userId);
            if (arena != null) {
                round.put("arenaId", arena.optString("arenaId")).put("questions", arena.optJSONArray("questions"));
            }
            rounds.put(id, round);
        }
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", Integer.parseInt(id))
                .put("matchId", match.optInt("matchId")).put("classId", match.optInt("classId")));
    }

    /** The arena of a match (its "arenas", each with its own questions) with arenaId, or null. */
    private static JSONObject arena(JSONObject match, String arenaId) {
        JSONArray arenas = match.optJSONArray("arenas");
        for (int i = 0; arenas != null && i < arenas.length(); i++) {
            if (arenas.optJSONObject(i).optString("arenaId").equals(arenaId)) {
                return arenas.optJSONObject(i);
            }
        }
        return null;
    }

    /** The nine-match of the pupil's class that the request names (matchId, or objects as the register page sends it), or null. */
    private JSONObject classMatch(Request r, Store.Account account) {
        JSONObject match = nineMatch(r.param("matchId", r.param("objects", "")).trim());
        return match == null || account == null || !account.classId.equals(match.optString("classId")) ? null : match;
    }

    /** A nine-match's register details: its name, rule, kind and when it was published. */
    private JSONObject matchDetail(Request r) throws JSONException {
        JSONObject match = classMatch(r, r.account());
        if (match == null) {
            return BackendServer.failure("no such match");
        }
        return BackendServer.success().put("data", new JSONObject().put("matchId", match.optInt("matchId"))
                .put("sectionName", match.optString("sectionName")).put("matchRule", match.optString("matchRule"))
                .put("ssmatchType", match.optInt("ssmatchType")).put("mPubTime", match.optLong("pubTime")));
    }

    /** A nine-match's arenas to choose from (their questions left out). */
    private JSONObject matchArenas(Request r) throws JSONException {
        JSONObject match = classMatch(r, r.account());
        if (match == null) {
            return BackendServer.failure("no such match");
        }
        JSONArray arenas = new JSONArray();
        JSONArray given = match.optJSONArray("arenas");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject a = given.getJSONObject(i);
            arenas.put(new JSONObject().put("arenaId", a.optInt("arenaId")).put("arenaType", a.optInt("arenaType", 1))
                    .put("arenaTitle", a.optString("arenaTitle")).put("arenaDescription", a.optString("arenaDescription")));
        }
        return BackendServer.success().put("data", new JSONObject().put("matchName", match.optString("sectionName"))
                .put("arenaList", arenas));
    }

    /**
     * A rematch's page: its name, time limit (matchTime, s), questions, when its rank comes out (its end) and the
     * time left to answer (s), and the round the pupil has open, if any.
     */
    private JSONObject rematchInfo(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject match = classMatch(r, account);
        if (match == null) {
            return BackendServer.failure("no such match");
        }
        String open = "";
        for (JSONObject round : rounds.values()) {
            boolean mine = round.optString("pupil").equals(account.userId) && round.optString("matchId").equals(match.optString("matchId"));
            open = mine && handIn(account, round) == null ? round.getString("homeworkId") : open;
        }
        long end = match.optLong("endTime", -1);
        long left = end == -1 ? match.optLong("matchTime") : Math.max(0, end - System.currentTimeMillis() / 1000);
        return BackendServer.success().put("data", new JSONObject().put("matchTitle", match.optString("sectionName"))
                .put("totalTime", match.optLong("matchTime")).put("questionCount", match.getJSONArray("questions").length())
                .put("pubTime", end == -1 ? match.optLong("pubTime") : end).put("leftTime", left).put("homeworkId", open));
    }

    /** A match's state from its startTime and endTime (s): 0 not begun, 1 on, 2 over. */
    private static int matchStatus(JSONObject match) {
        long now = System.currentTimeMillis() / 1000;
        long end = match.optLong("endTime", -1);
        return now < match.optLong("startTime") ? 0 : end != -1 && now >= end ? 2 : 1;
    }

    /** The pupil's results in a nine-match: how many rounds, the round homeworkId (the latest) and the best (ms). */
    private JSONObject matchStats(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject match = nineMatch(r.param("matchId", ""));
        if (match == null || account == null) {
            return BackendServer.failure("no such match");
        }
        JSONObject latest = null;
        JSONObject best = null;
        for (JSONObject round : roundsHandedIn(account, match)) {
            JSONObject given = handIn(account, round);
            latest = round.optString("homeworkId").equals(r.param("homeworkId")) || latest == null ? given : latest;
            int byRate = best == null ? 1 : Double.compare(given.getDouble("rightRate"), best.getDouble("rightRate"));
            best = byRate > 0 || byRate == 0 && given.optLong("spendTime") < best.optLong("spendTime") ? given : best;
        }
        JSONObject data = new JSONObject().put("tryTimes", roundsHandedIn(account, match).size()).put("matchId", match.optInt("matchId"))
                .put("rankListUrl", match.optString("matchRankUrl")).put("ssmatchType", match.optInt("ssmatchType"))
                .put("isReMatch", 0);
        for (Object[] score : new Object[][]{{"latestScore", latest}, {"bestScore", best}}) {
            JSONObject given = (JSONObject) score[1];
            if (given != null) {
                data.put((String) score[0], new JSONObject().put("rightRate", (int) given.getDouble("rightRate"))
                        .put("spendTime", given.optLong("spendTime") * 1000));
            }
        }
        return BackendServer.success().put("data", data);
    }

    /** The files uploaded (their keys) by the upload token that was given out for them. */
    private final java.util.Map<String, String> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> uploadTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * The file host: an encrypted token request (signed token, userSource) gets an upload token and the host's
     * address; a multipart upload with a token given out is kept under its key, its file's bytes served at /uploads/key.
     */
    private JSONObject upload(Request r) throws JSONException {
        if (r.body.startsWith("--")) {
            String token = part(r.body, "token");
            String key = part(r.body, "key");
            if (token == null || !uploadTokens.contains(token) || key == null || !r.body.contains("name=\"file\"")) {
                return BackendServer.failure("bad upload");
            }
            uploads.put(uploadUrl(key), token);
            String text = new String(r.bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
            int from = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
            server.serveUpload("/uploads/" + key, java.util.Arrays.copyOfRange(r.bytes, from,
                    text.indexOf("\r\n" + text.substring(0, text.indexOf("\r\n")), from)));
            return BackendServer.success().put("key", key);
        }
        PaidHandler.Secure secure = PaidHandler.open(r, new String[]{"token", "userSource"});
        if (secure == null || store.byToken(secure.data.optString("token")) == null) {
            return BackendServer.failure("bad signature");
        }
        String token = java.util.UUID.randomUUID().toString();
        uploadTokens.add(token);
        return secure.answer(new JSONObject().put("token", token).put("domainName", uploadUrl(""))
                .put("expiredTimeStamp", System.currentTimeMillis() / 1000 + 3600));
    }

    private String uploadUrl(String key) {
        return server.url() + "/uploads/" + key;
    }

    /** The value of the multipart body's field name, or null. */
    private static String part(String body, String name) {
        String head = "name=\"" + name + "\"\r\n\r\n";
        int at = body.indexOf(head);
        int end = at < 0 ? -1 : body.indexOf("\r\n", at + head.length());
        return end < 0 ? null : body.substring(at + head.length(), end);
    }

    /**
     * A photo homework's page handed in (imgUrl, a file uploaded here): the stand-in reads no writing off a
     * photo (no OCR), so each question of the page (its "pos" on the picture, fractions left, top, right, bottom)
     * is read as unanswered and judged so; the pupil may then have a question re-judged (/homeworkcheck/check).
     */
    private JSONObject photoHandIn(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null || !uploads.containsKey(r.param("imgUrl", ""))) {
            return BackendServer.failure(hw == null ? "no such homework" : "no such picture");
        }
        JSONObject before = handIn(account, hw);
        JSONArray questions = hw.optJSONArray("questions");
        JSONObject answers = new JSONObject();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            answers.put(q.optString("questionID"), new JSONObject().put("answer", "")
                    .put("isRight", sameAnswer(q.optString("rightAnswer"), "")));
        }
        long end = hw.optLong("endTime", -1);
        boolean onTime = end == -1 || System.currentTimeMillis() / 1000 <= end;
        int coins = before == null && onTime ? hw.optInt("coins") : 0;
        account.coins += coins;
        int imgId = before == null ? 1 : before.getInt("imgId") + 1;
        store.record("handIn", account, id(hw), photoRate(hw, new JSONObject().put("spendTime", 0).put("addIntegral", 0)
                .put("coins", before == null ? coins : before.optInt("coins")).put("onTime", onTime ? 1 : 0)
                .put("time", System.currentTimeMillis() / 1000).put("imgId", imgId).put("imgUrl", r.param("imgUrl"))
                .put("answers", answers)));
        return BackendServer.success().put("data", new JSONObject().put("imageId", imgId).put("taskId", id(hw)));
    }

    /** The pages photographed without a homework (the photo check of the tab's title), by task id: {pupil, imgUrl}. */
    private final java.util.Map<String, JSONObject> photoTasks = new java.util.concurrent.ConcurrentHashMap<>();

    /** A page photographed without a homework (imgUrl, a file uploaded here): a new check task of one page. */
    private JSONObject photoTask(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !uploads.containsKey(r.param("imgUrl", ""))) {
            return BackendServer.failure(account == null ? "not logged in" : "no such picture");
        }
        String id = String.valueOf(roundIds.incrementAndGet());
        photoTasks.put(id, new JSONObject().put("pupil", account.userId).put("imgUrl", r.param("imgUrl")));
        return BackendServer.success().put("data", new JSONObject().put("imageId", 1).put("taskId", id));
    }

    /**
     * The marking of a task's page: without a homework no question's place on the page is known and the
     * stand-in reads no writing off a photo (no OCR), so it finds no question to mark.
     */
    private JSONObject photoTaskResult(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject task = photoTasks.get(r.param("taskId", ""));
        if (account == null || task == null || !task.optString("pupil").equals(account.userId) || r.intParam("imgId", 0) != 1) {
            return BackendServer.failure("no such task");
        }
        JSONObject page = new JSONObject().put("imgId", 1).put("imgUrl", task.optString("imgUrl")).put("status", 1)
                .put("totalCount", 0).put("correctCount", 0).put("errorCount", 0).put("rightRate", 0).put("result", new JSONArray());
        return BackendServer.success().put("data", new JSONObject().put("taskId", Integer.parseInt(r.param("taskId")))
                .put("taskDetail", new JSONArray().put(page)));
    }

    /** Sets a photo hand-in's rate and right count from its answers. */
    private static JSONObject photoRate(JSONObject hw, JSONObject mine) throws JSONException {
        int count = hw.optJSONArray("questions") == null ? 0 : hw.getJSONArray("questions").length();
        int right = 0;
        for (Iterator<String> ids = mine.getJSONObject("answers").keys(); ids.hasNext(); ) {
            right += mine.getJSONObject("answers").getJSONObject(ids.next()).getBoolean("isRight") ? 1 : 0;
        }
        return mine.put("rightQuestionNum", right).put("rightRate", count == 0 ? 100 : Math.round(right * 1000.0 / count) / 10.0);
    }

    /** The marking of the page imgId: each question's place, whether it is right (answer 1) and its number. */
    private JSONObject photoResult(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        JSONObject mine = hw == null ? null : handIn(account, hw);
        if (mine == null || mine.optInt("imgId") != r.intParam("imgId", 0)) {
            return BackendServer.failure("no such picture");
        }
        JSONArray questions = hw.optJSONArray("questions");
        JSONArray result = new JSONArray();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            boolean right = mine.getJSONObject("answers").getJSONObject(q.optString("questionID")).getBoolean("isRight");
            result.put(new JSONObject().put("pos", q.optJSONArray("pos")).put("answer", right ? 1 : 0)
                    .put("content", new JSONObject().put("data", String.valueOf(i + 1))));
        }
        int right = mine.getInt("rightQuestionNum");
        JSONObject page = new JSONObject().put("imgId", mine.getInt("imgId")).put("imgUrl", mine.optString("imgUrl"))
                .put("status", 1).put("totalCount", result.length()).put("correctCount", right)
                .put("errorCount", result.length() - right).put("rightRate", (int) mine.getDouble("rightRate")).put("result", result);
        return BackendServer.success().put("data", new JSONObject().put("taskId", id(hw))
                .put("taskDetail", new JSONArray().put(page)));
    }

    /** The pupil has a question of the page (data "[left,top,right,bottom]", its place) re-judged: right turns wrong and back. */
    private JSONObject photoCheck(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        JSONObject mine = hw == null ? null : handIn(account, hw);
        JSONArray place = new JSONArray(r.param("data", r.param("pointStr", "[]")));
        JSONArray questions = hw == null ? null : hw.optJSONArray("questions");
        for (int i = 0; mine != null && mine.optInt("imgId") == r.intParam("imgId", r.intParam("imageId", 0))
                && questions != null && i < questions.length(); i++) {
            JSONArray pos = questions.getJSONObject(i).optJSONArray("pos");
            boolean same = pos != null && pos.length() == place.length();
            for (int j = 0; same && j < pos.length(); j++) {
                same = Math.abs(pos.getDouble(j) - place.getDouble(j)) < 1e-3;
            }
            if (same) {
                JSONObject given = mine.getJSONObject("answers").getJSONObject(questions.getJSONObject(i).optString("questionID"));
                given.put("isRight", !given.getBoolean("isRight"));
                store.record("handIn", account, id(hw), photoRate(hw, mine));
                return BackendServer.success();
            }
        }
        return BackendServer.failure("no such question on the page");
    }

    /** The homework of the input with id, or null. */
    JSONObject homework(String id) {
        if (id != null && rounds.containsKey(id)) {
            return rounds.get(id);
        }
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.optJSONObject(i);
            if (hw != null && id != null && id.equals(id(hw))) {
                return hw;
            }
        }
        return null;
    }

    /** The homework of the pupil's class with the id that the request names, or null. */
    private JSONObject assigned(Request r, Store.Account account) {
        JSONObject hw = homework(r.param("homeworkId", r.param("homeworkID", r.param("examId"))));
        return hw == null || account == null || !account.classId.equals(hw.optString("classId"))
                || hw.has("pupil") && !account.userId.equals(hw.optString("pupil")) ? null : hw;
    }

    private JSONObject handIn(Store.Account account, JSONObject hw) {
        return store.recorded("handIn", account, id(hw));
    }

    /** A homework's id; an exam's is its examId. */
    private static String id(JSONObject hw) {
        return hw.optString("homeworkId", hw.optString("examId"));
    }

    private JSONObject list(Request r, String folder) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = store.list("homework");
        int toDo = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.getJSONObject(i);
            int type = hw.optInt("homeworkType");
            boolean isFolder = type == 1 || type == 4;
            String group = hw.optString("groupClassId");
            boolean shown = folder.isEmpty() ? group.isEmpty() || isFolder : group.equals(folder) && !isFolder;
            if (!account.classId.equals(hw.optString("classId")) || !shown) {
                continue;
            }
            JSONObject row = row(account, hw);
            if (isFolder) {
                int done = 0;
                int count = 0;
                int late = 0;
                for (int j = 0; j < all.length(); j++) {
                    JSONObject member = all.getJSONObject(j);
                    if (member != hw && group.equals(member.optString("groupClassId"))) {
                        count++;
                        done += handIn(account, member) == null ? 0 : 1;
                        late += handIn(account, member) == null && row(account, member).getInt("overTimeFlag") == 1 ? 1 : 0;
                    }
                }
                row.put("homeworkNum", count).put("tijiaoNum", done).put("classLevelId", group)
                        .put("groupName", hw.optString("groupName", hw.optString("sectionName")))
                        .put("toDoCnt", count - done - late).put("overTimeCnt", late);
            } else if (row.getDouble("rightRate") == -1) {
                toDo++;
            }
            rows.add(row);
        }
        // newest first; a next page starts after the last row of the page before
        rows.sort((a, b) -> Long.compare(b.optLong("pubTime"), a.optLong("pubTime")));
        int from = 0;
        String[][] keys = {{"minHomeworkId", "homeworkId"}, {"minGroupClassId", "classLevelId"},
                {"minExamId", "examId"}, {"minSsmatchId", "matchId"}};
        for (int i = 0; i < rows.size(); i++) {
            for (String[] key : keys) {
                String after = r.param(key[0], "0");
                if (!after.equals("0") && after.equals(rows.get(i).optString(key[1]))) {
                    from = Math.max(from, i + 1);
                }
            }
        }
        int pageSize = Math.max(1, r.intParam("pageSize", 10));
        JSONArray page = new JSONArray();
        for (int i = from; i < rows.size() && i < from + pageSize; i++) {
            page.put(rows.get(i));
        }
        JSONObject data = new JSONObject().put("list", page);
        JSONObject holder = homeworkOfGroup(folder);
        if (holder != null) {
            // a folder: its cover, a holiday's days as a timeline, and the reward for what is handed in
            int done = 0;
            int coins = 0;
            for (JSONObject row : rows) {
                done += row.getDouble("rightRate") == -1 ? 0 : 1;
                JSONObject given = handIn(account, homework(id(row)));
                coins += given == null ? 0 : given.optInt("coins");
                row.put("isToday", sameDay(row.optLong("pubTime")) ? 1 : 0).put("gotCoinCnt", given == null ? 0 : given.optInt("coins"));
            }
            rows.sort((a, b) -> Long.compare(a.optLong("pubTime"), b.optLong("pubTime")));
            page = new JSONArray(rows);
            data.put("list", page).put("homeworkGroupType", holder.optInt("homeworkType") == 4 ? 1 : 0)
                    .put("coverImg", holder.optString("coverImg")).put("reward", new JSONObject().put("totalCount", rows.size())
                    .put("finishedCount", done).put("totalCoins", coins).put("coinRule", holder.optString("coinRule")));
        }
        return BackendServer.success().put("totalPage", (rows.size() + pageSize - 1) / pageSize).put("toDoNum", toDo)
                .put("data", data);
    }

    /** The folder (a group or a holiday, type 1 or 4) of groupClassId, or null. */
    private JSONObject homeworkOfGroup(String groupClassId) {
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length() && !groupClassId.isEmpty(); i++) {
            JSONObject hw = all.optJSONObject(i);
            int type = hw.optInt("homeworkType");
            if ((type == 1 || type == 4) && groupClassId.equals(hw.optString("groupClassId"))) {
                return hw;
            }
        }
        return null;
    }

    private static boolean sameDay(long seconds) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        return now.get(java.util.Calendar.YEAR) == then.get(java.util.Calendar.YEAR)
                && now.get(java.util.Calendar.DAY_OF_YEAR) == then.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** A homework as the list and the rank page read it: the input's fields and what the pupil's class did. */
    private JSONObject row(Store.Account account, JSONObject hw) throws JSONException {
        JSONObject row = new JSONObject();
        for (Iterator<String> keys = hw.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("questions")) {
                row.put(key, hw.get(key));
            }
        }
        JSONObject cls = store.classOf(account);
        JSONObject mine = handIn(account, hw);
        long end = hw.optLong("endTime", -1);
        boolean late = end != -1 && System.currentTimeMillis() / 1000 > end;
        int handedIn = 0;
        for (Store.Account other : store.classmates(account)) {
            handedIn += handIn(other, hw) == null ? 0 : 1;
        }
        row.put("className", cls == null ? "" : cls.optString("className"))
                .put("teacherName", cls == null ? "" : cls.optString("teacherName"))
                .put("questionNum", hw.has("questions") ? hw.getJSONArray("questions").length() : hw.optInt("questionNum"))
                .put("studentNum", store.classmates(account).size()).put("tijiaoNum", handedIn)
                .put("matchName", hw.optString("sectionName"))
                .put("endTime", end)
                .put("rightRate", mine == null ? -1 : mine.getDouble("rightRate"))
                .put("overTimeFlag", mine == null ? (late ? 1 : 0) : 1 - mine.optInt("onTime"))
                .put("onTime", mine == null ? 0 : mine.optInt("onTime"));
        if (hw.optInt("homeworkType") == 5) {
            // a nine-match: 0 not signed up, 1 a round signed up for, 2 a round handed in; its rate the best round's
            List<JSONObject> done = roundsHandedIn(account, hw);
            boolean signedUp = store.recorded("matchSignUp", account, hw.optString("matchId")) != null;
            double best = -1;
            for (JSONObject round : done) {
                best = Math.max(best, handIn(account, round).getDouble("rightRate"));
            }
            row.put("matchStatus", matchStatus(hw)).put("matchProgressStatus", !done.isEmpty() ? 2 : signedUp ? 1 : 0)
                    .put("rightRate", best);
        }
        if (hw.has("examId")) {
            long now = System.currentTimeMillis() / 1000;
            row.put("examStatus", examStatus(account, hw)).put("currentTime", now).put("examTime", hw.optLong("startTime"))
                    .put("examPreLeftTime", Math.max(0, hw.optLong("startTime") - now));
        }
        return row;
    }

    private JSONObject rank(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null) {
            return BackendServer.failure("no such homework");
        }
        JSONObject mine = handIn(account, hw);
        JSONObject personal = new JSONObject().put("rightRate", mine == null ? -1 : mine.getDouble("rightRate"));
        JSONObject info = row(account, hw).put("rank", rankOf(account, hw)).put("userName", account.userName)
                .put("studentId", account.userId).put("spendTime", mine == null ? 0 : mine.optLong("spendTime"));
        return BackendServer.success().put("data", new JSONObject().put("homeworkInfo", info)
                .put("personalData", personal).put("list", ranking(account, hw)));
    }

    /** The class's hand-ins of hw, best rate first, quicker first among equals. */
    private JSONArray ranking(Store.Account account, JSONObject hw) throws JSONException {
        List<Store.Account> done = new ArrayList<>();
        for (Store.Account other : store.classmates(account)) {
            if (handIn(other, hw) != null) {
                done.add(other);
            }
        }
        done.sort((a, b) -> {
            JSONObject x = handIn(a, hw);
            JSONObject y = handIn(b, hw);
            int byRate = Double.compare(y.optDouble("rightRate"), x.optDouble("rightRate"));
            return byRate != 0 ? byRate : Long.compare(x.optLong("spendTime"), y.optLong("spendTime"));
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < done.size(); i++) {
            Store.Account other = done.get(i);
            JSONObject given = handIn(other, hw);
            list.put(new JSONObject().put("rank", i + 1).put("studentId", other.userId).put("userName", other.userName)
                    .put("headPhoto", "").put("rightRate", given.getDouble("rightRate"))
                    .put("spendTime", given.optLong("spendTime")).put("addTime", given.optLong("time")));
        }
        return list;
    }

    private JSONObject questions(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null) {
            return BackendServer.failure("no such homework");
        }
        JSONArray questions = hw.optJSONArray("questions");
        JSONObject mine = handIn(account, hw);
        long now = System.currentTimeMillis() / 1000;
        if (hw.has("examId") && (now < hw.optLong("startTime") || mine != null)) {
            return BackendServer.failure(mine == null ? "the exam is not open yet" : "this exam is handed in already");
        }
        if (hw.has("examId") && store.recorded("examStart", account, id(hw)) == null) {
            store.record("examStart", account, id(hw), new JSONObject().put("time", now));
        }
        if (mine != null) {
            // handed in: the wrong ones, to revise
            JSONArray wrong = new JSONArray();
            for (int i = 0; questions != null && i < questions.length(); i++) {
                JSONObject given = mine.getJSONObject("answers").optJSONObject(questions.getJSONObject(i).optString("questionID"));
                if (given == null || !given.optBoolean("isRight") && !given.optBoolean("revised")) {
                    wrong.put(questions.getJSONObject(i));
                }
            }
            questions = wrong;
        }
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", id(hw))
                .put("questionNum", questions == null ? 0 : questions.length())
                .put("sectionName", hw.optString("sectionName", hw.optString("examTitle")))
                .put("matchTime", hw.optInt("matchTime", hw.optInt("examDuration")))
                .put("needListenCountDown", hw.optInt("needListenCountDown"))
                .put("questionList", questions == null ? new JSONArray() : questions));
    }

    interface ExamAnswer {
        JSONObject answer(Store.Account account, JSONObject exam) throws JSONException;
    }

    private JSONObject exam(Request r, ExamAnswer answer) throws JSONException {
        Store.Account account = r.account();
        JSONObject exam = assigned(r, account);
        return exam == null || !exam.has("examId") ? BackendServer.failure("no such exam") : answer.answer(account, exam);
    }

    /**
     * An exam's state for the pupil: 0 not open yet, 1 open, 2 started, 3 handed in (results when it
     * ends), 6 ended.
     */
    private int examStatus(Store.Account account, JSONObject exam) {
        long now = System.currentTimeMillis() / 1000;
        if (now >= exam.optLong("examEndTime")) {
            return 6;
        }
        if (handIn(account, exam) != null) {
            return 3;
        }
        if (now < exam.optLong("startTime")) {
            return 0;
        }
        return store.recorded("examStart", account, id(exam)) == null ? 1 : 2;
    }

    private JSONObject examInfo(Store.Account account, JSONObject exam) throws JSONException {
        JSONObject started = store.recorded("examStart", account, id(exam));
        return BackendServer.success().put("examId", id(exam)).put("examTitle", exam.optString("examTitle"))
                .put("examDuration", exam.optLong("examDuration")).put("questionNum", exam.optJSONArray("questions").length())
                .put("examStatus", examStatus(account, exam)).put("currentTime", System.currentTimeMillis() / 1000)
                .put("startTime", started == null ? exam.optLong("startTime") : started.getLong("time"))
                .put("examEndTime", exam.optLong("examEndTime")).put("examTime", exam.optLong("startTime"));
    }

    /** The pupil's exams still to take (not ended, not handed in), soonest first. */
    private List<JSONObject> examsToTake(Store.Account account) {
        List<JSONObject> exams = new ArrayList<>();
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject exam = all.optJSONObject(i);
            if (exam.has("examId") && account.classId.equals(exam.optString("classId")) && examStatus(account, exam) < 3) {
                exams.add(exam);
            }
        }
        exams.sort((a, b) -> Long.compare(a.optLong("startTime"), b.optLong("startTime")));
        return exams;
    }

    /** The papers of the exams still to take, to preload: each exam's questions, kept until the last of them ends. */
    private JSONObject examPapers(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONArray papers = new JSONArray();
        long expires = System.currentTimeMillis() / 1000;
        for (JSONObject exam : examsToTake(account)) {
            papers.put(new JSONObject().put("examId", id(exam)).put("questionList", exam.optJSONArray("questions")));
            expires = Math.max(expires, exam.optLong("examEndTime"));
        }
        return BackendServer.success().put("data", new JSONObject().put("expireTime", expires).put("paperList", papers));
    }

    /**
     * The countdown popup of the next exam still to take whose popup is on: from its popupTime (s) until
     * closeDuration s after its start (none: isShow false), with its lastDuration (s) and isClose as given;
     * hasAnswer: the pupil has begun it.
     */
    private JSONObject examPopup(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject exam = null;
        for (JSONObject e : examsToTake(account)) {
            boolean on = e.has("popupTime") && now >= e.optLong("popupTime") && now < e.optLong("startTime") + e.optLong("closeDuration");
            exam = exam == null && on ? e : exam;
        }
        JSONObject data = new JSONObject().put("isShow", exam != null);
        if (exam != null) {
            data.put("isClose", exam.optBoolean("isClose")).put("lastDuration", exam.optInt("lastDuration"))
                    .put("closeDuration", exam.optInt("closeDuration")).put("content", new JSONObject()
                    .put("examId", exam.optInt("examId")).put("examTitle", exam.optString("examTitle"))
                    .put("examTime", exam.optLong("startTime")).put("examDuration", exam.optLong("examDuration"))
                    .put("examStatus", examStatus(account, exam)).put("questionNum", exam.getJSONArray("questions").length())
                    .put("isResit", exam.optInt("isResit")).put("subject", exam.optInt("subject"))
                    .put("grade", exam.optInt("grade", account.grade))
                    .put("hasAnswer", store.recorded("examStart", account, id(exam)) != null));
        }
        return BackendServer.success().put("data", data);
    }

    /**
     * An exam's result, once it has ended: my rate and answers, and how many of the class handed in. Its questions stand
     * in groups, each a run of questions of one homeworkType (the part, its title): stemInfoList keys each group by its
     * stemInfoId (its number) with its typeTitle and questionTypes (its first question's kind; a reading's, 13, also
     * its readingTag and question), and each question names its group's stemInfoId.
     */
    private JSONObject examResult(Store.Account account, JSONObject exam) throws JSONException {
        if (examStatus(account, exam) != 6) {
            return BackendServer.failure("the results come out when the exam ends");
        }
        JSONObject mine = handIn(account, exam);
        int handedIn = 0;
        for (Store.Account other : store.classmates(account)) {
            handedIn += handIn(other, exam) == null ? 0 : 1;
        }
        double rate = mine == null ? 0 : mine.getDouble("rightRate");
        JSONObject answer = new JSONObject().put("title", exam.optString("examTitle")).put("duration", exam.optLong("examDuration"))
                .put("questionNum", exam.getJSONArray("questions").length()).put("submitStudentNum", handedIn)
                .put("rightRate", (int) rate).put("rate", rate >= 90 ? "优秀" : rate >= 70 ? "良好" : "继续努力")
                .put("rightQuestionNum", mine == null ? 0 : mine.getInt("rightQuestionNum"))
                .put("spendTime", mine == null ? 0 : mine.getLong("spendTime")).put("integral", mine == null ? 0 : mine.getInt("addIntegral"))
                .put("showRightAnswer", 1);
        JSONArray list = answered(exam, mine);
        JSONObject stems = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            JSONObject q = list.getJSONObject(i);
            String part = q.getString("homeworkType");
            boolean first = i == 0 || !part.equals(list.getJSONObject(i - 1).getString("homeworkType"));
            String stemId = first ? String.valueOf(stems.length() + 1) : list.getJSONObject(i - 1).getString("stemInfoId");
            q.put("stemInfoId", stemId);
            if (first) {
                JSONObject stem = new JSONObject().put("typeTitle", part).put("questionTypes", q.optString("questionType"));
                if (q.optInt("questionType") == 13) {
                    stem.put("readingTag", q.optString("readingTag", "1")).put("question", q.optString("question"));
                }
                stems.put(stemId, stem);
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("answer", answer).put("examAnswerList", list)
                .put("stemInfoList", stems));
    }

    /** The questions of hw, each with my answer and whether it was right. */
    private JSONArray answered(JSONObject hw, JSONObject mine) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray questions = hw.optJSONArray("questions");
        JSONObject answers = mine == null ? new JSONObject() : mine.getJSONObject("answers");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = new JSONObject(questions.getJSONObject(i).toString());
            list.put(marked(q.put("homeworkType", q.optString("homeworkType", hw.optString("sectionName"))),
                    answers.optJSONObject(q.optString("questionID"))));
        }
        return list;
    }

    /** The question q with my answer given to it, and a reading's sub-questions each with theirs. */
    private static JSONObject marked(JSONObject q, JSONObject given) throws JSONException {
        boolean revised = given != null && given.has("revisedAnswer");
        q.put("currentAnswer", given == null ? "" : given.optString(revised ? "revisedAnswer" : "answer"))
                .put("originAnswer", given == null ? "" : given.optString("answer")).put("redoTimes", revised ? 1 : 0)
                .put("isRight", given != null && given.optBoolean("isRight") ? "Y" : "N")
                .put("firstRight", given != null && given.optBoolean("isRight") ? 1 : 0);
        if (given != null) {
            q.putOpt("score", given.opt("score")).putOpt("faceScore", given.opt("faceScore"));
        }
        JSONObject subAnswers = given == null ? null : given.optJSONObject("subAnswers");
        for (int i = 0; subAnswers != null && i < q.getJSONArray("subQuestions").length(); i++) {
            JSONObject sub = q.getJSONArray("subQuestions").getJSONObject(i);
            marked(sub, subAnswers.optJSONObject(sub.optString("questionID")));
        }
        return q;
    }

    /** This week's check-in, Monday to Sunday (s), with day i of section "attendance"'s days: 2 checked in, 1 today. */
    private JSONObject attendance(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        java.util.Calendar day = checkInDay();
        String today = dayOf(day);
        day.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        day.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        long begin = day.getTimeInMillis() / 1000;
        JSONArray days = store.object("attendance").optJSONArray("days");
        JSONArray list = new JSONArray();
        for (int i = 0; days != null && i < days.length(); i++) {
            String date = dayOf(day);
            JSONObject d = new JSONObject(days.getJSONObject(i).toString()).put("day", i + 1)
                    .put("isToday", date.equals(today) ? 1 : 0)
                    .put("active", store.recorded("attendance", account, date) != null ? 2 : date.equals(today) ? 1 : 0);
            list.put(d);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return BackendServer.success().put("checkinList", new JSONObject().put("beginDate", begin)
                .put("endDate", begin + 6 * 86400).put("checked", store.recorded("attendance", account, today) == null ? 0 : 1)
                .put("checkList", list));
    }

    private static String dayOf(java.util.Calendar day) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** The check-in's day: section "attendance"'s today (yyyy-MM-dd) when given, else the real day. */
    private java.util.Calendar checkInDay() throws JSONException {
        java.util.Calendar day = java.util.Calendar.getInstance();
        try {
            String given = store.object("attendance").optString("today", "");
            day.setTime(given.isEmpty() ? day.getTime() : new java.text.SimpleDateFormat("yyyy-MM-dd").parse(given));
        } catch (java.text.ParseException e) {
            throw new JSONException("attendance.today: " + e.getMessage());
        }
        return day;
    }

    /** Checks in today, once: today's rewards (coins 2, power 1) go to the account. */
    private JSONObject signIn(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject week = account == null ? null : attendance(r).getJSONObject("checkinList");
        if (week == null || week.getInt("checked") == 1) {
            return BackendServer.failure(week == null ? "not logged in" : "checked in today already");
        }
        JSONArray rewards = new JSONArray();
        JSONArray days = week.getJSONArray("checkList");
        for (int i = 0; i < days.length(); i++) {
            JSONArray given = days.getJSONObject(i).getInt("isToday") == 1 ? days.getJSONObject(i).optJSONArray("rewardList") : null;
            for (int j = 0; given != null && j < given.length(); j++) {
                int type = given.getJSONObject(j).optInt("rewardType");
                int count = given.getJSONObject(j).optInt("rewardCount");
                account.coins += type == 2 ? count : 0;
                account.power += type == 1 ? count : 0;
                rewards.put(new JSONObject().put("type", type).put("count", count));
            }
        }
        store.record("attendance", account, dayOf(checkInDay()), new JSONObject());
        return BackendServer.success().put("data", new JSONObject().put("checkRewards", rewards).put("boxRewards", new JSONArray()));
    }

    /**
     * The pupil's school record from section "behaviour" (each {behaviourId, studentId, or classId with isAllStudent 1,
     * tagName, tagScore, addTime (s), teacherName}): of the last timeRange days (0 all), newest first, ten a page after minId.
     */
    private JSONObject behaviour(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        int days = r.intParam("timeRange", 0);
        java.util.Calendar from = java.util.Calendar.getInstance();
        from.set(java.util.Calendar.HOUR_OF_DAY, 0);
        from.set(java.util.Calendar.MINUTE, 0);
        from.set(java.util.Calendar.SECOND, 0);
        from.add(java.util.Calendar.DAY_OF_MONTH, 1 - days);
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = store.list("behaviour");
        int positive = 0;
        int negative = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            boolean forMe = account.userId.equals(b.optString("studentId"))
                    || b.optInt("isAllStudent") == 1 && account.classId.equals(b.optString("classId"));
            if (forMe && (days == 0 || b.optLong("addTime") * 1000 >= from.getTimeInMillis())) {
                mine.add(b);
                positive += Math.max(0, b.optInt("tagScore"));
                negative += Math.max(0, -b.optInt("tagScore"));
            }
        }
        mine.sort((a, b) -> Long.compare(b.optLong("addTime"), a.optLong("addTime")));
        int start = 0;
        for (int i = 0; i < mine.size(); i++) {
            start = mine.get(i).optString("behaviourId").equals(r.param("minId", "0")) ? i + 1 : start;
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < mine.size() && i < start + 10; i++) {
            page.put(mine.get(i));
        }
        return BackendServer.success().put("studentName", account.userName).put("positiveScore", positive)
                .put("negativeScore", negative).put("totalScore", positive - negative)
                .put("positiveRate", positive + negative == 0 ? 0 : positive * 100 / (positive + negative))
                .put("hasMore", start + 10 < mine.size()).put("list", page);
    }

    /**
     * A speed match's state from its startTime and endTime (s): 0 not begun, 1 on, 2 over; for the cover
     * (handedIn) the pupil's hand-in ends it too.
     */
    private JSONObject match(Request r, boolean handedIn) throws JSONException {
        Store.Account account = r.account();
        JSONObject match = assigned(r, account);
        if (match == null) {
            return BackendServer.failure("no such match");
        }
        long now = System.currentTimeMillis() / 1000;
        long end = match.optLong("endTime", -1);
        int status = now < match.optLong("startTime") ? 0
                : end != -1 && now >= end || handedIn && handIn(account, match) != null ? 2 : 1;
        return BackendServer.success().put("matchStatus", status);
    }

    /** The wrong-answer notebook's counts per subject (0 maths, 1 Chinese, 2 English): the handed-in wrong answers, corrected or not. */
    private JSONObject notebookStats(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        int[] wrong = new int[3];
        int[] corrected = new int[3];
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.getJSONObject(i);
            JSONObject mine = handIn(account, hw);
            int subject = hw.optInt("subject");
            for (Iterator<String> ids = mine == null || subject > 2 ? null : mine.getJSONObject("answers").keys();
                 ids != null && ids.hasNext(); ) {
                JSONObject given = mine.getJSONObject("answers").getJSONObject(ids.next());
                wrong[subject] += given.optBoolean("isRight") || given.optBoolean("revised") ? 0 : 1;
                corrected[subject] += given.optBoolean("revised") ? 1 : 0;
            }
        }
        JSONObject data = new JSONObject();
        String[] names = {"math", "chinese", "english"};
        for (int i = 0; i < 3; i++) {
            data.put(names[i], new JSONObject().put("wrongCnt", wrong[i]).put("notebookWrongCnt", wrong[i])
                    .put("correctCnt", corrected[i]).put("notebookCorrectCnt", corrected[i])
                    .put("exerciseWrongCnt", 0).put("exerciseCorrectCnt", 0));
        }
        return BackendServer.success().put("data", data);
    }

    /** The grade keys of the knowledge map, grade 1 first. */
    private static final List<String> GRADES = java.util.Arrays.asList("FirstGrade", "SecondGrade", "ThirdGrade",
            "FourthGrade", "FifthGrade", "SixthGrade");

    /**
     * The knowledge map of a grade (schoolLevel, a grade key; none: the pupil's grade): each knowledge point (a
     * question's knowID, knowName) with the pupil's rate over the answers handed in to homework of that grade
     * (a homework's grade, else the pupil's), by level (S from 95, A 85, B 75, C 60, D 40, else E).
     */
    private JSONObject gradeReport(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        int grade = GRADES.indexOf(r.param("schoolLevel", "")) + 1;
        grade = grade > 0 ? grade : account.grade;
        java.util.Map<String, int[]> points = new java.util.LinkedHashMap<>();
        java.util.Map<String, String> names = new java.util.HashMap<>();
        JSONArray all = store.list("homework");
        int answered = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.getJSONObject(i);
            JSONObject mine = hw.optInt("grade", account.grade) == grade ? handIn(account, hw) : null;
            JSONArray questions = hw.optJSONArray("questions");
            for (int j = 0; mine != null && questions != null && j < questions.length(); j++) {
                JSONObject q = questions.getJSONObject(j);
                JSONObject given = mine.getJSONObject("answers").optJSONObject(q.optString("questionID"));
                if (given != null && !q.optString("knowID").isEmpty()) {
                    int[] counts = points.computeIfAbsent(q.getString("knowID"), k -> new int[2]);
                    counts[0] += given.optBoolean("isRight") ? 1 : 0;
                    counts[1]++;
                    names.put(q.getString("knowID"), q.optString("knowName"));
                    answered++;
                }
            }
        }
        String[] letters = {"S", "A", "B", "C", "D", "E"};
        int[] floors = {95, 85, 75, 60, 40, 0};
        JSONArray levels = new JSONArray();
        int sum = 0;
        for (int l = 0; l < letters.length; l++) {
            JSONArray data = new JSONArray();
            for (java.util.Map.Entry<String, int[]> point : points.entrySet()) {
                int rate = point.getValue()[0] * 100 / point.getValue()[1];
                if (rate >= floors[l] && (l == 0 || rate < floors[l - 1])) {
                    data.put(new JSONObject().put("courseSectionID", point.getKey()).put("sectionName", names.get(point.getKey()))
                            .put("rightRate", rate));
                    sum += rate;
                }
            }
            levels.put(new JSONObject().put("letter", letters[l]).put("data", data));
        }
        return BackendServer.success().put("data", new JSONObject().put("totalSectionCount", points.size())
                .put("totalTimuCount", answered).put("avgRateCount", points.isEmpty() ? 0 : sum / points.size())
                .put("grade", grade >= 1 && grade <= GRADES.size() ? GRADES.get(grade - 1) : "").put("levelList", levels));
    }

    /** A pupil's answers handed in at a knowledge point: {right, answered}. */
    private int[] atPoint(Store.Account account, String knowID) throws JSONException {
        int[] counts = new int[2];
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject mine = handIn(account, all.getJSONObject(i));
            JSONArray questions = all.getJSONObject(i).optJSONArray("questions");
            for (int j = 0; mine != null && questions != null && j < questions.length(); j++) {
                JSONObject given = mine.getJSONObject("answers").optJSONObject(questions.getJSONObject(j).optString("questionID"));
                if (given != null && knowID.equals(questions.getJSONObject(j).optString("knowID"))) {
                    counts[0] += given.optBoolean("isRight") ? 1 : 0;
                    counts[1]++;
                }
            }
        }
        return counts;
    }

    /**
     * Every knowledge point handed in to homework of a grade (getString, a grade key as gradeReport reads it), under
     * its question's unit (homeworkType), with the pupil's rate there.
     */
    private JSONObject sectionList(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        int grade = GRADES.indexOf(r.param("getString", "")) + 1;
        int wanted = grade > 0 ? grade : account.grade;
        java.util.Map<String, JSONArray> units = new java.util.LinkedHashMap<>();
        java.util.Set<String> listed = new java.util.HashSet<>();
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONArray questions = handIn(account, all.getJSONObject(i)) == null || all.getJSONObject(i).optInt("grade", account.grade) != wanted
                    ? null : all.getJSONObject(i).optJSONArray("questions");
            for (int j = 0; questions != null && j < questions.length(); j++) {
                JSONObject q = questions.getJSONObject(j);
                String point = q.optString("knowID");
                int[] counts = point.isEmpty() || !listed.add(point) ? null : atPoint(account, point);
                if (counts != null && counts[1] > 0) {
                    units.computeIfAbsent(q.optString("homeworkType"), k -> new JSONArray()).put(new JSONObject()
                            .put("courseSectionID", point).put("sectionName", q.optString("knowName"))
                            .put("rightRate", counts[0] * 100 / counts[1]));
                }
            }
        }
        JSONArray data = new JSONArray();
        for (java.util.Map.Entry<String, JSONArray> unit : units.entrySet()) {
            data.put(new JSONObject().put("courseSectionID", unit.getKey()).put("parentSectionName", unit.getKey())
                    .put("list", unit.getValue()));
        }
        return BackendServer.success().put("data", data);
    }

    /** The class's rank at a knowledge point (sectionId): the rate of each who answered there, best first. */
    private JSONObject knowledgeRank(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        String point = r.param("sectionId", "");
        List<Store.Account> answered = new ArrayList<>();
        java.util.Map<Store.Account, Integer> rates = new java.util.HashMap<>();
        for (Store.Account other : store.classmates(account)) {
            int[] counts = atPoint(other, point);
            if (counts[1] > 0) {
                answered.add(other);
                rates.put(other, counts[0] * 100 / counts[1]);
            }
        }
        answered.sort((a, b) -> rates.get(b) - rates.get(a));
        JSONArray list = new JSONArray();
        for (int i = 0; i < answered.size(); i++) {
            Store.Account other = answered.get(i);
            list.put(new JSONObject().put("rank", i + 1).put("userName", other.userName).put("headPhoto", "")
                    .put("rightRate", rates.get(other)).put("isVip", store.member(other) ? 1 : -1).put("level", other.grade).put("isMyself", other == account));
        }
        return BackendServer.success().put("data", new JSONObject().put("studentNum", answered.size()).put("list", list)
                .put("studentSelf", new JSONObject().put("rank", answered.indexOf(account) + 1).put("userName", account.userName)
                        .put("headPhoto", "").put("level", account.grade).put("rightRate", rates.getOrDefault(account, 0))
                        .put("isVip", store.member(account) ? 1 : -1).put("questionCount", atPoint(account, point)[1])));
    }

    /** Judges the answers sent against the right ones, stores them and gives the points and coins. */
    private JSONObject handIn(Request r) throws JSONException {
        if (r.param("homeworkId", r.param("homeworkID", r.param("examId"))) == null && r.param("courseSectionId") != null) {
            // the maths practice player hands a level in here too: the exercise part judges it
            return server.route("/exercise/exercise/submit").answer(r);
        }
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null) {
            return BackendServer.failure("no such homework");
        }
        if (handIn(account, hw) != null) {
            return BackendServer.failure("this homework is handed in already");
        }
        JSONObject answers = judged(r, hw);
        JSONArray questions = hw.optJSONArray("questions");
        int count = questions == null ? 0 : questions.length();
        int right = 0;
        long spent = 0;
        for (Iterator<String> ids = answers.keys(); ids.hasNext(); ) {
            JSONObject given = answers.getJSONObject(ids.next());
            right += given.getBoolean("isRight") ? 1 : 0;
            spent += given.optLong("spendTime");
        }
        long end = hw.optLong("endTime", -1);
        boolean onTime = end == -1 || System.currentTimeMillis() / 1000 <= end;
        int coins = onTime ? hw.optInt("coins") : 0;
        double rate = count == 0 ? 100 : Math.round(right * 1000.0 / count) / 10.0;
        // the day's points limit (limitIntegral, if given): points past it are not added
        int limit = hw.optInt("limitIntegral", -1);
        int points = limit < 0 ? right : Math.max(0, Math.min(right, limit - pointsToday(account)));
        account.points += points;
        account.coins += coins;
        store.record("handIn", account, id(hw), new JSONObject().put("rightRate", rate)
                .put("rightQuestionNum", right).put("spendTime", spent / 1000).put("addIntegral", points)
                .put("upperLimit", limit >= 0 && pointsToday(account) + points >= limit ? "1" : "0")
                .put("coins", coins).put("onTime", onTime ? 1 : 0).put("time", System.currentTimeMillis() / 1000)
                .put("answers", answers));
        if (hw.has("examId")) {
            return BackendServer.success().put("data", new JSONObject().put("text", "The results come out when the exam ends at "
                    + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(hw.optLong("examEndTime") * 1000))));
        }
        // no homeworkCoin when none are given: the player then shows the points instead of the coins
        JSONObject data = new JSONObject().put("rightRate", rate).put("addIntegral", points)
                .put("userIntegral", account.points).put("spendTime", spent / 1000).put("rank", rankOf(account, hw));
        return BackendServer.success().put("data", coins > 0 ? data.put("homeworkCoin", coins) : data);
    }

    /** The points that the pupil's hand-ins of today gave. */
    private int pointsToday(Store.Account account) {
        String today = dayOf(java.util.Calendar.getInstance());
        int points = 0;
        for (JSONObject given : store.recorded("handIn", account)) {
            boolean ofToday = today.equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(given.optLong("time") * 1000)));
            points += ofToday ? given.optInt("addIntegral") : 0;
        }
        return points;
    }

    /**
     * The answers the request sent, by question id, each judged against the homework's right answer; a reading's
     * sub-questions' answers, sent beside it, are judged by their own and kept on it (subAnswers), and it is right when all are.
     */
    private JSONObject judged(Request r, JSONObject hw) throws JSONException {
        return judged(r.json.optJSONArray(r.json.has("answerList") ? "answerList" : "list"), hw.optJSONArray("questions"));
    }

    private static JSONObject judged(JSONArray sent, JSONArray questions) throws JSONException {
        JSONObject answers = new JSONObject();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            String id = a.optString("questionID", a.optString("questionId"));
            for (int j = 0; questions != null && j < questions.length(); j++) {
                JSONObject q = questions.getJSONObject(j);
                if (id.equals(q.optString("questionID"))) {
                    String answer = answer(a);
                    JSONArray subs = q.optJSONArray("subQuestions");
                    int type = q.optInt("questionType");
                    JSONObject subAnswers = subs == null || subs.length() == 0 || type == 16 || type == 25 ? null
                            : judged(sent, subs);
                    boolean right = subAnswers == null ? isRight(q, a) : subAnswers.length() == subs.length();
                    for (Iterator<String> ids = subAnswers == null ? null : subAnswers.keys(); ids != null && ids.hasNext(); ) {
                        right &= subAnswers.getJSONObject(ids.next()).getBoolean("isRight");
                    }
                    answers.put(id, new JSONObject().put("answer", answer).put("isRight", right).putOpt("subAnswers", subAnswers)
                            .put("spendTime", a.optLong("spendTime")).putOpt("score", a.opt("score")).putOpt("faceScore", a.opt("faceScore")));
                }
            }
        }
        return answers;
    }

    /** An answer as the players send it: its text, or a step-by-step question's steps sent beside it. */
    private static String answer(JSONObject a) throws JSONException {
        return a.has("stepQuestionList") && a.optString("answer").isEmpty() ? new JSONObject()
                .put("answerStage", a.optInt("answerStage")).put("stepQuestionList", a.get("stepQuestionList")).toString()
                : a.optString("answer");
    }

    /** Whether the answer a sent to question q is right: a voice answer by its score, a step-by-step one by its steps. */
    private static boolean isRight(JSONObject q, JSONObject a) throws JSONException {
        int score = a.optInt("score", -1);
        int type = q.optInt("questionType");
        return score >= 0 ? score >= 60 : type == 10 ? stepsRight(q, answer(a))
                : type == 16 || type == 25 ? pagesRight(q, answer(a)) : sameAnswer(q.optString("rightAnswer"), answer(a));
    }

    /** Whether a reading with paged questions (kinds 16, 25) is right: its answer {stepQuestionList [{questionId, answer}]} answers each right. */
    static boolean pagesRight(JSONObject q, String answer) throws JSONException {
        JSONArray subs = q.optJSONArray("subQuestions");
        JSONArray sent = new JSONObject(answer.startsWith("{") ? answer : "{}").optJSONArray("stepQuestionList");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            JSONObject given = null;
            for (int j = 0; sent != null && j < sent.length() && given == null; j++) {
                given = sub.optString("questionID").equals(sent.optJSONObject(j).optString("questionId")) ? sent.optJSONObject(j) : null;
            }
            if (given == null || !sameAnswer(sub.optString("rightAnswer"), given.optString("answer"))) {
                return false;
            }
        }
        return subs != null && subs.length() > 0;
    }

    /**
     * Whether a step-by-step question (kind 10) is right: answer is the player's {answerStage, stepQuestionList
     * [{questionId, answer}]}, each step's tries in order (a choice step's choices tried in one, "A|B"); it is right
     * when the steps handed in reach an end step (isEnd 1) and each was answered right at its first try.
     */
    static boolean stepsRight(JSONObject q, String answer) {
        JSONArray sent;
        try {
            sent = new JSONObject(answer).getJSONArray("stepQuestionList");
        } catch (JSONException e) {
            return false;
        }
        JSONArray steps = q.optJSONArray("stepQuestionList");
        java.util.Set<String> judged = new java.util.HashSet<>();
        boolean ended = false;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject given = sent.optJSONObject(i);
            String id = given == null ? "" : given.optString("questionId", given.optString("questionID"));
            if (!judged.add(id)) {
                continue;
            }
            JSONObject step = null;
            for (int j = 0; steps != null && j < steps.length(); j++) {
                step = id.equals(steps.optJSONObject(j).optString("questionId")) ? steps.optJSONObject(j) : step;
            }
            if (step == null || !sameAnswer(step.optString("rightAnswer"), given.optString("answer"))) {
                return false;
            }
            ended |= step.optInt("isEnd") == 1;
        }
        return ended;
    }

    /** A revision of the wrong answers: a right one is kept as revised; the first answers and the rate stay. */
    private JSONObject revise(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        JSONObject mine = hw == null ? null : handIn(account, hw);
        if (mine == null) {
            return BackendServer.failure(hw == null ? "no such homework" : "this homework is not handed in");
        }
        JSONObject answers = mine.getJSONObject("answers");
        JSONObject sent = judged(r, hw);
        int wiped = 0;
        for (Iterator<String> ids = sent.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject first = answers.optJSONObject(id);
            if (first == null || first.optBoolean("isRight")) {
                continue;
            }
            first.put("revisedAnswer", sent.getJSONObject(id).getString("answer"));
            if (sent.getJSONObject(id).getBoolean("isRight")) {
                first.put("revised", true);
                wiped++;
            }
        }
        int left = 0;
        JSONArray questions = hw.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject given = answers.optJSONObject(questions.getJSONObject(i).optString("questionID"));
            left += given != null && (given.optBoolean("isRight") || given.optBoolean("revised")) ? 0 : 1;
        }
        account.points += wiped;
        return BackendServer.success().put("data", new JSONObject().put("rightRate", sent.length() == 0 ? 0
                : Math.round(wiped * 1000.0 / sent.length()) / 10.0).put("addIntegral", wiped).put("wipedWrongs", wiped)
                .put("leftWrongs", left).put("userIntegral", account.points));
    }

    private int rankOf(Store.Account account, JSONObject hw) throws JSONException {
        JSONArray list = ranking(account, hw);
        for (int i = 0; i < list.length(); i++) {
            if (account.userId.equals(list.getJSONObject(i).getString("studentId"))) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Whether an answer is the right one: both as the players write them, JSON arrays of
     * {blank_id, choice|content}, compared blank by blank, or else as plain text.
     */
    static boolean sameAnswer(String right, String given) {
        try {
            JSONArray want = new JSONArray(right);
            JSONArray got = new JSONArray(given);
            if (want.length() != got.length()) {
                return false;
            }
            for (int i = 0; i < want.length(); i++) {
                JSONObject w = want.getJSONObject(i);
                boolean found = false;
                for (int j = 0; j < got.length() && !found; j++) {
                    JSONObject g = got.getJSONObject(j);
                    found = w.optString("blank_id", w.optString("drop_id")).equals(g.optString("blank_id", g.optString("drop_id")))
                            && value(w).equalsIgnoreCase(value(g));
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            return right.trim().equalsIgnoreCase(given.trim());
        }
    }

    /** A blank's choice or content, or an arrange group's items (its "result", "A|C") in any order. */
    private static String value(JSONObject blank) {
        String[] items = blank.optString("result").split("\\|");
        java.util.Arrays.sort(items);
        return blank.optString("choice", blank.optString("content", String.join("|", items))).trim();
    }

    /**
     * The overview of a handed-in homework: its rate, rank, time, points, and each question with my answer
     * (rightQuestionNum counts the revised ones too); tree: the questions under the homework and their units
     * (the English section tree, each question with its unit as fourth-level section).
     */
    private JSONObject detail(Request r, boolean tree) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        JSONObject mine = hw == null ? null : handIn(account, hw);
        if (mine == null) {
            return BackendServer.failure(hw == null ? "no such homework" : "this homework is not handed in");
        }
        JSONArray list = answered(hw, mine);
        int wrongLeft = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject given = mine.getJSONObject("answers").optJSONObject(list.getJSONObject(i).optString("questionID"));
            wrongLeft += given != null && (given.optBoolean("isRight") || given.optBoolean("revised")) ? 0 : 1;
        }
        JSONObject info = row(account, hw).put("rightQuestionNum", list.length() - wrongLeft)
                .put("addIntegral", mine.getInt("addIntegral")).put("spendTime", mine.getLong("spendTime"))
                .put("rank", rankOf(account, hw)).put("upperLimit", mine.optString("upperLimit", "0"))
                .put("showRightAnswer", store.recorded("shownAnswers", account, id(hw)) == null ? 0 : 1);
        info.put("revise", wrongLeft > 0 ? 1 : 0);
        if (tree) {
            java.util.Map<String, JSONArray> units = new java.util.LinkedHashMap<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject q = list.getJSONObject(i);
                String unit = q.optString("homeworkType");
                units.computeIfAbsent(unit, k -> new JSONArray()).put(q.put("fourthLevelCourseSectionId", unit)
                        .put("fourthLevelCourseSectionName", unit).put("sectionName", q.optString("sectionName", unit))
                        .put("thirdLevelCourseSectionId", id(hw)).put("thirdLevelCourseSectionName", hw.optString("sectionName")));
            }
            JSONArray sections = new JSONArray();
            for (java.util.Map.Entry<String, JSONArray> unit : units.entrySet()) {
                sections.put(new JSONObject().put("courseSectionId", unit.getKey()).put("list", unit.getValue()));
            }
            list = new JSONArray().put(new JSONObject().put("courseSectionId", id(hw)).put("list", sections));
        }
        return BackendServer.success().put("data", new JSONObject().put("homeworkInfo", info).put("list", list));
    }

    private JSONObject showAnswer(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null || handIn(account, hw) == null) {
            return BackendServer.failure("the answers show after the hand-in");
        }
        store.record("shownAnswers", account, id(hw), new JSONObject());
        return BackendServer.success();
    }
}
