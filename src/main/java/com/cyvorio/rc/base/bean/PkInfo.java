/*
 * Reads a PK match from "data": both players as PkUser, the homework ids, the time limit and the
 * question list, with each Question built from one array element. questions starts as an empty
 * list and is replaced only when "questionList" is present, so parse never sets it to null.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

public class PkInfo extends DataResponse implements Serializable {

    public String homeworkId;
    public int totalTime;
    public PkUser user;
    public PkUser opponent;
    public String pkHomeworkId;
    public List<Question> questions = new ArrayList<Question>();

    /**
     * super.parse is called first, so the base response state is set here.
     */
    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        // A missing "user" or "opponent" causes a NullPointerException.
        JSONObject data = jsonObj.optJSONObject("data");
        if (data == null) {
            // With no "data" object, parse ends here and questions keeps its initial empty list.
            return;
        }
        user = new PkUser(data.optJSONObject("user"));
        opponent = new PkUser(data.optJSONObject("opponent"));
        homeworkId = data.optString("homeworkId");
        pkHomeworkId = data.optString("pkHomeworkId");
        totalTime = data.optInt("totalTime");
        // has() is also true for a non-array value, and that case gives an empty list.
        if (data.has("questionList")) {
            questions = new ArrayList<>();
            JSONArray jsonArray = data.optJSONArray("questionList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Question question = new Question(jsonArray.optJSONObject(i));
                    questions.add(question);
                }
            }
        }
    }

    /**
     * PkUser is an inner class, so each instance holds a reference to its PkInfo, and serialising
     * a PkUser also serialises that PkInfo.
     */
    public class PkUser implements Serializable {
        public String name;
        public String school;
        public String headPhoto;
        public long cups;
        public boolean vip;

        public PkUser(JSONObject data) {
            name = data.optString("name");
            school = data.optString("school");
            cups = data.optLong("cups");
            headPhoto = data.optString("headPhoto");
            // Here the VIP flag is read from "vip", not "isVip" as in the other beans; only 1
            // means true.
            vip = data.optInt("vip") == 1;
        }
    }
}
