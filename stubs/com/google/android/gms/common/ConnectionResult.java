/* Stand-in for Google Play services (not to be had here): keeps what the app hands it, draws nothing. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
