/*
 * Parses an evaluation result from the "data" object after the envelope parse: star count, overall
 * and sub-scores, teacher name and image, a remark, and a list of image URLs.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class EvaluationResult extends DataResponse {
	public int status;
	public int star;
	public int generalScore;
	/**
	 * The three sub-scores are kept as strings, while generalScore is read as an int.
	 */
	public String accuracyScore;
	public String stepScore;
	public String cleanScore;
	public String teacherName;
	public String teacherImg;
	public String remark;
	public List<String> imgList;

	public String courseId;
	public String teacherId;
	/**
	 * Defaults to true before parse or when "data" is absent. A present "data" without "isRenew"
	 * sets it to false, because optInt yields 0.
	 */
	public boolean isRenew = true;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			courseId = data.optString("courseId");
			teacherId = data.optString("teacherId");
			isRenew = data.optInt("isRenew") == 1;

			status = data.optInt("status");
			star = data.optInt("star");
			generalScore = data.optInt("generalScore");
			accuracyScore = data.optString("accuracyScore");
			stepScore = data.optString("stepScore");
			cleanScore = data.optString("cleanScore");
			teacherName = data.optString("teacherName");
			teacherImg = data.optString("teacherImg");
			remark = data.optString("remark");
			// imgList stays null unless the key is present; otherwise each element is converted
			// with optString and added in array order.
			if (data.has("imgList")) {
                imgList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("imgList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String img = jsonArray.optString(i);
                    imgList.add(img);
                }
            }
		}
	}
}
