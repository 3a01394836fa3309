package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: what the parts' handlers share. The accounts (with their tokens,
 * grade, class, coins, points and power), the classes (their teacher; classmates are the accounts
 * of one class), and the input that teachers and editors would have put on the real service, by
 * section, as a test or a data file gives it ("homework", "courses", ...: each handler reads its
 * own sections).
 */
public class Store {

    /** A pupil's account. */
    public static class Account {
        public final String loginName;
        public String password;
        public String userName;
        public final String userId;
        public String token = "";
        public int grade = 1;
        public String classId = "";
        public int coins;
        public int points;
        public int power;
        int cardsSpent;

        Account(String loginName, String password, String userName, String userId) {
            this.loginName = loginName;
            this.password = password;
            this.userName = userName;
            this.userId = userId;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> classes = new ConcurrentHashMap<>();
    private final JSONObject input = new JSONObject();
    private final Map<String, JSONObject> records = new ConcurrentHashMap<>();

    public synchronized Account addAccount(String loginName, String password, String userName) {
        Account account = new Account(loginName, password, userName, String.valueOf(1000 + accounts.size()));
        accounts.put(loginName, account);
        return account;
    }

    public Account account(String loginName) {
        return loginName == null ? null : accounts.get(loginName);
    }

    /** Every account. */
    public List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public Account byUserId(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** Signs the account in: it gets a new token, which its later requests carry. */
    public String signIn(Account account) {
        tokens.remove(account.token);
        account.token = UUID.randomUUID().toString();
        tokens.put(account.token, account);
        return account.token;
    }

    public void signOut(Account account) {
        tokens.remove(account.token);
        account.token = "";
    }

    /** A class: its "classId", "className", "teacherName" and what else the data gives. */
    public void addClass(JSONObject info) throws JSONException {
        classes.put(info.getString("classId"), info);
    }

    /** Every class. */
    public List<JSONObject> classes() {
        return new ArrayList<>(classes.values());
    }

    public JSONObject classOf(Account account) {
        return classes.get(account.classId);
    }

    /** The accounts of the account's class, itself included. */
    public List<Account> classmates(Account account) {
        List<Account> members = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (!account.classId.isEmpty() && account.classId.equals(other.classId)) {
                members.add(other);
            }
        }
        return members;
    }

    /** Gives the section name of the input, as a test or a data file has it. */
    public synchronized void put(String section, Object value) throws JSONException {
        input.put(section, value);
    }

    public synchronized JSONArray list(String section) {
        JSONArray list = input.optJSONArray(section);
        return list == null ? new JSONArray() : list;
    }

    public synchronized JSONObject object(String section) {
        JSONObject object = input.optJSONObject(section);
        return object == null ? new JSONObject() : object;
    }

    /**
     * Keeps what the app sent that more than one part reads (a hand-in, a choice, a sign-up, an
     * order), as kind (say "handIn"), the account and the key (say the homework's id).
     */
    public void record(String kind, Account account, String key, JSONObject value) {
        records.put(kind + "/" + account.userId + "/" + key, value);
    }

    /** What record kept under kind, account and key; null when nothing. */
    public JSONObject recorded(String kind, Account account, String key) {
        return records.get(kind + "/" + account.userId + "/" + key);
    }

    /** Everything record kept under kind for the account. */
    public List<JSONObject> recorded(String kind, Account account) {
        List<JSONObject> found = new ArrayList<>();
        String prefix = kind + "/" + account.userId + "/";
        for (Map.Entry<String, JSONObject> entry : records.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                found.add(entry.getValue());
            }
        }
        return found;
    }

    /** The study cards that the pupil holds: those a test's own call gave (section "studyCards": loginName, given) less those spent. */
    public synchronized int studyCards(Account pupil) {
        JSONArray given = list("studyCards");
        for (int i = 0; pupil != null && i < given.length(); i++) {
            if (pupil.loginName.equals(given.optJSONObject(i).optString("loginName"))) {
                return given.optJSONObject(i).optInt("given") - pupil.cardsSpent;
            }
        }
        return 0;
    }

