/*
 * Turns a response whose "data" is an array of level objects into a list of BookLevel, each
 * holding counts, flags and a nested list of BookItem. parse first lets DataResponse read the
 * shared response fields, then builds a fresh items list, so calling it again replaces the list
 * instead of appending to it. BookLevel and BookItem each read their own fields straight from the
 * JSON object that the loop above them passes in.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class BookLevelList extends DataResponse {

    public List<BookLevel> items;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        // Each array slot becomes one BookLevel. A slot that is not an object still adds a
        // BookLevel, with every field at its default.
        items = new ArrayList<BookLevel>();
        JSONArray jsonArray = jsonObj.optJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            items.add(new BookLevel(jsonObject));
        }
    }

    public static class BookLevel extends DataResponse implements Serializable {
        public String levelName;
        public int maxLevel;
        public int level;
        public String desc;
        public String boyHeadImg;
        public String girlHeadImg;
        public int allBookCnt;
        public int readBookCnt;
        public int couponCnt;
        public boolean vip;
        public boolean currentLevel;
        public boolean flagAvailable;
        public List<BookItem> books;

        public BookLevel() {

        }

        /**
         * With a null object every field keeps its default and books stays null. Otherwise books
         * is a list, empty when "bookList" is absent or not an array, and non-object elements are
         * skipped.
         */
        public BookLevel(JSONObject jsonObj) {
            super();
            if (jsonObj != null) {
                this.levelName = jsonObj.optString("levelName");
                this.maxLevel = jsonObj.optInt("maxLevel");
                this.level = jsonObj.optInt("level");
                this.desc = jsonObj.optString("desc");
                this.boyHeadImg = jsonObj.optString("boyHeadImg");
                this.girlHeadImg = jsonObj.optString("girlHeadImg");
                this.allBookCnt = jsonObj.optInt("allBookCnt");
                this.readBookCnt = jsonObj.optInt("readBookCnt");
                this.couponCnt = jsonObj.optInt("couponCnt");
                // The flags arrive as integers and only 1 means true, so 0, 2 or a missing key all
                // give false.
                this.vip = jsonObj.optInt("isVip") == 1;
                this.currentLevel = jsonObj.optInt("isCurrentLevel") == 1;
                books = new ArrayList<>();
                JSONArray bookList = jsonObj.optJSONArray("bookList");
                if (bookList != null) {
                    for (int i = 0; i < bookList.length(); i++) {
                        JSONObject jsonObject = bookList.optJSONObject(i);
                        if (jsonObject != null) {
                            books.add(new BookItem(jsonObject));
                        }
                    }
                }
            }
        }
    }

    public static class BookItem extends DataResponse implements Serializable {

        public int bookId;
        public String bookName;
        public String cover;
        public int status;

        /**
         * The cover URL comes from the "sImgUrl" key. Missing keys leave empty strings and a zero
         * id or status.
         */
        public BookItem(JSONObject jsonObject) {
            cover = jsonObject.optString("sImgUrl");
            bookName = jsonObject.optString("bookName");
            status = jsonObject.optInt("status");
            bookId = jsonObject.optInt("bookId");
        }
    }
}
