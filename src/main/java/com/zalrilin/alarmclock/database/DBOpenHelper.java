/*
 * Creates the app's SQLite schema and fills it with starter rows the first time the database is
 * created. onCreate runs every table's create statement and then four seed steps in order: one
 * assistant, three videos for it, fourteen memo entries, and three cycle-2 reminders that point at
 * that assistant and those videos by id. Each seed step builds a list of insert statements and
 * executes them one by one. Every insert stores the current time as create_time and 0 as
 * modify_time.
 */
package com.zalrilin.alarmclock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


/** 数据库操作类
 * 
 */
class DBOpenHelper extends SQLiteOpenHelper {
	private final static String Tag = "DBOpenHelper";
	
	/**
	 * Name, factory and version go straight to SQLiteOpenHelper; the database file is not opened
	 * until a readable or writable database is requested.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All seven creates and the seed calls share this one try, so a SQLiteException from any
		// create skips every later create and all seeding. The seed methods catch their own
		// exceptions, so those never reach this handler.
		try {
			db.execSQL(UAiDBConstant.TABLE_ASSISTANT.CREATE_TABLE_SQL);
			db.execSQL(UAiDBConstant.TABLE_ASSISTANT_VIDEO.CREATE_TABLE_SQL);
			db.execSQL(UAiDBConstant.TABLE_REMIND.CREATE_TABLE_SQL);
			db.execSQL(UAiDBConstant.TABLE_REMIND_HISTORY.CREATE_TABLE_SQL);
			db.execSQL(UAiDBConstant.TABLE_REMIND_MEMO.CREATE_TABLE_SQL);
			db.execSQL(UAiDBConstant.TABLE_PROVINCE.CREATE_TABLE_SQL);
			db.execSQL(UAiDBConstant.TABLE_CITY.CREATE_TABLE_SQL);
			
			// The assistant (aid 1) and its videos (vid 1 to 3) are inserted before the reminders
			// that refer to those ids.
			initAssistants(db);
			initAssistantVideos(db);
			initMemos(db);
			initReminds(db);
			
		} catch (SQLiteException e) {
			Logging.debug(Tag, String.format("%s:%s", "create table exception", e.getMessage()));
		}
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public static void initAssistants(SQLiteDatabase db) {
		// Any exception stops only the remaining inserts of this list; onCreate still goes on to
		// the next seed step.
		try {
			
			List<String> lstImportSql = getAssistantList();
			if (null != lstImportSql && lstImportSql.size() > 0) {
				for (int i = 0; i < lstImportSql.size(); i++) {
					db.execSQL(lstImportSql.get(i));
				}
			}
		} catch (Exception e) {
			Logging.debug(Tag, e.getMessage());
		}
	}
	
	public static List<String> getAssistantList(){
		List<String> lstImportSql = new ArrayList<String>();
		// One timestamp is taken per list, so every row from the same call shares the same
		// create_time.
		long now = System.currentTimeMillis();
		lstImportSql.add("insert into uai_assistant (aid, uai_id, name, age, sex, constellation, category, note, download_time, popularity, twitter, system, resource_path, resource_url, position, create_time, modify_time) values (1,'404322', '林小雨', 18, '女', '金牛座','知性御姐', '有爱就有未来，未来哈...', 2002, 2005, 'assistant@mail.example', 1, 'sns/404322', 'http://www.app.example', 1, "+now+", 0)");
		return lstImportSql;
	}
	
	
	public static void initAssistantVideos(SQLiteDatabase db) {
		try {
			
			List<String> lstImportSql = getAssistantVideoList();
			if (null != lstImportSql && lstImportSql.size() > 0) {
				for (int i = 0; i < lstImportSql.size(); i++) {
					db.execSQL(lstImportSql.get(i));
				}
			}
		} catch (Exception e) {
			Logging.debug(Tag, e.getMessage());
		}
	}
	
	public static List<String> getAssistantVideoList(){
		List<String> lstImportSql = new ArrayList<String>();
		long now = System.currentTimeMillis();
		// Each video row links to assistant 1, and vids 1, 2 and 3 are the video_id values the
		// seeded reminders use.
		lstImportSql.add("insert into uai_assistant_video (vid, assistant_id, video_path, thumbnail_path, preview_time, download_time, create_time, modify_time) values (1, 1, 'meal.mp4', 'meal.png', 2015, 238, "+now+", 0)");
		lstImportSql.add("insert into uai_assistant_video (vid, assistant_id, video_path, thumbnail_path, preview_time, download_time, create_time, modify_time) values (2, 1, 'drinking.mp4', 'drinking.png', 515, 158, "+now+", 0)");
		lstImportSql.add("insert into uai_assistant_video (vid, assistant_id, video_path, thumbnail_path, preview_time, download_time, create_time, modify_time) values (3, 1, 'sleep.mp4', 'sleep.png', 655, 291, "+now+", 0)");
		return lstImportSql;
	}

	
	public static void initMemos(SQLiteDatabase db) {
		try {
			List<String> lstImportSql = getMemoList();
			if (null != lstImportSql && lstImportSql.size() > 0) {
				for (int i = 0; i < lstImportSql.size(); i++) {
					db.execSQL(lstImportSql.get(i));
				}
			}
		} catch (Exception e) {
			Logging.debug(Tag, e.getMessage());
		}
	}
	
	public static List<String> getMemoList(){
		List<String> lstImportSql = new ArrayList<String>();
		long now = System.currentTimeMillis();
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (1, '起床闹钟', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (2, '纪念日提醒', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (3, '缴费提醒', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (4, '还信用卡', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (5, '朋友聚会', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (6, '喝水提醒', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (7, '按时吃药', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (8, '公司会议', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (9, '倒计时', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (10, '生日提醒', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (11, '每日任务', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (12, '追剧', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (13, '睡觉提醒', " + now +", 0)");
		lstImportSql.add("insert into uai_remind_memo (mid, memo_content, create_time, modify_time) values (14, '定期问候', " + now +", 0)");
		return lstImportSql;
	}
	
	/**
	 * Works like the other seed steps: a failing insert ends this loop, is only logged, and lets
	 * onCreate continue.
	 */
	public static void initReminds(SQLiteDatabase db) {
		try {
			List<String> lstImportSql = getRemindList();
			if (null != lstImportSql && lstImportSql.size() > 0) {
				for (int i = 0; i < lstImportSql.size(); i++) {
					System.out.println("wxn---sql=" + lstImportSql.get(i));
					db.execSQL(lstImportSql.get(i));
				}
			}
		} catch (Exception e) {
			Logging.debug(Tag, e.getMessage());
		}
	}
	
