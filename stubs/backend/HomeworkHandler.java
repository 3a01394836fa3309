package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the backend stand-in: the requests of homework (part 4): the homework list, its detail, hand-ins, overviews, ranks, exams and matches.
 * Input: section "homework", each {homeworkId, classId, homeworkType, subject, sectionName, pubTime (s), endTime (s,
 * -1 none), coins (on time), groupClassId (in a group), questions[] {questionID, questionType, question,
 * rightAnswer, questionItem, homeworkType (its unit)}}; the rest is sent on as given. A hand-in is kept as
 * store.record("handIn", account, homeworkId, {rightRate, rightQuestionNum, spendTime, addIntegral, coins, onTime,
 * answers {questionID: {answer, isRight}}}).
 */
public class HomeworkHandler {
    private final Store store;

    HomeworkHandler(BackendServer server) {
        this.store = server.store();
        server.on("/collection/main/list", r -> list(r, ""));
        server.on("/collection/main/list-in-folder", r -> list(r, r.param("groupClassId", "")));
        server.on("/collection/homework/get-homework-right-rank", this::rank);
        server.on("/collection/homework/get-homework-with-question", this::questions);
        server.on("/collection/homework/get-homework-with-questions-english", this::questions);
        server.on("/playnative/homework-submit", this::handIn);
        server.on("/playnative/english-homework-submit", this::handIn);
        server.on("/homework/ocr-homework/get-homework-detail", this::detail);
        server.on("/homework/show-answer", this::showAnswer);
    }

    /** The homework of the input with id, or null. */
    JSONObject homework(String id) {
        JSONArray all = store.list("homework");
        for (int i = 0; i < all.length(); i++) {
            JSONObject hw = all.optJSONObject(i);
            if (hw != null && id != null && id.equals(hw.optString("homeworkId", hw.optString("examId")))) {
                return hw;
            }
        }
        return null;
    }

    /** The homework of the pupil's class with the id that the request names, or null. */
    private JSONObject assigned(Request r, Store.Account account) {
        JSONObject hw = homework(r.param("homeworkId", r.param("homeworkID")));
        return hw == null || account == null || !account.classId.equals(hw.optString("classId")) ? null : hw;
    }

