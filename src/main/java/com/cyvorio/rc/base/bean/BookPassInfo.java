/*
 * Holds the result of a book challenge, read from the "data" object of a reply: the next book,
 * points added, the pass flag, award counts, share details, gold and a prop.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class BookPassInfo extends DataResponse implements Serializable {

    public int nextBookId;       // 下一本书的bookId

    public String bookName;      // 当前书的名字

    public int addIntegral;    // 增加的积分数

    public boolean isPass;       // 是否闯关成功

    public int awardType;    // 奖励类型

    public int awardCnt;

    public int couponCnt;

    public boolean isGetProp;  // 是否获得道具

    public AvatarProp propInfo;

    public String shareUrl;  // 分享的链接

    public int shareCoin;  // 分享奖励数量

    public BookQuestionInfo questionInfo;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson != null) {
            nextBookId = dataJson.optInt("nextBookId");
            bookName = dataJson.optString("bookName");
            addIntegral = dataJson.optInt("addIntegral");
            // Both flags here and below are true only for the value 1; a missing key reads as 0,
            // so false.
            isPass = dataJson.optInt("isPass") == 1;
            awardType = dataJson.optInt("awardType");
            awardCnt = dataJson.optInt("awardCnt");
            couponCnt = dataJson.optInt("couponCnt");
            isGetProp = dataJson.optInt("isGetProp") == 1;
            // propInfo is built whether or not "propInfo" is present; the null case is handed to
            // the AvatarProp constructor as is.
            propInfo = new AvatarProp(dataJson.optJSONObject("propInfo"));
            shareUrl = dataJson.optString("shareUrl");
            shareCoin = dataJson.optInt("shareCoin");
            gold = dataJson.optInt("gold");
        }
    }

    /**
     * Declared after parse but filled by it from "gold", like the other fields.
     */
    public int gold;  // 奖励金币数
}
