/*
 * Parses a mission detail response into many fields. They cover purchase, evaluation, upgrade and
 * expiry flags, star progress, invite settings, the book list, participant avatars, and optional
 * expiry and reward blocks. parse reads everything from "data", and each integer flag is true only
 * when its value is 1. The nested ExpiredInfo and RewardInfo are built only when their keys are
 * present. ExpiredInfo reuses BookItem for its unread books. Both lists stay null until a
 * non-empty array is seen.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class MissionDetailInfo extends DataResponse implements Serializable{

    /**
     * 是否已购买
     */
    public boolean isBuy;

    /**
     * 是否可支付
     */
    public boolean isPay;

    /**
     * 是否加入微信
     */
    public boolean isJoinWx;

    /**
     * 剩余评价数
     */
    public int restEvaluation;

    /**
     * 是否评价过
     */
    public boolean isEvaluated;

    /**
     * 是否可晋级
     */
    public boolean canUpgrade;

    /**
     * 是否是最高等级
     */
    public boolean isMaxLevel;

    /**
     * 任务名称
     */
    public String name;

    /**
     * 任务等级
     */
    public int level;

    /**
     * 星数
     */
    public int gainedStar;

    /**
     * 当前等级总星数
     */
    public int levelStar;

    /**
     * 任务是否已结束
     */
    public boolean isFinished;

    /**
     * 是否已过期
     */
    public boolean isExpired;

    /**
     * 评价页地址
     */
    public String evaluateResultUrl;

    /**
     * 老师头像
     */
    public String teacherHeadImg;

    /**
     * 参与人数
     */
    public int participant;

    /**
     * 阅读书籍
     */
    public List<BookItem> bookList;

    /**
     * 参与者头像列表
     */
    public List<String> headImg;

    /**
     * 任务名称
     */
    public String missionName;

    /**
     * 班级Id
     */
    public String classId;

    /**
     * 邀请链接
     */
    public String inviteUrl;

    /**
     * 进阶时间
     */
    public long upgradeTime;

    /**
     * 闯关截止日期
     */
    public long deadline;

    /**
     * 体验状况
     */
    public boolean isExperience;

    /**
     * 是否完成体验
     */
    public boolean isFinishExperience;

    /**
     * 是否显示折扣标签
     */
    public boolean isShowDiscountTag;

    /**
     * 过期信息
     */
    public ExpiredInfo expiredData;

    /**
     * Built from "showAward" only when that key exists; otherwise it stays null.
     */
    public RewardInfo showAward;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJSON = json.optJSONObject("data");

        // Each flag compares against 1, so 0, 2 and a missing key all give false, while the string
        // "1" gives true because optInt converts numeric strings.
        isBuy = dataJSON.optInt("isBuy") == 1;
        isPay = dataJSON.optInt("isPay") == 1;
        isJoinWx = dataJSON.optInt("isJoinWx") == 1;
        isEvaluated = dataJSON.optInt("isEvaluated") == 1;
        canUpgrade = dataJSON.optInt("canUpgrade") == 1;
        isFinished = dataJSON.optInt("isFinished") == 1;
        isExpired = dataJSON.optInt("isExpired") == 1;
        name = dataJSON.optString("name");
        participant = dataJSON.optInt("participant");
        level = dataJSON.optInt("level");
        restEvaluation = dataJSON.optInt("restEvaluation");
        gainedStar = dataJSON.optInt("gainedStar");
        levelStar = dataJSON.optInt("levelStar");
        participant = dataJSON.optInt("participant");
        // deadline and upgradeTime are read as longs with no unit conversion, and both are 0 when
        // the key is absent.
        deadline = dataJSON.optLong("deadline");
        evaluateResultUrl = dataJSON.optString("evaluateResultUrl");
        teacherHeadImg = dataJSON.optString("teacherHeadImg");
        missionName = dataJSON.optString("missionName");
        classId = dataJSON.optString("classId");
        inviteUrl = dataJSON.optString("inviteUrl");
        isMaxLevel = dataJSON.optInt("isMaxLevel") == 1;
        isExperience = dataJSON.optInt("isExperience") == 1;
        isShowDiscountTag = dataJSON.optInt("isShowDiscountTag") == 1;
        isFinishExperience = dataJSON.optInt("isFinishExperience") == 1;

        JSONArray bookArray = dataJSON.optJSONArray("bookList");
        if (bookArray != null && bookArray.length() > 0) {
            bookList = new ArrayList<>();
            BookItem bookItem;
            for (int i = 0; i < bookArray.length(); i++) {
                bookItem = new BookItem(bookArray.optJSONObject(i));
                bookList.add(bookItem);
            }
        }

        JSONArray headArray = dataJSON.optJSONArray("headImg");
        if (headArray != null && headArray.length() > 0) {
            headImg = new ArrayList<>();
            for (int i = 0; i < headArray.length(); i++) {
                // optString(i) gives the string form of any element, so a number 5 in the array
                // becomes "5".
                headImg.add(headArray.optString(i));
            }
        }

        // has() is also true when the value is JSON null; optJSONObject then returns null, and the
        // ExpiredInfo constructor's null check gives a non-null expiredData whose fields are all
        // null.
        if (dataJSON.has("expiredData")) {
            expiredData = new ExpiredInfo(dataJSON.optJSONObject("expiredData"));
        }

        // Same rule as expiredData: a JSON null "showAward" still creates a RewardInfo, with all
        // four strings null.
        if (dataJSON.has("showAward")) {
            showAward = new RewardInfo(dataJSON.optJSONObject("showAward"));
        }

        upgradeTime = dataJSON.optLong("upgradeTime");
        // These three flags are declared after the nested classes but are set here with the same
        // equals-1 rule as the others.
        examLocked = dataJSON.optInt("examLocked") == 1;
        inviteOpen = dataJSON.optInt("inviteOpen") == 1;
        inviteAvailable = dataJSON.optInt("inviteAvailable") == 1;
    }

    public static class ExpiredInfo implements Serializable{

        /**
         * A null argument leaves every field null; otherwise the three top-level strings are read,
         * and the totals and unread books are read only when "sumData" is present.
         */
        public ExpiredInfo(JSONObject data) {
            if (data != null) {
                nextLevel = data.optString("nextLevel");
                leftDays = data.optString("leftDays");
                beyondRate = data.optString("beyondRate");

                if (data.has("sumData")) {
                    JSONObject sumData = data.optJSONObject("sumData");

                    learnDays = sumData.optString("learnDays");
                    learnTime = sumData.optString("learnTime");
                    readBookCount = sumData.optString("readBookCount");
                    readCharacter = sumData.optString("readCharacter");

                    if (sumData.has("unreadBookList")) {
                        JSONArray bookList = sumData.optJSONArray("unreadBookList");
                        // unreadBookList is created only for a non-empty array, so it is null both
                        // when the array is empty and when "sumData" is absent.
                        if (bookList != null && bookList.length() > 0) {
                            unreadBookList = new ArrayList<>();
                            BookItem bookItem;
                            for (int i = 0; i < bookList.length(); i++) {
                                bookItem = new BookItem(bookList.optJSONObject(i));
                                unreadBookList.add(bookItem);
                            }
                        }
                    }
                }
            }
        }

        /**
         * 下一等级
         */
        public String nextLevel;

        /**
         * 剩余天数
         */
        public String leftDays;

        /**
         * 超过百分之多少人的描述
         */
        public String beyondRate;

        /**
         * 学习天数
         */
        public String learnDays;

        /**
         * These come from "sumData", so they stay null when that object is absent but become ""
         * when only their own key is missing inside it.
         */
        public String learnTime;
        public String readBookCount;
        public String readCharacter;

        /**
         * 未完成阅读书籍列表
         */
        public List<BookItem> unreadBookList;
    }

    public static class RewardInfo implements Serializable{

        /**
         * All four rewards are kept as strings; a null argument leaves them null.
         */
        public RewardInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                readCoin = jsonObject.optString("readCoin");
                readIntegral = jsonObject.optString("readIntegral");
                joinCoin = jsonObject.optString("joinCoin");
                joinPowerCard = jsonObject.optString("joinPowerCard");
            }
        }

        /**
         * 阅读学豆
         */
        public String readCoin;

        /**
         * 阅读学校积分
         */
        public String readIntegral;

        /**
         * 闯关学豆
         */
        public String joinCoin;

        /**
         * 闯关能量
         */
        public String joinPowerCard;
    }

    public static class BookItem implements Serializable{

        public BookItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                imgUrl = jsonObject.optString("imgUrl");
                bookName = jsonObject.optString("bookName");
                longTag = jsonObject.optString("longTag");
                // bookId and groupId are ints, so a non-numeric id reads as 0 and a numeric string
                // such as "7" reads as 7.
                bookId = jsonObject.optInt("bookId");
                groupId = jsonObject.optInt("groupId");
                isMust = jsonObject.optInt("isMust") == 1;
                canExperience = jsonObject.optInt("canExperience") == 1;
            }
        }

        /**
         * Url
         */
        public String imgUrl;

        /**
         * name
         */
        public String bookName;

        /**
         * 长标签
         */
        public String longTag;

        /**
         * ID
         */
        public int bookId;

        /**
         * 组ID
         */
        public int groupId;

        /**
         * 是否为必读书籍
         */
        public boolean isMust;

        /**
         * 是否可体验
         */
        public boolean canExperience;
    }

    /**
     * 再测是否未开放
     */
    public boolean examLocked;

    /**
     * 邀请活动是否开启
     */
    public boolean inviteOpen;

    /**
     * 是否还能邀请
     */
    public boolean inviteAvailable;
}
