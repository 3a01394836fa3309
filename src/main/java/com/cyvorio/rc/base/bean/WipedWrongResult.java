/*
 * Holds a round's result: the pass flag, counts, rewards, level, a PK list, and optional box,
 * integral-level and card data. parse reads from the nested "data" object when one exists, and
 * otherwise from the top-level object itself.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class WipedWrongResult extends DataResponse implements Serializable {
	public String pass; //"Y/N"
	public int userIntegral;
	public int gradeId;
	public String gradeName;
	public int rank;
	public long spendTime;
	public float rightRate;
	public int addIntegral; //能量

	public int medalType;
	public int wipedWrongs; // 本次刷题
	public int totalWipedWrongs; // 历史刷题
	public int leftWrongs;
	public int homeworkCoin; // 刷题
	public List<HomeworkRankInfo.RankItem> pkList;
	public IntegralLevel integralLevel;

	public boolean showGraded;

	public BoxInfo2 box;
	public String cardJson;
	
	public WipedWrongResult() { }

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);

		// If "data" holds something other than an object, optJSONObject gives null and the reads
		// below throw.
		if (jsonObject.has("data")) {
			jsonObject = jsonObject.optJSONObject("data");
		}
		this.pass = jsonObject.optString("pass");
		this.userIntegral = jsonObject.optInt("userIntegral");
		this.gradeId = jsonObject.optInt("gradeID");
		this.gradeName = jsonObject.optString("gradeName");
		this.rank = jsonObject.optInt("rank");
		this.spendTime = jsonObject.optLong("spendTime");
		this.addIntegral = jsonObject.optInt("addIntegral");
		this.rightRate = (float) jsonObject.optDouble("rightRate", 0.0);
		this.medalType = jsonObject.optInt("medalType");
		this.wipedWrongs = jsonObject.optInt("wipedWrongs");
		this.totalWipedWrongs = jsonObject.optInt("totalWipedWrongs");
		this.leftWrongs = jsonObject.optInt("leftWrongs");
		// The -1 fallback lets a missing key be told apart from a real 0.
		this.homeworkCoin = jsonObject.optInt("homeworkCoin", -1); //不填时为-1

		// 刷题Pk
		JSONArray pkArray = jsonObject.optJSONArray("pkList");
		// Rebuilt on each parse, and non-object elements are skipped, so pkList can be shorter
		// than the array.
		pkList = new ArrayList<HomeworkRankInfo.RankItem>();
		if (pkArray != null) {
			for (int i = 0; i < pkArray.length(); i++) {
				JSONObject o = pkArray.optJSONObject(i);
				if (o != null) {
					pkList.add(HomeworkRankInfo.parseRankItem(o));
				}
			}
		}

		if (jsonObject.has("box")) {
			box = new BoxInfo2(jsonObject.optJSONObject("box"));
		}
		if (jsonObject.has("integralLevel")) {
			integralLevel = new IntegralLevel(jsonObject.optJSONObject("integralLevel"));
		}
		
		if (jsonObject.has("card")) {
			// The card is kept as JSON text, not a parsed object; a "card" key holding null or a
			// non-object throws here.
			cardJson = jsonObject.optJSONObject("card").toString();
		}

		this.showGraded = jsonObject.optInt("showGraded") == 1;
	}
}
