package com.norrivo.snt.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.norrivo.snt.app.logic.background.NewsService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import newssites.NewsSitesServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the tests and the start: the news sites, the service binding and the
 * main looper.
 */
public final class AppHost {

  private AppHost() {
  }

  /** One RSS item; a null date leaves pubDate out. */
  public static String item(String title, String link, Date published, String description) {
    SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    return "<item><title>" + title + "</title><link>" + link + "</link>"
        + (published == null ? "" : "<pubDate>" + rfc822.format(published) + "</pubDate>")
        + "<description><![CDATA[" + description + "]]></description></item>";
  }

  /** Writes an RSS 2.0 feed with the given items where the news-sites stand-in serves url. */
  public static void writeFeed(File folder, String url, String... items) throws IOException {
    StringBuilder feed = new StringBuilder(
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>t</title>"
        + "<link>http://example.org/</link><description>d</description>");
    for (String item : items) {
      feed.append(item);
    }
    Files.write(new File(folder, NewsSitesServer.fileNameFor(url)).toPath(),
        feed.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Creates the real NewsService and hands its binder to every bindService of the app, as
   * Android does for a bound service.
   */
  public static NewsService bindRealService() {
    NewsService service = Robolectric.buildService(NewsService.class).create().get();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, NewsService.class), service.onBind(null));
    return service;
  }

  /** Runs the main looper, and lets background tasks run, until the condition holds. */
  public static void runUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for the app");
      }
      Thread.sleep(20);
    }
  }
}
