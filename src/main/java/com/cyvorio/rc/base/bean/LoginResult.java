/*
 * Parses a login reply whose user fields sit at the top level of the JSON, not under "data". It
 * fills a new UserItem when isAvailable() holds and otherwise may keep the server's message.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.database.model.UserItem;

import org.json.JSONObject;

public class LoginResult extends DataResponse {

	public UserItem user;

	public String message;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);

		if (isAvailable()) {
			user = new UserItem();
			user.loginName = jsonObject.optString("loginName");
			user.studentId = jsonObject.optString("studentID");
			user.userId = jsonObject.optString("userID");
			user.userName = jsonObject.optString("userName");
			user.sex = jsonObject.optString("sex");
			user.birthday = jsonObject.optString("birthday");
			user.headPhoto = jsonObject.optString("headPhoto");

			// Several server keys land in generically named UserItem fields: headPhotoFrame goes
			// to extraText, vipType to extraCount and npssUserId to extraNote.
			user.extraText = jsonObject.optString("headPhotoFrame");
			user.school = jsonObject.optString("school");
			user.integral = jsonObject.optInt("integral");
			user.token = jsonObject.optString("token");

			user.extraCount = jsonObject.optInt("vipType");
			user.grade = jsonObject.optInt("grade");
			user.extraNote = jsonObject.optString("npssUserId");
			user.themeType = jsonObject.optString("themeType");

		} else {
			// optString gives "" for a missing code, so the comparison has a non-null receiver. On
			// this path user stays null, and message is set only when code is exactly "failure".
			if (jsonObject.optString("code").equals("failure")) {
				message = jsonObject.optString("message");
			}
		}
	}

}
