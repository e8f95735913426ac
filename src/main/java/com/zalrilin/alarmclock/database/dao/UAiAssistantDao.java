/*
 * Stores assistant rows in uai_assistant and loads them back, keyed by aid and also looked up by
 * uai_id. saveAssistant writes only the id, uai_id, name, type, and resource url and path. The
 * readers map every column of a row back into an AssistantEntity, including age, sex and other
 * columns this class never writes. The two single-row lookups each build their SQL and bound
 * argument, then share one private reader. Failures are logged and turned into 0, false, null or
 * an empty list.
 */
package com.zalrilin.alarmclock.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;

/**
 * 助手数据操作者
 * 
 */
public class UAiAssistantDao {

    private static final String TAG = "UAiAssistantDao";

    /**
     * The entity's id goes into aid and its type into the system column, so a later read returns
     * them through those columns. Returns the row id from insert, or -1 if SQLite rejects the row.
     * Returns 0 for a null entity, a null database or a logged exception.
     */
    public static long saveAssistant(AssistantEntity assistantEntity) {
        long ret = 0;
        if (assistantEntity != null) {
            ContentValues values = new ContentValues();
            values.put("aid", assistantEntity.getId());
            values.put("uai_id", assistantEntity.getUaiId());
            values.put("name", assistantEntity.getName());
            values.put("system", assistantEntity.getType());
            values.put("resource_url", assistantEntity.getResourceUrl());
            values.put("resource_path", assistantEntity.getResourcePath());
            try {
                SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
                if (s != null) {
                    ret = s.insert("uai_assistant", null, values);
                }
            } catch (Exception e) {
                Logging.debug(TAG, e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Reads every assistant with no ORDER BY, so the list follows the order SQLite returns. With
     * no rows, the first read throws, and the logged exception leaves the list empty.
     */
    public static ArrayList<AssistantEntity> findAllAssistants() {
        ArrayList<AssistantEntity> list = new ArrayList<AssistantEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_assistant", null);
            if (cursor == null) {
                return list;
            }
            cursor.moveToFirst();
            while (true) {
                AssistantEntity entity = new AssistantEntity();
                entity.setId(cursor.getLong(cursor.getColumnIndex("aid")));
                entity.setUaiId(cursor.getString(cursor.getColumnIndex("uai_id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                entity.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                entity.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                entity.setNote(cursor.getString(cursor.getColumnIndex("note")));
                entity.setDownloadTimes(cursor.getInt(cursor.getColumnIndex("download_time")));
                entity.setPopularity(cursor.getInt(cursor.getColumnIndex("popularity")));
                entity.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                // One system column feeds two fields: a flag that is true only for the value 1,
                // and the raw integer as the type. For example, system 2 gives a false flag and
                // type 2, while system 1 gives true and 1.
                entity.setSystem(cursor.getInt(cursor.getColumnIndex("system")) == 1 ? true : false);
                entity.setType(cursor.getInt(cursor.getColumnIndex("system")));
                entity.setResourceUrl(cursor.getString(cursor.getColumnIndex("resource_url")));
                entity.setResourcePath(cursor.getString(cursor.getColumnIndex("resource_path")));
                entity.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                list.add(entity);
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
        return list;
    }

    /**
     * Looks up one assistant by aid. The id is bound in its String.valueOf form, so a null
     * argument is sent as "null".
     */
    public static AssistantEntity getAssistant(Long assistantId) {
        String sql = "select * from uai_assistant where aid=?";
        String[] args = new String[] { String.valueOf(assistantId) };
        return getAssistant(sql, args);
    }

    /**
     * Looks up one assistant by its uai_id string through the same reader as the aid lookup.
     */
    public static AssistantEntity getAssistantByUaiId(String uaiId) {
        String sql = "select * from uai_assistant where uai_id=?";
        String[] args = new String[] { uaiId };
        return getAssistant(sql, args);
    }

    /**
     * Maps only the first row of the result. If nothing matches, reading at the unmoved position
     * throws, the catch sets the entity to null, and the method returns null. A null cursor also
     * returns null.
     */
    private static AssistantEntity getAssistant(String sql, String[] args) {
        Cursor cursor = null;
        AssistantEntity entity = new AssistantEntity();
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            entity.setId(cursor.getLong(cursor.getColumnIndex("aid")));
            entity.setUaiId(cursor.getString(cursor.getColumnIndex("uai_id")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            entity.setSex(cursor.getString(cursor.getColumnIndex("sex")));
            entity.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
            entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            entity.setNote(cursor.getString(cursor.getColumnIndex("note")));
            entity.setDownloadTimes(cursor.getInt(cursor.getColumnIndex("download_time")));
            entity.setPopularity(cursor.getInt(cursor.getColumnIndex("popularity")));
            entity.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
            // The same system-column mapping as in findAllMemos' sibling findAllAssistants, so
            // both paths decode the flag and the type identically.
            entity.setSystem(cursor.getInt(cursor.getColumnIndex("system")) == 1 ? true : false);
            entity.setType(cursor.getInt(cursor.getColumnIndex("system")));
            entity.setResourceUrl(cursor.getString(cursor.getColumnIndex("resource_url")));
            entity.setResourcePath(cursor.getString(cursor.getColumnIndex("resource_path")));
            entity.setPosition(cursor.getInt(cursor.getColumnIndex("position")));

            cursor.close();
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
            // Drops the partly filled entity so the caller gets null instead of an object holding
            // half a row.
            entity = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * Removes the row with that aid. Returns true only when at least one row was deleted. Returns
     * false when none matched, the database is null, or the delete threw.
     */
    public static boolean delete(long assistantId) {
        boolean isSuccess = false;
        try {
            SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
            if (s != null) {
                String whereClause = String.format("%s = ?", "aid");
                String[] whereArgs = { String.valueOf(assistantId) };
                int rows = s.delete("uai_assistant", whereClause, whereArgs);
                Logging.info(TAG, "delete assistant success");
                isSuccess = rows > 0 ? true : false;
            }
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        }
        return isSuccess;
    }
}