    private JSONObject handIn(Store.Account account, JSONObject hw) {
        return store.recorded("handIn", account, hw.optString("homeworkId"));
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
                for (int j = 0; j < all.length(); j++) {
                    JSONObject member = all.getJSONObject(j);
                    if (member != hw && group.equals(member.optString("groupClassId"))) {
                        count++;
                        done += handIn(account, member) == null ? 0 : 1;
                    }
                }
                row.put("homeworkNum", count).put("tijiaoNum", done).put("classLevelId", group);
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
        return BackendServer.success().put("totalPage", (rows.size() + pageSize - 1) / pageSize).put("toDoNum", toDo)
                .put("data", new JSONObject().put("list", page));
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
                .put("endTime", end)
                .put("rightRate", mine == null ? -1 : mine.getDouble("rightRate"))
                .put("overTimeFlag", mine == null ? (late ? 1 : 0) : 1 - mine.optInt("onTime"))
                .put("onTime", mine == null ? 0 : mine.optInt("onTime"));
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
        return BackendServer.success().put("data", new JSONObject().put("homeworkInfo", row(account, hw))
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
                    .put("spendTime", given.optLong("spendTime")));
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
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", hw.getString("homeworkId"))
                .put("questionNum", questions == null ? 0 : questions.length())
                .put("sectionName", hw.optString("sectionName")).put("matchTime", hw.optInt("matchTime"))
                .put("questionList", questions == null ? new JSONArray() : questions));
    }

    /** Judges the answers sent against the right ones, stores them and gives the points and coins. */
    private JSONObject handIn(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null) {
            return BackendServer.failure("no such homework");
        }
        if (handIn(account, hw) != null) {
            return BackendServer.failure("this homework is handed in already");
        }
        JSONArray sent = r.json.optJSONArray(r.json.has("answerList") ? "answerList" : "list");
        JSONObject answers = new JSONObject();
        long spent = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            String id = a.optString("questionID", a.optString("questionId"));
            answers.put(id, new JSONObject().put("answer", a.optString("answer")).put("score", a.optInt("score", -1)));
            spent += a.optLong("spendTime");
        }
        JSONArray questions = hw.optJSONArray("questions");
        int count = questions == null ? 0 : questions.length();
        int right = 0;
        for (int i = 0; i < count; i++) {
            JSONObject q = questions.getJSONObject(i);
            JSONObject given = answers.optJSONObject(q.optString("questionID"));
            boolean isRight = given != null && (given.optInt("score") >= 0
                    ? given.optInt("score") >= 60 : sameAnswer(q.optString("rightAnswer"), given.optString("answer")));
            if (given != null) {
                given.put("isRight", isRight);
            }
            right += isRight ? 1 : 0;
        }
        long end = hw.optLong("endTime", -1);
        boolean onTime = end == -1 || System.currentTimeMillis() / 1000 <= end;
        int coins = onTime ? hw.optInt("coins") : 0;
        double rate = count == 0 ? 100 : Math.round(right * 1000.0 / count) / 10.0;
        account.points += right;
        account.coins += coins;
        store.record("handIn", account, hw.getString("homeworkId"), new JSONObject().put("rightRate", rate)
                .put("rightQuestionNum", right).put("spendTime", spent / 1000).put("addIntegral", right)
                .put("coins", coins).put("onTime", onTime ? 1 : 0).put("answers", answers));
        return BackendServer.success().put("data", new JSONObject().put("rightRate", rate).put("addIntegral", right)
                .put("userIntegral", account.points).put("homeworkCoin", coins).put("spendTime", spent / 1000)
                .put("rank", rankOf(account, hw)));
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
                    found = w.optString("blank_id").equals(g.optString("blank_id"))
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

    private static String value(JSONObject blank) {
        return blank.optString("choice", blank.optString("content")).trim();
    }

    /** The overview of a handed-in homework: its rate, rank, time, points, and each question with my answer. */
    private JSONObject detail(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        JSONObject mine = hw == null ? null : handIn(account, hw);
        if (mine == null) {
            return BackendServer.failure(hw == null ? "no such homework" : "this homework is not handed in");
        }
        JSONObject info = row(account, hw).put("rightQuestionNum", mine.getInt("rightQuestionNum"))
                .put("addIntegral", mine.getInt("addIntegral")).put("spendTime", mine.getLong("spendTime"))
                .put("rank", rankOf(account, hw)).put("showHomeworkRank", "1")
                .put("showRightAnswer", store.recorded("shownAnswers", account, hw.getString("homeworkId")) == null ? 0 : 1);
        JSONArray list = new JSONArray();
        JSONArray questions = hw.optJSONArray("questions");
        JSONObject answers = mine.getJSONObject("answers");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = new JSONObject(questions.getJSONObject(i).toString());
            JSONObject given = answers.optJSONObject(q.optString("questionID"));
            q.put("homeworkType", q.optString("homeworkType", hw.optString("sectionName")))
                    .put("currentAnswer", given == null ? "" : given.optString("answer"))
                    .put("isRight", given != null && given.optBoolean("isRight") ? "Y" : "N");
            list.put(q);
        }
        return BackendServer.success().put("data", new JSONObject().put("homeworkInfo", info).put("list", list));
    }

    private JSONObject showAnswer(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject hw = assigned(r, account);
        if (hw == null || handIn(account, hw) == null) {
            return BackendServer.failure("the answers show after the hand-in");
        }
        store.record("shownAnswers", account, hw.getString("homeworkId"), new JSONObject());
        return BackendServer.success();
    }
}
