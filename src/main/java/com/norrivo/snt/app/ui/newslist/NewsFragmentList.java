/*
 * Loads the news entries for the visible sources from the news database and shows them in a list,
 * with a spinner while loading and a message when the list is empty. onViewCreated installs the
 * click handlers, adds the spacer header and footer, and starts the first load. A click either
 * hands the entry to the hosting activity or opens the URL externally, depending on a preference.
 * A long click always opens it externally. Each LoadNewsTask replaces the list's adapter with a
 * new NewsListAdapter built from the injected helpers.
 */
package com.norrivo.snt.app.ui.newslist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norrivo.android.commons.flow.FlowTextHelper;
import com.norrivo.android.commons.tasks.ParallelAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.analytics.AnalyticsHelper;
import com.norrivo.snt.app.logic.news.NewsImageService;
import com.norrivo.snt.app.logic.news.NewsSourcesResolver;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.utils.DelayedSpinnerTask;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class NewsFragmentList extends RoboFragment {

    /**
     * Implemented by a hosting activity that wants clicks when the built-in browser is used.
     */
    interface NewsListListener {
        void onNewsEntryClick(NewsEntry clickedNewsEntry);
    }

    @InjectView(R.id.list_news_spinner)
    ProgressBar spinner;

    @InjectView(R.id.list_news_list)
    ListView newsList;

    @InjectView(R.id.list_news_list_empty)
    TextView textNoNews;

    @Inject
    LayoutInflater inflater;

    @Inject
    NewsDb newsDB;

    @Inject
    NewsSourcesResolver newsSourcesProvider;

    @Inject
    FlowTextHelper flowTextHelper;

    @Inject
    NewsLayoutResolver layoutResolver;

    @Inject
    NewsImageService imageService;

    @Inject
    AnalyticsHelper analyticsHelper;

    @Inject
    SharedPreferences preferences;

    /**
     * Stays null when the activity does not implement NewsListListener; built-in-browser clicks
     * are then dropped.
     */
    private NewsListListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof NewsListListener) {
            this.listener = (NewsListListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's adapter wraps the spacer header and footer, and for those positions
                // it returns null, so the null check skips them.
                NewsEntry clickedEntry = (NewsEntry) newsList.getAdapter().getItem(position);
                if (clickedEntry != null) {
                    // Defaults to the built-in browser when the preference has never been set.
                    if (preferences.getBoolean("snt_browser_use_build_in", true)) {
                        // Use the build in news browser.
                        if (listener != null) {
                            listener.onNewsEntryClick(clickedEntry);
                        }
                    } else {
                        // Let the system open the link (either in a web browser or another app).
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickedEntry.getUrl())));
                    }
                }
            }
        });

        // A long click bypasses the browser preference and always opens the URL through the
        // system.
        newsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NewsEntry longClickedEntry = (NewsEntry) newsList.getAdapter().getItem(position);
                if (longClickedEntry != null) {
                    analyticsHelper.trackFeatureLongClickOnNews();
                    // Uri.parse(...) hands the entry's URL to whatever app handles ACTION_VIEW for
                    // it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(longClickedEntry.getUrl())));
                }

                // Return true to signal that the event is handled.
                return true;
            }
        });

        // Spacers are added here, before LoadNewsTask sets the adapter; older platform versions
        // throw if a header is added after the adapter.
        newsList.addHeaderView(inflater.inflate(R.layout.news_item_spacer, null));
        newsList.addFooterView(inflater.inflate(R.layout.news_item_spacer, null));

        // The first load starts once the views are injected, because the task touches the spinner,
        // list and empty text.
        this.loadNewTaskFromDb();
    }

    /**
     * Public so callers can reload; each call runs a new task that builds a new adapter from fresh
     * database results.
     */
    public void loadNewTaskFromDb() {
        new LoadNewsTask().executeInParallel();
    }

    private class LoadNewsTask extends ParallelAsyncTask<Void, Void, List<NewsEntry>> {

        /**
         * The spinner is started in onPreExecute and cancelled in onPostExecute, so short loads
         * may never show it.
         */
        DelayedSpinnerTask spinnerTask = new DelayedSpinnerTask(spinner);

        @Override
        protected void onPreExecute() {
            Ln.d("Start to load news from db");
            textNoNews.setVisibility(View.GONE);
            spinnerTask.executeInParallel();
        }

        @Override
        protected List<NewsEntry> doInBackground(Void... urls) {
            // Runs off the UI thread; only entries from the sources the resolver reports as
            // visible are returned.
            return newsDB.getNewsEntries(newsSourcesProvider.resolveVisibleNewsSources());
        }

        @Override
        protected void onPostExecute(final List<NewsEntry> items) {
            spinnerTask.cancel(false);
            // Hides the spinner explicitly, so it is gone even if the delayed task had already
            // shown it.
            spinner.setVisibility(View.GONE);
            // An empty result hides the list and shows the no-news text. The old adapter is kept
            // but not shown.
            if (items.size() == 0) {
                textNoNews.setVisibility(View.VISIBLE);
                newsList.setVisibility(View.GONE);
            } else {
                textNoNews.setVisibility(View.GONE);
                newsList.setVisibility(View.VISIBLE);

                // The show-images preference is read once per load, so a change applies only after
                // the next reload.
                newsList.setAdapter(new NewsListAdapter(flowTextHelper, layoutResolver, imageService, preferences
                        .getBoolean("snt_pref_show_images", true), items));
            }
            Ln.d(items.size() + " news loaded from db");
        }
    }
}
