package com.cyvorio.rc.base.data.model;

import com.cyvorio.rc.base.database.model.ClassInfo;

/**
 * A class with the result of its last class PK.
 */
public class ClassInfoItem extends ClassInfo {

    public String pkInfo;

    public ClassInfoItem() {
    }

    public ClassInfoItem(String classId, String pkInfo) {
        this.classId = classId;
        this.pkInfo = pkInfo;
    }
}
