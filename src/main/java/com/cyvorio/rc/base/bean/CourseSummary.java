/*
 * Parses a course's summary and pricing (name, list image, product id, lesson count, price and
 * discounts) from the response's "data" object after the base envelope parse. Without "data",
 * every field stays at its default.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class CourseSummary extends DataResponse {

	public String productId;
	public String courseName;
	public String listImg;
	public String lessonCount;
	public String price;
	public boolean isOnlyNeedMobile;
	//原价
	public int originPrice;
	//限时折扣
	public int timeLimitDiscount;
	//双人优惠
	public int jointDiscount;
	public int numberDiscount;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject data = jsonObject.optJSONObject("data");
		if (data != null) {
			courseName = data.optString("courseName");
			listImg = data.optString("listImg");
			productId = data.optString("productId");
			lessonCount = data.optString("lessonCount");
			// True only for the integer 1; any other or missing value gives false.
			isOnlyNeedMobile = data.optInt("isOnlyNeedMobile") == 1;
			price = data.optString("price");
			originPrice = data.optInt("originPrice");
			timeLimitDiscount = data.optInt("timeLimitDiscount");
			jointDiscount = data.optInt("jointDiscount");
			numberDiscount = data.optInt("numberDiscount");
		}
	}

}
