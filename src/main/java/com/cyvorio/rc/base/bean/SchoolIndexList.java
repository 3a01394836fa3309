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
        if (isAvailable()) {
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                schools = new ArrayList<PinyinIndexModel>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json1 = list.optJSONObject(i);
                    if (json1 != null) {
                        PinyinIndexModel pinyinIndexModel = new PinyinIndexModel(json1.optString("schoolID"),
                                json1.optString("schoolName"));
                        pinyinIndexModel.setPinyin(json1.optString("pinyin"));
                        pinyinIndexModel.setFirstPinyin(json1.optString("firstpinyin"));
                        String sortletter = json1.optString("firstLetter");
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
