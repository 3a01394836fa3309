/*
 * Holds a word's breakdown, audio and image links and spelling details parsed from a JSON string,
 * plus source data copied from a Question. parseWordJson and bindWordSource set separate fields,
 * so they can be called in any order.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.rc.base.bean.question.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordDetail {
	/** 单词拆分 */
	public List<NameValuePair> details;
	/** 单词发音例句 */
	public String audioUrl;
	/** 单词图片 */
	public String wordGifUrl;

	public String wordSpell;
	/** 单词首字母 */
	public String firstLetter;

	public String spellNote;
	/** 题库名称 */
	public String sourceName;
	/** 题库总数 */
	public int sourceCount;
	public List<NameValuePair> sourceItems;

	public WordDetail() {
	}

	/**
	 * Malformed JSON is printed and otherwise ignored, leaving the fields as they were; details is
	 * replaced only when "word_destail" is a non-empty array.
	 */
	public void parseWordJson(String wordJson) {
		try {
			JSONObject jsonObj = new JSONObject(wordJson);
			wordGifUrl = jsonObj.optString("word_gifUrl");
			audioUrl = jsonObj.optString("word_audioUrl");
			JSONArray jsonArray = jsonObj.optJSONArray("word_destail");
			if (jsonArray != null && jsonArray.length() > 0) {
				details = new ArrayList<NameValuePair>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.optJSONObject(i);
					NameValuePair nv2 = new NameValuePair(jo.optString("title"), jo.optString("text"));
					details.add(nv2);
				}
			}
			String spell = jsonObj.optString("word_spell");
			wordSpell = spell;
			if (!TextUtils.isEmpty(spell)) {
				firstLetter = String.valueOf(spell.charAt(0));
				spellNote = extractBracketText(spell);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void bindWordSource(Question q) {
		this.sourceName = q.answer;
		this.sourceCount = q.score;
		this.sourceItems = q.spellScores;
	}

	/**
	 * 提取()中的内容
	 */
	private String extractBracketText(String text) {
		StringBuffer sb = new StringBuffer();
		// The lookbehind matches the text after each "(" up to the next ")", without the brackets.
		// All matches are joined, so "a(b)c(d)" gives "bd", and text with no brackets gives an
		// empty string.
		String regx = "(?<=\\()[^\\)]+";
		Pattern pat = Pattern.compile(regx);
		Matcher mat = pat.matcher(text);
		while (mat.find()) {
			String value = mat.group();
			sb.append(value);
		}
		return sb.toString();
	}

}
