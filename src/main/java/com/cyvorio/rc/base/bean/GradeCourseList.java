/*
 * Builds a two-level tree from a grade response: the grade, then a "list" of section groups, each
 * with its own "list" of lessons. Each lesson carries its state, ids and name, the counts read
 * from golds, silvers, coppers and redflowers, and passed and total section counts. Section groups
 * are filled in the order of the response array.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeCourseList extends DataResponse {
    public String grade;
    public String name;
    public List<SectionGroup> sections;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        grade = json.optString("grade");
        name = json.optString("");
        JSONArray sectionList = json.optJSONArray("list");
        // sections is always a fresh list, so it is empty rather than null when "list" is missing,
        // and a second parse does not keep old groups.
        sections = new ArrayList<>();
        if (sectionList != null) {
            for (int i = 0; i < sectionList.length(); i++) {
                JSONObject sectionInfo = sectionList.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so sections can be shorter than
                // the array.
                if (sectionInfo != null) {
                    SectionGroup sectionGroup = new SectionGroup();
                    // The group is added before its fields are set; the list holds the same
                    // reference, so the later assignments still show in it.
                    sections.add(sectionGroup);

                    sectionGroup.sectionId = sectionInfo.optString("courseSectionID");
                    sectionGroup.sectionName = sectionInfo.optString("sectionName");

                    JSONArray lessons = sectionInfo.optJSONArray("list");
                    // lessons stays null for a group whose "list" is absent, while sections itself
                    // is never null.
                    if (lessons != null) {
                        sectionGroup.lessons = new ArrayList<>();
                        for (int j = 0; j < lessons.length(); j++) {
                            JSONObject lessonInfo = lessons.optJSONObject(j);
                            SectionLesson lesson = new SectionLesson();
                            lesson.state = lessonInfo.optString("state");
                            lesson.courseSectionId = lessonInfo.optString("courseSectionID");
                            lesson.sectionName = lessonInfo.optString("sectionName");
                            lesson.golds = lessonInfo.optInt("golds");
                            lesson.silvers = lessonInfo.optInt("silvers");
                            lesson.coppers = lessonInfo.optInt("coppers");
                            lesson.redFlowers = lessonInfo.optInt("redflowers");
                            lesson.passedSections = lessonInfo.optInt("passSection");
                            lesson.totalSections = lessonInfo.optInt("totalSection");
                            lesson.extraCount = lessonInfo.optInt("");

                            sectionGroup.lessons.add(lesson);
                        }
                    }
                }
            }
        }
    }

    /**
     * One section of the grade with its id, name and lessons. Both nested types are Serializable,
     * so a group serializes together with its lessons.
     */
    public static class SectionGroup implements Serializable {
        public String sectionId;
        public String sectionName;

        public List<SectionLesson> lessons;
    }

    public static class SectionLesson implements Serializable {

        public String state;
        public String courseSectionId;
        public String sectionName;
        public int golds;
        public int silvers;
        public int coppers;
        public int redFlowers;
        public int passedSections;
        public int totalSections;
        public int extraCount;
    }


}
