/*
 * Parses a book-list reply into a list of items, one per entry of data.books, after the base
 * response fields. Each parsed item also updates two static members shared by every instance. One
 * is a flag that turns true as soon as any item is marked as an SDK book. The other is a map from
 * book id to product details. Parsing never clears either of them, so they keep collecting entries
 * across responses and are read by callers after parsing.
 */
package com.cyvorio.dotread.model2;

import com.solsabex.framework.data.DataResponse;
import com.rjsz.booksdk.bean.BookList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书列表
 */
public class BookListResponse extends DataResponse implements Serializable {

	/**
	 * Once any item sets it to true it stays true, because no code here resets it.
	 */
	public static boolean hasSdkBook = false;
	public String userId;
	public String studentId;
	public List<BookListItem> books = new ArrayList<BookListItem>();
	/**
	 * Keyed by the bookId of each item's product info, so a later item with the same id replaces
	 * the earlier entry, and items lacking that key all land on one shared key.
	 */
	public static HashMap<String, ShelfResponse.ProductInfo> productMap = new HashMap<String, ShelfResponse.ProductInfo>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// Without a data object, userId, studentId and books keep their defaults, and books stays
		// an empty list rather than null.
		if (jsonObject.has("data")) {
			JSONObject dataObject = jsonObject.optJSONObject("data");
			userId = dataObject.optString("userId");
			studentId = dataObject.optString("studentId");

			if (dataObject.has("books")) {
				JSONArray itemsArray = dataObject.optJSONArray("books");
				for (int i = 0; i < itemsArray.length(); i++) {
					BookListItem item = new BookListItem();
					item.parse(itemsArray.optJSONObject(i));
					books.add(item);
				}
			}
		}
	}

	public class BookListItem extends DataResponse {

		public int hadPurchasedBook;

		public String icon;
		public String bookId;
		public String bookName;
		public BookList.Item bookItem;
		// 学科
		public String subject;
		// 商品名称
		public String itemName;
		// 商品短描述
		public String subtitle;
		public int hadAddedToShelf;
		public int isSdkBook;

		@Override
		public void parse(JSONObject jsonObject) {
			super.parse(jsonObject);
			icon = jsonObject.optString("icon");
			bookId = jsonObject.optString("book_id");
			bookName = jsonObject.optString("book_name");
			subject = jsonObject.optString("subject");
			itemName = jsonObject.optString("item_name");
			subtitle = jsonObject.optString("subtitle");
			hadAddedToShelf = jsonObject.optInt("had_added_to_shelf");

			isSdkBook = jsonObject.optInt("is_sdk_book");
			hadPurchasedBook = jsonObject.optInt("had_purchased_book");

			// Acts as a sticky OR: an is_sdk_book value of 1 raises the flag, and any other value
			// leaves it as it was.
			if (!hasSdkBook)
				hasSdkBook = isSdkBook == 1;

			// Product fields come from camelCase keys of the same JSON item, separate from the
			// snake_case book fields read above.
			ShelfResponse.ProductInfo info = new ShelfResponse.ProductInfo();
			info.productId = jsonObject.optString("productId");
			info.title = jsonObject.optString("title");
			info.subTitle = jsonObject.optString("subTitle");
			info.productDesc = jsonObject.optString("productDesc");
			info.originPrice = jsonObject.optString("originPrice");
			info.bookId = jsonObject.optString("bookId");

			productMap.put(info.bookId, info);
		}
	}
}
