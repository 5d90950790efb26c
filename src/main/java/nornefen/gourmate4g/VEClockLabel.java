package nornefen.gourmate4g;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.AppState;
import app.core.ClockTicker;

/**
 * Shows the current time in the format given as its text and is refreshed by the ACTION_TIME_TICK
 * receiver.
 */
public class VEClockLabel extends VELabel
{

    public String timeFormat = "";


    public VEClockLabel(Context c)
	{
        super(c);
    }


    @Override
    public final boolean setText2(String format)
	{
		// Repeating the current format is a no-op. The format must not be null.
		if (timeFormat.contentEquals(format))
			return false;

        timeFormat = format;

		ClockTicker nr = AppState.clockTicker;

        DateFormat timeFormatter;
        try
		{
            timeFormatter = new SimpleDateFormat(format, Locale.getDefault());
        }
		catch (IllegalArgumentException iae)
		{
            // An invalid pattern is quoted so it displays literally, its quotes doubled. For
            // example, "qq" becomes "'qq'" and shows qq.
            timeFormatter = new SimpleDateFormat("'" + format.replace("'", "''") + "'", Locale.getDefault());
            AppState.logger.logException(2, iae);
        }
        this.setText(timeFormatter.format(new Date()));

        // Register it immediately to refresh date/time
		// The entry is keyed by this label, so a new format replaces the previous formatter.
		nr.cache.put(this, timeFormatter);
		// The receiver is registered once for all clock labels. ACTION_TIME_TICK fires every
		// minute and is only delivered to runtime-registered receivers.
		if (!nr.loading)
        {
            try
			{
                App.currentActivity.registerReceiver(nr.handler,
				new IntentFilter(Intent.ACTION_TIME_TICK));
            }
			catch (IllegalArgumentException e)
			{
                AppState.logger.logException(3, e);
            }
            // The flag is set even after a failed registration, so registration is not attempted
            // again.
            nr.loading = true;
        }

		return true;
    }

}
