package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: shows the account screen of the forum module named in the metadata. */
public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/** Shows the account screen anew. */
	public void refresh() {
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", appContext.metadata.forumUrls.keySet().iterator().next());
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
