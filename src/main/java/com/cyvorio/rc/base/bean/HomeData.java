/*
 * Parses a response holding game counters, three lists and a set of flags. The counters are manual
 * value and its maximum, recovery settings, integral and golden coins. The lists are grade
 * progress entries, picture links and savant items. While reading savant items, parse raises a
 * flag for each of the indexes 3, 4, 5 and 7 and keeps the index-4 item as featuredSavant. Each
 * nested class can write itself back to JSON through toJson, and two GradeProgress objects compare
 * equal by grade alone.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：首页数据
 */
public class HomeData extends DataResponse implements Serializable {

    public List<GradeProgress> gradeProgressList;
    public List<SavantItem> savantList;
    public List<PicItem> picList;
    public GradeProgress selectedGrade;
    //游戏的基本信息
    public int maxManualValue;
    public int manualValue;
    public int integral;
    public int goldenCoins;

    //阶段ID
    public int gradeId;

    /**
     * These defaults of 1 and 5 hold only until parse, which overwrites both with optInt, so a
     * missing key yields 0.
     */
    public int recoveryManualValue = 1;
    public int recoveryInterval = 5;

    //是否有学霸计划
    public boolean hasSavantPlan;
    /**
     * parse resets only hasSavantIndex3 at its start. The flags for 4, 5 and 7 and featuredSavant
     * keep earlier values when the same object is parsed again.
     */
    public boolean hasSavantIndex3 = false;
    public boolean hasSavantIndex4 = false;
    public boolean hasSavantIndex5 = false;
    public boolean hasSavantIndex7 = false;
    //是否显示中考关卡
    public boolean isShowMidterm = false;
    //当前推荐阶级
    public SavantItem featuredSavant;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        hasSavantIndex3 = false;
        manualValue = json.optInt("manualValue");
        maxManualValue = json.optInt("maxManualValue");
        recoveryInterval = json.optInt("recoveryInterval");
        recoveryManualValue = json.optInt("recoveryManualValue");
        integral = json.optInt("integral");
        goldenCoins = json.optInt("goldenCoins");
        gradeId = json.optInt("gradeID");
        // Any non-zero hasSavantPlan counts as true, while isShowMidterm needs exactly 1.
        hasSavantPlan = json.optInt("hasSavantPlan") != 0;
        isShowMidterm = json.optInt("isShowMidterm") == 1;
        // gradeProgressList and picList are recreated on every parse, so they are never null
        // afterwards. savantList is created only when "savantList" is present, so it can stay
        // null.
        gradeProgressList = new ArrayList<>();
        JSONArray gradeArray = json.optJSONArray("list");
        if (gradeArray != null) {
            for (int i = 0; i < gradeArray.length(); i++) {
                JSONObject object = gradeArray.optJSONObject(i);
                if (object != null) {
                    // Only five keys are copied per entry, and non-object slots are skipped.
                    GradeProgress progress = new GradeProgress();
                    progress.grade = object.optString("grade");
                    progress.gradeName = object.optString("gradeName");
                    progress.gameEra = object.optString("gameEra");
                    progress.passSectionNum = object.optInt("passSectionNum");
                    progress.totalSectionNum = object.optInt("totalSectionNum");
                    gradeProgressList.add(progress);
                }
            }
        }

        picList = new ArrayList<>();
        JSONArray picArray = json.optJSONArray("picList");
        if (picArray != null) {
            for (int i = 0; i < picArray.length(); i++) {
                // This loop has no null check, so every slot in "picList" must be an object.
                JSONObject object = picArray.optJSONObject(i);
                PicItem picItem = new PicItem();
                picItem.pic = object.optString("pic");
                picItem.url = object.optString("url");
                picItem.title = object.optString("title");
                picItem.type = object.optInt("type");
                picList.add(picItem);
            }
        }

