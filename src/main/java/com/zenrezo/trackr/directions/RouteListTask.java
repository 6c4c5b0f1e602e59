/*
 * Downloads a route between two positions as a list of LatLng points in the background and hands
 * it to a listener. When there is no network connection, onPreExecute cancels the task and call
 * skips the download. onSuccess sends the list to the listener, or raises an exception when the
 * list is null. onException shows the error message through Toolbox.parseMessage.
 */
package com.zenrezo.trackr.directions;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.zenrezo.trackr.utils.SafeAsyncTask;
import com.zenrezo.trackr.utils.Toolbox;

import java.util.List;

/**
 * Converts the direction in positions list.
 */
public class RouteListTask extends SafeAsyncTask<Void> {

    private LatLng fromPosition;
    private LatLng toPosition;
    private GoogleDirections mGoogleDirections = new GoogleDirections();
    /**
     * Stays null until call completes a download, and onSuccess checks it for null.
     */
    private List<LatLng> mPointList;
    private GoogleDirections.DirectionReceivedListener mListener;
    private String mDirectionMode;
    private final Context mContext;

    public RouteListTask(Context context, LatLng from, LatLng to, String directionMode, GoogleDirections.DirectionReceivedListener listener) {
        mContext = context;
        fromPosition = from;
        toPosition = to;
        mDirectionMode = directionMode;
        mListener = listener;
    }

    /**
     * Check network status : connection is required.
     */
    @Override
    protected void onPreExecute() {
        if (!Toolbox.isNetworkOn(mContext)) {
            cancel(true);
        }
    }

    @Override
    public Void call() throws Exception {
        // mPointList is not reset here, so a skipped download leaves it null and onSuccess then
        // raises the download error.
        if (!future.isCancelled()) {
            mGoogleDirections.setParams(fromPosition, toPosition, mDirectionMode, Toolbox.getUnit(mContext));
            mPointList = mGoogleDirections.getPointList(mContext);
        }
        return null;
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        super.onSuccess(aVoid);

        if (mPointList != null) {
            mListener.OnDirectionListReceived(mPointList);
        } else {
            throw new Exception("Error downloading direction !");
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        Toolbox.parseMessage(mContext, e.getMessage());
    }

}
