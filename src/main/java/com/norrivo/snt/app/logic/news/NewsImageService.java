/*
 * Provides a thumbnail bitmap for a news entry, either from image bytes already stored in the news
 * database or by downloading the image, scaling it down and storing the result. A download that
 * fails, or an image that is too narrow, is recorded with absent image data. All lookups go
 * through one synchronized method, so only one image is fetched or decoded at a time across the
 * singleton.
 */
package com.norrivo.snt.app.logic.news;

import static roboguice.util.Ln.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norrivo.android.commons.Optional;
import com.norrivo.android.commons.device.ConnectionHelper;
import com.norrivo.snt.app.logic.background.NewsService;
import com.norrivo.snt.app.logic.news.newsdb.NewsDb;
import com.norrivo.snt.app.logic.news.newsdb.NewsEntry;
import com.norrivo.snt.app.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

@Singleton
public class NewsImageService
{

	/**
	 * Roughly the height-to-width ratio of both target sizes below (112/150 and 262/350).
	 */
	public static final double IMAGE_ASPECT_RATIO = 0.75;
	private static final int IMAGE_WIDTH = 150;
	private static final int IMAGE_HEIGHT = 112;
	/**
	 * Source images at least this wide, in pixels, get the larger target size.
	 */
	private static final int THRESHOULD_FOR_HIGH_RES_IMAGE = 160;
	private static final int IMAGE_HIGH_RES_WIDTH = 350;
	private static final int IMAGE_HIGH_RES_HEIGHT = 262;
	/**
	 * A decoded image must be wider than this, in pixels, to be used; otherwise it is recorded as
	 * failed.
	 */
	private static final int MIN_WIDTH_OF_IMAGE_TO_USE = 30;

	private static String FILE_NAME = "image";
	private static String FILE_SUFF = "lsn";

	@Inject
	ConnectionHelper connectionHelper;

	@Inject
	NewsDb newsDB;

	public NewsImageService()
	{
	}

