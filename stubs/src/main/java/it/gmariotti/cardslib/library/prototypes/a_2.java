// Stand-in for the card library's card with a header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c> rows;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the card: its header, its set-up, then its rows. */
	public void A() {
		header = a();
		b();
		rows = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	/** The layout of one row. */
	public abstract int d();

	/** Fills the view of one row. */
	public abstract View a(c row, View view);

	/** A row of a card. */
	public static class c {
		public d listener;
	}

	public static class a_3 extends c {
		public a_3(b_2 card) { }

		public void a(d listener) {
			this.listener = listener;
		}
	}

	/** Called when a row is tapped. */
	public interface d {
		void a(c row);
	}
}
