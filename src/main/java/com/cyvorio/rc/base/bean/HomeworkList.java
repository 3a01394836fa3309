package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.homework.HomeworkDateUtils;

/**
 * 我的作业列表。
 */
public class HomeworkList extends DataResponse implements Serializable{

    public int totalPage;
    public int toDoNum; //还未做的题目数量
    /**
     * In seconds; set only in timeline mode, from the first and last real entries before any
     * filler days are added.
     */
    public long firstPubTime = 0;//所有作业中第一个的时间
    public long lastPubTime = 0;//所有作业中最后一个的时间
    /**
     * Only the value 1 triggers the timeline rebuild in parse; a missing key gives 0.
     */
    public int homeworkGroupType;//作业分组类型 0:老版本;1:新版本
    public String coverImg;


    public List<HomeworkInfo> homeworkList;
    public RewardInfo reward;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = null;
        // These are read from the response root, so they are set even when data is missing.
        totalPage = jsonObject.optInt("totalPage");
        toDoNum = jsonObject.optInt("toDoNum");
        // Both are created before the data check, so after parse homeworkList and reward are never
        // null; with no data, the list is empty and reward holds zeros.
        homeworkList = new ArrayList<HomeworkInfo>();
        reward = new RewardInfo();
        jsonObject = jsonObject.optJSONObject("data");
        if (jsonObject != null) {
            JSONObject rewardObj = jsonObject.optJSONObject("reward");
            if (rewardObj != null) {
                reward.totalCount = rewardObj.optInt("totalCount");
                reward.finishedCount = rewardObj.optInt("finishedCount");
                reward.totalCoins = rewardObj.optInt("totalCoins");
                reward.coinRule = rewardObj.optString("coinRule");
            }
            homeworkGroupType = jsonObject.optInt("homeworkGroupType",0);
            coverImg = jsonObject.optString("coverImg");
            array = jsonObject.optJSONArray("list");
        }
        if (array != null) {
            for (int t = 0; t < array.length(); t++) {
                JSONObject answerObject = array.optJSONObject(t);
                if (answerObject != null) {
                    HomeworkInfo info = new HomeworkInfo();
                    info.subject = answerObject.optInt("subject");
                    info.homeworkType = answerObject.optInt("homeworkType");
                    // The id may come as homeworkID or homeworkId; homeworkID wins when it is
                    // non-empty.
                    if (TextUtils.isEmpty(answerObject.optString("homeworkID"))) {
                        info.homeworkId = answerObject.optString("homeworkId");
                    } else {
                        info.homeworkId = answerObject.optString("homeworkID");
                    }
                    info.pubTime = answerObject.optLong("pubTime");
                    info.sectionName = answerObject.optString("sectionName");
                    info.rightRate = (float) answerObject.optDouble("rightRate");
                    info.questionNum = answerObject.optInt("questionNum");
                    info.homeworkNum = answerObject.optInt("homeworkNum");
                    // submitNum is read from the tijiaoNum key.
                    info.submitNum = answerObject.optInt("tijiaoNum");
                    info.groupClassId = answerObject.optString("groupClassId");
                    info.groupName = answerObject.optString("groupName");
                    info.className = answerObject.optString("className");
                    info.hasVoice = answerObject.optInt("hasVoice");
                    info.teacherName = answerObject.optString("teacherName");
                    info.showRed = answerObject.optInt("showRed") == 1;
                    info.isToday = answerObject.optInt("isToday") == 1;
                    info.status = answerObject.optInt("status");
                    info.matchStatus = answerObject.optInt("matchStatus");
                    info.matchName = answerObject.optString("matchName");
                    info.matchTime = answerObject.optInt("matchTime");
                    info.rankStatus = answerObject.optInt("rankStatus");
                    info.questionType = answerObject.optString("questionType");
                    // An empty or missing questionType becomes "0", so the field's "01" default
                    // survives only for entries not built here, such as filler days.
                    if(TextUtils.isEmpty(info.questionType)){
                        info.questionType = "0";
                    }
                    info.examId = answerObject.optString("examId");
                    info.examDuration = answerObject.optLong("examDuration");
                    // This value is scaled by 1000, so 90 is stored as 90000; the other exam times
                    // are stored as received.
                    info.examPreLeftTime = answerObject.optLong("examPreLeftTime") * 1000;
                    info.examTime = answerObject.optLong("examTime");
                    info.examTitle = answerObject.optString("examTitle");
                    info.examStatus = answerObject.optInt("examStatus");
                    info.examRate = answerObject.optString("examRate");
                    info.examEndTime = answerObject.optLong("examEndTime");
                    info.startTime = answerObject.optLong("startTime");
                    info.currentTime = answerObject.optLong("currentTime");
                    info.addCoin = answerObject.optString("addCoin");
                    info.personalQusCount = answerObject.optInt("personalQusCount");
                    info.endTime = answerObject.optLong("endTime");
                    info.overTimeFlag = answerObject.optInt("overTimeFlag",0);
                    // -1 when the key is missing, which the field comments treat as no catch-up or
                    // overdue work.
                    info.toDoCnt = answerObject.optInt("toDoCnt",-1);
                    info.overTimeCnt = answerObject.optInt("overTimeCnt",-1);
                    info.onTime = answerObject.optInt("onTime");
                    info.coinsNotice = answerObject.optString("coinsNotice");
                    info.homeworkStage = answerObject.optString("homeworkStage");
                    info.gotCoinCnt = answerObject.optInt("gotCoinCnt",0);
                    JSONArray typeCntListArray = answerObject.optJSONArray("typeCntList");

                    //赛赛
                    info.matchId = answerObject.optInt("matchId",0);
                    // The same matchStatus key is read twice: matchStatus defaults to 0 when
                    // missing and matchStatusAlt to -1, so only matchStatusAlt can tell absence
                    // apart from 0.
                    info.matchStatusAlt = answerObject.optInt("matchStatus",-1);
                    info.matchProgressStatus = answerObject.optInt("matchProgressStatus",-1);
                    // The common query from ApiUrls is appended even when the key is missing, so
                    // these strings always end with whatever getCommonFormQuery returns.
                    info.matchRule = answerObject.optString("matchRule","") + ApiUrls.getCommonFormQuery();
                    info.matchRankUrl = answerObject.optString("matchRankUrl","") + ApiUrls.getCommonFormQuery();
                    info.matchDistrict = answerObject.optString("matchDistrict","");
                    info.schoolInfo = answerObject.optString("schoolInfo","");
                    info.classId = answerObject.optInt("classId",0);
                    info.matchType = answerObject.optInt("matchType",0);
                    info.ssmatchType = answerObject.optInt("ssmatchType",0);
                    info.isReMatch = answerObject.optInt("isReMatch",0);
                    info.classLevelId = answerObject.optString("classLevelId");
                    info.answerStatus = answerObject.optInt("answerStatus");

                    // isTop changes only when the key exists; otherwise it keeps its false
                    // default.
                    if (answerObject.has("isTop")) {
                        info.isTop = answerObject.optInt("isTop") == 1;
                    }

                    // Each entry becomes one line: name "A" with typeCnt 3 gives "A 3道". A missing
                    // array or a non-object entry throws, the Throwable is swallowed, and the
                    // lines added before it stay.
                    try {
                        for (int i = 0; i < typeCntListArray.length(); i++) {
                            JSONObject obj = typeCntListArray.getJSONObject(i);
                            String name = obj.optString("typeName");
                            String count = obj.optInt("typeCnt", 0) + "道";
                            info.typeCountList.add(name + " " + count);
                        }
                    } catch (Throwable e){}
                    homeworkList.add(info);
                }
            }
            // The order of homeworkList is kept, and filler days go right after the entry they
            // follow, so the first and last real pubTimes bracket the timeline.
            if(homeworkGroupType == 1){
                if(homeworkList != null && homeworkList.size() > 0){
                    firstPubTime = homeworkList.get(0).pubTime;
                    lastPubTime = homeworkList.get(homeworkList.size()-1).pubTime;
                    List<HomeworkInfo> targetList = new ArrayList<>();
                    // One clock reading is used for every comparison below, so all entries are
                    // judged against the same moment.
                    long nowTime = System.currentTimeMillis();
                    for(int i = 0; i < homeworkList.size(); i++){
                        HomeworkInfo item = homeworkList.get(i);

                        //当前时间小于发布时间，则说明有作业待完成
                        if(item.isToday && item.pubTime * 1000 >= nowTime){
                            // States for real entries: today and not yet reached gives 5; today
                            // and passed gives 6 when rightRate is -1, else 2; another day in the
                            // future gives 4; another day in the past gives 1 when rightRate is
                            // -1, else 2.
                            item.displayState = 5;
                        }else if(item.isToday && item.pubTime * 1000 < nowTime){
                            if(item.rightRate == -1.0f){
                                item.displayState = 6;
                            }else{
                                item.displayState = 2;
                            }
                        }else if(!item.isToday && item.pubTime * 1000 >= nowTime){
                            item.displayState = 4;
                        }else if(!item.isToday && item.pubTime * 1000 < nowTime){
                            if(item.rightRate == -1.0f){
                                item.displayState = 1;
                            }else{
                                item.displayState = 2;
                            }
                        }
                        targetList.add(item);
                        //如果当前作业与下一作业的发布时间相隔超过一天, 则补上中间的日期
                        if(i < homeworkList.size() - 1){
                            long curPubTime = item.pubTime;
                            long nextPubTime = homeworkList.get(i+1).pubTime;
                            // Local calendar days between the two seconds timestamps; e.g.
                            // three calendar days apart gives 3, so 2 filler days are inserted. The
                            // same day or the next day adds nothing.
                            TimeZone tz = TimeZone.getDefault();
                            // Adding the zone offset before dividing by the day length turns each
                            // UTC instant into a local day number, so the difference counts
                            // midnights crossed, not 24-hour spans.
                            int interval = (int) ((nextPubTime * 1000 + tz.getOffset(nextPubTime * 1000)) / (24 * 60 * 60 * 1000L)
                                    - (curPubTime * 1000 + tz.getOffset(curPubTime * 1000)) / (24 * 60 * 60 * 1000L));
                            // When the next entry falls on the same or an earlier day, the result
                            // is 0 or less and nothing is inserted.
                            if(interval > 0){
                                for(int j = 0; j < interval - 1; j++){
                                    HomeworkInfo info = new HomeworkInfo();
                                    info.isRealHomework = false;
                                    // Each filler lies exactly j+1 days of seconds after the
                                    // current entry, keeping its time of day. It carries only
                                    // pubTime, isToday and displayState, and has isRealHomework
                                    // false.
                                    info.pubTime = item.pubTime + (j + 1)* (24 * 60 * 60L);
                                    info.isToday = HomeworkDateUtils.isToday(info.pubTime * 1000);
                                    // Filler states: today or past gives 0, future gives 3; a
                                    // filler exactly at nowTime that is not today keeps the
                                    // default 0.
                                    if(info.isToday){
                                        info.displayState = 0;
                                    }else if(!info.isToday && nowTime > info.pubTime * 1000){
                                        info.displayState = 0;
                                    }else if (!info.isToday && nowTime < info.pubTime * 1000) {
                                        info.displayState = 3;
                                    }
                                    targetList.add(info);
                                }
                            }

                        }
                    }
                    //找到todayPosition
                    for(int i = 0; i < targetList.size(); i++){
                        HomeworkInfo item = targetList.get(i);
                        if(HomeworkDateUtils.isToday(item.pubTime * 1000)){
                            HomeworkDateUtils.todayPosition = i;
                            break;
                        }
                    }
                    //如果最大的日期小于今日, todayPosition就是最后一个作业
                    if(nowTime > lastPubTime * 1000 && !HomeworkDateUtils.isToday(lastPubTime * 1000) && HomeworkDateUtils.todayPosition < 0){
                        HomeworkDateUtils.todayPosition = targetList.size() - 1;
                    }
                    // The rebuilt entries replace the contents of the same list object, so
                    // existing references to homeworkList still see the timeline.
                    homeworkList.clear();
                    homeworkList.addAll(targetList);

                }
            }
        }
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    /**
     * One homework row parsed from the list, or a filler day inserted by the timeline rebuild.
     */
    public static class HomeworkInfo implements Serializable {
        public int subject = 0;
        public int homeworkType = 0;
        public String homeworkId;
        public long pubTime;
        public String sectionName;
        public float rightRate;
        public int questionNum;
        public int hasVoice;
        public int submitNum;
        public String groupClassId;
        public int homeworkNum;
        public String className;
        public String groupName;
        public String teacherName;
        public boolean showRed;
        public boolean isToday;
        public boolean isTop = false;//0 非置顶 1 置顶
        public int status; // 0:没有开始，1:已开始
        public String reserveText;//用于存放reserveFlag = 1时候的文字
        public boolean reserveFlag;
        public int reserveCount;
        public long reserveTime;

