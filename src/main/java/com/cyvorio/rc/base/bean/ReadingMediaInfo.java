/*
 * Parses a reading-media reply: a media URL with its checksum, version and timestamp, several
 * counters and flags, and the list of roles. Each role element is handed to the constructor of the
 * reading level module's RoleInfo.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.reading.level.RoleInfo;

public class ReadingMediaInfo extends DataResponse implements Serializable {

    public String mediaUrl;
    public String mediaMd5;
    public long timestamp;
    public String mediaVersion;
    public int readingCard;
    public List<RoleInfo> roleList;
    public int remainderTime;  //剩余时长
    public int popType;  //弹窗类型
    public int superRemainderTime;  //超级用户剩余时长
    public int canGainAchieveNum;  //可获得的勋章数量
    public boolean isSuperVip;  //是否是超级vip
    public boolean isGetSuperAward;  //是否领取过超级vip奖励
    public boolean isJoinWx;  //是否加入过微信群

    /**
     * This method tolerates a missing "data" object or a missing "roleList" array.
     */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        // Returning here skips creating roleList too, so it stays null, unlike the empty list made
        // when only "roleList" is missing.
        if (dataObj == null) {
            return;
        }

        mediaUrl = dataObj.optString("mediaUrl");
        mediaMd5 = dataObj.optString("mediaMd5");
        timestamp = dataObj.optLong("timestamp");
        mediaVersion = dataObj.optString("mediaVersion");
        readingCard = dataObj.optInt("readingCard");
        // The explicit 0 defaults match what optInt returns for a missing key anyway.
        remainderTime = dataObj.optInt("remainderTime", 0);
        popType = dataObj.optInt("popType", 0);
        superRemainderTime = dataObj.optInt("superRemainderTime", 0);
        canGainAchieveNum = dataObj.optInt("canGainAchieveNum", 0);
        // Each flag is true only for 1; missing keys give 0 and so false.
        isSuperVip = dataObj.optInt("isSuperVip", 0) == 1;
        isGetSuperAward = dataObj.optInt("isGetSuperAward", 0) == 1;
        isJoinWx = dataObj.optInt("isJoinWx", 0) == 1;
        JSONArray roleItems = dataObj.optJSONArray("roleList");
        roleList = new ArrayList<>();
        // Each index adds exactly one role, so roleList has the same length as the JSON array.
        for (int i = 0; roleItems != null && i < roleItems.length(); i++) {
            RoleInfo roleInfo = new RoleInfo(roleItems.optJSONObject(i));
            roleList.add(roleInfo);
        }
    }
}
