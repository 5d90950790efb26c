/*
 * Static helpers for the app: preferences in the default SharedPreferences store, logging through
 * AppState.logger, dialogs and toasts on App.currentActivity, hex, MD5 and ARGB-colour
 * conversions, package lookups, recursive file deletion and a blocking HTTP GET. A static
 * initializer builds one Paint and a Canvas that draws into a 10x10 ARGB bitmap, and exposes them
 * as public fields.
 */
package app.core;

import static nornefen.gourmate4g.App.appContext;
import static app.core.AppState.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import androidx.preference.PreferenceManager;

public abstract class Util {
	static {
		new HashMap<Character, Integer>();
	}

	public static final Paint paint;
	public static final Bitmap bitmap;
	public static final Canvas canvas;

	static {
		paint = new Paint();
		paint.setTextSize(10);
		paint.setTextAlign(Paint.Align.LEFT);
		// CandidateKeyboard looks for pixels of exactly the drawn colour; antialiased glyph edges
		// (Paint's default on newer Android) never hit it.
		paint.setAntiAlias(false);
		// The canvas writes into this bitmap, so whatever is drawn with paint can be read back
		// from bitmap's pixels.
		bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	public static String capitalize(String string)
	{
		// Null and empty input both give an empty string. Otherwise only the first character
		// changes, e.g. "abc" becomes "Abc" and "ABC" is returned as is.
		if (null == string || 0 == string.length())
			return "";
		final char c = string.charAt(0);
		if (Character.isUpperCase(c)) {
			return string;
		} else {
			return Character.toUpperCase(c) + string.substring(1);
		}
	}

	public static void log(Object... a)
	{
		// Until AppState.logger is set, log messages are dropped.
		if (null != logger) {
			logger.logInfo(null, a);
		}
	}

	/**
	 * Decrypts a fixed hex ciphertext with AES, using a key made from the bytes of a fixed
	 * 16-character string, and decodes the plaintext with the platform default charset. Crypto
	 * exceptions pass to the caller.
	 */
	public static String decryptSecret() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		final byte[] enc = hexToBytes("14AEA6319A05C46205CAC63B5D1EE5EA1696DB0F3F4FB15D467B0BB5749715104E9859F3F0ADC97DC359A33D5FC8EB2E2F2FA26A160C704191C89B3DFB4BD15D");
		final byte[] aes = "YOUR_AES_KEY_16B".getBytes();
		final byte[] dec = SecurityUtil.decryptAes(enc, new SecretKeySpec(aes, "AES"));
		return new String(dec);
	}

	public static void deleteRecursive(File fileOrDirectory)
	{
		// Children go first because a directory must be empty before File.delete can remove it. A
		// null listFiles result skips straight to deleting this entry.
		if (fileOrDirectory.isDirectory()) {
			if (null != fileOrDirectory.listFiles()) {
				for (File child : fileOrDirectory.listFiles())
				{
					deleteRecursive(child);
				}
			}
		}
		fileOrDirectory.delete();
	}

	public static Date getBuildDate()
	{
		// The build date is taken as the last-modified time of the installed package file. A
		// failed lookup is logged and gives null.
		final PackageManager manager = appContext.getPackageManager();
		Date buildDate;
		try {
			final ApplicationInfo appInfo = manager.getApplicationInfo(appContext.getPackageName(), 0);
			final String appFile = appInfo.sourceDir;
			buildDate = new Date(new File(appFile).lastModified());
		} catch (PackageManager.NameNotFoundException e) {
			buildDate = null;
			logger.logError(e);
		}
		return buildDate;
	}

	public static String md5(String string)
	{
		MessageDigest digest = null;
		try {

			digest = MessageDigest.getInstance("MD5");

			digest.reset();
			digest.update(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			log("NoSuchAlgorithmException caught!");
			logger.logError(e);
		} catch (UnsupportedEncodingException e) {
			logger.logError(e);
		}

		final byte messageDigest[] = digest.digest();

		final StringBuffer hexStr = new StringBuffer();

		for (int i = 0; i < messageDigest.length; i++) {
			// Each digest byte becomes two lower-case hex digits, with a leading zero where needed
			// (e.g. 0x0a gives "0a"), so the full string has 32 characters.
			if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
				hexStr.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
			} else {
				hexStr.append(Integer.toHexString(0xFF & messageDigest[i]));
			}

		}

		// Keeps characters 8 to 23, that is digest bytes 4 to 11, upper-cased into 16 hex
		// characters.
		return hexStr.substring(8, 24).toString().toUpperCase();
	}

