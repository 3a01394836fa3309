/*
 * Reads a puzzle's piece state from "data" after DataResponse reads the envelope: the next piece
 * index, the energy value and the list of opened pieces. openPieces stays null when "data" is
 * absent.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class PieceState extends DataResponse{

    public int nextPiece;
    public int powerValue;
    public List<Integer> openPieces;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            nextPiece = data.optInt("nextPiece");
            powerValue = data.optInt("powerValue");
            JSONArray openPiecesArray = data.optJSONArray("openPieces");
            openPieces = new ArrayList<>();
            if (openPiecesArray != null) {
                for (int i = 0 ; i < openPiecesArray.length() ;i ++) {
                    // Entries that are negative or not convertible to an int fall back to -1 and
                    // are dropped, so [3, "x", -2, 5] yields [3, 5].
                    int item = openPiecesArray.optInt(i, -1);
                    if (item >= 0) {
                        openPieces.add(item);
                    }
                }
            }
        }
    }
}
