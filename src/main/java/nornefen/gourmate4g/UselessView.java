package nornefen.gourmate4g;

import android.content.Context;
import android.view.View;

/**
 * This View subclass exists only to reach View's protected EMPTY_STATE_SET from static code.
 */
public class UselessView extends View {

    public UselessView(Context context)
	{
        super(context);
    }
	
	// Exposes the protected empty state set of View
	public static int[] getEmptyStateSet()
	{
		return EMPTY_STATE_SET;
	}

}
