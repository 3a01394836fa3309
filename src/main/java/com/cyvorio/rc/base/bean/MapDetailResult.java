package com.cyvorio.rc.base.bean;

public class MapDetailResult extends com.solsabex.framework.data.DataResponse implements java.io.Serializable {
}
