/*
 * Settings screen built from a header list loaded from the prefs_headers XML resource. Each header
 * opens a fragment, and only the fragment classes named in isValidFragment may be created.
 */
package com.dornelin.detectometre;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.List;

/**
 * Liste les options de configuration
 */

public class ConfigActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.prefs_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only these four fully qualified class names pass. Any other fragment name is refused.
		if (fragmentName.equals("com.dornelin.detectometre.ConfigSensorFragment") 
				|| fragmentName.equals("com.dornelin.detectometre.ConfigNetworkFragment") 
				|| fragmentName.equals("com.dornelin.detectometre.ConfigGeolocFragment") 
				|| fragmentName.equals("com.dornelin.detectometre.ConfigGeneralFragment")) return true;
		else return false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
