/*
 * Reads the boolean under "data" as the success flag; a missing or unconvertible value prints the
 * exception and leaves success false.
 */
package com.cyvorio.rc.modules.cscenter.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class SuccessInfo extends DataResponse {

    private boolean success;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject != null){
            try {
                success = jsonObject.getBoolean("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean getSuccess(){
        return success;
    }
}
