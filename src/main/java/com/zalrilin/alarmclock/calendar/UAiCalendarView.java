/*
 * Builds one month page: it inflates the layout, fills a seven-column weekday header, and sets the
 * month title and a UAiCalendarViewAdapter on the grid, all from the Calendar given to the
 * constructor. The adapter gets the same Calendar object and moves it while building its date
 * list, so the title is read first.
 */
package com.zalrilin.alarmclock.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.UAiDateUtil;

import java.util.Calendar;

public class UAiCalendarView extends LinearLayout {

    private Context mContext;
    private LayoutInflater inflate;
    private Calendar calendar;
    /**
     * The context must be an Activity, because setGirdView casts it to read the display width.
     */
    public UAiCalendarView(Context context,Calendar calendar) {
        this(context, null,calendar);
    }
    
    public UAiCalendarView(Context context, AttributeSet attrs,Calendar calendar) {
        super(context, attrs);
        this.mContext = context;
        this.inflate = LayoutInflater.from(mContext);
        this.calendar = calendar;
        setGirdView();
    }
    
    @SuppressLint("ResourceAsColor")
	private void setGirdView() {
    	// Inflating with this as root attaches the layout to this view, so the returned view is
    	// this LinearLayout and the lookups search its new children.
    	View view = inflate.inflate(R.layout.uai_calendar_item_view, this);
    	GridView gridView = (GridView) view.findViewById(R.id.uai_calendar_month_view);
    	LinearLayout weekView = (LinearLayout) view.findViewById(R.id.uai_week_view);
    	gridView.setGravity(Gravity.CENTER_VERTICAL);
    	gridView.setVerticalSpacing(1);
    	gridView.setHorizontalSpacing(1);

    	WindowManager wm = ((Activity) mContext).getWindowManager();
    	Display display = wm.getDefaultDisplay();

    	// Each of the seven columns gets the integer share of the width. On a 720 px screen the
    	// cell is 102, the leftover is 720 - 714 = 6, and ow is 3.
    	int mCellSize =  display.getWidth() / 7;
    	int oshw = display.getWidth() - mCellSize * 7;
    	int ow = oshw / 2;
    	// Half the leftover goes to the left padding so the grid sits near the centre.
    	gridView.setPadding(ow, 0, 0, 0);
    	String weeka[] = new String[] { "日", "一", "二", "三", "四", "五", "六" };
    	for (int i = 0; i < 7; i++) {
    		LinearLayout.LayoutParams git = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    		git.weight = 1f;
    		git.leftMargin = ow - 1;

    		TextView gc = new TextView(mContext);
    		gc.setGravity(Gravity.CENTER);
    		gc.setText(weeka[i]);
    		
    		// The first and last header columns are coloured apart from the five middle ones.
    		if (i == 0 || i == 6) {
    			gc.setBackgroundColor(Color.parseColor("#eeeeee"));
    			gc.setTextColor(Color.parseColor("#ffffff"));
    		} else {
    			gc.setBackgroundColor(Color.parseColor("#ffffff"));
    			gc.setTextColor(Color.parseColor("#ff9f00"));
    		}
			
    		weekView.addView(gc, git);
    	}
    	
    	TextView calendarTitle = (TextView) view.findViewById(R.id.month_title);
    	calendarTitle.setGravity(Gravity.CENTER);
    	// The title must be read before the adapter is built, because the adapter's constructor
    	// moves this same Calendar to the grid start and then 42 days past it.
    	calendarTitle.setText(UAiDateUtil.getCalendarTitle(calendar));
    	UAiCalendarViewAdapter gcva = new UAiCalendarViewAdapter(mContext,calendar);
    	gridView.setAdapter(gcva);
    }
	
}
