/*
 * Parses the bookshelf reply: user ids, the last grade and publisher the user searched for, and
 * one ShelfBook per entry of shelfItems. Like the book-list parser, each ShelfBook writes into
 * static state shared by all instances. That state is a flag raised by any SDK book and a map from
 * bookId to ProductInfo. This map is distinct from BookListResponse.productMap, though both hold
 * ProductInfo values. bookItem and isChecked are not filled by parsing and are left for callers to
 * set.
 */
package com.cyvorio.dotread.model2;

import com.solsabex.framework.data.DataResponse;
import com.rjsz.booksdk.bean.BookList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架数据.
 */
public class ShelfResponse extends DataResponse implements Serializable {

	/**
	 * Only ever set to true here, so its value carries over into later parses.
	 */
	public static boolean hasSdkBook = false;
	public String userId;
	public String studentId;
	public int lastSearchGradeId;
	public int lastSearchPublisherId;
	public String lastSearchGradeTitle;
	public String lastSearchPublisherTitle;

	public List<ShelfBook> shelfItems = new ArrayList<ShelfBook>();
	public static HashMap<String, ProductInfo> productMap = new HashMap<String, ShelfResponse.ProductInfo>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject data = jsonObject.optJSONObject("data");
		userId = data.optString("userId");
		studentId = data.optString("studentId");
		// A missing search id reads as 0.
		lastSearchGradeId = data.optInt("last_search_grade_id", 0);
		lastSearchPublisherId = data.optInt("last_search_publisher_id", 0);
		lastSearchGradeTitle = data.optString("last_search_grade_title");
		lastSearchPublisherTitle = data.optString("last_search_publisher_title");
		if (data.has("shelfItems")) {
			JSONArray itemsArray = data.optJSONArray("shelfItems");
			for (int i = 0; i < itemsArray.length(); i++) {
				ShelfBook shelfBook = new ShelfBook();
				try {
					shelfBook.parse(itemsArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Added even when parsing threw, so shelfItems keeps one entry per array element.
				shelfItems.add(shelfBook);
			}
		}
	}

	/**
	 * Static, unlike the other nested parsers, so it can be created without a ShelfResponse. Its
	 * parse still writes to the outer class's static flag and map.
	 */
	public static class ShelfBook extends DataResponse {
		public int shelfId;
		public int id;
		public String bookId;
		public String bookLogo;
		public String bookName;
		public String addedAt;
		public String lastReadAt;
		public int isFreeBook; // 1 免费书 0非免费书
		public String publisherName;
		public String grade;
		public int hadPurchased; // 1 已购 0 未购买
		public String purchasedAt;
		public String expiredAt;
		public int lastReadPageIndex;
		public int allPageCount;
		public int isSdkBook;// 1 sdk书 0非sdk书
		public BookList.Item bookItem;
		public String leftDaysInfo; // 剩余天数信息
		public boolean isChecked;

		@Override
		public void parse(JSONObject jsonObject) {
			super.parse(jsonObject);
			id = jsonObject.optInt("id");
			bookId = jsonObject.optString("book_id");
			bookLogo = jsonObject.optString("book_logo");
			bookName = jsonObject.optString("book_name");
			addedAt = jsonObject.optString("added_at");
			lastReadAt = jsonObject.optString("last_read_at");
			isFreeBook = jsonObject.optInt("is_free_book");
			hadPurchased = jsonObject.optInt("had_purchased");
			purchasedAt = jsonObject.optString("purchased_at");
			expiredAt = jsonObject.optString("expired_at");
			lastReadPageIndex = jsonObject.optInt("last_read_page_index");
			allPageCount = jsonObject.optInt("all_page_count");
			shelfId = jsonObject.optInt("shelf_id");
			isSdkBook = jsonObject.optInt("is_sdk_book");
			leftDaysInfo = jsonObject.optString("left_days_info");

			// Same sticky rule as in BookListResponse: a value of 1 raises the flag and nothing
			// here lowers it.
			if (!hasSdkBook)
				hasSdkBook = isSdkBook == 1;

			grade = jsonObject.optString("grade");
			publisherName = jsonObject.optString("publisher_name");

			ProductInfo info = new ProductInfo();
			info.productId = jsonObject.optString("productId");
			info.title = jsonObject.optString("title");
			info.subTitle = jsonObject.optString("subTitle");
			info.productDesc = jsonObject.optString("productDesc");
			info.originPrice = jsonObject.optString("originPrice");
			info.bookId = jsonObject.optString("bookId");

			// Shelf entries with the same bookId overwrite each other's product info, so the last
			// one parsed wins.
			productMap.put(info.bookId, info);
		}

	}

	/**
	 * Plain holder filled by both response parsers and stored in their static maps.
	 */
	public static class ProductInfo implements Serializable {

		public String productId;
		public String title;
		public String subTitle;
		public String productDesc;
		public String originPrice;
		public String bookId;

	}

}
