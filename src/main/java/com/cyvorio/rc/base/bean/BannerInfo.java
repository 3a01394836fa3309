/*
 * Carries one banner's image, link and window fields. parse fills them from a response's "data"
 * object, and the String constructor fills them from a stored JSON string. toJson writes the same
 * four keys the String constructor reads, so a banner can be saved as text and rebuilt from it.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo extends DataResponse{

    public String pic;
    public String url;
    public String openWindowName;
    public String openWindowID;
    
    public BannerInfo(){
        
    }
    /**
     * Only the JSONObject constructor can throw here, so a malformed string is caught and logged
     * and every field stays null.
     */
    public BannerInfo(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.pic = jsonObject.optString("pic");
            this.url = jsonObject.optString("url");
            this.openWindowName = jsonObject.optString("openWindowName");
            this.openWindowID = jsonObject.optString("openWindowID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        JSONObject data = jo.optJSONObject("data");
        // Without a data object the fields keep whatever values they already had.
        if(data != null){
            this.pic = data.optString("pic");
            this.url = data.optString("url");
            this.openWindowName = data.optString("openWindowName");
            this.openWindowID = data.optString("openWindowID");
        }
    }
    
    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("pic", this.pic);
            json.put("url", this.url);
            json.put("openWindowName", this.openWindowName);
            json.put("openWindowID", this.openWindowID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
}
