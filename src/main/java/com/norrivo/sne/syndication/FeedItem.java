/*
 * Immutable holder for one syndication entry: title, description, publish date, image URL and
 * link. Equality and hashing rest on the title alone, while natural ordering rests on the publish
 * date, newest first.
 */
package com.norrivo.sne.syndication;

import java.util.Date;

public class FeedItem implements Comparable<FeedItem> {

	private final String title;
	private final String description;
	private final Date publishDate;
	private final String imageURL;
	private final String url;

	
	public FeedItem(String title, String description, Date publishDate, String imageURL, String url) {
		super();
		this.title = title;
		this.description = description;
		this.publishDate = publishDate;
		this.imageURL = imageURL;
		this.url = url;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		
		if (o instanceof FeedItem) {
			// Two items with the same title are equal whatever their other fields; a null title
			// throws NullPointerException here and in hashCode.
			return getTitle().equals(((FeedItem)o).getTitle());
		}
		
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return getTitle().hashCode();
	}

	@Override
	public int compareTo(FeedItem item) {
		// Negating reverses date order: an item published later compares as smaller and sorts
		// first.
		return getPublishDate().compareTo(item.getPublishDate()) * -1;
	}
	
	@Override
	public String toString() {
		return String.format("FeedItem[title=%1$s, publishDate=%2$s, description=%3$s, imageURL=%4$s, url=%5$s]", getTitle(), getPublishDate(), getDescription(), getImageURL(), getUrl());
	}
}
