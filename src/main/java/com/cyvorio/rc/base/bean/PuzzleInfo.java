/*
 * Parses a puzzle's details from the top level of the response, not from a "data" object, after
 * DataResponse reads the envelope. Scalar fields come first, and openPieces keeps only
 * non-negative integers. Each object in "typeList" becomes a TypeItem that also receives the
 * puzzle's sectionName and thawTime. The type marked as target supplies targetTypeName. TypeItem
 * derives a typeCode from its type name through a fixed table.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 拼图信息
 *
 */
public class PuzzleInfo extends DataResponse implements Serializable {

    public boolean needEvaluation;
    public String puzzleId;
    public String knowId;
    public String puzzleName;
    public String puzzleDesc;
    public String puzzlePic;
    public int pieceRow;
    public int pieceColumn;

    public int powerValue; //当前能量
    public int powerSlot;  // 能量槽点位置
    public String status;
    public int thawTime; // 寒冰体力需要时间
    public List<Integer> openPieces;
    public int nextPiece;

    public String throughType;
    public String throughDesc;

    public String targetTypeName;
    public List<TypeItem> typeList;
    public String questionCount;
    public int matchTime;
    public String sectionName;
    public String sectionNames;
    public boolean haveBuyAdaptVip;// 是否购买了Adapt

    public int remainderTime;
    public boolean noPuzzle;
    public boolean changeGrade = false;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // Integer flags here and below are true only for exactly 1; 0, 2 or a missing key all give
        // false.
        needEvaluation = jsonObject.optInt("needEvaluation") == 1;
        knowId = jsonObject.optString("knowID");
        puzzleId = jsonObject.optString("puzzleID");
        puzzleName = jsonObject.optString("puzzleName");
        puzzleDesc = jsonObject.optString("puzzleDesc");
        puzzlePic = jsonObject.optString("puzzlePic");

        pieceRow = jsonObject.optInt("pieceRow");
        pieceColumn = jsonObject.optInt("pieceColumn");

        throughType = jsonObject.optString("throughType");
        throughDesc = jsonObject.optString("throughDesc");
        matchTime = jsonObject.optInt("matchTime");
        questionCount = jsonObject.optString("questionCount");
        sectionName = jsonObject.optString("sectionName");
        sectionNames = jsonObject.optString("sectionNames");
        thawTime = jsonObject.optInt("thawTime");
        powerValue = jsonObject.optInt("powerValue");
        powerSlot = jsonObject.optInt("powerSlot");
        status = jsonObject.optString("status");
        haveBuyAdaptVip = jsonObject.optInt("haveBuyAdaptVip") == 1;
        remainderTime = jsonObject.optInt("remainderTime");
        noPuzzle = jsonObject.optInt("noPuzzle") == 1;
        changeGrade = jsonObject.optInt("changeGrade") == 1;

        JSONArray openPiecesArray = jsonObject.optJSONArray("openPieces");
        // openPieces and typeList are created on every parse, so both are non-null afterwards,
        // empty when their arrays are missing.
        openPieces = new ArrayList<>();
        if (openPiecesArray != null) {
            for (int i = 0; i < openPiecesArray.length(); i++) {
                // Entries that are negative or not integers fall back to -1 and are skipped, e.g.
                // [0, -1, "a", 4] gives [0, 4].
                int item = openPiecesArray.optInt(i, -1);
                if (item >= 0) {
                    openPieces.add(item);
                }
            }
        }

        nextPiece = jsonObject.optInt("nextPiece");

        JSONArray typeArray = jsonObject.optJSONArray("typeList");
        typeList = new ArrayList<>();
        if (typeArray != null) {
            for (int i = 0; i < typeArray.length(); i++) {
                JSONObject object = typeArray.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                TypeItem item = new TypeItem(object);
                // These copies rely on sectionName and thawTime having been read above, so this
                // loop must stay after those assignments.
                item.sectionName = sectionName;
                item.thawTime = thawTime;
                // Each target item overwrites targetTypeName, so with several targets the last one
                // wins; with none the field stays null.
                if (item.isTarget) {
                    targetTypeName = item.typeName;
                }
                typeList.add(item);
            }
        }
    }

    public static class TypeItem implements Serializable {

        public String typeName;
        public String typeCode;
        public int powerUnit;
        public boolean isTarget;
        public String sectionName;
        public int thawTime;
        public int addCoin;

        public TypeItem() {
        }

        /**
         * typeCode is derived last because mapTypeCode reads the typeName set at the top of this
         * constructor.
         */
        public TypeItem(JSONObject object) {
            typeName = object.optString("typeName");
            powerUnit = object.optInt("powerUnit");
            isTarget = object.optInt("isTarget") == 1;
            addCoin = object.optInt("addCoin");
            typeCode = mapTypeCode(typeName);
        }


        /**
         * Compares the name against seven fixed type names and returns the matching code; any
         * other name, including an empty or null one, falls back to "RecPrepare", the same code as
         * the first entry.
         */
        private String mapTypeCode(String typeName) {
            if ("预习关卡".equals(typeName)) {
                return "RecPrepare";
            }
            if ("复习关卡".equals(typeName)) {
                return "RecForget";
            }

            if ("提速关卡".equals(typeName)) {
                return "RecSpeed";
            }

            if ("小综合关卡".equals(typeName)) {
                return "RecSectionMix";
            }

            if ("大综合关卡".equals(typeName)) {
                return "RecKnowByChapterMix";
            }

            if ("强化关卡".equals(typeName)) {
                return "RecStrengthen";
            }

            if ("评测关卡".equals(typeName)) {
                return "SelfEval";
            }

            return "RecPrepare";
        }
    }
}
