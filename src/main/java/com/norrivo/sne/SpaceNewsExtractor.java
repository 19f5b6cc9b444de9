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

import repackage.a.b.a.a.f;
import repackage.syndication.client.a_2;
import repackage.com.sun.syndication.feed.synd.i;
import repackage.com.sun.syndication.feed.synd.k;
import repackage.com.sun.syndication.io.c;
import repackage.com.sun.syndication.io.h;
import repackage.com.sun.syndication.io.n;

public class SpaceNewsExtractor {
    private final a_2 feedFetcher;
    private final InformationExtractor informationExtractor;

    public SpaceNewsExtractor() {
        feedFetcher = new f();
        informationExtractor = new InformationExtractor();
    }

    /**
     * Merges all URLs of the source into one list in FeedItem's natural order, which the caller
     * cannot modify.
     */
    public List<FeedItem> getFeedItemsFor(Source source) throws ExtractorException {
        try {
            // The set removes duplicates across URLs as far as FeedItem's equals and hashCode
            // allow.
            Set<FeedItem> items = source.isFallbackFetchingEnabled() ? extractFallback(source) : extractNormal(source);
            List<FeedItem> sortedItems = new ArrayList<>(items);
            Collections.sort(sortedItems);
            return Collections.unmodifiableList(sortedItems);
        } catch (IllegalArgumentException | c | IOException | repackage.a.b.a.c e) {
            throw new ExtractorException("Failed to extract news for source: " + source.getName(), e);
        }
    }

    /**
     * A failure on any URL aborts the whole call, and items already read from earlier URLs are
     * lost.
     */
    private Set<FeedItem> extractNormal(Source source)
            throws IllegalArgumentException, IOException, c, repackage.a.b.a.c {
        Set<FeedItem> items = new HashSet<>();
        for (URL url : source.getUrls()) {
            k feed = feedFetcher.a(url);
            // A null result from the fetcher is skipped instead of failing the source.
            if (feed != null) {
                for (Object object : feed.w()) {
                    i entry = (i) object;
                    // Entries with a null k() are kept only for APOD. Every other source drops
                    // them.
                    if (hasValidValues(entry) && (Sources.APOD == source || entry.k() != null)) {
                        items.add(buildFeedItem(entry));
                    }
                }
            }
        }
        return items;
    }

    private Set<FeedItem> extractFallback(Source source)
            throws IllegalArgumentException, c, IOException {
        Set<FeedItem> items = new HashSet<>();
        for (URL url : source.getUrls()) {
            h input = new h();
            // This path has no null check on the parsed feed.
            k feed = input.a(new n(url.openStream()));
            for (Object object : feed.w()) {
                i entry = (i) object;
                if (hasValidValues(entry) && (Sources.APOD == source || entry.k() != null)) {
                    items.add(buildFeedItem(entry));
                }
            }
        }
        return items;
    }

    /**
     * The image URL is read from the raw h().d() text, because stripXml would remove the img tag.
     */
    private FeedItem buildFeedItem(i entry) {
        return new FeedItem(
            informationExtractor.stripXml(entry.d()),
            informationExtractor.stripXml(entry.h().d()),
            entry.k() != null ? entry.k() : new Date(),
            informationExtractor.extractImageUrl(entry.h().d()),
            entry.f().trim());
    }

    /**
     * buildFeedItem dereferences d(), h() and f(), so entries missing any of them are skipped.
     */
    private boolean hasValidValues(i entry) {
        return entry.d() != null && entry.h() != null && entry.f() != null;
    }
}
