package com.urbanairship.richpush;

/**
 * Stand-in for the Airship push SDK's inbox message: an id, a title and the URL of its body.
 */
public class RichPushMessage {
    private final String messageId;
    private final String title;
    private final String messageBodyUrl;

    public RichPushMessage(String messageId, String title, String messageBodyUrl) {
        this.messageId = messageId;
        this.title = title;
        this.messageBodyUrl = messageBodyUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessageBodyUrl() {
        return messageBodyUrl;
    }
}
