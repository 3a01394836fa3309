/*
 * Holds a class's schedule and pricing details, read from the "data" object after the DataResponse
 * base has parsed the envelope. A missing "data", or one that is not an object, leaves every field
 * at its default.
 */
package com.cyvorio.rc.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ClassDetail extends DataResponse {

	public String classId;
	public String courseName;
	public String listImg;
	public String courseDuring;
	public String courseWeek;
	public String courseTime;
	public String courseSections;
	public int totalClass;
	public String productId;
	public String dateText;
	/**
	 * True only when the server sends isOnlyNeedMobile as the integer 1; 0, a missing key or any
	 * other value gives false.
	 */
	public boolean isOnlyNeedMobile;
	public String lessonCount;
	public String price;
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
			classId = data.optString("classId");
			courseName = data.optString("courseName");
			listImg = data.optString("listImg");
			courseDuring = data.optString("courseDuring");
			courseWeek = data.optString("courseWeek");
			courseTime = data.optString("courseTime");
			courseSections = data.optString("courseSections");
			productId = data.optString("productId");
			dateText = data.optString("dateText");
			lessonCount = data.optString("lessonCount");
			isOnlyNeedMobile = data.optInt("isOnlyNeedMobile") == 1;
			totalClass = data.optInt("totalClass");

			// price is kept as the string the server sent, while originPrice and the three
			// discount amounts are read as ints that default to 0 when absent.
			price = data.optString("price");
			originPrice = data.optInt("originPrice");
			timeLimitDiscount = data.optInt("timeLimitDiscount");
			jointDiscount = data.optInt("jointDiscount");
			numberDiscount = data.optInt("numberDiscount");
		}
	}

}
