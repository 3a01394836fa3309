package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankList3 extends HomeworkRankInfo {

	public RankUser myRank2;// 增加的用户数据
	public List<RankUser> rankList2;// 增加的用户数据

	public int noEnoughData = 0;// 排行榜用户数量不足

	public RankList3() {
		super();
	}

	/**
	 * The JSON object must not be null; "stars" is stored in starCount as a string.
	 */
	public static RankUser parseRankPlayer(JSONObject jo) {
		RankUser r = new RankUser();
		r.rank = jo.optString("rank");
		r.headPhoto = jo.optString("headPhoto");
		r.headPhotoFrame = jo.optString("headPhotoFrame");
		r.userName = jo.optString("userName");
		r.school = jo.optString("school");
		r.isVip = jo.optInt("isVip") == 1;
		// Takes the rank level from the "vipType" key.
		r.rankLevel =jo.optInt("vipType"); 
		r.city = jo.optString("city");
		r.starCount = jo.optString("stars");//星峰币
		r.gradeId = jo.optString("gradeID");
		// Integral is only overwritten when the key is present; otherwise it keeps the default
		// from RankItem.
		if (jo.has("integral"))
			r.integral = jo.optInt("integral");
		r.winTimes = jo.optInt("winTimes");//连胜次数
		return r;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonObj = jsonObject.optJSONObject("data");

		// The "data" object is required, because it is not null-checked before use. Without an
		// "info" object, e.g. when the user is not ranked yet, myRank2 stays null.
		JSONObject info = jsonObj.optJSONObject("info");// 我的排名数据
		myRank2 = info != null ? parseRankPlayer(info) : null;

		JSONArray array = jsonObj.optJSONArray("list");
		rankList2 = new ArrayList<RankList3.RankUser>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					rankList2.add(parseRankPlayer(o));
				}
			}
		}
		// 0 when the key is absent; this value is intended to mark too few users on the board.
		noEnoughData = jsonObj.optInt("noEnoughData", 0);
	}

	public static class RankUser extends RankItem implements Serializable {
		public String starCount;// 星峰币
	}

}
