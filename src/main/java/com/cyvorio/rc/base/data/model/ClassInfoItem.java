package com.cyvorio.rc.base.data.model;

public class ClassInfoItem implements java.io.Serializable {
}
