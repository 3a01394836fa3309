package com.cyvorio.rc.base.bean;

public class ReadBookInfo extends com.solsabex.framework.data.DataResponse {
}
