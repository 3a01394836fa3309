// Stand-in for the chat SDK's message manager (see ChatClient): it keeps each conversation's
// messages in memory and tells the listeners of messages received and sent.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();
    private final Map<String, List<Message>> conversations = new LinkedHashMap<String, List<Message>>();

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    public synchronized void addMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** The messages exchanged with one service number, oldest first. */
    public synchronized List<Message> getMessages(String conversationId) {
        List<Message> messages = conversations.get(conversationId);
        return messages == null ? Collections.<Message>emptyList() : new ArrayList<Message>(messages);
    }

    /**
     * Unlike the SDK, which delivers the message to the helpdesk, nothing leaves the device here.
     * The message is only added to the conversation named by its receiver, and each listener's
     * onMessageSent fires at once.
     */
    public void sendMessage(Message message) {
        List<MessageListener> copy;
        synchronized (this) {
            conversation(message.getTo()).add(message);
            copy = new ArrayList<MessageListener>(listeners);
        }
        for (MessageListener listener : copy) {
            listener.onMessageSent();
        }
    }

    /** Hands messages that arrived to the listeners: commands apart, the rest to their conversation. */
    public void receive(List<Message> messages) {
        List<Message> chat = new ArrayList<Message>();
        List<Message> commands = new ArrayList<Message>();
        List<MessageListener> copy;
        synchronized (this) {
            for (Message message : messages) {
                if (message.getType() == Message.Type.CMD) {
                    commands.add(message);
                } else {
                    conversation(message.getFrom()).add(message);
                    chat.add(message);
                }
            }
            copy = new ArrayList<MessageListener>(listeners);
        }
        for (MessageListener listener : copy) {
            if (!chat.isEmpty()) {
                listener.onMessage(chat);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessage(commands);
            }
        }
    }

    synchronized void clear() {
        conversations.clear();
    }

    private List<Message> conversation(String id) {
        List<Message> messages = conversations.get(id);
        if (messages == null) {
            messages = new ArrayList<Message>();
            conversations.put(id, messages);
        }
        return messages;
    }
}
