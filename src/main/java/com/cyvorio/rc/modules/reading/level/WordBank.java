/*
 * Loads the shared word pool from the file given by FileUtils2.getWordBankFilePath and sorts it
 * into five lists. Happy, idle and sad entries become MoodWord, prompts become PromptWord and
 * specials become SpecialWord. Callers can ask any of them for getSoundUrl without knowing the
 * kind. Everything happens in the constructor.
 */
package com.cyvorio.rc.modules.reading.level;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvorio.rc.base.utils.FileUtils2;

/**
 * 单词池
 * 心情词、提示词、特殊词
 */
public class WordBank implements Serializable{

    public List<ReadingWord> happyWords;
    public List<ReadingWord> idleWords;
    public List<ReadingWord> sadWords;
    public List<ReadingWord> promptWords;
    public List<SpecialWord> specialWords;

    public WordBank() {
        // All lists are created before reading, so each one is empty rather than null when the
        // path is null or parsing fails.
        happyWords = new ArrayList<>();
        idleWords = new ArrayList<>();
        sadWords = new ArrayList<>();
        promptWords = new ArrayList<>();
        specialWords = new ArrayList<>();
        try {
            String fileName = FileUtils2.getWordBankFilePath();
            if (fileName != null) {
                String jsonString = FileUtils2.readFile(new File(fileName), "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonHappyWords = jsonObject.optJSONArray("happyWords");
                // "happyWords", "idleWords", "sadWords" and "promptWords" must all be present; a
                // missing one makes optJSONArray return null and length() throw a
                // NullPointerException that the catch does not cover.
                for (int i = 0; i < jsonHappyWords.length(); i++) {
                    MoodWord moodWord = new MoodWord(jsonHappyWords.optJSONObject(i));
                    happyWords.add(moodWord);
                }

                JSONArray jsonIdleWords = jsonObject.optJSONArray("idleWords");
                for (int i = 0; i < jsonIdleWords.length(); i++) {
                    MoodWord moodWord = new MoodWord(jsonIdleWords.optJSONObject(i));
                    idleWords.add(moodWord);
                }

                JSONArray jsonSadWords = jsonObject.optJSONArray("sadWords");
                for (int i = 0; i < jsonSadWords.length(); i++) {
                    MoodWord moodWord = new MoodWord(jsonSadWords.optJSONObject(i));
                    sadWords.add(moodWord);
                }

                JSONArray jsonPromptWords = jsonObject.optJSONArray("promptWords");
                for (int i = 0; i < jsonPromptWords.length(); i++) {
                    PromptWord promptWord = new PromptWord(jsonPromptWords.optJSONObject(i));
                    promptWords.add(promptWord);
                }

                JSONArray jsonSpecialWords = jsonObject.optJSONArray("specialWords");
                // Only this array is optional; without it specialWords simply stays empty.
                if (jsonSpecialWords != null) {
                    for (int i = 0; i < jsonSpecialWords.length(); i++) {
                        SpecialWord specialWord = new SpecialWord(jsonSpecialWords.optJSONObject(i));
                        specialWords.add(specialWord);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException comes from parsing the text, before any list is filled, so all five
            // lists stay empty.
            e.printStackTrace();
        }
    }
}
