/*
 * Turns a battle-history response into a win/loss/draw tally and a list of per-match records.
 * parse runs the base-class parse first, then reads the counts from the "data" object and builds
 * one BattleRecord per element of its "recordList" array, appending each to recordList in array
 * order.
 */
package com.cyvorio.exercise.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 对战记录
 */
public class BattleRecords extends DataResponse {

    public int winCount;//赢
    public int failCount;//输
    public int deuceCount;//平
    /**
     * Starts empty rather than null, so callers can iterate it even when the response carries no
     * records.
     */
    public List<BattleRecord> recordList = new ArrayList<>();

    /**
     * A missing "data" object or "recordList" array is skipped. Records are appended, so
     * reparsing duplicates them.
     */
    @Override
    public void parse(JSONObject jsonObject) {

        super.parse(jsonObject);

        JSONObject jsonOption =jsonObject.optJSONObject("data");
        if (jsonOption == null) return;

        // optInt yields 0 for a missing or non-numeric key, so an absent count reads as zero
        // instead of failing.
        winCount =jsonOption.optInt("winCnt");
        failCount =jsonOption.optInt("failCnt");
        deuceCount =jsonOption.optInt("deuceCnt");

        JSONArray jsonArray  =jsonOption.optJSONArray("recordList");
        if (jsonArray == null) return;

        for(int i = 0 ;i < jsonArray.length();i++){

            BattleRecord itemRecord = new BattleRecord(jsonArray.optJSONObject(i));
            recordList.add(itemRecord);

        }

    }

    public static class BattleRecord{

        public String playerStudentId;//对战玩家的id
        public String ownerStudentId;//创建者的学生id
        public String recordId;//对战记录id
        public String playerName;//对战玩家的名字
        public String playerSchoolName;//对战玩家所在学校
        /**
         * Both scores are kept as the raw strings from the response; a missing key becomes an
         * empty string, not null.
         */
        public String ownerScore;//玩家得分
        public String playerScore;//对方得分
        public int result; // 对战结果
        public long date; // 对战时间,时间戳

        public BattleRecord(JSONObject jsonObject){

            recordId =jsonObject.optString("id");
            ownerStudentId =jsonObject.optString("ownerStudentId");
            playerStudentId =jsonObject.optString("playerStudentId");
            playerName =jsonObject.optString("playerName");
            playerSchoolName =jsonObject.optString("playerSchoolName");
            ownerScore =jsonObject.optString("ownerScore");
            playerScore =jsonObject.optString("playerScore");
            result =jsonObject.optInt("result");
            date = jsonObject.optLong("date");

        }
    }
}
