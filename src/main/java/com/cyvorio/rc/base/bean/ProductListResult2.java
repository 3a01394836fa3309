/*
 * Parses the "data" array into a Product array, one slot per entry, and each Product parses its
 * own entry. An entry holds ids, titles, prices as strings, flags, a text description whose items
 * are also joined into one string, a list of friends and ad fields. Product, ProductTextDesc and
 * FriendInfo are inner classes, not static ones, so each instance keeps a reference to its
 * enclosing ProductListResult2 and must be created through one. Any exception while parsing is
 * printed and swallowed.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListResult2 extends DataResponse implements Serializable {
    public Product [] products;

    @Override
    public void parse(JSONObject json){
        super.parse(json);
        try {
            JSONArray data = json.optJSONArray("data");
            // products stays null when "data" is missing or empty. Otherwise it has exactly as
            // many slots as the array has entries.
            if(data!=null && data.length()>0){
                products = new Product[data.length()];
                for (int i = 0;i<data.length();i++) {
                    Product mProduct = new Product();
                    // If a Product parse throws, the catch below ends the loop. Slots from that
                    // entry on stay null, so products may be only partly filled.
                    mProduct.parse(data.optJSONObject(i));
                    products[i] = mProduct;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extends DataResponse, so the base parse also runs on each product entry.
     */
    public class Product extends DataResponse implements Serializable {

        public String productId;
        public String title;
        public String subTitle;
        public String productType;
        public String originPrice;
        public String percentOff;
        public String discountPrice;
        public String backgroundUrl;
        public boolean isBuy;
        public List<FriendInfo> friends;
        public int studentNum;
        public ProductTextDesc textDesc;
        public String mapId;
        public String adUrl;
        public String adDesc;
        public String adTitle;
        public boolean isShow;
        public String aboutVideo;
        public boolean isVip;
        public boolean withDiscount;
        public String couponPrice;
        public String vipPrice;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            productId = json.optString("productID");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            productType = json.optString("productType");
            originPrice = json.optString("originPrice");
            percentOff = json.optString("percentOff");
            discountPrice = json.optString("discountPrice");
            backgroundUrl = json.optString("backgroundUrl");
            // optBoolean gives true only for a boolean true or the string "true" in any case. The
            // same holds for isVip and withDiscount.
            isBuy = json.optBoolean("isBuy");
            mapId = json.optString("mapID");
            aboutVideo = json.optString("aboutVideo");
            isVip = json.optBoolean("isVip");
            withDiscount = json.optBoolean("withDiscount");
            couponPrice = json.optString("couponPrice");
            vipPrice = json.optString("vipPrice");

            // A missing "textDesc" or "itemsDesc" is replaced by an empty object or array, so the
            // reads below never meet null. textDesc is always set, with an empty items list when
            // there are no items.
            JSONObject jTextDesc = json.optJSONObject("textDesc") != null ? json.optJSONObject("textDesc") : new JSONObject();
            textDesc = new ProductTextDesc();
            textDesc.desc = jTextDesc.optString("desc");
            JSONArray jTextItemsDesc = jTextDesc.optJSONArray("itemsDesc") != null ? jTextDesc.optJSONArray("itemsDesc") : new JSONArray();
            StringBuilder sb = new StringBuilder("");
            // Each item is added to items and appended to joinedText in array order.
            for (int i = 0; i < jTextItemsDesc.length(); i++) {
                textDesc.items.add(jTextItemsDesc.optString(i));
                sb.append(jTextItemsDesc.optString(i));
                if (i < jTextItemsDesc.length() - 1) {
                    sb.append("");
                }
            }
            textDesc.joinedText = sb.toString();

            JSONArray jFriends = json.optJSONArray("friends");
            friends = new ArrayList<>();
            if (jFriends != null && jFriends.length() > 0) {
                for (int i = 0; i < jFriends.length(); i++) {
                    // Each friend is built from the studentID, userName and headPhoto of its
                    // entry. friends is always a list, empty when "friends" is missing.
                    FriendInfo friendInfo = new FriendInfo(jFriends.optJSONObject(i).optString("studentID"), jFriends.optJSONObject(i).optString("userName"), jFriends.optJSONObject(i).optString("headPhoto"));
                    friends.add(friendInfo);
                }
            }
            studentNum = json.optInt("studentNum");
            adTitle = json.optString("adTitle");
            adUrl = json.optString("adUrl");
            adDesc = json.optString("adDesc");
            // isShow is true only when "isShow" reads as 1.
            isShow = json.optInt("isShow")==1?true:false;
        }
    }

    /**
     * The description text of a product, its separate item lines and the items joined in order.
     */
    public class ProductTextDesc implements Serializable {
        public String desc;
        public List<String> items = new ArrayList<>();
        public String joinedText;
    }

    /**
     * A friend shown with a product: student id, name and head photo.
     */
    public class FriendInfo implements Serializable {
        public String studentId;
        public String userName;
        public String headPhoto;

        public FriendInfo(String studentId, String userName, String headPhoto) {
            this.studentId = studentId;
            this.userName = userName;
            this.headPhoto = headPhoto;
        }
    }
}
