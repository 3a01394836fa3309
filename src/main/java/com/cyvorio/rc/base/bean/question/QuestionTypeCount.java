/*
 * Pairs a question type with its question count, read from and written back to JSON under the same
 * two keys. A null object leaves the type null and the count 0, and toJson returns null if
 * building fails.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionTypeCount implements Serializable{

    public String questionType;
    public int questionNum;
    
    public QuestionTypeCount(JSONObject json){
        if(json != null) {
            questionType = json.optString("questionType");
            questionNum = json.optInt("questionNum");
        }
    }
    
    public JSONObject toJson(){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("questionType", questionType);
            json.put("questionNum", questionNum);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
