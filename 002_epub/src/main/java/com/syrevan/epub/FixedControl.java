/*
 * Presents a ReaderView through a page-oriented API. Most overrides pass their arguments straight
 * to the superclass and return its result unchanged, so the real behavior lives in ReaderView. The
 * few members with logic of their own map page calls onto ReaderView navigation or set the
 * inherited bookName and baseDirectory fields. Listeners, providers, the license key and the
 * display settings pass through the same way, so any call-order rules for them belong to
 * ReaderView.
 */
package com.syrevan.epub;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class FixedControl extends ReaderView {
	 /**
	  * The constructors add only the optional spread, orientation and captureCount arguments, and
	  * each forwards them unchanged to the matching ReaderView constructor.
	  */
	 public FixedControl(Context context) {
		 	super(context);

	}

   public FixedControl(Context context, int spread) {
		super(context,spread);
    }
    
   public FixedControl(Context context, int spread, int orientation) {
		super(context,spread,orientation);
    }
    
  public FixedControl(Context context, int spread, int orientation, int captureCount) {
		super(context,spread,orientation,captureCount);
    }
    
    /**
     * Click, page-move and content listeners are handed to ReaderView as they are; nothing is
     * stored here.
     */
    @Override
	public void setClickListener(ClickListener clickListener) {
    	super.setClickListener(clickListener);
	}	

	@Override
	public void setPageMovedListener(PageMovedListener pageMovedListener) {
		super.setPageMovedListener(pageMovedListener);
	}

	@Override
	public void setContentListener(ContentListener contentListener) {    	
	    	super.setContentListener(contentListener);
	 }

	@Override
	public void setStartPageIndex(int startPageIndex){
		super.setStartPageIndex(startPageIndex);
	}
	
   /**
    * The stack and center page images are passed on unchanged.
    */
   @Override
   public void setPagesStackImage(Bitmap bitmap){
    	super.setPagesStackImage(bitmap);
   }
   @Override
   public void setPagesCenterImage(Bitmap bitmap){
    	super.setPagesCenterImage(bitmap);
   }

   public void removeCaches() {
	}

	/**
	 * Both setters write the inherited fields directly, with no check that the path exists;
	 * setBookPath sets the same pair from a single path.
	 */
	public void setBaseDirectory(String baseDirectory){
		this.baseDirectory = baseDirectory;
	}
	
	 public void setBookName(String bookName){
		 this.bookName = bookName;
	 }
	 /**
	  * Splits at the last separator like BookInformation.setBookPath but does not check the file
	  * exists. With no separator, index is -1 and substring(0,-1) throws before either field is set;
	  * the exception goes on to the caller.
	  */
	 public void setBookPath(String path){
		 try{
			 	 int index = path.lastIndexOf(File.separator);
				 String name = path.substring(index + 1);
				 String directory = path.substring(0, index);
				 this.bookName = name;
				 this.baseDirectory = directory;	   
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 	
	
	/**
	 * Media overlay control: availability, play, pause, resume, stop and stepping by parallel or
	 * by index all go to ReaderView. The index and count refer to the parallels ReaderView holds.
	 */
	@Override
	public boolean isMediaOverlayAvailable() {
		return super.isMediaOverlayAvailable();
	} 
	
  	@Override
  	public void playFirstParallel(){
  		super.playFirstParallel();
  	}
  	@Override
  	public void pausePlayingParallel(){
  		super.pausePlayingParallel();
  	}  	  	
  	@Override
  	public void stopPlayingParallel(){
  		super.stopPlayingParallel();
  	}
  	@Override
  	public void playParallel(Parallel parallel){
  		super.playParallel(parallel);
  	}
  	@Override
  	public void playParallelByIndex(int index){
  		super.playParallelByIndex(index);
  	}    	
  	@Override
  	public Parallel getParallelByIndex(int index){
  		return super.getParallelByIndex(index);
  	}  
  	@Override
  	public int parallelCount() {
  		return super.parallelCount();
  	}  
  	@Override
  	public void playNextParallel(){
  		super.playNextParallel();
  	}  	  
  	@Override
  	public void playPrevParallel(){
  		super.playPrevParallel();
  	}
  	@Override
  	public void resumePlayingParallel(){
  		super.resumePlayingParallel();
  	}
  	@Override
  	public boolean isPlayingPaused(){
  		return super.isPlayingPaused();
  	}
  	@Override
  	public boolean isPlayingStarted(){
  		return super.isPlayingStarted();
  	}  	  
        
	/**
	 * Goes to a page through loadPageIndex, so the index uses ReaderView's page numbering.
	 */
	public void gotoPage(int pageIndex){
		super.loadPageIndex(pageIndex);
	}
	/**
	 * Next and previous map to moveNextPage and movePreviousPage.
	 */
	public void gotoNextPage() {
		super.moveNextPage();
	
	}

	public void gotoPrevPage() {
		super.movePreviousPage();
	}
	/**
	 * Returns the spine size, so each spine item counts as one page.
	 */
	public int getPageCount() {
		return super.getSpineSize();
	}
	
	/**
	 * Reports currentRealPageIndex, the same index space that getPageCount counts in.
	 */
	public int getPageIndex(){
		return super.currentRealPageIndex();
	}	
	@Override
	public void setSequenceBasedForMediaOverlay(boolean isSequenceBased){
		super.setSequenceBasedForMediaOverlay(isSequenceBased);
	}	
	@Override
	public void changeElementColor(String selector,String cssProperty,int color) {
		super.changeElementColor(selector,cssProperty,color);
	}

	@Override
	public void restoreElementColor() {
		super.restoreElementColor();
	}	

/**
 * The cache, state, selection, highlight, search and media overlay listeners are registered with
 * ReaderView as they are.
 */
@Override
public void setCacheListener(CacheListener cacheListener) {
	super.setCacheListener(cacheListener);
}

@Override
public void setStateListener(StateListener stateListener) {
	super.setStateListener(stateListener);
}
@Override
public void setSelectionListener(SelectionListener selectionListener) {
	super.setSelectionListener(selectionListener);
}

@Override
public void setHighlightListener(HighlightListener highlightListener) {
	super.setHighlightListener(highlightListener);
}
@Override
public void setSearchListener(SearchListener searchListener) {
	super.setSearchListener(searchListener);
}
@Override
public void setMediaOverlayListener(MediaOverlayListener mediaOverlayListener) {
	super.setMediaOverlayListener(mediaOverlayListener);
}

/**
 * The reading provider and the cache provider are separate settings, each passed on unchanged.
 */
@Override
public void setContentProvider(ContentProvider contentProvider){
	super.setContentProvider(contentProvider);
}

@Override
public void setContentProviderForCache(ContentProvider contentProviderForCache){
	super.setContentProviderForCache(contentProviderForCache);
}

/**
 * Rendering time, curl quality, navigation area ratio, license key, page transition, custom script
 * and custom style are all set on ReaderView with the values given.
 */
@Override
public void setTimeForRendering(int timeForRendering){
	super.setTimeForRendering(timeForRendering);
}

@Override
public void setCurlQuality(double curlQuality){
	super.setCurlQuality(curlQuality);
}

@Override
public void setNavigationAreaWidthRatio(float ratio){
	super.setNavigationAreaWidthRatio(ratio);
}
@Override
public void setLicenseKey(String key){
	super.setLicenseKey(key);
}
@Override
public void setPageTransition(PageTransition pageTransition){
	super.setPageTransition(pageTransition);
}
@Override
public void setCustomScript(String script){
	super.setCustomScript(script);
}
@Override
public void setCustomStyle(String style){
	super.setCustomStyle(style);
}

@Override
public void changeBackgroundColor(int color) {
	super.changeBackgroundColor(color);
}

@Override
public void changeWindowColor(int color) {
	super.changeWindowColor(color);
}
/**
 * Search calls go to ReaderView; searchKeyMore continues a search through searchMore.
 */
@Override
public void searchKey(String key) {
	super.searchKey(key);	
};

public void searchKeyMore(){
	super.searchMore();
}
@Override
public void stopSearch(){
	super.stopSearch();
}
@Override
public void pauseSearch(){
	super.pauseSearch();
}
/**
 * Highlight edits delegate as well. changeHighlightColor calls changeHighlight with the color, the
 * same call the color overload of changeHighlight makes.
 */
@Override
public void makeSelectionHighlight(int color) {
	super.makeSelectionHighlight(color);
}
@Override
public void deleteHighlight(Highlight highlight) {
	super.deleteHighlight(highlight);
}
@Override
public void deleteCurrentHighlight() {
	super.deleteCurrentHighlight();
}
@Override
public void changeHighlightColor(Highlight highlight, int color) {
	super.changeHighlight(highlight, color);
}
@Override
public void changeHighlightNote(Highlight highlight, String note) {
	super.changeHighlightNote(highlight,note);
}
@Override
public void changeHighlight(Highlight highlight, int color) {
	super.changeHighlight(highlight,color);
}
@Override
public void changeHighlight(Highlight highlight, String note) {
	super.changeHighlight(highlight,note);
}
@Override
public void useSoftwareLayer() {
	super.useSoftwareLayer();
}

@Override
public void setUserInteractionEnabled(boolean userInteractionEnabled) {
	super.setUserInteractionEnabled(userInteractionEnabled);
}

@Override
public void useCachedBitmapForCurling(boolean useCachedBitmapForCurling) {
	super.useCachedBitmapForCurling(useCachedBitmapForCurling);
}

/**
 * Returns ReaderView's Book, not a copy made here.
 */
@Override
public Book getBook() {
	return super.getBook();
}
@Override
public void setSwipeSpeedForPageTransition(double sws) {
	super.setSwipeSpeedForPageTransition(sws);
}

@Override
public void setDelayTimeForCapture(int delayTimeForCapture) {
	super.setDelayTimeForCapture(delayTimeForCapture);
}

@Override
public void setDelayTimeForSearch(int delayTimeForSearch) {
	super.setDelayTimeForSearch(delayTimeForSearch);
}

/**
 * Position backup, nav points and single or double paging queries all return ReaderView's own
 * answers.
 */
@Override
public void backupPosition(){
	super.backupPosition();
}

@Override
public NavPoints getNavPoints(){
	return super.getNavPoints();
}

@Override
public boolean isDoublePagedForLandscape(){
	return super.isDoublePagedForLandscape();
}

@Override
public boolean isDoublePaged(){
	return super.isDoublePaged();
}

@Override
public boolean isSinglePaged(){
	return super.isSinglePaged();
}
@Override
public void setDirectRead(boolean isDirectRead){
	super.setDirectRead(isDirectRead);	
}

@Override
public boolean isLicensed(){
	return super.isLicensed();
}

@Override
public int getVersion(){
	return super.getVersion();
}

@Override
public void setMaxWidthForCache(int maxWidthForCache){
	super.setMaxWidthForCache(maxWidthForCache);
}

/**
 * isFirstPage and isLastPage report ReaderView's view of the current page.
 */
@Override
public boolean isFirstPage(){
	return super.isFirstPage();
}
@Override
public boolean isLastPage(){
	return super.isLastPage();
}
@Override
public void setAutoScroll(boolean autoScrollEnabled){
	super.setAutoScroll(autoScrollEnabled);
}

/**
 * Curling left or right triggers ReaderView's page curl in that direction.
 */
@Override
public void curlToLeft() {
	super.curlToLeft();
}

@Override
public void curlToRight() {
	super.curlToRight();
}
@Override
public int getWebViewVersion(){
	return super.getWebViewVersion();
}
@Override
public void setAdobeStyleEnabled(boolean  styleEnabled){
	super.setAdobeStyleEnabled(styleEnabled);
}

/**
 * Jumping by search result, highlight or nav point is resolved by ReaderView; the duration is
 * passed on unchanged.
 */
@Override
public void gotoPageBySearchResult(SearchResult searchResult,int duration){
	super.gotoPageBySearchResult(searchResult,duration);
}

@Override
public void gotoPageByHighlight(Highlight hl){
	super.gotoPageByHighlight(hl);
}
@Override
public void gotoPageByNavPoint(NavPoint np){
	super.gotoPageByNavPoint(np);
}

/**
 * Scripts run through ReaderView; the two-argument form also passes refreshNow.
 */
@Override
public void executeJavascript(String jsString){
	super.executeJavascript(jsString);
}

@Override
public void executeJavascript(String jsString,boolean refreshNow){
	super.executeJavascript(jsString,refreshNow);
}

@Override
public boolean isPortrait(){
	return super.isPortrait();
}
@Override
public void setImmersiveMode(boolean immersiveMode){
	super.setImmersiveMode(immersiveMode);
}

@Override
public int getOSVersion(){
	return super.getOSVersion();
}

/**
 * The chapter count, chapter URLs and cover URL come from ReaderView as they are.
 */
@Override
public int getNumberOfChaptersInBook(){
		return super.getNumberOfChaptersInBook();
}

@Override
public String getChapterURL(int index){
		return super.getChapterURL(index);
}

@Override
public String getCoverURL(){
		return super.getCoverURL();
}
}
