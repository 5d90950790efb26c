/*
 * One click listener class serves two reader buttons, and mode chooses which.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.VECodeReader;

/**
 * Mode 0 is the camera permission snackbar's "Change": it opens the app's settings page. Mode 1
 * is the reader's full-size button: after a timeout or a finished scan it scans again.
 */
public final class ReaderClickListener implements View.OnClickListener {
    public final VECodeReader reader;
    public final int mode;

    public ReaderClickListener(VECodeReader reader, int mode) {
        this.reader = reader;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Opens the system's details page for this package through a package: URI, where
                // the user can change the camera permission.
                App.currentActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", App.appContext.getPackageName(), null)));
                return;
            default:
                // Only states 4 and 5 restart scanning by moving to state 2; a click in any other
                // state does nothing.
                if (reader.state == 4 || reader.state == 5)
                    reader.setState(2);
                return;
        }
    }
}
