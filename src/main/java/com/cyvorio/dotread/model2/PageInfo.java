/*
 * Parses one page of a book: its page number and index, its image and audio URLs, and a list of
 * details. Each detail holds a track's bounding box, audio timing and translation text. The
 * payload may sit under data or be the object itself, and detailCount counts the parsed details
 * alongside pageDetails.
 */
package com.cyvorio.dotread.model2;

import com.solsabex.framework.data.DataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页详情
 */
public class PageInfo extends DataResponse implements Serializable {

	public int page;
	public int pageIndex;
	public String pageUrl;
	public String mp3Url;
	public int detailCount;

	public List<PageDetail> pageDetails = new ArrayList<PageDetail>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// Falls back to the top-level object, so the same parser accepts both a reply wrapped in
		// data and a bare page object.
		JSONObject dataObject = jsonObject;
		if (jsonObject.has("data")) {
			dataObject = jsonObject.optJSONObject("data");
		}
		page = dataObject.optInt("page");
		pageIndex = dataObject.optInt("page_index");
		pageUrl = dataObject.optString("page_url");
		mp3Url = dataObject.optString("mp3_url");
		if (dataObject.has("pageDetail")) {
			JSONArray pageDetailArray = dataObject.optJSONArray("pageDetail");
			for (int i = 0; i < pageDetailArray.length(); i++) {
				PageDetail pageDetail = new PageDetail();
				pageDetail.parse(pageDetailArray.optJSONObject(i));
				pageDetails.add(pageDetail);

				// Incremented once per entry, so on a fresh instance it equals pageDetails.size().
				// Parsing twice into the same object appends to the list and keeps counting.
				detailCount++;
			}
		}
	}

	public class PageDetail extends DataResponse implements Serializable {

		public int page;
		public int pageIndex;
		public String mp3Url;
		public int trackIndex;
		public float trackTop;
		public float trackRight;
		public float trackBottom;
		public float trackLeft;
		public double audioOffset;
		public double audioStart;
		public String trackTranslate;
		public double audioEnd;

		@Override
		public void parse(JSONObject jsonObject) {
			super.parse(jsonObject);
			page = jsonObject.optInt("page");
			pageIndex = jsonObject.optInt("page_index");
			mp3Url = jsonObject.optString("mp3_url");
			trackIndex = jsonObject.optInt("track_index");
			// optDouble yields NaN when the key is missing or not numeric, so absent timings and
			// track edges become NaN rather than 0.
			audioEnd = jsonObject.optDouble("audio_end");
			audioStart = jsonObject.optDouble("audio_start");
			audioOffset = jsonObject.optDouble("audio_offset");
			// Narrowed to float, and a NaN value survives the cast.
			trackBottom = (float) jsonObject.optDouble("track_bottom");
			trackLeft = (float) jsonObject.optDouble("track_left");
			trackRight = (float) jsonObject.optDouble("track_right");
			trackTop = (float) jsonObject.optDouble("track_top");
			trackTranslate = jsonObject.optString("track_translate");
		}
	}
}
