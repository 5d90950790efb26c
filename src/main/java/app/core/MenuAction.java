/*
 * Runnable that holds one numeric action code for a MenuDialog and carries it out when run. Codes
 * 3, 4 and 6 go through ProtectedFunctions.runProtected with a named protection key and a
 * TaskRunnable. Code 5 shows the device's site-local IP addresses. Code 0 and unlisted codes show
 * a server status dialog whose OK button runs a TaskRunnable.
 */
package app.core;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;
import protection.ProtectedFunctions;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

    public final class MenuAction implements Runnable {
	public final int action;
	public final MenuDialog menu;
	
	public MenuAction(MenuDialog menu, int action){
	    this.action 		= action;
	    this.menu   		= menu;
	}
	
	@Override
	public final void run(){ switch(action){
	case 1:
		menu.showMenu(); break;
	case 2: 
		AppState.logger.logInfo(MainView.class, "onRequestClose resume");
		break;
	case 3:{
		// TaskRunnable codes do not always match action codes; for example, action 6 hands
		// TaskRunnable code 5 to runProtected.
		ProtectedFunctions.runProtected("PROTECTED_FUNCTION_RESET_APP",
				new TaskRunnable(3, this)); break;
	}
	case 4:{
		ProtectedFunctions.runProtected("PROTECTED_FUNCTION_RESET_APP_AND_SERVER",
				new TaskRunnable(4, this)); break;
	}
	case 5:{
		try {
		    String message = App.appContext.getString(R.string.ip_address);
		    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		    while(interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while(addresses.hasMoreElements()) {
			    InetAddress in_addr = addresses.nextElement();
			    // Only private-range addresses (10/8, 172.16/12, 192.168/16) are listed, so
			    // loopback and public addresses are left out.
			    if(in_addr.isSiteLocalAddress()){
				message += "\r\n" + ni.getDisplayName() + " - " + in_addr.getHostAddress();
			    }
			}
		    }
		    Util.showConfirmDialog(App.appContext.getString(R.string.more_info), message, false, null, null);
		} 
		catch(Exception e) {
		    // When interface enumeration fails, the error is logged and no dialog appears.
		    AppState.logger.logException(2, e);
		}
		break;
	}
	case 6:
		ProtectedFunctions.runProtected("PROTECTED_FUNCTION_QUIT_APP",
				new TaskRunnable(5, this));
		break;
	case 0:
		AppState.logger.logTagged(2, MainView.class, "onRequestClose terminateServer server_is_not_responding");
		Util.showConfirmDialog(App.appContext.getString(R.string.message),App.appContext.getString(R.string.server_is_not_responding),false,
				new TaskRunnable(2, this), null);
		break;
	// Any code other than 0-6 takes the "stopped successfully" path, whose OK runs TaskRunnable 6.
	default:
		AppState.logger.logTagged(2, MainView.class, "onRequestClose terminateServer success");
		Util.showConfirmDialog(App.appContext.getString(R.string.message),App.appContext.getString(R.string.server_stopped_successfully_press_ok_to_back_to_start_up_screen),false,
				new TaskRunnable(6, this), null);
		break;
	}
	
	}; }
