package com.cyvorio.exercise.model;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：简单响应
 */
public class SimpleResponse extends DataResponse {
}
