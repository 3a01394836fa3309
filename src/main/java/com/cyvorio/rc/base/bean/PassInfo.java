package com.cyvorio.rc.base.bean;

public class PassInfo extends com.solsabex.framework.data.DataResponse {
}
