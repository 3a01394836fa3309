/*
 * Holds a prize read from the response's "data" object. It takes the prize type, name and count,
 * several reward amounts, a level and its name, a count and a description. It can also take an
 * optional PrizeLink and an optional IntegralLevel built from a nested "integralLevel" object.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class LotteryPrize extends DataResponse {
	public int prizeType;

	public String prizeName;

	public int prizeCount;

	public int manualValue;

	public int integral;

	public int powerCount;

	public int coin;

	public int level;

	public String levelName;

	public PrizeLink prizeImage;

	public IntegralLevel integralLevel;

	public int type;

	public int count;

	public String description;

	@Override
	public void parse(JSONObject jsonobj) {
		super.parse(jsonobj);
		JSONObject dataObj = jsonobj.optJSONObject("data");
		// Without a "data" object only the base parse runs, and every field keeps its default.
		if(dataObj != null) {
			prizeType = dataObj.optInt("prize_type");
			prizeName = dataObj.optString("prize_name");
			prizeCount = dataObj.optInt("prize_count");
			manualValue = dataObj.optInt("manual_value");
			integral = dataObj.optInt("integral");
			powerCount = dataObj.optInt("power_count");
			coin = dataObj.optInt("coin");
			level = dataObj.optInt("level");
			levelName = dataObj.optString("level_name");
			JSONObject prizeLinkObj = dataObj.optJSONObject("");
			if(prizeLinkObj != null) {
				prizeImage = new PrizeLink(prizeLinkObj);
			}
			// integralLevel is built only when the key is present; otherwise it stays null.
			if(dataObj.has("integralLevel")) {
				integralLevel = new IntegralLevel(dataObj.optJSONObject("integralLevel"));
			}

			type = dataObj.optInt("type");
			count = dataObj.optInt("count");
			description = dataObj.optString("decription");
		}
	}

	/**
	 * A title, image and url for the prize. A null object leaves all three null.
	 */
	public static class PrizeLink {
		public String title;
		public String image;
		public String url;

		public PrizeLink(JSONObject jsonObject) {
			if(jsonObject != null) {
				title = jsonObject.optString("title");
				image = jsonObject.optString("image");
				url = jsonObject.optString("url");
			}
		}
	}
}
