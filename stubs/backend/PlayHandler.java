package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the backend stand-in: the requests of the web question players that no other part's pages make:
 * the ability training's rounds, the GMC missions, the pages of the cards spent on a question and the handwriting guide's
 * check. Input: the cards of section "ability" (as LiveHandler reads
 * them) and the missions of section "gmcMissions" (as PaidHandler reads them), each with its "questions" (as
 * homework's). A hand-in is judged against the questions' rightAnswer and kept: as "ability" (the card's current and
 * level), which the ability home reads, and as "gmc" (a mission's best stars). The maths maps' sections (section "maps",
 * a level's "sections" [{sectionID, sectionName, questions}]): a play costs 5 power, a section is passed with every
 * answer right and kept as "blockade2" (its time), which GamesHandler's map and level read.
 */
public class PlayHandler {
    private final Store store;

    PlayHandler(BackendServer server) {
        this.store = server.store();
        server.on("/play/ability-questions", r -> card(r.param("abilityId")) == null ? BackendServer.failure("no such card")
                : questions(r.param("abilityId"), card(r.param("abilityId"))));
        server.on("/play/ability-submit", this::abilitySubmit);
        server.on("/play/sony-mission", this::mission);
        server.on("/play/gmc-submit", this::missionSubmit);
        server.on("/play/grade-level", this::mathsSection);
        server.on("/play/sas-submit", this::mathsSubmit);
        server.on("/play/exchange-card", this::exchangeCard);
        server.on("/student/game/use-prop", this::useCard);
        // the live-class contest is handed in on the graded reading test's path (built before, by the reading
        // handler): a list of answers is the contest's, other hand-ins go on to that route
        BackendServer.Route test = server.route("/zhibo/course/post-test-submit");
        server.on("/zhibo/course/post-test-submit", r -> r.json.optJSONArray("answerList") != null ? LiveHandler.submitContest(store, r)
                : test == null ? null : test.answer(r));
        server.page("/playnative/living-contest-result", this::contestResult);
        server.page("/page/QuestionDetailAnalyze.html", r -> cardPage(r, "1"));
        server.page("/page/QuestionDetail.html", r -> cardPage(r, "2"));
        server.on("/homework/handwrite-check", this::handwriteCheck);
    }

    /**
     * The page that a card spent on a maths map question opens (questionID): a tip card (1) its "analysis", an answer card
     * (2) its right answer; none before the pupil spent that card on it.
     */
    private String cardPage(Request r, String type) throws JSONException {
        Store.Account pupil = r.account();
        String id = r.param("questionID", "");
        JSONObject used = pupil == null ? null : store.recorded("cardUsed", pupil, id);
        JSONObject question = null;
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONArray levels = maps.getJSONObject(i).optJSONArray("levels");
            for (int k = 0; levels != null && k < levels.length(); k++) {
                JSONArray sections = levels.getJSONObject(k).optJSONArray("sections");
                for (int n = 0; sections != null && n < sections.length(); n++) {
                    JSONArray questions = sections.getJSONObject(n).optJSONArray("questions");
                    for (int q = 0; questions != null && q < questions.length(); q++) {
                        question = questions.getJSONObject(q).optString("questionID").equals(id) ? questions.getJSONObject(q) : question;
                    }
                }
            }
        }
        if (question == null || used == null || used.optInt(type) == 0) {
            return null;
        }
        String text = question.optString("analysis");
        if ("2".equals(type)) {
            String right = question.optString("rightAnswer");
            JSONArray blanks = right.startsWith("[") ? new JSONArray(right) : new JSONArray().put(new JSONObject().put("content", right));
            text = "";
            for (int i = 0; i < blanks.length(); i++) {
                text += (i > 0 ? " " : "") + blanks.getJSONObject(i).optString("content", blanks.getJSONObject(i).optString("choice"));
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ("1".equals(type) ? "解析" : "答案") + "</title></head><body>"
                + "<p>" + question.optString("question") + "</p><p>" + text + "</p></body></html>";
    }

    /** The handwriting guide finished: passed (its reward) the first time the pupil finishes it, kept as "handwriteGuide". */
    private JSONObject handwriteCheck(Request r) throws JSONException {
        Store.Account pupil = r.account();
        if (pupil == null) {
            return BackendServer.failure("not logged in");
        }
        boolean first = store.recorded("handwriteGuide", pupil, "done") == null;
        store.record("handwriteGuide", pupil, "done", new JSONObject());
        return BackendServer.success().put("isSuccessful", first ? 1 : 0);
    }

    /** The page of a live contest's result (testId: the grade, "-", the pupil's user id): the rate of the pupil's hand-in. */
    private String contestResult(Request r) {
        String[] test = r.param("testId", "").split("-", 2);
        Store.Account pupil = test.length < 2 ? null : store.byUserId(test[1]);
        JSONObject kept = pupil == null ? null : store.recorded("liveContest", pupil, test[0]);
        return kept == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>竞赛结果</title></head><body>"
                + "<h1>竞赛结果</h1><p>正确率 " + kept.optInt("rightRate") + "%</p></body></html>";
    }

    /** A question set as the players read it: data {homeworkId, matchTime, questionList}. */
    private static JSONObject questions(String id, JSONObject holder) throws JSONException {
        return BackendServer.success().put("data", new JSONObject().put("homeworkId", id).put("matchTime", holder.optInt("matchTime"))
                .put("questionList", holder.optJSONArray("questions") == null ? new JSONArray() : holder.getJSONArray("questions")));
    }

    /**
     * The right answers among those sent (list [{questionId or questionID, answer, spendTime}]) and the time spent (ms). An
     * answer of the web page is its blanks' values joined by "|", judged as those blanks.
     */
    static int[] mark(JSONArray questions, JSONArray sent) throws JSONException {
        int right = 0;
        int time = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            time += a.optInt("spendTime");
            for (int q = 0; questions != null && q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                if (question.optString("questionID").equals(a.optString("questionId", a.optString("questionID")))
                        && judge(question.optString("rightAnswer"), a.optString("answer"))) {
                    right++;
                }
            }
        }
        return new int[]{right, time};
    }

    /** Whether the answer given (as a web page or a native player sends it) is the right answer. */
    static boolean judge(String right, String given) throws JSONException {
        JSONArray blanks = new JSONArray();
        String[] values = given.split("\\|");
        for (int i = 0; i < values.length; i++) {
            blanks.put(new JSONObject().put("blank_id", i + 1).put("content", values[i]));
        }
        return HomeworkHandler.sameAnswer(right, given) || HomeworkHandler.sameAnswer(right, blanks.toString());
    }

    /** The cards of section "ability", all groups in order. */
    private JSONArray cards() {
        JSONArray cards = new JSONArray();
        JSONArray groups = store.object("ability").optJSONArray("groups");
        for (int g = 0; groups != null && g < groups.length(); g++) {
            JSONArray list = groups.optJSONObject(g).optJSONArray("sectionList");
            for (int i = 0; list != null && i < list.length(); i++) {
                cards.put(list.optJSONObject(i));
            }
        }
        return cards;
    }

    private JSONObject card(String abilityId) {
        JSONArray cards = cards();
        for (int i = 0; i < cards.length(); i++) {
            if (cards.optJSONObject(i).optString("abilityId").equals(abilityId)) {
                return cards.optJSONObject(i);
            }
        }
        return null;
    }

    /** A card with the pupil's progress (current, level) as kept under "ability". */
    private JSONObject progress(Store.Account pupil, JSONObject card) throws JSONException {
        JSONObject played = store.recorded("ability", pupil, card.optString("abilityId"));
        JSONObject shown = new JSONObject(card.toString()).put("current", played == null ? 0 : played.optInt("current"))
                .put("level", played == null ? 0 : played.optInt("level"));
        shown.remove("questions");
        return shown;
    }

    /**
     * A round handed in: it spends one of the pupil's crystals (LiveHandler.crystals; none left, no round). 60 %
     * right or more succeeds and adds the right answers to the card's current value, which fills a level at the card's
     * total (up to levelTotal levels); the next card is the least trained one.
     */
    private JSONObject abilitySubmit(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject card = card(r.param("homeworkID"));
        if (pupil == null || card == null) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no such card");
        }
        if (LiveHandler.crystals(store, pupil) == 0) {
            return BackendServer.failure("no crystal left");
        }
        JSONObject spent = store.recorded("abilityCrystals", pupil, "spent");
        store.record("abilityCrystals", pupil, "spent", new JSONObject().put("count", (spent == null ? 0 : spent.optInt("count")) + 1));
        JSONArray questions = card.optJSONArray("questions");
        int[] mark = mark(questions, r.json.optJSONArray("list"));
        int rate = questions == null || questions.length() == 0 ? 0 : mark[0] * 100 / questions.length();
        boolean success = rate >= 60;
        JSONObject current = progress(pupil, card);
        int value = current.optInt("current") + (success ? mark[0] : 0);
        int level = current.optInt("level");
        boolean levelUp = false;
        while (card.optInt("total") > 0 && value >= card.optInt("total") && level < card.optInt("levelTotal")) {
            value -= card.optInt("total");
            level++;
            levelUp = true;
        }
        store.record("ability", pupil, card.optString("abilityId"), new JSONObject().put("current", value).put("level", level)
                .put("rightRate", rate));
        JSONObject next = null;
        JSONArray cards = cards();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject one = progress(pupil, cards.getJSONObject(i));
            next = next == null || one.optInt("level") < next.optInt("level") ? one : next;
        }
        return BackendServer.success().put("data", new JSONObject().put("success", success ? 1 : 0).put("rightRate", rate)
                .put("spendTime", mark[1]).put("abilityIncrease", success ? mark[0] : 0).put("isLevelUp", levelUp ? 1 : 0)
                .put("isAbilityVip", PaidHandler.abilityDays(store, pupil) > 0 ? 1 : 0)
                .put("currentAbilityCard", progress(pupil, card)).put("nextAbilityCard", next));
    }

    private JSONObject mission(String sectionId) {
        JSONArray missions = store.list("gmcMissions");
        for (int i = 0; i < missions.length(); i++) {
            if (missions.optJSONObject(i).optString("section_id").equals(sectionId)) {
                return missions.optJSONObject(i);
            }
        }
        return null;
    }

    /** A mission's questions; entering it costs 10 power (the mission page lets it open with that much). */
    private JSONObject mission(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject mission = mission(r.param("mSectionId"));
        if (pupil == null || mission == null || GamesHandler.power(store, pupil) < 10) {
            return BackendServer.failure(pupil == null ? "not logged in" : mission == null ? "no such mission" : "not enough power");
        }
        pupil.power -= 10;
        JSONObject answer = questions(mission.optString("section_id"), mission);
        answer.getJSONObject("data").put("manualValue", pupil.power);
        return answer;
    }

    /**
     * A mission handed in: a star a right answer (3 at most), won with one; each right answer is a point. The best stars are
     * kept as "gmc".
     */
    private JSONObject missionSubmit(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject mission = mission(r.param("homeworkID"));
        if (pupil == null || mission == null) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no such mission");
        }
        int[] mark = mark(mission.optJSONArray("questions"), r.json.optJSONArray("list"));
        int stars = Math.min(3, mark[0]);
        JSONObject best = store.recorded("gmc", pupil, mission.optString("section_id"));
        if (best == null || best.optInt("stars") < stars) {
            store.record("gmc", pupil, mission.optString("section_id"), new JSONObject().put("stars", stars));
        }
        pupil.points += mark[0];
        return BackendServer.success().put("pass", stars > 0 ? "Y" : "N").put("stars", stars).put("spendTime", mark[1] / 1000)
                .put("regularIntegral", mark[0]).put("userIntegral", pupil.points).put("gradeID", pupil.grade)
                .put("allStarsPassed", best != null && best.optInt("stars") == 3 ? 1 : 0);
    }

    /** The maths map level that holds the section of that id, from the levels of section "maps"; null when none. */
    private JSONObject mathsLevel(String sectionId) {
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONArray levels = maps.optJSONObject(i).optJSONArray("levels");
            for (int k = 0; levels != null && k < levels.length(); k++) {
                JSONArray sections = levels.optJSONObject(k).optJSONArray("sections");
                for (int n = 0; sections != null && n < sections.length(); n++) {
                    if (sections.optJSONObject(n).optString("sectionID").equals(sectionId)) {
                        return levels.optJSONObject(k);
                    }
                }
            }
        }
        return null;
    }

    /** The maths map section of that id; null when none. */
    private JSONObject mathsSection(String sectionId) {
        JSONObject level = mathsLevel(sectionId);
        JSONArray sections = level == null ? null : level.optJSONArray("sections");
        for (int n = 0; sections != null && n < sections.length(); n++) {
            if (sections.optJSONObject(n).optString("sectionID").equals(sectionId)) {
                return sections.optJSONObject(n);
            }
        }
        return null;
    }

    /**
     * A maths map section's questions, each with the cards used on it, and the pupil's coins and cards; its play costs 5
     * power.
     */
    private JSONObject mathsSection(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject section = mathsSection(r.param("mSectionId", ""));
        if (pupil == null || section == null || GamesHandler.power(store, pupil) < 5) {
            return BackendServer.failure(pupil == null ? "not logged in" : section == null ? "no such section" : "not enough power");
        }
        pupil.power -= 5;
        JSONObject answer = questions(section.getString("sectionID"), section).put("sectionID", section.getString("sectionID"));
        JSONArray list = new JSONArray();
        JSONArray questions = answer.getJSONObject("data").getJSONArray("questionList");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject used = store.recorded("cardUsed", pupil, questions.getJSONObject(i).optString("questionID"));
            list.put(new JSONObject(questions.getJSONObject(i).toString())
                    .put("isUseTipCard", used == null ? 0 : used.optInt("1")).put("isUseAnswerCard", used == null ? 0 : used.optInt("2")));
        }
        JSONObject cards = cards(pupil);
        answer.getJSONObject("data").put("questionList", list);
        return answer.put("coin", pupil.coins).put("tipCardNum", cards.optInt("1")).put("answerCardNum", cards.optInt("2"));
    }

    /** The pupil's cards by kind: "1" tip cards, "2" answer cards. */
    private JSONObject cards(Store.Account pupil) {
        JSONObject cards = store.recorded("cards", pupil, "held");
        return cards == null ? new JSONObject() : cards;
    }

    /**
     * A card bought with the pupil's coins (id 1 a tip card, 2 an answer card) at its price in section "cardPrices"
     * {tip, answer}; too few coins answers error 20051.
     */
    private JSONObject exchangeCard(Request r) throws JSONException {
        Store.Account pupil = r.account();
        String id = r.param("id", "");
        JSONObject prices = store.object("cardPrices");
        String kind = "1".equals(id) ? "tip" : "2".equals(id) ? "answer" : "";
        if (pupil == null || !prices.has(kind)) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no such card");
        }
        if (pupil.coins < prices.getInt(kind)) {
            return BackendServer.failure("not enough coins").put("errorCode", "20051");
        }
        pupil.coins -= prices.getInt(kind);
        JSONObject cards = cards(pupil);
        cards.put(id, cards.optInt(id) + 1);
        store.record("cards", pupil, "held", cards);
        return BackendServer.success().put("data", new JSONObject().put("coin", pupil.coins)
                .put("tipCardNum", cards.optInt("1")).put("answerCardNum", cards.optInt("2")));
    }

    /** A card (type 1 tip, 2 answer) used on a question (object_id): one card spent, once a question; the cards left. */
    private JSONObject useCard(Request r) throws JSONException {
        Store.Account pupil = r.account();
        String type = r.param("type", "");
        String questionId = r.param("object_id", "");
        JSONObject cards = pupil == null ? null : cards(pupil);
        JSONObject used = pupil == null ? null : store.recorded("cardUsed", pupil, questionId);
        used = used == null ? new JSONObject() : used;
        if (cards == null || used.optInt(type) == 0 && cards.optInt(type) < 1) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no card left");
        }
        if (used.optInt(type) == 0) {
            cards.put(type, cards.getInt(type) - 1);
            store.record("cards", pupil, "held", cards);
            store.record("cardUsed", pupil, questionId, used.put(type, 1));
        }
        return BackendServer.success().put("data", new JSONObject().put("type", Integer.parseInt(type)).put("nums", cards.optInt(type))
                .put("question", new JSONObject().put("isUseTipCard", used.optInt("1")).put("isUseAnswerCard", used.optInt("2"))));
    }

    /**
     * A maths map section handed in (data {section_id, list}): passed with every answer right, a point a right answer; its
     * time limit is the section's matchTime.
     */
    private JSONObject mathsSubmit(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject section = mathsSection(r.param("section_id", ""));
        if (pupil == null || section == null) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no such section");
        }
        JSONArray questions = section.optJSONArray("questions");
        int[] mark = mark(questions, r.json.optJSONArray("list"));
        boolean passed = questions != null && mark[0] == questions.length();
        if (passed) {
            store.record("blockade2", pupil, section.getString("sectionID"), new JSONObject().put("spendTime", mark[1] / 1000));
            JSONObject level = mathsLevel(section.getString("sectionID"));
            boolean all = true;
            for (int n = 0; n < level.getJSONArray("sections").length(); n++) {
                all &= store.recorded("blockade2", pupil, level.getJSONArray("sections").getJSONObject(n).optString("sectionID")) != null;
            }
            if (all) { // the level passed, whose box on the map then opens
                store.record("mapLevel", pupil, level.optString("levelId"), new JSONObject());
            }
        }
        pupil.points += mark[0];
        return BackendServer.success().put("data", new JSONObject().put("code", passed).put("integral", mark[0])
                .put("spendTime", mark[1] / 1000).put("limitTime", section.optInt("matchTime")).put("totalIntegral", pupil.points)
                .put("totalCoins", pupil.coins).put("totalManual", pupil.power));
    }
}
