/* Stand-in for Google Play services (not to be had here): keeps what the app hands it and answers as the service would. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
