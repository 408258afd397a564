package detecto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Détectomètre, the sensor box (a device, not rebuilt). It is a Bluetooth device
 * of a given name that serves the RFCOMM socket the app opens (see ShadowDetecto), keeps each line
 * that it receives and answers the serial protocol: L with its sensor catalogue, C&n$type with
 * C&n$type, and between B and S a D&n$value line for each active channel about twice a second,
 * the value drawn within that sensor's min..max.
 */
public class Detecto
{
	/** Adresse Bluetooth de la boîte */
	public static final String ADRESSE = "00:11:22:33:44:55";

	/** La boîte en service, trouvée par l'adresse du socket que l'application ouvre */
	static Detecto active;

	public final BluetoothDevice appareil;

	private final String catalogue;
	private final Map<String, double[]> plages = new HashMap<>();
	private final List<String> recues = Collections.synchronizedList(new ArrayList<>());
	private final String[] canaux = new String[2];
	private final Random hasard = new Random();

	private volatile boolean mesures = false;
	private volatile boolean muette = false;
	private volatile OutputStream sortie;

	/**
	 * @param nom Nom Bluetooth de la boîte
	 * @param fichierCatalogue Catalogue des capteurs, dans la forme de la réponse à L
	 */
	public Detecto(String nom, String fichierCatalogue) throws IOException
	{
		catalogue = new String(Files.readAllBytes(Paths.get(fichierCatalogue)), StandardCharsets.UTF_8).trim();
		for(String capteur : catalogue.split("[|]"))
		{
			// id$nom$unité$min$max... : la plage de la première unité
			String[] champs = capteur.split("[$]");
			plages.put(champs[0], new double[] { Double.parseDouble(champs[3]), Double.parseDouble(champs[4]) });
		}
		appareil = ShadowBluetoothDevice.newInstance(ADRESSE);
		shadowOf(appareil).setName(nom);
		active = this;
	}

	/** Lignes reçues de l'application, sans leur CR */
	public List<String> recues()
	{
		return new ArrayList<>(recues);
	}

	/** Une boîte muette ne répond pas à la connexion : connect() échoue au bout d'une seconde */
	public void setMuette(boolean muette)
	{
		this.muette = muette;
	}

	/** Sert le socket que l'application vient de créer */
	void servir(BluetoothSocket socket) throws IOException
	{
		ShadowBluetoothSocket ombre = shadowOf(socket);
		if(muette)
		{
			ombre.blockConnect();
			Thread delai = new Thread(() -> {
				try { Thread.sleep(1000); socket.close(); } catch(InterruptedException | IOException e) { }
			});
			delai.setDaemon(true);
			delai.start();
			return;
		}
		sortie = ombre.getInputStreamFeeder();
		final InputStream entree = ombre.getOutputStreamSink();

		Thread lecteur = new Thread(() -> lire(entree), "detecto-lecture");
		lecteur.setDaemon(true);
		lecteur.start();

		Thread mesureur = new Thread(() -> mesurer(lecteur), "detecto-mesures");
		mesureur.setDaemon(true);
		mesureur.start();
	}

	private void lire(InputStream entree)
	{
		StringBuilder ligne = new StringBuilder();
		try
		{
			int b;
			while((b = entree.read()) != -1)
			{
				if(b != '\r') { ligne.append((char) b); continue; }
				recues.add(ligne.toString());
				repondre(ligne.toString());
				ligne.setLength(0);
			}
		}
		catch(IOException e)
		{
			// L'application a fermé le lien
		}
		mesures = false;
	}

	private void repondre(String requete) throws IOException
	{
		if(requete.equals("L")) { envoyer("L&" + catalogue); }
		else if(requete.equals("B")) { mesures = true; }
		else if(requete.equals("S")) { mesures = false; }
		else if(requete.startsWith("C&"))
		{
			String[] canal = requete.substring(2).split("[$]");
			canaux[Integer.parseInt(canal[0])] = canal[1].equals("-") ? null : canal[1];
			envoyer(requete);
		}
	}

	private void mesurer(Thread lecteur)
	{
		try
		{
			while(lecteur.isAlive())
			{
				Thread.sleep(500);
				for(int i = 0; mesures && i < canaux.length; i++)
				{
					double[] plage = canaux[i] == null ? null : plages.get(canaux[i]);
					if(plage != null)
					{
						double valeur = plage[0] + hasard.nextDouble() * (plage[1] - plage[0]);
						envoyer(String.format(Locale.ROOT, "D&%d$%.1f", i, valeur));
					}
				}
			}
		}
		catch(InterruptedException | IOException e)
		{
			// Le lien est coupé
		}
	}

	/** Envoie une ligne à l'application (CR en fin de ligne) */
	public synchronized void envoyer(String ligne) throws IOException
	{
		sortie.write((ligne + "\r").getBytes(StandardCharsets.UTF_8));
		sortie.flush();
	}
}
