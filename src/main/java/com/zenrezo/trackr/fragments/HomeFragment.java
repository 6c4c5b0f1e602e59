package com.zenrezo.trackr.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrezo.trackr.R;
import com.zenrezo.trackr.adapters.HomeListAdapter;
import com.zenrezo.trackr.animators.FadeInUpAnimator;
import com.zenrezo.trackr.listeners.ItemTouchListener;
import com.zenrezo.trackr.models.HomeItemRow;
import com.zenrezo.trackr.utils.DividerItemDecoration;
import com.zenrezo.trackr.utils.PrefsUtils;
import com.zenrezo.trackr.utils.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the home category list. A tap passes the chosen category and the stored location to the
 * fragment at index 1, then switches the pager to it.
 */
public class HomeFragment extends Fragment {

	private HomeListAdapter mHomeListAdapter;
	private double mLatitude;
	private double mLongitude;

	private ItemTouchListener.RecyclerViewOnItemClickListener touchListener = new ItemTouchListener.RecyclerViewOnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView parent, View clickedView, int position) {
			// store the selected icon in memory
			tryStoreItemIcon(mHomeListAdapter.get(position).getIcon());

			// read the stored coordinates
			CoordinatesNotNull();

			// the PlacesFragment at index 1
			Fragment placeFrag = getFragmentManager().getFragments().get(1);

			// This rereads the stored coordinates. Without a location, the message depends on
			// whether GPS is off. With a location, the network and any ongoing search are checked
			// before anything is handed over.
			if (!CoordinatesNotNull()) {

				// check whether GPS is turned on when no location has been found
				if (!Toolbox.isGpsEnabled(getActivity())) {
					Snackbar.make(clickedView, getString(R.string.message_gps_no_gps), Snackbar.LENGTH_LONG)
							.setActionTextColor(ContextCompat.getColor(getContext(), R.color.white))
							.setAction(getString(R.string.message_gps_enable_gps), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Toolbox.launchGpsSettings(getActivity());
								}
							}).show();
				} else {
					Snackbar.make(clickedView, getString(R.string.message_no_location_info), Snackbar.LENGTH_SHORT).show();
				}
			} else {
				if (!Toolbox.isNetworkOn(getActivity())) {
					Snackbar.make(clickedView, getString(R.string.message_no_internet), Snackbar.LENGTH_SHORT).show();
				} else {
					// PlacesFragment tasks set search_running in that fragment's arguments, and
					// checking it here stops a second search from starting. That fragment must
					// have arguments.
					if (placeFrag.getArguments().getBoolean("search_running")) {
						Snackbar.make(clickedView, getString(R.string.message_ongoing_search), Snackbar.LENGTH_SHORT).show();
					} else {
						// create location object but possess through places fragment.
						Location location = new Location(getClass().getName());
						location.setLatitude(mLatitude);
						location.setLongitude(mLongitude);

						// store location info for pick until switch tab
						placeFrag.getArguments().putString("title", mHomeListAdapter.get(position).getTitle());
						// The arguments are the hand-off: PlacesFragment reads them when it
						// becomes visible.
						placeFrag.getArguments().putParcelable("location", location);
						placeFrag.getArguments().putString("keywords", mHomeListAdapter.get(position).getKeyword());
						// This rereads the coordinates, so it is true unless they were cleared
						// after the check above. PlacesFragment clears its list and searches only
						// when this is true, then resets it.
						placeFrag.getArguments().putBoolean("new_search", CoordinatesNotNull());
						((ViewPager) getActivity().findViewById(R.id.viewpager)).setCurrentItem(1, true);
					}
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
		return inflater.inflate(R.layout.layout_fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		// initialize recyclerView
		RecyclerView homeList = (RecyclerView) view.findViewById(R.id.list_home_items);

		// set layout manager (used by any RecyclerView)
		homeList.setLayoutManager(new LinearLayoutManager(getContext()));

		// initiate recycler listener
		homeList.addOnItemTouchListener(new ItemTouchListener(homeList, touchListener));

		homeList.setItemAnimator(new FadeInUpAnimator());
		homeList.getItemAnimator().setAddDuration(400);
		homeList.getItemAnimator().setRemoveDuration(400);

		// add a divider between views
		homeList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

		// attach the adapter to our recycler
		homeList.setAdapter(mHomeListAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The adapter is built in onAttach so it exists before onViewCreated sets it on the list.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// read the stored coordinates
		CoordinatesNotNull();

		// array of labels
		String[] categoriesTitles = getResources().getStringArray(R.array.home_categories_labels);

		// array of keywords to query google local search
		String[] keywords = getResources().getStringArray(R.array.home_categories_keywords);

		// typedArray holder for the icons to be displayed with the labels
		TypedArray categoriesIcons = getResources().obtainTypedArray(R.array.home_categories_icons);

		// a list object to house icon, label and keyword
		ArrayList<HomeItemRow> list = new ArrayList<>(categoriesTitles.length - 1);

		// store values in a list to be sorted
		for (int i = 0; i < categoriesTitles.length; i++) {
			// The three arrays are read by the same index, so keywords and icons need at least as
			// many entries as titles, in matching order. An entry that holds no resource gives an
			// icon of -1.
			list.add(new HomeItemRow(categoriesIcons.getResourceId(i, -1), categoriesTitles[i], keywords[i]));
		}
		// sort the loc-strings in ascending order
		Collections.sort(list, new Comparator<HomeItemRow>() {
			@Override
			public int compare(HomeItemRow row, HomeItemRow comp) {
				// Rows are sorted after pairing, so each icon and keyword stays with its title.
				// Case is ignored.
				return String.CASE_INSENSITIVE_ORDER.compare(row.getTitle(), comp.getTitle());
			}
		});

		// create our adapter with the list
		mHomeListAdapter = new HomeListAdapter(list);

		// add & animate new list items
		mHomeListAdapter.notifyItemRangeInserted(0, categoriesTitles.length - 1);

		// to prevent memory leaks or unexpected behavior
		categoriesIcons.recycle();

	}

	private void tryStoreItemIcon(int icon) {
		// When web images are enabled, the tapped icon is not stored and any earlier icon_id
		// stays.
		boolean isGoogle = new PrefsUtils(getActivity()).getPrefBoolean("web_img_enabled");
		if (!isGoogle) {
			new PrefsUtils(getActivity()).setPrefInt("icon_id", icon);
		}
	}

	/**
	 * Coordinates are stored as the raw long bits of a double, so longBitsToDouble restores the
	 * exact value. This method also reloads mLatitude and mLongitude, which is why some callers
	 * ignore its result. Both values must be non-zero, so a point exactly on the equator or the
	 * prime meridian counts as no location.
	 */
	private boolean CoordinatesNotNull() {
		mLatitude = Double.longBitsToDouble(new PrefsUtils(getActivity().getApplicationContext()).getPrefFLong("current_latitude"));
		mLongitude = Double.longBitsToDouble(new PrefsUtils(getActivity().getApplicationContext()).getPrefFLong("current_longitude"));
		return mLatitude != 0 && mLongitude != 0;
	}
}
