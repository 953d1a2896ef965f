package com.urbanairship.richpush;

/**
 * Stand-in for the Airship push SDK's inbox message: an id and the URL of its body.
 */
public class RichPushMessage {
    private final String messageId;
    private final String messageBodyUrl;

    public RichPushMessage(String messageId, String messageBodyUrl) {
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
