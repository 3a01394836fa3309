/*
 * Flattens a two-level section tree into one list. Each element of the "data" array adds a parent
 * SectionItem with kind 0, followed at once by its "list" children with kind 1. For example, data
 * [{A, list [a1, a2]}, {B}] yields A, a1, a2, B with kinds 0, 1, 1, 0. sections is created with
 * the object, and parse only appends to it.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.data.DataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionList extends DataResponse {

    public List<SectionItem> sections = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray data = json.optJSONArray("data");
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jSec = data.optJSONObject(i);
                SectionItem secItem = new SectionItem();
                secItem.sectionId = jSec.optString("courseSectionID");
                secItem.name = jSec.optString("parentSectionName");
                // Must be set explicitly, because the SectionItem constructor defaults kind to 1.
                // Parent items keep rightRate at 0.
                secItem.kind = 0;
                sections.add(secItem);
                JSONArray list = jSec.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject jSubSec = list.optJSONObject(j);
                        SectionItem subSecItem = new SectionItem();
                        subSecItem.kind = 1;
                        subSecItem.name = jSubSec.optString("sectionName");
                        subSecItem.rightRate = jSubSec.optInt("rightRate");
                        subSecItem.sectionId = jSubSec.optString("courseSectionID");
                        sections.add(subSecItem);
                    }
                }

            }
        }
    }

    public static class SectionItem implements Serializable {
        public String name;
        public int rightRate;
        public String sectionId;
        public int kind;//0 主节点，1 子节点

        /**
         * Defaults to the child kind, so only parent items need an explicit assignment.
         */
        public SectionItem() {
            kind = 1;
        }
    }
}
