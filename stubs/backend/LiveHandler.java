/*
 * Registers live-class and ability-course request paths on the server, answering from the store's
 * input sections ("liveCourses", "redPackets", "abilityCourses", "liveContests", "ability") and
 * from records kept per account. Only the input's "pupils" and "buyers" lists decide who holds a
 * course, so a submitted order is recorded unpaid and changes neither seats nor holders. Knowledge
 * points, daily exercises and contests are judged with HomeworkHandler.sameAnswer and stored, and
 * lessonInfo and exerciseLesson merge those records back into what they return. Addresses live
 * only in this object's map, keyed by user id.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in: the requests of live classes: courses, lessons, sign-ups and orders of live classes.
 * Input: section "liveCourses", the catalogue (courseId, courseName, grade, price, classes with seats and prices,
 * lessons, pupils who hold the course), and "redPackets" (boxId, name, grade, courseId, numberDiscount).
 * A sign-up (address, order info) is kept; it takes no seat and holds no course, since nothing is ever paid.
 */
public class LiveHandler {
    private final Store store;
    /** The pupils' addresses and orders, by user id. */
    private final Map<String, JSONObject> addresses = new LinkedHashMap<>();

    LiveHandler(BackendServer server) {
        this.store = server.store();
        server.on("/living/living-course-list", this::courseList);
        server.on("/zhibo/course/get-redpacket", r -> BackendServer.success().put("data",
                new JSONObject().put("redPacket", packets(grade(r, "grade")))));
        server.on("/living/course-detail", this::courseDetail);
        server.on("/living/course-sale-schedule", this::saleSchedule);
        server.on("/zhibo/course/class-details", this::classDetails);
        server.on("/zhibo/student/address-info", r -> BackendServer.success().put("data",
                new JSONObject().put("addressInfo", address(r.account()))));
        server.on("/zhibo/student/add-address", this::saveAddress);
        server.on("/living/submit-order-info", this::submitOrder);
        server.on("/living/order-check", this::orderCheck);
        server.on("/zhibo/student/my-new-course-list", this::myCourses);
        server.on("/zhibo/course/get-task-info", this::taskInfo);
        server.on("/zhibo/course/get-lesson-info", this::lessonInfo);
        server.on("/zhibo/course/get-new-lesson-info", this::exerciseLesson);
        server.on("/living/living-grade", this::exerciseLesson);
        server.on("/living/living-exercise-result", this::photoResult);
        server.on("/ability/course-detail", this::abilityCourse);
        server.on("/live/live/get-course-info", this::abilityCourse);
        server.on("/live/live/get-live-course-list", this::abilityCourseList);
        server.on("/live/live/finish-student-class", this::finishClass);
        server.on("/live/live/get-prize", this::abilityPrize);
        server.on("/live/live/get-study-info", this::studyReport);
        server.on("/ability/ability-home", this::abilityHome);
        server.on("/zhibo/course/get-course-plan", this::coursePlan);
        server.on("/zhibo/course/get-coin-info", this::coinInfo);
        server.on("/zhibo/course/get-day-practice-question", r -> practice(r) == null ? BackendServer.failure("no such exercise")
                : BackendServer.success().put("data", new JSONObject().put("questionList", practice(r).optJSONArray("questions"))));
        server.on("/zhibo/course/submit-day-practice-question", this::submitPractice);
        server.on("/zhibo/course/get-day-practice-answer", this::practiceAnswer);
        server.on("/zhibo/course/get-task-question", r -> know(r) == null ? BackendServer.failure("no such knowledge point")
                : BackendServer.success().put("data", new JSONObject().put("questionList", know(r).optJSONArray("questions"))));
        server.on("/zhibo/course/submit-task-question", this::submitKnow);
        server.on("/zhibo/course/get-test-intro", r -> contest(store, r) == null ? BackendServer.failure("no contest for this grade")
                : BackendServer.success().put("data", new JSONObject().put("isJoin", store.recorded("liveContest", r.account(), r.param("grade")) != null ? 1 : 0)
                        .put("bgImg", contest(store, r).optString("bgImg")).put("btnText", contest(store, r).optString("btnText"))));
        server.on("/zhibo/course/get-test", r -> contest(store, r) == null ? BackendServer.failure("no contest for this grade")
                : BackendServer.success().put("data", new JSONObject().put("questionList", contest(store, r).optJSONArray("questions"))));
    }

