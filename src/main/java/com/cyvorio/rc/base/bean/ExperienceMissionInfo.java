/*
 * Parses the trial mission response: the trial level and flags, the mission name, and the trial
 * books, each with its reading tasks. parse reads "data" when the key exists and appends one
 * ReadBookItem per element of bookList. Each ReadBookItem appends one SectionItem per element of
 * its readTaskList. The item constructors skip every read when given null, leaving default values.
 * The lists are created empty with their objects and are only appended to, never replaced.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExperienceMissionInfo extends DataResponse implements Serializable {

    /**
     * 体验关卡等级
     */
    public int level;

    /**
     * 是否处于体验阶段
     */
    public boolean isExperience;

    /**
     * 完成体验
     */
    public boolean isFinishExperience;

    /**
     * 体验关卡名称
     */
    public String missionName;

    /**
     * 体验书籍列表
     */
    public List<ReadBookItem> bookList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        if (json.has("data")) {
            JSONObject dataJSON = json.optJSONObject("data");

            level = dataJSON.optInt("level");
            // These flags are true only when the value converts to the integer 1, so a string "1"
            // also counts, while 2 or a missing key gives false.
            isExperience = dataJSON.optInt("isExperience") == 1;
            isFinishExperience = dataJSON.optInt("isFinishExperience") == 1;
            missionName = dataJSON.optString("missionName");

            JSONArray bookArray = dataJSON.optJSONArray("bookList");
            // bookList is never cleared, so parse should run once per instance; parsing two
            // responses into one object would hold the books of both.
            for (int i = 0; i < bookArray.length(); i++) {
                bookList.add(new ReadBookItem(bookArray.optJSONObject(i)));
            }
        }
    }

    public static class ReadBookItem implements Serializable{

        /**
         * A null argument, which optJSONObject gives for an element that is not an object, yields
         * an item with null strings, 0 numbers, false flags and an empty readTaskList.
         */
        public ReadBookItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                bookId = jsonObject.optString("bookId");
                groupId = jsonObject.optInt("groupId");
                isMust = jsonObject.optInt("isMust") == 1;
                isFinish = jsonObject.optInt("isFinish") == 1;
                canChange = jsonObject.optInt("canChange") == 1;
                imgUrl = jsonObject.optString("imgUrl");
                bagUrl = jsonObject.optString("bagUrl");
                name = jsonObject.optString("name");
                longTag = jsonObject.optString("longTag");
                description = jsonObject.optString("description");
                // The count fields are kept as the server's text with no numeric parsing; a JSON
                // number 1500 arrives as the string "1500".
                wordCount = jsonObject.optString("wordCount");
                newCharacterCount = jsonObject.optString("newCharacterCount");
                newWordCount = jsonObject.optString("newWordCount");
                readCnt = jsonObject.optString("readCnt");
                canExperience = jsonObject.optInt("canExperience") == 1;
                bookSize = jsonObject.optInt("bookSize");

                JSONArray taskArray =  jsonObject.optJSONArray("readTaskList");
                // Tasks are appended in array order onto the list created with the item.
                for (int i = 0; i < taskArray.length(); i++) {
                    readTaskList.add(new SectionItem(taskArray.optJSONObject(i)));
                }
            }
        }

        /**
         * 书ID
         */
        public String bookId;

        /**
         * 分组ID
         */
        public int groupId;

        /**
         * 是否为必选 1必选
         */
        public boolean isMust;

        /**
         * 是否完成阅读
         */
        public boolean isFinish;

        /**
         * 是否可更换
         */
        public boolean canChange;

        /**
         * Icon
         */
        public String imgUrl;

        /**
         * 包
         */
        public String bagUrl;

        /**
         * NAME
         */
        public String name;

        /**
         * 长标签
         */
        public String longTag;

        /**
         * 描述
         */
        public String description;

        /**
         * 字数
         */
        public String wordCount;

        /**
         * 汉字数
         */
        public String newCharacterCount;

        /**
         * 单词
         */
        public String newWordCount;

        /**
         * 阅读次数
         */
        public String readCnt;

        /**
         * 是否可体验
         */
        public boolean canExperience;

        /**
         * 书籍规格
         */
        public int bookSize;

        /**
         * 阅读任务列表
         */
        public List<SectionItem> readTaskList = new ArrayList<>();
    }

    public static class SectionItem implements Serializable{

        public SectionItem(JSONObject jsonObject) {
            // Like ReadBookItem, a null argument leaves null strings and a star count of 0.
            if (jsonObject != null) {
                sectionId = jsonObject.optString("sectionId");
                imgUrl = jsonObject.optString("imgUrl");
                name = jsonObject.optString("name");
                star = jsonObject.optInt("star");
            }
        }

        /**
         * 闯关阶段标识
         */
        public String sectionId;

        /**
         * Icon
         */
        public String imgUrl;

        /**
         * 名称
         */
        public String name;

        /**
         * 星数
         */
        public int star;
    }
}
