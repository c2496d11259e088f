/*
 * Parses one stored timetable page with Auswertung and checks what it exposes: the page's date
 * line, the table rows without the header row, and the info table as name and value pairs.
 */
package calrolor.ongvertretungsplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class AuswertungTest {
    @Test
    public void readsTheRowsTheInfoTableAndTheDateOfAPage() throws Exception {
        Auswertung tag = new Auswertung(Files.readString(Path.of("stubs/data/timetable/vertretungsplan/KLdienst.htm")));
        assertEquals("15.12.2026 Dienstag, Woche A", tag.getDatum());
        // The header row is dropped; the tags around each cell are stripped, the cell's own tags kept.
        assertEquals(4, tag.getTabelle().length);
        // Auswertung leaves strike tags and the "&nbsp;" entity in the cell text; the forms
        // MainActivity's details get are made later.
        assertArrayEquals(new String[]{"6b", "5", "Kra", "<strike>Kra</strike>", "E", "<strike>E</strike>", "204",
                "&nbsp;", "Entfall"}, tag.getTabelle()[1]);
        assertArrayEquals(new String[][]{{"Abwesende Lehrer", "Kra"}}, tag.getInfoTabelle());
    }
}
