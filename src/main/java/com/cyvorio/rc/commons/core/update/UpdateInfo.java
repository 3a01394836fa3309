/*
 * Serializable description of an available update, filled from a JSON object.
 */
package com.cyvorio.rc.commons.core.update;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {
    public int id;
    public int version;
    public String info;
    public String prizeType;
    public int prizeNum;
    public String appStoreUrl;

    public UpdateInfo() {
    }

    /**
     * A null object leaves every field at 0 or null; missing keys give 0 for numbers and "" for
     * strings.
     */
    public UpdateInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            id = jsonObj.optInt("id");
            version = jsonObj.optInt("version");
            info = jsonObj.optString("info");
            prizeType = jsonObj.optString("prizeType");
            prizeNum = jsonObj.optInt("prizeNum");
            appStoreUrl = jsonObj.optString("appStoreUrl");
        }
    }
}
