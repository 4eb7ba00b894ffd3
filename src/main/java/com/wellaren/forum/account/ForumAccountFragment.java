/*
 * Shows a forum module's account screen as two cards: one with account actions that depend on
 * sign-in state, and one with forum-wide links. On activity creation it reads the module id from
 * the arguments, fetches that module's ForumData from the account store, hides both cards and runs
 * LoadAccountTask. The task loads the config and user off the main thread, then rebuilds both
 * cards, refreshes the options menu and fades out the progress bar. Row clicks are routed by a
 * string key to other forum activities, each passed the module id, and submitted search queries
 * open a search activity. Sign-out clears the stored credentials, runs ClearAccountTask and asks
 * MainActivity to refresh.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.akwa.ibom.daily.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumData;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment
implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Application object, cast in onCreate; it supplies the theme metadata, the account store and
	 * the preferences used throughout the fragment and its inner classes.
	 */
	protected ApplicationContext appContext;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	protected MenuItem searchItem = null;
	/**
	 * Read from "ARG_MODULE_ID" in onActivityCreated and forwarded under the same key to every
	 * activity this screen opens.
	 */
	protected long moduleId;
	/**
	 * ForumData for moduleId; LoadAccountTask fills its config and user fields, and the menu and
	 * both cards read them to decide which rows and items to show.
	 */
	private ForumData account;
	/**
	 * Most recent load task; the refresh menu item starts a new one only when none exists or this
	 * one has reached FINISHED.
	 */
	private LoadAccountTask loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;

		// Only the exact string "DARK" selects the dark layout; any other value falls through to
		// the light one.
		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
		// called.
		setHasOptionsMenu(true);

		// Assigned here because onCreate runs before onCreateView, which already reads the theme
		// from appContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a missing argument loads the module
		// with id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.accountStore.getForum(moduleId);

		// Both cards are hidden until onPostExecute builds and fills them, so no empty card shows
		// while loading.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

		menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any exception in this block, such as an action bar color string that Color.parseColor
		// cannot read, is logged, and the menu keeps whatever state it had reached.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search is shown only when guests may search or the user is signed in, and only
			// inside MainActivity; because onPostExecute invalidates the menu, this is
			// re-evaluated once the account has loaded.
			if ((account.isGuestSearchAllowed() || account.isSignedIn()) && getActivity() instanceof MainActivity)
			{
				searchItem.setVisible(true);		
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// When the search service is available, the view is bound to the host
					// activity's searchable configuration; otherwise it still works through the
					// query listener set below.
					SearchManager searchManager = (SearchManager)appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null!=searchManager )
					{
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) { ErrorLogger.log(ex); }
				// Icons are chosen to contrast with the action bar: a white contrast color gives
				// white icons and anything else gives black. The refresh icon is only changed on
				// this branch, so with search hidden it keeps the icon from the menu resource.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
			else
			{
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Prevents overlapping loads from repeated taps; a task that is still running is left
			// alone.
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads the account here, whatever the result code is.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	/**
	 * Runs loadAccount on a background thread and rebuilds the cards on completion, showing the
	 * progress bar in between.
	 */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Fetches only what is missing: the config when account.config is null and the user when
		 * account.user is null. Before the user is loaded, a session is restored from the saved
		 * token and secret if the store has none. Any exception is logged and yields false, but
		 * onPostExecute ignores the result and rebuilds the cards either way.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.accountStore.loadConfig(moduleId);
				}

				if (account.user == null) {
					if (!appContext.accountStore.hasSession()) {  
						// After sign-out these preferences were set to null, so a session restored
						// here carries null values.
						String token = appContext.preferences.getForumToken(account);
						String secret = appContext.preferences.getForumSecret(account);
						appContext.accountStore.setSession(token, secret);
					}
					appContext.accountStore.loadUser(moduleId);
				}

				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected final void onPreExecute() {
			try{
				// getView may still be null if the task starts before the view exists; the
				// exception is caught and logged, so the load continues without a visible bar.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) { ErrorLogger.log(ex); }
		}

		@Override
		protected final void onPostExecute(Object result) {
			// If the fragment was detached while the background work ran, getActivity would be
			// null, so all UI work is skipped.
			if (!isAdded()) return;
			// Rebuilds the options menu so the search item reflects the sign-in state just loaded.
			getActivity().invalidateOptionsMenu();

			AccountListCard accountListCard = new AccountListCard(appContext);
			accountListCard.A();
			// The first completed load gives each card view its card with setCard; on later loads
			// getCard is no longer null, so the new card goes through the other call instead.
			if (accountCard.getCard() == null){
				accountCard.setCard(accountListCard);
			}else{
				accountCard.a(accountListCard);
			}		
			accountCard.setVisibility(View.VISIBLE);

			ForumListCard forumListCard = new ForumListCard(appContext);
			forumListCard.A();
			if (forumCard.getCard() == null){
				forumCard.setCard(forumListCard);
			}else{
				forumCard.a(forumListCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			try{
				if (getView() != null)
				{
					// Hide progressbar w/ animation
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

					// A view animation alone does not change the view's visibility, so the
					// listener sets the bar to GONE when the fade ends; without it the bar would
					// reappear after fading.
					Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);            
					hideAnimation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(hideAnimation);
				}
			}catch (Exception ex) { ErrorLogger.log(ex); }
		}

		@Override
		protected final void onCancelled() { }
	}

	/**
	 * Signs out of the module off the main thread and clears the in-memory session on the store,
	 * so a later LoadAccountTask does not reuse the old token and secret.
	 */
	private final class ClearAccountTask extends BackgroundTask {
		private boolean cleared;

		@Override
		protected final Object doInBackground() {
			cleared = appContext.accountStore.signOut(moduleId);
			appContext.accountStore.sessionToken = null;
			appContext.accountStore.sessionSecret = null;
			return null;
		}

		@Override
		protected final void onPreExecute() { }

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (!isAdded()) return;
			} catch (Exception ex) { ErrorLogger.log(ex); return; }
		}

		@Override
		protected final void onCancelled() { }
	}

	//
	// HideProgressListener
	//
	final class HideProgressListener implements Animation.AnimationListener {
		/**
		 * The bar that is hidden once the fade-out animation finishes.
		 */
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationStart(Animation animation) { }
	}

	//
	// ForumListCard
	//    
	public final class ForumListCard extends a_2 {
		/**
		 * Rebuilt from scratch on each call to c(), so the rows always match the account's current
		 * state.
		 */
		private List<a_2.c> items;

		public ForumListCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// Nothing in the shown code assigns ForumHeaderCard.avatarUrl, so its header avatar
			// stays hidden and only the "forum" title shows.
			ForumHeaderCard headerCard = new ForumHeaderCard(m());
			headerCard.a(getString(R.string.forum));
			return headerCard;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<a_2.c> c() {
			items  = new ArrayList<a_2.c>();

			// People
			if (account.config != null && !account.isPeopleRestricted()
					&& ((account.config.guestPeople != null && account.config.guestPeople.equals("1")) || account.isSignedIn())) {
				ForumRowItem rowItem = new ForumRowItem(this);
				rowItem.title = getString(R.string.people);
				rowItem.key = "PEOPLE";
				rowItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(rowItem);
			}

			// Statistics
			ForumRowItem rowItem = new ForumRowItem(this);
			rowItem.title = getString(R.string.statistics);
			rowItem.key = "STATISTICS";
			rowItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(rowItem);

			return items;
		}

		@Override
		public View a(a_2.c cardItem, View view) {
			TextView tvTitle = (TextView) view.findViewById(R.id.row_label);
			TextView tvValue = (TextView) view.findViewById(R.id.row_value);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);

			ForumRowItem rowItem = (ForumRowItem) cardItem;
			tvTitle.setText(rowItem.title);
			// Rows built in c() never set value, so the label's value text is set to null and
			// shows empty.
			tvValue.setText(rowItem.value);
			imgIcon.setImageResource(rowItem.iconRes);
			// Tints every row icon the same blue, with an alpha of 200 out of 255 (about 78%
			// opaque).
			imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			// Row layout follows the same "DARK" test as the fragment layout.
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		//
		// ForumRowItem
		//    
		public final class ForumRowItem extends a_2.a_3 {
			public String title;
			public String value;
			public int iconRes;
			public String key;

			public ForumRowItem(it.gmariotti.cardslib.library.a.b_2 thisCard) {
				super(thisCard);

				// The click handler dispatches on the row's key; a key that matches neither branch
				// does nothing.
				a(new a_2.d() {
					@Override
					public final void a(a_2.c cardItem) {
						ForumRowItem item = (ForumRowItem)cardItem;
						if (item.key.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		//
		// ForumHeaderCard
		//    
		public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {
			/**
			 * URL for the header avatar; when it is null or empty, the avatar view is hidden.
			 */
			public String avatarUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {

					// Avatar
					SimpleDraweeView avatarView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
					if (null != avatarView) {
						if (TextUtils.isEmpty(avatarUrl)) {
							avatarView.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
				                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								// Passing the view's current controller as the old one lets Fresco
								// reuse it when the header is rebound.
								controller.setAutoPlayAnimations(false);
								avatarView.setController(controller
										.setOldController(avatarView.getController()).build());

							} catch (Exception ex) { ErrorLogger.log(ex); }
						}
					}

					// Title 
					TextView headerText = (TextView) view.findViewById(R.id.card_header_title);
					if (headerText != null) {
						headerText.setText(A);

						// Title color follows the theme, using the same "DARK" string test as the
						// layouts.
						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
							headerText.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerText.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	//
	// AccountListCard
	//    
	public final class AccountListCard extends a_2 {
		private List<a_2.c> items;

		public AccountListCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			AccountHeaderCard headerCard = new AccountHeaderCard(m());
			// The header shows the username and avatar only when the user is signed in and has a
			// non-empty name; otherwise it shows the generic "account" label and no avatar URL.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				headerCard.a(account.user.userName);
				headerCard.avatarUrl = account.user.avatarUrl;
			} else {
				headerCard.a(getString(R.string.account));
			}
			return headerCard;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<a_2.c> c() {
			// Rows depend on sign-in state. A guest whose config has signUpEnabled "1" gets Sign
			// in and Sign up. A signed-in user on a forum that supports messages but not
			// conversations gets Messages, Profile and Sign out.
			items  = new ArrayList<a_2.c>();

			// Sign in
			if (!account.isSignedIn()) {
				AccountRowItem rowItem = new AccountRowItem(this);
				rowItem.title = getString(R.string.sign_in);
				rowItem.key = "SIGNIN";
				rowItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(rowItem);	
			}

			// Sign up
			if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null &&account.config.signUpEnabled.equals("1")) {
				AccountRowItem rowItem = new AccountRowItem(this);
				rowItem.title = getString(R.string.sign_up);
				rowItem.key = "SIGNUP";
				rowItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(rowItem);	
			}

			// Messages
			if (account.isSignedIn() && account.supportsMessages()) {
				AccountRowItem rowItem = new AccountRowItem(this);
				rowItem.title = getString(R.string.messages);
				rowItem.key = "MESSAGE";
				rowItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(rowItem);
			}

			// Conversations
			if (account.isSignedIn() && account.supportsConversations()) {
				AccountRowItem rowItem = new AccountRowItem(this);
				rowItem.title = getString(R.string.conversations);
				rowItem.key = "CONVERSATION";
				rowItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(rowItem);
			}

			// Profile
			if (account.isSignedIn()) {
				AccountRowItem rowItem = new AccountRowItem(this);
				rowItem.title = getString(R.string.profile);
				rowItem.key = "PROFILE";
				rowItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(rowItem);
			}

			// Sign out
			if (account.isSignedIn()) {
				AccountRowItem rowItem = new AccountRowItem(this);
				rowItem.title = getString(R.string.sign_out);
				rowItem.key = "SIGNOUT";
				rowItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(rowItem);
			}

			return items;
		}

		@Override
		public View a(a_2.c cardItem, View view) {
			TextView tvTitle = (TextView) view.findViewById(R.id.row_label);
			TextView tvValue = (TextView) view.findViewById(R.id.row_value);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);

			AccountRowItem rowItem = (AccountRowItem) cardItem;
			tvTitle.setText(rowItem.title);
			tvValue.setText(rowItem.value);
			imgIcon.setImageResource(rowItem.iconRes);
			// Same icon tint as the forum card's rows.
			imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		//
		// AccountRowItem
		//    
		public final class AccountRowItem extends a_2.a_3 {
			public String title;
			public String value;
			public int iconRes;
			public String key;

			public AccountRowItem(it.gmariotti.cardslib.library.a.b_2 thisCard) {
				super(thisCard);

				// Routes each click by the row's key; every branch that opens an activity passes
				// moduleId, and unmatched keys do nothing.
				a(new a_2.d() {
					@Override
					public final void a(a_2.c cardItem) {
						AccountRowItem item = (AccountRowItem)cardItem;
						if (item.key.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.key.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.key.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.key.equals("PROFILE")) {
							// Sign-in state is checked again at click time, because it can change
							// between building the card and the tap; the profile activity also
							// receives the user's name and id.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.key.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the host activity rather than the fragment, so the
							// activity's onActivityResult receives request code 3; sign up below
							// does the same with request code 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.key.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.key.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{ 
									// The in-memory user and the stored token and secret are
									// cleared before ClearAccountTask runs, so a following load
									// neither sees a signed-in user nor restores the old session
									// from preferences.
									account.user = null;
									appContext.preferences.setForumToken(account, null);
									appContext.preferences.setForumSecret(account, null);
									// The task runs asynchronously, and refresh is called right
									// away without waiting for signOut to finish; the cast assumes
									// the host is MainActivity.
									ClearAccountTask task = new ClearAccountTask();
									task.execute();

									((MainActivity)getActivity()).refresh();
								}

							})
							.setNegativeButton(getString(R.string.no), null)
							.show();  
						}
					}
				});
			}
		}

		//
		// AccountHeaderCard
		//    
		public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {

					// Avatar
					SimpleDraweeView avatarView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
					if (null != avatarView) {
						try {
							if (TextUtils.isEmpty(avatarUrl)) {

								if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
									PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
					                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
					                        .build());
									controller.setAutoPlayAnimations(false);
									avatarView.setController(controller
											.setOldController(avatarView.getController()).build());
								
								} else {
									PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
					                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
					                        .build());		
									controller.setAutoPlayAnimations(false);
									avatarView.setController(controller
											.setOldController(avatarView.getController()).build());
								}	

							} else {

								PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
				                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								controller.setAutoPlayAnimations(false);
								avatarView.setController(controller
										.setOldController(avatarView.getController()).build());

							}
						} catch (Exception ex) { ErrorLogger.log(ex); }
					}

					// Title 
					TextView headerText = (TextView) view.findViewById(R.id.card_header_title);
					if (headerText != null) {
						headerText.setText(A);

						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
							headerText.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerText.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's default close behaviour of clearing and collapsing
		// the field.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing is not handled here; false leaves SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Hands the query and module id to the search activity, then collapses the action view.
		// Returning true marks the query as handled, so SearchView does not also launch its own
		// search intent.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);	
		searchItem.collapseActionView();
		return true;
	}

}
