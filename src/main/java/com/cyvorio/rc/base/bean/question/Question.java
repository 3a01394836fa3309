/*
 * Model of one exercise question parsed from a server JSON object: ids, stem text, answer lists,
 * options, scores, timing and reading metadata. parse reads the common keys first. It then
 * branches on bookerQuestionType or the numeric questionType to decide how answers are stored.
 * Last, it derives shortQuestion and colorNote, which depend on the answer lists and on each
 * other. Static helpers turn JSON answer and option strings into BlankAnswer and QuestionOption
 * lists, and nested subQuestions are parsed recursively with a link back to their parent; toJson
 * writes back a small subset of the fields.
 */
package com.cyvorio.rc.base.bean.question;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.cyvorio.scanthing.ScanRegion;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.codec.UrlUtils;
import com.cyvorio.rc.modules.util.JsonUtils;

/**
 * 题目
 * 
 */
public class Question implements Serializable {
	// 题目id
	public String questionId;
	// 问题
	public String question;
	// 短问题
	public String shortQuestion;
	// 题目类型
	public int questionType;
	// 答案
	public List<BlankAnswer> answers;
	// 正确答案
	public List<BlankAnswer> rightAnswers;
	// 用户答案
	public List<BlankAnswer> currentAnswers;
	// 上次的错误答案
	public List<BlankAnswer> lastWrongAnswers;
	// 解析
	public String analysis;
	// 得分
	public int score;
	// 评价
	public String appraise;
	// 电子笔记
	public String colorNote;
	// 是否回答过
	public boolean answered;
	// 选项
	public List<QuestionOption> options;

	public String answer;
	// 是否回答正确
	public boolean isRightFlag;
	// 是否是第一次回答就对了
	public boolean firstRight;

	public boolean isAdapt;
	// 讹分
	public int faceScore;

	// 知识点ID
	public String knowId;

	public String questionTag;

	public String extraCode;

	public String extraValue;

	// 是否使用提示卡
	public int isUseTipCard = 0;

	// 是否使用答案卡
	public int isUseAnswerCard = 0;

	public boolean assistFlag;

	public long spendTime;
	// 辅助模式
	public int assistType;

	public int redoTimes;

	public int subject;

	public String currentAnswer;

	public String originAnswer;

	public String rightAnswer;

	/**
	 * 题目序号
	 */
	public int questionIndex;

	/**
	 * 题目总数
	 */
	public int totalCount;

	public String audioUrl;
	public String videoUrl;
	public String questionTitle;
	public String questionText;
	public String sectionName;
	public String redoAnswerId;
	public String homeworkType;
	public int homeworkQuestionType;
	public String isRight;

	public String keyboardType;
	// 是否显示键盘
	public boolean showKeyboard;
	// 键盘内容
	public String keyboardContent;
	// 基准权重
	public String keyboardWeight;

	public int sequenceIndex;

	public int sourceType;
	// 是否正确
	public int isCorrect;

	public boolean isLocked;
	/**
	 * 书写题当前答案
	 */
	public String writtenCurrentAnswer;
	// 书写题原始答案
	public String writtenOriginAnswer;
	// 书写题正确答案
	public String writtenRightAnswer;

	public String extraText;
	// 子题
	public List<Question> children;
	// 重难点
	public String difficulty;

	// 关联的题目id
	public String parentId;

	public Question parentQuestion;

	// 列表的索引id
	public int listIndex;

	public int blankCount = 0;

	public List<Question> subQuestions;
	public ProblemSolvingInfo problemSolvingInfo;


	public String stemInfoId;

	public String readingTitle;

	public String readingPicture;

	public int readingTag;

	public String readingSummary;

	public String readingWordCount;

	public String readingDifficulty;

	public String answerExplain;

	public int attemptCount;

	public int correctScore;

	public int firstCorrectScore;

	public int hintCount;

	public List<ScanRegion> scanResults;

	public static final int[] questionOrder = { 0, 1, 2, 3, 4, 5, 6, 8, 11, 12,
			10, 7, 13, 15, 16, 17, 22, 21, 18, 19, 20, 23, 24, 25, 26, 27, 28, 30,29,31 };

	public int readingFlag;

	public long readingTime;

	public int readingIndex;

	public boolean isFull;

	public long answerTime;

	public boolean reviewed;

	// 题目中含有 math_reading 时使用的阅读类型
	static public int mathReadingType = 1;

	public int readingType;

