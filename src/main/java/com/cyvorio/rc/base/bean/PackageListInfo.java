/*
 * Parses a list of purchasable packages from a response whose "data" field is an array. The outer
 * parse creates one PackageItem per element and hands it the element. PackageItem.parse reads the
 * scalar fields and builds the optional productItems and friends lists from nested arrays. The
 * loop sits in a try block that prints and swallows any exception, so a failure partway leaves
 * items holding the entries added before it. Lists are only created for non-empty arrays, so
 * items, productItems and friends can all remain null.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListInfo extends DataResponse implements Serializable {

    public List<PackageItem> items;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try {
            // items stays null when "data" is missing, not an array, or empty.
            JSONArray jsonItems = json.optJSONArray("data");
            if (jsonItems != null && jsonItems.length() > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject item = jsonItems.optJSONObject(i);
                    PackageItem packageItem = new PackageItem();
                    packageItem.parse(item);
                    items.add(packageItem);
                }
            }
        } catch (Exception e) {
            // Printing is the only reaction. parse returns normally, and the caller cannot tell
            // whether entries were lost.
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class that also extends DataResponse. The enclosing parse creates it and
     * fills it through this class's own parse override.
     */
    public class PackageItem extends DataResponse implements Serializable {

        public String packageId;
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String packagePlot;
        public boolean productType;
        public String originPrice;
        public String couponPrice;
        public String vipPrice;
        public String percentOff;
        public String discountPrice;
        public String backgroundUrl;
        public String price;
        public boolean isBuy;
        public boolean withDiscount;
        public boolean isVip;
        public boolean isBatchPackage;//是否群组课
        public List<ProductItem> productItems;
        public List<FriendInfo> friends;
        public int studentNum;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            packageId = json.optString("packageId");
            productId = json.optString("productId");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            productDesc = json.optString("productDesc");
            packagePlot = json.optString("packagePlot");
            // productType, isBuy, isBatchPackage, isVip and withDiscount use optBoolean. Each is
            // true only for a JSON true or the string "true" in any letter case. It is false
            // otherwise, including when the key is missing.
            productType = json.optBoolean("productType");
            // All price fields are kept as the strings received, and optString turns a numeric
            // value into its text.
            originPrice = json.optString("originPrice");
            percentOff = json.optString("percentOff");
            discountPrice = json.optString("discountPrice");
            backgroundUrl = json.optString("backgroundUrl");
            isBuy = json.optBoolean("isBuy");
            isBatchPackage = json.optBoolean("isBatchPackage");
            isVip = json.optBoolean("isVip");
            withDiscount = json.optBoolean("withDiscount");
            couponPrice = json.optString("couponPrice");
            vipPrice = json.optString("vipPrice");
            price = json.optString("price");
            JSONArray array = json.optJSONArray("productItemList");
            if (array != null && array.length() > 0) {
                productItems = new ArrayList<>();
                JSONObject obj;
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    obj = array.optJSONObject(i);
                    ProductItem item = new ProductItem();
                    item.bgImgUrl = obj.optString("bgImgUrl");
                    item.productTitle = obj.optString("productTitle");
                    productItems.add(item);
                }
            }
            JSONArray friendsArray = json.optJSONArray("friends");
            if (friendsArray != null && friendsArray.length() > 0) {
                friends = new ArrayList<>();
                JSONObject obj;
                int size = friendsArray.length();
                for (int i = 0; i < size; i++) {
                    obj = friendsArray.optJSONObject(i);
                    FriendInfo item = new FriendInfo();
                    // The student id comes from the key "studentID" with capital letters. org.json
                    // keys are case-sensitive, so "studentId" would not match.
                    item.studentId = obj.optString("studentID");
                    item.userName = obj.optString("userName");
                    item.friendHeadPhoto = obj.optString("friendHeadPhoto");
                    friends.add(item);
                }
            }
            studentNum = json.optInt("studentNum");
        }
    }

    public class ProductItem implements Serializable {
        public String bgImgUrl;
        public String productTitle;
    }

    public class FriendInfo implements Serializable {
        public String userName;
        public String friendHeadPhoto;
        public String studentId;
    }
}
