/*
 * Word-bank entry that carries an integer type next to its text and audio name; its audio resolves
 * in the shared sound folder.
 */
package com.cyvorio.rc.modules.reading.level;

import android.text.TextUtils;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.util.AppUtils;

import org.json.JSONObject;

/**
 * 特殊单词
 */
public class SpecialWord extends ReadingWord {
    public int type;

    public SpecialWord(JSONObject jsonObject) {
        super(jsonObject);
        // A missing "type" key reads as 0.
        type = jsonObject.optInt("type");
    }

    @Override
    public String getSoundUrl() {
        // Same path rule as MoodWord: "1" picks girl and anything else, null included, picks boy.
        return TextUtils.equals(AppUtils.getUserInfo().sex, "1") ?
                FileUtils2.getRootPath() + "/ChineseReadingResource/sound/girl/" + audioPath:
                FileUtils2.getRootPath() + "/ChineseReadingResource/sound/boy/" + audioPath;
    }
}