	/**
	 * Returns absent when the entry has no image, when there is no internet connection (even if
	 * the bytes are already in the database), on an I/O error, or when no usable thumbnail could
	 * be produced.
	 */
	public synchronized Optional<NewsImage> getImageFor(NewsEntry newsEntry)
	{
		try
		{
			if (newsEntry.hasImage() && connectionHelper.isConnectedToInternet())
			{
				d("Fetching image for news entry");

				final Optional<byte[]> possibleImageData = newsDB.getImageDataFor(newsEntry);
				if (possibleImageData.isPresent())
				{
					d("Returning image from database");
					return Optional.of(new NewsImage(false, newsEntry, Optional.of(BitmapFactory.decodeByteArray(
							possibleImageData.get(), 0, possibleImageData.get().length))));
				}
				else
				{
					d("No image data in database, fetching from the web");
					// The temporary file is deleted in the finally block whichever way decoding
					// ends.
					File tmpFile = File.createTempFile(FILE_NAME, FILE_SUFF);
					try
					{
						downloadImageToFile(newsEntry.getImageInfo().getImageUrl().get(), tmpFile);

						// Read only the bounds first to pick the target size and sample factor
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);

						// Example: a source 700 pixels wide is high-res, so the target is 350x262
						// and the sample size is round(700/350) = 2; a source 100 wide targets
						// 150x112 with a sample size of round(100/150) = 1.
						final boolean highResImage = options.outWidth >= THRESHOULD_FOR_HIGH_RES_IMAGE;
						final int imageWidth = highResImage ? IMAGE_HIGH_RES_WIDTH : IMAGE_WIDTH;
						final int imageHeight = highResImage ? IMAGE_HIGH_RES_HEIGHT : IMAGE_HEIGHT;
						int scalingFactor = Math.round(options.outWidth / (float) imageWidth);
						d("Image size %sx%s, scaling: %s", options.outWidth, options.outHeight, scalingFactor);

						options.inJustDecodeBounds = false;
						options.inSampleSize = scalingFactor;
						// Decoding again with the sample size yields a bitmap near the target
						// width, so full-size images never need to be held in memory.
						options.inPurgeable = false;

						Bitmap image = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
						if (image != null && image.getWidth() > MIN_WIDTH_OF_IMAGE_TO_USE)
						{
							// Crops around the center and scales to the exact target size, so the
							// result has the target dimensions whatever the source shape.
							Bitmap thumbnail = ThumbnailUtils.extractThumbnail(image, imageWidth, imageHeight);
							// If no thumbnail is produced, nothing is saved and the method falls
							// through to return absent.
							if (thumbnail != null)
							{
								d("Created a thumbnail of the size %sx%s, high-res: %s", thumbnail.getWidth(),
										thumbnail.getHeight(), highResImage);
								// The database returns an updated entry, which is handed to the
								// caller in place of the one passed in.
								NewsEntry updatedNewsEntry = saveImageToDatabase(newsEntry, thumbnail, highResImage);
								return Optional.of(new NewsImage(true, updatedNewsEntry, Optional.of(thumbnail)));
							}
						}
						else
						{
							d("Image size to small");
							savedFailedImageToDatabase(newsEntry);
						}

					}
					catch (IllegalStateException e)
					{
						// Any failure inside downloadImageToFile arrives here as an
						// IllegalStateException, so download errors are also stored as failed
						// images.
						savedFailedImageToDatabase(newsEntry);
					}

					finally
					{
						tmpFile.delete();
					}
				}
			}
		}
		catch (IOException e)
		{
			d(e);
		}
		return Optional.absent();
	}

	/**
	 * Wraps every exception, including I/O and malformed URLs, in an IllegalStateException so
	 * getImageFor can handle all of them in one catch.
	 */
	private void downloadImageToFile(String imageUrl, File newFile)
	{
		try
		{
			d("Downloading %s", imageUrl);

			URL url = new URL(imageUrl);
			URLConnection connection = url.openConnection();
			// Only the connect timeout is set; reading the body uses the connection's default read
			// timeout.
			connection.setConnectTimeout(NewsService.TIMEOUT_CONNECTION_MS);

			FileOutputStream outStream = new FileOutputStream(newFile);
			try
			{
				IOUtils.copy(connection.getInputStream(), outStream);
			}
			finally
			{
				// Closes the file stream even when copying fails, before the exception is wrapped.
				outStream.close();
			}
			d("Downloaded %s bytes to %s", newFile.length(), newFile);
		}
		catch (Exception e)
		{
			d(e);
			throw new IllegalStateException(e);
		}
	}

	private NewsEntry saveImageToDatabase(final NewsEntry newsEntry, Bitmap image, boolean highRes)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The thumbnail is stored as JPEG at quality 100, so the stored bytes are later decoded in
		// getImageFor without any scaling.
		image.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		return newsDB.saveImageData(newsEntry, Optional.of(stream.toByteArray()), highRes);
	}

	private void savedFailedImageToDatabase(NewsEntry newsEntry)
	{
		// Absent data with the low-res flag marks the entry as having no usable image.
		newsDB.saveImageData(newsEntry, Optional.<byte[]> absent(), false);
	}

	public class NewsImage
	{
		/**
		 * True when the image was downloaded during this call, false when it came from the
		 * database.
		 */
		private final boolean downloadedNow;
		private final NewsEntry newsEntry;
		private final Optional<Bitmap> possibleImage;

		public NewsImage(final boolean downloadedNow, final NewsEntry newsEntry, final Optional<Bitmap> possibleImage)
		{
			super();
			this.downloadedNow = downloadedNow;
			this.newsEntry = newsEntry;
			this.possibleImage = possibleImage;
		}

		public boolean isDownloadedNow()
		{
			return downloadedNow;
		}

		public NewsEntry getNewsEntry()
		{
			return newsEntry;
		}

		public Optional<Bitmap> getPossibleImage()
		{
			return possibleImage;
		}
	}
}
