/*
 * Checks the on-device account and class tables through the UserDao and ClassDao that
 * DataBaseManager hands out, with BaseApp as the application. Before each test both tables are
 * cleared with delete(null, null), and every test relies on starting from no rows. The tests cover
 * three things: storing, finding and updating an account by login name; updateGrade changing only
 * the account that holds a non-empty token; and ClassDao.saveAll leaving only the classes it was
 * given, which ClassInfoService then reads back as a ClassInfoItem.
 */
package com.cyvorio.rc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.data.model.ClassInfoItem;
import com.cyvorio.rc.base.data.service.ClassInfoService;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.database.model.UserItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The accounts and classes kept on the device, through the DAOs the framework hands out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DatabaseTest {

    private UserDao users;
    private ClassDao classes;

    @Before
    public void clear() {
        users = DataBaseManager.getInstance().getDao(UserDao.class);
        classes = DataBaseManager.getInstance().getDao(ClassDao.class);
        users.delete(null, null);
        classes.delete(null, null);
    }

    /**
     * The id and name are derived from the login name, so "a" gives id "id-a" and name "name a".
     * integral is fixed at 7 so that a number column's round trip is checked too.
     */
    private static UserItem user(String loginName, String token) {
        UserItem u = new UserItem();
        u.loginName = loginName;
        u.userId = "id-" + loginName;
        u.userName = "name " + loginName;
        u.token = token;
        u.integral = 7;
        return u;
    }

    @Test
    public void signedInAccountIsStoredFoundAndUpdated() {
        users.updateUser(user("13800000001", "t1"));
        UserItem found = users.findByLoginName("13800000001");
        assertEquals("name 13800000001", found.userName);
        assertEquals(7, found.integral);

        found.userName = "renamed";
        // update returns how many rows it changed, and exactly one row should match this login
        // name.
        assertEquals(1, users.update(found, "LOGINNAME = ?", new String[]{found.loginName}));
        assertEquals("renamed", users.findByLoginName("13800000001").userName);
        // An unknown login name finds null, not an empty account.
        assertNull(users.findByLoginName("13800000002"));
    }

    @Test
    public void gradeChangesOnlyTheAccountThatHoldsAToken() {
        users.updateUser(user("a", "token"));
        // An empty token counts as signed out, so this row must keep its default grade 0 after
        // updateGrade.
        users.updateUser(user("b", ""));
        users.updateGrade(3);
        assertEquals(3, users.findByLoginName("a").grade);
        assertEquals(0, users.findByLoginName("b").grade);
    }

    @Test
    public void classListIsReplacedAndCopiedForTheClassPage() {
        ClassInfo old = new ClassInfo();
        old.classId = "1";
        // This directly inserted class must be gone after saveAll, which the count of 1 and the
        // null lookup below confirm.
        classes.insert(old);
        ClassInfo a = new ClassInfo();
        a.classId = "2";
        a.className = "Class two";
        // The value is past the int range, so it checks that the time stays a full long through
        // both the table and the service's copy.
        a.lastPkTime = 1234567890123L;
        classes.saveAll(Arrays.asList(a));

        assertEquals(1, classes.findAll().size());
        assertNull(classes.findByClassId("1"));
        ClassInfoItem item = new ClassInfoService().getClassInfo("2");
        assertNotNull(item);
        assertEquals("Class two", item.className);
        assertEquals(1234567890123L, item.lastPkTime);
        // An unknown class id gives null from the service rather than an empty item.
        assertNull(new ClassInfoService().getClassInfo("9"));
    }
}
