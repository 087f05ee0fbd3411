package com.syrevan.epub;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The reflowable engine. Each chapter of the book is served by the local HttpServer, shown in a
 * SkyWebView and laid out by the page script (reflowable.js) in CSS columns, one screen a page; the
 * page script answers with systemevent: URLs, which the web view clients hand back here. The
 * helper classes of this package (tasks, runnables, callbacks, handlers) do the steps: a chapter
 * load goes loadChapter, page finished (setLoadState/loadNext), systemevent:pagingEnd
 * (handlePagingResult), LayoutPagesTask (showFinalPage, gotoPage), ScheduledRefreshTask and
 * ActivationFinisher, PostLayoutTask and PostLayoutFollowUpTask, which tell the listeners.
 */
public class EpubPageView extends RelativeLayout implements CurlListener, MediaOverlayListener, PlaybackListener {
	// ////// SET-UP & LOADING ////////
	String baseDirectory = "";
	String bookName = "";
	int bookCode;
	Book book;
	SkyWebView currentWebView;
	/** The web view global pagination pages chapters in. */
	SkyWebView pagingWebView;
	/** The web view search looks through chapters in. */
	SkyWebView searchWebView;
	boolean isLoadingChapter;
	/** Set when the settings changed while a layout ran: the chapter is laid out again once it ends. */
	boolean isRelayoutPending;
	private ContentListener contentListener;
	private ContentProvider contentProvider;
	private HttpServer server;
	private Handler serverHandler;
	/**
	 * Written off the UI thread by initializeInBackground and read by handleFirstLoad.
	 */
	private volatile boolean isInitialized;
	private boolean isInitStarted;
	private Timer initTimer;
	/** Runs the one-off steps of a chapter load (ScheduledRefreshTask). */
	private Timer activationTimer = new Timer(true);
	private boolean isDirectRead;
	private boolean isExtractText;
	private boolean isGlobalOffset;
	private boolean isRawTextRequired;
	private String licenseKey;
	private JavascriptEvaluator javascriptEvaluator;
	/**
	 * Read once from reflowable.js and shared by every instance and every web view.
	 */
	private static String engineScript;

	// ////// PAGING & NAVIGATION ////////
	int anchorIndex;
	int chapterIndex;
	ArrayList<Integer> chapterIndicesToPage = new ArrayList<Integer>();
	int chapterPageCount;
	int currentPageIndex;
	boolean globalPagination;
	boolean isAtBookStart = true;
	/** Set once the first chapter is laid out; the curl pages are drawn only then. */
	boolean isReady;
	/** Set while global pagination runs. */
	boolean isPagingRunning;
	boolean isLastPage;
	boolean isPageChanging;
	boolean isPagingPaused;
	boolean isChapterPaging;
	String pendingLinkUrl = "";
	PageInformation pageInformation = new PageInformation();
	int pagingChapterIndex;
	Handler firstLoadHandler;
	int pagingProgress;
	Runnable pagingStartRunnable;
	Handler uiHandler;
	private Timer pagingTimer;
	/** Pages of each chapter as global pagination counted them (0: not yet). */
	private int[] pageCounts = new int[0];
	/** Page index in the book of each chapter's first page, once all are counted. */
	private int[] pageOffsets = new int[0];
	private int numberOfPagesInBook;
	/** The layout (font, size, screen) the pages were counted for. */
	private String pagedLayout = "";
	private boolean isRTL;
	private boolean isDoublePagedForLandscape;
	private boolean isScrollMode;
	/**
	 * Kept until the book opens; handleFirstLoad goes there when no nav point or item id was
	 * given.
	 */
	private double startPositionInBook = 0;
	private NavPoint startNavPoint;
	private String startItemId;
	/** Where to show the chapter being laid out: a position in it, or an element id. */
	private double pendingPositionInChapter;
	private String pendingHash = "";

	// ////// TRANSITIONS, CURL & DRAWING ////////
	int animationDelayTime = 100;
	Handler bringHandler;
	RelativeLayout centerContainer;
	int curlDragX;
	CurlView curlView;
	boolean doublePagedFlag;
	View touchOverlay;
	boolean forceRedraw;
	boolean isBringDone;
	boolean isContentViewFront = true;
	boolean isCurlAnimating;
	boolean isFrameShaking;
	boolean isHardware;
	boolean isNavigationAreaEnabled = true;
	boolean isReversed;
	boolean isSliding;
	/**
	 * Keyed by page index in the chapter; renderBitmap keeps only a page and its two neighbours.
	 */
	HashMap<Integer, Bitmap> pageCache = new HashMap<Integer, Bitmap>();
	RelativeLayout pageContainer;
	PageTransition pageTransition = PageTransition.None;
	boolean redrawPending;
	int scrollFactor;
	int zoomDelayTime = 300;
	private Timer bringTimer;
	private Bitmap previousPageBitmap;
	private boolean isContinuousCurling;
	private boolean isFingerTraction;
	private double curlQuality = 0.5;
	private boolean isHapticFeedback;
	private boolean isVibrationEnabled;
	private boolean isImmersiveMode;
	private double horizontalGapRatio = 0.05;
	private double verticalGapRatio = 0.04;
	private float navigationAreaWidthRatio = 0.2f;
	private Bitmap pagesStackImage;
	private Bitmap pagesCenterImage;
	private Bitmap landscapeBackground;
	private Bitmap portraitBackground;
	/**
	 * Longest side, in pixels, of a background bitmap; larger cuts are scaled down.
	 */
	private int maxSizeForBackground = 2048;

	// ////// FONTS, COLOURS & THEME ////////
	int backgroundColor = Color.WHITE;
	String fontName = "";
	private int foregroundColor = Color.BLACK;
	/**
	 * A percentage, as fontUnit defaults to "%"; lineSpacing is a percentage too.
	 */
	private int fontSize = 100;
	private int lineSpacing = 150;
	private String fontUnit = "%";
	private boolean isKeepBackgroundColor;
	private boolean isBookStyleEnabled = true;
	private boolean isSigilStyleEnabled = true;
	private Map<String, String> externalFonts = new HashMap<String, String>();

	// ////// HIGHLIGHTS & SELECTION ////////
	int highlightRequestCount;
	int highlightResultCount;
	boolean isLongClickEnabled = true;
	boolean isSelectionLocked;
	String linearNoLinkHref = "";
	Highlight pendingHighlight;
	private Timer syncTimer;
	boolean isCustomDrawHighlight;
	boolean isCustomDrawCaret;
	boolean isDrawingHighlightOnFront;
	private boolean isSystemSelectionEnabled;
	private boolean isUserSelectEnabled = true;
	private boolean isDOMForHighlight;
	int selectorColor = 0xFF0000FF;
	int selectionColor = 0x4F0000FF;
	/** The page's highlights (bottom) and the selection with its handles (top), over the web view. */
	EPubView highlightLayerBottom;
	EPubView highlightLayerTop;
	/** The rectangles of the chapter's highlights, each on its page. */
	HighlightRectList highlightRects = new HighlightRectList(this);
	HighlightRectList currentHighlightRects;
	/** The selection's highlight (offsets and text) and rectangles, built anew as its handles move. */
	HighlightBuilder currentSelectionInformation = new HighlightBuilder(this, this);

	// ////// SEARCH ////////
	int chapterSearchCount;
	/** Hits over the whole search. */
	int totalSearchCount;
	private boolean isFullSearch;
	private String searchKeyword;
	/** The chapter the search loads next. */
	private int searchChapterIndex;
	private int searchPageCount;
	private boolean isSearchPaused;
	private boolean isSearchStopped;
	/** The search halted at a pause, waiting for searchMore or stopSearch. */
	private boolean isSearchPendingFinish;

	// ////// MEDIA OVERLAY & TTS ////////
	WebChromeClient.CustomViewCallback customViewCallback;
	View customViewHolder;
	boolean hasMediaOverlay;
	/** Where the last click was on the page, for the page's text (getTextInPage3). */
	float lastTouchX;
	float lastTouchY;
	Highlight parallelHighlight;
	Parallel startedParallel;
	String pageText = "";
	private boolean isTTSEnabled;
	private boolean isSequenceBasedForMediaOverlay;
	/** Plays the clips of the chapter's media overlay. */
	AudioPlayer audioPlayer;
	/** Reads the page's text aloud, sentence by sentence. */
	TtsPlayer ttsPlayer;
	/** The parallels of the chapter's media overlay, in order. */
	ArrayList<Parallel> parallels = new ArrayList<Parallel>();
	/**
	 * -1 until a parallel is played or made ready.
	 */
	int parallelIndex = -1;
	private boolean isPlayingStarted;
	private boolean isPlayingPaused;
	/** Reading aloud goes on as soon as the page's text has come. */
	private boolean isReadingOn;
	/** The chapter and page whose text has come last (chapter/page). */
	private String pageTextKey = "";
	private Handler parallelHandler = new CallbackMessageHandler(this);

	// ////// LISTENERS ////////
	BookmarkListener bookmarkListener;
	ClickListener clickListener;
	HighlightListener highlightListener;
	MediaOverlayListener mediaOverlayListener;
	PageMovedListener pageMovedListener;
	PagingListener pagingListener;
	ScriptListener scriptListener;
	SearchListener searchListener;
	SelectionListener selectionListener;
	StateListener stateListener;
	VideoListener videoListener;

	// ////// UTILITIES ////////
	boolean isTouchLocked;
	/** Where the last click or link event was on the page (CSS pixels), x. */
	int lastEventX;
	/** Where the last click or link event was on the page (CSS pixels), y. */
	int lastEventY;
	CountDownLatch latch;
	CountDownLatch latchForPaging;
	CountDownLatch latchForSearch;
	boolean rotationLocked;
	State state = State.NORMAL;
	private boolean isSendingEventsToIFrameEnabled;
	private boolean isSendingEventsToVideoEnabled;
	private boolean isSendingEventsToAudioEnabled;

	public EpubPageView(Context context) {
		super(context);
		makeViews();
	}

	public EpubPageView(Context context, int bookCode) {
		super(context);
		this.bookCode = bookCode;
		makeViews();
	}

