// Stand-in for the image library's controller builder for one image request.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d extends com.facebook.drawee.c.b_2 {
	public d a(Uri request) {
		uri = request;
		return this;
	}

	/** The old controller has nothing this stand-in could reuse. */
	public d a(com.facebook.drawee.c.b_2 oldController) {
		return this;
	}

	public com.facebook.drawee.c.b_2 c() {
		return this;
	}
}
