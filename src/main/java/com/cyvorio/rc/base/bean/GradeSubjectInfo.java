/*
 * Parses the grades and, for each grade, its subjects from a reply's "data.gradeList" array.
 * SubjectInfo and GradeInfo compare equal by one key alone, subjectId and the grade string, so
 * list lookups such as contains or indexOf match on those keys.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.data.DataResponse;

public class GradeSubjectInfo extends DataResponse implements Serializable {

    public static class SubjectInfo implements Serializable {

        public int subjectId;

        public String name;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            }
            // Only subjectId is compared, so two entries with the same id but different names are
            // equal.
            if (o instanceof SubjectInfo) {
                SubjectInfo item = (SubjectInfo) o;
                return item.subjectId == this.subjectId;
            }
            return false;
        }
    }

    public static class GradeInfo implements Serializable {

        public String gradeName;

        public String grade;

        public List<SubjectInfo> subjectList;

        public SubjectInfo defaultSubject;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            }
            if (o instanceof GradeInfo) {
                GradeInfo item = (GradeInfo) o;
                // Equality uses only the grade string, not gradeName or the subjects.
                return item.grade.equals(this.grade);
            }
            return false;
        }
    }

    public List<GradeInfo> gradeList;

    public GradeInfo defaultGrade;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        JSONArray gradeArray = dataJson.optJSONArray("gradeList");

        try {
            // The list is replaced before reading, so a missing "gradeList" leaves an empty list.
            gradeList = new ArrayList<>();
            if (gradeArray != null) {
                for (int i = 0; i < gradeArray.length(); i++) {
                    JSONObject gradeItem = gradeArray.optJSONObject(i);
                    if (gradeItem != null) {
                        GradeInfo item = new GradeInfo();
                        item.grade = gradeItem.optString("grade");
                        item.gradeName = gradeItem.optString("gradeName");
                        item.subjectList = new ArrayList<>();

                        JSONArray subjectArray = gradeItem.optJSONArray("list");
                        for (int j = 0; j < subjectArray.length(); j++) {
                            JSONObject subjectItem = subjectArray.optJSONObject(j);
                            SubjectInfo subjectInfo = new SubjectInfo();
                            // Subject ids are read from the "jiaocaiID" key; a missing key gives
                            // 0.
                            subjectInfo.subjectId = subjectItem.optInt("jiaocaiID");
                            subjectInfo.name = subjectItem.optString("name");
                            item.subjectList.add(subjectInfo);
                        }
                        gradeList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
