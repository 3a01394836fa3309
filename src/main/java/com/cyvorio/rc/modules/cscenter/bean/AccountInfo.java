/*
 * Parses a response whose "data" object carries userName and passWord; without "data" both stay
 * null, and a missing key becomes an empty string through optString.
 */
package com.cyvorio.rc.modules.cscenter.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class AccountInfo extends DataResponse {

    private String userName;
    private String passWord;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if(data != null){
            userName = data.optString("userName");
            passWord = data.optString("passWord");
        }
    }

    public String getUserName(){
        return userName;
    }

    public String getPassWord(){
        return passWord;
    }
}
