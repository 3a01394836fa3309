/*
 * Static helpers for the idiom guessing game, all reading the answer from
 * userInfo.phraseInfo.name. buildPuzzleCells turns a 24-character letter pool into cells that
 * record where each letter sits in the pool and which answer position it fills. It uses
 * findCharPosition, countChar and findNthChar so that repeated letters map to successive
 * occurrences. The remaining helpers compare a guess with the answer by length, by position
 * matches or by equality, and look up a prop's cost.
 */
package com.cyvorio.rc.modules.idiom;

import android.text.TextUtils;

import com.cyvorio.rc.base.bean.CharCell;
import com.cyvorio.rc.base.bean.PhraseUserInfo;

import java.util.ArrayList;

public class IdiomPuzzleUtils {

    /**
     * 生成puzzle_cell集合
     */
    public static ArrayList<CharCell> buildPuzzleCells(PhraseUserInfo userInfo) {
        // Returns null when userInfo is null or the pool is not exactly 24 characters.
        ArrayList<CharCell> puzzles = null;
        long currentTime = System.currentTimeMillis();
        if (userInfo != null) {
            // Letters already matched to the answer, so each further copy of the same letter
            // claims the next occurrence.
            StringBuffer found = new StringBuffer();
            int extraSize = userInfo.phraseInfo.guessWords.length();
            if (extraSize == 24) {
                puzzles = new ArrayList<>();
                char[] extraChars = userInfo.phraseInfo.guessWords.toCharArray();
                for (int i = 0; i < extraSize; i++) {
                    CharCell charCell = new CharCell();
                    charCell.index = 0;
                    charCell.character = extraChars[i];
                    // For answer "ABAC" and pool letters A, A, A, the startIndex values are 0, 2
                    // and -1, since the third A finds no third occurrence; a letter absent from
                    // the answer also gets -1 and is not recorded.
                    charCell.startIndex = findCharPosition(userInfo.phraseInfo.name, found, extraChars[i]);
                    // endIndex is the letter's position in the pool.
                    charCell.endIndex = i;
                    if (charCell.startIndex >= 0) {
                        found.append(charCell.character);
                    }
                    puzzles.add(charCell);
                }
            }
        }
        return puzzles;
    }

    /**
     * Returns -1 when extra is absent from name; otherwise returns the occurrence whose number
     * equals how many copies found already holds.
     */
    public static int findCharPosition(String name, StringBuffer found, char extra) {
        boolean isExtra = false;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == extra) {
                isExtra = true;
                break;
            }
        }
        if (isExtra) {
            int num = countChar(found, extra);
            return findNthChar(name, extra, num);
        } else {
            return -1;
        }
    }

    public static int countChar(StringBuffer sb, char extra) {
        int num = 0;
        for (int i = 0; i < sb.length(); i++) {
            if (extra == sb.charAt(i)) {
                num++;
            }
        }
        return num;
    }

    /**
     * num is zero-based, so 0 returns the first occurrence; returns -1 when name has num or fewer
     * copies.
     */
    public static int findNthChar(String name, char c, int num) {
        int count = 0;
        for (int i = 0; i < name.length(); i++) {
            if (c == name.charAt(i)) {
                if (count == num) {
                    return i;
                } else {
                    count++;
                }
            }
        }
        return -1;
    }

    /**
     * 计算匹配数量
     */
    public static int matchCount(PhraseUserInfo userInfo, String guessWords) {
        // -1 signals a null userInfo or a length mismatch; otherwise the result counts positions
        // with the same character, so "ABCD" against "ABXD" gives 3.
        int match = -1;
        if (userInfo != null) {
            String phrase = userInfo.phraseInfo.name;
            if (phrase.length() != guessWords.length()) {
                return -1;
            }

            match = 0;
            for (int i = 0; i < phrase.length(); i++) {
                char guessChar = guessWords.charAt(i);
                char rightChar = phrase.charAt(i);
                if (guessChar == rightChar) {
                    match++;
                }
            }
        }
        return match;
    }

    public static boolean hasSameLength(PhraseUserInfo userInfo, String guessWords) {
        boolean result = false;
        if (userInfo != null) {
            String phrase = userInfo.phraseInfo.name;
            if (phrase.length() == guessWords.length()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 答案是否相等
     */
    public static boolean isAnswerEqual(PhraseUserInfo userInfo, String guessWords) {
        boolean result = false;
        // An empty or null guess is never equal.
        if (!TextUtils.isEmpty(guessWords) && userInfo != null) {
            String phrase = userInfo.phraseInfo.name;
            result = guessWords.equals(phrase);
        }
        return result;
    }

    /**
     * 获得道具价格
     */
    public static int getItemScore(PhraseUserInfo userInfo, int type) {
        int score = 0;
        if (userInfo != null && userInfo.userProps != null) {
            // type is used as an index into userProps; out-of-range or missing props cost 0.
            if (type < userInfo.userProps.size()) {
                score = userInfo.userProps.get(type).cost;
            }
        }
        return score;
    }
}
