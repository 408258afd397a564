package com.dornelin.detectometre;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class Connector extends Service
{
	/** Constante du broadcast à la connexion à la Détectomètre */
	public static final String CONNECTED = "com.dornelin.detectometre.connected";
	
	/** Constante du broadcast à la déconnexion de la Détectomètre */
	public static final String DISCONNECTED = "com.dornelin.detectometre.disconnected";
	
	/** Constante du broadcast au début de la recherche de la Détectomètre */
	public static final String BEGIN_SEARCH = "com.dornelin.detectometre.begin_search";
	
	/** Constante du broadcast à la fin de la recherche de la Détectomètre */
	public static final String END_SEARCH = "com.dornelin.detectometre.end_search";
	
	/** Constante du broadcast (et de son extra) à la réception d'une donnée des capteurs */
	public static final String NEW_DATA = "com.dornelin.detectometre.new_data";
	
	/** Constante de l'UUID du service port série Bluetooth */
	private final UUID DETECTO_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	/** Constante ASCII du caractère de fin de ligne CR */
	private final int END_LINE = 13;
	
	/** Préfixe d'une action à envoyer à la Détectomètre */
	private final String PREFIX = "&";
	
	/** Séparateur des données d'une requête */
	private final String DATA_SEPARATOR = "$";
	
	/** Préfixe de requête pour initialiser la communication avec la Détectomètre */
	private final String HELLO = "H";
	
	/** Préfixe de requête pour clore la communication avec la Détectomètre */
	private final String GOODBYE = "G";
	
	/** Préfixe de requête de la liste des capteurs enregistrés sur la Détectomètre */
	private final String GET_SENSOR_LIST = "L";
	
	/** Préfixe de réception des données des capteurs */
	private final String DATA = "D";
	
	/** Préfixe de requête de changement du capteur branché sur un canal défini */
	private final String SET_SENSOR = "C";
	
	/** Préfixe de requête de changement de l'unité d'un canal défini */
	private final String SET_UNIT = "U";
	
	/** Préfixe de requête de demande de collecte des données issues des canaux */
	private final String BEGIN_DATA = "B";
	
	/** Préfixe de requête d'arrêt de la collecte des données issues des canaux */
	private final String STOP_DATA = "S";
	
	/** Préfixe de réponse de l'échec du traitement d'un requête par la Détectomètre */
	private final String ERROR = "E";
	
	/** Préfixe de requête de demande de suivi GPS de l'appareil */
	private final String BEGIN_GPS = "P";
	
	/** Préfixe de requête d'arrêt de suivi GPS de l'appareil */
	private final String STOP_GPS = "Q";
	
	
	/** Identifiant du nom de la Détectomètre */
	private String ID_DETECTO;
	
	/** Identifiant de l'adresse MAC de la Détectomètre */
	private String MAC_DETECTO;
	
	/** Référence sur l'adaptateur Bluetooth de l'appareil */
	private BluetoothAdapter btAdapter;
	
	/** Référence sur le périphérique de type Détectomètre */
	private BluetoothDevice detectometre;
	
	/** Référence sur le canal de comm bluetooth (port série) */
	private BluetoothSocket canal;
	
	/** Référence sur la flux de réception des données de la Détectomètre à l'appareil */
	private InputStream inputStream;
	
	/** Référence sur la flux d'émission de l'appareil à la Détectomètre */
	private OutputStream outputStream;
	
	/** Tableau de caractère de réception des données sur le canal */
    private byte[] readBuffer;
    
    /** Compteur de lecture de caractères dans le canal */
    private int readBufferPosition;
    
    /** Référence sur le thread de connexion : connect() bloque, il ne tourne donc pas sur le thread principal */
    private Handler connexionHandler;
    
    /** Référence sur le thread d'observation du canal */
    private Thread workerThread;
    
    /** Booléen d'arrêt du thread d'écoute du canal */
    private volatile boolean stopWorker;
    
    private int counter;
    
    /** Booléen indiquant si l'enregistrement des messages broadcast est actif */
	private boolean IS_REGISTERED = false;
	
	/** Booléen indiquant si le canal de communication et ouvert */
	public boolean IS_ALIVE = false;
	
	
	/**
	 * Constructeur de la classe.
	 * Invoque le constructeur de la classe mère Service.
	 */
	public Connector()
	{
		super();
	}
	
	
	/**
	 * Classe interne de définition du lien entre le service et l'activité.
	 */
	public class ConnectorBinder extends Binder
	{
		/**
		 * Gives a bound client direct access to the running service instance.
		 */
		Connector getService()
		{
			return Connector.this;
		}
	}
    
	
	/** Référence sur le lien entre le composant et l'activité appelante */
    private final IBinder mBinder = new ConnectorBinder();
    
    /**
     * Récepteur de messages broadcastés (actions sur les réactions du dock android)
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
    	/** Réception de tous les messages et des filtres */
    	public void onReceive(Context context, Intent intent)
    	{
        	String action = intent.getAction();
        	
        	//Nouveau périphérique BT détecté
        	if(BluetoothDevice.ACTION_FOUND.equals(action))
        	{
        		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		if(device.getName() != null && device.getName().equals(ID_DETECTO))
        		{
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_find_device)+": "+device.getAddress(),
									Toast.LENGTH_SHORT).show();
					
					MAC_DETECTO = device.getAddress();
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					// The MAC address found is saved so that later runs can read it back in
					// onStartCommand.
					editor.putString("mac_detecto", MAC_DETECTO);
					editor.commit();

					detectometre = device;
		            // Discovery is cancelled before connecting, since an ongoing discovery slows
		            // down or breaks an RFCOMM connect.
		            btAdapter.cancelDiscovery();
		            bindDetectoInBackground(detectometre);
        		}
        	}
        	
        	// Fin de la recherche de périphériques
        	else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
        	{
        		// End of discovery means failure only when no device matched; after a match,
        		// bindDetecto has already reported the outcome.
        		if(detectometre == null)
        		{
        			warn(END_SEARCH);
					
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_stop_discovery),
									Toast.LENGTH_LONG).show();
					
					if(IS_ALIVE)
					{
						stopSelf();
					}
        		}
        	}
        	
        	// Déconnexion du bluetooth
        	else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
        	{
        		// Only the box's own disconnect while the socket is connected counts as a lost
        		// link; ACL events from other devices are ignored.
        		if(canal != null && canal.isConnected() && detectometre.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)))
				{
        			warn(DISCONNECTED);
					
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_connection_lost),
									Toast.LENGTH_LONG).show();

					if(IS_ALIVE)
					{
						stopSelf();
					}
				}
        	}
    	}
    };
    
    /**
     * Initialisation du service.
     * Appelé une première fois au lancement du service.
     * Initialise les variables et récupère les instances des objets à utiliser
     */
    @Override
    public void onCreate()
    {
    	super.onCreate();
    	
    	// Obtention de l'instance de l'adaptateur Bluetooth de l'appareil
    	btAdapter = BluetoothAdapter.getDefaultAdapter();
    	
    	HandlerThread connexion = new HandlerThread("Connector");
    	connexion.start();
    	connexionHandler = new Handler(connexion.getLooper());
    }
    
    /**
	 * Initialisation de la connexion Bluetooth à la Détectomètre.
	 * Recherche la Détectomètre et l'identifie parmi les connexions disponible et établi la connexion via le module Bluetooth.
	 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// detectometre is only set just before bindDetecto creates canal, so checking it first
    	// keeps canal.isConnected() from running on a null socket.
    	if(detectometre != null && canal.isConnected())
		{
    		// connect pressed while the link is open stops the service, whose onDestroy closes the
    		// link.
    		if(IS_ALIVE)
    		{
    			stopSelf();
    		}
		}
    	else
    	{
    		// Récupération des références sur les identifiants de l'appareil Bluetooth au démarrage
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			ID_DETECTO = prefs.getString("id_detecto", null);
			MAC_DETECTO = prefs.getString("mac_detecto", null);
			
			
			// The receiver is registered here only, once: the registration of an earlier start is
			// removed first, or each broadcast would be handled once per registration.
			if(IS_REGISTERED) { unregisterReceiver(mReceiver); }
			
			IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(mReceiver, filter1);
			
	    	IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    	registerReceiver(mReceiver, filter3);
	    	
	    	IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	    	registerReceiver(mReceiver, filter2);
	    	
	    	// IS_REGISTERED lets onDestroy unregister the receiver once instead of failing on a
	    	// second unregister.
	    	IS_REGISTERED = true;
				
			// Without a stored device name neither the paired scan nor discovery can match, so the
			// search is not started.
			if(ID_DETECTO == null || ID_DETECTO.equals(""))
			{
				// La détectomètre n'a pas été paramétrée : On avertit l'utilisateur
				Toast.makeText(this, getString(R.string.err_no_device_name), Toast.LENGTH_LONG).show();
				
				if(IS_ALIVE)
				{
					stopSelf();
				}
			}
			else
			{
				warn(BEGIN_SEARCH);
				findDetecto();
			}
    	}
    	
    	Log.d("ST", "Service lancé");
    	
    	// START_STICKY asks the system to recreate the service if it is killed, which reruns
    	// onStartCommand with a fresh search.
    	return Service.START_STICKY;
    }
    
    /**
     * Activation du service.
     * Appelé à la connexion d'une activité au service. Fourni le lien entre le service et l'activité.
     */
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	/**
	 * Détruit le service.
	 * Arrête le service et ferme la connexion avec la Détectomètre (envoi du message GOODBYE) puis ferme les flux d'entrée et de sortie ainsi que le canal de communication
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.d("ST", "Service stoppé");
		
		warn(DISCONNECTED);
		
		// Suppression de l'enregistrement des réceptions des messages du broadcast
		if(IS_REGISTERED)
		{
			unregisterReceiver(mReceiver);
			IS_REGISTERED = false;
		}
		
		// The reader thread is told to stop before the streams are closed under it.
		stopWorker = true;
		
		if(IS_ALIVE)
		{
			try
			{
				if(outputStream != null)
				{
					// GOODBYE is sent while the output stream is still open, before the close
					// calls below.
					sendDataToDetecto(GOODBYE);
				}
				
				if(outputStream != null) { outputStream.close(); }
				if(inputStream != null) { inputStream.close(); }
				if(canal != null) { canal.close(); }
			}
			catch(IOException e)
			{
			}
			
			IS_ALIVE = false;
		}
		else if(canal != null)
		{
			// Closing the socket releases a failed connect's socket and aborts a connect still
			// pending on the connection thread.
			try
			{
				canal.close();
			}
			catch(IOException e)
			{
			}
		}
		
		// Connections still waiting on the connection thread are dropped.
		connexionHandler.getLooper().quit();
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// The receiver is removed on unbind only when a start registered it and no link is open,
		// being opened or searched for; IS_REGISTERED is cleared so onDestroy does not unregister
		// it again.
		if(!IS_ALIVE && IS_REGISTERED && detectometre == null && !btAdapter.isDiscovering()) {
			unregisterReceiver(mReceiver);
			
			IS_REGISTERED = false;
		}
		
		return false;
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		
	}
	

	public void activateGPS(boolean activate)
	{
		if(activate) { sendDataToDetecto(BEGIN_GPS); }
		else
		{
			sendDataToDetecto(STOP_GPS);
		}
	}
	
	public void setSensor(String channel, String type)
	{
		sendDataToDetecto(SET_SENSOR+PREFIX+channel+DATA_SEPARATOR+type);
	}
	
	public void getSensorList()
	{
		sendDataToDetecto(GET_SENSOR_LIST);
	}
	
	public void requestDataFromDetecto(boolean request)
	{
		if(request) { sendDataToDetecto(BEGIN_DATA); }
		else { sendDataToDetecto(STOP_DATA); }
	}
	
	private void warn(String warning)
	{
		Intent intent = new Intent();
		intent.setAction(warning);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Recherche un périphérique dont l'identifiant correspond avec celui de l'appareil (Détectomètre).
	 * Analyse les périphériques appairés et la Détectomètre parmi eux par l'idée récupérée au démarrage.
	 * Lance une recherche de périphériques si la Détectomètre n'a pas été trouvée parmi les périphériques connus.
	 */
	private void findDetecto()
	{
		detectometre = null;
		
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		
		if(pairedDevices.size() > 0)
		{
			for(BluetoothDevice device : pairedDevices)
			{
				if(device.getName() != null && device.getName().equals(ID_DETECTO))
				{
					MAC_DETECTO = device.getAddress();
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("mac_detecto", MAC_DETECTO);
					editor.commit();
					
					Toast.makeText(this, getString(R.string.msg_find_device)+": "+MAC_DETECTO, Toast.LENGTH_SHORT).show();
					
					detectometre = device;
					bindDetectoInBackground(detectometre);
					break;
				}
			}
		}
		
		if(detectometre == null)
		{
			Toast.makeText(this, getString(R.string.msg_start_discovery), Toast.LENGTH_SHORT).show();
			
			// On lance une nouvelle recherche de périphériques avec des actions traitant le résultat dans mReceiver
			if(btAdapter.isDiscovering())
			{
				btAdapter.cancelDiscovery();
			}
			btAdapter.startDiscovery();
		}
	}
	
	/**
	 * Lance bindDetecto sur le thread de connexion, puisque connect() bloque jusqu'à l'ouverture du canal.
	 * @param device Le matériel connectable à utiliser
	 */
	private void bindDetectoInBackground(final BluetoothDevice device)
	{
		connexionHandler.post(new Runnable()
		{
			public void run()
			{
				bindDetecto(device);
			}
		});
	}
	
	/**
	 * Connecte un matériel à travers un canal de communication.
	 * Se charge d'ouvrir le canal et d'éventuellement gérer le cas où le matériel ne semble pas connecté.
	 * @param device Le matériel connectable à utiliser
	 */
	private void bindDetecto(BluetoothDevice device)
	{
		try
		{
			if(canal != null && canal.isConnected()) { canal.close(); }
			
			// The socket uses the standard serial port profile UUID and is opened without pairing
			// authentication.
			canal = device.createInsecureRfcommSocketToServiceRecord(DETECTO_UUID);
			
			boolean connected = true;
			
			try
			{
				// connect() blocks until the link is up or fails, on the connection thread.
				canal.connect();
				IS_ALIVE = true;
			}
			catch(IOException e)
			{
				connected = false;
				Toast.makeText(this, getString(R.string.err_detecto_unavailable), Toast.LENGTH_LONG).show();
				
				warn(END_SEARCH);
				
				stopSelf();
			}
			
			// Streams are fetched only after connect() succeeds, and the reader thread starts
			// before init() so that replies to HELLO and L are not missed.
			if(connected)
			{
				warn(END_SEARCH);
				warn(CONNECTED);
				
				outputStream = canal.getOutputStream();
				inputStream = canal.getInputStream();
				
				Toast.makeText(this, getString(R.string.msg_detecto_conn), Toast.LENGTH_LONG).show();
				
				listenToDetecto();
				init();
			}
		}
		catch(IOException e)
		{
			Toast.makeText(this, getString(R.string.err_detecto_conn), Toast.LENGTH_LONG).show();
			
			warn(END_SEARCH);
			
			if(IS_ALIVE)
			{
				stopSelf();
			}
		}
	}
	
	/**
	 * Initialise la communication avec la Détectomètre connectée.
	 * Se charge de demander la liste des capteurs inscrits si aucune sauvegarde n'est enregistrée.
	 * Sinon envoie les capteurs enregistrés et active éventuellement le suivi GPS.
	 */
	private void init()
	{
		// An empty line sends a lone CR first, so any partial input left on the device side is
		// ended before HELLO.
		sendDataToDetecto("");
		sendDataToDetecto(HELLO);
			
		// Si aucune sauvegarde identifiée comme valide n'est présente on demande la liste
		if(!DatabaseHelper.exist(this))
		{
			sendDataToDetecto(GET_SENSOR_LIST);
		}
		
		// Sinon on récupère les capteurs enregistrés et on les envoi à la Détectomètre
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean sensor0 = prefs.getBoolean("sensor_0_actif", false);
			boolean sensor1 = prefs.getBoolean("sensor_1_actif", false);
			
			String type0 = prefs.getString("sensor_0_type", null);
			String type1 = prefs.getString("sensor_1_type", null);
			
			if(sensor0 && type0 != null) { setSensor("0", type0); }
			if(sensor1 && type1 != null) { setSensor("1", type1); }
			
			boolean geoloc = prefs.getBoolean("use_geoloc", false);
			boolean automate = prefs.getBoolean("use_geoloc_detect", false);
			
			// GPS tracking is requested only when both geoloc preferences are true; otherwise an
			// explicit stop (Q) is sent.
			activateGPS(geoloc && automate);
		}
	}
	
	/**
	 * Ecoute toutes les réponses de la Détectomètre envoyées sur le canal de communication établi précédemment.
	 * Utilise un handler pour lancer le traitement des réponses une fois la donnée complète reçue
	 */
	private void listenToDetecto()
	{
		// The Handler is bound to the thread that calls listenToDetecto, so actionSelector runs
		// there and not on the reader thread.
		final Handler handler = new Handler();
		    		
		stopWorker = false;
		readBufferPosition = 0;
		readBuffer = new byte[1024];
		    		
		workerThread = new Thread(new Runnable()
		{
			public void run()
			{
				boolean lineTooLong = false;
				
				// stopWorker is volatile so the value set by onDestroy or by a read error is seen
				// by this loop.
				while(!Thread.currentThread().isInterrupted() && !stopWorker)
				{
					try
					{		    		
						int bytesAvailable = inputStream.available();

						if(bytesAvailable > 0)
						{
							byte[] packetBytes = new byte[bytesAvailable];
							bytesAvailable = inputStream.read(packetBytes);
		
							for(int i=0;i<bytesAvailable;i++)
							{
								byte b = packetBytes[i];
								// Once a line overflows the 1024 byte buffer, its bytes are
								// dropped up to the next CR, then reading starts fresh.
								if(b == END_LINE && lineTooLong)
								{
									// Ligne trop longue pour le tampon : elle est ignorée
									readBufferPosition = 0;
									lineTooLong = false;
								}
								else if(b == END_LINE)
								{
									// The line is copied without its CR and decoded as UTF-8
									// before the buffer position is reset for the next line.
									byte[] encodedBytes = new byte[readBufferPosition];
									System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
									final String data = new String(encodedBytes, "UTF-8");
									readBufferPosition = 0;
				
									handler.post(new Runnable()
									{
										public void run()
										{
											actionSelector(data);
										}
									});
								}
								else if(readBufferPosition < readBuffer.length)
								{
									readBuffer[readBufferPosition++] = b;
								}
								else
								{
									lineTooLong = true;
								}
							}
						}
					}
					catch(IOException ex)
					{
						stopWorker = true;
					}
				}
			}
		});
	    		
		workerThread.start();
	}
	
	/**
	 * Gère le traitement des réponses de la Détectomètre.
	 * Utilise les données transmise en paramètre pour identifier le type d'action et les données envoyées si besoin
	 * @param data La chaine reçue
	 */
	private void actionSelector(String data)
	{
		// A reply has the form "code&data", for example "D&12.5" gives request "D" and infos
		// "12.5"; text after a second "&" is ignored.
		String request = data.split(PREFIX)[0];
		
		// Les réponses sans données sont ignorées
		if(data.split(PREFIX).length > 1)
		{
			String infos = data.split(PREFIX)[1];
			
			if(request.equals(DATA)) { treatData(infos); }
			else if(request.equals(GET_SENSOR_LIST)) { buildSensorList(infos); }
			else if(request.equals(SET_SENSOR)) { Log.d("ST", infos); }
		}
	}
	
	/**
	 * Gère le traitement des données recueillies par la Détectomètre.
	 * Trace les données reçues dans le journal et les diffuse aux activités.
	 * @param datas Les données envoyées par la Détectomètre
	 */
	private void treatData(String datas)
	{
		Log.d("ST", datas);
		
		Intent intent = new Intent(NEW_DATA);
		intent.putExtra(NEW_DATA, datas);
		sendBroadcast(intent);
	}
	
	/**
	 * Crée la liste des capteurs accessibles sur un canal de la Détectomètre.
	 * Utilise les données en paramètre pour les enregistrer dans la base de données.
	 * @param datas Les données envoyées par la Détectomètre
	 */
	private void buildSensorList(String datas)
	{
		// Existing sensor and unit rows are cleared before the new list is stored, so a list is
		// never merged with an older one.
		if(DatabaseHelper.exist(this))
		{
			SensorsDB dbSensors = new SensorsDB(this);
			dbSensors.open();
			dbSensors.razDB();
			dbSensors.close();
		}
		
		// "[|]" escapes the pipe so the list splits on "|": "Temp|Lux" gives two sensors. An empty
		// string still yields one empty item.
		String sensorList[] = datas.split("[|]");
		
		if(sensorList.length > 0)
		{
			SensorsDB dbSensors = new SensorsDB(this);
			dbSensors.open();
			
			for(String item : sensorList)
			{
				dbSensors.addSensor(item);
				dbSensors.addUnits(item);
			}
			
			dbSensors.close();
			
			Toast.makeText(this, getString(R.string.msg_sensor_list_retreived), Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this, getString(R.string.err_empty_sensor_list), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Envoi une donnée à la Détectomètre via le canal de communication.
	 * Ajoute également le caractère de fin de ligne à tout message envoyé à la Détectomètre
	 * @param data La chaine à envoyer
	 */
	private void sendDataToDetecto(String data)
	{
		if(IS_ALIVE)
		{
    		try
    		{
    			// Every message ends with CR (13), the same line end the reader expects from the
    			// device.
    			data += "\r";
				outputStream.write(data.getBytes());
			}
    		catch (IOException e)
    		{
    			Toast.makeText(this, getString(R.string.err_detecto_conn), Toast.LENGTH_LONG).show();
    			// A write failure ends the whole service, which then sends DISCONNECTED from
    			// onDestroy.
    			stopSelf();
			}
		}
		else
		{
			// When no channel is open the message is dropped and only a toast is shown.
			Toast.makeText(this, getString(R.string.err_detecto_conn), Toast.LENGTH_LONG).show();
		}
	}
}
