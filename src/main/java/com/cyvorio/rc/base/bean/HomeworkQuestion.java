package com.cyvorio.rc.base.bean;

public class HomeworkQuestion implements java.io.Serializable {
}
