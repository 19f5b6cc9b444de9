/*
 * Tests the main screen's news list, the source filter dialog and the rate prompt, with native
 * graphics so pictures really decode and scale. setUp marks first start as done, so opening the
 * screen runs no initial check and the list shows only what a test writes into NewsDb. The options
 * menu is reached through the window's prepared panel; the filter icon tells whether a filter is
 * active. The rate prompt tests set the prompt's next-date and permission preferences directly to
 * make it due or stop it.
 */
package com.norrivo.snt.app.ui.newslist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan.LeadingMarginSpan2;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Injector;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.Sources;
import com.norrivo.snt.app.AppHost;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.logic.preferences.PreferenceHelper;
import com.norrivo.snt.app.ui.newslist.filter.FilterCheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import newssites.NewsSitesServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import roboguice.RoboGuice;

/** The news list, the source filter and the rate prompt on the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private NewsDb db;
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    // Without this, opening the screen would run the first-start check and add feed news to the
    // list.
    injector.getInstance(PreferenceHelper.class).setFirstStart(false);
    db = injector.getInstance(NewsDb.class);
    prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  private static ActivityController<NewsActivity> open() {
    AppHost.bindRealService();
    return Robolectric.buildActivity(NewsActivity.class).setup();
  }

  private static NewsListAdapter adapter(ListView list) {
    // The list wraps NewsListAdapter in a HeaderViewListAdapter because of its header row; there
    // is no adapter until the first load.
    return list.getAdapter() == null ? null
        : (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  private static int rows(ListView list) {
    // -1 tells "not loaded yet" apart from a loaded but empty list.
    return adapter(list) == null ? -1 : adapter(list).getCount();
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void listShowsNewest30OfVisibleSourcesOrEmptyText() throws Exception {
    NewsActivity a = open().get();
    View empty = a.findViewById(R.id.list_news_list_empty);
    ListView list = (ListView) a.findViewById(R.id.list_news_list);
    // With no news stored, the empty text shows and the list is hidden.
    AppHost.runUntil(() -> empty.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, list.getVisibility());

    long day = 86400000L;
    // 32 news one day apart: n0 is 40 days old and n31 is the newest, but it belongs to CNES,
    // which is hidden by default. The 31 NASA news n0..n30 are capped to 30, so the list runs
    // n30..n1 and n0 is dropped.
    long t0 = System.currentTimeMillis() - 40 * day;
    for (int i = 0; i <= 31; i++) { // the newest is of a source not enabled by default
      db.createNews("n" + i, "d", new Date(t0 + i * day), i == 31 ? Sources.CNES : Sources.NASA, "http://x/" + i, null);
    }
    // The screen does not notice direct writes to NewsDb, so the list is reloaded by hand.
    a.newsFragmentList.loadNewTaskFromDb();
    AppHost.runUntil(() -> rows(list) == 30 && list.getChildCount() > 1);
    assertEquals(View.GONE, empty.getVisibility());
    View first = list.getChildAt(1); // after the header spacer
    assertEquals("n30", text(first, R.id.news_item_title));
    assertEquals("NASA", text(first, R.id.news_item_source));
    // The date is shown as yyyy-MM-dd in the default time zone.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(t0 + 30 * day)), text(first, R.id.news_item_publish_date));
    // The last of the 30 rows is n1, which shows that n0 fell off the cap.
    assertEquals("n1", ((NewsEntry) adapter(list).getItem(29)).getTitle());
  }

  /** Waits until the first row of the main screen shows a picture, and returns the row's image view. */
  private static ImageView shownImage(NewsActivity a) throws Exception {
    ListView list = (ListView) a.findViewById(R.id.list_news_list);
    // Waits until the first news row's image view holds a decoded picture.
    AppHost.runUntil(() -> list.getChildCount() > 1 && picture(list.getChildAt(1).findViewById(R.id.news_item_image)) != null);
    return (ImageView) list.getChildAt(1).findViewById(R.id.news_item_image);
  }

  private static Bitmap picture(View image) {
    return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
  }

  private String servedPicture(String url, int width) throws Exception {
    try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), NewsSitesServer.fileNameFor(url)))) {
      // A PNG three quarters as tall as it is wide, e.g. 100 × 75 or 400 × 300, saved under the
      // file name the server maps to this URL.
      Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return url;
  }

  @Test
  public void smallImageIsFetchedOnceStoredAndTheDescriptionFlowsAroundIt() throws Exception {
    String url = servedPicture("http://www.nasa.gov/images/small.png", 100);
    // Dated now, so "t" is the first row; "h", dated at the epoch, comes second.
    db.createNews("t", "A description long enough to wrap below the image.", new Date(), Sources.NASA, "http://x/1", url);
    db.createNews("h", "d", new Date(0), Sources.NASA, "http://x/2", servedPicture("http://www.nasa.gov/images/big.png", 400));
    NewsSitesServer sites = NewsSitesServer.start(folder.getRoot());
    try {
      NewsActivity a = open().get();
      ImageView image = shownImage(a);
      ListView list = (ListView) a.findViewById(R.id.list_news_list); // the large picture's row turns high-res
      AppHost.runUntil(() -> list.getChildCount() > 2 && list.getChildAt(2).findViewById(R.id.news_item_image).getParent() == list.getChildAt(2));
      // The first NASA entry is "t": its 100-wide picture was stored, but not marked high-res.
      NewsEntry entry = db.getNewsEntries(new Source[] {Sources.NASA}).get(0);
      assertTrue(db.getImageDataFor(entry).isPresent());
      assertFalse(entry.getImageInfo().isHighRes());

      Spanned description = (Spanned) ((TextView) ((View) image.getParent())
          .findViewById(R.id.news_item_description)).getText();
      LeadingMarginSpan2[] spans = description.getSpans(0, description.length(), LeadingMarginSpan2.class);
      assertEquals(1, spans.length);
      assertTrue(image.getLayoutParams().width > 0);
      // Only the first lines are indented by the image's width, so the text wraps beside the
      // picture; later lines use the full width.
      assertEquals(image.getLayoutParams().width, spans[0].getLeadingMargin(true));
      assertEquals(0, spans[0].getLeadingMargin(false));
      assertTrue(spans[0].getLeadingMarginLineCount() > 0);
    } finally {
      sites.stop();
    }
    // With the sites gone, a new list still shows the stored thumbnail.
    Bitmap stored = picture(shownImage(open().get()));
    // 150 × 112 matches the 100 × 75 picture scaled by 1.5, with 112.5 rounded down.
    assertEquals(150, stored.getWidth());
    assertEquals(112, stored.getHeight());
  }

  /** The options menu the window prepared; ABS filled it through NewsActivity.onCreateOptionsMenu. */
  private static Menu menu(NewsActivity a) {
    // Asks the window for its options panel without creating one; null means the menu has not been
    // prepared yet.
    Object panel = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
        ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
    return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
  }

  private static int filterIcon(NewsActivity a) {
    // The resource the icon was created from: ic_menu_filter with all sources shown,
    // ic_menu_filter_on while a filter hides some.
    return shadowOf(menu(a).findItem(R.id.menu_filter).getIcon()).getCreatedFromResId();
  }

  private static AlertDialog openFilter(NewsActivity a) {
    menu(a).performIdentifierAction(R.id.menu_filter, 0);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static FilterCheckBox nasaBox(AlertDialog d) {
    LinearLayout content = (LinearLayout) d.findViewById(R.id.news_dialog_filter_content);
    assertEquals(2, content.getChildCount()); // the enabled sources, by name: ESA, NASA
    assertEquals("NASA", text(content.getChildAt(1), R.id.news_dialog_filter_item_title));
    return (FilterCheckBox) content.getChildAt(1).findViewById(R.id.news_dialog_filter_item_check);
  }

  @Test
  public void filterHidesUncheckedSourcesResetShowsAllCloseUndoesEdits() throws Exception {
    db.createNews("nasa", "d", new Date(), Sources.NASA, "http://x/1", null);
    db.createNews("esa", "d", new Date(), Sources.ESA, "http://x/2", null);
    NewsActivity a = open().get();
    ListView list = (ListView) a.findViewById(R.id.list_news_list);
    AppHost.runUntil(() -> rows(list) == 2 && menu(a) != null);
    assertEquals(R.drawable.ic_menu_filter, filterIcon(a));
    // The preference that the NASA check box writes, as the assertions below show.
    String key = "snt_filterable_news_source_1";

    AlertDialog d = openFilter(a);
    FilterCheckBox nasa = nasaBox(d);
    assertTrue(nasa.isChecked());
    nasa.performClick();
    // The positive button applies the edit: NASA news leave the list and the filter icon turns on.
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.runUntil(() -> rows(list) == 1);
    assertEquals("esa", ((NewsEntry) adapter(list).getItem(0)).getTitle());
    assertEquals(R.drawable.ic_menu_filter_on, filterIcon(a));
    assertFalse(d.isShowing());

    d = openFilter(a); // Filter kept the edit; Close undoes a new one
    nasa = nasaBox(d);
    assertFalse(nasa.isChecked());
    nasa.performClick();
    // Clicking the box writes the preference at once, before any button is pressed.
    assertTrue(prefs.getBoolean(key, false));
    // The neutral button closes the dialog and restores the value saved before this edit.
    d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    AppHost.runUntil(() -> !prefs.getBoolean(key, true));
    assertFalse(nasa.isChecked());

    // The negative button resets the filter, so both sources show again and the icon turns off.
    openFilter(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    AppHost.runUntil(() -> rows(list) == 2);
    assertEquals(R.drawable.ic_menu_filter, filterIcon(a));
  }

  private static Map<String, String> lastHit() {
    List<Map<String, String>> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getSentHits();
    return hits.get(hits.size() - 1);
  }

  /**
   * The time at which the rate prompt next falls due.
   */
  private static final String NEXT = "loop81_common_user_interaction_next_date";
  /**
   * Whether prompts may show at all; the dialog's check box writes it.
   */
  private static final String PERMITTED = "loop81_common_user_interaction_permitted";

  private void makeDue() {
    // One second in the past, so the next resume finds the prompt due.
    prefs.edit().putLong(NEXT, System.currentTimeMillis() - 1000).commit();
  }

  @Test
  public void ratePromptShowsOnceWhenDueAndItsCheckBoxStopsPrompts() throws Exception {
    ActivityController<NewsActivity> c = open();
    long wait = prefs.getLong(NEXT, 0) - System.currentTimeMillis(); // first use: ten days to go
    // A delta of two hours allows for a daylight-saving change within the ten days.
    assertEquals(10 * 86400000.0, wait, 7200000); // give or take a daylight-saving hour
    c.pause().resume();
    // Not due yet, so the resume shows no dialog.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    makeDue();
    c.pause().resume();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(d.isShowing());
    assertEquals(c.get().getString(R.string.interaction_rate_rate_the_app), shadowOf(d).getTitle().toString());
    assertEquals("space_news_interactions", lastHit().get("&ec"));
    assertEquals("rate_shown", lastHit().get("&ea"));

    makeDue(); // shown once only
    c.pause().resume();
    // The same dialog object means no second prompt was shown after the first.
    assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

    CheckBox box = (CheckBox) d.findViewById(R.id.user_interaction_dialog_checker);
    assertTrue(box.isChecked());
    box.performClick();
    // The box starts checked; unchecking it turns off prompts at once.
    assertFalse(prefs.getBoolean(PERMITTED, true));
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent view = shadowOf(c.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.norrivo.lsn.app", view.getDataString());
    assertEquals("rate_clicked", lastHit().get("&ea"));
    assertFalse(d.isShowing());

    // The unchecked box stops prompts even were another one due.
    prefs.edit().putBoolean("loop81_common_user_interaction_" + R.id.rate_interaction, false).commit();
    makeDue();
    c.pause().resume();
    // No new prompt appears, even though one is due.
    assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
  }

  /** A prompt that falls due after the first main screen is gone shows on the screen open now. */
  @Test
  public void ratePromptDueOnALaterMainScreenShowsOnThatScreen() throws Exception {
    ActivityController<NewsActivity> first = open(); // not due yet; then the user leaves with back
    first.get().finish();
    // The first screen is destroyed while the prompt is still not due.
    first.pause().stop().destroy();
    makeDue();
    NewsActivity second = open().get();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull("the due prompt was not shown", d);
    assertTrue(d.isShowing());
    // The dialog is built on the second screen, not on the destroyed first one.
    assertSame(second, ((ContextWrapper) d.getContext()).getBaseContext());
  }
}
