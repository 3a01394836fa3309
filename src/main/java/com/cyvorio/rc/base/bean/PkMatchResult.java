package com.cyvorio.rc.base.bean;

public class PkMatchResult extends com.solsabex.framework.data.DataResponse {
}
