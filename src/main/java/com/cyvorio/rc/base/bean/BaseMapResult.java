package com.cyvorio.rc.base.bean;

public class BaseMapResult extends com.solsabex.framework.data.DataResponse implements java.io.Serializable {
}
