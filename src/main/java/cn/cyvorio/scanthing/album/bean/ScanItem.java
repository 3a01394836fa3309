package cn.cyvorio.scanthing.album.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.cyvorio.scanthing.ScanRegion;

/**
 * The scanned page of a scan homework (type 7): its text, its right rate and the regions found on
 * it, each with its place ("pos": left, top, right, bottom), its label ("content".data) and
 * whether it was marked wrong ("answer" other than 1), as in TaskInfo.
 */
public class ScanItem {

    public int type;
    public float rightRate;
    public String scanText;
    public String keyboardType;
    public int hintCount;
    public int attemptCount;
    public List<ScanRegion> scanResults = new ArrayList<>();

    public ScanItem(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject info = json.optJSONObject("homeworkInfo");
        if (info == null) {
            info = json;
        }
        type = info.optInt("homeworkType", json.optInt("type"));
        rightRate = (float) info.optDouble("rightRate", 0);
        scanText = info.optString("content");
        keyboardType = info.optString("keyboardType");
        hintCount = info.optInt("hintCount");
        attemptCount = info.optInt("attemptCount");
        JSONArray results = info.optJSONArray("result");
        if (results == null) {
            return;
        }
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            JSONArray pos = item == null ? null : item.optJSONArray("pos");
            if (pos == null) {
                continue;
            }
            ScanRegion region = new ScanRegion();
            region.left = (float) pos.optDouble(0);
            region.top = (float) pos.optDouble(1);
            region.right = (float) pos.optDouble(2);
            region.bottom = (float) pos.optDouble(3);
            region.selected = item.optInt("answer") != 1;
            JSONObject content = item.optJSONObject("content");
            region.label = content == null ? null : content.optString("data");
            scanResults.add(region);
        }
    }
}
