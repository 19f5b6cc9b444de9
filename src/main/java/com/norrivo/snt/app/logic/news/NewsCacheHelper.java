/*
 * Clears the stored news and reports cache statistics, namely the number of stored news items and
 * the size on disk of the news database file. The context comes through the constructor, while the
 * database is injected into a field afterwards, so neither method works until injection is
 * complete.
 */
package com.norrivo.snt.app.logic.news;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;

import java.io.File;

@Singleton
public class NewsCacheHelper
{
	@Inject
	NewsDb newsDB;

	private Context context;

	@Inject
	public NewsCacheHelper(Context context)
	{
		this.context = context;
	}

	public void clearCache()
	{
		newsDB.deleteAllNews();
	}

	public CacheStatistics getCacheStatistics()
	{
		// Only the database file's length is measured, not any temporary or side files.
		File databasePath = context.getDatabasePath("loop_81.lsp.db");
		if (databasePath.exists())
		{
			return new CacheStatistics(newsDB.getAmoutOfStoredNews(), databasePath.length());
		}
		else
		{
			// If the database file does not exist yet, zero counts are returned without querying
			// the database.
			return new CacheStatistics();
		}
	}

	/**
	 * This is a non-static inner class, so creating an instance from outside needs an enclosing
	 * helper instance.
	 */
	public class CacheStatistics
	{
		private final int amountOfNews;
		private final long sizeInBytes;

		public CacheStatistics()
		{
			this(0, 0);
		}

		public CacheStatistics(final int amountOfNews, final long sizeInBytes)
		{
			super();
			this.amountOfNews = amountOfNews;
			this.sizeInBytes = sizeInBytes;
		}

		public int getAmountOfNews()
		{
			return amountOfNews;
		}

		public long getSizeInBytes()
		{
			return sizeInBytes;
		}

	}
}