        public int matchStatus; // 0:非比赛中， 1:比赛中
        public String matchName;
        public int matchTime;
        public int rankStatus; // 0:排名中， 1:看排名

        //exam
        public String examId;
        public int personalQusCount; // 约定题数
        public long examTime; // 本轮累计用时
        public String examTitle;
        public int examStatus; // 0:未开始; 1:未完成; 2:已完成
        public long examDuration; // 答题时长限制
        public long examPreLeftTime;
        public String examRate;
        public long examEndTime;
        public long startTime;
        public long currentTime;
        public String addCoin; // 获得学习币数量
        public String coinsNotice;

        //zxrt
        public String homeworkStage;
        public int gotCoinCnt = 0;
        public int overTimeFlag; // 1有超时作业 0无超时作业
        public long endTime;
        public int onTime; // 是否按时交 1是 0否
        public int toDoCnt; // 补交剩下的作业 -1无补交
        public int overTimeCnt; // 超时剩下的作业 -1无超时

        public String questionType = "01";
        //赛赛
        public int matchId;
        /**
         * Read from the same key as matchStatus, but kept as -1 when the key is missing.
         */
        public int matchStatusAlt;
        public int matchProgressStatus; // 0:未开赛; 1:开赛; 2:结束
        public String matchRule;
        public String matchRankUrl;
        public String matchDistrict;
        public String schoolInfo;
        public int classId;
        public int matchType = 0; // 比赛类型（0-测试赛，1-入门赛，2-复赛）
        public int ssmatchType = 0; // 0默认 1私有赛
        public int isReMatch; // 是否是复赛 0-不是 1-是

        /**
         * One display line per question-type count, filled only by parse.
         */
        public List<String> typeCountList = new ArrayList<String>();

        /**
         * False only for filler days added in timeline mode.
         */
        public boolean isRealHomework = true;

        /**
         * True only when homeworkType is 2.
         */
        public boolean isTypeTwo() {
            if (homeworkType == 2) {
                return true;
            }
            return false;
        }

        // 显示状态
        public int displayState;

        @Override
        public String toString() {
            return "HomeworkInfo{" +
                    "mSectionName='" + sectionName + '\'' +
                    ", mQuestionCnt=" + questionNum +
                    ", mClassName='" + className + '\'' +
                    ", mType=" + homeworkType +
                    ", mSubmitNum=" + submitNum +
                    ", mQuestionType='" + questionType + '\'' +
                    '}';
        }

        public String classLevelId;
        public int answerStatus;
    }

    /**
     * Reward totals for the page; they stay at zero, with a null coinRule, when data has no reward
     * object.
     */
    public static class RewardInfo implements Serializable {
        public int totalCount;
        public int finishedCount;
        public int totalCoins;
        public String coinRule;
    }

}
