package com.urbanairship.push;

import com.urbanairship.richpush.RichPushMessage;

/**
 * Stand-in for the Airship push SDK's received push: its alert and, for a rich push, the inbox
 * message it carries.
 */
public class PushMessage {
    private final String alert;
    private final RichPushMessage richPushMessage;

    public PushMessage(String alert, RichPushMessage richPushMessage) {
        this.alert = alert;
        this.richPushMessage = richPushMessage;
    }

    public String getAlert() {
        return alert;
    }

    /**
     * The id of the inbox message this push carries, or null for a plain push.
     */
    public String getRichPushMessageId() {
        return richPushMessage == null ? null : richPushMessage.getMessageId();
    }

    RichPushMessage getRichPushMessage() {
        return richPushMessage;
    }
}
