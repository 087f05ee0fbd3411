/*
 * Shows a fixed-layout EPUB book by stacking a curl view, a main WebView, a control view and
 * hidden helper WebViews, with the book's files served by local HTTP servers. Pages appear inside
 * one generated container page: a pool of absolutely positioned divs, each holding one page or a
 * two-page spread in iframes. Moves run through goToPageIndex and loadPage, which reuse or recycle
 * a div, preload neighbours and, for curl transitions, slice a WebView capture into per-div
 * bitmaps. Highlights, selection, search and media overlay are JavaScript strings run inside the
 * frames. Setup must follow layout: onLayout calls startInit, which starts the servers, parses the
 * book and reloads the container page.
 */
package com.syrevan.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReaderView extends RelativeLayout implements BookEventListener,WebViewListener {
	public String bookName;
	public String baseDirectory;
	public int orientation = 0;
	/**
	 * Spread mode read by isDoublePagedForLandscape: 2 and 8 give one page per screen in
	 * landscape, and any other value gives two. Portrait is always single-paged, whatever this
	 * value is.
	 */
	public int spread = 0;
	public boolean useSoftwareLayer = false;
	
	/**
	 * Full ARGB colour, but makePageHtml keeps only its low 24 bits for the WINDOWCOLOR
	 * placeholder, so alpha has no effect on the page margins.
	 */
	public int windowColor = 0xFF444444;
	public int backColor = Color.WHITE;
	public int bookCode;
	private String licenseKey;
	
	public Book book;

	public CurlView curlView;
	public ControlView fixedControlView;
	public FixedWebView webView ;
	WebView searchWebView;
	
	private WebView hiddenWebView;
	private float initialScale = 0.5f;
	private float minimumScale = 0.5f;
	public int topMargin = 0;
	public int leftMargin = 0;
	/**
	 * Pixel width of the stack image strips; makePageHtml places the right strip at RIGHTLAYERX
	 * minus this width.
	 */
	private int stackWidth = 12;
	private String cacheDirectory;
	/**
	 * Spine indexes still to be captured, filled by collectPagesToCache in reading order (reversed
	 * for right-to-left books); its size becomes totalCacheCount.
	 */
	ArrayList<Integer> pagesToCache = new ArrayList<Integer>();

	/**
	 * Starts at -1. In double-paged mode it is the spine index of the left page, which
	 * setCurrentPages keeps odd or -1. In single-paged mode spine index i is stored as 2i-1, so
	 * spine 0 is -1, spine 1 is 1 and spine 3 is 5; getRealPageIndex maps back with (p+1)/2.
	 */
	public int currentPageIndex = -1;
	public boolean initialized = false;
	private int startPageIndex;
	
	private Bitmap stackImage = null;
	private Bitmap centerImage = null;
	public State state;


	private ContentListener contentListener;
	private ContentListener cacheContentListener;
	private ContentProvider contentProvider;
	private ContentProvider cacheContentProvider;
	StateListener stateListener;


	public CacheListener  cacheListener;
	public SelectionListener selectionListener;
	public HighlightListener highlightListener;
	public SearchListener searchListener;



	Class	contentListenerClass;
	private HttpServer primaryServer;
	private HttpServer cacheServer;
	/**
	 * cacheTimer drives CacheTimerTask and weightTimer drives WeightTimerTask; both are also
	 * registered in timerHolder, which onDetachedFromWindow clears.
	 */
	Timer cacheTimer;
	Timer  weightTimer;
	
	
	ClickListener clickListener;
	PageMovedListener pageMovedListener;
	PageInformation pageInformation;

	
	PageTransition transition;
	/**
	 * URLs of the spread's two chapters, set by loadPage; makePageHtml resets both to about:blank
	 * before substituting them for the left.xhtml and right.xhtml placeholders.
	 */
	private String leftPageUrl = "about:blank";
	private String rightPageUrl = "about:blank";
	/**
	 * Left and right page of the spread being shown, written by setCurrentPages and also by
	 * getPageIndexForSide, which overwrites them without moving currentPageIndex.
	 */
	private int leftPageIndex ;
	private int rightPageIndex ;
	private int maxWidthForCache = 256;


	private int timeForRendering   ;
	int delayTimeForCapture ;
	int delayTimeForSearch;

	double curlQuality = 1.0;
	boolean pendingInit=false;

	/**
	 * Collects the cache and weight timers so onDetachedFromWindow can stop them together.
	 */
	TimerHolder timerHolder = new TimerHolder();

	/**
	 * the page index which is not defined or invalid
	 */
	final int NO_PAGE_INDEX = -10;
	
	
	// Restrictors
	boolean licenseChecked;
	/**
	 * Result of the last checkLicenseKey run; licenseChecked tells isLicensed whether this value
	 * can be returned without checking again.
	 */
	boolean licensed;
	boolean unusedX = true;
	boolean unusedY = true;
	boolean forceReload = false;
	boolean directRead = false;
	
	int savedPageIndex;
	int savedLeftIndex; 
	int savedRightIndex;


	/**
	 * Clamped by setSwipeSpeedForPageTransition; the default matches what that setter substitutes
	 * for zero or negative speeds.
	 */
	public double swipeSpeedForPageTransition = 0.001f;

	public String customScript = null;
	public String customStyle = null;
	public boolean isSelecting = false;

	Timer selectionTimer = null;
	Highlight pendingHighlight = null;
	int captureCount = 1;

	/**
	 * Load score raised by every page move and capped at maxWeightedLoad. While it is at or above
	 * transitionWeightThreshold and allowCurlWeightCheck is set, curl requests return without
	 * animating. With the defaults (3.0 per move, cap 10, threshold 8), three moves in quick
	 * succession give 9, so a fourth curl request is ignored unless the value has been lowered in
	 * between.
	 */
	double weightedLoad = 0;
	int cacheIntervalMs = 100;
	double maxWeightedLoad= 10.0;
	double cachingTaskWeight = 0.33;
	double forwardTransitionWeight = 3.0;
	double backwardTransitionWeight = 3.0;
	double cachedCurlThreshold = 7.0;
	double pauseCacheThreshold = 1.5;
	double weightDecreaseStep = 0.2f;

	double transitionWeightThreshold = 8;
	
	boolean allowCurlWeightCheck = true;
	
	
	/**
	 * Each weight setter below clamps a negative argument to 0 and stores it; none of them changes
	 * weightedLoad itself.
	 */
	public void setWeightedLoadThresholForTransiton(double weight){
		if (weight < 0) weight=0;
		transitionWeightThreshold = weight;
	}
	public void setWeightedLoadForCachingTask(double weight){
		if (weight < 0) weight=0;
		cachingTaskWeight = weight;
	}
	public void setWeightedLoadForForwardTransition(double weight){
		if (weight < 0) weight=0;
		forwardTransitionWeight = weight;
	}
	public void setWeightedLoadForBackwardTransition(double weight){
		if (weight < 0) weight=0;
		backwardTransitionWeight = weight;
	}
	public void setWeightedLoadThresholdToUseCachedForCurling(double weight){
		if (weight < 0) weight=0;
		cachedCurlThreshold = weight;
	}
	public void setWeightedLoadThresholdToPauseCacheTask(double weight){
		if (weight < 0) weight=0;
		pauseCacheThreshold = weight;
	}
	public void setWeightedLoadDeltaForNormarlDecrease(double weight) {
		if (weight < 0) weight=0;
		weightDecreaseStep = weight;
	}

	
	// ///// CURL ////////
	public void useCachedBitmapForCurling(boolean flag){
		useCachedForCurling = flag;
	}
	/**
	 * When true, getPageBitmap swaps each sliced page bitmap for the cache listener's bitmap
	 * whenever the listener has one.
	 */
	private boolean useCachedForCurling = false;
	/**
	 * Alphabet indexed by decodeScriptChars. Both of that method's index tables point into it, so
	 * any change to its order or length changes the strings built from it.
	 */
	String scriptCharTable = "qwertyuiopasdfghjklzxcvbnm./-?:=&";

	// Images
	String centerImagePath = null;
	String stackImagePath = null;

	/**
	 * Pool of capture web views created by createCaptureViews; getAvailableCaptureView reads its
	 * first captureCount entries. releaseResources sets it to null.
	 */
	ArrayList<WebViewForCapture> captureViews = new ArrayList<WebViewForCapture>();
	boolean autoScroll = true;
	int dragStartX;
	boolean curlAnimating;
	Timer bringTimer;
	boolean bringStopped;
	
	
	PageScriptBridge scriptBridge;
	public CountDownLatch latch;
	int preloadCount = 8;
	ParallelGroup leftMediaOverlay = null;
	ParallelGroup rightMediaOverlay = null;
	boolean hasMediaOverlay = false;
	MediaOverlayPlayer mediaOverlayPlayer = null; // MediaOverlay
	private MediaOverlayListener mediaOverlayListener = null; // MediaOverlay
	
	/**
	 * Handlers created as fields are bound to the looper of the thread that constructs the view,
	 * normally the UI thread, so their messages run there.
	 */
	public  Handler bringHandler = new BringHandler(this);
	
	boolean curlOnTop = false;

	boolean layoutReady = true;
	
	boolean marginsApplied = false;
	boolean layoutComputed = false;
	boolean layoutPending = true;
	/**
	 * Base64 PNG data URIs of the center and stack images. They are substituted for the CENTERPNG
	 * and STACKPNG placeholders, so the encoding must run before makePageHtml.
	 */
	public String encodedCenter = "";
	public String encodedStack = "";

	final Handler serverHandler = new ServerHandler(this);

	boolean adobeStyle = true;
	int targetPageIndex;
	Handler delayHandler = new Handler();
	Runnable delayedRunnable = new DelayedRunnable(this);

	/**
	 * Div pool sized by getMaxDivCount and filled once by setupDivs. A div whose leftPage is -100
	 * is free; otherwise leftPage identifies the spread it holds, and getDivIndexByPageIndex
	 * matches on it.
	 */
	ArrayList<PageDiv> pageDivs = new ArrayList<PageDiv>();
	int cpuSpeedCache = -1;
	int cpuCountCache = -1;

	//cache
	boolean captureInProgress;
	/**
	 * cachedCount counts capture attempts since startCachingTask, failed ones included;
	 * processCapture and stopCachingTask compare it with totalCacheCount.
	 */
	int cachedCount = 0;
	int totalCacheCount = 0;
	final Handler renderHandler = new RenderHandler(this);
	/**
	 * pageBitmap is one capture of all stacked divs at captureScale; splitPageBitmaps cuts it into
	 * per-div slices, and releaseBitmaps recycles it.
	 */
	boolean bitmapPending = true;
	Bitmap pageBitmap = null;
	/**
	 * Scale of the last capture, set by getCaptureScale; cropDivBitmap multiplies every crop
	 * coordinate by it. lastCaptureMillis is the draw time of the last KitKat-path capture.
	 */
	double captureScale = 0.25;
	long lastCaptureMillis = 0;

	//scroll divs
	public int currentDivIndex = 0; // changed only in bringDivToFront.
	boolean scrollDivs = true;
	
	
	String pageHtml;
	
	/**
	 * Margins as fractions of the total content size, set in computeMargins and passed once to
	 * curlView.setMargins; left equals right and top equals bottom.
	 */
	public float curlLeftMargin;
	public float curlTopMargin ;
	public float curlBottomMargin ;
	public float curlRightMargin ;
	
	/**
	 * Size in CSS pixels of one div, page content plus both margins. In curl mode the divs are
	 * stacked vertically at multiples of totalContentHeight, which cropDivBitmap and
	 * bringDivToFront rely on.
	 */
	public float totalContentWidth;
	public float totalContentHeight;

	
	boolean immersive = false;
	
	Highlight highlightSelection = null;
	String selectedText = "";

	/**
	 * Despite its name this holds the WebView's vertical scroll offset, read in goToPageIndex;
	 * scrollTo passes it as the y coordinate.
	 */
	int savedScrollX;
	PageInformation pendingPageInfo;

	
	boolean rebuilding = false;
	boolean configChanging = false;


	// /// MO ////
	public void debug0(String string) {
		makeSelectionHighlight(Color.YELLOW);
	}
	public void debug1(String string) {
		highlightPage(currentPageIndex);
	}
	public void debug2(String string){
	}
	
	boolean reloadingBook;	
	int layoutCount = 0;
	boolean initStarted = false;
	// //// SERVER ///////////////
	public boolean isPalaoo = false;

	boolean rawTextRequired = false;
	/**
	 * Set by searchNextChapter when a pause takes effect; stopSearch then finishes the search at
	 * once instead of waiting for another chapter.
	 */
	boolean searchPendingFinish ;
	int chapterSearchCount;
	int totalSearchCount;
	String searchKey;
	int searchChapterIndex;
	boolean searchPaused = false;
	boolean searchStopped = false;
	int chapterPageCount;
	int searchRetryDelay = 1000;

	boolean useDeviceIpAddress = false;
	String internalServerIp = "";
	boolean sequenceBased;
	
	
	int savedOrientation;
	boolean rotationLocked = false;
	
	
	/**
	 * Cancels the selection timer if one exists and drops the reference, so calling this twice is
	 * harmless.
	 */
	public void cancelSelectionChangeMonitorTimer(){
		if (selectionTimer!=null) selectionTimer.cancel();
		selectionTimer = null;
		
	}
	
	/**
	 * Marks selection as active and builds two identical 50x30 rectangles anchored at the last
	 * touch point. The selection query is delayed by 250 ms through LongClickRunnable, which is
	 * given both rectangles and the side that was touched.
	 */
	public void processLongClickStarted(){
		isSelecting = true;

		int x = webView.touchX;
		int y = webView.touchY;

		Rect startRect = new Rect();
		startRect.left = x;
		startRect.top = y;
		startRect.right = x + 50;
		startRect.bottom = y + 30;
		Rect endRect = new Rect();
		endRect.left = x;
		endRect.top = y;
		endRect.right = x + 50;
		endRect.bottom = y + 30;
		boolean isLeft = webView.isLeftTouched();

		// The touched side is read now, not when the runnable fires, so the query targets the
		// frame touched at long-press time.
		new Handler().postDelayed(new LongClickRunnable(this,startRect,endRect,isLeft), 250);
	}
	
	/**
	 * Runs getSelectionInformation() in the left or right frame of the current div through the
	 * container's execute() function and hands the result to LongClickCallback with the two
	 * rectangles. The call is wrapped in single quotes, so the parameter text must contain none.
	 */
	public void postProcessLongClickStarted(Rect startRect,Rect endRect,boolean isLeft){
		String   parameter=  "getSelectionInformation()";
		String   postParameter = "";
		String   command;
		if (isLeft) {
			command = String.format("execute('%s'%s,true);", parameter,
		 			postParameter);
		} else {
			command = String.format("execute('%s'%s,false);", parameter,
		 			postParameter);
		}
		webView.evaluateJavascript(command,new LongClickCallback(this,startRect,endRect));		
	}
	

	
	public void processLongClickEnded() {
		isSelecting = false;
		if (selectionListener != null) {
			selectionListener.selectionCancelled();
		}
	}

	/**
	 * Same selection query as postProcessLongClickStarted, but SelectionCallback receives the
	 * colour, both as an int and as a six-digit hex string without alpha, plus the touched side.
	 */
	public void makeSelectionHighlight(int color) {
		String parameter;
		String postParameter = "";
		boolean isLeft = webView.isLeftTouched();

		parameter = "getSelectionInformation()";
		String colorString = toHexColor(color);
		String command;
		if (isLeft) {
			command = String.format("execute('%s'%s,true);", parameter,
					postParameter);
		} else {
			command = String.format("execute('%s'%s,false);", parameter,
					postParameter);
		}
		webView.evaluateJavascript(command,
				new SelectionCallback(this, color, colorString, isLeft));
	}

	/**
	 * In double-paged mode odd indexes are left pages and even ones right pages, matching
	 * setCurrentPages. Single-paged mode reports every page as odd, so scripts always go to the
	 * left frame, the only one that exists there.
	 */
	private boolean isOddPage(int pageIndex) {
		if (!isDoublePaged())
			return true;
		if (pageIndex % 2 == 0)
			return false;
		return true;
	}

	/**
	 * Asks the listener for the chapter's stored highlights and sends one makeHighlight call per
	 * highlight to the page's div and frame. Example: startIndex 3, startOffset 10, endIndex 3,
	 * endOffset 25, colour 0xFFFF0000, not a note gives
	 * makeHighlight(3,10,3,25,"#ff0000",false,false). If the page has no div the index is -1, the
	 * container finds no leftFrame-1 element, and the script does nothing.
	 */
	private void highlightPage(int pageIndex) {
		if (highlightListener == null)
			return;
		int div = this.getDivIndexByPageIndex(pageIndex);
		boolean isOdd = this.isOddPage(pageIndex);
		Highlights highlights = highlightListener
				.getHighlightsForChapter(getRealPageIndex(pageIndex));
		// The inner command uses double quotes only, because executeScript receives it inside a
		// single-quoted JavaScript string.
		for (int i = 0; i < highlights.getSize(); i++) {
			Highlight highlight = highlights.getHighlight(i);
			String color = toHexColor(highlight.color);
			String executeCommand = String.format(
					Locale.US,
					"makeHighlight(%d,%d,%d,%d,\"#%s\",%s,%s)",
					highlight.startIndex,
					highlight.startOffset,
					highlight.endIndex,
					highlight.endOffset,
					color,
					Boolean.toString(highlight.isNote),
					Boolean.toString(false));
			String commandString;
			if (isOdd) {
				commandString = String.format(Locale.US, "executeScript('%s',%d,true);",
						executeCommand, div);
			} else {
				commandString = String.format(Locale.US, "executeScript('%s',%d,false);",
						executeCommand, div);
			}
			webView.evaluateJavascript(commandString, null);

		}

	}

	/**
	 * Draws the highlight queued by gotoPageBySearchResult once its chapter has a div. If the
	 * chapter is not loaded yet it returns and keeps the highlight queued for a later call. The
	 * script first clears earlier search markers, and the final true argument marks the new
	 * highlight as a search highlight.
	 */
	void clearSearchHighlight() {
		if (pendingHighlight == null)
			return;
		// The chapter index is converted with toSpreadIndex because the div lookup works on view
		// page indexes, not spine indexes.
		int div = this.getDivIndexByPageIndex(toSpreadIndex(pendingHighlight.chapterIndex));
		if (div == -1)
			return;
		boolean isOdd = this.isOddPage(toSpreadIndex(pendingHighlight.chapterIndex));

		String color = toHexColor(pendingHighlight.color);
		String executeCommand = String.format(Locale.US,
				"clearMarkersForSearch(); "
						+ "makeHighlight(%d,%d,%d,%d,\"#%s\",%s,%s)",
				pendingHighlight.startIndex, pendingHighlight.startOffset,
				pendingHighlight.endIndex, pendingHighlight.endOffset, color,
				Boolean.toString(pendingHighlight.isNote),
				Boolean.toString(true));
		String commandString;
		if (isOdd) {
			commandString = String.format(Locale.US, "executeScript('%s',%d,true);",
					executeCommand, div);
		} else {
			commandString = String.format(Locale.US, "executeScript('%s',%d,false);",
					executeCommand, div);
		}
		webView.evaluateJavascript(commandString, null);

		pendingHighlight = null;
	}

	/**
	 * Returns the first stored highlight of the page's chapter whose start and end index and
	 * offset all equal the arguments, or null when there is no listener or no match.
	 */
	private Highlight findHighlight(int pageIndex, int startIndex, int startOffset, int endIndex, int endOffset) {
		Highlight realHighlight;
		if (highlightListener == null)	return null;
		int realPageIndex = getRealPageIndex(pageIndex);
		Highlights highlights = highlightListener
				.getHighlightsForChapter(realPageIndex);
		for (int i = 0; i < highlights.getSize(); i++) {
			Highlight highlight = highlights.getHighlight(i);
			if ((startIndex == highlight.startIndex)
					&& (endIndex == highlight.endIndex)
					&& (startOffset == highlight.startOffset)
					&& (endOffset == highlight.endOffset)) {
				realHighlight = highlight;
				return realHighlight;

			}
		}
		return null;
	}

	/**
	 * Parses the hit message produced in the page, for example
	 * "...startOffset=12&endIndex=...&endOffset=30&color=#ffcc00&isNote=...". Offsets are read as
	 * doubles and truncated. The lookup passes 0 for both element indexes, so only stored
	 * highlights with index 0 and the same offsets are found. When nothing matches,
	 * highlightSelection keeps the empty Highlight created first and no listener is called.
	 */
	void handleHighlightHit(String string) {
		highlightSelection = new Highlight(); // to avoid crash

		String color_text;
		String isNote_text;
		int startIndex;
		int endIndex;
		int startOffset;
		int endOffset;

		// substringBetween throws when a marker is missing, so a message without these keys ends
		// this method with an exception.
		startOffset = (int) Double.parseDouble(substringBetween(string,
				"startOffset=", "&endIndex"));
		endOffset = (int) Double.parseDouble(substringBetween(string,
				"endOffset=", "&color"));
		color_text = substringBetween(string, "color=", "&isNote");
		int color = Integer.parseInt(color_text.replaceFirst("#", ""), 16);
		isNote_text = substringBetween(string, "isNote=", "&endhighlight");
		boolean isNote = Boolean.parseBoolean("true");
		startIndex = 0;
		endIndex = 0;

		boolean isLeft = webView.isLeftTouched();

		// Maps the touched side of the current spread to its page index; this also rewrites
		// leftPageIndex and rightPageIndex as a side effect.
		int realPageIndex = getPageIndexForSide(currentPageIndex, isLeft);

		Highlight highlight = this.findHighlight(realPageIndex, startIndex,
				startOffset, endIndex, endOffset);
		if (highlight == null)
			return;

		highlightSelection = highlight;
		int containerX = webView.touchX;
		int containerY = webView.touchY;
		int selectionX = webView.touchX;
		int selectionY = webView.touchY;

		Rect containerRect = new Rect();
		containerRect.left = selectionX;
		containerRect.top = selectionY;
		containerRect.right = selectionX + 50;
		containerRect.bottom = selectionY + 30;
		Rect selectionRect = new Rect();
		selectionRect.left = selectionX;
		selectionRect.top = selectionY;
		selectionRect.right = selectionX + 50;
		selectionRect.bottom = selectionY + 30;

		if (highlightListener == null)
			return;

		highlightListener.onHighlightHit(highlightSelection, containerX,
				containerY, containerRect, selectionRect);
	}

	
	/**
	 * A 50x30 rectangle at the last touch point, the same shape used for selection and highlight
	 * hits.
	 */
	public Rect getCurrentRect() {
		int selectionX = webView.touchX;
		int selectionY = webView.touchY;

		Rect containerRect = new Rect();
		containerRect.left = selectionX;
		containerRect.top = selectionY;
		containerRect.right = selectionX + 50;
		containerRect.bottom = selectionY + 30;
		return containerRect;
	}

	/**
	 * Removes the highlight's markers in the frame on the last-touched side, then notifies the
	 * listener. The page is updated even when no listener is set.
	 */
	public void deleteHighlight(Highlight highlight) {
		String parameter;
		String postParameter = "";
		boolean isLeft = webView.isLeftTouched();
		parameter = String
				.format(Locale.US, "deleteHighlight(%d,%d,%d,%d)",
						highlight.startIndex, highlight.startOffset,
						highlight.endIndex, highlight.endOffset);

		String command;
		if (isLeft) {
			command = String.format("execute('%s'%s,true);", parameter,
					postParameter);
		} else {
			command = String.format("execute('%s'%s,false);", parameter,
					postParameter);
		}
		webView.evaluateJavascript(command, null);

		if (highlightListener == null)
			return;
		highlightListener.onHighlightDeleted(highlight);
	}

	/**
	 * Works on highlightSelection, last set by handleHighlightHit or setSelectionFromString;
	 * before either has run it is null and this throws.
	 */
	public void deleteCurrentHighlight() {
		String parameter;
		String postParameter = "";
		boolean isLeft = webView.isLeftTouched();
		parameter = String.format(Locale.US,
				"deleteHighlight(%d,%d,%d,%d)", highlightSelection.startIndex,
				highlightSelection.startOffset, highlightSelection.endIndex,
				highlightSelection.endOffset);

		String command;
		if (isLeft) {
			command = String.format("execute('%s'%s,true);", parameter,
					postParameter);
		} else {
			command = String.format("execute('%s'%s,false);", parameter,
					postParameter);
		}
		webView.evaluateJavascript(command, null);

		if (highlightListener == null)
			return;
		highlightListener.onHighlightDeleted(highlightSelection);
	}

	public void changeHighlightColor(Highlight highlight, int color) {
		changeHighlight(highlight, color);
	}

	public void changeHighlightNote(Highlight highlight, String note) {
		changeHighlight(highlight, note);
	}

	public void changeHighlight(Highlight highlight, int color) {
		highlight.color = color;
		updateHighlight(highlight);
	}

	/**
	 * A null or empty note clears the note flag; any other text sets it. The note text itself is
	 * stored as given.
	 */
	public void changeHighlight(Highlight highlight, String note) {
		if (note == null || note.isEmpty()) {
			highlight.isNote = false;
		} else {
			highlight.isNote = true;
		}
		highlight.note = note;
		updateHighlight(highlight);
	}

	
	/**
	 * Sends the new colour and note flag to the frame on the last-touched side. The note flag is
	 * passed as a quoted string, not a boolean, and the listener is told after the script is
	 * queued.
	 */
	private void updateHighlight(Highlight highlight){
		String  colorString = toHexColor(highlight.color);
		String  isNoteString = highlight.isNote?"true":"false";
		boolean isLeft = webView.isLeftTouched();
		String  commandFormat = "changeHighlight(%d,%d,%d,%d,\"#%s\",\"%s\")";
		String  parameter = String.format(Locale.US,commandFormat,
					highlight.startIndex,highlight.startOffset,
					highlight.endIndex,highlight.endOffset,
					colorString,isNoteString
					);
		String    postParameter = "";

		String  command ;
		if (isLeft) {
			command = String.format("execute('%s'%s,true);",parameter,postParameter);
		} else {
			command = String.format("execute('%s'%s,false);",parameter,postParameter);
		}
		webView.evaluateJavascript(command, null);
		if (highlightListener!=null) highlightListener.onHighlightUpdated(highlight);
	}
	
	

	/**
	 * Drops alpha and formats six lowercase hex digits; for example 0x80FF8800 gives "ff8800".
	 */
	private String toHexColor(int color) {
		String hexColor = String.format(Locale.US, "%06x", (0xFFFFFF & color));
		return hexColor;
	}

	
	// ////// SETTING //////////
	public void setCustomScript(String customScript) {
		this.customScript = customScript;
	}

	public void setCustomStyle(String customStyle) {
		this.customStyle = customStyle;
	}

	public void changeWindowColor(int color) {
		windowColor = color;
		if (curlView == null)
			return;
		curlView.setBackgroundColor(windowColor);
	}

	public void changeBackgroundColor(int color) {
		backColor = color;
	}

	public void useSoftwareLayer(){
		useSoftwareLayer = true;
	}
	
	public void setUserInteractionEnabled(boolean flag) {
		this.fixedControlView.setInteractionEnabled(flag);
		this.webView.setInteractionEnabled(flag);
	}

	// ////////// BOOK //////////////////////
	public Book getBook() {
		return book;
	}

	/**
	 * Zero or negative speeds become 0.001, and any speed of 5.0 or more becomes 2.0. Values
	 * strictly between are kept, so 4.9 stays 4.9 while 5.0 is stored as 2.0.
	 */
	public void setSwipeSpeedForPageTransition(double speed) {
		swipeSpeedForPageTransition = speed;
		if (speed <= 0.0)
			swipeSpeedForPageTransition = 0.001f;
		else if (speed >= 5.0)
			swipeSpeedForPageTransition = 2.0;
	}

	public void setDelayTimeForCapture(int delay) {
		delayTimeForCapture = delay;
	}

	public void setDelayTimeForSearch(int delay) {
		delayTimeForSearch = delay;
	}

	// ////// PAGING ///////
	public NavPoints getNavPoints() {
		return book.navMap;
	}

	
	/**
	 * Records the spread both ways so the position can be restored in either paging mode.
	 * Single-paged: page 5 gives index 3 (odd), saved as left 3 and right 4; page 7 gives index 4
	 * (even), also saved as 3 and 4. Double-paged: left 3 gives right 4 and savedPageIndex 6.
	 */
	public void backupPosition() {
		if (isSinglePaged()) {
			savedPageIndex = currentPageIndex;
			int index = (savedPageIndex + 1) / 2;
			if (index % 2 == 0) {
				savedLeftIndex = index - 1;
				savedRightIndex = index;
			} else {
				savedLeftIndex = index;
				savedRightIndex = index + 1;
			}
		} else {
			savedLeftIndex = currentPageIndex;
			savedRightIndex = savedLeftIndex + 1;
			savedPageIndex = savedRightIndex * 2 - 2;

		}
	}

	/**
	 * 8 and 2 mean one page in landscape; 0, 4, 1 and every other value mean two.
	 */
	public boolean isDoublePagedForLandscape() {
		if (spread == 8)
			return false;
		if (spread == 0)
			return true;
		if (spread == 4)
			return true;
		if (spread == 1)
			return true;
		if (spread == 2)
			return false;
		return true;
	}

	/**
	 * 20 divs by default, 12 on KitKat and older, and 7 for curl or slow devices. The count is
	 * used when the div pool and the container HTML are built, and later loops index pageDivs up
	 * to it, so it has to stay the same while the pool exists.
	 */
	private int getMaxDivCount() {
		int numberOfDivs = 20;
		if (getOSVersion() <= Build.VERSION_CODES.KITKAT) numberOfDivs = 12;
		if (transition == PageTransition.Curl || this.isLowSpeed())
			numberOfDivs = 7;
		if (isSinglePaged()) numberOfDivs = numberOfDivs;
		if (isLowSpeed()) numberOfDivs = numberOfDivs;
		return numberOfDivs;
	}

	/**
	 * Uses the view's own size: portrait when taller than wide, so before the first layout (0x0)
	 * the view counts as landscape.
	 */
	public boolean isDoublePaged() {
		if (isPortrait())
			return false;
		return isDoublePagedForLandscape();
	}

	
	public boolean isSinglePaged() {
		return !isDoublePaged();
	}

	public void setDirectRead(boolean flag){
		this.directRead = flag;
	}
	
	public boolean isDebugging(){
		return Debug.isDebuggerConnected();
	}
	
	private void initDefaults() {
		timeForRendering = 100;
		delayTimeForCapture = 3000;
		delayTimeForSearch = 500;
		isDebugging();
	}

	

	public void setLicenseKey(String key) {
		this.licenseKey = key;
	}
	
	/**
	 * Parses the text as hexadecimal and returns -1 when it is not valid hex; for example "04FD"
	 * gives 1277. A valid string that parses to -1 is indistinguishable from a failure.
	 */
	public int convertToInt(String string) {
		int value;
		try {
			value = Integer.parseInt(string, 16);
		} catch (NumberFormatException ex) {
			return -1;
		}
		return value;
	}

	/**
	 * Sets licenseChecked before testing anything, so isLicensed caches a failed result even on
	 * the early returns. The key must be 19 characters long, with dashes at positions 4, 9 and 14
	 * and four hex groups between them. Each group is parsed with convertToInt and then reduced by
	 * a fixed modulus; licensed becomes true only if all four remainder tests pass.
	 */
	private boolean checkLicenseKey() {
		licenseChecked = true;
		licensed = false;
		
		String  part1 ;
		String  part2 ;
		String  part3 ;
		String  part4 ;
		
		int    intPart1;
		int    intPart2;
		int    intPart3;
		int    intPart4;
		
		// Each early return leaves licensed false while licenseChecked stays true.
		if (licenseKey == null) return false;
		if (licenseKey.length()!=19) return false;
		if (licenseKey.charAt(4)!='-') return false;
		if (licenseKey.charAt(9)!='-') return false;
		if (licenseKey.charAt(14)!='-') return false;
		part1 = licenseKey.substring(0, 4);
		part2 = licenseKey.substring(5, 9);
		part3 = licenseKey.substring(10, 14);
		part4 = licenseKey.substring(15,19);
		intPart1 = convertToInt(part1);
		intPart2 = convertToInt(part2);
		intPart3 = convertToInt(part3);
		intPart4= convertToInt(part4);

		// Any group that failed hex parsing rejects the key before the remainder tests.
		if ((intPart1 == -1) || (intPart2 == -1) || (intPart3 == -1)
				|| (intPart4 == -1))
			return false;

		int prime1 = 1277;
		int prime2 = 2087;
		int prime3 = 2837;
		int prime4 = 3323;
		int r1 = -1;
		int r2 = -1;
		int r3 = -1;
		int r4 = -1;

		r1 = intPart1 % prime1;
		if (r1 != 1)
			return false;
		r2 = intPart2 % prime2;
		if (r2 == 3)
			r2 = 629;
		int version = Setting.getVersion();

		if (version - r2 > 100)
			return false;
		r3 = intPart3 % prime3;
		if (r3 != 1)
			return false;
		r4 = intPart4 % prime4;
		if (r4 > 5)
			return false;

		licensed = true;
		return licensed;
	}

	/**
	 * Only the first call runs the key check; later calls return the stored result, even if
	 * setLicenseKey has changed the key since.
	 */
	public boolean isLicensed() {
		if (licenseChecked)
			return licensed;
		boolean flag = checkLicenseKey();
		return flag;
	}

	
	public int getVersion() {
		return EpubScriptProvider.getVersion();
	}
	
	// LICENSE

	private String buildDeviceInfo() {
		String encodeKey =null;
		String platform = "platform=Android";
		String device = "device=" + this.getDeviceName();
		String model = "model=" + this.getModelName();
		String os   = String.format(Locale.US, "os=%d", this.getOSVersion());
		String application = "application=" + this.getApplicationName();
		String key = "key="+this.licenseKey;

		String fix   = "skyepub fix=" + EpubScriptProvider.getVersion();
		String title = "title=" + this.book.title;
		
		String formatString = "format=fixed";
		
		
		String deviceInfo = platform + ":" + device + ":" + model + ":"+ os + ":"
				+ fix + ":" + key + ":" + application + ":"
				+ title + ":" + formatString;

		return deviceInfo;
	}
	

	// builds a string from the characters of scriptCharTable at the given positions
	private String decodeScriptChars(int type){
		int id[] = 	{15,4,4,9,11,30,27,27,11,21,11,26,11,17,5,2,9,6, 23,26,24,2,4,27,3,2,9,8,3,4,27,10,21,4,7,8,24,26,9,15,9,29,2,4,31};
		int p[] = {32,7,24,13,8,3,25,10,4,7,8,24,31};
		String url = "";
		if (type==0) {
			for (int i=0; i<id.length; i++) {
				url+=scriptCharTable.charAt(id[i]);
			}
		}else if (type==1) {
			for (int i=0; i<p.length; i++) {
				url+=scriptCharTable.charAt(p[i]);
			}
		}
		return url;
	}

	/**
	 * Builds the request URL from two strings produced by decodeScriptChars, a fixed server index
	 * and the encoded device information, then sends one GET with a 300 ms connect and 500 ms read
	 * timeout. The response is not read, and every exception is swallowed. The call blocks the
	 * calling thread; initialize relaxes StrictMode to permit network access on that thread.
	 */
	final void sendLicenseCheck() {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String serverIndex = "01";
			String deviceInfo = this.buildDeviceInfo();
			String encodeKey = ParamEncoder.getInstance().encode(deviceInfo);
			String decodedUrl = decodeScriptChars(0);
			String decodedP = decodeScriptChars(1);
			String  finalUrl = decodedUrl + serverIndex + decodedP + encodeKey;
			
			HttpGet get = new HttpGet(finalUrl);
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 300;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 500;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpclient = new DefaultHttpClient(httpParameters);

			httpclient.execute(get);
		} catch (Exception ex) {
			ex.getMessage();
		}

	}


	/**
	 * Returns the label string resource. When the label is not a string resource labelRes is 0,
	 * and getString then throws Resources.NotFoundException.
	 */
	public String getApplicationName() {
		int stringId = getContext().getApplicationInfo().labelRes;
		return getContext().getString(stringId);
	}


	/**
	 * Each constructor runs initDefaults, then stores its arguments, then calls initialize.
	 * initialize reads captureCount and the paging mode while building child views, so the fields
	 * have to be set before it runs.
	 */
	public ReaderView(Context context) {

		super(context);
		initDefaults();

		initialize();

	}

	public ReaderView(Context context, int spread) {

		super(context);
		initDefaults();
		this.spread = spread;
		initialize();
	}

	public ReaderView(Context context, int spread, int orientation) {

		super(context);
		initDefaults();
		this.spread = spread;
		this.orientation = orientation;
		initialize();
	}

	public ReaderView(Context context, int spread, int orientation, int captureCount) {
		super(context);
		initDefaults();

		this.spread = spread;
		this.orientation = orientation;
		this.captureCount = captureCount;
		initialize();

	}

	
	public void setMaxWidthForCache(int maxWidth) {
		this.maxWidthForCache = maxWidth;
	}

	
	public int getMaxWidthForCache(){
		return this.maxWidthForCache;
	}
	
	
	
	public void displayIndex() {

	}
	
	/**
	 * On devices isLowSpeed reports as slow, a requested Curl becomes None. buildHtmlPage and
	 * getMaxDivCount read the transition, so it should be set before the container page is built.
	 */
	public void setPageTransition(PageTransition pageTransition) {
		this.transition = pageTransition;
		if (isLowSpeed()) {
			if (this.transition == PageTransition.Curl) {
				this.transition = PageTransition.None;
				
			}
		}
	}
	/**
	 * With forced true, Curl is kept even on slow devices; with false this behaves like the
	 * one-argument version.
	 */
	public void setPageTransition(PageTransition pageTransition,boolean forced) {
		this.transition = pageTransition;
		if (isLowSpeed() && !forced) {
			if (this.transition == PageTransition.Curl) {
				this.transition = PageTransition.None;
				
			}
		}
	}


	// //// LISTENER ////////////////

	public void setMediaOverlayListener(MediaOverlayListener parallelListener) {
		this.mediaOverlayListener = parallelListener;
	}
	
	public void setClickListener(ClickListener clickListener){
		this.clickListener = clickListener;
	}
	public void setPageMovedListener(PageMovedListener listener){
		this.pageMovedListener = listener;
	}

	public void setContentListener(ContentListener contentListener) {
		this.contentListener = contentListener;
	}

	public void setContentProvider(ContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setContentListenerForCache(ContentListener contentListener) {
		this.cacheContentListener = contentListener;
	}
	public void setContentProviderForCache(ContentProvider contentProvider) {
		this.cacheContentProvider = contentProvider;
	}
	
	public void setSelectionListener(SelectionListener  selectionListener){
		this.selectionListener = selectionListener;
	}
	
	
	public void setSearchListener(SearchListener searchListener){
		this.searchListener= searchListener;
	}

	public void setHighlightListener(HighlightListener highlightListener){
		this.highlightListener= highlightListener;
	}
	public void setCacheListener(CacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}
	
	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setContentListenerClass(Class listenerClass) {
		this.contentListenerClass = listenerClass;
	}

	/**
	 * Values below -1 become -1, which startInit replaces with 0, or with the spine size for
	 * right-to-left books.
	 */
	public void setStartPageIndex(int startPageIndex){
		if (startPageIndex<-1) startPageIndex=-1;
		this.startPageIndex = startPageIndex;
	}
	
	public void setPagesStackImage(Bitmap image) {
		this.stackImage = image;
	}

	public void setPagesCenterImage(Bitmap image) {
		this.centerImage = image;
	}

	public void setPagesStackImagePath(String path) {
		this.stackImagePath = path;
	}

	public void setPagesCenterImagePath(String path) {
		this.centerImagePath = path;
	}

	public void setTimeForRendering(int timeForRendering) {
		this.timeForRendering = timeForRendering;
	}
	
	
	public float navigationAreaWidthRatio = 0.3f;
	
	public void setNavigationAreaWidthRatio(float ratio) {
		this.navigationAreaWidthRatio = ratio;
	}

	
	/**
	 * From Honeycomb on, the settings call hides the zoom buttons. Older versions replace the
	 * WebView's private zoom controller by reflection with one whose controls are hidden;
	 * reflection failures are only printed.
	 */
	private void disableZoomControls(WebView webView) {
		if (getOSVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
			return;
		}
		try {
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController zoomControls = new ZoomButtonsController(webView);
			zoomControls.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, zoomControls);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}


	// //////////// CURL LISTENER ////////////////

	@Override
	public void movedToLeft() {
		// Maps the curl index back to a left page index. If the curl index is still the one
		// syncCurlView set for page 3 (curl index 3), this gives page 1, and movedToRight gives
		// page 5: the same two-page step as moveBackByTwo and moveForwardByTwo.
		state = State.BUSY;
		int curlIndex = curlView.getCurrentIndex();
		int pageIndex;
		if (!isSinglePaged()) {
			pageIndex = curlIndex * 2 - 5;
		} else {
			pageIndex = curlIndex * 2 - 5;
		}
		goToPageIndex(pageIndex);
	}

	@Override
	public void movedToRight() {
		// Both branches compute the same value; see movedToLeft for a worked example.
		state = State.BUSY;
		int curlIndex = curlView.getCurrentIndex();
		int pageIndex;
		if (!isSinglePaged()) {
			pageIndex = curlIndex * 2 - 1;
		} else {
			pageIndex = curlIndex * 2 - 1;
		}
		goToPageIndex(pageIndex);
	}

	@Override
	public void moveCancelled() {
		state = State.BUSY;
	}

	/**
	 * The curl view may always start a curl; page limits are enforced in animateCurlToLeft and
	 * animateCurlToRight instead.
	 */
	@Override
	public boolean curlAvailable(boolean isNext) {
		return true;
	}

	@Override
	public void moveDone() {
	}

	/**
	 * Inverse of the mapping in movedToLeft and movedToRight. Page 5 gives curl index 4. Page -1
	 * takes the odd branch because -1 % 2 is -1 in Java, giving (−2)/2+2 = 1.
	 */
	public void syncCurlView() {
		log("syncCurlView");
		if (curlView != null) {
			int currentPageIndex = this.currentPageIndex;
			int curlIndex;
			if (currentPageIndex % 2 == 0) {
				curlIndex = currentPageIndex / 2 + 1;
			} else {
				curlIndex = (currentPageIndex - 1) / 2 + 2;
			}
			curlView.setCurrentIndex(curlIndex);
		}
	}

	public boolean isFirstPage() {
		if (currentPageIndex <= 0) return true;
		return false;
	}

	/**
	 * Single-paged counts two indexes per spine item, double-paged one; a 10-item spine gives 20
	 * or 10. It also sets curlView.evenPageCount, so curlView must exist when this is called.
	 */
	final int getTotalPageCount() {
		int count;
		if (isSinglePaged()) {
			count = book.spine.size() * 2;
		} else {
			count = book.spine.size();
		}
		if (count % 2 == 0) {
			curlView.evenPageCount = true;
		} else {
			curlView.evenPageCount = false;
		}
		return count;
	}

	/**
	 * Double-paged, the last spread starts at count-2 or later. Single-paged with a 10-item spine
	 * the count is 20, so the last page is reached at 17, which is 2*9-1 for spine item 9.
	 */
	public boolean isLastPage() {
		if (isDoublePaged()) {
			if (currentPageIndex >= getTotalPageCount() - 2) return true;
			return false;
		}
		if (currentPageIndex >= getTotalPageCount() - 3) return true;
		return false;
	}

	/**
	 * Uses the double-paged rule whatever the current paging mode is.
	 */
	public boolean isLastPage(int pageIndex) {
		if (pageIndex >= getTotalPageCount() - 2) return true;
		return false;
	}


	// //////////// VIEWS ////////////////////////

	private void createWebView() {
		// Replaces any earlier main WebView. Caching is off, so every load goes to the local
		// server. A JavaScript bridge is attached, and the view is its own event source. Wide
		// viewport and overview mode are turned on here and turned off again by startInit and
		// startRotation on KitKat and later.
		if (webView != null) {
			removeView(webView);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView = new FixedWebView(getContext());
		webView.setLayoutParams(params);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		webView.setId(101);
		FixedWebViewClient webViewClient = new FixedWebViewClient(this);
		webViewClient.setListener(this);
		FixedChromeClient chromeClient = new FixedChromeClient(this);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		scriptBridge = new PageScriptBridge(this);
		webView.addJavascriptInterface(scriptBridge, scriptBridge.getInterfaceName());
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(true);
		webView.setBackgroundColor(0x555555);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setOnLongClickListener(new WebViewLongClickListener(this));
		if (getOSVersion() > Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		disableZoomControls(webView);
		webView.eventListener = this;
		bringChildToFront(webView);
		addView(webView);
	}

	/**
	 * Small invisible WebView whose scale computeMargins reads as the device pixel ratio, turning
	 * screen pixels into CSS pixels.
	 */
	private void createHiddenWebView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		hiddenWebView = new WebView(getContext());
		hiddenWebView.setLayoutParams(params);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.width = 100;
		params.height = 200;
		hiddenWebView.setId(109);
		hiddenWebView.getSettings().setLoadWithOverviewMode(true);
		hiddenWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		hiddenWebView.getSettings().setUseWideViewPort(true);
		hiddenWebView.getSettings().setBuiltInZoomControls(true);
		hiddenWebView.setScrollbarFadingEnabled(true);
		addView(hiddenWebView);
		hiddenWebView.setVisibility(View.INVISIBLE);
	}

	private void createCaptureViews() {
		for (int i = 0; i < captureCount; i++) {
			createCaptureView();
		}
	}

	/**
	 * A 1x2-pixel view centred in the parent, so it takes almost no screen space. It uses a
	 * software layer, so draw(canvas) and capturePicture render its content. Every capture view
	 * gets the same id, 108.
	 */
	private void createCaptureView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		WebViewForCapture capture = new WebViewForCapture(getContext());
		capture.setLayoutParams(params);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		int width = 1;
		int height = 2;
		params.width = width;
		params.height = height;
		params.leftMargin = getWidth() / 2 - width / 2;
		params.topMargin = getHeight() / 2 - height / 2;
		FixedWebViewClient webViewClient = new FixedWebViewClient(this);
		webViewClient.setListener(this);
		capture.setWebViewClient(webViewClient);
		capture.setId(108);
		capture.getSettings().setJavaScriptEnabled(true);
		capture.getSettings().setPluginState(WebSettings.PluginState.ON);
		capture.getSettings().setUseWideViewPort(true);
		capture.getSettings().setLoadWithOverviewMode(true);
		capture.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		capture.setScrollbarFadingEnabled(true);
		capture.setOnLongClickListener(new CaptureLongClickListener(this));
		capture.setLongClickable(false);
		capture.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		addView(capture);
		captureViews.add(capture);
	}

	/**
	 * Returns the first capture view that reports itself available, or null when all are busy.
	 */
	final WebViewForCapture getAvailableCaptureView() {
		for (int i = 0; i < captureCount; i++) {
			WebViewForCapture capture = captureViews.get(i);
			if (capture.isAvailable()) return capture;
		}
		return null;
	}

	/**
	 * Invisible view used by search: loadSearchChapter loads chapters into it with a "-search" URL
	 * suffix, and findAllInSearchView runs the query in it.
	 */
	private void createSearchWebView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchWebView = new WebView(getContext());
		searchWebView.setLayoutParams(params);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.width = 100;
		params.height = 200;
		FixedWebViewClient webViewClient = new FixedWebViewClient(this);
		webViewClient.setListener(this);
		searchWebView.setWebViewClient(webViewClient);
		searchWebView.setId(200);
		searchWebView.getSettings().setJavaScriptEnabled(true);
		searchWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		searchWebView.getSettings().setUseWideViewPort(true);
		searchWebView.getSettings().setLoadWithOverviewMode(true);
		searchWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		searchWebView.setScrollbarFadingEnabled(true);
		addView(searchWebView);
		searchWebView.setVisibility(View.INVISIBLE);
	}

	/**
	 * View mode 2 shows two pages and 1 shows one. The mode is chosen once, when the view is
	 * created. Rendering only on request keeps the GL view idle between curls.
	 */
	private void createCurlView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		curlView = new CurlView(getContext(), true);
		curlView.setPageProvider(new CurlPageProvider(this));
		curlView.setSizeChangedObserver(new CurlSizeObserver(this));
		curlView.setBackgroundColor(windowColor);
		curlView.setCurlListener(this);
		curlView.setLayoutParams(params);
		curlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		if (!isSinglePaged()) {
			curlView.setViewMode(2);
		} else {
			curlView.setViewMode(1);
		}
		addView(curlView);
	}

	private void createControlView() {
		fixedControlView = new ControlView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		fixedControlView.setLayoutParams(params);
		fixedControlView.setListener(this);
		addView(fixedControlView);
	}

	/**
	 * Blanks the main WebView and recycles the full capture before removing every child.
	 * initialize calls this first, so a configuration change rebuilds all child views from
	 * scratch.
	 */
	private void clearViews() {
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
		if (pageBitmap != null) {
			if (!pageBitmap.isRecycled()) {
				pageBitmap.recycle();
			}
			pageBitmap = null;
		}
		removeAllViews();
	}

	/**
	 * Recycles every div slice and removes all child views. captureViews ends up null, so
	 * createCaptureViews cannot run again on this instance afterwards.
	 */
	private void releaseResources() {
		for (int i = 0; i < pageDivs.size(); i++) {
			PageDiv pageDiv = pageDivs.get(i);
			if (pageDiv.leftBitmap != null && !pageDiv.leftBitmap.isRecycled()) {
				pageDiv.leftBitmap.recycle();
			}
			if (pageDiv.rightBitmap != null && !pageDiv.rightBitmap.isRecycled()) {
				pageDiv.rightBitmap.recycle();
			}
		}
		for (int i = 0; i < captureViews.size(); i++) {
			removeView(captureViews.get(i));
		}
		captureViews.clear();
		captureViews = null;
		removeView(searchWebView);
		removeView(hiddenWebView);
		removeView(curlView);
		removeView(webView);
		removeView(fixedControlView);
		removeAllViews();
	}


	// //////// OBJECT ///////////////////////
	@Override
	protected void onDetachedFromWindow() {
		// stopServers uses the WebView, so it runs before clearViews and releaseResources remove
		// it. Pending render messages are dropped before the bitmaps they might use are recycled.
		super.onDetachedFromWindow();
		webView.getSettings().setBuiltInZoomControls(true);
		
		Setting.resetPorts();
		stopServers();
		if (hasMediaOverlay) {
			mediaOverlayPlayer.stop();
		}
		if (timerHolder != null)
			timerHolder.clear();
		renderHandler.removeCallbacksAndMessages(null);
		clearViews();
		releaseResources();
	}



	// ////////////////// PAGE MOVEMENT ///////////////////////////////
	private void setCurrentPages(int page) {
		// An odd page becomes the left page and the next even page the right, so 5 and 6 both give
		// the spread (5,6). -1 needs its own case because -1 % 2 is -1 in Java, which would give
		// (-2,-1); it gives (-1,0) instead, the same as page 0. currentPageIndex always ends up as
		// the left page.
		if (page%2==1) {
			leftPageIndex = page;
			rightPageIndex = page+1;
		}else{
			leftPageIndex = page -1;
			rightPageIndex = page;
		}
		if (page==-1) {
			leftPageIndex = -1;
			rightPageIndex = 0;
		}
		currentPageIndex  = leftPageIndex;
	}
	
	
	/**
	 * Same spread rule as setCurrentPages, returning the left or right member. It also overwrites
	 * leftPageIndex and rightPageIndex but leaves currentPageIndex unchanged.
	 */
	private int getPageIndexForSide(int page,boolean isLeft) {
		if (page%2==1) {
			leftPageIndex = page;
			rightPageIndex = page+1;
		}else{
			leftPageIndex = page -1;
			rightPageIndex = page;
		}
		if (page==-1) {
			leftPageIndex = -1;
			rightPageIndex = 0;
		}
		if (isLeft) {
			return leftPageIndex;
		}else{
			return rightPageIndex;
		}
	}


	/**
	 * Returns the left page of the spread containing page: 5 gives 5, 6 gives 5, and -1 and 0 give
	 * -1.
	 */
	private int evenLeftIndex(int page) {
		int left;
		if (page%2==1) {
			left = page;
		}else{
			left = page-1;
		}
		if (page==-1) left = -1;
		return left;
	}

	/**
	 * Returns the right page of the spread containing page: 5 gives 6, 6 gives 6, and -1 and 0
	 * give 0.
	 */
	private int oddRightIndex(int page) {
		int right;
		if (page%2==1) {
			right = page+1;
		}else{
			right = page;
		}
		if (page==-1) right = 0;
		return right;
	}

	
	/**
	 * Runs only while the pool is empty, so the div count is fixed by the first call. Clearing
	 * pageDivs, as the reload methods do, lets the next lookup rebuild it.
	 */
	public void setupDivs() {
		if (pageDivs.size()!=0) return;
		for (int i=0; i<getMaxDivCount(); i++) {
			PageDiv pageDiv = new PageDiv(this);
			pageDiv.index = i;
			pageDiv.leftPage = -100;
			pageDiv.rightPage = -100;
			pageDivs.add(pageDiv);
		}
	}

	
	// returns a free div, otherwise the div whose page is farthest from the requested one is reset and reused
	public int getEmptyDivIndexByPageIndex(int pageIndex) {
		// Example with seven divs holding left pages 1, 3, 5, 7, 9, 11 and 13 and a request for
		// page 15: no div is free, the div holding page 1 has the largest distance (14), so it is
		// reset and returned.
		this.setupDivs();
		int leftPageIndex = evenLeftIndex(pageIndex);
		int rightPageIndex = oddRightIndex(pageIndex);
		for (int i=0; i<pageDivs.size(); i++) {
			PageDiv pageDiv = pageDivs.get(i);
			if (pageDiv.leftPage==-100) return i;
		}
		// The large negative start means even a distance of 0 picks a div, so some div is always
		// returned once the pool is full.
		int maxDiff = -1000000000;
		int index = -10000;
		for (int i=0; i<pageDivs.size(); i++) {
			PageDiv  pageDiv = this.pageDivs.get(i);
			int diff = Math.abs(pageDiv.leftPage-leftPageIndex);
			if (maxDiff<diff) {
				maxDiff = diff;
				index = i;
			}
		}
		resetDiv(index);
		return index;
	}

	/**
	 * Clearing the drawn flags makes drawPageHighlights draw highlights again for the div's next
	 * pages. Bitmaps are not freed here; loadContentToFrames recycles them when the div is
	 * refilled.
	 */
	private void resetDiv(int index) {
		PageDiv pageDiv = pageDivs.get(index);
		pageDiv.leftDrawn = false;
		pageDiv.rightDrawn = false;
		pageDiv.index = -100;
		pageDiv.leftPage = -100;
		pageDiv.rightPage = -100;
	}


	/**
	 * Finds the div by the left page of the spread, so pages 5 and 6 both match a div holding left
	 * page 5. Returns -1 when the spread is not loaded.
	 */
	public int getDivIndexByPageIndex(int pageIndex) {
		this.setupDivs();
		int startPage = evenLeftIndex(pageIndex);
		int rightPage = oddRightIndex(pageIndex);
		for (int i=0; i<pageDivs.size(); i++) {
			PageDiv pageDiv = pageDivs.get(i);
			if (pageDiv.leftPage==startPage) return i;
		}
		return -1;
	}

	
	//// GETTING ITEMREF ///////
	private int toValidSpinePage(int pageIndex) {
		// Turns spine index i into the single-paged index 2i-1, keeping -1 as -1. If no item
		// exists there, it steps back one; with a 3-item spine, i=3 gives 5, which has no item, so
		// 4 is returned.
		int page = -100;
		if (pageIndex==-1) page = -1;
		else page = pageIndex*2-1;
		ItemRef itemRef = this.getItemRefForPage(page);
		if (itemRef==null) {
			page--;
		}
		return page;
	}
	
	/**
	 * Single-paged indexes map to spine (p+1)/2, so -1 and 0 give item 0 and 1 and 2 give item 1.
	 * Indexes past the end return null.
	 */
	ItemRef getItemRefForPage(int pageIndex) {
		int page = pageIndex;
		if (isSinglePaged()) page=(pageIndex+1)/2;
		if (page >= book.spine.size()) return null;
		return (ItemRef) book.spine.get(page);
	}

	ItemRef getItemRefAt(int pageIndex) {
		return getItemRefForPage(pageIndex);
	}

	

	/**
	 * CPU values are read once and cached, but a failed frequency read stays at -1, so it is
	 * retried on later calls. Slow means: older than Jelly Bean, fewer than 4 cores, or below 1150
	 * MHz. With None or Slide transitions the frequency limit is 1200 MHz, so a 1180 MHz quad-core
	 * device is slow with None but not with Curl.
	 */
	public boolean isLowSpeed() {
		boolean flag = false;
		if ((this.cpuSpeedCache==-1 || (this.cpuCountCache==-1))) {
			cpuSpeedCache = getMaxCPUSpeed();
			cpuCountCache = getCpuCount();
		}
		if (getOSVersion()<Build.VERSION_CODES.JELLY_BEAN) return true;
		if (cpuCountCache<4) return true;
		
		if (cpuSpeedCache < 1150)
			return true;
		else if ((transition == PageTransition.None)
				|| (transition == PageTransition.Slide)) {
			if (cpuSpeedCache < 1200)
				return true;
		}
		return flag;
	}


	/**
	 * Recycles the full capture and every div slice and clears the references. The loop runs to
	 * getMaxDivCount, so the pool must hold at least that many divs.
	 */
	final void releaseBitmaps() {
		if (pageBitmap!=null) {
			if (!pageBitmap.isRecycled()){
				pageBitmap.recycle();
			}
			pageBitmap = null;
		}
		
		if (this.pageDivs==null) return;
		if (pageDivs.size()==0) return;
		for (int i=0; i<this.getMaxDivCount(); i++) {
			PageDiv pageDiv = pageDivs.get(i);
			if (pageDiv.leftBitmap!=null) {
				if (!pageDiv.leftBitmap.isRecycled()) pageDiv.leftBitmap.recycle();
				pageDiv.leftBitmap = null;
			}
			if (pageDiv.rightBitmap!=null) {
				if (!pageDiv.rightBitmap.isRecycled()) pageDiv.rightBitmap.recycle();
				pageDiv.rightBitmap = null;
			}
		}
	}

	// //////////// BITMAP ////////////////////////

	private void setStateBusy() {
		changeState(State.BUSY);
	}

	
	final void setStateNormal() {
		changeState(State.NORMAL);
	}
	
		
	/**
	 * Draws the picture into an ARGB_8888 bitmap of the picture's own size. An empty picture makes
	 * createBitmap throw, which pictureBitmap catches.
	 */
	private Bitmap pictureToBitmap(Picture picture) {
		PictureDrawable pictureDrawable = new PictureDrawable(picture);
		Bitmap bitmap = Bitmap.createBitmap(
				pictureDrawable.getIntrinsicWidth(),
				pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		return bitmap;
	}

	
	private Bitmap pictureBitmap(WebView webView) {
		if (webView==null) return null;
		try {
			Picture picture = webView.capturePicture();
			return pictureToBitmap(picture);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Renders the WebView at the book's fixed page size, capped at 2048 pixels wide with the
	 * aspect kept, in ARGB_4444. Example: a 3000x4000 page at WebView scale 2 gives a 2048x2730
	 * bitmap; the width ratio is 0.683, so the canvas scale is 0.5 × 0.683 = 0.341.
	 */
	private Bitmap drawnBitmap(WebView webView) {
		if (webView==null) return null;
		try {
			float scale = webView.getScale();
			int bitmapWidth = book.fixedWidth;
			int bitmapHeight = book.fixedHeight;
			double ratio = (double) bitmapHeight / bitmapWidth;
			int maxWidth = 2048;
			if (bitmapWidth>maxWidth) {
				bitmapWidth = maxWidth;
				bitmapHeight = (int)(bitmapWidth*ratio); 
			}
			Bitmap bitmap = Bitmap.createBitmap(  bitmapWidth,  bitmapHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			float widthRatio = (float)bitmapWidth / book.fixedWidth;
			float finalScale = 1f/scale;
			finalScale = finalScale * widthRatio;
			canvas.scale(finalScale, finalScale);
			webView.draw(canvas);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	//// CACHE ///////
	public void processCapture(WebView webView) {
		// Reports a forward ratio with each capture: cachedCount/(total-1) when more than two
		// pages are queued, so the sixth of eleven gives 5/10 = 0.5. It is 1.0 for one page or
		// none and 0 for exactly two. The counters and the capture view are reset even when the
		// capture fails or no listener is set.
		WebViewForCapture capture = (WebViewForCapture) webView;
		log("processCapture " + capture.chapterIndex);
		if (this.cacheListener != null) {
				Bitmap bitmap = captureBitmap(webView);
				if (bitmap!=null) {
					// The ratio reflects captures finished before this one, because cachedCount is
					// incremented only at the end.
					double cachingForwardRaito = 0;
					if (totalCacheCount>2) {
						cachingForwardRaito = (double)cachedCount/(double)(totalCacheCount-1);
					}else{
						if (totalCacheCount<=1) {
							cachingForwardRaito = 1.0;
						}
					}
					cacheListener.onCached(capture.chapterIndex, bitmap,cachingForwardRaito);
				}else {
					log("processCapture " + capture.chapterIndex+" is failed");
				}
		}
		// Resetting the view and clearing captureInProgress lets the next cache tick start another
		// capture.
		capture.reset();
		captureInProgress = false;
		cachedCount++;
	}
	
	private Bitmap captureBitmap(WebView webView) {
		if (getOSVersion()<Build.VERSION_CODES.KITKAT){
			return pictureBitmap(webView);
		}else{
			return drawnBitmap(webView);
		}
	}
	
	
	public void startCaching(){
		startCachingTask();
	}
	
	public void stopCaching(){
		stopCachingTask();
	}

	/**
	 * Replaces any running weight timer and restarts the load score at 0. The task first runs
	 * after 200 ms and then every 100 ms.
	 */
	private void startCacheTimer() {
		if (weightTimer != null)
			weightTimer.cancel();
		weightTimer = null;
		weightedLoad = 0;
		weightTimer = new Timer();
		timerHolder.hold(weightTimer);
		WeightTimerTask task = new WeightTimerTask(this);
		weightTimer.schedule(task, cacheIntervalMs*2, cacheIntervalMs);

	}

	
	/**
	 * goToPageIndex calls this on every move in either direction; the score is capped at
	 * maxWeightedLoad.
	 */
	private void increaseWeightedLoad() {
		weightedLoad = weightedLoad + forwardTransitionWeight;
		if (weightedLoad > maxWeightedLoad)
			weightedLoad = maxWeightedLoad;
	}

	void addWeightedLoad(double weight) {
		weightedLoad = weightedLoad + weight;
		if (weightedLoad > maxWeightedLoad)
			weightedLoad = maxWeightedLoad;
	}

	/**
	 * Restarts caching from scratch. When every page is already cached it returns without starting
	 * a timer or notifying the listener. Otherwise the listener gets the page count, and
	 * CacheTimerTask runs after 200 ms and then every 100 ms.
	 */
	private void startCachingTask() {
		if (this.cacheTimer != null)
			cacheTimer.cancel();
		cacheTimer = null;
		cachedCount = 0;
		this.collectPagesToCache();
		totalCacheCount = pagesToCache.size();
		if (totalCacheCount == 0)
			return;
		if (this.cacheListener != null) {
			cacheListener.onCachingStarted(totalCacheCount);
		}
		int cacheInterval =100;
		cacheTimer = new Timer();
		timerHolder.hold(cacheTimer);
		CacheTimerTask task = new CacheTimerTask(this);
		cacheTimer.schedule(task, (long)(cacheInterval*2.0), (long)(cacheInterval*1.0));
	}

	
	/**
	 * Reports the pages not yet cached: with 10 queued and cachedCount 3 the listener receives 10
	 * - 4 = 6. The listener is told even if no task was running.
	 */
	final void stopCachingTask() {
		if (this.cacheTimer != null)
			cacheTimer.cancel();
		cacheTimer = null;
		if (cacheListener != null) {
			int remainingCount = totalCacheCount - (cachedCount + 1);
			cacheListener.onCachingFinished(remainingCount);
		}
	}

	
	/**
	 * Queues every spine index the cache listener does not already have, in reading order, or last
	 * to first for right-to-left books. With no listener every page counts as cached, so nothing
	 * is queued.
	 */
	private void collectPagesToCache() {
		if (book == null)
			return;
		if (book.spine == null)
			return;
		pagesToCache.clear();
		pagesToCache = new ArrayList<Integer>();
		if (!this.book.isRTL) {
			for (int index = 0; index < book.spine.size(); index++) {
				if (!isCachedPage(index)) {
					pagesToCache.add(index);
				}
			}
		} else {
			for (int index = book.spine.size() - 1; index >= 0; index--) {
				if (!isCachedPage(index)) {
					pagesToCache.add(index);
				}
			}
		}
	}

	
	/**
	 * Without a cache listener this reports every page as cached, which keeps caching from
	 * starting.
	 */
	private boolean isCachedPage(int pageIndex) {
		if (this.cacheListener != null) {
			return cacheListener.cacheExist(pageIndex);
		}
		return true;
	}

	// loads the chapter into a capture view through the cache server port
	void loadPageForCapture(int chapterIndex, WebViewForCapture capture) {
		// Marks a capture as running before the load so no second one starts; processCapture
		// clears the flag. The path's primary-server port text is swapped for the cache server's
		// port, so the capture is served by the cache server.
		captureInProgress = true;
		String fullPath = ((ItemRef) book.spine.get(chapterIndex)).fullPath;
		int port0 = Setting.getPort0();
		int port1 = Setting.getPort1();
		String captureUrl = fullPath.replace(String.format(Locale.US, "%d", port0),
				String.format(Locale.US, "%d", port1));
		capture.reset();
		capture.chapterIndex = chapterIndex;
		capture.loadUrl(captureUrl);
	}

	/**
	 * Forward preload span: with 20 divs it is 14, with 12 divs it is 6, and with curl (7 divs) it
	 * is 5. Together with the backward span of 6 and a step of 2, the neighbours plus the current
	 * spread fit the pool: 11 spreads for 20 divs, 7 for 12 and 6 for 7.
	 */
	private int getForwardDivCount() {
		int maxDivs = getMaxDivCount();
		int count = maxDivs - 6;
		if (transition == PageTransition.Curl) {
			count = 5;
			if (maxDivs > 7) count = 8;
		}
		return count;
	}

	private int getBackwardDivCount() {
		return 6;
	}

	// shows the requested page and preloads the neighbouring pages into free divs
	private void loadPage(int pageIndex) {
		// Old slices belong to the previous position, so they are recycled before the new spread
		// is set up. URLs and media-overlay flags are reset here so that a side without a page
		// stays blank.
		releaseBitmaps();
		leftPageUrl = "about:blank";
		rightPageUrl = "about:blank";
		leftMediaOverlay = null;
		rightMediaOverlay = null;
		hasMediaOverlay = false;
		setCurrentPages(pageIndex);
		// The left side loads a chapter when its index is in range, or when it is -1 in
		// single-paged mode, where -1 is spine item 0. In double-paged mode left page -1 stays
		// blank.
		if (leftPageIndex >= 0 && leftPageIndex < getTotalPageCount() || leftPageIndex == -1 && isSinglePaged()) {
			ItemRef itemRef = getItemRefAt(leftPageIndex);
			if (itemRef == null) return;
			leftPageUrl = itemRef.fullPath;
			if (itemRef.hasMediaOverlay) {
				try {
					leftMediaOverlay = book.parseMediaOverlay(itemRef);
					hasMediaOverlay = true;
				} catch (Exception ex) {}
			} else {
				leftMediaOverlay = null;
			}
		}
		if (rightPageIndex < getTotalPageCount() && !isSinglePaged()) {
			ItemRef itemRef = getItemRefAt(rightPageIndex);
			rightPageUrl = itemRef.fullPath;
			if (itemRef.hasMediaOverlay) {
				try {
					rightMediaOverlay = book.parseMediaOverlay(itemRef);
					hasMediaOverlay = true;
				} catch (Exception ex) {}
			} else {
				rightMediaOverlay = null;
			}
		}
		mediaOverlayPlayer.reset();
		// A spread that already has a div is just brought to the front. Otherwise a free or
		// recycled div is filled first, and DivRefreshRunnable is posted 4.5 s later.
		int divIndex = getDivIndexByPageIndex(pageIndex);
		if (divIndex == -1) {
			int emptyDivIndex = getEmptyDivIndexByPageIndex(pageIndex);
			loadContentToFrames(emptyDivIndex, leftPageIndex, rightPageIndex);
			bringDivToFront(emptyDivIndex);
			new Handler().postDelayed(new DivRefreshRunnable(this, emptyDivIndex), 4500);
		} else {
			bringDivToFront(divIndex);
		}
		int loadCount = 0;
		int step = 2;
		int backwardCount = getBackwardDivCount();
		int forwardCount = getForwardDivCount();
		// Page 0 and page -1 share the spread (-1,0), so the preload loop is centred on -1 to keep
		// its steps on the same grid as the left pages.
		if (pageIndex == 0) pageIndex = -1;
		if (getMaxDivCount() != 1) {
			// Visits spreads from 6 indexes back to forwardCount ahead in steps of 2, skipping the
			// current one and any spread already in a div. loadCount counts every visited
			// neighbour and sets the caching delay below.
			for (int page = pageIndex - backwardCount; page <= pageIndex + forwardCount; page += step) {
				if (pageIndex >= -1 && page != pageIndex) {
					loadCount++;
					if (getDivIndexByPageIndex(page) == -1) {
						loadContentToFrames(getEmptyDivIndexByPageIndex(page), evenLeftIndex(page), oddRightIndex(page));
					}
				}
			}
		}
		new Handler().postDelayed(new PageSettledRunnable(this), 1000);
		// Only curl needs bitmaps. A forced reload waits long enough for the preloaded pages to
		// render before asking for a capture, 1.5 times longer while rebuilding; otherwise the
		// page is marked ready after 500 ms.
		if (transition != PageTransition.Curl) return;
		if (forceReload) {
			setStateBusy();
			log("request getCaching");
			int delay = getCachingDelay(loadCount);
			if (rebuilding) delay = (int) (delay * 1.5F);
			webView.invalidate();
			new Handler().postDelayed(new CachingRequestRunnable(this), delay);
		} else {
			new Handler().postDelayed(new PageReadyRunnable(this), 500);
		}
	}

	/**
	 * Pages below -1 are ignored. Each in-range side is loaded from its chapter path plus
	 * "-normal"; out-of-range sides get an empty source. The div records its new pages and frees
	 * its old slices, since they showed other pages, and the right frame is only loaded when two
	 * pages are shown. The path goes inside single quotes in the script.
	 */
	public void loadContentToFrames(int divIndex, int leftPage, int rightPage) {
		if (leftPage < -1) return;
		String leftSrc = "";
		String rightSrc = "";
		if (leftPage >= 0 && leftPage < getTotalPageCount() || leftPage == -1 && isSinglePaged()) {
			ItemRef itemRef = getItemRefAt(leftPage);
			if (itemRef == null) return;
			String fullPath = itemRef.fullPath;
			leftSrc = fullPath + "-normal";
		}
		if (!isSinglePaged() && rightPage >= 0 && rightPage < getTotalPageCount()) {
			String fullPath = getItemRefAt(rightPage).fullPath;
			rightSrc = fullPath + "-normal";
		}
		PageDiv pageDiv = pageDivs.get(divIndex);
		pageDiv.leftPage = leftPage;
		pageDiv.rightPage = rightPage;
		if (pageDiv.leftBitmap != null) {
			if (!pageDiv.leftBitmap.isRecycled()) pageDiv.leftBitmap.recycle();
			pageDiv.leftBitmap = null;
		}
		if (pageDiv.rightBitmap != null) {
			if (!pageDiv.rightBitmap.isRecycled()) pageDiv.rightBitmap.recycle();
			pageDiv.rightBitmap = null;
		}
		runJavascript("loadContentToLeftFrame(" + divIndex + ",'" + leftSrc + "');");
		String rightCommand = "loadContentToRightFrame(" + divIndex + ",'" + rightSrc + "');";
		if (!isSinglePaged()) {
			runJavascript(rightCommand);
		}
	}

	/**
	 * 650 ms per preloaded page, or 800 ms on slow devices, reduced by 20% in single-paged mode.
	 * Example: 5 pages on a fast device in single-paged mode gives 3250 × 0.8 = 2600 ms.
	 */
	private int getCachingDelay(int pageCount) {
		int delayPerPage = 650;
		if (isLowSpeed()) delayPerPage = 800;
		int delay = delayPerPage * pageCount;
		if (isSinglePaged()) delay = (int) (delay * 0.8);
		return delay;
	}

	/**
	 * Counts the entries accepted by CpuFileFilter; any exception, including a null listing,
	 * returns 1.
	 */
	private int getCpuCount() {
		try {
			return new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter(this)).length;
		} catch (Exception ex) {
			return 1;
		}
	}

	final void onRenderIdle() {
	}

	/**
	 * Each line of the stats file is "frequency-in-kHz time". Only frequencies with non-zero time
	 * count, converted to MHz, so "1500000 230" gives 1500. A missing file returns -1.
	 */
	public static int getMaxCPUSpeed() {
		int maxFreq = -1;
		try {
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state",
					"r");
			boolean done = false;
			while (!done) {
				String line = reader.readLine();
				if (line == null) {
					reader.close();
					return maxFreq;
				}
				String[] parts = line.split("\\s+");
				assert parts.length == 2;
				if (Integer.parseInt(parts[1]) > 0) {
					int freq = Integer.parseInt(parts[0]) / 1000;
					if (freq > maxFreq) maxFreq = freq;
				}
			}
			return maxFreq;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return maxFreq;
	}

	/**
	 * Returns null for a null, empty or recycled source, a negative origin, or any createBitmap
	 * failure such as a rectangle past the edge, instead of throwing.
	 */
	public Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		try {
			if (bitmap == null) return null;
			if (bitmap.getWidth() == 0) return null;
			if (bitmap.isRecycled()) return null;
			if (x < 0 || y < 0) return null;
			return Bitmap.createBitmap(bitmap, x, y, width, height);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Pre-KitKat capture: nothing happens while a live capture exists. The bitmap covers all
	 * stacked divs at captureScale; for example width 1200, div height 800, 7 divs and scale 0.5
	 * give 600x2800. The picture is scaled to that width and then split into div slices.
	 */
	private void makeWebViewBitmap() {
		if (pageBitmap != null && !pageBitmap.isRecycled()) return;
		try {
			captureScale = getCaptureScale();
			Picture picture = webView.capturePicture();
			int width = picture.getWidth();
			Bitmap bitmap = Bitmap.createBitmap((int) (totalContentWidth * captureScale),
					(int) (totalContentHeight * getMaxDivCount() * captureScale), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			float scale = (float) (totalContentWidth * captureScale / (float) width);
			canvas.scale(scale, scale);
			picture.draw(canvas);
			pageBitmap = bitmap;
			splitPageBitmaps();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same as makeWebViewBitmap but draws the view directly, scaled from its draw width. It also
	 * times the draw so that a slow capture lowers the scale of the next one.
	 */
	private void makeWebViewBitmapForKitKat() {
		if (pageBitmap != null && !pageBitmap.isRecycled()) return;
		try {
			captureScale = getCaptureScale();
			webView.getScale();
			int drawWidth = webView.getDrawWidth();
			int totalHeight = (int) totalContentHeight * getMaxDivCount();
			log("makeWebViewBitmapForKitKat tries to make Bitmapt width : " + (int) (totalContentWidth * captureScale)
					+ " height : " + (int) (totalContentHeight * getMaxDivCount() * captureScale));
			Bitmap bitmap = Bitmap.createBitmap((int) (totalContentWidth * captureScale),
					(int) (totalContentHeight * getMaxDivCount() * captureScale), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			float scale = (float) (totalContentWidth * captureScale / (float) drawWidth);
			canvas.scale(scale, scale);
			long startMillis = System.currentTimeMillis();
			webView.draw(canvas);
			lastCaptureMillis = System.currentTimeMillis() - startMillis;
			pageBitmap = bitmap;
			splitPageBitmaps();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// lowers the capture scale when the last capture was slow
	private double getCaptureScale() {
		// The result is written back into curlQuality, so reductions last. Starting from 1.0 the
		// scale is capped at 0.5; a 300 ms capture halves it to 0.25, and a further slow capture
		// would give 0.125, which is raised back to 0.25.
		if (curlQuality > 0.5) curlQuality = 0.5;
		if (lastCaptureMillis >= 250) curlQuality *= 0.5;
		if (curlQuality < 0.25) curlQuality = 0.25;
		return curlQuality;
	}

	/**
	 * Only divs within two pages of the current left page are sliced: for left page 5, the divs
	 * holding 3, 5 and 7. Double-paged slices are cut into left and right halves; single-paged
	 * ones are used whole.
	 */
	private void splitPageBitmaps() {
		if (pageDivs == null || pageDivs.size() == 0) return;
		for (int i = 0; i < getMaxDivCount(); i++) {
			PageDiv pageDiv = pageDivs.get(i);
			if (pageDiv.leftPage >= -1 && pageDiv.leftPage >= leftPageIndex - 2 && pageDiv.leftPage <= leftPageIndex + 2) {
				Bitmap bitmap = cropDivBitmap(pageBitmap, i);
				if (isDoublePaged()) {
					Bitmap leftBitmap = leftHalf(bitmap);
					Bitmap rightBitmap = rightHalf(bitmap);
					pageDiv.leftBitmap = leftBitmap;
					pageDiv.rightBitmap = rightBitmap;
				} else {
					pageDiv.leftBitmap = bitmap;
				}
			}
		}
	}

	/**
	 * Div i starts i × totalContentHeight down the capture; the crop drops the margins, and all
	 * values are scaled by captureScale. Example: left margin 100, top margin 0, width 1200,
	 * height 800, div 2 and scale 0.5 give x 50, y 800, width 500, height 400.
	 */
	private Bitmap cropDivBitmap(Bitmap bitmap, int divIndex) {
		int offsetY = (int) (divIndex * totalContentHeight);
		int left = this.leftMargin;
		int top = topMargin + offsetY;
		int width = (int) (totalContentWidth - this.leftMargin * 2);
		int height = (int) (totalContentHeight - topMargin * 2);
		return cropBitmap(bitmap, (int) (left * captureScale), (int) (top * captureScale), (int) (width * captureScale),
				(int) (height * captureScale));
	}

	final void makePageBitmap() {
		if (getOSVersion() < Build.VERSION_CODES.KITKAT) {
			makeWebViewBitmap();
		} else {
			makeWebViewBitmapForKitKat();
		}
	}

	private Bitmap getCachedBitmap(int pageIndex) {
		try {
			if (cacheListener == null) return null;
			return cacheListener.getCachedBitmap(getRealPageIndex(pageIndex));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null unless the transition is Curl. Builds the capture if needed, finds the page's
	 * div and picks the left half for odd pages or the right half for even ones. In double-paged
	 * mode, indexes outside the spine return the slice as it is; otherwise a cached bitmap
	 * replaces it when cached curling is on or the slice is missing.
	 */
	final Bitmap getPageBitmap(int pageIndex) {
		try {
			log("getPageBitmap for " + pageIndex);
			if (transition != PageTransition.Curl) return null;
			if (pageBitmap == null || pageBitmap.isRecycled()) {
				makePageBitmap();
			}
			int divIndex = getDivIndexByPageIndex(pageIndex);
			if (divIndex < 0 || divIndex > getMaxDivCount() - 1) return null;
			PageDiv pageDiv = pageDivs.get(divIndex);
			Bitmap bitmap;
			if (isDoublePaged()) {
				if (pageIndex % 2 != 0) {
					bitmap = pageDiv.leftBitmap;
				} else {
					bitmap = pageDiv.rightBitmap;
				}
			} else {
				bitmap = pageDiv.leftBitmap;
			}
			if (isDoublePaged()) {
				if (pageIndex < 0) return bitmap;
				if (pageIndex > book.spine.size() - 1) return bitmap;
			}
			if (useCachedForCurling || bitmap == null) {
				Bitmap cached = getCachedBitmap(pageIndex);
				if (cached != null) bitmap = cached;
			}
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private Bitmap leftHalf(Bitmap bitmap) {
		return cropBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
	}

	private Bitmap rightHalf(Bitmap bitmap) {
		return cropBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight());
	}

	
	// ////////// CONTROL SCRIPT EXECUTION ///////////////////

	public void bringDivToFront(int currentDivIndex) {
		// Highlights are drawn before the div is shown. In curl mode, or when divs are not all
		// placed at the top, the WebView is scrolled so that the div's top is at the view's top
		// (offset times scale), and the script then starts this div's pages and stops the others.
		highlightDivPages(currentDivIndex);
		this.currentDivIndex = currentDivIndex;
		if (transition == PageTransition.Curl || !scrollDivs) {
			int offsetY = (int) (currentDivIndex * totalContentHeight);
			webView.scrollTo(0, (int) (offsetY * webView.getScale()));
		}
		runJavascript("bringDivToFront(" + currentDivIndex + ");");
	}

	public void deselectAll() {
		runJavascript("deselectAll();");
	}

	/**
	 * Calls startPage() in the left frame of the div, and in the right frame too when two pages
	 * are shown; the container's start() ignores divs that are not current.
	 */
	public void startPage(int divIndex) {
		String command = "start(" + divIndex + ",true); ";
		if (!isSinglePaged()) {
			command = command + "start(" + divIndex + ",false); ";
		}
		runJavascript(command);
	}

	final void highlightDivPages(int divIndex) {
		if (pageDivs == null || pageDivs.size() == 0 || divIndex >= pageDivs.size()) return;
		try {
			PageDiv pageDiv = pageDivs.get(divIndex);
			drawPageHighlights(pageDiv.leftPage);
			if (isDoublePaged()) {
				drawPageHighlights(pageDiv.rightPage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * If the page has no div, getDivIndexByPageIndex returns -1, pageDivs.get throws, and
	 * highlightDivPages catches the exception.
	 */
	private void drawPageHighlights(int pageIndex) {
		int divIndex = getDivIndexByPageIndex(pageIndex);
		PageDiv pageDiv = pageDivs.get(divIndex);
		boolean isOdd = isOddPage(pageIndex);
		if (isOdd && !pageDiv.leftDrawn) {
			highlightPage(pageIndex);
			pageDiv.leftDrawn = true;
		}
		if (!isOdd && isDoublePaged() && !pageDiv.rightDrawn) {
			highlightPage(pageIndex);
			pageDiv.rightDrawn = true;
		}
		highlightPage(pageIndex);
	}

	/**
	 * Runs the script in the current div's left frame, and also the right frame when two pages are
	 * shown. The script goes inside single quotes, so it must not contain unescaped single quotes.
	 */
	public void executeJavascript(String script) {
		String command = "execute('" + script + "',true); ";
		if (!isSinglePaged()) {
			command = command + "execute('" + script + "',false); ";
		}
		runJavascript(command);
	}

	public void executeJavascript(String script, boolean isLeft) {
		String command = null;
		if (isLeft) {
			command = "execute('" + script + "',true); ";
		} else if (!isSinglePaged()) {
			command = "execute('" + script + "',false); ";
		}
		runJavascript(command);
	}

	public void stopPage(int divIndex) {
		String command = "stop(" + divIndex + ",true); ";
		if (!isSinglePaged()) {
			command = command + "stop(" + divIndex + ",false); ";
		}
		runJavascript(command);
	}

	final void applyViewportScale() {
		runJavascript("document.getElementById('vp').setAttribute('content','initial-scale=INITIALSCALE; maximum-scale=2.0; minimum-scale=MINIMUMSCALE; target-densitydpi=device-dpi; user-scalable=yes');"
				.replace("INITIALSCALE", Double.toString(initialScale))
				.replace("MINIMUMSCALE", Double.toString(minimumScale)));
	}

	/**
	 * Rebuilds the container HTML into pageHtml, then loads blank.html from the primary server on
	 * port0.
	 */
	private void loadBlankPage() {
		pageHtml = makePageHtml();
		int port0 = Setting.getPort0();
		String blankUrl = String.format(Locale.US, "http://localhost:%d/blank.html", port0);
		webView.loadUrl(blankUrl);
	}

	// fills the placeholders of the page template with the computed layout values
	private String makePageHtml() {
		// The page URLs are cleared so the template's frames start empty.
		leftPageUrl = "about:blank";
		rightPageUrl = "about:blank";
		String html = buildHtmlPage();
		// layoutComputed is cleared again right after computeMargins, so margins are recomputed
		// every time the page is built.
		if (!layoutComputed) {
			computeMargins();
			layoutComputed = false;
		}
		int rightMargin = this.leftMargin;
		int totalWidth = this.leftMargin + book.fixedWidth + book.fixedWidth + rightMargin;
		if (isSinglePaged()) {
			totalWidth = this.leftMargin + book.fixedWidth + rightMargin;
		}
		int rightPageX = this.leftMargin + book.fixedWidth;
		int rightLayerX = this.leftMargin + book.fixedWidth + book.fixedWidth;
		if (isSinglePaged()) {
			rightPageX = 0;
			rightLayerX = this.leftMargin + book.fixedWidth;
		}
		int bottomY = this.topMargin + book.fixedHeight;
		int bottomMargin = this.topMargin;
		int rightStackX = rightLayerX - stackWidth;
		int pagesCenterX = rightPageX - 30;
		int totalHeight = this.topMargin + book.fixedHeight + bottomMargin;
		String encodedStack = this.encodedStack;
		String encodedCenter = this.encodedCenter;
		String result = html.replace("INITIALSCALE", Double.toString(initialScale))
				.replace("MINIMUMSCALE", Double.toString(minimumScale))
				.replace("ABSOLUTELEFTWIDTH", Integer.toString(book.fixedWidth));
		if (isSinglePaged()) {
			result = result.replace("ABSOLUTERIGHTWIDTH", "0");
		} else {
			result = result.replace("ABSOLUTERIGHTWIDTH", Integer.toString(book.fixedWidth));
		}
		result = result.replace("ABSOLUTEHEIGHT", Integer.toString(book.fixedHeight))
				.replace("TOPMARGIN", Integer.toString(this.topMargin))
				.replace("TOTALWIDTH", Integer.toString(totalWidth))
				.replace("TOTALHEIGHT", Integer.toString(totalHeight))
				.replace("LEFTMARGIN", Integer.toString(this.leftMargin))
				.replace("RIGHTPAGEX", Integer.toString(rightPageX))
				.replace("RIGHTLAYERX", Integer.toString(rightLayerX))
				.replace("RIGHTMARGIN", Integer.toString(rightMargin))
				.replace("BOTTOMY", Integer.toString(bottomY))
				.replace("BOTTOMMARGIN", Integer.toString(bottomMargin))
				.replace("RIGHTSTACKX", Integer.toString(rightStackX))
				.replace("PAGESCENTERX", Integer.toString(pagesCenterX))
				.replace("STACKWIDTH", Integer.toString(stackWidth))
				.replace("left.xhtml", leftPageUrl)
				.replace("right.xhtml", rightPageUrl)
				.replace("CENTERPNG", encodedCenter)
				.replace("STACKPNG", encodedStack)
				.replace("WINDOWCOLOR", String.format(Locale.US, "#%06X", (0xFFFFFF & windowColor)))
				.replace("BACKCOLOR", String.format(Locale.US, "#%06X", (0xFFFFFF & backColor)));
		// Example with a 600x800 page, left margin 100, top margin 0, two pages: total width 1400,
		// right page at 700, right margin band at 1300, right stack at 1288, center image at 670,
		// total height 800. Without curl, with scrollDivs, every div sits at top 0 and z-index
		// picks the visible one; otherwise div i is placed at i × height, so div 3 is at 2400.
		for (int i = 0; i < getMaxDivCount(); i++) {
			if (transition != PageTransition.Curl && scrollDivs) {
				result = result.replace("DIVPOS" + i, "0");
			} else {
				result = result.replace("DIVPOS" + i, Integer.toString((int) (totalContentHeight * i)));
			}
		}
		return result;
	}

	private double getClampedHiddenScale() {
		double scale = hiddenWebView.getScale();
		if (scale >= 2.0)
			scale = 2.0;
		return scale;
	}

	private void loadUrl(String string) {
		webView.loadUrl(string);
	}

	/**
	 * Before KitKat scripts run through javascript: URLs on the main WebView, with no result;
	 * later versions use evaluateJavascript with JsResultCallback.
	 */
	private void runJavascript(String script) {
		if (getOSVersion() < Build.VERSION_CODES.KITKAT) {
			loadUrl("javascript:" + script);
		} else {
			webView.evaluateJavascript(script, new JsResultCallback(this));
		}
	}


	// ////////////////// PAGE LOAD ///////////////////////////////
	public int getWebViewVersion() {
		// Reads the two characters after "Chrome/" in the user agent, so "Chrome/74.0" gives 74;
		// any parse failure returns -1.
		try {
			String userAgentString = webView.getSettings().getUserAgentString();
			int versionIndex = userAgentString.indexOf("Chrome") + 7;
			int version = Integer.parseInt(userAgentString.substring(versionIndex,versionIndex + 2));
			return version;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}


	/**
	 * Removes ".." from the source and returns the first spine item whose path contains the rest.
	 * -10 means not found. In single-paged mode a match is converted to 2i-1, so spine item 4
	 * gives 7.
	 */
	private int findPageForSource(String source) {
		String fixedSource = sanitizePath(source);
		if ((fixedSource==null) || (fixedSource.isEmpty())) return -1;
		int index = -10;
		for (int i=0; i< book.spine.size(); i++) {
			ItemRef itemRef = (ItemRef) book.spine.get(i);
			if (itemRef.fullPath.contains(fixedSource)) {
				index = i;
				break;
			}
		}
		if (this.isSinglePaged()) {
			if (index!=-10) index = index * 2 -1;
		}
		return index;
	}

	
	/**
	 * True when the source is unknown (-10), or when it is the current left page or the page just
	 * after it, which is the right page of a spread.
	 */
	private boolean matchesCurrentPage(String source) {
		boolean flag = false;
		int page = findPageForSource(source);
		if (page==-10) flag = true;
		if (page ==currentPageIndex) flag = true;
		else if (page ==currentPageIndex+1) flag = true;
		return flag;
	}

	public void setAdobeStyleEnabled(boolean flag) {
		this.adobeStyle = flag;
	}
	
	public boolean isAdobeStyleEnabled() {
		return this.adobeStyle;
	}

	
	/**
	 * Only targetPageIndex is stored; each call posts delayedRunnable again, 1 ms later.
	 */
	private void scheduleNavigation(int newPageIndex){
		this.targetPageIndex =newPageIndex;
		delayHandler.postDelayed(delayedRunnable,1);
	}
	
	/**
	 * Single-paged spine index i becomes 2i-1, so chapter 3 becomes page 5; double-paged indexes
	 * are unchanged.
	 */
	int toSpreadIndex(int realIndex){
		if (isSinglePaged()) {
			return realIndex*2-1;
		}else{
			return realIndex;
		}
	}
	
	/**
	 * Queues a turquoise search highlight covering the result's offsets within one element
	 * (uniqueIndex as both start and end index), for clearSearchHighlight to draw once the chapter
	 * is shown, then navigates to the chapter.
	 */
	public void gotoPageBySearchResult(SearchResult result,int paddingTop) {
		Highlight highlight = new Highlight();
		highlight.bookCode = this.bookCode;
		highlight.chapterIndex = result.chapterIndex;
		highlight.startIndex = result.uniqueIndex;
		highlight.startOffset = result.startOffset;
		highlight.endIndex = result.uniqueIndex;
		highlight.endOffset = result.endOffset;
		highlight.text = result.text;
		highlight.forSearch = true;
		highlight.color = Color.rgb(64, 224, 208); // Turq
		pendingHighlight = highlight;
		int pageIndex = toSpreadIndex(result.chapterIndex);
		this.targetPageIndex = pageIndex;
		delayHandler.postDelayed(delayedRunnable,1);
	}

	public void gotoPageByHighlight(Highlight highlight) {
		int pageIndex = toSpreadIndex(highlight.chapterIndex);
		this.targetPageIndex = pageIndex;
		delayHandler.postDelayed(delayedRunnable,1);
		
	}

	public void gotoPageByNavPoint(NavPoint navpoint) {
		int pageIndex = toSpreadIndex(navpoint.chapterIndex);
		this.targetPageIndex = pageIndex;
		delayHandler.postDelayed(delayedRunnable,1);
	}
	
	

	// /////// SERVER ////////
	
	private void startPageServers() {
		// The primary server on port0 serves pages to the main views, and the cache server on
		// port1 serves capture loads. A provider server is created after a listener server on the
		// same port, so when both are set the provider's server is the one kept. Any failure is
		// only logged.
		ServerCallbacks callbacks = new ServerCallbacks(this);
		
		try {
			int port0 = Setting.getPort0();
			int port1 = Setting.getPort1();
			if (contentListener!=null) {
				this.primaryServer = new HttpServer(port0, serverHandler,
					baseDirectory, contentListener, callbacks, true);
				primaryServer.start();				
			}
			
			// The provider class checked here needs the context before serving.
			if (contentProvider!=null) {
				if (contentProvider.getClass() == SkyProvider.class) {
					SkyProvider provider = (SkyProvider) contentProvider;
					provider.setContext(this.getContext());
				}
				primaryServer = new HttpServer(port0, serverHandler, baseDirectory, contentProvider, callbacks,true);
				primaryServer.start();			
			}

			if (cacheContentListener!=null) {
				this.cacheServer = new HttpServer(port1, serverHandler,
						baseDirectory, cacheContentListener, null);
				this.cacheServer.start();				
			}	
			if (cacheContentProvider!=null) {
				if (cacheContentProvider.getClass() == SkyProvider.class) {
					SkyProvider provider = (SkyProvider) cacheContentProvider;
					provider.setContext(this.getContext());
				}
				cacheServer = new HttpServer(port1, serverHandler,baseDirectory, cacheContentProvider, null);
				this.cacheServer.start();			
			}	
		} catch (Exception ex) {
			log(ex.getMessage());
		}
	}

	private void stopPrimaryServer(){
		if (primaryServer != null) {
			primaryServer.stop();
			primaryServer = null;
		}
		primaryServer = null;
		
	}
	
	private void stopCacheServer(){
		if (cacheServer != null) {
			cacheServer.stop();
			cacheServer = null;
		}
		cacheServer = null;		
	}
	
	/**
	 * Stops both servers, shuts the WebView down, blanks it and stops the bring timer.
	 */
	private void stopServers() {
		stopCacheServer();
		stopPrimaryServer();
		this.webView.shutdown();
		this.webView.loadUrl("about:blank");
		stopBringTask();
	}


	private void playMediaOverlayFor(String source) {
		Uri uri = Uri.parse(source);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(intent);
	}

	
	// /////// SCROLL ////////

	public void fastScroll(){
		// On the first spread the view scrolls to the right end (content width minus view width);
		// otherwise to x 0.
		if (this.currentPageIndex==-1) {
			int right =  this.webView.getViewContentWidth() -this.getWidth();
			scrollTo(right);
		}else{
			scrollTo(0);
		}
	}
	
	/**
	 * Only x changes; y is the offset goToPageIndex saved from getViewScrollY.
	 */
	public void scrollTo(int x) {
		webView.scrollTo(x,savedScrollX);
	}


	// //////// PAGE TRANSITION ///////////

	final void goToPageIndex(int page) {
		// Single-paged indexes below -1 become -1. The scroll offset is saved before loadPage
		// scrolls, and an element coloured by media overlay is restored first. Page information is
		// built now, from the updated currentPageIndex, and delivered 50 ms later.
		if (!this.isDoublePaged()) {
			if (page < -1) page = -1;
		}
		this.savedScrollX = this.webView.getViewScrollY();
		this.setCurrentPages(page);
		restoreElementColor();
		this.loadPage(page);
		increaseWeightedLoad();
		if (this.pageMovedListener!=null) {
					pendingPageInfo = buildPageInformation(page);
					new Handler().postDelayed(new PageMovedRunnable(this), 50);
		}
	}
	

	public void fireFailedToMoveEvent(boolean isNext) {
		if (pageMovedListener==null) return;
		new Handler().post(new FailedMoveRunnable(this,isNext));
	}


	// ///// FORCED RELOAD /////////

	final void forceReloadPage(int pageIndex) {
		// Empties the div pool, so the next lookup rebuilds it, and frees every bitmap.
		// forceReload makes loadPage request a fresh capture in curl mode. The page is normalised
		// to its spread's left page before the move.
		if (isPalaoo()) return;
		rebuilding = true;
		pageDivs.clear();
		releaseBitmaps();
		forceReload = true;
		webView.clearCache(true);
		webView.destroyDrawingCache();
		setCurrentPages(pageIndex);
		goToPageIndex(currentPageIndex);
	}


	/**
	 * Moves back one spread; from -1 the target would be -3, so nothing happens.
	 */
	private void moveBackByTwo() {
		int turnBackCount = 2;
		int pageIndex = currentPageIndex;
		pageIndex = pageIndex - (turnBackCount);
		if (pageIndex < -1)
			return;
		goToPageIndex(pageIndex);
	}

	/**
	 * Moves forward one spread unless the target passes the last index: double-paged with 10
	 * pages, left page 9 would go to 11 > 9, so it stays.
	 */
	private void moveForwardByTwo() {
		int turnForwardCount = 2;
		int pageIndex = currentPageIndex;
		pageIndex = pageIndex + turnForwardCount;
		if (pageIndex>this.getTotalPageCount()-1) return;
		goToPageIndex(pageIndex);
	}

	
	/**
	 * Drops the pool and bitmaps, resets the WebView and reloads the container page;
	 * ReloadBookRunnable continues after 400 ms.
	 */
	final void reloadBook() {
		pageDivs.clear();
		releaseBitmaps();
		forceReload = true;
		reloadingBook = true;
		webView.resetState();
		loadBlankPage();
		new Handler().postDelayed(new ReloadBookRunnable(ReaderView.this), 400);
	}

	/**
	 * Converts currentPageIndex from the old paging mode to the new one before reloading. Now
	 * single-paged where landscape would be double: double index 5 becomes 10, which maps back to
	 * spine 5. Now double-paged: single index 9 becomes (9+1)/2 = 5. The result is clamped to -1.
	 */
	final void reloadForRotation() {
		pageDivs.clear();
		releaseBitmaps();
		forceReload = true;
		reloadingBook = true;
		webView.resetState();
		loadBlankPage();
        if (isSinglePaged()) {
        	if (isDoublePagedForLandscape()) {
            	currentPageIndex = currentPageIndex * 2;		        		
        	}
        }else{
        	currentPageIndex = (currentPageIndex + 1)/2;
        }
        if (currentPageIndex<-1) currentPageIndex = -1;
		new Handler().postDelayed(new RotationRunnable(ReaderView.this), 400);
	}
	

	// ///// INITIALIZE /////////
	
	public int getOSVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	
	void onInitStep() {
	}

	
	public boolean isHeavyBook() {
		if (this.book.isPubCoder) return true;
		return false;
	}
	
	/**
	 * Starts the servers, picks the WebView layer type and parses the book; the curl view is
	 * hidden unless the transition is Curl. A start index of -1 opens right-to-left books at the
	 * spine size and others at 0. Any exception stops the sequence where it happened and is
	 * discarded.
	 */
	public void startInit(){
		try {
					this.startPageServers();
					if (this.useSoftwareLayer ) webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
					else webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
					this.loadBookFromFiles();
					onInitStep();
					if (this.transition != PageTransition.Curl) {
						this.curlView.setVisibility(View.INVISIBLE);
						curlView.setVisibility(View.GONE);
					} else {
						curlView.setVisibility(View.VISIBLE);
					}
					// setStartPageIndex has already clamped lower values to -1, so -1 is the only
					// value meaning "choose by direction".
					if (this.startPageIndex==-1) {
						if (this.book.isRTL) {
							this.startPageIndex = this.book.spine.size();
						}else{
							this.startPageIndex = 0;
						}				
					}
					if (this.isSinglePaged()) currentPageIndex = toValidSpinePage(startPageIndex);
					else  currentPageIndex = startPageIndex;
					
					// On KitKat and later, wide viewport and overview mode are turned off and
					// layout is redone by InitRunnable after 500 ms; older versions reload the
					// book at once.
					if (getOSVersion()>=Build.VERSION_CODES.KITKAT) {
						this.marginsApplied = false;
						this.layoutComputed = false;
						webView.getSettings().setUseWideViewPort(false);
						webView.getSettings().setLoadWithOverviewMode(false);		
						new Handler().postDelayed(new InitRunnable(this), 500);					
					}else{
						reloadBook();
					}
		}catch(Exception ex){
			
		}
	}
	
	
	/**
	 * Same two-path scheme as startInit. On KitKat and later RotationDelayRunnable runs after 500
	 * ms; older versions clear configChanging and reload directly.
	 */
	public void startRotation() {
		if (getOSVersion() >= Build.VERSION_CODES.KITKAT) {
			this.marginsApplied = false;
			this.layoutComputed = false;
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			new Handler().postDelayed(new RotationDelayRunnable(this), 500);
		} else {
			this.marginsApplied = false;
			this.layoutComputed = false;
			configChanging = false;
			reloadForRotation();
		}
	}
	
	
	/**
	 * Init starts once: on the second layout pass, or on the first from Android N on. initStarted
	 * keeps later passes from starting it again.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.layoutPending = true;
		int version = getOSVersion();
		if ((this.layoutCount>0) || (version >= Build.VERSION_CODES.N)) {
			if (!initialized) {
				if (!initStarted) {
					initStarted = true;
					startInit();					
				}
			}else if (!layoutReady) {
			}
		}
		layoutCount++;
	}

	
	
	/**
	 * The position is backed up and bitmaps freed before initialize rebuilds every child view;
	 * ConfigRunnable continues after 500 ms.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.backupPosition();
		this.releaseBitmaps();
		super.onConfigurationChanged(newConfig);
		this.layoutReady = false;
		this.configChanging = true;
		initialize();
		new Handler().postDelayed(new ConfigRunnable(this), 500);
	}
	
	
	/**
	 * Allows network on this thread for the blocking requests made from it. Child views are added
	 * back to front, so the control view ends on top. The context must be an Activity because the
	 * WebView is registered for its context menu.
	 */
	private void initialize() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		clearViews();
		setBackgroundColor(0x555555);
		createSearchWebView();
		createHiddenWebView();
		this.createCaptureViews();
		createCurlView();
		createWebView();
		createControlView();
		state = State.NORMAL;
		leftPageIndex = 0;
		rightPageIndex = 0;
		((Activity) getContext()).registerForContextMenu(webView);
	}

	
	// //////////// JAVASCRIPT CALLBACK ////////////////////////
	
	final Rect getWebViewRect() {
		// Screen rectangle of the spread: margins and twice the page width scaled by the WebView
		// scale, minus the view's offsets. Example at scale 0.5 with left margin 100, top margin
		// 0, a 600x800 page and no offset: (50,0) to (650,400).
		float scale = webView.getScale();
		int y = topMargin;
		int x= leftMargin;
		int w= book.fixedWidth*2;
		int h= book.fixedHeight;
		
		int sw = (int) (w * scale);
		int sh = (int) (h * scale);
    	    int sx = (int) (x * scale);
    	    int sy = (int) (y * scale);
    	    int a= webView.offsetX;
    	    int b= webView.offsetY;
    	    sx = sx - a;
    	    sy = sy - b;
    	    
    	    Rect rect = new Rect();
    	    rect.left = sx;
    	    rect.top = sy;
    	    rect.right = sx+sw;
    	    rect.bottom = sy + sh;
    	    return rect;
	}

	

	public void calcGlFactors() {
		updateCurlFactors();
	}

	
	/**
	 * Compares the content height in CSS pixels with two divs; true means the divs are stacked
	 * vertically rather than all placed at the top.
	 */
	public boolean isLongWebView() {
		double scale = this.webView.getScale();

		int contentHeight = (int)((double) webView.getContentHeight()/ webView.getScale());
		int checkHeight = (int)this.totalContentHeight*2;
		if (contentHeight>checkHeight) return true;
		return false;
	}

	
	/**
	 * Offset of the current div when divs are stacked, otherwise 0.
	 */
	public int getDeltaY() {
		int deltaY = 0;
		if (isLongWebView()) deltaY = (int) (currentDivIndex * totalContentHeight);
		return deltaY;
	}
	

	// maps the visible part of the web view to the curl view's coordinate system
	private void updateCurlFactors() {
		// In curl view coordinates the screen spans 2 units high and 2 × aspect wide. The scroll
		// position is measured from the centred position as a fraction of the content, scaled to a
		// centre point, and a rectangle of width 2 × aspect × screenWidth/contentWidth is placed
		// around it. When the content is centred, standardX and standardY are 0 and the rectangle
		// is centred on the origin.
		float aspect = (float) getWidth() / getHeight(); // w/h
		float left = -aspect;
		float top = 1.0f;
		float right = aspect;
		float bottom = -1.0f;
		float dpr = webView.getScale();

		int scrollX = webView.getViewScrollX();
		int scrollY = (int) (webView.getViewScrollY() - getDeltaY() * webView.getScale());
		int contentWidth = webView.getViewContentWidth();
		webView.getViewContentHeight();
		
		float contentHeight = totalContentHeight * dpr;

		int screenWidth = getWidth();
		int screenHeight = getHeight();

		float bitmapAspect = aspect / (totalContentWidth / totalContentHeight);
		float screenXC = contentWidth / 2;
		float screenYC = contentHeight / 2;

		screenXC = screenXC - (screenWidth / 2);
		screenYC = screenYC - (screenHeight / 2);
		float standardX = scrollX - screenXC;
		float standardY = scrollY - screenYC;

		float xRate = standardX / contentWidth;
		float yRate = standardY / contentHeight;

		float pageW = aspect*2;

		pageW = pageW * xRate;
		float pageH = -bitmapAspect * 2;
		pageH = pageH * yRate;

		float widthRatio = (float) screenWidth / contentWidth;
		float w = aspect * 2.0f * widthRatio;
		float h = 2.0f * widthRatio;

		left = pageW - w / 2.0f;
		right = left + w;
		top = pageH - h / 2.0f;
		bottom = pageH + h / 2.0f;

		curlView.setRenderRect(left, right, top, bottom);

	}


	/**
	 * Zero or negative quality becomes 0.5 and values above 1.0 become 1.0; getCaptureScale later
	 * caps it at 0.5 anyway.
	 */
	public void setCurlQuality(double quality) {
		if (quality <=0) quality = 0.5;
		if (quality > 1.0) quality = 1.0;
		this.curlQuality = quality;
	}

	
	public void setAutoScroll(boolean enabled) {
		autoScroll = enabled;

	}


	private Bitmap flipBitmapHorizontally(Bitmap src) {
		Matrix m = new Matrix();
		m.setScale(-1, 1);
		Bitmap flippedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), m, false);
		return flippedBitmap;
	}
	
	

	/**
	 * Encodes the center image for the CENTERPNG placeholder; without an image encodedCenter keeps
	 * its previous value.
	 */
	private void encodeCenterImage() {
		if (centerImage!=null) {
			encodedCenter = this.getStringFromBitmap(centerImage);
		}
	}
	
	private void encodeStackImage() {
		if (stackImage!=null) {
			encodedStack = this.getStringFromBitmap(stackImage);
		}
	}
	
	private void sendTouchDown(int x, int y) {
		MotionEvent me = makeMotionEvent(x, y, MotionEvent.ACTION_DOWN);
		curlView.handleTouchEvent(me);
	}

	final void sendTouchUp(int x, int y) {
		MotionEvent me = makeMotionEvent(x, y, MotionEvent.ACTION_UP);
		curlView.handleTouchEvent(me);
	}

	
	public void curlToLeft() {
		animateCurlToLeft();
	}

	

	public void curlToRight() {
		animateCurlToRight();
	}

	
	/**
	 * Does nothing while a curl runs, and reports a failed move on the first page. Slide and None
	 * animate the whole view and move two pages at once. A curl under high load returns silently,
	 * with no failure event. Otherwise a touch is faked 20% in from the left edge, a third of the
	 * way down, and CurlLeftRunnable continues after 300 ms.
	 */
	private void animateCurlToLeft() {
		if (curlAnimating)
			return;
		if (isFirstPage()) {
			this.fireFailedToMoveEvent(false);
			return;
		}
		if (transition == PageTransition.Slide) {
			translateAnimateWebView(false);
			moveBackByTwo();
			return;
		} else if (transition == PageTransition.None) {
			alphaAnimateWebView(false);
			moveBackByTwo();
			return;
		} else if ((transition == PageTransition.Curl)
				&& ((weightedLoad >= transitionWeightThreshold) && allowCurlWeightCheck)) {

			return;
		}
		stopBringTask();
		state = State.BUSY;
		dragStartX = (int) (curlView.getWidth() * 0.2f);
		curlAnimating = true;
		curlView.autoCurling = true;

		if (curlView != null)bringCurlViewToFront();
		sendTouchDown(dragStartX, curlView.getHeight() / 3);
		curlView.invalidate();

		new Handler().postDelayed(new CurlLeftRunnable(this), 300);

	}
	
	

	/**
	 * Mirror of animateCurlToLeft: the fake touch starts 20% in from the right edge, and the last
	 * page fires the failure event.
	 */
	private void animateCurlToRight() {
		if (curlAnimating)
			return;
		if (isLastPage()) {
			this.fireFailedToMoveEvent(true);
			return;
		}
		if (transition == PageTransition.Slide) {
			translateAnimateWebView(true);
			moveForwardByTwo();
			return;
		} else if (transition == PageTransition.None) {
			alphaAnimateWebView(true);
			moveForwardByTwo();
			return;
		} else if ((transition == PageTransition.Curl)
				&& ((weightedLoad >= transitionWeightThreshold) && allowCurlWeightCheck)) {
			return;
		}
		stopBringTask();
		state = State.BUSY;
		dragStartX = (int) (curlView.getWidth() * 0.2f);
		curlAnimating = true;
		curlView.autoCurling = true;
		
		if (curlView!=null)	bringCurlViewToFront();
		sendTouchDown(curlView.getWidth() - dragStartX, curlView.getHeight() / 3);
		curlView.invalidate();

		new Handler().postDelayed(new CurlRightRunnable(this), 300);
		
	}

	
	
	/**
	 * Starts BringTimerTask every millisecond, replacing any earlier timer; nothing happens while
	 * curlOnTop is set.
	 */
	public void startBringTask() {
		if (curlOnTop)
			return;
		log("startBringTask");

		this.stopBringTask();
		this.bringStopped = false;
		bringTimer = new Timer();
		BringTimerTask bringTimerTask = new BringTimerTask(this);
		bringTimer.schedule(bringTimerTask, 1l, 1l);

	}
	public void stopBringTask() {
		if (bringTimer != null)
			bringTimer.cancel();
		this.bringStopped = true;
		bringTimer = null;
	}
	
	

	/**
	 * refreshWebViewFront sets curlOnTop to true after bringing the WebView forward, and
	 * bringCurlViewToFront sets it false, so this swaps whichever view is in front.
	 */
	public void toggleBrings(){
		if (curlOnTop) bringCurlViewToFront();
		else refreshWebViewFront();
	}
	
	/**
	 * After KitKat the views are invalidated and FrontRunnable runs after 500 ms; older versions
	 * bring the WebView and control view forward at once and mark the state normal.
	 */
	final void refreshWebViewFront() {
		if (getOSVersion()>Build.VERSION_CODES.KITKAT) {
			int delay = 500;
			this.postInvalidate();
			this.webView.invalidate();
			this.webView.postInvalidate();
			if (getOSVersion()<=Build.VERSION_CODES.KITKAT) delay =1;
			new Handler().postDelayed(new FrontRunnable(this), delay);
		}else{
			
			bringChildToFront(webView);
			bringChildToFront(fixedControlView);
			this.state = State.NORMAL;
			curlOnTop = true;
		}
	}
	
	/**
	 * Only in curl mode. After KitKat CurlFrontRunnable runs after 100 ms, or 250 ms while busy.
	 * Older versions reorder at once and also update the control view's layout to the spread
	 * rectangle.
	 */
	public void bringCurlViewToFront() {
		if (getOSVersion()>Build.VERSION_CODES.KITKAT) {
			int delay = 100;
			if (state!=State.NORMAL) {
				delay = 250;
			}
			log("bringCurlViewToFront");
			if (transition != PageTransition.Curl)
				return;
	    	new Handler().postDelayed(new CurlFrontRunnable(this), delay);
		}else{
			if (transition != PageTransition.Curl)	return;
	    		bringChildToFront(curlView);
	    		bringChildToFront(fixedControlView);
	    		this.fixedControlView.updateLayout(this.getWebViewRect(),this.webView.getScale(),false);
	    		
	    		postInvalidate();
	    		curlOnTop = false;
			
		}
	}

	
	
	/**
	 * Down time and event time are both now, with meta state 0, which is enough for the curl
	 * view's touch handling.
	 */
	public MotionEvent makeMotionEvent(int x, int y, int action) {
		MotionEvent event;
		long now =SystemClock.uptimeMillis();
		event = MotionEvent.obtain(SystemClock.uptimeMillis(), now, action, x,
				y, 0);

		return event;

	}

	/**
	 * Spine index of the current page: single-paged 5 gives 3, and -1 gives 0.
	 */
	public int getRealPageIndex() {
		int index = -100;
		if (isSinglePaged()) {
			index = (currentPageIndex+1)/2;
		}else{
			index = currentPageIndex;
		}
		return index;
	}
	public int getRealPageIndex(int pageIndex) {
		int index = -100;
		if (isSinglePaged()) {
			index = (pageIndex+1)/2;
		}else{
			index = pageIndex;
		}
		return index;
	}
	
	
	
	/**
	 * Reports the current spine index as both chapter and page, and treats the whole book as one
	 * chapter whose pages are spine items. Spine item 3 of 10 gives position 0.3.
	 */
	private PageInformation buildPageInformation(int pageIndex) {
		PageInformation info = new PageInformation();
		info.bookCode = this.bookCode;
		info.chapterIndex = getRealPageIndex();
		info.numberOfChaptersInBook = 1;
		info.pageIndex = getRealPageIndex();
		if (info.pageIndex<0) info.pageIndex = 0;
		info.numberOfPagesInChapter = book.spine.size();
		info.pagePositionInBook = (float)info.pageIndex/info.numberOfPagesInChapter;
		info.pagePositionInChapter = info.pagePositionInBook;
		return info;
	}
	
	
	/**
	 * PNG ignores the quality argument. Base64.DEFAULT inserts line breaks, which end up inside
	 * the data URI.
	 */
	public  String  getStringFromBitmap(Bitmap bitmap){

		     ByteStream byteArrayBitmapStream = new ByteStream();
		     bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
		     byte[] b = byteArrayBitmapStream.toBytes();
		     String temp = Base64.encodeToString(b,Base64.DEFAULT);
		     String outBitmapStr=  "data:image/png;base64,";
		     outBitmapStr = outBitmapStr+temp;
		     return outBitmapStr;
		}

	
	// builds the container page; every div holds the frames of one page or spread
	private String buildHtmlPage() {
			// The generated functions reach frames by the ids leftFrameN and rightFrameN. execute,
			// changeElementColor and start act on the page-side currentDivIndex, which
			// bringDivToFront updates, while executeScript, stop and deselect take a div index.
			// Script errors are swallowed and return undefined.
			String htmlString = "";
			htmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			htmlString += "<!DOCTYPE HTML>\n";
			htmlString += "<html xmlns=\"http://www.w3.org/1999/xhtml\" style='padding:0;margin:0;'>\n";
			htmlString += "\t<meta name = 'viewport' id='vp' content = \"width=TOTALWIDTHpx; initial-scale=INITIALSCALE; maximum-scale=2.0; minimum-scale=MINIMUMSCALE; target-densitydpi=device-dpi; user-scalable=yes\"/>\n";
			htmlString += "<head>\n";

			htmlString += "<style>\n";
			htmlString += "\tbody { -webkit-touch-callout: none !important; }\n";
			htmlString += "\tdiv { -webkit-touch-callout: none !important; }\n";
			htmlString += "\tp { -webkit-touch-callout: none !important; }\n";
			htmlString += "\ta { -webkit-touch-callout: none !important; }\n";
			htmlString += "</style>\n";
			htmlString += "\t<script language='javascript'>";

			htmlString += "\t\tvar oldColor,oldElement;";
			htmlString += " \t\tvar maxDivs = " + getMaxDivCount() + ";\n";
			htmlString += "\t\tvar currentDivIndex = " + 0 + ";\n";

			htmlString += "\t\t";
			htmlString += "\t\t";
			htmlString += "\t\tfunction changeElementColor(hash,color,isLeft) {";
			htmlString += "\t\t\t\tvar element,iframe,innerDoc;";
			htmlString += "\t\t\t\tif (isLeft) {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('leftFrame'+currentDivIndex);";
			htmlString += "\t\t\t\t}else {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('rightFrame'+currentDivIndex);";
			htmlString += "\t\t\t\t}";
			htmlString += "\t\t\t\tinnerDoc = (iframe.contentDocument) ? iframe.contentDocument : iframe.contentWindow.document;";
			htmlString += "\t\t\t\telement=innerDoc.getElementById(hash);";
			htmlString += "\t\t\t\toldColor=element.style.backgroundColor;";
			htmlString += "\t\t\t\toldElement=element;";
			htmlString += "\t\t\t\telement.style.backgroundColor = color;";
			htmlString += "\t\t}";
			htmlString += "";
			
			// Only the visible div's pages are started; start calls for other divs return at once.
			htmlString += "\t\tfunction start(divIndex,isLeft) {";
			htmlString += "\t\t\tif (divIndex!=currentDivIndex) return;";
			htmlString += "\t\t\ttry {";
			htmlString += "\t\t\t\tvar element,iframe,iWindow;";
			htmlString += "\t\t\t\tif (isLeft) {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('leftFrame'+divIndex);";
			htmlString += "\t\t\t\t}else {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('rightFrame'+divIndex);";
			htmlString += "\t\t\t\t}";
			htmlString += "\t\t\t\tif (iframe!=null) iWindow = iframe.contentWindow;";
			htmlString += "\t\t\t\tif (iWindow!=null) iWindow.startPage();";
			htmlString += "\t\t\t}catch(err){}";
			htmlString += "\t\t}";
			htmlString += "\t\t";
			htmlString += "\t\t";
			htmlString += "\t\tfunction stop(divIndex,isLeft) {";
			htmlString += "\t\t\ttry {";
			htmlString += "\t\t\t\tvar element,iframe,iWindow;";
			htmlString += "\t\t\t\tif (isLeft) {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('leftFrame'+divIndex);";
			htmlString += "\t\t\t\t}else {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('rightFrame'+divIndex);";
			htmlString += "\t\t\t\t}";
			htmlString += "\t\t\t\tif (iframe!=null) iWindow = iframe.contentWindow;";
			htmlString += "\t\t\t\tif (iWindow!=null) iWindow.stopPage();\n";
			htmlString += "\t\t\t}catch(err){}";
			htmlString += "\t\t}";
			htmlString += "\t\t";
			htmlString += "\t\t";
			htmlString += "\t\tfunction deselect(divIndex,isLeft) {";
			htmlString += "\t\t\ttry {";
			htmlString += "\t\t\t\tvar element,iframe,iWindow;";
			htmlString += "\t\t\t\tif (isLeft) {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('leftFrame'+divIndex);";
			htmlString += "\t\t\t\t}else {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('rightFrame'+divIndex);";
			htmlString += "\t\t\t\t}";
			htmlString += "\t\t\t\tif (iframe!=null) iWindow = iframe.contentWindow;";
			htmlString += "\t\t\t\tif (iWindow!=null) iWindow.deselect();\n";
			htmlString += "\t\t\t}catch(err){}";
			htmlString += "\t\t}";
			htmlString += "\t\t";
			htmlString += "\t\t";
			// Evaluates the source inside the current div's chosen frame and returns its result,
			// which evaluateJavascript callbacks receive.
			htmlString += "\t\tfunction execute(src,isLeft) {";
			htmlString += "\t\t\ttry {";
			htmlString += "\t\t\t\tvar element,iframe,iWindow,res;";
			htmlString += "\t\t\t\tif (isLeft) {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('leftFrame'+currentDivIndex);";
			htmlString += "\t\t\t\t}else {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('rightFrame'+currentDivIndex);";
			htmlString += "\t\t\t\t}";
			htmlString += "\t\t\t\tif (iframe!=null) iWindow = iframe.contentWindow;";
			htmlString += "\t\t\t\tif (iWindow!=null) res = iWindow.eval(src);";
			htmlString += "\t\t\t\treturn res;";
			htmlString += "\t\t\t}catch(err){}";
			htmlString += "\t\t}";
			htmlString += "\t\t";
			htmlString += "\t\t";
			htmlString += "\t\tfunction executeScript(src,divIndex,isLeft) {";
			htmlString += "\t\t\ttry {";
			htmlString += "\t\t\t\tvar element,iframe,iWindow,res;";
			htmlString += "\t\t\t\tif (isLeft) {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('leftFrame'+divIndex);";
			htmlString += "\t\t\t\t}else {";
			htmlString += "\t\t\t\t\tiframe = document.getElementById('rightFrame'+divIndex);";
			htmlString += "\t\t\t\t}";
			htmlString += "\t\t\t\tif (iframe!=null) iWindow = iframe.contentWindow;";
			htmlString += "\t\t\t\tif (iWindow!=null) res = iWindow.eval(src);";
			htmlString += "\t\t\t\treturn res;";
			htmlString += "\t\t\t}catch(err){}";
			htmlString += "\t\t}";
			htmlString += "\t\t";
			htmlString += "\t\t";
			htmlString += "\t\tfunction restoreElementColor() {";
			htmlString += "\t\t\t\toldElement.style.backgroundColor=oldColor;";
			htmlString += "\t\t}";

			htmlString += "";
			// Replaces the div's left page with a new iframe of the fixed page size; when it
			// finishes loading, fixedScript.js is added to the frame's head.
			htmlString += "\t\tfunction loadContentToLeftFrame(divIndex,leftSrc) {";
			htmlString += "\t\t\tdocument.getElementById('LeftPage'+divIndex).innerHTML = '" +
			"<iframe  onload=\"loadScriptForLeftFrame('+divIndex+');\" " +
			"id=\"leftFrame'+divIndex+'\" " + "src=\"'    +leftSrc+    '\" " +
			"frameborder=\"no\" " +
			"width=\"ABSOLUTELEFTWIDTH\" " + "height=\"ABSOLUTEHEIGHT\" " +
			"align=\"left\" " + "scrolling=\"no\"></iframe>';";
			htmlString += "\t\t}";

			htmlString += "";
			htmlString += "\t\tfunction loadContentToRightFrame(divIndex,rightSrc) {";
			htmlString += "\t\t\tdocument.getElementById('RightPage'+divIndex).innerHTML = '" +
			"<iframe  onload=\"loadScriptForRightFrame('+divIndex+');\" " +
			"id=\"rightFrame'+divIndex+'\" " + "src=\"'    +rightSrc+    '\" " +
			"frameborder=\"no\" " + "width=\"ABSOLUTERIGHTWIDTH\" " +
			"height=\"ABSOLUTEHEIGHT\" " + "align=\"left\" " +
			"scrolling=\"no\"></iframe>';";
			htmlString += "\t\t}";

			htmlString += "";
			htmlString += "\t\tfunction loadContentToLeft(divIndex,src) {";
			htmlString += "\t\t\tsetTimeout(function() {";
			htmlString += "\t\t\t\tloadContentToLeftFrame(divIndex,src);";
			htmlString += "\t\t\t},0);";
			htmlString += "\t\t}";

			htmlString += "";
			htmlString += "\t\tfunction loadContentToRight(divIndex,src) {";
			htmlString += "\t\t\tsetTimeout(function() {";
			htmlString += "\t\t\t\tloadContentToRightFrame(divIndex,src);";
			htmlString += "\t\t\t},0);";
			htmlString += "\t\t}";
			
			htmlString += "";
			htmlString += "\t\tfunction loadScriptForLeftFrame(divIndex) {";
			htmlString += "\t\t\tloadScriptForFrame(divIndex,true);";			
			htmlString += "\t\t}";
			
			htmlString += "\t\tfunction loadScriptForRightFrame(divIndex) {";
			htmlString += "\t\t\tloadScriptForFrame(divIndex,false);";			
			htmlString += "\t\t}";
			
			htmlString += "\t\tfunction testEngine() {";
			htmlString += "\t\t\treturn document.getElementById('body').scrollWidth;";
			htmlString += "\t\t}";
			
			htmlString += "";
			htmlString += "\t\tfunction loadScriptForFrame(divIndex,isLeft) {";
			htmlString += "\t\t\tvar frameName;";
			htmlString += "\t\t\tif (isLeft) frameName = 'leftFrame'+divIndex;";
			htmlString += "\t\t\telse \t\tframeName = 'rightFrame'+divIndex;";
			htmlString += "\t\t\tvar rawframe = document.getElementById(frameName);";
			htmlString += "\t\t\tvar doc = rawframe.contentDocument;";
			htmlString += "\t\t\tif (!doc && rawframe.contentWindow) {";
			htmlString += "\t\t\t\tdoc = rawframe.contentWindow.document;";
			htmlString += "\t\t\t}";
			htmlString += "\t\t\tvar script = document.createElement('script');";
			htmlString += "\t\t\tscript.type = \"text/javascript\";";
			htmlString += "\t\t\tscript.src = \"fixedScript.js\";";
			htmlString += "\t\t\tdoc.head.appendChild(script);";
			htmlString += "\t\t\t"; 
			htmlString += "\t\t}";
			
			htmlString += "";
			htmlString += "\t\tfunction fitHeight(height) {";
			htmlString += "\t\t\talert('window.innerHeight:'+window.innerHeight);";
			htmlString += "\t\t\twindow.resizeTo(window.innerWidth,hegith);";
			htmlString += "\t\t}";
			
			htmlString += "";
			// Loops over all divs: the chosen one is started and raised, the others are stopped
			// and lowered. Without curl they are also hidden and removed from layout. The Java
			// conditions decide which style lines are generated.
			htmlString += "\t\tfunction bringDivToFront(divIndex) {\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\tcurrentDivIndex = divIndex;\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\tfor (var i=0; i<maxDivs; i++) {\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\tvar targetDiv = 'div'+i;\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\tif (divIndex!=i) {\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\t\t\tstop(i,true);\t\t\t\t\t\t\t\t\t\t\t\t\n";
			if (!isSinglePaged()) {
				htmlString += "stop(i,false);\t\t\t\t\t\t\t\t\t\t\t\t\n";
			}
			if (transition == PageTransition.Curl && !scrollDivs) {
				
			}else {
				htmlString += "\t\t\t\t\t\t\tdocument.getElementById(targetDiv).style.zIndex = -10000; \t\n";
			}
			if (transition == PageTransition.Curl) {
				
			}else {
				htmlString += "\t\t\t\t\t\t\tdocument.getElementById(targetDiv).style.visibility='hidden';\n";
				htmlString += "\t\t\t\t\t\t\tdocument.getElementById(targetDiv).style.display='none';\n";
			}
			htmlString += "\t\t\t\t\t}else {\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\t\t\tstart(i,true); \t\t\t\t\t\t\t\t\t\t\t\t\n";
			if (!isSinglePaged()) {
				htmlString += "start(i,false);\t\t\t\t\t\t\t\t\t\t\t\t\n";
			}
			if (transition == PageTransition.Curl && !scrollDivs) {
			}else {
				htmlString += "\t\t\t\t\t\t\tdocument.getElementById(targetDiv).style.zIndex = 10000;\t\n";
			}
			
			if (transition == PageTransition.Curl) {
			}else {
				htmlString += "\t\t\t\t\t\t\tdocument.getElementById(targetDiv).style.visibility='visible';\n";
				htmlString += "\t\t\t\t\t\t\tdocument.getElementById(targetDiv).style.display='block';\n";
			}
			htmlString += "\t\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\treturn 'Finished';\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			
			htmlString += "\t\tfunction deselectAll() {\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\tfor (var i=0; i<maxDivs; i++) {\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\tdeselect(i,true);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			if (!isSinglePaged()) {
				htmlString += "deselect(i,false);\t\t\t\t\t\t\t\t\t\t\t\t\n";
			}
			htmlString += "\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			htmlString += "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
			
			htmlString += "\t</script>";

			htmlString += "</head>\n";
			htmlString += "";
			htmlString += "";
			htmlString += "<body style='width:TOTALWIDTHpx;overflow:hidden'>\n";
			// Each div holds margin bands around one or two page holders, plus optional stack
			// strips and a center image; every placeholder is filled by makePageHtml.
			for (int i = 0; i < getMaxDivCount(); i++) {

				htmlString += "\t<div id='div" + i
						+ "' style='background:WINDOWCOLOR;position:absolute;top:"+ "DIVPOS" + i + "px;left:0px;width:TOTALWIDTHpx;'>\n";
				
				htmlString += "\t\t<div id='TopLayer"+i+"' style='position:absolute;top:0px;left:0px;width:TOTALWIDTHpx;height:TOPMARGINpx;overflow:auto;background:WINDOWCOLOR'>\n";
				htmlString += "\t\t</div>\n";

				htmlString += "\t\t<div id='LeftLayer"+i+"' style='position:absolute;top:TOPMARGINpx;left:0px;width:LEFTMARGINpx;height:ABSOLUTEHEIGHTpx;overflow:auto;background:WINDOWCOLOR'>\n";
				htmlString += "\t\t</div>\n";

				htmlString += "\t\t<div id='LeftPage" + i+ "' style='position:absolute;top:TOPMARGINpx;left:LEFTMARGINpx;width:ABSOLUTELEFTWIDTHpx;height:ABSOLUTEHEIGHTpx;overflow:hidden;background:white'>\n";
				htmlString += "\t\t</div>\n";

				if (!isSinglePaged()) {
					htmlString += "\t\t<div id='RightPage"
							+ i
							+ "' style='position:absolute;top:TOPMARGINpx;left:RIGHTPAGEXpx;width:ABSOLUTERIGHTWIDTHpx;height:ABSOLUTEHEIGHTpx;overflow:hidden;background:BACKCOLOR'>\n";
					htmlString += "\t\t</div>\n";
				}
				
				htmlString += "\t\t<div id='RightLayer"+i+"' style='position:absolute;top:TOPMARGINpx;left:RIGHTLAYERXpx;width:RIGHTMARGINpx;height:ABSOLUTEHEIGHTpx;overflow:auto;background:WINDOWCOLOR'>\n";
				htmlString += "\t\t</div>\n";

				htmlString += "\t\t<div id='BottomLayer"+i+"' style='position:absolute;top:BOTTOMYpx;left:0px;width:TOTALWIDTHpx;height:BOTTOMMARGINpx;overflow:auto;background:WINDOWCOLOR'>\n";
				htmlString += "\t\t</div>\n";
				
				// Stacks Pages Center
				if (this.stackImage!=null) {
					// Stack strips are only drawn in double-paged mode, at the left margin and
					// just inside the right margin band.
					if (!this.isSinglePaged()) {
						htmlString += "\t<div id='LeftStackLayer"+i+"' style='position:absolute;top:TOPMARGINpx;left:LEFTMARGINpx;width:STACKWIDTHpx;height:ABSOLUTEHEIGHTpx;overflow:hidden;background:BACKCOLOR'>\n";
						htmlString += "\t\t<img src='STACKPNG'  height='ABSOLUTEHEIGHTpx' width='STACKWIDTHpx' />\n";
						htmlString += "\t</div>\n";
						htmlString += "\t<div id='RightStackLayer"+i+"' style='position:absolute;top:TOPMARGINpx;left:RIGHTSTACKXpx;width:STACKWIDTHpx;height:ABSOLUTEHEIGHTpx;overflow:hidden;background:BACKCOLOR'>\n";
						htmlString += "\t\t<img src='STACKPNG'  height='ABSOLUTEHEIGHTpx' width='STACKWIDTHpx' />\n";
						htmlString += "\t</div>\n";
					}
				}

				
				if (this.centerImage!=null) {
					// Page Center
					if (!isSinglePaged()) {
						htmlString += "\t<div id='PagesCenterLayer"+i+"' style='position:absolute;top:TOPMARGINpx;left:PAGESCENTERXpx;width:60px;height:ABSOLUTEHEIGHTpx;overflow:hidden'>\n";
						htmlString += "\t<img src=\"CENTERPNG\"  height='ABSOLUTEHEIGHTpx' width='60px' />\n";
						htmlString += "\t</div>\n";
					}
				}

				htmlString += "\t</div>";
			}
			htmlString += "</body>\n";
			htmlString += "</html>\n";
			return htmlString;
		}


	/**
	 * A square view counts as landscape.
	 */
	public boolean isPortrait() {
		if (getHeight() > getWidth()) return true;
		return false;
	}

	/**
	 * Jelly Bean and later read the real display metrics; older versions call getRawWidth by
	 * reflection. Any failure returns 0.
	 */
	public int getRawWidth() {
		Activity activity = (Activity) getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		try {
			int width;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				display.getRealMetrics(metrics);
				width = metrics.widthPixels;
				return width;
			}
			Method rawHeightMethod = Display.class.getMethod("getRawHeight");
			Method rawWidthMethod = Display.class.getMethod("getRawWidth");
			try {
				width = (Integer) rawWidthMethod.invoke(display);
				((Integer) rawHeightMethod.invoke(display)).intValue();
				return width;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return 0;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 0;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return 0;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getRawHeight() {
		Activity activity = (Activity) getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				display.getRealMetrics(metrics);
				return metrics.heightPixels;
			}
			Method rawHeightMethod = Display.class.getMethod("getRawHeight");
			Method rawWidthMethod = Display.class.getMethod("getRawWidth");
			try {
				((Integer) rawWidthMethod.invoke(display)).intValue();
				return (Integer) rawHeightMethod.invoke(display);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return 0;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return 0;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return 0;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void setImmersiveMode(boolean flag) {
		immersive = flag;
	}

	/**
	 * Immersive mode uses the full physical width including system bars; otherwise the display
	 * metrics width is used.
	 */
	public int getRealWidth() {
		int width;
		if (immersive) {
			width = getRawWidth();
		} else {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		return width;
	}

	public int getRealHeight() {
		int height;
		if (immersive && getOSVersion() >= Build.VERSION_CODES.KITKAT) {
			height = getRawHeight();
		} else {
			height = getHeight();
		}
		return height;
	}

	public String getModelName() {
		return Build.MODEL;
	}

	public String getDeviceName() {
		return Build.DEVICE;
	}

	public int getDensityDPI() {
		return getResources().getDisplayMetrics().densityDpi;
	}

	// computes margins and viewport scales so the fixed layout page fits the screen
	private void computeMargins() {
		// Converts screen pixels to CSS pixels with the hidden WebView's scale, then fits the
		// spread (or page) with side or top margins. Example: landscape, two 600x800 pages,
		// 2560x1440 at scale 2 gives 1280x720. The screen ratio 1.778 is at least 1.5, so top
		// margin 0, left margin (1422 − 1200)/2 = 111 and initial scale 1280/1422 = 0.90.
		webView.getWidth();
		webView.getHeight();
		int realWidth = getRealWidth();
		int realHeight = getRealHeight();
		getClampedHiddenScale();
		double dpr = hiddenWebView.getScale();
		int screenWidth = (int) ((float) realWidth / dpr);
		int screenHeight = (int) ((float) realHeight / dpr);
		int fixedWidth = book.fixedWidth;
		int fixedHeight = book.fixedHeight;
		double screenRatio = (float) screenWidth / screenHeight;
		double spreadRatio = (float) (fixedWidth * 2) / fixedHeight;
		double pageRatio = (float) fixedWidth / fixedHeight;
		int contentWidth;
		if (!isSinglePaged()) {
			contentWidth = book.fixedWidth * 2;
		} else {
			contentWidth = book.fixedWidth;
		}
		if (isSinglePaged()) {
			spreadRatio = pageRatio;
		}
		// In landscape the spread ratio decides whether the margins go at the sides or at top and
		// bottom, and the scale fits the whole width or height.
		if (!isPortrait()) {
			if (screenRatio >= spreadRatio) {
				topMargin = 0;
				leftMargin = (int) ((screenRatio * (float) fixedHeight - (float) contentWidth) / 2.0);
				initialScale = (float) screenWidth / (leftMargin * 2 + contentWidth);
			} else {
				leftMargin = 0;
				topMargin = ((int) (contentWidth / screenRatio) - fixedHeight) / 2;
				initialScale = (float) screenHeight / (topMargin * 2 + fixedHeight);
			}
			if (getOSVersion() < Build.VERSION_CODES.KITKAT) {
				minimumScale = 0.1F;
			}
		}
		if (isPortrait()) {
			if (screenRatio >= pageRatio) {
				topMargin = 0;
				leftMargin = (int) ((screenRatio * (float) fixedHeight - (float) contentWidth) / 2.0);
				initialScale = (float) screenHeight / fixedHeight;
			} else {
				leftMargin = 0;
				topMargin = ((int) (contentWidth / screenRatio) - fixedHeight) / 2;
				initialScale = (float) screenWidth / fixedWidth;
			}
			if (isSinglePaged()) {
				minimumScale = initialScale;
			} else if (getOSVersion() < Build.VERSION_CODES.KITKAT) {
				minimumScale = 0.1F;
			}
		}
		// Curl margins are the margin fractions of the total size; in the example 111/1422 =
		// 0.078. They are passed to the curl view only once, until marginsApplied is cleared.
		curlLeftMargin = (float) leftMargin / (contentWidth + leftMargin * 2);
		curlRightMargin = curlLeftMargin;
		curlTopMargin = (float) topMargin / (book.fixedHeight + topMargin * 2);
		curlBottomMargin = curlTopMargin;
		if (!marginsApplied) {
			curlView.setMargins(curlLeftMargin, curlTopMargin, curlRightMargin, curlBottomMargin);
			marginsApplied = true;
		}
		if (!isPortrait() && getOSVersion() < Build.VERSION_CODES.KITKAT) {
			initialScale = minimumScale;
		}
		if (getOSVersion() >= Build.VERSION_CODES.KITKAT) {
			minimumScale = initialScale;
		}
		// The 0.994 factor applies only at scale 1 in landscape, making the content slightly
		// smaller than the screen.
		float scaleFactor = 1.0F;
		if (dpr == 1.0 && !isPortrait()) {
			scaleFactor = 0.994F;
		}
		minimumScale *= scaleFactor;
		initialScale *= scaleFactor;
		totalContentWidth = leftMargin * 2 + contentWidth;
		totalContentHeight = topMargin * 2 + book.fixedHeight;
		log("dpr " + dpr + " screenWidth " + screenWidth + " screenHeight " + screenHeight);
	}
	
	
	/**
	 * Removes every ".." and returns null for null or empty input; "../Text/p1.xhtml" becomes
	 * "/Text/p1.xhtml".
	 */
	private String sanitizePath(String path) {
		if ((path==null) || (path.isEmpty())) return null;
		String sanitized = path;
		if (sanitized.contains("..")) sanitized = sanitized.replace("..", "");
		return sanitized;
	}

	/**
	 * Uses the first occurrence of each marker, both searched from the start:
	 * "a=1&startOffset=12&endIndex=3" with "startOffset=" and "&endIndex" gives "12". A missing
	 * marker, or a right marker before the left one, makes substring throw.
	 */
	private String substringBetween(String source, String leftPart,
			String rightPart) {
		if ((source == null) || (source.length() == 0)) return null;
		if ((leftPart == null) || (leftPart.length() == 0)) return null;
		if ((rightPart == null) || (rightPart.length() == 0)) return null;
		int leftIndex = source.indexOf(leftPart);
		int rightIndex = source.indexOf(rightPart);
		int valueIndex = leftIndex + leftPart.length();
		return source.substring(valueIndex, rightIndex);
	}

	/**
	 * Parses a "...startOffset=..&endIndex..endOffset=..&text=..&endselection" message; offsets
	 * are truncated doubles and element indexes are 0. Page and chapter are both the spine index
	 * of the touched side, and the side lookup rewrites leftPageIndex and rightPageIndex.
	 */
	void setSelectionFromString(String source) {
		highlightSelection = new Highlight(); // to avoid crash
		selectedText = "";
		
		
		String startOffset_text;
		String endOffset_text;
		String text_text;
		int startIndex;
		int endIndex;
		int startOffset;
		int endOffset;

		startOffset_text = substringBetween(source, "startOffset=", "&endIndex");
		startOffset = (int) Double.parseDouble(startOffset_text);
		endOffset_text = substringBetween(source, "endOffset=", "&text");
		endOffset = (int) Double.parseDouble(endOffset_text);
		text_text = substringBetween(source, "text=", "&endselection");
		startIndex = 0;
		endIndex = 0;

		selectedText = text_text;

		boolean isLeft = webView.isLeftTouched();
		highlightSelection.bookCode = this.bookCode;
		
		int realPageIndex = getPageIndexForSide(currentPageIndex,isLeft);
		highlightSelection.pageIndex = getRealPageIndex(realPageIndex);
		highlightSelection.chapterIndex = getRealPageIndex(realPageIndex);
		highlightSelection.startIndex = 0;
		highlightSelection.startOffset = startOffset;
		highlightSelection.endIndex = 0;
		highlightSelection.endOffset = endOffset;
		highlightSelection.text = text_text;

	}


	// //////// ANIMATION ///////////

	public Animation getTranslateAnimation(boolean toLeft, boolean secondary) {
		// 400 ms slide, to -100% of the width when moving left and to +85% otherwise, fading to
		// 30% opacity; the second argument does not change the result.
		AnimationSet set = new AnimationSet(true);
		int duration = 400;
		TranslateAnimation translate;
		if (toLeft) {
			translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		} else {
			translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.85F,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		}
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translate);
		Animation alpha = new AlphaAnimation(1.0F, 0.3F);
		alpha.setInterpolator(new AccelerateInterpolator());
		alpha.setDuration(duration);
		set.addAnimation(alpha);
		return set;
	}

	/**
	 * Alpha stays at 1.0, so the only visible effect is a 0.5% shift of the whole view over 250
	 * ms: left for next, right for previous.
	 */
	public void alphaAnimateWebView(boolean isNext) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		Animation alpha = new AlphaAnimation(1.0F, 1.0F);
		alpha.setDuration(250);
		new RotateAnimation(0.0F, 2.0F).setDuration(250);
		float shift = 0.005F;
		Animation translate;
		if (isNext) {
			translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -shift,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		} else {
			translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, shift,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		}
		translate.setDuration(250);
		set.addAnimation(alpha);
		set.addAnimation(translate);
		this.setAnimation(set);
		this.startAnimation(set);
	}

	/**
	 * Next slides left; SlideAnimationListener is told when the animation events occur.
	 */
	public void translateAnimateWebView(boolean isNext) {
		Animation translateAnimation = getTranslateAnimation(isNext, false);
		getTranslateAnimation(isNext, true);
		translateAnimation.setAnimationListener(new SlideAnimationListener(this));
		this.startAnimation(translateAnimation);
	}


	private void log(String message) {
		if (Setting.isDebug()) {
			Log.w("EPub", message);
		}
	}

	private void encodeCenterAndStack() {
		encodeCenterImage();
		encodeStackImage();
	}

	/**
	 * Builds base/name-without-.epub/caches, so "novel.epub" under "/data/books" gives
	 * "/data/books/novel/caches". Returns true only when the folder was newly created.
	 */
	public boolean makeCacheDirectory() {
		String folderName = bookName.replace(".epub", "");
		cacheDirectory = baseDirectory + "/" + folderName + "/caches";
		File file = new File(cacheDirectory);
		boolean created;
		if (!file.exists()) {
			created = file.mkdirs();
		} else {
			created = false;
		}
		return created;
	}

	public boolean isPalaoo() {
		return isPalaoo;
	}

	// decodes \\uXXXX escapes through Properties parsing
	String parseKeyValue(String text) {
		try {
			Properties properties = new Properties();
			properties.load(new StringReader("key=" + text));
			return properties.getProperty("key");
		} catch (Exception ex) {
			return null;
		}
	}
	

	// ////// SEARCH ///// //

	public void setRawTextRequired(boolean flag) {
		rawTextRequired = flag;
	}

	/**
	 * Replaces exactly one character: ("abc", 1, "XY") gives "aXYc". The index must lie inside the
	 * string.
	 */
	public String replaceCharAt(String source, int index, String newString) {
		String start = source.substring(0, index);
		String end = source.substring(index + 1);
		String result = start + newString + end;
		return result;
	}

	/**
	 * Parses through double so "12.0" works; the value is truncated toward zero.
	 */
	int parseIntValue(String source) {
		int i = (int) Double.parseDouble(source);
		return i;
	}

	String decodeSearchText(String text) {
		if (rawTextRequired)
			return text;
		String result;
		result = text;
		if ((result == null) || (result.isEmpty()))
			return null;
		String search = "\\u";
		if (result.startsWith("\""))
			result = result.substring(1);
		if (result.endsWith("\""))
			result = result.substring(0, result.length() - 1);
		result = result.replace("\\b", "\b").replace("\\f", "\f")
				.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
		result = result.replace("\\\"", "\"").replace("\\\'", "\'");
		result = result.replace("\\u", "u");
		result = result.replaceAll("u([0-9A-F]{4})", "U$0");
		result = result.replaceAll("Uu", "\\\\u");
		if (result.contains(search))
			result = parseKeyValue(result);
		return result;
	}

	public boolean shouldBeAsynchronous() {
		if (getOSVersion() >= Build.VERSION_CODES.KITKAT)
			return true;
		return false;
	}
	
	/**
	 * A message has six or more fields separated by #####: unique index, start offset, end offset,
	 * page in chapter (or NaN), node name and text. The chapter is searchChapterIndex − 1 because
	 * the index was advanced when the chapter was loaded. Page 2 of 5 in chapter 3 of 10 gives 0.4
	 * in the chapter and 0.34 in the book. Any error returns null.
	 */
	private SearchResult parseSearchResult(String singleMessage) {
		try {
			if (singleMessage == null)
				return null;
			if (singleMessage.isEmpty())
				return null;
			if (singleMessage.equalsIgnoreCase("end"))
				return null;
			if (singleMessage.equalsIgnoreCase("not_found"))
				return null;
			if (singleMessage.length() == 0)
				return null;
			String[] fields = singleMessage.split("#####");

			if (fields.length < 6) {
				return null;
			}

			SearchResult result = new SearchResult();
			result.text = decodeSearchText(fields[5]);
			result.nodeName = fields[4];
			String uniqueIndex_text = fields[0];
			String startOffset_text = fields[1];
			String endOffset_text = fields[2];
			String pageInChapter_text = fields[3];
			result.uniqueIndex = parseIntValue(uniqueIndex_text);
			result.startOffset = parseIntValue(startOffset_text);
			result.endOffset = parseIntValue(endOffset_text);
			result.chapterIndex = this.searchChapterIndex-1;
			result.chapterTitle = this.book.getChapterTitle(result.chapterIndex);
			result.numberOfSearched = this.totalSearchCount;
			result.numberOfSearchedInChapter = this.chapterSearchCount;
			if (pageInChapter_text.equals("NaN")) {
				result.pageIndex = 0;
			}else{
				result.pageIndex = parseIntValue(pageInChapter_text);
			}
			if (this.chapterPageCount!=0) {
				result.pagePositionInChapter = (double)result.pageIndex/this.chapterPageCount;
			}else{
				result.pagePositionInChapter = 0;
			}
			result.pagePositionInBook = (result.chapterIndex + result.pagePositionInChapter)/this.book.spine.size();
			result.numberOfPagesInChapter = this.chapterPageCount;
			result.numberOfChaptersInBook = this.book.spine.size();
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	
	
	/**
	 * Two results are the same when chapter, start offset and end offset all match; text and
	 * element index are not compared.
	 */
	boolean isDuplicateResult(ArrayList results, SearchResult result) {
		for (int i=0; i<results.size(); i++) {
			SearchResult one = (SearchResult) results.get(i);
			if (one.chapterIndex!=result.chapterIndex) continue;
			if (one.startOffset!=result.startOffset) continue;
			if (one.endOffset!=result.endOffset) continue;
			return true;
		}
		return false;
	}
	
	
	/**
	 * Messages are separated by =====. END is appended so that input ending with a separator
	 * leaves a last piece "END", which parseSearchResult rejects; without a trailing separator the
	 * suffix joins the last message instead.
	 */
	ArrayList<SearchResult> parseSearchResults(String jsonString) {
		if (jsonString == null)	return null;
		if (jsonString.isEmpty())	return null;
		if (jsonString.length() == 0) 	return null;
		jsonString = jsonString + "END";
		String[] messages = jsonString.split("=====");
		if (messages.length == 0) 	return null;
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		for (int i = 0; i < messages.length; i++) {
			SearchResult result = parseSearchResult(messages[i]);
			if (result != null) {
				if (!isDuplicateResult(results, result)) results.add(result);
			}
		}
		return results;
	}
	

	/**
	 * Resets the per-chapter count and runs findAll in the search view with the key escaped for a
	 * single-quoted JavaScript string; SearchCallback receives the matches.
	 */
	final void findAllInSearchView() {
		chapterSearchCount = 0;
		final String javascriptFormat = "findAll('%s')";
		String javascriptString = String.format(Locale.US, javascriptFormat,escapeJavascriptString(searchKey));
		searchWebView.evaluateJavascript(javascriptString,new SearchCallback(this));
	}
	
	static String escapeJavascriptString(String text) {
		if (text == null) return "";
		StringBuilder builder = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': builder.append("\\\\"); break;
			case '\'': builder.append("\\'"); break;
			case '"': builder.append("\\\""); break;
			case '\n': builder.append("\\n"); break;
			case '\r': builder.append("\\r"); break;
			case '\t': builder.append("\\t"); break;
			case '\b': builder.append("\\b"); break;
			case '\f': builder.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
					builder.append(String.format(Locale.US, "\\u%04x", (int) c));
				} else {
					builder.append(c);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Saves the position and locks rotation unless the user has already locked it, resets all
	 * search flags and counters, and starts at chapter 0.
	 */
	public void searchKey(String key) {
		backupPosition();
		if (!this.rotationLocked) this.lockRotation();
		this.searchPendingFinish = false;
		this.searchStopped = false;
		this.searchPaused = false;
		this.searchKey = key;
		this.searchChapterIndex = 0;
		totalSearchCount = 0;
		chapterSearchCount = 0;
		searchNextChapter();
	}
	
	
	
	private void continueSearch() {
		this.searchStopped = false;
		this.searchPaused = false;
		searchNextChapter();
	}
	

	/**
	 * Finishes at once only if a pause was pending; otherwise searchNextChapter finishes when it
	 * next runs and sees the stop flag.
	 */
	public void stopSearch() {
		this.changeState(State.NORMAL);
		this.searchStopped = true;
		if (searchPendingFinish) finishSearch();
	}

	
	public void pauseSearch() {
		this.changeState(State.NORMAL);
		this.searchPaused = true;
	}

	
	/**
	 * Clears the flags, posts a final "Search Finished" result and unlocks rotation unless the
	 * user has locked it.
	 */
	private void finishSearch() {
		this.searchStopped = false;
		this.searchPaused = false;
		chapterSearchCount = 0;
		SearchResult result = createFinishedSearchResult();
		if (this.searchListener!=null) 	new Handler().post(new SearchResultRunnable(this, result));
		if (!this.rotationLocked) this.unlockRotation();
	}
	
	
	/**
	 * While chapters remain and the search is not stopped, the next one is loaded and the index
	 * advanced; a pause is turned into a pending finish instead of a load. With a 3-item spine,
	 * chapters 0, 1 and 2 load and then index 3 finishes the search.
	 */
	void searchNextChapter() {
		if ((searchChapterIndex != this.book.spine.size()) &&(!this.searchStopped)) {
			if (this.searchPaused) {
				this.searchStopped = false;
				this.searchPaused = false;
				this.searchPendingFinish = true;
			}else{
				loadSearchChapter(searchChapterIndex++);
			}
			

		}else {
			finishSearch();
		}
	}

	
	/**
	 * Marks the view busy and loads the chapter with a "-search" URL suffix.
	 */
	private void loadSearchChapter(int chapterIndex) {
		changeState(State.BUSY);
		ItemRef itemRef = (ItemRef) book.spine.get(chapterIndex);
		String chapterUrl = itemRef.fullPath;
		String searchUrl =chapterUrl+"-search";
		loadSearchUrl(searchUrl);
	}
	
	private void loadSearchUrl(String string) {
		searchWebView.loadUrl(string);
	}
	
	/**
	 * Rotation locking and the posted state callback happen only when a state listener is set. A
	 * state other than normal locks rotation; normal unlocks it unless the user has locked it.
	 */
	public void changeState(State newState) {
		this.state = newState;
		if (this.stateListener != null) {
			if (newState!=State.NORMAL) this.lockRotation();
			else{
				if (!this.rotationLocked) this.unlockRotation();
			}
			new Handler().post(
					new StateRunnable(this, newState));
		}
	}
	
	public void searchMore() {
		this.continueSearch();
	}
	

	void scheduleSearchRetry() {
			new Handler().postDelayed(new SearchRetryRunnable(this), this.searchRetryDelay);
	}
	
	
	/**
	 * Reports the last chapter loaded and the counts so far.
	 */
	final SearchResult createFinishedSearchResult() {
		SearchResult result = new SearchResult();
		result.text = "Search Finished";
		result.chapterIndex = this.searchChapterIndex-1;
		result.chapterTitle = book.getChapterTitle(result.chapterIndex);
		result.numberOfSearched = totalSearchCount;
		result.numberOfSearchedInChapter = chapterSearchCount;
		return result;
	}
	
	
	public void useDeviceIPAddress(){
		this.useDeviceIpAddress = true;
	}
	
	
	public void setInternalServerIPAddress(String address){
		this.internalServerIp = address;
	}
	
	
	// //////////////////////////// BOOK LOAD /////////////////

	private void loadBookFromFiles() throws EPubException, IOException, ParserConfigurationException, SAXException {
		// Returns early when either name is empty. A trailing slash is removed from the base
		// directory so that joined paths have single slashes. The book's files are addressed
		// through port0.
		if (bookName.isEmpty() || (baseDirectory.isEmpty())) return;
		if (baseDirectory.endsWith("/")) baseDirectory = baseDirectory.substring(0,baseDirectory.length()-1);
		book = new Book(getContext(),this.directRead);
		if (this.useDeviceIpAddress) this.book.useDeviceIPAdress();
		if (!this.internalServerIp.isEmpty()) book.setInternalServerIPAddress(this.internalServerIp);
		book.fileName = bookName;
		book.baseDirectory = baseDirectory;
		try {
			book.parseXML(Setting.getPort0());
		} catch (Exception ex) {
			throw ex;
		}
		// the providers decrypt the book's entries with what the book says of their encryption
		if (contentProvider instanceof SkyProvider) ((SkyProvider) contentProvider).setBook(book);
		if (cacheContentProvider instanceof SkyProvider) ((SkyProvider) cacheContentProvider).setBook(book);
		// Any manifest item whose identifier contains palaoo_options sets the isPalaoo flag, which
		// makes forceReloadPage return without reloading.
		for (int j = 0; j < book.manifest.size(); j++) {
			Item item = (Item) book.manifest.get(j);
			if (item.identifier.toLowerCase().contains("palaoo_options")) {
				isPalaoo = true;
			}
		}
		if (isPalaoo()) {
			for (int j = 0; j < book.spine.size(); j++) {
				ItemRef itemRef = (ItemRef) book.spine.get(j);
			}

		}
		// Order matters: the fixed page size must be read before margins are computed, the images
		// encoded before the container HTML is built, and the media-overlay player created before
		// loadPage resets it. Loading of the remaining book information is handed to
		// FixedBookInfoLoadTask last.
		readViewportMeta();
		makeCacheDirectory();
		this.encodeCenterAndStack();
		makeMediaOverlay();
		startCacheTimer();
		new FixedBookInfoLoadTask(this).execute(null, null);
	}
	
	/**
	 * Reads width and height from the first spine document's viewport meta, so "width=600,
	 * height=800" gives a 600x800 page. A pair without = throws and ends the scan, keeping earlier
	 * values; a height of 0 gives an infinite or NaN ratio.
	 */
	private void readViewportMeta() {
		try {
			ItemRef itemRef = this.getItemRefAt(0);
			String indexPath = itemRef.fullPath;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document document = builder.parse(indexPath);
			
			NodeList metas = document.getElementsByTagName("meta");
			for (int i = 0; i < metas.getLength(); i++) {
				Node meta = metas.item(i);
				String name;
				try {
					name = meta.getAttributes().getNamedItem("name")
							.getNodeValue();
				} catch (Exception ex) {
					continue;
				}
				if (name.isEmpty())
					continue;
				if (name.equals("viewport")) {
					String content;
					try {
						content = meta.getAttributes().getNamedItem("content").getNodeValue();
					} catch (Exception ex) {
						continue;
					}
					String[] rawPairs = content.split(",");
					for (int j = 0; j < rawPairs.length; j++) {
						String rawPair = rawPairs[j];
						String[] splited = rawPair.split("=");
						splited[0] = splited[0].trim();
						splited[1] = splited[1].trim();
						String key = splited[0];
						String value = splited[1];
						if (key.equalsIgnoreCase("width")) {
							int length = (int) Double.parseDouble(value);
							book.fixedWidth = length;
						} else if (key.equalsIgnoreCase("height")) {
							int length = (int) Double.parseDouble(value);
							book.fixedHeight = length;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		book.fixedRatio =  (double) (book.fixedWidth)/(book.fixedHeight);
	}
	
	
	
	/**
	 * Replaces the player each time; a change made with setSequenceBasedForMediaOverlay applies
	 * only to the next player created.
	 */
	public void makeMediaOverlay() {
		mediaOverlayPlayer = null;
		mediaOverlayPlayer = new MediaOverlayPlayer(this.getContext());
		mediaOverlayPlayer.setListener(this);
		mediaOverlayPlayer.setSequenceBased(this.sequenceBased);
	}
	
	/**
	 * Returns the text after the first #, so "p1.xhtml#w3" gives "w3"; without a # the result is
	 * empty.
	 */
	public String getHashLocation(String url) {
		int location = url.indexOf('#');
		String hash = new String();
		if (location != -1) {
			hash = url.substring(location + 1, url.length());
		} else {
			hash = "";
		}
		return hash;
	}
	
	
	
	/**
	 * Takes a spine index and ignores values below -1 or past the end. Single-paged indexes are
	 * converted with toValidSpinePage, and the move is posted rather than run now.
	 */
	void loadPageIndex(int pageIndex) {
		try {
			if (book.spine == null) return;
			if (pageIndex > book.spine.size() - 1)	return;
			if (pageIndex < -1)	return;
			int newPageIndex  = pageIndex;
			if (this.isSinglePaged()) newPageIndex = this.toValidSpinePage(pageIndex);
			scheduleNavigation(newPageIndex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	int getSpineSize(){
		return this.book.spine.size();
	}

	int currentRealPageIndex() {
		return getRealPageIndex(this.leftPageIndex);
	}
	
	
	void moveNextPage() {
		curlToRight();
	}

	void movePreviousPage() {
		curlToLeft();
	}
	
	public int getNumberOfChaptersInBook(){
		return book.spine.size();
	}
	public String getChapterURL(int chapterIndex){
		if ((chapterIndex<0) || (chapterIndex>=book.spine.size())) return null;
		ItemRef itemRef = this.getItemRefAt(chapterIndex);
		return itemRef.fullPath;
	}

	public String getCoverURL(){
		return book.getCoverURL();
	}
	/**
	 * Compares the file name after the page path's last slash with the source: for a path ending
	 * in "Text/p5.xhtml", a source of "p5.xhtml#w1" matches.
	 */
	public boolean checkTextSource(int pageIndexSpine,String hash) {
		ItemRef itemRef = this.getItemRefForPage(pageIndexSpine);
		String htmlName = itemRef.fullPath;
		String htmlFile = htmlName.substring(htmlName.lastIndexOf('/')+1, htmlName.length());
		if (hash.contains(htmlFile)) return true;
		return false;
	}
	
	
	/**
	 * Flattens the left overlay, then the right one in double-paged mode. Parallels whose text
	 * source names the page's file are kept and numbered across both sides, so two left and three
	 * right give indexes 0 to 4. "../" is removed from each audio source, which is then resolved
	 * against the package folder.
	 */
	@Override
	public void makeParallels(ArrayList dest) {
		if (this.hasMediaOverlay==false) return;
		int parallelCount = 0;
		ArrayList parallels = null;
		Parallel parallel = null;
		String opfDir = book.opfDir;
		if (this.leftMediaOverlay != null) {
			parallels = leftMediaOverlay.flatten();
			for (int i = 0; i < parallels.size(); i++) {
				parallel = (Parallel) parallels.get(i);
				parallel.pageIndex = leftPageIndex;
				parallel.parallelIndex = parallelCount;
				parallel.hash = getHashLocation(parallel.text.source);
				if (parallel.audio.source.indexOf("../")!=-1) parallel.audio.source = parallel.audio.source.replace("../", "");
				parallel.audio.fullPath = opfDir + "/" + parallel.audio.source;
				
				if (this.checkTextSource(parallel.pageIndex, parallel.text.source)) {
					dest.add(parallel);
					parallelCount++;
				}
			}
		}
		if ((this.rightMediaOverlay != null) && (!isSinglePaged())) {
			parallels = rightMediaOverlay.flatten();
			for (int i = 0; i < parallels.size(); i++) {
				parallel = (Parallel) parallels.get(i);
				parallel.pageIndex = rightPageIndex;
				parallel.parallelIndex = parallelCount;
				parallel.hash = getHashLocation(parallel.text.source);
				if (parallel.audio.source.indexOf("../")!=-1) parallel.audio.source = parallel.audio.source.replace("../", "");
				parallel.audio.fullPath = opfDir + "/" + parallel.audio.source;
				if (this.checkTextSource(parallel.pageIndex, parallel.text.source)) {
					dest.add(parallel);
					parallelCount++;
				}
			}
		}
	}
	
	@Override
	public int getPageIndexForMediaOverlay(){
		return this.leftPageIndex;
	}
	
	@Override
	public PageInformation getPageInformationForMediaOverlay(){
		return pageInformation;
	}
	
	
	// /////////// LISTENER FOR MEDIA OVERLAY /////////

	@Override
	public void onParallelStart(Parallel parallel) {
		if (this.mediaOverlayListener!=null) {
			this.mediaOverlayListener.onParallelStarted(parallel);
		}
	}

	@Override
	public void onParallelCompleted(Parallel parallel) {
		if (this.mediaOverlayListener!=null) {
			this.mediaOverlayListener.onParallelEnded(parallel);
		}
	}
	
	@Override
	public void onParallelsCompleted(){
		if (this.mediaOverlayListener!=null) {
			this.mediaOverlayListener.onParallelsEnded();
		}		
	}

	/**
	 * True only when a player exists and the current spread had an overlay that parsed.
	 */
	boolean isMediaOverlayReady() {
		if (this.mediaOverlayPlayer==null) return false;
		if (this.hasMediaOverlay) return true;
		return false;
	}
	
	boolean isMediaOverlayAvailable() {
		if (this.isMediaOverlayReady()==false) return false;
		return this.hasMediaOverlay;
	}

	void playFirstParallel() {
		if (this.isMediaOverlayReady()==false) return;
		this.mediaOverlayPlayer.playFirst();
	}
	void pausePlayingParallel() {
		if (this.isMediaOverlayReady()==false) return;
		this.mediaOverlayPlayer.pause();
	}

	void stopPlayingParallel() {
		if (this.isMediaOverlayReady()==false) return;
		this.mediaOverlayPlayer.stop();
	}
	
	void playParallel(Parallel parallel) {
		if (this.isMediaOverlayReady()==false) return;
		this.mediaOverlayPlayer.play(parallel);
	}
	
	void playParallelByIndex(int parallelIndex) {
		if (this.isMediaOverlayReady()==false) return ;
		this.mediaOverlayPlayer.playByIndex(parallelIndex);
	}
	
	Parallel getParallelByIndex(int parallelIndex) {
		if (this.isMediaOverlayReady()==false) return null;
		return this.mediaOverlayPlayer.getParallel(parallelIndex);
	}
	
	int parallelCount() {
		if (this.isMediaOverlayReady()==false) return 0;
		return this.mediaOverlayPlayer.getCount();
	}
	
	void playNextParallel() {
		if (this.isMediaOverlayReady()==false) return;
		this.mediaOverlayPlayer.playNext();
	}
	
	void playPrevParallel() {
		if (this.isMediaOverlayReady()==false) return;
		this.mediaOverlayPlayer.playPrev();
	}
	
	void resumePlayingParallel() {
		if (this.isMediaOverlayReady()==false) return ;
		this.mediaOverlayPlayer.resume();
	}

	boolean isPlayingPaused() {
		if (this.isMediaOverlayReady()==false) return false;
		return this.mediaOverlayPlayer.isPaused();  
	}
	boolean isPlayingStarted() {
		if (this.isMediaOverlayReady()==false) return false;
		return this.mediaOverlayPlayer.isStarted();  
	}
	
	void setSequenceBasedForMediaOverlay(boolean flag){
		this.sequenceBased = flag;
	}
	
	
	/**
	 * Odd pages are left frames. The arguments are passed as hash, colour and side, in the order
	 * the container's changeElementColor expects; the element is looked up in the current div.
	 */
	void changeElementColor(String color,String hash,int pageIndex) {
		boolean isLeft = true;
		if (pageIndex%2!=0) isLeft = true;
		else isLeft = false;
		String command;
		command = String.format(Locale.US, "changeElementColor('%s','%s',%s);",hash,color,Boolean.toString(isLeft));
		runJavascript(command);
	}
	
	
	/**
	 * Puts back the background colour saved by the last changeElementColor call in the container
	 * page.
	 */
	void restoreElementColor() {
		String command;
		command = String.format(Locale.US, "restoreElementColor();");
		runJavascript(command);		
	}
	
	
	public void setRotationLocked(boolean flag){
		this.rotationLocked = flag;
		if (flag) lockRotation();
		else unlockRotation();
	}
	
	/**
	 * Saves the requested orientation, then locks the current one, including reverse variants. In
	 * landscape, rotation 0 or 90 gives landscape and other rotations reverse landscape; in
	 * portrait, 90 or 180 gives reverse portrait.
	 */
	public void lockRotation(){
		 Activity activity = (Activity)getContext();
		 this.savedOrientation = activity.getRequestedOrientation();
		 int orientation = getResources().getConfiguration().orientation;

		    switch (orientation) {

		    case Configuration.ORIENTATION_PORTRAIT:
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
		            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        } else {
		            int rotation = activity.getWindowManager()
		                    .getDefaultDisplay().getRotation();
		            if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_180) {
		                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		            } else {
		                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		            }
		        }
		        break;
		    case Configuration.ORIENTATION_LANDSCAPE:
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
		            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		        } else {
		            int rotation = activity.getWindowManager()
		                    .getDefaultDisplay().getRotation();
		            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
		                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		            } else {
		                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		            }
		        }
		        break;
		    default:
		        break;
		    }		
	}
	
	
	/**
	 * Restores the saved orientation when the user has locked rotation; otherwise the orientation
	 * is released to unspecified.
	 */
	public void unlockRotation(){
		 Activity activity = (Activity)getContext();
		 if (this.rotationLocked) {
			 activity.setRequestedOrientation(this.savedOrientation);
		 }else{
			 activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);		 
		 }
		 
	}

	
	/**
	 * Only curl transitions turn this callback into a failed-move event.
	 */
	@Override
	public void onFailedToMove(boolean isNext) {
		if (this.transition == PageTransition.Curl) {
			this.fireFailedToMoveEvent(isNext);
		}
	}
}
