package com.cyvorio.rc.base.bean.question;

public class ReadingQuestion implements java.io.Serializable {
}
