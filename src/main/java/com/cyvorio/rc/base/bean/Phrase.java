/*
 * Holds one idiom entry: its text, story and audio links, guessing-game text, learning flags and
 * reward counts, filled from JSON or by hand.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Phrase implements Serializable {
    public String id; // 唯一key
    public String name; // 成语
    public String pinYin; // 拼音
    public String meaning; // 解释
    public String sentence; // 造句
    public String source; // 出处
    public String similar; // 近义词
    public String antonym; // 反义词
    public String fixMeaning; // 猜成语释义
    public String fixWord; // 猜正确成语
    public String emotion; // 情绪
    public String fixAnonce; // 猜成语公布
    public String guessWords; // 猜成语主题
    public String storyLrcUrl; // 故事lrc地址
    public String storyAudioUrl; // 故事mp3地址
    public String storyImgUrl; // 故事图片地址
    public String guessImgUrl;
    public String phraseAudioUrl;
    public String time;
    public String levelSeq; // 成语分关
    public boolean guessed;
    public String seq; // 在成语包中的位置
    public String feature;
    public int rewardCoin;
    public int rewardIntegral;
    public boolean learned; // 是否学习过该成语
    public  boolean unlocked; // 是否解锁该成语

    /**
     * The JSON constructor never reads this field, so it stays 0 unless set in code.
     */
    public int reserved; // 1：这是个占位符项

    /**
     * Copies each field from the key of the same name; the reward counts use optInt, so a missing
     * key gives 0. The object must not be null, because it is used without a check.
     */
    public Phrase(JSONObject object) {
        id = object.optString("id");
        name = object.optString("name");
        pinYin = object.optString("pinYin");
        meaning = object.optString("meaning");
        sentence = object.optString("sentence");
        source = object.optString("source");
        similar = object.optString("similar");
        antonym = object.optString("antonym");
        fixMeaning = object.optString("fixMeaning");
        fixWord = object.optString("fixWord");
        emotion = object.optString("emotion");
        fixAnonce = object.optString("fixAnonce");
        storyLrcUrl = object.optString("storyLrcUrl");
        storyAudioUrl = object.optString("storyAudioUrl");
        storyImgUrl = object.optString("storyImgUrl");
        guessImgUrl = object.optString("guessImgUrl");
        guessWords = object.optString("guessWords");
        time = object.optString("time");
        levelSeq = object.optString("levelSeq");
        // guessed, learned and unlocked accept a JSON boolean; optBoolean also maps the strings
        // "true" and "false", and anything else gives false.
        guessed = object.optBoolean("guessed");
        seq = object.optString("seq");
        phraseAudioUrl = object.optString("phraseAudioUrl");
        feature = object.optString("feature");
        learned = object.optBoolean("learned");
        unlocked = object.optBoolean("unlocked");
        rewardCoin = object.optInt("rewardCoin");
        rewardIntegral = object.optInt("rewardIntegral");

    }

    /**
     * Empty constructor for callers that fill fields by hand, as PhrasePackage does; every field
     * starts as null, false or 0.
     */
    public Phrase() {
    }
}
