package com.cyvorio.rc.base.database.dao;


import com.cyvorio.rc.base.database.model.ClassInfo;

import java.util.List;

/**
 * The pupil's classes, as last loaded from the server.
 */
public class ClassDao extends BaseDao<ClassInfo> {

    public ClassDao() {
        super(appDatabase(), ClassInfo.class, "CLASSES");
    }

    /** Replaces the stored classes with the given list. */
    public void saveAll(List<ClassInfo> classes) {
        db.beginTransaction();
        try {
            delete(null, null);
            insert(classes);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ClassInfo findByClassId(String classId) {
        return queryItem("CLASSID = ?", new String[]{classId});
    }
}
