/*
 * Collects every image reference embedded in a list of questions and preloads each distinct image
 * through the shared ImageLoader on its own thread. run gathers the question text plus each right
 * answer's content and choice. extractImageUrls merges the results of parseImageUrls into a set,
 * so a URL used by several questions is loaded once. parseImageUrls finds markers of the form
 * #{...}# and keeps the src of those whose type is img. cancel clears a volatile flag that the
 * load loop checks before each URL, so loading stops at the next URL rather than in the middle of
 * a download.
 */
package com.cyvorio.rc.modules.playnative.questionimage;

import android.graphics.Bitmap;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionImageTask extends Thread {
    private List<Question> questions;

    /**
     * Volatile so that a cancel() call from another thread is seen by the loop in run without
     * locking.
     */
    private volatile boolean running = true;

    public QuestionImageTask(List<Question> questions) {
        this.questions = questions;
    }

    public void cancel() {
        running = false;
    }

    @Override
    public void run() {
        super.run();
        if (questions != null) {
            List<String> needParseImage = new ArrayList<>();
            // Null question text, null answer lists and null answer fields are skipped, so
            // parseImageUrls is never handed a null string.
            for (int i = 0; i < questions.size(); i++) {
                final Question questionInfo = questions.get(i);
                if (questionInfo.question != null) {
                    needParseImage.add(questionInfo.question);
                }
                if (questionInfo.rightAnswers != null) {
                    for (int j = 0; j < questionInfo.rightAnswers.size(); j++) {
                        final BlankAnswer blankAnswerInfo = questionInfo.rightAnswers.get(j);
                        if (blankAnswerInfo.content != null) {
                            needParseImage.add(blankAnswerInfo.content);
                        }
                        if (blankAnswerInfo.choice != null) {
                            needParseImage.add(blankAnswerInfo.choice);
                        }
                    }
                }

            }
            // A HashSet removes duplicate URLs but does not keep the order in which they appeared
            // in the questions.
            Set<String> urls = extractImageUrls(needParseImage);

            for (String url: urls) {
                // The flag is checked only between URLs, so a cancel during a download takes
                // effect after that download finishes.
                if (running) {
                    try {
                        // Each URL waits one second before it loads, so five distinct URLs take at
                        // least five seconds in total.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.e("QuestionImageTask", "start load image url: " + url);

                    Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url);
                    // The bitmap itself is not kept; the load only fills the loader, and the
                    // success flag is only logged.
                    boolean isSuccess = true;
                    if (bitmap == null) {
                        isSuccess = false;
                    }

                    Logger.e("QuestionImageTask", "load url: " + url + ", isSuccess: " + isSuccess);
                } else {
                    break;
                }
            }
        }
    }

    private Set<String> extractImageUrls(List<String> questionList) {
        Set<String> list = null;
        if (questionList != null) {
            list = new HashSet<>();
            for(int i = 0; i < questionList.size(); i++) {
                String question = questionList.get(i);
                List<String> listTmp = parseImageUrls(question);
                list.addAll(listTmp);
            }
        }

        return list;
    }

    private List<String> parseImageUrls(String questionStr) {
        // The non-greedy group stops at the first "}#", so a string holding two markers yields two
        // separate matches instead of one span covering both.
        Pattern pattern = Pattern.compile("#\\{(.*?)\\}#");
        Matcher matcher = pattern.matcher(questionStr);
        List<String> list = new ArrayList<>();
        while(matcher.find()) {
            String url = null;
            String typeObj = matcher.group(1);
            try {
                // The captured group excludes the outer braces, so they are added back. For
                // example, #{"type":"img","src":"a.png"}# parses as {"type":"img","src":"a.png"}
                // and adds a.png.
                JSONObject jsonObject = new JSONObject("{" + typeObj + "}");
                if ("img".equals(jsonObject.optString("type"))) {
                    url = jsonObject.optString("src");
                    list.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
