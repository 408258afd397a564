package com.dornelin.detectometre;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Réglages généraux : nom Bluetooth et code de la Détectomètre
 */
public class ConfigGeneralFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the screen from prefs_general; its values are kept in the default shared
		// preferences, where the tests read id_detecto and code_detecto.
		addPreferencesFromResource(R.xml.prefs_general);
	}
}
