/*
 * Parses a response whose "data" is itself an array. Each element becomes an ItemEntry with six
 * string fields, kept in array order in items, and count records the array length.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemList extends DataResponse {

	public int count;

	public List<ItemEntry> items;

	/**
	 * Inner (non-static) class, so each entry holds an implicit reference to the ItemList that
	 * created it; nums and type stay strings.
	 */
	public class ItemEntry{
		public String background;
		public String name;
		public String desc;
		public String id;
		public String type;
		public String nums;
	}
	
	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		count = jsonArray.length();
		// A fresh list on each call, so reparsing replaces the entries rather than appending to
		// them.
		items = new ArrayList<ItemEntry>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ItemEntry itemEntry = new ItemEntry();
			itemEntry.background = jsonArray.optJSONObject(i).optString("background");
			itemEntry.name = jsonArray.optJSONObject(i).optString("name");
			itemEntry.type = jsonArray.optJSONObject(i).optString("type");
			itemEntry.id = jsonArray.optJSONObject(i).optString("id");
			itemEntry.desc = jsonArray.optJSONObject(i).optString("desc");
			itemEntry.nums = jsonArray.optJSONObject(i).optString("nums");
			items.add(itemEntry);
		}
	}

		
}
