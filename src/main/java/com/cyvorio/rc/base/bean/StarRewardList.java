/*
 * Holds a reward total and a list of star-exchange items; StarRewardItem reads one item's star
 * cost, text, coin and integral rewards.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 星峰币兑换下发列表
 */
public class StarRewardList implements Serializable {
	public int rewardTotal;// 新增星星共获取到的奖励
	public List<StarRewardItem> items = new ArrayList<StarRewardItem>();

	public static class StarRewardItem implements Serializable {
		public int star; // 兑换所需,星星数
		public String txt; // 提示文案
		public int coin; // 奖励-星峰币
		public int integral; // 奖励-能量
		
		

		public StarRewardItem() {

		}

		/**
		 * jo must not be null; missing keys give 0 or an empty string.
		 */
		public StarRewardItem(JSONObject jo) {
			this.star = jo.optInt("star");
			this.txt = jo.optString("txt");
			this.coin = jo.optInt("coin");
			this.integral = jo.optInt("integral");
		}

	}

}
