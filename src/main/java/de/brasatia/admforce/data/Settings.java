/*
 * Keeps string settings as key/value rows in a local SQLite table, creating the table on
 * construction and then loading the calendar id. Reads go through getSettingsValue, and the
 * private insert and update helpers write rows.
 */
package de.brasatia.admforce.data;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Settings extends Application {
	
	private SQLiteDatabase database;
	public final static String DB_SETTINGS="settings";
	int calendarId = 1;
	
	public Settings(MainModel mainModel, SQLiteDatabase database) {
		this.database = database;
		// Table create
		database.execSQL("CREATE TABLE IF NOT EXISTS " + DB_SETTINGS
				+ " (key VARCHAR, value VARCHAR);");
		// Must come after table creation, since loadData queries the table; it also inserts the
		// calendarId row that setCalendarId later updates.
		loadData();
	}

	/**
	 * Returns "" when no row matches, and when several rows share a key the last one read wins. An
	 * empty stored value looks the same as a missing key.
	 */
	public String getSettingsValue(String key){
		String value = "";
		String selectQuery = "SELECT value FROM "+DB_SETTINGS+" WHERE key=? ";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{key});
		if (cursor.moveToFirst()) {
			do {
				value = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return value;
	}
	
	private void insertValue(String key, String value){
		ContentValues content = new ContentValues();
		content.put("key", key);
		content.put("value", value);
		database.insert(DB_SETTINGS, null, content);
	}
	
	private void updatetValue(String key, String value){
		String[] whereArgs = {key};
		ContentValues content=new ContentValues();       
		content.put("value",value);
		database.update(DB_SETTINGS, content, "key = ?", whereArgs);
	}
	
	/**
	 * The first call finds no row, stores "1" and returns 0; later calls read the stored 1 unless
	 * that row is changed.
	 */
	public int getStartFlag(){
		int startflag = 0;
		String tmpStartflag = getSettingsValue("startflag");
		if(tmpStartflag.equals("")){
			insertValue("startflag", "1");
			startflag = 0;
		}else{
			startflag = Integer.valueOf(tmpStartflag);
		}
		return startflag;
	}
	
	public Object getDatabaseUsername(){
		return getSettingsValue("username");
	}
	
	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
		// Only updates an existing row; the constructor's loadData inserts one if it is missing.
		updatetValue("calendarId", String.valueOf(calendarId));
	}
	
	public void loadData(){
		String tmpCalendarId = getSettingsValue("calendarId");
		if(tmpCalendarId.equals("")){
			insertValue("calendarId", String.valueOf(this.calendarId));
		}else{
			this.calendarId = Integer.valueOf(tmpCalendarId);
		}
	}
}
