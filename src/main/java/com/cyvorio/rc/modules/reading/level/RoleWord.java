/*
 * Word belonging to one role at one level, whose audio sits under that role's level folder rather
 * than the shared sound folder.
 */
package com.cyvorio.rc.modules.reading.level;

import android.text.TextUtils;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.util.AppUtils;

import org.json.JSONObject;

/**
 * 角色单词
 */
public class RoleWord extends ReadingWord {
    private String roleId;
    private int level;

    public RoleWord(String roleId, int level, JSONObject jsonObject) {
        super(jsonObject);
        this.roleId = roleId;
        this.level = level;
    }

    public String getSoundUrl(){
        // With roleId "3", level 2, audioPath "hi.mp3" and sex "1" this yields root +
        // "/ChineseReadingResource/role3/level2/sound/girl/hi.mp3"; any other sex value uses boy.
        return TextUtils.equals(AppUtils.getUserInfo().sex, "1") ?
                FileUtils2.getRootPath() + "/ChineseReadingResource/role" + roleId + "/level" + level + "/sound/girl/" + audioPath:
                FileUtils2.getRootPath() + "/ChineseReadingResource/role" + roleId + "/level" + level + "/sound/boy/" + audioPath;
    }
}
