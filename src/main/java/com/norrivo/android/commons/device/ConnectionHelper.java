package com.norrivo.android.commons.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Helper class to see if the app is online.
 * 
 */
@Singleton
public class ConnectionHelper {

  @Inject
  ConnectivityManager connectivityManager;

  /**
   * Determines if user is connected (3g,wap or wifi in any state) to the internet.
   */
  public boolean isConnectedToInternet() {
    // This is null when no network is active, hence the null check.
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    // A network still connecting counts as online.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  /**
   * Determines if user is connected via WIFI.
   */
  public boolean isConnectedToWIFI() {
    // This is null on devices without Wi-Fi. Only a fully connected state counts.
    NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    return wifi != null && wifi.isConnected();
  }
}
