package com.cyvorio.rc.base.bean;

public class ProductInfo extends com.solsabex.framework.data.DataResponse {
}
