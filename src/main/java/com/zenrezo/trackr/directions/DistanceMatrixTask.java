/*
 * Fetches a travel-duration text between two positions in the background and hands it to a
 * listener. onPreExecute cancels the task when there is no network connection, and call then skips
 * the request. onSuccess passes the text to the listener, or raises an exception when the text is
 * null. onException shows the error message through Toolbox.parseMessage.
 */
package com.zenrezo.trackr.directions;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.zenrezo.trackr.utils.SafeAsyncTask;
import com.zenrezo.trackr.utils.Toolbox;

/**
 * Calculates the duration of arrival.
 */
public class DistanceMatrixTask extends SafeAsyncTask<Void> {

    private LatLng fromPosition;
    private LatLng toPosition;
    private GoogleMatrix mGoogleMatrix = new GoogleMatrix();
    private String mMatrixText;
    private final GoogleMatrix.DistanceMatrixReceivedListener mListener;
    private String mDirectionMode;
    private final Context mContext;

    public DistanceMatrixTask(Context context, LatLng from, LatLng to, String directionMode, GoogleMatrix.DistanceMatrixReceivedListener listener) {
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
        // Starting from an empty string means that a skipped request leaves "" rather than null,
        // which the null check in onSuccess does not treat as a failure.
        mMatrixText = "";
        if (!future.isCancelled()) {
            // The unit from Toolbox.getUnit is sent together with the two endpoints and the travel
            // mode.
            mGoogleMatrix.setParams(fromPosition, toPosition, mDirectionMode, Toolbox.getUnit(mContext));
            mMatrixText = mGoogleMatrix.getDurationString(mContext);
        }
        return null;
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        super.onSuccess(aVoid);
        if (mMatrixText != null) {
            mListener.OnDistanceMatrixReceived(mMatrixText);
        } else {
            throw new Exception("No Matrix definition found !");
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        Toolbox.parseMessage(mContext, e.getMessage());
    }

}
