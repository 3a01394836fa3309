package com.cyvorio.rc.base.database.dao;

import android.content.ContentValues;

import com.cyvorio.rc.base.database.model.UserItem;

/**
 * The accounts that have signed in on this device; the signed-in one holds a token.
 */
public class UserDao extends BaseDao<UserItem> {

    public UserDao() {
        super(appDatabase(), UserItem.class, "USERS");
    }

    /** Stores a user that is not in the table yet. */
    public long updateUser(UserItem user) {
        return insert(user);
    }

    public long updateWhere(UserItem user, String where, String[] whereArgs) {
        return update(user, where, whereArgs);
    }

    public UserItem findByLoginName(String loginName) {
        return queryItem("LOGINNAME = ?", new String[]{loginName});
    }

    /** Sets the grade of the signed-in account. */
    public int updateGrade(int grade) {
        ContentValues values = new ContentValues();
        values.put("GRADE", grade);
        return db.update("USERS", values, "TOKEN IS NOT NULL AND TOKEN != ?", new String[]{""});
    }
}
