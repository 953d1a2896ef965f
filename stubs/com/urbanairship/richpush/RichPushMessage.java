package com.urbanairship.richpush;

/**
 * Stand-in for the Airship push SDK's inbox message: an id and the URL of its body (the title is
 * given, but nothing here reads it).
 */
public class RichPushMessage {
    private final String messageId;
    private final String messageBodyUrl;

    public RichPushMessage(String messageId, String title, String messageBodyUrl) {
        this.messageId = messageId;
        this.messageBodyUrl = messageBodyUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageBodyUrl() {
        return messageBodyUrl;
    }
}
