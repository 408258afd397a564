package com.dornelin.detectometre;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

public class MainActivity extends Activity
{
	/**
	 * Identifiant de débogage (tag)
	 */
	public static final String TAG = "ST";
	
	/**
	 * Version de l'application mobile
	 */
	public static final int VERSION = 1;
	
	/** Adaptateur bluetooth utilisé pour se lier avec la Détectomètre */
	private BluetoothAdapter btAdapter;
	
	private final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * Handler d'actions suite aux messages broadcastés
	 */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {    	
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// The button is looked up again for each broadcast, so these messages are only handled
			// while the main layout is set.
			ImageButton btn = findViewById(R.id.bouton_connect);
			
			if(Connector.CONNECTED.equals(action))
	    	{
				btn.setImageResource(R.drawable.bouton_connect_on);
				btn.setClickable(true);
	    	}
			else if(Connector.DISCONNECTED.equals(action))
	    	{
				btn.setImageResource(R.drawable.bouton_connect);
				btn.setClickable(true);
	    	}
			else if(Connector.BEGIN_SEARCH.equals(action))
	    	{
				// While a search runs the button is not clickable, so connect cannot start a
				// second overlapping search; END_SEARCH or CONNECTED enables it again.
				btn.setImageResource(R.drawable.bouton_connect_inactif);
				
				setProgressBarIndeterminateVisibility(true);
				setProgressBarVisibility(true);
				
				btn.setClickable(false);
	    	}
			else if(Connector.END_SEARCH.equals(action))
	    	{
				btn.setImageResource(R.drawable.bouton_connect);
				
				setProgressBarIndeterminateVisibility(false);
				setProgressBarVisibility(false);
				
				btn.setClickable(true);
	    	}
    	}
    };
    
    
    /**
	 * Gestion de l'action de connexion à la Détectomètre sur l'appareil avec le module Bluetooth
	 * Vérifie si le bluetooth est activé et demande son activation sinon, puis démarre le service Connector qui se charge d'identifier la Détectomètre parmi les périphériques et d'établir la communication.
	 * @param v Référence sur la vue de l'activité principale
	 */
    public void connect(View v)
	{
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Without Bluetooth hardware there is no adapter, hence no connection.
		if(btAdapter == null)
		{
			Toast.makeText(this, getString(R.string.err_need_bt_conn), Toast.LENGTH_LONG).show();
		}
	    // When Bluetooth is off, the service is started from onActivityResult once the user has
	    // answered the enable request.
	    else if(!btAdapter.isEnabled())
	    {
	        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	    }
	    else
	    {	
	    	Intent srvConnect = new Intent(this, Connector.class);
			startService(srvConnect);
	    }
	}
	
	/**
	 * Gestion du résultat d'une activité générée via un intention.
	 * Détermine selon la valeur du paramètre REQUEST_ENABLE_BT si l'activation du bluetooth a été effectués par l'appareil ou non.
	 * @param requestCode Valeur de l'intention effectuée : REQUEST_ENABLE_BT
	 * @param resultCode Résultat de l'activation du bluetooth
	 * @param data Intention de retour
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_ENABLE_BT)
		{
			// STATE_ON is accepted as a success just like RESULT_OK.
			if(resultCode != Activity.RESULT_OK && resultCode != BluetoothAdapter.STATE_ON)
			{
				// Le bluetooth n'a pas pu être activé, impossible de continuer
				Toast.makeText(this, getString(R.string.err_need_bt_conn), Toast.LENGTH_LONG).show();
			}
			else
			{
				// Le bluetooth est activé, on démarre donc le service de communication avec la Détectomètre
				Intent srvConnect = new Intent(this, Connector.class);
				startService(srvConnect);
			}
		}
	}
	
	/**
	 * Lancement de l'activité de configuration (réglage des capteurs, de l'unité et des paramètres).
	 * Lance une nouvelle activité permettant la configuration de l'interface et du lien avec la Détectomètre
	 * @param v Référence sur la vue de l'activité principale
	 */
	public void goConfig(View v)
	{
		Intent intent = new Intent(this, ConfigActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Lancement de l'activité de visualisation des données.
	 * Lance une nouvelle activité permettant la visualisation des données recueillies par les capteurs.
	 * @param v Référence sur la vue de l'activité principale
	 */
	public void goVisu(View v)
	{
		Intent intent = new Intent(this, VisuActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Initialisation de l'activité principale : barres de progression, interface et réception des messages broadcastés par le service.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or the progress indicators in
        // the title bar are not available.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        
        setContentView(R.layout.main);
        
        // Gestion des intents et messages broadcastés
        IntentFilter filter1 = new IntentFilter(Connector.CONNECTED);
        registerReceiver(mReceiver, filter1);
        
        IntentFilter filter2 = new IntentFilter(Connector.DISCONNECTED);
        registerReceiver(mReceiver, filter2);
        
        IntentFilter filter3 = new IntentFilter(Connector.BEGIN_SEARCH);
        registerReceiver(mReceiver, filter3);
        
        IntentFilter filter4 = new IntentFilter(Connector.END_SEARCH);
        registerReceiver(mReceiver, filter4);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	Intent srvConnect = new Intent(this, Connector.class);
		// Closing the main activity also stops the Connector service, which sends GOODBYE and
		// closes the link.
		stopService(srvConnect);
    	
    	// The receiver is removed only after stopService, so the activity may not receive the
    	// DISCONNECTED sent by onDestroy.
    	unregisterReceiver(mReceiver);
    }
	
}
