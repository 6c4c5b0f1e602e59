/*
 * Shows the details of one place: its text fields, rating, reviews, and a map with markers for the
 * device and the place, plus a route and a trip duration. It registers itself in the static
 * PlacesFragment.mListener, and each place delivered to onDetailsReceived goes through
 * populateView. populateView fills the views and starts a RouteListTask and a DistanceMatrixTask,
 * whose results come back through OnDirectionListReceived (a route polyline) and
 * OnDistanceMatrixReceived (the duration text). The travel mode fields mModeId and mModeString are
 * set from preferences in onResume, so they must be set before a place arrives. Touches on the map
 * and on the review list stop the enclosing scroll view from taking over their gestures.
 */
package com.zenrezo.trackr.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenrezo.trackr.MapActivity;
import com.zenrezo.trackr.R;
import com.zenrezo.trackr.adapters.ReviewListAdapter;
import com.zenrezo.trackr.directions.DistanceMatrixTask;
import com.zenrezo.trackr.directions.GoogleDirections;
import com.zenrezo.trackr.directions.GoogleMatrix;
import com.zenrezo.trackr.directions.RouteListTask;
import com.zenrezo.trackr.models.MapPoint;
import com.zenrezo.trackr.models.ReviewItemRow;
import com.zenrezo.trackr.utils.DividerItemDecoration;
import com.zenrezo.trackr.utils.PrefsUtils;
import com.zenrezo.trackr.views.CustomLinearLayoutManager;
import com.zenrezo.trackr.views.MySupportMapFragment;
import com.zenrezo.trackr.views.TintableImageView;

import java.util.ArrayList;
import java.util.List;

import se.walkercrou.places.Place;
import se.walkercrou.places.Review;

