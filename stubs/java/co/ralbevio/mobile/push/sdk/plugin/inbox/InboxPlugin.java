// Stand-in for the push SDK's missing part: the app's control over the inbox.
package co.ralbevio.mobile.push.sdk.plugin.inbox;

public class InboxPlugin {

    private static InboxControl inboxControl;

    public static void setInboxControl(InboxControl control) {
        inboxControl = control;
    }

    public static InboxControl getInboxControl() {
        return inboxControl;
    }

    public interface InboxControl {
        Class getRichInboxActivityClass();

        boolean isMessagesSortAscending();

        boolean shouldFetchMessageFromAlert(String alertCorrelationId, String prefetchedMessage);

        boolean shouldDisplayInboxMessage(RichContent richContent);

        RichContent processMessageBeforeDbStorage(RichContent richContent);

        void messageAddedToDbStorage(RichContent richContent);
    }
}
