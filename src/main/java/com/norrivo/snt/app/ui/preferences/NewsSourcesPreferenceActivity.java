/*
 * Builds the news source settings screen at runtime. For each source category from SourceProvider
 * it adds a titled category to the screen, with one check box per source in it. Each check box
 * stores its state under snt_news_source_ plus the source id and defaults to whether the source is
 * enabled by default. Back and Up both just finish the activity.
 */
package com.norrivo.snt.app.ui.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.SourceCategory;
import com.norrivo.sne.sources.SourceProvider;
import com.norrivo.snt.app.ui.PreferenceActivitySupport;

import roboguice.inject.InjectPreference;

public class NewsSourcesPreferenceActivity extends PreferenceActivitySupport {

	@Inject
	SourceProvider newsSourceProvider;

	@InjectPreference(value="snt_pref_news_sources")
	PreferenceScreen newsSources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.news_sources_preferences);
		for (SourceCategory newsSourceCategory: newsSourceProvider.getSourceCategories()) {
			PreferenceCategory preferenceCategory = new PreferenceCategory(this);
			preferenceCategory.setTitle(newsSourceCategory.getTitle());
			// The category is attached to the screen before its check boxes are added, because
			// added preferences take their preference manager from the parent.
			newsSources.addPreference(preferenceCategory);
			for(Source newsSource: newsSourceCategory.getSources()) {
				CheckBoxPreference newsSourcePreference = new CheckBoxPreference(this);
				newsSourcePreference.setKey("snt_news_source_"+newsSource.getId());
				newsSourcePreference.setTitle(newsSource.getName());
				newsSourcePreference.setSummary(newsSource.getLongName());
				// The default applies only while no value is stored for the key.
				newsSourcePreference.setDefaultValue(newsSource.isEnabledByDefault());
				preferenceCategory.addPreference(newsSourcePreference);
			}
		}
    }

    @Override
    public void onBackPressed() {
    	finish();
    }

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}
}
