/*
 * Classifies engine JSON messages into numeric kinds by the keys they carry, and tests whether a
 * string parses as a JSON object.
 */
package com.lanvatia.cube.util;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.JsonResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static List<String> parmCoreTypes = new ArrayList<String>();
	static {
		parmCoreTypes.add(CoreType.en_scne_exam.getType());
		parmCoreTypes.add(CoreType.en_prtl_exam.getType());
		parmCoreTypes.add(CoreType.en_oesy_exam.getType());
		parmCoreTypes.add(CoreType.en_q3a5_exam.getType());
		parmCoreTypes.add(CoreType.en_strn_exam.getType());
		parmCoreTypes.add(CoreType.en_pqan_exam.getType());
		parmCoreTypes.add(CoreType.en_pict_exam.getType());
	}

	/**
	 * 
	 * @Description 根据json的内容判断json的类型
	 * @param jsonResult
	 * @return json类型
	 */
	public static int evaluateJsonType(JsonResult jsonResult) {

		// Codes: 0 for null input or no match, 1 error, 2 vad_status, 3 sound_intensity, 4 a
		// result without details, 5 a final or detailed result. For example,
		// {"eof":0,"result":{"score":80}} gives 4.
		if (jsonResult != null) {

			try {

				JSONObject jsonObject = new JSONObject(
						jsonResult.getJsonText());

				boolean hasResult = jsonObject.has("result");
				// eof is checked before errId, so a message with both follows the eof branch. An
				// eof other than 1 with no result falls through to 0.
				if (jsonObject.has("eof")) {

					boolean isEOF = (jsonObject.getInt("eof") == 1) ? true
							: false;
					if (isEOF) {

						if (jsonObject.has("error"))
							return 1;
						else
							return 5;

					} else if (hasResult) {

						JSONObject resultJson = jsonObject
								.getJSONObject("result");
						// 返回帧结果
						if ((resultJson).has("details"))
							return 5;
						else
							return 4;

					}

				} else if (jsonObject.has("errId"))
					return 1;
				else {

					boolean hasVadStatus = jsonObject.has("vad_status");
					boolean hasSoundIntensity = jsonObject
							.has("sound_intensity");
					if (hasVadStatus)
						return 2;
					else if (hasSoundIntensity)
						return 3;

				}

			} catch (Exception e) {

				// Any exception, including a non-numeric eof or a non-object result, replaces the
				// caller's text with an object holding "error" and "errorid", and the message
				// counts as an error.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("error", "result not json");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					jsonObject.put("errorid", "60016");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				jsonResult.setJsonText(jsonObject.toString());
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 
	 * @Description 判断是否是jsonobject
	 * @param detailedResult
	 * @return true为是
	 */
	public static boolean isJsonObject(String detailedResult) {
		// Only JSONException means not an object; the weak reference and the printed line do not
		// affect the result.
		boolean isJsonObject = false;
		try {
			WeakReference<JSONObject> jsonObject = new WeakReference<JSONObject>(
					new JSONObject(detailedResult));
			System.out.println("ref->" + jsonObject);
			isJsonObject = true;
		} catch (JSONException e) {
		}
		return isJsonObject;
	}
}
