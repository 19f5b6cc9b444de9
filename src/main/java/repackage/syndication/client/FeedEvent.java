package repackage.syndication.client;

import java.util.EventObject;

/**
 * An event handed to {@link FeedListener#onFeedEvent(FeedEvent)}.
 */
public class FeedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FeedEvent(final Object source) {
		super(source);
	}
}
