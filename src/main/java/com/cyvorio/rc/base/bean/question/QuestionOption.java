/*
 * One answer choice of a question, filled by Question.parseOptions; the parser does not set the
 * selected flag.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;

public class QuestionOption implements Serializable{
	public String code;
	
	public String item;
	
	public int type;

	public String packageId;

	public boolean selected;
	
	public String isRight;
}
