/*
 * Extends the homework detail parse by folding questions of types 18, 20 and 19 into group head
 * items, but only for an available reply outside exam mode. The inherited parse fills questions
 * first; parseHomework then builds one child list per type, regroupQuestions swaps each type's
 * first question for its head, and a last pass drops the remaining questions of those types that
 * carry a questionId. The group lists and head map are instance fields, so a second parse on one
 * object appends to the same groups.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import com.cyvorio.rc.base.bean.question.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GroupedQuestionList extends HomeworkDetail2 implements Serializable {

	public int count;

	private List<Question> group18;

	private List<Question> group20;

	private List<Question> group19;

	private HashMap<Integer, Question> groupHeads = new HashMap<Integer, Question>();

	public GroupedQuestionList(){}
	public GroupedQuestionList(boolean isExamMode,String homeworkId){
		this.isExamMode = isExamMode;
		this.homeworkId = homeworkId;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// The countdown flag is read from "data" when the reply has it, otherwise from the
		// top-level object.
		JSONObject countDownData = jsonObject.has("data") ? jsonObject.optJSONObject("data") : jsonObject;
		needListenCountDown = countDownData != null && countDownData.optInt("needListenCountDown") == 1;
		if(isAvailable()&&!isExamMode){
			this.parseHomework(jsonObject);
		}

	}

	// Collects question types 18, 20 and 19 each under one head item placed at the first occurrence
	protected void parseHomework(JSONObject jsonObject) {
		if (questions != null) {
			// count is taken before grouping, so it still includes every question that later moves
			// into a group.
			count = questions.size();
			for (int i = 0; i < questions.size(); i++) {
				Question question = questions.get(i);
				if (question.questionType == 18) {
					if (group18 == null) {
						group18 = new ArrayList<Question>();
						Question headItem = new Question();
						headItem.questionType = 18;
						headItem.children = group18;
						groupHeads.put(i, headItem);
					}
					group18.add(question);
				} else if (question.questionType == 20) {
					if (group20 == null) {
						group20 = new ArrayList<Question>();
						Question headItem = new Question();
						headItem.questionType = 20;
						headItem.children = group20;
						groupHeads.put(i, headItem);
					}
					group20.add(question);
				} else if (question.questionType == 19) {
					if (group19 == null) {
						group19 = new ArrayList<Question>();
						Question headItem = new Question();
						headItem.questionType = 19;
						headItem.children = group19;
						groupHeads.put(i, headItem);
					}
					group19.add(question);
				}
			}
			regroupQuestions();
			// Example: types [1,18,18,20,1] give heads at 1 and 3, so the list becomes
			// [1,H18,18,H20,1]; removing typed questions with a questionId then leaves
			// [1,H18,H20,1] when the heads have none.
			Iterator<Question> iterator = questions.iterator();
			while (iterator.hasNext()) {
				Question question = iterator.next();
				if (question.questionType == 18
						|| question.questionType == 20
						|| question.questionType == 19) {
					if(!TextUtils.isEmpty((question.questionId))){
						iterator.remove();
					}
				}
			}
		}
	}


	/**
	 * Each swap is one remove and one insert at the same index, so the list size and other
	 * positions never shift and the HashMap's key order does not matter; the replaced question
	 * stays in its group's children.
	 */
	private void regroupQuestions() {
		for (Integer key : groupHeads.keySet()) {
			int index = key;
			questions.remove(index);
			questions.add(index, groupHeads.get(index));
		}
	}

	// Listening questions (type 21) start after a three-second countdown.
	public boolean needListenCountDown;
}
