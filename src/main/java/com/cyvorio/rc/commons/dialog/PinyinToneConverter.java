/*
 * Converts pinyin syllables written with tone marks either into a numbered form (the plain letters
 * plus a tone digit 1 to 4, or 0 when no mark is found) or into a form with the marks removed. It
 * also appends extra entries to the "phone" arrays of a JSON object. Both conversions read one
 * table that maps each marked vowel or n to its plain letter, with the ü forms mapped to v. The
 * JSON step walks each item under "details", looks its "char" up in a second table that splits a
 * toneless syllable into an initial and a final, and pushes at most one new entry whose score is
 * copied from an existing one. That split table is filled lazily on the first getPinyinSplitMap
 * call, and every JSON change is made in place on the objects passed in.
 */
package com.cyvorio.rc.commons.dialog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own two lookup tables. The mark table is complete once the constructor
 * returns, while the split table stays empty until its getter runs, so code should read the split
 * table only through getPinyinSplitMap.
 */
public class PinyinToneConverter {

    /**
     * Shared instance handed out by getInstance; it stays null until that method is first called.
     */
    private static PinyinToneConverter sInstance;

    /**
     * Keys are single-character strings holding a marked letter, and values are the plain letter.
     * toNumberedPinyin and removeToneMarks test each input char against these keys, so a mark is
     * recognised only when the input stores it as one char, as every key here is.
     */
    private Map<String, String> toneMarkMap;

    /**
     * Maps a toneless syllable to its parts: a single element for syllables with no initial,
     * otherwise the initial followed by the final. It starts empty and is filled by
     * getPinyinSplitMap, and appendSplitEntry reads it only through that getter so the lazy fill
     * always runs first.
     */
    private HashMap<String, String[]> pinyinSplitMap = new HashMap<>();

    /**
     * Builds the mark table eagerly so both conversion methods work as soon as construction
     * finishes; the split table is not built here.
     */
    public PinyinToneConverter() {
        toneMarkMap = new HashMap<>();
        initToneMarkMap();
    }

    /**
     * Creates one shared converter on the first call and returns that same object on every later
     * call. The constructor is public as well, so other instances can exist alongside it, each
     * with its own tables.
     */
    public static PinyinToneConverter getInstance() {
        if (sInstance == null) {
            sInstance = new PinyinToneConverter();
        }
        return sInstance;
    }

    /**
     * Fills the mark table with the four marked forms of a, o, e, i, u and ü and three marked
     * forms of n. The tone each mark stands for is not stored here; the switch in toNumberedPinyin
     * decides it.
     */
    private void initToneMarkMap() {
        // a 上有 ā á ǎ à
        toneMarkMap.put("ā", "a"); // 第一声
        toneMarkMap.put("á", "a"); // 第二声
        toneMarkMap.put("ǎ", "a"); // 第三声
        toneMarkMap.put("à", "a"); // 第四声

        // o 上有 ō ó ǒ ò
        toneMarkMap.put("ō", "o"); // 第一声
        toneMarkMap.put("ó", "o"); // 第二声
        toneMarkMap.put("ǒ", "o"); // 第三声
        toneMarkMap.put("ò", "o"); // 第四声

        // e 上有 ē é ě è
        toneMarkMap.put("ē", "e"); // 第一声
        toneMarkMap.put("é", "e"); // 第二声
        toneMarkMap.put("ě", "e"); // 第三声
        toneMarkMap.put("è", "e"); // 第四声

        // i 上有 ī í ǐ ì
        toneMarkMap.put("ī", "i"); // 第一声
        toneMarkMap.put("í", "i"); // 第二声
        toneMarkMap.put("ǐ", "i"); // 第三声
        toneMarkMap.put("ì", "i"); // 第四声

        // u 上有 ū ú ǔ ù
        toneMarkMap.put("ū", "u"); // 第一声
        toneMarkMap.put("ú", "u"); // 第二声
        toneMarkMap.put("ǔ", "u"); // 第三声
        toneMarkMap.put("ù", "u"); // 第四声

        // ü 上有 ǖ ǘ ǚ ǜ
        toneMarkMap.put("ǖ", "v"); // 第一声
        toneMarkMap.put("ǘ", "v"); // 第二声
        toneMarkMap.put("ǚ", "v"); // 第三声
        toneMarkMap.put("ǜ", "v"); // 第四声

        // n 上有 ń ň ǹ
        toneMarkMap.put("ǹ", "n"); // 第四声
        toneMarkMap.put("ń", "n"); // 第二声
        toneMarkMap.put("ň", "n"); // 第三声
    }

