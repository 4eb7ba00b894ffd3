// Stand-in for the image library's controller builder; the built controller is the builder itself.
package com.facebook.drawee.c;

import android.net.Uri;

public class b_2 {
	public boolean d_3;
	public Uri uri;
}
