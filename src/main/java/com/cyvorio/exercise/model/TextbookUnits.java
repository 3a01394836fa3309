/*
 * Parses a textbook's name and its unit list. parse runs the base-class parse, then, when "data"
 * exists, reads the title and builds one UnitItem per "unitList" element in array order.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 *  每本教材的单元列表
 */
public class TextbookUnits extends DataResponse {

    public String textbook; //教材名称
    /**
     * Null, not empty, when "data" is missing or "unitList" is missing or empty, so callers must
     * check before iterating.
     */
    public List<UnitItem> unitList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject jsonData = jsonObject.optJSONObject("data");
        if(jsonData != null){
            // A missing title becomes an empty string.
            textbook = jsonData.optString("textbook");
            JSONArray unitArray = jsonData.optJSONArray("unitList");
            if(unitArray != null && unitArray.length() != 0){
                unitList = new ArrayList<UnitItem>();
                for(int i=0;i<unitArray.length();i++){
                    JSONObject jsonObj = unitArray.optJSONObject(i);
                    UnitItem item = new UnitItem(jsonObj);
                    unitList.add(item);
                }
            }
        }
    }

    public static class UnitItem implements Serializable{
        public int unitId;
        public String unitName, totalStars, myStar;
        public boolean existPayCoins;  //是否可领币

        /**
         * existPayCoins is true only for the value 1; star counts are kept as strings, empty when
         * absent.
         */
        public UnitItem(JSONObject jsonOption){
            if(jsonOption != null){
                unitId = jsonOption.optInt("unitId");
                unitName = jsonOption.optString("unitName");
                existPayCoins = jsonOption.optInt("existPayCoins") == 1;
                totalStars = jsonOption.optString("totalStars");
                myStar = jsonOption.optString("myStar");
            }
        }
    }
}
