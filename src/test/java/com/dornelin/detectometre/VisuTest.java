/*
 * Tests the visualiser screen. With sensor 0 enabled, pressing play starts the measure stream and
 * shows a channel-0 value, and pressing again pauses it. Without a connection, play shows an error
 * toast and keeps the play icon.
 */
package com.dornelin.detectometre;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class VisuTest extends Banc
{
	@Test
	public void lectureAfficheLesMesures() throws Exception
	{
		connecter("Detecto");
		attendreQue(() -> DatabaseHelper.exist(tel.application));
		toucher(R.id.bouton_connect);
		prefs.edit().putBoolean("sensor_0_actif", true).putString("sensor_0_type", "1").commit();
		toucher(R.id.bouton_connect);
		attendreLigne("Q");

		toucher(R.id.bouton_visualisateur);
		toucher(R.id.bouton);
		attendreLigne("B");
		assertImage(R.drawable.bouton_pause, R.id.bouton);
		TextView donnees = tel.haut().findViewById(R.id.visu_data);
		attendreQue(() -> donnees.getText().toString().startsWith("0$"));
		// The text holds channel$value lines, so "0$23.4\n…" splits into "0", "23.4", … and index
		// 1 is channel 0's value.
		double valeur = Double.parseDouble(donnees.getText().toString().split("[$\n]")[1]);
		assertTrue(valeur >= -10 && valeur <= 50);

		toucher(R.id.bouton);
		attendreLigne("S");
		assertImage(R.drawable.bouton_play, R.id.bouton);
	}

	@Test
	public void lectureSansConnexion() throws Exception
	{
		tel.lancer(MainActivity.class);
		toucher(R.id.bouton_visualisateur);
		toucher(R.id.bouton);
		assertToast(R.string.err_detecto_conn);
		assertImage(R.drawable.bouton_play, R.id.bouton);
	}
}
