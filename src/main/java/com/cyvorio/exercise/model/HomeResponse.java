package com.cyvorio.exercise.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 功能：首页数据
 */
public class HomeResponse extends DataResponse implements Serializable {
    //支付状态
    public int payStatus;
    //同步班风格套餐过期时间
    public String expiredTime;
    //套餐剩余天数
    public int expiredDay;
    //用户头像
    public String headPhoto;
    //用户昵称
    public String nickName;
    //用户PK卡数量
    public String pkNum;
    //知豆
    public String coins;
    //积分
    public int integral;
    //用户所选年级id
    public int gradeId;
    public int type;
    //弹窗信息
    public AutoWindowInfo autoWindowInfo;
    //首页奖励
    public ContentInfo content;
    //模块列表
    public ArrayList<ModuleItem> modules = new ArrayList<>();
    //是否展示任务卡中心任务链接红点
    public boolean showTaskRedPoint;
    //礼包信息
    public GiftInfo giftInfo;

    public class ModuleItem implements Serializable{
        //模块序号
        public int index;
        //标题
        public String title;
        //推荐文案
        public String subtitle;
        //跳转id
        public int shortVideoUnitId;
        //错误数
        public int errorNum;
        //正确数
        public int correctNum;
        //总数
        public int sumNum;
    }

    public class GiftInfo implements Serializable {
        public int showWindow; //是否显示
        public AccompanyResponse accompanyInfo;
    }

    public class RankWindowInfo implements Serializable{
        public int isShowWin;//是否显示
        public int showType;
        public int pkCnt;//奖励pk次数
        public int coinCnt;//奖励知豆
        public int healthCnt;//体力值
        public int isShowSchool;
        public int isShowProvince;
        public int isProvince;
        public int isShowCountry;
        public int schoolRank;

        public int provinceRank;

        public int countryRank;

        public String awardType;//领取奖励类型
    }

    public class AutoWindowInfo implements Serializable{
        public int showWindow; //是否显示
        public RankWindowInfo rankListWindow;

    }

    public class ContentInfo implements Serializable {
        public int pkCnt;//奖励pk次数
        public int coinCnt;//奖励知豆
        public int healthCnt;//体力值

    }
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if(json != null){
            // "data", "moduleList", "content", "autoWindowInfo", "rankListWindow" and "giftInfo"
            // are all read without null checks, so a missing one throws NullPointerException.
            JSONObject object = json.optJSONObject("data");
            payStatus = object.optInt("payStatus");
            expiredTime = object.optString("expiredTime");
            expiredDay = object.optInt("expiredDay");
            headPhoto = object.optString("headPhoto");
            nickName = object.optString("nickName");
            pkNum = object.optString("pkNum");
            coins = object.optString("coins");
            integral = object.optInt("integral");
            gradeId = object.optInt("gradeId");
            type = object.optInt("type");

            // modules is never cleared, so parsing again appends duplicates.
            JSONArray array = object.optJSONArray("moduleList");
            for (int i = 0; i < array.length(); i++) {
                ModuleItem module = new ModuleItem();
                JSONObject moduleObject = array.optJSONObject(i);
                module.index = moduleObject.optInt("index");
                module.title = moduleObject.optString("title");
                module.subtitle = moduleObject.optString("subtitle");
                module.shortVideoUnitId = moduleObject.optInt("shortVideoUnitId");
                module.errorNum = moduleObject.optInt("errorNum");
                module.correctNum = moduleObject.optInt("correctNum");
                module.sumNum = moduleObject.optInt("sumNum");
                modules.add(module);
            }
            JSONObject contentObject = object.optJSONObject("content");
            content = new ContentInfo();
            content.coinCnt = contentObject.optInt("coinCnt");
            content.pkCnt = contentObject.optInt("pkCnt");
            content.healthCnt = contentObject.optInt("healthCnt");

            JSONObject autoWindowObject = object.optJSONObject("autoWindowInfo");
            autoWindowInfo = new AutoWindowInfo();
            autoWindowInfo.showWindow = autoWindowObject.optInt("showWindow");
            JSONObject rankWindowObject = autoWindowObject.optJSONObject("rankListWindow");
            autoWindowInfo.rankListWindow = new RankWindowInfo();
            autoWindowInfo.rankListWindow.isShowWin = rankWindowObject.optInt("isShowWin");
            autoWindowInfo.rankListWindow.showType = rankWindowObject.optInt("showType");
            autoWindowInfo.rankListWindow.pkCnt = rankWindowObject.optInt("pkCnt");
            autoWindowInfo.rankListWindow.coinCnt = rankWindowObject.optInt("coinCnt");
            autoWindowInfo.rankListWindow.healthCnt = rankWindowObject.optInt("healthCnt");
            autoWindowInfo.rankListWindow.isShowSchool = rankWindowObject.optInt("isShowSchool");
            autoWindowInfo.rankListWindow.isShowProvince = rankWindowObject.optInt("isShowProvince");
            autoWindowInfo.rankListWindow.isProvince = rankWindowObject.optInt("isProvince");
            autoWindowInfo.rankListWindow.isShowCountry = rankWindowObject.optInt("isShowCountry");
            autoWindowInfo.rankListWindow.schoolRank = rankWindowObject.optInt("schoolRank");
            autoWindowInfo.rankListWindow.provinceRank = rankWindowObject.optInt("provinceRank");
            autoWindowInfo.rankListWindow.countryRank = rankWindowObject.optInt("countryRank");
            autoWindowInfo.rankListWindow.awardType = rankWindowObject.optString("awardType");

            // Only the value 1 enables the red point; any other or missing value turns it off.
            int isShowTaskRedPoint = object.optInt("isShowTaskRedPoint");
            if(isShowTaskRedPoint == 1){
                showTaskRedPoint = true;
            }else{
                showTaskRedPoint = false;
            }
            JSONObject giftObject = object.optJSONObject("giftInfo");
            giftInfo = new GiftInfo();
            giftInfo.showWindow = giftObject.optInt("showWindow");
            // The nested object is parsed as a full AccompanyResponse, whose own parse requires
            // awardInfo and productInfo inside it.
            AccompanyResponse response = new AccompanyResponse();
            response.parse(giftObject.optJSONObject("accompanyInfo"));
            giftInfo.accompanyInfo = response;
        }
    }
}
