/*
 * Parses one exam's details from the top level of a reply, with no "data" wrapper, and derives two
 * values: latestEndTime from examTime and examDuration, and leftTime from the server's current,
 * start and forced-end times. examStatus becomes 0 when absent; the field default -1 holds only
 * before parse.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamInfo extends DataResponse implements Serializable {
	public String examId = null;
	public String examTitle = null;
	public String examDesc = null;
	public long examTime = 0;
	public long latestEndTime = 0;
	public long examDuration = 0;
	public long overLeftTime = 0;
	public int questionNum = 0;
	public int examStatus = -1;
	public boolean isResit = false;
	public String grade;
	public long currentTime;
	public long startTime;
	public long examEndTime;

	//实际考试剩余时间
	public long leftTime;
	public int sortOrder =0;
	public String homeworkId;
	public long reExamTime;
	// Set by the caller, not read from the reply.
	public int subject;
	public String examClass;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		this.examId = jsonObject.optString("examId");
		this.examTitle = jsonObject.optString("examTitle");
		this.examTime = jsonObject.optLong("examTime");
		this.examDuration = jsonObject.optLong("examDuration");
		this.overLeftTime = jsonObject.optLong("examOverLeftTime");
		this.questionNum = jsonObject.optInt("questionNum");
		this.examStatus = jsonObject.optInt("examStatus", 0);
		// For example examTime 1000 and examDuration 3600 give 4600, in whatever unit the reply
		// uses.
		this.latestEndTime = examTime + examDuration;
		this.isResit = jsonObject.optInt("isResit") == 1;
		this.grade = jsonObject.optString("grade");
		this.homeworkId = jsonObject.optString("homeworkId");
		this.reExamTime = jsonObject.optLong("reExamTime");

		this.currentTime = jsonObject.optLong("currentTime");
		this.startTime = jsonObject.optLong("startTime");
		this.examEndTime = jsonObject.optLong("examEndTime");
		// Past the forced end time: no time is left.
		if(currentTime>=examEndTime){//达到强制交卷时间
			leftTime = 0;
		}else if((examEndTime-currentTime)<=examDuration){
			leftTime = Math.max(0, Math.min(examEndTime-currentTime, examDuration-(currentTime-startTime)));
		}else {
			leftTime = examDuration-(currentTime-startTime);
			if(leftTime<=0){
				leftTime = 0;
			}
		}
	}

}
