/*
 * Decodes a rank list response into the current user's entry and the list of ranked entries, both
 * built as HomeworkRankInfo.RankItem by parseRankItem. Parsing runs only when the inherited
 * isAvailable() reports true after super.parse. rankList stays null when list is missing or empty.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListInfo extends DataResponse {

    public HomeworkRankInfo.RankItem self;
    public List<HomeworkRankInfo.RankItem> rankList;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        if(this.isAvailable()) {
            JSONObject data = jo.optJSONObject("data");
            if (data != null) {
                if (data.has("self")) {
                    self = parseRankItem(data.optJSONObject("self"));
                }
                if (data.has("list")) {
                    JSONArray list = data.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        rankList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject itemJson = list.optJSONObject(i);
                            rankList.add(parseRankItem(itemJson));
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Maps JSON keys to fields with different names: name to userName, isAbilityVip to pending,
     * value to tag and withClass to isReady. rank stays a string, and each flag is true only for
     * 1.
     */
    private HomeworkRankInfo.RankItem parseRankItem(JSONObject jo){
        HomeworkRankInfo.RankItem rankItem = new HomeworkRankInfo.RankItem();
        rankItem.rank = jo.optString("rank");
        rankItem.userName = jo.optString("name");
        rankItem.headPhoto = jo.optString("headPhoto");
        rankItem.pending = jo.optInt("isAbilityVip")==1;
        rankItem.tag = jo.optString("value");
        rankItem.isReady = jo.optInt("withClass") == 1;
        return rankItem;
    }

}
