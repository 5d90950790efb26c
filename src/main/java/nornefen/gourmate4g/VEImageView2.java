/*
 * Shows one bitmap inside an AbsoluteLayout. showBitmap places and sizes a TaggedImageView to a
 * rectangle, and an empty AbsoluteLayout that fills the frame is stacked above it. setHint2 keeps
 * a text value and clears the image when that value becomes empty, while setScaleType only records
 * a value for getScaleType. Drawing uses the same WidgetNode tag check as the other frames, and
 * setters that do not apply return false.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import app.core.ViewSettings;
import app.core.TaggedImageView;
import app.core.WidgetNode;

public class VEImageView2 extends AbsoluteLayout implements ViewSettings {

        /**
         * Holds the last value accepted by setHint2; each new value is compared with it so that
         * repeated calls are ignored.
         */
        public String text = ""; 
        public boolean empty = true;
        public TaggedImageView imageView = null;
        /**
         * Starts as FIT_START from the constructor; setScaleType writes only this field and
         * getScaleType reads it.
         */
        public ImageView.ScaleType scaleType;
       
        public VEImageView2(Context c) {
                super(c);
                setFocusable(false);
                imageView = new TaggedImageView(this, App.currentActivity);
                // FIT_XY stretches the drawable over the whole image view, so the rectangle given
                // to showBitmap decides the shown size and proportions.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Sets a 1 by 1 placeholder at the origin until showBitmap supplies the real
                // rectangle.
                imageView.setLayoutParams(new LayoutParams(1,1,0,0));
                addView(imageView);
                // This full-size layout is added after the image view, so it comes later in
                // drawing order and covers the image.
                View v = new AbsoluteLayout(App.currentActivity);
                v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0));
                addView(v);
                scaleType = ImageView.ScaleType.FIT_START;
        }
       
        /**
         * Turns the rectangle into absolute layout params: Rect(10, 20, 110, 70) gives width 100
         * and height 50 at x 10, y 20. Existing params are changed in place, and passing them back
         * through setLayoutParams is what requests a new layout.
         */
        private void setImageViewSize(Rect r)  {
                LayoutParams params = (LayoutParams) imageView.getLayoutParams();
                if (params != null) {
                        params.width = r.width();
                        params.height = r.height();
                        params.y = r.top;
                        params.x = r.left;
                } else 
                params = new LayoutParams(r.width(), r.height(), r.left, r.top);
                           
                imageView.setLayoutParams(params);
        }
       
        public final void showBitmap(Bitmap b, Rect r) {
        	BitmapDrawable d = new BitmapDrawable(getResources(), b);
                setImageViewSize(r);
                imageView.setImageDrawable(d);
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
        public final boolean setPadding2(int top, int right, int bottom, int left) {
                if (        top == getPaddingTop() &&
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
        public final void onDraw(Canvas canvas) {
                super.onDraw(canvas);      
        }
       
        @Override
        public final boolean setHint2(String hint) {
                // An unchanged value returns false with no work, and a null hint throws here
                // because contentEquals is called on it.
                if (hint.contentEquals(text)) return false;
                text = hint;
                if(hint.isEmpty()) {
                        empty = true;
                        // An empty value removes whatever bitmap the image view shows.
                        imageView.setImageBitmap(null);
                } else {
                        empty = false;
                        // A non-empty value redraws the image only once the frame has been
                        // measured with a nonzero size.
                        if (getMeasuredHeight()>0 && getMeasuredWidth() > 0)
                                        imageView.invalidate();
                }
                return true;
        }
        
        public ImageView.ScaleType getScaleType() {
                return scaleType;
        }
        
        public ImageView getImageView() {
                return imageView;
        }

		@Override
		public final boolean setScaleType(ImageView.ScaleType st) {
			if (scaleType == st) return false;
			scaleType = st;
			return true;
		}
        
        @Override
        public final  boolean setContentHeight(int height) {
                return false;
        }
        @Override
        public final boolean setText2(String text) {
                return false;
        }
        @Override
        public final boolean setTextSize2(int size) {
                return false;
        }
        @Override
        public final String getLabel() {
                return "";
        }
        @Override
        public final boolean setMaxLines2(int maxlines) {
                return false;
        }
        @Override
        public final void reset() {
        }
        @Override
        public final boolean setInputTypeFlags(int flags) {
                return false;
        }
        @Override
        public final boolean setError(String error) {
                return false;
        }
        @Override
        public final boolean setContentWidth(int width) {
                return false;
        }
		/**
		 * addChildView and removeChildView leave the children as the constructor built them and
		 * return false.
		 */
		@Override
		public final boolean addChildView(View w, int p) {
			return false;
		}
		@Override
		public final boolean setPasswordMethod(PasswordTransformationMethod tm) {
			return false;
		}
		
		@Override
		public final boolean setLineSpacing(int padding) {
			return false;
		}
		
		@Override
		public final boolean removeChildView(View w) {
			return false;
		}
}
