/*
 * Parses class homework statistics into a class summary, the current user's rank entry, a ranked
 * student list, optional questions and optional homework metadata. parse accepts fields either
 * wrapped in "data" or at top level, and reads summary fields from a nested "homeworkInfo" object
 * when present, otherwise from that same object. Every rank entry, the user's own included, goes
 * through parseRankItem, which tries alternate key spellings for several ids and names. Several
 * counts and lists are chosen from fallback chains of key names, tried in a fixed order.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业统计
 */
public class HomeworkRankInfo extends DataResponse {
    public String className;
    public List<RankItem> rankList;
    public RankItem myRank;
    public int studentNum;
    public int submitNum;
    public List<Question> questions;
    public HomeworkList.HomeworkInfo homeworkInfo;

    /**
     * For headPhoto, userName, gradeId, sectionId and studentId, the second key is read only when
     * the first gives an empty string. integral is assigned only when its key exists, so the -1
     * initializer marks a missing value apart from a real 0.
     */
    public static RankItem parseRankItem(JSONObject object) {
        RankItem item = new RankItem();
        item.rank = object.optString("rank");
        item.headPhoto = object.optString("headPhoto");
        if (TextUtils.isEmpty(item.headPhoto)) {
            item.headPhoto = object.optString("headIcon");
        }
        item.headPhotoFrame = object.optString("headPhotoFrame");
        item.vipType = object.optInt("vipType");
        item.userName = object.optString("userName");
        if (TextUtils.isEmpty(item.userName)) {
            item.userName = object.optString("studentName");
        }
        item.gradeId = object.optString("gradeID");
        if (TextUtils.isEmpty(item.gradeId)) {
            item.gradeId = object.optString("gradeId");
        }
        item.gradeName = object.optString("gradeName");
        item.gradeIcon = object.optString("gradeIcon");
        if (object.has("integral")) {
            item.integral = object.optInt("integral");
        }
        item.school = object.optString("school");
        // optDouble returns NaN for a missing key, so rightRate is NaN rather than 0 when absent.
        item.rightRate = (float) object.optDouble("rightRate");
        item.sectionId = object.optString("sectionID");
        if (TextUtils.isEmpty(item.sectionId)) {
            item.sectionId = object.optString("sectionId");
        }
        item.studentId = object.optString("studentID");
        if (TextUtils.isEmpty(item.studentId)) {
            item.studentId = object.optString("studentId");
        }
        item.pkAddIntegral = object.optInt("pkAddIntegral");
        item.winTimes = object.optInt("winTimes");
        item.level = object.optString("level");
        item.className = object.optString("className");
        item.teacherName = object.optString("teacherName");
        item.spendTime = object.optInt("spendTime");
        item.addTime = object.optInt("addTime");
        item.isVip = object.optInt("isVip") == 1;
        item.city = object.optString("city");
        item.leftMonthTime = object.optInt("leftMonthTime");
        return item;
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // From here on, object refers to the inner "data" object when there is one, so all later
        // lookups read from it.
        if (object.has("data")) {
            object = object.optJSONObject("data");
        }
        JSONObject info = object.optJSONObject("homeworkInfo");
        if (info == null) {
            info = object;
        }

        className = info.optString("className");
        studentNum = info.optInt("studentNum");
        // The keys are tried in order tijiaoNum, commitCnt, submitNum. has() checks presence, so a
        // present key holding 0 still wins over the later keys.
        if (info.has("tijiaoNum")) {
            submitNum = info.optInt("tijiaoNum");
        } else if (info.has("commitCnt")) {
            submitNum = info.optInt("commitCnt");
        } else {
            submitNum = info.optInt("submitNum");
        }
        // The user's own entry is built from the same object as the summary, so it shares the
        // fallback key rules of every list entry.
        myRank = parseRankItem(info);

        JSONObject myDataObj = object.optJSONObject("personalData");
        if (myDataObj != null) {
            // personalData overrides rightRate through optInt, dropping any fraction; for example,
            // 87.5 becomes 87.0.
            myRank.rightRate = myDataObj.optInt("rightRate");
        }

        // The rank source is tried in order list, commitRank, studentList, and an empty array
        // counts as missing. Only the studentList case overwrites studentNum: a summary of 30 with
        // 28 list entries ends as 28.
        JSONArray array = object.optJSONArray("list");
        if (array == null || array.length() == 0) {
            array = object.optJSONArray("commitRank");
        }
        if (array == null || array.length() == 0) {
            array = object.optJSONArray("studentList");
            if (array != null)
                studentNum = array.length();
        }
        // rankList is non-null after parse even when no source array exists.
        rankList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject rankObject = array.optJSONObject(i);
                if (rankObject != null) {
                    RankItem item = parseRankItem(rankObject);
                    rankList.add(item);
                }
            }
        }

        JSONArray questionArray = object.optJSONArray("questionList");
        // questions stays null when questionList is missing or empty.
        if (questionArray != null && questionArray.length() > 0) {
            questions = new ArrayList<>();
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject questionObject = questionArray.optJSONObject(i);
                Question question = new Question(questionObject);
                questions.add(question);
            }
        }


        // homeworkInfo is built only from a nested "homeworkInfo" object; a flat response leaves
        // it null even though the summary was read.
        JSONObject data = object.optJSONObject("homeworkInfo");
        if (data != null) {
            homeworkInfo = new HomeworkList.HomeworkInfo();
            homeworkInfo.subject = data.optInt("subject");
            homeworkInfo.homeworkType = data.optInt("homeworkType");
            // "homeworkID" is preferred, then "homeworkId" in the same object, and finally
            // "homeworkId" on the outer object.
            homeworkInfo.homeworkId = TextUtils.isEmpty(data.optString("homeworkID")) ? data.optString("homeworkId")
                    : data.optString("homeworkID");

            if (TextUtils.isEmpty(homeworkInfo.homeworkId)) {
                homeworkInfo.homeworkId = object.optString("homeworkId");
            }

            homeworkInfo.pubTime = data.optLong("pubTime");
            homeworkInfo.sectionName = data.optString("sectionName");
            if (TextUtils.isEmpty(homeworkInfo.sectionName)) {
                homeworkInfo.sectionName = data.optString("title");
            }
            homeworkInfo.rightRate = (float) data.optDouble("rightRate");
            homeworkInfo.questionNum = data.optInt("questionNum");
            homeworkInfo.homeworkNum = data.optInt("homeworkNum");
            homeworkInfo.submitNum = data.optInt("tijiaoNum");
            homeworkInfo.groupClassId = data.optString("groupClassId");
            homeworkInfo.groupName = data.optString("groupName");
            homeworkInfo.className = data.optString("className");
            homeworkInfo.hasVoice = data.optInt("hasVoice");
            homeworkInfo.teacherName = data.optString("teacherName");

            homeworkInfo.showRed = data.optInt("showRed") == 1;
            homeworkInfo.isToday = data.optInt("isToday") == 1;
            homeworkInfo.status = data.optInt("status");
            //状态
            homeworkInfo.matchStatus = data.optInt("matchStatus");
            homeworkInfo.matchName = data.optString("matchName");
            homeworkInfo.matchTime = data.optInt("matchTime");
            homeworkInfo.questionType = data.optString("questionType");
            if (TextUtils.isEmpty(homeworkInfo.questionType)) {
                // A missing question type becomes the string "0", not an empty string.
                homeworkInfo.questionType = "0";
            }
            homeworkInfo.examId = data.optString("examId");
            //考试模式时长
            homeworkInfo.examDuration = data.optLong("examDuration");
            //考试开始前剩余时间（毫秒）
            homeworkInfo.examPreLeftTime = data.optLong("examPreLeftTime") * 1000;

            homeworkInfo.examTime = data.optLong("examTime");
            //试题名称
            homeworkInfo.examTitle = data.optString("examTitle");
            /*考试状态*/
            homeworkInfo.examStatus = data.optInt("examStatus");
            //正确率
            homeworkInfo.examRate = data.optString("examRate");
            homeworkInfo.addCoin = data.optString("addCoin");
            homeworkInfo.personalQusCount = data.optInt("personalQusCount");
            //结束时间
            homeworkInfo.endTime = data.optLong("endTime");
            //是否逾期
            homeworkInfo.overTimeFlag = data.optInt("overTimeFlag", 0);
            // These counts default to -1 when absent, so callers can tell a missing count from
            // zero.
            homeworkInfo.toDoCnt = data.optInt("toDoCnt", -1);
            //逾期未交数
            homeworkInfo.overTimeCnt = data.optInt("overTimeCnt", -1);
            //按时作答
            homeworkInfo.onTime = data.optInt("onTime");
            //自由备注
            homeworkInfo.reserveText = data.optString("content");
        }

    }

    /**
     * tag, pending, isReady and rankLevel are never set by parseRankItem and keep their defaults
     * unless callers assign them.
     */
    public static class RankItem implements Serializable {
        public String rank;
        public String headPhoto; // 头像
        public String headPhotoFrame;
        public String userName; // 昵称
        public String school; // 学校
        public float rightRate; // 正确率
        public String gradeId; // 年级ID
        public String gradeName; // 年级
        public String gradeIcon; // 年级logo
        public int integral = -1; // 积分
        public String sectionId;
        public String studentId;
        public int winTimes;
        public int pkAddIntegral;
        public String className;
        public String teacherName;
        public int spendTime;
        public int addTime;
        public boolean isVip;
        public int vipType;
        public int leftMonthTime = -1;

        public String city;
        public String tag;
        public boolean pending;
        public boolean isReady;
        public int rankLevel;
        public String level;
    }
}
