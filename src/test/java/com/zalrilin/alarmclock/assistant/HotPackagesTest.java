package com.zalrilin.alarmclock.assistant;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantActivity;

import org.junit.Test;

/** E1: hot packages (rank 2). */
public class HotPackagesTest extends AppTestCase {

	@Test
	public void hotPackagesShowInTheGrid() {
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		waitUntil("packages", () -> grid.getAdapter().getCount() == 3);
	}
}
