// Stand-in for the helpdesk SDK's message helpers (see com.hyphenate.chat.ChatClient).
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;

import com.hyphenate.chat.Message;

public class CommonUtils {
    /** The text a message shows in a notification. */
    public static String getMessageDigest(Message message, Context context) {
        Object body = message.getBody();
        return body == null ? "" : body.toString();
    }
}