    /**
     * Returns the syllable with its first found mark replaced by the plain letter and a tone digit
     * appended. For "hǎo" the scan stops at ǎ, plainPinyin becomes "hao" and the switch picks 3,
     * giving "hao3". Input with no mark gets "0", so "ma" yields "ma0" and an empty string yields
     * "0".
     */
    public String toNumberedPinyin(String pinyin) {
        // Stays at its initial value when no mark is found, which sends control to the default
        // branch of the switch.
        String toneMark = "";
        // Starts as the input so that unmarked text passes through unchanged before the digit is
        // added.
        String plainPinyin = pinyin;
        String numberedPinyin = "";

        // 遍历字符串，找到带声调的字符
        if (!TextUtils.isEmpty(pinyin)) {
            // Scans left to right and stops at the first marked char, so only that mark decides
            // the tone. A string with several marks, such as "nǐhǎo", becomes "nihǎo3", with the
            // later mark left in place.
            for (int i = 0; i < pinyin.length(); i++) {
                // charAt reads one UTF-16 unit, and every key in the mark table is a single such
                // unit, so a one-char lookup is enough.
                String character = String.valueOf(pinyin.charAt(i));
                if (toneMarkMap.containsKey(character)) {
                    toneMark = character;
                    // String.replace swaps every occurrence of this mark, not just the one at
                    // index i. For example, "āā" becomes "aa1".
                    plainPinyin = pinyin.replace(character, toneMarkMap.get(character));
                    break;
                }
            }
        }

        // 根据找到的声调替换为对应的数字
        switch (toneMark) {
            // Each group lists the marks of one tone. These strings must match the mark table's
            // keys exactly, or a found mark would fall through to tone 0.
            case "ā":
            case "ō":
            case "ē":
            case "ī":
            case "ū":
            case "ǖ":
                // Tone 1 has six marks, against seven in each of the other groups, because no n
                // mark belongs to it.
                numberedPinyin = plainPinyin + "1"; // 第一声
                break;
            case "á":
            case "ó":
            case "é":
            case "í":
            case "ú":
            case "ǘ":
            // ń is the only n mark that yields tone 2, matching its key in the mark table.
            case "ń":
                numberedPinyin = plainPinyin + "2"; // 第二声
                break;
            case "ǎ":
            case "ǒ":
            case "ě":
            case "ǐ":
            case "ǔ":
            case "ǚ":
            case "ň":
                numberedPinyin = plainPinyin + "3"; // 第三声
                break;
            case "à":
            case "ò":
            case "è":
            case "ì":
            case "ù":
            case "ǜ":
            case "ǹ":
                numberedPinyin = plainPinyin + "4"; // 第四声
                break;
            // Reached when the scan found no mark, including for empty input.
            default:
                numberedPinyin = plainPinyin + "0"; // 无声调
                break;
        }

        // The result always ends in exactly one digit from 0 to 4.
        return numberedPinyin;
    }

    /**
     * Returns the input with every marked char replaced by its plain letter and no tone digit
     * added. "lǜ" becomes "lv" and "nǐhǎo" becomes "nihao". Null or empty input is returned
     * unchanged.
     */
    public String removeToneMarks(String pinyin) {
        // 移除声调符号
        if (!TextUtils.isEmpty(pinyin)) {
            // pinyin is reassigned inside the loop, but each replacement swaps one char for one
            // char. The length therefore stays the same and index i stays valid, while later
            // indexes read the already-cleaned string.
            for (int i = 0; i < pinyin.length(); i++) {
                String character = String.valueOf(pinyin.charAt(i));
                if (toneMarkMap.containsKey(character)) {
                    // Replaces all copies of this mark at once. A repeated mark is handled at its
                    // first occurrence, and later indexes just see the plain letter.
                    pinyin = pinyin.replace(character, toneMarkMap.get(character));
                }
            }
        }
        return pinyin;
    }

    /**
     * Adds at most one split entry to each item's "phone" array under "details" and returns the
     * same data object, changed in place. A missing "details" array, an item that is not an
     * object, or a missing "char" in an item that has phones throws JSONException.
     */
    public JSONObject addSplitPhones(JSONObject data) throws JSONException {
        // 提取details数组
        JSONArray detailsArray = data.getJSONArray("details");

        // 遍历details数组
        for (int i = 0; i < detailsArray.length(); i++) {
            // Changes are made on this item directly, since the array holds it and getJSONObject
            // hands back that same object.
            JSONObject detail = detailsArray.getJSONObject(i);

            JSONArray phoneArray = detail.optJSONArray("phone");
            // Items with no phone list or an empty one are left untouched. This skip also means
            // appendSplitEntry always receives at least one element, which both of its branches
            // rely on.
            if (phoneArray == null || phoneArray.length() == 0) {
                continue;
            }

            // 提取每个项目的char字段
            String originalChar = detail.getString("char");

            // 向phone数组追加拆分出的字符和分数
            JSONArray updatedPhoneArray = appendSplitEntry(originalChar, detail.getJSONArray("phone"));

            // appendSplitEntry adds to the array it was given and returns that array, so this put
            // and the two that follow store objects that are already in place and change no
            // content.
            detail.put("phone", updatedPhoneArray);

            detailsArray.put(i, detail);

        }

        // 构建新的JSON
        data.put("details", detailsArray);

        // The caller gets back the same instance it passed in, so any other reference to data also
        // sees the added entries.
        return data;
    }

