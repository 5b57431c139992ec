package com.jaldalia.chalang.frag.fg_settings;

import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.jaldalia.chalang.R;

import app.core.AppState;

public class fg_settings extends PreferenceFragmentCompat
{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.settings_portrait, rootKey);

        // consent
        if (AppState.AdIds.consentRequired == false) {
            // Runs only when the ads code found no consent to ask for. Both keys must exist in
            // settings_portrait, because findPreference returns null for an unknown key.
            PreferenceCategory cat = findPreference("cat_privacy");
            cat.removePreference(cat.findPreference("com show_gdpr_consent"));
        }

    }

}
