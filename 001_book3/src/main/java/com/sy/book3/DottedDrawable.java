/*
 * Draws a horizontal row of dots across its bounds. Dots up to a percentage cutoff use the active
 * color and the rest use the inactive color. A level change only triggers a redraw.
 */
package com.sy.book3;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class DottedDrawable extends Drawable {
     private Paint mPaint = new Paint();

	 int color;
	 int inactiveColor;
	 /**
	  * This is the cutoff on a 0 to 100 scale. The one-color constructor sets 100, so every dot is
	  * drawn as active.
	  */
	 int value;

     
     public DottedDrawable(int color) {
    	 mPaint.setStrokeWidth(3);
    	 this.color=color;
    	 this.inactiveColor=color;
    	 value=100;
     }
     
     
     public DottedDrawable(int color, int inactivecolor, int max) {
    	 mPaint.setStrokeWidth(3);
    	 this.color=color;
    	 this.inactiveColor=inactivecolor;
    	 this.value=max;
     }

     
     @Override
     protected boolean onLevelChange(int level) {
           invalidateSelf();
           return true;
     }
     
     @Override
     public void draw(Canvas canvas) {
           int level = getLevel();
           Rect bounds = getBounds();
           int w = bounds.width();
           int h = bounds.height();
           // The vertical center is offset by half the stroke width.
           float middle = (h - mPaint.getStrokeWidth()) / 2;

           mPaint.setStyle(Paint.Style.FILL);
           float start=10;
           // Dots start 10 px in and repeat every 30 px while still inside the width. With width
           // 100 and value 50, dots fall at 10, 40 and 70. Their ratios are 0, 33.3 and 66.7, so
           // the last dot is inactive.
           for(int x=(int) start;x<bounds.width();x+=30){
        	   // dots up to the value percentage use the active color
        	   if((( (float)( x - start ) / (bounds.width()-start ) ) * 100 <= value )){
	        	   mPaint.setColor(color);
	        	   // Active dots get radius 6 only when the two colors differ. A single-color
	        	   // drawable draws every dot at radius 4.
	        	   if(color!=inactiveColor){
	        		   canvas.drawCircle(x,middle , 6, mPaint);
	        	   }else{
	        		   canvas.drawCircle(x,middle , 4, mPaint);
	        	   }
        	   }else{
        		   mPaint.setColor(inactiveColor);
        		   canvas.drawCircle(x, middle, 4, mPaint);
        	   }
           }
     }
     
     @Override
     public void setAlpha(int alpha) {
     }
     
     @Override
     public void setColorFilter(ColorFilter cf) {
     }
     
     @Override
     public int getOpacity() {
           return PixelFormat.TRANSLUCENT;
     }
}
