package com.wellaren.activity.forum;

import android.app.Activity;

/** Opened from the forum account screen; nothing here says more of it. */
public class ForumProfileActivity extends Activity {
}
