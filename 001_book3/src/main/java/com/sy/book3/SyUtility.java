package com.sy.book3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SyUtility {
	// dp to pixels of this device
	public static int getPX(Context context, int dp) {
		// Rounded, not truncated: 22 dp at density 1.5 gives 33 px, and 10 dp at 1.75 gives 17.5,
		// rounded to 18.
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
		// The parameters are LinearLayout's, matching the LinearLayouts the header bars put these
		// buttons in.
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// A null listener leaves the button without a click handler until a caller sets one.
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
		// setTextSize with no unit takes sp.
		label.setTextSize(size);
		label.setTextColor(color);
		if (shadowed) label.setShadowLayer(3, 1, 1, Color.BLACK);
		return label;
	}

	/**
	 * "/a/books/sb0000042.epub" gives "/a/books/sb0000042"; a name without an extension is kept.
	 */
	public static String removeExtention(String path) {
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "/a.b/c" is kept whole. A name
		// starting with a dot loses all of itself: "/a/.x" gives "/a/".
		if (dot <= path.lastIndexOf('/')) return path;
		return path.substring(0, dot);
	}

	/**
	 * Moves a file, copying it when from and to lie on different volumes (the public Download
	 * folder and the app's own). An existing file at to is replaced.
	 */
	public static boolean moveFile(String from, String to) {
		try {
			// An IOException is logged and reported as false. Other exceptions, such as the
			// NullPointerException from a null path, are not caught.
			Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
