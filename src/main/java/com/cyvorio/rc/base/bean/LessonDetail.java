/*
 * Parses one lesson's details: the basic lesson fields, a display string of its mods, and the
 * knowledge-point list with a derived starred count and next index. It also reads an optional
 * general point and a set of reward or renewal alerts. Each alert present under "alerts" is pushed
 * onto alertQueue in a fixed order. getStarAlert and getAlertGroup map an AlertType back to the
 * payload stored for it.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class LessonDetail extends DataResponse {

    public int lessonId;
    public String name;
    public String modsText;
    public String teacherNickname;
    public String teacherAvatar;
    public String liveUrl;
    public String lessonDuration;
    //上课时间戳
    public long startTime = 1509084600;
    public long endTime = 1509085200;
    public int star;
    public int status;
    public boolean isFinished;

    /**
     * Counts knowledge points whose star is above 0, not the sum of their stars: stars 3, 0 and 1
     * give 2.
     */
    public int knownStarCount;
    public int nextKnowIndex = -1;
    public List<KnowItem> knowList = new ArrayList<>();
    public KnowItem general;

    public StarRewardList.StarRewardItem allFullStarAlert;
    public StarRewardList.StarRewardItem workInTimeAlert;
    public StarRewardList.StarRewardItem generalPractiseAlert;
    public StarRewardList performanceAlert;
    public StarRewardList playbackAlert;

    public String renewTitle;
    public String renewTxt;

    public Queue<AlertType> alertQueue = new LinkedList<>();
    /**
     * True when any star or group alert was queued. A "renew" alert on its own queues RENEW_COST
     * but leaves this false.
     */
    public boolean hasAlerts;

    /**
     * Returns the single reward item for BASIC_ALL_STAR, DONE_IN_TIME or GENERAL_STAR. Any other
     * type gives null, as does a type whose alert was not sent.
     */
    public StarRewardList.StarRewardItem getStarAlert(AlertType type) {
        if (type == AlertType.BASIC_ALL_STAR) {
            return allFullStarAlert;
        } else if (type == AlertType.DONE_IN_TIME) {
            return workInTimeAlert;
        } else if (type == AlertType.GENERAL_STAR) {
            return generalPractiseAlert;
        }
        return null;
    }

    /**
     * Returns the reward group for PLAY_BACK or PERFORMANCE, and null for any other type or when
     * that alert was not sent.
     */
    public StarRewardList getAlertGroup(AlertType type) {
        if (type == AlertType.PLAY_BACK) {
            return playbackAlert;
        } else if (type == AlertType.PERFORMANCE) {
            return performanceAlert;
        }
        return null;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // "data" and "data.lesson" are read without null checks, so parse expects both objects in
        // every response.
        JSONObject lesson = data.optJSONObject("lesson");
        lessonId = lesson.optInt("id");
        name = lesson.optString("name");
        teacherNickname = lesson.optString("teacherNickname");
        teacherAvatar = lesson.optString("teacherAvatar");
        liveUrl = lesson.optString("liveUrl");
        startTime = lesson.optLong("startTime");
        lessonDuration = lesson.optString("lessonDuration");
        endTime = lesson.optLong("endTime");
        status = lesson.optInt("status");
        star = lesson.optInt("star");

        JSONArray array = lesson.optJSONArray("mods");
        // Builds a space-separated list inside full-width brackets: mods ["A","B"] gives "（A B）".
        // Without mods, modsText stays null.
        if (array != null && array.length() > 0) {
            StringBuilder modsBuilder = new StringBuilder();
            modsBuilder.append("（");
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                if (i == array.length() - 1) {
                    modsBuilder.append(s).append("）");
                } else {
                    modsBuilder.append(s).append(" ");
                }
            }
            modsText = modsBuilder.toString();
        }
        // Only status 4 counts as finished.
        isFinished = status == 4;
        if (lesson.has("knows")) {
            JSONArray jsonArray = lesson.optJSONArray("knows");
            if (jsonArray != null && jsonArray.length() > 0) {
                // knowList keeps the server's order, and nextKnowIndex's 1-based position refers
                // to that order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    KnowItem knowItem = new KnowItem();
                    knowItem.id = jsonObject.optInt("id");
                    knowItem.name = jsonObject.optString("name");
                    knowItem.star = jsonObject.optInt("star");
                    knowItem.isDone = jsonObject.optInt("isDone") == 1;
                    knowItem.isLock = jsonObject.optInt("isLock") == 1;
                    if (knowItem.star > 0) {
                        knownStarCount += 1;
                    }
                    // Later matches overwrite earlier ones. For example, knows [locked,
                    // open-not-done, open-not-done] leave the index at 3.
                    if (!knowItem.isLock && !knowItem.isDone) {
                        //最后一个未锁定且未完成的知识点位置（从1开始）
                        nextKnowIndex = i + 1;
                    }
                    knowList.add(knowItem);

                }
            }

        }

        if (data.has("general")) {
            // Uses the KnowItem(JSONObject) constructor, which also reads isMarking and isShow;
            // the loop above fills only id, name, star, isDone and isLock.
            general = new KnowItem(data.optJSONObject("general"));
        }

        if(data.has("alerts")) {
            JSONObject alerts = data.optJSONObject("alerts");
            if(alerts != null ) {
                // The checks run in a fixed order, so alertQueue holds the alerts in playback,
                // allFullstar, workInTime, performance, generalPractise, renew order, each at most
                // once per parse.
                if(alerts.has("playback")) {
                    hasAlerts = true;
                    alertQueue.offer(AlertType.PLAY_BACK);
                    JSONObject jsonObject = alerts.optJSONObject("playback");
                    // A playback alert becomes a group whose rewardTotal comes from its "star",
                    // with a single item built from the same object.
                    playbackAlert = new StarRewardList();
                    playbackAlert.rewardTotal = jsonObject.optInt("star");
                    playbackAlert.items.add(new StarRewardList.StarRewardItem(jsonObject));
                }
                if(alerts.has("allFullstar")) {
                    hasAlerts = true;
                    alertQueue.offer(AlertType.BASIC_ALL_STAR);
                    allFullStarAlert = new StarRewardList.StarRewardItem(alerts.optJSONObject("allFullstar"));
                }
                if(alerts.has("workInTime")) {
                    hasAlerts = true;
                    alertQueue.offer(AlertType.DONE_IN_TIME);
                    workInTimeAlert = new StarRewardList.StarRewardItem(alerts.optJSONObject("workInTime"));
                }
                if(alerts.has("performance")) {
                    hasAlerts = true;
                    alertQueue.offer(AlertType.PERFORMANCE);
                    JSONObject jsonObject = alerts.optJSONObject("performance");
                    performanceAlert = new StarRewardList();
                    performanceAlert.rewardTotal = jsonObject.optInt("star");
                    // Each entry of "list" becomes one item; an empty or missing list leaves the
                    // group with only its rewardTotal.
                    JSONArray lists = jsonObject.optJSONArray("list");
                    if(lists != null && lists.length() > 0) {
                        for(int i = 0; i < lists.length(); i++) {
                            JSONObject item = lists.optJSONObject(i);
                            performanceAlert.items.add(new StarRewardList.StarRewardItem(item));
                        }
                    }
                }

                if(alerts.has("generalPractise")) {
                    hasAlerts = true;
                    alertQueue.offer(AlertType.GENERAL_STAR);
                    generalPractiseAlert = new StarRewardList.StarRewardItem(alerts.optJSONObject("generalPractise"));
                }

                // The renew alert stores only a title and text, and does not set hasAlerts.
                if(alerts.has("renew")) {
                    alertQueue.offer(AlertType.RENEW_COST);
                    JSONObject jsonObject = alerts.optJSONObject("renew");
                    renewTitle = jsonObject.optString("title");
                    renewTxt = jsonObject.optString("txt");
                }
            }
        }
    }

    /**
     * The no-arg constructor leaves isShow true and isMarking false. The JSON constructor changes
     * isShow only when the object has an "isShow" key.
     */
    public static class KnowItem {
        public int id;
        public String name;
        public int star;
        public boolean isDone;
        public boolean isLock;
        public boolean isMarking;
        public boolean isShow = true;

        public KnowItem() {
        }

        public KnowItem(JSONObject jsonObject) {
            id = jsonObject.optInt("id");
            name = jsonObject.optString("name");
            star = jsonObject.optInt("star");
            isDone = jsonObject.optInt("isDone") == 1;
            isLock = jsonObject.optInt("isLock") == 1;
            isMarking = jsonObject.optInt("isMarking") == 1;
            if(jsonObject.has("isShow")) {
                isShow = jsonObject.optInt("isShow") == 1;
            }
        }
    }

    /**
     * parse queues every type except WECHAT_AWARD, each mapped from one key under "alerts".
     */
    public enum AlertType {
        PLAY_BACK,
        BASIC_ALL_STAR,
        DONE_IN_TIME,
        PERFORMANCE,
        GENERAL_STAR,
        RENEW_COST, //续费
        WECHAT_AWARD //微信奖励
    }
}