public class DetailFragment extends Fragment implements GoogleDirections.DirectionReceivedListener,
        GoogleMatrix.DistanceMatrixReceivedListener, PlacesFragment.OnDetailsReceivedListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Assigned once in onViewCreated and replaced in onMapReady by the map from the asynchronous
     * callback.
     */
    private GoogleMap mMap;

    private RobotoTextView mName;
    private RobotoTextView mLatLng;
    private RobotoTextView mVicinity;

    private RobotoTextView mTripDuration;
    private TintableImageView mModeImg;

    private RobotoTextView mPhone;
    private RobotoTextView mWeb;
    private RobotoTextView mOpen;
    private RobotoTextView mHours;

    private RatingBar mRatingBar;
    private double mMyLat;
    private double mMyLng;

    private ImageButton mBtnShare;
    /**
     * Holds the text built for the last loaded place; the share button sends it.
     */
    private String mShareString;
    /**
     * The string resource of the travel mode label, set in getIdFromPrefs and used in the duration
     * text.
     */
    private int mModeId;
    /**
     * The travel mode name sent to both direction tasks, set in getIdFromPrefs.
     */
    private String mModeString;
    private ReviewListAdapter mReviewAdapter;
    private RelativeLayout mModesBar;
    private boolean mMultiModeEnabled;
    private LinearLayout mSingleModeRow;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields keep their
        // values while the view is inflated again.
        setRetainInstance(true);
        return inflater.inflate(R.layout.layout_fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Becomes the receiver of place details; onDestroy clears this static field only while it
        // still points to this fragment.
        PlacesFragment.mListener = this;
        RecyclerView reviewList = (RecyclerView) view.findViewById(R.id.list_review_items);
        reviewList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        reviewList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        reviewList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // On touch-down inside the review list, the parent is told not to intercept, so
                // the list keeps the gesture. Returning false leaves the RecyclerView's own touch
                // handling in place.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Starts empty; clearAdapter and populateReviews replace its rows for each place.
        mReviewAdapter = new ReviewListAdapter(new ArrayList<ReviewItemRow>());
        reviewList.setAdapter(mReviewAdapter);

        mBtnShare = (ImageButton) view.findViewById(R.id.detail_share);
        mBtnShare.setOnTouchListener(listener);
        mName = (RobotoTextView) view.findViewById(R.id.detail_name);
        mRatingBar = (RatingBar) view.findViewById(R.id.detail_rating);
        mLatLng = (RobotoTextView) view.findViewById(R.id.detail_LatLng);
        mVicinity = (RobotoTextView) view.findViewById(R.id.detail_Vicinity);

        mModeImg = (TintableImageView) view.findViewById(R.id.detail_mode_img);
        mTripDuration = (RobotoTextView) view.findViewById(R.id.detail_duration);

        mPhone = (RobotoTextView) view.findViewById(R.id.detail_phone);
        mWeb = (RobotoTextView) view.findViewById(R.id.detail_web);
        mOpen = (RobotoTextView) view.findViewById(R.id.detail_opened);
        mHours = (RobotoTextView) view.findViewById(R.id.detail_hours);

        // This first map reference is used until onMapReady replaces it.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_detail)).getMap();

        mModesBar = (RelativeLayout) view.findViewById(R.id.modes_bar);
        mSingleModeRow = (LinearLayout) view.findViewById(R.id.single_mode_row);

        // Declared final because the map touch listener below captures it.
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scrollview);

        ((MySupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_detail)).getMapAsync(this);
        ((MySupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_detail)).setListener(new MySupportMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the scroll view from stealing drag gestures meant for the map.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a preference changed on another screen applies when the user
        // returns. Exactly one of the modes bar and the single-mode row is visible.
        mMultiModeEnabled = new PrefsUtils(getActivity()).getPrefBoolean("all_modes_enabled");
        mModesBar.setVisibility(mMultiModeEnabled ? View.VISIBLE : View.GONE);
        // getIdFromPrefs also sets mModeId and mModeString, which populateView and
        // OnDistanceMatrixReceived depend on.
        mModeImg.setImageResource(getIdFromPrefs());
        mSingleModeRow.setVisibility(!mMultiModeEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // The check avoids wiping the registration of a newer DetailFragment that replaced this
        // one.
        if (PlacesFragment.mListener == this)
            PlacesFragment.mListener = null;
        super.onDestroy();
    }

    @Override
    public void OnDirectionListReceived(List<LatLng> pointList) {
        // Each received route adds a polyline; earlier ones are removed only by mMap.clear() in
        // populateView.
        Polyline polyline = mMap.addPolyline(new PolylineOptions()
                .color(ActivityCompat.getColor(getContext(), R.color.primary_dark)).width(6).geodesic(true));
        polyline.setPoints(pointList);
    }

    @Override
    public void OnDistanceMatrixReceived(String text) {
        // Fills the duration label with the received text and the label of the current travel
        // mode.
        mTripDuration.setText(String.format(getString(R.string.detail_duration_label), text, getString(mModeId)));
    }

    @Override
    public void onDetailsReceived(Place place) {
        populateView(place);
    }

    private int getIdFromPrefs() {
        // Maps the "travel_mode" preference: 1 is driving, 2 is walking, and any other number is
        // bicycling. A non-numeric value makes Integer.valueOf throw NumberFormatException.
        int mode = Integer.valueOf(new PrefsUtils(getContext()).getPrefString("travel_mode"));
        int img;
        switch (mode) {
            case 1:
                mModeId = R.string.detail_duration_bus;
                mModeString = "driving";
                img = R.drawable.ic_directions_car_white_24px;
                break;
            case 2:
                mModeId = R.string.detail_duration_walking;
                mModeString = "walking";
                img = R.drawable.ic_directions_walk_white_24px;
                break;
            default:
                mModeId = R.string.detail_duration_bicycle;
                mModeString = "bicycling";
                img = R.drawable.ic_directions_bike_white_24px;
                break;
        }
        return img;
    }

    private void populateView(Place place) {
        // Removes the previous place's markers and route before drawing the new one.
        mMap.clear();

        // Must run first, because both markers and both tasks below use mMyLat and mMyLng.
        setUpMyPosition();

        String address = place.getAddress();
        String phone = place.getPhoneNumber();
        String website = place.getWebsite();
        String hours = place.getHours().toString();
        List<Review> reviewList = place.getReviews();

        mMap.addMarker(new MarkerOptions().title(getString(R.string.detail_your_position))
                .snippet(getString(R.string.detail_your_position_desc))
                .position(new LatLng(mMyLat, mMyLng))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_person_pin_black_24dp)));

        mMap.addMarker(new MarkerOptions().title(place.getName())
                .snippet(address != null && !address.isEmpty() ? address : place.getVicinity())
                .position(new LatLng(place.getLatitude(), place.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_place_black_24dp)));
        // Clicking either marker's info window opens MapActivity for that marker.
        mMap.setOnInfoWindowClickListener(this);

        // Centres on the place at zoom level 10.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(place.getLatitude(), place.getLongitude()), 10f));

        mName.setText(place.getName());
        mRatingBar.setRating((float) place.getRating());
        mLatLng.setText(String.format("%s , %s", place.getLatitude(), place.getLongitude()));
        mVicinity.setText(address != null && !address.isEmpty() ? address : place.getVicinity());

        mPhone.setText(phone != null && !phone.isEmpty() ? phone : getString(R.string.detail_phone));
        mWeb.setText(website != null && !website.isEmpty() ? website : getString(R.string.detail_web));
        // A status whose text is "none", in any letter case, shows the default opened string
        // instead.
        mOpen.setText(place.getStatus().toString().equalsIgnoreCase("none") ?
                getString(R.string.detail_opened) : place.getStatus().toString());
        mHours.setText(hours != null && !hours.isEmpty() ? hours : getString(R.string.detail_hours));

        // The share touch listener acts only while the button is clickable, which happens once a
        // place has loaded.
        mBtnShare.setClickable(true);
        mShareString = String.format(getString(R.string.message_geofence_share),
                place.getLatitude(), place.getLongitude());

        // The previous place's reviews are cleared, even when this place has none.
        clearAdapter();
        if (reviewList.size() > 0) {
            populateReviews(reviewList);
        }

        // Both tasks get the same endpoints and travel mode, and report back to this fragment as
        // their listener.
        new RouteListTask(getContext(), new LatLng(mMyLat, mMyLng),
                new LatLng(place.getLatitude(), place.getLongitude()), mModeString, this).execute();

        new DistanceMatrixTask(getContext(), new LatLng(mMyLat, mMyLng),
                new LatLng(place.getLatitude(), place.getLongitude()), mModeString, this).execute();
    }

    /**
     * Loads the latest position of the device
     */
    private void setUpMyPosition() {
        // Each coordinate is stored as a long and read back as the bit pattern of a double.
        mMyLat = Double.longBitsToDouble(new PrefsUtils(getContext()).getPrefFLong("current_latitude"));
        mMyLng = Double.longBitsToDouble(new PrefsUtils(getContext()).getPrefFLong("current_longitude"));
    }

    private void clearAdapter() {
        // Removes rows from the last index down to 0, so the remaining indices never shift, then
        // sends one range notification. For example, size 3 removes 2, 1 and 0, then notifies (0,
        // 3).
        int size = mReviewAdapter.getItemCount();
        if (size > 0) {
            for (int cpt = size - 1; cpt >= 0; cpt--) {
                mReviewAdapter.remove(cpt);
            }
            mReviewAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    private void populateReviews(List<Review> reviewList) {
        // The adapter is empty here, because clearAdapter runs first, so row i goes to position i
        // and one insert notification covers positions 0 to size-1.
        for (int count = 0; count < reviewList.size(); count++) {
            // The author name gets " :" appended for display.
            String author = String.format("%s :", reviewList.get(count).getAuthor());
            mReviewAdapter.add(count, new ReviewItemRow(author, reviewList.get(count).getRating(),
                    reviewList.get(count).getText()));
        }
        mReviewAdapter.notifyItemRangeInserted(0, reviewList.size());
    }

    /**
     * Built when the fragment is constructed, so it already exists when onViewCreated attaches it
     * to the share button.
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Acts only on touch-down and only while the button is enabled and made clickable by a
            // place's details. Returning false lets normal touch handling continue.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.isEnabled() && view.isClickable()) {
                // Sends mShareString as plain text through the system share chooser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, mShareString);
                intent.setType("text/plain");
                startActivity(intent);
            }
            return false;
        }
    };

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Builds a MapPoint from the marker's title, snippet and position, so it works for both
        // the device marker and the place marker.
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtra("points", new MapPoint(marker.getTitle(), marker.getSnippet(),
                marker.getPosition().latitude, marker.getPosition().longitude));
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Replaces the map reference taken in onViewCreated before setUpMap configures it.
        mMap = googleMap;
        setUpMap();
    }

    private void setUpMap() {
        // Normal map tiles, with every gesture, zoom controls and indoor maps enabled.
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setIndoorEnabled(true);
    }
}
