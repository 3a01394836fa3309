/*
 * Response that adds a single count field to what DataResponse carries.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

/**
 * 
 * 描述:用于返回数量
 */
public class CountBean extends DataResponse implements Serializable {
	public int count;
	
}
