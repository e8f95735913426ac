/*
 * Static data-access helpers over the uai_remind table, each using the SQLite database handed out
 * by UAiDBHelper's singleton. Query methods use Calendar to work out a time window, then build SQL
 * that picks one-off reminds (cycle 0) inside it plus recurring ones (1 workday, 2 daily, 3
 * weekly, 4 monthly, 5 yearly) whose stored week, day or month fits. Rows become RemindEntity
 * objects through retrieveRemindFromCursor or an inline copy of its mapping. Writes go through
 * buildContentValues and saveOfUpdateRemind. initUnReadRemind copies due reminds into
 * uai_remind_history and reschedules them; resetRemindTime advances a single remind by one period.
 */
package com.zalrilin.alarmclock.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;
import java.util.Calendar;

public class UAiRemindDao {
	private static final String TAG = "UAiRemindDao";
	
	/**
	 * 获取提醒
	 */
	public static ArrayList<RemindEntity> findAllReminds(long dateTime) {
		// dateTime picks the day, and one Calendar is moved to both ends of it. The end is taken
		// first, so dayOfWeek and endDateTime are read before the time fields are reset.
		Logging.info(TAG, "wxn----date time = " + dateTime);
		Cursor cursor = null;
		ArrayList<RemindEntity> reminds = new ArrayList<RemindEntity>();
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTime);
			// End bound: hour 23, minute 59 and millisecond 59 of that day; the seconds keep the
			// value they had in dateTime.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.MILLISECOND, 59);
			// Calendar numbers days from 1 for Sunday to 7 for Saturday, and the same numbering is
			// bound to r.week below.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			long endDateTime = calendar.getTimeInMillis();
			// Start bound is midnight plus one millisecond of the same day. It is compared
			// strictly, so a one-off remind counts when start < remind_time <= end.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.MILLISECOND, 1);
			long startDateTime = calendar.getTimeInMillis();
			
			
			// Cycle 0 needs its time inside the day. Cycles 1 and 2 match any day, 3 the weekday,
			// 4 the day of month, and 5 both month and day. The shared remind_time<=? means a
			// recurring remind is listed only while its stored next time is not after this day's
			// end.
			String sql = "select * from uai_remind" +
					" r where ((r.cycle=0 and r.remind_time > ?) or r.cycle=1 or r.cycle=2 or (r.cycle=3 and r.week=?) or (r.cycle=4 and r.day=?) or (r.cycle=5 and r.month=? and r.day=?)) and r.remind_time<=? order by r.hour, r.minute";
			// On Sunday (1) or Saturday (7) the query drops cycle 1, so workday reminds are left
			// out.
			if (dayOfWeek == 1 || dayOfWeek == 7) {
				//周末不包含工作日提醒
				sql = "select * from uai_remind" +
						" r where ((r.cycle=0 and r.remind_time > ?) or r.cycle=2 or (r.cycle=3 and r.week=?) or (r.cycle=4 and r.day=?) or (r.cycle=5 and r.month=? and r.day=?)) and r.remind_time<=? order by r.hour, r.minute";
			}
			
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			// Bind order follows the placeholders: start, weekday, day of month, 1-based month,
			// day of month again, end. The calendar now sits on the start of the same day, so
			// these fields describe dateTime's date.
			cursor = db.rawQuery(sql, new String[] { 
					String.valueOf(startDateTime), 
					String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)),
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 
					String.valueOf(calendar.get(Calendar.MONTH) + 1), 
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 
					String.valueOf(endDateTime) });
			reminds = retrieveRemindFromCursor(cursor);
		} catch (Exception e) {
			// Any failure leaves reminds as the empty list built above, since it is replaced only
			// after a full read.
			Logging.debug(TAG, e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return reminds;
	}
	
	/**
	 * 获取最近一次的提醒
	 */
	public static RemindEntity findEarliestRemind() {
		// Returns the one remind with the smallest remind_time strictly after now, or null on
		// failure.
		Cursor cursor = null;
		RemindEntity entity = new RemindEntity();
		try {
			long currentMills = System.currentTimeMillis();
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			String sql = "select * from uai_remind r where r.remind_time > ? order by r.remind_time asc limit 0, 1";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(currentMills) });
			if (null == cursor) {
				return null;
			}
			// moveToFirst's result is not checked. When no later remind exists, the first read on
			// the empty cursor throws, and the catch returns null instead of the blank entity.
			cursor.moveToFirst();
			// Same column-to-field mapping as retrieveRemindFromCursor and getRemind, so a schema
			// change must be made in each copy.
			entity.setId(cursor.getLong(cursor.getColumnIndex("rid")));
			entity.setUaiId(cursor.getString(cursor.getColumnIndex("uai_id")));
			entity.setAssistantId(cursor.getLong(cursor.getColumnIndex("assistant_id")));
			entity.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
			entity.setCycle(cursor.getInt(cursor.getColumnIndex("cycle")));
			entity.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
			entity.setNote(cursor.getString(cursor.getColumnIndex("note")));
			entity.setState(cursor.getInt(cursor.getColumnIndex("state")));
			entity.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
			entity.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			entity.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
			entity.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
			entity.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
			return null;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return entity;
	}
	
	/**
	 * 获得每月的提醒
	 */
	public static ArrayList<RemindEntity> findRemindByMonth(long dateTimeInMonth) {
		// Lists the reminds for the month that contains dateTimeInMonth, ordered by r.day.
		Cursor cursor = null;
		ArrayList<RemindEntity> reminds = new ArrayList<RemindEntity>();
		try {
			Calendar lastDay = Calendar.getInstance();
			lastDay.setTimeInMillis(dateTimeInMonth);
			// Upper bound: the month's last day at 23:59, with the day count taken from DateUtil
			// for the 1-based month.
			lastDay.set(Calendar.HOUR_OF_DAY, 23);
			lastDay.set(Calendar.MINUTE, 59);
			lastDay.set(Calendar.MILLISECOND, 59);
			int month = lastDay.get(Calendar.MONTH) + 1;
			int lastDayOfMonth = DateUtil.getMaxDayByMonth(lastDay.get(Calendar.YEAR), month);
			lastDay.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
			long lastDayInMonth = lastDay.getTimeInMillis();
			long currentMills = System.currentTimeMillis();
			// For the current month the lower bound stays at now, so one-off reminds already past
			// drop out. For any other month it moves to day 1 at 00:00, so all of that month's
			// one-offs are listed.
			if (!DateUtil.isSameYearAndMonth(dateTimeInMonth, currentMills)) {
				lastDay.set(Calendar.HOUR_OF_DAY, 0);
				lastDay.set(Calendar.MINUTE, 0);
				lastDay.set(Calendar.MILLISECOND, 0);
				lastDay.set(Calendar.DAY_OF_MONTH, 1);
				currentMills = lastDay.getTimeInMillis();
			}
			// Monthly (cycle 4) reminds are returned whatever their day, and yearly (5) ones only
			// for this month. The time range applies to one-offs alone.
			String sql = "select * from uai_remind" +
					" r where (r.cycle = 0 and r.remind_time > ? and r.remind_time < ?) or r.cycle = 4 or (r.cycle = 5 and r.month = ?) order by r.day asc";
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(currentMills), String.valueOf(lastDayInMonth), String.valueOf(month) });
			reminds = retrieveRemindFromCursor(cursor);
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return reminds;
	}
	
	/**
	 * 获取每周的提醒
	 */
	public static ArrayList<RemindEntity> findRemindByWeek(long dateTimeInWeek) {
		// Finds the reminds for the Monday-to-Sunday week that holds dateTimeInWeek. start is the
		// Sunday before that week at 23:59:59, end is its own Sunday at 23:59:59, and both are
		// compared exclusively.
		Cursor cursor = null;
		ArrayList<RemindEntity> reminds = new ArrayList<RemindEntity>();
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTimeInWeek);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			long start, end;
			int startMonth, endMonth;
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// Sunday counts as the last day of its week here, so end is the given day and start
			// lies seven days back.
			if (dayOfWeek == 1) {
				//表示当前为周日
				end = calendar.getTimeInMillis();
				endMonth = calendar.get(Calendar.MONTH) + 1;
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				start = calendar.getTimeInMillis();
				//将时间设为周一
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				startMonth = calendar.get(Calendar.MONTH) + 1;
			} else {
				//表示当前为周一至周六
				//将时间设为周日
				calendar.set(Calendar.DAY_OF_WEEK, 2);
				// calendar is now on that week's Monday, and six days forward reach its Sunday.
				// For example, a Wednesday the 10th gives Monday the 8th and Sunday the 14th.
				calendar.add(Calendar.DAY_OF_MONTH, 6);
				endMonth = calendar.get(Calendar.MONTH) + 1;
				end = calendar.getTimeInMillis();
				// Seven days back from end gives the previous Sunday, which is start. One day more
				// is this week's Monday, whose month becomes startMonth.
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				start = calendar.getTimeInMillis();
				//将时间设为周一
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				startMonth = calendar.get(Calendar.MONTH) + 1;
			}
			//日期范围
			StringBuffer dayBuffer = new StringBuffer();
			calendar.setTimeInMillis(start);
			// Steps from start through the seven days Monday to Sunday, collecting day-of-month
			// numbers. A week beginning the 29th of a 31-day month gives 29,30,31,1,2,3,4.
			for (int i = 0; i < 7; i++) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				dayBuffer.append(calendar.get(Calendar.DAY_OF_MONTH));
				if (i < 6) {
					dayBuffer.append(",");
				}
			}
			String days = dayBuffer.toString();
			// Both months are 1-based, as stored. They differ only when the week spans two months.
			String months = String.format("%s,%s", startMonth, endMonth);
			// days and months are Calendar integers written straight into the SQL text; only the
			// one-off time range is bound as parameters.
			String sql = "select * from uai_remind" +
					String.format(" r where (r.cycle = 0 and r.remind_time > ? and r.remind_time < ?) or (r.cycle = 4 and r.day in (%s)) or (r.cycle = 5 and r.month in (%s) and r.day in(%s)) order by r.day asc", days, months, days);
			Logging.info("UAiRemindDao", "find by week sql : " + sql);
			
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(start), String.valueOf(end) });
			reminds = retrieveRemindFromCursor(cursor);
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return reminds;
	}
	
	/**
	 * 通过Rid获得提醒
	 */
	public static RemindEntity getRemind(long rid) {
		// Loads one remind by rid. For an unknown rid the cursor is empty, the first read throws,
		// and null is returned.
		Cursor cursor = null;
		RemindEntity entity = new RemindEntity();
		try {
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			String sql = "select * from uai_remind r where r.rid=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(rid) });
			if (null == cursor) {
				return null;
			}
			cursor.moveToFirst();
			entity.setId(cursor.getLong(cursor.getColumnIndex("rid")));
			entity.setUaiId(cursor.getString(cursor.getColumnIndex("uai_id")));
			entity.setAssistantId(cursor.getLong(cursor.getColumnIndex("assistant_id")));
			entity.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
			entity.setCycle(cursor.getInt(cursor.getColumnIndex("cycle")));
			entity.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
			entity.setNote(cursor.getString(cursor.getColumnIndex("note")));
			entity.setState(cursor.getInt(cursor.getColumnIndex("state")));
			entity.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
			entity.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			entity.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
			entity.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
			entity.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
			return null;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return entity;
	}
	
	/**
	 * 从游标获得list
	 */
	private static ArrayList<RemindEntity> retrieveRemindFromCursor(Cursor cursor) throws Exception {
		// Maps every cursor row, in query order, to a RemindEntity, and a null or empty cursor
		// gives an empty list. Read errors propagate to the calling method's catch.
		ArrayList<RemindEntity> reminds = new ArrayList<RemindEntity>();
		if (null == cursor || 0 == cursor.getCount()) {
			return reminds;
		}
		cursor.moveToFirst();
		// do/while reads the first row before testing, which the count check above allows.
		do {
			RemindEntity entity = new RemindEntity();
			entity.setId(cursor.getLong(cursor.getColumnIndex("rid")));
			entity.setUaiId(cursor.getString(cursor.getColumnIndex("uai_id")));
			entity.setAssistantId(cursor.getLong(cursor.getColumnIndex("assistant_id")));
			entity.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
			entity.setCycle(cursor.getInt(cursor.getColumnIndex("cycle")));
			entity.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
			entity.setNote(cursor.getString(cursor.getColumnIndex("note")));
			entity.setState(cursor.getInt(cursor.getColumnIndex("state")));
			entity.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
			entity.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			entity.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
			entity.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
			entity.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
			Logging.info(TAG, String.format("wxn--id=%s, cycle=%s, time=%s, month=%s, day=%s, week=%s, hour=%s, minute=%s", 
					entity.getId(), entity.getCycle(), entity.getRemindTime(), entity.getMonth(), entity.getDay(), entity.getWeek(), entity.getHour(), entity.getMinute()));
			reminds.add(entity);
		} while (cursor.moveToNext());
		return reminds;
	}
	
	/**
	 * 保存提醒
	 */
	public static long saveRemind(RemindEntity entity) {
		// Inserts a new row and returns the row id from SQLiteDatabase.insert, which is -1 when
		// the insert fails. A null entity, no open database or a caught exception gives 0.
		long row = 0L;
		if (null == entity) {
			return row;
		}
		ContentValues cv = buildContentValues(entity);
		row = saveOfUpdateRemind(true, cv, null, null);
		return row;
	}
	
	/**
	 * 更新提醒
	 */
	public static long updateRemind(RemindEntity entity) {
		long row = 0L;
		// Rewrites every column of the row whose rid equals the entity id and returns the number
		// of rows changed; a null id gives 0.
		if (null == entity || null == entity.getId()) {
			return row;
		}
		ContentValues cv = buildContentValues(entity);
		String where = String.format("%s = ?", "rid");
		String[] whereArgs = new String[] { String.valueOf(entity.getId()) };
		row = saveOfUpdateRemind(false, cv, where, whereArgs);
		return row;
	}
	
	/**
	 * 构造ContentValues
	 */
	private static ContentValues buildContentValues(RemindEntity entity) {
		// rid is never put, so inserts take the id the database assigns and updates keep the
		// existing one. create_time is set to now on every call, so each full update also
		// overwrites it.
		ContentValues cv = new ContentValues();
		cv.put("assistant_id", entity.getAssistantId());
		cv.put("uai_id", entity.getUaiId());
		cv.put("video_id", entity.getVideoId());
		cv.put("cycle", entity.getCycle());
		cv.put("remind_time", entity.getRemindTime());
		cv.put("note", entity.getNote());
		cv.put("state", entity.getState());
		cv.put("month", entity.getMonth());
		cv.put("day", entity.getDay());
		cv.put("week", entity.getWeek());
		cv.put("hour", entity.getHour());
		cv.put("minute", entity.getMinute());
		cv.put("create_time", System.currentTimeMillis());
		return cv;
	}
	
	/**
	 * 保存或更新
	 */
	private static long saveOfUpdateRemind(boolean isInsert, ContentValues cv, String where, String[] whereArgs) {
		// isInsert chooses between insert and update. The result is the new row id or the count of
		// updated rows, and 0 when no database is open or an exception is caught.
		long row = 0L;
		try {
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			if (null == db) {
				return row;
			}
			if (isInsert) {
				row = db.insert("uai_remind", null, cv);
			} else {
				row = db.update("uai_remind", cv, where, whereArgs);
			}
			Logging.info(TAG, "update remind success");
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
			row = 0L;
		}
		return row;
	}
	
	/**
	 * 删除提醒
	 */
	public static boolean deleteRemind(long id) {
		// Returns true only when a row with that rid was removed; a missing rid or a failure gives
		// false.
		boolean isSuccess = false;
		try {
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			if (null == db) {
				return isSuccess;
			}
			String where = String.format("%s = ?", "rid");
			String[] whereArgs = new String[] { String.valueOf(id) };
			int row = db.delete("uai_remind", where, whereArgs);
			Logging.info(TAG, "delete memo success");
			isSuccess = row > 0;
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		}
		return isSuccess;
	}
	
	/**
	 * 更新提醒状态
	 */
	public static boolean updateRemindState(long rid, int state) {
		boolean isSuccess = false;
		// rid 0 is treated as no remind. Only the state column is written, so create_time and the
		// schedule stay as stored.
		if (rid != 0) {
			ContentValues cv = new ContentValues();
			cv.put("state", state);
			String where = String.format("%s = ?", "rid");
			String[] whereArgs = new String[] { String.valueOf(rid) };
			long row = saveOfUpdateRemind(false, cv, where, whereArgs);
			isSuccess = row > 0;
		}
		return isSuccess;
	}
	
	/**
	 * 初始化本地未读取、已到期的提醒
	 */
	public static boolean initUnReadRemind() {
		// Returns false both when nothing is due and when an exception stops the loop. No
		// transaction wraps the loop, so history rows, deletes and updates done before a failure
		// remain.
		boolean isSuccess = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
			// Every remind whose stored time is at or before now is due, whatever its cycle.
			String sql = "select * from uai_remind" +
					" r where r.remind_time<=? order by r.hour, r.minute";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(System.currentTimeMillis()) });
			ArrayList<RemindEntity> reminds = retrieveRemindFromCursor(cursor);
			if (null == reminds || reminds.isEmpty()) {
				return isSuccess;
			}
			// One timestamp serves the whole loop, so every remind is rescheduled against the same
			// now.
			long currentMills = System.currentTimeMillis();
			for (RemindEntity remind : reminds) {
				//添加未读提醒
				RemindHistoryEntity rhe = new RemindHistoryEntity();
				rhe.setRemindId(remind.getId());
				rhe.setUaiId(remind.getUaiId());
				rhe.setAssistantId(remind.getAssistantId());
				rhe.setVideoId(remind.getVideoId());
				rhe.setRemindTime(remind.getRemindTime());
				rhe.setContent(remind.getNote());
				rhe.setRead(false);
				rhe.setCycle(remind.getCycle());
				rhe.setMonth(remind.getMonth());
				rhe.setDay(remind.getDay());
				rhe.setWeek(remind.getWeek());
				// For recurring reminds the history row spans from the start of the missed
				// remind's day (00:00:01) to the end of today (23:59:59). One-off entries get no
				// span.
				if (remind.getCycle() > 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(remind.getRemindTime());
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 1);
					rhe.setStartTime(calendar.getTimeInMillis());
					calendar.setTimeInMillis(currentMills);
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					rhe.setEndTime(calendar.getTimeInMillis());
				}
				// The history row is built by UAiRemindHistoryDao and inserted through the same
				// database handle.
				ContentValues cvHistory = UAiRemindHistoryDao.buildContentValues(rhe);
				long id = db.insert("uai_remind_history", null, cvHistory);
				Logging.info(TAG, "wxn---insert unread remind : id=" + id);
				//更新提醒表（重新设置提醒时间）
				Calendar calendar = Calendar.getInstance();
				switch (remind.getCycle()) {
				case 0:
					//删除
					String where = String.format("%s = ?", "rid");
					String[] whereArgs = new String[] { String.valueOf(remind.getId()) };
					int row = db.delete("uai_remind", where, whereArgs);
					Logging.info(TAG, "wxn---delete remind : " + row);
					// continue skips the rescheduling below, because the row has just been
					// deleted.
					continue;
				// Next workday at the remind's hour and minute: today if that time is still ahead,
				// otherwise tomorrow, then moved past a weekend. For example, Friday 20:00 with an
				// 08:00 remind gives Saturday 08:00, then Monday 08:00.
				case 1:
					//工作日
					calendar.setTimeInMillis(currentMills);
					calendar.set(Calendar.HOUR_OF_DAY, remind.getHour());
					calendar.set(Calendar.MINUTE, remind.getMinute());
					calendar.set(Calendar.MILLISECOND, 0);
					if (calendar.getTimeInMillis() < currentMills) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					int cDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
					if (cDayOfWeek == 1) {
						//周日时添加一天
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					} else if (cDayOfWeek == 7) {
						//周六时添加两天
						calendar.add(Calendar.DAY_OF_MONTH, 2);
					}
					break;
				default:
					// Steps forward from the stored time one period at a time until reaching now
					// or later. The do/while always takes at least one step, so a remind due
					// exactly now still moves forward.
					calendar.setTimeInMillis(remind.getRemindTime());
					do {
						switch (remind.getCycle()) {
						case 2:
							//每天
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							break;
						case 3:
							//每周
							calendar.add(Calendar.DAY_OF_MONTH, 7);
							break;
						case 4:
							//每月
							calendar.add(Calendar.MONTH, 1);
							// Clamps to the remind's own day. With day 31, 31 January plus a month
							// becomes 28 or 29 February, and the next step gives 28 March, which
							// is set back to 31.
							calendar.set(Calendar.DAY_OF_MONTH, Math.min(remind.getDay(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
							break;
						case 5:
							//每年
							calendar.add(Calendar.YEAR, 1);
							break;
						default:
							break;
						}
					} while (calendar.getTimeInMillis() < currentMills);
					break;
				}
				//重新设置提醒时间
				remind.setRemindTime(calendar.getTimeInMillis());
				//对于周期提醒重新设置对应的月天周
				remind.setMonth(calendar.get(Calendar.MONTH) + 1);
				// Month, day and week are refreshed from the new time (month 1-based, week 1 for
				// Sunday). A monthly remind keeps its own stored day, so a clamp in a short month
				// is not carried forward.
				remind.setDay(remind.getCycle() == 4 ? remind.getDay() : calendar.get(Calendar.DAY_OF_MONTH));
				remind.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
				// buildContentValues also stamps create_time with now.
				ContentValues cvRemind = UAiRemindDao.buildContentValues(remind);
				String where = String.format("%s = ?", "rid");
				String[] whereArgs = new String[] { String.valueOf(remind.getId()) };
				db.update("uai_remind", cvRemind, where, whereArgs);
				Logging.info(TAG, "wxn---update unread remind : row=" + id);
			}
			isSuccess = true;
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
			return false;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isSuccess;
	}

	/**
	 * 重新设置提醒时间
	 */
	public static boolean resetRemindTime(RemindEntity remind) {
		//1.一次性的提醒：删除
		//2.周期性的提醒：更新提醒时间
		boolean isSuccess = false;
		// A one-off remind is deleted rather than rescheduled. Cyclic reminds advance exactly one
		// period from the stored time, even if the result is still in the past; monthly and yearly
		// ones go back to their own day where the month has it. remind must not be null.
		if (remind.getCycle() == 0) {
			// The result is deleteRemind's: true only if the row existed.
			isSuccess = deleteRemind(remind.getId());
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(remind.getRemindTime());
			switch (remind.getCycle()) {
			// Monday to Thursday (2 to 5) move one day, and Friday (6) moves three days to Monday.
			// Saturday and Sunday (7, 1) leave the time unchanged.
			case 1:
				//工作日
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek >= 2 && dayOfWeek < 6) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				} else if (dayOfWeek == 6) {
					//周五时添加三天
					calendar.add(Calendar.DAY_OF_MONTH, 3);
				}
				break;
			case 2:
				//每天
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				break;
			case 3:
				//每周
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				break;
			case 4:
				//每月
				calendar.add(Calendar.MONTH, 1);
				// The day is clamped to the remind's stored day or the month's length. With day
				// 31, 31 January gives 28 or 29 February.
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(remind.getDay(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				break;
			case 5:
				//每年
				calendar.add(Calendar.YEAR, 1);
				// The same clamp applies to yearly reminds, so 29 February moves to 28 February in
				// a common year.
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(remind.getDay(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				break;
			default:
				break;
			}
			// Only remind_time is recomputed, and updateRemind writes month, day and week back as
			// they already are on the entity. A null id makes the update return 0 and the method
			// return false.
			remind.setRemindTime(calendar.getTimeInMillis());
			long row = updateRemind(remind);
			Logging.info(TAG, (row > 0) ? "更新提醒时间成功" : "更新提醒时间失败");
			isSuccess = row > 0;
		}
		return isSuccess;
	}
}
