/*
 * Parses a class level response: the user's level and star counts, the list of level names, and
 * the user's classes with the books of each. parse reads the scalar values from "data", then
 * builds LevelItem objects from levelList and ClassInfo objects from classInfo. Each ClassInfo
 * builds its own BookInfo list from its bookList. The lists start as null and are created only for
 * non-empty arrays, so callers must handle null lists. The no-argument constructors let items be
 * built without JSON.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassLevelInfo extends DataResponse implements Serializable{

    /**
     * 最大等级
     */
    public int level;

    /**
     * 当前等级
     */
    public int userLevel;

    /**
     * 提升等级需要的总星数
     */
    public int needStar;

    /**
     * 总星数
     */
    public int totalGainedStar;

    /**
     * 等级星数
     */
    public int levelStar;

    /**
     * 是否处于体验期
     */
    public boolean isExperience;

    /**
     * 等级列表
     */
    public List<LevelItem> levelList;

    /**
     * 班级以及对应阅读书籍列表
     */
    public List<ClassInfo> classInfo;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // A missing "data" object gives null here, and every field then keeps its default.
        JSONObject dataJSON = json.optJSONObject("data");
        if (dataJSON == null) {
            return;
        }

        level = dataJSON.optInt("level");
        userLevel = dataJSON.optInt("userLevel");
        totalGainedStar = dataJSON.optInt("totalGainedStar");
        levelStar = dataJSON.optInt("levelStar");
        needStar = dataJSON.optInt("needStar");
        // isExperience is true only when the value converts to the integer 1; 0, 2 or a missing
        // key all give false.
        isExperience = dataJSON.optInt("isExperience") == 1;

        JSONArray levelArray = dataJSON.optJSONArray("levelList");
        if (levelArray != null && levelArray.length() > 0) {
            // levelList stays null when the array is absent or empty, and a later parse with an
            // empty array keeps the list from the previous parse.
            levelList = new ArrayList<>();
            LevelItem levelItem;
            for (int i = 0; i < levelArray.length(); i++) {
                levelItem = new LevelItem(levelArray.optJSONObject(i));
                levelList.add(levelItem);
            }
        }

        JSONArray classArray = dataJSON.optJSONArray("classInfo");
        if (classArray != null && classArray.length() > 0) {
            // classInfo follows the same rule as levelList: null until a non-empty array is seen.
            classInfo = new ArrayList<>();
            ClassInfo classItem;
            for (int i = 0; i < classArray.length(); i++) {
                classItem = new ClassInfo(classArray.optJSONObject(i));
                classInfo.add(classItem);
            }
        }
    }

    public static class LevelItem implements Serializable{

        /**
         * 等级
         */
        public int level;

        /**
         * 等级名称
         */
        public String levelName;

        /**
         * Leaves level at 0 and levelName null, for callers that fill the item themselves.
         */
        public LevelItem() {
        }

        public LevelItem(JSONObject jsonObject) {
            this.levelName = jsonObject.optString("levelName");
            this.level = jsonObject.optInt("level");
        }
    }

    public static class ClassInfo implements Serializable{

        /**
         * 班级名称
         */
        public String name;

        /**
         * 班级Id
         */
        public String classId;

        /**
         * 班级星数
         */
        public int classStars;

        /**
         * 获得星数
         */
        public int gainedStar;

        /**
         * 书籍信息列表
         */
        public List<BookInfo> bookList;

        /**
         * All fields keep their defaults: null strings, 0 for both star counts and a null
         * bookList.
         */
        public ClassInfo() {
        }

        public ClassInfo(JSONObject jsonObject) {
            this.name = jsonObject.optString("name");
            this.classId = jsonObject.optString("classId");
            this.classStars = jsonObject.optInt("classStars");
            this.gainedStar = jsonObject.optInt("gainedStar");

            JSONArray bookArray = jsonObject.optJSONArray("bookList");
            if (bookArray != null && bookArray.length() > 0) {
                // bookList is created only for a non-empty array, so a class without books has a
                // null list, not an empty one.
                bookList = new ArrayList<>();
                BookInfo bookInfo;
                for (int i = 0; i < bookArray.length(); i++) {
                    bookInfo = new BookInfo(bookArray.optJSONObject(i));
                    bookList.add(bookInfo);
                }
            }
        }

        /**
         * bookId is an int here, while BookListInfo keeps bookId as a string; optInt converts a
         * numeric string such as "12" to 12, but a non-numeric id such as "abc" becomes 0.
         */
        public static class BookInfo{

            /**
             * 阅读书籍封面
             */
            public String imgUrl;

            /**
             * 阅读书籍长标签
             */
            public String longTag;

            /**
             * 阅读书籍名
             */
            public String bookName;

            /**
             * 阅读书籍Id
             */
            public int bookId;

            /**
             * 是否显示
             */
            public boolean isShown;

            public BookInfo(JSONObject jsonObject) {
                imgUrl = jsonObject.optString("imgUrl");
                longTag = jsonObject.optString("longTag");
                bookName = jsonObject.optString("bookName");
                bookId = jsonObject.optInt("bookId");
                // isShown is read from the "isShown" key. It is true only when that value parses
                // as the integer 1.
                isShown = jsonObject.optInt("isShown") == 1;
            }
        }
    }
}
