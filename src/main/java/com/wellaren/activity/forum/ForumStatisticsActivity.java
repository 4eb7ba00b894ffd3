/*
 * Passes the module id from the launching intent to a statistics fragment, which fills the whole
 * content view.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.forum.account.StatisticsFragment;

/** Shows the statistics of the forum module given by ARG_MODULE_ID. */
public class ForumStatisticsActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after a recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// A missing extra reads as 0.
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			StatisticsFragment fragment = new StatisticsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
