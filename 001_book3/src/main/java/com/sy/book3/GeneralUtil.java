/*
 * Shared helpers for themed colours and drawables, connectivity checks, alert dialogs and book
 * expiry. The app theme number in SyApplication's settings is mapped to header and body colour
 * resources, and the dialog and progress drawables are built from the header colour. Expiry is
 * worked out from a book's yyyyMMdd expiredate against the device clock.
 */
package com.sy.book3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;

import com.syrevan.epub.BookInformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GeneralUtil {
	// header and body of the app themes 1..15 (SySetting.apptheme); any other value is theme 1
	static final int[] headerThemes = { R.color.header_theme1, R.color.header_theme2, R.color.header_theme3, R.color.header_theme4,
			R.color.header_theme5, R.color.header_theme6, R.color.header_theme7, R.color.header_theme8, R.color.header_theme9,
			R.color.header_theme10, R.color.header_theme11, R.color.header_theme12, R.color.header_theme13, R.color.header_theme14,
			R.color.header_theme15 };
	/**
	 * Kept the same length and order as headerThemes, because both arrays are indexed by
	 * themeIndex.
	 */
	static final int[] bodyThemes = { R.color.body_theme1, R.color.body_theme2, R.color.body_theme3, R.color.body_theme4,
			R.color.body_theme5, R.color.body_theme6, R.color.body_theme7, R.color.body_theme8, R.color.body_theme9,
			R.color.body_theme10, R.color.body_theme11, R.color.body_theme12, R.color.body_theme13, R.color.body_theme14,
			R.color.body_theme15 };

	static int getAppTheme(Context context) {
		return ((SyApplication) context.getApplicationContext()).setting.apptheme;
	}

	/**
	 * Maps themes 1..15 to indexes 0..14 and anything else to 0; for example, 3 gives 2, and 0 or
	 * 16 give 0.
	 */
	static int themeIndex(int appTheme) {
		return (appTheme >= 1 && appTheme <= headerThemes.length) ? appTheme - 1 : 0;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getHeaderTheme(int appTheme) {
		return headerThemes[themeIndex(appTheme)];
	}

	public static int getHeaderTheme(Context context) {
		return getHeaderTheme(getAppTheme(context));
	}

	public static int getBodyTheme(int appTheme, Context context) {
		return bodyThemes[themeIndex(appTheme)];
	}

	public static int getBodyTheme(Context context) {
		return getBodyTheme(getAppTheme(context), context);
	}

	public static int getNavigationBackgroundColor(Context context) {
		// Resolves the header colour resource to an actual colour, which the dialog border and the
		// progress fill both use.
		return context.getResources().getColor(getHeaderTheme(context));
	}

	public static String getAppThemeString(Context context, int appTheme) {
		return context.getResources().getString(R.string.appthemename, appTheme);
	}

	public static Drawable getDialogDrawable(Context context) {
		GradientDrawable box = new GradientDrawable();
		box.setColor(Color.WHITE);
		box.setStroke(SyUtility.getPX(context, 1), getNavigationBackgroundColor(context));
		// A white box with a 1-unit border in the header colour and corners rounded by 8 units,
		// both converted to pixels.
		box.setCornerRadius(SyUtility.getPX(context, 8));
		return box;
	}

	public static Drawable getProgressDrawable(Context context) {
		LayerDrawable progress = new LayerDrawable(new Drawable[] { new ColorDrawable(0xFFDDDDDD),
				new ClipDrawable(new ColorDrawable(getNavigationBackgroundColor(context)), Gravity.LEFT, ClipDrawable.HORIZONTAL) });
		// These ids let a ProgressBar find its track and fill layers; the fill is clipped from the
		// left in proportion to the level.
		progress.setId(0, android.R.id.background);
		progress.setId(1, android.R.id.progress);
		return progress;
	}

	public static Typeface getFontType(Context context) {
		return Typeface.SANS_SERIF;
	}

	public static void showAlert(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static boolean checkInternetConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline; an active one that is not
		// connected does too.
		return info != null && info.isConnected();
	}

	/**
	 * BookInformation.expiredate is written yyyyMMdd (e.g. "20251231"), by the server list, the
	 * web link and everything else; the book may be read through the whole of that day.
	 */
	public static final String EXPIRE_DATE_FORMAT = "yyyyMMdd";

	public static boolean hasExpireDate(BookInformation book) {
		return book != null && book.expiredate != null && !book.expiredate.trim().isEmpty();
	}

	/**
	 * A missing book counts as expired (it may have been removed for that reason); an expiry date
	 * that can't be read counts as past.
	 */
	public static boolean isExpired(BookInformation book) {
		if (book == null) return true;
		return isExpired(book, 0L);
	}

	/**
	 * True once more than days have gone by after the expiry day; false for a book without one.
	 */
	public static boolean isExpired(BookInformation book, long days) {
		if (!hasExpireDate(book)) return false;
		try {
			SimpleDateFormat format = new SimpleDateFormat(EXPIRE_DATE_FORMAT, Locale.US);
			format.setLenient(false);
			// Non-lenient parsing turns an impossible date such as month 13 into a ParseException,
			// which makes the book count as expired; the result is midnight at the start of the
			// expiry day in the device's time zone.
			long lastDay = format.parse(book.expiredate.trim()).getTime();
			// days + 1 whole days after that midnight: with days 0 the book expires at the
			// midnight ending its expiry day, and with days 2 it expires three days after that day
			// began.
			return System.currentTimeMillis() >= lastDay + (days + 1) * 24L * 60 * 60 * 1000;
		} catch (ParseException e) {
			return true;
		}
	}
}
