/*
 * Holds the database schema as constants: one nested interface per table gives its name, column
 * names, create statement and the query strings run against it. Create statements use "if not
 * exists", so running them on a database that already has the table leaves it untouched. Queries
 * with ? placeholders take their arguments by position, so callers must bind them in the order the
 * placeholders appear.
 */
package com.zalrilin.alarmclock.database;

public interface UAiDBConstant {
	/**
	 * The shared create_time and modify_time columns appear in the memo, remind, video and
	 * assistant tables; the province, city and history tables do not have them.
	 */
	String COLUMN_CREATE_TIME = "create_time";
	String COLUMN_MODIFY_TIME = "modify_time";
	
	interface TABLE_PROVINCE {
		String TABLE_NAME = "uai_province";
		String COLUMN_ID = "id";
		String COLUMN_PROVINCE_ID = "province_id";
		String COLUMN_PROVINCE_NAME = "province_name";
		
		String	CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME +"("+COLUMN_ID+" integer primary key autoincrement, "+ COLUMN_PROVINCE_ID +" bigint, "
		+ COLUMN_PROVINCE_NAME + " varchar(200))";
		
		/**
		 * Lists provinces in insertion order, since id is autoincrement.
		 */
		String FIND_ALL_SQL = "select * from " + TABLE_NAME + " order by " + COLUMN_ID + " asc";

	}
	
	interface TABLE_CITY {
		String TABLE_NAME = "uai_city";
		String COLUMN_ID = "id";
		String COLUMN_CITY_ID = "city_id";
		String COLUMN_CITY_NAME = "city_name";
		String COLUMN_PROVINCE_ID = "province_id";
		
		String	CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME +"("+COLUMN_ID+" integer primary key autoincrement, "+ COLUMN_CITY_ID +" bigint, "
		+ COLUMN_CITY_NAME + " varchar(200), "
		+ COLUMN_PROVINCE_ID + " bigint)";
		
		/**
		 * Takes one argument, compared to the city's province_id column; results come back in
		 * insertion order.
		 */
		String FIND_BY_PROVINCE_SQL = "select * from " + TABLE_NAME + " where "+ COLUMN_PROVINCE_ID+" = ?" + " order by " + COLUMN_ID + " asc";

	}
	
	/**
	 * 提醒便签记录表
	 * */
	interface TABLE_REMIND_MEMO{
		String TABLE_NAME = "uai_remind_memo";
		
		String COLUMN_MID = "mid";
		String COLUMN_MEMO_CONTENT = "memo_content";
		
		String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "("
				+ COLUMN_MID + " integer primary key autoincrement, "
				+ COLUMN_MEMO_CONTENT + " varchar(200), "
				+ COLUMN_CREATE_TIME + " bigint, "
				+ COLUMN_MODIFY_TIME + " bigint)";
		
		
		/**
		 * Newest first: descending mid puts the most recently inserted memo at the top.
		 */
		String FIND_ALL_SQL = "select * from " + TABLE_NAME + " order by " + COLUMN_MID + " desc";

	}
	
	/**
	 * 提醒历史记录表
	 * */
	interface TABLE_REMIND_HISTORY{
		String TABLE_NAME = "uai_remind_history";
		
		String COLUMN_HID = "hid";
		String COLUMN_REMIND_ID = "remind_id";
		String COLUMN_ASSISTANT_ID = "assistant_id";
		String COLUMN_UAI_ID = "uai_id";
		String COLUMN_VIDEO_ID = "video_id";
		String COLUMN_VIDEO_PATH = "video_path";
		String COLUMN_CONTENT = "content";
		String COLUMN_REMIND_TIME = "remind_time"; 
		/**
		 * A history row inserted without this column gets 1, the default in the create statement
		 * below.
		 */
		String COLUMN_READ = "read";
		
		String COLUMN_REMIND_START_TIME = "remind_start_time";
		String COLUMN_REMIND_END_TIME = "remind_end_time";
		String COLUMN_REMIND_CYCLE = "remind_cycle";
		String COLUMN_REMIND_MONTH = "remind_month";
		String COLUMN_REMIND_DAY = "remind_day";
		String COLUMN_REMIND_WEEK = "remind_week";
		
