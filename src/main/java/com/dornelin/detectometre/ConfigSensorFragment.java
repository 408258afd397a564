/*
 * Configures the two sensor channels and sends each change to the bound Connector service.
 * onCreate loads the screen, binds the service, fills both type lists from the sensors database
 * and wires the sync button. It also registers a listener that refreshes list summaries and, once
 * the service is connected, sends the changed channel through updateSensorOnDetecto. initSummary
 * then shows the current choice of every list. The binding is released in onStop and restored in
 * onStart.
 */
package com.dornelin.detectometre;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ConfigSensorFragment extends PreferenceFragment {

	/**
	 * Null until the binding connects, so every caller checks it first.
	 */
	private Connector mConnector;
	private boolean mBound = false;

	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_sensor);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		Intent intent = new Intent(getActivity(), Connector.class);
		mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		buildListeSensor("sensor_0_type");
		buildListeSensor("sensor_1_type");

		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
				if (isAdded()) {
					// findPreference returns null for keys not on this screen, and
					// updatePrefSummary ignores that because null is no ListPreference.
					updatePrefSummary(findPreference(key));
					// Called for every changed key, including ones that are not sensor
					// preferences; nothing is sent before the service binding completes.
					if (mConnector != null) {
						updateSensorOnDetecto(key);
					}
				}
			}
		};

		Preference button = findPreference("bouton_sync_sensor");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (mConnector != null) {
					// This only asks the service for its sensor list. The type lists are read
					// again from the database on their next click.
					mConnector.getSensorList();
				}
				// Returning true marks the click as handled.
				return true;
			}

		});

		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		initSummary(getPreferenceScreen());
	}

	/**
	 * met a jour la nature du capteur 
	 * @param key    cle de la preference du capteur
	 */
	private void updateSensorOnDetecto( String key ) {
		// The channel id is the second underscore-separated part of the key. For example,
		// "sensor_1_type" and "sensor_1_actif" both give "1".
		String id_canal_sensor = key.split("_")[1];

		// A type change is sent only if the channel's sensor_N_actif box is ticked. Otherwise the
		// new type stays stored in the preferences.
		if (findPreference(key) instanceof ListPreference) {
			ListPreference lsPref = (ListPreference)findPreference(key);
			String nature_sensor = lsPref.getValue();
			Boolean isActiveSensor = prefs.getBoolean("sensor_"+id_canal_sensor+"_actif", false);
			if ( isActiveSensor ) {
				mConnector.setSensor(id_canal_sensor, nature_sensor);
			}
		} else if (findPreference(key) instanceof CheckBoxPreference) {
			CheckBoxPreference lsPref = (CheckBoxPreference)findPreference(key);
			if ( lsPref.isChecked() ) {
				// Ticking the active box sends the stored type, or shows a toast when no type was
				// chosen. Unticking sends "-" for that channel.
				String nature_sensor = prefs.getString("sensor_"+id_canal_sensor+"_type", null);
				if ( nature_sensor == null ) {
					Toast.makeText(getActivity(), getString(R.string.err_sensor_not_set), Toast.LENGTH_LONG).show();
				} else {
					mConnector.setSensor(id_canal_sensor, nature_sensor);
				}
			} else {
				mConnector.setSensor(id_canal_sensor, "-");
			}
		}
	}

	private ListPreference buildListeSensor(final String nomListe) {
		final ListPreference liste = (ListPreference) findPreference(nomListe);

		populateSensor(getActivity(), liste);

		liste.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Reloaded on each click so the choices reflect the database rows at that moment.
				populateSensor(getActivity(), liste);
				return false;
			}
		});

		return liste;
	}
	
	/**
	 * Met a jour le resumé des entry de config
	 */
	private void initSummary(final Preference p) {
		// Walks the preference tree depth-first, so lists inside categories also get their
		// summary.
		if (p instanceof PreferenceGroup) {
			final PreferenceGroup pGrp = (PreferenceGroup) p;
			for (int i = 0; i < pGrp.getPreferenceCount(); i++){
				initSummary(pGrp.getPreference(i));
			}
		} else {
			updatePrefSummary(p);
		}
	}

	/**
     * change le resumé des entry de config
     */
    private void updatePrefSummary(final Preference p){
        if (p instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) p;
            // getEntry is null when the stored value matches no entry, for example before any
            // choice is made. The old summary is then kept.
            if (listPref.getEntry() != null){
                p.setSummary(listPref.getEntry());
            }
        }
    }

	/**
	 * remplit les entry de la config
	 */
	protected static void populateSensor(final Context context, final ListPreference lp) {
		List<CharSequence> lEntries = new ArrayList<>();
		List<CharSequence> lEntryValues = new ArrayList<>();

		// Without the database both arrays stay empty, which leaves a list with no choices.
		if (DatabaseHelper.exist(context)) {
			SensorsDB dbSensors = new SensorsDB(context);
			dbSensors.open();
			Cursor cursor = dbSensors.getSensorList();

			while (cursor.moveToNext()) {
				// Column 1 is the label shown and column 0 the integer id, stored as its decimal
				// string, so a row with id 3 stores "3".
				lEntries.add( cursor.getString(1) );
				lEntryValues.add( Integer.toString(cursor.getInt(0)) );
			}
			cursor.close();
			dbSensors.close();
		}

		CharSequence[] entries = lEntries.toArray( new CharSequence[lEntries.size()] );
		CharSequence[] entryValues = lEntryValues.toArray( new CharSequence[lEntryValues.size()] );

		lp.setEntries(entries);
		lp.setEntryValues(entryValues);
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

		// mBound is set by bindService, so a binding that has not connected yet is unbound too.
		if (mBound) {
			getActivity().unbindService(mConnection);
			mBound = false;
		}
	}

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the binder to be a Connector.ConnectorBinder, which holds when the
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
