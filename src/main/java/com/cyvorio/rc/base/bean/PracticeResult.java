/*
 * Parses a page of practice energy records. After DataResponse reads the envelope, parse reads the
 * practice number and the next "from" id from "data", then builds a PowerItem for each object in
 * "powerList". Every PowerItem also carries copies of those two page-level values, so an item can
 * be used without its PracticeResult. All record values are kept as strings.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PracticeResult extends DataResponse implements Serializable{

    public String practiceNum;
    public String nextFromId;
    public List<PowerItem> powerList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData != null) {
            practiceNum = jsonData.optString("practiceNum");
            // The key is spelled "nextfromID" here, with a lower-case f and upper-case ID, unlike
            // the field name.
            nextFromId = jsonData.optString("nextfromID");

            // Created only when "data" is present, so powerList is null without "data" and empty
            // when the array is missing, empty or holds no objects.
            powerList = new ArrayList<>();
            JSONArray jsonArray = jsonData.optJSONArray("powerList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonPowerItem = jsonArray.optJSONObject(i);
                    if (jsonPowerItem != null) {
                        PowerItem powerItem = new PowerItem();
                        powerItem.practiceNum = practiceNum;
                        powerItem.nextFromId = nextFromId;
                        powerItem.puzzleId = jsonPowerItem.optString("puzzleID");
                        powerItem.sectionName = jsonPowerItem.optString("sectionName");
                        powerItem.throughName = jsonPowerItem.optString("throughName");
                        powerItem.pieceIndex = jsonPowerItem.optString("pieceIndex");
                        powerItem.powerValue = jsonPowerItem.optString("powerValue");
                        powerItem.addTime = jsonPowerItem.optString("addTime");
                        powerList.add(powerItem);
                    }
                }
            }

        }
    }

    public static class PowerItem implements Serializable {
        public String practiceNum;
        public String nextFromId;

        public String puzzleId;
        public String sectionName;
        public String throughName;
        public String pieceIndex;
        public String powerValue;
        public String addTime;
    }
}
