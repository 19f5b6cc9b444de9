/*
 * Builds and shows a non-cancelable dialog with one FilterView row per enabled news source, sorted
 * by name, and reports the outcome through a FilterCallback. Rows save their own state as it
 * changes, so the dialog keeps no selection of its own. The filter button asks NewsSourcesResolver
 * whether any source is now filtered out. The close button restores every row's original state
 * after a short background wait.
 */
package com.norrivo.snt.app.ui.newslist.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.norrivo.android.commons.tasks.ParallelAsyncTask;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.SourceComparators;
import com.norrivo.snt.app.logic.news.NewsSourcesResolver;

import java.util.Collections;
import java.util.List;

public class FilterDialogCreator {

	@Inject
	Context context;
	@Inject
	LayoutInflater inflater;
	@Inject
	NewsSourcesResolver newsSourcesProvider;

	public FilterDialogCreator() {
	}

	public AlertDialog show(final FilterCallback callback) {
		AlertDialog alertDialog = createDialog(callback);
		alertDialog.show();
		return alertDialog;
	}

	private AlertDialog createDialog(final FilterCallback callback) {
		final View dialogContent = createDialogcontent();
		// Not cancelable, so back or an outside touch cannot close it, and one of the three
		// buttons always ends it.
		return new AlertDialog.Builder(context)
		.setTitle(R.string.list_news_dialog_filter)
		.setNeutralButton(R.string.list_news_dialog_filter_button_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				resetFilterCheckBoxesState(dialogContent);
			}
		})
		.setNegativeButton(R.string.list_news_dialog_filter_button_reset, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the filter through the callback only; the rows and their stored states
				// are not touched here.
				callback.onClearFilter();
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.list_news_dialog_filter_button_filter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checked states are already stored per row, so the choice rests only on the
				// resolver: one source unchecked gives onFilter, all sources checked gives
				// onClearFilter.
				if (newsSourcesProvider.isAnySourcesFilteredOut()) {
					callback.onFilter();
				} else {
					callback.onClearFilter();
				}
				dialog.dismiss();
			}
		})
		.setView(dialogContent)
		.setCancelable(false)
		.create();
	}

	private View createDialogcontent() {
		View dialogContent = inflater.inflate(R.layout.news_dialog_filter, null);
		LinearLayout linearLayout = (LinearLayout) dialogContent.findViewById(R.id.news_dialog_filter_content);
		List<Source> sources = newsSourcesProvider.resolveEnabledNewsSources();
		Collections.sort(sources, SourceComparators.BY_NAME);
		for (Source newsSource : sources) {
			View filterContent = new FilterView(context, newsSource).getView();
			linearLayout.addView(filterContent);
		}
		return dialogContent;
	}

	private void resetFilterCheckBoxesState(final View dialogContent) {
		// Waits about 50 ms off the UI thread, then walks the rows on the UI thread; a missing
		// container, or a row without a check box, is skipped.
		new ParallelAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {Thread.sleep(50);} catch (InterruptedException e) {}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				LinearLayout linearLayout = (LinearLayout) dialogContent.findViewById(R.id.news_dialog_filter_content);
				if (null != linearLayout) {
					for (int index=0; index<linearLayout.getChildCount(); index++) {
						FilterCheckBox filterCheckBox = (FilterCheckBox) linearLayout.getChildAt(index).findViewById(R.id.news_dialog_filter_item_check);
						if (filterCheckBox!=null) {
							filterCheckBox.resetToOriginalState();
						}
					}
				}
			}
		}.executeInParallel();
	}
}
