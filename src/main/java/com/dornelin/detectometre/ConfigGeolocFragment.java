/*
 * Shows the geolocation settings, keeps their enabled states consistent and passes the combined
 * detection switch to the bound Connector service. onCreate loads the XML screen, binds the
 * service, fills the yes/no list and registers a shared-preference listener. Every preference
 * change re-runs activatePref and, once the service is connected, calls activateGPS. The binding
 * is dropped in onStop and redone in onStart.
 */
package com.dornelin.detectometre;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class ConfigGeolocFragment extends PreferenceFragment {

	/**
	 * Null until onServiceConnected runs, so every call into it is guarded by a null check.
	 */
	private Connector mConnector;
	private boolean mBound = false;

	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_geoloc);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		Intent intent = new Intent(getActivity(), Connector.class);
		mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		buildRadioButton("static");

		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
				// The listener is on the app-wide default preferences, so it is kept from touching
				// the screen when the fragment is not attached.
				if (isAdded()) {
					activatePref();
					
					CheckBoxPreference pref = (CheckBoxPreference) findPreference("use_geoloc");
					CheckBoxPreference det = (CheckBoxPreference) findPreference("use_geoloc_detect");
					if (mConnector != null) {
						// GPS detection is on only when both boxes are ticked. For example,
						// use_geoloc on with use_geoloc_detect off sends false.
						mConnector.activateGPS(pref.isChecked() && det.isChecked());
					}
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		activatePref();
	}

	/**
	 * liste geolocalisation
	 */
	private ListPreference buildRadioButton(final String nomListe) {
		final ListPreference liste = (ListPreference) findPreference(nomListe);

		populateRadioButton(getActivity(), liste);

		liste.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Entries are set again on every click, and returning false lets the default click
				// handling run afterwards.
				populateRadioButton(getActivity(), liste);
				return false;
			}
		});

		return liste;
	}

	/**
	 * remplit les entry de la config
	 */
	protected static void populateRadioButton(final Context context, final ListPreference lp) {
		final CharSequence[] entries = { context.getString(R.string.yes), context.getString(R.string.no) };
		// Stored values are the strings "1" and "0", paired by position with the localized yes and
		// no labels.
		final CharSequence[] entryValues = { "1", "0" };

		lp.setEntries(entries);
		lp.setEntryValues(entryValues);
	}
	
	/**
	 * desactive les elements du menu si geoloc desactivee
	 */
	private void activatePref (){
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("use_geoloc");
		CheckBoxPreference net = (CheckBoxPreference) findPreference("use_geoloc_net");
		CheckBoxPreference gps = (CheckBoxPreference) findPreference("use_geoloc_gps");
		CheckBoxPreference det = (CheckBoxPreference) findPreference("use_geoloc_detect");
		
		// Detection and the net/gps sources exclude each other: ticking detection disables net and
		// gps, and ticking net or gps disables detection. For example, use_geoloc on, detect off
		// and gps on gives net and gps enabled and detect disabled.
		if (pref.isChecked()) {
			det.setEnabled(true);
			if (det.isChecked()) {
				net.setEnabled(false);
				gps.setEnabled(false);
			} else {
				net.setEnabled(true);
				gps.setEnabled(true);
			}
			if (!net.isChecked() && !gps.isChecked()){
				det.setEnabled(true);
			} else {
				det.setEnabled(false);
			}
		} else {
			// With geolocation off, every sub-option is greyed out whatever its checked state.
			net.setEnabled(false);
			gps.setEnabled(false);
			det.setEnabled(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStop unbinds the service, so it is bound again when the screen shows again.
		if (!mBound) {
			mBound = getActivity().bindService(new Intent(getActivity(), Connector.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mBound) {
			getActivity().unbindService(mConnection);
			mBound = false;
		}
	}

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast needs the binder to be a Connector.ConnectorBinder, which holds when the
			// service runs in this process.
			Connector.ConnectorBinder binder = (Connector.ConnectorBinder) service;
			mConnector = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};
}
