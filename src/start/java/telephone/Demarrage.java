/*
 * Drives the app as a user would, under Robolectric, from lines typed on standard input. main runs
 * the one JUnit test of this class through JUnitCore. demarrer builds the box and a Telephone,
 * launches MainActivity and then repeats a cycle: read a line, apply it with agir, let 1200 ms
 * pass, and print the state with afficher. afficher prints the top screen in one of three forms:
 * the shown preference screen, the header list, or the view tree. It also prints the toasts and
 * box lines that are new since the last call, using two counters that only grow.
 */
package telephone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dornelin.detectometre.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import detecto.Detecto;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as the phone would, with the Détectomètre's stand-in
 * named by -Ddetecto.nom (paired unless -Ddetecto.appairee=false) and Bluetooth off. It reads a
 * user's actions from standard input, one a line (see README), and after each one prints the
 * screen, the toasts shown since and the lines that the box received.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage
{
	private Telephone tel;
	/**
	 * Number of toasts and box lines already printed, so that each afficher prints only those
	 * added since the previous call.
	 */
	private int toastsVus = 0;
	private int lignesVues = 0;

	/**
	 * The stack trace of each failure goes to standard error, and the exit status is 1 unless
	 * every test passed.
	 */
	public static void main(String[] args)
	{
		Result resultat = new JUnitCore().run(Demarrage.class);
		for(Failure echec : resultat.getFailures()) { System.err.println(echec.getTrace()); }
		System.exit(resultat.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void demarrer() throws Exception
	{
		// The box name and catalogue come from system properties, with defaults when those are
		// absent.
		Detecto boite = new Detecto(System.getProperty("detecto.nom", "Detecto"),
				System.getProperty("detecto.catalogue", "stubs/capteurs.txt"));
		// Only the exact text "false" unpairs the box; an absent property or any other value keeps
		// it paired.
		tel = new Telephone(boite, !"false".equals(System.getProperty("detecto.appairee")));
		tel.lancer(MainActivity.class);
		afficher();

		BufferedReader entree = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String ligne;
		// The loop stops when no activity remains or input ends. haut is checked before readLine,
		// so a closed app does not wait for another line.
		while(tel.haut() != null && (ligne = entree.readLine()) != null)
		{
			// Blank lines are skipped with no echo, no wait and no printout.
			if(ligne.trim().isEmpty()) { continue; }
			System.out.println("> " + ligne.trim());
			agir(ligne.trim().split("\\s+", 3));
			// This gives the box time to answer and the discovery time to run before the screen is
			// printed.
			tel.attendre(1200);
			afficher();
		}
	}

	/**
	 * Dispatches on the first word. A word that does not fit the current screen is reported as
	 * unknown, for example header outside a PreferenceActivity, or set/press with no preference
	 * screen shown.
	 */
	private void agir(String[] action) throws Exception
	{
		Activity haut = tel.haut();
		String nom = action[0];
		String cible = action.length > 1 ? action[1] : "";
		if(nom.equals("tap"))
		{
			// getIdentifier returns 0 for an unknown name, which is then reported as "pas de vue";
			// "tap bouton_connect" resolves to R.id.bouton_connect.
			int id = haut.getResources().getIdentifier(cible, "id", haut.getPackageName());
			View vue = id == 0 ? null : haut.findViewById(id);
			// A view that is not clickable or is disabled is reported and not clicked.
			if(vue == null) { System.out.println("pas de vue " + cible); }
			else if(!vue.isClickable() || !vue.isEnabled()) { System.out.println(cible + " ne réagit pas"); }
			else { vue.performClick(); }
		}
		else if(nom.equals("header") && haut instanceof PreferenceActivity)
		{
			PreferenceActivity config = (PreferenceActivity) haut;
			// Headers are numbered from 1, as afficher prints them. Non-numeric text throws
			// NumberFormatException, which ends the run as a test failure.
			int position = Integer.parseInt(cible) - 1;
			config.onHeaderClick((PreferenceActivity.Header) config.getListAdapter().getItem(position), position);
		}
		else if((nom.equals("set") || nom.equals("press")) && reglages(haut) != null)
		{
			// press, or set without a value, passes null, so regler only touches the preference.
			regler(reglages(haut), cible, nom.equals("set") && action.length > 2 ? action[2] : null);
		}
		else if(nom.equals("allow") || nom.equals("deny"))
		{
			// allow and deny work only while a request to turn Bluetooth on is pending.
			if(tel.demandeBluetooth()) { tel.repondreBluetooth(nom.equals("allow")); }
			else { System.out.println("aucune demande d'activation du Bluetooth"); }
		}
		else if(nom.equals("back")) { tel.retour(); }
		else { System.out.println("action inconnue ici : " + String.join(" ", action)); }
		// This runs the main looper and lets Telephone open started activities, close finished
		// ones and handle service stops before the wait.
		tel.executer();
	}

	/** Règle une préférence comme l'utilisateur : toucher, puis choisir dans la boîte de dialogue */
	private void regler(PreferenceFragment reglages, String cle, String valeur)
	{
		// The preference is looked up by its key, which afficher prints first on each line.
		Preference pref = reglages.findPreference(cle);
		if(pref == null || !pref.isEnabled())
		{
			System.out.println(cle + (pref == null ? " absent de l'écran" : " est désactivé"));
			return;
		}
		// For a checkbox, it is clicked only if its state differs from the requested one.
		// parseBoolean treats null or anything but "true" (in any case) as false.
		if(pref instanceof CheckBoxPreference && ((CheckBoxPreference) pref).isChecked() == Boolean.parseBoolean(valeur))
		{
			return;
		}
		// The click opens the dialog or toggles the checkbox; executer then runs the main looper
		// so the dialog exists before it is read.
		pref.performClick(reglages.getPreferenceScreen());
		tel.executer();
		// When there is no value, the dialog opened by the click stays open.
		if(!(pref instanceof DialogPreference) || valeur == null) { return; }

		AlertDialog dialogue = (AlertDialog) ((DialogPreference) pref).getDialog();
		if(pref instanceof ListPreference)
		{
			// The value is matched against the entry values, not the labels shown to the user.
			int index = ((ListPreference) pref).findIndexOfValue(valeur);
			// An unknown value closes the dialog without choosing, so the preference keeps its
			// value.
			if(index < 0) { System.out.println(valeur + " n'est pas dans la liste"); dialogue.dismiss(); }
			else { shadowOf(dialogue).clickOnItem(index); }
		}
		else
		{
			((EditTextPreference) pref).getEditText().setText(valeur);
			// The positive button commits the typed text, as a user confirming the dialog would.
			dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	/** L'écran de réglages affiché ; revenir aux en-têtes le cache sans le retirer */
	private static PreferenceFragment reglages(Activity activite)
	{
		// Back to the headers only hides the fragment, so isShown picks the fragment actually
		// displayed. Returns null when none is displayed.
		for(Fragment fragment : activite.getFragmentManager().getFragments())
		{
			if(fragment instanceof PreferenceFragment && fragment.getView().isShown()) { return (PreferenceFragment) fragment; }
		}
		return null;
	}

	/**
	 * Toasts and box lines are printed even after the app has closed.
	 */
	private void afficher()
	{
		Activity haut = tel.haut();
		if(haut == null)
		{
			System.out.println("== application fermée");
		}
		else
		{
			System.out.println("== " + haut.getClass().getSimpleName() + " : " + haut.getTitle());
			PreferenceFragment reglages = reglages(haut);
			if(reglages != null) { afficher(reglages.getPreferenceScreen(), ""); }
			else if(haut instanceof PreferenceActivity)
			{
				// Headers are numbered from 1 to match the header command.
				ListAdapter entetes = ((PreferenceActivity) haut).getListAdapter();
				for(int i = 0; i < entetes.getCount(); i++)
				{
					PreferenceActivity.Header entete = (PreferenceActivity.Header) entetes.getItem(i);
					System.out.println("  " + (i + 1) + ". " + entete.getTitle(haut.getResources())
							+ " : " + entete.getSummary(haut.getResources()));
				}
			}
			else { afficher(haut.findViewById(android.R.id.content)); }
			// A pending Bluetooth request is shown under the screen, with the two answers it
			// accepts.
			if(tel.demandeBluetooth()) { System.out.println("  Android : autoriser l'activation du Bluetooth ? (allow / deny)"); }
		}

		List<Toast> toasts = shadowOf(tel.application).getShownToasts();
		for(; toastsVus < toasts.size(); toastsVus++)
		{
			// The toast text is read from the shadow's "text" field by reflection.
			System.out.println("  toast : " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsVus)), "text"));
		}
		List<String> recues = tel.boite.recues();
		for(; lignesVues < recues.size(); lignesVues++)
		{
			System.out.println("  la Détectomètre a reçu : \"" + recues.get(lignesVues) + "\"");
		}
	}

	/**
	 * Walks the tree depth first. Views with no id, and the content root, print nothing, but their
	 * children are still visited.
	 */
	private void afficher(View vue)
	{
		if(vue.getId() != View.NO_ID && vue.getId() != android.R.id.content)
		{
			StringBuilder ligne = new StringBuilder("  " + vue.getResources().getResourceEntryName(vue.getId()));
			if(vue instanceof ImageView && ((ImageView) vue).getDrawable() != null)
			{
				Drawable image = ((ImageView) vue).getDrawable();
				// The image is named by the resource it was created from.
				ligne.append(" image=").append(vue.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()));
			}
			if(vue instanceof TextView) { ligne.append(" texte=\"").append(((TextView) vue).getText()).append('"'); }
			// "(cliquable)" marks exactly the views that tap will click.
			if(vue.isClickable() && vue.isEnabled()) { ligne.append(" (cliquable)"); }
			System.out.println(ligne);
		}
		if(vue instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) { afficher(((ViewGroup) vue).getChildAt(i)); }
		}
	}

	/**
	 * A group prints its title in brackets, if it has one, and indents its children by two more
	 * spaces.
	 */
	private void afficher(Preference pref, String marge)
	{
		if(pref instanceof PreferenceGroup)
		{
			if(pref.getTitle() != null) { System.out.println(marge + "[" + pref.getTitle() + "]"); }
			for(int i = 0; i < ((PreferenceGroup) pref).getPreferenceCount(); i++)
			{
				afficher(((PreferenceGroup) pref).getPreference(i), marge + "  ");
			}
			return;
		}
		String valeur = "";
		// Checkboxes show [x] or [ ]; lists and text fields show their current value after "=".
		if(pref instanceof CheckBoxPreference) { valeur = ((CheckBoxPreference) pref).isChecked() ? " [x]" : " [ ]"; }
		else if(pref instanceof ListPreference) { valeur = " = " + ((ListPreference) pref).getValue(); }
		else if(pref instanceof EditTextPreference) { valeur = " = " + ((EditTextPreference) pref).getText(); }
		System.out.println(marge + pref.getKey() + valeur + " : " + pref.getTitle() + " / " + pref.getSummary()
				+ (pref.isEnabled() ? "" : " (désactivé)"));
	}
}
