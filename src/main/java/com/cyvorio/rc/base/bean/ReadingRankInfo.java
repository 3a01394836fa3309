package com.cyvorio.rc.base.bean;

public class ReadingRankInfo extends com.solsabex.framework.data.DataResponse {
}
