/*
 * Parses a book's table of contents together with the reader's last page, shelf status and page
 * range. Units under bookItems each hold their pages in order. Both units and pages are added even
 * when an entry fails to parse, so indexes stay aligned with the JSON.
 */
package com.cyvorio.dotread.model2;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录以及阅读记录.
 */
public class ReadRecord extends DataResponse implements Serializable {

	public String bookId;
	public int lastReadPage;
	public List<BookUnit> bookItems = new ArrayList<BookUnit>();
	public int[] pageRange;
	public boolean hadAddedToShelf;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject recordsData = jsonObject.optJSONObject("data");
		// With no data object, every field keeps its default and pageRange stays null.
		if (recordsData != null) {
			lastReadPage = recordsData.optInt("lastReadPage");
			bookId = recordsData.optString("bookId");
			// Turns the 0/1 flag into a boolean, so any value other than 1 means false.
			hadAddedToShelf = recordsData.optInt("had_added_to_shelf") == 1;
			JSONArray pageArray = recordsData.optJSONArray("page_range");
			// Sized from the JSON array, so an entry that fails below leaves 0 in its slot instead
			// of shrinking the array.
			pageRange = new int[pageArray.length()];
			for (int i = 0; i < pageArray.length(); i++) {
				try {
					pageRange[i] = pageArray.getInt(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (recordsData.has("bookItems")) {
				JSONArray bookItemArray = recordsData.optJSONArray("bookItems");
				for (int i = 0; i < bookItemArray.length(); i++) {
					BookUnit item = new BookUnit();
					try {
						item.parse(bookItemArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bookItems.add(item);
				}
			}
		}
	}

	public class BookUnit extends DataResponse {
		public String unitName;
		public List<UnitPage> pages = new ArrayList<UnitPage>();

		@Override
		public void parse(JSONObject jsonObject) {
			super.parse(jsonObject);
			unitName = jsonObject.optString("unit");
			// Each unit's data array lists its pages in order, and a page that fails to parse is
			// still appended with default fields.
			JSONArray unitArray = jsonObject.optJSONArray("data");
			for (int j = 0; j < unitArray.length(); j++) {
				UnitPage page = new UnitPage();
				try {
					page.parse(unitArray.getJSONObject(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pages.add(page);
			}
		}

		/**
		 * One table-of-contents entry, linking a title and unit to a page of a book via its id and
		 * index fields.
		 */
		public class UnitPage extends DataResponse {
			public String bookId;
			public int bookItemIndex;
			public String title;
			public String unit;
			public int page; // 页码
			public int pageIndex;

			@Override
			public void parse(JSONObject jsonObject) {
				super.parse(jsonObject);
				bookId = jsonObject.optString("book_id");
				bookItemIndex = jsonObject.optInt("bookitem_index");
				title = jsonObject.optString("title");
				unit = jsonObject.optString("unit");
				page = jsonObject.optInt("page");
				pageIndex = jsonObject.optInt("page_index");
			}
		}
	}
}