    /**
     * Appends at most one entry to phoneArray, taking its score from an existing entry, and
     * returns the same array. originalChar is looked up in the split table; a char that is not a
     * key there, such as "zhī" rather than "zhi", gets nothing appended. The println writes every
     * char to standard output on each call.
     */
    private JSONArray appendSplitEntry(String originalChar, JSONArray phoneArray) throws JSONException {
        System.out.println("char is: " + originalChar);
        // 如果phoneArray有且只有一个元素，用整个char和该元素的分数追加一个元素
        if (phoneArray.length() == 1) {
            // Single-entry case: the whole syllable is appended as a second entry when the split
            // table has the char and its first part differs from it. "ba" splits to {"b","a"}, and
            // "b" differs, so {"char":"ba"} is added; "a" maps to {"a"}, which equals the char, so
            // nothing is added.
            String[] spilt = getPinyinSplitMap().get(originalChar);
            // spilt[0] is read only after the null check, and every array in the table has at
            // least one element, so this index always exists.
            if (spilt != null && !spilt[0].equals(originalChar)) {
                JSONObject phoneObject = phoneArray.getJSONObject(0);
                JSONObject newPhoneObject = new JSONObject();
                newPhoneObject.put("char", originalChar);
                // The new entry reuses the score of the only existing entry.
                newPhoneObject.put("score", phoneObject.getString("score"));
                // put on a JSONArray without an index appends at the end, so the array now holds
                // two entries.
                phoneArray.put(newPhoneObject);
            }
        } else if (getPinyinSplitMap().get(originalChar) != null) {
            // 如果phoneArray有多个元素，处理拆分
            String combinedChars = getPinyinSplitMap().get(originalChar)[0] + getPinyinSplitMap().get(originalChar)[1];
            // Multi-entry case: a syllable whose two parts join to spell it exactly, such as "ba"
            // from "b" plus "a", gets nothing. Others differ because the table spells the final
            // differently: "zhi" joins to "zhzhi", "bo" to "buo" and "ju" to "jv".
            if (!combinedChars.equals(originalChar)) {
                String firstSplitChar = getPinyinSplitMap().get(originalChar)[0];
                // Removes every occurrence of the first part from the char itself rather than
                // taking the table's final. "zhi" minus "zh" gives "i", "bo" minus "b" gives "o"
                // and "juan" minus "j" gives "uan". For "weng", whose first part "u" does not
                // occur in it, the whole "weng" is kept.
                String secondSplitChar = originalChar.replace(firstSplitChar, "");

                // 取phone数组中第二个元素的分数
                String phoneScore = phoneArray.getJSONObject(1).getString("score");

                // The new entry pairs the stripped remainder with the score of the second existing
                // entry, at index 1.
                JSONObject newPhoneObject = new JSONObject();
                newPhoneObject.put("char", secondSplitChar);
                newPhoneObject.put("score", phoneScore);
                // Appended after the existing entries, so the array grows by one.
                phoneArray.put(newPhoneObject);
            }
        }
        // Same array object as the argument, whether or not anything was added.
        return phoneArray;
    }

