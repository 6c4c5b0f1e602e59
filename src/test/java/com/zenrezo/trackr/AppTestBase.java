/*
 * Base for Robolectric tests of the whole app. Before each test a local MapsServer starts and its
 * URL is stored as "api_url", so the app's web-service calls go to it; after each test it is
 * stopped. launch grants location, gives the location manager a fix and builds MainActivity
 * through setup. The helpers advance the main looper, poll until background results arrive and
 * send taps in a list's coordinates.
 */
package com.zenrezo.trackr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.MapsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web-services stand-in, points the app at it, gives the device a location and starts
 * MainActivity from its launcher intent; helpers to wait for the background tasks and to tap.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MapsServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = MapsServer.start();
        // commit writes synchronously, so the URL is in place before launch builds the activity
        // that reads it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("api_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected MainActivity launch(double latitude, double longitude) {
        // Granted before the activity is built, so locate starts updates instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix is given before the activity exists, so locate can find it as a last known
        // location.
        shadowOf(manager).simulateLocation(location);
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup runs create, start and resume, so onCreate and the first onResume have finished
        // when it returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Advances the main looper's clock by 500 ms and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds, as the background tasks post to it. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each advancing the looper 500 ms and sleeping 10 ms, so failure comes
        // after at least 5 s of real time and 250 s of looper time.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** A finger's tap on the view, given to the list that holds it. */
    protected static void tap(RecyclerView list, View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // findChildViewUnder reads coordinates in the list's space, so the row's rect is moved
        // there first.
        list.offsetDescendantRectToMyCoords(view, rect);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        // The up comes 50 ms after the down, well inside the long-press delay, so the detector
        // sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        idle();
    }

    protected static void tapRow(RecyclerView list, int position) {
        // Scrolled first because findViewHolderForAdapterPosition only finds rows that are laid
        // out.
        list.scrollToPosition(position);
        idle();
        tap(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    protected RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    protected static String text(ViewGroup row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
