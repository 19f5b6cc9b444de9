package repackage.syndication.client;

import java.io.IOException;
import java.net.URL;

import com.sun.syndication.feed.synd.SyndFeed;

/**
 * Simple feed client.
 */
public interface FeedClient
{
    /**
     * User agent used by Rome.
     */
    public static final String USER_AGENT = "Rome Client (http://tinyurl.com/64t5n)";

    /**
     * Sets the user agent.
     *
     * @param userAgent agent description.
     */
    public void setUserAgent(final String userAgent);
    
    /**
     * Returns the user agent in use when accessing the server.
     *
     * @return agent description.
     */
    public String getUserAgent();

    /**
     * Two overloads: one takes a feed type alongside the URL and the other takes only the URL.
     * Both declare the same exceptions, so callers handle the same failures either way.
     */
    public SyndFeed retrieveFeed(String feedType , URL feedUrl) throws IllegalArgumentException, IOException,
             com.sun.syndication.io.FeedException, FeedException;
    public SyndFeed retrieveFeed(URL feedUrl) throws IllegalArgumentException, IOException,
             com.sun.syndication.io.FeedException, FeedException;

	/**
	 * Registered listeners are notified through FeedListener.onFeedEvent.
	 */
	void addListener(FeedListener feedListener);
	void removeListener(FeedListener feedListener);
	void setDebugMode(boolean isDebug);
	void setVerbose(boolean isVerbose);
	boolean isDebugMode();
}
