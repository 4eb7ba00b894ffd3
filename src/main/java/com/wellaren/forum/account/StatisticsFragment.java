/*
 * Displays one forum's statistics as a themed card with one row per available count. When the
 * activity is created, the fragment reads the module id, looks up the forum, hides the card and
 * the empty text, and starts a StatisticsLoader. The loader fetches the statistics in the
 * background. Its onPostExecute turns each non-null count into a formatted row, puts the rows in a
 * StatisticsCard, shows either that card or the empty view, and then fades out the progress bar.
 * The refresh menu item and an activity result with request code 111 each start a new load.
 * Whenever the theme's PrimaryBgColor equals "DARK", the dark layouts and colours are used.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.akwa.ibom.daily.R;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountStore;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumData;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {
	
	//Task
	private StatisticsLoader statisticsTask;
	
	/**
	 * Application context, cast from the activity's application in onCreate; it is used for theme
	 * metadata and for the account store.
	 */
	protected ApplicationContext context;
	/**
	 * Read from the "ARG_MODULE_ID" argument in onActivityCreated; it is the key for every account
	 * store lookup in this fragment.
	 */
	protected long moduleId;

	/**
	 * Forum entry looked up once in onActivityCreated; the loader checks its statistics field to
	 * decide whether the forum data must be loaded first.
	 */
	private ForumData forumData;
	/**
	 * Hidden until a load produces at least one row.
	 */
	private CardViewNative statisticsCard;
	/**
	 * Shown instead of the card when a load fails or yields no rows.
	 */
	private TextView emptyView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Kept as a field because onCreateView, the menu and the card classes all read the theme
		// from it.
		this.context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments bundle, since getArguments() is
		// dereferenced directly; a missing key yields 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumData = context.accountStore.getForum(moduleId);
		// The views are looked up through the activity, which works because the fragment's view is
		// already attached by onActivityCreated.
		statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// The first load starts as soon as the views are resolved, so onPostExecute can rely on
		// statisticsCard and emptyView being set.
		statisticsTask = new StatisticsLoader();
		statisticsTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// Picks the icon that contrasts with the action bar colour; an unparsable colour
			// string throws, is logged, and the menu's default icon stays.
			if (ColorUtils.getContrastColor(Color.parseColor(context.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the previous one has FINISHED, so
			// repeated taps do not stack up loads while one is running.
			if (statisticsTask == null ||  statisticsTask.status == BackgroundTask.TaskStatus.FINISHED) {
				statisticsTask = new StatisticsLoader();
				statisticsTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; any other result is ignored.
		if (requestCode == 111) {
			statisticsTask = new StatisticsLoader();
			statisticsTask.execute();
		}
	}
	
    /**
     * Background task that loads the forum statistics.
     * 
     */
    private final class StatisticsLoader extends BackgroundTask {
    	  	
        /**
         * Loads the full forum data first when the cached forum has no statistics yet, then asks
         * the store for the statistics. Any exception is logged and null is returned, which
         * onPostExecute treats the same as a failed result.
         */
        private AccountStore.ServiceResult<ForumStatistics> loadStatistics() {
			try {
				if (forumData.statistics == null) {
					context.accountStore.loadForumData(moduleId);
				}
				return context.accountStore.getForumStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
        }

		@Override
		protected Object doInBackground() {
			return loadStatistics();
		}
    	
		@Override
		protected void onPreExecute() {
            try {
            	// getView() can be null if the view is gone, and the exception is caught and
            	// logged rather than crashing.
            	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            } 
            catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}
		
		@Override
		protected void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			AccountStore.ServiceResult<ForumStatistics> serviceResult = (AccountStore.ServiceResult<ForumStatistics>)result;
			// Results that arrive after the fragment is detached are dropped, because getString
			// and getActivity need an attached fragment.
			if (isAdded()) {
				if (serviceResult == null || !serviceResult.success || serviceResult.data == null) {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// The toast appears only for a failure that carries a non-empty message; a
					// null result, or a failure without a message, just shows the empty view.
					if(serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
						Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
					}
                } else {
                	// DecimalFormat uses the default locale's grouping; in an English locale, for
                	// example, 12345 becomes "12,345".
                	DecimalFormat format = new DecimalFormat();
                	List<StatisticsItem> statisticsItems = new ArrayList<StatisticsItem>();
                	// Each count is added only when non-null, and always in the same order:
                	// threads, posts, members, active members, online, guests.
                	if (serviceResult.data.totalThreads != null) {
                		StatisticsItem item = new StatisticsItem();
                		item.label = getString(R.string.total_threads);
                		item.value = format.format(serviceResult.data.totalThreads);
                		statisticsItems.add(item);
                	}
                	if (serviceResult.data.totalPosts != null) {
                		StatisticsItem item = new StatisticsItem();
                		item.label = getString(R.string.total_posts);
                		item.value = format.format(serviceResult.data.totalPosts);
                		statisticsItems.add(item);
                	}
                	if (serviceResult.data.totalMembers != null) {
                		StatisticsItem item = new StatisticsItem();
                		item.label = getString(R.string.total_members);
                		item.value = format.format(serviceResult.data.totalMembers);
                		statisticsItems.add(item);
                	}
                	if (serviceResult.data.activeMembers != null) {
                		StatisticsItem item = new StatisticsItem();
                		item.label = getString(R.string.active_members);
                		item.value = format.format(serviceResult.data.activeMembers);
                		statisticsItems.add(item);
                	}
                	if (serviceResult.data.totalOnline != null) {
                		StatisticsItem item = new StatisticsItem();
                		item.label = getString(R.string.total_online);
                		item.value = format.format(serviceResult.data.totalOnline);
                		statisticsItems.add(item);
                	}
                	if (serviceResult.data.guestOnline != null) {
                		StatisticsItem item = new StatisticsItem();
                		item.label = getString(R.string.guest_online);
                		item.value = format.format(serviceResult.data.guestOnline);
                		statisticsItems.add(item);
                	}

                	// If all six counts are null the list stays empty, so the empty view is shown
                	// even though the call succeeded.
                	if (statisticsItems.size() > 0) {
                		StatisticsCard card = new StatisticsCard(context);
                		// items must be assigned before card.A() runs, because c() iterates it to
                		// build the rows.
                		card.items = statisticsItems;
                		card.A();
                		// Set card in the cardView
                		if (statisticsCard.getCard() == null) {
                			statisticsCard.setCard(card);
                		} else {
                			statisticsCard.a(card);
                		}
                		statisticsCard.setVisibility(View.VISIBLE);
                		emptyView.setVisibility(View.GONE);
                	} else {
                		statisticsCard.setVisibility(View.GONE);
                		emptyView.setVisibility(View.VISIBLE);
                	}
                }
	            // The progress bar fades out after both success and failure; getView() is checked
	            // because the view may already be destroyed.
	            try {
	                if (getView() != null) {
	                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	                    fadeOut.setAnimationListener(new FadeOutListener(progressBar));
	                    progressBar.startAnimation(fadeOut);
	                }
	            } catch (Exception ex) {
	                ErrorLogger.log(ex);
	            }
			}
		}
		
		@Override
		protected void onCancelled() {
		}
    } 
    
    /**
     * Hides the progress bar when the fade ends, so the bar stays hidden after the animation
     * finishes.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
    
	public final class StatisticsCard extends a_2 {
		
		/**
		 * Assigned from onPostExecute before the card is built; it must not be null when c() runs.
		 */
		List<StatisticsItem> items;
		private List<c> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected i a() {
         	StatisticsHeaderCard header = new StatisticsHeaderCard(m());
         	header.a(getString(R.string.statistics));
         	return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<c> c() {
			rows = new ArrayList<c>();
			for (StatisticsItem item: items) {
                StatisticsRow row = new StatisticsRow(this);

                row.label=item.label;
                row.value=item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                
                rows.add(row);
			}
			
			return rows;
		}
		
		@Override
		public View a(c row,View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow statisticsRow = (StatisticsRow)row;
			labelView.setText(statisticsRow.label);
			if (statisticsRow.value.length() > 20) {
				valueView.setText(statisticsRow.value.substring(0, 19) + "...");
			} else {
				valueView.setText(statisticsRow.value);
			}
			iconView.setImageResource(statisticsRow.iconRes);
			// Tints the icon with a fixed ARGB colour at alpha 200.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return view;
		}

		@Override
		public int d() {
			if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
		
		public final class StatisticsHeaderCard extends i {
			public String imageUrl;
			public StatisticsHeaderCard (Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}
			
            /**
             * Does nothing for a null view. When imageUrl is null or empty the icon view is
             * hidden; otherwise a Fresco controller is built with autoplay off, reusing the
             * previous controller. Errors are logged.
             */
            public final void a(View view) {
                if (view != null) { 
                    SimpleDraweeView headerImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerImageView != null) {
                    	if (TextUtils.isEmpty(this.imageUrl)) {
                    		headerImageView.setVisibility(View.GONE);
                    	} else {
	                    	try {
	                    		PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
	                        	        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build());
	                        	  controller.setAutoPlayAnimations(false);
	                        	  headerImageView.setController(controller
	                        	        .setOldController(headerImageView.getController()).build());
	                    	} catch (Exception ex) {
	                    		ErrorLogger.log(ex);
	                    	}
                    	}
                    }
                    TextView mTitleHeader = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleHeader != null) {
                        mTitleHeader.setText(A);
                        // The title colour follows the theme so it stays readable on the dark or
                        // light card layout.
                        if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
                    		mTitleHeader.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    	} else {
                    		mTitleHeader.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    	}
                    }                  
                }
            }           
       } 
		
	    public final class StatisticsRow extends a_3 {
	        public String label;
	        public String value;
	        public int iconRes;
	    	
	        /**
	         * Registers a click listener that toasts the row's full value, which is useful when
	         * the row text was truncated to 19 characters plus "...".
	         */
	        public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
	            super(parentCard);
	            //Set ClickListener
	            a(new d() {
	                @Override
	                public final void a(c card) {
	                	StatisticsRow item = (StatisticsRow)card;
	                	Toast.makeText(context, item.value , Toast.LENGTH_LONG).show();
	                }
	            });
	        }
	    }
	}	
}
