package calrolor.ongvertretungsplan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app the way a user does, for the tests and the start launcher. */
class App {
    /** Stores a file in the app's storage as SettingsActivity does: the value, then '!'. */
    static void store(String file, String value) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write((value + "!").getBytes());
        }
    }

    /** Starts MainActivity and waits until its downloads, the week's included, are done. */
    static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AsyncTasks run one after another, so this one ends after the week's download.
        new Download().execute("").get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts MainActivity with the stand-in's user and this password stored as the login. */
    static MainActivity startAs(String password) throws Exception {
        store("Data_Login_Benutzer", StandInListener.USER);
        store("Data_Login_Passwort", password);
        return start();
    }

    static void press(MainActivity main, int button) {
        main.findViewById(button).performClick();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static List<String> entries(MainActivity main) {
        ViewGroup eintraege = (ViewGroup) main.findViewById(R.id.Eintraege);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < eintraege.getChildCount(); i++) {
            entries.add(text(((ViewGroup) eintraege.getChildAt(i)).getChildAt(0)));
        }
        return entries;
    }
}
