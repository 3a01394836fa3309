// Stand-in for the helpdesk SDK's logger (see com.hyphenate.chat.ChatClient): android.util.Log.
package com.hyphenate.helpdesk.util;

public class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
