/*
 * Runs the settings screen. It shows the app version, offers a class picker, and accepts login
 * data. The chosen class is kept in a private file "Data" as URL-encoded text ending in "!".
 * onCreate reads that file back through loadKlasse to put the stored class at the top of the
 * spinner, and the selection listener writes each new pick through saveKlasse. Login always puts
 * the credentials into MainActivity's static fields, and also writes them to two files when the
 * remember box is checked.
 */
package calrolor.ongvertretungsplan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SettingsActivity extends ActionBarActivity {
    private String tableMod = "linear";
    /**
     * Saves every picked spinner entry except the "---" separator, so choosing the separator keeps
     * the previous class.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because simple_spinner_item rows are TextViews. Android also
                // calls this once for the initial position 0, which is either the stored class
                // (saved again unchanged) or "---" (ignored).
                String txt = ((TextView) view).getText().toString();
                System.out.println(txt);
                if (!txt.equals("---")) {
                    saveKlasse(txt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        setContentView(R.layout.activity_settings);
        // Tastatur beim Öffnen der Einstellungen ausgeblendet lassen


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView txt = (TextView) findViewById(R.id.settings_version);
        txt.setText("Version: " + MainActivity.VERSION + " (" + MainActivity.VERSION_NAME + ")");

        // Works on a clone so that inserting the stored class, "---", "12" and "13" does not
        // change the shared MainActivity.klassen list.
        ArrayList<String> tempAL = (ArrayList<String>) MainActivity.klassen.clone();
        String ausgewaehlteKlasse = loadKlasse();
        // Example: if "7b" is stored, the list reads "7b", "---", then the class list, then "12",
        // "13".
        if(!ausgewaehlteKlasse.equalsIgnoreCase("noClass")) {
            tempAL.add(0, ausgewaehlteKlasse);
            tempAL.add(1, "---");
        }
        // With no class stored, "---" comes first, so the spinner's first selection stores none.
        else tempAL.add(0, "---");
        //12. und 13. Klassen ergänzen
        tempAL.add("12");
        tempAL.add("13");
        Spinner spinner = (Spinner) findViewById(R.id.settings_klassenauswahl);

            // Drop down layout style - list view with radio button
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, tempAL);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setOnItemSelectedListener(itemSelectedListener);
    }



    @Override
        public boolean onCreateOptionsMenu(Menu menu) {

            getMenuInflater().inflate(R.menu.menu_settings, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            int id = item.getItemId();
            boolean ret = true;

            // This screen is already the settings screen, so the item is consumed without any
            // action.
            if (id == R.id.action_settings) {
                //Wird selbst angezeigt
            } else if (id == android.R.id.home) {
                //Pfeil zurück, wie Hardwarebutton zurück
                onBackPressed();
            } else {
                ret = super.onOptionsItemSelected(item);
            }

            return ret;
        }



    private void saveKlasse(String klasse) {
        String filename = "Data";
        String content = "";
        try {
            // URLEncoder turns "!" into "%21", so the appended "!" is the only one in the file and
            // marks the end. Example: "5a b" is written as "5a+b!".
            content = URLEncoder.encode(klasse, "iso-8859-2") + "!";
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, nothing is written and the old value stays.
            return;
        }
        // MODE_PRIVATE replaces the earlier content. Write errors are swallowed, and loadKlasse
        // then reports "noClass" if no "!" got stored.
        try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(content.getBytes());
        } catch (Exception e) {}
    }
    private boolean savePasswort(String passwort) {
        String filename = "Data_Login_Passwort";
        // Unlike the class, this value is written unencoded, and any failure is reported as false
        // so that Login can choose its message.
        String content = passwort + "!";
        try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(content.getBytes());
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    private boolean saveBenutzername(String benutzer) {
        String filename = "Data_Login_Benutzer";
        String content = benutzer + "!";
        try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(content.getBytes());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private String loadKlasse() {
            String ret = "";
            try (FileInputStream fis = openFileInput("Data")) {
                int data = 0;
                // Reads one byte at a time up to the first "!". Each byte becomes one char, which
                // matches the ASCII-only output of URLEncoder.
                while ((data = fis.read()) != '!') {
                    // Hitting end of file before "!" counts as missing data.
                    if (data == -1)
                        throw new EOFException();
                    ret = ret + (char) data;
                }
                ret = URLDecoder.decode(ret, "iso-8859-2");
            } catch (Exception e) {
                // A missing file, a missing terminator and a decode error all give the same
                // "noClass" marker that onCreate checks for.
                ret = "noClass";
            }
        return ret;
    }

    public void Login(View view) {
        EditText benutzer = (EditText) findViewById(R.id.settings_login_benutzer);
        String benutzerTxt = benutzer.getText().toString();
        EditText passwort = (EditText) findViewById(R.id.settings_login_passwort);
        String passwortTxt = passwort.getText().toString();
        CheckBox checkBox = (CheckBox) findViewById(R.id.settings_login_merken);
        boolean checkBoxBoolean = checkBox.isChecked();

        // These are set before saving, so the login applies for the current run even when the box
        // is unchecked or saving fails.
        MainActivity.passwort = passwortTxt;
        MainActivity.benutzer = benutzerTxt;

        // Stores both (& does not skip the second); if either fails, the login is kept for this run only.
        if(checkBoxBoolean && saveBenutzername(benutzerTxt) & savePasswort(passwortTxt)) {
            meldung("Login-Daten gespeichert.");
        } else meldung("Login-Daten temporär gespeichert.");

    }

    public void meldung(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

}
