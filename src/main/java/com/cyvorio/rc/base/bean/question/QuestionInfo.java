package com.cyvorio.rc.base.bean.question;

public class QuestionInfo implements java.io.Serializable {
}
