package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reading rank: the tabs, the ranked pupils and the pupil's own place.
 */
public class ReadingRankInfo extends DataResponse implements Serializable {
    public RankItem myRank;
    public List<RankItem> rankItems;
    public List<TabInfo> tabInfos;

    public static class RankItem implements Serializable {
        public String studentId;
        public String userName;
        public String headPhoto;
        public String groupName;
        public int rank;
        public int readCount;

        public RankItem() {
        }

        public RankItem(JSONObject json) {
            studentId = json.optString("studentId");
            userName = json.optString("userName");
            headPhoto = json.optString("headPhoto");
            groupName = json.optString("groupName");
            rank = json.optInt("rank");
            readCount = json.optInt("readCount");
        }
    }

    public static class TabInfo implements Serializable {
        public int id;
        public String name;
        public boolean selected;

        public TabInfo() {
        }

        public TabInfo(JSONObject json) {
            id = json.optInt("id");
            name = json.optString("name");
            selected = json.optBoolean("selected");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject myRankObject = data.optJSONObject("myRank");
        if (myRankObject != null) {
            myRank = new RankItem(myRankObject);
        }
        JSONArray rankItemsArray = data.optJSONArray("rankItems");
        rankItems = new ArrayList<RankItem>();
        if (rankItemsArray != null) {
            for (int i = 0; i < rankItemsArray.length(); i++) {
                JSONObject item = rankItemsArray.optJSONObject(i);
                if (item != null) {
                    rankItems.add(new RankItem(item));
                }
            }
        }
        JSONArray tabInfosArray = data.optJSONArray("tabInfos");
        tabInfos = new ArrayList<TabInfo>();
        if (tabInfosArray != null) {
            for (int i = 0; i < tabInfosArray.length(); i++) {
                JSONObject item = tabInfosArray.optJSONObject(i);
                if (item != null) {
                    tabInfos.add(new TabInfo(item));
                }
            }
        }
    }
}
