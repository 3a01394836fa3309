/*
 * Parses a product catalogue. A showBook flag comes from "data", VIP and discount flags come from
 * the top level, and a list of product items comes from data.list. Each item pairs one package
 * ProductInfo with an optional list of single products, which share the same field layout through
 * SingleProduct.
 */
package com.cyvorio.rc.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListResult extends DataResponse {

    public boolean showBook;
    public boolean isVip;
    public boolean withDiscount;
    public List<ProductItem> products;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // The "data" object is required, since showBook and the list both read it without a null
        // check.
        JSONObject data = json.optJSONObject("data");
        showBook = data.optInt("showBook") == 1;
        // These two flags come from the top level, not from "data". optBoolean gives false for a
        // missing key and accepts true or the text "true", while a numeric 1 reads as false.
        isVip = json.optBoolean("isVip");
        withDiscount = json.optBoolean("withDiscount");
        JSONArray list = json.optJSONObject("data").optJSONArray("list");
        // products stays null when data has no "list", and non-object slots are skipped.
        if (list != null) {
            products = new ArrayList<ProductItem>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject productObj = list.optJSONObject(i);
                if (productObj != null) {
                    products.add(new ProductItem(productObj));
                }
            }
        }
    }

    public static class ProductItem {

        public ProductInfo packageProduct;
        public List<SingleProduct> singleProducts;

        public ProductItem(JSONObject object) {
            JSONObject packageObj = object.optJSONObject("packageProduct");
            // packageProduct is always built; a missing "packageProduct" yields an empty
            // ProductInfo.
            packageProduct = new ProductInfo(packageObj != null ? packageObj : new JSONObject());

            // singleProducts stays null when "singleProduct" is absent, so callers must check for
            // null before iterating. Each slot must be an object.
            JSONArray array = object.optJSONArray("singleProduct");
            if (array != null) {
                singleProducts = new ArrayList<SingleProduct>();
                for (int i = 0; i < array.length(); i++) {
                    SingleProduct singleProduct = new SingleProduct(array.optJSONObject(i));
                    singleProducts.add(singleProduct);
                }
            }
        }

        public static class SingleProduct extends ProductInfo {

            public SingleProduct(JSONObject object) {
                super(object);
            }
        }

        public static class ProductInfo {

            public String title;
            public String subTitle;
            public String productDesc;
            public int productId;
            public String price;
            public String backgroundUrl;
            public String adTitle;
            public String adUrl;
            public String adDesc;

            public boolean isShow;
            public int isBuy;//是否购买

            public boolean isVip;
            public boolean withDiscount;
            public String discountPrice;
            public String couponPrice;
            public String vipPrice;

            public ProductInfo(JSONObject object) {
                title = object.optString("title");
                subTitle = object.optString("subTitle");
                productDesc = object.optString("productDesc");
                productId = object.optInt("productId");
                price = object.optString("price");
                backgroundUrl = object.optString("backgroundUrl");
                adTitle = object.optString("adTitle");
                adUrl = object.optString("adUrl");
                adDesc = object.optString("adDesc");

                // isShow and isBuy arrive as integers: isShow becomes true only for 1, while isBuy
                // keeps the raw number.
                isShow = object.optInt("isShow") == 1;
                isBuy = object.optInt("isBuy");

                // These per-product flags use optBoolean, unlike isShow, and the prices are kept
                // as the strings sent.
                isVip = object.optBoolean("isVip");
                withDiscount = object.optBoolean("withDiscount");
                discountPrice = object.optString("discountPrice");
                couponPrice = object.optString("couponPrice");
                vipPrice = object.optString("vipPrice");
            }
        }
    }
}
