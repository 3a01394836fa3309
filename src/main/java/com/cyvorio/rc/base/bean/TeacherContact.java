/*
 * Parses a teacher contact response from its nested "data" object into eight string fields, taking
 * the QR code from the key "QRCode" and "" for any missing key.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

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
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        this.studentCode = data.optString("studentCode");
        this.qrCode = data.optString("QRCode");
        this.teacherWx = data.optString("teacherWx");
        this.phoneNumber = data.optString("phoneNumber");
        this.teacherNickname = data.optString("teacherNickname");
        this.cyvoRioId = data.optString("cyvoRioId");
        // coin and powerCard are kept as text, as in CourseInfo.WelcomeAlert, which reads the same
        // keys.
        this.coin = data.optString("coin");
        this.powerCard = data.optString("powerCard");
    }
}
