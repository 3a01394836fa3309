/*
 * Parses a VIP purchase page: a header picture, VIP flags, the remaining days, a product list and
 * description blocks whose positions mark character ranges. Nothing is read unless isAvailable()
 * returns true, and each list stays null unless its array has enough elements. Description text
 * turns literal backslash-n pairs into real line breaks, and each position string becomes a start
 * index and an end index.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class VipProductInfo extends DataResponse {

    public String headerPic;
    public boolean vip;
    public List<DescItem> descList;

    public String availableDay;
    public List<ProductItem> productList;

    public boolean abilityVip;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        if (isAvailable()) {
            JSONObject data = jsonObj.optJSONObject("data");
            if (data.has("header")) {
                JSONObject header = data.optJSONObject("header");
                if (header != null) {
                    headerPic = header.optString("pic");
                }
            }
            abilityVip = data.optInt("isAbilityVip") == 1;
            vip = data.optInt("isVip") == 1;
            // availableDay is kept as the string sent.
            availableDay = data.optString("availableDay");

            JSONArray list = data.optJSONArray("list");
            // productList stays null when "list" is missing or empty.
            if (list != null && list.length() > 0) {
                productList = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject listObj = list.optJSONObject(i);
                    ProductItem p = new ProductItem();
                    p.productId = listObj.optString("productId");
                    p.price = listObj.optString("price");
                    p.vipPrice = listObj.optString("vipPrice");
                    p.title = listObj.optString("title");
                    p.subTitle = listObj.optString("subTitle");
                    p.productDesc = listObj.optString("productDesc");
                    p.discounted = listObj.optInt("withDiscount") == 1;
                    p.couponPrice = listObj.optString("couponPrice");
                    // An empty or missing title is replaced with a fixed placeholder text, so
                    // every product has a title to show.
                    if (TextUtils.isEmpty(p.title)) {
                        p.title = "描述出错了";
                    }
                    productList.add(p);
                }
            }

            JSONArray infoList = data.optJSONArray("desc");
            // descList is built only when there are more than two entries; with zero, one or two
            // it stays null.
            if (infoList != null && infoList.length() > 2) {

                descList = new ArrayList<>();
                for (int i = 0; i < infoList.length(); i++) {
                    JSONObject infoObj = infoList.optJSONObject(i);
                    DescItem item = new DescItem();
                    // The two characters backslash and n become a newline, so "Line1\nLine2" as
                    // sent by the server is split into two lines.
                    item.title = infoObj.optString("title").replace("\\n", "\n");
                    item.desc = infoObj.optString("desc").replace("\\n", "\n");
                    item.pic = infoObj.optString("pic");

                    if (infoObj.has("positions")) {
                        JSONArray positions = infoObj.optJSONArray("positions");
                        if (positions != null && positions.length() > 0) {
                            item.positions = new ArrayList<>();
                            for (int j = 0; j < positions.length(); j++) {
                                // A position such as "{3, 5}" becomes "3,5" once braces and spaces
                                // are stripped. That gives start 3 and end 3 + 5 = 8, so the
                                // second number is a length.
                                String s = positions.optString(j).replace("{", "").replace("}", "").replace(" ", "");
                                String[] ss = s.split(",");
                                // A value with fewer than two parts ends the whole loop, so later
                                // positions in the same array are not read. A non-numeric part
                                // makes Integer.parseInt throw NumberFormatException out of parse.
                                if (ss.length <= 1) {
                                    break;
                                }

                                PositionRange range = new PositionRange();
                                range.start = Integer.parseInt(ss[0]);
                                range.end = Integer.parseInt(ss[0]) + Integer.parseInt(ss[1]);
                                item.positions.add(range);
                            }
                        }
                    }

                    descList.add(item);
                }
            }
        }
    }

    public static class DescItem {
        public String title;
        public String desc;
        public String pic;
        public List<PositionRange> positions;
    }

    public static class PositionRange {
        public int start;
        public int end;

        public PositionRange() {
        }

        /**
         * This constructor takes the end index directly, not a length.
         */
        public PositionRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public static class ProductItem {
        public String productId;
        public String price;
        public String vipPrice;
        public String title;
        public String subTitle;
        public String productDesc;
        public String couponPrice;
        public boolean discounted;
    }
}
