/*
 * Searches the Google Places service for places around a location, lists them, and fetches details
 * for a tapped place. The search parameters come from this fragment's arguments Bundle, which
 * HomeFragment fills with title, location, keywords and new_search, and from preferences for radar
 * mode, radius and ranking. When the tab becomes visible with new_search set, the old list is
 * cleared and an AsyncLoader runs. A tap runs an AsyncDetails, which hands the result to the
 * static mListener and moves the ViewPager to page 2. The "search_running" argument is shared with
 * HomeFragment and blocks new requests while one is in progress.
 */
package com.zenrezo.trackr.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrezo.trackr.R;
import com.zenrezo.trackr.adapters.PlaceListAdapter;
import com.zenrezo.trackr.animators.FadeInUpAnimator;
import com.zenrezo.trackr.listeners.ItemTouchListener;
import com.zenrezo.trackr.utils.DividerItemDecoration;
import com.zenrezo.trackr.utils.PrefsUtils;
import com.zenrezo.trackr.utils.SafeAsyncTask;
import com.zenrezo.trackr.utils.Toolbox;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.walkercrou.places.GooglePlaces;
import se.walkercrou.places.Place;
import se.walkercrou.places.TypeParam;

/**
 * A {@link Fragment} subclass.
 */
public class PlacesFragment extends Fragment {
	private Context mContext;
	private PlaceListAdapter mPlaceListAdapter;
	private SmoothProgressBar mSpb;
	/**
	 * Created in onViewCreated from the API key resource, so the search methods need the view to
	 * have been created.
	 */
	private GooglePlaces mClient;
	/**
	 * Read from the arguments each time the tab becomes visible; every search method dereferences
	 * it.
	 */
	private Location mLocation;
	/**
	 * Holds one task at a time. It is replaced only when its type differs from the request now
	 * needed; otherwise the same instance is executed again.
	 */
	private SafeAsyncTask mTask;
	/**
	 * Pipe-separated keywords, which getTypes splits into the "types" parameter.
	 */
	private String mPlaceTypes;
	private boolean mIsText;
	private boolean mIsRadar;
	private Place mPlaceForDetails;
	private LinearLayout mEmpty;
	/**
	 * Preference value multiplied by 1000 for each radius argument, so 5 becomes 5000.
	 */
	private int mRadius;
	/**
	 * Static and set outside this class; AsyncDetails checks it for null before delivering a
	 * place.
	 */
	public static OnDetailsReceivedListener mListener;
	/**
	 * Taps are refused while any request is marked running or when there is no network; otherwise
	 * the place at that position goes to getDetails.
	 */
	private ItemTouchListener.RecyclerViewOnItemClickListener touchListener = new ItemTouchListener.RecyclerViewOnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView parent, View clickedView, int position) {
			if (getArguments().getBoolean("search_running")) {
				Snackbar.make(clickedView, getString(R.string.message_ongoing_search), Snackbar.LENGTH_SHORT).show();
			} else {
				if (!Toolbox.isNetworkOn(getContext())) {
					Snackbar.make(clickedView, getString(R.string.message_no_internet), Snackbar.LENGTH_SHORT).show();
				} else {
					getDetails(position);
				}
			}
		}

		@Override
		public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setRetainInstance(true);

		return inflater.inflate(R.layout.layout_fragment_places, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mContext = view.getContext();

		// new instance of class that will allow the making of API calls
		mClient = new GooglePlaces(getString(R.string.app_api_key));

		// use debug mode
		mClient.setDebugModeEnabled(true);

		mEmpty = (LinearLayout) view.findViewById(R.id.empty_place);

		// initialize recyclerView
		RecyclerView placeRecycler = (RecyclerView) view.findViewById(R.id.list_places_items);

		// set layout manager (used by any recyclerView)
		placeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

		placeRecycler.addOnItemTouchListener(new ItemTouchListener(placeRecycler, touchListener));
		placeRecycler.setItemAnimator(new FadeInUpAnimator());
		placeRecycler.getItemAnimator().setAddDuration(400);
		placeRecycler.getItemAnimator().setRemoveDuration(400);

		// add a divider between views
		placeRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

		// create our adapter with the list
		mPlaceListAdapter = new PlaceListAdapter(new ArrayList<Place>());

		// attach the adapter to our recycler
		placeRecycler.setAdapter(mPlaceListAdapter);
	}

	@Override
	public void onStop() {
		// Cancels an unfinished task and clears the running flag, so that searches and taps are
		// not blocked for good after the fragment stops.
		if (mTask != null) {
			if (!mTask.future().isCancelled()) {
				mTask.cancel(true);
				if (getArguments().getBoolean("search_running")) {
					getArguments().putBoolean("search_running", false);
				}
			}
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mSpb is only looked up in a task's onPreExecute, so it can still be null here even when
		// a task exists.
		if (mTask != null) {
			if (mSpb != null) {
				mSpb.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mTask != null) {
			mTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getArguments, mContext and mPlaceListAdapter are only used once the fragment is added.
		if (isAdded() && isVisibleToUser) {
			mLocation = getArguments().getParcelable("location");
			mPlaceTypes = getArguments().getString("keywords");
			mIsRadar = new PrefsUtils(mContext).getPrefBoolean("radar_enabled");

			mIsText = getArguments().getBoolean("is_text_search");

			mRadius = new PrefsUtils(mContext).getPrefInteger("seek_bar_value");
			boolean isNewSearch = getArguments().getBoolean("new_search");
			// stars follow geofences removed in the Geofences tab
			mPlaceListAdapter.notifyDataSetChanged();
			ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (ab != null) {
				ab.setSubtitle(getArguments().getString("title"));
			}
			if (isNewSearch) {
				// PlaceListAdapter reads the kind of search from the preferences
				new PrefsUtils(mContext).setPrefBoolean("is_text_search", mIsText);
				// Removes from the last index down to 0 so that each remaining index stays valid,
				// then sends one range notification; for a size of 3 it removes 2, then 1, then 0.
				int size = mPlaceListAdapter.getItemCount();
				if (size > 0) {
					for (int cpt = size - 1; cpt >= 0; cpt--) {
						mPlaceListAdapter.remove(cpt);
					}
					mPlaceListAdapter.notifyItemRangeRemoved(0, size);
					setEmptyState();
				}
				// Cleared so that revisiting the tab shows the same results instead of searching
				// again.
				getArguments().putBoolean("new_search", false);
				// A details task left in mTask is swapped for a loader.
				if (mTask == null || mTask instanceof AsyncDetails) {
					mTask = new AsyncLoader();
				}
				getArguments().putBoolean("search_running", true);
				mTask.execute();
			}
		}
	}

	/**
	 * Radar search with the radius in the form shown on mRadius and the split keyword types.
	 */
	private List<Place> performRadarSearch() {
		return mClient.getPlacesByRadar(mLocation.getLatitude(), mLocation.getLongitude(), 1000 * mRadius, GooglePlaces.MAXIMUM_RESULTS,
				TypeParam.name("types").value(getTypes(mPlaceTypes)));
	}

	/**
	 * Ranked by distance, so only the location, the maximum result count and the types are sent,
	 * with no radius.
	 */
	private List<Place> performNearbySearch(int priority) {
		return mClient.getNearbyPlacesRankedByDistance(mLocation.getLatitude(), mLocation.getLongitude(), GooglePlaces.MAXIMUM_RESULTS,
				TypeParam.name("types").value(getTypes(mPlaceTypes)));
	}

	/**
	 * Used when the "priority" preference is 3; passes the radius along with the location and
	 * types.
	 */
	private List<Place> performNearbySearch() {
		return mClient.getNearbyPlaces(mLocation.getLatitude(), mLocation.getLongitude(), 1000 * mRadius, GooglePlaces.MAXIMUM_RESULTS,
				TypeParam.name("types").value(getTypes(mPlaceTypes)));
	}

	/**
	 * Resets "is_text_search" so that the next search is a type search unless the flag is set
	 * again. Locale.US keeps the decimal point a dot, so "%f,%f" gives text such as
	 * "1.500000,-2.250000".
	 */
	private List<Place> performTextSearch(String search_text) {
		getArguments().putBoolean("is_text_search", false);
		return mClient.getPlacesByQuery(search_text, GooglePlaces.MAXIMUM_RESULTS,
				TypeParam.name("radius").value(1000 * mRadius),
				TypeParam.name("location").value(String.format(Locale.US, "%f,%f", mLocation.getLatitude(), mLocation.getLongitude())));
	}

	private List<String> getTypes(String placeTypes) {
		List<String> types = new ArrayList<>();
		// Keywords are separated by pipes. The pipe is escaped because split takes a regex, so
		// "Cafe|Bar" gives [cafe, bar]. placeTypes must not be null.
		String[] split = placeTypes.split("\\|");
		for (String s : split) {
			types.add(s.toLowerCase());
		}
		return types;
	}

	private void getDetails(int position) {
		// Stored for AsyncDetails.call, which reads it on the worker.
		mPlaceForDetails = mPlaceListAdapter.get(position);
		if (mTask == null || mTask instanceof AsyncLoader) {
			mTask = new AsyncDetails();
		}
		// Set on the UI thread before the request starts, so a second tap is refused at once. It
		// is cleared again in onSuccess, onException or onStop.
		getArguments().putBoolean("search_running", true);
		mTask.execute();
	}

	private void setEmptyState() {
		mEmpty.setVisibility(mPlaceListAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Receives the detailed place, which can be null when the task stops early in call().
	 */
	public interface OnDetailsReceivedListener {
		void onDetailsReceived(Place place);
	}

	private class AsyncDetails extends SafeAsyncTask<Place> {
		@Override
		protected void onPreExecute() {
			// The progress bar belongs to the activity's layout; it is looked up once and then
			// reused by both task types.
			if (mSpb == null) {
				mSpb = (SmoothProgressBar) getActivity().findViewById(R.id.progressbar);
			}
			mSpb.setVisibility(View.VISIBLE);
			mSpb.progressiveStart();
		}

		@Override
		public Place call() throws Exception {
			// Returns null when the fragment is detached or the task is cancelled; onSuccess still
			// passes that null to mListener.
			if (isAdded() && !future.isCancelled()) {
				return mPlaceForDetails.getDetails();
			}
			return null;
		}

		@Override
		protected void onSuccess(Place place) throws Exception {
			super.onSuccess(place);
			// Guards getArguments and getActivity, which need an attached fragment.
			if (isAdded()) {
				getArguments().putBoolean("search_running", false);
				mSpb.progressiveStop();
				if (mListener != null) {
					mListener.onDetailsReceived(place);
				}
				((ViewPager) getActivity().findViewById(R.id.viewpager)).setCurrentItem(2, true);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Clears the running flag so that the list accepts taps again, and passes the
			// exception message to Toolbox.parseMessage for display.
			super.onException(e);
			mSpb.progressiveStop();
			getArguments().putBoolean("search_running", false);
			Toolbox.parseMessage(getContext(), e.getMessage());
		}
	}

	private class AsyncLoader extends SafeAsyncTask<List<Place>> {
		private int rankByValue;

		@Override
		protected void onPreExecute() {
			if (mSpb == null) {
				mSpb = (SmoothProgressBar) getActivity().findViewById(R.id.progressbar);
			}
			mSpb.setVisibility(View.VISIBLE);
			mSpb.progressiveStart();
			// Read on the UI thread before call() runs; Integer.valueOf throws if the stored
			// string is not numeric.
			rankByValue = Integer.valueOf(new PrefsUtils(mContext).getPrefString("priority"));
		}

		@Override
		public List<Place> call() throws Exception {
			if (isAdded() && !future.isCancelled()) {
				if (mIsText) {
					return performTextSearch(getArguments().getString("search_text"));
				} else {
					// Text search wins over radar, and radar wins over nearby. For example, with
					// mIsRadar false, a rankByValue of 3 gives the radius search, and any other
					// value gives the distance-ranked search.
					return mIsRadar ? performRadarSearch() : (rankByValue != 3 ?
							performNearbySearch(rankByValue) : performNearbySearch());
				}
			}
			return null;
		}

		@Override
		protected void onSuccess(List<Place> places) throws Exception {
			super.onSuccess(places);
			if (isAdded()) {
				getArguments().putBoolean("search_running", false);
				mSpb.progressiveStop();
				populateAdapter(places);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			mSpb.progressiveStop();
			getArguments().putBoolean("search_running", false);
			Toolbox.parseMessage(getContext(), e.getMessage());
		}

		/**
		 * Inserts places at indices 0 to n-1 in their received order with one range notification.
		 * A null or empty result leaves the list and the empty view untouched.
		 */
		private void populateAdapter(List<Place> places) {
			if (places != null) {
				if (places.size() > 0) {
					// start list at index = 0;  add & animate new list items
					for (int cpt = 0; cpt < places.size(); cpt++) {
						mPlaceListAdapter.add(cpt, places.get(cpt));
					}
					mPlaceListAdapter.notifyItemRangeInserted(0, places.size());
					setEmptyState();
				}
			}
		}
	}
}
