package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiTakeActivity;
import com.zalrilin.alarmclock.activity.UAiTakeCategoryActivity;
import com.zalrilin.alarmclock.activity.UAiTakeListActivity;

import org.junit.Test;

/** F1: the take tab's hot categories, category feed, new and follow feeds, and the feed rows. */
public class TakeFeedTest extends AppTestCase {

	@Test
	public void hotCategoriesOpenACategoryFeed() {
		signIn("1900000002");
		UAiMainActivity main = launch(UAiMainActivity.class);
		UAiTakeActivity take = (UAiTakeActivity) main.getCurrentActivity();
		UAiTakeCategoryActivity hot = (UAiTakeCategoryActivity) take.getCurrentActivity();
		GridView grid = (GridView) hot.findViewById(R.id.take_category_grid);
		waitUntil("categories", () -> grid.getAdapter().getCount() > 0);
		System.out.println("grid children " + grid.getChildCount() + " count " + grid.getAdapter().getCount());
		ListView list;
	}
}
