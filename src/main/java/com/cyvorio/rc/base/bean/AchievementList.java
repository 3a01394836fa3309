/*
 * Parses an achievement list in which "data" is a JSON array of achievement objects, each with an
 * optional nested "books" array. parse builds one AchievementInfo per object element and one
 * BookInfo per book. When "data" is absent or not an array, achievements stays null. The
 * isUnlocked flag is left for callers to set after parsing.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementList extends DataResponse implements Serializable {

    public List<AchievementInfo> achievements;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Here "data" is read as an array, not as an object as in the achievement-summary
        // response.
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            achievements = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.optJSONObject(i);
                // Non-object elements are skipped, so an index into achievements may not match the
                // same index in the JSON array.
                if (itemObj != null) {
                    AchievementInfo achievementInfo = new AchievementInfo();
                    achievementInfo.name = itemObj.optString("name");
                    achievementInfo.groupName = itemObj.optString("groupName");
                    achievementInfo.achieveImg = itemObj.optString("achieveImg");
                    achievementInfo.achieveImgBig = itemObj.optString("achieveImgBig");
                    achievementInfo.disabledAchieveImg = itemObj.optString("disabledAchieveImg");
                    achievementInfo.achieveId = itemObj.optInt("achieveId");
                    achievementInfo.groupId = itemObj.optInt("groupId");
                    achievementInfo.prizeType = itemObj.optString("prizeType");
                    achievementInfo.prizeNum = itemObj.optInt("prizeNum");
                    achievementInfo.status = itemObj.optInt("status");
                    achievementInfo.bookNum = itemObj.optInt("bookNum");
                    achievementInfo.finishBookNum = itemObj.optInt("finishBookNum");
                    // books is non-null after parsing even when the "books" key is missing, so
                    // callers can iterate it without a null check.
                    achievementInfo.books = new ArrayList<>();
                    JSONArray bookArray = itemObj.optJSONArray("books");
                    if (bookArray != null) {
                        for (int j = 0; j < bookArray.length(); j++) {
                            JSONObject bookObject = bookArray.optJSONObject(j);
                            BookInfo bookInfo = new BookInfo(bookObject);
                            achievementInfo.books.add(bookInfo);
                        }
                    }
                    achievements.add(achievementInfo);
                }
            }
        }

    }

    public static class AchievementInfo extends DataResponse implements Serializable {
        public String name;
        public String groupName;
        public String achieveImg;
        public String achieveImgBig;
        public String disabledAchieveImg;
        public int achieveId;
        public int groupId;
        public String prizeType;
        public int prizeNum;
        /**
         * The initializer matters only for instances never passed through parse, because parse
         * always overwrites status, with 0 when the key is missing.
         */
        public int status = 0;//成就解锁状态
        public List<BookInfo> books;//书籍集合
        public int bookNum;
        public int finishBookNum;
        /**
         * parse never assigns this flag, so it stays false until a caller sets it.
         */
        public boolean isUnlocked;//本地字段，不从接口解析

    }

    public static class BookInfo extends DataResponse implements Serializable {
        public int bookId;//书籍id
        public int status;//书籍解锁状态
        public String bookName;//书籍名字
        public String description;//描述
        public String imgUrl;//书籍icon url

        /**
         * Each field maps to the JSON key of the same name; missing ints become 0.
         */
        public BookInfo(JSONObject jsonObject) {
            bookId = jsonObject.optInt("bookId");
            status = jsonObject.optInt("status");
            bookName = jsonObject.optString("bookName");
            description = jsonObject.optString("description");
            imgUrl = jsonObject.optString("imgUrl");
        }

    }


}
