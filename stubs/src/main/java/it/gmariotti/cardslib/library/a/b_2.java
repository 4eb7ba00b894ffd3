// Stand-in for the card library's base card, under the short name the fragments use.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	private final Context context;
	public boolean flag;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}

	public void a(boolean flag) {
		this.flag = flag;
	}
}
