/*
 * Drives SplashActivity and NewsActivity under Robolectric, with NewsService bound through
 * AppHost.bindRealService and feeds written into a temporary folder that NewsSitesServer serves.
 * setUp resets the service's static started flag, writes one item "a0" to the first feed and an
 * empty second feed. start() builds the screen and waits for the toast of the first-start check,
 * so tests that use it begin with a0 stored. The tests then cover refresh counts and errors,
 * opening entries in the web view or a browser, menu intents, hiding the action bar on scroll, ad
 * and analytics hits, and clearing the news notification on resume.
 */
package com.norrivo.snt.app.ui.newslist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Sources;
import com.norrivo.snt.app.AppHost;
import com.norrivo.snt.app.logic.background.NewsService;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.notifications.NotificationService;
import com.norrivo.snt.app.logic.preferences.PreferenceHelper;
import com.norrivo.snt.app.ui.splash.SplashActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import newssites.NewsSitesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** The main screen's jobs, through the activities, the real NewsService and the news-sites stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
  private static final String JPL = "http://www.jpl.nasa.gov/multimedia/rss/news.xml";
  /**
   * Fixed once per class load, so every feed in a test is dated against the same instant.
   */
  private static final long NOW = System.currentTimeMillis();

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private NewsSitesServer sites;
  private NewsService service;
  private ActivityController<NewsActivity> controller;

  @Before public void setUp() throws Exception {
    // NewsService keeps "started" in a static that outlives the test's application.
    Field started = NewsService.class.getDeclaredField("started");
    started.setAccessible(true);
    // Clearing the flag lets this test's service start as if for the first time.
    started.set(null, false);
    sites = NewsSitesServer.start(folder.getRoot());
    feed(JPL, "a", NOW, 1);
    // Written with no items, so only the first feed contributes news to the first check.
    AppHost.writeFeed(folder.getRoot(), "http://www.nasa.gov/rss/dyn/breaking_news.rss");
  }

  @After public void tearDown() {
    sites.stop();
  }

  /** Writes n items named prefix0.. one minute apart, the newest at the given time. */
  private void feed(String url, String prefix, long newest, int n) throws Exception {
    String[] items = new String[n];
    for (int i = 0; i < n; i++) {
      // Item i is dated i minutes before newest: with n = 3, prefix0 is at newest, prefix1 one
      // minute earlier and prefix2 two minutes earlier.
      items[i] = AppHost.item(prefix + i, "http://example.org/" + prefix + i, new Date(newest - i * 60000L), "d");
    }
    AppHost.writeFeed(folder.getRoot(), url, items);
  }

  private static <T> T get(Class<T> type) {
    return RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(type);
  }

  /** Builds the main screen on the real service and runs until the first start's check toasts. */
  private NewsActivity start() throws Exception {
    service = AppHost.bindRealService();
    controller = Robolectric.buildActivity(NewsActivity.class).setup();
    // Preferences start with first start set, so setup() triggers the check, and its toast marks
    // that a0 has been stored.
    AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    return controller.get();
  }

  private Intent startedService() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
  }

  @Test public void splashOpensNewsList() throws Exception {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
    assertEquals(NewsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void firstStartChecksThenStartsService() throws Exception {
    assertTrue(get(PreferenceHelper.class).isFirstStart());
    // The check ends before the screen is shown, so before its options menu exists.
    service = AppHost.bindRealService();
    // Unlike setup(), this stops at resume without making the window visible.
    controller = Robolectric.buildActivity(NewsActivity.class).create().start().resume();
    AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    // One item in the first feed and none in the second give 1 new and 0 updated.
    assertEquals("1 new and 0 updated news", ShadowToast.getTextOfLatestToast());
    assertEquals(1, get(NewsDb.class).getAmoutOfStoredNews());
    assertFalse(get(PreferenceHelper.class).isFirstStart());
    // After the check, the activity starts the service; the intent is read from the shadow's queue
    // of started services.
    assertEquals(NewsService.class.getName(), startedService().getComponent().getClassName());
  }

  @Test public void laterStartStartsServiceWithoutCheck() throws Exception {
    get(PreferenceHelper.class).setFirstStart(false);
    service = AppHost.bindRealService();
    controller = Robolectric.buildActivity(NewsActivity.class).create();
    // With first start off, the service is started during create, before start or resume.
    assertEquals(NewsService.class.getName(), startedService().getComponent().getClassName());
    controller.start().resume();
    // Runs everything posted to the main looper, so any check the resume might post would have
    // started before these assertions.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(service.isCheckOnGoing());
    assertNull(ShadowToast.getTextOfLatestToast());
    assertEquals(0, get(NewsDb.class).getAmoutOfStoredNews());
  }

  @Test public void refreshStoresNewsAndReportsCounts() throws Exception {
    NewsActivity a = start();
    // The first feed now holds b0, a minute newer than a0, next to the stored a0, so only b0 is
    // new.
    AppHost.writeFeed(folder.getRoot(), JPL, AppHost.item("b0", "http://example.org/b0", new Date(NOW + 60000), "d"),
        AppHost.item("a0", "http://example.org/a0", new Date(NOW), "d"));
    List<URL> esa = Sources.ESA.getUrls();
    for (URL u : esa) {
      // Only the first of ESA's URLs gets an item, e0 dated an hour before NOW; the others are
      // written empty.
      feed(u.toString(), "e", NOW - 3600000, u == esa.get(0) ? 1 : 0);  // older: an update
    }
    ShadowToast.reset();
    shadowOf(a).clickMenuItem(R.id.menu_refresh);
    // The refresh shows a progress dialog, which stays up while the check runs and is closed when
    // the result toast appears.
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("1 new and 1 updated news", ShadowToast.getTextOfLatestToast());
    assertFalse(progress.isShowing());
    // a0 and b0 from the first feed plus e0 from ESA.
    assertEquals(3, get(NewsDb.class).getAmoutOfStoredNews());

    // 30 or more new news switch to the "a lot" text.
    feed(JPL, "c", NOW + 3600000, 31);
    ShadowToast.reset();
    shadowOf(a).clickMenuItem(R.id.menu_refresh);
    AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("A lot of new news and 0 updated news", ShadowToast.getTextOfLatestToast());

    // Offline: an error dialog and no check.
    shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    shadowOf(a).clickMenuItem(R.id.menu_refresh);
    // The check is refused before it starts, and the error dialog is shown.
    assertFalse(service.isCheckOnGoing());
    AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(a.getString(R.string.list_news_dialog_check_error_connection), shadowOf(error).getMessage().toString());
  }

  @Test public void tapOpensEntry() throws Exception {
    NewsActivity a = start();
    ListView list = (ListView) a.findViewById(R.id.list_news_list);
    // Child 0 is the header row; waiting past two children makes sure the first news row, child 1,
    // is laid out.
    AppHost.runUntil(() -> list.getChildCount() > 2);
    ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.news_view_switcher);
    WebView web = (WebView) a.findViewById(R.id.news_web);
    // Position 1 is a0, the first news below the header.
    list.performItemClick(list.getChildAt(1), 1, 0);
    // Child 1 of the switcher is the entry page with the web view; child 0 is the list.
    assertEquals(1, switcher.getDisplayedChild());
    assertEquals("http://example.org/a0", shadowOf(web).getLastLoadedUrl());
    RuntimeEnvironment.setQualifiers("+land"); // a rotation keeps the entry open
    // configurationChange recreates the activity, so the switcher is looked up on the new
    // instance.
    assertEquals(1, ((ViewSwitcher) controller.configurationChange().get().findViewById(R.id.news_view_switcher)).getDisplayedChild());
    // Back first closes the open entry and returns to the list, without finishing the activity or
    // starting another one.
    a.onBackPressed();
    assertEquals(0, switcher.getDisplayedChild());
    assertFalse(a.isFinishing());
    assertNull(shadowOf(a).getNextStartedActivity());

    // A long click always opens the entry outside the app through ACTION_VIEW and leaves the list
    // shown.
    list.getChildAt(1).performLongClick();
    assertView(shadowOf(a).getNextStartedActivity());
    assertEquals(0, switcher.getDisplayedChild());
    // With the built-in browser turned off, a plain tap also hands the URL to ACTION_VIEW.
    PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("snt_browser_use_build_in", false).commit();
    list.performItemClick(list.getChildAt(1), 1, 0);
    assertView(shadowOf(a).getNextStartedActivity());
    assertEquals(0, switcher.getDisplayedChild());
  }

  private static void assertView(Intent intent) {
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.org/a0", intent.getDataString());
  }

  @Test public void rateAndContactStartTheirIntents() throws Exception {
    NewsActivity a = start();
    shadowOf(a).clickMenuItem(R.id.menu_rate);
    Intent rate = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    // The rate action opens the app's store page through ACTION_VIEW.
    assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    shadowOf(a).clickMenuItem(R.id.menu_contact);
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual mail intent in EXTRA_INTENT.
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());
  }

  private static void scroll(Activity a, int from, int to) {
    long t = SystemClock.uptimeMillis();
    // A drag at x = 100: down at from, five moves in equal steps 10 ms apart, then up at 60 ms.
    // For 600 to 300, the moves pass y = 540, 480, 420, 360 and 300.
    a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
    for (int i = 1; i <= 5; i++) {
      a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
    }
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
    // Advances the clock a second so the bar's hide or show animation finishes before isShowing is
    // checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the bar animates
  }

  @Test public void scrollingHidesAndShowsActionBar() throws Exception {
    NewsActivity a = start();
    // Dragging the finger up from 600 to 300 scrolls down the list and hides the bar; the reverse
    // drag shows it again.
    scroll(a, 600, 300);
    assertFalse(a.getSupportActionBar().isShowing());
    scroll(a, 300, 600);
    assertTrue(a.getSupportActionBar().isShowing());
    PreferenceManager.getDefaultSharedPreferences(a).edit()
        .putBoolean(PreferenceHelper.PREF_ALLOWED_TO_HIDE_ACTION_BAR, false).commit();
    // With hiding not allowed, the same drag leaves the bar shown.
    scroll(a, 600, 300);
    assertTrue(a.getSupportActionBar().isShowing());
  }

  private static Map<String, String> lastHit() {
    List<Map<String, String>> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getSentHits();
    // The last hit sent to analytics; "&ec" holds its event category and "&ea" its event action.
    return hits.get(hits.size() - 1);
  }

  @Test public void adsAndAnalytics() throws Exception {
    NewsActivity a = start();
    AdView ad = (AdView) ((android.view.ViewGroup) a.findViewById(R.id.main_ad)).getChildAt(0);
    // A load count above zero shows the ad was requested once the screen was set up.
    assertTrue(ad.getLoadCount() > 0);
    shadowOf(a).clickMenuItem(R.id.menu_filter);
    assertEquals("space_news_features", lastHit().get("&ec"));
    assertEquals("space_news_filter", lastHit().get("&ea"));
    shadowOf(a).clickMenuItem(R.id.menu_rate);
    assertEquals("space_news_features", lastHit().get("&ec"));
    assertEquals("space_news_rate", lastHit().get("&ea"));
  }

  @Test public void resumeClosesNewsNotification() throws Exception {
    start();
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    get(NotificationService.class).publishNewNotification(get(NewsDb.class).getLatestAddedNewsEntry(), 1);
    // The publish posts exactly one notification.
    assertEquals(1, shadowOf(manager).size());
    // Pausing and resuming the screen cancels the news notification.
    controller.pause().resume();
    assertEquals(0, shadowOf(manager).size());
  }
}
