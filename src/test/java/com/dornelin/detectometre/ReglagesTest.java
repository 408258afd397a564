/*
 * Tests the configuration screens reached from the main screen. They check the four headers and
 * their fragments, the values written through the general and network screens, and what the sensor
 * and geolocation screens send to the box. Other checks cover which options are enabled, use of
 * the screens before the service is bound, and repeated visits before and after connecting.
 * Changes go through setText, setValue and setChecked rather than through dialogs.
 */
package com.dornelin.detectometre;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReglagesTest extends Banc
{
	@Test
	public void quatreEnTetesEtRienDAutre() throws Exception
	{
		tel.lancer(MainActivity.class);
		// The two arrays are parallel: index i describes header i + 1.
		Class<?>[] ecrans = { ConfigSensorFragment.class, ConfigNetworkFragment.class, ConfigGeolocFragment.class, ConfigGeneralFragment.class };
		int[] titres = { R.string.config_label_sensor, R.string.config_label_comm, R.string.config_label_geoloc, R.string.config_label_gen };
		for(int i = 0; i < 4; i++)
		{
			assertEquals(ecrans[i], reglages(i + 1).getClass());
			ConfigActivity config = (ConfigActivity) tel.haut();
			assertEquals(titres[i], ((PreferenceActivity.Header) config.getListAdapter().getItem(i)).titleRes);
			// isValidFragment accepts the listed fragments and rejects another class name.
			assertTrue(config.isValidFragment(ecrans[i].getName()));
			assertFalse(config.isValidFragment(MainActivity.class.getName()));
			tel.retour();
			// The first back returns to the headers and the second closes the configuration, back
			// to the main screen.
			tel.retour();
		}
	}

	@Test
	public void nomDeLaBoiteEtCommunication() throws Exception
	{
		tel.lancer(MainActivity.class);
		PreferenceFragment general = reglages(4);
		((EditTextPreference) general.findPreference("id_detecto")).setText("Detecto");
		((EditTextPreference) general.findPreference("code_detecto")).setText("1234");
		tel.retour();
		tel.retour();
		PreferenceFragment comm = reglages(2);
		((EditTextPreference) comm.findPreference("website")).setText("http://localhost/detecto");
		((EditTextPreference) comm.findPreference("query_send_data")).setText("envoi.php");
		tel.retour();
		tel.retour();
		// Both values written on the two screens are read back from the preferences.
		assertEquals("1234", prefs.getString("code_detecto", null));
		assertEquals("envoi.php", prefs.getString("query_send_data", null));

		toucher(R.id.bouton_connect);
		tel.repondreBluetooth(true);
		// Connecting with the name set through the screen ends with the list request "L".
		attendreLigne("L");
	}

	@Test
	public void capteurs() throws Exception
	{
		connecter("Detecto");
		// The database must exist before the sensor screen opens; the entries checked below are
		// the catalogue's sensor names.
		attendreQue(() -> DatabaseHelper.exist(tel.application));
		PreferenceFragment ecran = reglages(1);
		ListPreference type = (ListPreference) ecran.findPreference("sensor_0_type");
		CheckBoxPreference actif = (CheckBoxPreference) ecran.findPreference("sensor_0_actif");
		assertArrayEquals(new CharSequence[] { "Humidite", "Lumiere", "Temperature" }, type.getEntries());
		// Entries and values pair by index: Humidite with "3", Lumiere with "2", Temperature with
		// "1", so setValue("1") shows Temperature as the summary.
		assertArrayEquals(new CharSequence[] { "3", "2", "1" }, type.getEntryValues());

		actif.setChecked(true);
		// Activating a channel that has no type yet shows this toast.
		assertToast(R.string.err_sensor_not_set);
		type.setValue("1");
		assertEquals("Temperature", type.getSummary());
		type.setValue("2");
		actif.setChecked(false);
		attendreLigne("C&0$-");
		// The three connection lines take indices 0 to 2. Then come type 1, type 2, and "C&0$-"
		// for the deactivation.
		assertEquals(Arrays.asList("C&0$1", "C&0$2", "C&0$-"), boite.recues().subList(3, 6));

		// The sync button asks for the list again, so "L" is sent.
		ecran.findPreference("bouton_sync_sensor").performClick(ecran.getPreferenceScreen());
		attendreLigne("L");
	}

	@Test
	public void capteursSansConnexion() throws Exception
	{
		tel.lancer(MainActivity.class);
		PreferenceFragment ecran = reglages(1);
		// Without a connection, sync only shows the connection error.
		ecran.findPreference("bouton_sync_sensor").performClick(ecran.getPreferenceScreen());
		tel.executer();
		assertToast(R.string.err_detecto_conn);
	}

	@Test
	public void geolocalisation() throws Exception
	{
		connecter("Detecto");
		attendreLigne("L");
		PreferenceFragment ecran = reglages(3);
		CheckBoxPreference geoloc = (CheckBoxPreference) ecran.findPreference("use_geoloc");
		CheckBoxPreference net = (CheckBoxPreference) ecran.findPreference("use_geoloc_net");
		CheckBoxPreference gps = (CheckBoxPreference) ecran.findPreference("use_geoloc_gps");
		CheckBoxPreference detect = (CheckBoxPreference) ecran.findPreference("use_geoloc_detect");
		// The three sub-options stay disabled until use_geoloc is checked.
		assertFalse(net.isEnabled() || gps.isEnabled() || detect.isEnabled());

		geoloc.setChecked(true);
		assertTrue(net.isEnabled() && gps.isEnabled() && detect.isEnabled());
		// Turning geolocation on sends "Q"; letting the box locate sends "P" and disables net and
		// GPS.
		attendreLigne("Q");
		detect.setChecked(true);
		assertFalse(net.isEnabled() || gps.isEnabled());
		attendreLigne("P");
		detect.setChecked(false);
		gps.setChecked(true);
		// Checking GPS disables locating by the box and sends "Q" again.
		assertFalse(detect.isEnabled());
		attendreLigne("Q");

		ListPreference immobile = (ListPreference) ecran.findPreference("static");
		assertArrayEquals(new CharSequence[] { "Oui", "Non" }, immobile.getEntries());
		assertArrayEquals(new CharSequence[] { "1", "0" }, immobile.getEntryValues());
	}

	@Test
	public void reglagesAvantLeLienAuService() throws Exception
	{
		prefs.edit().putString("sensor_0_type", "1").commit();
		for(Class<?> classe : new Class<?>[] { ConfigSensorFragment.class, ConfigGeolocFragment.class })
		{
			// L'écran s'affiche avant que le lien au service ne soit établi (boucle principale non exécutée)
			Intent intent = new Intent(tel.application, ConfigActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, classe.getName());
			// The activity is built directly, without tel, so the main looper has not run and the
			// service is not bound yet.
			ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).create().start().resume().get();
			config.getFragmentManager().executePendingTransactions();
			PreferenceFragment ecran = (PreferenceFragment) config.getFragmentManager().getFragments().get(0);
			if(classe == ConfigSensorFragment.class)
			{
				ecran.findPreference("bouton_sync_sensor").performClick(ecran.getPreferenceScreen());
				((CheckBoxPreference) ecran.findPreference("sensor_0_actif")).setChecked(true);
			}
			else { ((CheckBoxPreference) ecran.findPreference("use_geoloc")).setChecked(true); }
		}
		// Even after the looper runs, none of the actions taken before binding reach the box.
		tel.executer();
		assertTrue(boite.recues().isEmpty());
	}

	@Test
	public void revenirSurLesReglages() throws Exception
	{
		tel.lancer(MainActivity.class);
		for(int visite = 0; visite < 4; visite++)
		{
			// Connecting on the third visit means each screen is seen both before and after the
			// connection.
			if(visite == 2) { connecter("Detecto"); }
			reglages(visite % 2 == 0 ? 1 : 3);
			tel.retour();
			tel.retour();
		}
		PreferenceFragment ecran = reglages(1);
		((CheckBoxPreference) ecran.findPreference("sensor_1_actif")).setChecked(true);
		// The check for a missing type still works after these visits.
		assertToast(R.string.err_sensor_not_set);
	}
}
