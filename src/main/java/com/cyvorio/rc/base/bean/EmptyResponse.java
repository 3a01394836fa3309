package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

/**
 * 空响应
 */
public class EmptyResponse extends DataResponse {
}
