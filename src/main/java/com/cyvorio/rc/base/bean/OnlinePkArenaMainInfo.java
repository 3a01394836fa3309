package com.cyvorio.rc.base.bean;

public class OnlinePkArenaMainInfo extends com.solsabex.framework.data.DataResponse {
}
