/*
 * Holds the outcome of an exercise round, including rewards, accuracy, pass state, level and the
 * optional box and integral-level objects. parse reads all of it straight from the top-level
 * response object, not from a nested "data" object.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONObject;

public class ExerciseResult extends DataResponse implements Serializable {
	public int gainCoin;// 获得体力 数量
	public int totalCoin;// 总共体力
	public float rightRate;// 正确率
	public boolean pass;// 是否过关
	public int gradeId;// 关卡
	public String gradeName;// 关卡
	public int spendTime;// 花费时间
	public int userIntegral;// 能量
	public int addIntegral;// 增加的能量
	public float rightRateScore;
	public BoxInfo2 box;
	public int totalCardNum;
	public boolean moreRound;
	public String sectionNames;// 知识点
	public String questionCount;// 练习题数目
	public boolean throughResult;
	public String knowId;// 知识点ID
	public String throughTypeName;// 刷知识点类型名称
	public String power;

	public boolean notCommitted;// "committed" 为 0 时为 true
	public int stars;// 星星
	public int coin;// 获得星峰币
	public int addCoin;// 升阶星峰币
	public String extraText;

	public int manualCardNum;
	public int awardIntegral;

	public IntegralLevel integralLevel;

	public ExerciseResult() {

	}

	/**
	 * jsonObject must not be null, because its keys are read directly after the parent parse.
	 */
	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		this.gainCoin = jsonObject.optInt("gainCoin");
		this.totalCoin = jsonObject.optInt("totalCoin");
		// rightRateScore and rightRate both take "rightRate", so 0.85 in the JSON gives 0.85 in
		// each, and a missing key gives 0.
		this.rightRateScore = (float) jsonObject.optDouble("rightRate", 0);
		// Only the exact string "Y" passes; "y", "N" or a missing key give false.
		this.pass = jsonObject.optString("pass").equals("Y");
		this.gradeId = jsonObject.optInt("gradeID");
		this.gradeName = jsonObject.optString("gradeName");
		this.spendTime = jsonObject.optInt("spendTime");
		this.userIntegral = jsonObject.optInt("userIntegral");
		this.addIntegral = jsonObject.optInt("addIntegral", 0);
		this.totalCardNum = jsonObject.optInt("totalCardNum");
		this.moreRound = jsonObject.optInt("moreRound") == 1;
		this.sectionNames = jsonObject.optString("sectionNames");
		this.questionCount = jsonObject.optString("questionCount");
		this.throughResult = jsonObject.optInt("throughResult") == 1;
		this.knowId = jsonObject.optString("knowID");
		this.throughTypeName = jsonObject.optString("throughTypeName");
		this.power = jsonObject.optString("power");
		// notCommitted is true when "committed" is 0 or missing, since optInt falls back to 0.
		this.notCommitted = jsonObject.optInt("committed") == 0;
		this.stars = jsonObject.optInt("stars");
		this.coin = jsonObject.optInt("coin");
		this.addCoin = jsonObject.optInt("addCoin");
		this.manualCardNum = jsonObject.optInt("manualCardNum");
		this.awardIntegral = jsonObject.optInt("awardIntegral");
		this.rightRate = (float) jsonObject.optDouble("rightRate", 0);

		// has() is also true for a JSON null value; optJSONObject then gives null, and BoxInfo2
		// receives null.
		if (jsonObject.has("box")) {
			box = new BoxInfo2(jsonObject.optJSONObject("box"));
		}
		if (jsonObject.has("integralLevel")) {
			integralLevel = new IntegralLevel(jsonObject.optJSONObject("integralLevel"));
		}
	}

}
