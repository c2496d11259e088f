/*
 * Parses one downloaded substitution-plan page into three parts: the rows of the main list table,
 * the rows of the info table, and the title text used as the date. Each table is first cut down to
 * the HTML between its header row and its closing tag. That text is then split into rows on
 * "</tr>" and into cells on "</td>".
 */
package calrolor.ongvertretungsplan;

public class Auswertung {
    private String[][] tabelle;
    private String[][] infotabelle;
    private String datum;
    public Auswertung(String html) {

        tabelle=werteTabelleAus(kürzen(html));
        infotabelle=werteTabelleAus(kürzeaufinfotabelle(html));
        datum=kürzeaufdatum(html);
    }
    public String[][] getTabelle() {
        return tabelle;
    }
    public String[][] getInfoTabelle() {
        return infotabelle;
    }
    public String getDatum() {
        return datum;
    }
    public static String kürzen(String text) {
        // The offset skips the opening tag itself, and the second cut drops the header row, so
        // only data rows remain up to "</table>".
        String rest=text.substring(text.indexOf("<table class=\"mon_list\" >")+25,text.length());
        return rest.substring(rest.indexOf("</tr>")+5,rest.indexOf("</table>"));
    }
    public static String kürzeaufinfotabelle(String text) {
        // A page without an info table gives an empty one.
        if (!text.contains("<table class=\"info\">"))
            return "";
        String rest=text.substring(text.indexOf("<table class=\"info\">")+21,text.length());
        return rest.substring(rest.indexOf("</tr>")+5,rest.indexOf("</table>"));
    }
    public static String kürzeaufdatum(String text) {
        String rest=text.substring(text.indexOf("<div class=\"mon_title\">")+23,text.length());
        return rest.substring(0,rest.indexOf("</div"));
    }
    public static String[][] werteTabelleAus(String text) {
        int[] größe = new int[2];
        int länge=text.split("</tr>").length;
        // The piece after the last "</tr>" holds no row, so the row count is pieces minus one; an
        // empty text splits into one piece and gives zero rows.
        größe[0]=(länge-1);
        größe[1]=9;
        String[][] tabelle = new String[größe[0]][größe[1]];
        for (int i = 0; i < länge-1; i++) {
            // Each row is replaced by the array werteZeileAus returns, so row length follows the
            // cell count, not the 9 set above.
            tabelle[i]=werteZeileAus(text,i);
        }
        return tabelle;
    }
    public static String[] werteZeileAus(String text,int zeilenNr) {
        String[] zeilen = text.split("</tr>");
        String[] zellen = zeilen[zeilenNr].split("</td>");
        // The first cell also carries the row's opening tag; this strips it, and the loop then
        // strips the cell's own tag, e.g. "<tr><td>5a" becomes "<td>5a" and then "5a". Only text
        // up to the first ">" is removed, so inner markup such as "<strike>" stays.
        zellen[0]=zellen[0].substring(zellen[0].indexOf(">")+1);
        for (int i = 0; i < zellen.length; i++) {
            zellen[i]=zellen[i].substring(zellen[i].indexOf(">")+1);
        }
        return zellen;
    }
}
