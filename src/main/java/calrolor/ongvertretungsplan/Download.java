/*
 * Runs one of three network jobs off the main thread, chosen by the first execute argument:
 * loading the week's plan pages, reading the published app version, or reading the class list.
 * Results stay in fields that callers read through the getters once READY is true or get()
 * returns. doInBackground returns "ready" in every mode, even after a failed request. The plan job
 * reads credentials from MainActivity's static benutzer and passwort, so those must be loaded
 * before it starts.
 */
package calrolor.ongvertretungsplan;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Download extends AsyncTask<String, String, String> {
    /**
     * Reset in onPreExecute and set at the end of doInBackground on the worker thread;
     * MainActivity checks it to see whether the week data can be shown.
     */
    public boolean READY = false;
    private ArrayList<String> rueckgabeArrayList = new ArrayList<>();
    private String update_version ="";
    /**
     * Holds one entry per day page in Monday-to-Friday order, or null for a page whose request
     * threw.
     */
    private ArrayList<Auswertung> auswertungenWeek = new ArrayList<>();
    private boolean vp_passwort_falsch=false;
    /**
     * Six-letter prefixes joined into each day's page name.
     */
    private final String[] tage = new String[]{"montag","dienst","mittwo","donner","freita"};
    @Override
    protected String doInBackground(String... params) {
        if (params[0].equals("DownloadVPAll")) {
            String base64encode="";
            try {
                // Builds the HTTP Basic credential "user:password" from its UTF-8 bytes.
                base64encode=Base64.encodeToString((MainActivity.benutzer+":"+MainActivity.passwort).getBytes("UTF-8"),Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // drop the trailing line break added by Base64.DEFAULT
            base64encode=base64encode.substring(0,base64encode.length()-1);
            for (String tag : tage) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response;
                // A page that fails with an exception is kept as null, so each day stays at its
                // position in auswertungenWeek.
                HttpGet httpget = new HttpGet("https://www.school.example/timetable/vertretungsplan/KL"+tag+".htm");
                httpget.addHeader("Authorization", "Basic " + base64encode);
                try {
                    response = httpclient.execute(httpget);
                    String tempResponse = EntityUtils.toString(response.getEntity());
                    System.out.println(tempResponse);
                    // A page without the plan's marker string is taken as a rejected login; the
                    // loop stops, so the list then holds only the days before it.
                    if (tempResponse.contains("Untis 2017 Vertretungsplan")) {
                        auswertungenWeek.add(new Auswertung(tempResponse));
                        response.getEntity().consumeContent();
                        System.out.println(tag + " fertig runtergeladen");
                    }
                    else {
                        vp_passwort_falsch=true;
                        System.out.println("Falsches Passwort");
                        break;
                    }
                } catch (Exception e) {
                    auswertungenWeek.add(null);
                }
            }
        }
        else if (params[0].equals("Check4Update")){
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;

            HttpGet httpget = new HttpGet("http://appmaker.example/AndroidVP/updateAndroidApp.php");

            try {
                response = httpclient.execute(httpget);

                // Kept as the raw body; MainActivity splits it on ":" and compares the second part
                // with its own version.
                update_version = EntityUtils.toString(response.getEntity());
                response.getEntity().consumeContent();
            } catch (Exception ignored) {}
        }
        else if (params[0].equals("klassenausgabe")) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;

            HttpGet httpget = new HttpGet("http://appmaker.example/klassenausgabe.php");

            try {
                response = httpclient.execute(httpget);

                // The body lists one class per "<br>"-separated piece.
                String[] temp = EntityUtils.toString(response.getEntity()).split("<br>");
                rueckgabeArrayList = addArrayToArrayList(temp,new ArrayList<String>());

                response.getEntity().consumeContent();
            } catch (Exception ignored) {}
        }
        READY=true;
        return "ready";
    }
    private ArrayList addArrayToArrayList(String[] strings, ArrayList arrayList) {
        for (int i = 0; i < strings.length; i++) {
            arrayList.add(strings[i]);
        }
        return arrayList;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        READY=false;
    }

    @Override
    protected void onPostExecute(String s) {
        if (s.contains("Update_available")) {

        }
        super.onPostExecute(s);
    }

    /**
     * True unless a fetched page lacked the marker; requests that threw leave it true.
     */
    public boolean correctLogin() {
        return !vp_passwort_falsch;
    }
    public ArrayList<Auswertung> getAuswertungenWeek() {
        return auswertungenWeek;
    }
    public ArrayList<String> getRueckgabeArrayList() {
        return rueckgabeArrayList;
    }
    public String getUpdate_version() {
        return update_version;
    }
}
