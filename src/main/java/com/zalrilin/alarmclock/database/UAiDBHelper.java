/*
 * Provides one process-wide access point to the app database, built lazily on the application
 * context. It caches a single open SQLiteDatabase that every caller shares until closeDatabase
 * closes it.
 */
package com.zalrilin.alarmclock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zalrilin.alarmclock.application.UAiApplication;

public class UAiDBHelper {
	private static UAiDBHelper instance;
	private SQLiteDatabase database;
	private final DBOpenHelper dbOpenHelper;
	private final static String DB_NAME = "uai_remind_sns.sqlite";
	private final static int DB_VERSION = 2;
	
	private UAiDBHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
	}
	
	public static UAiDBHelper getInstance() {
		if (null == instance) {
			instance = new UAiDBHelper(UAiApplication.getUAiApplication().getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Rethrows with a fixed message, so the original exception from the open helper is not
	 * attached as a cause.
	 */
	private SQLiteDatabase getWritableDatabase() throws SQLiteException {
		try {
			return dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException exception) {
			throw new SQLiteException("Database cannot be opened for writing");
		}
	}
	
	private SQLiteDatabase getReadableDatabase() throws SQLiteException {
		try {
			return dbOpenHelper.getReadableDatabase();
		} catch (SQLiteException exception) {
			throw new SQLiteException("Database cannot be opened");
		}
	}
	
	/**
	 * Reuses the cached handle while it is open. Otherwise it tries writable, then read-only, and
	 * returns null if both fail, so callers must check for null.
	 */
	public SQLiteDatabase openDatabase() {
		if (null == database || !database.isOpen()) {
			try {
				database = getWritableDatabase();
			} catch (SQLiteException exception) {
				try {
					database = getReadableDatabase();
				} catch (SQLiteException ex) {
					database = null;
				}
			}
		}
		return database;
	}
	
	/**
	 * Clearing the field makes the next openDatabase call reopen. Because the handle is shared,
	 * closing it here closes it for every holder.
	 */
	public void closeDatabase() {
		if (null != database && database.isOpen()) {
			database.close();
			database = null;
		}
	}
}
