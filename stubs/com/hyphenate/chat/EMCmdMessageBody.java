// Stand-in for the chat SDK's command body (see ChatClient): a message that carries an action.
package com.hyphenate.chat;

public class EMCmdMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:" + action;
    }
}
