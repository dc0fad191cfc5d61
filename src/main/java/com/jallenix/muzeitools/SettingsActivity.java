/*
 * Shows the app's preference screen, picking the premium or standard preference XML from
 * Configuration, keeping the resolution list's summary in step with its selection, and showing an
 * ad to non-premium users. When the screen stops, it reschedules the artwork source's next update
 * as the last update time plus the stored interval in hours, so a changed interval takes effect.
 */
package com.jallenix.muzeitools;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.jallenix.muzeitools.util.Util;

public class SettingsActivity extends PreferenceActivity
{

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(Configuration.get().premium ? R.xml.pref_premium : R.xml.pref_standard);
        setupActionBar();

        final ListPreference listPreference = (ListPreference) findPreference("pref_res_list");
        listPreference.setSummary(listPreference.getEntry());
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // The new value is a string index into the entries array, so "2" shows the third
                // entry; a non-numeric value would throw NumberFormatException.
                preference.setSummary(listPreference.getEntries()[Integer.parseInt((String) newValue)]);
                return true;
            }
        });

        if (!Configuration.get().premium) {
            Util.displaySettingsAd(this).setVisible(true);
        }
    }

    @Override
    public boolean isValidFragment(final String fragmentName) {
        // Returning false rejects every fragment name, so this activity hosts no preference
        // fragments named from outside.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        final HGSMuzeiArtworkSource service = HGSMuzeiArtworkSource.get();

        if (service != null) {
            // Reschedule the next update from the last one using the (possibly changed) interval in hours
            long nextUpdateTime = PersistenceUtil.getLastUpdate();
            // With no recorded last update (zero or negative), the interval is counted from now.
            if (nextUpdateTime <= 0) {
                nextUpdateTime = System.currentTimeMillis();
            }
            // Hours become milliseconds: an interval of 3 adds 3 * 3,600,000 = 10,800,000 ms.
            nextUpdateTime = nextUpdateTime + (PersistenceUtil.getUpdateInterval() * 60 * 60 * 1000);

            service.unscheduleUpdateP();
            service.scheduleUpdateP(nextUpdateTime);
        } else {
            Util.error("Unable to re-schedule: context lost");
        }

        super.onStop();
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
