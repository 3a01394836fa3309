/*
 * Loads one stored class by id through ClassDao and returns it as a ClassInfoItem.
 */
package com.cyvorio.rc.base.data.service;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.base.data.model.ClassInfoItem;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.model.ClassInfo;

import java.lang.reflect.Field;

/**
 * The classes stored on the device.
 */
public class ClassInfoService {

    /** The stored class with this id, or null. */
    public ClassInfoItem getClassInfo(String classId) {
        ClassInfo stored = DataBaseManager.getInstance().getDao(ClassDao.class).findByClassId(classId);
        if (stored == null) {
            return null;
        }
        ClassInfoItem item = new ClassInfoItem();
        try {
            // Copies each public field of ClassInfo by reflection, so fields added there are
            // carried over. pkInfo, which only ClassInfoItem has, stays null.
            for (Field f : ClassInfo.class.getFields()) {
                f.set(item, f.get(stored));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return item;
    }
}
