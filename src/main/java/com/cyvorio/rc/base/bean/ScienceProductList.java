/*
 * Parses a list of products. PackageListInfo reads the response first, then this class treats
 * "data" as an array and parses each element into a ScienceProduct. Each ScienceProduct runs the
 * DataResponse parse on its own element, then reads titles, prices as strings, flags, and optional
 * lists of ProductItem and Friend. ProductItem, Friend and ScienceProduct are non-static inner
 * classes, so each instance keeps a reference to the enclosing object that created it.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class ScienceProductList extends PackageListInfo implements Serializable {

    public List<ScienceProduct> packages;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        try {
            // packages stays null when "data" is not an array or is empty.
            JSONArray productArray = jsonObject.optJSONArray("data");
            if (productArray != null && productArray.length() > 0) {
                packages = new ArrayList<>();
                for (int i = 0; i < productArray.length(); i ++) {
                    ScienceProduct product = new ScienceProduct();
                    product.parse(productArray.optJSONObject(i));
                    packages.add(product);
                }
            }
        } catch (Exception e) {
            // Printed and ignored: an exception from any element stops the loop, and products
            // already added stay in packages.
            e.printStackTrace();
        }
    }

    /**
     * Holds one title and background image from "productItemList"; it does no parsing of its own.
     */
    public class ProductItem implements Serializable {
        public String productTitle;
        public String bgImgUrl;
    }

    public class Friend implements Serializable {
        public String studentId;
        public String userName;
        public String friendHeadPhoto;
    }


    public class ScienceProduct extends DataResponse implements Serializable {
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String packagePlot;
        public boolean hasProductType;
        public String originPrice;
        public String price;
        public String percentOff;
        public String discountPrice;
        public String backgroundUrl;
        public boolean isBuy;
        public boolean isBatchPackage;

        public boolean withDiscount;// 是否有优惠
        public String couponPrice;// 优惠后的价格
        public String vipPrice;// vip价格
        public boolean isVip;

        public List<ProductItem> productItems;
        public List<Friend> friends;

        public int studentNum;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);

            productId = jsonObject.optString("productId");
            title = jsonObject.optString("title");
            subTitle = jsonObject.optString("subTitle");
            productDesc = jsonObject.optString("productDesc");
            packagePlot = jsonObject.optString("packagePlot");
            // Flags here use > 0, so any positive value is true, while 0, negatives or a missing
            // key are false.
            hasProductType = jsonObject.optInt("productType") > 0;
            originPrice = jsonObject.optString("originPrice");
            percentOff = jsonObject.optString("percentOff");
            discountPrice = jsonObject.optString("discountPrice");
            backgroundUrl = jsonObject.optString("backgroundUrl");
            isBuy = jsonObject.optInt("isBuy") > 0;
            isBatchPackage = jsonObject.optInt("isBatchPackage") > 0;
            isVip = jsonObject.optInt("isVip") > 0;
            // optBoolean gives true only for a boolean true or the string "true", so an integer 1
            // here reads as false.
            withDiscount = jsonObject.optBoolean("withDiscount");
            couponPrice = jsonObject.optString("couponPrice");
            vipPrice = jsonObject.optString("vipPrice");
            price = jsonObject.optString("price");

            // productItems stays null when the array is missing or empty; the same holds for
            // friends below.
            JSONArray productItemArray = jsonObject.optJSONArray("productItemList");
            if (productItemArray != null && productItemArray.length() > 0) {
                productItems = new ArrayList<>();
                for (int i = 0 ; i < productItemArray.length() ; i ++) {
                    JSONObject object =  productItemArray.optJSONObject(i);
                    ProductItem productItem = new ProductItem();
                    productItem.bgImgUrl = object.optString("bgImgUrl");
                    productItem.productTitle = object.optString("productTitle");
                    productItems.add(productItem);
                }
            }

            // Friend ids come from the "studentID" key.
            JSONArray friendArray = jsonObject.optJSONArray("friends");
            if (friendArray != null && friendArray.length() > 0) {
                friends = new ArrayList<>();
                for (int i = 0 ; i < friendArray.length() ; i ++) {
                    JSONObject object =  friendArray.optJSONObject(i);
                    Friend friend = new Friend();
                    friend.studentId = object.optString("studentID");
                    friend.userName = object.optString("userName");
                    friend.friendHeadPhoto = object.optString("friendHeadPhoto");
                    friends.add(friend);
                }
            }

            studentNum = jsonObject.optInt("studentNum");
        }
    }
}
