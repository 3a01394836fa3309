package com.cyvorio.rc.modules.cscenter.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * Reads a boolean "data" field; success stays false when it is missing or not a boolean.
 */
public class SuccessInfo extends DataResponse {

    private boolean success;

    @Override
    public void parse(JSONObject jSONObject){
        super.parse(jSONObject);
        if(jSONObject != null){
            try {
                // getBoolean also accepts the strings "true" and "false", ignoring case.
                success = jSONObject.getBoolean("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean getSuccess(){
        return success;
    }
}
