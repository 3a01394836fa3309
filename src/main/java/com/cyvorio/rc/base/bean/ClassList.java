/*
 * Parses a response listing classes. The base parse runs first, then the nested "data" object
 * supplies the owner's name, avatar and grade, plus a "classList" array whose entries become
 * ClassItem objects in server order.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassList extends DataResponse implements Serializable {

    public String name;
    public String avatar;
    public int grade;
    /**
     * Created with the object and only appended to by parse, so parsing twice into one instance
     * puts the second list after the first.
     */
    public List<ClassItem> classes = new ArrayList<ClassItem>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // When "classList" is absent the list stays empty, but grade, name and avatar are
            // still read.
            if (data.has("classList")) {
                JSONArray jsonArray = data.optJSONArray("classList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    classes.add(new ClassItem(jsonArray.optJSONObject(i)));
                }
            }

            grade = data.optInt("grade");
            name = data.optString("name");
            avatar = data.optString("avatar");
        }
    }

    /**
     * One class offer. Prices, discount and time stay as the server's strings rather than numbers.
     */
    public static class ClassItem implements Serializable {
        public String classId;
        public String courseName;
        public String dateDuration;
        public String price;
        public String originPrice;
        public String time;
        public String discount;
        public int studentsNum;
        public int maxNum;
        public boolean recommended;
        public boolean soldOut;
        public int guideType;
        public String webUrl;

        public ClassItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                classId = jsonObject.optString("classId");
                courseName = jsonObject.optString("courseName");
                dateDuration = jsonObject.optString("dateDuration");
                price = jsonObject.optString("price");
                originPrice = jsonObject.optString("originPrice");
                time = jsonObject.optString("time");
                discount = jsonObject.optString("discount");
                studentsNum = jsonObject.optInt("studentsNum");
                maxNum = jsonObject.optInt("maxNum");
                // optString turns a number into its text, so both 1 and "1" set the flag, while
                // anything else (including a missing key) gives false. The JSON keys are
                // "recommend" and "sellOut".
                recommended = "1".equals(jsonObject.optString("recommend")) ? true : false;
                soldOut = "1".equals(jsonObject.optString("sellOut")) ? true : false;
                guideType = jsonObject.optInt("guideType");
                webUrl = jsonObject.optString("webUrl");
            }
        }
    }
}
