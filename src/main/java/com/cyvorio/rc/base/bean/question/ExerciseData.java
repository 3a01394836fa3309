package com.cyvorio.rc.base.bean.question;

public class ExerciseData implements java.io.Serializable {
}
