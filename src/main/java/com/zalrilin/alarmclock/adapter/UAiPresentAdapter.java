/*
 * Binds a list of presents to rows showing a picture and a popularity label. The picture goes
 * through the base adapter's setImageDrawable with a cache path keyed by the present id and a URL
 * built from a fixed base address plus the present's own path.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.pojo.Present;

import java.util.ArrayList;

public class UAiPresentAdapter extends UAiBaseAdapter {

	private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Present> mPresents;

	public UAiPresentAdapter(Context context, ArrayList<Present> presents) {
        this.mContext = context;
        this.mPresents = presents;
        this.mLayoutInflater = LayoutInflater.from(context);
        // A null or empty list is replaced by a new empty list; setPresents can still store null,
        // and getCount answers that with 0.
        if (mPresents == null || mPresents.isEmpty()) {
        	mPresents = new ArrayList<Present>();
        }
	}

    public ArrayList<Present> getPresents() {
        return mPresents;
    }

    public void setPresents(ArrayList<Present> presents) {
        this.mPresents = presents;
    }

    @Override
    public int getCount() {
        return mPresents == null ? 0 : mPresents.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the Present at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The present's id serves as the row's item id.
        return mPresents.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
    	if (convertView == null) {
    		convertView = mLayoutInflater.inflate(R.layout.uai_present_item_layout, null);
    		viewHolder = new ViewHolder();
    		viewHolder.image = (ImageView) convertView.findViewById(R.id.present_image);
    		viewHolder.popularity = (TextView) convertView.findViewById(R.id.present_popularity);
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();
    	}

        Present present = mPresents.get(position);
    	// Label is the fixed prefix followed by the number, e.g. a popularity of 5 ends in "+5".
    	viewHolder.popularity.setText("人气+" + present.getPopularity());
    	// Both the cache path and the URL derive from the present; its id and the "present" type
    	// string go to setImageDrawable with them.
    	String picturePath = UAiCache.getPresentPicturePath(present.getId());
        String pictureUrl = String.format("%s%s", "http://s1.present-host.example/social", present.getUrl());
    	setImageDrawable(viewHolder.image, picturePath, pictureUrl, present.getId(), "present");
    	return convertView;
    }
    
    static class ViewHolder {
    	public ImageView image;
    	public TextView popularity;
    }

}
