/*
 * Parses a list of stages and a package URL. Each stage is a GradeItem with its index, name, id,
 * progress text, stars text and medal level.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：学习内容与进度：阶段列表
 */
public class GradeListResult extends DataResponse {

    public List<GradeItem> gradeList;

    public String packageUrl;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);

        if (object != null) {
            packageUrl = object.optString("parse-package-url");
            JSONArray mJsonArray = object.optJSONArray("list");
            // gradeList stays null when "list" is missing, while an empty array gives an empty
            // list.
            if (null != mJsonArray) {
                gradeList = new ArrayList<GradeItem>();
                for (int i = 0; i < mJsonArray.length(); i++) {
                    // A non-object slot still yields a GradeItem, because its constructor accepts
                    // null and leaves every field at its default.
                    GradeItem item = new GradeItem(mJsonArray.optJSONObject(i));

                    gradeList.add(item);
                }
            }
        }
    }

    public static class GradeItem implements Serializable {

        public int index;
        public String name;
        public String displayName;
        public String gradeId;
        /**
         * -1 stands for no medal level. The JSON constructor keeps -1 when the key is missing,
         * rather than falling to 0.
         */
        public int medalLevel = -1;
        public String progress;
        public String stars;

        public GradeItem() {

        }

        public GradeItem(JSONObject object) {
            if (object != null) {
                index = object.optInt("index");
                gradeId = object.optString("gradeID");
                name = object.optString("name");
                // displayName starts as a copy of the same "name" value, so it can be changed for
                // display while name keeps the server text.
                displayName = object.optString("name");
                progress = object.optString("progress");
                stars = object.optString("stars");
                medalLevel = object.optInt("medalLevel", -1);
            }
        }
    }
}
