package com.syrevan.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the OpenGL curl page renderer (not rebuilt): it keeps the texture and colour given
 * for each side of one page (1 = front, 2 = back) and draws a side flat on a Canvas.
 */
public class CurlRenderer {
	private final Bitmap[] textures = new Bitmap[3];
	private final int[] colors = new int[3];

	public void setTexture(Bitmap bitmap, int side) {
		textures[side] = bitmap;
	}

	public void setColor(int color, int side) {
		colors[side] = color;
	}

	void reset() {
		textures[1] = textures[2] = null;
		colors[1] = colors[2] = 0;
	}

	void draw(Canvas canvas, Rect dst, int side) {
		Paint paint = new Paint();
		Bitmap texture = textures[side];
		if (texture != null && !texture.isRecycled()) {
			canvas.drawBitmap(texture, null, dst, paint);
			// a colour given with a texture only tints it
			if (colors[side] != 0) {
				paint.setColor(colors[side]);
				paint.setAlpha(0x30);
				canvas.drawRect(dst, paint);
			}
		} else {
			paint.setColor(colors[side]);
			canvas.drawRect(dst, paint);
		}
	}
}
