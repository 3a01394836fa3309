/*
 * Base for every word that has text plus an audio file name; each subclass decides which folder
 * that name resolves against.
 */
package com.cyvorio.rc.modules.reading.level;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 阅读单词基类
 */
public abstract class ReadingWord implements Serializable{

    public String word;
    protected String audioPath;


    /**
     * Missing keys become empty strings through optString; the JSON object itself must be
     * non-null.
     */
    public ReadingWord(JSONObject jsonObject) {
        word = jsonObject.optString("word");
        audioPath = jsonObject.optString("audioPath");
    }

    public abstract String getSoundUrl();
}
