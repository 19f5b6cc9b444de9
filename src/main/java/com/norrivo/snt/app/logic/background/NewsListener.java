/*
 * Callback contract for a news check run by NewsService, with NewsCheckResult carrying its counts
 * and newest entry. For manual checks the service calls onPreNewsCheck, then onNewsCheckProgress
 * once per source, then onPostNewsCheck.
 */
package com.norrivo.snt.app.logic.background;

import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;

public interface NewsListener {

	public class NewsCheckResult {
		
		private final int amountOfNewNews;
		private int amountOfOldNews;
		private final NewsEntry latestNews;

		public NewsCheckResult(int amountOfNewNews, int amountOfOldNews, NewsEntry latestNews) {
			super();
			this.amountOfNewNews = amountOfNewNews;
			this.amountOfOldNews = amountOfOldNews;
			this.latestNews = latestNews;
		}
		
		public boolean hasAnyNewOrOldNews() {
			return hasAnyNewNews() || hasAnyOldNews(); 
		}
		
		public boolean hasAnyNewNews() {
			// Only zero counts as none; any other value, negatives included, counts as news.
			return amountOfNewNews != 0; 
		}
		
		public boolean hasAnyOldNews() {
			return amountOfOldNews != 0; 
		}
		
		public int getAmountOfNewNews() {
			return amountOfNewNews;
		}
		
		public int getAmountOfOldNews() {
			return amountOfOldNews;
		}
		
		public NewsEntry getLatestNews() {
			return latestNews;
		}
		
	}
	
	public void onPreNewsCheck();
	
	public void onNewsCheckProgress(String progressMsg);

	public void onPostNewsCheck(NewsCheckResult newsCheckResult);
}
