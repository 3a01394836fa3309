package com.cyvorio.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * The answer about an upload: the token and host to upload with, and what the server made of
 * the upload (its image and task ids).
 */
public class UploadResult extends DataResponse {

    private static final long serialVersionUID = 1L;

    public String token;
    public long expiredTimeStamp;
    public String domainName;
    public String imageId;
    public String taskId;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data != null) {
            token = data.optString("token", token);
            expiredTimeStamp = data.optLong("expiredTimeStamp", expiredTimeStamp);
            domainName = data.optString("domainName", domainName);
            imageId = data.optString("imageId", imageId);
            taskId = data.optString("taskId", taskId);
        }
    }
}
