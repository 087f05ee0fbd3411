package com.sy.book3;

import com.syrevan.epub.BookInformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GeneralUtil {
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
			long lastDay = format.parse(book.expiredate.trim()).getTime();
			return System.currentTimeMillis() >= lastDay + (days + 1) * 24L * 60 * 60 * 1000;
		} catch (ParseException e) {
			return true;
		}
	}
}
