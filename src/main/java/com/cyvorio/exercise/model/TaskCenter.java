/*
 * Parses the task-center screen: the student's membership state, a treasure-chest summary and the
 * task list, then derives one needsAttention flag from the first two. parse runs the base-class
 * parse, builds user and treasureInfo from their sub-objects (both constructors accept null),
 * appends one TaskItem per "taskList" element, and only then evaluates the flag, since it reads
 * the values just parsed.
 */
package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 *  我的任务中心
 */
public class TaskCenter extends DataResponse implements Serializable {

    public VipInfo user;
    public TreasureInfo treasureInfo;
    public List<TaskItem> taskList = new ArrayList<>();
    /**
     * Only ever set to true here; a parse that finds nothing to flag leaves any earlier true in
     * place.
     */
    public boolean needsAttention;  //是否需要关注，   非payStatus 3  或 有宝箱可领

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // Missing "data" or "taskList" is skipped. user is built from "userInfo"; a missing one
        // leaves its defaults.
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        user = new VipInfo(jsonData.optJSONObject("userInfo"));
        treasureInfo = new TreasureInfo(jsonData.optJSONObject("treasureInfo"));
        JSONArray taskArray = jsonData.optJSONArray("taskList");
        // The null check sits in the loop condition, so a missing array runs zero iterations.
        for(int i=0;taskArray != null && i<taskArray.length();i++){
            TaskItem task = new TaskItem(taskArray.optJSONObject(i));
            taskList.add(task);
        }

        // Both objects exist whenever this line is reached. Example: payStatus 3 with hasTreasure
        // 0 leaves the flag false; payStatus 2, or a missing "userInfo" (status 0), sets it.
        if((user != null && user.status != 3) || (treasureInfo != null && treasureInfo.hasTreasure)){
            needsAttention = true;
        }
    }

    public static class VipInfo {
        public int status, expiredDay;
        public boolean showContinuePay;

        public VipInfo(JSONObject jsonOption){
            if(jsonOption != null){
                status = jsonOption.optInt("payStatus");
                expiredDay = jsonOption.optInt("expiredDay");
                // showContinuePay is true only when "isWillExpire" is exactly 1.
                showContinuePay = jsonOption.optInt("isWillExpire") == 1;
            }
        }
    }

    public static class TreasureInfo {
        public boolean hasTreasure;
        public int coinCount, scoreCount, pkCount;

        public TreasureInfo(JSONObject jsonOption){
            if(jsonOption != null){
                // Only the value 1 counts as having a treasure.
                hasTreasure = jsonOption.optInt("hasTreasure") == 1;
                coinCount = jsonOption.optInt("coinCnt");
                scoreCount = jsonOption.optInt("integralCnt");
                pkCount = jsonOption.optInt("pkCnt");
            }
        }
    }

    public static class TaskItem {
        public int type;    //任务类型
        public int status;  //状态
        /**
         * integral and scoreCount are read from separate keys ("integral" and "integralCnt").
         */
        public int pkCount, coinCount, integral, scoreCount;   //奖励
        public String title, subTitle;  //标题

        public TaskItem(JSONObject jsonOption) {
            type = jsonOption.optInt("type");
            status = jsonOption.optInt("status");
            pkCount = jsonOption.optInt("pkCnt");
            coinCount = jsonOption.optInt("coinCnt");
            scoreCount = jsonOption.optInt("integralCnt");
            integral = jsonOption.optInt("integral");
            title = jsonOption.optString("title");
            subTitle = jsonOption.optString("subTitle");
        }
    }
}
