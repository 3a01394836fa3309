/*
 * Builds a grade report from "data": overall counts, a grade string and a map from a relabelled
 * level letter to the sections graded at that level. For each level entry it relabels the letter,
 * stores an empty list under the new key, then fills that list with SectionItem objects from the
 * entry's own "data" array. levels is created before the null check on "data", so it is never null
 * after parse.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class GradeReport extends DataResponse {

    public HashMap<String, List<SectionItem>> levels;
    public int totalTimuCount;
    public int avgRateCount;
    public int totalSectionCount;
    public String grade;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        JSONObject data = jsonObj.optJSONObject("data");
        levels = new HashMap<>();
        if (data != null) {
            totalSectionCount = data.optInt("totalSectionCount");
            totalTimuCount = data.optInt("totalTimuCount");
            avgRateCount = data.optInt("avgRateCount");
            grade = data.optString("grade");

            JSONArray levelList = data.optJSONArray("levelList");
            if (levelList != null) {
                for (int i = 0; i < levelList.length(); i++) {
                    JSONObject levelObj = levelList.optJSONObject(i);
                    if (levelObj != null) {
                        String key = levelObj.optString("letter");
                        // Letters are relabelled one step: S becomes A+, B becomes B+, C becomes
                        // B, D becomes C+ and E becomes C. A letter not listed, such as "A", is
                        // kept as received, including any surrounding spaces, because only the
                        // switch value is trimmed.
                        switch (key.trim()) {
                            case "S":
                                key = "A+";
                                break;
                            case "B":
                                key = "B+";
                                break;
                            case "C":
                                key = "B";
                                break;
                            case "D":
                                key = "C+";
                                break;
                            case "E":
                                key = "C";
                                break;
                        }
                        JSONArray levelArr = levelObj.optJSONArray("data");
                        List<SectionItem> sectionList = new ArrayList<>();
                        // The list is stored before it is filled, so a level with no "data" array
                        // still appears, with an empty list. Two entries that map to the same key
                        // keep only the later list. For example, " C" and "C" both become "B".
                        levels.put(key, sectionList);
                        if (levelArr != null) {
                            for (int j = 0; j < levelArr.length(); j++) {
                                JSONObject sectionObj = levelArr.optJSONObject(j);
                                if (sectionObj != null) {
                                    sectionList.add(new SectionItem(sectionObj));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static class SectionItem {
        public String sectionId;
        public String sectionName;
        public int rightRate;

        public SectionItem(JSONObject sectionObj) {
            // The id is read from the "courseSectionID" key.
            sectionId = sectionObj.optString("courseSectionID");
            sectionName = sectionObj.optString("sectionName");
            rightRate = sectionObj.optInt("rightRate");
        }
    }
}
