/*
 * Checks AccountObserverList with an anonymous observer that records each event as text. The same
 * observer is added twice, one login and one logout are sent, it is removed, and a second login is
 * sent. Only one login and one logout may be recorded, so a repeated add must not double delivery,
 * and removal must stop it. Plain JUnit, with no Robolectric runner.
 */
package com.cyvorio.rc.modules.login;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.modules.login.account.AccountObserver;
import com.cyvorio.rc.modules.login.account.AccountObserverList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The login service tells its observers (the main activity among them) of logins and logouts. */
public class AccountObserverListTest {

    @Test
    public void anObserverHearsEachLoginAndLogoutOnceUntilRemoved() {
        AccountObserverList observers = new AccountObserverList();
        final List<String> heard = new ArrayList<>();
        AccountObserver observer = new AccountObserver() {
            @Override
            public void onLogin(UserItem account) {
                heard.add("login " + account.userId);
            }

            @Override
            public void onLogout(UserItem account) {
                heard.add("logout " + account.userId);
            }
        };
        observers.addObserver(observer);
        // Adding the same instance again must not make it hear each event twice.
        observers.addObserver(observer);
        UserItem pupil = new UserItem();
        pupil.userId = "10001";
        observers.notifyLogin(pupil);
        observers.notifyLogout(pupil);
        observers.removeObserver(observer);
        // Sent after removeObserver, so this login must not be recorded.
        observers.notifyLogin(pupil);
        assertEquals(Arrays.asList("login 10001", "logout 10001"), heard);
    }
}
