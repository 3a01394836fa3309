package com.cyvorio.rc.base.bean;

public class ClassListResult extends com.solsabex.framework.data.DataResponse {
}