	public static String getStringPref(String key, String defValue)
	{
		// Reads the same default store that setStringPref writes to, and returns defValue when the
		// key is absent.
		return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, defValue);
	}

	public static boolean getBooleanPref(String key, boolean defValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, defValue);
	}

	public static String getStringResource(Context context, String name)
	{
		final String PACKAGE_NAME = context.getPackageName();
		final int imgId = context.getResources().getIdentifier(name, "string", PACKAGE_NAME);

		if (0 == imgId) {
			// When there is no string resource of that name, the name itself comes back, so a
			// plain label passes through unchanged.
			return name;
		}

		return context.getString(imgId);
	}

	public static String getAppVersion()
	{
		try {
			final PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.logError(e);
		}
		return "";
	}

	/**
	 * Expects an even count of hex digits. Each pair becomes one byte, high digit first, e.g. "1f"
	 * gives (1 << 4) + 15 = 31.
	 */
	public static byte[] hexToBytes(String digest)
	{
		final int len = digest.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(digest.charAt(i), 16) << 4) + Character.digit(digest.charAt(i + 1), 16));
		}
		return data;
	}

	public static void setStringPref(String key, String value)
	{
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(key, value).apply();
	}

	public static void showConfirmDialog(String windowTitle, String msg, boolean leftBtnVisible, Runnable right_action, TaskRunnable left_action)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(App.currentActivity);
		builder.setTitle(windowTitle);
		builder.setMessage(msg);
		// The neutral button is always shown, with right_action. The negative Cancel button
		// appears only when leftBtnVisible is true and wraps left_action.
		builder.setNeutralButton(App.currentActivity.getString(R.string.ok), new DialogClickListener(right_action, 0));

		if (leftBtnVisible) {
			builder.setNegativeButton(R.string.cancel, new DialogClickListener(left_action, 1));
		}

		builder.show();
	}

	public static void showWarningDialog(final String prefKey, String msg)
	{
		final SharedPreferences ignoreList = App.currentActivity.getSharedPreferences("ignore", 0);
		final SharedPreferences.Editor editor = ignoreList.edit();
		// A one-element list is passed to both listeners as a shared, mutable holder of the
		// checkbox state. It starts unchecked, matching the null checked-items array below.
		final ArrayList<Boolean> checked = new ArrayList<Boolean>();
		checked.add(0, false);

		final AlertDialog.Builder builder = new AlertDialog.Builder(App.currentActivity);
		final String[] item = {App.currentActivity.getString(R.string.do_not_show_this_warning_again)};

		builder.setTitle(msg);
		builder.setMultiChoiceItems(item, null, new MultiChoiceListener(checked)).setNeutralButton(R.string.ok, new PreferenceClickListener(checked, editor, prefKey));
		builder.show();
	}

	/**
	 * show toast
	 *
	 * @param resource [string resource]
	 */
	public static void showToast(int resource)
	{
		Toast.makeText(App.currentActivity, resource, Toast.LENGTH_LONG).show();
	}

	/**
	 * @param color ARGB
	 * @return null in case of error
	 */
	public static Integer parseColor(String color)
	{
		if (null == color) {
			return null;
		}
		color = color.trim();

		if (color.isEmpty()) {
			return null;
		}

		// Every '#' is removed, not only a leading one. Six digits get an opaque "ff" alpha, e.g.
		// "#00FF00" becomes ff00FF00, which is -16711936 as an int. Any other length, such as
		// "#fff", gives null.
		color = color.replace("#", "");

		if (color.length() == 6) {
			color = "ff" + color;
		}

		if (color.length() != 8) {
			return null;
		}

		// Parsed as a long because values from 80000000 up exceed Integer.MAX_VALUE. intValue
		// keeps the low 32 bits, so "80ff0000" yields a negative int. Non-hex text gives null.
		final Long c;
		try {
			c = Long.parseLong(color, 16);
		} catch (NumberFormatException e) {
			return null;
		}

		return c.intValue();
	}

	public static String httpGet(String url) throws IOException
	{
		final URL urlObj = new URL(url);
		final HttpURLConnection httpConn = (HttpURLConnection) urlObj.openConnection();
		// Asks for a compressed body. The Content-Encoding header below decides whether the stream
		// is unwrapped with gzip or inflate; any other encoding is read as sent.
		httpConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
		//set time out
		final int timeoutConnection = 2000;
		final int timeoutSocket = 1000;
		httpConn.setConnectTimeout(timeoutConnection);
		// Connection setup may take up to 2 seconds and each blocking read up to 1 second.
		// Exceeding either throws to the caller.
		httpConn.setReadTimeout(timeoutSocket);

		httpConn.setRequestMethod("GET");
		httpConn.setDoOutput(false);

		// get Stream from connected
		InputStream in = httpConn.getInputStream();

		final String ce = httpConn.getHeaderField("Content-Encoding");
		if (null != ce) {
			if (ce.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			} else if (ce.equalsIgnoreCase("deflate")) {
				in = new InflaterInputStream(in);
			}
		}

		// getContentLength returns -1 when the length is unknown, so only a positive value sizes
		// the buffer; the full body is read either way.
		final int len = httpConn.getContentLength();
		final BufferedInputStream bis;

		if (len > 0) {
			bis = new BufferedInputStream(in, len);
		} else {
			bis = new BufferedInputStream(in);
		}

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] b = new byte[1024];
		int readByteNum = -1;
		while ((readByteNum = bis.read(b)) != -1) {
			bos.write(b, 0, readByteNum);
		}
		b = bos.toByteArray();
		// The body is always decoded as UTF-8, whatever charset the server names.
		final String ret = new String(b, "UTF-8");
		try {
			bis.close();
		} catch (IOException e) {
		}
		return ret;
	}
}
