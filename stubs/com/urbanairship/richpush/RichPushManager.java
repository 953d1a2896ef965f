package com.urbanairship.richpush;

/**
 * Stand-in for the Airship push SDK's rich push manager: holds the message inbox.
 */
public class RichPushManager {
    private final RichPushInbox inbox = new RichPushInbox();

    public RichPushInbox getRichPushInbox() {
        return inbox;
    }
}
