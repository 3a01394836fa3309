package com.cyvorio.rc.base.database.model;

public class ClassInfo implements java.io.Serializable {
}
