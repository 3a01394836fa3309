/*
 * Parses a product page. The base parse runs on the whole response, then "data" supplies one
 * banner and a "products" array. BannerInfo and ProductItem each extend DataResponse and run the
 * base parse on their own fragment before reading fields. Both are inner classes, so each instance
 * is tied to an enclosing ProductPage. banner and products are replaced on every parse, so a
 * reparse never mixes old and new entries.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.base.database.model.UserItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPage extends DataResponse implements Serializable {

    public BannerInfo banner;
    public List<ProductItem> products;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Both are created before "data" is read, so they are non-null whenever parse gets past
        // this point.
        banner = new BannerInfo();
        products = new ArrayList<ProductItem>();
        JSONObject data = jsonObject.optJSONObject("data");
        banner.parse(data.optJSONObject("banner"));
        JSONArray array = data.optJSONArray("products");
        // An empty or absent "products" array leaves products as an empty list, not null.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                ProductItem productItem = new ProductItem();
                productItem.parse(array.optJSONObject(i));
                products.add(productItem);
            }
        }
    }

    public class BannerInfo extends DataResponse implements Serializable {

        public String aboutVideo;
        public int studentNum;
        public String discountPrice;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            aboutVideo = jsonObject.optString("aboutVideo");
            studentNum = jsonObject.optInt("studentNum");
            discountPrice = jsonObject.optString("discountPrice");
        }
    }

    public class ProductItem extends DataResponse implements Serializable {

        public String productId;
        public String title;
        public String subTitle;
        public String productType;
        public String originPrice;
        public String percentOff;
        public String discountPrice;
        public String backgroundUrl;
        public String productDesc;
        public ArrayList<String> mapIds;
        public ArrayList<UserItem> friends;
        public boolean bought;
        public String tag;
        public int studentNum;
        public String adImage;
        public String adTitle;
        public String adDesc;
        public String adUrl;
        public boolean shown;
        public boolean vip;
        public boolean withDiscount;
        public String couponPrice;
        public String vipPrice;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            productId = jsonObject.optString("productID");
            title = jsonObject.optString("title");
            subTitle = jsonObject.optString("subTitle");
            productType = jsonObject.optString("productType");
            originPrice = jsonObject.optString("originPrice");
            percentOff = jsonObject.optString("percentOff");
            discountPrice = jsonObject.optString("discountPrice");
            backgroundUrl = jsonObject.optString("backgroundUrl");
            // isBuy, isVip and withDiscount go through optBoolean, which accepts a JSON boolean or
            // its text and gives false for numbers, whereas isShow below is compared as an
            // integer.
            bought = jsonObject.optBoolean("isBuy");
            productDesc = jsonObject.optString("productDesc");
            tag = jsonObject.optString("tag");
            adTitle = jsonObject.optString("adTitle");
            adUrl = jsonObject.optString("adUrl");
            adDesc = jsonObject.optString("adDesc");
            // Only a value that reads as the integer 1 sets shown.
            shown = jsonObject.optInt("isShow") == 1 ? true : false;
            vip = jsonObject.optBoolean("isVip");
            withDiscount = jsonObject.optBoolean("withDiscount");
            couponPrice = jsonObject.optString("couponPrice");
            vipPrice = jsonObject.optString("vipPrice");

            // Each element of "productItems" contributes its "mapID" string, so mapIds keeps that
            // array's order and length.
            JSONArray productItems = jsonObject.optJSONArray("productItems");
            mapIds = new ArrayList<String>();
            for (int i = 0; i < productItems.length(); i++) {
                mapIds.add(productItems.optJSONObject(i).optString("mapID"));
            }
            // Friends carry only name, head photo and student id; every other UserItem field keeps
            // UserItem's own default.
            friends = new ArrayList<UserItem>();
            JSONArray jsonArray = jsonObject.optJSONArray("friends");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // Non-object entries are skipped, so friends can be shorter than the JSON
                    // array.
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        UserItem userItem = new UserItem();
                        userItem.userName = object.optString("userName");
                        userItem.headPhoto = object.optString("headPhoto");
                        userItem.studentId = object.optString("studentID");
                        friends.add(userItem);
                    }
                }
            }
            studentNum = jsonObject.optInt("studentNum");
        }
    }
}
