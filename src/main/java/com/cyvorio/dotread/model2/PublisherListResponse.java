/*
 * Parses a publisher-selection reply into a three-level tree: grade groups, each holding
 * grade/publisher pairs, each pair optionally carrying publisher details. A group's label and its
 * two icon ids are derived from its grade_id, the icons through AppUtils. An entry that throws
 * while being read is logged and still added half-filled, so list positions match the JSON array.
 */
package com.cyvorio.dotread.model2;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.dotread.core.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherListResponse extends DataResponse implements
		Serializable {
	
	/**
	 * Despite its name, this list holds grade groups, and each group carries its own publishers.
	 */
	public List<GradeInfo> publishers = new ArrayList<GradeInfo>();
	
	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject dataObj = jsonObject.optJSONObject("data");
		if(dataObj.has("publishers")){
			JSONArray gradeArray = dataObj.optJSONArray("publishers");
			for(int i= 0; i<gradeArray.length();i++){
				GradeInfo gradeInfo = new GradeInfo();
				try {
					// getJSONObject throws for a non-object entry, and the catch keeps the empty
					// GradeInfo in the list.
					gradeInfo.parse(gradeArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				publishers.add(gradeInfo);
			}
		}
	}
	
	public class GradeInfo extends DataResponse{
		
		public String gradeName;
		public int gradeStart;
		public int gradeEnd;
		
		public List<GradePublisher> grades = new ArrayList<GradePublisher>();
		
		@Override
		public void parse(JSONObject jsonObject) {
			super.parse(jsonObject);
			
			// Odd ids give the upper-term label and even ones the lower-term label. For example,
			// grade_id 3 gives 3 % 2 == 1 and so 年级·上, while a missing id reads as 0 and gives
			// 年级·下.
			gradeName = jsonObject.optInt("grade_id")%2==1?"年级·上":"年级·下";
			
			// The same grade_id, read as a string, goes to AppUtils twice: true asks for the start
			// icon and false for the end icon.
			gradeStart = AppUtils.getGradeIcon(jsonObject.optString("grade_id"), true);
			gradeEnd = AppUtils.getGradeIcon(jsonObject.optString("grade_id"), false);
			
			if(jsonObject.has("data")){
				JSONArray gradeArray = jsonObject.optJSONArray("data");
				for(int i =0;i<gradeArray.length();i++){
					GradePublisher itemInfo = new GradePublisher();
					itemInfo.parse(gradeArray.optJSONObject(i));
					grades.add(itemInfo);
				}
			}
		}
	}
	
	public class GradePublisher extends DataResponse implements Serializable {

		public int gradeId;
		public String gradeTitle;
		public int publisherId;
		public PublisherInfo publisher;

		@Override
		public void parse(JSONObject jsonObject) {
			super.parse(jsonObject);
			gradeId = jsonObject.optInt("grade_id");
			gradeTitle = jsonObject.optString("grade");
			publisherId = jsonObject.optInt("publisher_id");
			// publisher stays null when the key is absent, so readers must check it before use.
			if (jsonObject.has("publisher")) {
				JSONObject obj = jsonObject.optJSONObject("publisher");
				publisher = new PublisherInfo();
				publisher.parse(obj);
			}
		}

		public class PublisherInfo extends DataResponse {

			public String id;
			public String name;
			public String fullTitle;
			public String createdAt;
			public String logoUrl;

			@Override
			public void parse(JSONObject jsonObject) {
				super.parse(jsonObject);
				id = jsonObject.optString("id");
				name = jsonObject.optString("title");
				fullTitle = jsonObject.optString("full_title");
				createdAt = jsonObject.optString("created_at");
				logoUrl = jsonObject.optString("icon");
			}

		}

	}

	

}
