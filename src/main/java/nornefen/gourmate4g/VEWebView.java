/*
 * Hosts an EditableWebView that fills this AbsoluteLayout and configures it once in the
 * constructor. The setup may warn about the device's Chrome version, removes three JavaScript
 * interfaces, routes touches through a TouchDispatcher, applies WebSettings, and installs a
 * BrowserWebViewClient and a ProgressChromeClient. setHint2 fills width and height placeholders
 * from the WidgetNode tag and passes the text to AppState.executors as an AppTask. Drawing follows
 * the tagged-node check used by the other frames.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import nornefen.cloudpos.android_client.R;

import app.core.AppState;
import app.core.BrowserWebViewClient;
import app.core.ViewSettings;
import app.core.EditableWebView;
import app.core.ProgressChromeClient;
import app.core.TouchDispatcher;
import app.core.Util;
import app.core.WidgetNode;

public class VEWebView extends AbsoluteLayout implements ViewSettings {
	
	public EditableWebView webView = null;
	
	public VEWebView(Context c) {
		super(c);
		setFocusable(true);
		webView = new EditableWebView(App.currentActivity);
		SharedPreferences settings = App.currentActivity.getApplicationContext().getSharedPreferences("ignore", Context.MODE_PRIVATE);
		// The check is skipped once the private preferences file ignore holds true under
		// chrome_version; the same key is given to the warning dialog.
		boolean confirmed = settings.getBoolean("chrome_version", false);
		if (!confirmed){
			String agent = webView.getSettings().getUserAgentString();
			if (agent.matches("(.*)Chrome(.*)")){
				// The version is the text after Chrome/ up to the first space, and its part before
				// the first dot is read as an integer. A value of 42 or lower shows the warning,
				// and a part that is not a number only prints the exception.
				String data[] = agent.split("Chrome/");
				String version = data[1].split(" ")[0];
				if (!version.isEmpty()){
					try{
						String data1[] = version.split("\\.");
						int version1 = Integer.parseInt(data1[0]);	
						if (version1 <= 42){
							Util.showWarningDialog("chrome_version", App.currentActivity.getApplicationContext().getString(R.string.the_chrome_version_of_this_device_is_under_42));
						}
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
		}
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0));
		webView.setFocusable(true);
		webView.setOnTouchListener(new TouchDispatcher(0, this));
		addView(webView);
		
		// Below Jelly Bean the web view gets a black background with alpha 1, which is almost
		// fully transparent.
		if(Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN)webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings sets = webView.getSettings(); 
		sets.setAllowFileAccess(false);
		sets.setJavaScriptEnabled(true);
		sets.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Caching changes only when the DISABLE_BROWSER_CACHING preference is true; otherwise the
		// WebView's default cache mode stays.
		boolean disableCache = Util.getBooleanPref("DISABLE_BROWSER_CACHING", false);
		if (disableCache) sets.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		sets.setSupportZoom( true);
		sets.setBuiltInZoomControls( true);
		sets.setPluginState( WebSettings.PluginState.ON);
		sets.setSavePassword( false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setWebViewClient(new BrowserWebViewClient());
		
		webView.setWebChromeClient(new ProgressChromeClient());
	} 
	
	@Override
	public final void draw(Canvas canvas) {
		WidgetNode node = (WidgetNode)getTag();
		if (node == null) return;
		else if(!node.isShownInTree())return;
		node.drawClipShadow(canvas);	
		super.draw(canvas);
		node.drawBorder(canvas);
	}
	
	@Override
	public final  boolean setPadding2(int top, int right, int bottom, int left) {
		if (	top == getPaddingTop() &&
				bottom == getPaddingBottom() &&
				right == getPaddingRight() &&
				left == getPaddingLeft()
				) return false;
		else {
			setPadding(left, top, right, bottom);
			return true;
		}
	}
	@Override
	public final  boolean setHint2(final String value) {
		// Expects a WidgetNode tag, unlike draw, which tolerates none. With a node 300 wide and
		// 200 high, w=<width />;h=<height /> becomes w=300;h=200.
		int h = ((WidgetNode)getTag()).height;
		final String text = value.replace("<width />", ""+ ((WidgetNode)getTag()).width).replace("<height />", "" + h );
		// The text is handed to AppState.executors as an AppTask built with this view and 14, so
		// the work runs there and not in this call, and true is returned whether or not the text
		// changed.
		AppState.executors.execute(
			new app.core.AppTask(
				this, 
				14, 
				text)
		);
		return true;
	}
	
	@Override
	public final String getLabel() {
		return "";
	}
	

	@Override
	public final boolean removeChildView(View w) {
		return false;
	}

	@Override
	public final  boolean setContentHeight(int height) {
		return false;
	}
	
	@Override
	public final  void reset() {
	}
	@Override
	public final boolean addChildView(View w, int p) {
		return false;
	}
	
	@Override
	public final boolean setMaxLines2(int maxlines) {
		return false;
	}
	@Override
	public final boolean setInputTypeFlags(int flags) {
		return false;
	}
	@Override
	public final boolean setText2(String text) {
		return false;
	}
	@Override
	public final boolean setError(String error) {
		return false;
	}
	@Override
	public final boolean setTextSize2(int size) {
		return false;
	}
	@Override
	public final boolean setContentWidth(int width) {
		return false;
	}
	@Override
	public final boolean setLineSpacing(int padding) {
		return false;
	}
	@Override
	public final boolean setPasswordMethod(PasswordTransformationMethod tm) {
		return false;
	}
	@Override
	public final boolean setScaleType(ImageView.ScaleType st) {
		return false;
	}
}
