/*
 * Turns the response's "data" array into a list of RoleInfo objects, one per element in order.
 */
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
		
		// Reads "data" as a JSON array; if it is missing, the list stays empty.
		JSONArray data = jsonObject.optJSONArray("data");
		readingItems = new ArrayList<RoleInfo>();
		for (int i = 0; data != null && i < data.length(); i++) {
			// A non-object element gives null here, and that null is passed to RoleInfo unchanged.
			JSONObject info = data.optJSONObject(i);
			RoleInfo item = new RoleInfo(info);
			readingItems.add(item);
		}
	}
}
