package com.zenrezo.trackr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The user's settings, shown by the platform's preference screen.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
