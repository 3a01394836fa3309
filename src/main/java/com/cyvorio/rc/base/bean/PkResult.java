/*
 * Holds a PK match result: rewards, the user's own line, the opponent's pk-prefixed line, and
 * optional box and integral-level objects. All of it is read from the top-level response object.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class PkResult extends DataResponse implements Serializable {
    public int addCoins;
    public int addIntegral;
    public int userIntegral;

    public BoxInfo2 box;
    public IntegralLevel integralLevel;
    public String upperLimit;
    //个人
    public String isWin;  //是否赢了
    public String userName; //用户名
    public String headPhoto; //头像
    public int gradeId; //学段
    public String gradeName;
    public String school;
    /**
     * Read with optInt, so a fractional JSON value such as 85.5 is truncated to 85.
     */
    public int rightRate; //正确率
    public int spendTime; //用时
    public int rank; //排名

    //其他
    public String pkUserName; //其他用户名
    public String pkHeadPhoto; //其他头像
    public int pkGradeId; //学段
    public String pkSchool;
    public int pkRightRate; //正确率
    public int pkSpendTime; //用时
    public int pkRank; //排名
    /**
     * True only when "showGraded" is 1.
     */
    public boolean showGraded;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Fields are filled only when isAvailable() returns true; otherwise they keep Java
        // defaults (null, 0, false).
        if(isAvailable()){
            isWin = jsonObject.optString("isWin");
            addCoins = jsonObject.optInt("addCoins");
            addIntegral = jsonObject.optInt("addIntegral");
            userIntegral = jsonObject.optInt("userIntegral");
            upperLimit = jsonObject.optString("upperLimit");

            //个人
            userName = jsonObject.optString("userName");
            headPhoto = jsonObject.optString("headPhoto");
            // The level ids come from the keys "gradeID" and "pkGradeID", with this exact case.
            gradeId = jsonObject.optInt("gradeID");
            gradeName = jsonObject.optString("gradeName");
            school = jsonObject.optString("school");
            rightRate = jsonObject.optInt("rightRate");
            spendTime = jsonObject.optInt("spendTime");
            rank = jsonObject.optInt("rank");

            //其他
            pkUserName = jsonObject.optString("pkUserName");
            pkHeadPhoto = jsonObject.optString("pkHeadPhoto");
            pkGradeId = jsonObject.optInt("pkGradeID");
            pkSchool = jsonObject.optString("pkSchool");
            pkRightRate = jsonObject.optInt("pkRightRate");
            pkSpendTime = jsonObject.optInt("pkSpendTime");
            pkRank = jsonObject.optInt("pkRank");

            // has() is true for a JSON null too, in which case BoxInfo2 is built from null.
            if(jsonObject.has("box")){
                box = new BoxInfo2(jsonObject.optJSONObject("box"));
            }
            if(jsonObject.has("integralLevel")){
                integralLevel = new IntegralLevel(jsonObject.optJSONObject("integralLevel"));
            }
            showGraded = jsonObject.optInt("showGraded") == 1;
        }
    }
}
