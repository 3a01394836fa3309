/*
 * Parses the user's current idiom-learning state from the response's data object: package progress
 * counts as strings, coin balance, the current phrase and the user's props.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PhraseUserInfo extends DataResponse implements Serializable {

    public String packageId;// 成语包id
    public String manualValue; // 成语包已学习成语个数
    public String maxManualValue;// 成语包成语总数
    public Phrase phraseInfo; // 当前学习成语信息
    public int userCoins; // 用户学习币
    public List<PhraseLevel.UserProp> userProps;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // data is used without a null check, so this parse expects the response to carry a data
        // object, with a phraseInfo object for the Phrase constructor.
        JSONObject data = json.optJSONObject("data");
        packageId = data.optString("packageId");
        manualValue = data.optString("manualValue");
        maxManualValue = data.optString("maxManualValue");
        userCoins = data.optInt("userCoins");
        phraseInfo = new Phrase(data.optJSONObject("phraseInfo"));

        // This is always a fresh list, empty when userProps is absent; each prop's cost comes from
        // JSON, or 0 when the key is missing.
        userProps = new ArrayList<>();
        JSONArray array = data.optJSONArray("userProps");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                PhraseLevel.UserProp userProp = new PhraseLevel.UserProp(array.optJSONObject(i));
                userProps.add(userProp);
            }
        }
    }
}
