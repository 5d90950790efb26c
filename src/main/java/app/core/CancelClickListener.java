/*
 * Handles a dialog's cancel button. Mode 0 logs that the settings were cancelled. Any other mode
 * clears the EditText given as target, so target must be an EditText there. Both modes cancel the
 * dialog and hide the overlay.
 */
package app.core;

import static app.core.AppState.logger;
import static app.core.AppState.overlayManager;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import nornefen.gourmate4g.MainView;

public final class CancelClickListener implements DialogInterface.OnClickListener
{

	public final Object target;
	public final int mode;

	//constructor
	public CancelClickListener(int mode, Object target)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		switch (mode) {
			case 0: {
				dialog.dismiss();
				logger.logTagged(Log.INFO, MainView.class, "setting cancelled");
				dialog.cancel();
				overlayManager.hide();
				break;
			}
			default: {
				dialog.cancel();
				((EditText) target).setText("");
				overlayManager.hide();
			}
		}
	}
}