		String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "("
				+ COLUMN_HID + " integer primary key autoincrement, "
				+ COLUMN_REMIND_ID + " integer not null, "
				+ COLUMN_ASSISTANT_ID + " integer not null, "
				+ COLUMN_UAI_ID + " varchar(20), "
				+ COLUMN_VIDEO_ID + " integer not null, "
				+ COLUMN_VIDEO_PATH + " varchar(200), "
				+ COLUMN_CONTENT + " varchar(200), "
				
				+ COLUMN_REMIND_TIME + " bigint, "
				+ COLUMN_READ + " integer default (1), "
				
				+ COLUMN_REMIND_START_TIME + " bigint, "
				+ COLUMN_REMIND_END_TIME + " bigint, "
				+ COLUMN_REMIND_CYCLE + " integer, "				
				+ COLUMN_REMIND_MONTH + " integer, "
				+ COLUMN_REMIND_DAY + " integer, "
				+ COLUMN_REMIND_WEEK + " integer )";
		
		/**
		 * Takes one argument, the read value to match; newest rows come first by hid.
		 */
		String FIND_BY_STATE_SQL = "select * from " + TABLE_NAME + " where " + COLUMN_READ + "=? order by " + COLUMN_HID + " desc";
		String FIND_BY_ID_SQL = "select * from " + TABLE_NAME + " where " + COLUMN_HID + "=?";
		
		/**
		 * Takes four arguments in order. The first two are exclusive lower and upper remind_time
		 * bounds for rows with read 1 or one-time rows with read 0. The last two are a start bound
		 * and an end bound for repeating rows with read 0, which match when remind_start_time is
		 * below the third value and remind_end_time is above the fourth.
		 */
		String FIND_BY_DAY_SQL = "select * from " + TABLE_NAME + " where " +
								"((" + COLUMN_READ + "=1 or (" + COLUMN_READ + "=0 and " + COLUMN_REMIND_CYCLE + "=0)) and " +
								COLUMN_REMIND_TIME + " > ? and " + COLUMN_REMIND_TIME + " < ?) or " +
								"(" + COLUMN_READ+ "=0 and " + COLUMN_REMIND_CYCLE + " > 0 and " +
								COLUMN_REMIND_START_TIME + " < ? and " + COLUMN_REMIND_END_TIME + " > ?) " +
								"order by " + COLUMN_HID + " desc" ;
				
	}
	
	/**
	 * 提醒表
	 * cycle: 0 once, 1 every work day, 2 every day, 3 every week, 4 every month, 5 every year
	 * */
	interface TABLE_REMIND{
		String TABLE_NAME = "uai_remind";
		
		String COLUMN_RID = "rid";
		String COLUMN_UAI_ID = "uai_id";
		String COLUMN_ASSISTANT_ID = "assistant_id";
		String COLUMN_VIDEO_ID = "video_id";
		String COLUMN_CYCLE = "cycle";
		String COLUMN_REMIND_TIME = "remind_time";
		String COLUMN_NOTE = "note";
		/**
		 * state defaults to 1; the seeded reminders also write 1 explicitly.
		 */
		String COLUMN_STATE = "state";
		String COLUMN_MONTH = "month";
		String COLUMN_DAY = "day";
		String COLUMN_WEEK = "week";
		String COLUMN_HOUR = "hour";
		String COLUMN_MINUTE = "minute";
		
		String	CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME +"("+COLUMN_RID+" integer primary key autoincrement, "
				+ COLUMN_UAI_ID +" varchar(20) not null, "
				+ COLUMN_ASSISTANT_ID +" integer not null, "
				+ COLUMN_VIDEO_ID +" integer not null, "
				+ COLUMN_CYCLE +" integer not null, "
				+ COLUMN_REMIND_TIME +" bigint, "
				+ COLUMN_NOTE +" varchar(200), "
				+ COLUMN_STATE +" integer default (1),"
				+ COLUMN_MONTH +" integer, "
				+ COLUMN_DAY +" integer, "
				+ COLUMN_WEEK +" integer, "
				+ COLUMN_HOUR +" integer, "
				+ COLUMN_MINUTE + " integer,"
				+ COLUMN_CREATE_TIME + " bigint, "
				+ COLUMN_MODIFY_TIME + " bigint)";
		
