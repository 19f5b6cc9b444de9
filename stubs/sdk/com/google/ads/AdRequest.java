// Stand-in for the Google AdMob SDK's com.google.ads.AdRequest: an empty ad request, nothing more.
package com.google.ads;

public class AdRequest {

    public AdRequest() {
    }
}
