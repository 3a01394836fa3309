/*
 * Turns a book list response into plain fields and two lists, catalog groups and books. parse
 * reads everything from the "data" object and derives the two boolean flags from integer codes. It
 * then appends one CatalogItem per "catalogNameList" element and one BookItem per "bookList"
 * element. The lists start empty and are only appended to, so parsing twice into the same instance
 * doubles them.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.io.Serializable;
import java.util.ArrayList;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bookList接口返回的结构体
 */
public class BookListInfo2 extends DataResponse implements Serializable {

    public String level;
    public String levelName;
    public int selectedGroupId;
    public int bookNum;
    public int bookType;
    public boolean isTypeTwo;
    public boolean isEnd;

    public ArrayList<CatalogItem> catalogs = new ArrayList<>();

    public ArrayList<BookItem> books = new ArrayList<>();

    /**
     * This parse does not call super.parse. Beyond a non-null argument, it expects "data" to be an
     * object holding both arrays, with every element an object, because each element is cast
     * straight to JSONObject.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            selectedGroupId = dataObject.optInt("selectedGroupId");
            level = dataObject.optString("level");
            levelName = dataObject.optString("levelName");
            bookNum = dataObject.optInt("bookNum");
            bookType = dataObject.optInt("bookType");
            // Only bookType 2 sets isTypeTwo; a missing key gives 0 and therefore false.
            isTypeTwo = bookType == 2;
            // isEnd is true only for the integer 1; an absent key or any other value gives false.
            isEnd = dataObject.optInt("isEnd") == 1;

            JSONArray catalogsArray = dataObject.optJSONArray("catalogNameList");
            for (int i = 0; i < catalogsArray.length(); i++) {
                JSONObject item = (JSONObject) catalogsArray.opt(i);
                CatalogItem catalogItem = new CatalogItem();
                catalogItem.groupId = item.optString("groupId");
                catalogItem.groupName = item.optString("groupName");
                catalogItem.parentId = item.optString("parentId");
                catalogs.add(catalogItem);
            }


            JSONArray bookArray = dataObject.optJSONArray("bookList");
            for (int i = 0; i < bookArray.length(); i++) {
                JSONObject item = (JSONObject) bookArray.opt(i);
                BookItem bookItem = new BookItem();
                bookItem.bookId = item.optString("bookId");
                bookItem.name = item.optString("name");
                bookItem.longTag = item.optString("longTag");
                bookItem.imgUrl = item.optString("imgUrl");
                bookItem.description = item.optString("description");
                // The count is read from the key "readCnt" and stays a string.
                bookItem.readCount = item.optString("readCnt");
                books.add(bookItem);
            }
        }
    }

    /**
     * Non-static inner class: each item keeps a reference to the BookListInfo2 whose parse created
     * it.
     */
    public class CatalogItem implements Serializable {
        public String groupName;
        public String groupId;
        public String parentId;
    }

    public class BookItem extends SimpleRecycleView.ListItem {
        public String bookId;
        public String name;
        public String longTag;
        public String imgUrl;
        public String description;
        public String readCount;
    }
}
