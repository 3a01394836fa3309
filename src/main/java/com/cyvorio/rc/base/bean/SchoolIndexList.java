/*
 * Turns the response's school list into PinyinIndexModel entries for an alphabetic index. Each
 * entry carries the school id and name, its pinyin, its first pinyin and a single sort letter.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolIndexList extends DataResponse {
    public List<PinyinIndexModel> schools;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // The list is read only when the base class reports the response as available; otherwise
        // schools stays null.
        if (isAvailable()) {
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                // schools stays null when "list" is absent. Entries that are not JSON objects are
                // skipped.
                schools = new ArrayList<PinyinIndexModel>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject schoolJson = list.optJSONObject(i);
                    if (schoolJson != null) {
                        PinyinIndexModel pinyinIndexModel = new PinyinIndexModel(schoolJson.optString("schoolID"),
                                schoolJson.optString("schoolName"));
                        pinyinIndexModel.setPinyin(schoolJson.optString("pinyin"));
                        pinyinIndexModel.setFirstPinyin(schoolJson.optString("firstpinyin"));
                        String sortletter = schoolJson.optString("firstLetter");
                        // The sort letter must be exactly one ASCII letter. "b" becomes "B", while
                        // a digit, two letters or no letter become "#", so such schools group
                        // together under one index heading.
                        if (sortletter.matches("[A-Za-z]")) {
                            pinyinIndexModel.setSortLetter(sortletter.toUpperCase(Locale.CHINA));
                        } else {
                            pinyinIndexModel.setSortLetter("#");
                        }
                        schools.add(pinyinIndexModel);
                    }
                }
            }
        }
    }

}
