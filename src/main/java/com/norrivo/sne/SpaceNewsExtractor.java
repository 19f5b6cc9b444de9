/*
 * Downloads the syndication feeds of a news source and turns their entries into a sorted,
 * read-only list of FeedItem objects. getFeedItemsFor picks one of two fetch paths by the source's
 * fallback flag. Both paths read every URL of the source, keep entries that pass hasValidValues
 * and the date rule, and convert them with buildFeedItem, which cleans text through
 * InformationExtractor. Fetch and parse errors come back wrapped in ExtractorException.
 */
package com.norrivo.sne;

import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.Sources;
import com.norrivo.sne.syndication.FeedItem;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sun.syndication.fetcher.impl.HttpURLFeedFetcher;
import com.sun.syndication.fetcher.FeedFetcher;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

public class SpaceNewsExtractor {
    private final FeedFetcher feedFetcher;
    private final InformationExtractor informationExtractor;

    public SpaceNewsExtractor() {
        feedFetcher = new HttpURLFeedFetcher();
        informationExtractor = new InformationExtractor();
    }

    public List<FeedItem> getFeedItemsFor(Source source) throws ExtractorException {
        try {
            // Items from all of the source's URLs go into one HashSet, so entries that are equal
            // under FeedItem.equals collapse into one.
            Set<FeedItem> items = source.isFallbackFetchingEnabled() ? extractFallback(source) : extractNormal(source);
            List<FeedItem> sortedItems = new ArrayList<>(items);
            // The order comes from FeedItem's natural ordering.
            Collections.sort(sortedItems);
            return Collections.unmodifiableList(sortedItems);
        } catch (IllegalArgumentException | FeedException | IOException | com.sun.syndication.fetcher.FetcherException e) {
            throw new ExtractorException("Failed to extract news for source: " + source.getName(), e);
        }
    }

    private Set<FeedItem> extractNormal(Source source)
            throws IllegalArgumentException, IOException, FeedException, com.sun.syndication.fetcher.FetcherException {
        Set<FeedItem> items = new HashSet<>();
        for (URL url : source.getUrls()) {
            // A null feed is skipped, so this URL contributes nothing.
            SyndFeed feed = feedFetcher.retrieveFeed(url);
            if (feed != null) {
                for (Object object : feed.getEntries()) {
                    SyndEntry entry = (SyndEntry) object;
                    // Entries with a null getPublishedDate() are kept only for APOD. Every other source drops
                    // them.
                    if (hasValidValues(entry) && (Sources.APOD == source || entry.getPublishedDate() != null)) {
                        items.add(buildFeedItem(entry));
                    }
                }
            }
        }
        return items;
    }

    private Set<FeedItem> extractFallback(Source source)
            throws IllegalArgumentException, FeedException, IOException {
        Set<FeedItem> items = new HashSet<>();
        for (URL url : source.getUrls()) {
            // This path bypasses the fetcher and parses the raw stream from the URL directly. The
            // try-with-resources closes the reader even when parsing throws.
            SyndFeedInput input = new SyndFeedInput();
            SyndFeed feed;
            try (XmlReader reader = new XmlReader(url.openStream())) {
                feed = input.build(reader);
            }
            // Applies the same entry filter as extractNormal.
            for (Object object : feed.getEntries()) {
                SyndEntry entry = (SyndEntry) object;
                if (hasValidValues(entry) && (Sources.APOD == source || entry.getPublishedDate() != null)) {
                    items.add(buildFeedItem(entry));
                }
            }
        }
        return items;
    }

    /**
     * The image URL is read from the raw getDescription().getValue() text, because stripXml would remove the img tag.
     */
    private FeedItem buildFeedItem(SyndEntry entry) {
        // Title and description are stripped of markup. A missing published date is replaced by
        // the time of this call, and the link is trimmed.
        return new FeedItem(
            informationExtractor.stripXml(entry.getTitle()),
            informationExtractor.stripXml(entry.getDescription().getValue()),
            entry.getPublishedDate() != null ? entry.getPublishedDate() : new Date(),
            informationExtractor.extractImageUrl(entry.getDescription().getValue()),
            entry.getLink().trim());
    }

    /**
     * buildFeedItem dereferences getTitle(), getDescription() and getLink(), so entries missing any of them are skipped.
     */
    private boolean hasValidValues(SyndEntry entry) {
        return entry.getTitle() != null && entry.getDescription() != null && entry.getLink() != null;
    }
}