    /** A daily exercise or one of its levels (by courseSectionId) of a held lesson (lessonId); its "questions" as homework's. */
    private JSONObject practice(Request r) throws JSONException {
        JSONObject answer = lessonInfo(r);
        JSONArray days = answer.optJSONObject("data") == null ? null : answer.getJSONObject("data").getJSONObject("lesson").optJSONArray("exercises");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONArray levels = levels(days.getJSONObject(i));
            for (int l = 0; l < levels.length(); l++) {
                if (levels.getJSONObject(l).optString("courseSectionId").equals(r.param("courseSectionId"))) {
                    return levels.getJSONObject(l);
                }
            }
        }
        return null;
    }

    /** A knowledge point (knowId) of a held lesson (lessonId): the lesson's "knows" [{id, name, teacherTxt, questions}]. */
    private JSONObject know(Request r) throws JSONException {
        JSONObject answer = lessonInfo(r);
        JSONArray knows = answer.optJSONObject("data") == null ? null : answer.getJSONObject("data").getJSONObject("lesson").optJSONArray("knows");
        for (int i = 0; knows != null && i < knows.length(); i++) {
            if (knows.getJSONObject(i).optString("id").equals(r.param("knowId"))) {
                JSONObject know = knows.getJSONObject(i);
                JSONObject next = i + 1 < knows.length() ? knows.getJSONObject(i + 1) : null;
                return know.put("nextKnowId", next == null ? "" : next.optString("id")).put("nextKnowName", next == null ? "" : next.optString("name"));
            }
        }
        return null;
    }

    /**
     * A knowledge point handed in: each answer judged against its question's right answer, stars by the rate (60, 80,
     * 100 %), a point a right answer; the best stars kept as "liveKnow".
     */
    private JSONObject submitKnow(Request r) throws JSONException {
        JSONObject know = know(r);
        if (know == null) {
            return BackendServer.failure("no such knowledge point");
        }
        JSONArray sent = r.json.optJSONArray("answerList");
        JSONArray questions = know.optJSONArray("questions");
        JSONArray judged = new JSONArray();
        JSONArray results = new JSONArray();
        int right = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            for (int q = 0; questions != null && q < questions.length(); q++) {
                if (questions.getJSONObject(q).optString("questionID").equals(a.optString("questionId"))) {
                    boolean isRight = HomeworkHandler.sameAnswer(questions.getJSONObject(q).optString("rightAnswer"), a.optString("answer"));
                    right += isRight ? 1 : 0;
                    judged.put(new JSONObject(questions.getJSONObject(q).toString()).put("currentAnswer", a.optString("answer"))
                            .put("isRight", isRight ? "Y" : "N"));
                    results.put(new JSONObject().put("questionId", a.optString("questionId")).put("isRight", isRight ? 1 : 0)
                            .put("spendTime", a.optLong("spendTime") / 1000));
                }
            }
        }
        int rate = questions == null || questions.length() == 0 ? 0 : right * 100 / questions.length();
        int star = rate == 100 ? 3 : rate >= 80 ? 2 : rate >= 60 ? 1 : 0;
        Store.Account pupil = r.account();
        String key = r.param("lessonId") + "/" + r.param("knowId");
        JSONObject best = store.recorded("liveKnow", pupil, key);
        if (best == null || best.optInt("star") < star) {
            store.record("liveKnow", pupil, key, new JSONObject().put("star", star));
        }
        pupil.points += right;
        return BackendServer.success().put("data", new JSONObject().put("star", star).put("knowName", know.optString("name"))
                .put("nextKnowId", know.optString("nextKnowId")).put("nextKnowName", know.optString("nextKnowName"))
                .put("integral", right).put("coin", 0).put("teacherTxt", know.optString("teacherTxt"))
                .put("questions", judged).put("answerResult", results));
    }

    /** A grade's contest (section "liveContests": grade, btnText, bgImg, questions as homework's); null for none or no pupil. */
    private static JSONObject contest(Store store, Request r) {
        JSONArray contests = store.list("liveContests");
        for (int i = 0; r.account() != null && i < contests.length(); i++) {
            if (contests.optJSONObject(i).optString("grade").equals(r.param("grade"))) {
                return contests.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A grade's contest handed in (on the graded reading test's path, which PlayHandler shares out): its answers judged,
     * the rate kept as "liveContest" (the pupil joined, once); the test's id names the pupil and the grade.
     */
    static JSONObject submitContest(Store store, Request r) throws JSONException {
        JSONObject contest = contest(store, r);
        if (contest == null || store.recorded("liveContest", r.account(), r.param("grade")) != null) {
            return BackendServer.failure(contest == null ? "no contest for this grade" : "joined already");
        }
        JSONArray questions = contest.optJSONArray("questions");
        JSONArray sent = r.json.optJSONArray("answerList");
        int right = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            for (int q = 0; questions != null && q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                right += question.optString("questionID").equals(sent.getJSONObject(i).optString("questionId"))
                        && HomeworkHandler.sameAnswer(question.optString("rightAnswer"), sent.getJSONObject(i).optString("answer")) ? 1 : 0;
            }
        }
        int rate = questions == null || questions.length() == 0 ? 0 : right * 100 / questions.length();
        store.record("liveContest", r.account(), r.param("grade"), new JSONObject().put("rightRate", rate));
        return BackendServer.success().put("data", new JSONObject().put("testId", r.param("grade") + "-" + r.account().userId));
    }

    /** A day's exercise and its levels. */
    private static JSONArray levels(JSONObject day) throws JSONException {
        JSONArray levels = new JSONArray().put(day);
        for (int l = 0; day.optJSONArray("subExercise") != null && l < day.getJSONArray("subExercise").length(); l++) {
            levels.put(day.getJSONArray("subExercise").getJSONObject(l));
        }
        return levels;
    }

    /** A daily exercise handed in: each answer judged against its question's right answer, kept as "livePractice". */
    private JSONObject submitPractice(Request r) throws JSONException {
        JSONObject practice = practice(r);
        if (practice == null) {
            return BackendServer.failure("no such exercise");
        }
        JSONArray sent = r.json.optJSONArray("answerList");
        JSONArray questions = practice.optJSONArray("questions");
        JSONArray judged = new JSONArray();
        int right = 0;
        long time = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            for (int q = 0; questions != null && q < questions.length(); q++) {
                if (questions.getJSONObject(q).optString("questionID").equals(a.optString("questionId"))) {
                    boolean isRight = HomeworkHandler.sameAnswer(questions.getJSONObject(q).optString("rightAnswer"), a.optString("answer"));
                    right += isRight ? 1 : 0;
                    time += a.optLong("spendTime") / 1000;
                    judged.put(new JSONObject(questions.getJSONObject(q).toString()).put("currentAnswer", a.optString("answer"))
                            .put("isRight", isRight ? "Y" : "N").put("questionId", a.optString("questionId")).put("spendTime", a.optLong("spendTime") / 1000));
                }
            }
        }
        int rate = questions == null || questions.length() == 0 ? 0 : right * 100 / questions.length();
        JSONObject result = new JSONObject().put("rightRate", rate).put("addIntegral", right).put("spendTime", time).put("questions", judged);
        store.record("livePractice", r.account(), r.param("lessonId") + "/" + r.param("courseSectionId"), result);
        return BackendServer.success().put("data", new JSONObject().put("rightRate", rate));
    }

    /** The kept hand-in of a daily exercise (rightRate -1 when none): its rate, time and each question with its answer. */
    private JSONObject practiceAnswer(Request r) throws JSONException {
        JSONObject kept = store.recorded("livePractice", r.account(), r.param("lessonId") + "/" + r.param("courseSectionId"));
        if (kept == null) {
            return BackendServer.success().put("data", new JSONObject().put("rightRate", -1));
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < kept.getJSONArray("questions").length(); i++) {
            JSONObject q = kept.getJSONArray("questions").getJSONObject(i);
            results.put(new JSONObject().put("questionId", q.optString("questionId")).put("isRight", "Y".equals(q.optString("isRight")) ? 1 : 0)
                    .put("spendTime", q.optLong("spendTime")));
        }
        return BackendServer.success().put("data", new JSONObject(kept.toString()).put("answerResult", results));
    }

    /** The gold jar: the coins the lesson gave (its "coins"), the pupil's coins, and the course's "coinRules". */
    private JSONObject coinInfo(Request r) throws JSONException {
        Store.Account pupil = r.account();
        for (JSONObject course : courses()) {
            JSONArray lessons = course.optJSONArray("lessons");
            for (int i = 0; lessons != null && i < lessons.length(); i++) {
                if (lessons.getJSONObject(i).optString("id").equals(r.param("lessonId")) && holds(pupil, course)) {
                    return BackendServer.success().put("data", new JSONObject()
                            .put("lesson", lessons.getJSONObject(i).optInt("coins")).put("total", pupil.coins)
                            .put("rules", course.optJSONArray("coinRules") == null ? new JSONArray() : course.get("coinRules")));
                }
            }
        }
        return BackendServer.failure("no such lesson");
    }

    /** The lessons of a class's course, with their lengths in minutes. */
    private JSONObject coursePlan(Request r) throws JSONException {
        for (JSONObject course : courses()) {
            JSONArray classes = course.optJSONArray("classes");
            for (int i = 0; classes != null && i < classes.length(); i++) {
                if (classes.getJSONObject(i).optString("classId").equals(r.param("classId"))) {
                    JSONArray plan = new JSONArray();
                    JSONArray lessons = course.optJSONArray("lessons");
                    for (int l = 0; lessons != null && l < lessons.length(); l++) {
                        JSONObject lesson = lessons.getJSONObject(l);
                        plan.put(new JSONObject().put("name", lesson.optString("name")).put("courseDuration",
                                (lesson.optLong("endTime") - lesson.optLong("startTime")) / 60 + "分钟"));
                    }
                    return BackendServer.success().put("data", new JSONObject().put("classList", plan));
                }
            }
        }
        return BackendServer.failure("no such class");
    }

    /**
     * An ability live course (section "abilityCourses": courseId, courseName, grade, type, classId, status, beginTime,
     * endTime, duration, payment, prize, seats, taken, classList, attended (the pupils who were in its live class),
     * reports, buyers): whether the pupil holds it and the seats left, whether the pupil studied it (was in the class or
     * watched its replay) and took its prize (gainStatus 0 nothing yet, 1 to take, 2 taken), and where its class is
     * (classStatus, as stage).
     */
    private JSONObject abilityCourse(Request r) throws JSONException {
        JSONObject course = abilityCourse(r.param("courseId"));
        if (course == null) {
            return BackendServer.failure("no such course");
        }
        JSONObject data = new JSONObject(course.toString());
        data.remove("buyers");
        data.remove("attended");
        data.remove("reports");
        boolean studied = studied(r.account(), course);
        return BackendServer.success().put("data", data.put("isBuy", holds(r.account(), course, "buyers") ? 1 : 0)
                .put("initBuyNum", course.optInt("taken")).put("isStudied", studied ? 1 : 0)
                .put("gainStatus", !studied ? 0 : prizeTaken(r.account(), course) ? 2 : 1).put("studyInfo", report(r.account(), course) == null ? 0 : 1)
                .put("remainderBuyNum", Math.max(0, course.optInt("seats") - course.optInt("taken"))).put("classStatus", stage(course)));
    }

    /** Where a course's class is by its beginTime and endTime (s): 1 to come, 2 under way, 3 over. */
    private static int stage(JSONObject course) {
        long now = System.currentTimeMillis() / 1000;
        return now < course.optLong("beginTime") ? 1 : now < course.optLong("endTime") ? 2 : 3;
    }

    private JSONObject abilityCourse(String courseId) {
        JSONArray all = store.list("abilityCourses");
        for (int i = 0; courseId != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("courseId").equals(courseId)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the pupil, holding the course, was in its live class (its "attended") or watched its replay (kept as "abilityClass"). */
    private boolean studied(Store.Account pupil, JSONObject course) {
        return holds(pupil, course, "buyers") && (holds(pupil, course, "attended")
                || store.recorded("abilityClass", pupil, course.optString("courseId")) != null);
    }

    private boolean prizeTaken(Store.Account pupil, JSONObject course) {
        return pupil != null && store.recorded("abilityPrize", pupil, course.optString("courseId")) != null;
    }

    /** The pupil's report of a course studied (its "reports": loginName, score, stars, rank, recommend, studyImg); null for none. */
    private JSONObject report(Store.Account pupil, JSONObject course) {
        JSONArray reports = course.optJSONArray("reports");
        for (int i = 0; studied(pupil, course) && reports != null && i < reports.length(); i++) {
            if (pupil.loginName.equals(reports.optJSONObject(i).optString("loginName"))) {
                return reports.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The ability live courses of a tab (type 1 to come, 2 under way, 3 over, by their beginTime and endTime) and grade
     * (0 for all), ten a page after fromCourseId ("0" for the first); each with its state for the pupil (status: 1 held,
     * 2 on sale; 4 held, 3 on sale, 5 studied with the prize to take, 6 taken; 8 held and missed, 7 not held, 9 and 10
     * as 5 and 6 once over).
     */
    private JSONObject abilityCourseList(Request r) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        int type = r.intParam("type", 1);
        JSONArray list = new JSONArray();
        JSONArray all = store.list("abilityCourses");
        boolean after = "0".equals(r.param("fromCourseId", "0"));
        for (int i = 0; i < all.length() && list.length() < r.intParam("pageSize", 10); i++) {
            JSONObject course = all.getJSONObject(i);
            int tab = stage(course);
            boolean shown = after && tab == type && (r.intParam("grade", 0) == 0 || r.param("grade").equals(course.optString("grade")));
            after = after || course.optString("courseId").equals(r.param("fromCourseId"));
            if (!shown) {
                continue;
            }
            boolean held = holds(r.account(), course, "buyers");
            int state = !held ? 0 : !studied(r.account(), course) ? 1 : prizeTaken(r.account(), course) ? 3 : 2;
            int[][] statuses = {{2, 1}, {3, 4, 5, 6}, {7, 8, 9, 10}};
            JSONObject payment = course.optJSONObject("payment") == null ? new JSONObject() : course.getJSONObject("payment");
            list.put(new JSONObject().put("courseId", course.optString("courseId")).put("classId", course.optString("classId"))
                    .put("courseName", course.optString("courseName")).put("status", String.valueOf(statuses[tab - 1][Math.min(state, tab == 1 ? 1 : 3)]))
                    .put("beginTime", String.valueOf(course.optLong("beginTime"))).put("endTime", String.valueOf(course.optLong("endTime")))
                    .put("remainderTime", Math.max(0, course.optLong("beginTime") - now))
                    .put("remainderNum", String.valueOf(Math.max(0, course.optInt("seats") - course.optInt("taken"))))
                    .put("joinNum", String.valueOf(course.optInt("taken"))).put("originPrice", payment.optString("originPrice"))
                    .put("discountPrice", payment.optString("discountPrice")).put("subTitle", course.optString("subTitle"))
                    .put("tagUrl", course.optString("tagUrl"))
                    .put("secondSummary", course.optString("secondSummary")).put("courseLogo", course.optString("courseLogo"))
                    .put("classNum", String.valueOf(course.optJSONArray("classList") == null ? 1 : course.getJSONArray("classList").length()))
                    .put("prize", course.optJSONArray("prize") == null ? new JSONArray() : course.get("prize")));
        }
        return BackendServer.success().put("data", list);
    }

    /** The pupil watched a held course's replay to its end: the course is studied. */
    private JSONObject finishClass(Request r) throws JSONException {
        JSONObject course = abilityCourse(r.param("courseId"));
        if (course == null || !holds(r.account(), course, "buyers")) {
            return BackendServer.failure(course == null ? "no such course" : "course not held");
        }
        store.record("abilityClass", r.account(), course.optString("courseId"), new JSONObject().put("classId", r.param("classId", "")));
        return BackendServer.success();
    }

    /**
     * The prizes of a course that the pupil studied (its "prize": prizeType, prizeName, prizeValue, type, ...), taken once; coins
     * go to the pupil, crystals (type abilityChance) to the pupil's ability training (kept as "abilityCrystals" won).
     */
    private JSONObject abilityPrize(Request r) throws JSONException {
        JSONObject course = abilityCourse(r.param("courseId"));
        if (course == null || !studied(r.account(), course) || prizeTaken(r.account(), course)) {
            return BackendServer.failure(course == null ? "no such course" : "no prize to take");
        }
        JSONArray prizes = course.optJSONArray("prize") == null ? new JSONArray() : course.getJSONArray("prize");
        store.record("abilityPrize", r.account(), course.optString("courseId"), new JSONObject().put("count", prizes.length()));
        for (int i = 0; i < prizes.length(); i++) {
            r.account().coins += "coin".equals(prizes.getJSONObject(i).optString("type")) ? prizes.getJSONObject(i).optInt("prizeValue") : 0;
            if ("abilityChance".equals(prizes.getJSONObject(i).optString("type"))) {
                JSONObject won = store.recorded("abilityCrystals", r.account(), "won");
                store.record("abilityCrystals", r.account(), "won", new JSONObject()
                        .put("count", (won == null ? 0 : won.optInt("count")) + prizes.getJSONObject(i).optInt("prizeValue")));
            }
        }
        return BackendServer.success().put("data", prizes);
    }

    /** The pupil's report of a course studied, with the prizes taken; noStudyInfo 1 when there is none. */
    private JSONObject studyReport(Request r) throws JSONException {
        JSONObject course = abilityCourse(r.param("courseId"));
        JSONObject report = course == null ? null : report(r.account(), course);
        if (report == null) {
            return BackendServer.success().put("data", new JSONObject().put("noStudyInfo", 1));
        }
        JSONObject taken = store.recorded("abilityPrize", r.account(), course.optString("courseId"));
        return BackendServer.success().put("data", new JSONObject().put("noStudyInfo", 0).put("score", report.optString("score"))
                .put("stars", report.optInt("stars")).put("rank", report.optString("rank")).put("recommend", report.optString("recommend"))
                .put("prize", taken == null ? 0 : taken.optInt("count"))
                .put("studyImg", report.optJSONArray("studyImg") == null ? new JSONArray() : report.get("studyImg")));
    }

    /**
     * The ability training's home (section "ability": groups [{sectionName, sectionIconUrl, sectionList: cards {abilityId,
     * name, desc, pic, total, levelTotal, type}}], chance (the crystals a pupil has), course (the recommended live
     * course)): each card with the pupil's progress as kept under "ability" (current, level; none before a play), the
     * ability value the sum of what the rounds added (a card's levels of its total and its current value), the crystals
     * left (crystals()), the first card the least trained recommended, and the pupil's VIP days (section "abilityVip" members).
     */
    private JSONObject abilityHome(Request r) throws JSONException {
        Store.Account pupil = r.account();
        if (pupil == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject input = store.object("ability");
        JSONArray groups = new JSONArray(input.optJSONArray("groups") == null ? "[]" : input.getJSONArray("groups").toString());
        JSONObject recommend = null;
        int ability = 0;
        for (int g = 0; g < groups.length(); g++) {
            JSONArray cards = groups.getJSONObject(g).optJSONArray("sectionList");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                JSONObject played = store.recorded("ability", pupil, card.optString("abilityId"));
                card.put("current", played == null ? 0 : played.optInt("current")).put("level", played == null ? 0 : played.optInt("level"));
                ability += card.optInt("level") * card.optInt("total") + card.optInt("current");
                recommend = recommend == null || card.optInt("level") < recommend.optInt("level") ? card : recommend;
            }
        }
        int days = PaidHandler.abilityDays(store, pupil);
        int chance = crystals(store, pupil);
        JSONObject data = new JSONObject().put("ability", groups).put("recommend", recommend == null ? new JSONObject() : recommend)
                .put("user", new JSONObject().put("ability", ability).put("chance", chance)
                        .put("isAbilityVip", days > 0 ? 1 : 0).put("availableDay", days));
        return BackendServer.success().put("data", input.has("course") ? data.put("recommendCourse", input.get("course")) : data);
    }

    /** The pupil's crystals left: the input's chance and those won as course prizes, less those the rounds spent ("abilityCrystals"). */
    static int crystals(Store store, Store.Account pupil) {
        JSONObject won = store.recorded("abilityCrystals", pupil, "won");
        JSONObject spent = store.recorded("abilityCrystals", pupil, "spent");
        return Math.max(0, store.object("ability").optInt("chance") + (won == null ? 0 : won.optInt("count"))
                - (spent == null ? 0 : spent.optInt("count")));
    }

    /** A held course's home: its lessons, and the next one to come (else the last). */
    private JSONObject taskInfo(Request r) throws JSONException {
        JSONObject course = course(r.param("courseId"));
        if (course == null || !holds(r.account(), course)) {
            return BackendServer.failure("course not held");
        }
        JSONArray lessons = course.optJSONArray("lessons") == null ? new JSONArray() : course.getJSONArray("lessons");
        JSONArray ids = new JSONArray();
        JSONArray images = new JSONArray();
        int next = 0;
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            ids.put(lesson.optInt("id"));
            images.put(lesson.optString("img"));
            next = next == 0 && (lesson.optLong("endTime") * 1000 > System.currentTimeMillis() || i == lessons.length() - 1)
                    ? lesson.optInt("id") : next;
        }
        JSONObject firstClass = course.optJSONArray("classes") == null ? new JSONObject()
                : course.getJSONArray("classes").optJSONObject(0);
        return BackendServer.success().put("data", new JSONObject().put("courseId", course.optInt("courseId"))
                .put("type", course.optInt("courseType", 1)).put("courseName", course.optString("courseName"))
                .put("lessonsCount", lessons.length()).put("lessonsIds", ids).put("imgs", images)
                .put("classId", firstClass.optString("classId")).put("teacherNickname", course.optString("teacherNickname"))
                .put("lessonId", next).put("alerts", new JSONObject()));
    }

    /**
     * A lesson, its state from its times (1 to come, 2 live, 4 over), and its photo homework when it has one
     * ("homework": true).
     */
    private JSONObject lessonInfo(Request r) throws JSONException {
        for (JSONObject course : courses()) {
            JSONArray lessons = course.optJSONArray("lessons");
            for (int i = 0; lessons != null && i < lessons.length(); i++) {
                JSONObject lesson = new JSONObject(lessons.getJSONObject(i).toString());
                if (lesson.optString("id").equals(r.param("lessonId")) && holds(r.account(), course)) {
                    long now = System.currentTimeMillis() / 1000;
                    lesson.put("status", now < lesson.optLong("startTime") ? 1 : now < lesson.optLong("endTime") ? 2 : 4);
                    if (!lesson.has("teacherNickname")) {
                        lesson.put("teacherNickname", course.optString("teacherNickname"));
                    }
                    // its knowledge points: done once handed in, with the best stars (kept as "liveKnow")
                    for (int k = 0; lesson.optJSONArray("knows") != null && k < lesson.getJSONArray("knows").length(); k++) {
                        JSONObject know = lesson.getJSONArray("knows").getJSONObject(k);
                        JSONObject kept = store.recorded("liveKnow", r.account(), lesson.optString("id") + "/" + know.optString("id"));
                        know.put("isDone", kept == null ? 0 : 1).put("star", kept == null ? 0 : kept.optInt("star"));
                    }
                    JSONObject data = new JSONObject().put("lesson", lesson);
                    if (lesson.optBoolean("homework")) {
                        // the photo homework: open once the lesson is over, done once handed in, marked when the teacher did
                        boolean done = store.recorded("livePhotos", r.account(), lesson.optString("id")) != null;
                        JSONObject mark = done ? mark(r.account(), lesson) : null;
                        data.put("general", new JSONObject().put("isShow", 1).put("isLock", lesson.optInt("status") == 4 ? 0 : 1)
                                .put("isDone", done ? 1 : 0).put("isMarking", mark != null ? 1 : 0)
                                .put("star", mark == null ? 0 : mark.optInt("star")));
                    }
                    lesson.remove("marks");
                    return BackendServer.success().put("data", data);
                }
            }
        }
        return BackendServer.failure("no such lesson");
    }

    /**
     * A lesson with its daily exercises (the lesson's "exercises" [{courseSectionId, subExercise [{courseSectionId,
     * questionNum}]}], one a day): each opens once the lesson is over, and is locked before.
     */
    private JSONObject exerciseLesson(Request r) throws JSONException {
        JSONObject answer = lessonInfo(r);
        JSONObject data = answer.optJSONObject("data");
        if (data == null) {
            return answer;
        }
        JSONObject lesson = data.getJSONObject("lesson");
        int status = lesson.optInt("status") == 4 ? 2 : 1;
        JSONArray days = new JSONArray();
        JSONArray exercises = lesson.optJSONArray("exercises");
        for (int i = 0; exercises != null && i < exercises.length(); i++) {
            JSONObject day = new JSONObject(exercises.getJSONObject(i).toString());
            JSONArray levels = levels(day);
            for (int l = 0; l < levels.length(); l++) {
                JSONObject kept = store.recorded("livePractice", r.account(), r.param("lessonId") + "/" + levels.getJSONObject(l).optString("courseSectionId"));
                levels.getJSONObject(l).put("status", kept == null ? status : 3).put("rightRate", kept == null ? 0 : kept.optInt("rightRate")).remove("questions");
            }
            days.put(day);
        }
        lesson.remove("exercises");
        return answer.put("data", data.put("dailyExercise", days));
    }

    /**
     * The photos handed in for a lesson (params: the class, type: the lesson), with the teacher's mark when
     * the lesson's "marks" hold one for the pupil (loginName, star, generalScore, accuracyScore, stepScore,
     * cleanScore, remark).
     */
    private JSONObject photoResult(Request r) throws JSONException {
        JSONObject handedIn = r.account() == null ? null : store.recorded("livePhotos", r.account(), r.param("type", ""));
        for (JSONObject course : courses()) {
            JSONArray lessons = course.optJSONArray("lessons");
            for (int i = 0; handedIn != null && lessons != null && i < lessons.length(); i++) {
                JSONObject lesson = lessons.getJSONObject(i);
                if (lesson.optString("id").equals(r.param("type"))) {
                    JSONObject mark = mark(r.account(), lesson);
                    JSONObject data = new JSONObject(mark == null ? "{}" : mark.toString()).put("status", mark == null ? 0 : 1)
                            .put("imgList", handedIn.get("imgList")).put("courseId", course.optString("courseId"))
                            .put("teacherName", course.optString("teacherNickname")).put("isRenew", 0);
                    data.remove("loginName");
                    return BackendServer.success().put("data", data);
                }
            }
        }
        return BackendServer.failure("nothing handed in");
    }

    private static JSONObject mark(Store.Account pupil, JSONObject lesson) {
        JSONArray marks = lesson.optJSONArray("marks");
        for (int i = 0; marks != null && i < marks.length(); i++) {
            if (marks.optJSONObject(i).optString("loginName").equals(pupil.loginName)) {
                return marks.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject courseList(Request r) throws JSONException {
        Store.Account pupil = r.account();
        int grade = grade(r, "getInt");
        JSONArray courses = new JSONArray();
        boolean allHeld = true;
        for (JSONObject course : courses()) {
            if (course.optInt("grade") == grade) {
                courses.put(item(course));
                allHeld &= holds(pupil, course);
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("grade", grade)
                .put("isAllBuy", courses.length() > 0 && allHeld ? "1" : "0").put("courseList", courses)
                .put("bannerList", new JSONArray()));
    }

    /** The grade asked for, or the pupil's own when none (0) is. */
    private static int grade(Request r, String name) {
        return r.intParam(name, 0) > 0 ? r.intParam(name, 0) : r.account() == null ? 1 : r.account().grade;
    }

    private JSONArray packets(int grade) {
        JSONArray packets = new JSONArray();
        JSONArray all = store.list("redPackets");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("grade") == grade) {
                packets.put(all.optJSONObject(i));
            }
        }
        return packets;
    }

    private JSONObject courseDetail(Request r) throws JSONException {
        JSONObject course = course(r.param("courseId"));
        if (course == null) {
            return BackendServer.failure("no such course");
        }
        JSONObject data = item(course).put("isBuy", holds(r.account(), course) ? 1 : 0)
                .put("sellOut", free(course) == 0 ? 1 : 0)
                .put("classList", course.optJSONArray("lessons") == null ? new JSONArray() : course.getJSONArray("lessons"));
        for (String list : new String[]{"teacherList", "courseDescImgList", "joinHeadImg", "service"}) {
            data.put(list, course.optJSONArray(list) == null ? new JSONArray() : course.getJSONArray(list));
        }
        return BackendServer.success().put("data", data);
    }

    /** The course's products (by productId) with the days and times of the classes that have a free seat. */
    private JSONObject saleSchedule(Request r) throws JSONException {
        JSONObject course = course(r.param("courseId"));
        if (course == null) {
            return BackendServer.failure("no such course");
        }
        Map<String, JSONObject> products = new LinkedHashMap<>();
        Map<String, JSONObject> days = new LinkedHashMap<>();
        Map<String, JSONObject> times = new LinkedHashMap<>();
        JSONArray classes = course.optJSONArray("classes");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            if (c.optInt("seats") <= c.optInt("taken")) {
                continue;
            }
            JSONObject product = products.get(c.optString("productId"));
            if (product == null) {
                product = new JSONObject().put("productId", c.optString("productId")).put("type", c.optInt("type"))
                        .put("name", c.optString("name", course.optString("courseName")))
                        .put("title", c.optString("name", course.optString("courseName")))
                        .put("desc", course.optString("desc")).put("joinNum", String.valueOf(joined(course, c.optString("productId"))))
                        .put("dayList", new JSONArray());
                products.put(c.optString("productId"), product);
            }
            JSONObject day = null;
            JSONArray productDays = product.getJSONArray("dayList");
            for (int d = 0; d < productDays.length(); d++) {
                day = c.optString("dayKey").equals(productDays.getJSONObject(d).optString("dayKey")) ? productDays.getJSONObject(d) : day;
            }
            if (day == null) {
                day = new JSONObject().put("dayKey", c.optString("dayKey")).put("day", c.optString("day"))
                        .put("timeList", new JSONArray());
                productDays.put(day);
            }
            day.getJSONArray("timeList").put(new JSONObject().put("classId", c.optString("classId"))
                    .put("timeKey", c.optString("timeKey")).put("time", c.optString("time"))
                    .put("price", String.valueOf(price(c, 0))).put("originPrice", c.optInt("originPrice"))
                    .put("timeLimitDiscount", c.optInt("timeLimitDiscount")).put("jointDiscount", c.optInt("jointDiscount"))
                    .put("totalClass", c.optString("totalClass")).put("classDateTxt", c.optString("classDateTxt")));
            days.put(c.optString("dayKey"), new JSONObject().put("dayKey", c.optString("dayKey")).put("day", c.optString("day")));
            times.put(c.optString("timeKey"), new JSONObject().put("timeKey", c.optString("timeKey")).put("time", c.optString("time")));
        }
        return BackendServer.success().put("data", new JSONObject().put("sellOut", products.isEmpty() ? 1 : 0)
                .put("onClassTime", course.optString("onClassTime")).put("productList", new JSONArray(products.values()))
                .put("dayList", new JSONArray(days.values())).put("timeList", new JSONArray(times.values())));
    }

    /** A class as the order page shows it, its price less the pupil's red packet when that is below the price. */
    private JSONObject classDetails(Request r) throws JSONException {
        JSONObject course = null;
        JSONObject c = null;
        for (JSONObject each : courses()) {
            JSONArray classes = each.optJSONArray("classes");
            for (int i = 0; classes != null && i < classes.length(); i++) {
                if (classes.getJSONObject(i).optString("classId").equals(r.param("classId"))) {
                    course = each;
                    c = classes.getJSONObject(i);
                }
            }
        }
        if (c == null) {
            return BackendServer.failure("no such class");
        }
        int coupon = coupon(r.account(), course, price(c, 0));
        return BackendServer.success().put("data", new JSONObject().put("classId", c.optString("classId"))
                .put("courseName", course.optString("courseName")).put("productId", c.optString("productId"))
                .put("courseTime", c.optString("day") + " " + c.optString("time"))
                .put("lessonCount", c.optString("totalClass")).put("courseSections", "节课")
                .put("isOnlyNeedMobile", c.optInt("isOnlyNeedMobile")).put("totalClass", c.optInt("totalClass"))
                .put("originPrice", c.optInt("originPrice")).put("timeLimitDiscount", c.optInt("timeLimitDiscount"))
                .put("jointDiscount", c.optInt("jointDiscount")).put("numberDiscount", coupon)
                .put("price", String.valueOf(price(c, coupon))));
    }

    /** Keeps the pupil's address (name, mobile, province, city, distinct, address) as sent. */
    private JSONObject saveAddress(Request r) throws JSONException {
        if (r.account() == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject address = address(r.account());
        for (String field : new String[]{"name", "mobile", "province", "city", "distinct", "address"}) {
            if (r.param(field) != null) {
                address.put(field, r.param(field));
            }
        }
        return BackendServer.success();
    }

    private JSONObject submitOrder(Request r) throws JSONException {
        Store.Account pupil = r.account();
        if (pupil == null) {
            return BackendServer.failure("not logged in");
        }
        saveAddress(r);
        store.record("liveOrder", pupil, r.param("classId", ""), new JSONObject()
                .put("classId", r.param("classId", "")).put("mobile", r.param("mobile", "")).put("paid", false));
        return BackendServer.success();
    }

    /** An order may go to payment while its class has a seat and the pupil doesn't hold the course (10002). */
    private JSONObject orderCheck(Request r) throws JSONException {
        for (JSONObject course : courses()) {
            JSONArray classes = course.optJSONArray("classes");
            for (int i = 0; classes != null && i < classes.length(); i++) {
                JSONObject c = classes.getJSONObject(i);
                if (c.optString("classId").equals(r.param("classId"))) {
                    if (holds(r.account(), course)) {
                        return BackendServer.failure("already bought").put("errorCode", "10002");
                    }
                    return c.optInt("seats") > c.optInt("taken") ? BackendServer.success()
                            : BackendServer.failure("本期课程报名已满");
                }
            }
        }
        return BackendServer.failure("no such class");
    }

    private JSONObject myCourses(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONArray running = new JSONArray();
        JSONArray finished = new JSONArray();
        for (JSONObject course : courses()) {
            if (holds(pupil, course)) {
                JSONObject item = item(course).put("classId", course.optJSONArray("classes") == null ? ""
                        : course.getJSONArray("classes").getJSONObject(0).optString("classId"));
                (course.optBoolean("finished") ? finished : running).put(item);
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("grade", pupil == null ? 0 : pupil.grade)
                .put("newCourseList", running).put("finishedCourseList", finished));
    }

    private JSONObject address(Store.Account pupil) throws JSONException {
        String key = pupil == null ? "" : pupil.userId;
        if (!addresses.containsKey(key)) {
            addresses.put(key, new JSONObject().put("name", "").put("mobile", pupil == null ? "" : pupil.loginName)
                    .put("province", "").put("city", "").put("distinct", "").put("address", ""));
        }
        return addresses.get(key);
    }

    /** The fields of a course that the lists read. */
    private JSONObject item(JSONObject course) throws JSONException {
        JSONObject item = new JSONObject(course.toString());
        item.remove("classes");
        item.remove("pupils");
        item.put("courseType", course.optInt("courseType", 1)).put("joinNum", String.valueOf(joined(course, null)));
        return item;
    }

    private static int price(JSONObject c, int coupon) {
        return c.optInt("originPrice") - c.optInt("timeLimitDiscount") - c.optInt("jointDiscount") - coupon;
    }

    /** The discount of the pupil's red packet for the course, when it is below the price; else none. */
    private int coupon(Store.Account pupil, JSONObject course, int price) {
        JSONArray packets = packets(pupil == null ? 0 : pupil.grade);
        for (int i = 0; i < packets.length(); i++) {
            JSONObject packet = packets.optJSONObject(i);
            int discount = packet.optInt("numberDiscount");
            if (packet.optString("courseId").equals(course.optString("courseId")) && discount < price) {
                return discount;
            }
        }
        return 0;
    }

    /** The seats taken in the course's classes, or in those of one of its products (productId; null for all). */
    private static int joined(JSONObject course, String productId) {
        int taken = 0;
        JSONArray classes = course.optJSONArray("classes");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            if (productId == null || productId.equals(classes.optJSONObject(i).optString("productId"))) {
                taken += classes.optJSONObject(i).optInt("taken");
            }
        }
        return taken;
    }

    private static int free(JSONObject course) {
        int free = 0;
        JSONArray classes = course.optJSONArray("classes");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            free += Math.max(0, classes.optJSONObject(i).optInt("seats") - classes.optJSONObject(i).optInt("taken"));
        }
        return free;
    }

    /** Whether the pupil holds the course: the input names the pupils who do (nothing bought here is paid). */
    private static boolean holds(Store.Account pupil, JSONObject course) {
        return holds(pupil, course, "pupils");
    }

    private static boolean holds(Store.Account pupil, JSONObject course, String list) {
        JSONArray pupils = course.optJSONArray(list);
        for (int i = 0; pupil != null && pupils != null && i < pupils.length(); i++) {
            if (pupil.loginName.equals(pupils.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject course(String courseId) {
        for (JSONObject course : courses()) {
            if (course.optString("courseId").equals(courseId)) {
                return course;
            }
        }
        return null;
    }

    private java.util.List<JSONObject> courses() {
        java.util.List<JSONObject> courses = new java.util.ArrayList<>();
        JSONArray all = store.list("liveCourses");
        for (int i = 0; i < all.length(); i++) {
            courses.add(all.optJSONObject(i));
        }
        return courses;
    }
}
