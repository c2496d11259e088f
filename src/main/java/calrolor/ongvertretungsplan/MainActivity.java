/*
 * Main screen that downloads the week's substitution plan, shows the entries of one chosen weekday
 * and opens DayReadActivity for a tapped entry. On start it loads the stored login data into the
 * static fields Download reads. It then starts a background thread that checks for an app update
 * and loads the class list, and starts the plan download. Entries appear only when the user taps a
 * day button, refreshes or toggles the class filter after the download has finished. buildTag then
 * rebuilds the list from the Auswertung at tagIndex, optionally filtered to the class chosen in
 * settings.
 */
package calrolor.ongvertretungsplan;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.EOFException;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class MainActivity extends ActionBarActivity {
    /**
     * Intent extra keys shared with DayReadActivity for the entry's cell array and the day's date
     * text.
     */
    public static final String AUSWERTUNG_KEY = "kab-devStudio.ongvertretungsplan.auswertung.key";
    public static final String DATUM_KEY = "kab-devStudio.ongvertretungsplan.datum.key";
    /**
     * Grows by 50 for each entry built, which gives later entries a longer fade-in; it is reset at
     * each rebuild.
     */
    private int animationCounter = 0;
    public static final boolean ENTWICKLERMODUS=false;
    private boolean visualEffects = true;
    private Intent intent4S;
    private Intent intent4TRA;
    private String tag = "mon";
    /**
     * Class list from the server, filled by the background thread started in onCreate.
     */
    public static ArrayList<String> klassen = new ArrayList<>();
    public static String VERSION="[VERSION]";
    public static String VERSION_NAME="[VERSION_NAME]";
    /**
     * Read by Download when it builds the login header, so these must be set before any plan
     * download starts.
     */
    public static String passwort = "";
    public static String benutzer = "";
    private Download downloader;
    private View.OnClickListener clickListener;
    private Animation fadeIn;
    private Download updater;
    private Download classDownloader;
    /**
     * Day pages in Monday-to-Friday order, copied from downloader once its data is ready;
     * positions match tagIndex.
     */
    private ArrayList<Auswertung> auswertungenWeek = new ArrayList<>();
    /**
     * Weekday shown, 0 for Monday to 4 for Friday, set from the tapped day button.
     */
    private int tagIndex = 0;
    private int tempID=-1;
    /**
     * Class the personal view filters on; persVP tells whether that filter is on, and setPers sets
     * both.
     */
    private String persKlasse = "noClass";
    private boolean persVP = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VERSION = getResources().getString(R.string.version);
        VERSION_NAME = getResources().getString(R.string.version_name);
        // Credentials must be loaded before the plan download below, since Download reads them
        // from these static fields.
        passwort = loadPasswort();
        benutzer = loadBenutzername();

        setContentView(R.layout.activity_main);
        intent4TRA = new Intent(this,DayReadActivity.class);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from the currently selected day, while the cells come from the
                // tapped row view itself.
                Auswertung auswertung = auswertungenWeek.get(tagIndex);
                intent4TRA.putExtra(DATUM_KEY, auswertung.getDatum());
                intent4TRA.putExtra(AUSWERTUNG_KEY, ((FrameLayoutListObj)v).getDataList());

                startActivity(intent4TRA);
            }
        };
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        Calendar c = Calendar.getInstance();
        // Holds the weekday abbreviation that Date.toString starts with, such as "Mon".
        tag=c.getTime().toString().split(" ")[0];

        final Handler handler = new Handler();
        // Runs on its own thread, so get() waits there and not on the main thread; the update notice
        // is shown through handler on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updater = new Download();
                updater.execute("Check4Update");

                try {
                    // get() returns "ready" even when the request failed, so the length check
                    // below catches an empty or malformed body.
                    if(updater.get().equals("ready") ){
                        final String[] updateInfo = updater.getUpdate_version().split(":");
                        // The second ":"-separated part of the reply is compared with the app's
                        // version string, and any difference shows the update notice.
                        if (updateInfo.length > 1 && !VERSION.equals(updateInfo[1])) {
                            System.out.println("neue Verion verfügbar");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FrameLayout fralay = (FrameLayout) findViewById(R.id.Update_meldung);
                                    TextView txt = (TextView) findViewById(R.id.main_updateMeldung_Text);
                                    txt.setText("Das Update '"+ updateInfo[1] +"' wurde gefunden. Laden Sie sich bitte die neuste Version herunter.");
                                    fralay.setVisibility(View.VISIBLE);
                                }
                            });
                        } else
                            System.out.println("App ist auf dem neusten Stand");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // Starts only after the update check has finished, because get() above blocks this
                // thread.
                classDownloader = new Download();
                classDownloader.execute("klassenausgabe");
                try {
                    if(classDownloader.get().equals("ready")) {
                        // Replaces the static class list with the downloaded one; if the request
                        // failed, this is the Download's initial empty list.
                        klassen=classDownloader.getRueckgabeArrayList();
                        for(String klasse : klassen) {
                            System.out.println(klasse);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        meldung( "Aktualisiere...");
        // The download is posted to the main thread's queue, so it starts after onCreate returns;
        // its result is shown only when the user taps a day.
        Handler handlerDownload = new Handler();
        handlerDownload.post(new Runnable() {
            @Override
            public void run() {
                downloader = new Download();
                downloader.execute("DownloadVPAll");
                meldung("Fertig.");
            }
        });


    }

    /**
     * Stored values end at the first '!'. Each byte is taken as one char. The class is stored URL
     * encoded and decoded here. A missing file, or one without '!', gives "noClass".
     */
    private String loadKlasse() {
        String ergebnis;
        try (FileInputStream fis = openFileInput("Data")) {
            ergebnis = "";
            while (true) {
                int zeichen = fis.read();
                if (zeichen == '!')
                    break;
                if (zeichen == -1)
                    throw new EOFException();
                ergebnis += String.valueOf((char) zeichen);
            }
            ergebnis = URLDecoder.decode(ergebnis, "iso-8859-2");
        } catch (Exception e) {
            ergebnis = "noClass";
        }
        return ergebnis;
    }

    /**
     * Uses the same format as loadKlasse but without decoding: bytes up to the first '!'. A
     * missing file or a file without '!' gives "".
     */
    private String loadPasswort() {
        String ergebnis;
        try (FileInputStream fis = openFileInput("Data_Login_Passwort")) {
            ergebnis = "";
            while (true) {
                int zeichen = fis.read();
                if (zeichen == '!')
                    break;
                if (zeichen == -1)
                    throw new EOFException();
                ergebnis += String.valueOf((char) zeichen);
            }
        } catch (Exception e) {
            ergebnis = "";
        }
        return ergebnis;
    }

    /**
     * Reads the user name the same way loadPasswort reads the password, from its own file.
     */
    private String loadBenutzername() {
        String ergebnis;
        try (FileInputStream fis = openFileInput("Data_Login_Benutzer")) {
            ergebnis = "";
            while (true) {
                int zeichen = fis.read();
                if (zeichen == '!')
                    break;
                if (zeichen == -1)
                    throw new EOFException();
                ergebnis += String.valueOf((char) zeichen);
            }
        } catch (Exception e) {
            ergebnis = "";
        }
        return ergebnis;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            intent4S = new Intent(this, SettingsActivity.class);
            startActivity(intent4S);
            returnValue = true;
        } else if (id == R.id.action_refresh) {
            meldung( "Aktualisiere...");
            // A fresh Download is needed, because an AsyncTask instance can run only once.
            downloader = new Download();
            downloader.execute("DownloadVPAll");
            final Handler fHandler = new Handler();
            fHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While the download still runs, look again a second later, so get() never waits.
                    if (downloader.getStatus() != AsyncTask.Status.FINISHED) {
                        fHandler.postDelayed(this, 1000);
                        return;
                    }
                    try {
                        // Reached only after the task has finished; the week is shown only when
                        // the login was accepted, and otherwise the old list stays.
                        if(downloader.get().equals("ready")) {
                            meldung("Fertig.");
                            if (downloader.correctLogin()) {
                                auswertungenWeek=downloader.getAuswertungenWeek();
                                buildTag();
                            }
                        }
                    } catch (InterruptedException | ExecutionException e) {
                    }
                }
            }, 1000);
            returnValue = super.onOptionsItemSelected(item);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Click handler for the day buttons: it selects the day, then shows it if the download is
     * done, or shows the wrong-login messages if the pages were rejected. While the download still
     * runs nothing is shown, and the user must tap again.
     */
    public void tagAusgewaehlt(View view) {
        Button tagBtn = (Button) view;
        setTagIndex(tagBtn);
        if (downloader.READY) {
            if (downloader.correctLogin()) {
                auswertungenWeek = downloader.getAuswertungenWeek();
                buildTag();
            }
            else {
                meldung("Sie haben die falschen Login-Daten angegeben.");
                meldung("In den Einstellungen können Sie diese ändern.");
            }
        }
    }

    public void meldung(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the entry list and fills it from the day at tagIndex, with one view per row and
     * continuation rows merged into the preceding entry.
     */
    private void buildTag() {
        FrameLayoutListObj lastFLLO = null;
        animationCounter = 0;
        LinearLayout eintraege = (LinearLayout) findViewById(R.id.Eintraege);
        eintraege.removeAllViews();
        // A day whose page failed is null and shows no title and no entries.
        Auswertung auswertung = auswertungenWeek.get(tagIndex);
        TextView title = (TextView) findViewById(R.id.Day_Title);
        if (auswertung == null) {
            title.setText("");
            return;
        }
        title.setText(auswertung.getDatum());
        tempID=-1;
        for (String[] row : auswertung.getTabelle()) {
            // A crossed-out substitute cell such as "<strike>Mü</strike>" loses its first 8
            // characters (the "<strike>" tag) and keeps the text up to the next "<", and then gets
            // the marker, giving "Mü |Ausfall| ". The subject cell row[5] works the same way.
            if(row[3].contains("strike"))
                row[3] = row[3].substring(8).split("<")[0] + " |Ausfall| ";
            if(row[5].contains("strike"))
                row[5] = row[5].substring(8).split("<")[0] + " |Ausfall| ";
            // Cleans cells in place, so the Auswertung table keeps the cleaned text for later
            // rebuilds. "&nbsp;" cells become "".
            for(int i = 0; i < row.length;i++) {
                if (row[i].contains("strike"))
                    row[i] = row[i].substring(8).split("<")[0];
                else if(row[i].contains("&nbsp;"))
                    row[i] = "";
            }
            tempID++;
            // A row missing any of class, time, teacher or substitute adds its description to the
            // entry of the row before it; a row hidden by the class filter leaves it none.
            if (row[0].equals("") || row[1].equals("") || row[2].equals("") || row[3].equals("")) {
                // continuation row: append its description to the previous entry
                if (lastFLLO!=null) {
                    lastFLLO.addToDataCell(8,row[8]);
                }
            }
            else if (persVP) {
                // With the personal filter on, only rows whose class cell equals persKlasse
                // exactly get an entry.
                if(row[0].equals(persKlasse)) {
                    lastFLLO=createNewFLLO(row);
                }
                else
                    lastFLLO=null;
            }
            else {
                lastFLLO=createNewFLLO(row);
            }
        }
    }
    /**
     * Builds one clickable row, 40dp high with 15dp side padding, adds it to the list and returns
     * it so that following continuation rows can extend it. The label reads "class:
     * subject(teacher) -> new subject(substitute)", built from cells 0, 4, 2, 5 and 3.
     */
    private FrameLayoutListObj createNewFLLO(String[] eintragData) {
        LinearLayout eintraege = (LinearLayout) findViewById(R.id.Eintraege);
        FrameLayoutListObj eintrag = new FrameLayoutListObj(this,eintragData);
        eintrag.setLayoutParams(new FrameLayoutListObj.LayoutParams(FrameLayoutListObj.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
        eintrag.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()), 0);
        eintrag.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.menuitem_background));
        TextView eintragText = new TextView(this);
        eintragText.setText(eintragData[0] + ": " + eintragData[4] + "(" + eintragData[2] + ") -> " + eintragData[5] + "(" + eintragData[3] + ")");
        eintragText.setGravity(Gravity.FILL_VERTICAL);
        eintragText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        eintragText.setTextColor(Color.BLACK);
        eintrag.addView(eintragText);
        eintrag.setOnClickListener(clickListener);
        eintraege.addView(eintrag);
        if (visualEffects) {
            // Durations grow per entry: the first gets 150 ms and the second 200 ms, so entries
            // appear one after another.
            animationCounter += 50;
            Animation temp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            temp.setDuration(animationCounter + 100);
            eintragText.startAnimation(temp);
        }
        return eintrag;
    }

    /**
     * Maps the five day buttons to 0 to 4 by view identity; any other button leaves tagIndex
     * unchanged.
     */
    private void setTagIndex(Button tagBtn) {
        if (tagBtn == findViewById(R.id.Tab_Montag)) {
            tagIndex = 0;
        } else if (tagBtn == findViewById(R.id.Tab_Dienstag)) {
            tagIndex = 1;
        } else if (tagBtn == findViewById(R.id.Tab_Mittwoch)) {
            tagIndex = 2;
        } else if (tagBtn == findViewById(R.id.Tab_Donnerstag)) {
            tagIndex = 3;
        } else if (tagBtn == findViewById(R.id.Tab_Freitag)) {
            tagIndex = 4;
        }
    }
    /**
     * Click handler of the update notice that opens the download page in a browser.
     */
    public void updateMeldung(View v){
        goToUrl("http://appmaker.example/newsite/?site=vertretungsplan");
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    public void updateMeldung_close(View v) {
        findViewById(R.id.Update_meldung).setVisibility(View.GONE);
    }

    /**
     * Menu handler that toggles the personal class view. It does nothing unless the last
     * download's login was accepted. It reads the class from storage on each call and shows a
     * message instead when no class is stored. Each toggle rebuilds the current day if the data is
     * ready.
     */
    public void setPers(MenuItem item) {
        if(downloader.correctLogin()){
            persKlasse= loadKlasse();
            System.out.println("Ausgewählte Klasse: "+persKlasse);
            // loadKlasse returns "noClass" for a missing or unreadable file, so this check catches
            // a class that was never chosen.
            if(!persKlasse. equalsIgnoreCase("noClass")) {
                item.setChecked(!item.isChecked());
                System.out.println(item.isChecked());
                if (item.isChecked()) {
                    item.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_agenda));
                    persVP = true;
                    if (downloader.READY) {
                        auswertungenWeek = downloader.getAuswertungenWeek();
                        buildTag();
                    }
                } else {
                    item.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_my_calendar));
                    persVP = false;
                    if (downloader.READY) {
                        auswertungenWeek = downloader.getAuswertungenWeek();
                        buildTag();
                    }
                }
            }
            else
                meldung("Bitte wählen sie erst, unter den Einstellungen, eine Klasse aus.");
        }
    }
}
