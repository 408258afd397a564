package com.dornelin.detectometre;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Réglages de communication : site web et requête d'envoi des données
 */
public class ConfigNetworkFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the screen from prefs_network; the tests read website and query_send_data from the
		// default shared preferences.
		addPreferencesFromResource(R.xml.prefs_network);
	}
}
