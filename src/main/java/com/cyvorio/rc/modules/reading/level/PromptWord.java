/*
 * Prompt word from the word bank; its audio path is built the same way as MoodWord's, in the
 * shared sound folder.
 */
package com.cyvorio.rc.modules.reading.level;

import android.text.TextUtils;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.util.AppUtils;

import org.json.JSONObject;

public class PromptWord extends ReadingWord{
    public PromptWord(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getSoundUrl(){
        // Only "1" picks the girl folder and any other value, null included, picks boy, because
        // TextUtils.equals tolerates null.
        return TextUtils.equals(AppUtils.getUserInfo().sex, "1") ?
                FileUtils2.getRootPath() + "/ChineseReadingResource/sound/girl/" + audioPath:
                FileUtils2.getRootPath() + "/ChineseReadingResource/sound/boy/" + audioPath;
    }
}