    /**
     * Returns the split table, filling it on the first call. The caller receives the field itself,
     * so changes made through the result affect later lookups. Keys are toneless syllables; values
     * hold the initial and the final, or only the final when the syllable has no initial.
     */
    public HashMap<String, String[]> getPinyinSplitMap() {
        // The fill runs whenever the map is empty, so a cleared map is rebuilt on the next call.
        // appendSplitEntry calls this getter several times per item, and after the first fill each
        // call costs only this size check.
        if (pinyinSplitMap.size() == 0) {
            // Syllables with no initial map to a single final equal to the key, so
            // appendSplitEntry adds nothing for them in the single-entry case.
            pinyinSplitMap.put("a", new String[] {"a"});
            pinyinSplitMap.put("ai", new String[] {"ai"});
            pinyinSplitMap.put("an", new String[] {"an"});
            pinyinSplitMap.put("ang", new String[] {"ang"});
            pinyinSplitMap.put("ao", new String[] {"ao"});
            pinyinSplitMap.put("ba", new String[] {"b","a"});
            pinyinSplitMap.put("bai", new String[] {"b","ai"});
            pinyinSplitMap.put("ban", new String[] {"b","an"});
            pinyinSplitMap.put("bang", new String[] {"b","ang"});
            pinyinSplitMap.put("bao", new String[] {"b","ao"});
            pinyinSplitMap.put("bei", new String[] {"b","ei"});
            pinyinSplitMap.put("ben", new String[] {"b","en"});
            pinyinSplitMap.put("beng", new String[] {"b","eng"});
            pinyinSplitMap.put("bi", new String[] {"b","i"});
            pinyinSplitMap.put("bian", new String[] {"b","ian"});
            pinyinSplitMap.put("biao", new String[] {"b","iao"});
            pinyinSplitMap.put("bie", new String[] {"b","ie"});
            pinyinSplitMap.put("bin", new String[] {"b","in"});
            pinyinSplitMap.put("bing", new String[] {"b","ing"});
            // The o after b, f, l, m and p is stored as the final "uo". Joining the parts gives
            // "buo", which differs from the key, so "bo" takes the split path in appendSplitEntry.
            pinyinSplitMap.put("bo", new String[] {"b","uo"});
            pinyinSplitMap.put("bu", new String[] {"b","u"});
            pinyinSplitMap.put("ca", new String[] {"c","a"});
            pinyinSplitMap.put("cai", new String[] {"c","ai"});
            pinyinSplitMap.put("can", new String[] {"c","an"});
            pinyinSplitMap.put("cang", new String[] {"c","ang"});
            pinyinSplitMap.put("cao", new String[] {"c","ao"});
            pinyinSplitMap.put("ce", new String[] {"c","e"});
            pinyinSplitMap.put("cei", new String[] {"c","ei"});
            pinyinSplitMap.put("cen", new String[] {"c","en"});
            pinyinSplitMap.put("ceng", new String[] {"c","eng"});
            // After c, s and z the final is stored as "zi", and after ch, r, sh and zh as "zhi".
            // Joined parts never spell the key, so each of these syllables ends up with "i"
            // appended in the multi-entry case.
            pinyinSplitMap.put("ci", new String[] {"c","zi"});
            pinyinSplitMap.put("cong", new String[] {"c","ong"});
            pinyinSplitMap.put("cou", new String[] {"c","ou"});
            pinyinSplitMap.put("cu", new String[] {"c","u"});
            pinyinSplitMap.put("cuan", new String[] {"c","uan"});
            pinyinSplitMap.put("cui", new String[] {"c","ui"});
            pinyinSplitMap.put("cun", new String[] {"c","un"});
            pinyinSplitMap.put("cuo", new String[] {"c","uo"});
            pinyinSplitMap.put("cha", new String[] {"ch","a"});
            pinyinSplitMap.put("chai", new String[] {"ch","ai"});
            pinyinSplitMap.put("chan", new String[] {"ch","an"});
            pinyinSplitMap.put("chang", new String[] {"ch","ang"});
            pinyinSplitMap.put("chao", new String[] {"ch","ao"});
            pinyinSplitMap.put("che", new String[] {"ch","e"});
            pinyinSplitMap.put("chen", new String[] {"ch","en"});
            pinyinSplitMap.put("cheng", new String[] {"ch","eng"});
            pinyinSplitMap.put("chi", new String[] {"ch","zhi"});
            pinyinSplitMap.put("chong", new String[] {"ch","ong"});
            pinyinSplitMap.put("chou", new String[] {"ch","ou"});
            pinyinSplitMap.put("chu", new String[] {"ch","u"});
            pinyinSplitMap.put("chua", new String[] {"ch","ua"});
            pinyinSplitMap.put("chuai", new String[] {"ch","uai"});
            pinyinSplitMap.put("chuan", new String[] {"ch","uan"});
            pinyinSplitMap.put("chuang", new String[] {"ch","uang"});
            pinyinSplitMap.put("chui", new String[] {"ch","ui"});
            pinyinSplitMap.put("chun", new String[] {"ch","un"});
            pinyinSplitMap.put("chuo", new String[] {"ch","uo"});
            pinyinSplitMap.put("da", new String[] {"d","a"});
            pinyinSplitMap.put("dai", new String[] {"d","ai"});
            pinyinSplitMap.put("dan", new String[] {"d","an"});
            pinyinSplitMap.put("dang", new String[] {"d","ang"});
            pinyinSplitMap.put("dao", new String[] {"d","ao"});
            pinyinSplitMap.put("de", new String[] {"d","e"});
            pinyinSplitMap.put("dei", new String[] {"d","ei"});
            pinyinSplitMap.put("den", new String[] {"d","en"});
            pinyinSplitMap.put("deng", new String[] {"d","eng"});
            pinyinSplitMap.put("di", new String[] {"d","i"});
            pinyinSplitMap.put("dia", new String[] {"d","ia"});
            pinyinSplitMap.put("dian", new String[] {"d","ian"});
            pinyinSplitMap.put("diao", new String[] {"d","iao"});
            pinyinSplitMap.put("die", new String[] {"d","ie"});
            pinyinSplitMap.put("ding", new String[] {"d","ing"});
            pinyinSplitMap.put("diu", new String[] {"d","iu"});
            pinyinSplitMap.put("dong", new String[] {"d","ong"});
            pinyinSplitMap.put("dou", new String[] {"d","ou"});
            pinyinSplitMap.put("du", new String[] {"d","u"});
            pinyinSplitMap.put("duan", new String[] {"d","uan"});
            pinyinSplitMap.put("dui", new String[] {"d","ui"});
            pinyinSplitMap.put("dun", new String[] {"d","un"});
            pinyinSplitMap.put("duo", new String[] {"d","uo"});
            pinyinSplitMap.put("e", new String[] {"e"});
            pinyinSplitMap.put("ei", new String[] {"ei"});
            pinyinSplitMap.put("en", new String[] {"en"});
            pinyinSplitMap.put("eng", new String[] {"eng"});
            pinyinSplitMap.put("er", new String[] {"er"});
            pinyinSplitMap.put("fa", new String[] {"f","a"});
            pinyinSplitMap.put("fan", new String[] {"f","an"});
            pinyinSplitMap.put("fang", new String[] {"f","ang"});
            pinyinSplitMap.put("fei", new String[] {"f","ei"});
            pinyinSplitMap.put("fen", new String[] {"f","en"});
            pinyinSplitMap.put("feng", new String[] {"f","eng"});
            pinyinSplitMap.put("fo", new String[] {"f","uo"});
            pinyinSplitMap.put("fou", new String[] {"f","ou"});
            pinyinSplitMap.put("fu", new String[] {"f","u"});
            pinyinSplitMap.put("ga", new String[] {"g","a"});
            pinyinSplitMap.put("gai", new String[] {"g","ai"});
            pinyinSplitMap.put("gan", new String[] {"g","an"});
            pinyinSplitMap.put("gang", new String[] {"g","ang"});
            pinyinSplitMap.put("gao", new String[] {"g","ao"});
            pinyinSplitMap.put("ge", new String[] {"g","e"});
            pinyinSplitMap.put("gei", new String[] {"g","ei"});
            pinyinSplitMap.put("gen", new String[] {"g","en"});
            pinyinSplitMap.put("geng", new String[] {"g","eng"});
            pinyinSplitMap.put("gong", new String[] {"g","ong"});
            pinyinSplitMap.put("gou", new String[] {"g","ou"});
            pinyinSplitMap.put("gu", new String[] {"g","u"});
            pinyinSplitMap.put("gua", new String[] {"g","ua"});
            pinyinSplitMap.put("guai", new String[] {"g","uai"});
            pinyinSplitMap.put("guan", new String[] {"g","uan"});
            pinyinSplitMap.put("guang", new String[] {"g","uang"});
            pinyinSplitMap.put("gui", new String[] {"g","ui"});
            pinyinSplitMap.put("gun", new String[] {"g","un"});
            pinyinSplitMap.put("guo", new String[] {"g","uo"});
            pinyinSplitMap.put("ha", new String[] {"h","a"});
            pinyinSplitMap.put("hai", new String[] {"h","ai"});
            pinyinSplitMap.put("han", new String[] {"h","an"});
            pinyinSplitMap.put("hang", new String[] {"h","ang"});
            pinyinSplitMap.put("hao", new String[] {"h","ao"});
            pinyinSplitMap.put("he", new String[] {"h","e"});
            pinyinSplitMap.put("hei", new String[] {"h","ei"});
            pinyinSplitMap.put("hen", new String[] {"h","en"});
            pinyinSplitMap.put("heng", new String[] {"h","eng"});
            pinyinSplitMap.put("hong", new String[] {"h","ong"});
            pinyinSplitMap.put("hou", new String[] {"h","ou"});
            pinyinSplitMap.put("hu", new String[] {"h","u"});
            pinyinSplitMap.put("hua", new String[] {"h","ua"});
            pinyinSplitMap.put("huai", new String[] {"h","uai"});
            pinyinSplitMap.put("huan", new String[] {"h","uan"});
            pinyinSplitMap.put("huang", new String[] {"h","uang"});
            pinyinSplitMap.put("hui", new String[] {"h","ui"});
            pinyinSplitMap.put("hun", new String[] {"h","un"});
            pinyinSplitMap.put("huo", new String[] {"h","uo"});
            // y- syllables store only a final beginning with i, or with v for the yu group further
            // down. Key and part therefore differ, and in the single-entry case the whole syllable
            // is appended.
            pinyinSplitMap.put("yi", new String[] {"i"});
            pinyinSplitMap.put("ya", new String[] {"ia"});
            pinyinSplitMap.put("yan", new String[] {"ian"});
            pinyinSplitMap.put("yang", new String[] {"iang"});
            pinyinSplitMap.put("yao", new String[] {"iao"});
            pinyinSplitMap.put("ye", new String[] {"ie"});
            pinyinSplitMap.put("yin", new String[] {"in"});
            pinyinSplitMap.put("ying", new String[] {"ing"});
            pinyinSplitMap.put("yong", new String[] {"iong"});
            pinyinSplitMap.put("you", new String[] {"iu"});
            pinyinSplitMap.put("ji", new String[] {"j","i"});
            pinyinSplitMap.put("jia", new String[] {"j","ia"});
            pinyinSplitMap.put("jian", new String[] {"j","ian"});
            pinyinSplitMap.put("jiang", new String[] {"j","iang"});
            pinyinSplitMap.put("jiao", new String[] {"j","iao"});
            pinyinSplitMap.put("jie", new String[] {"j","ie"});
            pinyinSplitMap.put("jin", new String[] {"j","in"});
            pinyinSplitMap.put("jing", new String[] {"j","ing"});
            pinyinSplitMap.put("jiong", new String[] {"j","iong"});
            pinyinSplitMap.put("jiu", new String[] {"j","iu"});
            // After j, q and x the keys keep u, but the finals are stored with v (v, van, ve, vn),
            // so these syllables take the split path in the multi-entry case.
            pinyinSplitMap.put("ju", new String[] {"j","v"});
            pinyinSplitMap.put("juan", new String[] {"j","van"});
            pinyinSplitMap.put("jue", new String[] {"j","ve"});
            pinyinSplitMap.put("jun", new String[] {"j","vn"});
            pinyinSplitMap.put("ka", new String[] {"k","a"});
            pinyinSplitMap.put("kai", new String[] {"k","ai"});
            pinyinSplitMap.put("kan", new String[] {"k","an"});
            pinyinSplitMap.put("kang", new String[] {"k","ang"});
            pinyinSplitMap.put("kao", new String[] {"k","ao"});
            pinyinSplitMap.put("ke", new String[] {"k","e"});
            pinyinSplitMap.put("kei", new String[] {"k","ei"});
            pinyinSplitMap.put("ken", new String[] {"k","en"});
            pinyinSplitMap.put("keng", new String[] {"k","eng"});
            pinyinSplitMap.put("kong", new String[] {"k","ong"});
            pinyinSplitMap.put("kou", new String[] {"k","ou"});
            pinyinSplitMap.put("ku", new String[] {"k","u"});
            pinyinSplitMap.put("kua", new String[] {"k","ua"});
            pinyinSplitMap.put("kuai", new String[] {"k","uai"});
            pinyinSplitMap.put("kuan", new String[] {"k","uan"});
            pinyinSplitMap.put("kuang", new String[] {"k","uang"});
            pinyinSplitMap.put("kui", new String[] {"k","ui"});
            pinyinSplitMap.put("kun", new String[] {"k","un"});
            pinyinSplitMap.put("kuo", new String[] {"k","uo"});
            // These ü syllables after l and n use v in the key as well, matching removeToneMarks
            // output for ǖ to ǜ. Their parts join back to the key, so they add nothing in the
            // multi-entry case.
            pinyinSplitMap.put("lv", new String[] {"l","v"});
            pinyinSplitMap.put("lve", new String[] {"l","ve"});
            pinyinSplitMap.put("la", new String[] {"l","a"});
            pinyinSplitMap.put("lai", new String[] {"l","ai"});
            pinyinSplitMap.put("lan", new String[] {"l","an"});
            pinyinSplitMap.put("lang", new String[] {"l","ang"});
            pinyinSplitMap.put("lao", new String[] {"l","ao"});
            pinyinSplitMap.put("le", new String[] {"l","e"});
            pinyinSplitMap.put("lei", new String[] {"l","ei"});
            pinyinSplitMap.put("leng", new String[] {"l","eng"});
            pinyinSplitMap.put("li", new String[] {"l","i"});
            pinyinSplitMap.put("lia", new String[] {"l","ia"});
            pinyinSplitMap.put("lian", new String[] {"l","ian"});
            pinyinSplitMap.put("liang", new String[] {"l","iang"});
            pinyinSplitMap.put("liao", new String[] {"l","iao"});
            pinyinSplitMap.put("lie", new String[] {"l","ie"});
            pinyinSplitMap.put("lin", new String[] {"l","in"});
            pinyinSplitMap.put("ling", new String[] {"l","ing"});
            pinyinSplitMap.put("liu", new String[] {"l","iu"});
            pinyinSplitMap.put("lo", new String[] {"l","uo"});
            pinyinSplitMap.put("long", new String[] {"l","ong"});
            pinyinSplitMap.put("lou", new String[] {"l","ou"});
            pinyinSplitMap.put("lu", new String[] {"l","u"});
            pinyinSplitMap.put("luan", new String[] {"l","uan"});
            pinyinSplitMap.put("lun", new String[] {"l","un"});
            pinyinSplitMap.put("luo", new String[] {"l","uo"});
            pinyinSplitMap.put("ma", new String[] {"m","a"});
            pinyinSplitMap.put("mai", new String[] {"m","ai"});
            pinyinSplitMap.put("man", new String[] {"m","an"});
            pinyinSplitMap.put("mang", new String[] {"m","ang"});
            pinyinSplitMap.put("mao", new String[] {"m","ao"});
            pinyinSplitMap.put("me", new String[] {"m","e"});
            pinyinSplitMap.put("mei", new String[] {"m","ei"});
            pinyinSplitMap.put("men", new String[] {"m","en"});
            pinyinSplitMap.put("meng", new String[] {"m","eng"});
            pinyinSplitMap.put("mi", new String[] {"m","i"});
            pinyinSplitMap.put("mian", new String[] {"m","ian"});
            pinyinSplitMap.put("miao", new String[] {"m","iao"});
            pinyinSplitMap.put("mie", new String[] {"m","ie"});
            pinyinSplitMap.put("min", new String[] {"m","in"});
            pinyinSplitMap.put("ming", new String[] {"m","ing"});
            pinyinSplitMap.put("miu", new String[] {"m","iu"});
            pinyinSplitMap.put("mo", new String[] {"m","uo"});
            pinyinSplitMap.put("mou", new String[] {"m","ou"});
            pinyinSplitMap.put("mu", new String[] {"m","u"});
            pinyinSplitMap.put("nv", new String[] {"n","v"});
            pinyinSplitMap.put("nve", new String[] {"n","ve"});
            pinyinSplitMap.put("na", new String[] {"n","a"});
            pinyinSplitMap.put("nai", new String[] {"n","ai"});
            pinyinSplitMap.put("nan", new String[] {"n","an"});
            pinyinSplitMap.put("nang", new String[] {"n","ang"});
            pinyinSplitMap.put("nao", new String[] {"n","ao"});
            pinyinSplitMap.put("ne", new String[] {"n","e"});
            pinyinSplitMap.put("nei", new String[] {"n","ei"});
            pinyinSplitMap.put("nen", new String[] {"n","en"});
            pinyinSplitMap.put("neng", new String[] {"n","eng"});
            pinyinSplitMap.put("ni", new String[] {"n","i"});
            pinyinSplitMap.put("nia", new String[] {"n","ia"});
            pinyinSplitMap.put("nian", new String[] {"n","ian"});
            pinyinSplitMap.put("niang", new String[] {"n","iang"});
            pinyinSplitMap.put("niao", new String[] {"n","iao"});
            pinyinSplitMap.put("nie", new String[] {"n","ie"});
            pinyinSplitMap.put("nin", new String[] {"n","in"});
            pinyinSplitMap.put("ning", new String[] {"n","ing"});
            pinyinSplitMap.put("niu", new String[] {"n","iu"});
            pinyinSplitMap.put("nong", new String[] {"n","ong"});
            pinyinSplitMap.put("nou", new String[] {"n","ou"});
            pinyinSplitMap.put("nu", new String[] {"n","u"});
            pinyinSplitMap.put("nuan", new String[] {"n","uan"});
            pinyinSplitMap.put("nuo", new String[] {"n","uo"});
            pinyinSplitMap.put("ou", new String[] {"ou"});
            pinyinSplitMap.put("pa", new String[] {"p","a"});
            pinyinSplitMap.put("pai", new String[] {"p","ai"});
            pinyinSplitMap.put("pan", new String[] {"p","an"});
            pinyinSplitMap.put("pang", new String[] {"p","ang"});
            pinyinSplitMap.put("pao", new String[] {"p","ao"});
            pinyinSplitMap.put("pei", new String[] {"p","ei"});
            pinyinSplitMap.put("pen", new String[] {"p","en"});
            pinyinSplitMap.put("peng", new String[] {"p","eng"});
            pinyinSplitMap.put("pi", new String[] {"p","i"});
            pinyinSplitMap.put("pian", new String[] {"p","ian"});
            pinyinSplitMap.put("piao", new String[] {"p","iao"});
            pinyinSplitMap.put("pie", new String[] {"p","ie"});
            pinyinSplitMap.put("pin", new String[] {"p","in"});
            pinyinSplitMap.put("ping", new String[] {"p","ing"});
            pinyinSplitMap.put("po", new String[] {"p","uo"});
            pinyinSplitMap.put("pou", new String[] {"p","ou"});
            pinyinSplitMap.put("pu", new String[] {"p","u"});
            pinyinSplitMap.put("qi", new String[] {"q","i"});
            pinyinSplitMap.put("qia", new String[] {"q","ia"});
            pinyinSplitMap.put("qian", new String[] {"q","ian"});
            pinyinSplitMap.put("qiang", new String[] {"q","iang"});
            pinyinSplitMap.put("qiao", new String[] {"q","iao"});
            pinyinSplitMap.put("qie", new String[] {"q","ie"});
            pinyinSplitMap.put("qin", new String[] {"q","in"});
            pinyinSplitMap.put("qing", new String[] {"q","ing"});
            pinyinSplitMap.put("qiong", new String[] {"q","iong"});
            pinyinSplitMap.put("qiu", new String[] {"q","iu"});
            pinyinSplitMap.put("qu", new String[] {"q","v"});
            pinyinSplitMap.put("quan", new String[] {"q","van"});
            pinyinSplitMap.put("que", new String[] {"q","ve"});
            pinyinSplitMap.put("qun", new String[] {"q","vn"});
            pinyinSplitMap.put("ran", new String[] {"r","an"});
            pinyinSplitMap.put("rang", new String[] {"r","ang"});
            pinyinSplitMap.put("rao", new String[] {"r","ao"});
            pinyinSplitMap.put("re", new String[] {"r","e"});
            pinyinSplitMap.put("ren", new String[] {"r","en"});
            pinyinSplitMap.put("reng", new String[] {"r","eng"});
            pinyinSplitMap.put("ri", new String[] {"r","zhi"});
            pinyinSplitMap.put("rong", new String[] {"r","ong"});
            pinyinSplitMap.put("rou", new String[] {"r","ou"});
            pinyinSplitMap.put("ru", new String[] {"r","u"});
            pinyinSplitMap.put("rua", new String[] {"r","ua"});
            pinyinSplitMap.put("ruan", new String[] {"r","uan"});
            pinyinSplitMap.put("rui", new String[] {"r","ui"});
            pinyinSplitMap.put("run", new String[] {"r","un"});
            pinyinSplitMap.put("ruo", new String[] {"r","uo"});
            pinyinSplitMap.put("sa", new String[] {"s","a"});
            pinyinSplitMap.put("sai", new String[] {"s","ai"});
            pinyinSplitMap.put("san", new String[] {"s","an"});
            pinyinSplitMap.put("sang", new String[] {"s","ang"});
            pinyinSplitMap.put("sao", new String[] {"s","ao"});
            pinyinSplitMap.put("se", new String[] {"s","e"});
            pinyinSplitMap.put("sen", new String[] {"s","en"});
            pinyinSplitMap.put("seng", new String[] {"s","eng"});
            pinyinSplitMap.put("si", new String[] {"s","zi"});
            pinyinSplitMap.put("song", new String[] {"s","ong"});
            pinyinSplitMap.put("sou", new String[] {"s","ou"});
            pinyinSplitMap.put("su", new String[] {"s","u"});
            pinyinSplitMap.put("suan", new String[] {"s","uan"});
            pinyinSplitMap.put("sui", new String[] {"s","ui"});
            pinyinSplitMap.put("sun", new String[] {"s","un"});
            pinyinSplitMap.put("suo", new String[] {"s","uo"});
            pinyinSplitMap.put("sha", new String[] {"sh","a"});
            pinyinSplitMap.put("shai", new String[] {"sh","ai"});
            pinyinSplitMap.put("shan", new String[] {"sh","an"});
            pinyinSplitMap.put("shang", new String[] {"sh","ang"});
            pinyinSplitMap.put("shao", new String[] {"sh","ao"});
            pinyinSplitMap.put("she", new String[] {"sh","e"});
            pinyinSplitMap.put("shei", new String[] {"sh","ei"});
            pinyinSplitMap.put("shen", new String[] {"sh","en"});
            pinyinSplitMap.put("sheng", new String[] {"sh","eng"});
            pinyinSplitMap.put("shi", new String[] {"sh","zhi"});
            pinyinSplitMap.put("shou", new String[] {"sh","ou"});
            pinyinSplitMap.put("shu", new String[] {"sh","u"});
            pinyinSplitMap.put("shua", new String[] {"sh","ua"});
            pinyinSplitMap.put("shuai", new String[] {"sh","uai"});
            pinyinSplitMap.put("shuan", new String[] {"sh","uan"});
            pinyinSplitMap.put("shuang", new String[] {"sh","uang"});
            pinyinSplitMap.put("shui", new String[] {"sh","ui"});
            pinyinSplitMap.put("shun", new String[] {"sh","un"});
            pinyinSplitMap.put("shuo", new String[] {"sh","uo"});
            pinyinSplitMap.put("ta", new String[] {"t","a"});
            pinyinSplitMap.put("tai", new String[] {"t","ai"});
            pinyinSplitMap.put("tan", new String[] {"t","an"});
            pinyinSplitMap.put("tang", new String[] {"t","ang"});
            pinyinSplitMap.put("tao", new String[] {"t","ao"});
            pinyinSplitMap.put("te", new String[] {"t","e"});
            pinyinSplitMap.put("tei", new String[] {"t","ei"});
            pinyinSplitMap.put("teng", new String[] {"t","eng"});
            pinyinSplitMap.put("ti", new String[] {"t","i"});
            pinyinSplitMap.put("tian", new String[] {"t","ian"});
            pinyinSplitMap.put("tiao", new String[] {"t","iao"});
            pinyinSplitMap.put("tie", new String[] {"t","ie"});
            pinyinSplitMap.put("ting", new String[] {"t","ing"});
            pinyinSplitMap.put("tong", new String[] {"t","ong"});
            pinyinSplitMap.put("tou", new String[] {"t","ou"});
            pinyinSplitMap.put("tu", new String[] {"t","u"});
            pinyinSplitMap.put("tuan", new String[] {"t","uan"});
            pinyinSplitMap.put("tui", new String[] {"t","ui"});
            pinyinSplitMap.put("tun", new String[] {"t","un"});
            pinyinSplitMap.put("tuo", new String[] {"t","uo"});
            // weng is the only w- syllable with two parts, "u" and "eng". Since "u" does not occur
            // in "weng", the split path appends the whole char unchanged.
            pinyinSplitMap.put("weng", new String[] {"u","eng"});
            // The other w- syllables store only a final beginning with u, so in the single-entry
            // case the whole syllable is appended.
            pinyinSplitMap.put("wu", new String[] {"u"});
            pinyinSplitMap.put("wa", new String[] {"ua"});
            pinyinSplitMap.put("wai", new String[] {"uai"});
            pinyinSplitMap.put("wan", new String[] {"uan"});
            pinyinSplitMap.put("wang", new String[] {"uang"});
            pinyinSplitMap.put("wei", new String[] {"ui"});
            pinyinSplitMap.put("wen", new String[] {"un"});
            pinyinSplitMap.put("wo", new String[] {"uo"});
            // yu, yuan, yue and yun map to a single final beginning with v.
            pinyinSplitMap.put("yu", new String[] {"v"});
            pinyinSplitMap.put("yuan", new String[] {"van"});
            pinyinSplitMap.put("yue", new String[] {"ve"});
            pinyinSplitMap.put("yun", new String[] {"vn"});
            pinyinSplitMap.put("xi", new String[] {"x","i"});
            pinyinSplitMap.put("xia", new String[] {"x","ia"});
            pinyinSplitMap.put("xian", new String[] {"x","ian"});
            pinyinSplitMap.put("xiang", new String[] {"x","iang"});
            pinyinSplitMap.put("xiao", new String[] {"x","iao"});
            pinyinSplitMap.put("xie", new String[] {"x","ie"});
            pinyinSplitMap.put("xin", new String[] {"x","in"});
            pinyinSplitMap.put("xing", new String[] {"x","ing"});
            pinyinSplitMap.put("xiong", new String[] {"x","iong"});
            pinyinSplitMap.put("xiu", new String[] {"x","iu"});
            pinyinSplitMap.put("xu", new String[] {"x","v"});
            pinyinSplitMap.put("xuan", new String[] {"x","van"});
            pinyinSplitMap.put("xue", new String[] {"x","ve"});
            pinyinSplitMap.put("xun", new String[] {"x","vn"});
            pinyinSplitMap.put("za", new String[] {"z","a"});
            pinyinSplitMap.put("zai", new String[] {"z","ai"});
            pinyinSplitMap.put("zan", new String[] {"z","an"});
            pinyinSplitMap.put("zang", new String[] {"z","ang"});
            pinyinSplitMap.put("zao", new String[] {"z","ao"});
            pinyinSplitMap.put("ze", new String[] {"z","e"});
            pinyinSplitMap.put("zei", new String[] {"z","ei"});
            pinyinSplitMap.put("zen", new String[] {"z","en"});
            pinyinSplitMap.put("zeng", new String[] {"z","eng"});
            pinyinSplitMap.put("zi", new String[] {"z","zi"});
            pinyinSplitMap.put("zong", new String[] {"z","ong"});
            pinyinSplitMap.put("zou", new String[] {"z","ou"});
            pinyinSplitMap.put("zu", new String[] {"z","u"});
            pinyinSplitMap.put("zuan", new String[] {"z","uan"});
            pinyinSplitMap.put("zui", new String[] {"z","ui"});
            pinyinSplitMap.put("zun", new String[] {"z","un"});
            pinyinSplitMap.put("zuo", new String[] {"z","uo"});
            pinyinSplitMap.put("zha", new String[] {"zh","a"});
            pinyinSplitMap.put("zhai", new String[] {"zh","ai"});
            pinyinSplitMap.put("zhan", new String[] {"zh","an"});
            pinyinSplitMap.put("zhang", new String[] {"zh","ang"});
            pinyinSplitMap.put("zhao", new String[] {"zh","ao"});
            pinyinSplitMap.put("zhe", new String[] {"zh","e"});
            pinyinSplitMap.put("zhei", new String[] {"zh","ei"});
            pinyinSplitMap.put("zhen", new String[] {"zh","en"});
            pinyinSplitMap.put("zheng", new String[] {"zh","eng"});
            pinyinSplitMap.put("zhi", new String[] {"zh","zhi"});
            pinyinSplitMap.put("zhong", new String[] {"zh","ong"});
            pinyinSplitMap.put("zhou", new String[] {"zh","ou"});
            pinyinSplitMap.put("zhu", new String[] {"zh","u"});
            pinyinSplitMap.put("zhua", new String[] {"zh","ua"});
            pinyinSplitMap.put("zhuai", new String[] {"zh","uai"});
            pinyinSplitMap.put("zhuan", new String[] {"zh","uan"});
            pinyinSplitMap.put("zhuang", new String[] {"zh","uang"});
            pinyinSplitMap.put("zhui", new String[] {"zh","ui"});
            pinyinSplitMap.put("zhun", new String[] {"zh","un"});
            pinyinSplitMap.put("zhuo", new String[] {"zh","uo"});
        }
        // The same map instance is returned on every call after the first fill.
        return pinyinSplitMap;
    }
}
