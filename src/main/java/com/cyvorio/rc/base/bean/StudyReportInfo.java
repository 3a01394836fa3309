/*
 * Parses a study report: the study rate, today's study time, a seven-day sample, word counts and a
 * list of reading abilities. Each ability has its own seven-day history. parse clears abilities
 * and refills it from readingTable, and each AbilityItem builds DailyValue entries from its
 * lastSevenDay array. The recentSevenDay sample is kept as one string and is not split here.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读报告实体类
 */
public class StudyReportInfo extends DataResponse implements Serializable{


    /**
     * 学习率
     */
    public int studyRate;

    /**
     * 学习率描述
     */
    public String studyRateDesc;

    /**
     * 今日学习时间
     */
    public int todayStudyTime;

    /**
     * 今日学习时间描述
     */
    public String todayStudyTimeDesc;

    /**
     * 最近七天每日学习时间采样
     */
    public String recentSevenDay;

    /**
     * 最近七天每日学习时间采样描述
     */
    public String recentSevenDayDesc;

    /**
     * 累计阅读单词数
     */
    public String bookWordsNum;

    /**
     * 今日阅读单词数
     */
    public String todayBookWordsNum;

    /**
     * 阅读能力
     */
    public List<AbilityItem> abilities = new ArrayList<>();


    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJSON = json.optJSONObject("data");
        studyRate = dataJSON.optInt("studyRate");
        studyRateDesc = dataJSON.optString("studyRateDesc");
        todayStudyTime = dataJSON.optInt("todayStudyTime");
        todayStudyTimeDesc = dataJSON.optString("todayStudyTimeDesc");
        recentSevenDay = dataJSON.optString("recentSevenDay");
        recentSevenDayDesc = dataJSON.optString("recentSevenDayDesc");
        // Word counts stay strings, so a JSON number 320 is stored as "320".
        bookWordsNum = dataJSON.optString("bookWordsNum");
        todayBookWordsNum = dataJSON.optString("todayBookWordsNum");

        // Clearing first means a second parse replaces the abilities rather than appending to
        // them.
        abilities.clear();

        JSONArray readingTable = dataJSON.optJSONArray("readingTable");

        for (int i=0;i<readingTable.length();i++) {
            // An element that is not an object gives null, which still yields a default
            // AbilityItem that is added, so abilities.size() equals the array length.
            AbilityItem item = new AbilityItem(readingTable.optJSONObject(i));
            abilities.add(item);
        }
    }


    public static class AbilityItem implements Serializable {

        /**
         * A null argument leaves null strings, 0 values and an empty lastSevenDay.
         */
        public AbilityItem(JSONObject json) {
            if (json != null) {
                abilityId = json.optString("abilityId");
                abilityName = json.optString("abilityName");
                value = json.optInt("value");
                maxValue = json.optInt("maxValue");
                category = json.optString("category");

                JSONArray daysJSONArray = json.optJSONArray("lastSevenDay");

                // Without a "lastSevenDay" array the history stays as the empty list created with
                // the item.
                if (daysJSONArray != null) {
                    for (int i=0; i<daysJSONArray.length(); i++) {
                        JSONObject valueJSONObject = daysJSONArray.optJSONObject(i);
                        // A non-object entry still adds a DailyValue with a null date and a value
                        // of 0, so the list keeps one entry per array slot.
                        DailyValue dailyValue = new DailyValue(valueJSONObject);
                        lastSevenDay.add(dailyValue);
                    }
                }
            }
        }

        /**
         * 能力ID
         */
        public String abilityId;

        /**
         * 能力名称
         */
        public String abilityName;

        /**
         * 能力值
         */
        public int value;

        /**
         * 能力最大值
         */
        public int maxValue;

        /**
         * 能力分组
         */
        public String category;

        /**
         * 最近七天的能力值变化
         */
        public List<DailyValue> lastSevenDay = new ArrayList<>();
    }


    public static class DailyValue implements Serializable {
        public DailyValue(JSONObject json) {
            if (json != null) {
                // The date is kept as the server's text with no parsing.
                date = json.optString("date");
                value = json.optInt("value");
            }
        }

        /**
         * 日期
         */
        public String date;

        /**
         * 对应日期的能力值
         */
        public int value;
    }
}
