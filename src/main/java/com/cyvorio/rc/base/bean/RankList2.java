/*
 * Parses a ranking response. The "studentSelf" object inside "data" becomes mySelf, and each
 * element of the "list" array becomes a RankEntry appended to rankList. rankList is created once
 * in the constructor and only appended to, so calling parse twice on the same instance keeps the
 * earlier entries. questionCount is read from the studentSelf object, not from data.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankList2 extends DataResponse {

    public int studentNum; //排名中的总人数
    public int questionCount; //所有错题数
    /**
     * Its isMyself flag is never set by parse, so it stays false.
     */
    public RankEntry mySelf;
    public List<RankEntry> rankList;

    public RankList2() {
        rankList = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        studentNum = data.optInt("studentNum");
        JSONObject jSelf = data.optJSONObject("studentSelf");
        mySelf = new RankEntry();
        mySelf.rank = jSelf.optInt("rank");
        mySelf.headPhoto = jSelf.optString("headPhoto");
        mySelf.userName = jSelf.optString("userName");
        mySelf.rightRate = jSelf.optInt("rightRate");
        mySelf.level = jSelf.optInt("level");
        mySelf.isVip = jSelf.optInt("isVip");
        questionCount = jSelf.optInt("questionCount");
        // A missing "list" leaves rankList as the constructor made it, empty. The self entry is
        // never added to rankList.
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jEntry = array.optJSONObject(i);
                RankEntry rankEntry = new RankEntry();
                rankEntry.headPhoto = jEntry.optString("headPhoto");
                rankEntry.rank = jEntry.optInt("rank");
                rankEntry.userName = jEntry.optString("userName");
                rankEntry.rightRate = jEntry.optInt("rightRate");
                rankEntry.isVip = jEntry.optInt("isVip");
                rankEntry.level = jEntry.optInt("level");
                rankEntry.isMyself = jEntry.optBoolean("isMyself");
                rankList.add(rankEntry);
            }
        }
    }


    public static class RankEntry implements Serializable {
        public String headPhoto;
        public int rank;
        public String userName;
        public int rightRate;
        public int isVip;
        public int level;
        public boolean isMyself;
    }
}
