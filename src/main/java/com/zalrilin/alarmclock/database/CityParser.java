/*
 * Seeds the province and city tables from a serialized list stored as a raw resource: each
 * ProvinceEntity read is saved through UAiAreaDao, and then its cities are saved. Any exception is
 * logged and stops the import at that point, and rows already saved stay in place.
 */
package com.zalrilin.alarmclock.database;

import android.content.Context;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.database.dao.UAiAreaDao;
import com.zalrilin.alarmclock.entity.CityEntity;
import com.zalrilin.alarmclock.entity.ProvinceEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class CityParser {
	 private Context context;
    private static final String TAG = "CityParser";

    public static void initCityFromSerializableFile(Context context)
    {
        InputStream is = null;
        ObjectInputStream ois = null;
        try {
        	
        	is = context.getResources().openRawResource(R.raw.uai_area);
            ois = new ObjectInputStream(is);
            ArrayList<ProvinceEntity> ps = (ArrayList<ProvinceEntity>)ois.readObject();
            if (null != ps && !ps.isEmpty()) {
                for (ProvinceEntity province : ps) {
                    // A result of zero or less skips this province's cities, so no city rows are
                    // written for it.
                    if (UAiAreaDao.saveProvince(province) > 0) {
                    	ArrayList<CityEntity> items = province.getItems();
                    	if(items != null && items.size() > 0){
                        for (CityEntity city : items) {
                        	UAiAreaDao.saveCity(city);
						}
                    	}
                 
                    }
                }
            }
          
        } catch (Exception e) {
        	Logging.info(TAG, "wxn-----init ");
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the raw stream it wraps, so the raw stream
            // is closed directly only when the wrapper was never built.
            try {
                if (ois != null) {
                    ois.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
   
    }
   

	
	
}
