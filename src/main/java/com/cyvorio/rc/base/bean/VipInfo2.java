/*
 * Parses a VIP offer response. After DataResponse reads the envelope, parse reads intro lines,
 * buyer count, countdown, purchase flag and the user's VIP info from "data". It then builds lists
 * of VipPackage, HeadPhotoItem and IntroduceDetail from three arrays. Reading happens in a fixed
 * order inside one try block, and a JSONException ends it, leaving every later field at its
 * default. Each list stays null when its array is missing or empty.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class VipInfo2 extends DataResponse {

	public String[] introduce;
	public int buyAdaptNum;//参与人数
	public int remainderTime;//倒计时
	public boolean haveBuyAdaptVip;//是否购买了Adapt
	public List<VipPackage> adaptVipPackages;//adapt品牌对应的Vip价格
	public String userName;
	public String headPhoto;
	public boolean isVip;//是否是vip

	public List<HeadPhotoItem> buyAdaptHeadPhotos;
	public List<IntroduceDetail> introduceDetails;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		try {
			// getJSONObject throws when "data" is missing or not an object, so nothing below is
			// read.
			JSONObject jsonData = jsonObject.getJSONObject("data");
			// Likewise, a missing "introduce" array throws and skips every field after it. An
			// empty array leaves introduce null, and the loop below then runs zero times.
			JSONArray jsonIntroduce = jsonData.getJSONArray("introduce");
			if (jsonIntroduce != null && jsonIntroduce.length() > 0) {
				// The array is sized to the JSON array, e.g. three lines fill introduce[0] to
				// introduce[2] in order.
				introduce = new String[jsonIntroduce.length()];
			}
			for (int i = 0; i < jsonIntroduce.length(); i ++) {
				introduce[i] = jsonIntroduce.optString(i);
			}

			buyAdaptNum = jsonData.optInt("buyAdaptNum");
			remainderTime = jsonData.optInt("remainderTime");
			// Unlike isVip below, which needs the integer 1, this flag goes through optBoolean and
			// is true only for a boolean true or the string "true".
			haveBuyAdaptVip = jsonData.optBoolean("haveBuyAdaptVip");

			JSONObject jsonUserVipInfo = jsonData.optJSONObject("userVipInfo");
			userName = jsonUserVipInfo.optString("userName");
			headPhoto = jsonUserVipInfo.optString("headPhoto");
			isVip = jsonUserVipInfo.optInt("isVip") == 1;

			JSONArray jsonAdaptVipPackages = jsonData.optJSONArray("adaptvipPackageList");
			if (jsonAdaptVipPackages != null && jsonAdaptVipPackages.length() >0 ) {
				adaptVipPackages = new ArrayList<>();
				for (int i = 0 ; i < jsonAdaptVipPackages.length() ; i ++) {
					VipPackage vipPackage = new VipPackage(jsonAdaptVipPackages.optJSONObject(i));
					adaptVipPackages.add(vipPackage);
				}
			}

			JSONArray jsonHeadPhotoArray = jsonData.optJSONArray("buyAdaptHeadPhoto");
			if (jsonHeadPhotoArray != null && jsonHeadPhotoArray.length() > 0) {
				buyAdaptHeadPhotos = new ArrayList<>();
				for (int i = 0 ; i < jsonHeadPhotoArray.length(); i ++) {
					HeadPhotoItem headPhotoItem = new HeadPhotoItem(jsonHeadPhotoArray.optJSONObject(i));
					buyAdaptHeadPhotos.add(headPhotoItem);
				}
			}

			JSONArray jsonIntroDetails = jsonData.optJSONArray("introduceDetail");
			if (jsonIntroDetails != null && jsonIntroDetails.length() > 0) {
				introduceDetails = new ArrayList<>();
				for (int i = 0 ; i < jsonIntroDetails.length() ; i ++) {
					IntroduceDetail introDetail = new IntroduceDetail(jsonIntroDetails.optJSONObject(i));
					introduceDetails.add(introDetail);
				}
			}


		} catch (JSONException e) { }
	}

	public static class HeadPhotoItem implements Serializable {
		public String pic;

		public HeadPhotoItem(JSONObject object) {
			pic = object.optString("pic");
		}
	}

	public static class IntroduceDetail implements Serializable {
		public String title;
		public String desc;
		public String pic;
		public String moreTitle;
		public String moreDesc;
		public String morePic;

		public IntroduceDetail(JSONObject object) {
			title = object.optString("title");
			desc = object.optString("desc");
			pic = object.optString("pic");
			// The "more" fields come from snake_case keys such as "more_title".
			moreTitle = object.optString("more_title");
			moreDesc = object.optString("more_desc");
			morePic = object.optString("more_pic");
		}
	}

	public static class VipPackage implements Serializable {
		public String productId;//商品id
		public String title;//标题
		public String subTitle; //副标题
		public String originPrice;//原价
		public String discountPrice;
		public String adTitle;
		public String adDesc;
		public String adUrl;
		public boolean isShow;
		/**
		 * Kept as the raw integer rather than a flag.
		 */
		public int isRecommend;//推广标签
		public String productDesc; //产品描述

		public boolean withDiscount;// 是否有优惠
		public String couponPrice;// 优惠后的价格
		public String vipPrice;// vip价格

		/**
		 * Keys mix snake_case and camelCase: ids, titles and prices use names like "product_id"
		 * and "vip_price", while the ad fields, "isShow", "withDiscount" and "couponPrice" are
		 * camelCase.
		 */
		public VipPackage(JSONObject jsonObject) {
			productId = jsonObject.optString("product_id");
			title = jsonObject.optString("title");
			subTitle = jsonObject.optString("sub_title");
			originPrice = jsonObject.optString("origin_price");
			discountPrice = jsonObject.optString("discount_price");
			productDesc = jsonObject.optString("product_desc");
			isRecommend = jsonObject.optInt("is_recommend");
			adTitle = jsonObject.optString("adTitle");
			adUrl = jsonObject.optString("adUrl");
			adDesc = jsonObject.optString("adDesc");

			isShow = jsonObject.optInt("isShow") == 1;
			withDiscount = jsonObject.optBoolean("withDiscount");
			couponPrice = jsonObject.optString("couponPrice");
			vipPrice = jsonObject.optString("vip_price");
		}
	}
}
