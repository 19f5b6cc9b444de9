/*
 * Robolectric tests that drive the settings screen and the news sources screen as a user does, by
 * tapping list rows and dialog items. They then check stored preference values, started services
 * and activities, the news database and recorded analytics hits. The click and row helpers idle
 * the main looper around each tap, so dialogs and change listeners have run before any assertion.
 * The EasyTracker singleton keeps hits across steps, so checks look at the newest hit or at a
 * count taken beforehand.
 */
package com.norrivo.snt.app.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Sources;
import com.norrivo.snt.app.AppHost;
import com.norrivo.snt.app.logic.background.NewsService;
import com.norrivo.snt.app.logic.news.NewsSourcesResolver;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

  /**
   * The Robolectric application. Its RoboGuice injector supplies the database, preferences and
   * resolver the tests read, and its shadow records started services.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** Taps the preference's row in the screen's list, as a user does; returns the row's index. */
  private static int click(android.preference.PreferenceActivity a, String key) {
    int i = row(a, key);
    ListView list = a.getListView();
    // Passes the adapter's own view for the row, with i as both position and id, as a real tap on
    // that row would.
    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    // Idles afterwards so any dialog the tap opens, or any change posted to the main thread, is
    // done before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
    return i;
  }

  private static int row(android.preference.PreferenceActivity a, String key) {
    // Idles first so the adapter reflects rows rebuilt after the last change. Rows are matched by
    // identity with findPreference, and a key with no row fails the test.
    shadowOf(Looper.getMainLooper()).idle();
    ListAdapter adapter = a.getListView().getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i) == a.findPreference(key)) {
        return i;
      }
    }
    throw new AssertionError("no row " + key);
  }

  private static String lastAction() {
    // Reads the "&ea" field of the newest hit, which is the event action that
    // MapBuilder.createEvent sets. Each getSentHits call returns a new copy, and an empty list
    // makes get(-1) throw.
    return EasyTracker.getInstance(null).getSentHits().get(
        EasyTracker.getInstance(null).getSentHits().size() - 1).get("&ea");
  }

  @Test
  public void settings() throws Exception {
    NewsDb db = RoboGuice.getInjector(app).getInstance(NewsDb.class);
    // These two stored news make the cache summary end in ", 2 news" below.
    db.createNews("a", "d", new Date(), Sources.NASA, "http://a", null);
    db.createNews("b", "d", new Date(), Sources.ESA, "http://b", null);
    AppHost.bindRealService();
    PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();

    // Auto check is on by default: off starts nothing, on again starts the service. (The host
    // also lists onResume's bindService as a start.)
    shadowOf(app).clearStartedServices();
    click(a, "snt_auto_check");
    assertNull(shadowOf(app).getNextStartedService());
    click(a, "snt_auto_check");
    assertEquals(NewsService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());

    // Each interval shown in the list is the one stored and the summary's text.
    ListPreference interval = (ListPreference) a.findPreference("snt_auto_check_interval");
    // Picks entries 0 to 4 in turn, reopening the dialog each time. The loop ends on entry 4, so
    // the next check holds only if that entry is the once-a-day one.
    for (int i = 0; i < 5; i++) {
      click(a, "snt_auto_check_interval");
      shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(interval.getEntries()[i], interval.getSummary());
      assertEquals(interval.getEntryValues()[i], interval.getValue());
    }
    assertEquals(a.getString(R.string.pref_auto_interval_val_once_a_day), interval.getSummary());

    // The cache summary counts the news; the dialog's Clear empties the database, also when it is
    // tapped again before the first clearing ends and closes the dialog.
    ListView list = a.getListView();
    CachePreference cache = (CachePreference) a.findPreference("snt_pref_cache_clear");
    // Builds the row's view, which binds the preference, before its summary is read.
    list.getAdapter().getView(row(a, "snt_pref_cache_clear"), null, list);
    assertTrue(cache.getSummary().toString(), cache.getSummary().toString().endsWith(", 2 news"));
    click(a, "snt_pref_cache_clear");
    // The paused executor holds each clearing task, so both taps on Clear are queued before either
    // runs.
    PausedExecutorService clearing = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(clearing);
    Button clear = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    clear.performClick();
    clear.performClick();
    // Runs the first task's work, then idles so its result is handled on the main thread, then
    // runs what the second tap queued.
    clearing.runNext();
    shadowOf(Looper.getMainLooper()).idle();
    clearing.runAll();
    // Restores the default executor so later AsyncTasks are not held.
    ShadowPausedAsyncTask.overrideExecutor(null);
    AppHost.runUntil(() -> !cache.getSummary().toString().contains("news"));
    assertEquals(0, db.getAmoutOfStoredNews());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    // The sources link opens the news sources screen.
    click(a, "snt_pref_news_sources_link");
    assertEquals(NewsSourcesPreferenceActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    // Turning hiding or interactions off is tracked; turning them on is not.
    int hits = EasyTracker.getInstance(a).getSentHits().size();
    click(a, "snt_pref_hide_action_bar");
    assertEquals("space_news_disallow_action_bar_hiding", lastAction());
    click(a, "loop81_common_user_interaction_permitted");
    assertEquals("space_news_disallow_interactions", lastAction());
    click(a, "snt_pref_hide_action_bar");
    click(a, "loop81_common_user_interaction_permitted");
    // Of the four taps, two turn an option off and are tracked, and two turn it back on and are
    // not, so exactly two hits are added.
    assertEquals(hits + 2, EasyTracker.getInstance(a).getSentHits().size());
  }

  @Test
  public void storedIntervalIsTheSummaryOnOpening() {
    SharedPreferences prefs = RoboGuice.getInjector(app).getInstance(SharedPreferences.class);
    // Committed before the activity is built, so the value is stored when the screen is created.
    prefs.edit().putString("snt_auto_check_interval", "TWIZE_A_DAY").commit();
    AppHost.bindRealService();
    PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
    assertEquals(a.getString(R.string.pref_auto_interval_val_twize_a_day),
        a.findPreference("snt_auto_check_interval").getSummary());
  }

  @Test
  public void newsSources() {
    NewsSourcesPreferenceActivity a =
        Robolectric.buildActivity(NewsSourcesPreferenceActivity.class).setup().get();
    PreferenceGroup screen = (PreferenceGroup) a.findPreference("snt_pref_news_sources");
    int boxes = 0;
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      boxes += ((PreferenceGroup) screen.getPreference(i)).getPreferenceCount();
    }
    assertEquals(4, screen.getPreferenceCount());
    assertEquals(13, boxes);

    // The expected list after these two taps means NASA and ESA were enabled before: NASA is
    // turned off and ROSCOSMOS is turned on.
    click(a, "snt_news_source_" + Sources.NASA.getId());
    click(a, "snt_news_source_" + Sources.ROSCOSMOS.getId());
    assertEquals(Arrays.asList(Sources.ESA, Sources.ROSCOSMOS), RoboGuice.getInjector(app)
        .getInstance(NewsSourcesResolver.class).resolveEnabledNewsSources());

    // Back returns to the settings screen below.
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }
}
