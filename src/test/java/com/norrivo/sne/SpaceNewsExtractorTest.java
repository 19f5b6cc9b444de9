/*
 * Runs the extractor against feed files that each test writes into a fresh temporary folder, which
 * NewsSitesServer then serves under the feed addresses the sources read.
 */
package com.norrivo.sne;

import static com.norrivo.snt.app.AppHost.item;
import static com.norrivo.snt.app.AppHost.writeFeed;
import static org.junit.Assert.*;

import com.norrivo.sne.sources.Sources;
import com.norrivo.sne.syndication.FeedItem;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import newssites.NewsSitesServer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SpaceNewsExtractorTest {
  static final String JPL = "http://www.jpl.nasa.gov/multimedia/rss/news.xml";
  static final String SNSB = "http://www.snsb.se/sv/Information/RSS/RSS-nyheter/";
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  NewsSitesServer sites;
  SpaceNewsExtractor extractor = new SpaceNewsExtractor();

  @Before public void start() throws Exception {
    sites = NewsSitesServer.start(dir.getRoot());
  }

  @After public void stop() {
    sites.stop();
  }

  /**
   * Gives whole days after one fixed instant, so the tests compare dates only by their day
   * offsets.
   */
  static Date day(int d) {
    return new Date(1700000000000L + d * 86400000L);
  }

  static List<String> titles(List<FeedItem> items) {
    return items.stream().map(FeedItem::getTitle).collect(Collectors.toList());
  }

  @Test public void nasaMergesBothUrlsNewestFirst() throws Exception {
    writeFeed(dir.getRoot(), JPL,
        item("Mars &lt;b&gt;rover&lt;/b&gt;", "http://j/1 ", day(2),
            "<p>Big <a href=\"http://x\">link</a> news &amp; views; more</p><img src=\"http://i/a.png\" />"),
        item("Undated", "http://j/2", null, "u"));
    writeFeed(dir.getRoot(), "http://www.nasa.gov/rss/dyn/breaking_news.rss",
        item("Sun", "http://n/1", day(1), "s"), item("Mars rover", "http://n/2", day(4), "d"),
        item("Moon", "http://n/3", day(3), "m"));
    List<FeedItem> items = extractor.getFeedItemsFor(Sources.NASA);
    // Once its tags are stripped, the JPL title matches the breaking-news Mars rover. The test
    // expects one entry, the JPL one dated day 2, so the order is Moon (3), Mars (2), Sun (1), and
    // the undated JPL item is dropped.
    assertEquals(List.of("Moon", "Mars rover", "Sun"), titles(items));
    FeedItem mars = items.get(1);
    // Only the entity goes, not the text up to the later semicolon.
    assertEquals("Big  news  views; more", mars.getDescription());
    // The image address is taken from the img tag in the description; Sun has no such tag, so its
    // image is null.
    assertEquals("http://i/a.png", mars.getImageURL());
    // The trailing space of the JPL link is expected to be trimmed.
    assertEquals("http://j/1", mars.getUrl());
    assertEquals(day(2), mars.getPublishDate());
    assertNull(items.get(2).getImageURL());
  }

  @Test public void apodKeepsUndatedEntriesAsNow() throws Exception {
    writeFeed(dir.getRoot(), "http://apod.nasa.gov/apod.rss",
        item("Old", "http://a/1", day(0), "o"), item("Today", "http://a/2", null, "t"));
    Date before = new Date();
    List<FeedItem> items = extractor.getFeedItemsFor(Sources.APOD);
    // An undated APOD entry takes the fetch time, so it sorts first and is not earlier than the
    // time taken before the call.
    assertEquals(List.of("Today", "Old"), titles(items));
    assertFalse(items.get(0).getPublishDate().before(before));
  }

  @Test public void snsbUsesTheFallbackParser() throws Exception {
    assertTrue(Sources.SNSB.isFallbackFetchingEnabled());
    writeFeed(dir.getRoot(), SNSB, item("Rymd", "http://s/1", day(0), "r"),
        item("Nej", "http://s/2", null, "n"));
    // The fallback parser is expected to keep only the dated item.
    assertEquals(List.of("Rymd"), titles(extractor.getFeedItemsFor(Sources.SNSB)));
  }

  @Test public void missingFeedFails() throws Exception {
    writeFeed(dir.getRoot(), JPL, item("Mars", "http://j/1", day(2), "m"));
    // Only the JPL feed exists, but NASA also needs the breaking-news feed and SNSB has no file,
    // so both calls fail.
    assertThrows(ExtractorException.class, () -> extractor.getFeedItemsFor(Sources.NASA));
    assertThrows(ExtractorException.class, () -> extractor.getFeedItemsFor(Sources.SNSB));
  }
}
