/*
 * Parses the current student's ranking summary plus a leaderboard, and tags each leaderboard entry
 * with its relation to that student. parse reads the student's own id, school id and profile from
 * "data" first, because the per-entry relation check compares against those values while rankList
 * is being built.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 我的排行、查看详细具体内容
 */
public class RankInfo extends DataResponse {

    public int payStatus,studentId,schoolId,score;
    public String nickName,headPhoto,headFrameUrl,schoolName;

    public int schoolRank,provinceRank,countryRank;

    public boolean isProvince;

    /**
     * Null when "data" is missing or "rankList" is missing or empty; otherwise a fresh list is
     * made on each parse.
     */
    public List<RankEntry> rankList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject jsonData = jsonObject.optJSONObject("data");
        if(jsonData != null){
            payStatus = jsonData.optInt("payStatus");
            studentId = jsonData.optInt("studentId");
            schoolId = jsonData.optInt("schoolId");

            nickName = jsonData.optString("nickName");
            headPhoto = jsonData.optString("headPhoto");
            headFrameUrl = jsonData.optString("headFrameUrl");
            schoolName = jsonData.optString("schoolName");

            score = jsonData.optInt("score");
            schoolRank = jsonData.optInt("schoolRank");
            provinceRank = jsonData.optInt("provinceRank");
            countryRank = jsonData.optInt("countryRank");
            // True only when "isProvince" is exactly 1; any other value or a missing key gives
            // false.
            isProvince = jsonData.optInt("isProvince") == 1;

            JSONArray rankArray = jsonData.optJSONArray("rankList");
            if(rankArray != null && rankArray.length() != 0){
                rankList = new ArrayList<RankEntry>();
                for(int i=0;i<rankArray.length();i++){
                    JSONObject jsonObj = rankArray.optJSONObject(i);

                    RankEntry entry = new RankEntry(jsonObj);
                    rankList.add(entry);

                    // The student match is checked first, so it wins over a school match. Example:
                    // with studentId 7 and schoolId 3, an entry (9, 3) gets 1, (7, 3) gets 2 and
                    // (9, 5) gets 0.
                    if(studentId==entry.studentId){
                        entry.relation=2;
                    }else if(schoolId == entry.schoolId && schoolId>0){
                        entry.relation=1;
                    }else{
                        entry.relation=0;
                    }
                }
            }
        }
    }

    public static class RankEntry implements Serializable{
        public int schoolId,studentId,score;
        public String nickName,headPhoto,headFrameUrl,schoolName;
        public int relation;    //关系。0：其它学校，1：同一所学校，2：同一个学生

        public RankEntry(JSONObject jsonOption){
            if(jsonOption != null){
                studentId = jsonOption.optInt("studentId");
                schoolId = jsonOption.optInt("schoolId");
                nickName = jsonOption.optString("nickName");
                headPhoto = jsonOption.optString("headPhoto");
                headFrameUrl = jsonOption.optString("headFrameUrl");
                schoolName = jsonOption.optString("schoolName");
                score = jsonOption.optInt("score");
            }
        }
    }
}
