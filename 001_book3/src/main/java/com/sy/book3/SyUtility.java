package com.sy.book3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SyUtility {
	// dp to pixels of this device
	public static int getPX(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// an image button of the given size for the header bars
	public static ImageButton makeImageButton(Context context, int id, int resource, int width, int height, View.OnClickListener listener, Object tag) {
		ImageButton button = new ImageButton(context);
		button.setId(id);
		button.setImageResource(resource);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		button.setOnClickListener(listener);
		button.setTag(tag);
		return button;
	}

	// a label of the given size (sp) and colour, with a shadow when shadowed is set
	public static TextView makeLabel(Context context, int id, String text, int gravity, float size, int color, boolean shadowed) {
		TextView label = new TextView(context);
		label.setId(id);
		label.setText(text);
		label.setGravity(gravity);
		label.setTextSize(size);
		label.setTextColor(color);
		if (shadowed) label.setShadowLayer(3, 1, 1, Color.BLACK);
		return label;
	}
}
