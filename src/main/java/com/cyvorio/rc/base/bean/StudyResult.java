/*
 * Parses a learning-result summary from "data". When noStudyInfo is not 1, it reads the score,
 * recommendation, prize, rank, star total and study image URLs.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

/**
 * 学习结果实体类
 */
public class StudyResult extends DataResponse implements Serializable {
	
	public int stars;// 总星星数
	
	public int prize;
	
	public String score;// 得分情况
	
	public String rank;// 排名
	
	public String recommend;// 推荐语

    //没有数据
    public int noStudyInfo;
	
	/**
	 * Initialized empty so it is non-null when noStudyInfo is 1; otherwise parse replaces it with
	 * a fresh list.
	 */
	public List<String> studyImg = new ArrayList<String>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject data = jsonObject.optJSONObject("data");
        noStudyInfo = data.optInt("noStudyInfo");
        // A value of 1 skips everything else, leaving the text fields null and the numbers 0. A
        // missing key gives 0, which reads the full result.
        if(noStudyInfo != 1) {
            score = data.optString("score");
            recommend = data.optString("recommend");
            prize = data.optInt("prize");
            rank = data.optString("rank");
            stars = data.optInt("stars");
            studyImg = new ArrayList<String>();
            // studyImg is read without a null check, so a result that has study info is expected
            // to include the array.
            JSONArray jsonarray = data.optJSONArray("studyImg");
            for (int i = 0; i < jsonarray.length(); i++) {
                String str = jsonarray.optString(i);
                studyImg.add(str);
            }
        }
	}

}
