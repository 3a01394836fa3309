// Stand-in for the helpdesk SDK's UI entry (see com.hyphenate.chat.ChatClient): it holds the
// notifier of new service messages.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
    private static UIProvider instance;
    private Notifier notifier;

    public static synchronized UIProvider getInstance() {
        if (instance == null) {
            instance = new UIProvider();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (notifier == null) {
            notifier = new Notifier(context.getApplicationContext());
        }
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /** The conversation state is kept on this device, so there is nothing to fetch. */
    public void checkConversationState() {
    }
}
