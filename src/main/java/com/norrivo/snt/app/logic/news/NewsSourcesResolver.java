/*
 * Decides which news sources are enabled and, among those, which are visible under the user's
 * filter, both from per-source boolean preferences. Enabled flags default to each source's own
 * default, while visibility defaults to true, so a source is hidden only if explicitly filtered
 * out.
 */
package com.norrivo.snt.app.logic.news;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.SourceCategory;
import com.norrivo.sne.sources.SourceProvider;

import java.util.ArrayList;
import java.util.List;

public class NewsSourcesResolver
{
	@Inject
	SourceProvider newsSourceProvider;

	@Inject
	SharedPreferences preferences;

	/**
	 * Walks every category and source in provider order, so the result keeps that order.
	 */
	public List<Source> resolveEnabledNewsSources()
	{
		List<Source> enabledSources = new ArrayList<Source>();
		for (SourceCategory sourceCategory : newsSourceProvider.getSourceCategories())
		{
			for (Source s : sourceCategory.getSources())
			{
				if (preferences.getBoolean("snt_news_source_" + s.getId(), s.isEnabledByDefault()))
				{
					enabledSources.add(s);
				}
			}
		}
		return enabledSources;
	}

	public Source[] resolveVisibleNewsSources()
	{
		List<Source> visibleNewsSources = new ArrayList<Source>();
		List<Source> enabledNewsSources = resolveEnabledNewsSources();
		for (Source source : enabledNewsSources)
		{
			if (isNewsSourceVisible(source))
			{
				visibleNewsSources.add(source);
			}
		}
		// Visibility is checked only for enabled sources, so a disabled source is never returned
		// even if its filter flag is true.
		return visibleNewsSources.toArray(new Source[visibleNewsSources.size()]);
	}

	public boolean isNewsSourceVisible(Source source)
	{
		boolean visible = preferences.getBoolean("snt_filterable_news_source_" + source.getId(), true);
		return visible;
	}

	public boolean isAnySourcesFilteredOut()
	{
		// Resolves the enabled list twice, once directly and once inside
		// resolveVisibleNewsSources; the sizes differ exactly when at least one enabled source is
		// hidden.
		return resolveEnabledNewsSources().size() != resolveVisibleNewsSources().length;
	}

	public void clearFilterState()
	{
		for (SourceCategory sourceCategory : newsSourceProvider.getSourceCategories())
		{
			for (Source s : sourceCategory.getSources())
			{
				// Sets every known source visible again, enabled or not, committing one preference
				// at a time.
				preferences.edit().putBoolean("snt_filterable_news_source_" + s.getId(), true).commit();
			}
		}
	}
}