	public Question() {
	}

	public boolean hasAnswer;

	public int sectionIndex;

	public String sectionAudio;
	// 语音加分
	public List<NameValuePair> spellScores;

	public int rawScore;

	public String lastWrongAnswer;

	/**
	 * Passes -1 as the sequence index, which parse treats as not given, so sequenceIndex stays 0.
	 */
	public Question(JSONObject jsonObject) {
		parse(jsonObject, -1);
	}

	public Question(JSONObject jsonObject, int sequenceIndex) {
		parse(jsonObject, sequenceIndex);
	}

	/**
	 * Every value is read with opt methods, so a missing key leaves an empty string, 0 or false
	 * instead of failing. A null json leaves every field at its default.
	 */
	private void parse(JSONObject json, int sequenceIndex) {
		if (json != null) {
			sourceType = json.optInt("sourceType");
			isCorrect = json.optInt("isCorrect");
			questionId = JsonUtils.optFirstString(json, "questionID",
					"questionId");
			question = JsonUtils.optFirstString(json, "question", "Question");
			rightAnswer = JsonUtils.optFirstString(json, "rightAnswer",
					"RightAnswer");
			redoAnswerId = json.optString("redoAnswerID");
			sectionName = json.optString("sectionName");
			// Falls back to isOpponentRight only when isRight is empty or missing.
			isRight = TextUtils.isEmpty(json.optString("isRight")) ? json
					.optString("isOpponentRight") : json.optString("isRight");
			// A spendTime of 0, or a missing key, is treated as absent and replaced by
			// opponentSpendTime.
			spendTime = json.optLong("spendTime") == 0 ? json
					.optLong("opponentSpendTime") : json.optLong("spendTime");
			isUseAnswerCard = json.optInt("isUseAnswerCard");
			isUseTipCard = json.optInt("isUseTipCard");
			knowId = json.optString("knowID");
			difficulty = json.optString("difficulty");
			audioUrl = json.optString("audioUrl");
			questionTitle = json.optString("questionTitle");
			questionText = json.optString("questionText");
			rawScore = json.optInt("score");
			answered = json.optInt("isAnswered") == 1;
			// Otherwise readingType stays 0.
			if(question != null && question.contains("math_reading"))
				readingType = mathReadingType;

				// Reads the raw isRight key, not the fallback above, so a value sent only as
				// isOpponentRight leaves this false. The comparison ignores case.
				isRightFlag = "Y".equalsIgnoreCase(json.optString("isRight"));
				// 是否一次做对
				firstRight = json.optInt("firstRight") == 1;
				isAdapt = json.optInt("isAdapt") == 1;
				// assistFlag is true only for assistType 1; the assistType field below keeps the
				// full value.
				assistFlag = json.optInt("assistType") == 1;
				assistType = json.optInt("assistType");
				homeworkType = json.optString("homeworkType");
				homeworkQuestionType = json.optInt("homeworkQuestionType");
				showKeyboard = json.optBoolean("isShowKeyboard");
				// homeworkType is read before this line so that parseSubQuestions can copy it into
				// every child.
				if (json.has("subQuestions"))
					subQuestions = parseSubQuestions(json
							.optJSONArray("subQuestions"));
				stemInfoId = json.optString("stemInfoId");
				readingTitle = json.optString("readingTitle");
				readingPicture = json.optString("readingPicture");
				readingTag = json.optInt("readingTag", 1);
				readingSummary = json.optString("readingSummary");
				readingWordCount = json.optString("readingWordCount");
				readingDifficulty = json.optString("readingDifficulty");
				parentId = json.optString("parentId");
				answerExplain = json.optString("answerExplain");

				// Questions that carry bookerQuestionType take their options from the options key
				// and skip the per-type parsing. Their questionType, subject and answer lists keep
				// their defaults.
				if (json.has("bookerQuestionType")) {
					options = parseOptions(json.optString("options"));
					currentAnswer = json.optString("currentAnswer");

				} else {

					if (json.has("questionType")) {
						questionType = json.optInt("questionType");
						subject = json.optInt("subject");
						questionTag = json.optString("questionTag");
						currentAnswer = json.optString("currentAnswer");
						originAnswer = json.optString("originAnswer");
						redoTimes = json.optInt("redoTimes");
						// The first group falls through into the second, so those types get both
						// the parsed answer lists and the common analysis and score fields. Types
						// not listed read only the keys above.
						switch (questionType) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 7:
							case 8:
							case 11:
							case 12:
							case 15:
							case 16:
							case 17:
							case 23:
							case 24:
							case 25:
							case 26:
							case 28:
							case 30:
								rightAnswers = parseAnswers(rightAnswer);
								// When the question has been redone, originAnswer holds the first
								// attempt and currentAnswer the redo. Otherwise currentAnswer is
								// the only attempt and currentAnswers is null.
								if (redoTimes > 0) {
									answers = parseAnswers(originAnswer);
									currentAnswers = parseAnswers(currentAnswer);
								} else {
									answers = parseAnswers(currentAnswer);
									currentAnswers = null;
								}
								options = parseOptions(json
										.optString("questionItem"));
								// Only type 15 counts the blanks marked in its stem; blankCount
								// stays 0 for every other type.
								if (questionType == 15) {
									countBlanks(question);
								}
								// 继续读取下面的公共字段
							case 4:
							case 6:
							case 18:
							case 19:
							case 20:
							case 22:
								answer = json.optString("currentAnswer");
								analysis = json.optString("analysis");
								score = json.optInt("score");
								faceScore = json.optInt("faceScore");
								break;
							// Written types keep the answers as raw strings instead of parsed
							// lists, split by redo state in the same way.
							case 5:
							case 27:
								writtenRightAnswer = rightAnswer;
								if (redoTimes > 0) {
									writtenOriginAnswer = json
											.optString("originAnswer");
									writtenCurrentAnswer = json
											.optString("currentAnswer");
								} else {
									writtenOriginAnswer = json
											.optString("currentAnswer");
									writtenCurrentAnswer = null;
								}
								break;
							// The step data sits at the top level of the same object, so the whole
							// json is handed over.
							case 10:
								problemSolvingInfo = new ProblemSolvingInfo(json);
								break;
							// Written answers hold the blank contents as text separated by '=';
							// see parseWrittenAnswers.
							case 29:
								rightAnswers = parseWrittenAnswers(rightAnswer);
								currentAnswers = parseWrittenAnswers(currentAnswer);
								answers = parseWrittenAnswers(originAnswer);
								correctScore = json.optInt("correctScore", 0);
								firstCorrectScore = json.optInt("firstCorrectScore", 0);
								break;
							case 31:
								rightAnswers = parseAnswers(rightAnswer);
								if (redoTimes > 0) {
									answers = parseAnswers(originAnswer);
									currentAnswers = parseAnswers(currentAnswer);
								} else {
									answers = parseAnswers(currentAnswer);
									currentAnswers = null;
								}
								// keyboardContent is kept as the JSON array's text, and a missing
								// weight gives an empty string.
								keyboardContent = json.optJSONArray("keyboardContent").toString();
								keyboardWeight = json.optString("weight", "");
								break;
							default:
								break;
						}
					}else{
						options = parseOptions(json.optString("options"));
					}
				}

				// A missing, empty or literal "null" shortQuestion is replaced by blank
				// placeholders built from rightAnswers. This must therefore run after the switch
				// above has filled that list.
				if (TextUtils.isEmpty(json.optString("shortQuestion")) || "null".equalsIgnoreCase(json.optString("shortQuestion")))
					shortQuestion = buildBlankPlaceholders();
				else
					shortQuestion = json.optString("shortQuestion");

			readingTime = json.optLong("readingTime");
			answerTime = json.optLong("answerTime");
			appraise = json.optString("appraise");
			colorNote = stripColorNote(json.optString("colorNote"), shortQuestion);
			// Only a non-negative index overrides the field; the one-argument constructor passes
			// -1.
			if (sequenceIndex >= 0) {
				this.sequenceIndex = sequenceIndex;
			}

            // For subject 2 the note is kept as sent. Other subjects strip it against
            // shortQuestion, which is already set above.
            if (subject == 2) {
                colorNote = json.optString("colorNote");
            } else {
                colorNote = stripColorNote(json.optString("colorNote"), shortQuestion);
            }
				totalCount = json.optInt("totalCount");
				questionIndex = json.optInt("questionIndex");

				if (json.has("spellScore")) {
					try {
						// spellScore arrives as a string that holds a JSON array, so it is parsed
						// a second time. spellScores stays null when the key is absent or the
						// array is empty, and a parse error keeps the pairs read so far.
						JSONArray jsonArray = new JSONArray(json.optString("spellScore"));
						if (jsonArray != null && jsonArray.length() > 0) {
							spellScores = new ArrayList<NameValuePair>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject optJSONObject = jsonArray.getJSONObject(i);
								spellScores.add(new NameValuePair(optJSONObject.optString("char"), optJSONObject.optString("score")));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (json.has("lastWrongAnswer")) {
					lastWrongAnswer = json.optString("lastWrongAnswer");
					// Parsed into the same BlankAnswer form as the other answer lists.
					lastWrongAnswers = parseAnswers(lastWrongAnswer);
				}
				needsReview = json.optInt("needsReview") == 1;
				sectionFlag = json.optInt("sectionFlag");

		}

	}

	/**
	 * Each child is built with the one-argument constructor, so its sequenceIndex stays 0. Array
	 * entries that are not objects are skipped.
	 */
	private List<Question> parseSubQuestions(JSONArray array) {
		List<Question> questions = new ArrayList<Question>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				Question question = new Question(json);
				question.parentQuestion = this;
				// The parent's homeworkType replaces whatever the child object carried.
				question.homeworkType = homeworkType;
				// This is the position in the source array, so skipped entries leave gaps in the
				// numbering.
				question.listIndex = i;
				questions.add(question);

			}
		}
		return questions;
	}

