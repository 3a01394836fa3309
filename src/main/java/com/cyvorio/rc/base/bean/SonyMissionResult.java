package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * The result of a finished mission.
 */
public class SonyMissionResult extends DataResponse implements Serializable {
    public int studyCards;
    public int totalIntegral;
    public int level;
    public String levelName;
    public IntegralLevel integralLevel;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        studyCards = data.optInt("studyCards");
        totalIntegral = data.optInt("totalIntegral");
        level = data.optInt("level");
        levelName = data.optString("levelName");
        JSONObject levelObject = data.optJSONObject("integralLevel");
        if (levelObject != null) {
            integralLevel = new IntegralLevel(levelObject);
        }
    }
}
