/*
 * Shows one plan entry on its own screen, using the day title and the row's cell array from the
 * Intent that MainActivity starts it with. The title keeps only the date text before the first ",
 * ". Teacher and subject show "old -> new" only when the new value is non-empty and differs; rooms
 * always show both values.
 */
package calrolor.ongvertretungsplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class DayReadActivity extends ActionBarActivity {
    private Intent intent;
    private String[] eintrag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        setTitle(intent.getStringExtra(MainActivity.DATUM_KEY).split(", ")[0]);
        // Cells are read by fixed position 0 to 8, so the passed array needs at least nine cells.
        eintrag = intent.getStringArrayExtra(MainActivity.AUSWERTUNG_KEY);
        // For example teacher "Mü" with substitute "" or "Mü" shows "Mü"; with substitute "Ka" it
        // shows "Mü -> Ka".
        setContentView(R.layout.activity_day_read);
        ((TextView) findViewById(R.id.tr_zeit)).setText(eintrag[1]);
        ((TextView) findViewById(R.id.tr_lehrer)).setText((!eintrag[3].equals("") && !eintrag[3].equals(eintrag[2])) ? (eintrag[2] + " -> " + eintrag[3]):eintrag[2]);
        ((TextView) findViewById(R.id.tr_klasse)).setText(eintrag[0]);
        ((TextView) findViewById(R.id.tr_fach)).setText((!eintrag[5].equals("") && !eintrag[5].equals(eintrag[4])) ? (eintrag[4] + " -> " + eintrag[5]):eintrag[4]);
        ((TextView) findViewById(R.id.tr_raum)).setText(eintrag[6] + " -> " + eintrag[7]);
        ((TextView) findViewById(R.id.tr_beschreibung)).setText(eintrag[8]);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Sets the slide animations for entering, and onPause sets those for leaving this screen.
        overridePendingTransition(R.anim.animation_in,R.anim.animation_out);
    }
    @Override
    protected void onPause(){
        super.onPause();
        overridePendingTransition(R.anim.animation_in_back,R.anim.animation_out_back);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_day_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            returnValue=true;
        } else if (id == android.R.id.home) {
            // The action-bar home button behaves like the back button and returns to the list.
            onBackPressed();
            returnValue=true;
        } else {
            returnValue=super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
