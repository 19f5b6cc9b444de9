/*
 * Shared preference keys and their default values, kept as constants so the service, boot receiver
 * and other readers use the same names. The check interval is an enum, and its constant name is
 * the string stored in preferences.
 */
package com.norrivo.snt.app;

public interface Preferences {

	// **** Pref name constants ******
	public static final String PREF_AUTO_START = "snt_auto_start";
	public static final String PREF_AUTO_CHECK = "snt_auto_check";
	public static final String PREF_AUTO_NOTIFICATIONS = "snt_auto_notification";
	public static final String PREF_AUTO_NETWORK = "snt_auto_network";
	public static final String PREF_AUTO_CHECK_INTERVAL = "snt_auto_check_interval";
	public static final String PREF_AUTO_CHECK_NEXT_CHECK = "snt_auto_check_next_check";

	public static final String PREF_SHOW_IMAGES = "snt_pref_show_images";
	public static final String PREF_CACHE = "snt_pref_cache_clear";
	public static final String PREF_NEWS_SOURCES_LINK = "snt_pref_news_sources_link";

	public static final String PREF_NEWS_SOURCE_TEMPLATE = "snt_news_source_";
	public static final String PREF_FILTERABLE_NEWS_SOURCE_TEMPLATE = "snt_filterable_news_source_";

	public static final String PREF_BROWSER_USE_BUILD_IN = "snt_browser_use_build_in";

	// *** Default pref value constants ****
	public static final boolean DEFAULT_AUTO_START = true;
	public static final boolean DEFAULT_AUTO_CHECK = true;
	public static final boolean DEFAULT_AUTO_NOTIFICATIONS = true;
	/**
	 * When this preference is true, NewsService runs scheduled checks only over WIFI; false allows
	 * any network.
	 */
	public static final boolean DEFAULT_AUTO_NETWORK = false;
	
	/**
	 * NewsService parses the stored string with CheckInterval.valueOf, so a saved value must match
	 * a constant name exactly, and renaming a constant breaks values already saved.
	 */
	public static enum CheckInterval {EACH_HOUR, ALTERNATE_HOUR, FOUR_TIMES_A_DAY, TWIZE_A_DAY, ONCE_A_DAY};
	public static final CheckInterval DEFAULT_AUTO_CECK_INTERVAL = CheckInterval.EACH_HOUR;

	public static final boolean DEFAULT_SHOW_IMAGES = true;
	public static final boolean DEFAULT_NEWS_SOURCE_FILTER_ENABLED = true;

	public static final boolean DEFAULT_BROWSER_BUILD_IN = true;

}
