package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the backend stand-in: the requests of paid areas (part 9): products, orders and rewards; nothing is ever paid.
 * Also the uploads (their token request is encrypted as the pay requests are) and the live lessons' photo hand-ins.
 * The pay requests ("ss/<kind>/...") come encrypted: an AES key and IV under the stand-in's own RSA key (its public
 * part ships as the app's asset id_rsa_pub.key), the order under that AES key, and a signature of its fields. Each
 * order is kept with its charge; verifying a charge always answers unpaid (status 20000).
 * Input: "packages" (the idiom map packages: productId, title, subTitle, productDesc, packagePlot, discountPrice,
 * couponPrice, vipPrice, withDiscount, studentNum) and "members" (the login names of the pupils who are VIP members).
 */
public class PaidHandler {
    /** The private part of the stand-in's key pair (PKCS#8, Base64); made for this stand-in only. */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCvfl+dS3DkRhWz+SeeVCXL2NkKXiW9cqkXYI1PB0mN/5RM16kh" +
            "4yOk8gGFt7jiZfC8Ef1XPr+LR3HRAwM9nCqIxlENRZYiqQejqYcTw5xw/G49VyrFkV05Uh1vo/PWoRSNs1GxMa2Z2hrlm1IAGCcY" +
            "Fl+H65qPpGw2d4ktUfBYAHtT2Xu4vM+RWphklLM2KttA431Gc5jnXvX1QKj36NbZHtMzDnk5LLEEsYsAtr8bfif7Ur+6nYb9e2AP" +
            "ebLtplnDh2LfeA7q6YZ3Io/UC7HC1lUto1owhVZ7Ogv2REezNHYX0wBBnB9o81jzd7Dg0mmIcttOF/MYXNeZ5aMDUkWHAgMBAAEC" +
            "ggEAD7J4DvO+h0yViGGS36CbON6Om1TMf2OQKF0khpsaQy9HLpBjuno8p/ZVmIZUbTu9CrV5OaKNM4ISdiWU1p/vVgiXG17MDRGd" +
            "c1AomuX2Skzp92ailsVn10a3B1Nc7ie+VOZjOjw9UPOnUD5SWVvPs2Hc7aVvT8XfQAf1Jy6bFuPd0TvrB/s1kR7W95Q3WuRuwC+9" +
            "WY28NWMif9XrW0kF0jJpNqQQP6pX7HdZKSPEvV7W01pJ8emL3Z7X8NmnKVIiBz6VA8VmTOEymwzgMkNkDbhjdjvTjGtSYQhM3YQR" +
            "GXRj2az0eZeo6eBehTZK/yW5p8s2ck/cyvDuXvkWfh38sQKBgQD1UUrxUpJlUAqV7ezRrN8HipHSSqNIZRlGAVZga6r+d1fAyzCV" +
            "C0GlThniKPhJNrrMt7XnaP+ZTbhujV9KijrpclZ0PE+QszP4uxMYoX/QtmpKOm+V+QCRUFVKsAOYANYo42FpcOceKXyoxk0pkoiU" +
            "pxEr1HgwixPP81wFD7sklQKBgQC3IrXVQXixgxA++S5ChmxVecT62GSLanTbaCY8RG4Cg9S5GJd0ZKflxXjubuSMB153urLiyoVO" +
            "wpiwXUMyMZP+czpak641+TGwfGkckucjSvCTnQbLdJ7DZ73OCM92xUGvBndvOa++A8C8r0U/AssQHpIQAk0WBBUtvGWRaLH+qwKB" +
            "gF0+LuwW5IoZqExgiNkRihxFsTNrJzEHLFoNfBVeFzpthi9DjA26n5MDYpcx112MrefOFBgHMs/EWMu8dHHSpJ3C1dWMbvmjA6gR" +
            "Aysjh39/NltMZslsQaj6DdE7ocIO31ffRVFclpxCTJ2h8gZRKhTGg6JTOfPJiRhLebh6yDkZAoGAFUpYv1EcOe7Vvax0X1GHWKyO" +
            "ZOcxUS/wI+3IvCrsayhuW5JrUSG+jyzU8Us9ELZumha/YzROKSjgXWiKPlSbMvKsbwlKMIYm67Ca+7JsYqL8svyHZLHLH0Z5P3Gw" +
            "xMsL5tAmpGydbMa86nKp5zho6RfUvT23Pn79A1Mqr6vvPX8CgYEAlejGAxY6cs6Gvg6GZ57MCkcCne4EFzNcrzFumf3DCan0Sxol" +
            "07ChDPrTz9V5ebGKVjY0Gf+QiuCQAGlo0Xtchlg0dWqUEVALV9MeRHj5mGBE/+WKqW1CDSZrQshuVLtSJDwv3qkAQilAMNjY/jM3" +
            "R9YGvVw79PjRPr1/Gj83EbM=";
    private static final String[] ORDER_FIELDS = {"token", "identity", "userSource", "productID", "payChannel", "bill",
            "charge", "clientChannel", "clientVersion", "deviceBrand", "deviceModel", "OSName", "OSVersion"};
    private static final String[] VERIFY_FIELDS = {"token", "identity", "chargeId", "chargeContent", "type"};