	public static List<String> getRemindList(){
		List<String> lstImportSql = new ArrayList<String>();
		long now = System.currentTimeMillis();
		// cycle 2: every day
		lstImportSql.add("insert into uai_remind (rid, uai_id, assistant_id, video_id, cycle, remind_time, note, state, month, day, week, hour, minute, create_time, modify_time) values (1, '404322', 1, 1, 2, " + buildTime(12, "吃饭提醒") + ", 0, " + now +", 0)");
		lstImportSql.add("insert into uai_remind (rid, uai_id, assistant_id, video_id, cycle, remind_time, note, state, month, day, week, hour, minute, create_time, modify_time) values (2, '404322', 1, 2, 2, " + buildTime(15, "喝水提醒") + ", 0, " + now +", 0)");
		lstImportSql.add("insert into uai_remind (rid, uai_id, assistant_id, video_id, cycle, remind_time, note, state, month, day, week, hour, minute, create_time, modify_time) values (3, '404322', 1, 3, 2, " + buildTime(22, "睡觉提醒") + ", 0, " + now +", 0)");
		return lstImportSql;
	}
	
	// Builds "remind_time, 'note', state, month, day, week, hour" for the next occurrence of the given hour
	private static String buildTime(int hour, String memo){
		// Starts from the current date and time in the default time zone. Only hour, minute and
		// second are replaced, so the current moment's milliseconds remain in the result.
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		long lunchTime = calendar.getTimeInMillis();
		
		long now = System.currentTimeMillis();
		// Only a strictly earlier time moves to tomorrow. For example, called at 13:30, hour 12
		// gives today at 12:00, which has passed, so the reminder lands on tomorrow at 12:00,
		// while hour 15 stays today.
		if (lunchTime < now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Calendar.MONTH counts from 0, so one is added to store 1 to 12. week is
		// Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday. All three are read after the
		// day roll, so they describe the chosen day.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		
		long time = calendar.getTimeInMillis();
		
		// The state value is fixed at 1, and the memo is wrapped in single quotes as an SQL string
		// literal.
		String sql = String.format("%s, '%s', 1, %s, %s, %s, %s", time, memo, month, day, week, hour);
		return sql;
	}
	

}
