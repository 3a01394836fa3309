/*
 * Parses one idiom level from the response's data object: the level's phrases, the user's props
 * and coin balance, and the package id. Without data both lists stay null. With data each list is
 * non-null, and empty when its array is absent.
 */
package com.cyvorio.rc.base.bean;

import android.support.annotation.IntRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PhraseLevel extends DataResponse implements Serializable {

    /**
     * IntRange is checked by Android lint where the field is assigned, not at run time.
     */
    @IntRange(from = 1, to = 5)
    public int level; // 当前关卡等级（1、2、3、4、5）
    public String packageId; // 成语包id
    public List<Phrase> levelPhrases; // 关卡成语列表
    public List<UserProp> userProps; // 用户道具
    public int userCoins; // 用户智慧值

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without "data" there is nothing more to read.
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            return;
        }

        JSONArray phraseArray = dataObj.optJSONArray("levelPhraseList");
        levelPhrases = new ArrayList<>();
        if(phraseArray != null) {
            for(int i=0;i<phraseArray.length();i++) {
                // Each array element is passed to the Phrase constructor as it is, so entries must
                // be JSON objects.
                Phrase phrase = new Phrase(phraseArray.optJSONObject(i));
                levelPhrases.add(phrase);
            }
        }

        userProps = new ArrayList<>();
        JSONArray propArray = dataObj.optJSONArray("userProps");
        if(propArray != null) {
            for(int i=0;i<propArray.length();i++) {
                UserProp userProp = new UserProp(propArray.optJSONObject(i));
                userProps.add(userProp);
            }
        }
        userCoins = dataObj.optInt("userCoins");

        packageId = dataObj.optString("packageId");
    }

    /**
     * One prop the user holds; PhraseUserInfo uses this type as well.
     */
    public static class UserProp implements Serializable {
        public String id; // 道具id
        public int amount; // 道具总数
        public String name; // 道具名
        public String additional; // 道具描述
        public int cost; // 道具使用成本

        /**
         * A prop made this way costs 10; one read from JSON takes its cost from the key and gets 0
         * when the key is missing.
         */
        public UserProp() {
            cost = 10;
        }

        public UserProp(JSONObject jsonObject) {
            id = jsonObject.optString("id");
            amount = jsonObject.optInt("amount");
            name = jsonObject.optString("name");
            additional = jsonObject.optString("additional");
            cost = jsonObject.optInt("cost");
        }
    }
}
