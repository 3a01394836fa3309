/*
 * Reads one role from the reply's "data" object into the RoleInfo type of the reading level
 * module, not RoleRankInfo's nested one.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.reading.level.RoleInfo;

public class ReadingRoleResult extends DataResponse implements Serializable {

    public RoleInfo role;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        this.role = new RoleInfo(dataObj);
    }
}
