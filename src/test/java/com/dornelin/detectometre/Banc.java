/*
 * Shared fixture for the app's tests. Before each test it builds a fresh box, a Telephone with the
 * box paired and Bluetooth off, and the app's default preferences. After each test it presses back
 * until no activity remains. The helpers touch views, open header screens, connect to a named box
 * and poll a condition while time passes.
 */
package com.dornelin.detectometre;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import detecto.Detecto;
import telephone.Telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Le banc d'essai : l'application sous Robolectric, Bluetooth éteint, la Détectomètre appairée.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Banc
{
	protected Detecto boite;
	protected Telephone tel;
	protected SharedPreferences prefs;

	@Before
	public void preparer() throws Exception
	{
		boite = new Detecto("Detecto", "stubs/capteurs.txt");
		tel = new Telephone(boite, true);
		prefs = PreferenceManager.getDefaultSharedPreferences(tel.application);
	}

	@After
	public void fermer()
	{
		// Each retour runs executer, which pops finished activities, so the stack shrinks until it
		// is empty.
		while(tel.haut() != null) { tel.retour(); }
	}

	/** Lance l'application, puis connecte la Détectomètre nommée dans les réglages */
	protected MainActivity connecter(String nom)
	{
		// commit writes synchronously, so the name is stored before the main screen starts.
		prefs.edit().putString("id_detecto", nom).commit();
		MainActivity main = tel.lancer(MainActivity.class);
		toucher(R.id.bouton_connect);
		// The touch left a pending Bluetooth request; accepting it lets the connection go on.
		tel.repondreBluetooth(true);
		return main;
	}

	/** Attend que la Détectomètre ait reçu la ligne donnée en dernier */
	protected void attendreLigne(String ligne) throws InterruptedException
	{
		attendreQue(() -> { List<String> recues = boite.recues(); return !recues.isEmpty() && recues.get(recues.size() - 1).equals(ligne); });
	}

	protected void toucher(int id)
	{
		tel.haut().findViewById(id).performClick();
		tel.executer();
	}

	/** Ouvre l'en-tête donné (1 à 4) de l'écran de configuration, depuis l'écran principal */
	protected PreferenceFragment reglages(int entete)
	{
		toucher(R.id.bouton_config);
		PreferenceActivity config = (PreferenceActivity) tel.haut();
		// Header 1 to 4 maps to adapter position 0 to 3.
		config.onHeaderClick((PreferenceActivity.Header) config.getListAdapter().getItem(entete - 1), entete - 1);
		tel.executer();
		// The first fragment of the manager is taken as the one opened by the header click.
		return (PreferenceFragment) config.getFragmentManager().getFragments().get(0);
	}

	protected void attendreQue(BooleanSupplier condition) throws InterruptedException
	{
		// Polls at most 250 times, letting 20 ms pass each time (about 5 s). The final assert
		// makes a condition that never holds fail the test instead of hanging.
		for(int i = 0; i < 250 && !condition.getAsBoolean(); i++) { tel.attendre(20); }
		assertTrue(condition.getAsBoolean());
	}

	protected void assertToast(int message)
	{
		assertTrue(ShadowToast.showedToast(tel.application.getString(message)));
	}

	protected void assertImage(int image, int id)
	{
		// The button's image is compared by the drawable resource it was created from.
		assertEquals(image, shadowOf(((ImageView) tel.haut().findViewById(id)).getDrawable()).getCreatedFromResId());
	}
}
