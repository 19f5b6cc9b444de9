package com.norrivo.snt.app.logic.news.newsdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norrivo.android.commons.Optional;
import com.norrivo.sne.sources.Source;
import com.norrivo.snt.app.SpaceNewsConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stored news, in the database file "loop_81.lsp.db". One instance for the whole app; the
 * database stays open for the lifetime of the process. Every call touches the database, so call it
 * off the UI thread.
 */
@Singleton
public class NewsDb
{
	private static final String DATABASE_NAME = "loop_81.lsp.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NEWS = "news";
	private static final String COL_ID = "id";
	private static final String COL_TITLE = "title";
	private static final String COL_DESCRIPTION = "description";
	private static final String COL_PUBLISHED = "published";
	private static final String COL_SOURCE_ID = "source_id";
	private static final String COL_URL = "url";
	private static final String COL_IMAGE_URL = "image_url";
	private static final String COL_IMAGE_HIGH_RES = "image_high_res";
	private static final String COL_IMAGE_BROKEN = "image_broken";
	private static final String COL_IMAGE_DATA = "image_data";

	/**
	 * Everything but the image data, in the order read by createEntry.
	 */
	private static final String[] ENTRY_COLUMNS = { COL_ID, COL_TITLE, COL_DESCRIPTION, COL_PUBLISHED, COL_SOURCE_ID,
			COL_URL, COL_IMAGE_URL, COL_IMAGE_HIGH_RES, COL_IMAGE_BROKEN };

	private static final String NEWEST_FIRST = COL_PUBLISHED + " DESC, " + COL_ID + " DESC";

	private final SQLiteOpenHelper helper;

	@Inject
	public NewsDb(Context context)
	{
		helper = new OpenHelper(context.getApplicationContext());
	}

	/**
	 * The stored entry with the newest publish date, or null if there is none.
	 */
	public NewsEntry getLatestAddedNewsEntry()
	{
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NEWS, ENTRY_COLUMNS, null, null, null, null, NEWEST_FIRST,
				"1");
		try
		{
			return cursor.moveToFirst() ? createEntry(cursor) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * True if an entry of the source with exactly this title and url is stored.
	 */
	public boolean doNewsExists(Source source, String title, String url)
	{
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NEWS, new String[] { COL_ID },
				COL_SOURCE_ID + " = ? AND " + COL_TITLE + " = ? AND " + COL_URL + " = ?",
				new String[] { Integer.toString(source.getId()), title, url }, null, null, null, "1");
		try
		{
			return cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * The imageUrl may be null for news without an image.
	 */
	public void createNews(String title, String description, Date published, Source source, String url, String imageUrl)
	{
		ContentValues values = new ContentValues();
		values.put(COL_TITLE, title);
		values.put(COL_DESCRIPTION, description);
		values.put(COL_PUBLISHED, published.getTime());
		values.put(COL_SOURCE_ID, source.getId());
		values.put(COL_URL, url);
		values.put(COL_IMAGE_URL, imageUrl);
		helper.getWritableDatabase().insert(TABLE_NEWS, null, values);
	}

	/**
	 * The entries of the given sources, newest publish date first and at most
	 * {@link SpaceNewsConstants#MAX_NEWS_TO_SHOW}. No sources give an empty list.
	 */
	public List<NewsEntry> getNewsEntries(Source[] sources)
	{
		List<NewsEntry> entries = new ArrayList<NewsEntry>();
		if (sources.length == 0)
		{
			return entries;
		}

		// One placeholder per source, the ids themselves are passed as arguments
		StringBuilder selection = new StringBuilder(COL_SOURCE_ID).append(" IN (");
		String[] selectionArgs = new String[sources.length];
		for (int i = 0; i < sources.length; i++)
		{
			selection.append(i == 0 ? "?" : ", ?");
			selectionArgs[i] = Integer.toString(sources[i].getId());
		}
		selection.append(')');

		Cursor cursor = helper.getReadableDatabase().query(TABLE_NEWS, ENTRY_COLUMNS, selection.toString(), selectionArgs,
				null, null, NEWEST_FIRST, SpaceNewsConstants.MAX_NEWS_TO_SHOW_STR);
		try
		{
			while (cursor.moveToNext())
			{
				entries.add(createEntry(cursor));
			}
		}
		finally
		{
			cursor.close();
		}
		return entries;
	}

	public int getAmoutOfStoredNews()
	{
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NEWS, null);
		try
		{
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Deletes all news and their images, and shrinks the database file again.
	 */
	public void deleteAllNews()
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NEWS, null, null);
		// Without this the file keeps its size, and the cache statistics would not change
		db.execSQL("VACUUM");
	}

	/**
	 * The stored thumbnail of the entry, absent if none has been stored.
	 */
	public Optional<byte[]> getImageDataFor(NewsEntry entry)
	{
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NEWS, new String[] { COL_IMAGE_DATA },
				COL_ID + " = ? AND " + COL_IMAGE_DATA + " IS NOT NULL", new String[] { Integer.toString(entry.getId()) },
				null, null, null);
		try
		{
			return cursor.moveToFirst() ? Optional.of(cursor.getBlob(0)) : Optional.<byte[]> absent();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Present data is stored as the thumbnail of the entry, together with highRes. Absent data marks
	 * the image of the entry as broken, so it is not fetched again. The new image state is recorded on
	 * the given entry too, which is returned.
	 */
	public NewsEntry saveImageData(NewsEntry entry, Optional<byte[]> data, boolean highRes)
	{
		boolean broken = !data.isPresent();
		boolean storedHighRes = highRes && !broken;
		ContentValues values = new ContentValues();
		values.put(COL_IMAGE_DATA, broken ? null : data.get());
		values.put(COL_IMAGE_HIGH_RES, storedHighRes ? 1 : 0);
		values.put(COL_IMAGE_BROKEN, broken ? 1 : 0);
		helper.getWritableDatabase().update(TABLE_NEWS, values, COL_ID + " = ?",
				new String[] { Integer.toString(entry.getId()) });
		entry.setImageState(storedHighRes, broken);
		return entry;
	}

	/**
	 * The entry at the current row of a cursor over {@link #ENTRY_COLUMNS}.
	 */
	private static NewsEntry createEntry(Cursor cursor)
	{
		String imageUrl = cursor.isNull(6) ? null : cursor.getString(6);
		NewsEntry.ImageInfo imageInfo = new NewsEntry.ImageInfo(imageUrl, cursor.getInt(7) != 0, cursor.getInt(8) != 0);
		return new NewsEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2), new Date(cursor.getLong(3)),
				cursor.getInt(4), cursor.getString(5), imageInfo);
	}

	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// The image data is the last column, so reading the other columns never touches it
			db.execSQL("CREATE TABLE " + TABLE_NEWS + " (" //
					+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " //
					+ COL_TITLE + " TEXT, " //
					+ COL_DESCRIPTION + " TEXT, " //
					+ COL_PUBLISHED + " INTEGER NOT NULL, " //
					+ COL_SOURCE_ID + " INTEGER NOT NULL, " //
					+ COL_URL + " TEXT, " //
					+ COL_IMAGE_URL + " TEXT, " //
					+ COL_IMAGE_HIGH_RES + " INTEGER NOT NULL DEFAULT 0, " //
					+ COL_IMAGE_BROKEN + " INTEGER NOT NULL DEFAULT 0, " //
					+ COL_IMAGE_DATA + " BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The news are only a cache of the feeds, so they are simply fetched again
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
			onCreate(db);
		}
	}
}
