package com.cyvorio.rc.base.bean;

public class SasResultInfo extends com.solsabex.framework.data.DataResponse {
}
