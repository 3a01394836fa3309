/*
 * Decodes a live lesson page from "data": the lesson under "lesson", the daily exercises with
 * their sub-exercises, an optional general practice entry, and a set of reward alerts. parse fills
 * the plain fields, joins the "mods" array into one display string and appends DailyExercise
 * items. For each alert key present it sets the matching reward field and queues an AlertType, so
 * consumers can poll alertQueue and show alerts one after another in a fixed order. hasAlert is
 * set by the star alerts but not by the renew alert.
 */
package com.cyvorio.rc.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineLivingExerciseLessonInfo extends DataResponse {

    public int id;
    public String name;
    public String teacherNickname;
    public String teacherAvatar;
    public String liveUrl;
    /**
     * This starting value lasts only until parse runs. parse overwrites it with optLong, which
     * gives 0 when startTime is missing; the same holds for endTime.
     */
    public long startTime = 1509084600;
    public String lessonDuration;
    public String modsText;
    public long endTime = 1509085200;
    /**
     * parse never sets currentIndex, so it stays -1 unless other code changes it.
     */
    public int currentIndex = -1;
    public int status;
    public int star;
    public String comment;
    public boolean hasAlert;
    public String renewTitle;
    public String renewText;


    /**
     * Created with the object and appended to by parse; it is never replaced.
     */
    public List<DailyExercise> dailyExercises = new ArrayList<>();
    public GeneralInfo general;
    public StarRewardList playback;
    public StarRewardList performance;
    public StarRewardList.StarRewardItem allFullStarAlert;
    public StarRewardList.StarRewardItem workInTimeAlert;
    public StarRewardList.StarRewardItem generalPractiseAlert;

    /**
     * parse fills this queue in a fixed order: playback, all full star, work in time, performance,
     * general practise, then renew. LinkedList acts as a FIFO, so poll returns the alerts in that
     * order.
     */
    public Queue<LessonDetail.AlertType> alertQueue = new LinkedList<>();

    /**
     * One day's exercise: its section id, status, done count, accuracy and optional sub-exercises.
     * subExercises is null when the JSON has no subExercise array.
     */
    public static class DailyExercise implements Serializable {
        public int courseSectionId;
        public int status;
        public int doneNum;
        public int rightRate;
        public ArrayList<SubExercise> subExercises;
        /**
         * Indexes 0 and 2 hold the same text, so dayTitles[0] and dayTitles[2] end with the same
         * name.
         */
        public static String[] typeNames = new String[]{"计算花园闯关",
                "基础巩固练习",
                "计算花园闯关",
                "拓展提高训练",
                "超常挑战练习"};

        /**
         * Built once from typeNames when the class loads. Each entry joins a day label, a colon
         * and the typeNames entry at the same index, so both arrays must keep five entries in
         * step.
         */
        public static String[] dayTitles = new String[]{"第一天"+ ":" + typeNames[0],
                "第二天"+ ":" + typeNames[1],
                "第三天"+ ":" + typeNames[2],
                "第四天"+ ":" + typeNames[3],
                "第五天"+ ":" + typeNames[4]};
    }

    /**
     * Both Parcelable and Serializable. writeToParcel and the Parcel constructor must handle the
     * fields in the same order.
     */
    public static class SubExercise implements Parcelable, Serializable {
        public int courseSectionId;
        public int status;
        public int rightRate;
        public int questionNum;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is courseSectionId, status, rightRate, questionNum, and the Parcel
            // constructor reads them in exactly this order. A new field must be added to both
            // methods at the same position.
            dest.writeInt(this.courseSectionId);
            dest.writeInt(this.status);
            dest.writeInt(this.rightRate);
            dest.writeInt(questionNum);
        }

        public SubExercise() {
        }

        protected SubExercise(Parcel in) {
            this.courseSectionId = in.readInt();
            this.status = in.readInt();
            this.rightRate = in.readInt();
            this.questionNum = in.readInt();
        }

        /**
         * Android uses this to rebuild SubExercise instances and arrays from a Parcel.
         */
        public static final Creator<SubExercise> CREATOR = new Creator<SubExercise>() {
            @Override
            public SubExercise createFromParcel(Parcel source) {
                return new SubExercise(source);
            }

            @Override
            public SubExercise[] newArray(int size) {
                return new SubExercise[size];
            }
        };
    }

    public static class GeneralInfo {
        public int id;
        public String name;
        public int star;
        public boolean isDone;
        public boolean isLock;
        public boolean isMarking;
        public boolean isShow = false;

        /**
         * Each flag is true only for the value 1. isShow keeps its false default unless its key is
         * present.
         */
        public GeneralInfo(JSONObject jo) {
            id = jo.optInt("id");
            name = jo.optString("name");
            star = jo.optInt("star");
            isDone = jo.optInt("isDone") == 1;
            isLock = jo.optInt("isLock") == 1;
            isMarking = jo.optInt("isMarking") == 1;

            if (jo.has("isShow")) {
                isShow = jo.optInt("isShow") == 1;
            }
        }

        public GeneralInfo() {
        }
    }

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject resdata = jo.optJSONObject("data");
        // Both data and its lesson object must be present, since both are dereferenced directly.
        JSONObject itemData = resdata.optJSONObject("lesson");
        id = itemData.optInt("id");
        name = itemData.optString("name");
        teacherNickname = itemData.optString("teacherNickname");
        teacherAvatar = itemData.optString("teacherAvatar");
        liveUrl = itemData.optString("liveUrl");
        startTime = itemData.optLong("startTime");
        lessonDuration = itemData.optString("lessonDuration");
        endTime = itemData.optLong("endTime");
        status = itemData.optInt("status");
        star = itemData.optInt("star");
        comment = itemData.optString("comment");

        JSONArray modeAry = itemData.optJSONArray("mods");
        // Builds a bracketed, space-separated list with full-width brackets: mods ["A","B"] gives
        // "（A B）" and a single "A" gives "（A）". modsText stays null when mods is missing or empty.
        if (modeAry != null && modeAry.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("（");
            for (int i = 0; i < modeAry.length(); i++) {
                String str = modeAry.optString(i);
                if (i == modeAry.length() - 1) {
                    sb.append(str).append("）");
                } else {
                    sb.append(str).append(" ");
                }
            }
            modsText = sb.toString();
        }


        // Items are appended to dailyExercises. Each entry must be a JSON object, since its fields
        // are read without a check.
        if (resdata.has("dailyExercise")) {
            JSONArray itemsAry = resdata.optJSONArray("dailyExercise");
            if (itemsAry != null && itemsAry.length() > 0) {
                for (int i = 0; i < itemsAry.length(); i++) {
                    JSONObject rewardItemObj = itemsAry.optJSONObject(i);
                    DailyExercise item = new DailyExercise();
                    item.courseSectionId = rewardItemObj.optInt("courseSectionId");
                    item.status = rewardItemObj.optInt("status");
                    item.doneNum = rewardItemObj.optInt("doneNum");
                    item.rightRate = rewardItemObj.optInt("rightRate");

                    // subExercises is created only if a subExercise array exists; an empty array
                    // gives an empty list.
                    if (rewardItemObj.has("subExercise")) {
                        JSONArray subAry = rewardItemObj.optJSONArray("subExercise");
                        if (subAry != null) {
                            item.subExercises = new ArrayList<>();
                            for (int j = 0; j < subAry.length(); j++) {
                                SubExercise subExercise = new SubExercise();
                                JSONObject subJson = subAry.optJSONObject(j);
                                subExercise.courseSectionId = subJson.optInt("courseSectionId");
                                subExercise.status = subJson.optInt("status");
                                subExercise.rightRate = subJson.optInt("rightRate");
                                subExercise.questionNum = subJson.optInt("questionNum");
                                item.subExercises.add(subExercise);
                            }
                        }
                    }
                    dailyExercises.add(item);
                }
            }
        }

        if (resdata.has("general")) {
            general = new GeneralInfo(resdata.optJSONObject("general"));
        }

        if (resdata.has("alerts")) {
            JSONObject alertObj = resdata.optJSONObject("alerts");
            if (alertObj != null) {
                // The playback reward takes its total from star and one item built from the same
                // object.
                if (alertObj.has("playback")) {
                    hasAlert = true;
                    alertQueue.offer(LessonDetail.AlertType.PLAY_BACK);
                    JSONObject itemObj = alertObj.optJSONObject("playback");
                    playback = new StarRewardList();
                    playback.rewardTotal = itemObj.optInt("star");
                    playback.items.add(new StarRewardList.StarRewardItem(itemObj));
                }

                if (alertObj.has("allFullstar")) {
                    hasAlert = true;
                    alertQueue.offer(LessonDetail.AlertType.BASIC_ALL_STAR);
                    allFullStarAlert = new StarRewardList.StarRewardItem(alertObj.optJSONObject("allFullstar"));
                }

                if (alertObj.has("workInTime")) {
                    hasAlert = true;
                    alertQueue.offer(LessonDetail.AlertType.DONE_IN_TIME);
                    workInTimeAlert = new StarRewardList.StarRewardItem(alertObj.optJSONObject("workInTime"));
                }


                // The performance reward takes its total from star and adds one item per entry of
                // list. Without a list it still gets a total but no items are added.
                if (alertObj.has("performance")) {
                    hasAlert = true;
                    alertQueue.offer(LessonDetail.AlertType.PERFORMANCE);
                    JSONObject itemObj = alertObj.optJSONObject("performance");
                    performance = new StarRewardList();
                    performance.rewardTotal = itemObj.optInt("star");
                    JSONArray ary = itemObj.optJSONArray("list");
                    if (ary != null && ary.length() > 0) {
                        for (int i = 0; i < ary.length(); i++) {
                            performance.items.add(new StarRewardList.StarRewardItem(ary.optJSONObject(i)));
                        }
                    }
                }

                if (alertObj.has("generalPractise")) {
                    hasAlert = true;
                    alertQueue.offer(LessonDetail.AlertType.GENERAL_STAR);
                    generalPractiseAlert = new StarRewardList.StarRewardItem(alertObj.optJSONObject("generalPractise"));
                }

                // Renew queues RENEW_COST and stores the title and text, but leaves hasAlert
                // unchanged.
                if (alertObj.has("renew")) {
                    alertQueue.offer(LessonDetail.AlertType.RENEW_COST);
                    JSONObject renewObj = alertObj.optJSONObject("renew");
                    renewTitle = renewObj.optString("title");
                    renewText = renewObj.optString("txt");
                }
            }
        }
    }
}