    private final Store store;
    /** The pupils' uploads by their keys. */
    private final Map<String, Store.Account> uploads = new ConcurrentHashMap<>();
    /** The orders by their id: the product, channel and pupil; none is ever paid. */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    PaidHandler(BackendServer server) {
        this.store = server.store();
        // the file host is the homework part's; an upload (which carries the pupil's token) is noted as the
        // pupil's by its key, for the photo hand-ins
        BackendServer.Route host = server.route("/common/qiniu/get-access-token");
        server.on("/common/qiniu/get-access-token", r -> uploaded(r, host.answer(r)));
        // a lesson's photo homework is handed in on the path of its daily exercises: photos (imageList) are
        // kept here as "livePhotos", any other hand-in goes to the route that the live handler gave the path
        BackendServer.Route practice = server.route("/zhibo/course/submit-day-practice-question");
        server.on("/zhibo/course/submit-day-practice-question", r -> r.json.has("imageList") ? handInPhotos(r)
                : practice == null ? null : practice.answer(r));
        for (String kind : new String[]{"unlock", "vip", "live", "parse-package"}) {
            server.on("/ss/" + kind + "/" + (kind.equals("unlock") || kind.equals("parse-package") ? "unlock"
                    : kind.equals("vip") ? "pay-vip" : "pay-live"), r -> order(r, kind));
            server.on("/ss/" + kind + "/pay-verify", this::verify);
        }
        server.on("/student/product/packages", this::packages);
        server.on("/student/product/packages-study", this::packages);
        server.on("/student/product/maps", this::maps);
        server.on("/student/product/maps-study", this::maps);
        server.on("/student/product/package-detail", this::packageDetail);
        server.on("/student/product/exchange", r -> exchange(r, r.param("productId", "")));
        server.on("/payment/study-card-exchange", r -> exchange(r, r.param("objects", "")));
        server.on("/sas/vip-info", this::sasVip);
        server.on("/adapt/ability/get-ability-vip-info", this::abilityVip);
        server.on("/sas/grade-subject", r -> BackendServer.success().put("data",
                new JSONObject().put("gradeList", store.list("sasBooks"))));
        server.on("/sas/evaluation-flag", this::evaluationFlag);
        server.on("/adapt/evaluation/get-questions", this::evaluationQuestions);
        server.on("/sas/submit-homework", this::submitGradeTest);
        server.on("/sas/puzzle", r -> puzzle(r, false));
        server.on("/sas/puzzle-piece-state", r -> puzzle(r, true));
        server.on("/sas/practice-record", this::practiceRecord);
        server.on("/sas/puzzle-list", this::puzzleList);
        server.on("/sas/puzzle-prize", this::puzzlePrize);
        // a puzzle's practice: its questions, handed in on the level map's path; other hand-ins go to the route that
        // the games handler gave the path
        server.on("/adapt/checkpoint/get-questions", this::checkpointQuestions);
        BackendServer.Route through = server.route("/arena/through-result");
        server.on("/arena/through-result", r -> r.json.optString("homeworkID").startsWith("sas-") ? checkpointResult(r)
                : through == null ? null : through.answer(r));
        server.on("/gmc/gmc-main", this::gmcMain);
        server.on("/gmc/mission-list", this::gmcMissions);
        server.on("/payment/level-payment", this::levelPayment);
        server.on("/payment/arena-products", this::arenaProducts);
        server.on("/main/study-card-info", this::studyCardInfo);
        server.on("/homework/parent-award/entry", this::awardEntry);
        server.on("/homework/parent-award/main-page", this::awardPage);
        server.on("/homework/parent-award/get-award", this::receiveAwards);
        server.on("/homework/parent-award/record-list", this::awardRecords);
        server.on("/studycard/study-card-payment", this::studyCardProducts);
        server.on("/payment/use-study-card", this::useStudyCard);
        server.on("/studycard/product-list", this::levelPayment);
        server.on("/studycard/study-card-info", this::exchangeLevelPass);
    }

    private JSONObject uploaded(Request r, JSONObject answer) {
        if (answer != null && BackendServer.SUCCESS.equals(answer.optString("code")) && answer.has("key") && r.account() != null) {
            uploads.put(answer.optString("key"), r.account());
        }
        return answer;
    }

    /** The key of an uploaded file's address: its last part. */
    private static String key(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Keeps a lesson's photo homework (imageList, the URLs of the pupil's uploads) as the uploader's. */
    private JSONObject handInPhotos(Request r) throws JSONException {
        JSONArray images = r.json.optJSONArray("imageList");
        Store.Account pupil = images == null || images.length() == 0 ? null : uploads.get(key(images.optString(0)));
        for (int i = 0; images != null && i < images.length(); i++) {
            pupil = uploads.get(key(images.optString(i))) == pupil ? pupil : null;
        }
        if (pupil == null) {
            return BackendServer.failure("no photos uploaded");
        }
        store.record("livePhotos", pupil, r.json.optString("lessonId"), new JSONObject()
                .put("classId", r.json.optString("classId")).put("imgList", images));
        return BackendServer.success();
    }

    /**
     * The grade test (section "sasTests": grade, questions as homework's) of the textbook chosen (subjectId, kept):
     * needed while the grade has a test that the pupil has not handed in.
     */
    private JSONObject evaluationFlag(Request r) throws JSONException {
        Store.Account pupil = r.account();
        if (pupil == null) {
            return BackendServer.failure("not logged in");
        }
        String grade = r.param("grade", "");
        store.record("sasBook", pupil, grade, new JSONObject().put("jiaocaiID", r.param("subjectId", "")));
        return BackendServer.success().put("needEvaluation",
                gradeTest(grade) != null && store.recorded("sasTest", pupil, grade) == null ? 1 : 0);
    }

