/*
 * Builds an input keyboard from a numeric type code and keeps each question's answer as indexed
 * parts. setAnswers splits a '|'-joined string into a SparseArray keyed from 0. getAnswer drops
 * empty parts and joins the rest with '|', and getAllAnswers collects every question stored so
 * far, using "" for no answer.
 */
package com.cyvorio.rc.modules.play;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvorio.rc.commons.player.keyboard.CompareKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.ExtendedKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.JudgeKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardGrid;
import com.cyvorio.rc.commons.player.keyboard.NumberKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.OperatorKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VariableKeyBoard;

import java.util.HashMap;

public class KeyboardManager {

    /**
     * Keyed by question id; a null value means no parts and is replaced by an empty array on the
     * next read.
     */
    private HashMap<String, SparseArray<String>> answerMap;

    public KeyboardManager() {
        answerMap = new HashMap<String, SparseArray<String>>();
    }

    /**
     * Codes 1 to 6 map to the six keyboard classes; any other code returns null.
     */
    public KeyBoardGrid createKeyboard(Context context, int keyboardType) {
        KeyBoardGrid keyboard = null;

        switch (keyboardType) {
            case 1:
                keyboard = new ExtendedKeyBoard(context);
                break;

            case 2:
                keyboard = new JudgeKeyBoard(context);
                break;

            case 3:
                keyboard = new CompareKeyBoard(context);
                break;

            case 4:
                keyboard = new OperatorKeyBoard(context);
                break;

            case 5:
                keyboard = new NumberKeyBoard(context);
                break;

            case 6:
                keyboard = new VariableKeyBoard(context);
                break;
        }

        return keyboard;
    }

    /**
     * Keeps the question's key with no parts, so getAllAnswers still lists it with an empty
     * answer.
     */
    public void resetAnswer(String questionID) {
        answerMap.put(questionID, null);
    }

    public HashMap<String, String> getAllAnswers() {
        HashMap<String, String> answers = new HashMap<>();
        // getAnswer may put a fresh array under a key that already exists. Replacing a value does
        // not change the map's structure, so iterating the key set stays valid.
        for (String questionId : answerMap.keySet()) {
            String answer = getAnswer(questionId);
            if (answer == null) {
                answer = "";
            }
            answers.put(questionId, answer);
        }
        return answers;
    }

    /** Records a question's answer, its parts separated by '|', as setAnswers does. */
    public void put(String questionID, String answers) {
        setAnswers(questionID, answers);
    }

    public void setAnswers(String questionID, String answers) {
        SparseArray<String> answerArray = null;
        // Null or empty input stores null. Example: "a|b||c" gives keys 0 to 3 with key 2 empty
        // and reads back as "a|b|c". String.split drops trailing empty parts, so "a|" stores only
        // "a".
        if(!TextUtils.isEmpty(answers)) {
            String[] answerArr = answers.split("\\|");
            if(answerArr != null) {
                answerArray = new SparseArray<>();
                for(int i = 0; i < answerArr.length; i++) {
                    answerArray.put(i, answerArr[i]);
                }
            }
        }
        answerMap.put(questionID, answerArray);
    }

    /**
     * Creates and stores an empty array for an unknown or reset question, and prunes empty parts
     * in place, so the stored array changes on read.
     */
    private SparseArray<String> getAnswerArray(String questionID) {
        SparseArray<String> answerArray = answerMap.get(questionID);
        if (answerArray == null) {
            answerArray = new SparseArray<String>();
            answerMap.put(questionID, answerArray);
        }
        removeEmptyAnswers(answerArray);
        return answerArray;
    }

    private void removeEmptyAnswers(SparseArray<String> answerArray) {
        if (answerArray == null || answerArray.size() == 0) {
            return;
        }
        // Removing an entry moves the later ones down, so the entries are visited from the end.
        for(int i = answerArray.size() - 1; i >= 0; i--) {
            if(TextUtils.isEmpty(answerArray.valueAt(i))) {
                answerArray.remove(answerArray.keyAt(i));
            }
        }
    }

    public String getAnswer(String questionID) {
        SparseArray<String> answerArray = getAnswerArray(questionID);
        StringBuffer answerSB = new StringBuffer();
        if(answerArray != null) {
            // Reads the stored values in key order, so removed gaps are not looked up.
            for(int i = 0; i < answerArray.size(); i++) {
                if(answerSB.length() == 0) {
                    answerSB.append(answerArray.valueAt(i));
                } else {
                    answerSB.append("|" + answerArray.valueAt(i));
                }
            }
        }

        return answerSB.toString();
    }
}
