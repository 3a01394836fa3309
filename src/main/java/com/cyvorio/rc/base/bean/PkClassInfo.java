package com.cyvorio.rc.base.bean;

public class PkClassInfo extends com.solsabex.framework.data.DataResponse {
}
