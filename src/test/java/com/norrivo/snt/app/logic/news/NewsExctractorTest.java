/*
 * Tests NewsExctractor.extractNewNews against one feed URL written into a temporary folder served
 * by NewsSitesServer, checking the new and old counts it reports and how many news end up in
 * NewsDb. serve(from) writes numbered news with fixed, minute-spaced dates, so the cutoff date
 * passed to the extractor decides which news count as new.
 */
package com.norrivo.snt.app.logic.news;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;
import com.norrivo.sne.sources.Sources;
import com.norrivo.snt.app.AppHost;
import com.norrivo.snt.app.logic.news.NewsExctractor.ExtractorResult;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import java.io.File;
import java.util.Date;
import newssites.NewsSitesServer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class NewsExctractorTest {
  static final String URL = "http://www.space.com/home/feed/site.xml";
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
  NewsExctractor extractor = injector.getInstance(NewsExctractor.class);
  NewsDb db = injector.getInstance(NewsDb.class);
  NewsSitesServer sites;

  @Before public void start() throws Exception {
    sites = NewsSitesServer.start(dir.getRoot());
  }

  @After public void stop() {
    sites.stop();
  }

  static Date minute(int m) {
    // A fixed base instant plus m minutes, so the dates do not depend on the clock; minute(-13)
    // lies 780000 ms before the base.
    return new Date(1700000000000L + m * 60000L);
  }

  /** Serves news n..35 of the source, n newest; news i is published at minute(-i). */
  void serve(int from) throws Exception {
    // One slot for each news from..35, e.g. from = 3 gives 33 items, newest first.
    String[] items = new String[36 - from];
    for (int i = from; i <= 35; i++) {
      items[i - from] = AppHost.item("News " + i, "http://www.space.com/" + i, minute(-i), "d");
    }
    AppHost.writeFeed(dir.getRoot(), URL, items);
  }

  void assertResult(int newNews, int oldNews, ExtractorResult result) {
    // Both counts are compared as one "new/old" string so a failure shows both numbers at once.
    assertEquals(newNews + "/" + oldNews, result.getNewNews() + "/" + result.getOldNews());
  }

  @Test public void storesUpToThirtyUntilTheFirstKnown() throws Exception {
    // 33 news are served, more than the 30 that one extraction stores.
    serve(3);
    // News 3..32 are stored; 3..12 are after minute(-13), 13 itself is not.
    assertResult(10, 20, extractor.extractNewNews(Sources.SPACE_COM, minute(-13)));
    assertEquals(30, db.getAmoutOfStoredNews());
    // Adds news 1 and 2 on top of the already stored news 3 onward.
    serve(1);
    // Stops at news 3, so the older news 33..35 are not stored.
    assertResult(0, 2, extractor.extractNewNews(Sources.SPACE_COM, minute(0)));
    // The 30 already stored plus news 1 and 2.
    assertEquals(32, db.getAmoutOfStoredNews());
  }

  @Test public void failingSourceGivesNothing() {
    // No feed file was written, so the fetch fails; the extractor reports 0 new and 0 old instead
    // of throwing.
    assertResult(0, 0, extractor.extractNewNews(Sources.SPACE_COM, minute(0)));
    assertEquals(0, db.getAmoutOfStoredNews());
  }
}