		/**
		 * Uses the literal rid column through the alias r and takes one argument.
		 */
		String FIND_BY_ID_SQL = "select * from " + TABLE_NAME + " r where r.rid=?";
		/**
		 * Takes six arguments in order: a remind_time lower bound for one-time rows, week for
		 * weekly rows, day for monthly rows, month and then day for yearly rows, and a remind_time
		 * upper bound. The upper bound applies to every row because it sits outside the
		 * parentheses. Daily rows (cycle 2) match with no extra test, and cycle 1 rows are not
		 * included.
		 */
		String FIND_BY_WEEKEND_DAY_SQL = "select * from " + TABLE_NAME + " r where "
				+ "(" 
				+ "(r." + COLUMN_CYCLE + "=0 and r." + COLUMN_REMIND_TIME + " > ?) or "
				+ "r." + COLUMN_CYCLE + "=2"
				+ " or (r." + COLUMN_CYCLE + "=3 and r." + COLUMN_WEEK + "=?)"
				+ " or (r." + COLUMN_CYCLE + "=4 and r." + COLUMN_DAY + "=?)"
				+ " or (r." + COLUMN_CYCLE + "=5 and r." + COLUMN_MONTH + "=? and r." + COLUMN_DAY + "=?)"
				+ ")"
				+ " and " + "r." + COLUMN_REMIND_TIME + "<=?"
				+ " order by r." + COLUMN_HOUR + ", r." + COLUMN_MINUTE;
		
		/**
		 * Takes the same six arguments in the same order as the weekend query; the only difference
		 * is that cycle 1 rows also match.
		 */
		String FIND_BY_WORK_DAY_SQL = "select * from " + TABLE_NAME + " r where "
				+ "(" 
				+ "(r." + COLUMN_CYCLE + "=0 and r." + COLUMN_REMIND_TIME + " > ?) or "
				+ "r." + COLUMN_CYCLE + "=1"
				+ " or r." + COLUMN_CYCLE + "=2"
				+ " or (r." + COLUMN_CYCLE + "=3 and r." + COLUMN_WEEK + "=?)"
				+ " or (r." + COLUMN_CYCLE + "=4 and r." + COLUMN_DAY + "=?)"
				+ " or (r." + COLUMN_CYCLE + "=5 and r." + COLUMN_MONTH + "=? and r." + COLUMN_DAY + "=?)"
				+ ")"
				+ " and " + "r." + COLUMN_REMIND_TIME + "<=?"
				+ " order by r." + COLUMN_HOUR + ", r." + COLUMN_MINUTE;
		
		/**
		 * Takes one argument and returns every reminder whose remind_time is at or before it,
		 * whatever its cycle or state, ordered by hour then minute.
		 */
		String FIND_OFR_UNREAD_SQL = "select * from " + TABLE_NAME + " r where "
				+ "r." + COLUMN_REMIND_TIME + "<=?"
				+ " order by r." + COLUMN_HOUR + ", r." + COLUMN_MINUTE;
		
		/**
		 * Takes one argument and returns enabled repeating reminders (state 1 and any cycle but 0)
		 * whose stored remind_time is at or before it.
		 */
		String FIND_OUT_DAY_SQL = "select * from " + TABLE_NAME + " r where "
				+ "r." + COLUMN_STATE + "=1 and "
				+ "r." + COLUMN_CYCLE + " in (1,2,3,4,5)"
				+ " and "
				+ "r." + COLUMN_REMIND_TIME + "<=?";
		
		/**
		 * Takes one argument. limit 0, 1 means offset 0 and one row, so this yields the single
		 * reminder with the smallest remind_time strictly after the bound, or no row. state is not
		 * checked.
		 */
		String FIND_EARLIEST_REMIND_SQL = "select * from " + TABLE_NAME + " r where "
												+ "r." + COLUMN_REMIND_TIME + " > ? " 
												+ "order by r." + COLUMN_REMIND_TIME + " asc" 
												+ " limit 0, 1";
	}
	
	/**
	 * 助手视频信息
	 * */
	interface TABLE_ASSISTANT_VIDEO {
		String TABLE_NAME = "uai_assistant_video";
		
