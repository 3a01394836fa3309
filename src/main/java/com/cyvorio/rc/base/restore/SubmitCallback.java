/*
 * Receives doSubmit's start and result notifications, both delivered on the UI thread.
 */
package com.cyvorio.rc.base.restore;

import com.cyvorio.rc.base.bean.ExamAnswerInfo;

public interface SubmitCallback {
	void onStart();

	void onResult(String homeworkId, ExamAnswerInfo answerInfo);
}
