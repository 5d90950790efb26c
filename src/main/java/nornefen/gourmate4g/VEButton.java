/*
 * A VELabel that is not focusable and whose setLineSpacing override ignores the requested height,
 * so every call, the constructor's included, sets the same spacing.
 */
package nornefen.gourmate4g;

import android.content.Context;

//*****************************************************************************
/**
 * Button. Line Spacing is always 17.
 */
//*****************************************************************************

public class VEButton extends VELabel
{

	public VEButton(Context c) 
	{
		super(c);
		this.setFocusable(false); // Disable default selection
		setLineSpacing(17);
	}


	@Override
	public final boolean setLineSpacing(int height)
	{
		return super.setLineSpacing(17);
	}

}
