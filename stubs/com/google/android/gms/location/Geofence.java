/* Stand-in for Google Play services (not to be had here): keeps what the app hands it and answers as the service would. */
package com.google.android.gms.location;

public class Geofence {
    public static final long NEVER_EXPIRE = -1;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    private final String mRequestId;

    private Geofence(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public static class Builder {
        private String mRequestId;
        private float mRadius;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /**
         * Only the radius is kept, and only for build()'s check. The latitude and longitude are
         * dropped, whereas a real geofence is centred on them.
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null || mRadius <= 0 || mTransitionTypes == 0) {
                throw new IllegalArgumentException("Request id, a positive radius and transition types are required");
            }
            return new Geofence(mRequestId);
        }
    }
}
