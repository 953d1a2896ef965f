package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Airship push SDK's message inbox: the messages in the order they came, and
 * listeners told of each change.
 */
public class RichPushInbox {

    public interface Listener {
        void onUpdateInbox();
    }

    private final List<RichPushMessage> messages = new ArrayList<RichPushMessage>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<RichPushMessage>(messages);
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public void add(RichPushMessage message) {
        List<Listener> toTell;
        synchronized (this) {
            messages.add(message);
            toTell = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : toTell) {
            listener.onUpdateInbox();
        }
    }
}
