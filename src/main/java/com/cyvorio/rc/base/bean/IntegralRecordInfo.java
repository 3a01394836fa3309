/*
 * Flattens a day-grouped points record response into one list of RecordItem rows. Each row is
 * tagged with its date and its place within that day, so a list can draw day headers and grouped
 * rows. parse walks recordList day by day and hands each entry to fillRecord, which uses
 * getSubjectName to turn a subject code and card type into a display label.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralRecordInfo extends DataResponse implements Serializable {
    /**
     * records stays null unless the response has data.recordList; when that array exists it
     * becomes a list, possibly empty.
     */
    public List<RecordItem> records = null;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            JSONArray recordList = dataObj.optJSONArray("recordList");
            if (null != recordList) {
                int daySize = recordList.length();
                records = new ArrayList<>();
                for (int i = 0; i < daySize; i++) {
                    JSONObject recordItemJson = recordList.optJSONObject(i);
                    String date = recordItemJson.optString("date");
                    JSONArray listItemArray = recordItemJson.optJSONArray("list");
                    if (null != listItemArray) {
                        int size = listItemArray.length();
                        // A day with one entry gets position 0. With several entries, the first
                        // gets 1, any middle ones 2 and the last 3: three entries give 1, 2, 3 and
                        // two give 1, 3. Days with an empty list add no rows.
                        if (size == 1) {
                            JSONObject listItem = listItemArray
                                    .optJSONObject(0);
                            RecordItem record = new RecordItem();
                            record.isFirst = true;
                            record.date = date;
                            record.position = 0;
                            record = fillRecord(record, listItem);
                            records.add(record);
                        } else if (size > 1) {
                            JSONObject recordJson = null;
                            RecordItem record = null;
                            for (int listCount = 0; listCount < size; listCount++) {
                                record = new RecordItem();
                                record.date = date;
                                if (listCount == 0) {
                                    record.position = 1;
                                    // isFirst is true only for the first row of each day, whatever
                                    // the position code.
                                    record.isFirst = true;
                                } else if (listCount > 0
                                        && listCount < size - 1) {
                                    record.position = 2;
                                    record.isFirst = false;
                                } else {
                                    record.position = 3;
                                    record.isFirst = false;
                                }
                                recordJson = listItemArray
                                        .optJSONObject(listCount);
                                record = fillRecord(record, recordJson);
                                records.add(record);
                            }
                        }
                    }
                }
            }
        }
    }

    private static RecordItem fillRecord(RecordItem itemData,
                                         JSONObject recordItemJson) {
        itemData.type = recordItemJson.optInt("type");
        itemData.integral = recordItemJson.optInt("integeral");
        itemData.cause = recordItemJson.optString("cause");
        itemData.cardType = recordItemJson.optInt("cardType");
        // cardType is read before subject because the label depends on it; swapping these two
        // steps would pass the default 0.
        itemData.subject = getSubjectName(recordItemJson.optInt("subject"), itemData.cardType);
        itemData.role = recordItemJson.optInt("role", 0);
        itemData.parentGiveTime = recordItemJson.optString("parentGiveTime");
        itemData.studentGetTime = recordItemJson.optString("studentGetTime");
        return itemData;
    }

    /**
     * Codes 0, 1 and 2 map to math, Chinese and English labels. cardType 4 picks the
     * synchronized-practice label over the homework label, and any other code gives the
     * unknown-subject label; for example, subject 1 with cardType 4 gives the practice Chinese
     * label.
     */
    private static String getSubjectName(int keyCode, int cardType) {
        String name;
        switch (keyCode) {
            case 0:
                name = cardType == 4 ? "布克同步练·数学" : "数学作业";
                break;
            case 1:
                name = cardType == 4 ? "布克同步练·语文" : "语文作业";
                break;
            case 2:
                name = cardType == 4 ? "布克同步练·英语" : "英语作业";
                break;
            default:
                name = "未知科目";
                break;
        }

        return name;
    }

    /**
     * A single row of the flattened list; the date is repeated on every row of the same day.
     */
    public static class RecordItem implements Serializable {
        // 0 - 当天唯一一条 1 - 当天第一条 2 - 中间 3 - 当天最后一条
        public int position;
        public String date;
        public int type;
        public String subject;
        public int integral;
        public String cause;
        public int role;
        public int cardType = 0;
        public boolean isFirst = false;
        public String parentGiveTime;
        public String studentGetTime;

    }
}
