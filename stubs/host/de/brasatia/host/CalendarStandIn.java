/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which
 * Robolectric does not have. It keeps calendars, events and reminders for real in an in-memory
 * SQLite database: inserts return their row's URI, update and delete act on the rows, and
 * queries answer from what it holds. The phone has two calendars of its own to choose from.
 */
package de.brasatia.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarStandIn extends ContentProvider {
	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT)");
		database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
				+ " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER)");
		database.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER,"
				+ " minutes INTEGER)");
		for (String name : new String[] { "Privat", "Außendienst" }) {
			ContentValues calendar = new ContentValues();
			calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
			database.insert("calendars", null, calendar);
		}
		return true;
	}

	/**
	 * content://com.android.calendar/events/7 gives the table events and the selection _id=7.
	 */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = database.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	/**
	 * Deleting an event deletes its reminders too, as the phone's provider does.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (table(uri).equals("events")) {
			database.execSQL("DELETE FROM reminders WHERE event_id IN (SELECT _id FROM events WHERE "
					+ (where(uri, selection) == null ? "1" : where(uri, selection)) + ")",
					selectionArgs == null ? new String[0] : selectionArgs);
		}
		return database.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
