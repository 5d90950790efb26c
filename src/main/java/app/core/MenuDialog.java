/*
 * Builds and shows the pause menu as a list AlertDialog, with one MenuAction per item. Items are
 * keyed by localized label in a LinkedHashMap, so insertion order fixes both the on-screen order
 * and the label array that MenuClickListener indexes into.
 */
package app.core;

import android.app.AlertDialog;
import android.os.Handler;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;

import java.util.LinkedHashMap;

  public final class MenuDialog {

	public int lastState = -1;
	public AlertDialog dialog;
	public int pendingState = -1;
	public static final int[] 
	retryDelays = {Defaults.retryDelay, 5000, 7000, 10000};
	public Handler handler = null;

	public static final class Defaults {
		// Menu trigger time of OPTION_MENU_TRIGGER_TIME index 0.
		public static final int retryDelay = 3000;
	}
	
	public final void showMenu(){
		// Prevents a second menu from stacking on one already showing. A dismissed dialog is
		// rebuilt from scratch.
		if(dialog == null || !dialog.isShowing()){
			AppState.logger.logInfo(MainView.class, "onRequestClose menu");

			LinkedHashMap actions = new LinkedHashMap();
			// If two labels resolve to the same string, the later put replaces the earlier entry
			// and the menu loses an item.
			actions.put(App.appContext.getString(R.string.resume), new MenuAction(this, 2));
			actions.put(App.appContext.getString(R.string.reset_app), new MenuAction(this, 3));
			actions.put(App.appContext.getString(R.string.reset_app_and_server), new MenuAction(this, 4));
			
			// Without "More info", "Quit" moves from index 4 to 3. Lookup by label keeps the click
			// routing correct.
			if(Util.getBooleanPref("SHOW_MORE_INFO", true)){
			actions.put(App.appContext.getString(R.string.more_info), new MenuAction(this, 5));
			}
			actions.put(App.appContext.getString(R.string.quit_app), new MenuAction(this, 6));

			String[] labels = (String[])actions.keySet().toArray(new String[0]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(App.currentActivity);
			
			builder.setItems(labels, new MenuClickListener(actions, labels));
			
			dialog = builder.create();
			
			dialog.setTitle(R.string.pause);

			// Tapping outside dismisses the menu without running any action.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
		}
	}	
  }
