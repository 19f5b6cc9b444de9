/*
 * Tests NewsDb on its own: the list query for visible sources, newest first and limited to
 * SpaceNewsConstants.MAX_NEWS_TO_SHOW, the latest-entry lookup, the existence check by source,
 * title and URL, storing image data, counting and deleting. The add helper derives each entry's
 * URL from its title, so the title alone identifies an entry in the assertions.
 */
package com.norrivo.snt.app.logic.news.newsdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norrivo.android.commons.Optional;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.Sources;
import com.norrivo.snt.app.SpaceNewsConstants;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class NewsDbTest {

  private final NewsDb db = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(NewsDb.class);

  private void add(Source source, String title, long published, String imageUrl) {
    db.createNews(title, "d", new Date(published), source, "http://x/" + title, imageUrl);
  }

  @Test
  public void visibleSourcesNewestFirstCapped() {
    // Inserted oldest last, so the order cannot come from the insert order.
    for (int i = 40; i > 0; i--) {
      // Published at i seconds after the epoch, so n40 at 40000 ms is the newest NASA entry and n1
      // the oldest.
      add(Sources.NASA, "n" + i, i * 1000L, null);
    }
    // 99000 ms is later than any NASA entry, so this ESA entry must come first once ESA is
    // visible, and must be absent while only NASA is.
    add(Sources.ESA, "esa", 99000L, null);
    List<NewsEntry> entries = db.getNewsEntries(new Source[] { Sources.NASA });
    // 40 NASA entries are stored, but the query returns only the cap.
    assertEquals(SpaceNewsConstants.MAX_NEWS_TO_SHOW, entries.size());
    for (int i = 0; i < entries.size(); i++) {
      // Index i holds n(40 − i): index 0 is n40, index 1 is n39, and so on.
      assertEquals("n" + (40 - i), entries.get(i).getTitle());
      assertEquals(Sources.NASA, entries.get(i).getSource());
    }
    List<NewsEntry> both = db.getNewsEntries(new Source[] { Sources.NASA, Sources.ESA });
    assertEquals(SpaceNewsConstants.MAX_NEWS_TO_SHOW, both.size());
    // ESA's 99000 ms beats n40's 40000 ms, so the merged list starts with it and the cap still
    // holds.
    assertEquals("esa", both.get(0).getTitle());
    // An empty source array yields an empty list, not all stored news.
    assertTrue(db.getNewsEntries(new Source[0]).isEmpty());
  }

  @Test
  public void latestEntryAndExistence() {
    // An empty store gives null, not an exception.
    assertNull(db.getLatestAddedNewsEntry());
    add(Sources.ESA, "new", 5000L, null);
    add(Sources.NASA, "old", 1000L, null);
    NewsEntry latest = db.getLatestAddedNewsEntry();
    // "new" was inserted before "old" yet is returned, so the latest entry is chosen by its
    // published time (5000 ms vs 1000 ms), not by insert order.
    assertEquals("new", latest.getTitle());
    assertEquals(5000L, latest.getPublished().getTime());
    assertEquals("http://x/new", latest.getUrl());
    assertTrue(db.doNewsExists(Sources.NASA, "old", "http://x/old"));
    // Each false case changes exactly one of source, title or URL, so a match needs all three.
    assertFalse(db.doNewsExists(Sources.ESA, "old", "http://x/old"));
    assertFalse(db.doNewsExists(Sources.NASA, "new", "http://x/old"));
    assertFalse(db.doNewsExists(Sources.NASA, "old", "http://x/new"));
  }

  @Test
  public void imageDataHighResAndBroken() {
    add(Sources.NASA, "plain", 1000L, null);
    // An entry created with a null image URL has no image.
    assertFalse(db.getLatestAddedNewsEntry().hasImage());
    add(Sources.NASA, "img", 2000L, "http://x/a.png");
    NewsEntry entry = db.getLatestAddedNewsEntry();
    assertTrue(entry.hasImage());
    // The image URL is set, but no data has been saved yet.
    assertFalse(db.getImageDataFor(entry).isPresent());

    byte[] data = { 1, 2, 3 };
    // Saving data with the flag true returns an updated entry marked high-res.
    NewsEntry saved = db.saveImageData(entry, Optional.of(data), true);
    assertTrue(saved.getImageInfo().isHighRes());
    assertTrue(saved.hasImage());
    assertArrayEquals(data, db.getImageDataFor(entry).get());

    // Saving absent data marks the image broken, which clears high-res, the stored bytes and
    // hasImage, as the checks below show.
    NewsEntry broken = db.saveImageData(entry, Optional.<byte[]>absent(), true);
    assertTrue(broken.getImageInfo().isBroken());
    assertFalse(broken.getImageInfo().isHighRes());
    assertFalse(broken.hasImage());
    assertFalse(db.getImageDataFor(entry).isPresent());
    // The broken state is stored, not only set on the returned object: a fresh read also reports
    // no image.
    assertFalse(db.getLatestAddedNewsEntry().hasImage());
  }

  @Test
  public void countAndDelete() {
    add(Sources.NASA, "a", 1000L, null);
    add(Sources.ESA, "b", 2000L, null);
    assertEquals(2, db.getAmoutOfStoredNews());
    // After the delete, the count, the latest-entry lookup and the list query all see an empty
    // store.
    db.deleteAllNews();
    assertEquals(0, db.getAmoutOfStoredNews());
    assertNull(db.getLatestAddedNewsEntry());
    assertTrue(db.getNewsEntries(new Source[] { Sources.NASA, Sources.ESA }).isEmpty());
  }
}
