/*
 * Reads the display metrics of the injected context and packs the pixel size plus the
 * density-independent size into a ScreenInfo.
 */
package com.norrivo.android.commons.device;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Small helper to ease retrieving screen resolutions.
 *
 */
@Singleton
public class ScreenHelper {

  private final Context context;

  @Inject
  public ScreenHelper(Context context) {
    this.context = context;
  }

  public ScreenInfo getCurrentScreenInfo() {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    // Dividing by 160f keeps this a float division: at 320 dpi a 720 px width gives 720 / 2.0 =
    // 360 dp.
    float widthDp = metrics.widthPixels / (metrics.densityDpi / 160f);
    float heightDp = metrics.heightPixels / (metrics.densityDpi / 160f);

    return new ScreenInfo(metrics.widthPixels, metrics.heightPixels, widthDp, heightDp);
  }
}
