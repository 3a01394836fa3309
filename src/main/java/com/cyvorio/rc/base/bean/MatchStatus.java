/*
 * Reads one integer, matchStatus, from the top level of the response; a missing key gives 0.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class MatchStatus extends DataResponse {

	public int matchStatus;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);

		matchStatus = jsonObject.optInt("matchStatus");
	}
}
