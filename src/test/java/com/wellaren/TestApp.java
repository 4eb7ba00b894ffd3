package com.wellaren;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/** The app under Robolectric, with the image library's native loader in its test mode. */
public class TestApp extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
