/*
 * Main screen that switches a ViewSwitcher between a news list fragment and an in-app browser
 * fragment, and runs news checks through NewsServiceConnector. Check progress comes back through
 * the NewsListener callbacks: onPreNewsCheck spins the refresh icon and opens a progress dialog,
 * and onNewsCheckProgress updates its message. onPostNewsCheck then restores the UI, shows a
 * summary toast and reloads the list from the database. The service is bound on each resume and
 * unbound on each pause, and the background NewsService is started only once the first-start flag
 * is cleared. Touch events also go to ActionBarHandler, which shows or hides the action bar on
 * scroll.
 */
package com.norrivo.snt.app.ui.newslist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.norrivo.android.commons.device.ConnectionHelper;
import com.norrivo.android.commons.dialogs.DialogHelper;
import com.norrivo.android.commons.interactions.UserInteractionHelper;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.SpaceNewsConstants;
import com.norrivo.snt.app.logic.analytics.AnalyticsHelper;
import com.norrivo.snt.app.logic.background.NewsListener;
import com.norrivo.snt.app.logic.background.NewsService;
import com.norrivo.snt.app.logic.background.NewsServiceConnector;
import com.norrivo.snt.app.logic.news.NewsImageService;
import com.norrivo.snt.app.logic.news.NewsSourcesResolver;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.logic.notifications.NotificationService;
import com.norrivo.snt.app.ui.ActionBarHandler;
import com.norrivo.snt.app.ui.FragmentActivitySupport;
import com.norrivo.snt.app.ui.newslist.filter.FilterCallback;
import com.norrivo.snt.app.ui.newslist.filter.FilterDialogCreator;
import com.norrivo.snt.app.ui.preferences.PreferenceActivity;
import com.norrivo.snt.app.utils.InjectableProgressDialog;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class NewsActivity extends FragmentActivitySupport implements FilterCallback, NewsListener, NewsFragmentList.NewsListListener {

    /**
     * Request code for the preference screen. When it returns, the list is reloaded whatever the
     * result code.
     */
    public static int INTENT_REQ_PREFERENCES = 0x2a;
    
    @Inject
    AnalyticsHelper analyticsHelper;
    @Inject
    DialogHelper dialogHelper;
    @Inject
    UserInteractionHelper interactionHelper;
    @Inject
    ConnectionHelper connectionHelper;
    @Inject
    NewsImageService imageService;
    @Inject
    NotificationService notificationService;
    @Inject
    ActionBarHandler actionBarHandler;
    @Inject
    ActivityManager activityManager;
    @Inject
    NewsSourcesResolver newsSourcesProvider;
    @Inject
    FilterDialogCreator filterDialogCreator;

    @InjectFragment(R.id.news_frag_list)
    NewsFragmentList newsFragmentList;
    @InjectFragment(R.id.news_frag_browser)
    NewsFragmentBrowser newsFragmentBrowser;
    @InjectView(R.id.news_view_switcher)
    ViewSwitcher viewSwitcher;

    @InjectResource(R.anim.rotate_clockwise)
    Animation animationRotate;
    @Inject
    InjectableProgressDialog dialogCheckForNews;

    @Inject
    NewsDb newsDB;

    private NewsServiceConnector connector;
    private MenuItem menuRefresh;
    private View menuRefreshActionView;
    private MenuItem menuFilter;
    private View menuRefreshActionViewIcon;
    /**
     * True while the list child of the switcher is visible. showNewsList and showBrowser flip it
     * and do nothing when already in the target state.
     */
    private boolean newsListShowing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        
        // The connector is created once per activity and then bound in onResume and unbound in
        // onPause.
        connector = new NewsServiceConnector(this, preferenceHelper);
        dialogCheckForNews.setTitle(R.string.list_news_dialog_check);

        // On first start the service is not started here. onPostNewsCheck starts it after the
        // first completed check.
        if (!preferenceHelper.isFirstStart()) {
            startNewsServiceIfNotStarted();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Binding on each resume pairs with the unbindService call in onPause.
        bindService(new Intent(this, NewsService.class), connector, Context.BIND_AUTO_CREATE);
        notificationService.checkForOpenNotificationsAndCloseThem();
        
        // If no check is running but the dialog is still showing, a check ended without its UI
        // being reset, so the spinner and dialog are cleared here.
        if (!connector.isCheckOnGoing() && dialogCheckForNews.isShowing()) {
            resetUIPostNewsCheck();
        }
        
        interactionHelper.showInteractionIfAvailableAndTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connector is disconnected before the service is unbound.
        connector.disconnect();
        unbindService(connector);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.list_news, menu);
        menuRefresh = menu.findItem(R.id.menu_refresh);
        // The action view is inflated once and reused for every check. onPreNewsCheck swaps it in
        // and resetUIPostNewsCheck removes it.
        menuRefreshActionView = inflater.inflate(R.layout.menu_refresh, null);
        menuRefreshActionViewIcon = menuRefreshActionView.findViewById(R.id.menu_refresh_icon);
        // Infinite repeat keeps the icon turning until resetUIPostNewsCheck clears the animation.
        animationRotate.setRepeatCount(Animation.INFINITE);
        menuFilter = menu.findItem(R.id.menu_filter);
        // menuFilter is null until this point, so the icon is set now to match the current filter
        // state.
        updateFilterIconState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivityForResult(new Intent(this, PreferenceActivity.class), INTENT_REQ_PREFERENCES);
        } else if (item.getItemId() == R.id.menu_refresh) {
            // Refresh, home and filter first return to the list, so their result is visible.
            showNewsList();
            // Without a connection no check starts, and only an alert is shown.
            if (connectionHelper.isConnectedToInternet()) {
                connector.triggerManualNewsCheck();
            } else {
                dialogHelper.showAlertDialog(R.string.list_news_dialog_check_error_connection);
            }
        } else if (item.getItemId() == android.R.id.home) {
            showNewsList();
        } else if (item.getItemId() == R.id.menu_filter) {
            analyticsHelper.trackFeatureFilter();
            showNewsList();
            filterDialogCreator.show(this);
        } else if (item.getItemId() == R.id.menu_rate) {
            analyticsHelper.trackFeatureRate();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.newsreader")));
        } else if (item.getItemId() == R.id.menu_contact) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@newsreader.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(intent, getString(R.string.contact)));
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_REQ_PREFERENCES) {
            newsFragmentList.loadNewTaskFromDb();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the browser returns to the list instead of leaving the activity.
        if (! newsListShowing) {
            showNewsList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	// The handler sees every event first, but only the result of super is returned, so the handler
	// never consumes a touch.
	actionBarHandler.dispatchTouchEvent(ev);
	return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onNewsEntryClick(NewsEntry newsEntry) {
        showBrowser(newsEntry);
    }

    @Override
    public void onPreNewsCheck() {
        Ln.d("Start to check for new news");
        // The menu may not exist yet when a check starts, so only the dialog is shown then.
        if (menuRefresh != null) {
            menuRefresh.setEnabled(false);
            menuRefresh.setActionView(menuRefreshActionView);
            menuRefreshActionViewIcon.startAnimation(animationRotate);
        }
        dialogCheckForNews.setMessage(getString(R.string.list_news_dialog_check_msg));
        dialogCheckForNews.show();
    }

    @Override
    public void onNewsCheckProgress(String progress) {
        dialogCheckForNews.setMessage(progress);
    }

    @Override
    public void onPostNewsCheck(NewsCheckResult result) {
        resetUIPostNewsCheck();
        
        String toastMessage;
        // The branches go from both counts at MAX_NEWS_TO_SHOW or above, through one count at the
        // limit (the message then carries the other count), to both zero. For example, 3 new and 0
        // old news, both below the limit, fall through to the last branch, which formats both
        // counts.
        if (result.getAmountOfNewNews() >= SpaceNewsConstants.MAX_NEWS_TO_SHOW && result.getAmountOfOldNews() >= SpaceNewsConstants.MAX_NEWS_TO_SHOW) {
            toastMessage = getString(R.string.list_news_dialog_check_toast_alot);
        } else if (result.getAmountOfNewNews() >= SpaceNewsConstants.MAX_NEWS_TO_SHOW) {
            toastMessage = getString(R.string.list_news_dialog_check_toast_new_alot, result.getAmountOfOldNews());
        } else if (result.getAmountOfOldNews() >= SpaceNewsConstants.MAX_NEWS_TO_SHOW) {
            toastMessage = getString(R.string.list_news_dialog_check_toast_old_alot, result.getAmountOfNewNews());
        } else if (result.getAmountOfNewNews() == 0 && result.getAmountOfOldNews() == 0) {
            toastMessage = getString(R.string.list_news_dialog_check_toast_no_new);
        } else {
            toastMessage = getString(R.string.list_news_dialog_check_toast, result.getAmountOfNewNews(), result.getAmountOfOldNews());
        }

        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        
        // New or old news can add sources, so the filter icon state is recomputed.
        if (result.hasAnyNewOrOldNews()) {
            updateFilterIconState();
        }
        
        newsFragmentList.loadNewTaskFromDb();
        
        // The first completed check clears the first-start flag and starts the background service
        // that onCreate skipped.
        if (preferenceHelper.isFirstStart()) {
            preferenceHelper.setFirstStart(false);
            startNewsServiceIfNotStarted();
        }
    }
     
    @Override
    public void onFilter() {
        newsFragmentList.loadNewTaskFromDb();
        updateFilterIconState();
    }

    @Override
    public void onClearFilter() {
        // The filter state is cleared before the reload, so the list and the icon both reflect no
        // filtering.
        newsSourcesProvider.clearFilterState();
        newsFragmentList.loadNewTaskFromDb();
        updateFilterIconState();
    }
    
    private void resetUIPostNewsCheck() {
        if (menuRefresh != null) {
            menuRefresh.setEnabled(true);
            // The animation is cleared before the action view is removed, and the dialog is
            // dismissed even when the menu does not exist.
            menuRefreshActionViewIcon.clearAnimation();
            menuRefresh.setActionView(null);
        }
        dialogCheckForNews.dismiss();
    }
    
    private void startNewsServiceIfNotStarted() {
        // Start background service for listening to news if this isn't already started
        if (! NewsService.isServiceStarted()) {
            startService(new Intent(this, NewsService.class));
        }
    }
    
    private void showNewsList() {
        if (! newsListShowing) {
            newsListShowing = true;
            viewSwitcher.setInAnimation(this, R.anim.in_from_left);
            viewSwitcher.setOutAnimation(this, R.anim.out_to_right);
            // The list is the previous child of the switcher and the browser the next. The
            // animations are set before each switch so they slide the right way.
            viewSwitcher.showPrevious();

            // Hide back button in ActionBar for list mode
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

            // The browser's web view is reset when leaving it, and the ad is reloaded for the new
            // screen.
            newsFragmentBrowser.resetWebView();
            reloadAd();
        }
        
    }
    
    private void showBrowser(NewsEntry newsEntry) {
        if (newsListShowing) {
            newsListShowing = false;
            
            // Show Option|BackButton in ActionBar for browser mode
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The entry is loaded into the browser before the switch animation starts.
            newsFragmentBrowser.surfTo(newsEntry);
            viewSwitcher.setInAnimation(this, R.anim.in_from_right);
            viewSwitcher.setOutAnimation(this, R.anim.out_to_left);
            viewSwitcher.showNext();
            reloadAd();
        }
    }

    /**
     * Shows the active-filter icon when any news source is filtered out, and the plain icon
     * otherwise.
     */
    private void updateFilterIconState() {
        // Before the menu exists there is no icon; onCreateOptionsMenu sets it then.
        if (menuFilter == null) {
            return;
        }
        if (newsSourcesProvider.isAnySourcesFilteredOut()) {
            menuFilter.setIcon(R.drawable.ic_menu_filter_on);
        } else {
            menuFilter.setIcon(R.drawable.ic_menu_filter);
        }
    }
    
}
