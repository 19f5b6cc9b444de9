/*
 * Turns each news source category into a display name by looking up a localized string resource
 * through the injected context. Each call reads the resource again, so the result follows the
 * current locale.
 */
package com.norrivo.snt.app.logic.news;

import android.content.Context;

import com.google.inject.Inject;
import com.norrivo.lsn.app.R;
import com.norrivo.sne.sources.CategoryNameProvider;

public class NewsCategoryNameProvider implements CategoryNameProvider
{
	private final Context context;

	@Inject
	public NewsCategoryNameProvider(Context context)
	{
		this.context = context;
	}

	@Override
	public String getNameForLocalSources()
	{
		return context.getString(R.string.news_source_local);
	}

	@Override
	public String getNameForNewsSites()
	{
		return context.getString(R.string.news_source_news_sites);
	}

	@Override
	public String getNameForOther()
	{
		return context.getString(R.string.news_source_other);
	}

	@Override
	public String getNameForSpaceAgencies()
	{
		return context.getString(R.string.news_source_agencies);
	}
}
