/*
 * Lists Places results, each with an icon, name, vicinity or address, rating, and distance from
 * the user's last saved location. Each row also has a star that adds or removes a geofence for the
 * place. Settings and the location are reread from preferences on every bind, using the context
 * captured in onCreateViewHolder, which also serves Picasso and the toasts. The star works through
 * the GeofenceController singleton and matches geofences to places by name, ignoring case. Both
 * isInGeoList methods record the matching index in mListPos, which the removal code reads right
 * after.
 */
package com.zenrezo.trackr.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.zenrezo.trackr.R;
import com.zenrezo.trackr.geofences.GeofenceController;
import com.zenrezo.trackr.geofences.NamedGeofence;
import com.zenrezo.trackr.utils.PrefsUtils;
import com.zenrezo.trackr.utils.Toolbox;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.walkercrou.places.Place;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.ViewHolder> {

    private final ArrayList<Place> mPlacesItems;
    private Context mContext;
    /**
     * Reread from preferences each time a row is bound, so distances use the location saved
     * when the row is bound.
     */
    private double mLatitude, mLongitude;

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mPlaceIcon;
        private final RobotoTextView mPlaceName, mPlaceVicinity, mPlaceDistance;
        private final RatingBar mPlaceRating;
        private final ImageView mStar;
        /**
         * Holds the star state as last bound or toggled, and decides whether the next press
         * removes or adds.
         */
        private boolean mInGeoList;

        public ViewHolder(View itemView) {
            super(itemView);

            mPlaceIcon = (ImageView) itemView.findViewById(R.id.place_icon);
            mPlaceName = (RobotoTextView) itemView.findViewById(R.id.place_name);
            mPlaceVicinity = (RobotoTextView) itemView.findViewById(R.id.place_vicinity);
            mPlaceDistance = (RobotoTextView) itemView.findViewById(R.id.place_distance);
            mPlaceRating = (RatingBar) itemView.findViewById(R.id.place_rating);
            mStar = (ImageView) itemView.findViewById(R.id.place_favorite);

            mInGeoList = false;
        }
    }

    public PlaceListAdapter(ArrayList<Place> items) {
        mPlacesItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        // create a new view
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_places_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Coordinates are stored as the long bits of a double, so longBitsToDouble recovers the
        // saved values.
        mLatitude = Double.longBitsToDouble(new PrefsUtils(mContext).getPrefFLong("current_latitude"));
        mLongitude = Double.longBitsToDouble(new PrefsUtils(mContext).getPrefFLong("current_longitude"));
        boolean isGoogle = new PrefsUtils(mContext).getPrefBoolean("web_img_enabled");
        // The unit preference is a numeric string: 1 keeps kilometres and any other number
        // switches to miles, while a non-numeric value makes Integer.valueOf throw.
        boolean kiloToMi = Integer.valueOf(new PrefsUtils(mContext).getPrefString("unit")) != 1;
        boolean isTextSearch = new PrefsUtils(mContext).getPrefBoolean("is_text_search");
        int iconId = new PrefsUtils(mContext).getPrefInteger("icon_id");

        final Place place = mPlacesItems.get(position);
        // SphericalUtil returns metres, which are divided here into kilometres, so 2500 m becomes
        // 2.5 before any mile conversion.
        double distance = SphericalUtil.computeDistanceBetween(
                new LatLng(mLatitude, mLongitude),
                new LatLng(place.getLatitude(), place.getLongitude())) / 1000;

        // Cancelling the earlier load and clearing the bitmap keeps a recycled row from showing
        // the previous place's icon.
        holder.mPlaceIcon.setImageBitmap(null);
        Picasso.with(mContext).cancelRequest(holder.mPlaceIcon);

        // Web icons come from the place's icon URL, with a placeholder drawable until the image
        // arrives; otherwise every row shows the one local drawable id saved as icon_id.
        if (isGoogle || isTextSearch) {
            Picasso.with(mContext)
                    .load(place.getIconUrl())
                    .placeholder(R.drawable.ic_error_black_24px)
                    .into(holder.mPlaceIcon);
        } else {
            Picasso.with(mContext).load(iconId).into(holder.mPlaceIcon);
        }

        holder.mPlaceName.setText(place.getName());
        // The place id is kept as the name view's tag for code that reads it from the row.
        holder.mPlaceName.setTag(place.getPlaceId());
        String place_location = place.getVicinity();
        // Falls back to the address when the vicinity is null or empty.
        if (place_location != null && !place_location.isEmpty())
            holder.mPlaceVicinity.setText(place_location);
        else
            holder.mPlaceVicinity.setText(place.getAddress());
        holder.mPlaceRating.setRating((float) place.getRating());

        // The boolean passed to KiloToMiles and the unit label are both chosen by kiloToMi, so the
        // number and its label agree.
        holder.mPlaceDistance.setText(String.format(mContext.getString(R.string.message_places_distance),
                (kiloToMi) ? Toolbox.KiloToMiles(distance, false) : Toolbox.KiloToMiles(distance, true),
                (kiloToMi) ? mContext.getString(R.string.seekbar_title_miles) : mContext.getString(R.string.seekbar_title_kilometers)));

        // The star state is looked up from the controller on each bind, since a recycled holder
        // may still carry the previous row's state.
        holder.mInGeoList = isInGeoList(position);
        holder.mStar.setImageResource(holder.mInGeoList ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        holder.mStar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps the parent list from taking over the touch while the star is pressed.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Only the down event acts, and returning true consumes the whole gesture, so one
                // press toggles once.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (holder.mInGeoList) {
                        List<NamedGeofence> removalList = new ArrayList<>(1);
                        // Finds the place's geofence by name when the star is tapped, as indexes
                        // shift when geofences are added or removed after the row is bound.
                        if (isInGeoList(get(position).getName())) {
                            // mListPos was just set by isInGeoList(name), so these two steps must
                            // stay together, because any other lookup in between would change the
                            // index.
                            removalList.add(GeofenceController.getInstance().getNamedGeofences().get(mListPos));
                            GeofenceController.getInstance().removeGeofences(removalList, listener);
                        }
                        // The star is switched off even when no geofence with that name was found.
                        holder.mStar.setImageResource(android.R.drawable.btn_star_big_off);
                        holder.mInGeoList = false;
                    } else {
                        // Adds only when no geofence of that name exists, so repeated presses
                        // cannot create duplicates; if one already exists, the star stays off.
                        if (!isInGeoList(get(position).getName())) {
                            GeofenceController.getInstance().addGeofence(buildGeofence(get(position)), listener);
                            holder.mStar.setImageResource(android.R.drawable.btn_star_big_on);
                            holder.mInGeoList = true;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Index into the controller's geofence list from the last successful name match; a lookup that
     * finds nothing leaves it unchanged.
     */
    private int mListPos = 0;

    /**
     * Matches the place at a list position against geofence names, ignoring case, and returns
     * false for negative positions.
     */
    private boolean isInGeoList(int position) {
        if (position >= 0) {
            List<NamedGeofence> geofences = GeofenceController.getInstance().getNamedGeofences();
            for (int i = 0; i < geofences.size(); i++) {
                if (geofences.get(i).name.equalsIgnoreCase(get(position).getName())) {
                    mListPos = i;
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches by name the same way, but returns false for a null or empty name without searching.
     */
    private boolean isInGeoList(String name) {
        List<NamedGeofence> geofences = GeofenceController.getInstance().getNamedGeofences();
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < geofences.size(); i++) {
                if (geofences.get(i).name.equalsIgnoreCase(name)) {
                    mListPos = i;
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mPlacesItems.size();
    }

    public void add(int position, Place item) {
        // -1 appends at the end, so with five places the new one goes to index 5.
        if (position == -1)
            position = getItemCount();

        mPlacesItems.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Positions at or past the end are ignored.
        if (position < getItemCount()) {
            mPlacesItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Place get(int position) {
        return mPlacesItems.get(position);
    }

    /**
     * A single listener is shared by all rows. It shows toasts using the context captured in
     * onCreateViewHolder, and rebinds the rows so that stars and positions follow the controller.
     */
    private GeofenceController.GeofenceControllerListener listener = new GeofenceController.GeofenceControllerListener() {
        @Override
        public void onGeofencesUpdated() {
            Toast.makeText(mContext, mContext.getString(R.string.message_geofence_success), Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }

        @Override
        public void onError() {
            Toast.makeText(mContext, mContext.getString(R.string.message_geofence_error), Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };

    //Set up geofence object
    private NamedGeofence buildGeofence(Place place) {
        NamedGeofence geo = new NamedGeofence();
        geo.id = place.getPlaceId();
        geo.latitude = place.getLatitude();
        geo.longitude = place.getLongitude();
        geo.radius = new PrefsUtils(mContext).getPrefInteger("geo_radius_value");
        geo.name = place.getName();

        return geo;
    }
}
