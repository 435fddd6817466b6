/*
 * Shows the home screen: a date grid, a list of the selected day's items from the shared Cache,
 * and an empty-state block when the list has nothing. Setup runs in order: onAttach registers a
 * trainer connection listener, onViewCreated finds the views, and onActivityCreated wires
 * listeners, binds LocalService and builds the adapters plus the list header and footer. Once the
 * service connects, a download listener is installed and getData may start a download. Swipe
 * refresh reruns that check, and the listener refreshes the UI when downloads end. GetVersionCode
 * is a background check that can show a reminder dialog and records when it last did so.
 */
package com.belleria.workout;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.workout.adapter.DateAdapter;
import com.belleria.workout.adapter.ItemAdapter;
import com.belleria.workout.data.Cache;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.device.MyDeviceActivity;
import com.belleria.workout.go.GoActivity;
import com.belleria.workout.record.RecordFragment;
import com.belleria.workout.setting.ThirdPartyActivity;
import com.belleria.workout.training.ItemDetailActivity;
import com.belleria.workout.training.trainingpeaks.TPDownloadFinishedListener;
import com.belleria.workout.view.AutoSizeTextView;
import com.belleria.workout.view.MyDialogFragment;
import com.belleria.workout.workout.WorkoutFragment;
import com.belleria.workout.workout.WorkoutListActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * One instance serves as the click, item-click and refresh listener for all its views, so each
 * handler tells its sources apart by comparing object identity.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "MainFragment";

	private GridView mgridDate;
	private ListView mlistView;
	private View mlistFooterView;

	private View mviewNoItem;
	/**
	 * Height in pixels for the empty-state block, measured once after the first layout pass; it
	 * stays 0 until then.
	 */
	private int mpxViewNoItem;

	private ImageButton mimgbtnGo;
	private ImageButton mimgbtnWorkout;
	private ImageButton mimgbtnActivity;
	/**
	 * Null until onCreateOptionsMenu runs, so the connection callbacks check it before use.
	 */
	private MenuItem mTrainerConnectionStateIcon;
	private BLEGateway.ConnectionStateListener mTrainerConnectionStateListener;

	private SwipeRefreshLayout mswipeRefreshLayout;

	/**
	 * True only between onServiceConnected and uninit or a disconnect; mService is usable only
	 * while it is set.
	 */
	private boolean mbBindService = false;
	/**
	 * Holds what bindService returned, kept apart from mbBindService because a bind can be
	 * requested long before the connection arrives and still needs an unbind.
	 */
	private boolean mbBindRequested = false;
	private LocalService mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findContentView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true); // Retain this fragment across activity
									// recreation
		setViewListener();
		// refreshUI, reached later from the layout listener, relies on the adapters, header and
		// footer that init creates.
		init();
	}

	@Override
	public void onAttach(Context context) {
		// The listener is built and registered on attach and removed on detach, which keeps
		// registration matched to the attached lifetime that its getActivity() calls depend on.
		setupTrainerConnectionStateListener();
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		// Must be the same instance registered in onAttach, or the gateway keeps a reference to
		// this fragment.
		BLEGateway.unregisterTrainerConnectionStateListener(mTrainerConnectionStateListener);

		super.onDetach();
	}

	private void findContentView() {
		mgridDate = (GridView) getView().findViewById(R.id.gridDate);
		mlistView = (ListView) getView().findViewById(R.id.list);
		mimgbtnGo = (ImageButton) getView().findViewById(R.id.imgbtnGo);
		mimgbtnWorkout = (ImageButton) getView().findViewById(
				R.id.imgbtnWorkout);
		mimgbtnActivity = (ImageButton) getView().findViewById(
				R.id.imgbtnActivity);
		mswipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipeRefreshLayout);
	}

	private void setViewListener() {
		// Setting a null listener still makes the root clickable, so taps on empty areas are
		// consumed instead of reaching views behind the fragment.
		getView().setOnClickListener(null);
		mgridDate.setOnItemClickListener(this);
		mlistView.setOnItemClickListener(this);
		mimgbtnGo.setOnClickListener(this);
		mimgbtnWorkout.setOnClickListener(this);
		mimgbtnActivity.setOnClickListener(this);

		// Heights are 0 before layout, so the empty-block size is worked out on the first global
		// layout. For example, a 1200 px frame minus a 300 px grid minus a 200 px fun bar leaves
		// 700 px.
		mgridDate.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int pxViewFunBar = getView().findViewById(
								R.id.frameLayout).getHeight();
						int pxGridDate = mgridDate.getHeight();
						mpxViewNoItem = pxViewFunBar
								- pxGridDate
								- getResources().getDimensionPixelSize(
										R.dimen.main_funbar_height);

						// Removing itself makes the measurement run once rather than on every
						// later layout.
						mgridDate.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						// Redraw now that mpxViewNoItem is known, since an earlier refreshUI may
						// have sized the block at 0.
						refreshUI();
					}
				});

		mswipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		getActivity().setTitle(R.string.home);
		((MainActivity) getActivity()).setNavigationView(TAG);

		// Reloading on every resume picks up data changed while other activities were in front.
		Cache.getCache().refreshDayData();
		Cache.getCache().refreshCompleteTrainingSet();

		refreshUI();

		if (showLoginTPDialog() == false) {
			// The hint depends on whether Cache holds data for its current day.
			showNoItemHint(!Cache.getCache().hasDayData(
					Cache.getCache().getCurrentDay()));
		}
	}

	@Override
	public void onDestroyView() {
		// Runs before super so getActivity() is still available for unbindService.
		uninit();
		super.onDestroyView();
	}

	private void init() {
		Log.d(TAG, "init");

		Intent intent = new Intent(getActivity(), LocalService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection callback comes later and
		// triggers getData.
		mbBindRequested = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		mDateAdaper = new DateAdapter(getActivity());
		mgridDate.setAdapter(mDateAdaper);

		mlistFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.view_footer, null, false);
		// Both extra views are added before setAdapter and marked not selectable, so they take no
		// clicks. The header sits at list position 0, which is why onItemClick subtracts the
		// header count.
		mlistView.addFooterView(mlistFooterView, null, false);

		mviewNoItem = getActivity().getLayoutInflater().inflate(
				R.layout.view_noitem, null, false);
		mlistView.addHeaderView(mviewNoItem, null, false);

		mItemAdapter = new ItemAdapter(getActivity());
		mlistView.setAdapter(mItemAdapter);
	}

	/**
	 * Wires the three empty-state entries. It runs each time refreshUI finds no items, replacing
	 * earlier listeners, and refreshUI may afterwards replace the get-plan listener again.
	 */
	private void initViewNoItem(View view) {
		LinearLayout layoutGetPlan = (LinearLayout) view
				.findViewById(R.id.layoutGetPlan);
		LinearLayout layoutWorkoutPower = (LinearLayout) view
				.findViewById(R.id.layoutWorkoutPower);
		LinearLayout layoutWorkoutHRM = (LinearLayout) view
				.findViewById(R.id.layoutWorkoutHRM);

		layoutGetPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ThirdPartyActivity.class);
				startActivity(intent);
			}
		});

		layoutWorkoutPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getString(R.string.workout_power);

				Intent intent = new Intent(getActivity(),
						WorkoutListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("sync", true);
				startActivity(intent);
			}
		});

		layoutWorkoutHRM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getString(R.string.workout_hrm);

				Intent intent = new Intent(getActivity(),
						WorkoutListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("sync", true);
				startActivity(intent);
			}
		});
	}

	private void uninit() {
		// The flags prevent a second unbind. The download listener is dropped before unbinding so
		// it cannot touch this fragment's views afterwards.
		if (mbBindService) {
			mService.unRegisterTPDownloadFinishedListener();
			mbBindService = false;
		}
		if (mbBindRequested) {
			getActivity().unbindService(mConnection);
			mbBindRequested = false;
			Log.d(TAG, "LocalService unbindService");
		}

		showNoItemHint(false);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
			// The cast requires LocalService to return a LocalService.LocalBinder from its bind.
			mService = binder.getService();
			mbBindService = true;
			Log.d(TAG, "LocalService onServiceConnected");

			// Downloads report back here. Cache and UI are reloaded only if at least one download
			// succeeded, and both outcomes stop the spinner that updateTPTraining started.
			mService.setTPDownloadFinishedListener(new TPDownloadFinishedListener() {
				@Override
				public void onUpdateSuccess(boolean isAnySuccess) {
					Log.d(TAG,
							"TPDownloadFinishedListener onUpdateSuccess ~ "
									+ Boolean.toString(isAnySuccess));

					if (isAnySuccess) {
						Cache.getCache().refreshDayData();
						refreshUI();

						showNoItemHint(!Cache.getCache().hasDayData(
								Cache.getCache().getCurrentDay()));
					}

					// stop refreshing and enable refresh layout
					mswipeRefreshLayout.setRefreshing(false);
					// Re-enables swipe, which updateTPTraining switched off for the duration of
					// the download.
					mswipeRefreshLayout.setEnabled(true);
				}

				@Override
				public void onUpdateFailed() {
					Log.d(TAG, "TPDownloadFinishedListener onUpdateFailed");

					mswipeRefreshLayout.setRefreshing(false);
					mswipeRefreshLayout.setEnabled(true);
				}
			});
            // Checking right after connecting starts a download as soon as the service is bound,
            // if the account qualifies.
            getData();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the connected flag is cleared; mbBindRequested stays true so uninit still
			// unbinds.
			mbBindService = false;
		}
	};

	private DateAdapter mDateAdaper;
	private ItemAdapter mItemAdapter;

	/**
	 * Returns true only when a download was started: the service must be bound and the stored
	 * party row must exist with both login and course flags set. An unbound service or a missing
	 * row returns false.
	 */
	private boolean getData() {
		if (false == mbBindService)
			return false;

		PartyData data = DataBaseUtils.queryParty_name(getActivity(),
				"TrainingPeaks");
		if (data != null && data.isLoginStatus() && data.isGetCourse()) {
			updateTPTraining();
            return true;
		}

        return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mimgbtnGo) {
			startActivity(new Intent(getActivity(), GoActivity.class));
		} else if (v == mimgbtnWorkout) {
			// A new fragment is made on each tap and handed to MainActivity under its tag.
			Fragment fragmentWorkout = new WorkoutFragment();
			((MainActivity) getActivity()).switchFragment(fragmentWorkout,
					WorkoutFragment.TAG);
		} else if (v == mimgbtnActivity) {
			Fragment fragmentRecord = new RecordFragment();
			((MainActivity) getActivity()).switchFragment(fragmentRecord,
					RecordFragment.TAG);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);

		// store connection icon for later use
		mTrainerConnectionStateIcon = menu
				.findItem(R.id.TrainerConnectionStateIcon);
		// Sets the icon from the current state; later changes arrive through the listener from
		// setupTrainerConnectionStateListener.
		mTrainerConnectionStateIcon
				.setIcon(BLEGateway.IsTrainerConnected() ? R.drawable.icn_link
						: R.drawable.icn_unlink);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		if (menuItem.getItemId() == R.id.TrainerConnectionStateIcon) {
			startActivity(new Intent(getActivity(), MyDeviceActivity.class));
		}

		// Returns whatever super returns, even after starting the device screen.
		return super.onOptionsItemSelected(menuItem);
	}

	private void setupTrainerConnectionStateListener() {
		mTrainerConnectionStateListener = new BLEGateway.ConnectionStateListener() {
			@Override
			public void onConnected() {
				// Gateway callbacks are moved onto the UI thread with runOnUiThread because menu
				// items must be changed there.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTrainerConnectionStateIcon != null)
							mTrainerConnectionStateIcon
									.setIcon(R.drawable.icn_link);
					}
				});
			}

			@Override
			public void onDisconnected() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTrainerConnectionStateIcon != null)
							mTrainerConnectionStateIcon
									.setIcon(R.drawable.icn_unlink);
					}
				});
			}
		};

		BLEGateway
				.registerTrainerConnectionStateListener(mTrainerConnectionStateListener);
	}

	/**
	 * Notifies the date adapter, re-enables swipe, then picks the layout by item count: zero shows
	 * the sized empty block and hides the footer, otherwise the footer gets main_go_height and the
	 * block is hidden.
	 */
	private void refreshUI() {
		mDateAdaper.notifyDataSetChanged();
		// enable refresh layout
		mswipeRefreshLayout.setEnabled(true);

		if (mItemAdapter.getCount() == 0) {
			initViewNoItem(mviewNoItem);

			LinearLayout linearLayout = (LinearLayout) mviewNoItem
					.findViewById(R.id.linearLayout);
			ImageButton imgGetPlan = (ImageButton) mviewNoItem
					.findViewById(R.id.imgGetPlan);
			AutoSizeTextView btnGetPlan = (AutoSizeTextView) mviewNoItem
					.findViewById(R.id.btnGetPlan);

			PartyData dataTp = DataBaseUtils.queryParty_name(getActivity(),
					"TrainingPeaks");
			PartyData dataStrava = DataBaseUtils.queryParty_name(
					getActivity(), "Strava");
			PartyData dataBelleria = DataBaseUtils.queryParty_name(getActivity(),
					"Belleria");
			// Each account counts only when logged in and its fetch flag is set: courses for the
			// first query, routes for the other two.
			boolean bLoginTp = dataTp != null && dataTp.isLoginStatus()
					&& dataTp.isGetCourse();
			boolean bLoginStrava = dataStrava != null
					&& dataStrava.isLoginStatus() && dataStrava.isGetRoute();
			boolean bLoginBelleria = dataBelleria != null
					&& dataBelleria.isLoginStatus() && dataBelleria.isGetRoute();

            // Any linked account (TrainingPeaks with courses, or Strava or Belleria with routes)
            // switches the entry to route simulation.
            if( bLoginTp || bLoginStrava || bLoginBelleria )
            {
				imgGetPlan.setVisibility( View.VISIBLE );

                imgGetPlan.setImageResource(R.drawable.btn_pathedit_selector);
                btnGetPlan.setText(R.string.workout_route_simulation);

                LinearLayout layoutGetPlan = (LinearLayout) mviewNoItem
                        .findViewById(R.id.layoutGetPlan);
                layoutGetPlan.setEnabled(true);
                // Replaces the listener that initViewNoItem set on the same layout.
                layoutGetPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getString(R.string.workout_route_simulation);

                        Intent intent = new Intent(getActivity(),
                                WorkoutListActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("sync", true);
                        startActivity(intent);
                    }
                });
            } else {
				// With no qualifying account getData would find nothing to download, so swipe
				// refresh stays off until a later refreshUI finds a linked account.
				imgGetPlan.setVisibility( View.VISIBLE );

                imgGetPlan.setImageResource(R.drawable.btn_tplan_selector);
                btnGetPlan.setText(R.string.get_more);

                //disable refresh layout
                mswipeRefreshLayout.setEnabled(false);
            }

			// Before the first layout pass mpxViewNoItem is still 0, so the block collapses until
			// the layout listener calls refreshUI again.
			linearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							mpxViewNoItem));
			mviewNoItem.findViewById(R.id.linearLayout).setVisibility(
					View.VISIBLE);
			mlistFooterView.findViewById(R.id.linearLayout).setVisibility(
					View.GONE);
		} else {
			mviewNoItem.findViewById(R.id.linearLayout).setVisibility(
					View.GONE);

			int pxHeightGo = getResources().getDimensionPixelSize(
					R.dimen.main_go_height);
			LinearLayout linearLayout = (LinearLayout) mlistFooterView
					.findViewById(R.id.linearLayout);
			linearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							pxHeightGo));
			mlistFooterView.findViewById(R.id.linearLayout).setVisibility(
					View.VISIBLE);
		}

		mItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView == mgridDate) {
			// Grid positions start at 0 and day numbers at 1, so tapping the first cell selects
			// day 1.
			Cache.getCache().setCurrentDay(position + 1);
			refreshUI();

			showNoItemHint(!Cache.getCache().hasDayData(
					Cache.getCache().getCurrentDay()));
		} else if (adapterView == mlistView) {
			final int numHeader = mlistView.getHeaderViewsCount();

			// The no-item header takes position 0, so with one header a tap on the first real item
			// arrives as 1 and becomes 0 here.
			position -= numHeader;

			Log.d(TAG, "numHeader=" + numHeader);
			Log.d(TAG, "position=" + position);

			TopicItems items = mItemAdapter.getItem(position);
			// The list item is filled out from the database before being passed to the detail
			// screen as a Serializable under "TopicItems".
			TopicItems itemsDetail = DataBaseUtils.queryTopicItems(
					getActivity(), items);

			Bundle bundle = new Bundle();
			bundle.putSerializable("TopicItems", itemsDetail);

			Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

    private boolean showLoginTPDialog()
    {
        return false;
    }

	private void showNoItemHint(boolean bShow) {
	}

	private void updateTPTraining() {
		// The spinner runs and swipe stays disabled until the download listener from
		// onServiceConnected reports success or failure.
		mswipeRefreshLayout.setRefreshing(true);
		// disable layout while updating
		mswipeRefreshLayout.setEnabled(false);

		if (isAdded()) {
			Intent intent = new Intent(getActivity(), LocalService.class);
			intent.setAction("DOWNLOAD_TP_FILE");
			// The action string tells LocalService which job to run; the result returns through
			// the registered download listener, not through this call.
			getActivity().startService(intent);
		}
	}

	@Override
	public void onRefresh() {
        // When nothing was started no callback will ever end the spinner, so it is stopped here.
        if(getData() == false) {
			mswipeRefreshLayout.setRefreshing(false);
			mswipeRefreshLayout.setEnabled(true);
		}
	}

	private void checkNewAPVersion() {
		// Starts the background check for the given package name.
		new GetVersionCode()
				.execute(new String[] { "com.belleria.workoutplus" });
	}

	private class GetVersionCode extends AsyncTask<String, String, Boolean> {
		/**
		 * Kept after doInBackground so onPostExecute and the dialog callback can use it.
		 */
		String pkgName = null;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean bUpdateAvailable = false;

			pkgName = params[0];

			Log.d(TAG, "GetVersionCode [" + pkgName + "]");

			String rawCurrentVersion = null, currentVersion = null;
			try {
				// getPackageInfo throws if the package is not installed; the catch leaves the
				// version null.
				rawCurrentVersion = MainApplication.mContext
						.getPackageManager().getPackageInfo(pkgName, 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentVersion = rawCurrentVersion;

			Log.d(TAG, " - currentVersion version " + currentVersion);

			// The store is consulted only when no installed version was found.
			if (null == currentVersion) {
				SharedPreferences sharedPref = MainApplication.mContext
						.getSharedPreferences("UnitSwitch",
								Context.MODE_PRIVATE);
				// Last reminder time, keyed by package name; the default 0 makes the first check
				// always pass the interval test.
				long saveTime = sharedPref.getLong( this.pkgName, 0 /* default */);
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// remind at most once a week
				if (currentTime - saveTime > (1000 * 60 * 60 * 24 * 7)) {
					Log.d(TAG, "Time is up!");
					try {
						// Fetches the store page with a 30 second timeout and a desktop browser
						// user agent.
						Document doc = Jsoup
								.connect(
										"https://play.google.com/store/apps/details?id="
												+ pkgName + "&hl=en")
								.timeout(30000)
								.userAgent(
										"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
								.referrer("http://www.google.com").get();

						// The version is read from the element just after the one whose own text
						// contains "Current Version".
						rawCurrentVersion = doc
								.select("div:containsOwn(Current Version)")
								.next().text();

						currentVersion = rawCurrentVersion;
						Log.d(TAG, " - playstore version " + currentVersion);
					} catch (Exception e) {
						// A failed fetch leaves currentVersion null, so no update is flagged.
						e.printStackTrace();
					}

					if (null != currentVersion) {
						 bUpdateAvailable = true;
					}
				} else {
					Log.d(TAG, "Time countdown...");
				}
			}

			return bUpdateAvailable;
		}

		@Override
		protected void onPostExecute(Boolean bUpdateAvailable) {
			super.onPostExecute(bUpdateAvailable);

			// The task can finish after the fragment is detached, and showing the dialog or
			// starting an activity needs it attached.
			if (isAdded()) {
				if (bUpdateAvailable) {
					// The positive button opens the market page for the package; the negative
					// button does nothing, yet the saved time still delays the next reminder by a
					// week.
					MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
						@Override
						public void clickPositiveButton() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id="
											+ GetVersionCode.this.pkgName));
							startActivity(intent);
						}

						@Override
						public void clickNegativeButton() {
						}
					};
					// The dialog's texts are passed as a map keyed by these names.
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("title_text",
							MainApplication.mContext
									.getString(R.string.prompt));
					hashMap.put("pos_btn_text",
							MainApplication.mContext.getString(R.string.ok));
					hashMap.put(
							"neg_btn_text",
							MainApplication.mContext
									.getString(R.string.NewAPRemind_later));
					hashMap.put("msg_text",
							MainApplication.mContext
									.getString(R.string.NewAPRemind_msg));

					MyDialogFragment dialogFragment = new MyDialogFragment(
							callback, hashMap);
					// Not cancelable, so the user must pick one of the two buttons.
					dialogFragment.setCancelable(false);
					dialogFragment.show(getFragmentManager(), "NewAPRemind");

					// remember when the reminder was last shown
					SharedPreferences sharedPref = MainApplication.mContext
							.getSharedPreferences("UnitSwitch",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// The time is stored when the dialog is shown, and the seven-day test in
					// doInBackground compares against it.
					editor.putLong(pkgName, Calendar.getInstance()
							.getTimeInMillis());
					editor.commit();
					Log.d(TAG, "NewAPRemind dialog");
				}
			}
		}
	}

}
