/*
 * Parses a course sale page response: a sell-out flag, the start time, the products with their
 * nested day and time choices, and flat day and time option lists for the form. Products nest as
 * ProductSchedule, then DaySchedule, then ClassTimeOption, each built by its own constructor from
 * the matching JSON object. The lists start empty and parse only appends to them, so a second
 * parse call adds a second copy of every entry.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程销售页表单展示
 */
public class CourseSaleSchedule extends DataResponse implements Serializable {
    public boolean isSellOut; //是否已经售罄
    public String onClassTime; // 开课时间
    public List<ProductSchedule> productList = new ArrayList<>();
    public List<DayOption> dayList = new ArrayList<>(); //表单周几选项
    public List<TimeSlot> timeList = new ArrayList<>(); //表单时间选项

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A null response or one without a "data" object skips parsing, but the "data" object must
        // hold all three arrays, because none of them is null-checked.
        JSONObject data = jsonObject != null ? jsonObject.optJSONObject("data") : null;
        if (data != null) {
            // Only sellOut equal to 1 marks the course sold out; 0 or a missing key reads as
            // false.
            isSellOut = data.optInt("sellOut") == 1;
            onClassTime = data.optString("onClassTime");

            JSONArray productListJSON = data.optJSONArray("productList");
            // Elements become entries in array order; a non-object element still yields an entry
            // with default fields, because each constructor accepts null.
            for (int i = 0; i < productListJSON.length(); i++) {
                productList.add(new ProductSchedule(productListJSON.optJSONObject(i)));
            }

            JSONArray dayListJSON = data.optJSONArray("dayList");
            for (int i = 0; i < dayListJSON.length(); i++) {
                dayList.add(new DayOption(dayListJSON.optJSONObject(i)));
            }

            JSONArray timeListJSON = data.optJSONArray("timeList");
            for (int i = 0; i < timeListJSON.length(); i++) {
                timeList.add(new TimeSlot(timeListJSON.optJSONObject(i)));
            }
        }
    }

    /**
     * 具体课程总信息
     */
    public static class ProductSchedule implements Serializable {
        public String name;
        public String title;
        public int type;
        public boolean isOnlyNeedMobile;
        public String desc;
        public String joinNum;
        public String productId;
        public List<DaySchedule> dayList;

        public ProductSchedule(JSONObject jsonObject) {
            // type stays -1 only when the JSON object is null; a parsed object without "type" gets
            // 0 from optInt.
            type = -1;
            dayList = new ArrayList<>();
            if (jsonObject != null) {
                name = jsonObject.optString("name");
                title = jsonObject.optString("title");
                type = jsonObject.optInt("type");
                isOnlyNeedMobile = jsonObject.optInt("isOnlyNeedMobile") == 1;
                desc = jsonObject.optString("desc");
                joinNum = jsonObject.optString("joinNum");
                productId = jsonObject.optString("productId");

                // A product object must carry "dayList", because optJSONArray returns null without
                // it and the loop then throws.
                JSONArray dayListJSON = jsonObject.optJSONArray("dayList");
                for (int i = 0; i < dayListJSON.length(); i++) {
                    dayList.add(new DaySchedule(dayListJSON.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * 具体某天的课程信息
     */
    public static class DaySchedule implements Serializable {
        /**
         * dayKey defaults to an empty string, and optString never yields null, so dayKey is never
         * null.
         */
        public String dayKey = "";
        public String day;
        public String date;
        public List<ClassTimeOption> timeList = new ArrayList<>();

        public DaySchedule(JSONObject jsonObject) {
            if (jsonObject != null) {
                dayKey = jsonObject.optString("dayKey");
                day = jsonObject.optString("day");
                date = jsonObject.optString("date");

                // Each day object must carry "timeList"; its entries become ClassTimeOption
                // objects in order.
                JSONArray timeListJSON = jsonObject.optJSONArray("timeList");
                for (int i = 0; i < timeListJSON.length(); i++) {
                    timeList.add(new ClassTimeOption(timeListJSON.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * 具体类课程（具体某天、某时间）
     */
    public static class ClassTimeOption implements Serializable {
        public String classId;
        public String timeKey = "";
        public String time;
        public String price;
        public String totalClass;
        public String courseClass;
        public String classDateTxt;
        public int originPrice;
        public int timeLimitDiscount;
        public int jointDiscount;

        /**
         * price is kept as text while originPrice and the two discounts are ints; a missing
         * numeric key reads as 0.
         */
        public ClassTimeOption(JSONObject jsonObject) {
            if (jsonObject != null) {
                classId = jsonObject.optString("classId");
                timeKey = jsonObject.optString("timeKey");
                time = jsonObject.optString("time");
                price = jsonObject.optString("price");
                totalClass = jsonObject.optString("totalClass");
                courseClass = jsonObject.optString("courseClass");
                classDateTxt = jsonObject.optString("classDateTxt");
                originPrice = jsonObject.optInt("originPrice");
                timeLimitDiscount = jsonObject.optInt("timeLimitDiscount");
                jointDiscount = jsonObject.optInt("jointDiscount");
            }
        }
    }


    /**
     * 表单周几选项
     */
    public class DayOption implements Serializable {
        public String dayKey = "";
        public String day;
        public String date;

        public DayOption(JSONObject jsonObject) {
            if (jsonObject != null) {
                dayKey = jsonObject.optString("dayKey");
                day = jsonObject.optString("day");
                date = jsonObject.optString("date");
                timeQuantum = jsonObject.optString("timeQuantum");
            }
        }
        public String timeQuantum; //上课时段
    }

    /**
     * 表单时间段选项
     */
    public class TimeSlot implements Serializable {
        public String timeKey = "";
        public String time;

        public TimeSlot(JSONObject jsonObject) {
            if (jsonObject != null) {
                timeKey = jsonObject.optString("timeKey");
                time = jsonObject.optString("time");
            }
        }
    }

}
