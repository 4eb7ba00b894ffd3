// Stand-in for appcompat's SearchView, which comes only as an AAR: the framework SearchView.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
	public SearchView(Context context) {
		super(context);
	}
}
