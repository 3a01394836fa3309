/*
 * Turns an evaluation engine's JSON into the display fields of a VoxResult. The per-item "details"
 * scores become colorNote: a string with one digit per item, or a JSON array of index ranges with
 * a grade when scoreType is 2. parseFluency then builds appraise. parseScore takes the ranges from
 * the engine, while parseScoreWithText finds them by searching the reference text. The grade is 1
 * for a score of 80 and up, 0 for 56 to 79 and 2 below 56.
 */
package com.cyvorio.rc.commons.core.scoring;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.rc.commons.dialog.PinyinToneConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreParser {

    /**
     * Details are parsed first, then fluency; the two write different fields, so the order does
     * not change the outcome.
     */
    public static void parseScore(final JSONObject json, final VoxResult voxResult) {
        parseSentenceDetails(json, voxResult);
        parseFluency(json, voxResult);
    }

    /**
     * Same as parseScore, except that each item's range is found in the given text instead of
     * being taken from the engine.
     */
    public static void parseScoreWithText(String text, final JSONObject json, final VoxResult voxResult) {
        parseWordDetails(text, json, voxResult);
        parseFluency(json, voxResult);
    }

    public static void parseWordDetails(String text, final JSONObject json, final VoxResult voxResult) {
        // A null text, JSON or result leaves voxResult untouched.
        if (json == null || voxResult == null || text == null) {
            return;
        }
        // Without a "details" array, colorNote keeps its previous value.
        final JSONArray detailarray = json.optJSONArray("details");
        if (detailarray != null) {
            String colornote = "";
            if (voxResult.scoreType == 2) {
                int lastpos = 0;
                JSONArray details = new JSONArray();
                int beginindex = 0, endindex = 0;
                // Lowercasing the reference text lets lowercase words from the engine match
                // capitalised words in it.
                text = text.toLowerCase();
                for (int i = 0; i < detailarray.length(); i++) {
                    JSONObject detail = new JSONObject();
                    JSONObject object = detailarray.optJSONObject(i);
                    try {
                        String word = object.optString("char");
                        // Each search starts at the last character of the previous match, and
                        // endindex is inclusive: in "hello world", "hello" gives 0 to 4, then
                        // "world" is found from 4 and gives 6 to 10.
                        int pos = text.indexOf(word, lastpos);
                        lastpos = word.length() + pos - 1;
                        beginindex = pos;
                        endindex = lastpos;

                        detail.put("beginindex", beginindex);
                        detail.put("endindex", endindex);
                        int score = object.optInt("score");
                        int normalscore = 0;
                        // A score of 85 gives 1, 70 gives 0 and 40 gives 2.
                        if (score >= 80) {
                            normalscore = 1;
                        } else if (score < 56) {
                            normalscore = 2;
                        }
                        detail.put("score", normalscore);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Appended even after a JSONException, so the output keeps one entry per
                    // engine item.
                    details.put(detail);
                }
                colornote = details.toString();
            } else {
                // Scores of 85, 60 and 40 give "102".
                for (int i = 0; i < detailarray.length(); i++) {
                    int score = detailarray.optJSONObject(i).optInt("score");
                    if (score >= 80) {
                        colornote += "1";
                    } else if (score >= 56) {
                        colornote += "0";
                    } else {
                        colornote += "2";
                    }
                }

                // A single item's score becomes overall, and its "phone" entries become pairs of
                // char and score.
                if (detailarray.length() == 1) {
                    JSONObject jsonObject = detailarray.optJSONObject(0);
                    voxResult.overall = jsonObject.optInt("score");
                    JSONArray phoneArray = jsonObject.optJSONArray("phone");
                    if (phoneArray != null) {
                        Logger.d("wordSpell", phoneArray.toString());
                        voxResult.phoneDetails = new ArrayList<>();
                        for (int j = 0; j < phoneArray.length(); j++) {
                            JSONObject phonejsonObject = phoneArray.optJSONObject(j);
                            voxResult.phoneDetails.add(new NameValuePair(phonejsonObject.optString("char"), phonejsonObject.optString("score")));
                        }
                    }
                }
            }
            // Set only when details exist; an empty details array yields "" or "[]".
            voxResult.colorNote = colornote;
        }
    }

    public static void parseSentenceDetails(final JSONObject json, final VoxResult voxResult) {
        // Returns without changes when the JSON or the result is null.
        if (json == null || voxResult == null) {
            return;
        }
        JSONArray detailarray = json.optJSONArray("details");
        // For cn_word_score the details come from PinyinToneConverter's addSplitPhones; if that
        // throws, the original details are used.
        if (voxResult.evalType == SpeechEvaluator.EvalType.cn_word_score) {
            try {
                JSONObject object = PinyinToneConverter.getInstance().addSplitPhones(json);
                detailarray = object.optJSONArray("details");
            } catch (Exception e) {
                e.printStackTrace();
                detailarray = json.optJSONArray("details");
            }
        }
        if (detailarray != null) {
            String colornote = "";
            if (voxResult.scoreType == 2) {
                JSONArray details = new JSONArray();
                int beginindex = 0, endindex = 0;
                for (int i = 0; i < detailarray.length(); i++) {
                    JSONObject detail = new JSONObject();
                    JSONObject object = detailarray.optJSONObject(i);
                    try {
                        // Ranges are copied from the engine's beginindex and endindex, and missing
                        // ones become 0.
                        beginindex = object.optInt("beginindex");
                        endindex = object.optInt("endindex");
                        detail.put("beginindex", beginindex);
                        detail.put("endindex", endindex);
                        int score = object.optInt("score");
                        int normalscore = 0;
                        if (score >= 80) {
                            normalscore = 1;
                        } else if (score < 56) {
                            normalscore = 2;
                        }
                        detail.put("score", normalscore);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    details.put(detail);
                }
                colornote = details.toString();
            } else {
                for (int i = 0; i < detailarray.length(); i++) {
                    int score = detailarray.optJSONObject(i).optInt("score");
                    if (score >= 80) {
                        colornote += "1";
                    } else if (score >= 56) {
                        colornote += "0";
                    } else {
                        colornote += "2";
                    }
                }
                // Only cn_word_score takes the first item's score as overall and its phone scores
                // as char and score pairs; other types leave overall and phoneDetails as they
                // were.
                if (voxResult.evalType == SpeechEvaluator.EvalType.cn_word_score && detailarray.length() > 0) {
                    JSONObject jsonObject = detailarray.optJSONObject(0);
                    voxResult.overall = jsonObject.optInt("score");
                    JSONArray phoneScoreArray = jsonObject.optJSONArray("phone");
                    if (phoneScoreArray != null) {
                        Logger.d("phoneScore", phoneScoreArray.toString());
                        voxResult.phoneDetails = new ArrayList<>();
                        for (int i = 0; i < phoneScoreArray.length(); i++) {
                            JSONObject phoneScore = phoneScoreArray.optJSONObject(i);
                            voxResult.phoneDetails.add(new NameValuePair(phoneScore.optString("char"), phoneScore.optString("score")));
                        }
                    }
                }
            }
            voxResult.colorNote = colornote;
        }
    }

    public static void parseFluency(final JSONObject json, final VoxResult voxResult) {
        if (json == null || voxResult == null) {
            return;
        }
        final JSONArray detailarray = json.optJSONArray("details");
        // Nothing is written if fluency is absent or details is empty, so appraise keeps its previous value.
        if (detailarray != null && detailarray.length() > 0 && json.has("fluency")) {
            // Read as strings, so a missing overall or fluency overall appears as an empty field.
            final String overall = json.optString("overall");
            final JSONObject fluency = json.optJSONObject("fluency");
            final String overreadfluency = fluency.optString("overall");
            // Counts the items that score 20 or more.
            int gradeCount = 0;
            for (int i = 0; i < detailarray.length(); i++) {
                final JSONObject object = detailarray.optJSONObject(i);
                final int score = object.optInt("score");
                if (score >= 20) {
                    gradeCount++;
                }
            }
            // Integer percentage rounded down: 3 of 4 gives 75.
            String persent = "" + ((100 * gradeCount) / detailarray.length());
            // For overall "85", 3 of 4 items at 20 or more and fluency "90", appraise becomes
            // "85,75,90".
            voxResult.appraise = overall + "," + persent + "," + overreadfluency;
        }
    }
}
