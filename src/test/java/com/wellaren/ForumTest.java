/*
 * Drives the launcher and statistics screens under Robolectric against a local forum server,
 * started per test from its data file with per-test overrides. The tests check card rows, the
 * screens those rows start, the menu and what each load shows. Background tasks queue on a paused
 * executor, so each test decides when loads run. settle alternates idling the main looper with
 * running that queue until both are drained. Every test points module 1 at a fresh server on a
 * free port, and that server is stopped afterwards.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.akwa.ibom.daily.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumData;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** The forum screens, launched as the app joins them, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * Paused, so tasks wait for runAll. This lets a test count queued loads, e.g. exactly one
	 * after two refresh taps.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	private ApplicationContext app;
	private ForumData forum;
	private HttpServer server;

	@Before
	public void setUp() {
		// Must be set before any activity starts, so every AsyncTask goes to this executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// The store hands out this same object to the app, so tests can edit its config here and
		// see the effect after a refresh.
		forum = app.accountStore.getForum(1);
	}

	@After
	public void tearDown() {
		// Every test starts a server through serve, so one is always there to stop. A delay of 0
		// closes it at once.
		server.stop(0);
	}

	/** Starts the server on its data file, with the given keys and values changed. */
	private void serve(String... changes) throws Exception {
		Properties data = new Properties();
		data.load(new FileReader("stubs/server/forum.properties"));
		// Changes come as key, value pairs, e.g. "config.messages", "0". An odd count fails on the
		// missing value.
		for (int i = 0; i < changes.length; i += 2) data.setProperty(changes[i], changes[i + 1]);
		// Port 0 lets the system pick a free port, which is read back just below.
		server = ForumServer.start(0, data);
		// Replaces module 1's URL from metadata.json. This must run before the activity loads
		// anything.
		app.metadata.forumUrls.put(1L, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	private MainActivity launch(String... changes) throws Exception {
		serve(changes);
		// setupActivity takes the activity through create, start and resume. The loads it starts
		// stay queued until settle.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		settle();
		return activity;
	}

	private void signedIn(String token) {
		app.preferences.setForumToken(forum, token);
		// Only saves the pair. The app reads it on its next load, so call this before launch or
		// before a refresh.
		app.preferences.setForumSecret(forum, "secret1");
	}

	/** Runs the background tasks and what they post until nothing is left. */
	private void settle() {
		// The loop ends only after a pass where runAll found nothing, which follows an idle, so
		// results posted by tasks and the tasks those results queue are both drained.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	/** The card's header title, then its rows' labels. */
	private static List<String> rows(Activity activity, int cardId) {
		CardViewNative card = activity.findViewById(cardId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < card.getChildCount(); i++) {
			// Child 0 is read as the header and the rest as rows, e.g. the guest account card
			// gives Account, Sign in, Sign up.
			rows.add(((TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText().toString());
		}
		return rows;
	}

	private static void tap(Activity activity, int cardId, int row) {
		((CardViewNative) activity.findViewById(cardId)).getChildAt(row).performClick();
	}

	private Intent started(Class<?> screen) {
		// Takes the next recorded start and removes it, so two calls check two starts in order.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Each screen a card opens must carry module 1. A missing extra reads as 0 and fails here.
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	/** Whether the header's image view asks for the given drawable. */
	private static boolean showsAvatar(Activity activity, int drawable) {
		SimpleDraweeView view = activity.findViewById(R.id.card_header_ico);
		// Compares image requests, so this checks what the view asked to load, not what was drawn.
		return ((PipelineDraweeController) view.getController())
				.isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(UriUtil.getUriForResourceId(drawable))).build());
	}

	@Test
	public void launcherShowsCardsOnceLoaded() throws Exception {
		serve();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Before settle the load is still queued, so only the progress view shows.
		assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
		// The progress view is expected to hide only after a further second of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void savedSessionLoadsTheUserIntoTheHeader() throws Exception {
		signedIn("token1");
		MainActivity activity = launch();
		assertEquals("Ada", rows(activity, R.id.card_account).get(0));
		// The saved token is expected to have been copied into the store's session.
		assertEquals("token1", app.accountStore.sessionToken);
	}

	@Test
	public void guestRowsOpenSignInAndSignUpThroughTheActivity() throws Exception {
		MainActivity activity = launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertTrue(showsAvatar(activity, R.drawable.default_avatar_light));
		tap(activity, R.id.card_account, 1);
		// Sign in is expected to start for a result, with request code 3.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		tap(activity, R.id.card_account, 2);
		Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignUpActivity.class.getName(), signUp.getComponent().getClassName());
		// With signUpEnabled no longer "1", the Sign up row is expected to go.
		forum.config.signUpEnabled = "0";
		activity.refresh();
		settle();
		assertEquals(Arrays.asList("Account", "Sign in"), rows(activity, R.id.card_account));
	}

	@Test
	public void memberRowsFollowTheForumAndOpenTheProfile() throws Exception {
		signedIn("token1");
		// With messages turned off on the server, a member is expected to get no Messages row, so
		// Profile sits at index 2.
		MainActivity activity = launch("config.messages", "0");
		assertEquals(Arrays.asList("Ada", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
		tap(activity, R.id.card_account, 2);
		Intent profile = started(ForumProfileActivity.class);
		assertEquals("Ada", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void confirmedSignOutEndsTheSessionAndShowsGuestRows() throws Exception {
		signedIn("token1");
		MainActivity activity = launch();
		// Sign out sits at index 4 here, one further than in the test above, where messages were
		// turned off.
		tap(activity, R.id.card_account, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Signing out happens only after the dialog's positive button is pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertNull(app.preferences.getForumToken(forum));
		// Asks the server directly with the old pair, to prove the session ended there and not
		// only in the app: /user must now answer 401.
		HttpURLConnection user = (HttpURLConnection) new URL(app.metadata.forumUrls.get(1L) + "/user").openConnection();
		user.setRequestProperty("X-Forum-Token", "token1");
		user.setRequestProperty("X-Forum-Secret", "secret1");
		assertEquals(401, user.getResponseCode());
	}

	@Test
	public void forumRowsOpenPeopleWhenAllowedAndStatistics() throws Exception {
		MainActivity activity = launch();
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), rows(activity, R.id.card_forum));
		tap(activity, R.id.card_forum, 1);
		started(ForumPeopleActivity.class);
		tap(activity, R.id.card_forum, 2);
		started(ForumStatisticsActivity.class);
		// People shows for a guest while guestPeople is set, and the row is expected to drop once
		// it is "0".
		forum.config.guestPeople = "0";
		activity.refresh();
		settle();
		assertEquals(Arrays.asList("Forum", "Statistics"), rows(activity, R.id.card_forum));
	}

	@Test
	public void searchOpensTheSearchScreenWithIconsByActionBarContrast() throws Exception {
		MainActivity activity = launch();
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// The action bar colour from metadata.json is expected to give the white icon here.
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		((SearchView) search.getActionView()).setQuery("kayak", true);
		assertEquals("kayak", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
		// #FFFFFF gives a luminance of 1.0, above 0.5, so getContrastColor gives black and the
		// black icon is expected after the refresh.
		app.metadata.theme.ActionBarBgColor = "#FFFFFF";
		activity.refresh();
		settle();
		search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
	}

	@Test
	public void refreshReloadsButNeverRunsTwoLoadsAtOnce() throws Exception {
		MainActivity activity = launch();
		signedIn("token1");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Two quick taps must queue only one load, so runAll reports 1.
		assertEquals(1, executor.runAll());
		settle();
		assertEquals("Ada", rows(activity, R.id.card_account).get(0));
		// A result with request code 111 and RESULT_OK is expected to queue a new load.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
		assertTrue(executor.hasQueuedTasks());
	}

	@Test
	public void unknownSavedSessionLeavesGuestRows() throws Exception {
		// A token unknown to the server makes /user answer 401, and loadUser turns that into no
		// user, so guest rows remain.
		signedIn("gone");
		MainActivity activity = launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), rows(activity, R.id.card_account));
	}

	@Test
	public void darkThemePicksDarkLayoutsAndTitleColour() throws Exception {
		// Set before launch so the screen sees it when it first builds its views.
		app.metadata.theme.PrimaryBgColor = "DARK";
		MainActivity activity = launch();
		TextView title = activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertTrue(showsAvatar(activity, R.drawable.default_avatar_dark));
		TextView label = activity.findViewById(R.id.row_label);
		// Row labels in the dark layout are expected in opaque white.
		assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
	}

	private Activity statistics(String... changes) throws Exception {
		serve(changes);
		// 1 matches the module whose URL serve set.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	@Test
	public void statisticsListTheCountedFiguresInOrder() throws Exception {
		String[] changes = new String[2 * 1234];
		// Adds 1234 distinct post ids, post.100 through post.1333, each valued "9:2", which the
		// server splits into thread 9 and poster 2.
		for (int i = 0; i < 1234; i++) {
			changes[2 * i] = "post." + (100 + i);
			changes[2 * i + 1] = "9:2";
		}
		Activity activity = statistics(changes);
		assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online"),
				rows(activity, R.id.card_statistics_stats));
		CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
		// Child 2 is the Posts row, whose value is expected with a grouping comma.
		assertEquals("1,237", ((TextView) card.getChildAt(2).findViewById(R.id.row_value)).getText().toString());
		tap(activity, R.id.card_statistics_stats, 2);
		// Tapping a row is expected to toast its value.
		assertEquals("1,237", ShadowToast.getTextOfLatestToast());
		// With the server stopped, the refresh fails with an IOException before any figures are
		// replaced. getForumStatistics still reports the cached ones as success, so the card stays
		// visible.
		server.stop(0);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(View.VISIBLE, card.getVisibility());
	}

	@Test
	public void refusedStatisticsShowTheEmptyViewAndTheServersMessage() throws Exception {
		// membersOnly makes the server refuse a guest with 403 and a message. No figures were
		// loaded before, so the store reports failure with that message, which is expected as the
		// toast.
		Activity activity = statistics("statistics.membersOnly", "1");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Statistics are kept for members", ShadowToast.getTextOfLatestToast());
	}
}
