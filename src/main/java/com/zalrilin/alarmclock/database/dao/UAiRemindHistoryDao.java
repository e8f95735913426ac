/*
 * Reads and writes rows of the uai_remind_history table on the database from UAiDBHelper, mapping
 * rows to RemindHistoryEntity objects and back. Queries share retrieveRemindHistoryFromCursor,
 * while inserts and updates share saveOfUpdateHistory, fed by buildContentValues or by a lone read
 * flag. Every method logs and swallows exceptions, so failure shows only as null, 0 or false.
 */
package com.zalrilin.alarmclock.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;
import java.util.Calendar;

public class UAiRemindHistoryDao {
	private static final String TAG = "UAiAssistantHistoryDao";
	
	/**
	 * Returns the first matching row, or null when none matches or the query throws.
	 */
	public static RemindHistoryEntity findHistoryById(long hid){
		Cursor cursor = null;
		RemindHistoryEntity result = null;
		try {
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			String sql = "select * from uai_remind_history where hid=?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(hid)});
			ArrayList<RemindHistoryEntity> list = retrieveRemindHistoryFromCursor(cursor);
			if(list != null && !list.isEmpty()){
				result = list.get(0);
			}
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Newest hid first; an empty list when nothing matches, null if the query throws.
	 */
	public static ArrayList<RemindHistoryEntity> findHistoryByState(int isRead){
		Cursor cursor = null;
		ArrayList<RemindHistoryEntity> result = null;
		try {
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			String sql = "select * from uai_remind_history where read=? order by hid desc";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(isRead)});
			result = retrieveRemindHistoryFromCursor(cursor);
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Lists the reminders for the calendar day containing time, in the default time zone: the SQL
	 * picks candidates, then a loop drops repeating ones that are not due that day. Returns null
	 * if the query throws.
	 */
	public static ArrayList<RemindHistoryEntity> findHistoryByDay(long time){
		Cursor cursor = null;
		ArrayList<RemindHistoryEntity> result = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			// The end bound is 23:59:59.059 of that day, and remind_time must be strictly below
			// it.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 59);
			// Calendar.MONTH counts from 0, so March gives 2 and becomes 3 here before it is
			// compared with remind_month.
			int month = calendar.get(Calendar.MONTH) + 1;
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			long endTime = calendar.getTimeInMillis();
			// The same Calendar is rewound for the start bound (00:00:00.001), so the end values
			// above must be read before these set calls.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 1);
			long startTime = calendar.getTimeInMillis();
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			// Read rows and unread cycle 0 rows match by remind_time inside the day window. Unread
			// repeating rows match instead when time lies strictly between remind_start_time and
			// remind_end_time, so they still need the day filter below.
			String sql = "select * from uai_remind_history where " +
					"((read=1 or (read=0 and remind_cycle=0)) and remind_time > ? and remind_time < ?)" +
					" or (read=0 and remind_cycle > 0 and remind_start_time < ? and remind_end_time > ?)" +
					" order by hid desc";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(time), String.valueOf(time)});
			result = retrieveRemindHistoryFromCursor(cursor);
			
			if(result != null && !result.isEmpty()){
				ArrayList<RemindHistoryEntity> removeList = new ArrayList<RemindHistoryEntity>();
				// Removals are collected and applied after the loop, since removing from result
				// inside the for-each would throw ConcurrentModificationException.
				for(RemindHistoryEntity entity:result){
					int cycle = entity.getCycle();
					// Only unread repeating rows are checked; cycle 2 and cycles other than 1, 3,
					// 4 and 5 are always kept. For example, a cycle 4 row with remind_day 15 stays
					// only when time falls on the 15th.
					if(!entity.isRead() && cycle > 0 && cycle !=2){
						switch (cycle) {
						case 1:
							// cycle 1 reminders are dropped on weekends
							if (week != Calendar.SUNDAY
									&& week != Calendar.SATURDAY) {
								continue;
							}
							removeList.add(entity);
							continue;
						case 3:
							// Kept only when the day's weekday, numbered by Calendar from SUNDAY 1
							// to SATURDAY 7, equals remind_week.
							if(week != entity.getWeek()){
								removeList.add(entity);
							}
							continue;
						// Kept only on its own month and day.
						case 5:
							if(month != entity.getMonth() || day != entity.getDay()){
								removeList.add(entity);
							}
							continue;
						case 4:
							if(day != entity.getDay()){
								removeList.add(entity);
							}
							continue;
							
						default:
							break;
						}
					}
				}
				if(!removeList.isEmpty()){
					result.removeAll(removeList);
				}
			}
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Maps each row by column name, starting from the first row; a null or empty cursor gives an
	 * empty list, never null. The read field becomes true only for the value 1.
	 */
	private static ArrayList<RemindHistoryEntity> retrieveRemindHistoryFromCursor(Cursor cursor) throws Exception{
		ArrayList<RemindHistoryEntity> result = new ArrayList<RemindHistoryEntity>();
		if(cursor != null){
			if(!cursor.moveToFirst()){
				return result;
			}
			do {
				RemindHistoryEntity history = new RemindHistoryEntity();
				history.setId(cursor.getLong(cursor.getColumnIndex("hid")));
				history.setRemindId(cursor.getLong(cursor.getColumnIndex("remind_id")));
				history.setAssistantId(cursor.getLong(cursor.getColumnIndex("assistant_id")));
				history.setUaiId(cursor.getString(cursor.getColumnIndex("uai_id")));
				history.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
				history.setVideoPath(cursor.getString(cursor.getColumnIndex("video_path")));
				history.setContent(cursor.getString(cursor.getColumnIndex("content")));
				history.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
				history.setRead(cursor.getInt(cursor.getColumnIndex("read")) ==1);
				history.setStartTime(cursor.getLong(cursor.getColumnIndex("remind_start_time")));
				history.setEndTime(cursor.getLong(cursor.getColumnIndex("remind_end_time")));
				history.setCycle(cursor.getInt(cursor.getColumnIndex("remind_cycle")));
				history.setMonth(cursor.getInt(cursor.getColumnIndex("remind_month")));
				history.setDay(cursor.getInt(cursor.getColumnIndex("remind_day")));
				history.setWeek(cursor.getInt(cursor.getColumnIndex("remind_week")));
				result.add(history);
			} while (cursor.moveToNext());
		}
		return result;
	}
	
	/**
	 * Inserts all fields but hid and returns the new row id from insert, or 0 for a null entity, a
	 * missing database or a caught exception.
	 */
	public static long save(RemindHistoryEntity history){
		long result = 0l;
		
		if(history == null){
			return result;
		}
		
		ContentValues values = buildContentValues(history);
		result = saveOfUpdateHistory(true, values, null, null);
		
		return result;
	}
	
	/**
	 * Updates only the read flag of the row whose hid equals history.getId(). That id is unboxed
	 * outside any try, so it must not be null. Returns the number of rows updated, or 0 when none
	 * match or the write fails.
	 */
	public static long read(RemindHistoryEntity history){
		long result = 0l;
		
		if(history == null){
			return result;
		}
		
		ContentValues values = new ContentValues();
		values.put("read", history.isRead()?1:0);
		
		String whereClause = String.format("%s = ?", new Object[] {"hid"});
		String[] params = new String[] { String.valueOf(history.getId()
				.longValue()) };
		result = saveOfUpdateHistory(false, values, whereClause, params);
		
		return result;
	}
	
	/**
	 * Stores the read flag as 1 or 0 so the read=? queries in this class can match it.
	 */
	public static ContentValues buildContentValues(RemindHistoryEntity history){
		ContentValues values = new ContentValues();
		values.put("remind_id", history.getRemindId());
		values.put("assistant_id", history.getAssistantId());
		values.put("uai_id", history.getUaiId());
		values.put("video_id", history.getVideoId());
		values.put("video_path", history.getVideoPath());
		values.put("content", history.getContent());
		values.put("remind_time", history.getRemindTime());
		values.put("read", history.isRead()?1:0);
		values.put("remind_start_time", history.getStartTime());
		values.put("remind_end_time", history.getEndTime());
		values.put("remind_cycle", history.getCycle());
		values.put("remind_month", history.getMonth());
		values.put("remind_day", history.getDay());
		values.put("remind_week", history.getWeek());
		return values;
	}
	
	/**
	 * Inserts when isSaveAction is true, ignoring whereClause and params, and updates otherwise.
	 * The result is a row id for an insert but a row count for an update, and 0 when the database
	 * is null or an exception is caught.
	 */
	private static long saveOfUpdateHistory(boolean isSaveAction,
			ContentValues values, String whereClause, String[] params) {
		long result = 0l;

		try {
			SQLiteDatabase database = UAiDBHelper.getInstance()
					.openDatabase();

			if (database == null) {
				return result;
			}

			if (isSaveAction) {
				result = database.insert("uai_remind_history", null, values);
			} else {
				result = database.update("uai_remind_history", values,
						whereClause, params);
			}
			Logging.info(TAG, "update database success");

		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
			result = 0l;
		}
		return result;
	}
	
	/**
	 * True only when at least one row was deleted; false when none matched, the database is
	 * missing or the delete threw.
	 */
	public static boolean deleteHistory(long id) {
		boolean result = false;

		try {
			SQLiteDatabase database = UAiDBHelper.getInstance()
					.openDatabase();

			if (database == null) {
				return result;
			}

			String whereClause = String.format("%s = ?", new Object[] {"hid"});
			String[] params = new String[] { String.valueOf(id) };
			int achievements = 0;
			achievements = database.delete("uai_remind_history", whereClause, params);
			
			Logging.info(TAG, "delete history success");
			result = achievements > 0;
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		}

		return result;
	}
	
	/**
	 * Deletes every row whose read column equals isRead, so passing 0 removes unread rows; true
	 * when at least one row was removed.
	 */
	public static boolean cleanHasReadHistory(int isRead){
		boolean result = false;
		
		try {
			SQLiteDatabase database = UAiDBHelper.getInstance().openDatabase();
			if (database == null) {
				return result;
			}
			
			String whereClause = String.format("%s = ?", new Object[] {"read"});
			String[] params = new String[] { String.valueOf(isRead) };
			int achievements = 0;
			achievements = database.delete("uai_remind_history", whereClause, params);
			
			Logging.info(TAG, "delete history success");
			result = achievements > 0;
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		}
		
		return result;
	}
}
