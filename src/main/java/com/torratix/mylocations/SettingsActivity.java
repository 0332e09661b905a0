/*
 * Shows the preference screen from R.xml.preferences, bound to the Contract.APP_PREF file.
 */
package com.torratix.mylocations;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.torratix.mylocations.provider.Contract;

/**
 * Settings, kept in the preferences file that MainActivity.getPrefs reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource, which binds each preference to the
        // manager's file.
        getPreferenceManager().setSharedPreferencesName(Contract.APP_PREF);
        addPreferencesFromResource(R.xml.preferences);
    }
}
