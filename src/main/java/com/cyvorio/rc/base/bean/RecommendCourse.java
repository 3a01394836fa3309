package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

/**
 * 
 * 推荐试听课程
 * 
 */
public class RecommendCourse extends DataResponse {
	public int hasRecommend;//是否是推荐试听课程 1推荐 0否
	public String courseName;//课程名称
	public String desc;//课程描述
	public String img;//图片
	public String courseId;//课程ID
	public String price;//价格
	
	public RecommendCourse() {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// Without a "data" key, or with a null one, the fields keep their defaults. If "data" is
		// present but neither an object nor null, the next line throws.
		if (!jsonObject.isNull("data")) {
			JSONObject data = jsonObject.optJSONObject("data");
			this.hasRecommend = data.optInt("hasRecommend");
			this.courseName = data.optString("courseName");
			this.desc = data.optString("desc");
			this.img = data.optString("img");
			this.courseId = data.optString("courseId");
			this.price = data.optString("price");
		}
	}

}
