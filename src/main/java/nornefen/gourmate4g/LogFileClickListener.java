/*
 * Opens LogViewerView for the tapped log file, passing its bare name, not its full path, in the
 * log_file_name extra.
 */
package nornefen.gourmate4g;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class LogFileClickListener
implements AdapterView.OnItemClickListener {
    /**
     * Supplies the fileNames array whose order matches the dialog rows.
     */
    public final LogFileListDialogListener owner;

    public LogFileClickListener(LogFileListDialogListener logFileListDialogListener) {
        this.owner = logFileListDialogListener;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The row position indexes fileNames directly, so the dialog rows must keep that
        // array's order.
        String fileName = this.owner.fileNames[position];
        Intent intent = new Intent(App.currentActivity, LogViewerView.class);
        // The component is explicit, so LogViewerView receives the intent whatever the action.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("log_file_name", fileName);
        App.currentActivity.startActivity(intent);
    }
}
