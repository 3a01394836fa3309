package com.cyvorio.rc.base.bean;

public class ProductPackageList extends com.solsabex.framework.data.DataResponse {
}
