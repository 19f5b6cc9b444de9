/*
 * Shows news articles inside the app in a WebView, with a progress bar and a loading message that
 * track page loads. onViewCreated configures the WebView and installs two clients: a chrome client
 * that moves the progress bar and hides the loading text, and a view client that keeps every link
 * inside this WebView and decides when the progress bar may be hidden across redirects. surfTo
 * starts loading an entry's URL. resetWebView blanks the page after a fixed delay.
 */
package com.norrivo.snt.app.ui.newslist;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrivo.android.commons.tasks.ParallelAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NewsFragmentBrowser extends RoboFragment {

    @InjectView(R.id.news_web)
    WebView webView;

    @InjectView(R.id.news_web_loading_msg)
    TextView textLoading;

    @InjectView(R.id.news_web_progress)
    ProgressBar progressBar;

    /**
     * Delay in milliseconds that resetWebView waits before loading the blank page.
     */
    private static int VIEW_SWITCH_TIME_MS = 500;
    /**
     * Progress percentage the load must pass before the loading text is hidden: 11 hides it, 10
     * keeps it.
     */
    private static int TRESHOULD_FOR_HIDING_LOADING = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment_web, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup and activate the webview.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a wide viewport and overview mode, pages lay out at their own width and open zoomed
        // out to fit the screen; the zoom controls let the user zoom back in.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setBackgroundColor(getResources().getColor(R.color.application_background));
        
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // isShown() keeps setVisibility from being called again on every progress update
                // once the text is gone.
                if (newProgress > TRESHOULD_FOR_HIDING_LOADING && textLoading.isShown()) {
                    textLoading.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }
        });

        // Make sure if another link is clicked also this is shown in the webview (and we don't leave the app).
        webView.setWebViewClient(new WebViewClient() {

            // State shared by the callbacks below: isLoadingFinished is false while a page is
            // loading, and isRedirect marks a navigation requested before the previous load
            // finished.
            private boolean isLoadingFinished = true;
            private boolean isRedirect = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL requested while a load is still running is treated as a redirect. For
                // example, link A sets isLoadingFinished to false, the server sends A on to B, and
                // this call for B sets isRedirect so that A's finish does not hide the progress
                // bar.
                if (!isLoadingFinished) {
                    isRedirect = true;
                }

                isLoadingFinished = false;
                webView.loadUrl(url);
                // Returning true tells the WebView the URL was handled; because it is loaded into
                // the same WebView, followed links stay inside the app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the progress bar from zero and the loading text again,
                // including pages started through surfTo.
                isLoadingFinished = false;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                textLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A redirected load does not count as finished, so isLoadingFinished stays false
                // until the target page finishes.
                if (!isRedirect) {
                    isLoadingFinished = true;
                }

                if (isLoadingFinished && !isRedirect) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // The finish of the page that was redirected only clears the flag; the next
                    // onPageFinished, for the target page, hides the progress bar.
                    isRedirect = false;
                }
            }
        });
    }

    public void surfTo(NewsEntry newsEntry) {
        // Loading starts directly; onPageStarted then resets the progress UI.
        webView.loadUrl(newsEntry.getUrl());
    }

    public void resetWebView() {
        // After the view-switch animation is finished...
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The sleep runs on the task's background thread, so the UI keeps running
                    // during the delay; an interrupt only ends the wait early.
                    Thread.sleep(VIEW_SWITCH_TIME_MS);
                } catch (InterruptedException e) {
                }
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // ...load a blank page.
                webView.loadUrl("about:blank");
            }
            
        }.executeInParallel();
    }
}
