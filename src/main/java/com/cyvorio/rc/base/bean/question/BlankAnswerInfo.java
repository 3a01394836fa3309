package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * The content and the answer of one blank.
 */
public class BlankAnswerInfo implements Serializable {
    public String content;
    public String answer;

    public BlankAnswerInfo() {
    }

    public BlankAnswerInfo(JSONObject json) {
        content = json.optString("content");
        answer = json.optString("answer");
    }
}
