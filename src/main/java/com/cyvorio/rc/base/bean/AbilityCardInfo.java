/*
 * Holds one ability card read from a JSON object and reports whether it carries any data. parse
 * copies each field with org.json defaults, which are 0 or an empty string when a key is missing.
 * isEmpty tests for exactly those defaults, so a card that was created but never parsed also
 * counts as empty.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.utils.NumberUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AbilityCardInfo extends DataResponse implements Serializable {

    public int abilityId;// 能力id
    public String name;// 能力名称
    public String desc;// 能力描述
    public String pic;// 能力图标
    public int total;
    public int current;// 当前能力值
    public int level;
    public int levelTotal;
    public int type;// 卡片类型
    @Override
    public void parse(JSONObject jo) {
        super.parse(jo);
        abilityId = jo.optInt("abilityId");
        name = jo.optString("name");
        desc = jo.optString("desc");
        pic = jo.optString("pic");
        total = jo.optInt("total");
        current = jo.optInt("current");
        level = jo.optInt("level");
        // type arrives as a string and is converted by NumberUtils.parseInt, unlike the other int
        // fields, which are read with optInt.
        type = NumberUtils.parseInt(jo.optString("type"));
        levelTotal = jo.optInt("levelTotal");
    }

    public boolean isEmpty() {

        // type is left out of this check, so a card with only a type set still counts as empty.
        if (abilityId == 0 && TextUtils.isEmpty(name) && TextUtils.isEmpty(desc) && TextUtils.isEmpty(pic)
                && total == 0 && current == 0 && level == 0 && levelTotal == 0 ) {
            return true;
        } else {
            return false;
        }
    }
}
