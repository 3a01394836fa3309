/*
 * Reads the homework, match and class ids from a response's "data" object, each defaulting to 0
 * when its key is missing.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeworkMatchInfo extends DataResponse implements Serializable {
    public int homeworkId, matchId, classId;

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject resultdata = jo.optJSONObject("data");
        homeworkId = resultdata.optInt("homeworkId", 0);
        matchId = resultdata.optInt("matchId", 0);
        classId = resultdata.optInt("classId", 0);
    }
}
