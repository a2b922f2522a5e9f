/*
 * A framework PreferenceActivity filled from one XML resource.
 */
package org.lineageos.jelly;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.iode.jelly.R;

/**
 * The settings MainActivity applies when it resumes, in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * These strings must match the keys in the settings XML. MainActivity reads them with false as
     * the default, so an unset preference means off.
     */
    public static final String KEY_BLOCK_EXTERNAL_APPS = "key_block_external_apps";
    public static final String KEY_DO_NOT_TRACK = "key_do_not_track";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
