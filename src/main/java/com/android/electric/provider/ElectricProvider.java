/*
 * Serves the login-info rows through a content provider. onCreate builds the DatabaseHelper that
 * each later operation opens. getType maps the two URI shapes to the directory and item MIME
 * types. insert, update, delete and query hand their arguments straight to SQLiteDatabase on that
 * one table; the URI matcher is consulted only by getType.
 */
package com.android.electric.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.electric.util.Constants;

/**
 * Provider for Electric.AUTHORITY: the LoginInfo rows, kept through DatabaseHelper in the same
 * database that LoginInfoDao reads with raw SQL.
 */
public class ElectricProvider extends ContentProvider {

	private static final int LOGININFO = 1;

	private static final int LOGININFO_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(Electric.AUTHORITY, Constants.TABLE_LOGININFO, LOGININFO);
		// The "/#" pattern matches the table path followed by a numeric segment, so "<table>/7"
		// gives LOGININFO_ID; any other path stays NO_MATCH.
		sUriMatcher.addURI(Electric.AUTHORITY, Constants.TABLE_LOGININFO + "/#", LOGININFO_ID);
	}

	private DatabaseHelper mOpenHelper = null;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; SQLiteOpenHelper opens or creates the database file on
		// the first get...Database call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case LOGININFO:
			return Electric.CONTENT_TYPE;
		case LOGININFO_ID:
			return Electric.CONTENT_ITEM_TYPE;
		default:
			// Any URI outside the two registered shapes fails here instead of returning a null
			// type.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// insertOrThrow raises SQLException rather than returning -1, so the built URI carries a
		// real row id: row 12 gives CONTENT_URI/12.
		long rowId = db.insertOrThrow(Constants.TABLE_LOGININFO, null, values);
		return ContentUris.withAppendedId(Electric.LoginInfo.CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Returns the number of rows changed; a null where clause applies to every row.
		return db.update(Constants.TABLE_LOGININFO, values, where, whereArgs);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete(Constants.TABLE_LOGININFO, where, whereArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		return db.query(Constants.TABLE_LOGININFO, projection, where, whereArgs, null, null,
				sortOrder);
	}
}
