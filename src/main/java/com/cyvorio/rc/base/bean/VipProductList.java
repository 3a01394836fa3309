/*
 * Parses VIP status and products from "data": the remaining time as a string, an isVip flag, and a
 * "list" array mapped one-to-one, in order, into VipProduct objects.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipProductList extends DataResponse implements Serializable {

	public String remainTime;
	public boolean isVip;
	public List<VipProduct> products;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject data = jsonObject.optJSONObject("data");
		remainTime = data.optString("remainTime");
		isVip = data.optBoolean("isVip");
		JSONArray jsonArray = data.optJSONArray("list");
		// products is a fresh list on every parse and stays empty when "list" is missing.
		products = new ArrayList<VipProduct>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				VipProduct product = new VipProduct(jsonArray.optJSONObject(i));
				products.add(product);
			}
		}
	}

	public static class VipProduct implements Serializable {

		public String productId;    // 产品id
		public String title;
		public String subTitle;
		public String desc;
		public String price;
		public String vipPrice;
		public boolean discounted;
		public String couponPrice;
		public int flag;

		public VipProduct(JSONObject jsonObject) {
			productId = jsonObject.optString("productId");
			title = jsonObject.optString("title");
			subTitle = jsonObject.optString("subTitle");
			desc = jsonObject.optString("desc");
			price = jsonObject.optString("price");
			vipPrice = jsonObject.optString("vipPrice");
			// Here withDiscount counts as set only for the integer 1, unlike
			// ProductPage.ProductItem, which reads the same key with optBoolean.
			discounted = jsonObject.optInt("withDiscount") == 1;
			couponPrice = jsonObject.optString("couponPrice");
			flag = jsonObject.optInt("flag");
		}
	}

}
