package com.cyvorio.rc.modules.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.solsabex.framework.manager.ServiceManager;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pupil's account helpers under the name some pages call them by; they are AppUtils' own.
 */
public class AccountManager extends AppUtils {

    public static boolean isPkUpdated(String classId) {
        return hasUnreadPk(classId);
    }

    public static void upgrade() {
        playClickSound();
    }

    /** Stores the changed account, so that later reads of the login user see the change. */
    public static void saveLoginUser(UserItem user) {
        UserDao dao = ServiceManager.getInstance().getService(UserDao.class);
        if (dao != null && user != null) {
            dao.updateUser(user);
        }
    }

    /** The text with each part that matches regex in color. */
    public static SpannableString highlightMatches(String text, int color, String regex) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        Matcher matcher = Pattern.compile(regex).matcher(span);
        while (matcher.find()) {
            span.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** text then note: the matches of regex in text in color, the note in noteColor. */
    public static SpannableString highlightText(String text, String note, int color, int noteColor, String regex) {
        String head = text == null ? "" : text;
        SpannableString span = new SpannableString(head + note);
        Matcher matcher = Pattern.compile(regex).matcher(head);
        while (matcher.find()) {
            span.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        span.setSpan(new ForegroundColorSpan(noteColor), head.length(), span.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
