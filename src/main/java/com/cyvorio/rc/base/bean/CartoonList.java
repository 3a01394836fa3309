/*
 * Reads a cartoon listing from the "data" object: the poster, card totals, the coins each card
 * costs and a list of Cartoon episodes. parse fills these only when "data" is an object, so
 * without one every field, including cartoons, keeps its previous or default value. Each Cartoon
 * copies its fields from one array element and exposes isBought for the purchase flag.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class CartoonList extends DataResponse {
    public String poster;
    public int cardCount;
    public int over;
    public int coinsPerCard;
    public List<Cartoon> cartoons;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);

        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
            poster = dataObj.optString("poster");
            cardCount = dataObj.optInt("cardCount");
            // over keeps the raw "isOver" integer rather than a boolean.
            over = dataObj.optInt("isOver");
            // Falls back to 20 when the key is missing or not numeric. For example, a response
            // with no "coinsPerCard" gives coinsPerCard = 20.
            coinsPerCard = dataObj.optInt("coinsPerCard", 20);

            // The list is recreated here, so it is empty rather than null when "cartoonList" is
            // absent. Non-object elements are skipped.
            cartoons = new ArrayList<Cartoon>();
            JSONArray array = dataObj.optJSONArray("cartoonList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject != null) {
                        cartoons.add(new Cartoon(jsonObject));
                    }
                }
            }
        }
    }

    public static class Cartoon extends SimpleRecycleView.ListItem implements Serializable {
        public String title;
        public String episode;
        public String episodeName;
        public int pictureCount;
        public String cover;
        public int bought;
        public int priceCard;
        public String cartoonId;
        public String investigateUrl;
        public String filePath;

        public Cartoon(JSONObject jsonObject) {
            cartoonId = jsonObject.optString("cartoonId");
            title = jsonObject.optString("title");
            episode = jsonObject.optString("episode");
            episodeName = jsonObject.optString("episodeName");
            pictureCount = jsonObject.optInt("pictureCount");
            cover = jsonObject.optString("cover");
            bought = jsonObject.optInt("bought");
            priceCard = jsonObject.optInt("priceCard");
            filePath = jsonObject.optString("filePath");
            investigateUrl = jsonObject.optString("investigateUrl");
        }

        /**
         * Only bought == 1 counts as bought. Any other value, including 0 from a missing key, does
         * not.
         */
        public boolean isBought() {
            return bought == 1;
        }
    }
}
