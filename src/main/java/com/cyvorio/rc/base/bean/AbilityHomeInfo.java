/*
 * Decodes the ability home screen response from its "data" object: the user's ability figures, one
 * recommended card, grouped ability cards and an optional recommended course. User, ability list
 * and course are filled only when their JSON parts are present and non-empty, otherwise they stay
 * null. The recommended card is created whenever data exists. Each AbilityGroup builds its own
 * card list by running AbilityCardInfo.parse on every entry.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbilityHomeInfo extends DataResponse {

    public UserAbilityInfo user;// 能力值数据
    public AbilityCardInfo recommendCard;// 推荐训练项目卡片
    public List<AbilityGroup> abilities;// 能力列表
    public RecommendCourse recommendCourse = null;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject data = jo.optJSONObject("data");
        // data and user may be absent in an error response; recommend is passed to the card parser as is.
        if (data == null) {
            return;
        }
        JSONObject u = data.optJSONObject("user");
        if (u != null) {
            user = new UserAbilityInfo();
            user.ability = u.optInt("ability");
            user.chance = u.optInt("chance");
            user.isAbilityVip = u.optInt("isAbilityVip")!=0;
            user.isAbilityVip = u.optInt("isAbilityVip") != 0;
            user.availableDay = u.optInt("availableDay");
            user.prizeDay = u.optInt("prizeDay");
            // isExperience is true only for exactly 1, while isAbilityVip above is true for any
            // non-zero value.
            user.isExperience = u.optInt("isExperience") == 1;
            user.experienceTime = u.optLong("experienceTime");
            // Defaults to -1 when the key is missing, so a missing value is not mistaken for 0.
            user.overdueState = u.optInt("overdueState", -1);
        }

        JSONObject c = data.optJSONObject("recommend");
        recommendCard = new AbilityCardInfo();
        recommendCard.parse(c);

        JSONArray as = data.optJSONArray("ability");
        // A missing or empty array leaves abilities null rather than an empty list, so callers
        // must check for null before iterating.
        if (as != null && as.length() > 0) {
            abilities = new ArrayList<>();
            for (int i = 0; i < as.length(); i++) {
                AbilityGroup group = new AbilityGroup(as.optJSONObject(i));
                abilities.add(group);
            }
        }

        if(data.optJSONObject("recommendCourse")!=null){
            recommendCourse = new RecommendCourse(data.optJSONObject("recommendCourse"));
        }

    }

    public static class RecommendCourse implements Serializable{
        public String courseId;
        public String courseName;
        public int remainderTime;
        public int status;

        /**
         * Missing keys give an empty courseId and courseName and 0 for remainderTime and status.
         */
        public RecommendCourse(JSONObject r){
            courseId = r.optString("courseId");
            courseName = r.optString("courseName");
            remainderTime = r.optInt("remainderTime");
            status = r.optInt("status");
        }
    }


    public static class AbilityGroup {
        public String sectionName;
        public String sectionIconUrl;
        public List<AbilityCardInfo> sectionList;

        public AbilityGroup(JSONObject g) {
            sectionName = g.optString("sectionName");
            sectionIconUrl = g.optString("sectionIconUrl");
            JSONArray cards = g.optJSONArray("sectionList");
            // As with the top-level list, sectionList stays null when the group has no cards.
            if (cards != null && cards.length() > 0) {
                sectionList = new ArrayList<>();
                for (int i = 0; i < cards.length(); i++) {
                    AbilityCardInfo c = new AbilityCardInfo();
                    c.parse(cards.optJSONObject(i));
                    sectionList.add(c);
                }
            }
        }
    }

    public static class UserAbilityInfo {
        public int ability;
        public int chance;
        public boolean isAbilityVip;
        public int availableDay;
        public int prizeDay;
        public boolean isExperience;
        public long experienceTime;
        public int overdueState;// 0 时提示到期
    }
}
