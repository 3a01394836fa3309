/*
 * Display node for a question and its child questions. It carries the answer, analysis and score
 * fields copied from Question, plus an expanded and a selected state. addChildren turns each child
 * of a Question into a node through fromQuestion, which also tries to read the stem as a JSON
 * dialogue role. Nodes built this way get no children of their own, so the tree is one level deep
 * below the node addChildren is called on.
 */
package com.cyvorio.rc.base.bean.question;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionNode {

	public boolean expanded = false;

	public boolean selected;

	public int nodeIndex;

	public List<QuestionNode> children = new ArrayList<QuestionNode>();

	public String analysis;

	public String answer;

	public String colorNote;

	public String questionId;

	public String appraise;

	public List<BlankAnswer> rightAnswers;

	public int score;

	public int subject;

	public String question;

	public String shortQuestion;

	public int questionType;

	public DialogueRole role;
	
	/**
	 * Empty text leaves role null. Otherwise role is created before parsing, so text that is not a
	 * JSON object leaves a role whose fields are all null.
	 */
	public void parseRole(String question){

		if(!TextUtils.isEmpty(question)){
			role = new DialogueRole();
			try{
				JSONObject jsonObject = new JSONObject(question);
				role.type = jsonObject.optString("type");
				role.role = jsonObject.optString("role");
				role.roleImage = jsonObject.optString("role_img");
				role.englishRead = jsonObject.optString("english_read");
				role.audioUrl = jsonObject.optString("audio_url");
				role.chineseText = jsonObject.optString("chinese_text");
			}catch (JSONException e){
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only the first branch adds nodes; a null question, or one with no children, leaves the list
	 * unchanged. Calling this twice appends the children again.
	 */
	public void addChildren(Question question) {


		if(question != null) {
			if(question.children != null && question.children.size() > 0){

				for(Question qc : question.children){

					QuestionNode qn = fromQuestion(qc);
					children.add(qn);
				}

			} else {
				if (question.children != null
						&& question.children.size() > 0) {


					for(Question qc : question.children){
						QuestionNode qn = fromQuestion(qc);
						children.add(qn);
					}
				}
				else if (question.children != null
						&& question.children.size() > 0) {
					for(Question qc : question.children){
						QuestionNode qn = fromQuestion(qc);
						children.add(qn);
					}
				}
			}
		}
	}

	/**
	 * rightAnswers is the same list object as in the question, not a copy, so a change made
	 * through either is seen by both.
	 */
	public QuestionNode fromQuestion(Question question) {

		QuestionNode qn = new QuestionNode();
		qn.questionId = question.questionId;
		qn.questionType = question.questionType;
		qn.rightAnswers = question.rightAnswers;
		qn.analysis = question.analysis;
		qn.answer = question.answer;
		qn.score = question.score;
		qn.appraise = question.appraise;
		qn.colorNote = question.colorNote;
		qn.subject = question.subject;
		qn.shortQuestion = question.shortQuestion;
		qn.question = question.question;
		// New nodes take this node's selected state, not a value from the question.
		qn.selected = selected;
		qn.parseRole(question.question);

		return qn;
	}

	/**
	 * As a non-static inner class, each role keeps a reference to the node that created it.
	 */
	public class DialogueRole{

		public String type;

		public String role;

		public String roleImage;

		public String englishRead;

		public String audioUrl;

		public String chineseText;

	}
}
