/*
 * Parses puzzle groups from a reply whose "data" is an array: each element becomes a PuzzleGroup
 * holding the PuzzleInfo entries from its nested "list". The three toString methods nest, so
 * printing the top object prints every group and, inside each, every puzzle.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PuzzleGroupsInfo extends DataResponse implements Serializable {

    public static class PuzzleInfo implements Serializable {
        public String puzzleId;
        public String puzzlePic;
        public String puzzleThumbPic;
        public String puzzleName;
        public String puzzleDesc;
        public long addTime;
        public long finishTime;
        public String haveGain;

        /**
         * The text shows each field except puzzleThumbPic, labelled with the server's key names.
         */
        @Override
        public String toString() {
            return "SASPuzzleSingleInfo{" +
                    "puzzleID='" + puzzleId + '\'' +
                    ", puzzlePic='" + puzzlePic + '\'' +
                    ", puzzleName='" + puzzleName + '\'' +
                    ", puzzleDesc='" + puzzleDesc + '\'' +
                    ", addTime=" + addTime +
                    ", finishTime=" + finishTime +
                    ", haveGain='" + haveGain + '\'' +
                    '}';
        }
    }

    public static class PuzzleGroup implements Serializable {
        public String groupId;
        public String groupName;
        public List<PuzzleInfo> puzzleList;

        @Override
        public String toString() {
            return "SASPuzzleGroupInfo{" +
                    "puzzleGroupID='" + groupId + '\'' +
                    ", puzzleGroupName='" + groupName + '\'' +
                    ", singleList=" + puzzleList +
                    '}';
        }
    }

    public List<PuzzleGroup> groupList;

    @Override
    public String toString() {
        return "OnlineSASPuzzleAllInfo{" +
                "groupList=" + groupList +
                '}';
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray dataArray = jsonObject.optJSONArray("data");
        // An absent or empty "data" array returns before groupList is created, so groupList keeps
        // its previous value, null on a fresh object.
        if (dataArray == null || dataArray.length() <= 0) return;
        groupList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            // Non-object entries in "data" are skipped without adding a group.
            JSONObject dataItem = dataArray.optJSONObject(i);
            if (dataItem != null) {
                PuzzleGroup group = new PuzzleGroup();
                group.groupId = dataItem.optString("puzzleGroupID");
                group.groupName = dataItem.optString("puzzleGroupName");
                // puzzleList is created before the list check, so every added group has a non-null
                // list.
                group.puzzleList = new ArrayList<>();

                JSONArray list = dataItem.optJSONArray("list");
                // A group with no puzzles is still kept, with an empty list; for example data of
                // two groups where one lacks "list" yields two groups.
                if (list == null || list.length() <= 0) {
                    groupList.add(group);
                    continue;
                }

                for (int j = 0; j < list.length(); j++) {
                    JSONObject subItem = list.optJSONObject(j);
                    // Non-object elements are skipped, so puzzleList may be shorter than the JSON
                    // array.
                    if (subItem != null) {
                        PuzzleInfo pInfo = new PuzzleInfo();
                        pInfo.puzzleId = subItem.optString("puzzleID");
                        pInfo.puzzlePic = subItem.optString("puzzlePic");
                        pInfo.puzzleThumbPic = subItem.optString("puzzleThumbPic");
                        pInfo.puzzleName = subItem.optString("puzzleName");
                        pInfo.puzzleDesc = subItem.optString("puzzleDesc");
                        // Both times read 0 when missing; haveGain stays a string as sent.
                        pInfo.addTime = subItem.optLong("addTime");
                        pInfo.finishTime = subItem.optLong("finishTime");
                        pInfo.haveGain = subItem.optString("haveGain");
                        group.puzzleList.add(pInfo);
                    }
                }
                groupList.add(group);
            }

        }
    }
}
