package com.sy.book3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syrevan.epub.Highlight;
import com.syrevan.epub.HighlightListener;
import com.syrevan.epub.Highlights;
import com.syrevan.epub.MediaOverlayListener;
import com.syrevan.epub.PageInformation;
import com.syrevan.epub.PageMovedListener;
import com.syrevan.epub.PageTransition;
import com.syrevan.epub.PagingInformation;
import com.syrevan.epub.PagingListener;
import com.syrevan.epub.Parallel;
import com.syrevan.epub.ReflowableControl;
import com.syrevan.epub.SelectionListener;
import com.syrevan.epub.SkyProvider;

/**
 * The reader of reflowable books, opened with the extras of MainActivity.openBookViewer (and
 * extraPosition from the marks screen). It keeps the position, one Statistics row a session, the
 * bookmarks, the highlights and the page counts of global pagination in SyDatabase; it reads
 * aloud (the chapter's media overlay, or speech) as the settings say. MagazineActivity reads fixed-layout books the same
 * way with its own control.
 */
public class BookViewActivity extends Activity implements PageMovedListener, HighlightListener, SelectionListener, MediaOverlayListener, PagingListener,
		View.OnClickListener {
	static final int HIGHLIGHT_COLOR = 0xFFEEE68E;	// the yellow of the marks screen
	static final int[] HIGHLIGHT_COLORS = { HIGHLIGHT_COLOR, 0xFFDAF4A0, 0xFFACC9F6, 0xFFF9B6D6 };	// the marks screen's yellow, green, blue, red (getIndexByColor; reader_highlight)

	SyApplication app;
	SyDatabase sd;
	int bookCode;
	double position;
	PageInformation pageInformation;
	Statistic statistic = new Statistic();
	View bookmarkButton, highlightButton, noteButton;
	ReflowableControl rv;
	boolean playOnLoad;	// reading aloud goes on in the chapter that loads next
	int shownChapterIndex = -1, shownPageIndex = -1;	// the page last reported: a load or re-layout reports it again

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SyApplication)getApplication();
		sd = app.sd;
		Intent intent = getIntent();
		bookCode = intent.getIntExtra("BOOKCODE", -1);
		// a bookmark or highlight opens the book at its own place
		position = intent.getDoubleExtra("extraPosition", intent.getDoubleExtra("POSITION", 0));
		setTitle(intent.getStringExtra("TITLE"));

		setContentView(R.layout.reader);
		((RelativeLayout)findViewById(R.id.readerLayout)).addView(makeControl(intent), 0,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bookmarkButton = findViewById(R.id.bookmarkButton);
		highlightButton = findViewById(R.id.highlightButton);
		noteButton = findViewById(R.id.noteButton);
		bookmarkButton.setOnClickListener(this);
		highlightButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		findViewById(R.id.playButton).setOnClickListener(this);
		findViewById(R.id.playButton).setVisibility(app.setting.mediaOverlay || app.setting.tts ? View.VISIBLE : View.GONE);

		// the reading session: its start now, its end and pages when the reader closes
		statistic.setBookCode(bookCode);
		// The statistic is replaced by the row as stored, so the update in onDestroy writes to
		// that same row.
		statistic = sd.getStatistic(sd.insertStatistics(statistic));

		// Another screen can close the reader by sending this action.
		IntentFilter filter = new IntentFilter("com.syrevan.android.intent.action.CLOSE_BOOKVIEWER");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(closeReceiver, filter);
	}

	View makeControl(Intent intent) {
		rv = new ReflowableControl(this, bookCode);
		rv.setBaseDirectory(SySetting.getStorageDirectory() + "/books");
		rv.setBookName(sd.getFileNameByBookCode(bookCode));
		rv.setContentProvider(makeProvider());
		rv.setStartPositionInBook(position);
		rv.setRTL(intent.getBooleanExtra("RTL", false));
		rv.setDoublePagedForLandscape(intent.getBooleanExtra("DOUBLEPAGED", false));
		rv.setGlobalPagination(intent.getBooleanExtra("GLOBALPAGINATION", false));
		// transitionType is a PageTransition ordinal; a value out of range throws.
		rv.setPageTransition(PageTransition.values()[intent.getIntExtra("transitionType", 0)]);
		int theme = intent.getIntExtra("THEMEINDEX", 0);
		rv.setBackgroundColor(themeColor(theme));
		// Only theme 2 (black) gets white text.
		rv.setForegroundColor(theme == 2 ? Color.WHITE : Color.BLACK);
		// the stored font size is a step, 4 the book's own size: each step is a quarter of it
		rv.setFont(app.setting.fontName, app.setting.fontSize * 25);
		rv.setLineSpacing(app.setting.lineSpacing);
		rv.setTTSEnabled(app.setting.tts);
		rv.setRotationLocked(app.setting.lockRotation);
		rv.setPageMovedListener(this);
		rv.setHighlightListener(this);
		rv.setSelectionListener(this);
		rv.setMediaOverlayListener(this);
		rv.setPagingListener(this);
		return rv;
	}

	// the book's entries from its .epub, the keys of encrypted ones got as the download service gets them
	SkyProvider makeProvider() {
		SkyProvider provider = new SkyProvider();
		provider.setKeyListener(new LocalService.KeyDelegate(app));
		return provider;
	}

	// the reader themes (THEMEINDEX): white, brown, black
	int themeColor(int theme) {
		int[] colors = { Color.WHITE, getResources().getColor(R.color.reader_brown), Color.BLACK };
		// A theme outside 0..2 throws ArrayIndexOutOfBoundsException.
		return colors[theme];
	}

	// the selection becomes a highlight; with a note, a note
	void markSelection(String note) {
		// New highlights are always the marks screen's yellow.
		rv.markSelection(HIGHLIGHT_COLOR, note);
	}

	// the control's own calls for a highlight, which tell onHighlightUpdated / onHighlightDeleted
	void changeHighlightColor(Highlight highlight, int color) {
		rv.changeHighlightColor(highlight, color);
	}

	void changeHighlightNote(Highlight highlight, String note) {
		rv.changeHighlightNote(highlight, note);
	}

	void deleteHighlight(Highlight highlight) {
		rv.deleteHighlight(highlight);
	}

	// starts the page's media overlay (or speech), pauses it, resumes it
	void playOrPause() {
		// Three states in turn: not started starts from the page's first parallel, paused resumes,
		// playing pauses.
		if (!rv.isPlayingStarted()) rv.playFirstParallelInPage();
		else if (rv.isPlayingPaused()) rv.resumePlayingParallel();
		else rv.pausePlayingParallel();
	}

	// the bookmark button is lit on a bookmarked page
	void showBookmark() {
		bookmarkButton.setAlpha(sd.isBookmarked(pageInformation) ? 1.0f : 0.3f);
	}

	void showSelectionActions(int visibility) {
		highlightButton.setVisibility(visibility);
		noteButton.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (v == bookmarkButton) {
			// No page has been reported yet, so there is nothing to bookmark.
			if (pageInformation == null) return;
			sd.toggleBookmark(pageInformation);
			showBookmark();
		} else if (v == highlightButton) {
			showSelectionActions(View.GONE);
			// An empty note makes a plain highlight.
			markSelection("");
		} else if (v == noteButton) {
			showSelectionActions(View.GONE);
			final EditText text = new EditText(this);
			new AlertDialog.Builder(this).setTitle(R.string.reader_note).setView(text)
					.setPositiveButton(R.string.setting_save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							markSelection(text.getText().toString());
						}
					}).show();
		} else {
			// The only other view with this listener is the play button.
			playOrPause();
		}
	}

	@Override
	public void onPageMoved(PageInformation pageInformation) {
		this.pageInformation = pageInformation;
		sd.updatePosition(bookCode, pageInformation.pagePositionInBook);
		sd.updateReadPosition(bookCode, pageInformation.pagePositionInBook);
		// A page counts once: a repeat report of the same chapter and page adds nothing. For
		// example, moving from (2,5) to (2,6) adds 1, while (2,6) reported again adds 0.
		if (pageInformation.chapterIndex != shownChapterIndex || pageInformation.pageIndex != shownPageIndex) statistic.setPagesRead(statistic.getPagesRead() + 1);
		shownChapterIndex = pageInformation.chapterIndex;
		shownPageIndex = pageInformation.pageIndex;
		showBookmark();
	}

	// the chapter's media overlay when it has one and it is on, otherwise speech when that is on
	@Override
	public void onChapterLoaded(int chapterIndex) {
		// && binds before ||: (overlay setting and overlay in chapter) or speech.
		boolean voice = app.setting.mediaOverlay && rv.isMediaOverlayAvailable() || app.setting.tts;
		if (voice && (app.setting.autoStartPlaying || playOnLoad)) rv.playFirstParallelInPage();
		// Cleared on every load, so playOnLoad carries over into one chapter only.
		playOnLoad = false;
	}

	@Override
	public void onFailedToMove(boolean isFirstPage) {
	}

	@Override
	public Highlights getHighlightsForChapter(int chapterIndex) {
		return sd.fetchHighlights(bookCode, chapterIndex);
	}

	@Override
	public void onHighlightInserted(Highlight highlight) {
		sd.insertHighlight(highlight);
	}

	@Override
	public void onHighlightUpdated(Highlight highlight) {
		sd.updateHighlight(highlight);
	}

	@Override
	public void onHighlightDeleted(Highlight highlight) {
		sd.deleteHighlight(highlight);
	}

	// a tap on a highlight: one of the marks screen's colours, or delete
	@Override
	public void onHighlightHit(final Highlight highlight, int x, int y, Rect startRect, Rect endRect) {
		new AlertDialog.Builder(this).setItems(R.array.reader_highlight, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The rows of R.array.reader_highlight must list the colours in HIGHLIGHT_COLORS
				// order; any row after them deletes.
				if (which < HIGHLIGHT_COLORS.length) changeHighlightColor(highlight, HIGHLIGHT_COLORS[which]);
				else deleteHighlight(highlight);
			}
		}).show();
	}

	// a tap on a note's icon: the note, to edit
	@Override
	public void onNoteIconHit(final Highlight highlight) {
		final EditText text = new EditText(this);
		text.setText(highlight.note);
		new AlertDialog.Builder(this).setTitle(R.string.reader_note).setView(text)
				.setPositiveButton(R.string.setting_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeHighlightNote(highlight, text.getText().toString());
					}
				}).show();
	}

	@Override
	public void selectionStarted(Highlight highlight, Rect startRect, Rect endRect) {
	}

	@Override
	public void selectionChanged(Highlight highlight, Rect startRect, Rect endRect) {
	}

	@Override
	public void selectionEnded(Highlight highlight, Rect startRect, Rect endRect) {
		showSelectionActions(View.VISIBLE);
	}

	@Override
	public void selectionCancelled() {
		showSelectionActions(View.GONE);
	}

	@Override
	public void onParallelStarted(Parallel parallel) {
		if (app.setting.highlightTextToVoice) rv.markParellelHighlight(parallel, bookCode);
	}

	@Override
	public void onParallelEnded(Parallel parallel) {
		if (app.setting.highlightTextToVoice) rv.removeParallelHighlights();
	}

	@Override
	public void onParallelsEnded() {
		if (!app.setting.autoLoadNewChapter) return;
		playOnLoad = true;
		// When reading reaches the chapter's end, playOnLoad makes onChapterLoaded start reading
		// in the next chapter.
		rv.gotoNextChapter();
	}

	@Override
	public void onPaged(PagingInformation pagingInformation) {
		// Page counts are stored per chapter so global pagination can reuse them on later opens.
		sd.insertPagingInformation(pagingInformation);
	}

	@Override
	public void onPagingFinished(int bookCode) {
	}

	@Override
	public int getNumberOfPagesForPagingInformation(PagingInformation pagingInformation) {
		PagingInformation stored = sd.fetchPagingInformation(pagingInformation);
		// 0 when this chapter has no stored count yet.
		return stored == null ? 0 : stored.numberOfPagesInChapter;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(closeReceiver);
		// Writes the session's end and pages read.
		sd.updateStatistics(statistic);
		// downloads and covers wait while a book is open (MainActivity.openBookViewer)
		app.isDownloadingSuspended = false;
		if (rv != null) rv.destroy();
		super.onDestroy();
	}
}
