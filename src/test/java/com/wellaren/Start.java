package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akwa.ibom.daily.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric against the forum server that metadata.json
 * names, and prints what the account screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		for (int i = 0; i < 100 && activity.findViewById(R.id.card_forum).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int id : new int[] {R.id.card_account, R.id.card_forum}) {
			ViewGroup card = activity.findViewById(id);
			for (int i = 0; i < card.getChildCount(); i++) {
				TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
				System.out.println((i == 0 ? "[" + text.getText() + "]" : "  " + text.getText()));
			}
		}
	}
}
