package com.cyvorio.rc.base.bean;

import com.solsabex.framework.data.DataResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Books to read, with their sections.
 */
public class ReadBookInfo extends DataResponse implements Serializable {
    public List<ReadBookItem> books;

    public static class ReadBookItem implements Serializable {
        public String bookId;
        public String title;
        public String resourceUrl;
        public List<String> sections;

        public ReadBookItem() {
        }

        public ReadBookItem(JSONObject json) {
            bookId = json.optString("bookId");
            title = json.optString("title");
            resourceUrl = json.optString("resourceUrl");
            JSONArray sectionsArray = json.optJSONArray("sections");
            sections = new ArrayList<String>();
            if (sectionsArray != null) {
                for (int i = 0; i < sectionsArray.length(); i++) {
                    sections.add(sectionsArray.optString(i));
                }
            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray booksArray = data.optJSONArray("books");
        books = new ArrayList<ReadBookItem>();
        if (booksArray != null) {
            for (int i = 0; i < booksArray.length(); i++) {
                JSONObject item = booksArray.optJSONObject(i);
                if (item != null) {
                    books.add(new ReadBookItem(item));
                }
            }
        }
    }
}
