/*
 * Holds the outcome of a grading task. Two entry points fill it. The constructor takes the inner
 * object directly and also reads homeworkInfo; parse takes an envelope and reads only its "data"
 * object. Both read just the first entry of taskDetail. Only status 1 goes on to build
 * answerRegions from the "result" array. Each region's pos array gives left, top, right and
 * bottom, and a region counts as wrong when its answer is anything but 1.
 */
package cn.cyvorio.scanthing.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.cyvorio.scanthing.ScanRegion;
import com.solsabex.framework.data.DataResponse;

public class TaskInfo extends DataResponse {

    public int taskId;
    public int commitCount;
    public int homeworkType;
    public int imgId;
    public String content;
    public String imgUrl;
    public int totalCount;
    public int correctCount;
    public int errorCount;
    public int rightRate;
    /**
     * The number of entries in the "result" array, including those counted as correct.
     */
    public int resultCount;
    /**
     * Incremented once for each region whose answer is not 1. It starts at 0 and is not reset by
     * the parsing code.
     */
    public int wrongCount = 0;
    /**
     * Appended to while parsing, one ScanRegion per "result" entry, in array order.
     */
    public List<ScanRegion> answerRegions = new ArrayList<>();

    /**
     * Stays 0 when the key is missing. Only the value 1 triggers region parsing.
     */
    public int status = 0;

    public TaskInfo() {
    }

    public TaskInfo(JSONObject response) {
        // A null response leaves every field at its default.
        if (response != null) {
            taskId = response.optInt("taskId");
            JSONObject jsonHWInfo = response.optJSONObject("homeworkInfo");
            if (jsonHWInfo != null) {
                commitCount = jsonHWInfo.optInt("commitCnt");
                homeworkType = jsonHWInfo.optInt("homeworkType");
                content = jsonHWInfo.optString("content");
            }
            JSONArray jsonResult = response.optJSONArray("taskDetail");
            // With no detail entries, only taskId and the homeworkInfo fields are filled.
            if (jsonResult == null || jsonResult.length() == 0) {
                return;
            }
            // Only the first detail entry is read; any later entries are ignored.
            JSONObject jsonItem = jsonResult.optJSONObject(0);
            imgId = jsonItem.optInt("imgId");
            totalCount = jsonItem.optInt("totalCount");
            correctCount = jsonItem.optInt("correctCount");
            errorCount = jsonItem.optInt("errorCount");
            rightRate = jsonItem.optInt("rightRate");
            imgUrl = jsonItem.optString("imgUrl");
            status = jsonItem.optInt("status");
            // The status 0 and -1 branches do nothing, so only status 1 fills the region fields.
            if (status == 0) {
            } else if (status == 1) {
                //批改完成
                JSONArray jsonArray = jsonItem.optJSONArray("result");
                resultCount = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonRegion = jsonArray.optJSONObject(i);
                    ScanRegion region = new ScanRegion();
                    JSONArray posArray = jsonRegion.optJSONArray("pos");
                    // pos is read as [left, top, right, bottom]. Each value is stored as a float.
                    region.left = (float) posArray.optDouble(0);
                    region.top = (float) posArray.optDouble(1);
                    region.right = (float) posArray.optDouble(2);
                    region.bottom = (float) posArray.optDouble(3);
                    // For example, answer 0 or a missing answer (optInt gives 0) marks the region
                    // selected and adds one to wrongCount.
                    region.selected = jsonRegion.optInt("answer") != 1;
                    if (region.selected) {
                        wrongCount++;
                    }
                    // The label comes from the nested content.data string.
                    region.label = jsonRegion.optJSONObject("content").optString("data");
                    answerRegions.add(region);
                }
            } else if (status == -1) {
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Without a "data" key the object is left unchanged.
        if (jsonObject.has("data")) {
            JSONObject response = jsonObject.optJSONObject("data");
            if (response != null) {
                taskId = response.optInt("taskId");
                // This mirrors the constructor's taskDetail handling but skips homeworkInfo, so
                // commitCount, homeworkType and content keep their defaults.
                JSONArray jsonResult = response.optJSONArray("taskDetail");
                if (jsonResult == null || jsonResult.length() == 0) {
                    return;
                }
                JSONObject jsonItem = jsonResult.optJSONObject(0);
                imgId = jsonItem.optInt("imgId");
                totalCount = jsonItem.optInt("totalCount");
                correctCount = jsonItem.optInt("correctCount");
                errorCount = jsonItem.optInt("errorCount");
                rightRate = jsonItem.optInt("rightRate");
                imgUrl = jsonItem.optString("imgUrl");
                status = jsonItem.optInt("status");
                if (status == 0) {
                } else if (status == 1) {
                    //批改完成
                    JSONArray jsonArray = jsonItem.optJSONArray("result");
                    resultCount = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonRegion = jsonArray.optJSONObject(i);
                        ScanRegion region = new ScanRegion();
                        JSONArray posArray = jsonRegion.optJSONArray("pos");
                        region.left = (float) posArray.optDouble(0);
                        region.top = (float) posArray.optDouble(1);
                        region.right = (float) posArray.optDouble(2);
                        region.bottom = (float) posArray.optDouble(3);
                        region.selected = jsonRegion.optInt("answer") != 1;
                        if (region.selected) {
                            wrongCount++;
                        }
                        region.label = jsonRegion.optJSONObject("content").optString("data");
                        answerRegions.add(region);
                    }
                } else if (status == -1) {
                }
            }
        }
    }
}
