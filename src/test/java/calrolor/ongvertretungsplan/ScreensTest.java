/*
 * Checks SettingsActivity and DayReadActivity under Robolectric without any download. details
 * opens DayReadActivity with the same two extras that MainActivity sends, a date line and a
 * nine-cell row. The settings tests set MainActivity.klassen themselves, because the class spinner
 * is built from that list. They then check what ends up in app storage and in MainActivity's
 * static login fields. The last test shows that the up arrow finishes both screens.
 */
package calrolor.ongvertretungsplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SettingsActivity and DayReadActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The nine cells follow Auswertung's columns: class, period, old and new teacher, old and new
     * subject, old and new room, description text.
     */
    private static DayReadActivity details(String... row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayReadActivity.class)
                .putExtra(MainActivity.DATUM_KEY, "18.12.2026 Freitag, Woche A")
                .putExtra(MainActivity.AUSWERTUNG_KEY, row);
        return Robolectric.buildActivity(DayReadActivity.class, intent).setup().get();
    }

    /**
     * Reads the spinner's entries through its Adapter, in display order.
     */
    private static String[] classes(SettingsActivity settings) {
        Adapter adapter = ((Spinner) settings.findViewById(R.id.settings_klassenauswahl)).getAdapter();
        String[] classes = new String[adapter.getCount()];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = (String) adapter.getItem(i);
        }
        return classes;
    }

    @Test
    public void detailsShowTheRowAndTheDateBeforeTheComma() {
        DayReadActivity read = details("5a", "3", "Mei", "Sch", "M", "D", "101", "102", "Aufgaben");
        // The title keeps only the part of the date line before the comma.
        assertEquals("18.12.2026 Freitag", read.getTitle().toString());
        String[] shown = new String[6];
        int[] ids = {R.id.tr_zeit, R.id.tr_lehrer, R.id.tr_klasse, R.id.tr_fach, R.id.tr_raum, R.id.tr_beschreibung};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = App.text(read.findViewById(ids[i]));
        }
        // Each old and new pair is joined with " -> "; the class, the period and the description
        // text are shown as they are.
        assertArrayEquals(new String[]{"3", "Mei -> Sch", "5a", "M -> D", "101 -> 102", "Aufgaben"}, shown);

        // When the new teacher is empty, or the new subject and room equal the old ones, each of
        // these shows only the old value.
        read = details("5a", "3", "Mei", "", "M", "M", "101", "101", "");
        assertEquals("Mei", App.text(read.findViewById(R.id.tr_lehrer)));
        assertEquals("M", App.text(read.findViewById(R.id.tr_fach)));
    }

    @Test
    public void settingsListTheClassesAndStoreTheChosenOne() throws Exception {
        // A new list, so the spinner is built from exactly these two classes.
        MainActivity.klassen = new ArrayList<>(Arrays.asList("5a", "6b"));
        // A class file cut off before its '!' counts as no class stored.
        RuntimeEnvironment.getApplication().openFileOutput("Data", Context.MODE_PRIVATE).close();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The spinner puts "---" first, then the classes from klassen, then "12" and "13".
        assertArrayEquals(new String[]{"---", "5a", "6b", "12", "13"}, classes(settings));
        ((Spinner) settings.findViewById(R.id.settings_klassenauswahl)).setSelection(2);
        // Idling lets the spinner's selection listener run, which stores position 2, "6b".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The stored class "6b" now comes first, ahead of the usual entries, so it appears twice.
        assertArrayEquals(new String[]{"6b", "---", "5a", "6b", "12", "13"}, classes(settings));
    }

    /**
     * Fills in the login form and sends it; merken is the state of the remember box.
     */
    private static void login(boolean merken) {
        MainActivity.klassen = new ArrayList<>();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.settings_login_benutzer)).setText("anna");
        ((EditText) settings.findViewById(R.id.settings_login_passwort)).setText("pw1");
        ((CheckBox) settings.findViewById(R.id.settings_login_merken)).setChecked(merken);
        // Login is called the way the button's handler would be, with null for the view.
        settings.Login(null);
    }

    @Test
    public void loginIsStoredWhenRememberedAndKeptForThisRunOtherwise() throws Exception {
        login(false);
        assertTrue(ShadowToast.showedToast("Login-Daten temporär gespeichert."));
        assertEquals("anna", MainActivity.benutzer);
        assertEquals("pw1", MainActivity.passwort);
        // Without remembering, the values live only in MainActivity's static fields, and no
        // password file is written.
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("Data_Login_Passwort").exists());

        login(true);
        assertTrue(ShadowToast.showedToast("Login-Daten gespeichert."));
        // The static fields are cleared so the next assertions can only pass if the start reads
        // the stored files back.
        MainActivity.benutzer = MainActivity.passwort = "";
        App.start();
        assertEquals("anna", MainActivity.benutzer);
        assertEquals("pw1", MainActivity.passwort);
    }

    @Test
    public void theUpArrowGoesBack() {
        // An empty class list lets SettingsActivity build its spinner without a download.
        MainActivity.klassen = new ArrayList<>();
        ActionBarActivity[] screens = {Robolectric.buildActivity(SettingsActivity.class).setup().get(),
                details("5a", "3", "Mei", "Sch", "M", "D", "101", "102", "")};
        for (ActionBarActivity screen : screens) {
            // Both screens turn on the up arrow in their action bar, and pressing it finishes the
            // screen.
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }
}
