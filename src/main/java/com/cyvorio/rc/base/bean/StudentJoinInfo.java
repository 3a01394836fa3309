/*
 * Reads five values from the response's "data" object: a student code, a QR code address,
 * teacherWx, a join status and tel.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONObject;

public class StudentJoinInfo extends DataResponse implements Serializable{

    public String studentCode;

    /**
     * 二维码地址
     */
    public String qrCode;

    public String teacherWx;

    public int joinStatus;

    public String tel;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJson = json.optJSONObject("data");

        studentCode = dataJson.optString("studentCode");
        // The JSON key is "QRCode" in capitals; lookups are case-sensitive, so a response keyed
        // "qrCode" would leave this "".
        qrCode = dataJson.optString("QRCode");
        teacherWx = dataJson.optString("teacherWx");
        // joinStatus is kept as the raw integer, 0 when absent.
        joinStatus = dataJson.optInt("joinStatus");
        tel = dataJson.optString("tel");
    }
}
