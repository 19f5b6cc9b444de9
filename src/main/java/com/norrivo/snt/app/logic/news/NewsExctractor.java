/*
 * Pulls feed items for one source, stores the unseen ones in the news database, and reports how
 * many were newer or not newer than a given date. Items are taken in feed order and the loop stops
 * early, so it relies on the feed listing its newest items first.
 */
package com.norrivo.snt.app.logic.news;

import static roboguice.util.Ln.d;

import com.norrivo.sne.ExtractorException;
import com.norrivo.sne.SpaceNewsExtractor;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.syndication.FeedItem;
import com.norrivo.snt.app.SpaceNewsConstants;
import com.norrivo.snt.app.logic.analytics.AnalyticsHelper;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;

import java.util.Date;

import javax.inject.Inject;

public class NewsExctractor
{
	@Inject
	AnalyticsHelper analyticsHelper;

	@Inject
	NewsDb newsDB;

	@Inject
	SpaceNewsExtractor extractor;

	public NewsExctractor()
	{
	}

	/**
	 * Returns the counts of items inserted before stopping. An extractor failure ends the loop but
	 * keeps anything already inserted, so a partial result is possible.
	 */
	public ExtractorResult extractNewNews(Source newsSource, Date lastNewsForSource)
	{
		d("Checking %s for new news", newsSource.getName());

		int newNews = 0;
		int oldNews = 0;

		try
		{
			for (FeedItem item : extractor.getFeedItemsFor(newsSource))
			{
				final boolean doNewsExists = newsDB.doNewsExists(newsSource, item.getTitle(), item.getUrl());
				// Counts both new and old insertions, so the cap limits everything added in one
				// call, not just the newer items.
				final boolean toManyAdded = newNews + oldNews >= SpaceNewsConstants.MAX_NEWS_TO_SHOW;

				// Stop at the first already stored news or once 30 news have been added
				if(doNewsExists || toManyAdded)
				{
					d("Aborting check. News titel: %s, news url: %s. Is news in db: %s, or have we to many news: %s", item.getTitle(),
							item.getUrl(), doNewsExists, toManyAdded);
					break;
				}

				createAndInsertEntryFromItemToDatabase(newsSource, item);

				// The check is strictly after, so an item dated exactly at lastNewsForSource
				// counts as old.
				if (item.getPublishDate().after(lastNewsForSource))
				{
					newNews++;
				}
				else
				{
					oldNews++;
				}
			}
		}
		catch (ExtractorException e)
		{
			d(e);
			// The failure is reported to analytics with false as the second argument and is not
			// rethrown, so callers only see the counts.
			analyticsHelper.trackException(e, false);
		}

		d("Added %s news for %s",newNews + oldNews, newsSource.getName());
		return new ExtractorResult(newNews, oldNews);
	}

	private void createAndInsertEntryFromItemToDatabase(Source newsSource, FeedItem feedItem)
	{
		newsDB.createNews(feedItem.getTitle(), feedItem.getDescription(), feedItem.getPublishDate(), newsSource, feedItem.getUrl(),
				feedItem.getImageURL());
		d("Adding entry with title %s and date %s", feedItem.getTitle(), feedItem.getPublishDate());
	}

	/**
	 * Holds the two counts; their sum is the number of rows inserted for the source.
	 */
	public static final class ExtractorResult
	{
		private final int newNews;
		private final int oldNews;

		public ExtractorResult(int newNews, int oldNews)
		{
			super();
			this.newNews = newNews;
			this.oldNews = oldNews;
		}

		public int getNewNews()
		{
			return newNews;
		}

		public int getOldNews()
		{
			return oldNews;
		}
	}

}
