package repackage.syndication.client;

import java.util.EventListener;

/**
 * Observer interface for receiving feed event notifications.
 */
public interface FeedListener extends EventListener {

    /**
     * Called when a feed event occurs.
     *
     * @param feedEvent Feed event
     */
    public void onFeedEvent(FeedEvent feedEvent);

}
