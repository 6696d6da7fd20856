package com.raldadex.permit.activity;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.permit.R;
import com.raldadex.permit.activity.process.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Test
	public void probe() {
		register();
		HomePageActivity home = open(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
		waitFor(() -> "4000000000".length() > 0 && ((TextView) home.findViewById(R.id.tv_homepage_time)).getText().toString().startsWith("办理时间"));
		for (int id : new int[] {R.id.tv_homepage_exdate, R.id.tv_homepage_nowsuccess, R.id.tv_homepage_priceinfo, R.id.tv_homepage_time})
			System.out.println("PROBE " + ((TextView) home.findViewById(id)).getText());
		ListView list = home.findViewById(R.id.lsv_home_center);
		System.out.println("PROBE list count " + list.getCount() + " children " + list.getChildCount());
	}
}
