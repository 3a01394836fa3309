/*
 * Parses medals from "data" then "list" into MedalItem objects, dropping array entries that are
 * not JSON objects.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalList extends DataResponse {

    public List<MedalItem> medals;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                // medals stays null when "data" or "list" is missing, so callers must tell that
                // case apart from an empty list.
                medals = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject medalJson = jsonArray.optJSONObject(i);
                    if (medalJson != null) {
                        // Inserting at index 0 reverses the server order: entries sent as level 1,
                        // 2, 3 end up as level 3, 2, 1.
                        medals.add(0, new MedalItem(medalJson));
                    }
                }
            }
        }
    }

    public static class MedalItem implements Serializable {
        public int medalLevel;
        public int status;
        public String addTime;
        public String gainTime;
        public int needStars;
        public boolean showButton;
        public String prizeName;
        public String prizeTitle;
        public int prizeNum;

        /**
         * Leaves every field at its default, for code that fills the fields itself.
         */
        public MedalItem() {

        }

        public MedalItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                medalLevel = jsonObject.optInt("medalLevel");
                status = jsonObject.optInt("status");
                addTime = jsonObject.optString("addTime");
                gainTime = jsonObject.optString("gainTime");
                needStars = jsonObject.optInt("needStars");
                // Only a value that reads as the integer 1 (a number or a numeric string) sets
                // showButton; a JSON true gives optInt 0 and so false.
                showButton = jsonObject.optInt("showButton") == 1 ? true : false;
                prizeName = jsonObject.optString("prizeName");
                prizeTitle = jsonObject.optString("prizeTitle");
                prizeNum = jsonObject.optInt("prizeNum");
            }
        }
    }
}
