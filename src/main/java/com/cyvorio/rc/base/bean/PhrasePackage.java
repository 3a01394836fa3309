/*
 * Parses one idiom package from the response's data object: purchase state, product and price
 * text, progress text and the phrase list. phrases is created before the data check, so it is
 * never null after parse. It stays empty when data or phraseList is missing or empty. Each list
 * entry is copied field by field into a Phrase built with the empty constructor.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 我的成语包
 */
public class PhrasePackage extends DataResponse implements Serializable {

    public String packageId; // 成语包id（唯一key）
    public boolean buyed; // 是否购买
    public String productId; // 成语包商品id（用于支付）
    public String title; // 图书名称
    public String subTitle; // 图书内容简介
    public String productDesc; // 图书简介（Html段落展示）
    /**
     * Price and both progress values are kept as strings, exactly as sent.
     */
    public String price; // 成语包价格
    public String learnProgress; // 学习进度
    public String totalProgress; // 成语包成语总数

    public List<Phrase> phrases; // 成语列表

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        phrases = new ArrayList<Phrase>();
        JSONObject dataObject = object.optJSONObject("data");
        if (dataObject != null) {
            packageId = dataObject.optString("packageId");
            // buyed uses optBoolean, so a missing key reads as false.
            buyed = dataObject.optBoolean("buyed");
            productId = dataObject.optString("productId");
            title = dataObject.optString("title");
            subTitle = dataObject.optString("subTitle");
            productDesc = dataObject.optString("productDesc");
            price = dataObject.optString("price");
            learnProgress = dataObject.optString("learnProgress");
            totalProgress = dataObject.optString("totalProgress");

            JSONArray phraseArray = dataObject.optJSONArray("phraseList");
            // An empty or missing list returns early; the header fields above are already set by
            // then.
            if (phraseArray == null || phraseArray.length() <= 0) return;

            for (int i = 0; i < phraseArray.length(); i++) {
                JSONObject phraseObject = phraseArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so phrases can be shorter than
                // the array.
                if (phraseObject != null) {
                    // Unlike the Phrase JSON constructor, this copy leaves guessWords,
                    // guessImgUrl, levelSeq, guessed, rewardCoin and rewardIntegral at their
                    // defaults, so code reading them on package phrases sees null, false or 0.
                    Phrase phrase = new Phrase();
                    phrase.id = phraseObject.optString("id");
                    phrase.name = phraseObject.optString("name");
                    phrase.pinYin = phraseObject.optString("pinYin");
                    phrase.meaning = phraseObject.optString("meaning");
                    phrase.sentence = phraseObject.optString("sentence");
                    phrase.source = phraseObject.optString("source");
                    phrase.similar = phraseObject.optString("similar");
                    phrase.antonym = phraseObject.optString("antonym");
                    phrase.fixMeaning = phraseObject.optString("fixMeaning");
                    phrase.fixWord = phraseObject.optString("fixWord");
                    phrase.emotion = phraseObject.optString("emotion");
                    phrase.fixAnonce = phraseObject.optString("fixAnonce");
                    phrase.storyLrcUrl = phraseObject.optString("storyLrcUrl");
                    phrase.storyImgUrl = phraseObject.optString("storyImgUrl");
                    phrase.storyAudioUrl = phraseObject.optString("storyAudioUrl");
                    phrase.phraseAudioUrl = phraseObject.optString("phraseAudioUrl");
                    phrase.feature = phraseObject.optString("feature");
                    phrase.time = phraseObject.optString("time");
                    phrase.seq = phraseObject.optString("seq");
                    phrase.learned = phraseObject.optBoolean("learned");
                    phrase.unlocked = phraseObject.optBoolean("unlocked");
                    phrases.add(phrase);
                }
            }

        }
    }
}
