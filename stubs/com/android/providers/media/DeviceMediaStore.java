// Stand-in for the MediaStore provider of the devices this app was written for, which took the
// _data column on insert. The host registers it for authority "media" (tests and the README's
// start do so through Robolectric). One table with the columns PlayActivity.setVoice uses, for
// every media uri.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DeviceMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives in memory, so every row is gone when the process ends, whereas
		// Android's media provider keeps its rows on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " title TEXT, mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER,"
				+ " is_alarm INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("audio", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