    private JSONObject evaluationQuestions(Request r) throws JSONException {
        JSONObject test = gradeTest(r.param("grade", ""));
        if (r.account() == null || test == null) {
            return BackendServer.failure(r.account() == null ? "not logged in" : "no test for this grade");
        }
        return BackendServer.success().put("homeworkID", "sas" + test.optString("grade"))
                .put("sectionID", test.optString("grade")).put("questionList", test.optJSONArray("questions"));
    }

    /** Marks the grade test's answers ("list": questionID, answer, spendTime) and keeps it handed in. */
    private JSONObject submitGradeTest(Request r) throws JSONException {
        Store.Account pupil = r.account();
        String grade = r.param("grade", "");
        JSONObject test = gradeTest(grade);
        if (pupil == null || test == null) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no test for this grade");
        }
        JSONArray questions = test.optJSONArray("questions") == null ? new JSONArray() : test.getJSONArray("questions");
        JSONArray answers = r.json.optJSONArray("list");
        int right = 0;
        long spent = 0;
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            spent += answer.optLong("spendTime");
            for (int q = 0; q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                right += question.optString("questionID").equals(answer.optString("questionID"))
                        && PlayHandler.judge(question.optString("rightAnswer"), answer.optString("answer")) ? 1 : 0;
            }
        }
        int rate = questions.length() == 0 ? 100 : right * 100 / questions.length();
        store.record("sasTest", pupil, grade, new JSONObject().put("rightRate", rate));
        return BackendServer.success().put("rightRate", rate).put("spendTime", spent / 1000)
                .put("questionCount", String.valueOf(questions.length())).put("totalCoin", pupil.coins)
                .put("gradeID", grade).put("userIntegral", pupil.points).put("committed", 1);
    }

    /**
     * A grade's puzzle (section "sasPuzzles": puzzleID (the grade), puzzleName, puzzlePic, pieceRow, pieceColumn,
     * powerSlot, typeList, knowID, throughType, puzzleGroupID, puzzleGroupName, prize {GoodsName, gainNum}) with the
     * pupil's pieces and power: the power that the pupil's practices won for it (section "sasPractices"), less a slot
     * for each piece opened. The state alone is asked for once the gift's card has flown in: it opens the next piece
     * when the power fills the slot.
     */
    private JSONObject puzzle(Request r, boolean stateOnly) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject last = pupil == null ? null : store.recorded("sasPuzzle", pupil, "last");
        String id = stateOnly && last != null ? last.optString("puzzleID") : r.param("puzzleId", "");
        JSONObject puzzle = pupil == null ? null : sasPuzzle(id);
        if (puzzle == null) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no puzzle for this grade");
        }
        store.record("sasPuzzle", pupil, "last", new JSONObject().put("puzzleID", id));
        JSONArray open = pieces(pupil, id);
        int power = power(pupil, id) - open.length() * puzzle.optInt("powerSlot");
        int all = puzzle.optInt("pieceRow") * puzzle.optInt("pieceColumn");
        if (stateOnly && power >= puzzle.optInt("powerSlot") && open.length() < all) {
            open.put(open.length() + 1);
            power -= puzzle.optInt("powerSlot");
            store.record("sasPieces", pupil, id, new JSONObject().put("open", open)
                    .put("finishTime", open.length() == all ? System.currentTimeMillis() / 1000 : 0));
        }
        puzzle = new JSONObject(puzzle.toString()).put("openPieces", open).put("powerValue", power)
                .put("nextPiece", Math.min(open.length() + 1, all)).put("haveBuyAdaptVip", store.member(pupil) ? 1 : 0)
                .put("remainderTime", store.member(pupil) ? puzzle.optInt("remainderTime") : 0);
        JSONObject answer = BackendServer.success();
        for (java.util.Iterator<String> keys = puzzle.keys(); !stateOnly && keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, puzzle.get(key));
        }
        return stateOnly ? answer.put("data", puzzle) : answer;
    }

    private JSONObject sasPuzzle(String id) {
        JSONArray puzzles = store.list("sasPuzzles");
        for (int i = 0; i < puzzles.length(); i++) {
            if (puzzles.optJSONObject(i).optString("puzzleID").equals(id)) {
                return puzzles.optJSONObject(i);
            }
        }
        return null;
    }

    /** The puzzle whose practice is its knowledge point knowID (section "sasPuzzles": knowID, questions as homework's). */
    private JSONObject checkpoint(String knowId) {
        JSONArray puzzles = store.list("sasPuzzles");
        for (int i = 0; i < puzzles.length(); i++) {
            if (!knowId.isEmpty() && puzzles.optJSONObject(i).optString("knowID").equals(knowId)) {
                return puzzles.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject checkpointQuestions(Request r) throws JSONException {
        JSONObject puzzle = checkpoint(r.param("knowID", ""));
        if (r.account() == null || puzzle == null) {
            return BackendServer.failure(r.account() == null ? "not logged in" : "no such practice");
        }
        return BackendServer.success().put("homeworkID", "sas-" + puzzle.optString("knowID")).put("matchTime", puzzle.optInt("matchTime"))
                .put("questionList", puzzle.optJSONArray("questions") == null ? new JSONArray() : puzzle.getJSONArray("questions"));
    }

    /**
     * A practice handed in: 60 % right passes and wins the puzzle the power of its target type (typeList's item of
     * isTarget 1: typeName, powerUnit); a point a right answer. Kept as the pupil's practice ("sasPractice").
     */
    private JSONObject checkpointResult(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject puzzle = checkpoint(r.json.optString("homeworkID").substring(4));
        if (pupil == null || puzzle == null) {
            return BackendServer.failure(pupil == null ? "not logged in" : "no such practice");
        }
        JSONArray questions = puzzle.optJSONArray("questions") == null ? new JSONArray() : puzzle.getJSONArray("questions");
        int[] mark = PlayHandler.mark(questions, r.json.optJSONArray("list"));
        int rate = questions.length() == 0 ? 0 : mark[0] * 100 / questions.length();
        JSONObject target = new JSONObject();
        JSONArray types = puzzle.optJSONArray("typeList");
        for (int i = 0; types != null && i < types.length(); i++) {
            target = types.getJSONObject(i).optInt("isTarget") == 1 ? types.getJSONObject(i) : target;
        }
        int power = rate >= 60 ? target.optInt("powerUnit") : 0;
        store.record("sasPractice", pupil, String.valueOf(practices(pupil).size() + 1), new JSONObject().put("loginName", pupil.loginName)
                .put("puzzleID", puzzle.optString("puzzleID")).put("sectionName", puzzle.optString("puzzleName"))
                .put("throughName", target.optString("typeName")).put("powerValue", power)
                .put("addTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        pupil.points += mark[0];
        return BackendServer.success().put("rightRate", rate).put("throughResult", rate >= 60 ? 1 : 0).put("pass", rate >= 60 ? "Y" : "N")
                .put("spendTime", mark[1] / 1000).put("addIntegral", mark[0]).put("userIntegral", pupil.points).put("gradeID", pupil.grade)
                .put("power", String.valueOf(power)).put("throughTypeName", target.optString("typeName")).put("knowID", puzzle.optString("knowID"))
                .put("questionCount", questions.length()).put("moreRound", 0);
    }

    /** The pieces of a puzzle that the pupil opened, numbered from 1. */
    private JSONArray pieces(Store.Account pupil, String id) throws JSONException {
        JSONObject kept = store.recorded("sasPieces", pupil, id);
        return new JSONArray(kept == null ? "[]" : kept.getJSONArray("open").toString());
    }

    /** The pupil's practices (section "sasPractices": loginName, puzzleID, sectionName, throughName, powerValue, addTime; and those played). */
    private java.util.List<JSONObject> practices(Store.Account pupil) {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        JSONArray all = store.list("sasPractices");
        for (int i = 0; pupil != null && i < all.length(); i++) {
            if (pupil.loginName.equals(all.optJSONObject(i).optString("loginName"))) {
                mine.add(all.optJSONObject(i));
            }
        }
        if (pupil != null) {
            mine.addAll(store.recorded("sasPractice", pupil));
        }
        return mine;
    }

    private int power(Store.Account pupil, String id) {
        int power = 0;
        for (JSONObject practice : practices(pupil)) {
            power += practice.optString("puzzleID").equals(id) ? practice.optInt("powerValue") : 0;
        }
        return power;
    }

    /**
     * The pupil's practices, the newest first, a page (type: its size) at a time before the one numbered lastItemId
     * (the page before's nextfromID), each with the piece that its power went to.
     */
    private JSONObject practiceRecord(Request r) throws JSONException {
        java.util.List<JSONObject> mine = practices(r.account());
        int start = r.intParam("lastItemId", -1) < 0 ? mine.size() : Math.min(mine.size(), r.intParam("lastItemId", 0));
        int end = Math.max(0, start - Math.max(1, r.intParam("type", 10)));
        Map<String, Integer> won = new java.util.HashMap<>();
        JSONArray page = new JSONArray();
        for (int i = 0; i < start; i++) {
            JSONObject practice = mine.get(i);
            JSONObject puzzle = sasPuzzle(practice.optString("puzzleID"));
            int before = won.merge(practice.optString("puzzleID"), practice.optInt("powerValue"), Integer::sum)
                    - practice.optInt("powerValue");
            if (i >= end) {
                page.put(new JSONObject(practice.toString()).put("pieceIndex",
                        String.valueOf(before / Math.max(1, puzzle == null ? 1 : puzzle.optInt("powerSlot")) + 1)));
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("practiceNum", String.valueOf(mine.size()))
                .put("nextfromID", String.valueOf(end)).put("powerList", reversed(page)));
    }

    private static JSONArray reversed(JSONArray list) throws JSONException {
        JSONArray reversed = new JSONArray();
        for (int i = list.length() - 1; i >= 0; i--) {
            reversed.put(list.get(i));
        }
        return reversed;
    }

    /** The puzzles by group (puzzleGroupID, puzzleGroupName), each with when the pupil finished it and took its prize. */
    private JSONObject puzzleList(Request r) throws JSONException {
        Store.Account pupil = r.account();
        Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
        JSONArray puzzles = store.list("sasPuzzles");
        for (int i = 0; pupil != null && i < puzzles.length(); i++) {
            JSONObject puzzle = puzzles.getJSONObject(i);
            JSONObject kept = store.recorded("sasPieces", pupil, puzzle.optString("puzzleID"));
            groups.computeIfAbsent(puzzle.optString("puzzleGroupID"), group -> new JSONObject())
                    .put("puzzleGroupID", puzzle.optString("puzzleGroupID")).put("puzzleGroupName", puzzle.optString("puzzleGroupName"))
                    .append("list", new JSONObject(puzzle.toString()).put("finishTime", kept == null ? 0 : kept.optLong("finishTime"))
                            .put("haveGain", store.recorded("sasPrize", pupil, puzzle.optString("puzzleID")) == null ? "0" : "1"));
        }
        return BackendServer.success().put("data", new JSONArray(groups.values()));
    }

    /** The prize of the pupil's last puzzle, given once when it is finished; how many puzzles are left unfinished. */
    private JSONObject puzzlePrize(Request r) throws JSONException {
        Store.Account pupil = r.account();
        JSONObject last = pupil == null ? null : store.recorded("sasPuzzle", pupil, "last");
        JSONObject kept = last == null ? null : store.recorded("sasPieces", pupil, last.optString("puzzleID"));
        if (kept == null || kept.optLong("finishTime") == 0 || store.recorded("sasPrize", pupil, last.optString("puzzleID")) != null) {
            return BackendServer.failure("no prize to take");
        }
        JSONObject prize = sasPuzzle(last.optString("puzzleID")).optJSONObject("prize");
        store.record("sasPrize", pupil, last.optString("puzzleID"), prize == null ? new JSONObject() : prize);
        int unfinished = 0;
        JSONArray puzzles = store.list("sasPuzzles");
        for (int i = 0; i < puzzles.length(); i++) {
            JSONObject pieces = store.recorded("sasPieces", pupil, puzzles.getJSONObject(i).optString("puzzleID"));
            unfinished += pieces == null || pieces.optLong("finishTime") == 0 ? 1 : 0;
        }
        return BackendServer.success().put("data", new JSONObject().put("nofinishedpuzzle", unfinished)
                .put("prize", prize == null ? new JSONObject() : prize));
    }

    private JSONObject gradeTest(String grade) {
        JSONArray tests = store.list("sasTests");
        for (int i = 0; i < tests.length(); i++) {
            if (tests.optJSONObject(i).optString("grade").equals(grade)) {
                return tests.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The reward cards that the pupil's parents gave (section "parentAwards": loginName, subject, subjectName,
     * cardType, cause, createDate, integral), each with whether the pupil has received it.
     */
    private java.util.List<JSONObject> awards(Store.Account pupil, boolean received) {
        java.util.List<JSONObject> cards = new java.util.ArrayList<>();
        JSONArray all = store.list("parentAwards");
        for (int i = 0; pupil != null && i < all.length(); i++) {
            JSONObject card = all.optJSONObject(i);
            if (pupil.loginName.equals(card.optString("loginName"))
                    && received == (store.recorded("parentAward", pupil, String.valueOf(i)) != null)) {
                cards.add(card);
            }
        }
        return cards;
    }

    private JSONObject awardEntry(Request r) throws JSONException {
        Store.Account pupil = r.account();
        boolean waiting = !awards(pupil, false).isEmpty();
        return BackendServer.success().put("data", new JSONObject()
                .put("show", waiting || !awards(pupil, true).isEmpty() ? 1 : 0)
                .put("award", new JSONObject().put("status", waiting ? 1 : 0).put("txt", "")));
    }

    /** The cards received, and those waiting by subject. */
    private JSONObject awardPage(Request r) throws JSONException {
        Store.Account pupil = r.account();
        Map<Integer, JSONArray> waiting = new java.util.TreeMap<>();
        for (JSONObject card : awards(pupil, false)) {
            waiting.computeIfAbsent(card.optInt("subject"), subject -> new JSONArray()).put(card);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, JSONArray> subject : waiting.entrySet()) {
            list.put(new JSONObject().put("subject", subject.getKey()).put("cards", subject.getValue()));
        }
        return BackendServer.success().put("data", new JSONObject().put("list", list).put("redirect", 0)
                .put("card", new JSONObject().put("integral", pupil == null ? 0 : pupil.points)
                        .put("awardMap", new JSONArray(awards(pupil, true)))));
    }

    /** Receives a subject's waiting cards: each adds its integral to the pupil's points. */
    private JSONObject receiveAwards(Request r) throws JSONException {
        Store.Account pupil = r.account();
        if (pupil == null) {
            return BackendServer.failure("not logged in");
        }
        JSONArray cards = new JSONArray();
        JSONArray all = store.list("parentAwards");
        for (int i = 0; i < all.length(); i++) {
            JSONObject card = all.getJSONObject(i);
            if (pupil.loginName.equals(card.optString("loginName")) && card.optString("subject").equals(r.param("subject"))
                    && store.recorded("parentAward", pupil, String.valueOf(i)) == null) {
                store.record("parentAward", pupil, String.valueOf(i), new JSONObject(card.toString())
                        .put("studentGetTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
                pupil.points += card.optInt("integral");
                cards.put(card);
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("integral", pupil.points)
                .put("cards", cards).put("count", cards.length()).put("special", 0));
    }

    /**
     * The cards the pupil has received (kept as "parentAward"), by the day received, latest first; each with its
     * subject, type, integral, giver (role) and the time given (giveTime) and received.
     */
    private JSONObject awardRecords(Request r) throws JSONException {
        Map<String, JSONArray> days = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (JSONObject card : r.account() == null ? new java.util.ArrayList<JSONObject>() : store.recorded("parentAward", r.account())) {
            days.computeIfAbsent(card.optString("studentGetTime").substring(0, 10), day -> new JSONArray()).put(new JSONObject()
                    .put("cardType", card.optInt("cardType")).put("subject", card.optInt("subject"))
                    .put("integeral", card.optInt("integral")).put("role", card.optInt("role"))
                    .put("parentGiveTime", card.optString("giveTime")).put("studentGetTime", card.optString("studentGetTime")));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> day : days.entrySet()) {
            list.put(new JSONObject().put("date", day.getKey()).put("list", day.getValue()));
        }
        return BackendServer.success().put("data", new JSONObject().put("recordList", list));
    }

    /**
     * Opens a map product (its productID in section "mapProducts"; the maps page sends it as productId, a map's detail
     * and locked-map pages as objects) with the pupil's study cards (spend).
     */
    private JSONObject exchange(Request r, String productId) throws JSONException {
        Store.Account pupil = r.account();
        JSONArray products = store.object("mapProducts").optJSONArray("products");
        for (int i = 0; pupil != null && products != null && i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.optString("productID").equals(productId)) {
                return spend(pupil, product, productId);
            }
        }
        return BackendServer.failure("no such product");
    }

    /** Whether the pupil exchanged study cards for the product (kept as "cardExchange"). */
    private boolean exchanged(Store.Account pupil, String productId) {
        return pupil != null && store.recorded("cardExchange", pupil, productId) != null;
    }

    /**
     * Spends the pupil's study cards on a product (a package, a level pass or a map product) at its price in cards: its coupon price
     * when discounted, else its members' or its own price; kept as "cardExchange". Answers the cards left, or a
     * failure when the product is held already or too few cards are.
     */
    private JSONObject spend(Store.Account pupil, JSONObject product, String productId) throws JSONException {
        int cards = Integer.parseInt(product.optBoolean("withDiscount") ? product.optString("couponPrice")
                : store.member(pupil) ? product.optString("vipPrice") : product.optString("discountPrice"));
        if (exchanged(pupil, productId) || !store.spendCards(pupil, cards)) {
            return BackendServer.failure(exchanged(pupil, productId) ? "already opened" : "not enough study cards");
        }
        store.record("cardExchange", pupil, productId, new JSONObject().put("cards", cards));
        return BackendServer.success().put("data", new JSONObject().put("studyCards", store.studyCards(pupil))
                .put("cardBuyNum", store.studyCards(pupil)).put("cardGiveNum", store.studyCards(pupil)));
    }

    /** Opens an idiom package (productId, section "packages") with the pupil's study cards. */
    private JSONObject useStudyCard(Request r) throws JSONException {
        JSONArray all = store.list("packages");
        for (int i = 0; r.account() != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optString("productId").equals(r.param("productId", ""))) {
                return spend(r.account(), all.getJSONObject(i), r.param("productId", ""));
            }
        }
        return BackendServer.failure("no such package");
    }

    /** Opens a level pass (productId, section "gmcProducts", a package or single product) with the pupil's study cards. */
    private JSONObject exchangeLevelPass(Request r) throws JSONException {
        JSONArray list = store.object("gmcProducts").optJSONArray("list");
        for (int i = 0; r.account() != null && list != null && i < list.length(); i++) {
            JSONArray products = new JSONArray(list.getJSONObject(i).optJSONArray("singleProduct") == null ? "[]"
                    : list.getJSONObject(i).getJSONArray("singleProduct").toString()).put(list.getJSONObject(i).optJSONObject("packageProduct"));
            for (int p = 0; p < products.length(); p++) {
                if (products.optJSONObject(p) != null && products.getJSONObject(p).optString("productId").equals(r.param("productId", ""))) {
                    return spend(r.account(), products.getJSONObject(p), r.param("productId", ""));
                }
            }
        }
        return BackendServer.failure("no such level pass");
    }

    /**
     * The study cards on sale (section "studyCardProducts"), each with its tags (none unless given), its cards (those
     * bought and given, cardBuyNum and cardGiveNum) and their average price (the price paid, the coupon price when
     * discounted).
     */
    private JSONObject studyCardProducts(Request r) throws JSONException {
        JSONArray list = new JSONArray(store.list("studyCardProducts").toString());
        for (int i = 0; i < list.length(); i++) {
            JSONObject product = list.getJSONObject(i);
            int cards = product.optInt("cardBuyNum") + product.optInt("cardGiveNum");
            double price = product.optDouble(product.optBoolean("withDiscount") ? "couponPrice" : "discountPrice", 0);
            product.put("cardCunt", cards)
                    .put("averagePrice", cards == 0 ? 0 : Math.round(price * 100 / cards) / 100.0);
        }
        return BackendServer.success().put("data", new JSONObject().put("list", list));
    }

    /** The pupil's study cards and the novice gift product (the first of section "studyCardProducts"). */
    private JSONObject studyCardInfo(Request r) throws JSONException {
        int given = store.studyCards(r.account());
        JSONObject product = store.list("studyCardProducts").optJSONObject(0);
        if (product != null && !product.has("awardList")) {
            product = new JSONObject(product.toString()).put("awardList", new JSONObject());
        }
        return BackendServer.success().put("data", new JSONObject().put("studyCards", String.valueOf(given))
                .put("cardGiveNum", String.valueOf(given)).put("cardBuyNum", String.valueOf(given))
                .put("isShowNoviceGiftPacks", product == null ? 0 : 1)
                .put("product", product == null ? new JSONObject() : product));
    }

    /**
     * The level passes (section "gmcProducts": list of {packageProduct, singleProduct[]}, first the all-levels
     * pass, then one a level), each with the pupil's membership; none is paid, one is held (isBuy 1) once exchanged for
     * study cards. Also the study-card pupils' page of them (/studycard/product-list).
     */
    private JSONObject levelPayment(Request r) throws JSONException {
        JSONObject data = new JSONObject(store.object("gmcProducts").toString());
        JSONArray list = data.optJSONArray("list") == null ? new JSONArray() : data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONArray products = item.optJSONArray("singleProduct") == null ? new JSONArray() : item.getJSONArray("singleProduct");
            products.put(item.optJSONObject("packageProduct") == null ? new JSONObject() : item.getJSONObject("packageProduct"));
            for (int p = 0; p < products.length(); p++) {
                products.getJSONObject(p).put("isVip", store.member(r.account()))
                        .put("isBuy", exchanged(r.account(), products.getJSONObject(p).optString("productId")) ? 1 : 0);
            }
            item.put("packageProduct", products.remove(products.length() - 1)).put("singleProduct", products);
        }
        return BackendServer.success().put("data", data.put("list", list));
    }

    /** A mission's stars: those given, or the best that the pupil won in it (kept as "gmc" by PlayHandler). */
    private int won(Store.Account pupil, JSONObject mission) {
        JSONObject kept = pupil == null ? null : store.recorded("gmc", pupil, mission.optString("section_id"));
        return Math.max(mission.optInt("stars"), kept == null ? 0 : kept.optInt("stars"));
    }

    /** The missions of section "gmcMissions" (section_id, gradeLevel, tier fresh/junior/senior, stars the pupil won). */
    private JSONObject gmcMain(Request r) throws JSONException {
        JSONArray missions = store.list("gmcMissions");
        int done = 0;
        for (int i = 0; i < missions.length(); i++) {
            done += won(r.account(), missions.getJSONObject(i)) > 0 ? 1 : 0;
        }
        return BackendServer.success().put("data", new JSONObject().put("progress", done + "/" + missions.length())
                .put("rewardStatus", 0));
    }

    /** A grade level's missions by tier; each is open once the one before it is won. */
    private JSONObject gmcMissions(Request r) throws JSONException {
        JSONObject list = new JSONObject().put("fresh", new JSONArray()).put("junior", new JSONArray()).put("senior", new JSONArray());
        JSONArray missions = store.list("gmcMissions");
        int stars = 0;
        int count = 0;
        boolean open = true;
        Store.Account pupil = r.account();
        for (int i = 0; i < missions.length(); i++) {
            JSONObject mission = missions.getJSONObject(i);
            if (mission.optInt("gradeLevel", 1) == r.intParam("gradeLevel", 1)) {
                int won = won(pupil, mission);
                // status: 2 won, 1 the open one to play, 0 not yet
                list.getJSONArray(mission.optString("tier", "fresh")).put(new JSONObject(mission.toString())
                        .put("is_lock", open ? 0 : 1).put("stars", won).put("status", won > 0 ? 2 : open ? 1 : 0));
                open = won > 0;
                stars += won;
                count++;
            }
        }
        return BackendServer.success().put("gainStars", stars).put("starsInGrade", 3 * count)
                .put("manualValue", pupil == null ? 0 : GamesHandler.power(store, pupil)).put("medalLevel", stars / 3).put("list", list);
    }

    /**
     * The ability training's VIP page (section "abilityVip": header {pic}, desc [{title, desc, pic}], list (products:
     * productId, title, subTitle, productDesc, price, vipPrice, couponPrice, withDiscount), members [{loginName,
     * availableDay}]): the pupil's days left and whether the pupil is a VIP member ("members"); none is bought.
     */
    private JSONObject abilityVip(Request r) throws JSONException {
        JSONObject input = store.object("abilityVip");
        int days = abilityDays(store, r.account());
        JSONObject data = new JSONObject().put("isAbilityVip", days > 0 ? 1 : 0).put("availableDay", String.valueOf(days))
                .put("isVip", store.member(r.account()) ? 1 : 0);
        for (String field : new String[]{"header", "desc", "list"}) {
            data.put(field, input.opt(field) == null ? new JSONArray() : input.get(field));
        }
        return BackendServer.success().put("data", data);
    }

    /** The days of the ability training's VIP that the pupil has left (section "abilityVip" members). */
    static int abilityDays(Store store, Store.Account pupil) {
        JSONArray members = store.object("abilityVip").optJSONArray("members");
        for (int i = 0; pupil != null && members != null && i < members.length(); i++) {
            if (pupil.loginName.equals(members.optJSONObject(i).optString("loginName"))) {
                return members.optJSONObject(i).optInt("availableDay");
            }
        }
        return 0;
    }

    /** The adaptive study's VIP page (section "sasVip": introduce, adaptvipPackageList, remainderTime) and the pupil's membership: the time left is a member's only. */
    private JSONObject sasVip(Request r) throws JSONException {
        JSONObject data = new JSONObject(store.object("sasVip").toString());
        Store.Account pupil = r.account();
        return BackendServer.success().put("data", data.put("buyAdaptNum", store.list("members").length())
                .put("remainderTime", store.member(pupil) ? data.optInt("remainderTime") : 0)
                .put("introduce", data.optJSONArray("introduce") == null ? new JSONArray() : data.get("introduce"))
                .put("userVipInfo", new JSONObject().put("userName", pupil == null ? "" : pupil.userName)
                        .put("isVip", store.member(pupil) ? 1 : 0)));
    }

    /** The map products (section "mapProducts": banner and products), with the pupil's membership; none is bought. */
    private JSONObject maps(Request r) throws JSONException {
        JSONObject page = new JSONObject(store.object("mapProducts").toString());
        JSONArray products = page.optJSONArray("products") == null ? new JSONArray() : page.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i).put("isVip", store.member(r.account())).put("isBuy",
                    exchanged(r.account(), products.getJSONObject(i).optString("productID")));
            product.put("productItems", product.optJSONArray("productItems") == null ? new JSONArray() : product.get("productItems"));
        }
        return BackendServer.success().put("data", page.put("products", products)
                .put("banner", page.optJSONObject("banner") == null ? new JSONObject() : page.getJSONObject("banner")));
    }

    /** The maps of a map product (product_id): its "productItems", each with its mapID as the id. */
    private JSONObject packageDetail(Request r) throws JSONException {
        JSONArray products = store.object("mapProducts").optJSONArray("products");
        JSONArray maps = new JSONArray();
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONArray items = products.getJSONObject(i).optJSONArray("productItems");
            for (int j = 0; items != null && r.param("product_id", "").equals(products.getJSONObject(i).optString("productID"))
                    && j < items.length(); j++) {
                maps.put(new JSONObject(items.getJSONObject(j).toString()).put("id", items.getJSONObject(j).optString("mapID")));
            }
        }
        return BackendServer.success().put("data", maps);
    }

    /**
     * The arena's discount cards on sale (section "arenaProducts": productId, title, subTitle, desc, price, vipPrice,
     * couponPrice, withDiscount) and whether the pupil is a member; no card is held (remainTime 0), since nothing is paid.
     */
    private JSONObject arenaProducts(Request r) throws JSONException {
        return BackendServer.success().put("data", new JSONObject().put("remainTime", "0").put("isVip", store.member(r.account()))
                .put("list", store.list("arenaProducts")));
    }

    /** The packages on sale, each with whether the pupil is a member; one is held once exchanged for study cards, none is paid. */
    private JSONObject packages(Request r) throws JSONException {
        JSONArray packages = new JSONArray();
        JSONArray all = store.list("packages");
        for (int i = 0; i < all.length(); i++) {
            packages.put(new JSONObject(all.getJSONObject(i).toString()).put("isVip", store.member(r.account())).put("isBuy",
                    exchanged(r.account(), all.getJSONObject(i).optString("productId"))));
        }
        return BackendServer.success().put("data", packages);
    }

    /** Places an order for the product and answers its charge, which the payment SDK is handed. */
    private JSONObject order(Request r, String kind) throws JSONException {
        Secure secure = open(r, ORDER_FIELDS);
        if (secure == null) {
            return BackendServer.failure("bad signature");
        }
        String id = "ch_" + (orders.size() + 1);
        JSONObject order = new JSONObject().put("id", id).put("object", "charge").put("kind", kind)
                .put("order_no", secure.data.optString("orderId", id)).put("productID", secure.data.optString("productID"))
                .put("channel", secure.data.optString("payChannel")).put("paid", false)
                .put("token", secure.data.optString("token")).put("status", "10000");
        orders.put(id, order);
        return secure.answer(order);
    }

    private JSONObject verify(Request r) throws JSONException {
        Secure secure = open(r, VERIFY_FIELDS);
        if (secure == null) {
            return BackendServer.failure("bad signature");
        }
        JSONObject order = orders.get(secure.data.optString("chargeId"));
        if (order == null) {
            return BackendServer.failure("no such order");
        }
        return secure.answer(new JSONObject().put("id", order.getString("id")).put("status", "20000")
                .put("message", "unpaid"));
    }

    /** A request's decrypted order with the AES key and IV that its answer goes back under; null when it doesn't verify. */
    static Secure open(Request r, String[] signed) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            JSONObject secret = new JSONObject(new String(rsa.doFinal(Base64.getDecoder().decode(r.json.getString("key"))),
                    StandardCharsets.UTF_8));
            Secure secure = new Secure(secret.getString("key"), secret.getString("iv"));
            secure.data = new JSONObject(secure.aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(r.json.getString("data"))));
            StringBuilder text = new StringBuilder();
            for (String field : signed) {
                text.append(field).append(secure.data.optString(field));
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.append(secure.key).toString().getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            String signature = secure.aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(r.json.getString("signature")));
            return md5.toString().equalsIgnoreCase(signature) ? secure : null;
        } catch (Exception e) {
            return null;
        }
    }

    static class Secure {
        final String key;
        final String iv;
        JSONObject data;

        Secure(String key, String iv) {
            this.key = key;
            this.iv = iv;
        }

        String aes(int mode, byte[] bytes) throws Exception {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(aes.doFinal(bytes), StandardCharsets.UTF_8);
        }

        /** The answer: the envelope with "resp", the result encrypted under the request's key. */
        JSONObject answer(JSONObject result) throws JSONException {
            try {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                return BackendServer.success().put("resp", Base64.getEncoder().encodeToString(
                        aes.doFinal(result.toString().getBytes(StandardCharsets.UTF_8))));
            } catch (Exception e) {
                return BackendServer.failure(e.getMessage());
            }
        }
    }
}
