// Stand-in for the chat SDK's message (see ChatClient): a text or command body, its sender and
// receiver, and JSON attributes such as the helpdesk's "weichat" event.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Message {
    public enum Type {TXT, CMD}

    private final String msgId = UUID.randomUUID().toString();
    private final Type type;
    private final Object body;
    private String from;
    private String to;
    private final Map<String, JSONObject> attributes = new HashMap<String, JSONObject>();

    private Message(Type type, Object body) {
        this.type = type;
        this.body = body;
    }

    public static Message createTxtSendMessage(String content, String to) {
        Message message = new Message(Type.TXT, content);
        message.to = to;
        message.from = ChatClient.getInstance().currentUserName();
        return message;
    }

    public static Message createReceiveMessage(String from, String content) {
        Message message = new Message(Type.TXT, content);
        message.from = from;
        message.to = ChatClient.getInstance().currentUserName();
        return message;
    }

    public static Message createCmdMessage(String from, EMCmdMessageBody body) {
        Message message = new Message(Type.CMD, body);
        message.from = from;
        return message;
    }

    public Type getType() {
        return type;
    }

    /** The text of a TXT message, the EMCmdMessageBody of a CMD one. */
    public Object getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public JSONObject getJSONObjectAttribute(String key) throws JSONException {
        JSONObject value = attributes.get(key);
        if (value == null) {
            throw new JSONException("no attribute " + key);
        }
        return value;
    }

    /** The helpdesk's notices (ticket events) carry a "weichat" attribute with an event. */
    public boolean isNotificationMessage() {
        JSONObject weichat = attributes.get("weichat");
        return weichat != null && weichat.has("event");
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", type:" + type + ", body:" + body + "}";
    }
}
