/*
 * One row of the filter dialog for a single news source. It shows the source's name and long name
 * next to a check box, and each change of the box is committed at once to SharedPreferences under
 * a key built from the source id. Tapping anywhere on the row toggles the box, which goes through
 * the same listener. The box's original state comes from NewsSourcesResolver, so the dialog can
 * later restore it.
 */
package com.norrivo.snt.app.ui.newslist.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Source;
import com.norrivo.snt.app.logic.news.NewsSourcesResolver;
import com.norrivo.snt.app.utils.RoboView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(value=R.layout.news_dialog_filter_item)
public class FilterView extends RoboView {

	@InjectView(value=R.id.news_dialog_filter_item_title)
	TextView textTitle;
	@InjectView(value=R.id.news_dialog_filter_item_summary)
	TextView textSummary;
	@InjectView(value=R.id.news_dialog_filter_item_check)
	FilterCheckBox checkBox;

	@Inject
	SharedPreferences preferences;
	@Inject
	NewsSourcesResolver newsSourcesProvider;

	private final Source newsSource;

	public FilterView(Context context, Source newsSource) {
		super(context);
		this.newsSource = newsSource;
		initInjection();
	}

	@Override
	protected void onViewCreated() {
		textTitle.setText(newsSource.getName());
		textSummary.setText(newsSource.getLongName());
		// Add click listener on complete row
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		// Store the filter state whenever the checkbox changes
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A source with id 7 is stored as snt_filterable_news_source_7; commit() writes
				// synchronously on the UI thread.
				preferences.edit().putBoolean("snt_filterable_news_source_"+newsSource.getId(), isChecked).commit();
			}
		});
		// Use an initial state to check if something is changed
		checkBox.setOriginalState(newsSourcesProvider.isNewsSourceVisible(newsSource));
	}
}