    /** Spends cards of the pupil's study cards, every exchange's one count; false, and none spent, when fewer are held. */
    public synchronized boolean spendCards(Account pupil, int cards) {
        if (studyCards(pupil) < cards) {
            return false;
        }
        pupil.cardsSpent += cards;
        return true;
    }

    /** Whether the pupil is a VIP member: section "members" names them (a test's own call; none becomes one by paying). */
    public synchronized boolean member(Account pupil) {
        JSONArray members = list("members");
        for (int i = 0; pupil != null && i < members.length(); i++) {
            if (pupil.loginName.equals(members.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** A member's VIP type: 2, a super member, when section "superMembers" names the member too (a test's own call); else 1; 0 for others. */
    public synchronized int vipType(Account pupil) {
        JSONArray supers = list("superMembers");
        for (int i = 0; member(pupil) && i < supers.length(); i++) {
            if (pupil.loginName.equals(supers.optString(i))) {
                return 2;
            }
        }
        return member(pupil) ? 1 : 0;
    }

    /**
     * Takes a data file: "accounts" (loginName, password, userName, grade, classId, coins, points,
     * power), "classes" (classId, className, teacherName, ...) and every other section as is, less
     * the paid states that only a test's own call sets: the members (and super members) and their time left, the reading group's members (who
     * receive its cards), the pupils holding or given a
     * course or on its trial camp, the ability training's members, the study, reading and cartoon cards held, the
     * modules' pay states, the science maps' keys, the arena players' VIP and the head frames' owners.
     */
    public synchronized void load(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            Account account = addAccount(a.getString("loginName"), a.getString("password"),
                    a.optString("userName", a.getString("loginName")));
            account.grade = a.optInt("grade", account.grade);
            account.classId = a.optString("classId", account.classId);
            account.coins = a.optInt("coins");
            account.points = a.optInt("points");
            account.power = a.optInt("power");
        }
        list = data.optJSONArray("classes");
        for (int i = 0; list != null && i < list.length(); i++) {
            addClass(list.getJSONObject(i));
        }
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("accounts") && !key.equals("classes") && !key.equals("files") && !key.equals("members")
                    && !key.equals("superMembers") && !key.equals("studyCards")) {
                input.put(key, data.get(key));
            }
        }
        leaveOut(input.optJSONArray("liveCourses"), "pupils");
        leaveOut(input.optJSONArray("abilityCourses"), "buyers");
        leaveOut(new JSONArray().put(object("graded")).put(object("abilityVip")), "givenTo", "trialCamp", "members");
        leaveOut(new JSONArray().put(object("sasVip")), "remainderTime");
        leaveOut(new JSONArray().put(object("vip")), "balance");
        leaveOut(new JSONArray().put(object("readingGroup")), "members");
        leaveOut(input.optJSONArray("sasPuzzles"), "remainderTime");
        leaveOut(input.optJSONArray("maps"), "keyCount");
        leaveOut(input.optJSONArray("frames"), "owners");
        leaveOut(new JSONArray().put(object("readingMedia")).put(object("cartoon")), "readingCard", "cardCount");
        for (String section : new String[]{"arenaPlayers", "exercise"}) {
            for (java.util.Iterator<String> keys = object(section).keys(); keys.hasNext(); ) {
                leaveOut(new JSONArray().put(object(section).get(keys.next())), "vip", "payStatus", "expiredDay");
            }
        }
    }

    /** Removes the fields named from each object of the list. */
    private static void leaveOut(JSONArray list, String... fields) {
        for (int i = 0; list != null && i < list.length(); i++) {
            for (String field : fields) {
                if (list.optJSONObject(i) != null) {
                    list.optJSONObject(i).remove(field);
                }
            }
        }
    }
}
