package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * The result of a round of the puzzle game.
 */
public class SasResultInfo extends DataResponse implements Serializable {
    public int cardBonus;
    public boolean hasNextRound;
    public int round;
    public int homeworkType;
    public int userIntegral;
    public int gradeId;
    public String gradeName;
    public IntegralLevel integralLevel;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        cardBonus = data.optInt("cardBonus");
        hasNextRound = data.optBoolean("hasNextRound");
        round = data.optInt("round");
        homeworkType = data.optInt("homeworkType");
        userIntegral = data.optInt("userIntegral");
        gradeId = data.optInt("gradeId");
        gradeName = data.optString("gradeName");
        JSONObject levelObject = data.optJSONObject("integralLevel");
        if (levelObject != null) {
            integralLevel = new IntegralLevel(levelObject);
        }
    }
}
