/*
 * Turns a book list response into a level string and a two-level list: book groups, each holding
 * its sections with earned and total stars. parse hands each element of data.bookList to the
 * BookGroupItem constructor. That constructor in turn builds SectionStarItem objects from its own
 * sectionList array. Both lists start as empty ArrayLists, so a missing or empty array yields an
 * empty list rather than null.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookListInfo extends DataResponse implements Serializable{

    /**
     * 书籍等级
     */
    public String level;

    /**
     * 书籍分组列表
     */
    public List<BookGroupItem> bookList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJSON = json.optJSONObject("data");
        level = dataJSON.optString("level");
        JSONArray bookArray = dataJSON.optJSONArray("bookList");
        // Only a non-empty array replaces the list, and it replaces it with a fresh one, so a
        // second parse does not append to the first; an absent or empty array leaves whatever list
        // was already there.
        if (bookArray != null && bookArray.length() > 0) {
            bookList = new ArrayList<>();
            BookGroupItem bookGroupItem;
            for (int i = 0; i < bookArray.length(); i++) {
                bookGroupItem = new BookGroupItem(bookArray.optJSONObject(i));
                bookList.add(bookGroupItem);
            }
        }
    }

    public static class BookGroupItem implements Serializable{

        /**
         * Reads the group's ids, name and image as strings, which are "" when absent, then builds
         * its sections in array order.
         */
        public BookGroupItem(JSONObject json) {
            bookId = json.optString("bookId");
            classId = json.optString("classId");
            name = json.optString("name");
            imgUrl = json.optString("imgUrl");

            JSONArray sectionArray = json.optJSONArray("sectionList");
            if (sectionArray != null && sectionArray.length() > 0) {
                sectionList = new ArrayList<>();
                SectionStarItem sectionStarItem;
                for (int i = 0; i < sectionArray.length(); i++) {
                    sectionStarItem = new SectionStarItem(sectionArray.optJSONObject(i));
                    sectionList.add(sectionStarItem);
                }
            }
        }

        /**
         * 书Id
         */
        public String bookId;

        /**
         * 班级Id
         */
        public String classId;

        /**
         * 书籍名称
         */
        public String name;

        /**
         * 书籍Icon
         */
        public String imgUrl;

        /**
         * 小节列表信息
         */
        public List<SectionStarItem> sectionList = new ArrayList<>();
    }

    public static class SectionStarItem implements Serializable{

        public SectionStarItem(JSONObject jsonObject) {
            sectionId = jsonObject.optString("sectionId");
            name = jsonObject.optString("name");
            // star and totalStar are read independently and both default to 0; no ratio or check
            // between them is made here, so star 2 and totalStar 3 are stored as 2 and 3.
            star = jsonObject.optInt("star");
            totalStar = jsonObject.optInt("totalStar");
        }

        /**
         * 小节Id
         */
        public String sectionId;

        /**
         * 小节名称
         */
        public String name;

        /**
         * 总星数
         */
        public int totalStar;

        /**
         * 实际获得
         */
        public int star;
    }
}
