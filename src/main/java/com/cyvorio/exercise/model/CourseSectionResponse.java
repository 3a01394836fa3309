/*
 * Reads a course section's id and the knowledge points it covers from the data object of a
 * response.
 */
package com.cyvorio.exercise.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class CourseSectionResponse extends DataResponse {

    //章节ID
    public String courseSectionId;
    //章节序号
    public int sectionOrder;
    //章节等级
    public int sectionLevel;
    //章节是否解锁
    public boolean sectionUnlocked;
    //章节是否完成
    public boolean sectionFinished;
    //章节原有星星数
    public int sectionStars;
    /**
     * Starts empty and parse only appends, so parsing twice into one instance duplicates the
     * entries.
     */
    public List<Knowledge> knowledgeList = new ArrayList<>();

    public static class Knowledge {
        //章节所覆盖的知识点
        public String knowledge;

        /**
         * The object must be non-null; a list entry that is not a JSON object reaches here as null
         * and throws NullPointerException.
         */
        public Knowledge(JSONObject object) {
            knowledge = object.optString("knowledge");
        }
    }

    @Override
    public void parse(JSONObject json) {
        // json itself must be non-null, since optJSONObject is called on it without a check.
        super.parse(json);

        // Either "data" or "knowledgeList" may be missing; parsing stops at the first absent one.
        JSONObject object = json.optJSONObject("data");
        if (object == null) {
            return;
        }
        courseSectionId = object.optString("courseSectionId");
        JSONArray array = object.optJSONArray("knowledgeList");
        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            Knowledge knowledge = new Knowledge(array.optJSONObject(i));
            knowledgeList.add(knowledge);
        }
    }
}
