package com.cyvorio.rc.base.bean.question;

public class BlankAnswerInfo implements java.io.Serializable {
}
