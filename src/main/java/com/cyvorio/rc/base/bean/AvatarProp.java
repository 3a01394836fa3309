/*
 * Holds one avatar frame read from a JSON object, with separate boy and girl images;
 * getDisplayImgUrl picks between them using the user info from AppUtils.getUserInfo.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.modules.util.AppUtils;

import org.json.JSONObject;

/**
 *  头像框
 */
public class AvatarProp implements Serializable {
    public String propId;
    public String name;
    private String boyImgUrl;
    private String girlImgUrl;
    public String disabledImgUrl;
    public String desc;
    public boolean isShow; // 是否展示
    public long collectTime;//获取时间
    public AvatarProp() {}

    /**
     * A null object leaves every field at its Java default; missing keys give empty strings, 0 or
     * false.
     */
    public AvatarProp(JSONObject jsonObject) {
        if (jsonObject != null) {
            propId = jsonObject.optString("propId");
            name = jsonObject.optString("name");
            boyImgUrl = jsonObject.optString("boyImgUrl");
            girlImgUrl = jsonObject.optString("girlImgUrl");
            disabledImgUrl = jsonObject.optString("disabledImgUrl");
            desc = jsonObject.optString("desc");
            isShow = jsonObject.optInt("isShow") == 1;
            collectTime = jsonObject.optLong("collectTime");
        }
    }

    /**
     * 根据性别返回展示用的头像框
     */
    public String getDisplayImgUrl() {
        UserItem userItem = AppUtils.getUserInfo();
        // Sex "1" selects the girl image; any other value, or no user info at all, returns the boy
        // image.
        return userItem != null && "1".equals(userItem.sex) ? girlImgUrl : boyImgUrl;
    }
}
