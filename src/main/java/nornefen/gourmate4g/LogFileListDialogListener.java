/*
 * Wires row click and long-press handlers into the dialog's list when it shows; both handlers read
 * fileNames from this object, indexed by row position.
 */
package nornefen.gourmate4g;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

public final class LogFileListDialogListener
implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final String[] fileNames;

    public LogFileListDialogListener(AlertDialog alertDialog, String[] stringArray) {
        this.dialog = alertDialog;
        this.fileNames = stringArray;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Taken in onShow, after the dialog has been built and its list exists.
        AdapterView listView = this.dialog.getListView();
        listView.setOnItemClickListener(new LogFileClickListener(this));
        listView.setOnItemLongClickListener(new LogFileLongClickListener(this));
    }
}
