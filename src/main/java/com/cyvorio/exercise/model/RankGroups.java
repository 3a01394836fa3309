/*
 * Parses three leaderboards, for school, province and country, from one response. parse runs the
 * base-class parse, then, only when "data" exists, builds a fresh list for each board and fills it
 * with one RankItem per element of the matching array; the three blocks are independent, so a
 * missing board leaves its own list empty without affecting the others.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 *  学校、省、全国排行榜
 */
public class RankGroups extends DataResponse {



    /**
     * All three lists stay null when the response has no "data" object, but are empty, not null,
     * when "data" exists and a board's array is missing or empty.
     */
    public List<RankItem> schoolRanks;
    public List<RankItem> provinceRanks;
    public List<RankItem> countryRanks;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject jsonData = jsonObject.optJSONObject("data");
        if(jsonData != null){
            // New lists on every call, so a second parse replaces earlier entries instead of
            // appending to them.
            schoolRanks = new ArrayList<RankItem>();
            provinceRanks = new ArrayList<RankItem>();
            countryRanks = new ArrayList<RankItem>();


            JSONArray schoolArry = jsonData.optJSONArray("school");
            if(schoolArry != null && schoolArry.length() > 0){
                for(int i=0;i< schoolArry.length(); i++){
                    JSONObject jsonObj = schoolArry.optJSONObject(i);
                    RankItem item = new RankItem(jsonObj);
                    schoolRanks.add(item);
                }
            }

            JSONArray provinceArry = jsonData.optJSONArray("province");
            if(provinceArry != null && provinceArry.length() > 0){
                for(int i=0;i< provinceArry.length(); i++){
                    JSONObject jsonObj = provinceArry.optJSONObject(i);
                    RankItem item = new RankItem(jsonObj);
                    provinceRanks.add(item);
                }
            }

            JSONArray countryArry = jsonData.optJSONArray("country");
            if(countryArry != null && countryArry.length() > 0){
                for(int i=0;i< countryArry.length(); i++){
                    JSONObject jsonObj = countryArry.optJSONObject(i);
                    RankItem item = new RankItem(jsonObj);
                    countryRanks.add(item);
                }
            }
        }
    }

    public static class RankItem implements Serializable{
        public int pk,coin;     //pk统计值,  coin奖励
        public String msg;     //描述

        public RankItem(JSONObject jsonOption){
            // A null array element gives an item with null msg and zero pk and coin.
            if(jsonOption != null){
                msg = jsonOption.optString("msg");
                pk = jsonOption.optInt("pk");
                coin = jsonOption.optInt("coin");
            }
        }
    }
}
