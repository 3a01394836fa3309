/*
 * Parses a tiered level map. It reads star, key, medal and manual counters and a box-opened flag
 * from the top level, then reads three tiers of sections from "list" under the keys "fresh",
 * "junior" and "senior". The same loop builds each tier into its own BoxSection list and remembers
 * the id of the section flagged as a box in that tier. The lists are recreated on each parse, so
 * parsing again never accumulates entries.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxInfo extends DataResponse {

    public int starsInGrade;
    public int gainStars;
    public int keyCount;
    public int medalLevel;
    public int manualValue;
    public boolean boxOpened;

    //初级关卡
    public List<BoxSection> freshList;
    public String freshSectionId;
    //中级关卡
    public List<BoxSection> juniorList;
    public String juniorSectionId;
    //高级关卡
    public List<BoxSection> seniorList;
    public String seniorSectionId;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // The lists are created before any JSON check, so callers get empty lists, never null,
        // even when "list" is missing.
        freshList = new ArrayList<BoxSection>();
        juniorList = new ArrayList<BoxSection>();
        seniorList = new ArrayList<BoxSection>();

        // boxOpened is true only for the exact value 1; a missing key reads as 0 and gives false.
        boxOpened = json.optInt("parseBoxStatus") == 1;
        starsInGrade = json.optInt("starsInGrade");
        gainStars = json.optInt("gainStars");
        keyCount = json.optInt("keyCount");
        medalLevel = json.optInt("medalLevel");
        manualValue = json.optInt("manualValue");

        JSONObject listObj = json.optJSONObject("list");
        if (listObj != null) {
            //初级关卡
            JSONArray freshArray = listObj.optJSONArray("fresh");
            if (freshArray != null) {
                for (int i = 0; i < freshArray.length(); i++) {
                    JSONObject object = freshArray.optJSONObject(i);
                    if (object != null) {
                        BoxSection section = new BoxSection(object);
                        freshList.add(section);
                        // If several sections in a tier are flagged isBox, the last one wins. If
                        // none is, freshSectionId keeps its earlier value, which is null on a new
                        // object, because parse never resets it.
                        if (section.isBox) {
                            freshSectionId = section.sectionId;
                        }
                    }
                }
            }

            //中级关卡
            JSONArray juniorArray = listObj.optJSONArray("junior");
            if (juniorArray != null) {
                for (int i = 0; i < juniorArray.length(); i++) {
                    JSONObject object = juniorArray.optJSONObject(i);
                    if (object != null) {
                        BoxSection section = new BoxSection(object);
                        juniorList.add(section);
                        if (section.isBox) {
                            juniorSectionId = section.sectionId;
                        }
                    }
                }
            }

            //高级关卡
            JSONArray seniorArray = listObj.optJSONArray("senior");
            if (seniorArray != null) {
                for (int i = 0; i < seniorArray.length(); i++) {
                    JSONObject object = seniorArray.optJSONObject(i);
                    if (object != null) {
                        BoxSection section = new BoxSection(object);
                        seniorList.add(section);
                        if (section.isBox) {
                            seniorSectionId = section.sectionId;
                        }
                    }
                }
            }

        }
    }

    /**
     * BoxSection is an inner, non-static class, so each one holds a reference to the BoxInfo that
     * created it; its constructor reads one section object.
     */
    public class BoxSection implements Serializable {

        public String sectionId;
        public int status;
        public boolean isBox;
        public int isLock;
        public int stars;
        public boolean buyAnalysis;


        public BoxSection(JSONObject object) {
            this.sectionId = object.optString("section_id");
            // When optString yields an empty string, the id falls back to the integer value as
            // text, so a missing "section_id" becomes "0".
            if (TextUtils.isEmpty(this.sectionId)) {
                this.sectionId = object.optInt("section_id") + "";
            }
            this.status = object.optInt("status");
            this.isBox = object.optInt("isBox") == 1;
            // Box sections skip the lock, stars and analysis keys, leaving those fields at 0 and
            // false.
            if (!this.isBox) {
                this.isLock = object.optInt("is_lock");
                this.stars = object.optInt("stars");
                this.buyAnalysis = object.optInt("buyAnalysis") == 1;
            }
        }
    }

}
