/*
 * Reads a homework pass summary from the "data" object. It takes counters for manual value and its
 * maximum, golden coins and mission totals, a title and a video URL, and a list of per-section
 * entries with status, time spent and reward.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkPassInfo extends DataResponse {

    public int manualValue;
    public int maxManualValue;
    public int goldenCoins;
    public String title;
    public String videoUrl;
    public int totalMissionNum;
    public int totalFinishedNum;
    public List<PassSection> passList;

    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);
        JSONObject datas;
        try {
            // getJSONObject throws when "data" is missing or not an object. The method then
            // returns after the base parse, and every field keeps its default of 0 or null.
            datas = jsonobj.getJSONObject("data");
        } catch (JSONException e) {
            return;
        }

        manualValue = datas.optInt("manualValue");
        maxManualValue = datas.optInt("maxManualValue");
        goldenCoins = datas.optInt("goldenCoins");
        title = datas.optString("title");
        videoUrl  = datas.optString("videoUrl");
        totalMissionNum = datas.optInt("totalMissionNum");
        totalFinishedNum = datas.optInt("totalFinishedNum");

        JSONArray jsonArray = datas.optJSONArray("passList");
        // passList stays null when "passList" is absent and is an empty list when the array is
        // empty.
        if (jsonArray != null){
            passList = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so passList can be shorter than
                // the response array.
                if (jsonObject != null){
                    PassSection passSection = new PassSection();
                    passSection.sectionId = jsonObject.optString("sectionID");
                    passSection.sectionName = jsonObject.optString("sectionName");
                    passSection.status = jsonObject.optInt("status");
                    passSection.spendTime = jsonObject.optInt("spendTime");
                    passSection.rewardType = jsonObject.optInt("rewardType");
                    passSection.rewardValue = jsonObject.optInt("rewardValue");
                    passList.add(passSection);
                }
            }
        }
    }

    /**
     * One section entry. status, spendTime, rewardType and rewardValue are kept as the raw
     * integers of the response.
     */
    public static class PassSection implements Serializable{
        public String sectionId;
        public String sectionName;
        public int status;
        public int spendTime;
        public int rewardType;
        public int rewardValue;
    }
}
