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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        ArrayList<String> klassen = MainActivity.klassen;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finish(klassen);
        return main;
    }

    /**
     * Waits for the downloads of a start: the week's, and the update check and the class list, which
     * run on a thread of their own and end when MainActivity.klassen no longer holds klassen.
     */
    static void finish(ArrayList<String> klassen) throws Exception {
        // AsyncTasks run one after another, so this one ends after the week's download.
        new Download().execute("").get();
        while (MainActivity.klassen == klassen) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds each download, as a slow network does, until the latch is counted down (3 s at most). */
    static CountDownLatch slowNetwork() {
        CountDownLatch answer = new CountDownLatch(1);
        ExecutorService network = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        ShadowPausedAsyncTask.overrideExecutor(task -> network.execute(() -> {
            try {
                answer.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            task.run();
        }));
        return answer;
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