	// 写在笔记前面的话不显示
	private String stripColorNote(String colorNote, String question) {

		// Notes of 32 characters or fewer after trimming become empty. A longer note is kept only
		// if it starts with the URL-encoded stem with line breaks removed, and it then loses its
		// first 32 characters whatever the stem's length. For example, a 40-character note that
		// starts with the encoded stem returns its last 8 characters; any other note becomes
		// empty.
		if (!TextUtils.isEmpty(colorNote) && colorNote.trim().length() > 32) {
			if (!TextUtils.isEmpty(question) && colorNote
					.startsWith(UrlUtils.encode(removeLineBreaks(question)))) {
				colorNote = colorNote.substring(32);
			} else {
				colorNote = "";
			}
		} else {
			colorNote = "";
		}
		return colorNote;
	}

	/**
	 * Writes one blank marker per right answer, numbered from 1, so three right answers give ids
	 * 1, 2 and 3. No right answers gives an empty string.
	 */
	private String buildBlankPlaceholders() {
		String shortQuestion = "";
		if (rightAnswers == null || rightAnswers.size() == 0) {
			shortQuestion = "";
		} else {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < rightAnswers.size(); i++) {
				builder.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + "," + "\"class\":\"fillin\",\"size\": 26\"}#");
			}
			shortQuestion = builder.toString();
		}
		return shortQuestion;
	}

	// 解析答案
	public static List<BlankAnswer> parseAnswers(String answer) {
		// An empty or null string gives an empty list, never null. Each array element supplies
		// blank_id, choice, combine and content, and content is trimmed. So
		// {"blank_id":1,"content":" 5 "} becomes blank 1 with content "5" and empty choice and
		// combine. A malformed string is logged, and the answers read before the error are
		// returned.
		List<BlankAnswer> answers = null;
		// 如果错误的答案为空
		if (TextUtils.isEmpty(answer)) {
			answers = new ArrayList<BlankAnswer>();
			return answers;
		} else {
			answers = new ArrayList<BlankAnswer>();
		}

		try {
			JSONArray array = new JSONArray(answer);
			for (int i = 0; i < array.length(); i++) {
				BlankAnswer question = new BlankAnswer();
				question.blankId = array.optJSONObject(i).optInt("blank_id");
				question.choice = array.optJSONObject(i).optString("choice", "");
				question.combine = array.getJSONObject(i).optString("combine","");
				String content = array.getJSONObject(i).optString("content", "");
				if (!TextUtils.isEmpty(content)) {
					question.content = content.trim();
				} else {
					question.content = "";
				}
				answers.add(question);
			}
		} catch (JSONException e) {
			Log.w("getAnswers", "json=" + answer);
			e.printStackTrace();
		}
		return answers;
	}

	// 解析选项
	public static List<QuestionOption> parseOptions(String options) {
		// Empty input gives an empty list. Array entries that are not objects are skipped, and
		// code and item are looked up through JsonUtils.optFirstString with several alternative
		// keys. packageId and isRight are read only when packageId is present. Any exception ends
		// parsing and returns the options collected so far.
		List<QuestionOption> questionOptions = null;
		if (TextUtils.isEmpty(options)) {
			questionOptions = new ArrayList<QuestionOption>();
			return questionOptions;
		} else {
			questionOptions = new ArrayList<QuestionOption>();
		}
		try {
			JSONArray array2 = new JSONArray(options);

			for (int i = 0; i < array2.length(); i++) {
				QuestionOption option = new QuestionOption();
				JSONObject jsonObject = array2.optJSONObject(i);
				if (jsonObject != null) {
					option.code = JsonUtils.optFirstString(jsonObject, "code",
							"id", "itemCode");
					option.item = JsonUtils.optFirstString(jsonObject, "item",
							"content", "questionItem");
					option.type = JsonUtils.optFirstInt(jsonObject, "type");
					if (array2.optJSONObject(i).has("packageId")) {
						option.packageId = array2.optJSONObject(i).optString("packageId");
						option.isRight = array2.optJSONObject(i).optString("isRight");
					}

					questionOptions.add(option);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return questionOptions;
	}

	/**
	 * Writes only the id, stem, right answer, redo id, correctness, spend time, the adapt flag as
	 * 1 or 0, and homeworkType. The step data is nested under problemSolvingInfo only when
	 * present, and any failure returns null.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("questionID", questionId);
			jsonObject.put("question", question);
			jsonObject.put("rightAnswer", rightAnswer);
			jsonObject.put("redoAnswerID", redoAnswerId);
			jsonObject.put("isRight", isRight);
			jsonObject.put("spendTime", spendTime);
			jsonObject.put("isAdapt", isAdapt ? 1 : 0);

			if (problemSolvingInfo != null) {
				jsonObject.put("problemSolvingInfo",
						problemSolvingInfo.toJson());
			}

			jsonObject.put("homeworkType", homeworkType);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * Removes every carriage return and line feed so the stem can be compared with the stored
	 * note. Null or empty input is returned unchanged.
	 */
	public static String removeLineBreaks(String input) {
		if (!TextUtils.isEmpty(input)) {
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher(input);
			input = m.replaceAll("");
		}
		return input;
	}

	// 解析写作题答案
	public static List<BlankAnswer> parseWrittenAnswers(String answer) {
		// Only the first array element's content is used. It is split on '=' keeping empty pieces,
		// and the piece before the first '=' is dropped. So "a=3=4" gives answers "3" and "4",
		// "x=" gives one empty answer, and text without '=' gives none.
		List<BlankAnswer> answers = new ArrayList<BlankAnswer>();
		try {
			JSONArray jsonArray = new JSONArray(answer);
			JSONObject jsonobect = jsonArray.getJSONObject(0);
			String content = jsonobect.optString("content");
			if (!TextUtils.isEmpty(content)) {
				String contents[] = content.split("=", -1);
				for (int i = 1; i < contents.length; i++) {
					BlankAnswer question = new BlankAnswer();
					String contentss = contents[i];
					if (!TextUtils.isEmpty(contentss)) {
						question.content = contentss.trim();
					} else {
						question.content = "";
					}
					answers.add(question);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answers;
	}

	/**
	 * Scans each span that runs from "explain" to the next "]" and records the digits after every
	 * "blank" inside it. For "q explain blank1 blank2] explain blank3]" the spans yield 1, 2 and
	 * 3, so blankCount becomes 3. Repeated numbers are counted again.
	 */
	private void countBlanks(String question) {
		List<String> blanks = new ArrayList<String>();
		int index = question.indexOf("explain");
		int endIndenx = question.indexOf("]", index);
		String exp = question.substring(index, endIndenx);

		while (index > 0) {
			Pattern p = Pattern.compile("blank[0-9]+");
			Matcher m = p.matcher(exp);
			while (m.find()) {
				String str = m.group(0);
				if (!TextUtils.isEmpty(str)) {
					blanks.add(str.substring(5));
				}
			}
			index = question.indexOf("explain", endIndenx);
			endIndenx = question.indexOf("]", index);
			// The loop ends when no further closed span exists.
			if (index > 0 && endIndenx > index) {
				exp = question.substring(index, endIndenx);
			} else {
				break;
			}
		}
		blankCount = blanks.size();
	}

	// The choice keyboard takes extraText as its title only when the question needs no review.
	public boolean needsReview;

	// The English reading passage's measured fold state: 0 not yet measured, 1 long (foldable),
	// 2 short.
	public int attemptRank;
	// 1 marks the first question of a section.
	public int sectionFlag;
}
