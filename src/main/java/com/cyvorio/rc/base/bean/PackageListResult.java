/*
 * Adds a package list to HomeworkDetail2's parse. Each package under data.packageList is stored in
 * order in packageList and also keyed by packageId in packageMap. Each package carries a parsed
 * Question and its video ids.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListResult extends HomeworkDetail2 implements Serializable {

    /**
     * When packageIds repeat, the map keeps only the last item while the list keeps them all.
     * Neither collection is cleared, so both grow on each parse.
     */
    public HashMap packageMap = new HashMap();
    public List<PackageItem> packageList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        JSONArray data = dataObj == null ? null : dataObj.optJSONArray("packageList");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject jo = data.optJSONObject(i);
            PackageItem packageItem = new PackageItem(jo);
            packageMap.put(packageItem.packageId, packageItem);
            packageList.add(packageItem);
        }
    }

    public class PackageItem implements Serializable {
        public String packageId;
        public Question questionInfo;
        public List<String> videoList = new ArrayList<>();

        public PackageItem(JSONObject jo) {
            packageId = jo.optString("packageId");
            questionInfo = new Question(jo.optJSONObject("questionInfo"));
            JSONArray data = jo.optJSONArray("videoList");
            // Each package object must contain "videoList", because the loop reads its length
            // directly.
            for (int j = 0; j < data.length(); j++) {
                String videoId = data.optString(j);
                videoList.add(videoId);
            }
        }

    }

}
