/*
 * Shows one row per named geofence, with its name and a delete button. The adapter keeps the list
 * it was given and reads it by position, so changes to that list show once the adapter is
 * notified. A delete tap is passed with the row's geofence to the listener set by setListener, and
 * the deleting itself is left to that listener.
 */
package com.zenrezo.trackr.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.zenrezo.trackr.R;
import com.zenrezo.trackr.geofences.NamedGeofence;

import java.util.List;

public class GeofencesListAdapter extends RecyclerView.Adapter<GeofencesListAdapter.ViewHolder> {

    private List<NamedGeofence> mNamedGeofences;
    private AllGeofencesAdapterListener mListener;

    public interface AllGeofencesAdapterListener {
        void onDeleteTapped(NamedGeofence geofence);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView mName;
        private ImageView mDelete;

        /**
         * Takes a ViewGroup, so the row layout's root must be one for the cast in
         * onCreateViewHolder to succeed.
         */
        public ViewHolder(ViewGroup v) {
            super(v);
            mName = (RobotoTextView) v.findViewById(R.id.geofence_name);
            mDelete = (ImageView) v.findViewById(R.id.geo_button_delete);
        }
    }

    public GeofencesListAdapter(List<NamedGeofence> namedGeofences) {
        mNamedGeofences = namedGeofences;
    }

    public void setListener(AllGeofencesAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_fragment_geofences_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The geofence is captured at bind time, so a tap reports the item the row showed when it
        // was last bound.
        final NamedGeofence geofence = mNamedGeofences.get(position);
        holder.mName.setText(geofence.name);

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Taps made before a listener is set are ignored.
                if (mListener != null)
                    mListener.onDeleteTapped(geofence);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNamedGeofences.size();
    }
}
