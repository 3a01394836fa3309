package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.database.model.UserItem;

import org.json.JSONObject;

/**
 * On success the user fields are read from the top level of the response, not from "data".
 */
public class LoginResult extends DataResponse {

	public UserItem user;

	public String message;

	@Override
	public void parse(JSONObject paramJSONObject) {
		super.parse(paramJSONObject);

		// The user stays null when the response is not available, so callers must check
		// isAvailable first.
		if (isAvailable()) {
			user = new UserItem();
			user.loginName = paramJSONObject.optString("loginName");
			user.studentId = paramJSONObject.optString("studentID");
			user.userId = paramJSONObject.optString("userID");
			user.userName = paramJSONObject.optString("userName");
			user.sex = paramJSONObject.optString("sex");
			user.birthday = paramJSONObject.optString("birthday");
			user.headPhoto = paramJSONObject.optString("headPhoto");

			// These generic slots carry other keys: the frame goes into extraText, vipType into
			// extraCount and npssUserId into extraNote.
			user.extraText = paramJSONObject.optString("headPhotoFrame");
			user.school = paramJSONObject.optString("school");
			user.integral = paramJSONObject.optInt("integral");
			user.token = paramJSONObject.optString("token");

			user.extraCount = paramJSONObject.optInt("vipType");
			user.grade = paramJSONObject.optInt("grade");
			user.extraNote = paramJSONObject.optString("npssUserId");
			user.themeType = paramJSONObject.optString("themeType");

		} else {
			// message is set only when code is exactly "failure", otherwise it stays null.
			if (paramJSONObject.optString("code").equals("failure")) {
				message = paramJSONObject.optString("message");
			}
		}
	}

}
