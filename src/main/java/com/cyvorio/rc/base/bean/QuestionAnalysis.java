/*
 * Reads a question, its right answer and its analysis content (text, image, audio and web address)
 * from a question-analysis response.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class QuestionAnalysis extends DataResponse implements Serializable {
    public String question;
    public String rightAnswer;
    public String text;
    public String audioUrl;
    public String imageUrl;
    public String webUrl;

    /**
     * Reads "data" and its "questionAnalyze" child when they are present as objects.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            // Without "data", nothing past the envelope is read and every field stays null.
            return;
        }
        question = data.optString("question");
        rightAnswer = data.optString("rightAnswer");
        JSONObject questionAnalsys = data.optJSONObject("questionAnalyze");
        if (questionAnalsys == null) {
            // question and rightAnswer are already set at this point, while the four analysis
            // fields stay null when "questionAnalyze" is absent or not an object.
            return;
        }
        text = questionAnalsys.optString("text");
        imageUrl = questionAnalsys.optString("imageUrl");
        audioUrl = questionAnalsys.optString("audioUrl");
        webUrl = questionAnalsys.optString("webUrl");
    }
}
