package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.reading.level.RoleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingItemList extends DataResponse implements Serializable {
	
	
	public List<RoleInfo> readingItems;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		
		// Requires "data" to be a JSON array; if it is missing, data.length() throws.
		JSONArray data = jsonObject.optJSONArray("data");
		readingItems = new ArrayList<RoleInfo>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject info = data.optJSONObject(i);
			RoleInfo item = new RoleInfo(info);
			readingItems.add(item);
		}
	}
}
