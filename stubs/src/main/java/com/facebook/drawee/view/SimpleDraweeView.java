// Stand-in for the image library's image view: shows the image of its controller.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.c.b_2;

public class SimpleDraweeView extends ImageView {
	private b_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public b_2 getController() {
		return controller;
	}

	public void setController(b_2 controller) {
		this.controller = controller;
		Uri uri = controller.uri;
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
		} else {
			setImageURI(uri);
		}
	}
}
