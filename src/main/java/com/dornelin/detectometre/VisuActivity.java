package com.dornelin.detectometre;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Visualisation des données envoyées par les capteurs de la Détectomètre
 */
public class VisuActivity extends Activity
{
	private Connector mConnector;
	/**
	 * True from a successful bindService until onStop unbinds; it keeps onStart from binding a
	 * second time right after onCreate.
	 */
	private boolean mBound = false;

	/** Indique si la collecte des données est en cours */
	private boolean enCours = false;

	/**
	 * Affiche chaque donnée reçue par le service
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			TextView visu = findViewById(R.id.visu_data);
			// Each broadcast appends one line, so the text only grows while the activity lives.
			visu.append(intent.getStringExtra(Connector.NEW_DATA) + "\n");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visu);

		Intent intent = new Intent(this, Connector.class);
		// Bound here so that data can be requested as soon as the screen opens; onStart sees
		// mBound already true and does not bind again.
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// Registered for the activity's whole life, stopped or not; onDestroy is the only place it
		// is unregistered.
		registerReceiver(mReceiver, new IntentFilter(Connector.NEW_DATA));
	}

	/**
	 * Lance ou arrête la collecte des données (bouton lecture / pause)
	 * @param v Le bouton
	 */
	public void playPause(View v)
	{
		// Avant le lien au service, ou sans connexion, la requête n'est pas envoyée : le bouton garde son état
		if(mConnector == null) { return; }
		mConnector.requestDataFromDetecto(!enCours);

		// enCours and the icon change only when the service reports the box alive, so a request
		// that fails leaves the button as it was.
		if(mConnector.IS_ALIVE)
		{
			enCours = !enCours;
			((ImageButton) v).setImageResource(enCours ? R.drawable.bouton_pause : R.drawable.bouton_play);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// onStop délie le service : il est lié à nouveau quand l'écran revient
		if (!mBound) {
			mBound = bindService(new Intent(this, Connector.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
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
