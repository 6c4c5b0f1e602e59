/*
 * Shows the geofences held by GeofenceController in a list and lets the user delete one through
 * the adapter's delete callback, or all of them through the options menu. Both delete paths hand
 * their result to one controller listener, which shows a toast and, on success, calls refresh().
 * refresh() redraws the list, switches the empty view and rebuilds the menu so that the delete-all
 * item follows the item count. The adapter is created in onViewCreated, and the menu and refresh
 * code need it to exist.
 */
package com.zenrezo.trackr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrezo.trackr.R;
import com.zenrezo.trackr.adapters.GeofencesListAdapter;
import com.zenrezo.trackr.animators.FadeInUpAnimator;
import com.zenrezo.trackr.geofences.GeofenceController;
import com.zenrezo.trackr.geofences.NamedGeofence;
import com.zenrezo.trackr.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GeofencesFragment extends Fragment {

	/**
	 * Public and static, and null until onViewCreated assigns it, which is why setUserVisibleHint
	 * checks it before refreshing.
	 */
	public static GeofencesListAdapter mListAdapter;
	private Context mContext;
	private LinearLayout mEmpty;
	/**
	 * Shared by single and bulk removal. Only a success refreshes the screen; an error shows a
	 * toast and leaves the list as it was. Both callbacks use mContext, which is set in
	 * onViewCreated.
	 */
	private GeofenceController.GeofenceControllerListener listener = new GeofenceController.GeofenceControllerListener() {
		@Override
		public void onGeofencesUpdated() {
			Toast.makeText(mContext, mContext.getString(R.string.message_geofence_success), Toast.LENGTH_SHORT).show();
			refresh();
		}

		@Override
		public void onError() {
			Toast.makeText(mContext, mContext.getString(R.string.message_geofence_error), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * removeGeofences takes a list, so the tapped geofence is wrapped in a one-element list; the
	 * outcome arrives through listener.
	 */
	private GeofencesListAdapter.AllGeofencesAdapterListener adapterListener = new GeofencesListAdapter.AllGeofencesAdapterListener() {
		@Override
		public void onDeleteTapped(NamedGeofence namedGeofence) {
			List<NamedGeofence> namedGeofences = new ArrayList<>();
			namedGeofences.add(namedGeofence);
			GeofenceController.getInstance().removeGeofences(namedGeofences, listener);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Retaining the instance keeps the fields across configuration changes, and
		// setHasOptionsMenu is needed for onCreateOptionsMenu to be called at all.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.layout_fragment_geofences, container, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mContext = view.getContext();
		mEmpty = (LinearLayout) view.findViewById(R.id.geo_empty);
		RecyclerView geolistRecycler = (RecyclerView) view.findViewById(R.id.geofence_list);
		geolistRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		geolistRecycler.setItemAnimator(new FadeInUpAnimator());
		geolistRecycler.getItemAnimator().setAddDuration(400);
		geolistRecycler.getItemAnimator().setRemoveDuration(400);
		geolistRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		// The adapter is built over the controller's list, and refresh() only notifies it instead
		// of building a new one.
		mListAdapter = new GeofencesListAdapter(GeofenceController.getInstance().getNamedGeofences());
		mListAdapter.setListener(adapterListener);
		geolistRecycler.setAdapter(mListAdapter);
		// Sets the empty view and the menu for the initial contents.
		refresh();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list on screen shares the controller's list: redraw it, its empty view and the menu
		// for changes made in the other tabs.
		if (isVisibleToUser && mListAdapter != null) {
			refresh();
		}
	}

	// ----------------------------
	// MENU
	// ----------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_geofences, menu);
		MenuItem delete = menu.findItem(R.id.action_delete_all);
		// The delete-all item is both disabled and hidden while the list is empty; mListAdapter
		// must already exist when the menu is built.
		delete.setEnabled(mListAdapter.getItemCount() > 0);
		delete.setVisible(mListAdapter.getItemCount() > 0);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_delete_all:
				GeofenceController.getInstance().removeAllGeofences(listener);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the delete-all item is
	 * re-evaluated after every change in count.
	 */
	private void refresh() {
		mListAdapter.notifyDataSetChanged();
		mEmpty.setVisibility(mListAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
		ActivityCompat.invalidateOptionsMenu(getActivity());
	}
}
