package com.cyvorio.rc.base.bean;

public class SonyMissionResult extends com.solsabex.framework.data.DataResponse {
}
