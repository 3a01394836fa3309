package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map packages that can be bought.
 */
public class ProductPackageList extends DataResponse implements Serializable {
    public List<ProductPackage> packages;

    public static class ProductPackage implements Serializable {
        public String title;
        public String subTitle;
        public String summary;
        public String detailDesc;
        public String backgroundUrl;
        public String originPrice;
        public String couponPrice;
        public String vipPrice;
        public boolean withDiscount;
        public boolean isPackage;
        public boolean isBuy;
        public int studentNum;
        public List<Friend> friends;
        public List<PackageMap> maps;

        public ProductPackage() {
        }

        public ProductPackage(JSONObject json) {
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            summary = json.optString("summary");
            detailDesc = json.optString("detailDesc");
            backgroundUrl = json.optString("backgroundUrl");
            originPrice = json.optString("originPrice");
            couponPrice = json.optString("couponPrice");
            vipPrice = json.optString("vipPrice");
            withDiscount = json.optBoolean("withDiscount");
            isPackage = json.optBoolean("isPackage");
            isBuy = json.optBoolean("isBuy");
            studentNum = json.optInt("studentNum");
            JSONArray friendsArray = json.optJSONArray("friends");
            friends = new ArrayList<Friend>();
            if (friendsArray != null) {
                for (int i = 0; i < friendsArray.length(); i++) {
                    JSONObject item = friendsArray.optJSONObject(i);
                    if (item != null) {
                        friends.add(new Friend(item));
                    }
                }
            }
            JSONArray mapsArray = json.optJSONArray("maps");
            maps = new ArrayList<PackageMap>();
            if (mapsArray != null) {
                for (int i = 0; i < mapsArray.length(); i++) {
                    JSONObject item = mapsArray.optJSONObject(i);
                    if (item != null) {
                        maps.add(new PackageMap(item));
                    }
                }
            }
        }
    }

    public static class Friend implements Serializable {
        public String imageUrl;

        public Friend() {
        }

        public Friend(JSONObject json) {
            imageUrl = json.optString("imageUrl");
        }
    }

    public static class PackageMap implements Serializable {
        public String name;
        public String imageUrl;

        public PackageMap() {
        }

        public PackageMap(JSONObject json) {
            name = json.optString("name");
            imageUrl = json.optString("imageUrl");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray packagesArray = data.optJSONArray("packages");
        packages = new ArrayList<ProductPackage>();
        if (packagesArray != null) {
            for (int i = 0; i < packagesArray.length(); i++) {
                JSONObject item = packagesArray.optJSONObject(i);
                if (item != null) {
                    packages.add(new ProductPackage(item));
                }
            }
        }
    }
}
