/*
 * Reads the "checkRewards" and "boxRewards" arrays from "data" into RewardItem lists, each item
 * holding a type and a count. Exceptions are caught and printed, so parse does not throw them but
 * can leave a list null.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class CheckRewardInfo extends DataResponse implements Serializable{

	public List<RewardItem> checkRewards;
	public List<RewardItem> boxRewards;

	@Override
	public void parse(JSONObject jsonobj) {
		super.parse(jsonobj);
		// A missing "data" leaves both lists null. A missing "checkRewards" leaves checkRewards
		// empty and boxRewards null, because the exception from length() ends the whole block.
		try{
			JSONObject dataJson = jsonobj.optJSONObject("data");

			JSONArray checkRewardsJson = dataJson.optJSONArray("checkRewards");
			checkRewards = new ArrayList<RewardItem>();
			for (int i = 0; i < checkRewardsJson.length();i++){
				JSONObject json = checkRewardsJson.optJSONObject(i);
				RewardItem rewardItem = new RewardItem(json);
				checkRewards.add(rewardItem);
			}

			JSONArray boxRewardsJson = dataJson.optJSONArray("boxRewards");
			boxRewards = new ArrayList<RewardItem>();
			for (int i = 0; i < boxRewardsJson.length();i++){
				JSONObject json = boxRewardsJson.optJSONObject(i);
				RewardItem rewardItem = new RewardItem(json);
				boxRewards.add(rewardItem);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	public static class RewardItem implements Serializable{
		public int type;
		public int count;

		public RewardItem() {

		}

		/**
		 * A null element makes optInt throw; the catch then leaves type and count at 0.
		 */
		public RewardItem(JSONObject json) {
			try {
				type = json.optInt("type");
				count = json.optInt("count");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
