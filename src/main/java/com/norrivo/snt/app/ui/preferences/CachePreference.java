/*
 * Preference whose dialog clears the news cache and whose summary shows the cache size and the
 * number of cached news. The positive button is rewired so that a click starts a background
 * ClearCacheTask with a progress bar, and the dialog stays open until the task dismisses it. When
 * the task ends it fires the preference change listener, which recomputes the summary. The
 * NewsCacheHelper must be supplied through setCacheHelper before the view is created, because the
 * summary is computed there.
 */
package com.norrivo.snt.app.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrivo.android.commons.tasks.ParallelAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.snt.app.logic.news.NewsCacheHelper;
import com.norrivo.snt.app.utils.IOUtils;

public class CachePreference extends DialogPreference {

	private Context context;
	private ProgressBar progressBar;
	private NewsCacheHelper cacheHelper;

	public CachePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		// Set again on every view creation and reacts only to the snt_pref_cache_clear key;
		// returning true lets the change go ahead.
		setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (preference.getKey().equals("snt_pref_cache_clear")) {
					updateSummaryText();
				}
				return true;
			}
		});
		updateSummaryText();
		return view;
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.preference_clear_cache_dialog, null);
		progressBar = (ProgressBar) view.findViewById(R.id.pref_clear_cache_progress);
		return view;
	}

	@Override
	protected void showDialog(Bundle state) {
		// The button exists only once the dialog is shown; replacing its click listener drops the
		// default auto-dismiss, so the dialog stays open while the cache is cleared.
		super.showDialog(state);
		// Add listener to button to handle click
		((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ClearCacheTask().execute();
			}
		});
	}

	private void updateSummaryText() {
		NewsCacheHelper.CacheStatistics cacheStatistics = cacheHelper.getCacheStatistics();
		// Zero cached news picks the shorter text with only the size; otherwise both size and
		// count are formatted into the summary.
		if (cacheStatistics.getAmountOfNews()==0) {
			String summary = getContext().getString(R.string.pref_cache_summary_no_news, IOUtils.sizeToString(cacheStatistics.getSizeInBytes()));
			setSummary(summary);
		} else {
			String summary = getContext().getString(R.string.pref_cache_summary, IOUtils.sizeToString(cacheStatistics.getSizeInBytes()), cacheStatistics.getAmountOfNews());
			setSummary(summary);
		}
	}

	public void setCacheHelper(NewsCacheHelper cacheHelper) {
		this.cacheHelper = cacheHelper;
	}

	private class ClearCacheTask extends ParallelAsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			cacheHelper.clearCache();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Execute the change listener to update summary
			callChangeListener(null);
			// An earlier click's task, or the user, may have closed the dialog already.
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
	}
}
