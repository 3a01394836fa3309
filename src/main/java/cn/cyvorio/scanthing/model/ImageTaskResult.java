/*
 * Reads an upload reply: base fields come from the superclass, then imgId and taskId come from
 * "data". Both stay 0 when "data" or a key is absent.
 */
package cn.cyvorio.scanthing.model;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ImageTaskResult extends DataResponse {

    public int imgId;
    public int taskId;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        imgId = data.optInt("imgId");
        taskId = data.optInt("taskId");
    }
}