        JSONArray savantArray = json.optJSONArray("savantList");
        if (savantArray != null) {
            savantList = new ArrayList<>();
            for (int i = 0; i < savantArray.length(); i++) {
                JSONObject object = savantArray.optJSONObject(i);
                if (object != null) {
                    SavantItem item = new SavantItem();
                    item.index = object.optInt("index");
                    // If several items share index 4, the last one becomes featuredSavant.
                    if (item.index == 3) {
                        hasSavantIndex3 = true;
                    }
                    item.group = object.optString("group");
                    item.name = object.optString("name");
                    item.tips = object.optString("tips");
                    item.news = object.optString("news");
                    item.background = object.optString("background");
                    item.studentNum = object.optInt("studentNum");
                    item.thawTime = object.optInt("thawTime");
                    item.imFresh = object.optInt("imFresh");
                    item.grade = object.optString("grade");
                    item.jiaocaiId = object.optInt("jiaocaiID");
                    item.withCoins = object.optInt("withCoins") == 1;
                    item.isArena = object.optInt("isArena");
                    if (item.index == 4) {
                        hasSavantIndex4 = true;
                        featuredSavant = item;
                    }
                    if (item.index == 5) {
                        hasSavantIndex5 = true;
                    }
                    if (item.index == 7) {
                        hasSavantIndex7 = true;
                    }
                    savantList.add(item);
                }
            }
        }
    }

    public static class GradeProgress implements Serializable {

        public String grade;//阶段
        public String gradeName;//阶段名字
        public String gameEra;//游戏纪元
        public int passSectionNum;
        public int totalSectionNum;

        /**
         * Two entries are equal when their grade strings match, whatever the other fields hold.
         * The argument's grade must be non-null, because equals is called on it.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            } else if (o instanceof GradeProgress) {
                return ((GradeProgress) o).grade.equals(grade);
            } else {
                return false;
            }
        }

        /**
         * Writes the five fields under the same keys parse reads. On a JSONException it returns
         * null instead of a partial object.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("grade", grade);
                jsonObject.put("gradeName", gradeName);
                jsonObject.put("gameEra", gameEra);
                jsonObject.put("passSectionNum", passSectionNum);
                jsonObject.put("totalSectionNum", totalSectionNum);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }
    }

    //广告列表
    public static class PicItem implements Serializable {

        public String pic;//图片地址
        public String url;//跳转地址
        public String title;
        /**
         * type is 0 on a bare PicItem; parse overwrites it with optInt, which also gives 0 when
         * the key is missing.
         */
        public int type = 0;//详情内容类型

        /**
         * Uses the same keys parse reads, so the output can be parsed back into the same field
         * values.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("pic", this.pic);
                jsonObject.put("url", this.url);
                jsonObject.put("title", this.title);
                jsonObject.put("type", this.type);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

    }

    public static class SavantItem implements Serializable {
        public String grade;
        public int jiaocaiId;
        public boolean withCoins;
        public int index;
        public String group;
        public String name;
        public String background;
        public String tips;
        public String news;
        public int studentNum;
        public int thawTime;
        public int imFresh;
        public int isArena;

        /**
         * An item counts as available only with a non-empty grade and a positive jiaocaiId. Parse
         * turns missing values into an empty string and 0, both of which fail this test.
         */
        public boolean isAvailable() {
            return !TextUtils.isEmpty(grade) && jiaocaiId > 0;
        }

        /**
         * Writes the fields under their parse keys, including "jiaocaiID" with its capital ID.
         * group and withCoins are not written, so a round trip through this JSON drops them.
         * Returns null on a JSONException.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("index", this.index);
                jsonObject.put("name", this.name);
                jsonObject.put("tips", this.tips);
                jsonObject.put("news", this.news);
                jsonObject.put("background", this.background);
                jsonObject.put("studentNum", this.studentNum);
                jsonObject.put("thawTime", this.thawTime);
                jsonObject.put("imFresh", this.imFresh);
                jsonObject.put("grade", this.grade);
                jsonObject.put("jiaocaiID", this.jiaocaiId);
                jsonObject.put("isArena", this.isArena);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

    }



}
