/*
 * Stores memo text in uai_remind_memo, keyed by mid. Insert and update share one private writer
 * that chooses SQLiteDatabase.insert or update by a flag. As a result, saveMemo gets a row id back
 * while updateMemo gets a count of affected rows. findAllMemos lists the highest mid first, and
 * deleteMemo removes one memo by mid. Failures are logged and returned as 0, false or an empty
 * list.
 */
package com.zalrilin.alarmclock.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.entity.RemindMemoEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;

public class UAiMemoDao {
    
    private static final String TAG = "UAiMemoDao";

    /**
     * Only mid and memo_content are mapped; create_time stays in the table. With no rows, the
     * first read throws, the catch logs it, and the list comes back empty.
     */
    public static ArrayList<RemindMemoEntity> findAllMemos() {
        ArrayList<RemindMemoEntity> memos = new ArrayList<RemindMemoEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_remind_memo order by mid desc", null);
            if (cursor == null) {
                return memos;
            }
            cursor.moveToFirst();
            while (true) {
                RemindMemoEntity memo = new RemindMemoEntity();
                memo.setId(cursor.getLong(cursor.getColumnIndex("mid")));
                memo.setContent(cursor.getString(cursor.getColumnIndex("memo_content")));

                memos.add(memo);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return memos;
    }
    
    /**
     * create_time is set only here on insert, so later updates keep the original timestamp.
     * Returns the new row id, -1 on rejection, or 0 for a null memo or a failed open.
     */
    public static long saveMemo(RemindMemoEntity memo) {
        if(memo == null){
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("memo_content", memo.getContent());
        values.put("create_time", System.currentTimeMillis());

        return saveOfUpdateMemo(true, values, null, null);
    }
    
    /**
     * The memo's id selects the row to change, and only the content is rewritten. The result is
     * true when the update reports at least one changed row, so an unknown mid gives false.
     */
    public static boolean updateMemo(RemindMemoEntity memo){
        boolean result = false;
        if(memo != null){
            ContentValues values = new ContentValues();
            values.put("memo_content", memo.getContent());
            String whereClause = String.format("%s = ?", "mid");
            String[] whereArgs = { String.valueOf(memo.getId()) };
            long rowId = saveOfUpdateMemo(false, values, whereClause, whereArgs);
            result = (rowId > 0);
        }
        return result;
    }
    
    /**
     * When isSave is true, inserts and returns the row id, or -1 if SQLite rejects the row.
     * Otherwise it updates and returns the number of rows changed. It returns 0 when no database
     * opened or an exception was logged. whereClause and whereArgs are used only by the update
     * branch.
     */
    private static long saveOfUpdateMemo(boolean isSave, ContentValues values, String whereClause, String[] whereArgs) {
        long ret = 0;
        try {
            SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
            if(s == null){
                return ret;
            }
            if(isSave) {
                ret = s.insert("uai_remind_memo", null, values);
            } else {
                ret = s.update("uai_remind_memo", values, whereClause, whereArgs);
            }
            Logging.info(TAG, "update memo success");
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        }
        return ret;
    }
    
    /**
     * Removes the memo with that mid. Returns true only when at least one row was deleted, and
     * false for no match, a null database or a thrown delete.
     */
    public static boolean deleteMemo(long mid) {
        boolean isSuccess = false;
        try {
            SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
            if (s != null) {
                String whereClause = String.format("%s = ?", "mid");
                String[] whereArgs = { String.valueOf(mid) };
                int rows = s.delete("uai_remind_memo", whereClause, whereArgs);
                Logging.info(TAG, "delete memo success");
                isSuccess = rows > 0 ? true : false;
            }
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        }
        return isSuccess;
    }
}
