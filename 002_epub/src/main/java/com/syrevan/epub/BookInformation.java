/*
 * Opens a book and exposes its metadata. A loader picks a fresh port and starts a local HttpServer
 * over the book's directory, reading through either a ContentListener or a ContentProvider. It
 * then runs BookInfoLoadTask and spins on the calling thread until the shared Book reports parsed,
 * and copies the title, creator, layout flags, orientation, spread and cover item into public
 * fields. The constructors that take a file name load at once; the no-argument and Context
 * constructors wait for setters and makeInformation instead. Each load ends by stopping the server
 * or by starting a cover download.
 */
package com.syrevan.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BookInformation{

    public void log(String message) {
              android.util.Log.w("EPub", message);	
	}

	
	/**
	 * Hands back the Book's nav map itself; unlike the metadata, it is not copied into a field of
	 * this class.
	 */
	public NavPoints getNavPoints(){
	        return book.navMap;
	}
	/**
	 * Only makeInformation reads this, together with fileName, so setBookPath or setBaseDirectory
	 * must run before it.
	 */
	private String baseDirectory = "";
	/**
	 * The loaders build a Book only when this is null, so a Book made by a constructor is reused
	 * and keeps whatever Context it was given.
	 */
	private Book book;
	
	/**
	 * Replaced on every startServer call; stopServer acts on the latest one.
	 */
	private HttpServer server;
	private ContentListener contentListener;
	private ContentProvider contentProvider;	
	/**
	 * The metadata fields stay empty strings until a load finishes, because they are copied from
	 * book only after the wait loop ends.
	 */
	public String title = new String();
	public String creator = new String();
	public String publisher = new String();
	public String subject = new String();
	public String source = new String();
	public String right = new String();
	public String identifier = new String();
	public String language = new String();
	public String date = new String();
	public String type = new String();
	public String description = new String();
	public String fileName = new String();
	/**
	 * No code in this class writes these, so they keep their defaults unless a caller sets them.
	 */
	public int fileSize = -1;
	public boolean isDownloaded = false;
	public double position = -1;
	public boolean isFixedLayout = false;
	public int customOrder = 0;
        public String url = new String();
        public String coverUrl = new String();
	public int downSize = -1;
	public boolean isRead = false;
	public boolean isRTL = false;
	public boolean isVerticalWriting = false;
	public boolean isGlobalPagination = false;
	public String lastRead = new String();
	public Item coverItem = null;
	/**
	 * Set from the parseNavMap argument on every load, which overrides setParseNavMapEnabled.
	 */
	boolean parseNavMapEnabled = false;
	public int bookCode;
	public int code;
    	/**
    	 * A new random port on each load. startServer listens on it, and loadEpub and
    	 * loadEpubWithNavMap pass the same value to the Book, so it must not change between them.
    	 */
    	int serverPort;
	
	/**
	 * Neither these nor resStr0 to resStr9 are read or written by this class.
	 */
	public int res0 = -1;
	public int res1 = -1;
	public int res2 = -1;
	public int res3 = -1;
	public int res4 = -1;
	public int res5 = -1;
	public int res6 = -1;
	public int res7 = -1;
	public int res8 = -1;
	public int res9 = -1;
	public String resStr0;
	public String resStr1;
	public String resStr2;
	public String resStr3;
	public String resStr4;
	public String resStr5;
	public String resStr6;
	public String resStr7;
	public String resStr8;
	public String resStr9;
	public String etc = "";
	public int orientation = 0;
	public int spread = 0;
	/**
	 * makeInformation reads it. loadBookFromProvider also stores its argument here, but loadBook
	 * does not.
	 */
	private String coverPath;

	public String downloadId = "";
	public String free = "";
	public String userId = "";
	public String division = "";
	public String expiredate = "";
	public String categoryCode = "";
	public String categoryName = "";
	public String userCategoryCode = "";
	public String userCategoryName = "";
	public boolean isRated = false;
	public double readPosition;
	public int purchaseDate = 0;
	 /**
	  * Passed to both HttpServer constructors. Only loadBook creates a new one before starting the
	  * server.
	  */
	 private Handler handler;
         Context context = null;

       
        /**
         * Loads nothing; call the setters and then makeInformation.
         */
        public BookInformation(){
                book = new Book();
        }


        /**
         * The Context is kept so that a later load, if book has been cleared, rebuilds it with the
         * Context.
         */
        public BookInformation(Context context){
                this.context = context;
                book = new Book(context);
        }

        
	/**
	 * Busy-waits on the calling thread until the load task sets book.parsed, so it must not run on
	 * the UI thread if the task needs that thread to finish. If the load fails, the error is thrown
	 * to the caller.
	 */
	private synchronized void loadBook(String fName, String baseDir,ContentListener contentListener,boolean parseNavMap,String coverPath) {
                 
            
    		this.handler = new BookInformationHandler( this );
    		this.parseNavMapEnabled = parseNavMap;
			// Chosen before startServer because the server is built with this port.
			serverPort = Setting.getRandomPort();
			this.fileName = fName;
			// Field initializers never create book, so a loader called from an argument
			// constructor always takes this branch. The Context overloads assign context first, so
			// they get new Book(context).
			if(book == null){
				if(context != null){
					book = new Book(context);
				}else{
					book = new Book();
				}
			}
			book.fileName = fName;
			book.baseDirectory = baseDir;
			// Here the field set by setContentProvider is checked, not an argument. The test is an
			// exact class match, so a subclass of SkyProvider does not receive the book.
			if(contentProvider != null && contentProvider.getClass() == SkyProvider.class){
				((SkyProvider)contentProvider).setBook(book);
			}

			this.startServer(baseDir, contentListener);

			BookInfoLoadTask task = new BookInfoLoadTask(this);
			try{
				// Any failure to start the task is swallowed; the wait loop below is then the only
				// signal, and it spins as long as book.parsed stays false and the task keeps no error.
				task.execute((Void)null,(Void)null,(Void)null);
			}catch(Exception e){}

			// wait until the load task has parsed the book; a book it can't read ends the wait, its error thrown
			while(!book.parsed){
				if(task.error != null){ this.stopServer(); throw new RuntimeException(task.error); }
				try{
					Thread.sleep(10);
				}catch(Exception e){}
			}
			// Only these fields, plus spread, are refreshed from book; the other public fields are
			// left untouched.
			title = book.title;
			creator = book.creator;
			publisher = book.publisher;
			subject = book.subject;
			source = book.source;
			right = book.right;
			identifier = book.identifier;
			language = book.language;
			date = book.date;
			type = book.type;
			description = book.description;	
			isFixedLayout = book.isFixedLayout;
			isRTL = book.isRTL;
			isVerticalWriting = book.isVerticalWriting;
			coverItem = book.coverItem;
			orientation = book.orientation;

			if(book.isPubCoder){
				spread = 0;
			}else{
				spread = book.spread;
			}
 
			// the server is stopped by the cover task when a cover is fetched
			if (coverItem != null && coverPath != null && coverPath.length() != 0){
				// The cover href is relative to the OPF directory; for example, opfDir "OEBPS" and
				// href "images/cover.jpg" give "OEBPS/images/cover.jpg".
				downloadCover(book.opfDir + "/" + coverItem.href,coverPath);
			}
			else{
				this.stopServer();
			}

    }


	/**
	 * Same sequence as loadBook, except that the server reads through the given provider,
	 * coverPath is stored, and each stage is logged when Setting.isDebug() is on.
	 */
	private synchronized void loadBookFromProvider(String fName, String baseDir,ContentProvider contentProvider,boolean parseNavMap,String coverPath) { 
		debugLog("mainProcess for ContentProvider");
		this.parseNavMapEnabled = parseNavMap;
		serverPort = Setting.getRandomPort();
		this.fileName = fName;
		if(book == null){

			if(context != null){
				book = new Book(context);
			}else{
				book = new Book();
			}
		}

		book.fileName = fName;
		book.baseDirectory = baseDir;
		this.coverPath = coverPath;
		// contentProvider must be non-null, since getClass() is called on it directly.
		if(contentProvider.getClass() == SkyProvider.class){
			((SkyProvider)contentProvider).setBook(book);
		}

		debugLog("startServer");
		this.startServer(baseDir, contentProvider);
		debugLog("LoadTask.execute()");

		BookInfoLoadTask task = new BookInfoLoadTask(this);
		try{
			task.execute((Void)null,(Void)null,(Void)null);
		}catch(Exception e){}
		debugLog("LoadTask finished");
		debugLog("while started");
		// wait until the load task has parsed the book; a book it can't read ends the wait, its error thrown
		while(!book.parsed){
			if(task.error != null){ this.stopServer(); throw new RuntimeException(task.error); }
			try{
				Thread.sleep(10);
			}catch(Exception e){}																																																																				
		}
		debugLog("while ended");
				
		title = book.title;
		creator = book.creator;
		publisher = book.publisher;
		subject = book.subject;
		source = book.source;
		right = book.right;
		identifier = book.identifier;
		language = book.language;
		date = book.date;
		type = book.type;
		description = book.description;	
		isFixedLayout = book.isFixedLayout;
		isRTL = book.isRTL;
		isVerticalWriting = book.isVerticalWriting;
		coverItem = book.coverItem;
		orientation = book.orientation;

		if(book.isPubCoder){
			spread = 0;
		}else{
			spread = book.spread;
		}
debugLog("downloadCover");
		if (coverItem != null && coverPath != null && coverPath.length() != 0){
			downloadCover(book.opfDir + "/" + coverItem.href,coverPath);
		}
		else{
			this.stopServer();
		}

    }

    public Book getBook(){
    	return book;
    }
    public void setContentListener(ContentListener contentListener){
    	this.contentListener = contentListener;
    }
    public void setContentProvider(ContentProvider contentProvider){
    	this.contentProvider = contentProvider;
    }    
    public void setFileName(String fileName){
    	this.fileName = fileName;
    }
    
    /**
     * Splits at the last separator, so "/data/books/a.epub" gives fileName "a.epub" and
     * baseDirectory "/data/books". If the path does not exist, both fields keep their old values
     * and the failure is only printed, never thrown.
     */
    public void setBookPath(String path){
	    try{
		if(new File(path).exists()){
			int index = path.lastIndexOf(File.separator);
			String name = path.substring(index+1);
			String directory = path.substring(0,index);
			this.fileName = name;
			this.baseDirectory = directory;
		}else{
			throw new Exception(path + " does not exist");
		}
	    }catch(Exception e){	
		debugLog(path+" does not exist !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");    
		e.printStackTrace();
	    }    
    }

    public void setBaseDirectory(String baseDirectory){
    	this.baseDirectory = baseDirectory;
    }

    public void setParseNavMapEnabled(boolean parseNavMapEnabled){
    	this.parseNavMapEnabled = parseNavMapEnabled;
	 }
    
    public void setCoverPath(String coverPath){
    	this.coverPath = coverPath;
	 }    
    
    /**
     * The listener wins if both are set. With neither set, nothing loads and every field keeps its
     * default.
     */
    public void makeInformation(){
     	if(contentListener != null){
     		loadBook(fileName, baseDirectory,this.contentListener,this.parseNavMapEnabled,coverPath);
     	}else if(contentProvider != null){
     		loadBookFromProvider(fileName, baseDirectory, contentProvider,parseNavMapEnabled,coverPath);
     	}	
    }
	
	/**
	 * Every constructor with file arguments blocks until parsing ends. A null coverPath means no
	 * cover download, and parseNavMap defaults to false.
	 */
	public BookInformation(String fName, String baseDir,ContentListener contentListener) {
		loadBook(fName, baseDir,contentListener,false,null);		
	}
	public BookInformation(String fName, String baseDir,ContentListener contentListener,String coverPath) {
		loadBook(fName, baseDir,contentListener,false,coverPath);		
	}	
	public BookInformation(String fName, String baseDir,ContentListener contentListener,boolean parseNavMap) {
		loadBook(fName, baseDir,contentListener,parseNavMap,null);
	}
	public BookInformation(String fName, String baseDir,ContentListener contentListener,boolean parseNavMap,String coverPath) {
		loadBook(fName, baseDir,contentListener,parseNavMap,coverPath);
	}		
	public BookInformation(String fName, String baseDir,ContentProvider contentProvider) {
		loadBookFromProvider(fName, baseDir, contentProvider,false,null);		
	}	
	public BookInformation(String fName, String baseDir,ContentProvider contentProvider,String coverPath) {
		loadBookFromProvider(fName, baseDir, contentProvider,false,coverPath);		
	}	
	public BookInformation(String fName, String baseDir,ContentProvider contentProvider,boolean parseNavMap) {
		loadBookFromProvider(fName, baseDir, contentProvider,parseNavMap,null);		
	}	
	public BookInformation(String fName, String baseDir,ContentProvider contentProvider,boolean parseNavMap,String coverPath) {
		loadBookFromProvider(fName, baseDir, contentProvider,parseNavMap,coverPath);		
	}	

	/**
	 * context is assigned before the load so that the loader builds Book(context).
	 */
	public BookInformation(Context context,String fName, String baseDir,ContentListener contentListener) {
		this.context = context;
		loadBook(fName, baseDir,contentListener,false,null);		
	}
	
	public BookInformation(Context context,String fName, String baseDir,ContentListener contentListener,String coverPath) {
		this.context = context;
		loadBook(fName, baseDir,contentListener,false,coverPath);		
	}		
	
	public BookInformation(Context context,String fName, String baseDir,ContentListener contentListener,boolean parseNavMap) {
		this.context = context;
		loadBook(fName, baseDir,contentListener,parseNavMap,null);
	}	

	public BookInformation(Context context,String fName, String baseDir,ContentListener contentListener,boolean parseNavMap,String coverPath) {
		this.context = context;
		loadBook(fName, baseDir,contentListener,parseNavMap,coverPath);
	}		
	
	public BookInformation(Context context,String fName, String baseDir,ContentProvider contentProvider) {
		this.context = context;
		loadBookFromProvider(fName, baseDir, contentProvider,false,null);		
	}	

	public BookInformation(Context context,String fName, String baseDir,ContentProvider contentProvider,String coverPath) {
		this.context = context;
		loadBookFromProvider(fName, baseDir, contentProvider,false,coverPath);		
	}		
	
	public BookInformation(Context context,String fName, String baseDir,ContentProvider contentProvider,boolean parseNavMap) {
		this.context = context;
		loadBookFromProvider(fName, baseDir, contentProvider,parseNavMap,null);		
	}
	
	public BookInformation(Context context,String fName, String baseDir,ContentProvider contentProvider,boolean parseNavMap,String coverPath) {
		this.context = context;
		loadBookFromProvider(fName, baseDir, contentProvider,parseNavMap,coverPath);		
	}	


		 
/**
 * Returns at once; the loader does not stop the server on this path.
 */
public void downloadCover(String href,String coverPath){
	 new CoverDownloadTask(this).execute(new String[]{href,coverPath});
	 
	
}
	/**
	 * Reads the whole response into a byte array, then decodes it through BitmapStream. Any
	 * exception during connect, read or decode is printed and gives null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setConnectTimeout(10);
			connection.connect();
			new BufferedInputStream(connection.getInputStream());
			byte[] array = IOUtils.toByteArray(connection.getInputStream());
			connection.disconnect();
			ByteArrayInputStream bs = new ByteArrayInputStream(array);
			Bitmap myBitmap = null;
			myBitmap= BitmapFactory.decodeStream(new BitmapStream(bs));
			
			
			return myBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Parses only the core XML through the Book on serverPort. A failure is logged under the tag
	 * "EPub" and rethrown unchanged.
	 */
	final void loadEpub() throws EPubException, IOException, ParserConfigurationException, SAXException{
		try{	
			debugLog("loadEpub()");
			this.book.parseCoreXML(serverPort);
	
		}catch(Exception e){
			this.log("error in loadEpub "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Full parse through book.parseXML, with the same log-and-rethrow handling.
	 */
	final void loadEpubWithNavMap() throws EPubException, IOException, ParserConfigurationException, SAXException {
		try{	
			debugLog("loadEpubWithNavMap()");
			this.book.parseXML(serverPort);
		}catch(Exception e){
			this.log("error in loadEpub "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}	
	/**
	 * Removes one trailing slash, so "/data/books/" becomes "/data/books". Any failure, including
	 * a null baseDir, is rethrown as a RuntimeException before the load task is started.
	 */
	public void startServer(String baseDir,ContentListener contentListener){
		try{
			if(baseDir.endsWith("/")){
       				baseDir = baseDir.substring(0,baseDir.length()-1);
      			}
			this.server = new HttpServer( serverPort ,this.handler, baseDir,contentListener, null);
				server.start();
			}catch(Exception e ) {
			this.log("error in startServer "+e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public void startServer(String baseDir,ContentProvider contentProvider){
		try{
	
			if(baseDir.endsWith("/")){
         				baseDir = baseDir.substring(0,baseDir.length()-1);
         			}
			this.server = new HttpServer( serverPort ,this.handler, baseDir,contentProvider, null);
			server.start();
			}catch(Exception e ) {
			this.log("error in startServer "+e.getMessage());
			throw new RuntimeException(e);
		}
	}
	/**
	 * Requires an earlier startServer, because server is dereferenced without a check.
	 */
	public void stopServer() {
		this.server.stop();
	}
	
    /**
     * Routes through log, so messages use the same "EPub" warning tag.
     */
    private void debugLog(String message){
    	if(Setting.isDebug()){
		log(message);
    	}	
    }	

}
