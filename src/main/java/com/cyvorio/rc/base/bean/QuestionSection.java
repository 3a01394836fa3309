/*
 * Parses a section of questions: each entry of "data.questionList" becomes a Question through its
 * JSONObject constructor. The unit name, section name and allowed time are read after the
 * questions.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.bean.question.Question;

public class QuestionSection extends DataResponse implements Serializable {

	public List<Question> questions;

	public int allowTime;

	public String unitName;

	public String sectionName;

	/**
	 * questions starts as an empty list, so it is non-null before parse; parse appends to it
	 * rather than replacing it.
	 */
	public QuestionSection() {
		super();
		questions = new ArrayList<Question>();
	}

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject data = jsonObject.optJSONObject("data");
		// Both "data" and "questionList" are read without null checks, so parse expects each
		// response to include them.
		JSONArray questionList = data.optJSONArray("questionList");
		for (int i = 0; i < questionList.length(); i++) {
			Question question = new Question(questionList.optJSONObject(i));
			questions.add(question);
		}
		unitName = data.optString("unitName");
		sectionName = data.optString("sectionName");
		allowTime = data.optInt("allowTime");
	}
}
