// Stand-in for the push SDK's missing part: one inbox message.
package co.ralbevio.mobile.push.sdk.plugin.inbox;

import java.util.Date;

public class RichContent {

    private final String messageId;
    private final String subject;
    private final String content;
    private final Date sendDate;
    private final Date expirationDate;
    private final boolean isRead;

    public RichContent(String messageId, String subject, String content, Date sendDate, Date expirationDate, boolean isRead) {
        this.messageId = messageId;
        this.subject = subject;
        this.content = content;
        this.sendDate = sendDate;
        this.expirationDate = expirationDate;
        this.isRead = isRead;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsExpired() {
        return expirationDate.before(new Date());
    }

    @Override
    public String toString() {
        return subject;
    }
}
