/*
 * Parses the "data" object of a help-center response into tabs from "q_tags", each with its own
 * question list, and a hot-problem list from "q_hots"."q_list". Array entries that are not JSON
 * objects are skipped. HotProblemItem is Parcelable and writes title, content and picture URLs in
 * the same order its parcel constructor reads them.
 */
package com.cyvorio.rc.modules.cscenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsCenterInfo extends DataResponse {

    /**
     * Both lists start empty, so the getters never return null, and parse appends to them without
     * clearing.
     */
    private List<Tab> tabs = new ArrayList<>();
    private ArrayList<HotProblemItem> hotItems = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without "data", both lists stay empty.
        if(jsonObject.has("data")){
            try{
                // getJSONObject throws when "data" is not an object; the catch below prints the
                // error and leaves both lists empty.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                if(jsonData != null){
                    if(jsonData.has("q_tags")){
                        JSONArray tabJsonArr = jsonData.optJSONArray("q_tags");
                        if(tabJsonArr != null && tabJsonArr.length() > 0){
                            for(int i=0;i<tabJsonArr.length();i++){
                                JSONObject object = tabJsonArr.optJSONObject(i);
                                if(object != null){
                                    Tab tab = new Tab(object);
                                    tabs.add(tab);
                                }
                            }
                        }
                    }
                    if(jsonData.has("q_hots")){
                        JSONObject jsonHots = jsonData.optJSONObject("q_hots");
                        // jsonHots is null when "q_hots" is not an object; the hot list is then
                        // skipped.
                        JSONArray hotProblems = jsonHots != null ? jsonHots.optJSONArray("q_list") : null;
                        if(hotProblems != null && hotProblems.length() > 0){
                            for(int i=0;i<hotProblems.length();i++){
                                JSONObject itemJson = hotProblems.optJSONObject(i);
                                if(itemJson != null){
                                    HotProblemItem item = new HotProblemItem(itemJson);
                                    hotItems.add(item);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Tab> getTabs(){
        return tabs;
    }

    public ArrayList<HotProblemItem> getHotItems(){
        return hotItems;
    }

    public static class HotProblemItem implements Parcelable{
        private String title;
        private String content;
        private ArrayList<String> picUrls = new ArrayList<String>();

        /**
         * Read order must match writeToParcel: title, content, then the URL list.
         */
        protected HotProblemItem(Parcel in) {
            title = in.readString();
            content = in.readString();
            in.readList(picUrls,ClassLoader.getSystemClassLoader());
        }

        public HotProblemItem(JSONObject jsonObject){
            // A null object leaves title and content null and picUrls empty.
            if(jsonObject != null){
                this.title = jsonObject.optString("title");
                this.content = jsonObject.optString("content");
                JSONArray jsonArray = jsonObject.optJSONArray("picUrl");
                if(jsonArray != null){
                    // Any exception while reading URLs stops collecting but keeps the URLs already
                    // added.
                    try{
                        if(jsonArray.length() > 0){
                            for(int i=0;i<jsonArray.length();i++){
                                picUrls.add(jsonArray.getString(i));
                            }
                        }
                    }catch (Throwable throwable){
                    }
                }
            }
        }

        public String getContent() {
            return content;
        }

        public ArrayList<String> getPicUrls() {
            return picUrls;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            // The list is written last, matching the read in the parcel constructor.
            dest.writeList(picUrls);
        }

        public static final Creator<HotProblemItem> CREATOR = new Creator<HotProblemItem>() {
            @Override
            public HotProblemItem createFromParcel(Parcel in) {
                return new HotProblemItem(in);
            }

            @Override
            public HotProblemItem[] newArray(int size) {
                return new HotProblemItem[size];
            }
        };
    }

    /**
     * Tab name comes from "q_tab"; questions stays null when "q_list" is missing or empty, so
     * callers of getQuestions must handle null.
     */
    public class Tab{
        public String name;
        public String icon;
        public ArrayList<HotProblemItem> questions;

        public Tab(JSONObject jsonObject){
            if(jsonObject != null){
                this.name = jsonObject.optString("q_tab");
                this.icon = jsonObject.optString("icon");
                JSONArray jsonArr = jsonObject.optJSONArray("q_list");
                if(jsonArr != null && jsonArr.length() > 0){
                    questions = new ArrayList<HotProblemItem>();
                    for(int i=0;i<jsonArr.length();i++){
                        JSONObject questionj = jsonArr.optJSONObject(i);
                        if(questionj != null){
                            HotProblemItem item = new HotProblemItem(questionj);
                            questions.add(item);
                        }
                    }
                }
            }
        }

        public String getName(){
            return name;
        }

        public String getIcon(){
            return icon;
        }

        public ArrayList<HotProblemItem> getQuestions(){
            return questions;
        }
    }
}
