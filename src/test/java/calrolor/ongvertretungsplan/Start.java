package calrolor.ongvertretungsplan;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not a test: the README's start command runs it. It starts the app in Robolectric against the
 * stand-in servers, as a user who stored the stand-in's login, presses Monday and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        MainActivity main = App.startAs(StandInListener.PASSWORD);
        App.press(main, R.id.Tab_Montag);

        StringBuilder screen = new StringBuilder("\n===== The app's screen =====\n");
        if (main.findViewById(R.id.Update_meldung).getVisibility() == View.VISIBLE) {
            screen.append("Update notice: ").append(App.text(main.findViewById(R.id.main_updateMeldung_Text))).append('\n');
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            screen.append("Toast: ").append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        screen.append("Day: ").append(App.text(main.findViewById(R.id.Day_Title))).append('\n');
        for (String entry : App.entries(main)) {
            screen.append("  ").append(entry).append('\n');
        }
        System.out.println(screen);
    }
}
