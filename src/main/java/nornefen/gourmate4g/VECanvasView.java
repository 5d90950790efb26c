/*
 * A drawing surface backed by an off-screen ARGB bitmap that canvas draws into and onDraw copies
 * to the screen. setText2 paints a base64 image data URI onto the bitmap, or clears it for null or
 * empty text. getLabel returns the drawing as a PNG data URI shrunk toward the widget node's dip
 * size, or "" while blank. Clearing sets the blank flag and a loaded picture resets it. Most other
 * ViewSettings methods return false as unsupported; setMaxLines2 sets the stroke color.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import app.core.AppState;
import app.core.Util;
import app.core.ViewSettings;
import app.core.WidgetNode;

public class VECanvasView
extends AbsoluteLayout
implements ViewSettings
{

	public Bitmap bitmap;
	public Canvas canvas;
	/**
	 * True while nothing is drawn; getLabel returns "" then, and clearing an already blank canvas
	 * reports no change.
	 */
	public boolean blank;
	public final Paint strokePaint;
	public final Path strokePath;
	public float touchX, touchY;


	public VECanvasView(Context c)
	{
		super(c);
		setFocusable(false);
		setBackgroundColor(Color.TRANSPARENT);

		strokePath = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(false);
		strokePaint.setDither(false);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		// Starts at full screen size, 4 bytes per pixel, so 1080 by 1920 takes about 8.3 MB.
		bitmap = Bitmap.createBitmap(
			AppState.screenSize.screenWidth,
			AppState.screenSize.screenHeight,
			Bitmap.Config.ARGB_8888);

		canvas = new Canvas(bitmap);
		blank = true;
	}


	@Override
	public final void onSizeChanged(int w, int h, int oldW, int oldH)
	{
		// Crop the current drawing to the new size
		super.onSizeChanged(w, h, oldW, oldH);
		// The new bitmap has the view's size and keeps the top-left region of the current one, so
		// a larger view gets room to draw. w and h must be positive, or createBitmap throws.
		Bitmap cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The old bitmap is copied before the fields are swapped, so the drawing survives the
		// resize.
		new Canvas(cropped).drawBitmap(bitmap, 0, 0, null);
		bitmap = cropped;
		canvas = new Canvas(bitmap);

		// The width shrinks by the short-to-long side ratio: an 800 by 400 view halves the scaled
		// width of 5, which is then floored at 1 and truncated to whole pixels.
		double strokeWidth = AppState.screenSize.scaleToMin(5);
		if (w > h)
			strokeWidth *= (double)h / (double)w;
		else
			strokeWidth *= (double)w / (double)h;
		strokeWidth = Math.max(strokeWidth, 1.0d);
		
		strokePaint.setStrokeWidth((int)strokeWidth);
	}


	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, strokePaint);
	}


	@Override
	public final void reset()
	{
	}


	@Override
	public final boolean removeChildView(View v)
	{
		// Do nothing, it does not support any inner Views
		return false;
	}


	@Override
	public final boolean setPadding2(int top, int right, int bottom, int left)
	{
		// Do nothing.
		return false;
	}


	@Override
	public final boolean setContentHeight(int g)
	{
		// Do nothing.
		return false;
	}


	@Override
	public final String getLabel()
	{
		if (blank)
			return "";
		
		// This function will return encoded image string
		WidgetNode wn = (WidgetNode)this.getTag();

		// The larger ratio wins, capped at 1. A 1000 by 500 bitmap for a 400 by 300 dip node gives
		// ratios 0.4 and 0.6, so the PNG is 600 by 300.
		double scaleToCoord = Math.max(
			(double)wn.dipWidth / (double)bitmap.getWidth(),
			(double)wn.dipHeight / (double)bitmap.getHeight());

		if (scaleToCoord > 1.0)
			scaleToCoord = 1.0;


		// Scale width and height by the same factor, never enlarging the drawing
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
			(int)((double)bitmap.getWidth() * scaleToCoord),
			(int)((double)bitmap.getHeight() * scaleToCoord),
			false);
		
		String encoded;
		if (scaledBitmap == null)
			encoded = null;
		else
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality argument; NO_WRAP keeps the base64 on one
			// line.
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			encoded = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
		}
		String res = "data:image/png;base64," + encoded;
		Util.log(res);
		return res;
	}


	private void clearCanvas()
	{
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		blank = true;
		invalidate();
	}


	@Override
	public final boolean setTextSize2(int s)
	{
		// Not support
		return false;
	}
    
    
	@Override
	public final boolean addChildView(View v, int e)
	{
		// Not support
		return false;
	}


	@Override
	public final boolean setInputTypeFlags(int flags)
	{
		// Not support
		return false;
	}


	@Override
	public final boolean setPasswordMethod(
		PasswordTransformationMethod method
	)
	{
		// Not support
		return false;
	}
	
	
	@Override
	public final boolean setText2(String s)
	{
		// Null or empty text clears the drawing; false means the canvas was already blank and
		// nothing changed.
		if (s == null || s.isEmpty())
		{
			if (blank)
				return false;
		
			clearCanvas();
			return true;
		}
		
		// A picture data "data:image/jpeg;base64" in BASE64
		String pattern = "^data:image/[^;]*;base64,?";
        if(!s.startsWith("data:image"))
            return false;
		
		String base64Str = s.replaceFirst(pattern, "");
		
		byte[] data = Base64.decode(base64Str, Base64.DEFAULT);
		// decodeByteArray returns null for data it cannot decode, leaving the drawing and blank
		// untouched and the result false.
		Bitmap pic = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		boolean changed = false;
		
		if(pic != null)
		{
            // Drawn unscaled at the top-left over the current drawing, which is not cleared first.
            canvas.drawBitmap(pic, 0, 0, null);
			changed = true;
			blank = false;
			this.invalidate();
		}
		
		return changed;
	}


	@Override
	public final boolean setHint2(String s)
	{
		// Not support
		return false;
	}


	@Override
	public final boolean setMaxLines2(int maxLines)
	{
		// The int is used as an ARGB stroke color; the result is true only when it differs from
		// the current color.
		if (strokePaint.getColor() != maxLines)
		{
			strokePaint.setColor(maxLines);
			return true;
		}
		return false;
	}


	@Override
	public final boolean setContentWidth(int width)
	{
		// Not support
		return false;
	}


	@Override
	public final boolean setScaleType(ImageView.ScaleType type)
	{
		// Not support
		return false;
	}


	@Override
	public final boolean setLineSpacing(int height)
	{
		// Not support
		return false;
	}


	@Override
	public final boolean setError(String s)
	{
		// Not support
		return false;
	}

}
