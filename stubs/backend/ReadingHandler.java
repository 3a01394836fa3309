package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: the requests of reading: roles, books, the reading centre and the graded courses.
 * Input: section "readingRoles", the role catalogue: roleId, name, maxLevel, decription, isVip, the level
 * and avatar image URLs, propList, and "levels" [{levelName, levelDescription, bookCnt, needAllBookCnt, coin,
 * upgradeName, awardCnt}] (level 1 first; the role's preview lists them): once the pupil passed the bookCnt books of
 * the role's level (readingBooks of that role and level) and a next level exists, the role needs its upgrade, which
 * raises it one level and gives the new level's coin; section "readingMedia" {mediaUrl, mediaMd5, mediaVersion, readingCard}: the
 * roles' resource package. Section "cartoon" {poster, coinsPerCard, cardCount (each pupil's cards at first),
 * cartoonList [{cartoonId, title, episode, episodeName, pictureCount, cover, priceCard, filePath}]}.
 * Section "readingBooks": the role club's books {bookId (a number), bookName, roleId, level (of the role),
 * imgUrl, bookDesc, category, needCouponCnt (reading cards that unlock it, 0: open), awardType, awardCnt,
 * integral, isVip, bookBag (the book's package URL), bookSize, limitTime (s), questions [{questionId, questionTitle,
 * questionText, rightAnswer, options [{id, content, type}]}]}: a book is passed when each question is answered right.
 * Section "readingProducts" {productList, monthCardsList}: the reading cards and memberships on sale
 * (productId, productType, title, productDesc, originPrice, discountPrice, vipPrice, cardNum).
 * Section "readingAchieves": the achievements [{achieveId, groupId, groupName, name, roleId, bookNum (books of
 * the role to pass), achieveImg, achieveImgBig, disabledAchieveImg, prizeType (coin, manualCard: power, cartonCard:
 * cartoon cards), prizeNum}]: a reached achievement's prize is taken once. Section "readingGroup" {members [loginName]
 * (the pupils in the teacher's reading group), cards (the reading cards a member receives once), coin, physicalCard}.
 * Section "graded": the graded-reading course {name, missionName, participant, teacherHeadImg, bookList
 * [{bookId, bookName, imgUrl, isMust}], productList [{productId, title, productDesc, discountPrice, originPrice,
 * days, isRecommend}], retests (level tests allowed after the first), limitTime (s), testQuestions [{questionId,
 * questionTitle, rightAnswer, level, options [{id, content}]}]}: the pupil has not taken its level test nor bought it
 * until they do. The level test places the pupil at the highest level up to which each question was answered right.
 * The course's "givenTo" [loginName]: the pupils who were given it, which only a test's own call sets; they hold it until
 * its "deadline" (ms) has passed, then it is expired. Its "trialCamp" [{loginName, finished (1: the trial is over)}]:
 * the pupils on its trial camp, which only a test's own call sets. Its "levels"
 * [{missionName, limitTime, books [{bookId, name, description, imgUrl, bagUrl (its package, as readingBooks' bookBag),
 * isMust, sections [{sectionId, name, needStar, questions}]}], upgradeQuestions}] (level 1 first). A book's first section
 * is reading it: read to its end it gives 3 stars; a section's hand-in gives 3 stars times the share answered right
 * (the best kept); the upgrade exam opens when each section of the pupil's level holds its needStar and a next level
 * exists, and all right raises the pupil one level.
 * Each pupil's sex, level in each role, roles seen, reading cards, books unlocked, cartoon cards and
 * cartoons bought are kept here.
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
        server.on("/reading/role-upgrade", this::roleUpgrade);
        server.on("/reading/reading/get-upgrade-introduce", this::upgradeIntroduce);
        server.on("/reading/reading/get-role-book-list", this::roleBooks);
        server.on("/reading/book-detail", this::bookDetail);
        server.on("/reading/reading/unlock-book", this::unlockBook);
        server.on("/reading/booker/get-book-question", this::bookQuestions);
        server.on("/reading/reading/submit-answers", this::submitAnswers);
        server.on("/reading/vip-plan", this::plans);
        server.on("/reading/reading/get-study-card-products", this::plans);
        server.on("/reading/reading/get-achieve-list", this::achievements);
        server.on("/reading/reading/get-reading-center", this::readingRecord);
        server.on("/reading/reading/get-achieve-info", this::achievementGroup);
        server.on("/reading/reading/get-achieve-prize", this::achievementPrize);
        server.on("/reading/reading/get-rank-page", this::rank);
        server.on("/reading/reading/get-student-achieve-info", this::studentAchievements);
        server.on("/reading/reading/get-award-info", this::groupInfo);
        server.on("/reading/receive-cards", this::groupCards);
        server.on("/reading/reading/get-super-vip-award", this::superAward);
        server.on("/reading/booker/index", this::gradedHome);
        server.on("/reading/booker/get-evaluate-question", this::levelTest);
        server.on("/zhibo/course/post-test-submit", this::levelTestSubmit);
        server.on("/reading/booker/get-product-list", this::gradedProducts);
        server.on("/reading/booker/renew-product-list", this::gradedProducts);
        server.on("/reading/booker/get-book-info", this::gradedTask);
        server.on("/graded/start-final-exam", this::sectionQuestions);
        server.on("/reading/booker/submit-book-question", this::sectionSubmit);
        server.on("/reading/booker/submit-book", this::bookRead);
        server.on("/reading/booker/get-class-book-list", this::gradedClasses);
        server.on("/reading/booker/get-upgrade-condition", this::upgradeCondition);
        server.on("/reading/booker/get-upgrade-question", this::upgradeQuestions);
        server.on("/reading/booker/submit-upgrade-question", this::upgradeSubmit);
        server.on("/prop/cartoon/list", this::cartoons);
        server.on("/cartoon/exchange-cartoon", this::exchangeCartoon);
        server.on("/gaincartoon/box-detail", this::openMapBox);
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
                .put("isNew", state.has("seen") ? 0 : 1).put("isNeedUpgrade", needsUpgrade(given, state) ? 1 : 0);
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

    /** Whether the pupil passed the bookCnt books of the role's level (readingBooks of that level), and a next level exists. */
    private boolean needsUpgrade(JSONObject given, JSONObject state) throws JSONException {
        int level = state.getJSONObject("levels").optInt(given.getString("roleId"), 1);
        JSONArray levels = given.optJSONArray("levels");
        if (levels == null || level >= levels.length()) {
            return false;
        }
        int passed = 0;
        JSONArray books = store.list("readingBooks");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.optString("roleId").equals(given.getString("roleId")) && book.optInt("level", 1) == level
                    && bookStatus(book, state) == 3) {
                passed++;
            }
        }
        return passed >= levels.getJSONObject(level - 1).optInt("bookCnt");
    }

    /**
     * The role page's upgrade ("角色进阶"): a role that needs its upgrade goes one level up, the pupil gets the new
     * level's coin, and the answer is the role at its new level.
     */
    private JSONObject roleUpgrade(Request r) throws JSONException {
        JSONObject given = givenRole(r);
        if (given == null) {
            return BackendServer.failure("no such role");
        }
        JSONObject state = pupil(r.account());
        if (!needsUpgrade(given, state)) {
            return BackendServer.failure("还不能进阶");
        }
        JSONObject levels = state.getJSONObject("levels");
        levels.put(given.getString("roleId"), levels.optInt(given.getString("roleId"), 1) + 1);
        JSONObject role = role(given, state);
        r.account().coins += role.optInt("coin");
        return BackendServer.success().put("data", role);
    }

    /** The role's level preview ("角色预览"): its levels, level 1 first, each with its own fields (levelName, awardCnt, ...). */
    private JSONObject upgradeIntroduce(Request r) throws JSONException {
        JSONObject given = givenRole(r);
        if (given == null) {
            return BackendServer.failure("no such role");
        }
        JSONArray levels = given.optJSONArray("levels") == null ? new JSONArray() : given.getJSONArray("levels");
        JSONArray list = new JSONArray();
        for (int level = 1; level <= levels.length(); level++) {
            JSONObject each = role(given, new JSONObject().put("levels", new JSONObject().put(given.getString("roleId"), level)));
            list.put(each.put("isNew", 0));
        }
        return BackendServer.success().put("data", list);
    }

    /** The given role of the request's roleId, for a pupil logged in; null for none. */
    private JSONObject givenRole(Request r) throws JSONException {
        JSONArray roles = store.list("readingRoles");
        for (int i = 0; r.account() != null && i < roles.length(); i++) {
            if (roles.getJSONObject(i).optString("roleId").equals(r.param("roleId", ""))) {
                return roles.getJSONObject(i);
            }
        }
        return null;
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

    private int cards(Store.Account account) throws JSONException {
        JSONObject state = pupil(account);
        if (!state.has("cards")) {
            state.put("cards", store.object("cartoon").optInt("cardCount"));
        }
        return state.getInt("cards");
    }

    private JSONObject cartoons(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject given = store.object("cartoon");
        JSONObject bought = pupil(account).optJSONObject("bought");
        JSONArray list = new JSONArray();
        JSONArray cartoons = given.optJSONArray("cartoonList") == null ? new JSONArray() : given.getJSONArray("cartoonList");
        for (int i = 0; i < cartoons.length(); i++) {
            JSONObject cartoon = new JSONObject(cartoons.getJSONObject(i).toString());
            list.put(cartoon.put("bought", bought != null && bought.has(cartoon.optString("cartoonId")) ? 1 : 0));
        }
        return BackendServer.success().put("data", new JSONObject().put("poster", given.optString("poster"))
                .put("cardCount", cards(account)).put("isOver", 1).put("coinsPerCard", given.optInt("coinsPerCard", 20))
                .put("cartoonList", list));
    }

    /**
     * Opens a box of a maths map (the "maps" item's "boxes", as GamesHandler's map-detail sends them) once the pupil
     * passed the level it follows (record "mapLevel" of its levelId): kept as record "mapBox" of mapId/bagId, which
     * unlocks one more page of the map's cartoon; the box's desc is the card found in it.
     */
    private JSONObject openMapBox(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONArray maps = store.list("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONArray boxes = maps.getJSONObject(i).optJSONArray("boxes");
            for (int k = 0; boxes != null && k < boxes.length(); k++) {
                JSONObject box = boxes.getJSONObject(k);
                if (box.optString("bagId").equals(r.param("bagId", "")) && String.valueOf(box.optInt("boxNo")).equals(r.param("boxNo", ""))) {
                    String key = maps.getJSONObject(i).optString("mapId") + "/" + box.optString("bagId");
                    if (store.recorded("mapLevel", account, box.optString("levelId")) == null) {
                        return BackendServer.failure("先通过这一关才能打开宝箱");
                    }
                    if (store.recorded("mapBox", account, key) != null) {
                        return BackendServer.failure("宝箱已经打开过了");
                    }
                    store.record("mapBox", account, key, box);
                    return BackendServer.success().put("data", new JSONObject().put("treasure", new JSONObject()
                            .put("cardDesc", box.optString("desc"))));
                }
            }
        }
        return BackendServer.failure("no such box");
    }

    /** Spends the cartoon's price in cards; a pupil without enough keeps them. */
    private JSONObject exchangeCartoon(Request r) throws JSONException {
        Store.Account account = store.byToken(r.json.optString("token", r.param("token")));
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONArray cartoons = store.object("cartoon").optJSONArray("cartoonList");
        for (int i = 0; cartoons != null && i < cartoons.length(); i++) {
            JSONObject cartoon = cartoons.getJSONObject(i);
            if (cartoon.optString("cartoonId").equals(r.json.optString("cartoonId"))) {
                JSONObject state = pupil(account);
                if (!state.has("bought")) {
                    state.put("bought", new JSONObject());
                }
                if (!state.getJSONObject("bought").has(cartoon.getString("cartoonId"))) {
                    if (cards(account) < cartoon.optInt("priceCard")) {
                        return BackendServer.failure("漫画卡不足");
                    }
                    state.put("cards", cards(account) - cartoon.optInt("priceCard"));
                    state.getJSONObject("bought").put(cartoon.getString("cartoonId"), true);
                }
                return BackendServer.success().put("data", new JSONObject().put("filePath", cartoon.optString("filePath")));
            }
        }
        return BackendServer.failure("no such cartoon");
    }

    /** The graded course's home: what the pupil did (level test, purchase: never paid here) picks its page. */
    private JSONObject gradedHome(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject given = store.object("graded");
        JSONObject state = pupil(account);
        if (holds(account)) {
            int level = gradedLevel(account);
            JSONArray books = new JSONArray();
            JSONArray given2 = books(level);
            for (int i = 0; i < given2.length(); i++) {
                JSONObject book = given2.getJSONObject(i);
                books.put(new JSONObject().put("bookId", book.optInt("bookId")).put("bookName", book.optString("name"))
                        .put("imgUrl", book.optString("imgUrl")).put("isMust", book.optInt("isMust")));
            }
            int[] stars = levelStars(state, level);
            return BackendServer.success().put("data", new JSONObject().put("name", given.optString("name"))
                    .put("missionName", levelOf(level).optString("missionName")).put("participant", given.optInt("participant"))
                    .put("teacherHeadImg", given.optString("teacherHeadImg")).put("bookList", books).put("headImg", new JSONArray())
                    .put("isBuy", 1).put("isPay", 1).put("isJoinWx", 1).put("isEvaluated", state.optBoolean("evaluated") ? 1 : 0)
                    .put("level", level).put("classId", String.valueOf(level)).put("deadline", given.optLong("deadline") / 1000)
                    .put("gainedStar", stars[0]).put("levelStar", stars[1]).put("isMaxLevel", level >= gradedLevels().length() ? 1 : 0)
                    .put("canUpgrade", canUpgrade(account) ? 1 : 0).put("isExperience", trialCamp(account) > 0 ? 1 : 0)
                    .put("isFinishExperience", trialCamp(account) == 2 ? 1 : 0)
                    .put("restEvaluation", Math.max(0, given.optInt("retests") - Math.max(0, state.optInt("tests") - 1))));
        }
        return BackendServer.success().put("data", new JSONObject().put("name", given.optString("name"))
                .put("missionName", given.optString("missionName")).put("participant", given.optInt("participant"))
                .put("teacherHeadImg", given.optString("teacherHeadImg"))
                .put("bookList", given.optJSONArray("bookList") == null ? new JSONArray() : given.getJSONArray("bookList"))
                .put("isBuy", 0).put("isPay", 0).put("isJoinWx", 0).put("isExpired", given(account) ? 1 : 0)
                .put("isExperience", trialCamp(account) > 0 ? 1 : 0).put("isFinishExperience", trialCamp(account) == 2 ? 1 : 0)
                .put("deadline", given.optLong("deadline") / 1000)
                .put("isEvaluated", state.optBoolean("evaluated") ? 1 : 0).put("level", state.optInt("gradedLevel", 1))
                .put("restEvaluation", Math.max(0, given.optInt("retests") - Math.max(0, state.optInt("tests") - 1)))
                .put("canUpgrade", 0).put("isFinished", 0).put("headImg", new JSONArray()));
    }

    /** The graded course's level test: its questions, a new test id each time. */
    private JSONObject levelTest(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject given = store.object("graded");
        JSONArray questions = given.optJSONArray("testQuestions") == null ? new JSONArray() : given.getJSONArray("testQuestions");
        JSONArray list = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            list.put(new JSONObject(questions.getJSONObject(i).toString()).put("bookerQuestionType", 1));
        }
        String id = account.userId + "-" + (pupil(account).optInt("tests") + 1);
        return BackendServer.success().put("data", new JSONObject().put("evaluateId", id)
                .put("limitTime", given.optInt("limitTime", 300)).put("questionList", list));
    }

    /** Keeps the level test's answers and places the pupil at its level (the course home then shows it). */
    private JSONObject levelTestSubmit(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject answers = r.json.optJSONObject("answerList");
        if (account == null || answers == null) {
            return BackendServer.failure("no answers");
        }
        JSONObject given = new JSONObject();
        JSONArray list = answers.optJSONArray("questionAnswerList");
        for (int i = 0; list != null && i < list.length(); i++) {
            given.put(list.getJSONObject(i).optString("questionId"), list.getJSONObject(i).optString("answerId"));
        }
        Map<Integer, Boolean> right = new java.util.TreeMap<>();
        JSONArray questions = store.object("graded").optJSONArray("testQuestions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            right.merge(question.optInt("level", 1), question.optString("rightAnswer")
                    .equals(given.optString(question.optString("questionId"))), Boolean::logicalAnd);
        }
        int level = 1;
        for (Map.Entry<Integer, Boolean> each : right.entrySet()) {
            if (!each.getValue()) {
                break;
            }
            level = each.getKey();
        }
        JSONObject state = pupil(account);
        state.put("evaluated", true).put("gradedLevel", level).put("tests", state.optInt("tests") + 1)
                .put("testAnswers", given);
        return BackendServer.success().put("data", new JSONObject().put("isPass", 1).put("currentLevel", String.valueOf(level)));
    }

    /** The pupil's reading cards: readingMedia's readingCard at first, less what unlocking spent. */
    private int readingCards(Store.Account account) throws JSONException {
        JSONObject state = pupil(account);
        if (!state.has("readingCards")) {
            state.put("readingCards", store.object("readingMedia").optInt("readingCard"));
        }
        return state.getInt("readingCards");
    }

    private JSONObject book(String id) throws JSONException {
        JSONArray books = store.list("readingBooks");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).optString("bookId").equals(id)) {
                return books.getJSONObject(i);
            }
        }
        return null;
    }

    /** 1 locked, 2 open (unlocked, or free), 3 passed. */
    private int bookStatus(JSONObject book, JSONObject state) throws JSONException {
        String id = book.optString("bookId");
        JSONObject passed = state.optJSONObject("passed");
        if (passed != null && passed.has(id)) {
            return 3;
        }
        JSONObject unlocked = state.optJSONObject("unlocked");
        return book.optInt("needCouponCnt") == 0 || unlocked != null && unlocked.has(id) ? 2 : 1;
    }

    private JSONObject roleBooks(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject given = null;
        JSONArray roles = store.list("readingRoles");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).optString("roleId").equals(r.param("roleId"))) {
                given = roles.getJSONObject(i);
            }
        }
        if (account == null || given == null) {
            return BackendServer.failure("no such role");
        }
        JSONObject state = pupil(account);
        int current = state.getJSONObject("levels").optInt(given.getString("roleId"), 1);
        JSONArray levels = given.optJSONArray("levels") == null ? new JSONArray() : given.getJSONArray("levels");
        JSONArray list = new JSONArray();
        JSONArray books = store.list("readingBooks");
        for (int level = 1; level <= levels.length(); level++) {
            JSONArray bookList = new JSONArray();
            int read = 0;
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (book.optString("roleId").equals(given.getString("roleId")) && book.optInt("level", 1) == level) {
                    int status = bookStatus(book, state);
                    read += status == 3 ? 1 : 0;
                    bookList.put(new JSONObject().put("bookId", book.getInt("bookId")).put("bookName", book.optString("bookName"))
                            .put("sImgUrl", book.optString("imgUrl")).put("status", status));
                }
            }
            JSONObject info = levels.getJSONObject(level - 1);
            list.put(new JSONObject().put("levelName", info.optString("levelName")).put("level", level)
                    .put("maxLevel", given.optInt("maxLevel", levels.length())).put("desc", info.optString("levelDescription"))
                    .put("allBookCnt", bookList.length()).put("readBookCnt", read).put("couponCnt", readingCards(account))
                    .put("isVip", given.optInt("isVip")).put("isCurrentLevel", level == current ? 1 : 0).put("bookList", bookList));
        }
        return BackendServer.success().put("data", list);
    }

    private JSONObject bookDetail(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject book = book(r.param("bookId", ""));
        if (account == null || book == null) {
            return BackendServer.failure("no such book");
        }
        JSONObject data = new JSONObject(book.toString());
        data.remove("questions");
        return BackendServer.success().put("data", data.put("status", bookStatus(book, pupil(account)))
                .put("couponCnt", readingCards(account)).put("needCouponCnt", book.optInt("needCouponCnt"))
                .put("needLevel", book.optInt("level", 1)));
    }

    /** Spends the book's cards; a pupil with too few keeps the book locked. */
    private JSONObject unlockBook(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject book = book(r.param("bookId", ""));
        if (account == null || book == null) {
            return BackendServer.failure("no such book");
        }
        JSONObject state = pupil(account);
        if (bookStatus(book, state) == 1) {
            int cards = readingCards(account);
            if (cards < book.optInt("needCouponCnt")) {
                return BackendServer.failure("阅读卡不足");
            }
            state.put("readingCards", cards - book.optInt("needCouponCnt"));
            if (!state.has("unlocked")) {
                state.put("unlocked", new JSONObject());
            }
            state.getJSONObject("unlocked").put(book.optString("bookId"), true);
        }
        return BackendServer.success();
    }

    /** The book's questions, for a book the pupil may read. */
    private JSONObject bookQuestions(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject book = book(r.param("bookId", ""));
        if (account == null || book == null || bookStatus(book, pupil(account)) == 1) {
            return BackendServer.failure("no such book");
        }
        return BackendServer.success().put("data", new JSONObject().put("bookName", book.optString("bookName"))
                .put("limitTime", book.optInt("limitTime", 60))
                .put("questionList", book.optJSONArray("questions") == null ? new JSONArray() : book.getJSONArray("questions")));
    }

    /**
     * Keeps the answers, judges them against the book's questions: all right passes the book, and the first pass
     * gives the book's award (awardType 3 coins, 4 power, 5 cartoon cards) and integral (points). The next book is
     * the role's next one the pupil has not passed.
     */
    private JSONObject submitAnswers(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject answers = r.json.optJSONObject("answerInfo");
        JSONObject book = answers == null ? null : book(answers.optString("bookId"));
        if (account == null || book == null) {
            return BackendServer.failure("no such book");
        }
        JSONObject state = pupil(account);
        if (bookStatus(book, state) == 1) {
            return BackendServer.failure("book locked");
        }
        JSONObject given = new JSONObject();
        JSONArray list = answers.optJSONArray("questionAnswerList");
        for (int i = 0; list != null && i < list.length(); i++) {
            given.put(list.getJSONObject(i).optString("questionId"), list.getJSONObject(i).optString("answerId"));
        }
        if (!state.has("answers")) {
            state.put("answers", new JSONObject());
        }
        state.getJSONObject("answers").put(book.optString("bookId"), given);
        boolean pass = true;
        JSONArray questions = book.optJSONArray("questions") == null ? new JSONArray() : book.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            pass &= question.optString("rightAnswer").equals(given.optString(question.optString("questionId")));
        }
        boolean first = pass && bookStatus(book, state) != 3;
        if (first) {
            if (!state.has("passed")) {
                state.put("passed", new JSONObject());
            }
            state.getJSONObject("passed").put(book.optString("bookId"), System.currentTimeMillis() / 1000);
            int award = book.optInt("awardCnt");
            switch (book.optInt("awardType")) {
                case 3: account.coins += award; break;
                case 4: account.power += award; break;
                case 5: state.put("cards", cards(account) + award); break;
                default: break;
            }
            account.points += book.optInt("integral");
        }
        JSONObject next = null;
        JSONArray books = store.list("readingBooks");
        for (int i = 0; i < books.length() && next == null; i++) {
            JSONObject other = books.getJSONObject(i);
            if (!other.optString("bookId").equals(book.optString("bookId")) && other.optString("roleId").equals(book.optString("roleId")) && bookStatus(other, state) != 3) {
                next = other;
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("isPass", pass ? 1 : 0)
                .put("nextBookId", pass && next != null ? next.optInt("bookId") : 0)
                .put("bookName", next != null ? next.optString("bookName") : book.optString("bookName"))
                .put("addIntegral", first ? book.optInt("integral") : 0).put("gold", first && book.optInt("awardType") == 3 ? book.optInt("awardCnt") : 0)
                .put("awardType", book.optInt("awardType")).put("awardCnt", first ? book.optInt("awardCnt") : 0)
                .put("couponCnt", readingCards(account)).put("isGetProp", 0));
    }

    /** The reading cards and memberships on sale, each at the members' price for a member; none is held (nothing is paid). */
    private JSONObject plans(Request r) throws JSONException {
        if (r.account() == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject given = store.object("readingProducts");
        return BackendServer.success().put("data", new JSONObject()
                .put("productList", members(given.optJSONArray("productList"), r.account()))
                .put("monthCardsList", members(given.optJSONArray("monthCardsList"), r.account()))
                .put("monthCardsExpireTime", 0).put("superUserType", 0).put("superMonthCardExpireTime", 0)
                .put("isBookerVip", 0).put("canBuySuperCard", 1));
    }

    /** The reading centre: the books the pupil passed, their words, and each achievement's progress. */
    private JSONObject achievements(Request r) throws JSONException {
        Store.Account account = r.account();
        return account == null ? BackendServer.failure("not logged in") : achievements(account);
    }

    private JSONObject achievements(Store.Account account) throws JSONException {
        JSONObject state = pupil(account);
        Map<String, Integer> passedByRole = new java.util.HashMap<>();
        int passed = 0;
        int words = 0;
        JSONArray books = store.list("readingBooks");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (bookStatus(book, state) == 3) {
                passed++;
                words += book.optInt("wordCnt");
                passedByRole.merge(book.optString("roleId"), 1, Integer::sum);
            }
        }
        Map<Integer, JSONArray> groups = new java.util.TreeMap<>();
        JSONArray given = store.list("readingAchieves");
        for (int i = 0; i < given.length(); i++) {
            JSONObject achieve = achievement(given.getJSONObject(i), state, passedByRole.getOrDefault(given.getJSONObject(i).optString("roleId"), 0));
            groups.computeIfAbsent(achieve.optInt("groupId"), k -> new JSONArray()).put(achieve);
        }
        JSONArray roleAchieve = new JSONArray();
        for (JSONArray group : groups.values()) {
            roleAchieve.put(group);
        }
        return BackendServer.success().put("data", new JSONObject().put("commonAchieve", new JSONArray()
                .put(new JSONObject().put("type", 1).put("num", passed))
                .put(new JSONObject().put("type", 2).put("num", words))
                .put(new JSONObject().put("type", 3).put("num", state.optInt("readMinutes"))))
                .put("roleAchieve", roleAchieve));
    }

    /** The pupil's reading record: their totals, and the books they passed (when, latest first). */
    private JSONObject readingRecord(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject passed = pupil(account).optJSONObject("passed");
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        int words = 0;
        JSONArray books = store.list("readingBooks");
        for (int i = 0; passed != null && i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (passed.has(book.optString("bookId"))) {
                words += book.optInt("wordCnt");
                list.add(new JSONObject().put("type", "book").put("name", book.optString("bookName"))
                        .put("time", passed.getLong(book.optString("bookId"))));
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return BackendServer.success().put("data", new JSONObject().put("userInfo", new JSONObject().put("num", list.size())
                .put("wordCount", words).put("readTime", pupil(account).optInt("readMinutes"))).put("list", new JSONArray(list)));
    }

    /** The achievement as the pupil stands in it: books of its role passed, status 0 not reached, 1 reached, 2 prize taken. */
    private static JSONObject achievement(JSONObject given, JSONObject state, int finished) throws JSONException {
        JSONObject achieve = new JSONObject(given.toString());
        JSONObject taken = state.optJSONObject("prizes");
        return achieve.put("finishBookNum", Math.min(finished, achieve.optInt("bookNum")))
                .put("status", taken != null && taken.has(achieve.optString("achieveId")) ? 2 : finished >= achieve.optInt("bookNum") ? 1 : 0);
    }

    /** An achievement group: each achievement with its progress, prize and the books of its role (status 1 passed). */
    private JSONObject achievementGroup(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject state = pupil(account);
        JSONArray list = new JSONArray();
        JSONArray given = store.list("readingAchieves");
        JSONArray books = store.list("readingBooks");
        for (int i = 0; i < given.length(); i++) {
            if (given.getJSONObject(i).optInt("groupId") != r.intParam("groupId", -1)) {
                continue;
            }
            String roleId = given.getJSONObject(i).optString("roleId");
            JSONArray roleBooks = new JSONArray();
            for (int j = 0; j < books.length(); j++) {
                JSONObject book = books.getJSONObject(j);
                if (book.optString("roleId").equals(roleId)) {
                    roleBooks.put(new JSONObject().put("bookId", book.optInt("bookId")).put("bookName", book.optString("bookName"))
                            .put("description", book.optString("bookDesc")).put("imgUrl", book.optString("imgUrl"))
                            .put("status", bookStatus(book, state) == 3 ? 1 : 0));
                }
            }
            list.put(achievement(given.getJSONObject(i), state, passedBooks(account, roleId)).put("books", roleBooks));
        }
        return BackendServer.success().put("data", list);
    }

    /** Gives a reached achievement's prize once (prizeType coin: coins, manualCard: power, cartonCard: cartoon cards). */
    private JSONObject achievementPrize(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONArray given = store.list("readingAchieves");
        for (int i = 0; account != null && i < given.length(); i++) {
            JSONObject state = pupil(account);
            JSONObject achieve = given.getJSONObject(i);
            if (achieve.optString("achieveId").equals(r.param("achieveId", ""))) {
                if (achievement(achieve, state, passedBooks(account, achieve.optString("roleId"))).getInt("status") != 1) {
                    return BackendServer.failure("成就未达成或奖励已领取");
                }
                if (!state.has("prizes")) {
                    state.put("prizes", new JSONObject());
                }
                state.getJSONObject("prizes").put(achieve.optString("achieveId"), true);
                int prize = achieve.optInt("prizeNum");
                switch (achieve.optString("prizeType")) {
                    case "coin": account.coins += prize; break;
                    case "manualCard": account.power += prize; break;
                    case "cartonCard": state.put("cards", cards(account) + prize); break;
                    default: break;
                }
                return BackendServer.success().put("data", new JSONObject().put("prizeType", achieve.optString("prizeType"))
                        .put("prizeNum", prize));
            }
        }
        return BackendServer.failure("no such achievement");
    }

    /** A pupil's reading card (studentId): their books passed, each role's level, and the achievements they reached, a page at a time. */
    private JSONObject studentAchievements(Request r) throws JSONException {
        Store.Account other = r.account() == null ? null : store.byUserId(r.param("studentId", ""));
        if (other == null) {
            return BackendServer.failure("no such pupil");
        }
        JSONObject state = pupil(other);
        JSONArray roles = new JSONArray();
        JSONArray given = store.list("readingRoles");
        for (int i = 0; i < given.length(); i++) {
            JSONObject role = role(given.getJSONObject(i), state);
            roles.put(new JSONObject().put("roleId", role.optString("roleId")).put("levelName", role.optString("levelName"))
                    .put("level", role.optInt("level")).put("maxLevel", role.optInt("maxLevel"))
                    .put("boyLevelImgUrl", role.optString("boyLevelImgUrl")).put("girlLevelImgUrl", role.optString("girlLevelImgUrl")));
        }
        JSONArray reached = new JSONArray();
        JSONArray achieves = store.list("readingAchieves");
        for (int i = 0; i < achieves.length(); i++) {
            JSONObject achieve = achievement(achieves.getJSONObject(i), state, passedBooks(other, achieves.getJSONObject(i).optString("roleId")));
            if (achieve.getInt("status") > 0) {
                reached.put(achieve);
            }
        }
        int size = r.intParam("pageSize", 20);
        JSONArray page = new JSONArray();
        for (int i = r.intParam("page", 0) * size; i < reached.length() && page.length() < size; i++) {
            page.put(reached.get(i));
        }
        JSONObject common = achievements(other).getJSONObject("data");
        return BackendServer.success().put("data", new JSONObject().put("studentInfo", new JSONObject()
                .put("userName", other.userName).put("cityName", "").put("school", "").put("headPhoto", ""))
                .put("commonAchieve", common.getJSONArray("commonAchieve")).put("haveAchieveCount", reached.length())
                .put("allAchieveCount", achieves.length()).put("roleList", roles).put("roleAchieve", page));
    }

    /** Whether the teacher has the pupil in the reading group (readingGroup's members). */
    private boolean inGroup(Store.Account account) {
        JSONArray members = store.object("readingGroup").optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optString(i).equals(account.loginName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reading group's page: joinStatus 3 for a member whose cards wait, 2 once received, 0 not in it; the award
     * is the super members' (nothing is paid here, so no pupil is one and none can take it).
     */
    private JSONObject groupInfo(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject group = store.object("readingGroup");
        return BackendServer.success().put("data", new JSONObject().put("isGet", 0).put("canGetAward", 0)
                .put("coin", group.optInt("coin")).put("physicalCard", group.optInt("physicalCard"))
                .put("joinStatus", !inGroup(account) ? 0 : pupil(account).optBoolean("groupCards") ? 2 : 3));
    }

    /** A member's reading cards (readingGroup's cards), received once. */
    private JSONObject groupCards(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !inGroup(account) || pupil(account).optBoolean("groupCards")) {
            return BackendServer.failure("不能领取阅读卡");
        }
        int cards = readingCards(account);
        pupil(account).put("groupCards", true).put("readingCards", cards + store.object("readingGroup").optInt("cards"));
        return BackendServer.success();
    }

    /** The super members' award: no pupil here is one, so it is never given. */
    private JSONObject superAward(Request r) throws JSONException {
        return r.account() == null ? BackendServer.failure("not logged in") : BackendServer.success().put("data", new JSONObject().put("status", 0));
    }

    /** The graded course on sale (to buy or renew); nothing is ever paid here, so the pupil holds none. */
    private JSONObject gradedProducts(Request r) throws JSONException {
        if (r.account() == null) {
            return BackendServer.failure("not logged in");
        }
        JSONObject given = store.object("graded");
        return BackendServer.success().put("data", new JSONObject().put("isVip", store.member(r.account()) ? 1 : 0).put("haveBuyReading", 0)
                .put("isBookerVip", 0).put("bookerVipExpireTime", 0).put("levelName", given.optString("name"))
                .put("productList", members(given.optJSONArray("productList"), r.account())));
    }

    /** Copies of the products given, each with whether the pupil is a member ("members"), which its price follows. */
    private JSONArray members(JSONArray products, Store.Account pupil) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; products != null && i < products.length(); i++) {
            list.put(new JSONObject(products.getJSONObject(i).toString()).put("isVip", store.member(pupil) ? 1 : 0));
        }
        return list;
    }

    /** The books of the role (all roles when none) the account passed. */
    private int passedBooks(Store.Account account, String roleId) throws JSONException {
        JSONObject state = pupils.get(account.userId);
        int passed = 0;
        JSONArray books = store.list("readingBooks");
        for (int i = 0; state != null && i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if ((roleId.isEmpty() || roleId.equals(book.optString("roleId"))) && bookStatus(book, state) == 3) {
                passed++;
            }
        }
        return passed;
    }

    /** The pupil and their classmates ranked by the books of the role they passed (more first). */
    private JSONObject rank(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null) {
            return BackendServer.failure("not logged in");
        }
        String roleId = r.param("roleId", "0").equals("0") ? "" : r.param("roleId");
        java.util.List<Store.Account> ranked = store.classmates(account);
        if (ranked.isEmpty()) {
            ranked.add(account);
        }
        Map<String, Integer> passed = new java.util.HashMap<>();
        for (Store.Account other : ranked) {
            passed.put(other.userId, passedBooks(other, roleId));
        }
        ranked.sort((a, b) -> passed.get(b.userId) - passed.get(a.userId));
        JSONArray list = new JSONArray();
        JSONObject me = null;
        for (int i = 0; i < ranked.size(); i++) {
            Store.Account other = ranked.get(i);
            JSONObject row = new JSONObject().put("userName", other.userName).put("studentId", Integer.parseInt(other.userId))
                    .put("gradeId", other.grade).put("bookNum", passed.get(other.userId)).put("rank", i + 1);
            list.put(row);
            me = other == account ? row : me;
        }
        JSONArray roles = new JSONArray();
        JSONArray given = store.list("readingRoles");
        for (int i = 0; i < given.length(); i++) {
            JSONObject role = given.getJSONObject(i);
            roles.put(new JSONObject().put("roleId", role.optInt("rankId", i + 1)).put("name", role.optString("name")));
        }
        return BackendServer.success().put("data", new JSONObject().put("userInfo", me).put("list", list).put("roleList", roles));
    }

    /** Whether the pupil holds the graded course: given it (nothing is bought here), and its deadline not passed. */
    private boolean holds(Store.Account account) {
        return given(account) && store.object("graded").optLong("deadline") > System.currentTimeMillis();
    }

    /** Whether the pupil was given the graded course (a test's own call names the pupil in "givenTo"). */
    private boolean given(Store.Account account) {
        JSONArray given = store.object("graded").optJSONArray("givenTo");
        for (int i = 0; given != null && i < given.length(); i++) {
            if (given.optString(i).equals(account.loginName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pupil's trial camp of the graded course: 0 not on it, 1 on it, 2 on it and finished (graded's "trialCamp"
     * [{loginName, finished (1)}], which only a test's own call sets).
     */
    private int trialCamp(Store.Account account) {
        JSONArray camp = store.object("graded").optJSONArray("trialCamp");
        for (int i = 0; camp != null && i < camp.length(); i++) {
            JSONObject each = camp.optJSONObject(i);
            if (each != null && each.optString("loginName").equals(account.loginName)) {
                return each.optInt("finished") == 1 ? 2 : 1;
            }
        }
        return 0;
    }

    private int gradedLevel(Store.Account account) throws JSONException {
        return pupil(account).optInt("gradedLevel", 1);
    }

    private JSONArray gradedLevels() {
        JSONArray levels = store.object("graded").optJSONArray("levels");
        return levels == null ? new JSONArray() : levels;
    }

    private JSONObject levelOf(int level) {
        JSONObject given = gradedLevels().optJSONObject(level - 1);
        return given == null ? new JSONObject() : given;
    }

    private JSONArray books(int level) {
        JSONArray books = levelOf(level).optJSONArray("books");
        return books == null ? new JSONArray() : books;
    }

    private static JSONArray sections(JSONObject book) {
        JSONArray sections = book.optJSONArray("sections");
        return sections == null ? new JSONArray() : sections;
    }

    /** The stars the pupil holds in a section: the best of their hand-ins. */
    private static int stars(JSONObject state, String sectionId) {
        JSONObject stars = state.optJSONObject("stars");
        return stars == null ? 0 : stars.optInt(sectionId);
    }

    /** Keeps the section's stars if more than those it held; the pupil's state. */
    private JSONObject keepStars(Store.Account account, String sectionId, int stars) throws JSONException {
        JSONObject state = pupil(account);
        if (!state.has("stars")) {
            state.put("stars", new JSONObject()).put("sectionAnswers", new JSONObject());
        }
        state.getJSONObject("stars").put(sectionId, Math.max(stars, stars(state, sectionId)));
        return state;
    }

    /** The stars held in the level's sections, the stars they can give, and whether each holds its needStar. */
    private int[] levelStars(JSONObject state, int level) throws JSONException {
        int[] sum = {0, 0, 1};
        JSONArray books = books(level);
        for (int i = 0; i < books.length(); i++) {
            JSONArray sections = sections(books.getJSONObject(i));
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                int held = stars(state, section.optString("sectionId"));
                sum[0] += held;
                sum[1] += 3;
                sum[2] &= held >= section.optInt("needStar") ? 1 : 0;
            }
        }
        return sum;
    }

    /** The book and section of the course with that section id: {book, section}, or null. */
    private JSONObject[] section(String sectionId) throws JSONException {
        for (int level = 1; level <= gradedLevels().length(); level++) {
            JSONArray books = books(level);
            for (int i = 0; i < books.length(); i++) {
                JSONArray sections = sections(books.getJSONObject(i));
                for (int j = 0; j < sections.length(); j++) {
                    if (sections.getJSONObject(j).optString("sectionId").equals(sectionId)) {
                        return new JSONObject[] {books.getJSONObject(i), sections.getJSONObject(j)};
                    }
                }
            }
        }
        return null;
    }

    /** Questions as the graded players read them. */
    private static JSONArray gradedQuestions(JSONArray questions) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            list.put(new JSONObject(questions.getJSONObject(i).toString()).put("bookerQuestionType", 1));
        }
        return list;
    }

    /** The answers handed in (answerList) by question id, and how many of the questions they answer right. */
    private static int judge(Request r, JSONArray questions, JSONObject given) throws JSONException {
        JSONObject answers = r.json.optJSONObject("answerList");
        JSONArray list = answers == null ? null : answers.optJSONArray("questionAnswerList");
        for (int i = 0; list != null && i < list.length(); i++) {
            given.put(list.getJSONObject(i).optString("questionId"), list.getJSONObject(i).optString("answerId"));
        }
        int right = 0;
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            right += question.optString("rightAnswer").equals(given.optString(question.optString("questionId"))) ? 1 : 0;
        }
        return right;
    }

    /** The task page: the books of the class's level (the pupil's own, or a lower one), each section with its stars. */
    private JSONObject gradedTask(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !holds(account)) {
            return BackendServer.failure("course not held");
        }
        JSONObject state = pupil(account);
        int level = gradedLevel(account);
        int asked = r.intParam("classId", level);
        level = asked > 0 && asked < level ? asked : level;
        JSONArray list = new JSONArray();
        JSONArray books = books(level);
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            JSONArray tasks = new JSONArray();
            boolean finished = true;
            JSONArray sections = sections(book);
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                int held = stars(state, section.optString("sectionId"));
                finished &= held > 0;
                tasks.put(new JSONObject().put("sectionId", section.optString("sectionId")).put("name", section.optString("name"))
                        .put("imgUrl", section.optString("imgUrl")).put("star", held));
            }
            list.put(new JSONObject().put("bookId", book.optString("bookId")).put("name", book.optString("name"))
                    .put("description", book.optString("description")).put("imgUrl", book.optString("imgUrl"))
                    .put("bagUrl", book.optString("bagUrl")).put("isMust", book.optInt("isMust")).put("isFinish", finished ? 1 : 0).put("canChange", 0)
                    .put("readTaskList", tasks));
        }
        return BackendServer.success().put("data", new JSONObject().put("level", level)
                .put("missionName", levelOf(level).optString("missionName")).put("isExperience", trialCamp(account) > 0 ? 1 : 0)
                .put("isFinishExperience", trialCamp(account) == 2 ? 1 : 0)
                .put("bookList", list));
    }

    /** A section's questions. */
    private JSONObject sectionQuestions(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject[] found = section(r.param("sectionId", ""));
        if (account == null || !holds(account) || found == null) {
            return BackendServer.failure("no such section");
        }
        return BackendServer.success().put("data", new JSONObject().put("bookName", found[0].optString("name"))
                .put("limitTime", found[1].optInt("limitTime", 300))
                .put("questionList", gradedQuestions(found[1].optJSONArray("questions"))));
    }

    /** Keeps a section's answers, judges them and keeps the best stars (3 times the share answered right). */
    private JSONObject sectionSubmit(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject[] found = section(r.param("sectionId", ""));
        if (account == null || !holds(account) || found == null) {
            return BackendServer.failure("no such section");
        }
        JSONObject given = new JSONObject();
        JSONArray questions = found[1].optJSONArray("questions");
        int total = questions == null ? 0 : questions.length();
        int right = judge(r, questions, given);
        int stars = total == 0 ? 0 : 3 * right / total;
        JSONObject state = keepStars(account, found[1].optString("sectionId"), stars);
        state.getJSONObject("sectionAnswers").put(found[1].optString("sectionId"), given);
        return BackendServer.success().put("data", new JSONObject().put("stars", stars).put("isPass", right == total ? 1 : 0));
    }

    /** A book read: opened (status 1), or read to its end (status 2), which gives its reading section 3 stars. */
    private JSONObject bookRead(Request r) throws JSONException {
        Store.Account account = r.account();
        JSONObject[] found = section(r.param("sectionId", ""));
        if (account == null || !holds(account) || found == null) {
            return BackendServer.failure("no such section");
        }
        if (!"2".equals(r.param("status", ""))) {
            return BackendServer.success();
        }
        keepStars(account, found[1].optString("sectionId"), 3);
        return BackendServer.success().put("data", new JSONObject().put("stars", 3).put("isPass", 1));
    }

    /** The course's levels, and the classes (one a level) with their books and stars, at the level asked or the pupil's. */
    private JSONObject gradedClasses(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !holds(account)) {
            return BackendServer.failure("course not held");
        }
        JSONObject state = pupil(account);
        int own = gradedLevel(account);
        int level = r.intParam("level", own);
        level = level > 0 ? level : own;
        JSONArray levels = new JSONArray();
        for (int i = 1; i <= gradedLevels().length(); i++) {
            levels.put(new JSONObject().put("level", i).put("levelName", levelOf(i).optString("missionName")));
        }
        JSONArray books = new JSONArray();
        int need = 0;
        for (int i = 0; i < books(level).length(); i++) {
            JSONObject book = books(level).getJSONObject(i);
            books.put(new JSONObject().put("bookId", book.optInt("bookId")).put("bookName", book.optString("name"))
                    .put("imgUrl", book.optString("imgUrl")));
            for (int j = 0; j < sections(book).length(); j++) {
                need += sections(book).getJSONObject(j).optInt("needStar");
            }
        }
        int[] stars = levelStars(state, level);
        return BackendServer.success().put("data", new JSONObject().put("level", level).put("userLevel", own)
                .put("totalGainedStar", stars[0]).put("levelStar", stars[1]).put("needStar", need).put("isExperience", trialCamp(account) > 0 ? 1 : 0)
                .put("levelList", levels).put("classInfo", new JSONArray().put(new JSONObject()
                        .put("name", levelOf(level).optString("missionName")).put("classId", String.valueOf(level))
                        .put("classStars", need).put("gainedStar", stars[0]).put("bookList", books))));
    }

    /** Whether the pupil may take the upgrade exam: each section of their level holds its stars, and a next level exists. */
    private boolean canUpgrade(Store.Account account) throws JSONException {
        int level = gradedLevel(account);
        return level < gradedLevels().length() && levelStars(pupil(account), level)[2] == 1;
    }

    /** The upgrade conditions: each section of the pupil's level with its stars held and needed. */
    private JSONObject upgradeCondition(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !holds(account)) {
            return BackendServer.failure("course not held");
        }
        JSONObject state = pupil(account);
        int level = gradedLevel(account);
        JSONArray list = new JSONArray();
        for (int i = 0; i < books(level).length(); i++) {
            JSONArray sections = sections(books(level).getJSONObject(i));
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                list.put(new JSONObject().put("sectionId", section.optString("sectionId")).put("name", section.optString("name"))
                        .put("imgUrl", section.optString("imgUrl")).put("star", stars(state, section.optString("sectionId")))
                        .put("needStar", section.optInt("needStar")));
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("level", "Lv" + level)
                .put("canExam", canUpgrade(account) ? 1 : 0).put("sectionList", list));
    }

    /** The upgrade exam of the pupil's level, once its conditions hold. */
    private JSONObject upgradeQuestions(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !holds(account) || !canUpgrade(account)) {
            return BackendServer.failure("升级条件未满足");
        }
        int level = gradedLevel(account);
        return BackendServer.success().put("data", new JSONObject().put("upgradeId", account.userId + "-" + level)
                .put("limitTime", levelOf(level).optInt("limitTime", 300))
                .put("questionList", gradedQuestions(levelOf(level).optJSONArray("upgradeQuestions"))));
    }

    /** Keeps the exam's answers and judges them: all right raises the pupil one level. */
    private JSONObject upgradeSubmit(Request r) throws JSONException {
        Store.Account account = r.account();
        if (account == null || !holds(account) || !canUpgrade(account)
                || !r.param("upgradeId", "").equals(account.userId + "-" + gradedLevel(account))) {
            return BackendServer.failure("升级条件未满足");
        }
        JSONObject state = pupil(account);
        int level = gradedLevel(account);
        JSONObject given = new JSONObject();
        JSONArray questions = levelOf(level).optJSONArray("upgradeQuestions");
        int total = questions == null ? 0 : questions.length();
        int right = judge(r, questions, given);
        boolean pass = right == total;
        state.put("upgradeAnswers", given).put("gradedLevel", pass ? level + 1 : level);
        return BackendServer.success().put("data", new JSONObject().put("isPass", pass ? 1 : 0)
                .put("stars", total == 0 ? 0 : 3 * right / total).put("currentLevel", String.valueOf(pass ? level + 1 : level)));
    }
}
