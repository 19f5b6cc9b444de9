/*
 * Drives one launch from start to end and runs the main looper between steps. It binds the real
 * service, builds the splash, then builds the activity the splash starts. Next it runs the service
 * that activity asks to start until the news list fills. Last it prints the rows and saves a
 * picture of the window.
 */
package com.norrivo.snt.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.background.NewsService;
import com.norrivo.snt.app.ui.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import newssites.NewsSitesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as a user's launch does: the launcher's splash, the
 * activity it starts, the news service it starts and binds, with the news sites served from the
 * folder named by -Dfeeds. Prints what the main screen shows and writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceNewsStart {

  @Test
  public void start() throws Exception {
    NewsSitesServer sites = NewsSitesServer.start(new File(System.getProperty("feeds", "stubs/example")));
    try {
      // Bound before the splash exists, so the splash's bindService receives the real binder.
      AppHost.bindRealService();
      Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
      AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
      Intent next = shadowOf(splash).getNextStartedActivity();
      // Builds whatever activity class the splash's intent names, and passes that intent along.
      Activity main = Robolectric.buildActivity(
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

      // The first start checks the news, then starts the service.
      AppHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      // Robolectric records started services without running them, so the test creates the service
      // from the captured intent and delivers its start command itself.
      Robolectric.buildService(NewsService.class, started).create().startCommand(0, 1);

      ListView list = (ListView) main.findViewById(R.id.list_news_list);
      AppHost.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
      // The pause lets background work finish. A condition that is already true then makes
      // runUntil idle the looper once, which delivers the results that work posted.
      Thread.sleep(500);
      AppHost.runUntil(() -> true);

      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        // A null convert view makes the adapter build a fresh row; rows without a title view are
        // skipped.
        View row = list.getAdapter().getView(i, null, list);
        TextView title = (TextView) row.findViewById(R.id.news_item_title);
        if (title != null) {
          System.out.println("Row: " + title.getText() + " | "
              + ((TextView) row.findViewById(R.id.news_item_source)).getText() + " | "
              + ((TextView) row.findViewById(R.id.news_item_publish_date)).getText());
        }
      }

      View window = main.getWindow().getDecorView();
      // The bitmap matches the laid-out window, and the native graphics mode makes draw produce
      // real pixels.
      Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(picture));
      File png = new File("target/space-news.png").getAbsoluteFile();
      try (OutputStream out = new FileOutputStream(png)) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screen: " + png);
    } finally {
      // Stopped in finally, so a failed wait still shuts the server down.
      sites.stop();
    }
  }
}
