/*
 * Parses a list of progress rows. Each row has a name, a description, a "done/total" progress
 * string, and a status that is recomputed from that string whenever the string parses.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressListResult extends DataResponse {

    public List<ProgressItem> items;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // items stays null without "list", and non-object slots are skipped.
        JSONArray jsonArray = json.optJSONArray("list");
        if (jsonArray != null) {
            items = new ArrayList<ProgressListResult.ProgressItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    items.add(new ProgressItem(object));
                }
            }
        }
    }

    public static class ProgressItem {

        public String name;
        public String desc;
        public String progress;
        public int status;
        public int finishedCount;
        public int totalCount;

        public ProgressItem(JSONObject object) {
            name = object.optString("name");
            desc = object.optString("desc");
            progress = object.optString("progress");
            status = object.optInt("status");

            if (progress != null) {
                // For "3/10" the counts become 3 and 10 and status becomes 2. "0/10", or any total
                // of 0, gives 3, and "10/10" gives 1. A string without a slash or with non-numbers
                // throws inside the try; status then keeps the server value, and any count parsed
                // before the failure is kept.
                try {
                    finishedCount = Integer.parseInt(progress.split("/")[0]);
                    totalCount = Integer.parseInt(progress.split("/")[1]);

                    if (totalCount == 0) {
                        // 未开始
                        status = 3;
                    } else {
                        if (finishedCount == 0) {
                            //未开始
                            status = 3;
                        } else {
                            // A finished count above the total, such as "5/3", is not equal to it
                            // and so yields 2.
                            if (finishedCount == totalCount) {
                                //已完成
                                status = 1;
                            } else {
                                //进行中
                                status = 2;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
