/*
 * Parses a section's status from the top level of the response: the section name and a "list" of
 * records. Each record holds a state, ids and name, a rate, a medal type, time spent, highest and
 * current rank, and a pk score with its total. isLocked is never read here, so it stays false
 * after parsing.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionStatusInfo extends DataResponse {

    public String sectionName;
    public int extraCount;
    public List<SectionRecord> records;

    @Override
    public void parse(JSONObject jsonobj) {
        super.parse(jsonobj);

        sectionName = jsonobj.optString("sectionName");
        extraCount = jsonobj.optInt("");
        // records is always a fresh list, so it is empty rather than null when "list" is missing.
        records = new ArrayList<>();
        JSONArray recordList = jsonobj.optJSONArray("list");
        if (recordList != null) {
            for (int i = 0; i < recordList.length(); i++) {
                JSONObject recordInfo = recordList.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so records can be shorter than
                // the array.
                if (recordInfo != null) {
                    SectionRecord sectionRecord = new SectionRecord();
                    // Every numeric field uses optInt, so a missing or non-numeric value reads as
                    // 0. A rank of 0 therefore can't be told apart from a missing one.
                    sectionRecord.state = recordInfo.optString("state");
                    sectionRecord.courseSectionId = recordInfo.optString("courseSectionID");
                    sectionRecord.sectionName = recordInfo.optString("sectionName");
                    sectionRecord.highRate = recordInfo.optInt("highRate");
                    sectionRecord.medalType = recordInfo.optInt("medalType");
                    sectionRecord.spendTime = recordInfo.optInt("spendTime");
                    sectionRecord.highestRank = recordInfo.optInt("highestRank");
                    sectionRecord.currentRank = recordInfo.optInt("currentRank");
                    sectionRecord.pkScore = recordInfo.optInt("pkScore");
                    sectionRecord.pkTotalScore = recordInfo.optInt("pkTotalScore");

                    records.add(sectionRecord);
                }
            }

        }

    }

    /**
     * One section record as parsed above. Only isLocked is not set from the response.
     */
    public static class SectionRecord implements Serializable {
        public String state;
        public String courseSectionId;
        public String sectionName;
        public int highRate;
        public int medalType;
        public int spendTime;
        public int highestRank;
        public int currentRank;
        public int pkScore;
        public int pkTotalScore;
        //以下字段客户端自定义
        public boolean isLocked;
    }


}