		String COLUMN_VID = "vid"; 
		String COLUMN_ASSISTANT_ID = "assistant_id"; 
		String COLUMN_THUMBNAIL_PATH = "thumbnail_path"; 
		String COLUMN_VIDEO_PATH = "video_path"; 
		String COLUMN_PREVIEW_TIME = "preview_time"; 
		String COLUMN_DOWNLOAD_TIME = "download_time";
		
		String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "(" 
				+ COLUMN_VID + " integer primary key autoincrement, "
				+ COLUMN_ASSISTANT_ID + " integer not null, "
				+ COLUMN_VIDEO_PATH + " varchar(100) not null, "
				+ COLUMN_THUMBNAIL_PATH + " varchar(100) not null, "
				+ COLUMN_PREVIEW_TIME + " integer, "
				+ COLUMN_DOWNLOAD_TIME + " integer, "
				+ COLUMN_CREATE_TIME + " bigint, "
				+ COLUMN_MODIFY_TIME + " bigint)";
		
		/**
		 * Despite its name, this filters on assistant_id and has the same text as
		 * FIND_BY_ASSISTANT_SQL.
		 */
		String FIND_BY_UAI_ID_SQL = "select * from " + TABLE_NAME +  " where " + COLUMN_ASSISTANT_ID + " = ?";
		String FIND_BY_ASSISTANT_SQL = "select * from " + TABLE_NAME +  " where " + COLUMN_ASSISTANT_ID + " = ?";
		String FIND_By_ID_SQL = "select * from " + TABLE_NAME +  " where " + COLUMN_VID + " = ?";
	}
	/**
	 * 助手表
	 * */
	interface TABLE_ASSISTANT {
		String TABLE_NAME = "uai_assistant";
		
		String COLUMN_AID = "aid"; 
		String COLUMN_UAI_ID = "uai_id"; 
		String COLUMN_NAME = "name"; 
		String COLUMN_AGE = "age"; 
		String COLUMN_SEX = "sex"; 
		String COLUMN_CONSTELLATION = "constellation"; 
		String COLUMN_CATEGORY = "category"; ;
		String COLUMN_NOTE = "note"; 
		String COLUMN_DOWNLOAD_TIME = "download_time"; 
		String COLUMN_POPULARITY = "popularity"; ;
		String COLUMN_TWITTER = "twitter"; 
		/**
		 * system defaults to 1 when an insert leaves it out.
		 */
		String COLUMN_SYSTEM = "system";
		String COLUMN_RESOURCE_PATH = "resource_path"; 
		String COLUMN_RESOURCE_URL = "resource_url";
		String COLUMN_POSITION = "position";
		
		String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "(" 
				+ COLUMN_AID + " integer primary key autoincrement, "
				+ COLUMN_UAI_ID + " varchar(50) not null, "
				+ COLUMN_NAME + " varchar(50) not null, "
				+ COLUMN_AGE + " integer, "
				+ COLUMN_SEX + " varchar(10), "
				+ COLUMN_CONSTELLATION + " varchar(20), "
				+ COLUMN_CATEGORY + " varchar(20), "
				+ COLUMN_NOTE + " varchar(250), "
				+ COLUMN_DOWNLOAD_TIME + " integer,"
				+ COLUMN_POPULARITY + " integer,"
				+ COLUMN_TWITTER + " varchar(250),"
				+ COLUMN_SYSTEM + " integer default(1), "
				+ COLUMN_RESOURCE_PATH + " varchar(100), "
				+ COLUMN_RESOURCE_URL + " varchar(100), "
				+ COLUMN_POSITION + " integer, "
				+ COLUMN_CREATE_TIME + " bigint, "
				+ COLUMN_MODIFY_TIME + " bigint)";
		String FIND_ALL_SQL  = "select * from " + TABLE_NAME;
		/**
		 * Matches on the uai_id text column rather than the autoincrement aid, which
		 * FIND_BY_ID_SQL below uses.
		 */
		String FIND_BY_UAI_ID_SQL = "select * from " + TABLE_NAME + " where " + COLUMN_UAI_ID +"=?";
		String FIND_BY_ID_SQL = "select * from " + TABLE_NAME + " where " + COLUMN_AID +"=?";
		
	}
}
