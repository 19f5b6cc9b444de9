/*
 * Application-wide constants: the news display limit, also kept as the string "30", plus contact
 * and rating targets.
 */
package com.norrivo.snt.app;

public interface SpaceNewsConstants {

	public static final int MAX_NEWS_TO_SHOW = 30;
	public static final String MAX_NEWS_TO_SHOW_STR = Integer.toString(MAX_NEWS_TO_SHOW);

	public static final String CONTACT_ADDRESS = "support@mail.example";
	public static final String LINK_RATE = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";

}
