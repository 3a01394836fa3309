/*
 * Word from the shared word bank whose audio sits in the common sound folder, split by the current
 * user's sex value.
 */
package com.cyvorio.rc.modules.reading.level;

import android.text.TextUtils;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.util.AppUtils;

import org.json.JSONObject;

public class MoodWord extends ReadingWord{
    public MoodWord(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getSoundUrl(){
        // Only "1" picks the girl folder; any other value, null included, picks boy, so audioPath
        // "a.mp3" with "1" gives root + "/ChineseReadingResource/sound/girl/a.mp3".
        return TextUtils.equals(AppUtils.getUserInfo().sex, "1") ?
                FileUtils2.getRootPath() + "/ChineseReadingResource/sound/girl/" + audioPath:
                FileUtils2.getRootPath() + "/ChineseReadingResource/sound/boy/" + audioPath;
    }
}
