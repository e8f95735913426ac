/*
 * Supplies the day cells of a six-week month grid and turns a tap on a day into an activity
 * result. The two-argument constructor builds 42 consecutive dates, starting at the Sunday before
 * the month's first day. getView colours each cell by today, the selected date and whether the day
 * falls in the shown month, and tags the cell's layout with its Date. onClick reads that tag,
 * ignores days before today, and returns the chosen day's milliseconds to the calling Activity
 * before finishing it.
 */
package com.zalrilin.alarmclock.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.util.UAiDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UAiCalendarViewAdapter extends BaseAdapter implements OnClickListener {

    private LayoutInflater inflater;
    ArrayList<Date> titles;
    private Context mContext;
    /**
     * The two-argument constructor stores the caller's Calendar here, so moving it below also
     * moves the caller's object.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calSelected = Calendar.getInstance();
    private Calendar calToday = Calendar.getInstance();
    /**
     * Zero-based Calendar month of the page, set by UpdateStartDateForMonth; cells from other
     * months are drawn grey.
     */
    private int iMonthViewCurrentMonth = 0;
    Resources resources;
    
    /**
     * getCount and getView use titles and inflater, which the two-argument constructor fills and
     * this one does not.
     */
    public UAiCalendarViewAdapter(Context context) {
    	this.mContext = context;
    	resources = mContext.getResources();
    }
	
	public UAiCalendarViewAdapter(Context context, Calendar cal) {
		this.calStartDate = cal;
		this.mContext = context;
		resources = mContext.getResources();
		titles = getDates();
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Takes effect only for cells drawn by later getView calls; this method does not call
	 * notifyDataSetChanged.
	 */
	public void setSelectedDate(Calendar cal) {
		calSelected = cal;
	}
	
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		int iDay = 0;
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			// Days since Monday for the 1st: a Monday gives 0, and a Sunday gives -1, which
			// becomes 6.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// For example, if the 1st is a Wednesday, iDay is 2, so the date steps back to Monday and
		// then one more day to the Sunday before, matching the Sunday-first header. If the 1st is
		// a Sunday, it ends on the Sunday a week earlier.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		calStartDate.add(Calendar.DAY_OF_MONTH, -1);
	}
	
	private ArrayList<Date> getDates() {
		UpdateStartDateForMonth();
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		// 42 cells fill six rows of seven, covering the month plus its leading days; afterwards
		// calStartDate sits 42 days past the first cell.
		for (int i = 1; i <= 42; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}
	
	@Override
	public int getCount() {
		return titles.size();
	}
	
	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reused cells keep their holder in the tag, so only new cells inflate the layout and look
		// up their views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.uai_calendar_day_item_view, null);
			holder.calendarDayView = (LinearLayout) convertView.findViewById(R.id.ya_calendar_day_view);
			holder.gcTextView = (TextView) convertView.findViewById(R.id.gc_textview);
			
			holder.lcTextView = (TextView) convertView.findViewById(R.id.lc_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		holder.calendarDayView.setOnClickListener(this);
		
		Date myDate = (Date) getItem(position);
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		int iMonth = calCalendar.get(Calendar.MONTH);

		
		holder.lcTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.lcTextView.setTextSize(9f);
		UAiCalendarUtil cale = new UAiCalendarUtil(calCalendar);
		
		// Today's cell gets its highlight first; the branch below may replace it.
		if (equalsDate(calToday.getTime(), myDate)) {
			holder.calendarDayView.setBackgroundColor(0xFF6BD697);
			holder.lcTextView.setText(cale.toString());
		} 
		else {
			holder.calendarDayView.setBackgroundColor(Color.WHITE);
			holder.lcTextView.setText(cale.toString());
		}
		
		// The background changes below run only when UAiCalendarUtil.compare returns true for this
		// date and today.
		boolean isBeforeNow = UAiCalendarUtil.compare(myDate, calToday.getTime());
		
		if (isBeforeNow) {
			if (equalsDate(calSelected.getTime(), myDate)) {
				// A selected date from a neighbouring month shows plain white instead of the
				// selected background.
				if (myDate.getMonth() == iMonthViewCurrentMonth) {
					holder.calendarDayView.setBackgroundResource(R.drawable.calendar_today_bg);
					
				} else {
					holder.calendarDayView.setBackgroundColor(Color.WHITE);
				}
			} else if (equalsDate(calToday.getTime(), myDate)) {
				holder.calendarDayView.setBackgroundColor(0xFFfaedda);
			}
		}
		

		
		holder.gcTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		if (iMonth == iMonthViewCurrentMonth) {
			holder.lcTextView.setTextColor(Color.BLACK);
			holder.gcTextView.setTextColor(Color.BLACK);
		} else {
			holder.gcTextView.setTextColor(0xFFc0c0c0);
			holder.lcTextView.setTextColor(0xFFc0c0c0);
		}
		
		int day = myDate.getDate();
		holder.gcTextView.setText(String.valueOf(day));
		// Ids are offset by 500, so cell 0 gets id 500.
		holder.gcTextView.setId(position + 500);
		// onClick reads the cell's date back from this tag.
		holder.calendarDayView.setTag(myDate);
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public final class ViewHolder {
		public LinearLayout calendarDayView;
		public TextView gcTextView;  
		public TextView lcTextView;
	}
	
	/**
	 * Compares only the local year, month and day, so the time of day is ignored.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		if (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate())
			return true;
		return false;
	}

	@Override
	public void onClick(View v) {
		
		Date date = (Date) v.getTag();
		Date now = new Date();
		// A date before now passes only when it formats to the same yyyy-MM-dd as now, so today
		// stays tappable even when its time of day is earlier.
		if (date.before(now) && !UAiDateUtil.formatDate("yyyy-MM-dd", date).equals(UAiDateUtil.formatDate("yyyy-MM-dd", now))) {
			return;
		}
		
		Intent data = new Intent(mContext, UAiRemindActivity.class);
		// The result carries the day as epoch milliseconds under intent_key_date_time; the context
		// must be an Activity for the casts below to succeed.
		data.putExtra("intent_key_date_time", date.getTime());
		((Activity) mContext).setResult(Activity.RESULT_OK, data);
		((Activity) mContext).finish();
	}
	
}
