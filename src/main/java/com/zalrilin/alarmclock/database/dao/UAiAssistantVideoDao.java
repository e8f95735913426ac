/*
 * Manages video rows in uai_assistant_video, each tied to an assistant through assistant_id and
 * keyed by vid. The queries list or count an assistant's videos, fetch one video by vid, or map a
 * stored path back to its vid. saveVideo inserts a row with an optional caller-chosen vid. The two
 * deletes remove either one video or all of an assistant's videos. Errors are logged and returned
 * as 0, false, null or empty results.
 */
package com.zalrilin.alarmclock.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;

/**
 * 助手视频数据操作者
 * 
 */
public class UAiAssistantVideoDao {
    
    private static final String TAG = "UAiAssistantVideoDao";

    /**
     * Each entity takes its assistant id from the argument rather than from the row, because the
     * WHERE clause has already filtered on it. preview_time and download_time are read, but
     * create_time is not. With no matching rows, the first read throws, the catch logs it, and the
     * list comes back empty.
     */
    public static ArrayList<AssistantVideoEntity> findVideoByAssistant(Long assistantId) {
        ArrayList<AssistantVideoEntity> lstVideos = new ArrayList<AssistantVideoEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_assistant_video where assistant_id = ?",
                    new String[] { String.valueOf(assistantId) });
            if (cursor == null) {
                return lstVideos;
            }
            cursor.moveToFirst();
            while (true) {
                AssistantVideoEntity video = new AssistantVideoEntity();
                video.setId(cursor.getLong(cursor.getColumnIndex("vid")));
                video.setAssistantId(assistantId);
                video.setVideoPath(cursor.getString(cursor.getColumnIndex("video_path")));
                video.setThumbnailPath(cursor.getString(cursor.getColumnIndex("thumbnail_path")));
                video.setPreviewTime(cursor.getInt(cursor.getColumnIndex("preview_time")));
                video.setDownloadTime(cursor.getInt(cursor.getColumnIndex("download_time")));
                lstVideos.add(video);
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
        return lstVideos;
    }
    
    /**
     * Counts matches by fetching all matching rows and taking Cursor.getCount. No row is read, so
     * an assistant with no videos simply yields 0 without the exception path.
     */
    public static int findVideoCountByAssistant(Long assistantId) {
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_assistant_video where assistant_id = ?",
                    new String[] { String.valueOf(assistantId) });
            if (cursor == null) {
                return result;
            }

            result = cursor.getCount();

            cursor.close();
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Fetches one video by vid and maps its own assistant_id from the row. If no vid matches, the
     * first read throws, the catch sets the video to null, and null is returned.
     */
    public static AssistantVideoEntity getVideo(Long videoId) {
        Cursor cursor = null;
        AssistantVideoEntity video = new AssistantVideoEntity();
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_assistant_video where vid = ?", new String[]{String.valueOf(videoId)});
            if(cursor == null){
                return null;
            }
            cursor.moveToFirst();
            video.setId(cursor.getLong(cursor.getColumnIndex("vid")));
            video.setAssistantId(cursor.getLong(cursor.getColumnIndex("assistant_id")));
            video.setVideoPath(cursor.getString(cursor.getColumnIndex("video_path")));
            video.setThumbnailPath(cursor.getString(cursor.getColumnIndex("thumbnail_path")));
            video.setPreviewTime(cursor.getInt(cursor.getColumnIndex("preview_time")));
            video.setDownloadTime(cursor.getInt(cursor.getColumnIndex("download_time")));
            cursor.close();
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
            video = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return video;
    }
    
    /**
     * The vid of the row kept under this video file name (a saved server video is video_<id>.mp4),
     * or 0 when there is none.
     */
    public static long findVideoIdByPath(String videoPath) {
        // 0 stays the result both when no row matches and when an exception is logged.
        long vid = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select vid from uai_assistant_video where video_path = ?", new String[]{videoPath});
            // On an empty result moveToFirst returns false, so nothing is read and vid stays 0
            // without throwing. Column 0 is vid because that is the only column selected.
            if (cursor != null && cursor.moveToFirst()) {
                vid = cursor.getLong(0);
            }
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return vid;
    }
    
    /**
     * The vid is written only when the id is non-null and positive; otherwise the column is left
     * out of the insert. For example, id 12 is stored as vid 12, while an id of null or 0 is
     * omitted. Returns the row id from insert, -1 on rejection, or 0 for a null entity, a null
     * database or a logged exception.
     */
    public static long saveVideo(AssistantVideoEntity assistantVideoEntity) {
        long ret = 0;
        if (assistantVideoEntity != null) {
            ContentValues values = new ContentValues();
            if(assistantVideoEntity.getId() != null && assistantVideoEntity.getId() > 0){
                values.put("vid", assistantVideoEntity.getId());
            }
            values.put("assistant_id", assistantVideoEntity.getAssistantId());
            values.put("video_path", assistantVideoEntity.getVideoPath());
            values.put("thumbnail_path", assistantVideoEntity.getThumbnailPath());
            // create_time is stamped in epoch milliseconds when the row is inserted. preview_time
            // and download_time are not set by this method.
            values.put("create_time", System.currentTimeMillis());
            try {
                SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
                if (s != null) {
                    ret = s.insert("uai_assistant_video", null, values);
                }
            } catch (Exception e) {
                Logging.debug(TAG, e.getMessage());
            }
        }
        return ret;
    }
    
    /**
     * Removes the single row with that vid. Returns true only when at least one row was deleted,
     * and false for no match, a null database or a thrown delete.
     */
    public static boolean deleteVideo(long vid) {
        boolean isSuccess = false;
        try {
            SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
            if (s != null) {
                String whereClause = String.format("%s = ?", "vid");
                String[] whereArgs = { String.valueOf(vid) };
                int rows = s.delete("uai_assistant_video", whereClause, whereArgs);
                Logging.info(TAG, "delete video success");
                isSuccess = rows > 0 ? true : false;
            }
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        }
        return isSuccess;
    }
    
    /**
     * Removes every video of one assistant in a single statement. Also returns false when that
     * assistant had no videos.
     */
    public static boolean deleteVideoByAssistantId(long assistantId) {
        boolean isSuccess = false;
        try {
            SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
            if (s != null) {
                String whereClause = String.format("%s = ?", "assistant_id");
                String[] whereArgs = { String.valueOf(assistantId) };
                int rows = s.delete("uai_assistant_video", whereClause, whereArgs);
                Logging.info(TAG, "delete video success");
                isSuccess = rows > 0 ? true : false;
            }
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        }
        return isSuccess;
    }
}
