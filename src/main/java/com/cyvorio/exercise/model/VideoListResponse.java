/*
 * Parses a video explanation list. The pay status and block permission come from data, then one
 * VideoItem is built per object in data.videoList, with id, name, url, cover and duration as text
 * and the watch status as an int.
 */
package com.cyvorio.exercise.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：视频讲解响应
 */
public class VideoListResponse extends DataResponse{
    //支付状态
    public int payStatus;
    //视频解析权限
    public int blockAuth;
    /**
     * parse only appends to this list; it is empty when videoList is missing or empty.
     */
    public ArrayList<VideoItem> videos = new ArrayList<>();
    public class VideoItem{
        //视频id
        public String videoId;
        //视频名称
        public String videoName;
        //视频地址
        public String videoUrl;
        //视频预览图
        public String videoCover;
        //时长
        public String videoTime;
        //观看状态
        public int watchStatus;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if(json == null)
            return;
        // A missing "data" object leaves the fields at their defaults.
        JSONObject object = json.optJSONObject("data");
        if(object == null)
            return;
        payStatus = object.optInt("payStatus");
        blockAuth = object.optInt("blockAuth");

        JSONArray videoArray = object.optJSONArray("videoList");
        if (videoArray != null && videoArray.length() > 0) {
            for (int i = 0; i < videoArray.length(); ++i) {
                JSONObject videoItem = videoArray.optJSONObject(i);
                // Entries that are not JSON objects come back null and are skipped, so videos can
                // be shorter than videoList; e.g. [obj, 5, obj] gives two items.
                if (videoItem != null) {
                    VideoItem item = new VideoItem();
                    item.videoId = videoItem.optString("videoId");
                    item.videoName = videoItem.optString("videoName");
                    item.videoUrl = videoItem.optString("videoUrl");
                    item.videoCover = videoItem.optString("videoCover");
                    item.videoTime = videoItem.optString("videoTime");
                    // optInt gives 0 when watchStatus is absent or not numeric.
                    item.watchStatus = videoItem.optInt("watchStatus");
                    videos.add(item);
                }

            }
        }
    }
}
