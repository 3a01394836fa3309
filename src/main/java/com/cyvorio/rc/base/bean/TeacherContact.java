package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * Teacher contact details from "data". The object is required: if it is absent, the first field
 * read throws a NullPointerException.
 */
public class TeacherContact extends DataResponse implements Serializable {

    public String studentCode;
    public String qrCode;
    public String teacherWx;
    public String phoneNumber;
    public String teacherNickname;
    public String cyvoRioId;
    public String coin;
    public String powerCard;

    @Override
    public void parse(JSONObject paramJSONObject) {
        super.parse(paramJSONObject);
        JSONObject jSONObject = paramJSONObject.optJSONObject("data");
        this.studentCode = jSONObject.optString("studentCode");
        // The JSON key is the upper-case "QRCode".
        this.qrCode = jSONObject.optString("QRCode");
        this.teacherWx = jSONObject.optString("teacherWx");
        this.phoneNumber = jSONObject.optString("phoneNumber");
        this.teacherNickname = jSONObject.optString("teacherNickname");
        this.cyvoRioId = jSONObject.optString("cyvoRioId");
        this.coin = jSONObject.optString("coin");
        this.powerCard = jSONObject.optString("powerCard");
    }
}
