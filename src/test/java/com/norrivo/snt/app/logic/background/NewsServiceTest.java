/*
 * Exercises NewsService's background loop, NotificationService's summed notification and
 * DeviceBootReceiver under Robolectric, with feeds written into a temporary folder that
 * NewsSitesServer was started on. Before each test, one item dated now is written to each of two
 * feed URLs, so a due check finds two new news. After each test, the auto-check preference is
 * turned off and the server stopped, so a loop still sleeping ends instead of running on.
 * Preference keys are read and written as raw strings, so they must match the keys the service and
 * the receiver use.
 */
package com.norrivo.snt.app.logic.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrivo.sne.sources.Sources;
import com.norrivo.snt.app.AppHost;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.notifications.NotificationService;

import java.util.Date;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class NewsServiceTest {

  /**
   * One hour in milliseconds, the step by which a check is expected to push the next due time
   * forward.
   */
  private static final long HOUR = 3600000L;
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
  private final NewsDb db = RoboGuice.getInjector(app).getInstance(NewsDb.class);
  /**
   * The shadow records every posted notification, so size() and getAllNotifications() show what
   * the service or NotificationService published.
   */
  private final ShadowNotificationManager notifications =
      shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  private NewsSitesServer sites;

  @Before
  public void serveNasa() throws Exception {
    sites = NewsSitesServer.start(folder.getRoot());
    // Both items are dated now, newer than anything stored, so each counts as new: one per feed,
    // two in all.
    Date now = new Date();
    AppHost.writeFeed(folder.getRoot(), "http://www.jpl.nasa.gov/multimedia/rss/news.xml",
        AppHost.item("Mars", "http://x/mars", now, "m"));
    AppHost.writeFeed(folder.getRoot(), "http://www.nasa.gov/rss/dyn/breaking_news.rss",
        AppHost.item("Moon", "http://x/moon", now, "n"));
  }

  @After
  public void stop() {
    // Ends the service's main loop (after its sleep), so it does not run into other tests.
    prefs.edit().putBoolean("snt_auto_check", false).commit();
    sites.stop();
  }

  private NewsService startService() {
    // Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the live
    // service so tests can query it.
    return Robolectric.buildService(NewsService.class).create().startCommand(0, 1).get();
  }

  private String title(Notification n) {
    return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
  }

  @Test
  public void dueLoopChecksStoresReschedulesAndNotifies() throws Exception {
    // Taken before the start, so the expected next check lies between before + HOUR and the time
    // of the assertion + HOUR.
    long before = System.currentTimeMillis();
    startService();
    // A notification is posted only after the check has stored its news, so waiting for it also
    // waits for the storing.
    AppHost.runUntil(() -> notifications.size() > 0);
    assertEquals(2, db.getAmoutOfStoredNews());
    // The title carries the summed count: one new item from each of the two feeds gives 2.
    assertEquals("2 new space news", title(notifications.getAllNotifications().get(0)));
    long next = prefs.getLong("snt_auto_check_next_check", 0);
    // Example: with before = T and the assertion at T + 400 ms, the stored time must fall within
    // [T + 1 h, T + 1 h + 400 ms].
    assertTrue(next >= before + HOUR && next <= System.currentTimeMillis() + HOUR);
  }

  @Test
  public void aFurtherStartCommandKeepsTheOneMainLoop() {
    // The paused executor queues AsyncTask work without running it, so the loops the service
    // starts can be counted afterwards.
    PausedExecutorService loops = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(loops);
    Robolectric.buildService(NewsService.class).create().startCommand(0, 1).startCommand(0, 2);
    // shutdownNow returns the tasks still queued; one task after two start commands means the
    // second command did not start a second loop.
    assertEquals(1, loops.shutdownNow().size());
  }

  @Test
  public void wifiOnlyWithoutWifiSkipsTheCheckButReschedules() throws Exception {
    // Turns on the wifi-only option; per the test's name, the environment has no wifi, so the loop
    // must skip the fetch.
    prefs.edit().putBoolean("snt_auto_network", true).commit();
    long before = System.currentTimeMillis();
    NewsService service = startService();
    // 0 is the default for a missing key, so a non-zero value means the loop has written its next
    // check time, which happens even when the check is skipped.
    AppHost.runUntil(() -> prefs.getLong("snt_auto_check_next_check", 0) != 0);
    // A started check would be on going until stored news were posted back.
    assertFalse(service.isCheckOnGoing());
    assertEquals(0, db.getAmoutOfStoredNews());
    assertEquals(0, notifications.size());
    assertTrue(prefs.getLong("snt_auto_check_next_check", 0) >= before + HOUR);
  }

  @Test
  public void notificationsAddUpInOneAndCanBeTurnedOff() {
    NotificationService service = RoboGuice.getInjector(app).getInstance(NotificationService.class);
    db.createNews("Mars", "d", new Date(), Sources.NASA, "http://x/m", null);
    // Counts 2 and then 3 are added into one notification instead of posting a second: 2 + 3 gives
    // the "5 new space news" title below.
    service.publishNewNotification(db.getLatestAddedNewsEntry(), 2);
    service.publishNewNotification(db.getLatestAddedNewsEntry(), 3);
    assertEquals(1, notifications.size());
    Notification n = notifications.getAllNotifications().get(0);
    assertEquals("5 new space news", title(n));
    assertEquals("Mars", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    prefs.edit().putBoolean("snt_auto_notification", false).commit();
    service.publishNewNotification(db.getLatestAddedNewsEntry(), 1);
    assertEquals(0, notifications.size());
  }

  @Test
  public void bootStartsServiceOnlyWithAutoStart() {
    new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    // With the preferences at their defaults, boot starts NewsService; getNextStartedService also
    // takes that intent off the shadow's queue.
    assertEquals(NewsService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    prefs.edit().putBoolean("snt_auto_start", false).commit();
    new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Null shows the second boot broadcast queued no service start once auto-start is off.
    assertNull(shadowOf(app).getNextStartedService());
  }
}
