package telephone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part for the app's services, which Robolectric leaves undone: startService, stopService,
 * bindService and unbindService create, start, bind, unbind and destroy the service as Android
 * does, on the main looper; Telephone.executer sees stopSelf.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContexte extends ShadowContextImpl
{
	/** Un service créé, ses démarrages et ses liens */
	static class Enregistrement
	{
		final ServiceController<? extends Service> controleur;
		final List<ServiceConnection> liens = new ArrayList<>();
		boolean demarre = false;
		boolean lie = false;
		IBinder binder;
		/**
		 * Counts the start commands, so successive starts receive startId 1, 2, 3.
		 */
		int startId = 0;

		Enregistrement(Intent intent)
		{
			controleur = Robolectric.buildService(classe(intent), intent);
		}
	}

	/**
	 * One record per component. It is static because Telephone reads and clears it, which stops an
	 * earlier test's services from carrying over.
	 */
	static final Map<ComponentName, Enregistrement> SERVICES = new HashMap<>();

	@Implementation
	protected ComponentName startService(Intent intent)
	{
		// The task is posted, not run now: the service is created and started only when the main
		// looper runs, after the caller's current step.
		poster(() -> {
			Enregistrement e = obtenir(intent);
			e.demarre = true;
			e.controleur.withIntent(intent).startCommand(0, ++e.startId);
		});
		// The component is returned before the service exists.
		return intent.getComponent();
	}

	@Implementation
	protected boolean stopService(Intent intent)
	{
		// A service never created gives false and posts nothing.
		Enregistrement e = SERVICES.get(intent.getComponent());
		if(e != null)
		{
			poster(() -> { e.demarre = false; arreterSiLibre(e); });
		}
		return e != null;
	}

	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags)
	{
		poster(() -> {
			Enregistrement e = obtenir(intent);
			e.liens.add(conn);
			// onBind n'est appelé qu'une fois : les liens suivants reçoivent le même binder
			if(e.binder == null)
			{
				e.binder = e.controleur.get().onBind(intent);
				e.lie = true;
			}
			// Every connection receives onServiceConnected, each in its own posted task.
			conn.onServiceConnected(intent.getComponent(), e.binder);
		});
		// Always true, even before the service is created.
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection conn)
	{
		for(Enregistrement e : SERVICES.values())
		{
			// Only the last connection to leave triggers the unbind; a connection this map never
			// saw changes nothing.
			if(e.liens.remove(conn) && e.liens.isEmpty())
			{
				poster(() -> {
					// onUnbind rend false : Android ne le rappelle plus pour ce service
					if(e.lie) { e.controleur.unbind(); e.lie = false; }
					arreterSiLibre(e);
				});
			}
		}
	}

	/** Traite les stopSelf des services ; rend true si un service s'est arrêté */
	static boolean arretsDemandes()
	{
		boolean arret = false;
		// A copy is iterated because arreterSiLibre removes records from SERVICES.
		for(Enregistrement e : new ArrayList<>(SERVICES.values()))
		{
			ShadowService ombre = shadowOf(e.controleur.get());
			if(ombre.isStoppedBySelf())
			{
				// The flag is cleared so that the same stopSelf is handled only once.
				ReflectionHelpers.setField(ombre, "selfStopped", false);
				e.demarre = false;
				arreterSiLibre(e);
				arret = true;
			}
		}
		return arret;
	}

	private static Enregistrement obtenir(Intent intent)
	{
		Enregistrement e = SERVICES.get(intent.getComponent());
		if(e == null)
		{
			e = new Enregistrement(intent);
			SERVICES.put(intent.getComponent(), e);
			// create() exécute la boucle principale : les démarrages et liens en attente y trouvent ce service
			e.controleur.create();
		}
		return e;
	}

	private static void arreterSiLibre(Enregistrement e)
	{
		// The service is destroyed only when it is neither started nor bound. remove returns false
		// for a record already gone, so destroy runs once.
		if(!e.demarre && e.liens.isEmpty() && SERVICES.values().remove(e))
		{
			e.controleur.destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> classe(Intent intent)
	{
		try
		{
			// The intent must name its component, and that class must exist; otherwise
			// IllegalArgumentException is thrown.
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private static void poster(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