	/**
	 * Views from back to front: the curl view, then the container with the paging, search and
	 * reading web views and the two highlight layers, then the touch overlay on top.
	 */
	private void makeViews() {
		// uiHandler posts to the main looper; the tasks of this class go through it to touch
		// views.
		uiHandler = new Handler(Looper.getMainLooper());
		bringHandler = new OsVersionHandler(this);
		firstLoadHandler = new FirstLoadHandler(this);
		serverHandler = new MessageHandler(this);
		pagingStartRunnable = new PagingStartRunnable(this);
		LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		pageContainer = new RelativeLayout(getContext());
		addView(pageContainer, fill);
		curlView = new CurlView(getContext(), true);
		curlView.setPageProvider(new CurlPageSource(this));
		curlView.setSizeChangedObserver(new PageSizeListener(this));
		pageContainer.addView(curlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		centerContainer = new RelativeLayout(getContext());
		pageContainer.addView(centerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pagingWebView = makeWebView();
		pagingWebView.setWebViewClient(new PagingWebViewClient(this));
		PagingJavascriptEvaluator pagingEvaluator = new PagingJavascriptEvaluator(this);
		pagingWebView.addJavascriptInterface(pagingEvaluator, pagingEvaluator.getInterfaceName());
		searchWebView = makeWebView();
		searchWebView.setWebViewClient(new SearchWebViewClient(this));
		SearchJavascriptEvaluator searchEvaluator = new SearchJavascriptEvaluator(this);
		searchWebView.addJavascriptInterface(searchEvaluator, searchEvaluator.getInterfaceName());
		currentWebView = makeWebView();
		currentWebView.setWebViewClient(new ReaderWebViewClient(this));
		currentWebView.setWebChromeClient(new ReaderChromeClient(this));
		currentWebView.setOnLongClickListener(new BookViewLongClickListener(this));
		javascriptEvaluator = new JavascriptEvaluator(this);
		currentWebView.addJavascriptInterface(javascriptEvaluator, javascriptEvaluator.getInterfaceName());
		// The paging and search web views lay chapters out unseen, under the reading web view
		// added after them.
		pagingWebView.setVisibility(View.INVISIBLE);
		searchWebView.setVisibility(View.INVISIBLE);
		centerContainer.addView(pagingWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		centerContainer.addView(searchWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		centerContainer.addView(currentWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		highlightLayerBottom = new EPubView(getContext(), this, false);
		highlightLayerTop = new EPubView(getContext(), this, true);
		centerContainer.addView(highlightLayerBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		centerContainer.addView(highlightLayerTop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// a clear view over the pages: its first touch picks the navigation areas, the rest goes on
		touchOverlay = new View(getContext());
		touchOverlay.setOnTouchListener(new PageTapListener(this));
		addView(touchOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The colour is given to the layout itself; the web views got it in makeWebView.
		super.setBackgroundColor(backgroundColor);
	}

	private SkyWebView makeWebView() {
		SkyWebView webView = new SkyWebView(getContext());
		// The page script lays the chapter out and answers, so JavaScript has to be on; scroll
		// bars are off because pages are moved by the script.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(backgroundColor);
		return webView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size comes before layout, and paging needs a real page size.
		if (w <= 0 || h <= 0) return;
		// The first real size starts opening the book; later sizes fit the web views again.
		if (!isInitStarted) {
			startInit();
		} else {
			uiHandler.post(new DeferredWebViewUpdateTask(this));
		}
		uiHandler.post(new DeferredBackgroundTask(this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While touches are locked (a chapter loading) the children get none; this view takes
		// them.
		return isTouchLocked || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isTouchLocked || super.onTouchEvent(event);
	}

	/** Opens the book off the UI thread; MessageTimerTask asks firstLoadHandler until it is open. */
	private void startInit() {
		isInitStarted = true;
		new InitTask(this).execute();
		initTimer = new Timer(true);
		// Every 20 ms, after a first 20 ms, until handleFirstLoad cancels it.
		initTimer.schedule(new MessageTimerTask(this), 20, 20);
	}

	void initializeInBackground() {
		try {
			// The server is started before parseXML, which is given the same port.
			int port = Setting.getPort0();
			ContentConnectionListener connectionListener = new ContentConnectionListener(this);
			if (contentListener != null) {
				// A content listener, when set, is used in preference to a content provider.
				server = new HttpServer(port, serverHandler, baseDirectory, contentListener, connectionListener, true);
			} else {
				server = new HttpServer(port, serverHandler, baseDirectory, contentProvider, connectionListener, true);
			}
			server.start();
			Book opened = new Book(getContext(), isDirectRead);
			opened.fileName = bookName;
			opened.baseDirectory = baseDirectory;
			opened.parseXML(port);
			// the provider decrypts the book's entries with what the book says of their encryption
			if (contentProvider instanceof SkyProvider) ((SkyProvider) contentProvider).setBook(opened);
			// book is set only after parsing has ended, so no reader sees a half-parsed book.
			book = opened;
		} catch (Exception e) {
			log("book not opened: " + e);
		}
		// Set on failure too, so handleFirstLoad stops its timer; book stays null then.
		isInitialized = true;
	}

	void handleFirstLoad() {
		// Runs on every timer tick: nothing happens until the book is open, and nothing after the
		// timer is gone.
		if (!isInitialized || initTimer == null) return;
		initTimer.cancel();
		initTimer = null;
		// A book that failed to open loads no chapter.
		if (book == null) return;
		// Start places in order: nav point, then spine item id, then position in the book.
		if (startNavPoint != null) {
			gotoPageByNavPoint(startNavPoint);
		} else if (startItemId != null) {
			int index = 0;
			for (int i = 0; i < book.spine.size(); i++) {
				// The last match wins; an unknown id opens the first chapter.
				if (((ItemRef) book.spine.get(i)).idRef.equals(startItemId)) index = i;
			}
			loadChapter(index, 0, "");
		} else {
			gotoPageByPosition(startPositionInBook);
		}
	}

	private void loadChapter(int index, double positionInChapter, String hash) {
		// Out-of-range indexes are ignored, with no event.
		if (book == null || index < 0 || index >= book.spine.size()) return;
		// The page shown now is kept for the curl before chapterIndex changes
		// (prepareCurlPreviousBitmap).
		previousPageBitmap = pageCache.get(currentPageIndex);
		chapterIndex = index;
		pendingPositionInChapter = positionInChapter;
		pendingHash = hash == null ? "" : hash;
		hasMediaOverlay = ((ItemRef) book.spine.get(index)).hasMediaOverlay;
		// Records whether the chapter is laid out for two pages.
		doublePagedFlag = isDoublePaged();
		isLoadingChapter = true;
		// Touch is locked and the view shows as busy while the chapter loads.
		setTouchEnabled(false);
		changeState(State.BUSY);
		lockRotation();
		currentWebView.itemIndex = index;
		// Each load starts at NONE; setLoadState and loadNext move it on one stage each.
		currentWebView.loadStage = LoadStage.NONE;
		currentWebView.paginated = false;
		currentWebView.retryCount = 0;
		currentWebView.loadUrl(getChapterURL(index));
	}

	void setLoadState(SkyWebView webView) {
		// Only from NONE, so a second page-finished event does not restart the stages.
		if (webView.loadStage == LoadStage.NONE) webView.loadStage = LoadStage.CONTENTLOADED;
	}

	/** The chapter's content is in: put the page script in and lay the chapter out. */
	void loadNext(SkyWebView webView) {
		if (webView.loadStage != LoadStage.CONTENTLOADED) return;
		// The stage moves before the script runs, so a repeated call does not put the engine in
		// twice.
		webView.loadStage = LoadStage.ENGINELOADED;
		webView.evaluateJavascript(getEngineScript() + "\n" + makePagingScript(), new IgnoreResultCallback(this));
	}

	static String getEngineScript() {
		if (engineScript == null) {
			try {
				// Read from the class's resources on first use and kept.
				InputStream in = EpubPageView.class.getResourceAsStream("reflowable.js");
				engineScript = new String(IOUtils.toByteArray(in), "UTF-8");
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed read returns "" and leaves the field unset, so the next call tries
				// again.
				return "";
			}
		}
		return engineScript;
	}

	/** The paginate() call with the page size in CSS pixels and the reader's settings. */
	String makePagingScript() {
		Rect rect = getVisibleRect();
		// Width and height go in CSS pixels: 1080x1920 at density 2.75 gives 392x698.
		float density = getResources().getDisplayMetrics().density;
		StringBuilder fonts = new StringBuilder();
		for (Map.Entry<String, String> font : externalFonts.entrySet()) {
			if (fonts.length() > 0) fonts.append(',');
			// Names and URLs are escaped for the single-quoted JavaScript strings.
			fonts.append("{name:'").append(ReaderView.escapeJavascriptString(font.getKey())).append("',url:'").append(ReaderView.escapeJavascriptString(font.getValue())).append("'}");
		}
		// Locale.US keeps a decimal point in %f whatever the device locale.
		return String.format(Locale.US, "paginate({width:%d,height:%d,hGap:%f,vGap:%f,fontName:'%s',fontSize:%d,fontUnit:'%s',lineSpacing:%d,"
				+ "foreground:'%s',background:'%s',keepBackground:%b,doublePaged:%b,rtl:%b,vertical:%b,appStyle:%b,fonts:[%s]});",
				(int) (rect.width() / density), (int) (rect.height() / density), horizontalGapRatio, verticalGapRatio,
				ReaderView.escapeJavascriptString(fontName), fontSize, ReaderView.escapeJavascriptString(fontUnit), lineSpacing, cssColor(foregroundColor), cssColor(backgroundColor),
				isKeepBackgroundColor, isDoublePaged(), isRTL(), isVerticalWriting(), scriptListener != null, fonts);
	}

	private static String cssColor(int color) {
		// Alpha as 0..1: 0x80 gives 0.502.
		return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255.0);
	}

	/** systemevent:pagingEnd?pages=N: the chapter is laid out in N pages. */
	void handlePagingResult(SkyWebView webView, String url) {
		int pages = parseQuotedInt(getEventValue(url, "pages"));
		// parseQuotedInt gives -1 for an unreadable value; at least one page is kept.
		chapterPageCount = Math.max(pages, 1);
		pageInformation.numberOfPagesInChapter = chapterPageCount;
		uiHandler.post(new PaginatedModeDelayTask(this, webView, 500));
		// right to left, the page is shown once the chapter's highlights are in (HighlightFetchCallback)
		if (!fetchHighlights() || !isRTL()) uiHandler.post(new LayoutPagesTask(this));
	}

	/** Shows the page the chapter was opened for. */
	void showFinalPage() {
		// An element id takes precedence over a position, and is used only once.
		if (!pendingHash.isEmpty()) {
			String script = "getPageIndexById('" + ReaderView.escapeJavascriptString(pendingHash) + "')";
			pendingHash = "";
			currentWebView.evaluateJavascript(script, isRTL() ? new RtlPageIndexCallback(this) : new ClampedPageCallback(this));
			return;
		}
		// The +0.0001 keeps a product that floating point leaves just under a whole number, such
		// as 2.9999999, on that page (3).
		gotoPage((int) (pendingPositionInChapter * chapterPageCount + 0.0001));
	}

	/** Shows a page of the current chapter; the first one shown after a layout ends the chapter load. */
	void gotoPage(int pageIndex) {
		// Clamped to 0..count - 1: page 7 of a 5-page chapter shows page 4.
		currentPageIndex = Math.max(0, Math.min(pageIndex, chapterPageCount - 1));
		currentWebView.evaluateJavascript("gotoPage(" + currentPageIndex + ")", null);
		// The first page shown after a load or relayout ends it: activation runs once, and a
		// relayout asked for meanwhile runs now.
		if (isLoadingChapter) {
			isLoadingChapter = false;
			// On the timer thread a moment later (processActivation).
			activationTimer.schedule(new ScheduledRefreshTask(this), 10);
			if (isRelayoutPending) relayout();
		} else {
			notifyPageChanged();
			uiHandler.post(new RefreshIfNotClosedTask(this));
		}
	}

	/** On the timer thread. */
	void processActivation() {
		// a chapter load begun meanwhile gets its own activation
		if (!isLoadingChapter) uiHandler.post(new ActivationFinisher(this));
	}

	/** On the timer thread; the chapter's neighbours are loaded when they are turned to. */
	void preloadAdjacentPages() {
	}

	static void loadChapterText(EpubPageView reader, SkyWebView webView) {
		// Only when raw text was asked for.
		if (!reader.isRawTextRequired) return;
		webView.evaluateJavascript("getChapterText()", new ChapterTextCallbackOs19(reader, webView));
	}

	void scheduleFinalProcess() {
		// isReady is set before the posts, so the curl pages can be drawn by the time
		// PostLayoutTask runs.
		isReady = true;
		uiHandler.post(new PostLayoutTask(this));
		uiHandler.post(new SetNormalStateTask(this));
		uiHandler.post(new RefreshIfNotClosedTask(this));
	}

	/** Fills the page information and has it told to the page-moved listener. */
	void notifyPageChanged() {
		int count = getNumberOfChaptersInBook();
		// Example: page 3 of 10 in chapter 2 of 5 is 0.3 in the chapter and (2 + 0.3) / 5 = 0.46
		// in the book.
		double positionInChapter = chapterPageCount > 0 ? (double) currentPageIndex / chapterPageCount : 0;
		pageInformation.bookCode = bookCode;
		pageInformation.chapterIndex = chapterIndex;
		pageInformation.numberOfChaptersInBook = count;
		pageInformation.pageIndex = currentPageIndex;
		pageInformation.numberOfPagesInChapter = chapterPageCount;
		pageInformation.pagePositionInChapter = positionInChapter;
		// Each chapter weighs the same in the book position, however many pages it has.
		pageInformation.pagePositionInBook = count > 0 ? (chapterIndex + positionInChapter) / count : 0;
		if (pageMovedListener != null) uiHandler.post(new PeriodicPagingTask(this, 1));
	}

	public void reload() {
		if (book != null) loadChapter(chapterIndex, getPageInformation().pagePositionInChapter, "");
	}

	/** Lays the current chapter out again with the current settings, staying at the same place. */
	void relayout() {
		// Asked during a load that already has content, it waits: gotoPage runs it once that load
		// ends. Before any content (stage NONE) there is nothing to lay out.
		isRelayoutPending = isLoadingChapter && currentWebView.loadStage != LoadStage.NONE;
		if (book == null || isLoadingChapter || currentWebView.loadStage == LoadStage.NONE) return;
		// The place is kept as a fraction: page 3 of 10 stays at 0.3, whatever the new page count.
		pendingPositionInChapter = chapterPageCount > 0 ? (double) currentPageIndex / chapterPageCount : 0;
		pendingHash = "";
		isLoadingChapter = true;
		setTouchEnabled(false);
		changeState(State.BUSY);
		// Only paginate() runs again; the page script is already in the page.
		currentWebView.evaluateJavascript(makePagingScript(), null);
	}

	public void destroy() {
		// Timers and tasks stop before the web views go.
		stopTimer(initTimer);
		stopTimer(activationTimer);
		stopBringTask();
		stopSyncTask();
		stopPagingTask();
		if (server != null) server.stop();
		server = null;
		isReady = false;
		stopPlayingParallel();
		if (ttsPlayer != null) ttsPlayer.shutdown();
		currentWebView.destroy();
		pagingWebView.destroy();
		searchWebView.destroy();
	}

	private static void stopTimer(Timer timer) {
		if (timer != null) timer.cancel();
	}

	public Book getBook() {
		return book;
	}

	public String getCoverURL() {
		return book == null ? null : book.getCoverURL();
	}

	public int getVersion() {
		return Setting.getVersion();
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	/** No licence key is checked by this engine, so none counts as licensed. */
	public boolean isLicensed() {
		return false;
	}

	public void setContentListener(ContentListener contentListener) {
		this.contentListener = contentListener;
	}

	public void setContentProvider(ContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setDirectRead(boolean isDirectRead) {
		this.isDirectRead = isDirectRead;
	}

	public void setExtractText(boolean isExtractText) {
		this.isExtractText = isExtractText;
	}

	public boolean isExtractText() {
		return isExtractText;
	}

	public void setGlobalOffset(boolean isGlobalOffset) {
		this.isGlobalOffset = isGlobalOffset;
	}

	public void setRawTextRequired(boolean isRawTextRequired) {
		this.isRawTextRequired = isRawTextRequired;
	}

	// ////// PAGING & NAVIGATION ////////

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getNumberOfChaptersInBook() {
		return book == null ? 0 : book.spine.size();
	}

	public int getNumberOfPagesInChapter() {
		return chapterPageCount;
	}

	public int getPageIndexInChapter() {
		return currentPageIndex;
	}

	public int pageCountInChapter() {
		return chapterPageCount;
	}

	public int pageIndexInChapter() {
		return currentPageIndex;
	}

	public PageInformation getPageInformation() {
		return pageInformation;
	}

	/** Chapter and place in it of a position in the book; the page only for the chapter shown. */
	public PageInformation getPageInformation(double pagePositionInBook) {
		PageInformation information = new PageInformation();
		int count = getNumberOfChaptersInBook();
		information.bookCode = bookCode;
		information.numberOfChaptersInBook = count;
		information.chapterIndex = getChapterIndexByPagePositionInBook(pagePositionInBook);
		information.pagePositionInBook = pagePositionInBook;
		// Example: 0.46 in a 5-chapter book is chapter 2, at 0.46 × 5 - 2 = 0.3 in it, clamped to
		// 0..1.
		information.pagePositionInChapter = Math.max(0, Math.min(1, pagePositionInBook * count - information.chapterIndex));
		// Page counts are known only for the chapter shown; for others pageIndex and the page
		// count keep their defaults.
		if (information.chapterIndex == chapterIndex) {
			information.numberOfPagesInChapter = chapterPageCount;
			information.pageIndex = Math.min((int) (information.pagePositionInChapter * chapterPageCount + 0.0001), chapterPageCount - 1);
		}
		return information;
	}

	public int getChapterIndexByPagePositionInBook(double pagePositionInBook) {
		int count = getNumberOfChaptersInBook();
		// The +0.000001 puts an exact boundary in the later chapter; 1.0 is clamped to the last:
		// 1.0 of 5 chapters gives 4.
		return Math.max(0, Math.min((int) (pagePositionInBook * count + 0.000001), count - 1));
	}

	/** A position 0..1 in the whole book: the chapter at it, and the page at the rest. */
	public void gotoPageByPosition(double pagePositionInBook) {
		int count = getNumberOfChaptersInBook();
		// Before the book opens, the position is kept for handleFirstLoad.
		if (count == 0) {
			startPositionInBook = pagePositionInBook;
			return;
		}
		PageInformation at = getPageInformation(pagePositionInBook);
		// In the chapter already laid out, only the page moves; otherwise the chapter loads at
		// that place.
		if (at.chapterIndex == chapterIndex && currentWebView.paginated && !isLoadingChapter) {
			gotoPage((int) (at.pagePositionInChapter * chapterPageCount + 0.0001));
		} else {
			loadChapter(at.chapterIndex, at.pagePositionInChapter, "");
		}
	}

	public void gotoPageByNavPoint(NavPoint navPoint) {
		if (book == null) {
			// Before the book opens, the nav point is kept for handleFirstLoad.
			startNavPoint = navPoint;
			return;
		}
		// A negative chapter index opens the first chapter.
		int index = Math.max(navPoint.chapterIndex, 0);
		if (index == chapterIndex && currentWebView.paginated && !isLoadingChapter) {
			pendingHash = navPoint.hashLocation;
			pendingPositionInChapter = 0;
			showFinalPage();
		} else {
			loadChapter(index, 0, navPoint.hashLocation);
		}
	}

	public void gotoPageByNavPointIndex(int index) {
		NavPoints navPoints = getNavPoints();
		if (index >= 0 && index < navPoints.getSize()) gotoPageByNavPoint(navPoints.getNavPoint(index));
	}

	public void gotoPageInChapter(int pageIndex) {
		uiHandler.post(new PageIndexRunnable(this, pageIndex));
	}

	public void gotoNextChapter() {
		if (chapterIndex < getNumberOfChaptersInBook() - 1) loadChapter(chapterIndex + 1, 0, "");
		else fireFailedToMove(true);
	}

	public void gotoPrevChapter() {
		if (chapterIndex > 0) loadChapter(chapterIndex - 1, 0, "");
		else fireFailedToMove(false);
	}

	/** The next page, crossing into the next chapter, with the page transition. */
	public void gotoNextPage() {
		moveToNextPage();
	}

	public void gotoPrevPage() {
		moveToPreviousPage();
	}

	public void gotoLeft() {
		// Right to left, the left page is the next one.
		if (isRTL()) gotoNextPage();
		else gotoPrevPage();
	}

	public void gotoRight() {
		if (isRTL()) gotoPrevPage();
		else gotoNextPage();
	}

	void moveToNextPage() {
		movePage(true);
	}

	void moveToPreviousPage() {
		movePage(false);
	}

	private void movePage(boolean isNext) {
		// Ignored while a chapter loads or a transition runs, so turns do not stack.
		if (isLoadingChapter || isSliding || isCurlAnimating) return;
		// A turn may cross into the neighbouring chapter; only the book's first or last page
		// fails.
		boolean canMove = isNext ? (currentPageIndex < chapterPageCount - 1 || chapterIndex < getNumberOfChaptersInBook() - 1)
				: (currentPageIndex > 0 || chapterIndex > 0);
		if (!canMove) {
			fireFailedToMove(isNext);
		} else if (pageTransition == PageTransition.Slide) {
			// PageSlideStep1..4 (ScrollStepOne..Four back) move it 2 x scrollFactor, then it turns
			isSliding = true;
			// Half the container width: 1080 wide gives 540 pixels a step.
			scrollFactor = pageContainer.getWidth() / 2;
			uiHandler.post(isNext ? new PageSlideStep1(this) : new ScrollStepOneRunnable(this));
		} else if (pageTransition == PageTransition.Curl) {
			curl(isNext);
		} else if (isNext) {
			moveNextWithoutTransition();
		} else {
			movePrevWithoutTransition();
		}
	}

	/** The next page without transition. */
	void moveNextWithoutTransition() {
		if (isLoadingChapter) return;
		if (currentPageIndex < chapterPageCount - 1) gotoPage(currentPageIndex + 1);
		else if (chapterIndex < getNumberOfChaptersInBook() - 1) loadChapter(chapterIndex + 1, 0, "");
		else fireFailedToMove(true);
	}

	/** The previous page without transition. */
	void movePrevWithoutTransition() {
		if (isLoadingChapter) return;
		// Back across a chapter boundary opens the previous chapter at position 1, its last page
		// (gotoPage clamps it).
		if (currentPageIndex > 0) gotoPage(currentPageIndex - 1);
		else if (chapterIndex > 0) loadChapter(chapterIndex - 1, 1, "");
		else fireFailedToMove(false);
	}

	private void fireFailedToMove(boolean isNext) {
		// The transition ends first, so the content is back in place before the listener hears of
		// it.
		endTransition();
		if (pageMovedListener != null) uiHandler.post(isNext ? new FailedMoveForwardRunnable(this) : new FailedMoveBackRunnable(this));
	}

	/** systemevent:scroll?delta=dx: a swipe on the page. */
	void handleSwipeEvent(String url) {
		// A swipe to the left (negative delta) goes right; an unreadable delta (-1) does too.
		if (parseQuotedInt(getEventValue(url, "delta")) < 0) gotoRight();
		else gotoLeft();
	}

	/** systemevent:click?x=&y=&type=&src=: a tap on the page, or on an image or media in it. */
	void handleClickEvent(String url) {
		lastEventX = parseQuotedInt(getEventValue(url, "x"));
		lastEventY = parseQuotedInt(getEventValue(url, "y"));
		// The same point in CSS pixels is kept for getTextInPage.
		lastTouchX = lastEventX;
		lastTouchY = lastEventY;
		// View pixels: at density 2 with the web view's left at 0, CSS x 100 is view x 200.
		int x = convertX(lastEventX);
		// A tap first ends a selection or hits a highlight; then no click is reported.
		if (handleHighlightTap()) return;
		if (clickListener == null) return;
		// a tap in a navigation area turns the page (PageTapListener), it is not a click
		if (isNavigationAreaEnabled && (x < touchOverlay.getWidth() / 5 || x > (int) (touchOverlay.getWidth() * 0.8f))) return;
		// Only taps between the areas get here: 200 to 800 on a 1000-pixel overlay.
		String type = getEventValue(url, "type");
		String source = getEventValue(url, "src");
		if (type.equals("img")) uiHandler.post(new ImageClickRunnable(this, source));
		else if (type.equals("video")) uiHandler.post(new VideoClickRunnable(this, source));
		else if (type.equals("audio")) uiHandler.post(new AudioClickRunnable(this, source));
		else if (type.equals("iframe")) uiHandler.post(new IFrameClickRunnable(this, source));
		else uiHandler.post(new ClickRunnable(this));
	}

	/** A link in the page: systemevent:link?x=&y=&href=, or the URL the page went to. */
	void handleLinkEvent(String url) {
		String href = url;
		// Any other URL is one the page went to; the whole URL is the href.
		if (url.startsWith("systemevent:link")) {
			lastEventX = parseQuotedInt(getEventValue(url, "x"));
			lastEventY = parseQuotedInt(getEventValue(url, "y"));
			href = getEventValue(url, "href");
		}
		// The click listener hears every link, also one that opens a chapter.
		if (clickListener != null) uiHandler.post(new LinkClickNotifyTask(this, href));
		// Without a book only the listener hears it.
		if (book == null) return;
		String path = Uri.decode(href);
		String hash = "";
		// The part after # is an element id in the chapter.
		int hashIndex = path.indexOf('#');
		if (hashIndex >= 0) {
			hash = path.substring(hashIndex + 1);
			path = path.substring(0, hashIndex);
		}
		for (int i = 0; i < book.spine.size(); i++) {
			// Matched on the decoded full path; the first spine match wins.
			if (Uri.decode(((ItemRef) book.spine.get(i)).fullPath).equals(path)) {
				NavPoint target = new NavPoint();
				target.chapterIndex = i;
				target.hashLocation = hash;
				gotoPageByNavPoint(target);
				return;
			}
		}
		// Non-linear items are not opened; the listener gets the href through linearNoLinkHref.
		for (int i = 0; i < book.spineForLinearNo.size(); i++) {
			if (Uri.decode(((ItemRef) book.spineForLinearNo.get(i)).fullPath).equals(path)) {
				linearNoLinkHref = href;
				if (clickListener != null) uiHandler.post(new LinearLinkNoClickNotifyTask(this));
				return;
			}
		}
	}

	/** A value of a systemevent: URL's query, decoded, or "". */
	static String getEventValue(String url, String key) {
		int start = url.indexOf('?');
		// No query: every key is absent.
		if (start < 0) return "";
		for (String pair : url.substring(start + 1).split("&")) {
			int equal = pair.indexOf('=');
			// equal > 0 skips pairs with an empty key, and the first pair with the key wins:
			// ?x=10&y=20 with key y gives 20.
			if (equal > 0 && pair.substring(0, equal).equals(key)) return Uri.decode(pair.substring(equal + 1));
		}
		return "";
	}

	public boolean isDoublePaged() {
		// Two pages only when width exceeds height; a square view counts as portrait.
		return isDoublePagedForLandscape && isLandscape();
	}

	public void setDoublePagedForLandscape(boolean isDoublePaged) {
		this.isDoublePagedForLandscape = isDoublePaged;
	}

	boolean isLandscape() {
		return getWidth() > getHeight();
	}

	boolean isFirstChapter() {
		return chapterIndex == 0;
	}

	boolean isLastChapter() {
		return chapterIndex == getNumberOfChaptersInBook() - 1;
	}

	public boolean isRTL() {
		// Either the reader's setting or the book's direction makes it right to left.
		return isRTL || (book != null && book.isRTL);
	}

	public void setRTL(boolean isRTL) {
		this.isRTL = isRTL;
	}

	public boolean isVerticalWriting() {
		return book != null && book.isVerticalWriting;
	}

	public void setScrollMode(boolean scrollMode) {
		this.isScrollMode = scrollMode;
	}

	public boolean isScrollMode() {
		return isScrollMode;
	}

	public void setStartPosition(double pagePositionInBook) {
		setStartPositionInBook(pagePositionInBook);
	}

	public void setStartPositionInBook(double pagePositionInBook) {
		this.startPositionInBook = pagePositionInBook;
	}

	/** Opens at the spine item with this id. */
	public void setStartPosition(int bookCode, String id) {
		this.bookCode = bookCode;
		this.startItemId = id;
	}

	public void setStartPosition(NavPoint navPoint) {
		this.startNavPoint = navPoint;
	}

	public NavPoints getNavPoints() {
		return book == null ? new NavPoints() : book.navMap;
	}

	public String getChapterTitle(int chapterIndex) {
		return book == null ? "" : book.getChapterTitle(chapterIndex);
	}

	public String getChapterURL(int chapterIndex) {
		// An out-of-range index gives an empty URL.
		if (book == null || chapterIndex < 0 || chapterIndex >= book.spine.size()) return "";
		return ((ItemRef) book.spine.get(chapterIndex)).fullPath;
	}

	static void refreshPage(EpubPageView reader, int pageIndex) {
		if (!reader.isLoadingChapter) reader.gotoPage(pageIndex);
	}

	public PagingInformation makePagingInformation(int chapterIndex) {
		PagingInformation information = new PagingInformation();
		information.bookCode = bookCode;
		information.chapterIndex = chapterIndex;
		// The page count is known only for the chapter shown; other chapters get 0.
		information.numberOfPagesInChapter = chapterIndex == this.chapterIndex ? chapterPageCount : 0;
		information.fontName = fontName;
		information.fontSize = fontSize;
		information.lineSpacing = lineSpacing;
		// The size is in view pixels, not CSS pixels.
		information.width = getWidth();
		information.height = getHeight();
		information.horizontalGapRatio = horizontalGapRatio;
		information.verticalGapRatio = verticalGapRatio;
		information.isPortrait = !isLandscape();
		information.isDoublePagedForLandscape = isDoublePagedForLandscape;
		return information;
	}

	// global pagination

	public void setGlobalPagination(boolean isGlobalPagination) {
		this.globalPagination = isGlobalPagination;
	}

	public boolean isGlobalPagination() {
		return globalPagination;
	}

	public boolean isPaging() {
		return isPagingRunning;
	}

	public int getNumberOfPagesInBook() {
		return numberOfPagesInBook;
	}

	public int getPageIndexInBook() {
		// 0 until pageOffsets covers the chapter, that is, until the page numbers in the book are
		// worked out.
		return chapterIndex < pageOffsets.length ? pageOffsets[chapterIndex] + currentPageIndex : 0;
	}

	public int getNumberOfPagesInChapter(int chapterIndex) {
		// A counted chapter gives its count; otherwise only the chapter shown is known.
		if (chapterIndex >= 0 && chapterIndex < pageCounts.length && pageCounts[chapterIndex] > 0) return pageCounts[chapterIndex];
		return chapterIndex == this.chapterIndex ? chapterPageCount : 0;
	}

	public int getChapterIndexByPageIndexInBook(int pageIndexInBook) {
		int index = 0;
		// The last chapter starting at or before the page: offsets 0, 10, 25 put page 12 in
		// chapter 1. No offsets give chapter 0.
		for (int i = 0; i < pageOffsets.length; i++) {
			if (pageOffsets[i] <= pageIndexInBook) index = i;
		}
		return index;
	}

	public int getPageIndexByPageIndexInBook(int pageIndexInBook) {
		int index = getChapterIndexByPageIndexInBook(pageIndexInBook);
		// Page 12 with offsets 0, 10, 25 is page 2 of chapter 1.
		return index < pageOffsets.length ? pageIndexInBook - pageOffsets[index] : pageIndexInBook;
	}

	public int getPageIndexInBookByPagePositionInBook(double pagePositionInBook) {
		PageInformation at = getPageInformation(pagePositionInBook);
		int index = at.chapterIndex;
		int pages = getNumberOfPagesInChapter(index);
		// With 0 pages, min gives -1 and max lifts it to 0.
		int pageIndex = Math.max(0, Math.min((int) (at.pagePositionInChapter * pages + 0.0001), pages - 1));
		return (index < pageOffsets.length ? pageOffsets[index] : 0) + pageIndex;
	}

	public double getPagePositionByPageIndexInBook(int pageIndexInBook) {
		return getPagePositionInBookByPageIndexInBook(pageIndexInBook);
	}

	/** A page index in the book as a position 0..1: its chapter, and its place in the chapter. */
	public double getPagePositionInBookByPageIndexInBook(int pageIndexInBook) {
		int index = getChapterIndexByPageIndexInBook(pageIndexInBook);
		int count = getNumberOfChaptersInBook();
		// Example: page 12 is page 2 of chapter 1; with 15 pages there, 2 / 15 ≈ 0.133, and in 4
		// chapters (1 + 0.133) / 4 ≈ 0.283. Max(…, 1) keeps an uncounted chapter from dividing by
		// zero.
		double positionInChapter = (double) getPageIndexByPageIndexInBook(pageIndexInBook) / Math.max(getNumberOfPagesInChapter(index), 1);
		return count > 0 ? (index + positionInChapter) / count : 0;
	}

	public PageInformation getPageInformationByPageIndex(int pageIndexInBook) {
		PageInformation information = getPageInformation(getPagePositionInBookByPageIndexInBook(pageIndexInBook));
		// The page index and count come from the page numbers in the book, as getPageInformation
		// knows them only for the chapter shown.
		information.pageIndex = getPageIndexByPageIndexInBook(pageIndexInBook);
		information.numberOfPagesInChapter = getNumberOfPagesInChapter(information.chapterIndex);
		return information;
	}

	void recalcPageNumbersInBook() {
		pageOffsets = new int[pageCounts.length];
		numberOfPagesInBook = 0;
		for (int i = 0; i < pageCounts.length; i++) {
			// Running sums: counts 10, 15, 8 give offsets 0, 10, 25 and 33 pages in all.
			pageOffsets[i] = numberOfPagesInBook;
			numberOfPagesInBook += pageCounts[i];
		}
	}

	/**
	 * Counts the pages of every chapter for the present layout, unless they are counted already:
	 * PagingTask lays each one out in the paging web view (loadChapterForPaging) in turn; the counts the
	 * listener has stored are taken as they are.
	 */
	void startPagingTask() {
		// The key holds everything that changes a page count; an unchanged key skips the whole
		// run.
		String layout = fontName + "/" + fontSize + "/" + lineSpacing + "/" + getWidth() + "x" + getHeight() + "/" + horizontalGapRatio + "/"
				+ verticalGapRatio + "/" + isDoublePaged();
		if (book == null || layout.equals(pagedLayout)) return;
		pagedLayout = layout;
		pageCounts = new int[getNumberOfChaptersInBook()];
		chapterIndicesToPage.clear();
		for (int i = 0; i < pageCounts.length; i++) {
			// A count above 0 from the listener is taken as it is; the other chapters are laid
			// out.
			pageCounts[i] = pagingListener.getNumberOfPagesForPagingInformation(makePagingInformation(i));
			if (pageCounts[i] <= 0) chapterIndicesToPage.add(i);
		}
		pagingProgress = 0;
		isChapterPaging = false;
		isPagingRunning = true;
		lockRotation();
		// All counts stored: paging ends at once, with no web view load.
		if (chapterIndicesToPage.isEmpty()) {
			uiHandler.post(new PagingFinishedRunnable(this));
			return;
		}
		pagingTimer = new Timer(true);
		// Ticks every 10 ms; PagingTask loads the chapters in turn.
		pagingTimer.schedule(new PagingTask(this), 10, 10);
	}

	void stopPagingTask() {
		stopTimer(pagingTimer);
	}

	static void loadChapterForPaging(EpubPageView reader, int chapterIndex) {
		reader.pagingWebView.itemIndex = chapterIndex;
		reader.pagingWebView.loadUrl(reader.getChapterURL(chapterIndex));
	}

	/** systemevent:pagingEnd?pages=N from the paging web view: the chapter's count, then the next chapter or the end. */
	void handlePagingMessage(String url) {
		if (!isPagingRunning || !url.startsWith("systemevent:pagingEnd")) return;
		int index = pagingWebView.itemIndex;
		// At least one page, also for an unreadable result.
		pageCounts[index] = Math.max(parseQuotedInt(getEventValue(url, "pages")), 1);
		PagingInformation information = makePagingInformation(index);
		information.numberOfPagesInChapter = pageCounts[index];
		pagingListener.onPaged(information);
		// Done once the progress reaches the list's end; otherwise isChapterPaging false lets
		// PagingTask load the next chapter.
		if (pagingProgress >= chapterIndicesToPage.size()) uiHandler.post(new PagingFinishedRunnable(this));
		else isChapterPaging = false;
	}

	/** The paging web view has the chapter: the page script lays it out as the chapters shown are. */
	void postProcessCurrent() {
		// The same script as for the chapters shown, so the counts match their pages.
		if (isPagingRunning) pagingWebView.evaluateJavascript(getEngineScript() + "\n" + makePagingScript(), null);
	}

	// ////// TRANSITIONS, CURL & DRAWING ////////

	public void setPageTransition(PageTransition pageTransition) {
		this.pageTransition = pageTransition;
	}

	/** Moves the page content by delta pixels along the reading direction (slide transition). */
	void systemMovePageByDelta(int delta) {
		// Right to left, the content moves the other way: a delta of 20 moves it 20 pixels left,
		// or 20 right in RTL.
		centerContainer.setTranslationX(centerContainer.getTranslationX() - (isRTL() ? -delta : delta));
	}

	/** Ends a page-turn transition: the content is back in place and in front. */
	void endTransition() {
		isSliding = false;
		centerContainer.setTranslationX(0);
	}

	private void curl(boolean isNext) {
		isCurlAnimating = true;
		curlView.setAnimating(true);
		// The page shown is captured before the curl view comes to the front, so the first sheet
		// shows it.
		renderBitmap(currentPageIndex);
		// A curl index is the page index + 1 (getFrontBitmapByCurlIndex).
		curlView.setCurrentIndex(currentPageIndex + 1);
		new OverlayFrontRunnable(this).run();
		// The drag starts 20% in from the side: 216 pixels on a 1080-wide container.
		curlDragX = (int) (pageContainer.getWidth() * 0.2f);
		int x = isNext ? pageContainer.getWidth() - curlDragX : curlDragX;
		// A made-up down event starts the drag, a third of the way down.
		curlView.handleTouchEvent(makeMotionEvent(x, pageContainer.getHeight() / 3, MotionEvent.ACTION_DOWN));
		// SlideRight/LeftStartRunnable ends the drag; its end runnable calls movedToRight/Left
		uiHandler.postDelayed(isNext ? new SlideRightStartRunnable(this) : new SlideLeftStartRunnable(this), 300);
	}

	void sendUpEvent(int x, int y) {
		curlView.handleTouchEvent(makeMotionEvent(x, y, MotionEvent.ACTION_UP));
	}

	public void movedToLeft() {
		// The curl has already turned the page, so the move itself has no transition.
		movePrevWithoutTransition();
		bringContentViewToFrontSlow();
	}

	public void movedToRight() {
		moveNextWithoutTransition();
		bringContentViewToFrontSlow();
	}

	/** Keeps the page just shown and its neighbours as curl pages. */
	void renderBitmap(int pageIndex) {
		// Only for the curl, and only once the web view has a size.
		if (pageTransition != PageTransition.Curl || currentWebView.getWidth() <= 0 || currentWebView.getHeight() <= 0) return;
		Bitmap bitmap = Bitmap.createBitmap(currentWebView.getWidth(), currentWebView.getHeight(), Bitmap.Config.ARGB_8888);
		// Filled with the background first, so a transparent page is drawn over it.
		bitmap.eraseColor(backgroundColor);
		currentWebView.draw(new Canvas(bitmap));
		Iterator<Integer> keys = pageCache.keySet().iterator();
		while (keys.hasNext()) {
			// Pages more than one away are dropped: rendering page 5 keeps pages 4, 5 and 6.
			if (Math.abs(keys.next() - pageIndex) > 1) keys.remove();
		}
		pageCache.put(pageIndex, bitmap);
		curlView.postInvalidate();
	}

	/** After a chapter change, the page turned from is the curl page before the first one. */
	void prepareCurlPreviousBitmap() {
		// Put under currentPageIndex - 1, which is -1 when the new chapter opens at its first
		// page.
		if (previousPageBitmap != null) pageCache.put(currentPageIndex - 1, previousPageBitmap);
		previousPageBitmap = null;
	}

	/** Curl index i is page i - 1 of the chapter. */
	Bitmap getFrontBitmapByCurlIndex(int index) {
		return pageCache.get(index - 1);
	}

	Bitmap getBackBitmapByCurlIndex(int index) {
		// Single pages have no back bitmap here.
		return isDoublePaged() ? pageCache.get(index) : null;
	}

	void startBringTask() {
		// A running bring task is stopped first, so only one timer runs.
		stopBringTask();
		isBringDone = false;
		bringTimer = new Timer(true);
		// First after animationDelayTime ms, then every 20 ms.
		bringTimer.schedule(new BringTask(this), animationDelayTime, 20);
	}

	void stopBringTask() {
		stopTimer(bringTimer);
		bringTimer = null;
	}

	/** The web views back in front of the curl view, once the curl has settled. */
	void bringContentViewToFrontSlow() {
		if (!isContentViewFront) startBringTask();
	}

	void scheduleFrontRedraw() {
		uiHandler.post(new ContentFrontRunnable(this));
	}

	void bringContentViewToFrontDelayed() {
		uiHandler.postDelayed(new ContentFrontRunnable(this), animationDelayTime);
	}

	/** Lays the page container out again a few times while the web view settles (ShakeRunnable). */
	void shakeWebView() {
		uiHandler.post(new ShakeRunnable(this));
	}

	void shakeLayout() {
		pageContainer.requestLayout();
		currentWebView.invalidate();
	}

	static void shakeView(EpubPageView reader, View view, int delta, int delay) {
		view.offsetLeftAndRight(delta);
		view.offsetLeftAndRight(-delta);
		reader.uiHandler.postDelayed(new ViewInvalidator(reader), delay);
	}

	Rect getVisibleRect() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	static void setViewBounds(EpubPageView reader, View view, int left, int top, int width, int height) {
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		view.setLayoutParams(params);
	}

	/** Fits a web view to the page area; lays the chapter out again for the new size when asked. */
	void relocateWebView(SkyWebView webView, boolean relayout) {
		new ViewRectUpdater(this, webView).run();
		if (relayout) relayout();
	}

	public void repaint() {
		uiHandler.post(new RefreshRunnable(this));
	}

	public void repaintAll() {
		invalidate();
		pageContainer.invalidate();
		currentWebView.invalidate();
	}

	public void showPages() {
		pageContainer.setVisibility(View.VISIBLE);
	}

	public void hidePages() {
		pageContainer.setVisibility(View.INVISIBLE);
	}

	void enableHardwareLayer() {
		currentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		isHardware = true;
	}

	public void useSoftwareLayer() {
		currentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		isHardware = false;
	}

	/** The background bitmap for the orientation, cut to the region given. */
	void updateBackground() {
		Bitmap background = isLandscape() ? landscapeBackground : portraitBackground;
		if (background != null) setBackground(new BitmapDrawable(getResources(), background));
	}

	public void setBackgroundForLandscape(Bitmap longSrc, Rect src, Rect leftDst) {
		landscapeBackground = cutBackground(longSrc, src);
		updateBackground();
	}

	public void setBackgroundForPortrait(Bitmap longSrc, Rect src, Rect leftDst) {
		portraitBackground = cutBackground(longSrc, src);
		updateBackground();
	}

	private Bitmap cutBackground(Bitmap longSrc, Rect src) {
		Bitmap cut = Bitmap.createBitmap(longSrc, src.left, src.top, src.width(), src.height());
		int size = Math.max(cut.getWidth(), cut.getHeight());
		// A longest side over the limit is scaled down: 4096x1024 with limit 2048 gives 2048x512.
		if (size <= maxSizeForBackground) return cut;
		float scale = (float) maxSizeForBackground / size;
		return Bitmap.createScaledBitmap(cut, (int) (cut.getWidth() * scale), (int) (cut.getHeight() * scale), true);
	}

	public void setMaxSizeForBackground(int maxSizeForBackground) {
		this.maxSizeForBackground = maxSizeForBackground;
	}

	public void setPagesStackImage(Bitmap image) {
		this.pagesStackImage = image;
	}

	public void setPagesCenterImage(Bitmap image) {
		this.pagesCenterImage = image;
	}

	public void setHorizontalGapRatio(double ratio) {
		this.horizontalGapRatio = ratio;
	}

	public void setVerticalGapRatio(double ratio) {
		this.verticalGapRatio = ratio;
	}

	public void setNavigationAreaWidthRatio(float ratio) {
		this.navigationAreaWidthRatio = ratio;
	}

	public void setImmersiveMode(boolean isImmersiveMode) {
		this.isImmersiveMode = isImmersiveMode;
	}

	public void setContinuousCurling(boolean isContinuousCurling) {
		this.isContinuousCurling = isContinuousCurling;
	}

	boolean isContinuousCurling() {
		return isContinuousCurling;
	}

	void captureBitmapFromFirstPageOfNextChapter(boolean isNext) {
	}

	public void setCurlQuality(double quality) {
		this.curlQuality = quality;
	}

	public void setFingerTractionForSlide(boolean useFingerTraction) {
		this.isFingerTraction = useFingerTraction;
	}

	public boolean isFingerTraction() {
		return isFingerTraction;
	}

	public void setHapticFeedback(boolean isHapticFeedback) {
		this.isHapticFeedback = isHapticFeedback;
	}

	public void setVibrationEnabled(boolean isVibrationEnabled) {
		this.isVibrationEnabled = isVibrationEnabled;
	}

	// ////// FONTS, COLOURS & THEME ////////

	public void setFontName(String fontName) {
		// Null becomes "", which keeps the book's own fonts (isBookFontIgnored).
		this.fontName = fontName == null ? "" : fontName;
	}

	public void setFontSize(int percent) {
		this.fontSize = percent;
	}

	public void setFont(String fontName, int percent) {
		setFontName(fontName);
		setFontSize(percent);
	}

	public void setLineSpacing(int percent) {
		this.lineSpacing = percent;
	}

	public void setFontUnit(String fontUnit) {
		this.fontUnit = fontUnit;
	}

	public void setForegroundColor(int color) {
		this.foregroundColor = color;
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		super.setBackgroundColor(color);
		// currentWebView is null until makeViews has run.
		if (currentWebView != null) currentWebView.setBackgroundColor(color);
	}

	public void changeFontName(String fontName) {
		setFontName(fontName);
		// A new font needs a new layout; relayout keeps the place in the chapter.
		relayout();
	}

	public void changeFontSize(int percent) {
		setFontSize(percent);
		relayout();
	}

	public void changeLineSpacing(int percent) {
		setLineSpacing(percent);
		relayout();
	}

	public void changeFont(String fontName, int percent) {
		setFont(fontName, percent);
		relayout();
	}

	public void changeFont(String fontName, int percent, int lineSpacing) {
		setFont(fontName, percent);
		setLineSpacing(lineSpacing);
		relayout();
	}

	public void changeForegroundColor(int color) {
		setForegroundColor(color);
		relayout();
	}

	public void changeBackgroundColor(int color) {
		setBackgroundColor(color);
		relayout();
	}

	public void keepBackgroundColor(boolean isKeepBackgroundColor) {
		this.isKeepBackgroundColor = isKeepBackgroundColor;
	}

	public void registerExternalFont(String fontName, String fontPath) {
		externalFonts.put(fontName, fontPath);
	}

	/** Book fonts are dropped once the reader has chosen a font. */
	boolean isBookFontIgnored() {
		return !fontName.isEmpty();
	}

	public void setBookStyleEnabled(boolean isBookStyleEnabled) {
		this.isBookStyleEnabled = isBookStyleEnabled;
	}

	boolean isBookStyleEnabled() {
		return isBookStyleEnabled;
	}

	public void setSigilStyleEnabled(boolean isSigilStyleEnabled) {
		this.isSigilStyleEnabled = isSigilStyleEnabled;
	}

	boolean isSigilStyleEnabled() {
		return isSigilStyleEnabled;
	}

	// ////// HIGHLIGHTS & SELECTION ////////

	public void changeHighlightColor(Highlight highlight, int color) {
		highlight.color = color;
		redrawHighlight(highlight);
		if (highlightListener != null) uiHandler.post(new HighlightUpdateRunnable(this, highlight));
	}

	/** A note given makes the highlight a noted one, an empty one a plain one. */
	public void changeHighlightNote(Highlight highlight, String note) {
		highlight.note = note == null ? "" : note;
		highlight.isNote = !highlight.note.isEmpty();
		redrawHighlight(highlight);
		if (highlightListener != null) uiHandler.post(new HighlightRefreshRunnable(this, highlight));
	}

	/** The page's rectangles of the highlight (maybe another object for the same range) draw it as it is now. */
	private void redrawHighlight(Highlight highlight) {
		for (HighlightRect rect : rectsOf(highlight)) rect.highlight = highlight;
		uiHandler.post(new InvalidateAllRunnable(this));
	}

	public void deleteHighlight(Highlight highlight) {
		// All rectangles of the same range go, also those held by another object for it.
		for (HighlightRect rect : rectsOf(highlight)) highlightRects.remove(rect);
		if (highlightListener != null) uiHandler.post(new HighlightDeletedNotifyTask(this, highlight));
	}

	/** The rectangles of highlightRects for the same range of the same chapter. */
	ArrayList<HighlightRect> rectsOf(Highlight highlight) {
		ArrayList<HighlightRect> rects = new ArrayList<HighlightRect>();
		for (int i = 0; i < highlightRects.size(); i++) {
			Highlight other = highlightRects.get(i).highlight;
			// Matched by chapter and range, not by object, so a stored copy finds the rectangles
			// drawn for it.
			if (other != null && other.chapterIndex == highlight.chapterIndex && other.startIndex == highlight.startIndex && other.startOffset == highlight.startOffset
					&& other.endIndex == highlight.endIndex && other.endOffset == highlight.endOffset) rects.add(highlightRects.get(i));
		}
		return rects;
	}

	/** The first rectangle of a highlight; for the selection, its start handle's. */
	public Rect getStartRect(Highlight highlight) {
		// The selection has no stored rectangles; its handle's box stands in.
		if (highlight == currentSelectionInformation.highlight) return caretRect(highlightLayerTop.getStart()).toRect();
		ArrayList<HighlightRect> rects = rectsOf(highlight);
		// No rectangle in this chapter's pages: an empty Rect.
		return rects.isEmpty() ? new Rect() : rects.get(0).toRect();
	}

	public Rect getEndRect(Highlight highlight) {
		if (highlight == currentSelectionInformation.highlight) return caretRect(highlightLayerTop.getEnd()).toRect();
		ArrayList<HighlightRect> rects = rectsOf(highlight);
		return rects.isEmpty() ? new Rect() : rects.get(rects.size() - 1).toRect();
	}

	private static HighlightRect caretRect(Caret caret) {
		HighlightRect rect = new HighlightRect();
		rect.left = caret.x;
		rect.top = caret.y;
		rect.right = caret.x + caret.width;
		rect.bottom = caret.y + caret.height;
		return rect;
	}

	/** The page's rectangles of a highlight (see getRects in reflowable.js). */
	static String makeRectsScript(Highlight highlight) {
		return String.format(Locale.US, "getRects(%d,%d,%d,%d)", highlight.startIndex, highlight.startOffset, highlight.endIndex, highlight.endOffset);
	}

	/** The selection's text, waited for (the synchronous way of HighlightBuilder). */
	String getSelectedText() {
		Caret start = highlightLayerTop.getStart(), end = highlightLayerTop.getEnd();
		// Caret and highlight end offsets point at the last character; the script takes one past
		// it, hence + 1. Search results come the other way (gotoPageBySearchResult).
		return execute(String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", start.index, start.offset, end.index, end.offset + 1));
	}

	HighlightRectList getRects(int startIndex, int startOffset, int endIndex, int endOffset, boolean isFetched) {
		try {
			return new HighlightRectList(execute(String.format(Locale.US, "getRects(%d,%d,%d,%d)", startIndex, startOffset, endIndex, endOffset)), this, isFetched);
		} catch (Exception e) {
			return new HighlightRectList(this);
		}
	}

	/**
	 * After a layout: the chapter's stored highlights are asked of the listener, and the page for
	 * their rectangles (HighlightFetchCallback counts the answers up to highlightRequestCount);
	 * true when some were asked for.
	 */
	boolean fetchHighlights() {
		// Counts are reset before any request, as the callbacks compare them.
		highlightRects.clear();
		highlightResultCount = 0;
		highlightRequestCount = 0;
		// No listener, or no highlights: nothing is asked for and false is returned.
		Highlights highlights = highlightListener == null ? null : highlightListener.getHighlightsForChapter(chapterIndex);
		if (highlights != null) highlightRequestCount = highlights.getSize();
		for (int i = 0; i < highlightRequestCount; i++) {
			Highlight highlight = highlights.getHighlight(i);
			currentWebView.evaluateJavascript(makeRectsScript(highlight), new HighlightFetchCallback(this, this, highlight));
		}
		return highlightRequestCount > 0;
	}

	/** Opens the page a highlight begins on; another chapter is loaded first (resumeSelection goes on). */
	public void gotoPageByHighlight(Highlight highlight) {
		// Kept for later while its chapter is not shown or is loading; resumeSelection picks it
		// up.
		if (highlight.chapterIndex != chapterIndex || isLoadingChapter || book == null) {
			pendingHighlight = highlight;
			// Only another chapter is loaded; a load of this one already running will pick it up.
			if (highlight.chapterIndex != chapterIndex) loadChapter(highlight.chapterIndex, 0, "");
			return;
		}
		pendingHighlight = null;
		currentWebView.evaluateJavascript(makeRectsScript(highlight), new HighlightPageCallback(this, this, highlight));
	}

	public void makeSelectionHighlight(int type, String id) {
		markSelection(type, "");
	}

	/** Draws a highlight that is not stored (a media overlay's), its text taken from the page (RectsCallback). */
	public void markHighlight(Highlight highlight) {
		if (highlight == null) return;
		String script = String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", highlight.startIndex, highlight.startOffset, highlight.endIndex, highlight.endOffset + 1);
		currentWebView.evaluateJavascript(script, new RectsCallback(this, highlight, highlight.startIndex, highlight.startOffset, highlight.endIndex,
				highlight.endOffset, new HighlightRectList(this), this, chapterIndex));
	}

	/** The rectangles markHighlight asked for; the request id is the chapter they are of. */
	static void addHighlightRects(EpubPageView reader, int requestId, Highlight highlight, HighlightRectList rects) {
		if (requestId != reader.chapterIndex) return;
		for (int i = 0; i < rects.size(); i++) rects.get(i).highlight = highlight;
		reader.highlightRects.addAll(rects);
	}

	/** The selection becomes a highlight in a colour, a noted one when a note is given; the listener stores it. */
	public void markSelection(int color, String note) {
		// Nothing selected: nothing is marked.
		if (highlightLayerTop.selectionMode == SelectionMode.NONE) return;
		Highlight highlight = currentSelectionInformation.highlight;
		highlight.color = color;
		highlight.note = note == null ? "" : note;
		highlight.isNote = !highlight.note.isEmpty();
		// The page shown now is recorded, along with the book position it has.
		highlight.pageIndex = currentPageIndex;
		highlight.pagePositionInBook = pageInformation.pagePositionInBook;
		HighlightRectList rects = currentSelectionInformation.rects;
		// The selection's rectangles become the highlight's, so it shows at once without asking
		// the page.
		for (int i = 0; i < rects.size(); i++) rects.get(i).highlight = highlight;
		highlightRects.addAll(rects);
		uiHandler.post(new ResetAllRunnable(this));
		if (highlightListener != null) uiHandler.post(new HighlightInsertRunnable(this, highlight));
	}

	public void markSelectionHighlight(int type, String id) {
		markSelection(type, "");
	}

	/** After a long click: once the web view has selected the touched text, the page tells its ends (setSelection). */
	void startSelection() {
		// The delay gives the web view time to select; with system selection on, the web view's
		// own selection stays.
		if (!isSystemSelectionEnabled) uiHandler.postDelayed(new SelectionReadTask(this), 250);
	}

	/** The page's answer to getSelectionCarets(): the handles take the two ends, the selection's text and rectangles are fetched. */
	void setSelection(String carets) {
		try {
			JSONArray ends = new JSONArray(carets);
			highlightLayerTop.handles[0].setCaret(parseCaret(ends.getString(0)));
			highlightLayerTop.handles[1].setCaret(parseCaret(ends.getString(1)));
		} catch (Exception e) {
			// null: nothing is selected
			return;
		}
		// The order is fixed before the highlight is built from the start and end.
		highlightLayerTop.updateCaretOrder();
		highlightLayerTop.selectionMode = SelectionMode.NORMAL;
		currentSelectionInformation.buildHighlight();
		notifySelection(true);
	}

	/** A caret as the page tells it ({x,y,width,height,ch,index,offset,totalLength,offsetInChapter}, CSS pixels), or null. */
	Caret parseCaret(String text) {
		try {
			JSONObject value = new JSONObject(text);
			float density = getResources().getDisplayMetrics().density;
			Caret caret = new Caret();
			// Positions become view pixels through convertX and convertY; width and height are
			// sizes, so they are scaled by density only.
			caret.setCaret(convertX(value.getInt("x")), convertY(value.getInt("y")), (int) (value.getDouble("width") * density),
					(int) (value.getDouble("height") * density), value.getString("ch"), value.getInt("index"), value.getInt("offset"),
					value.getInt("totalLength"), value.getInt("offsetInChapter"));
			return caret;
		} catch (Exception e) {
			return null;
		}
	}

	/** Tells the selection listener the selection's highlight and its handles' boxes: started, and ended. */
	void notifySelection(boolean isStarted) {
		if (selectionListener == null) return;
		Highlight highlight = currentSelectionInformation.highlight;
		HighlightRect start = caretRect(highlightLayerTop.getStart()), end = caretRect(highlightLayerTop.getEnd());
		if (isStarted) uiHandler.post(new SelectionStartRunnable(this, highlight, start, end));
		// The end is told every time, the start only for a new selection.
		uiHandler.post(new SelectionEndRunnable(this, highlight, start, end));
	}

	void clearSelection() {
		uiHandler.post(new ResetAllRunnable(this));
		if (selectionListener != null) uiHandler.post(new SelectionClearRunnable(this));
	}

	/** A tap on the page lets the selection go, or is one on a highlight or its note icon; true when taken. */
	boolean handleHighlightTap() {
		if (highlightLayerTop.selectionMode != SelectionMode.NONE) {
			clearSelection();
			return true;
		}
		int x = convertX(lastEventX), y = convertY(lastEventY);
		// Without a highlight listener, no highlight tap is taken.
		for (int i = 0; i < highlightRects.size() && highlightListener != null; i++) {
			HighlightRect rect = highlightRects.get(i);
			if (rect.pageIndex != currentPageIndex || rect.highlight == null) continue;
			Rect icon = getNoteIconRect(i);
			// The note icon is tested before the rectangle.
			if (icon != null && icon.contains(x, y)) {
				uiHandler.post(new NoteIconRunnable(this, rect.highlight));
				return true;
			}
			if (rect.toRect().contains(x, y)) {
				ArrayList<HighlightRect> rects = rectsOf(rect.highlight);
				// The first and last rectangles of the whole highlight, which may lie on other
				// pages.
				uiHandler.post(new HighlightHitRunnable(this, rect.highlight, rects.get(0), rects.get(rects.size() - 1)));
				return true;
			}
		}
		return false;
	}

	/** The note icon after the last rectangle of a noted highlight (highlightRects' index), or null. */
	Rect getNoteIconRect(int index) {
		HighlightRect rect = highlightRects.get(index);
		// Only the last rectangle of a noted highlight gets an icon: a following one held by the
		// same object means this one is not last.
		if (!rect.highlight.isNote || (index + 1 < highlightRects.size() && highlightRects.get(index + 1).highlight == rect.highlight)) return null;
		// A 16 dp square centred on the top edge: at density 2 it is 32 pixels, from top - 16 to
		// top + 16.
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		return new Rect((int) rect.right, (int) rect.top - size / 2, (int) rect.right + size, (int) rect.top + size / 2);
	}

	/** After a page is shown: a selection on the page left is let go, a highlight waited for is gone to, the layers show the page's. */
	void resumeSelection() {
		if (highlightLayerTop.selectionMode != SelectionMode.NONE) clearSelection();
		if (pendingHighlight != null) uiHandler.post(new HighlightPageTask(this));
		uiHandler.post(new InvalidateAllRunnable(this));
	}

	static void showHighlightPage(EpubPageView reader, int pageIndex) {
		refreshPage(reader, pageIndex);
	}

	void stopSyncTask() {
		stopTimer(syncTimer);
		syncTimer = null;
	}

	public void setCustomDrawCaret(boolean isCustomDrawCaret) {
		this.isCustomDrawCaret = isCustomDrawCaret;
	}

	public void setCustomDrawHighlight(boolean isCustomDrawHighlight) {
		this.isCustomDrawHighlight = isCustomDrawHighlight;
	}

	public void setDrawingHighlightOnFront(boolean isDrawingHighlightOnFront) {
		this.isDrawingHighlightOnFront = isDrawingHighlightOnFront;
	}

	public void setLongClickEnabled(boolean isLongClickEnabled) {
		this.isLongClickEnabled = isLongClickEnabled;
	}

	public void setSelectionColor(int color) {
		this.selectionColor = color;
	}

	public void setSelectorColor(int color) {
		this.selectorColor = color;
	}

	public void setSystemSelectionEnabled(boolean isSystemSelectionEnabled) {
		this.isSystemSelectionEnabled = isSystemSelectionEnabled;
	}

	public void setUserSelectEnabled(boolean isUserSelectEnabled) {
		this.isUserSelectEnabled = isUserSelectEnabled;
	}

	public void useDOMForHighlight(boolean useDOM) {
		this.isDOMForHighlight = useDOM;
	}

	// ////// SEARCH ////////

	public boolean areHighlighsForSearchResultsDisplayed() {
		return false;
	}

	public void clearHighlightsForSearchResults() {
	}

	SearchResult createSearchFinishedResult() {
		SearchResult result = new SearchResult();
		// searchChapterIndex is already one past the chapter searched last (searchNextChapter
		// moves it on before loading).
		result.chapterIndex = searchChapterIndex - 1;
		result.chapterTitle = getChapterTitle(result.chapterIndex);
		result.numberOfSearched = totalSearchCount;
		result.numberOfSearchedInChapter = chapterSearchCount;
		result.numberOfChaptersInBook = getNumberOfChaptersInBook();
		return result;
	}

	/** Opens the page of a search hit. */
	public void gotoPageBySearchResult(SearchResult result) {
		Highlight highlight = new Highlight();
		highlight.chapterIndex = result.chapterIndex;
		highlight.startIndex = result.uniqueIndex;
		highlight.endIndex = result.uniqueIndex;
		highlight.startOffset = result.startOffset;
		// Search end offsets are one past the hit; highlights end on its last character.
		highlight.endOffset = result.endOffset - 1;
		highlight.forSearch = true;
		gotoPageByHighlight(highlight);
	}

	public void gotoPageBySearchResult(SearchResult result, ArrayList<String> highlightStrings) {
		gotoPageBySearchResult(result);
	}

	public void gotoPageBySearchResult(SearchResult result, ArrayList<String> highlightStrings, int durationToHighlight) {
		gotoPageBySearchResult(result);
	}

	public void gotoPageBySearchResult(SearchResult result, int durationToHighlight) {
		gotoPageBySearchResult(result);
	}

	/** systemevent:pagingEnd?pages=N from the search web view: its chapter is laid out, and is searched (ReflowTask). */
	void handleSearchPagingMessage(String url) {
		if (!url.contains("systemevent:pagingEnd")) return;
		searchPageCount = parseQuotedInt(getEventValue(url, "pages"));
		uiHandler.post(new ReflowTask(this));
	}

	/**
	 * findAll's answer: for each hit uniqueIndex#####startOffset#####endOffset#####pageIndex#####
	 * nodeName#####text around it, ended by =====; of the chapter searched.
	 */
	ArrayList parseSearchResults(String result) {
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		for (String hit : result.split("=====")) {
			String[] fields = hit.split("#####");
			// A piece with fewer than six fields, such as the tail after the last =====, is
			// skipped.
			if (fields.length < 6) continue;
			SearchResult found = new SearchResult();
			found.uniqueIndex = parseQuotedInt(fields[0]);
			found.startOffset = parseQuotedInt(fields[1]);
			found.endOffset = parseQuotedInt(fields[2]);
			// An unknown page (-1) counts as the first.
			found.pageIndex = Math.max(parseQuotedInt(fields[3]), 0);
			found.nodeName = fields[4];
			found.text = fields[5];
			found.chapterIndex = searchChapterIndex - 1;
			found.chapterTitle = getChapterTitle(found.chapterIndex);
			found.numberOfPagesInChapter = searchPageCount;
			found.numberOfChaptersInBook = getNumberOfChaptersInBook();
			found.pagePositionInChapter = searchPageCount > 0 ? (double) found.pageIndex / searchPageCount : 0;
			// The same weighting as notifyPageChanged: each chapter is 1 / count of the book.
			found.pagePositionInBook = (found.chapterIndex + found.pagePositionInChapter) / found.numberOfChaptersInBook;
			results.add(found);
		}
		return results;
	}

	/** Stops after the chapter being searched; searchMore goes on. */
	public void pauseSearch() {
		isSearchPaused = true;
		changeState(State.NORMAL);
	}

	/** The search web view has a chapter: the page script lays it out as the reader's (handleSearchPagingMessage goes on). */
	void postProcessForSearch(String url) {
		if (searchKeyword == null || url.contains("about:blank")) return;
		searchWebView.evaluateJavascript(getEngineScript() + "\n" + makePagingScript(), null);
	}

	void searchChapter() {
		chapterSearchCount = 0;
		searchWebView.evaluateJavascript("findAll('" + ReaderView.escapeJavascriptString(searchKeyword) + "')", new SearchResultCallback(this));
	}

	/** Searches the book for a key, chapter by chapter in the search web view (SearchResultCallback reports each). */
	public void searchKey(String key) {
		searchKeyword = key;
		searchChapterIndex = 0;
		totalSearchCount = 0;
		chapterSearchCount = 0;
		isSearchPaused = false;
		isSearchStopped = false;
		isSearchPendingFinish = false;
		searchNextChapter();
	}

	/** The next chapter, unless the search is stopped or done (then it finishes) or paused (then it waits). */
	void searchNextChapter() {
		if (isSearchStopped || searchChapterIndex >= getNumberOfChaptersInBook()) {
			finishSearch();
		} else if (isSearchPaused) {
			isSearchPendingFinish = true;
		} else {
			changeState(State.BUSY);
			// The index moves on before the load, so results name searchChapterIndex - 1.
			searchWebView.loadUrl(getChapterURL(searchChapterIndex++));
		}
	}

	private void finishSearch() {
		isSearchPendingFinish = false;
		changeState(State.NORMAL);
		if (searchListener != null) searchListener.onSearchFinished(createSearchFinishedResult());
	}

	public void searchMore() {
		isSearchPaused = false;
		// A search still running only loses its pause; one waiting at the pause goes on to the
		// next chapter.
		if (!isSearchPendingFinish) return;
		isSearchPendingFinish = false;
		searchNextChapter();
	}

	public void setFullSearch(boolean isFullSearch) {
		this.isFullSearch = isFullSearch;
	}

	/** Ends the search now when it waits at a pause, otherwise after the chapter being searched. */
	public void stopSearch() {
		isSearchStopped = true;
		if (isSearchPendingFinish) finishSearch();
	}

	// ////// MEDIA OVERLAY & TTS ////////
	// A chapter with a media overlay plays its parallels' clips (AudioPlayer); otherwise, with TTS
	// on, the page's text is read aloud (TtsPlayer). This view hears both as a MediaOverlayListener
	// and hands each start, end and the end of all on to the app's listener.

	/** The chapter's media overlay (its SMIL, from the local server) in parallels, and the page of each one's text. */
	void calcParallelPages() {
		stopPlayingParallel();
		parallels.clear();
		try {
			// The SMIL is read from the local server on this thread; the policy lets network calls
			// through here.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
			ItemRef itemRef = (ItemRef) book.spine.get(chapterIndex);
			ArrayList items = book.parseMediaOverlay(itemRef).flatten();
			for (int i = 0; i < items.size(); i++) {
				Parallel parallel = (Parallel) items.get(i);
				parallel.parallelIndex = i;
				// The id after # in the text source; without a #, indexOf gives -1 and the whole
				// source is kept.
				parallel.hash = parallel.text.source.substring(parallel.text.source.indexOf('#') + 1);
				// The audio source is resolved against the SMIL's own path: ../audio/c1.mp3 from
				// OEBPS/smil/c1.smil gives OEBPS/audio/c1.mp3.
				parallel.audio.fullPath = URI.create(itemRef.mediaOverlayPath).resolve(parallel.audio.source).toString();
				parallels.add(parallel);
				// One script for each parallel; its page comes back later through the callback.
				currentWebView.evaluateJavascript("getPageIndexById('" + ReaderView.escapeJavascriptString(parallel.hash) + "')", new ParallelPageIndexCallback(this, parallel));
			}
		} catch (Exception e) {
			log("media overlay not read: " + e);
		}
	}

	/** On the UI thread: the page of the parallel that starts is shown, and the listener hears it. */
	void showStartedParallel(Parallel parallel) {
		// Only a known page other than the one shown, and not during a load.
		if (parallel.pageIndex >= 0 && parallel.pageIndex != currentPageIndex && !isLoadingChapter) gotoPage(parallel.pageIndex);
		if (mediaOverlayListener != null) mediaOverlayListener.onParallelStarted(parallel);
	}

	/** A parallel starts (TtsPlayer may tell it from its own thread): showStartedParallel() takes it on the UI thread. */
	public void onParallelStarted(Parallel parallel) {
		startedParallel = parallel;
		// The message brings startedParallel to the UI thread; a start that comes before it runs
		// replaces it.
		parallelHandler.sendEmptyMessage(0);
	}

	public void onParallelEnded(Parallel parallel) {
		if (mediaOverlayListener != null) mediaOverlayListener.onParallelEnded(parallel);
	}

	/** All have played: text to speech reads on from the next page; at the chapter's end the listener hears it. */
	public void onParallelsEnded() {
		// Text to speech turns the page and reads on once the page's text has come
		// (handlePageText).
		if (isTTS() && currentPageIndex < chapterPageCount - 1) {
			isReadingOn = true;
			gotoPage(currentPageIndex + 1);
			return;
		}
		isPlayingStarted = false;
		if (mediaOverlayListener != null) mediaOverlayListener.onParallelsEnded();
	}

	public PageInformation getPageInformationForMediaOverlay() {
		return pageInformation;
	}

	/** The clip has played (AudioPlayer): the next parallel plays, or after the last the listener hears all have. */
	public void onEnd() {
		// Clips that end after a stop are ignored.
		if (!isPlayingStarted) return;
		restoreElementColor();
		onParallelEnded(parallels.get(parallelIndex));
		if (parallelIndex + 1 < parallels.size()) {
			playParallelByIndex(parallelIndex + 1);
		} else {
			stopPlayingParallel();
			onParallelsEnded();
		}
	}

	public void onProgress(int positionInMs) {
	}

	/** Reading aloud is by text to speech: it is on, and the chapter has no media overlay of its own. */
	private boolean isTTS() {
		return isTTSEnabled && !hasMediaOverlay;
	}

	TtsPlayer getTtsPlayer() {
		if (ttsPlayer == null) {
			File directory = new File(getContext().getCacheDir(), "tts");
			// The cache folder is made on first use.
			directory.mkdirs();
			ttsPlayer = new TtsPlayer(getContext(), directory.getPath());
			ttsPlayer.setCallback(this);
		}
		return ttsPlayer;
	}

	/** The page's text has come (PageInfoCallback): reading aloud that waits for it starts. */
	void handlePageText() {
		pageTextKey = chapterIndex + "/" + currentPageIndex;
		if (isReadingOn) playFirstParallelInPage();
	}

	public void changeElementColor(String color, String id) {
		currentWebView.evaluateJavascript("changeElementColor('" + ReaderView.escapeJavascriptString(color) + "','" + ReaderView.escapeJavascriptString(id) + "')", null);
	}

	public Parallel getParallelByIndex(int index) {
		if (isTTS()) return getTtsPlayer().getParallel(index);
		// An index out of range gives null.
		return index >= 0 && index < parallels.size() ? parallels.get(index) : null;
	}

	/** The page's text information (see getTextInPage3 in reflowable.js), waited for. */
	String getTextInPage() {
		return execute(String.format(Locale.US, "getTextInPage3(%d,%d)", (int) lastTouchX, (int) lastTouchY));
	}

	public boolean isMediaOverlayAvailable() {
		return hasMediaOverlay && !parallels.isEmpty();
	}

	public boolean isPlayingPaused() {
		return isTTS() ? getTtsPlayer().isPaused() : isPlayingPaused;
	}

	public boolean isPlayingStarted() {
		return isTTS() ? getTtsPlayer().isPlaying() : isPlayingStarted;
	}

	public boolean isTTSEnabled() {
		return isTTSEnabled;
	}

	public void setTTSEnabled(boolean isTTSEnabled) {
		this.isTTSEnabled = isTTSEnabled;
	}

	/** The first parallel on the page made ready: resumePlayingParallel() plays it. */
	public void loadFirstParallelInPage() {
		if (isTTS()) {
			getTtsPlayer().loadText(pageText, chapterIndex, currentPageIndex, pageInformation.firstCharacterOffsetInPage);
			getTtsPlayer().playFromStart();
		} else if (isMediaOverlayAvailable()) {
			parallelIndex = getFirstParallelIndexInPage();
			// Started and paused, so resumePlayingParallel plays it.
			isPlayingStarted = true;
			isPlayingPaused = true;
		}
	}

	/** The first parallel whose text is on the page shown or after it (the chapter's first while their pages are unknown). */
	private int getFirstParallelIndexInPage() {
		for (int i = 0; i < parallels.size(); i++) {
			if (parallels.get(i).pageIndex >= currentPageIndex) return i;
		}
		return 0;
	}

	/** Marks the text of a parallel in the page: a media overlay's element, or the sentence text to speech reads. */
	public void markParellelHighlight(Parallel parallel, int bookCode) {
		// A parallel with a text source is a media overlay one, marked by its element id; text to
		// speech marks by character offsets, one past the end, hence + 1.
		if (!parallel.text.source.isEmpty()) changeElementColor(MediaOverlayPlayer.MARK_COLOR, parallel.hash);
		else currentWebView.evaluateJavascript(String.format(Locale.US, "markText(%d,%d,'%s')", parallel.textFragment.startOffset,
				parallel.textFragment.endOffset + 1, MediaOverlayPlayer.MARK_COLOR), null);
	}

	public int parallelCountInChapter() {
		return isTTS() ? getTtsPlayer().count() : parallels.size();
	}

	public void pausePlayingParallel() {
		if (isTTS()) getTtsPlayer().pausePlayback();
		else if (audioPlayer != null) audioPlayer.pause();
		isPlayingPaused = true;
	}

	/** Reads the page's text from its start once it has come, or plays the page's first parallel. */
	public void playFirstParallelInPage() {
		if (isTTS()) {
			// The text must be this chapter's and page's; otherwise reading waits for
			// handlePageText.
			isReadingOn = !pageTextKey.equals(chapterIndex + "/" + currentPageIndex);
			if (isReadingOn) return;
			getTtsPlayer().loadText(pageText, chapterIndex, currentPageIndex, pageInformation.firstCharacterOffsetInPage);
			getTtsPlayer().seekToOffset(pageInformation.firstCharacterOffsetInPage);
		} else {
			playParallelByIndex(getFirstParallelIndexInPage());
		}
	}

	public void playNextParallel() {
		if (isTTS()) getTtsPlayer().playNext();
		else playParallelByIndex(parallelIndex + 1);
	}

	/** Plays a parallel: its element marked, its clip from clipBegin to clipEnd (both in seconds). */
	public void playParallel(Parallel parallel) {
		if (isTTS()) {
			// Text to speech plays by the index in its own list; indexOf gives -1 for a parallel
			// not in it.
			getTtsPlayer().playFrom(getTtsPlayer().parallels.indexOf(parallel));
			return;
		}
		if (!isMediaOverlayAvailable()) return;
		// The previous element's colour is restored before the new one is marked.
		restoreElementColor();
		parallelIndex = parallel.parallelIndex;
		isPlayingStarted = true;
		isPlayingPaused = false;
		changeElementColor(MediaOverlayPlayer.MARK_COLOR, parallel.hash);
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer(getContext());
			audioPlayer.setListener(this);
		}
		parallel.audio.play(audioPlayer);
		// Listeners hear of the start after the clip is asked to play.
		onParallelStarted(parallel);
	}

	public void playParallelByIndex(int index) {
		if (isTTS()) getTtsPlayer().playFrom(index);
		else if (index >= 0 && index < parallels.size()) playParallel(parallels.get(index));
	}

	public void playPrevParallel() {
		if (isTTS()) getTtsPlayer().playPrevious();
		else playParallelByIndex(parallelIndex - 1);
	}

	public void removeParallelHighlights() {
		restoreElementColor();
		currentWebView.evaluateJavascript("unmarkText()", null);
	}

	public void restoreElementColor() {
		currentWebView.evaluateJavascript("restoreElementColor()", null);
	}

	public void resumePlayingParallel() {
		if (isTTS()) {
			getTtsPlayer().resumePlayback();
		} else if (isPlayingPaused) {
			isPlayingPaused = false;
			// With no player yet, the parallel is played from its start.
			if (audioPlayer == null || audioPlayer.player == null) playParallelByIndex(parallelIndex);
			else audioPlayer.resume();
		}
	}

	public void sayText(String text) {
		getTtsPlayer().speakText(text);
	}

	public void setSequenceBasedForMediaOverlay(boolean isSequenceBased) {
		this.isSequenceBasedForMediaOverlay = isSequenceBased;
	}

	public void setTTSLanguage(Locale language) {
		getTtsPlayer().setLocale(language);
	}

	public void setTTSPitch(float pitch) {
		getTtsPlayer().setPitch(pitch);
	}

	public void setTTSSpeedRate(float rate) {
		getTtsPlayer().setSpeechRate(rate);
	}

	/** Stops the audio and video playing in the page. */
	public void stopPlayingMedia() {
		currentWebView.evaluateJavascript("stopPlayingMedia()", null);
	}

	public void stopPlayingParallel() {
		isReadingOn = false;
		if (ttsPlayer != null) ttsPlayer.stopPlayback();
		if (audioPlayer != null) audioPlayer.stop();
		restoreElementColor();
		isPlayingStarted = false;
		isPlayingPaused = false;
	}

	// ////// LISTENERS ////////

	public void setBookmarkListener(BookmarkListener listener) {
		this.bookmarkListener = listener;
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}

	public void setHighlightListener(HighlightListener listener) {
		this.highlightListener = listener;
	}

	public void setMediaOverlayListener(MediaOverlayListener listener) {
		this.mediaOverlayListener = listener;
	}

	public void setPageMovedListener(PageMovedListener listener) {
		this.pageMovedListener = listener;
	}

	public void setPagingListener(PagingListener listener) {
		this.pagingListener = listener;
	}

	public void setScriptListener(ScriptListener listener) {
		this.scriptListener = listener;
	}

	public void setSearchListener(SearchListener listener) {
		this.searchListener = listener;
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
		// The top layer keeps its own reference to the listener.
		highlightLayerTop.selectionListener = listener;
	}

	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	public void setVideoListener(VideoListener listener) {
		this.videoListener = listener;
	}

	// ////// NODE & PAGE QUERIES (declared here) ////////

	public int getStartIndexInPage() {
		return -1;
	}

	public int getEndIndexInPage() {
		return -1;
	}

	public String getNodeName(int pageIndex, int elementIndex) {
		return "";
	}

	public String getNodeText(int pageIndex, int elementIndex) {
		return "";
	}

	public String getNodeSource(int pageIndex, int elementIndex) {
		return "";
	}

	public String getNodeNameByUniqueIndex(int uniqueIndex) {
		return "";
	}

	public String getNodeTextByUniqueIndex(int uniqueIndex) {
		return "";
	}

	// ////// UTILITIES & JS PLUMBING ////////

	void changeState(State state) {
		this.state = state;
		// The listener hears of it on the UI thread, after this returns.
		if (stateListener != null) uiHandler.post(new StateChangeNotifyTask(this, state));
	}

	void setTouchEnabled(boolean isEnabled) {
		this.isTouchLocked = !isEnabled;
	}

	/** Runs a script in the page and waits (at most 2 s) for its result through GJI. */
	public String execute(String script) {
		// Blocks the calling thread for up to 2 s; the result is whatever the evaluator holds
		// then.
		javascriptEvaluator.execute(script);
		try {
			latch.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return javascriptEvaluator.result;
	}

	boolean shouldBeAsynchronous() {
		return getOSVersion() >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * A result of evaluateJavascript as text: the JSON string quotes (also a lone one, left on a
	 * part of a split result) and the escapes they bring undone.
	 */
	String cleanScriptString(String text) {
		// null, or the JSON text null, gives an empty string.
		if (text == null || text.equals("null")) return "";
		int start = text.startsWith("\"") ? 1 : 0;
		int end = text.length() > start && text.endsWith("\"") ? text.length() - 1 : text.length();
		// Unquoted text is returned as it is, escapes included.
		if (start == 0 && end == text.length()) return text;
		StringBuilder clean = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);
			// A backslash at the very end is kept as it is.
			if (c != '\\' || i + 1 >= end) {
				clean.append(c);
				continue;
			}
			char e = text.charAt(++i);
			if (e == 'n') clean.append('\n');
			else if (e == 't') clean.append('\t');
			else if (e == 'r') clean.append('\r');
			else if (e == 'u' && i + 4 < end) {
				clean.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
			} else clean.append(e);
		}
		return clean.toString();
	}

	int parseQuotedInt(String text) {
		try {
			// Parsed as a double and cut: "3.7" gives 3; anything unreadable gives -1.
			return (int) Double.parseDouble(cleanScriptString(text).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	String urlDecode(String text) {
		try {
			return URLDecoder.decode(cleanScriptString(text), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	int convertX(int x) {
		// CSS pixels to view pixels: x times density, plus the web view's left.
		return (int) (x * getResources().getDisplayMetrics().density) + currentWebView.getLeft();
	}

	int convertY(int y) {
		return (int) (y * getResources().getDisplayMetrics().density) + currentWebView.getTop();
	}

	MotionEvent makeMotionEvent(int x, int y, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	public int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The major Chrome version of the web view, from its user agent, or -1. */
	public int getWebViewVersion() {
		try {
			String userAgent = currentWebView.getSettings().getUserAgentString();
			// "Chrome/" is 7 characters; the number runs from just after it to the next dot:
			// Chrome/99.0.1 gives 99.
			int index = userAgent.indexOf("Chrome/") + 7;
			return Integer.parseInt(userAgent.substring(index, userAgent.indexOf('.', index)));
		} catch (Exception e) {
			return -1;
		}
	}

	public void setRotationLocked(boolean locked) {
		this.rotationLocked = locked;
		if (locked) lockRotation();
		else unlockRotation();
	}

	public void lockRotation() {
		// Only an Activity context can lock the orientation; others are left as they are.
		if (getContext() instanceof Activity) ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void unlockRotation() {
		if (getContext() instanceof Activity) ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	void showDebugToast(String url) {
		if (Setting.isDebug()) Toast.makeText(getContext(), getEventValue(url, "text"), Toast.LENGTH_SHORT).show();
	}

	void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	void log(String message) {
		Log.w(Setting.getTag(), message);
	}

	static void logDebug(EpubPageView reader, String message) {
		if (Setting.isDebug()) reader.log(message);
	}

	void printDebugLog(String message) {
		logDebug(this, message);
	}

	public void debug0(String log) {
		logDebug(this, log);
	}

	public void debug1(String log) {
		logDebug(this, log);
	}

	public void debug2(String log) {
		logDebug(this, log);
	}

	public void debug3(String log) {
		logDebug(this, log);
	}

	public void debug4(String log) {
		logDebug(this, log);
	}

	public void debug5(String log) {
		logDebug(this, log);
	}

	static void handleStringResult(EpubPageView reader, String result) {
		logDebug(reader, "script result " + result);
	}

	static void handleTextResult(EpubPageView reader, String result) {
		logDebug(reader, "script text " + result);
	}

	static void handleFlaggedResult(EpubPageView reader, String result, boolean flag) {
		logDebug(reader, "script result " + result + " " + flag);
	}

	void onResetHook() {
	}

	public void setSendingEventsToAudioEnabled(boolean isSendingEventsToAudioEnabled) {
		this.isSendingEventsToAudioEnabled = isSendingEventsToAudioEnabled;
	}

	public void setSendingEventsToIFrameEnabled(boolean isSendingEventsToIFrameEnabled) {
		this.isSendingEventsToIFrameEnabled = isSendingEventsToIFrameEnabled;
	}

	public void setSendingEventsToVideoEnabled(boolean isSendingEventsToVideoEnabled) {
		this.isSendingEventsToVideoEnabled = isSendingEventsToVideoEnabled;
	}
}
