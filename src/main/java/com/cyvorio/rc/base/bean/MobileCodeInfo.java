/*
 * Splits the "mobileCode" string into a dialing code and a region. For example "86,CN" gives code
 * "86" and region "CN". A value without a comma becomes the code alone and leaves region null.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 手机区号信息
 */
public class MobileCodeInfo extends DataResponse implements Serializable{
	public String code;

	public String region;

	@Override
	public void parse(JSONObject jsonobj) {
		super.parse(jsonobj);
		String mobileCode = jsonobj.optString("mobileCode");
		if(!TextUtils.isEmpty(mobileCode)) {
			if(mobileCode.contains(",")) {
				String [] data = mobileCode.split(",");
				// Only the first two comma-separated parts are used.
				if(data != null && data.length >= 2) {
					code = data[0];
					region = data[1];
				}
			} else {
				code = mobileCode;
			}
		}
	}

}
