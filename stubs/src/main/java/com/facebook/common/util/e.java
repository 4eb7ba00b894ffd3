// Stand-in for the image library's Uri helper: the Uri of a drawable resource.
package com.facebook.common.util;

import android.net.Uri;

public class e {
	public static Uri a(int resId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
	}
}
