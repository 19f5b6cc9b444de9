package com.norrivo.snt.app.logic.news.newsdb;

import com.norrivo.android.commons.Optional;
import com.norrivo.sne.sources.Source;
import com.norrivo.sne.sources.Sources;

import java.util.Date;

/**
 * One stored news, as read from the database by {@link NewsDb}. Its image state is updated by
 * {@link NewsDb#saveImageData}; other later changes in the database are not seen here. The image data
 * itself is not part of it, see {@link NewsDb#getImageDataFor(NewsEntry)}.
 */
public class NewsEntry
{
	private final int id;
	private final String title;
	private final String description;
	private final Date published;
	private final int sourceId;
	private final String url;
	private ImageInfo imageInfo;

	NewsEntry(int id, String title, String description, Date published, int sourceId, String url, ImageInfo imageInfo)
	{
		super();
		this.id = id;
		this.title = title;
		this.description = description;
		this.published = published;
		this.sourceId = sourceId;
		this.url = url;
		this.imageInfo = imageInfo;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * A new Date each call, so callers may not change the stored value.
	 */
	public Date getPublished()
	{
		return new Date(published.getTime());
	}

	/**
	 * Null if the stored source id is no longer known to {@link Sources}.
	 */
	public Source getSource()
	{
		return Sources.getSourceById(sourceId);
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * True if the entry has an image URL and fetching that image has not failed before.
	 */
	public boolean hasImage()
	{
		return imageInfo.getImageUrl().isPresent() && !imageInfo.isBroken();
	}

	public ImageInfo getImageInfo()
	{
		return imageInfo;
	}

	void setImageState(boolean highRes, boolean broken)
	{
		imageInfo = new ImageInfo(imageInfo.imageUrl, highRes, broken);
	}

	/**
	 * The image state of an entry. High-res is only set once a high-res thumbnail has been stored,
	 * and broken once fetching the image has failed.
	 */
	public static class ImageInfo
	{
		private final String imageUrl;
		private final boolean highRes;
		private final boolean broken;

		ImageInfo(String imageUrl, boolean highRes, boolean broken)
		{
			super();
			this.imageUrl = imageUrl;
			this.highRes = highRes;
			this.broken = broken;
		}

		public Optional<String> getImageUrl()
		{
			return Optional.of(imageUrl);
		}

		public boolean isHighRes()
		{
			return highRes;
		}

		public boolean isBroken()
		{
			return broken;
		}
	}
}
