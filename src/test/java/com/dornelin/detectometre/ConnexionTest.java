/*
 * Tests connecting to the box. They cover refusing Bluetooth, an empty or unknown name, a paired
 * box, discovery, a silent box, the lines the box sends, closing the main screen and losing the
 * link. Most checks look at the lines the box received, the toasts shown, the broadcasts sent and
 * the connect button's image.
 */
package com.dornelin.detectometre;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import telephone.Telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnexionTest extends Banc
{
	/**
	 * For each broadcast with the given action, in order sent, returns the string extra keyed by
	 * that same action name. A missing extra becomes "null".
	 */
	private List<String> broadcasts(String action)
	{
		return shadowOf(tel.application).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
				.map(i -> String.valueOf(i.getStringExtra(action))).collect(Collectors.toList());
	}

	@Test
	public void ecranPrincipalDuManifeste() throws Exception
	{
		// The manifest's launcher entry must point at MainActivity.
		Intent lanceur = tel.application.getPackageManager().getLaunchIntentForPackage(tel.application.getPackageName());
		assertEquals(MainActivity.class.getName(), lanceur.getComponent().getClassName());
		tel.lancer(MainActivity.class);
		assertImage(R.drawable.bouton_connect, R.id.bouton_connect);
		assertImage(R.drawable.bouton_config, R.id.bouton_config);
		assertImage(R.drawable.bouton_visu, R.id.bouton_visualisateur);
	}

	@Test
	public void bluetoothRefuse() throws Exception
	{
		prefs.edit().putString("id_detecto", "Detecto").commit();
		tel.lancer(MainActivity.class);
		toucher(R.id.bouton_connect);
		assertTrue(tel.demandeBluetooth());
		tel.repondreBluetooth(false);
		// Lets time pass so the refusal produces its toast.
		tel.attendre(300);
		assertToast(R.string.err_need_bt_conn);
		assertTrue(boite.recues().isEmpty());
	}

	@Test
	public void sansNomDeBoite() throws Exception
	{
		connecter("");
		assertToast(R.string.err_no_device_name);
		// With an empty name no search is announced and the box receives nothing.
		assertTrue(broadcasts(Connector.BEGIN_SEARCH).isEmpty());
		assertTrue(boite.recues().isEmpty());
	}

	@Test
	public void boiteAppaireeEnvoieSaListe() throws Exception
	{
		connecter("Detecto");
		attendreQue(() -> ShadowToast.showedToast(tel.application.getString(R.string.msg_sensor_list_retreived)));
		// A paired box receives exactly these three lines in this order.
		assertEquals(Arrays.asList("", "H", "L"), boite.recues());
		assertImage(R.drawable.bouton_connect_on, R.id.bouton_connect);
		assertEquals(detecto.Detecto.ADRESSE, prefs.getString("mac_detecto", null));
		// Exactly one search is announced.
		assertEquals(1, broadcasts(Connector.BEGIN_SEARCH).size());

		SensorsDB db = new SensorsDB(tel.application).open();
		Cursor capteurs = db.getSensorList();
		// Three sensors come from the catalogue; column 1 of the first row is "Humidite", and
		// sensor 1 has two units.
		assertEquals(3, capteurs.getCount());
		capteurs.moveToFirst();
		assertEquals("Humidite", capteurs.getString(1));
		assertEquals(2, db.getUnitList(1).getCount());
		db.close();
	}

	@Test
	public void reconnexionEnvoieLesCanauxEnregistres() throws Exception
	{
		connecter("Detecto");
		attendreQue(() -> DatabaseHelper.exist(tel.application));
		// Two active channels with types 1 and 2, plus geolocation handled by the box, are stored
		// before reconnecting.
		prefs.edit().putBoolean("sensor_0_actif", true).putString("sensor_0_type", "1")
				.putBoolean("sensor_1_actif", true).putString("sensor_1_type", "2")
				.putBoolean("use_geoloc", true).putBoolean("use_geoloc_detect", true).commit();
		// Touching while connected disconnects; "G" is the last line the box receives and the
		// button goes back to its idle image.
		toucher(R.id.bouton_connect);
		attendreLigne("G");
		assertImage(R.drawable.bouton_connect, R.id.bouton_connect);

		toucher(R.id.bouton_connect);
		attendreQue(() -> boite.recues().size() == 9);
		assertEquals(Arrays.asList("", "H", "C&0$1", "C&1$2", "P"), boite.recues().subList(4, 9));
	}

	@Test
	public void decouverteConnecteUneSeuleFois() throws Exception
	{
		// An unpaired box forces discovery; tel is replaced before connecting.
		tel = new Telephone(boite, false);
		connecter("Detecto");
		// Un écran de réglages ouvert puis quitté pendant la recherche ne l'interrompt pas
		reglages(1);
		tel.retour();
		tel.retour();
		attendreQue(() -> boite.recues().size() >= 3);
		// The extra wait shows that no second connection adds lines.
		tel.attendre(300);
		assertEquals(Arrays.asList("", "H", "L"), boite.recues());
		assertEquals(1, broadcasts(Connector.CONNECTED).size());
	}

	@Test
	public void aucuneBoiteDeCeNom() throws Exception
	{
		connecter("Autre");
		attendreQue(() -> ShadowToast.showedToast(tel.application.getString(R.string.msg_stop_discovery)));
		assertEquals(1, broadcasts(Connector.END_SEARCH).size());
		// After a failed search the button is clickable again, and a second touch announces a
		// second end of search.
		assertTrue(tel.haut().findViewById(R.id.bouton_connect).isClickable());
		toucher(R.id.bouton_connect);
		tel.attendre(300);
		assertEquals(2, broadcasts(Connector.END_SEARCH).size());
	}

	@Test
	public void boiteQuiNeRepondPas() throws Exception
	{
		boite.setMuette(true);
		connecter("Detecto");
		// connect() attend la boîte hors du thread principal : l'écran suit la recherche
		assertImage(R.drawable.bouton_connect_inactif, R.id.bouton_connect);
		attendreQue(() -> ShadowToast.showedToast(tel.application.getString(R.string.err_detecto_unavailable)));
		// Runs pending work so the button returns to its idle image after the error toast.
		tel.executer();
		assertImage(R.drawable.bouton_connect, R.id.bouton_connect);
	}

	@Test
	public void lignesDeLaBoite() throws Exception
	{
		connecter("Detecto");
		attendreLigne("L");
		// An 1100-character data line and an empty one are sent among valid lines. Only "0$12.5"
		// is broadcast as data, and "C&0$1" is logged as "0$1" under tag ST.
		char[] longue = new char[1100];
		Arrays.fill(longue, '9');
		boite.envoyer("C&0$1");
		boite.envoyer("D&" + new String(longue));
		boite.envoyer("D&");
		boite.envoyer("D&0$12.5");
		attendreQue(() -> !broadcasts(Connector.NEW_DATA).isEmpty());
		tel.attendre(100);
		assertEquals(Arrays.asList("0$12.5"), broadcasts(Connector.NEW_DATA));
		assertTrue(ShadowLog.getLogsForTag("ST").stream().anyMatch(l -> l.msg.equals("0$1")));
	}

	@Test
	public void quitterLEcranPrincipalFermeLeLien() throws Exception
	{
		connecter("Detecto");
		attendreLigne("L");
		tel.retour();
		// Closing the main screen makes the app send "G" to the box.
		attendreLigne("G");
	}

	@Test
	public void lienPerdu() throws Exception
	{
		connecter("Detecto");
		attendreLigne("L");
		// A disconnection from another address is ignored: no toast, and the button stays
		// connected.
		Intent autre = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		autre.putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
		tel.application.sendBroadcast(autre);
		tel.executer();
		assertFalse(ShadowToast.showedToast(tel.application.getString(R.string.msg_connection_lost)));
		assertImage(R.drawable.bouton_connect_on, R.id.bouton_connect);
		tel.perdreLien();
		assertToast(R.string.msg_connection_lost);
		assertImage(R.drawable.bouton_connect, R.id.bouton_connect);
	}

	@Test
	public void boutonPendantLaRecherche() throws Exception
	{
		tel.lancer(MainActivity.class);
		// A BEGIN_SEARCH broadcast alone makes the button inactive and not clickable.
		tel.application.sendBroadcast(new Intent(Connector.BEGIN_SEARCH));
		tel.executer();
		assertImage(R.drawable.bouton_connect_inactif, R.id.bouton_connect);
		assertFalse(tel.haut().findViewById(R.id.bouton_connect).isClickable());
	}
}
