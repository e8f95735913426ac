/*
 * Reads and writes the province and city tables in the database that UAiDBHelper opens. Inserts
 * turn an entity into ContentValues, and queries turn each cursor row back into a new entity.
 * Cities point to their province through province_id, which findCityByProvince filters on. Every
 * method logs exceptions and swallows them, so callers get 0 or an empty list instead of an error.
 */
package com.zalrilin.alarmclock.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.entity.CityEntity;
import com.zalrilin.alarmclock.entity.ProvinceEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.util.ArrayList;

/**
 * 区域数据操作者
 * 
 */
public class UAiAreaDao {
    
    private static final String TAG = "UAiAreaDao";

    /**
     * Inserts one province row and returns the row id from SQLiteDatabase.insert, which is -1 when
     * SQLite rejects the row. It returns 0 when the entity is null, no database was opened, or an
     * exception was logged.
     */
    public static long saveProvince(ProvinceEntity provinceEntity) {
        long retValue = 0;
        if (provinceEntity != null) {
            ContentValues values = new ContentValues();
            values.put("province_id", provinceEntity.getProvinceId());
            values.put("province_name", provinceEntity.getProvinceName());
            try {
                SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
                // A null database is tolerated here and leaves the result at 0.
                if (s != null) {
                    retValue = s.insert("uai_province", null, values);
                }
            } catch (Exception e) {
                Logging.debug(TAG, e.getMessage());
            }
        }
        return retValue;
    }
    
    /**
     * Inserts one city row. province_id is stored with the city so findCityByProvince can select
     * it. The return values mean the same as in saveProvince.
     */
    public static long saveCity(CityEntity cityEntity) {
        long retValue = 0;
        if (cityEntity != null) {
            ContentValues values = new ContentValues();
            values.put("city_id", cityEntity.getCityId());
            values.put("city_name", cityEntity.getCityName());
            values.put("province_id", cityEntity.getProvinceId());
            try {
                SQLiteDatabase s = UAiDBHelper.getInstance().openDatabase();
                if (s != null) {
                    retValue = s.insert("uai_city", null, values);
                }
            } catch (Exception e) {
                Logging.debug(TAG, e.getMessage());
            }
        }
        return retValue;
    }

    /**
     * Returns every province in ascending id order, one new entity per row. The loop reads the
     * current row before it advances, so it relies on moveToFirst having landed on a row. With no
     * rows, the first read throws, the catch logs it, and the list comes back empty.
     */
    public static ArrayList<ProvinceEntity> findProvinces() {
        ArrayList<ProvinceEntity> lstProvinces = new ArrayList<ProvinceEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_province order by id asc", null);
            if (cursor == null) {
                return lstProvinces;
            }
            cursor.moveToFirst();
            while (true) {
                ProvinceEntity province = new ProvinceEntity();
                province.setId(cursor.getLong(cursor.getColumnIndex("id")));
                province.setProvinceId(cursor.getLong(cursor.getColumnIndex("province_id")));
                province.setProvinceName(cursor.getString(cursor.getColumnIndex("province_name")));
                lstProvinces.add(province);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            // The finally block closes the cursor only if it is still open, so this close and that
            // one never both run. The finally covers the exception path.
            cursor.close();
        } catch (Exception e) {
            Logging.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lstProvinces;
    }

    /**
     * Lists the cities of one province in ascending id order, with the same empty-result behaviour
     * as findProvinces. The Long is bound in its String.valueOf form, so a null argument is sent
     * as the text "null".
     */
    public static ArrayList<CityEntity> findCityByProvince(Long provinceId) {
        ArrayList<CityEntity> lstCity = new ArrayList<CityEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = UAiDBHelper.getInstance().openDatabase();
            cursor = db.rawQuery("select * from uai_city where province_id = ? order by id asc", new String[] { String.valueOf(provinceId) });
            if (cursor == null) {
                return lstCity;
            }
            cursor.moveToFirst();
            while (true) {
                CityEntity city = new CityEntity();
                city.setId(cursor.getLong(cursor.getColumnIndex("id")));
                city.setProvinceId(cursor.getLong(cursor.getColumnIndex("province_id")));
                city.setCityId(cursor.getLong(cursor.getColumnIndex("city_id")));
                city.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
                lstCity.add(city);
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
        return lstCity;
    }
}
