package telephone;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

import detecto.Detecto;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part, which Robolectric leaves undone, for the start and the tests: it opens the
 * activities that the app starts and closes those that finish, answers the request to turn
 * Bluetooth on and the app's discovery (ACTION_FOUND for the box in range, then
 * ACTION_DISCOVERY_FINISHED, once time passes), and runs the main looper. The services:
 * ShadowContexte.
 */
public class Telephone
{
	public final Application application = RuntimeEnvironment.getApplication();
	public final BluetoothAdapter adaptateur = BluetoothAdapter.getDefaultAdapter();
	public final Detecto boite;

	/**
	 * The top of the stack is the visible activity.
	 */
	private final Deque<ActivityController<? extends Activity>> pile = new ArrayDeque<>();

	/** La demande d'activation du Bluetooth en attente de réponse, et son activité */
	private Intent demandeBt;
	private Activity demandeur;

	/**
	 * Bluetooth éteint, la boîte à portée
	 * @param boite La Détectomètre
	 * @param appairee Vrai si la boîte est parmi les appareils appairés
	 */
	public Telephone(Detecto boite, boolean appairee)
	{
		this.boite = boite;
		// SERVICES is static and would otherwise keep the services of a previous phone.
		ShadowContexte.SERVICES.clear();
		// Bluetooth starts off, so connecting goes through the enable request.
		shadowOf(adaptateur).setEnabled(false);
		shadowOf(adaptateur).setBondedDevices(appairee
				? Collections.singleton(boite.appareil) : Collections.<BluetoothDevice>emptySet());
	}

	/** Lance l'application sur son activité principale */
	public <T extends Activity> T lancer(Class<T> classe)
	{
		ouvrir(new Intent(application, classe));
		executer();
		// If the launched activity opened another at once, the cast fails.
		return classe.cast(haut());
	}

	/** L'activité visible, null quand l'application est fermée */
	public Activity haut()
	{
		return pile.isEmpty() ? null : pile.peek().get();
	}

	/** Vrai si Android attend la réponse à la demande d'activation du Bluetooth */
	public boolean demandeBluetooth()
	{
		return demandeBt != null;
	}

	/** L'utilisateur accepte ou refuse d'activer le Bluetooth */
	public void repondreBluetooth(boolean accepte)
	{
		if(accepte) { shadowOf(adaptateur).setEnabled(true); }
		// The result goes to the activity that asked, even if another one is now on top.
		shadowOf(demandeur).receiveResult(demandeBt, accepte ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		demandeBt = null;
		executer();
	}

	/** Touche retour */
	public void retour()
	{
		haut().onBackPressed();
		executer();
	}

	/** Le lien avec la boîte est perdu */
	public void perdreLien()
	{
		Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, boite.appareil);
		application.sendBroadcast(intent);
		executer();
	}

	/** Laisse la boîte répondre pendant la durée donnée */
	public void attendre(long millis) throws InterruptedException
	{
		// The body runs at least once, every 20 ms, until the time is up. A discovery is answered
		// in the first pass that sees it.
		long fin = System.currentTimeMillis() + millis;
		do
		{
			Thread.sleep(20);
			if(adaptateur.isDiscovering()) { decouvrir(); }
			executer();
		}
		while(System.currentTimeMillis() < fin);
	}

	/** Fait la part d'Android jusqu'à ce qu'il ne reste rien à faire */
	public void executer()
	{
		boolean encore = true;
		while(encore)
		{
			// The loop repeats until a pass runs no task, stops no service and opens or closes no
			// activity, since each of these can post more work.
			shadowOf(Looper.getMainLooper()).idle();
			encore = ShadowContexte.arretsDemandes();

			Intent intent;
			while((intent = shadowOf(application).getNextStartedActivity()) != null)
			{
				// The enable request is held for repondreBluetooth instead of opening a screen; a
				// second request replaces the first.
				if(BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()))
				{
					demandeBt = intent;
					demandeur = haut();
				}
				else { ouvrir(intent); }
				encore = true;
			}
			// Only the top is checked in each pass; the next pass checks the one now below it.
			if(!pile.isEmpty() && haut().isFinishing())
			{
				fermer();
				encore = true;
			}
		}
	}

	private void ouvrir(Intent intent)
	{
		// Same order as Android: the activity below pauses, the new one is created and resumed,
		// then the one below stops.
		ActivityController<? extends Activity> dessous = pile.peek();
		if(dessous != null) { dessous.pause(); }
		try
		{
			Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			pile.push(Robolectric.buildActivity(classe, intent).setup());
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
		if(dessous != null) { dessous.stop(); }
	}

	private void fermer()
	{
		ActivityController<? extends Activity> haut = pile.pop();
		haut.pause();
		// The activity below is restarted and resumed before the closed one stops and is
		// destroyed, as when going back.
		if(!pile.isEmpty()) { pile.peek().restart().resume(); }
		haut.stop().destroy();
	}

	private void decouvrir()
	{
		Intent trouve = new Intent(BluetoothDevice.ACTION_FOUND);
		trouve.putExtra(BluetoothDevice.EXTRA_DEVICE, boite.appareil);
		application.sendBroadcast(trouve);
		// ACTION_FOUND is delivered before discovery is cancelled, so the app sees the box before
		// the finish broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		adaptateur.cancelDiscovery();
		application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}
}
