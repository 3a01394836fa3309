/*
 * Parses a monthly PK ranking from "data": the win count, the month, a list of ranked members and
 * the months that have records. Each member is filled by MemberRank.parse2 from one list entry. A
 * second constructor lets a MemberRank also be built from a HomeworkRankInfo.RankItem.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkRankInfo extends DataResponse {

    public int pkWinCount;
    public String month;
    public List<MemberRank> members;
    public List<String> recordMonths;

    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);
        JSONObject jsonObject = jsonobj.optJSONObject("data");
        if (jsonObject != null) {
            pkWinCount = jsonObject.optInt("pkWinCount");
            month = jsonObject.optString("month");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // members stays null when "list" is absent. recordMonths below, by contrast, is always
            // a list once "data" exists.
            if (jsonArray != null) {
                members = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (json != null) {
                        MemberRank memberRank = new MemberRank();
                        memberRank.parse2(json);
                        members.add(memberRank);
                    }
                }
            }
            JSONArray array = jsonObject.optJSONArray("recordMonths");
            recordMonths = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is stored in its string form through optString, so numeric month
                    // values come through as text.
                    recordMonths.add(array.optString(i));
                }
            }
        }
    }

    public static class MemberRank {
        public int integral;
        public String level;//等级
        public String userName;
        public int winCount;//获胜场数
        public double rightRate;//正确率
        public String headPhoto;
        public String headPhotoFrame;
        public String school;
        public String studentId;
        public int vipType;
        public boolean isFriend;
        public boolean isVip;
        /**
         * bothHave starts true for members made by either constructor; parse2 then sets it from
         * the response.
         */
        public boolean bothHave = true;
        public boolean isPresident;
        public int extraCount;
        public String userId;

        public MemberRank() {
        }

        /**
         * Copies only the fields that RankItem shares, mapping winTimes to winCount. rightRate,
         * isFriend, isPresident, extraCount and userId keep their defaults, and bothHave stays
         * true.
         */
        public MemberRank(HomeworkRankInfo.RankItem rankItem) {
            studentId = rankItem.studentId;
            headPhoto = rankItem.headPhoto;
            headPhotoFrame = rankItem.headPhotoFrame;
            vipType = rankItem.vipType;
            userName = rankItem.userName;
            school = rankItem.school;
            integral = rankItem.integral;
            level = rankItem.level;
            winCount = rankItem.winTimes;
            isVip = rankItem.isVip;

        }


        /**
         * Does nothing on null. Otherwise it overwrites every field except isFriend, which is
         * never read from the response.
         */
        public void parse2(JSONObject json) {
            if (json != null) {
                studentId = json.optString("studentID");
                userId = json.optString("userID");
                userName = json.optString("userName");
                extraCount = json.optInt("");
                level = json.optString("level");
                isPresident = json.optInt("isPresident") == 1;
                integral = json.optInt("integral");
                headPhoto = json.optString("headPhoto");
                headPhotoFrame = json.optString("headPhotoFrame");
                winCount = json.optInt("winCount");
                // optDouble yields NaN when "rightRate" is missing or not numeric, so rightRate
                // can be NaN.
                rightRate = json.optDouble("rightRate");
                school = json.optString("school");
                // The flag is inverted. A missing key or 0 gives true, and any other integer gives
                // false, so 1 gives false.
                bothHave = json.optInt("bothHave", 0) == 0 ? true : false;
                isVip = json.optInt("isVip") == 1;
                vipType = json.optInt("vipType");
            }
        }
    }

}
