/*
 * Sets up the launcher screen each time it is created: settings defaults, the web-service base
 * URL, the geofence store, the toolbar and a four-page pager tied to icon tabs. The device's
 * location is written to default preferences as raw double bits, first from each enabled
 * provider's last fix and then on every update, and other screens read it back from there. A
 * submitted toolbar search comes in through onNewIntent. It is joined with that stored location
 * and put into the Places page's arguments before that page is shown. Location updates started in
 * locate stop in onDestroy.
 */
package com.zenrezo.trackr;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zenrezo.trackr.dialogs.DialogErrorFragment;
import com.zenrezo.trackr.dialogs.DialogSeekRadiusFragment;
import com.zenrezo.trackr.fragments.DetailFragment;
import com.zenrezo.trackr.fragments.GeofencesFragment;
import com.zenrezo.trackr.fragments.HomeFragment;
import com.zenrezo.trackr.fragments.PlacesFragment;
import com.zenrezo.trackr.geofences.GeofenceController;
import com.zenrezo.trackr.utils.PrefsUtils;
import com.zenrezo.trackr.utils.Toolbox;

import se.walkercrou.places.GooglePlaces;

/**
 * The launcher: toolbar, icon tabs and the four pages (home, places, details, geofences). It keeps
 * the device's location in preferences for the pages, and takes the toolbar's text searches.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    /**
     * Set while the Play services error dialog is up, so later resumes do not stack another copy;
     * only onDialogDismissed clears it.
     */
    private boolean mResolvingError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // first-run defaults of the settings and of the radii (search in km, geofence in metres)
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        PrefsUtils prefs = new PrefsUtils(this);
        // A stored 0 counts as unset, so a radius saved as 0 comes back as 5 (or 100 below) on the
        // next creation.
        if (prefs.getPrefInteger("seek_bar_value") == 0) {
            prefs.setPrefInt("seek_bar_value", 5);
        }
        if (prefs.getPrefInteger("geo_radius_value") == 0) {
            prefs.setPrefInt("geo_radius_value", 100);
        }
        // Only the second and third format arguments are used, and the base comes from getApiUrl,
        // so the "api_url" preference redirects the Places library's calls as well.
        GooglePlaces.API_URL_FORMAT_STRING = Toolbox.getApiUrl(this) + "place/%2$s/json?%3$s";
        // Given the application context because the controller is a process-wide singleton that
        // outlives this activity; each creation reloads the saved geofences.
        GeofenceController.getInstance().init(getApplicationContext());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        // Inflated with attachToRoot false because addView attaches it to the R.id.tab container
        // on the next line.
        SmartTabLayout tabLayout = (SmartTabLayout) LayoutInflater.from(this)
                .inflate(Trackr.CUSTOM_TAB_ICONS.layoutResId, tab, false);
        tab.addView(tabLayout);
        Trackr.CUSTOM_TAB_ICONS.setup(tabLayout);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // all four pages stay added, in tab order
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 give home, places, details and geofences, and any other
                // position also gives GeofencesFragment. Each page gets an empty Bundle, so
                // onNewIntent can put values into it without a null check.
                Fragment fragment = position == 0 ? new HomeFragment() : position == 1 ? new PlacesFragment()
                        : position == 2 ? new DetailFragment() : new GeofencesFragment();
                fragment.setArguments(new Bundle());
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        tabLayout.setViewPager(viewPager);

        locate();
    }

    /**
     * Without fine location it only asks for the permission and returns;
     * onRequestPermissionsResult calls back here once it is granted. With it, each enabled
     * provider's last fix is stored at once, and updates are requested at most every 60000 ms or
     * 50 m. All providers write the same keys, so the last provider with a fix wins.
     */
    private void locate() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
            manager.requestLocationUpdates(provider, 60000, 50, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, as only one permission is asked for; the request code is
        // not compared. A denial leaves the stored location as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        PrefsUtils prefs = new PrefsUtils(this);
        // SharedPreferences has no double type, so the exact 64 bits go into a long, and
        // onNewIntent reverses this with longBitsToDouble; a key never written reads as 0 and so
        // as 0.0.
        prefs.setPrefFLong("current_latitude", Double.doubleToRawLongBits(location.getLatitude()));
        prefs.setPrefFLong("current_longitude", Double.doubleToRawLongBits(location.getLongitude()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Rechecked on every resume, so coming back from the Play services screen tests the status
        // again.
        if (code != ConnectionResult.SUCCESS && !mResolvingError) {
            mResolvingError = true;
            DialogErrorFragment dialog = new DialogErrorFragment();
            Bundle args = new Bundle();
            args.putInt("dialog_error", code);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog_error");
        }
    }

    public void onDialogDismissed() {
        mResolvingError = false;
    }

    /**
     * Stops the updates that locate registered; otherwise the location manager would keep calling
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Gives the search view this activity's searchable configuration, so a submitted query is
        // sent back as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_radius:
                new DialogSeekRadiusFragment().show(getSupportFragmentManager(), "radius");
                break;
            case R.id.action_add_place:
                startActivity(new Intent(this, NewPlaceActivity.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A text search submitted in the toolbar: saved as a recent suggestion and handed to
     * PlacesFragment through its arguments, as HomeFragment hands a category.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            new SearchRecentSuggestions(this, SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE).saveRecentQuery(query, null);

            PrefsUtils prefs = new PrefsUtils(this);
            Location location = new Location(getClass().getName());
            // With no fix ever stored, both coordinates read back as 0.0.
            location.setLatitude(Double.longBitsToDouble(prefs.getPrefFLong("current_latitude")));
            location.setLongitude(Double.longBitsToDouble(prefs.getPrefFLong("current_longitude")));

            // Index 1 is PlacesFragment because the pager adds its four pages to this manager in
            // tab order and keeps them. The puts below change the Bundle that page already holds,
            // with the query used as its title too.
            Fragment placeFrag = getSupportFragmentManager().getFragments().get(1);
            placeFrag.getArguments().putParcelable("location", location);
            placeFrag.getArguments().putBoolean("is_text_search", true);
            placeFrag.getArguments().putString("search_text", query);
            placeFrag.getArguments().putString("title", query);
            placeFrag.getArguments().putBoolean("new_search", true);
            ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(1, true);
            // searches when the Places tab was already showing; otherwise new_search is spent
            placeFrag.setUserVisibleHint(true);
        }
    }
}
