/*
 * A list row view that carries one plan entry's cells, so the click handler can hand them to the
 * detail screen. addToDataCell appends text to one cell and is used to merge continuation rows
 * into the entry's description.
 */
package calrolor.ongvertretungsplan;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameLayoutListObj extends FrameLayout {
    private boolean moreInformation=false;
    private int listNr;
    private String[] dataList;
    public FrameLayoutListObj(Context context, int nr) {
        super(context);
        listNr=nr;
    }
    public FrameLayoutListObj(Context context, String[] data) {
        super(context);
        // Stores a copy, so addToDataCell leaves the caller's row unchanged for later rebuilds.
        dataList=data.clone();
    }
    public int getListNr() {
        return listNr;
    }
    public void addToDataCell(int cell, String data) {
        System.out.println(data);
        dataList[cell]+=(" "+data);
    }
    public String[] getDataList() {
        return dataList;
    }

}
