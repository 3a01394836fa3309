/*
 * Reads class info from the "data" object: its id, remaining times, open status, end date and
 * time, and two coin amounts kept as strings.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 成长营信息
 */
public class OpenClassInfo extends DataResponse {
    public String openClassId;//公开课pk
    public int leftTimes;//剩余上课次数
    public boolean isOpen;
    public String endDate;//到期日期
    public String endTime;
    public String personCoins;
    public String classCoins;


    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);
        JSONObject dataObj = jsonobj.optJSONObject("data");
        if (dataObj != null) {
            openClassId = dataObj.optString("openClassPk");
            leftTimes = dataObj.optInt("leftTimes");
            // isOpen is true only when "status" reads as the string "1" through optString, which
            // also turns an integer 1 into "1". A missing status gives false.
            isOpen = dataObj.optString("status").equals("1") ? true : false;
            endDate = dataObj.optString("endDate");
            endTime = dataObj.optString("endTime");
            personCoins = dataObj.optString("personCoins"); // 个人成长币
            classCoins = dataObj.optString("classCoins"); //班级成长币
        }
    }
}
