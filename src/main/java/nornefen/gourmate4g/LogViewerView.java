/*
 * Activity that shows one log file, named by the log_file_name extra, from Logger's log directory
 * as UTF-8 text, and closes at once if it cannot read it. Back returns RESULT_OK. While the screen
 * is visible it keeps App bound and the background refresh stopped, and pausing restarts the
 * refresh.
 */
package nornefen.gourmate4g;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import nornefen.cloudpos.android_client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.core.AppState;
import app.core.Logger;

public class LogViewerView extends Activity {

    @Override
    public final void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen capture is blocked with FLAG_SECURE unless the SSL settings allow it.
        if (!AppState.sslSettings.allowScreenCapture) this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        this.setContentView(R.layout.activity_log_viewer_view);

        Intent i = this.getIntent();
        String fileName = i.getStringExtra("log_file_name");

        // read the whole log file
        String log = null;
        try {
            // The name is appended straight to the directory string; a null extra becomes the text
            // "null".
            File file = new File(Logger.logDirectory + fileName);
            // The canonical-path check keeps names containing ../ from reaching files outside the
            // log directory.
            if (isInsideDir(new File(Logger.logDirectory), file) && file.isFile()) {
                FileInputStream stream = new FileInputStream(file);
                // The size is cast to int and the file is read into a single buffer; the loop
                // stops once the buffer is full or read returns 0 or -1.
                int length = (int) file.length();
                byte[] bytes = new byte[length];
                int offset = 0;
                int read;
                while (offset < length && (read = stream.read(bytes, offset, length - offset)) > 0) {
                    offset += read;
                }
                stream.close();
                log = new String(bytes, "UTF-8");
            }
        } catch (IOException ignored) {
        }

        // A missing, outside or unreadable file leaves log null and closes the screen.
        if (log == null) this.finish();
        else {
            final TextView tv = (TextView) this.findViewById(R.id.text_view);
            tv.setText(log);
        }
    }

    /**
     * A trailing separator is added so a sibling is not taken as inside: with base /data/logs the
     * prefix is /data/logs/, which /data/logs2/a does not match.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    // start/stop foregroundThread
    @Override
    public final void onPause() {
        super.onPause();
        App.startRefresh();
    }

    @Override
    public final void onResume() {
        super.onResume();
        App.bindActivity(getApplicationContext(), this);

        App.stopRefresh();
        AppState.screenSize.setupScreen();
    }

}
