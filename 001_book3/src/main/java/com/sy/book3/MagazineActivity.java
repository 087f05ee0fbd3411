package com.sy.book3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.syrevan.epub.CacheListener;
import com.syrevan.epub.FixedControl;
import com.syrevan.epub.Highlight;
import com.syrevan.epub.PageInformation;
import com.syrevan.epub.PageTransition;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The reader of fixed-layout books: BookViewActivity with a FixedControl, one or two pages at a
 * time as the book's spread and orientation say. A page is a chapter, and a fixed book's position
 * is its page over its page count.
 */
public class MagazineActivity extends BookViewActivity implements CacheListener {
	FixedControl fv;
	String note = "";
	boolean opened;

	@Override
	View makeControl(Intent intent) {
		// SPREAD and ORIENTATION default to 0 when the intent lacks them.
		fv = new FixedControl(this, intent.getIntExtra("SPREAD", 0), intent.getIntExtra("ORIENTATION", 0));
		fv.bookCode = bookCode;
		fv.setBaseDirectory(SySetting.getStorageDirectory() + "/books");
		fv.setBookName(sd.getFileNameByBookCode(bookCode));
		// The display and the page cache each get their own provider from makeProvider.
		fv.setContentProvider(makeProvider());
		fv.setContentProviderForCache(makeProvider());
		// transitionType indexes PageTransition's constants in declaration order. A value outside
		// them throws ArrayIndexOutOfBoundsException.
		fv.setPageTransition(PageTransition.values()[intent.getIntExtra("transitionType", 0)]);
		fv.changeBackgroundColor(themeColor(intent.getIntExtra("THEMEINDEX", 0)));
		fv.setPageMovedListener(this);
		fv.setHighlightListener(this);
		fv.setSelectionListener(this);
		fv.setCacheListener(this);
		return fv;
	}

	@Override
	public void onPageMoved(PageInformation pageInformation) {
		// Only the first report after opening restores the stored position. Later reports go
		// straight to the base class.
		if (!opened) {
			// the book is open: its page thumbnails are cached, and the stored position is shown
			opened = true;
			fv.startCaching();
			// position is a fraction of the page count: 0.5 of 20 pages gives page 10. 1.0 gives
			// 20, one past the last page, so the check below leaves the reader where it opened.
			int page = (int)Math.round(position * pageInformation.numberOfPagesInChapter);
			if (page >= 0 && page < pageInformation.numberOfPagesInChapter && page != pageInformation.pageIndex) {
				// Returning skips super for this report. With opened now set, every later report
				// reaches it.
				fv.gotoPage(page);
				return;
			}
		}
		super.onPageMoved(pageInformation);
	}

	@Override
	void markSelection(String note) {
		// The note is held until the highlight comes back in onHighlightInserted, which attaches
		// it.
		this.note = note;
		fv.makeSelectionHighlight(HIGHLIGHT_COLOR);
	}

	@Override
	void changeHighlightColor(Highlight highlight, int color) {
		fv.changeHighlightColor(highlight, color);
	}

	@Override
	void changeHighlightNote(Highlight highlight, String note) {
		fv.changeHighlightNote(highlight, note);
	}

	@Override
	void deleteHighlight(Highlight highlight) {
		fv.deleteHighlight(highlight);
	}

	@Override
	public void onHighlightInserted(Highlight highlight) {
		super.onHighlightInserted(highlight);
		// An empty note leaves the new highlight without one. note is not reset here, so it
		// applies to each later inserted highlight until markSelection replaces it.
		if (!note.isEmpty()) fv.changeHighlightNote(highlight, note);
	}

	@Override
	void playOrPause() {
		// Not started starts from the first parallel, paused resumes, and playing pauses.
		if (!fv.isPlayingStarted()) fv.playFirstParallel();
		else if (fv.isPlayingPaused()) fv.resumePlayingParallel();
		else fv.pausePlayingParallel();
	}

	// the page thumbnails the curl shows, in the caches folder the control makes in the book's folder
	File cacheFile(int index) {
		// index is the page number. The folder comes from the book's directory name, not its file
		// name.
		return new File(SySetting.getStorageDirectory() + "/books/" + sd.getDirNameByBookCode(bookCode) + "/caches/" + index + ".png");
	}

	@Override
	public void onCachingStarted(int numberOfUncached) {
	}

	@Override
	public void onCachingFinished(int numberOfRemaining) {
	}

	@Override
	public void onCached(int index, Bitmap bitmap, double progress) {
		try {
			// Each cached page overwrites its PNG. A write failure is only logged.
			FileOutputStream out = new FileOutputStream(cacheFile(index));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean cacheExist(int index) {
		return cacheFile(index).exists();
	}

	@Override
	public Bitmap getCachedBitmap(int index) {
		// decodeFile gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(cacheFile(index).getPath());
	}
}
