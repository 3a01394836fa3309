package com.cyvorio.rc.base.bean;

public class GmcMainBean extends com.solsabex.framework.data.DataResponse {
}
