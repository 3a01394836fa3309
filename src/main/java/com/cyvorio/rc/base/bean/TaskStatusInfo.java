/*
 * Reads a single status number from the reply's "data" object; if "data" is absent it keeps its
 * prior value, 0 on a new object.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class TaskStatusInfo extends DataResponse implements Serializable {

    public int status;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            this.status = dataObj.optInt("status");
        }
    }
}
