// Stand-in for the card library's card header: a layout to inflate and a title.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public final int layoutId;
	public String A;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	/** Fills the inflated header view. */
	public void a(View view) { }
}
