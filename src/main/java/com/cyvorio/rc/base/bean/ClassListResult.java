/*
 * Reads the pupil's classes from a reply into classList, one ClassInfo for each object in
 * data.classList, after the base response has parsed its part. If "data" is missing, the list is
 * left as it was.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.database.model.ClassInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The classes the pupil belongs to.
 */
public class ClassListResult extends DataResponse implements Serializable {
    public List<ClassInfo> classList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray classListArray = data.optJSONArray("classList");
        classList = new ArrayList<ClassInfo>();
        if (classListArray != null) {
            for (int i = 0; i < classListArray.length(); i++) {
                JSONObject item = classListArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than added as blank
                // classes.
                if (item != null) {
                    classList.add(new ClassInfo(item));
                }
            }
        }
    }
}
