/*
 * Exposes the reader view of the superclass EpubPageView as a public API. Nearly every method
 * passes its arguments unchanged to the superclass method of the same name and returns that
 * method's result, so settings, listeners, navigation, search, highlights, media overlay and
 * text-to-speech all keep their state in the superclass. The exceptions are setBaseDirectory,
 * setBookName and setBookCode, which write inherited fields directly, and setBookPath, which
 * splits a path into two of those fields. A few methods also call a superclass method with a
 * different name, such as executeScript, gotoPageByPagePositionInBook and the in-chapter page
 * steps. The class declares no fields of its own.
 */
package com.syrevan.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds no fields, so a change to what one of these calls does has to be made in the superclass;
 * the methods here only pass calls on.
 */
public class ReflowableControl extends EpubPageView{

	/**
	 * Takes only a Context and passes no book code to the superclass; setBookCode writes the
	 * inherited bookCode field afterwards.
	 */
	public ReflowableControl(Context context) {
		super(context);
	}

	/**
	 * The book code goes to the superclass constructor, while setBookCode below writes the
	 * inherited field directly without going through any superclass method.
	 */
	public ReflowableControl(Context context, int bookCode) {
		super(context, bookCode);
	}

	/**
	 * The change* methods and the set* methods further down call different superclass methods, so
	 * moving a caller from one family to the other changes which superclass code runs.
	 */
	public void changeBackgroundColor(int color)
	{
		
		super.changeBackgroundColor(color);
	}

	public void changeForegroundColor(int color)
	{
		super.changeForegroundColor(color);
	}

	public void changeFontName(String fontName)
	{
		super.changeFontName(fontName);		
	}

	/**
	 * The percentage is passed on as given, with no range check in this class.
	 */
	public void changeFontSize(int percent)
	{
		super.changeFontSize(percent);
	}

	public void changeLineSpacing(int percent)
	{
		super.changeLineSpacing(percent);		
	}
	@Override
	public void changeFont(String fontName, int percent) {
		super.changeFont(fontName, percent);
	}

	
	/**
	 * Three-argument overload; font size and line spacing both go on as given, and Java picks this
	 * overload only when three arguments are supplied.
	 */
	@Override
	public void changeFont(String fontName, int fontSize, int lineSpacing) {
		super.changeFont(fontName, fontSize, lineSpacing);
	}

	@Override
	public void setFontName(String fontName) {
		super.setFontName(fontName);
	}

	@Override
	public void setFontSize(int percent) {
		super.setFontSize(percent);
	}

	/**
	 * Not the same superclass call as changeFont(String, int), even though both take a font name
	 * and a percentage.
	 */
	@Override
	public void setFont(String fontName, int percent) {
		super.setFont(fontName, percent);

	}

