/*
 * Drives MainActivity under Robolectric against the local servers that StandInListener starts, and
 * goes through App's helpers as a user would: starting, pressing day tabs, choosing menu items and
 * clicking entries. Tests that need the timetable store a login first with startAs, which returns
 * only after the week's download, the update check and the class list are done. The slow-network
 * cases swap the AsyncTask executor, so the screen can be checked before the answers arrive.
 * MainActivity.klassen is static and shared between starts; App.finish watches it change to know
 * the class list has arrived.
 */
package calrolor.ongvertretungsplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Tuesday page's entries in page order, each as "class: subject(teacher) ->
     * subject(teacher)"; in the 6b entry the struck-out cells from AuswertungTest's row,
     * "<strike>E</strike>" and "<strike>Kra</strike>", show as "E |Ausfall| " and "Kra |Ausfall|
     * ".
     */
    private static final List<String> TUESDAY = Arrays.asList("5a: M(Mei) -> D(Sch)",
            "6b: E(Kra) -> E |Ausfall| (Kra |Ausfall| )", "5a: Bio(Bau) -> Bio(Mei)");

    @Test
    public void startShowsTheUpdateNoticeAndLoadsTheClasses() throws Exception {
        // App.start has waited for every download, so both the starting toast and the closing
        // toast have already been shown.
        MainActivity main = App.start();
        assertTrue(ShadowToast.showedToast("Aktualisiere...") && ShadowToast.showedToast("Fertig."));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Update_meldung).getVisibility());
        // The notice text carries the update check's answer inside single quotes.
        assertTrue(App.text(main.findViewById(R.id.main_updateMeldung_Text)).contains("'1.1'"));
        // The class list arrives as a new list object, and App.finish depends on that reference
        // change.
        assertEquals(Arrays.asList("5a", "5b", "6b"), MainActivity.klassen);

        // On a slow network the start does not wait for the answers; the notice follows them.
        CountDownLatch answers = App.slowNetwork();
        // Kept before the second start so App.finish can tell when this start's class list has
        // replaced it.
        ArrayList<String> klassen = MainActivity.klassen;
        // Built directly instead of with App.start, which would block on the downloads that the
        // latch is still holding.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.Update_meldung).getVisibility());
        // Releasing the latch lets the queued downloads run, and App.finish then waits for all of
        // them.
        answers.countDown();
        App.finish(klassen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Update_meldung).getVisibility());
    }

    @Test
    public void aDayListsItsRowsAndAnEntryOpensItsDetails() throws Exception {
        // startAs stores the login that the server accepts for its "/timetable/" pages.
        MainActivity main = App.startAs(StandInListener.PASSWORD);
        App.press(main, R.id.Tab_Dienstag);
        // Drawn twice: the continuation row's text is added to the entry once only.
        App.press(main, R.id.Tab_Dienstag);
        assertEquals("15.12.2026 Dienstag, Woche A", App.text(main.findViewById(R.id.Day_Title)));
        assertEquals(TUESDAY, App.entries(main));

        ((ViewGroup) main.findViewById(R.id.Eintraege)).getChildAt(1).performClick();
        // Clicking the 6b entry starts DayReadActivity; Robolectric records the intent rather than
        // showing the screen.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DayReadActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("15.12.2026 Dienstag, Woche A", details.getStringExtra(MainActivity.DATUM_KEY));
        // Compared with Auswertung's row, the strike tags are now " |Ausfall| ", "&nbsp;" is
        // empty, and the next row's text " Aufgaben im Portal" is appended to the last cell.
        assertArrayEquals(new String[]{"6b", "5", "Kra", "Kra |Ausfall| ", "E", "E |Ausfall| ", "204", "",
                "Entfall Aufgaben im Portal"}, details.getStringArrayExtra(MainActivity.AUSWERTUNG_KEY));

        // A page cut off before its end leaves its day empty; the days after it keep their place.
        Path donnerstag = Path.of(StandInListener.DATA, "timetable/vertretungsplan/KLdonner.htm");
        // The page is kept in memory so the finally block can write it back even when the start
        // throws; DATA is a copy, so the change stays inside this run.
        String page = Files.readString(donnerstag);
        // The cut drops the last "</table>" and everything after it.
        Files.writeString(donnerstag, page.substring(0, page.lastIndexOf("</table>")));
        try {
            // The page is written back before any assertion, so later tests always see the whole
            // page.
            main = App.startAs(StandInListener.PASSWORD);
        } finally {
            Files.writeString(donnerstag, page);
        }
        App.press(main, R.id.Tab_Freitag);
        // Friday still shows its own date, so each page keeps its day's tab and nothing shifts
        // into the gap.
        assertEquals("18.12.2026 Freitag, Woche A", App.text(main.findViewById(R.id.Day_Title)));
        App.press(main, R.id.Tab_Donnerstag);
        assertEquals("", App.text(main.findViewById(R.id.Day_Title)));
        assertTrue(App.entries(main).isEmpty());
    }

    @Test
    public void aWrongLoginShowsTheLoginToastsAndNoEntry() throws Exception {
        // Any password other than PASSWORD makes the server answer 401 for the timetable pages.
        MainActivity main = App.startAs("falsch");
        App.press(main, R.id.Tab_Montag);
        assertTrue(ShadowToast.showedToast("Sie haben die falschen Login-Daten angegeben."));
        assertTrue(ShadowToast.showedToast("In den Einstellungen können Sie diese ändern."));
        // After a failed login no entry is drawn for the day.
        assertTrue(App.entries(main).isEmpty());
    }

    @Test
    public void refreshDownloadsAgainAndDrawsTheDayAfterItsDelay() throws Exception {
        MainActivity main = App.startAs(StandInListener.PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Refresh clears the entries at once, before anything has been downloaded again.
        assertTrue(App.entries(main).isEmpty());
        // This task is queued behind the refresh's download, so get() returns only once that
        // download is done.
        new Download().execute("").get();
        // Moving the main looper's clock on by one second runs the delayed draw of the day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("14.12.2026 Montag, Woche A", App.text(main.findViewById(R.id.Day_Title)));
        // Monday has a single entry.
        assertEquals(Arrays.asList("5a: M(Mei) -> D(Sch)"), App.entries(main));

        // On a slow network the screen does not wait for the download; the day is drawn once it is done.
        CountDownLatch answer = App.slowNetwork();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Even a second later the latest toast is still the starting one, because the download is
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Aktualisiere...", ShadowToast.getTextOfLatestToast());
        answer.countDown();
        // Once the latch is released this queued task ends after the refresh's download, and the
        // looper then runs the draw and the closing toast.
        new Download().execute("").get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Fertig.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownClassFiltersTheDayAndAsksForAClassWhenNoneIsStored() throws Exception {
        MainActivity main = App.startAs(StandInListener.PASSWORD);
        App.press(main, R.id.Tab_Dienstag);
        // A PopupMenu inflated from menu_main gives real MenuItems, so the test can pick
        // action_pers and read whether it is checked.
        PopupMenu menu = new PopupMenu(main, main.findViewById(R.id.Day_Title));
        main.getMenuInflater().inflate(R.menu.menu_main, menu.getMenu());

        menu.getMenu().performIdentifierAction(R.id.action_pers, 0);
        // No "Data" file is stored yet, so choosing the filter only shows this toast and the list
        // stays unfiltered.
        assertTrue(ShadowToast.showedToast("Bitte wählen sie erst, unter den Einstellungen, eine Klasse aus."));
        assertEquals(TUESDAY, App.entries(main));

        // App.store writes "5a!" the same way SettingsActivity stores a chosen class.
        App.store("Data", "5a");
        menu.getMenu().performIdentifierAction(R.id.action_pers, 0);
        assertTrue(menu.getMenu().findItem(R.id.action_pers).isChecked());
        // Only the two 5a entries remain, the first and the third, in their page order.
        assertEquals(Arrays.asList(TUESDAY.get(0), TUESDAY.get(2)), App.entries(main));
        // The hidden 6b row's continuation text does not reach the 5a entry before it.
        ((ViewGroup) main.findViewById(R.id.Eintraege)).getChildAt(0).performClick();
        // Index 8 is the row's last cell, the description text.
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringArrayExtra(MainActivity.AUSWERTUNG_KEY)[8]);
        menu.getMenu().performIdentifierAction(R.id.action_pers, 0);
        // Choosing the item again clears the check and brings back every entry.
        assertFalse(menu.getMenu().findItem(R.id.action_pers).isChecked());
        assertEquals(TUESDAY, App.entries(main));
    }

    @Test
    public void theUpdateNoticeOpensTheDownloadPageAndCloses() throws Exception {
        // No login is stored here; showing the update notice does not need one.
        MainActivity main = App.start();
        main.findViewById(R.id.main_updateMeldung_Text).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's address comes from the update check's answer.
        assertEquals("http://appmaker.example/newsite/?site=vertretungsplan", browser.getDataString());
        ((ViewGroup) main.findViewById(R.id.Update_meldung)).getChildAt(1).performClick();
        // The notice's second child closes it.
        assertEquals(View.GONE, main.findViewById(R.id.Update_meldung).getVisibility());
    }
}
