package com.cyvorio.rc.base.database.model;

public class BaseBean implements java.io.Serializable {
}