	@Override
	public void setLineSpacing(int percent) {
		super.setLineSpacing(percent);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	public void setForegroundColor(int color) {
		super.setForegroundColor(color);
	}

	/**
	 * This class keeps no reference to the bitmap; whatever holds it afterwards is the superclass.
	 */
	@Override
	public void setPagesStackImage(Bitmap image) {
		super.setPagesStackImage(image);
	}

	@Override
	public void setPagesCenterImage(Bitmap image) {
		super.setPagesCenterImage(image);
	}


	/**
	 * The gap ratios are doubles passed on without range checks, while setNavigationAreaWidthRatio
	 * takes a float.
	 */
	@Override
	public void setHorizontalGapRatio(double ratio) {
		super.setHorizontalGapRatio(ratio);
	}
	

	@Override
	public void setVerticalGapRatio(double ratio) {
		super.setVerticalGapRatio(ratio);
	}


	@Override
	public void setNavigationAreaWidthRatio(float ratio) {
		super.setNavigationAreaWidthRatio(ratio);
	}


	public void useDOMForHighlight(boolean useDOM)
	{
		super.useDOMForHighlight(useDOM);
	}

	/**
	 * Each set*Listener method here hands its listener straight to the superclass, and a null
	 * listener is not checked in this class.
	 */
	@Override
	public void setHighlightListener(HighlightListener listener) {
		super.setHighlightListener(listener);
	}

	@Override
	public void setPageMovedListener(PageMovedListener listener) {
		super.setPageMovedListener(listener);
	}

	@Override
	public void setSelectionListener(SelectionListener listener) {
		super.setSelectionListener(listener);
	}

	@Override
	public void setSearchListener(SearchListener listener) {
		super.setSearchListener(listener);
	}

	@Override
	public void setStateListener(StateListener listener) {
		super.setStateListener(listener);
	}

	public void setClickListener(ClickListener listener)
	{
		super.setClickListener(listener);
	}

	public void setContentListener(ContentListener listener)
	{
		super.setContentListener(listener);
	}


	/**
	 * Search runs through searchKey, pauseSearch, searchMore and stopSearch, which only forward,
	 * so any order in which they must be called is set by the superclass.
	 */
	public void searchKey(String searchKey)
	{
		super.searchKey(searchKey);
	}

	public void stopSearch()
	{
		super.stopSearch();
	}

	public void pauseSearch()
	{
		super.pauseSearch();
	}

	public void searchMore()
	{
		super.searchMore();
	}

	public void gotoPageByNavPointIndex(int index)
	{
		super.gotoPageByNavPointIndex(index);
	}

	public void gotoPageByHighlight(Highlight highlight)
	{
		super.gotoPageByHighlight(highlight);		
	}

	public void gotoPageByNavPoint(NavPoint navPoint)
	{
		super.gotoPageByNavPoint(navPoint);
	}


	/**
	 * The highlight type and annotation text go on unchanged; markSelectionHighlight and
	 * makeSelectionHighlight further down reach other superclass methods.
	 */
	public void markSelection(int hiType, String annotation)
	{
		super.markSelection(hiType, annotation);
	}

	/**
	 * The public name differs from the superclass method it calls; pagePositionInBook is a position
	 * in the whole book, not a page index.
	 */
	public void gotoPageByPagePositionInBook(double pagePositionInBook)
	{
		super.gotoPageByPosition(pagePositionInBook);
	}

	public void setDoublePagedForLandscape(boolean isDoublePaged)
	{
		super.setDoublePagedForLandscape(isDoublePaged);	
	}


	/**
	 * Takes a float; the double overload further down calls the superclass with a double. Java
	 * chooses this overload for float, int or long arguments and the other one for double
	 * arguments.
	 */
	public void setStartPositionInBook(float pagePositionInBook)
	{
		super.setStartPositionInBook(pagePositionInBook);
	}

	public NavPoints getNavPoints()
	{
		return super.getNavPoints();
	}

	public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
	{
		super.setLayoutParams(layoutParams);
	}

	
	/**
	 * Assigns the inherited field directly rather than calling a superclass setter, so no
	 * superclass code runs when the value changes; setBookPath writes the same field.
	 */
	public void setBaseDirectory(String baseDirectory)
	{
		this.baseDirectory = baseDirectory;
	}
	
	/**
	 * Direct write to the inherited field, like setBaseDirectory; setBookPath overwrites it when
	 * it succeeds.
	 */
	public void setBookName(String bookName)
	{
		this.bookName = bookName;			
	}
	
	public void setBookPath(String bookPath)
	{
		try
		{
			// With no separator the index is -1 and the directory substring throws. Both fields
			// are assigned only after both substrings succeed, so the old values stay and the
			// caller gets the exception.
			int index = bookPath.lastIndexOf(File.separator);
			// For "/sdcard/books/a.epub" the last separator is at index 13, so the name becomes
			// "a.epub" and the directory becomes "/sdcard/books".
			String name = bookPath.substring(index+1);
			// A path whose only separator is its first character, such as "/a.epub", gives index 0
			// and an empty directory; a path ending in a separator gives an empty name.
			String directory = bookPath.substring(0, index);
			this.bookName = name;
			this.baseDirectory = directory;
		}
		catch(Exception e)
		{
			// A null path or a path with no separator lands here and leaves bookName and
			// baseDirectory unchanged; the error goes on to the caller.
			e.printStackTrace();
			// This compiles without a throws clause because the try block can only raise unchecked
			// exceptions, so callers are not forced to catch it.
			throw e;
		}
	}


	/**
	 * Public name for the superclass execute method; the script string and the returned string
	 * both pass through untouched.
	 */
	public String executeScript(String script)
	{
		return super.execute(script);
	}

	/**
	 * Writes the inherited field directly, after construction, without calling any superclass
	 * method.
	 */
	public void setBookCode(int bookCode)
	{
		this.bookCode = bookCode;
	}

	/**
	 * The three node getters look a node up by page index and element index, while the
	 * *ByUniqueIndex getters further down take a single index instead.
	 */
	@Override
	public String getNodeName(int pageIndex, int elementIndex)
	{
		return super.getNodeName(pageIndex,elementIndex);			
	}


	@Override
	public String getNodeText(int pageIndex, int elementIndex)
	{
		return super.getNodeText(pageIndex,elementIndex);			
	}

	@Override
	public String getNodeSource(int pageIndex, int elementIndex)
	{
		return super.getNodeSource(pageIndex,elementIndex);			
	}

	public void reload()
	{
		super.reload();
		
	}

	public void lockRotation()
	{
		super.lockRotation();
	}


	public void unlockRotation()
	{
		super.unlockRotation();
	}

	
	public void gotoPageInChapter(int pageIndex)
	{
		super.gotoPageInChapter(pageIndex);
	}
	

	/**
	 * Calls the same superclass gotoNextPage that gotoNextPage below calls, so the two public
	 * methods behave identically here.
	 */
	public void gotoNextPageInChapter()
	{
		super.gotoNextPage();
	}

	/**
	 * Same superclass call as gotoPrevPage below.
	 */
	public void gotoPrevPageInChapter()
	{
		super.gotoPrevPage();
	}


	/**
	 * Calls pageCountInChapter on the superclass, which is a different method from the
	 * getNumberOfPagesInChapter that the getter below calls.
	 */
	public int pageCountInChapter()
	{
		return super.pageCountInChapter();
	}

	
	/**
	 * Separate superclass call from getPageIndexInChapter further down.
	 */
	public int pageIndexInChapter()
	{
		return super.pageIndexInChapter();
	}
	
	
	/**
	 * The media overlay methods from here down to setSequenceBasedForMediaOverlay only forward, so
	 * play, pause, resume and stop ordering is handled by the superclass.
	 */
	public boolean isMediaOverlayAvailable()
	{
		return super.isMediaOverlayAvailable();
	}
	
	public void playFirstParallelInPage()
	{
		super.playFirstParallelInPage();
	}
	
	public void loadFirstParallelInPage()
	{
		super.loadFirstParallelInPage();
	}

	public void pausePlayingParallel()
	{
		super.pausePlayingParallel();		
	}

	public void stopPlayingParallel()
	{
		super.stopPlayingParallel();		
	}


	public void playParallel(Parallel par)
	{
		super.playParallel(par);		
	}


	/**
	 * Index-based counterpart of playParallel; parallelCountInChapter gives the count of parallels
	 * in the chapter.
	 */
	public void playParallelByIndex(int index)
	{
		super.playParallelByIndex(index);		
	}


	public Parallel getParallelByIndex(int index)
	{
		return super.getParallelByIndex(index);		
	}


	public int parallelCountInChapter()
	{
		return super.parallelCountInChapter();		
	}

	public void playNextParallel()
	{
		super.playNextParallel();					
	}

	public void playPrevParallel()
	{
		super.playPrevParallel();					
	}


	public void resumePlayingParallel()
	{
		super.resumePlayingParallel();	
	}

	
	public boolean  isPlayingPaused()
	{
		return super.isPlayingPaused();		
	}

	
	public boolean  isPlayingStarted()
	{
		return super.isPlayingStarted();			
	}
	
	public void changeElementColor(String color,String id) {
		super.changeElementColor(color, id);
	}

	public void restoreElementColor() {
		super.restoreElementColor();
		
	}
	public void setSequenceBasedForMediaOverlay(boolean bVal)
	{
		
		super.setSequenceBasedForMediaOverlay(bVal);
	}
	

	public Rect getStartRect(Highlight selection) {
		return super.getStartRect(selection);
	}

	
	public Rect getEndRect(Highlight selection) {
		return super.getEndRect(selection);
	};


	/**
	 * The six debug methods each call the superclass method with the same number, passing the log
	 * text unchanged.
	 */
	public void debug0(String log) {
		super.debug0(log);
	};

	public void debug1(String log) {
		super.debug1(log);
	};

	public void debug2(String log) {
		super.debug2(log);
	};

	public void debug3(String log) {
		super.debug3(log);
	};

	public void debug4(String log) {
		super.debug4(log);
	};

	public void debug5(String log) {
		super.debug5(log);
	};


	public boolean isRTL() {
		return super.isRTL();
	}

	public boolean isVerticalWriting() {
		return super.isVerticalWriting();
	}


	public void setImmersiveMode(boolean isImmersiveMode)
	{
		super.setImmersiveMode(isImmersiveMode);	
	}	

	public void setSelectorColor(int color)
	{
		super.setSelectorColor(color);	
	}

	public void setSelectionColor(int color)
	{
		super.setSelectionColor(color);	
	}

	public void setRotationLocked(boolean locked)
	{
		super.setRotationLocked(locked);
	}

	/**
	 * The key string is handed on as is; isLicensed reports the superclass's answer.
	 */
	public void setLicenseKey(String licenseKey) {
		super.setLicenseKey(licenseKey);
	}


	public boolean isLicensed()
	{
		return super.isLicensed();
	}

	public int getVersion() {
		return super.getVersion();
	}

	public void setPageTransition(PageTransition pageTransition) {
		super.setPageTransition(pageTransition);		
	}
	
	public void setPagingListener(PagingListener listener)
	{
		super.setPagingListener(listener);
	}



	public void setGlobalPagination(boolean isGlobalPagination)
	{
		super.setGlobalPagination(isGlobalPagination);
	}
	
	public boolean isGlobalPagination()
	{
		return super.isGlobalPagination();
	}
	
	
	public void setMediaOverlayListener(MediaOverlayListener listener)
	{
		super.setMediaOverlayListener(listener);
	}


	public void setBookmarkListener(BookmarkListener bookmarkListener)
	{
		super.setBookmarkListener(bookmarkListener);
	}


	/**
	 * repaint and repaintAll reach two separate superclass methods.
	 */
	public void repaint()
	{
		super.repaint();
	}

	public void repaintAll()
	{
		super.repaintAll();
	}


	public void setFingerTractionForSlide(boolean useFingerTraction)
	{
		super.setFingerTractionForSlide(useFingerTraction);	
	}	

	public boolean isFingerTraction()
	{
		return super.isFingerTraction();	
	}	


	public void setCurlQuality(double quality)
	{
		super.setCurlQuality(quality);		
	}

	public void changeHighlightColor(Highlight highlight, int color) {
		super.changeHighlightColor(highlight, color);
	}


	public void changeHighlightNote(Highlight highlight, String note) {
		super.changeHighlightNote(highlight, note);
	}

	public int getStartIndexInPage()
	{
		return super.getStartIndexInPage();
	}


	public int getEndIndexInPage()
	{
		return super.getEndIndexInPage();
	}

	
	public String getNodeTextByUniqueIndex(int uniqueIndex)
	{
		return super.getNodeTextByUniqueIndex(uniqueIndex);
	}


	public String getNodeNameByUniqueIndex(int uniqueIndex)
	{
		return super.getNodeNameByUniqueIndex(uniqueIndex);

	}


	public String getChapterTitle(int chapterIndex)
	{
		return super.getChapterTitle(chapterIndex);
	}
	

	/**
	 * The page and chapter getters down to getChapterIndex return the superclass values unchanged,
	 * with no caching in this class.
	 */
	public int getPageIndexInBook()
	{
		return super.getPageIndexInBook();
	}



	public int getNumberOfPagesInBook()
	{
		return super.getNumberOfPagesInBook();
	}


	public int getPageIndexInChapter()
	{
		return super.getPageIndexInChapter();
	}


	public int getNumberOfPagesInChapter()
	{
		return super.getNumberOfPagesInChapter();
	}

	public int getNumberOfChaptersInBook()
	{
		return super.getNumberOfChaptersInBook();
	}


	public int getChapterIndex()
	{		
		return super.getChapterIndex();
	}


	/**
	 * Looks up page information for a position in the book; the no-argument getPageInformation
	 * further down asks the superclass without a position.
	 */
	public PageInformation getPageInformation(double pagePositionInBook)
	{		
		return super.getPageInformation(pagePositionInBook);
	}


	public PageInformation getPageInformationByPageIndex(int pageIndexInBook)
	{		
		return super.getPageInformationByPageIndex(pageIndexInBook);
	}


	/**
	 * The bitmap and both rects are passed on as given; final only stops them being reassigned
	 * inside this method.
	 */
	public void setBackgroundForLandscape(final Bitmap longSrc, final Rect src, final Rect leftDst)
	{
		super.setBackgroundForLandscape(longSrc, src, leftDst);
	}


	public void setBackgroundForPortrait(final Bitmap longSrc, final Rect src, final Rect leftDst)
	{
		super.setBackgroundForPortrait(longSrc, src, leftDst);
	}

	public void deleteHighlight(Highlight high) {
		super.deleteHighlight(high);
	}


	public boolean areHighlighsForSearchResultsDisplayed()
	{
		return super.areHighlighsForSearchResultsDisplayed();
	}


	public void clearHighlightsForSearchResults()
	{
		super.clearHighlightsForSearchResults();
	}	
	
	
	/**
	 * Four overloads of gotoPageBySearchResult follow; each passes its arguments to the superclass
	 * overload with the same parameter list.
	 */
	public void gotoPageBySearchResult(SearchResult result)
	{
		super.gotoPageBySearchResult(result);
	}

	
	public void gotoPageBySearchResult(SearchResult result, ArrayList<String> highlightStrings)
	{

		super.gotoPageBySearchResult(result, highlightStrings);
	}


	public void gotoPageBySearchResult(SearchResult result, int durationToHighlight)
	{
		super.gotoPageBySearchResult(result, durationToHighlight);
	}


	public void gotoPageBySearchResult(SearchResult result, ArrayList<String> highlightStrings, int durationToHighlight)
	{
		super.gotoPageBySearchResult(result, highlightStrings, durationToHighlight);
	}
	
	
	/**
	 * The page span goes on unchanged, and the PagingInformation comes back from the superclass.
	 */
	public PagingInformation makePagingInformation(int pageSpan)
	{
		return super.makePagingInformation(pageSpan);
	}
	
	


	public void setMaxSizeForBackground(int maxSizeForBackground)
	{
		super.setMaxSizeForBackground(maxSizeForBackground);
	}




	public void setScriptListener(ScriptListener listener)
	{
		super.setScriptListener(listener);
	}





	public void setRawTextRequired(boolean isRawTextRequired)
	{
		super.setRawTextRequired(isRawTextRequired);		
	}




	public void setContentProvider(ContentProvider contentProvider)
	{
		super.setContentProvider(contentProvider);
	}
	
	
	public void setCustomDrawHighlight(boolean isCustomDrawHighlight)
	{
		super.setCustomDrawHighlight(isCustomDrawHighlight);
	}


	public void setCustomDrawCaret(boolean isCustomDrawCaret)
	{
		super.setCustomDrawCaret(isCustomDrawCaret);
	}


	public void setFontUnit(String fontUnit)
	{
		super.setFontUnit(fontUnit);
	}
	
	
	public void setVideoListener(VideoListener videoListener)
	{
		super.setVideoListener(videoListener);
	}



	public void setSendingEventsToIFrameEnabled(boolean isSendingEventsToIFrameEnabled)
	{
		super.setSendingEventsToIFrameEnabled(isSendingEventsToIFrameEnabled);		
	}





	public void setSendingEventsToVideoEnabled(boolean isSendingEventsToVideoEnabled)
	{
		super.setSendingEventsToVideoEnabled(isSendingEventsToVideoEnabled);
	}




	public void setSendingEventsToAudioEnabled(boolean isSendingEventsToAudioEnabled)
	{
		super.setSendingEventsToAudioEnabled(isSendingEventsToAudioEnabled);
	}




	public void setGlobalOffset(boolean isGlobalOffset)
	{
		super.setGlobalOffset(isGlobalOffset);
	}




	public void setExtractText(boolean isExtractText)
	{
		super.setExtractText(isExtractText);
	}




	/**
	 * The text-to-speech settings and sayText all forward, so the language, pitch and rate values
	 * are not checked here.
	 */
	public void setTTSLanguage(Locale language)
	{
		super.setTTSLanguage(language);
	}




	public void setTTSPitch(float pitch)
	{
		super.setTTSPitch(pitch);
	}




	public void setTTSSpeedRate(float ttsSpeedRate)
	{
		super.setTTSSpeedRate(ttsSpeedRate);
	}




	public void setTTSEnabled(boolean isTTSEnabled)
	{
		super.setTTSEnabled(isTTSEnabled);
	}




	public boolean isTTSEnabled()
	{		
		return super.isTTSEnabled();
	}




	public void sayText(String text)
	{
		super.sayText(text);
	}




	public void setSystemSelectionEnabled(boolean isSystemSelectionEnabled)
	{
		super.setSystemSelectionEnabled(isSystemSelectionEnabled);
	}


	public void keepBackgroundColor(boolean isKeepBackgroundColor)
	{
		super.keepBackgroundColor(isKeepBackgroundColor);
	}

	

	/**
	 * isScrollMode returns the superclass's value, not a copy stored here.
	 */
	public void setScrollMode(boolean scrollMode)
	{
		super.setScrollMode(scrollMode);
	}

	public boolean isScrollMode()
	{
		return super.isScrollMode();
	}



	public void useSoftwareLayer()
	{
		super.useSoftwareLayer();
	}







	public void setFullSearch(boolean isFullSearch)
	{
		super.setFullSearch(isFullSearch);
	}





	public void setLongClickEnabled(boolean isLongClickEnabled)
	{
		super.setLongClickEnabled(isLongClickEnabled);
	}



	public void setUserSelectEnabled(boolean isUserSelectEnabled)
	{
		super.setUserSelectEnabled(isUserSelectEnabled);
	}




	public void setDirectRead(boolean isDirectRead)
	{
		super.setDirectRead(isDirectRead);
	}



	public void registerExternalFont(String fontName, String fontPath)
	{		
		super.registerExternalFont(fontName, fontPath);
	}




	
	public void setRTL(boolean isRTL)
	{
		super.setRTL(isRTL);
	}	







	/**
	 * Releases nothing itself, since the class holds no resources; the superclass destroy does the
	 * work.
	 */
	public void destroy()
	{
		super.destroy();
	}




	public void setSigilStyleEnabled(boolean isSigilStyleEnabled)
	{
		super.setSigilStyleEnabled(isSigilStyleEnabled);
	}




	public void setBookStyleEnabled(boolean isBookStyleEnabled)
	{
		super.setBookStyleEnabled(isBookStyleEnabled);
	}




	public Book getBook()
	{
		return super.getBook();
	}




	public String getCoverURL()
	{
		return super.getCoverURL();
	}




	public boolean isPaging()
	{
		return super.isPaging();
	}




	public void setVibrationEnabled(boolean isVibrationEnabled)
	{
		super.setVibrationEnabled(isVibrationEnabled);
	}




	public void setDrawingHighlightOnFront(boolean isDrawingHighlightOnFront)
	{
		super.setDrawingHighlightOnFront(isDrawingHighlightOnFront);
	}




	public void setHapticFeedback(boolean isHapticFeedback)
	{
		super.setHapticFeedback(isHapticFeedback);
	}




	public int getWebViewVersion()
	{
		return super.getWebViewVersion();
	}




	public boolean isDoublePaged()
	{
		return super.isDoublePaged();		
	}




	public void showPages()
	{
		super.showPages();
	}




	public void hidePages()
	{
		super.hidePages();
	}




	/**
	 * gotoLeft and gotoRight call superclass methods separate from gotoNextPage and gotoPrevPage.
	 */
	public void gotoLeft()
	{
		super.gotoLeft();		
	}




	public void gotoRight()
	{		
		super.gotoRight();
	}




	public void gotoNextPage()
	{		
		super.gotoNextPage();
	}




	public void gotoPrevPage()
	{
		super.gotoPrevPage();
	}




	/**
	 * Keeps package access, so only code in com.syrevan.epub can call it; widening it to public
	 * would expose it to every caller.
	 */
	@Override
	void moveToNextPage()
	{		
		super.moveToNextPage();
	}




	@Override
	void moveToPreviousPage()
	{
		super.moveToPreviousPage();
	}




	public void gotoNextChapter()
	{
		super.gotoNextChapter();		
	}




	public void gotoPrevChapter()
	{
		super.gotoPrevChapter();		
	}




	public void stopPlayingMedia()
	{
		super.stopPlayingMedia();
	}




	public void setContinuousCurling(boolean isContinuousCurling)
	{
		super.setContinuousCurling(isContinuousCurling);
	}




	/**
	 * The conversions down to getChapterURL map between page index in book, page position in book,
	 * chapter index and page index in chapter, all computed by the superclass.
	 */
	public int getPageIndexInBookByPagePositionInBook(double pagePositionInBook)
	{		
		return super.getPageIndexInBookByPagePositionInBook(pagePositionInBook);
	}




	public int getChapterIndexByPageIndexInBook(int pageIndex)
	{		
		return super.getChapterIndexByPageIndexInBook(pageIndex);
	}




	public int getPageIndexByPageIndexInBook(int pageIndex)
	{
		return super.getPageIndexByPageIndexInBook(pageIndex);
	}




	public int getNumberOfPagesInChapter(int chapterIndex)
	{		
		return super.getNumberOfPagesInChapter(chapterIndex);
	}




	public double getPagePositionByPageIndexInBook(int pageIndex)
	{		
		return super.getPagePositionByPageIndexInBook(pageIndex);
	}




	/**
	 * A separate superclass method from getPagePositionByPageIndexInBook above, although both take
	 * a page index.
	 */
	public double getPagePositionInBookByPageIndexInBook(int pageIndex)
	{		
		return super.getPagePositionInBookByPageIndexInBook(pageIndex);
	}




	public int getChapterIndexByPagePositionInBook(double pagePositionInBook)
	{
		return super.getChapterIndexByPagePositionInBook(pagePositionInBook);
	}




	public String getChapterURL(int chapterIndex)
	{
		return super.getChapterURL(chapterIndex);
	}




	/**
	 * Double overload of setStartPositionInBook; setStartPosition below reaches a different
	 * superclass method with the same double argument.
	 */
	public void setStartPositionInBook(double pagePositionInBook)
	{
		super.setStartPositionInBook(pagePositionInBook);
	}




	public void setStartPosition(double pagePositionInBook)
	{
		super.setStartPosition(pagePositionInBook);
	}




	/**
	 * Starts from a book code and an id string instead of a position, and both values are passed
	 * on unchanged.
	 */
	public void setStartPosition(int bookCode, String id)
	{
		super.setStartPosition(bookCode,id);
	}




	public void setStartPosition(NavPoint navPoint)
	{
		super.setStartPosition(navPoint);
	}




	public PageInformation getPageInformation()
	{
		return super.getPageInformation();
	}




	public void makeSelectionHighlight(int type, String id)
	{
		super.makeSelectionHighlight(type, id); 
	}




	public void markSelectionHighlight(int type, String id)
	{
		super.markSelectionHighlight(type, id);
	}




	public void markHighlight(Highlight highlight)
	{
		super.markHighlight(highlight);			
	}




	/**
	 * The method name keeps the superclass spelling; renaming it here would require the superclass
	 * method to be renamed as well.
	 */
	public void markParellelHighlight(Parallel parallel, int bookCode)
	{
		super.markParellelHighlight(parallel, bookCode);
	}




	public void removeParallelHighlights()
	{
		super.removeParallelHighlights();
		
	}
	
}
