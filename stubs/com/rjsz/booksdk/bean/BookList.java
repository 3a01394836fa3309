// Stand-in for the textbook reader SDK's catalogue bean: grades, their terms, and the books of each term.
package com.rjsz.booksdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookList implements Serializable {
    public List<BookGrade> booklist = new ArrayList<>();

    public static BookList parse(JSONObject json) {
        BookList list = new BookList();
        JSONArray grades = json.optJSONArray("booklist");
        for (int i = 0; grades != null && i < grades.length(); i++) {
            JSONObject g = grades.optJSONObject(i);
            BookGrade grade = new BookGrade();
            grade.gradename = g.optString("gradename");
            JSONArray sections = g.optJSONArray("grade");
            for (int j = 0; sections != null && j < sections.length(); j++) {
                JSONObject s = sections.optJSONObject(j);
                BookGradeSection section = new BookGradeSection();
                section.sectionname = s.optString("sectionname");
                JSONArray books = s.optJSONArray("section");
                for (int k = 0; books != null && k < books.length(); k++) {
                    JSONObject b = books.optJSONObject(k);
                    Item item = new Item();
                    item.bookid = b.optString("bookid");
                    item.bookname = b.optString("bookname");
                    section.section.add(item);
                }
                grade.grade.add(section);
            }
            list.booklist.add(grade);
        }
        return list;
    }

    public static class BookGrade implements Serializable {
        public String gradename;
        public List<BookGradeSection> grade = new ArrayList<>();
    }

    public static class BookGradeSection implements Serializable {
        public String sectionname;
        public List<Item> section = new ArrayList<>();
    }

    public static class Item implements Serializable {
        public String bookid;
        public String bookname;
    }
}
