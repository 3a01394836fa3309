/*
 * Holds one question and its answer data, filled from a server JSONObject whose questionType
 * decides which answer fields are parsed. The constructor reads the common fields, then runs a
 * type switch, then reads fields that depend on the switch's results, such as the generated
 * shortQuestion. compareTo orders questions by questionNo, toJson writes a subset of the fields
 * back under the same keys, and parseAnswers turns a JSON array of objects with content keys into
 * BlankAnswer lists.
 */
package com.cyvorio.rc.base.bean.question;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solsabex.framework.http.NameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question2 implements Serializable, Comparable {
	/** 题目id */
	public String questionId;
	/** 题目编号 */
	public int questionNo;
	/** 阶段 */
	public int stage;
	/** 是否自适应 */
	public boolean adapt;
	/** 答案本答案id */
	public String redoAnswerId;
	/** 正确否 */
	public boolean right;
	/** 是否首次答对 */
	public boolean firstRight;

	/**
	 * 题目类型
	 */
	public int questionType;
	/** 题目 */
	public String question;
	/** 分数 */
	public int score;
	public String remark;
	public boolean flag;
	/** 解析 */
	public String answerExplain;
	/** 知识点 */
	public String sectionName;
	/** 辅助类型 */
	public boolean assistType;
    public int redoTimes;

	/** 选项 */
	public List<QuestionOption> questionItems;
	/** 正确答案 */
	public List<BlankAnswer> rightAnswerItems;
	/** 用户答案 */
	public List<BlankAnswer> originAnswerItems, currentAnswerItems;

	public String shortQuestion;
	/** 正确答案 */
	public String rightAnswer;
	public String originAnswer;
	public String currentAnswer;
	public String questionItem;

	/**
	 * Keyed by "A" to "D" and, when the server sent it, "singleAnswer". It stays empty if the JSON
	 * had no answerMap.
	 */
	public Map<String, Integer> answerCounts = new HashMap<String, Integer>();
	/** 答案统计中是否有singleAnswer */
	public boolean hasSingleAnswer;

	public String answerText;
	public String analysis;
	public int faceScore;
	/**
	 * 正确答案
	 */
	public String rightText;
	public String originText, currentText;

	public int formerQuestion;

	public boolean end;

	/**
	 * Stays null unless spellScore held a non-empty array.
	 */
	public List<NameValuePair> spellScores;

	/**
	 * Set only for questionType 29, and 0 when the keys are absent.
	 */
	public int correctScore = 0, firstCorrectScore = 0;

	public boolean showRightAnswer;

	public Question2 (JSONObject json) {
		// A null json leaves every field at its default, with answerCounts an empty map.
		if (json != null) {
			questionId = json.optString("questionId");
			questionNo = json.optInt("questionNo");
			stage = json.optInt("stage");
			adapt = json.optInt("isAdapt") == 1;
			redoAnswerId = json.optString("redoAnswerID");
			// "Y" in any case counts as right; a missing key or any other value gives false.
			if ("Y".equalsIgnoreCase(json.optString("isRight"))) {
				right = true;
			} else {
				right = false;
			}
			firstRight = json.optInt("firstRight") == 1;
			needsReview = json.optInt("needsReview") == 1;
			redoTimes = json.optInt("redoTimes");
			question = json.optString("question");
			questionType = json.optInt("questionType");
            answerExplain = json.optString("answerExplain");

			// Types not listed here leave all answer fields null.
			switch (questionType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 15:
				case 23:
				case 24:
				case 28:
					rightAnswer = json.optString("rightAnswer");
                    rightAnswerItems = Question.parseAnswers(rightAnswer);

					if (redoTimes > 0) {
						originAnswer = json.optString("originAnswer");
                        originAnswerItems = Question.parseAnswers(originAnswer);
						currentAnswer = json.optString("currentAnswer");
                        currentAnswerItems = Question.parseAnswers(currentAnswer);
					} else {
						//本次作答结果和原始结果用同一字段表示；实际是原始结果
						originAnswer = json.optString("currentAnswer");
                        originAnswerItems =Question.parseAnswers(originAnswer);
                        // Both fields refer to the same list object here, so a change to one list
                        // shows in the other.
                        currentAnswerItems = originAnswerItems;
					}

					questionItem = json.optString("questionItem");
                    questionItems = Question.parseOptions(questionItem);
					// 不中断，继续执行下面的分支
				case 4:
				case 6:
				case 22:
					// Reached both directly and by fall-through. answerText always comes from
					// currentAnswer, even when redoTimes is above zero.
					answerText = json.optString("currentAnswer");
					analysis = json.optString("analysis");
					score = json.optInt("score");
					faceScore = json.optInt("faceScore");
					break;
				case 5:
				case 27:
					String str = json.optString("rightAnswer");
					if (TextUtils.isEmpty(str)) {
						// Falls back to the capitalised key when rightAnswer is missing or empty.
						str = json.optString("RightAnswer");
					}
					rightText = str;
					if (redoTimes > 0) {
						originText = json.optString("originAnswer");
						currentText = json.optString("currentAnswer");
					} else {
						originText = json.optString("currentAnswer");
						// Without a redo there is no separate current text, so this stays null
						// rather than copying originText.
						currentText = null;
					}
					break;

				case 29:
					rightAnswerItems = parseAnswers(rightAnswer);
					currentAnswerItems = parseAnswers(currentAnswer);
					originAnswerItems = parseAnswers(originAnswer);
					correctScore = json.optInt("correctScore", 0);
					firstCorrectScore = json.optInt("firstCorrectScore", 0);

					break;
			}
			sectionName = json.optString("sectionName");
			assistType = json.optInt("assistType") == 1;
			// The literal string "null" in any case counts as missing. The generated text depends
			// on rightAnswerItems, so this step must run after the type switch.
			if (!TextUtils.isEmpty(json.optString("shortQuestion")) && !"null".equalsIgnoreCase(json.optString("shortQuestion"))) {
				shortQuestion = json.optString("shortQuestion");
			} else {
				shortQuestion = buildShortQuestion();
			}
			JSONObject jsonAnswerCount = json.optJSONObject("answerMap");
			if (jsonAnswerCount != null) {
				// Each of A to D is stored, as 0 when absent; singleAnswer is stored only when its
				// key exists.
				answerCounts.put("A", jsonAnswerCount.optInt("A", 0));
				answerCounts.put("B", jsonAnswerCount.optInt("B", 0));
				answerCounts.put("C", jsonAnswerCount.optInt("C", 0));
				answerCounts.put("D", jsonAnswerCount.optInt("D", 0));
				if (jsonAnswerCount.has("singleAnswer")) {
					answerCounts.put("singleAnswer", jsonAnswerCount.optInt("singleAnswer", 0));
					hasSingleAnswer = true;
				} else {
					hasSingleAnswer = false;
				}
			}
			formerQuestion = json.optInt("formerQ");
			end = json.optInt("isEnd") == 1;

			if (json.has("spellScore")) {
				try {
					// The value is read as a string and parsed again, so it may arrive either as
					// an array or as text holding one. If an element fails midway, the pairs added
					// so far stay in spellScores.
					JSONArray array = new JSONArray(json.optString("spellScore"));
					if (array != null && array.length() > 0) {
						spellScores = new ArrayList<NameValuePair>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							spellScores.add(new NameValuePair(obj.optString("char"), obj.optString("score")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int compareTo(@NonNull Object other) {
		// Throws ClassCastException for anything that is not a Question2.
		return compareQuestionNo((Question2) other);
	}

	public int compareQuestionNo(@NonNull Question2 other) {
		// Sorts ascending by questionNo: comparing 3 with 5 gives -2, so question 3 comes first.
		return questionNo - other.questionNo;
	}

	private String buildShortQuestion() {
		StringBuilder sb = new StringBuilder();
		// Types whose switch branch sets no rightAnswerItems get an empty string.
		if (rightAnswerItems == null || rightAnswerItems.size() == 0) {
			return "";
		}
		int size = rightAnswerItems.size();
		for (int i = 0; i < size; i++) {
			// Adds one blank marker per right answer, numbered from 1: two answers give markers
			// with ids 1 and 2.
			sb.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + ",\"class\":\"fillin\",\"size\": 26\"}#");
		}
		return sb.toString();
	}


	/**
	 * Score, answer texts, answer lists, redoTimes and needsReview are not written, so a Question2
	 * rebuilt from this output lacks them.
	 */
	public JSONObject toJson( ) {
		JSONObject joQuestion;
		try {
			joQuestion = new JSONObject();
			// With org.json, putting a null value removes the key, so null string fields are left
			// out of the output.
			joQuestion.put("questionId", questionId);
			joQuestion.put("questionNo", questionNo);
			joQuestion.put("stage", stage);
			joQuestion.put("isAdapt", adapt?1:0);
			joQuestion.put("isRight", (right?"Y":"N"));
			joQuestion.put("firstRight", firstRight?1:0);
			joQuestion.put("question", question);
			joQuestion.put("redoAnswerID", redoAnswerId);
			joQuestion.put("rightAnswer", rightAnswer);
			joQuestion.put("questionType", questionType);
			joQuestion.put("sectionName", sectionName);
			joQuestion.put("assistType", assistType ? 1 : 0);

			joQuestion.put("questionItem", questionItem);
			JSONObject answerMapJson = new JSONObject();
			// All five keys are written, with 0 for absent ones, so reading this output back sets
			// hasSingleAnswer to true even if it was false.
			answerMapJson.put("singleAnswer", answerCounts.get("singleAnswer") == null ? 0 : answerCounts.get("singleAnswer"));
			answerMapJson.put("A", answerCounts.get("A") == null ? 0 : answerCounts.get("A"));
			answerMapJson.put("B", answerCounts.get("B") == null ? 0 : answerCounts.get("B"));
			answerMapJson.put("C", answerCounts.get("C") == null ? 0 : answerCounts.get("C"));
			answerMapJson.put("D", answerCounts.get("D") == null ? 0 : answerCounts.get("D"));
			joQuestion.put("answerMap", answerMapJson);
			joQuestion.put("formerQ", formerQuestion);
			joQuestion.put("originAnswer", originAnswer);
			joQuestion.put("currentAnswer", currentAnswer);
			joQuestion.put("isEnd", end ? 1 : 0);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, not a partly filled object.
			joQuestion = null;
		}
		return joQuestion;
	}



	/**
	 * 解析答案
	 */
	public static List<BlankAnswer> parseAnswers(String result) {
		List<BlankAnswer> answers = new ArrayList<BlankAnswer>();
		if (result == null) {
			return answers;
		}
		try {
			// Null input gives an empty list; on malformed input the error is logged and an empty
			// list is returned, never null. Blank content becomes "", and other content is trimmed.
			JSONArray answerArray = new JSONArray(result);
			for (int i = 0; i < answerArray.length(); i++) {
				String content;
				BlankAnswer answer = new BlankAnswer();
				// If an element is not an object, getJSONObject throws, and the answers added
				// before it are still returned.
				content = answerArray.getJSONObject(i).optString("content", "");
				if (!TextUtils.isEmpty(content)) {
					answer.content = content.trim();
				} else {
					answer.content = "";
				}
				answers.add(answer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answers;
	}

	/**
	 * Set to true when the needsReview key equals 1; toJson does not write it.
	 */
	public boolean needsReview;
}
