/*
 * Base activity that keeps a top spacer view as tall as the action bar and hosts a banner ad. On
 * resume it resets the new-news counter, sizes the spacer and loads an ad. After a configuration
 * change it does the same resize and replaces the ad, after a 100 ms delay. showActionBar and
 * hideActionBar toggle the bar and move the spacer between 0 and the bar height, and hiding also
 * needs the preference to allow it. Subclass layouts must contain the main_ad and main_spacer_top
 * views.
 */
package com.norrivo.snt.app.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.inject.Inject;
import com.norrivo.android.commons.tasks.DelayedAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.preferences.PreferenceHelper;

import roboguice.inject.InjectView;

public abstract class FragmentActivitySupport extends RoboSherlockFragmentActivity {
    
    private static final int ACTION_BAR_ANIMATION_TIME_MS = 160;

    @Inject
    protected PreferenceHelper preferenceHelper;
    @Inject
    protected LayoutInflater inflater;
    
    @InjectView(R.id.main_ad)
    FrameLayout adContainer;
    @InjectView(R.id.main_spacer_top)
    View spacerTop;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call setContentView after this returns, so the window feature is requested
        // before any content is set, which Android requires.
        super.onCreate(savedInstanceState);
	// Action bar overlay
	requestWindowFeature(9L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferenceHelper.onResume();
	updateTopSpacerBasedUponActionBareStateAndHeight();
	reloadAd();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        new DelayedAsyncTask(100) {
            protected void onPostExecute() {
		updateTopSpacerBasedUponActionBareStateAndHeight();
		reDisplayAd();
            }
        };
    }

    /**
     * In production mode it clears the container, inflates a new AdView, adds it and returns it.
     * Otherwise it returns null and leaves the container alone, so requestNewAd then does nothing.
     */
    private AdView reDisplayAd() {
	AdView newAdView = null;
	if (isProductionMode()) {
	    adContainer.removeAllViews();
	    newAdView = (AdView)inflater.inflate(R.layout.admob, null);
	    adContainer.addView(newAdView);
	}
	return newAdView;
    }
    
    protected void reloadAd() {
        // Reuses an AdView already in the container, and only inflates a new one when the first
        // child is missing or not an AdView.
        if (adContainer.getChildAt(0) != null && adContainer.getChildAt(0) instanceof AdView) {
	    requestNewAd((AdView) adContainer.getChildAt(0));
	} else {
	    requestNewAd(reDisplayAd());
	}
    }
    
    private void requestNewAd(AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest());
        }
    }
    
    /**
     * Development builds are told apart by a package name ending in _dev, and they never show ads.
     */
    private boolean isProductionMode() {
	return ! getApplicationContext().getPackageName().endsWith("_dev");
    }
    
    synchronized public void showActionBar() {
	// The isShowing check keeps repeated scroll triggers from restarting the spacer animation.
	if (! getSupportActionBar().isShowing()) {
	    getSupportActionBar().show();
	    animateTopSpacerHeightBasedUponActionBar(true);
	}
    }      
    
    synchronized public void hideActionBar() {
	// Hiding needs both the preference and a visible bar. Showing has no such gate.
	if (preferenceHelper.isAllowedToHideActionBar() && getSupportActionBar().isShowing()) {
	    getSupportActionBar().hide();
	    animateTopSpacerHeightBasedUponActionBar(false);
	}
    }
    
    private void updateTopSpacerBasedUponActionBareStateAndHeight() {
	// When the bar is hidden the spacer is left at its current height.
	if (getSupportActionBar().isShowing()) {
	    ViewGroup.LayoutParams layoutParams = spacerTop.getLayoutParams();
	    layoutParams.height = getActionBarHeightInPx();
	    spacerTop.setLayoutParams(layoutParams);
	    spacerTop.invalidate();
	}
    }
        
    private int getActionBarHeightInPx() {
	// Use the action bar's own height if it is known
	int actionBarHeight;
	// The height reads 0 before the bar is laid out, so the theme's actionBarSize is resolved and
	// converted to pixels for the current display instead.
	if (getSupportActionBar().getHeight() == 0) {
	    // Calculate ActionBar height
	    TypedValue tv = new TypedValue();
	    getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
	    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	} else {
	    actionBarHeight = getSupportActionBar().getHeight();
	}
	return actionBarHeight;
    }
    
    private void animateTopSpacerHeightBasedUponActionBar(boolean show) {
	// Honeycomb (API 11) and later animate the spacer, and older versions set its height directly.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    animateTopSpacerHeightBasedUponActionBar(show, true);
	} else {
	    animateTopSpacerHeightBasedUponActionBar(show, false);
	}
    }
    
    private void animateTopSpacerHeightBasedUponActionBar(final boolean show, boolean animate) {
	if (animate) {
	    Animation animation = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if (show) {
	        	// With a 48 px bar and interpolatedTime 0.5, both directions give 24 px. At 1.0,
	        	// showing gives 48 and hiding gives 0.
	        	updateHeightOfTopSpacer((int)(getActionBarHeightInPx() * interpolatedTime));
	            } else {
	        	updateHeightOfTopSpacer(getActionBarHeightInPx() - (int)(getActionBarHeightInPx() * interpolatedTime));
	            }
	        }
	    };
	    animation.setDuration(ACTION_BAR_ANIMATION_TIME_MS);
	    spacerTop.startAnimation(animation);
	} else if (show) {
	    // Without animation, showing waits 50 ms before reading the bar height, while hiding sets
	    // 0 at once.
	    new DelayedAsyncTask(50) {
	        protected void onPostExecute() {
	            updateHeightOfTopSpacer(getActionBarHeightInPx());
	        }
	    };
	} else {
	    updateHeightOfTopSpacer(0);
	}
    }

    private void updateHeightOfTopSpacer(int actionBarHeight) {
	ViewGroup.LayoutParams layoutParams = spacerTop.getLayoutParams();
	layoutParams.height = actionBarHeight;
	spacerTop.setLayoutParams(layoutParams);
	spacerTop.invalidate();
    }
    
}
