/*
 * Runs the app's book and cover downloading as a bound Android service that clients reach through
 * LocalBinder. A book download starts in processDownloadBook and is enqueued with the system
 * DownloadManager. A DownloadTask polls it every 500 ms and turns byte counts into PROGRESS
 * broadcasts. The completion receiver registered in onCreate then moves the file into app storage,
 * parses it and marks it downloaded. Cover images are fetched by DownloadCoverTask and CoverTask,
 * one per 500 ms tick, from the list built by checkCovers; ManagerTask pauses that work whenever
 * the downloadings list is non-empty or downloading is suspended, and resumes it afterwards. State
 * changes go both to the database through app.sd and to the in-memory app.bis list through
 * updateBookInformation, and the UI learns of them through broadcasts limited to this package.
 */
package com.sy.book3;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.syrevan.epub.Book;
import com.syrevan.epub.BookInformation;
import com.syrevan.epub.KeyListener;
import com.syrevan.epub.SkyProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalService extends Service{
	private final String TAG = "LocalService";
	private BroadcastReceiver completeReceiver;
    /**
     * Hands clients that bind in the same process the service instance itself, so they call its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
    	public LocalService getService() {
            return LocalService.this;
        }
    }
    SyApplication app;
    /**
     * Book codes whose downloads are in progress. processDownloadBook adds a code, and completion
     * or cancellation removes it. ManagerTask treats any entry as a reason to keep cover downloads
     * paused.
     */
    public ArrayList<Integer> downloadings = new ArrayList<Integer>();
    
    /**
     * Fetches a URL with a GET through the Apache client and returns the body with "\n" after
     * every line, so "a\r\nb" comes back as "a\nb\n". Returns null if reading the stream throws.
     */
    public static String getStringFromServer1(String Url)
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(Url);
		HttpResponse response = null;
		try {
			response = httpclient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpEntity entity = response.getEntity();
		InputStream is = null;
		try {
			is = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = null;
		try
		{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null)
		    {
		        sb.append(line + "\n");
		    }
		    is.close();
		    result = sb.toString();
		} catch (Exception e)
		{
		}
		return result;
	}
    
    
    /**
     * Shorthand for a GET with no request body; see the two-argument form.
     */
    public static String getStringFromServer(String url) {
  	  return getStringFromServer(url, null);
  	}

    // form (x-www-form-urlencoded) goes in a POST body, so a password in it stays out of the URL
    public static String getStringFromServer(String url, String form) {
  	  // Returns "" rather than null when the URL is malformed or any I/O fails, so callers cannot
  	  // tell an empty reply from an error.
  	  String body = "";
  	  //URL클래스는 웹서버의 문서를 읽어올 수 있다.
  	  try {
  	    URL xmlUrl = new URL(url);
  	    URLConnection connection = xmlUrl.openConnection();
  	    if (form != null) {
  	      // Enabling output makes the HTTP connection send a POST, and the form is written as
  	      // UTF-8 before the response is requested.
  	      connection.setDoOutput(true);
  	      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
  	      OutputStream os = connection.getOutputStream();
  	      os.write(form.getBytes("UTF-8"));
  	      os.close();
  	    }
  	   
  	    //얻어온 문서를 읽기위한 InputStream 객체를 얻어온다.
  	    InputStream is = connection.getInputStream();
  	    // Decodes the reply with the platform default charset, unlike the UTF-8 request body,
  	    // reading 1024 chars at a time until read stops returning a positive count.
  	    InputStreamReader isr = new InputStreamReader(is);
  	   
  	    int numRead;
  	    char[] charArray = new char[1024];
  	    StringBuffer sb = new StringBuffer();
  	    while( (numRead = isr.read(charArray)) > 0 ){
  	      sb.append(charArray, 0, numRead);
  	    }
  	    isr.close();
  	    body = sb.toString();
  	   
  	    System.out.println("*** BEGIN ***");
  	    System.out.println("*** END ***");

  	  } catch (MalformedURLException e) {
  	    e.printStackTrace();
  	  } catch (IOException e) {
  	    e.printStackTrace();
  	  }
  	  return body;
  	}
    
    /**
     * Removes only the first occurrence of the code. remove(i) takes an int here, so it removes by
     * index, not by Integer value. A code that is absent leaves the list unchanged.
     */
    public void removeFromDownloadings(int bookCode) {
    	try {
    		for (int i= 0; i < downloadings.size(); i++) {
    			int downloadingBookCode = downloadings.get(i);
    			if (downloadingBookCode == bookCode) {
    				downloadings.remove(i);
    				return;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    boolean allow = true;
    /**
     * True while downloadings holds at least one code. ManagerTask and CoverTask use it to hold
     * back cover work.
     */
    public boolean isDownloading() {
    	try {
    		if (downloadings.size() != 0) {
    			return true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    
    public void debug(String message) {
    	Log.d(TAG, message);
    }
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // app must be set before the receiver and timers start, since both dereference app.sd and
        // app.bis.
        app = (SyApplication)getApplication();
        
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Registered without a Handler, so it runs on the main thread. It looks up the
            	// finished download by id, using 0 if the extra is missing, and acts only on
            	// STATUS_SUCCESSFUL. A failed entry is cancelled by the polling DownloadTask
            	// instead.
            	try {
            		DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                	long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
         		   DownloadManager.Query query = new DownloadManager.Query();
         		   query.setFilterById(downloadId);
         		   Cursor c = dm.query(query); 
         		   if(c==null) {
         			   return;
         		   }
         			if (c.moveToFirst()) { 
         				
         			  int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)); 
         			  if(DownloadManager.STATUS_SUCCESSFUL == status) { 
         				 String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
         				 String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).substring(7);
         				 String intitle = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
         				 int bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
         				 int bytesTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
         				 // startDownloadBook set the request title to the book's file name, so the
         				 // title maps the finished download back to its book code.
         				 int bookCode = app.sd.getBookCodeByFileName(intitle);
         				// Progress is reported as 0.9, with zero byte counts, while the file is
         				// moved and parsed, before the record is marked complete.
         				float progress = 0.9f;
         				Log.w("SYBOOK", "다운로드가 완료되었습니다. " + downloadId);
         				BookInformation bi = new BookInformation();
                     	bi.bookCode = bookCode;
                     	// This first write puts the full size in both fields while isDownloaded
                     	// stays false, so the book reads as fully fetched but not yet installed.
                     	bi.fileSize = bytesTotal;
                     	bi.downSize = bytesTotal;
                     	bi.isDownloaded = false;
                     	bi.userCategoryCode = SySetting.UserBaseCategoryCode;
                     	app.sd.updateBookInformation(bi);
                    	updateBookInformation(bi);
                    	
         				String currentPath = localUri;
         				String movePath = SySetting.getStorageDirectory() + "/books/" + app.sd.getDirNameByBookCode(bookCode);
         				new File(movePath).mkdir();
         				String baseDirectory = movePath;
         				String fileName = app.sd.getFileNameByBookCode(bookCode);
         				localUri = movePath + "/" +  app.sd.getFileNameByBookCode(bookCode);
         				SyUtility.moveFile(currentPath, localUri);
         				String coverPath = app.sd.getCoverPathByBookCode(bookCode);
         				// baseDirectory is reset to the books root, and that root is passed to
         				// getBookInformation along with the file name.
         				baseDirectory = SySetting.getStorageDirectory() + "/books";
         				sendProgress(bookCode, 0, 0, progress);
         				
         				// When no cover file exists yet, the EPUB is parsed through
         				// getBookInformation, which also receives the cover path; otherwise the
         				// stored record is reused. If getBookInformation returns null, the next
         				// assignment throws and the catch below skips the rest.
         				if (!new File(coverPath).exists()) {
         					bi = getBookInformation(fileName, baseDirectory, coverPath);
             			} else {
             				bi = app.sd.getBookByCode(bookCode);
             			}   
         				
		               	Log.w("SYBOOK", "설치가가 완료되었습니다. " + downloadId);
         				bi.bookCode = bookCode;
                     	// fileSize and downSize of -1, with isDownloaded true and etc "completed",
                     	// mark the book as installed. The same record goes to the database and to
                     	// app.bis.
                     	bi.fileSize = -1;
                     	bi.downSize = -1;
                     	bi.isDownloaded = true;
                     	bi.etc = "completed";
                     	bi.userCategoryCode = SySetting.UserBaseCategoryCode;
                     	final int bc = bi.bookCode;
                     	app.sd.updateBookInformation(bi);
                    	updateBookInformation(bi);
                    	Log.w("SYBOOK", "bi.etc " + bi.etc);
                    	
                     	Log.w("SYBOOK", "정보가 갱신되었습니다. " + downloadId);
                     	
                     	final BookInformation downloaded = bi;
                     	// After 500 ms this schedules the reload broadcast, which
                     	// refreshBookInformationAfterDownload delays by another 100 ms, and drops
                     	// the code from downloadings so ManagerTask can resume covers. The polling
                     	// DownloadTask stops once isBookDownloaded sees the new flag.
                     	new Handler().postDelayed(new Runnable() {
            			 	@Override
            				public void run() {
            			 		refreshBookInformationAfterDownload(downloaded.bookCode);
            			 		removeFromDownloadings(bc);
            			 	}
                     	}, 500);
                     	
               			
                     	showToast("'" + bi.title + "'의 다운로드가 완료되었습니다.");
         			  }
         			} 
         			c.close();
                    	
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        };
        // The receiver stays registered until onDestroy. The manager timer then starts ticking
        // every 500 ms.
        registerReceiver(completeReceiver, completeFilter);
        checkDownloads();
        startDownloadManager();
    }
    
    
    public void checkDownloads() {
    	 app.sd.refreshDownloads();
    }
    /**
     * Deletes the copy in the public Downloads folder named after the book's file. Returns false
     * if that file is absent or anything throws.
     */
    public boolean deleteFileFromDownloads(int bookCode) {
    	try {
        	File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        	String filename = app.sd.getFileNameByBookCode(bookCode);
        	File filePath = new File(file, filename);
        	if (filePath.exists()) {
        		return filePath.delete();
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Removes the entry from the system DownloadManager by id; errors are only logged.
     */
    public void deleteFileByDownloadId(long downloadId) {
    	try {
        	DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE); 
        	dm.remove(downloadId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the completion receiver, stops ManagerTask's timer and cancels any running
        // cover timer.
        unregisterReceiver(completeReceiver);
        manager.cancel();
        pauseDownloadCovers();
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Matches a URL against every cached book by case-insensitive equality, or by either string
     * containing the other (case-sensitive), so a stored "books/a.epub" and a passed "a.epub"
     * count as the same book. An exception, such as from a null url on an entry, yields false.
     */
    public boolean isBookExist(String url) {
    	try {
			for (int i=0; i<app.bis.size(); i++) {
				BookInformation bi = app.bis.get(i);
				if (bi.url.equalsIgnoreCase(url)) {
					return true;
				} else if (bi.url.contains(url)) {
					return true;
				} else if (url.contains(bi.url)){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }
    
    /**
     * Uses the same matching rule as isBookExist and returns the first matching book's code.
     * Returns -1 when none matches or an entry throws.
     */
    public int getBookCodeByURL(String url) {
    	try {
			for (int i=0; i<app.bis.size(); i++) {
				BookInformation bi = app.bis.get(i);
				if (bi.url.equalsIgnoreCase(url)) {
					return bi.bookCode;
				} else if (bi.url.contains(url)) {
					return bi.bookCode;
				} else if (url.contains(bi.url)){
					return bi.bookCode;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
    }
    
    /**
     * Reads the flag from the in-memory app.bis, not the database, so it reflects
     * updateBookInformation calls. Unknown codes give false.
     */
    public boolean isBookDownloaded(int bookCode) {
    	try {
			for (int i=0; i<app.bis.size(); i++) {
				BookInformation bi = app.bis.get(i);
				if (bi.bookCode == bookCode) {
					return bi.isDownloaded;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
    }
    
    public void reloadBookInformations() {
    	try {
    		sendReload();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void refreshBookInformation(int bookCode) {
    	// Defers the RELOADBOOK broadcast by 100 ms. Binding the Handler to the main looper lets
    	// it be created on a thread that has no looper of its own.
    	try {
    		final int bookCodeFinal = bookCode;
    		new Handler(getMainLooper()).postDelayed(new Runnable() {	// also called from the download timer's thread
    			 @Override
    			public void run() {
    				 sendReloadBook(bookCodeFinal);
    			}
           	 }, 100);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void refreshBookInformationAfterDownload(int bookCode) {
    	try {
    		final int bookCodeFinal = bookCode;
    		// new Handler() binds to the calling thread's looper, so this needs a looper thread,
    		// such as the main thread where the completion receiver's posted runnable calls it.
    		new Handler().postDelayed(new Runnable() {
    			 @Override
    			public void run() {
    				 sendReloadBookAfterDownload(bookCodeFinal);
    			}
           	 }, 100);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Writes the byte counts to the database and to app.bis, then broadcasts them. percent is a
     * fraction, for example 0.1 for the initial 10 of 100. setPackage keeps the broadcast inside
     * this app. The extra is keyed "BYTES_DONWLOADED", and listeners must read that exact key.
     */
    public void sendProgress(int bookCode, int bytesSoFar, int bytesTotal, double percent) {
    	try {
    		BookInformation bi = new BookInformation();
        	bi.bookCode = bookCode;
        	bi.fileSize = bytesTotal;
        	bi.downSize = bytesSoFar;
        	app.sd.updateDownloadProcess(bi);
        	updateBookInformation(bi);
    		Intent intent = new Intent("com.syrevan.android.intent.action.PROGRESS");
    		intent.setPackage(getPackageName());
    		intent.putExtra("BOOKCODE", bookCode);
    		intent.putExtra("BYTES_DONWLOADED", bytesSoFar);
    		intent.putExtra("BYTES_TOTAL", bytesTotal);
    		intent.putExtra("PERCENT", percent);
    		sendBroadcast(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Asks listeners in this package to reload the whole list; unlike the per-book broadcasts, it
     * carries no BOOKCODE.
     */
    public void sendReload() {
    	try {
    		Intent intent = new Intent("com.syrevan.android.intent.action.RELOAD");
    		intent.setPackage(getPackageName());
    		sendBroadcast(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void sendReloadBookAfterDownload(int bookCode) {
    	try {
    		Intent intent = new Intent("com.syrevan.android.intent.action.RELOADBOOKAFTERDONWLOAD");
    		intent.setPackage(getPackageName());
    		intent.putExtra("BOOKCODE", bookCode);
    		sendBroadcast(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void sendReloadBook(int bookCode) {
    	try {
    		Intent intent = new Intent("com.syrevan.android.intent.action.RELOADBOOK");
    		intent.setPackage(getPackageName());
    		intent.putExtra("BOOKCODE", bookCode);
    		sendBroadcast(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Sent by CoverTask after a cover file is written, and only while no book download is running
     * or suspended.
     */
    public void sendReloadCover(int bookCode) {
    	try {
    		Intent intent = new Intent("com.syrevan.android.intent.action.RELOADCOVER");
    		intent.setPackage(getPackageName());
    		intent.putExtra("BOOKCODE", bookCode);
    		sendBroadcast(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Shows a toast by way of a broadcast, unlike showToast, which posts straight to the main
     * looper.
     */
    public void sendToast(String message) {
    	try {
    		Intent intent = new Intent("com.syrevan.android.intent.action.SHOWTOAST");
    		intent.setPackage(getPackageName());
    		intent.putExtra("MESSAGE", message);
    		sendBroadcast(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Escapes only spaces: "my book.epub" becomes "my%20book.epub", and every other character
     * passes through unchanged.
     */
    String fileNameEncode(String url) {
    	String encodedUrl = "";
    	// %(공백)
    	encodedUrl = url.replace(" ", "%20");
    	return encodedUrl;
    }

    /**
     * Reports 10% at once and adds the code to downloadings before the enqueue, so ManagerTask
     * pauses covers during the 100 ms delay. The delayed runnable marks the record "started" in
     * the database and app.bis, then enqueues it through startDownloadBook. On an exception here,
     * the book's files and rows are deleted.
     */
    public void processDownloadBook(BookInformation bi) {
    	final int bookCode = bi.bookCode;
    	try {
    		 String filename = app.sd.getFileNameByBookCode(bookCode);
    		 final BookInformation information = bi;
             File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
             File filePath = new File(file.getAbsolutePath() + "/" + filename);
             filePath.exists();
             float progress = 0.1f;
             sendProgress(bookCode, 10, 100, progress);
             downloadings.add(bi.bookCode);
             // new Handler() needs a looper on the calling thread, and the runnable, including the
             // DownloadTask it creates, runs on that thread.
             final Handler handler = new Handler(); 
             handler.postDelayed(new Runnable() { 
               @Override 
               public void run() { 
            	   information.etc = "started";
            	   app.sd.updateBookInformation(information);
            	   updateBookInformation(information);
            	   startDownloadBook(information);
            	   refreshBookInformation(bookCode);
               } 
             }, 100);
		} catch (Exception e) {
			deleteBookByBookCode(bookCode);
			Log.e("Download Epub", e.getMessage());
		}
    } 
    
    /**
     * Returns at once while covers are being fetched and another book is downloading. Otherwise it
     * starts only for a book that is not downloaded and whose etc is null or anything other than
     * "started"; in every other case it just logs the URL.
     */
    public void processDownloadBookOld(BookInformation bi) {
    	final int bookCode = bi.bookCode;
    	try {
    		 if (app.isCoverDownloadingStarted && downloadings.size() != 0) {
    			return; 
    		 }
    		 String filename = app.sd.getFileNameByBookCode(bookCode);
    		 final BookInformation information = bi;
             File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
             File filePath = new File(file.getAbsolutePath() + "/" + filename);
             filePath.exists();
             if (!information.isDownloaded && (information.etc == null || !information.etc.equalsIgnoreCase("started")  || information.etc.equalsIgnoreCase("deleted") ) ) {
            	 float progress = 0.1f;
            	 sendProgress(bookCode, 10, 100, progress);
            	 downloadings.add(bi.bookCode);
                 final Handler handler = new Handler(); 
                 handler.postDelayed(new Runnable() { 
                   @Override 
                   public void run() { 
                	   information.etc = "started";
                	   app.sd.updateBookInformation(information);
                	   updateBookInformation(information);
                	   startDownloadBook(information);
                	   refreshBookInformation(bookCode);
                   } 
                 }, 100);
              
             } else {
            	 Log.w("EPub", information.url);
             }
		} catch (Exception e) {
			deleteBookByBookCode(bookCode);
			Log.e("Download Epub", e.getMessage());
		}
    } 
    
    /**
     * Posts to the main looper so a Toast can be shown when called from Timer threads, AsyncTask
     * background threads or the receiver.
     */
    public void showToast(final String msg) {
    	Handler h = new Handler(this.getApplicationContext().getMainLooper());
    	h.post(new Runnable() {
    		@Override
    		public void run() {
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    		}
    		
    	});
    }
    /**
     * Index into app.bisc of the next cover to fetch. CoverTask reads and advances it, and only
     * startDownloadCovers resets it, so pausing and resuming continue where the work stopped.
     */
    int currentIndex = 0;
    boolean ispreapred = false;
   /**
    * Enqueues the book into public Downloads under its file name, which doubles as the request
    * title so the completion receiver can map it back. Each call starts its own Timer that runs a
    * DownloadTask every 500 ms from time 0. The returned id is saved as downloadId, and the record
    * is marked "started" and refreshed.
    */
   public void startDownloadBook(BookInformation information) {
	   try {
		   String title = "'" + information.title + "'의 다운로드를 시작합니다.";
		   showToast(title);
	    	 int bookCode = information.bookCode;
	    	 String filename = app.sd.getFileNameByBookCode(bookCode);
	    	 DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
	         Uri uri = Uri.parse(fileNameEncode(information.url));
	         DownloadManager.Request request = new DownloadManager.Request(uri);
	         request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
	         File pubdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	         pubdir.mkdirs();
	         request.setTitle(filename);
	         long downloadId = downloadManager.enqueue(request);
             new Timer().schedule(new DownloadTask(bookCode,downloadId), 0, 500);
		   
		    information.etc = "started";
		    information.downloadId = String.valueOf(downloadId);
     	    app.sd.updateBookInformation(information);
         	updateBookInformation(information);
		    refreshBookInformation(bookCode);
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }
   
   /**
    * Returns null on an IOException or when BitmapFactory cannot decode the stream; CoverTask then
    * skips saving.
    */
   public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        // Log exception
	    	Log.d("getBitmapFromURL", e.getMessage());
	        return null;
	    }
	}
   
   /**
    * Rebuilds app.bisc from the database. It adds every book that has a non-empty cover URL but no
    * file at storage/covers/<book file with .epub replaced by .jpg>; for example, "abc.epub" needs
    * "abc.jpg". An exception part-way leaves a partial list.
    */
   public void checkCovers() {
	   try {
		    app.bisc = new ArrayList<BookInformation>();
			ArrayList<BookInformation> bis = app.sd.fetchBookInformations();
			for (int i=0; i<bis.size(); i++) {
				BookInformation bi = bis.get(i);
				int bookCode = bi.bookCode;
				String filename = app.sd.getFileNameByBookCode(bookCode).replace(".epub", ".jpg");
				String url = bi.coverUrl;
				if (url != null && !url.isEmpty()) {
					url = fileNameEncode(url);
					String coverPath = SySetting.getStorageDirectory() + "/covers/" + filename;
					String fileName = String.valueOf(bookCode);
					File coverFile = new File(coverPath);
					if (!coverFile.exists()) {
						Log.w("COVER", coverPath + " will be downloaded");
						app.bisc.add(bi);
					}
				}
			}
			Log.w("SYBOOK", app.bisc.size() + " covers : to be downloaded");
			sendToast(app.bisc.size() + "개 표지 이미지의 다운로드를 시작합니다.");
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }
   
   /**
    * Counts non-null entries of app.bisc, which equals its size for lists built by checkCovers.
    */
   public int getCoversCount() {
	   int count = 0;
	   for (int i=0; i<app.bisc.size(); i++) {
		   BookInformation file = app.bisc.get(i);
		   if (file != null) {
			   count++;
		   }
	   }
	   return count;
   }
   
   ////////////////////////////////////////////////////////////////
	////	main manager
	////////////////////////////////////////////////////////////////
	Timer manager = new Timer();
	
	/**
	 * ManagerTask runs every 500 ms from service creation until onDestroy cancels manager.
	 */
	public void startDownloadManager() {
		ManagerTask task = new ManagerTask();
		manager.schedule(task, 0, 500);
	}
	
	class ManagerTask extends TimerTask {
		@Override
		public void run() {
			if (!app.isCoverDownloadingStarted) {
				return;
			}
			if (!isDownloading() && !app.isDownloadingSuspended) {
				if (downloadCoverTimer == null) {
					Log.w("SYBOOK", "도서의 다운로드가 종료되어 커버 이미지 다운로드 작업을 재개합니다.");
					resumeDownloadCovers();
				}
			} else {
				if (downloadCoverTimer != null){
					Log.w("SYBOOK", "도서의 다운로드가 시작되어 커버 이미지 다운로드 작업을 정지합니다.");
					pauseDownloadCovers();
				}
			}
		}
	}
	
	
	/**
	 * Polls one DownloadManager entry per tick. bytesDownloaed starts at -1, so the first reading,
	 * even 0 bytes, counts as growth (0 - -1 = 1). Progress goes through progressHandler rather
	 * than calling sendProgress on the Timer thread.
	 */
	class DownloadTask extends TimerTask{
		DownloadManager downloadManager;
		int bookCode = -1;
		long downloadId = -1;
		long bytesDownloaed = -1;
		long bytesTotal = -1;
		long startTime = 0;
		/**
		 * Limit in seconds, counted from task creation right after the enqueue, before
		 * checkDownload reports a timeout.
		 */
		int limitSec = 60;
		
		DownloadTask(int bookCode, long downloadId) {
			this.bookCode = bookCode;
			this.downloadId = downloadId;
			startTime = System.currentTimeMillis();
		} 
		
		/**
		 * For example, a task started 61,500 ms ago gives diffSec 61, which exceeds 60 and returns
		 * false; 60,900 ms truncates to 60 and still passes.
		 */
		public boolean checkDownload() {
			long nowTime = System.currentTimeMillis();
			double diff = (nowTime - startTime);
			int diffSec = (int)(diff / 1000);
			if (diffSec > limitSec) { 
				Log.w("SYBOOK", diffSec + "초 : 너무 오랜 시간이 경과했습니다.");
				return false;
			}
			return true;
		}
		
		/**
		 * Writes a "cancelled" record with zero sizes and drops the code from downloadings so
		 * cover work may resume, then terminates.
		 */
		private void cancelDownload() {
			BookInformation bi = new BookInformation();
        	bi.bookCode = bookCode;
        	bi.fileSize = 0;
        	bi.downSize = 0;
        	bi.etc = "cancelled";
        	bi.isDownloaded = false;
        	app.sd.updateBookInformation(bi);
        	updateBookInformation(bi);
        	removeFromDownloadings(bi.bookCode);
        	terminateDownload();
		}
		
		/**
		 * Broadcasts a refresh, removes the entry from the system DownloadManager and cancels this
		 * TimerTask so its Timer stops calling run.
		 */
		private void terminateDownload() {
			Log.w("SYBOOK", "다운로드 작업을 종료합니다.");
			refreshBookInformation(bookCode);
			downloadManager.remove(downloadId);
			cancel();
		}
		
		@Override
		public void run() {
			// While downloading is suspended the tick is skipped, but the 60 s limit keeps
			// counting from creation.
			if (app.isDownloadingSuspended) {
				return;
			}
			downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();   
				
			query.setFilterById(downloadId);
			Cursor cursor = null;
			int bytesSoFar =  0;
			int bytesTotal = 0;
			
			double progress = 0;
				
			try {
				cursor = downloadManager.query(query);
				cursor.moveToFirst();
				
				// A failed status or passing limitSec cancels the download, and the cursor is
				// still read afterwards in this same tick.
				if (!checkStatus(cursor)) {
					cancelDownload();
				}
				if (!checkDownload()) {
					cancelDownload();
				}
				
				bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// For example, 250,000 of 1,000,000 bytes gives 0.25. With a total of 0 or -1 the
				// ratio carries no useful value, which is why it is sent only when bytesTotal > 0.
				progress = ((double)bytesSoFar / (double) bytesTotal);
				cursor.close();
				
				int bytesDifference = (int)(bytesSoFar - bytesDownloaed);
				bytesDownloaed = bytesSoFar;
				
				// A report goes out only when the total is known and the byte count grew since the
				// last tick, so a stalled download sends nothing.
				if (bytesTotal > 0 && bytesDifference > 0) {
					Log.w("SYBOOK", "DownloadId " + downloadId + " " + bytesDownloaed + "바이트가 다운로드되었습니다.");
					Message msg = new Message();
					Bundle bun = new Bundle();
					bun.putInt("BOOKCODE", bookCode);
					bun.putInt("BYTES_DOWNLOADED", bytesSoFar);
					bun.putInt("BYTES_TOTAL", bytesTotal);
					bun.putDouble("PERCENT", progress);
					msg.setData(bun);
					progressHandler.sendMessage(msg);
				
				} 
				// The completion receiver sets isDownloaded in app.bis, and seeing it here ends
				// the polling.
				if (isBookDownloaded(bookCode)) {
					debug("다운로드 완료가 확인되어서 작업을 종료합니다.:" + bookCode);
					terminateDownload();
				}
			} catch (Exception e) {
				Log.w("SYBOOK", "다운로드 중 오류가 발생했습니다.");
				e.printStackTrace();
				if (cursor != null) cursor.close();
				cancelDownload();
				return;
			}
		}
		
		Handler cancelHandler = new Handler() {
			public void handleMessage(Message msg) {
				deleteBookByBookCode(bookCode);
			}
		};
		
		/**
		 * Created with the task, so it is bound to the looper of the thread that constructs
		 * DownloadTask, and sendProgress runs there rather than on the Timer thread.
		 */
		private final Handler progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int bookCode = msg.getData().getInt("BOOKCODE");
					int bytesDownloaded = msg.getData().getInt("BYTES_DOWNLOADED");
					int bytesTotal = msg.getData().getInt("BYTES_TOTAL");
					double progress = msg.getData().getDouble("PERCENT");
					sendProgress(bookCode, bytesDownloaded, bytesTotal, progress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
    
    public String getMessage(String status) {
    	return status;
    }
    
    /**
     * Returns false only for STATUS_FAILED or when the columns cannot be read. Paused, pending,
     * running, successful and unlisted statuses all count as healthy.
     */
    private boolean checkStatus(Cursor c) {
    	boolean success = false;
    	try {
    		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
    		int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
    		
    		switch (status) {
    		case DownloadManager.STATUS_FAILED:
    			break;

    		case DownloadManager.STATUS_PAUSED:
    			success = true;
    			break;

    		case DownloadManager.STATUS_PENDING:
    			success = true;
    			break;

    		case DownloadManager.STATUS_RUNNING:
    			success = true;
    			break;

    		case DownloadManager.STATUS_SUCCESSFUL:
    			success = true;
    			break;

    		default:
    			success = true;
    			break;
    		}
    		switch (reason) {
    		case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
    			break;

    		case DownloadManager.PAUSED_UNKNOWN:
    			break;

    		case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
    			break;

    		case DownloadManager.PAUSED_WAITING_TO_RETRY:
    			break;

    		default:
    			break;
    		}
    	} catch (Exception e) {
    		
    	}
    	return success;
    }

	////////////////////////////////////////////////////////////////
	////	downloadCover
	////////////////////////////////////////////////////////////////
	Timer downloadCoverTimer = null;
	BookListFragment blf;
    /**
     * Does nothing if cover fetching is already marked started. Otherwise it resets currentIndex
     * to 0, rebuilds the list through checkCovers, and starts the cover timer only when at least
     * one cover is missing.
     */
    public void startDownloadCovers(BookListFragment blf) {
    	try {
    		
    		Log.w("SYBOOK", "startDownloadCovers가 호출되었습니다.");
    		if (app.isCoverDownloadingStarted) {
    			Log.w("SYBOOK", "DownloadCovers가 이미 시작되었습니다. .");
    			return;
    		}
    		currentIndex = 0;
    		Log.w("SYBOOK", "DownloadCovers starts.");
    		this.blf = blf;
    		checkCovers();
    		if (app.bisc.size() == 0) {
    			Log.w("SYBOOK", "다운로드할 표지가 없습니다. ");
    			return;
    		}
    		resumeDownloadCovers();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Creates a fresh Timer on each call, and ManagerTask calls this only when downloadCoverTimer
     * is null. Setting isCoverDownloadingStarted hands the timer over to ManagerTask's pause and
     * resume logic.
     */
    public void resumeDownloadCovers() {
    	try {
    		Log.w("SYBOOK", "resumeDownloadCovers가 호출되었습니다.");
    		downloadCoverTimer = new Timer();
        	DownloadCoverTask downloadCoverTask = new DownloadCoverTask();
        	downloadCoverTimer.schedule(downloadCoverTask, 0, 500);
        	app.isCoverDownloadingStarted = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Cancels and clears the timer but leaves isCoverDownloadingStarted and currentIndex as they
     * are, so ManagerTask can resume from the same cover.
     */
    public void pauseDownloadCovers() {
    	Log.w("SYBOOK", "pauseDownloadCovers가 호출되었습니다.");
    	if (downloadCoverTimer != null) {
    		downloadCoverTimer.cancel();
    		downloadCoverTimer = null;
    	}
    }
    
	class DownloadCoverTask extends TimerTask{
		
		DownloadCoverTask() {
		}
		
		 @Override
         public void run() {
			 if (app != null && app.bisc != null) {
				 if (currentIndex > app.bisc.size()-1) {
					 Log.w("SYBOOK", "모든 커버를 다 다운받았습니다. 작업을 중지합니다.");
					 downloadCoverTimer.cancel();
					 app.isCoverDownloadingStarted = false;
					 sendToast(app.bisc.size() + "개의 표지 이미지를 모두 다운로드 받았습니다.");
					 return;
				 }
				 try {
					 CoverTask task = new CoverTask();
					 task.execute();
					 
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }
	}
	
	private class CoverTask extends AsyncTask<Void, Integer, String> {
    	@Override
    	protected String doInBackground(Void... v) {
    		try {
    			if (app.bisc == null) {
    				return "failure";
    			}
    			if (app.bisc.size() == 0 || app.bisc.size() - 1 < currentIndex) {
    				return "failure";
    			}
    			BookInformation bi = app.bisc.get(currentIndex);
    			int bookCode = bi.bookCode;
    			String filename = app.sd.getFileNameByBookCode(bookCode).replace(".epub", ".jpg");
    			String url = bi.coverUrl;
    			if (url != null && !url.isEmpty()) {
    				url = fileNameEncode(url);
    				String coverPath = SySetting.getStorageDirectory() + "/covers/" + filename;
    				String fileName = String.valueOf(bookCode);
    				File coverFile = new File(coverPath);
    				if (!coverFile.exists()) {
    					try {
    						Bitmap bmp = getBitmapFromURL(url);
    						if (bmp != null) {
    							FileOutputStream fOut = new FileOutputStream(coverPath);
    							// PNG compression ignores the quality argument, so 90 has no
    							// effect, and the saved bytes are PNG even though the file name
    							// ends in .jpg.
    							bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
    							fOut.flush();
    							fOut.close();
    							bmp.recycle();
    							Log.w("SYBOOK", coverPath + " is saved");
    							// The list is asked to reload this cover only while no book
    							// download is running or suspended.
    							if (!app.isDownloadingSuspended && !isDownloading()) {
    								sendReloadCover(bi.bookCode);
    							}
    						} else {
    							Log.w("SYBOOK", "bmp=null");
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    						Log.e("donwloadCover error: ", e.getMessage().toString());
    					}
    				}
    			}
    			
        		currentIndex++;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return "success";
    	}

    	@Override
    	protected void onPostExecute(String result) {
    	   
    	}
    }
	
	// static, so that the readers open their books with it too
	static class KeyDelegate implements KeyListener {
		SyApplication app;

		KeyDelegate(SyApplication app) {
			this.app = app;
		}

    	/**
    	 * Returns null here in every case.
    	 */
    	public Book getBook() {
    		return null;
    	}

    	/**
    	 * Returns the key cached in the database for this UUID when it is non-empty. Otherwise, if
    	 * a user is stored, it POSTs the user's id and password to the key URL with the UUID as a
    	 * query parameter, stores the JSON "key" field against the UUID, and returns it. A reply
    	 * without a parsable key, or no stored user, yields a fixed fallback string; any other
    	 * exception yields null.
    	 */
    	public String getKeyForEncryptedData(String encFilePath, String contentName, String UUID) {
    		try {
				String keyForUUID = app.sd.fetchKey(UUID);
				if (!keyForUUID.isEmpty()) {
					return keyForUUID;
				} else {
					User user = app.sd.fetchUser();
					if (user != null) {
						String id = user.getUserId();
						String pwd = user.getPassword();
						String keyurl = app.getResources().getString(R.string.keyurl) + "?uuid=" + UUID;
    					// Strips the "urn:uuid:" prefix wherever it appears in the URL, so
    					// "urn:uuid:1234" is sent as uuid=1234.
    					keyurl = keyurl.replace("urn:uuid:", "");
  						
  						String responseJson = getStringFromServer(keyurl, "id=" + URLEncoder.encode(id, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8"));
  						try {
  							JSONObject jObj = new JSONObject(responseJson);
  							String key = jObj.getString("key");
  							app.sd.insertKey(UUID, key);
  							return key;
  						} catch (JSONException e) {
  							Log.d("getKeyForEncryptedData", e.getMessage());
  							return "test";
  						}
					}
				}
    			return "sybook";
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    }
	
	/**
	 * Copies the download and reading state (etc, downloadId, file name, sizes, flags, positions,
	 * lastRead) into the first app.bis entry with the same book code, leaving title, URL and cover
	 * fields as they were. An unknown code changes nothing. A partial record, such as the one
	 * built in sendProgress, also overwrites the other copied fields with whatever it holds.
	 */
	public void updateBookInformation(BookInformation bi)  {
		for (int i=0; i<app.bis.size(); i++) {
			BookInformation information = app.bis.get(i);
			if (information.bookCode == bi.bookCode) {
				information.etc = bi.etc;
				information.downloadId = bi.downloadId;
				information.fileName = bi.fileName;
				information.fileSize = bi.fileSize;
				information.downSize = bi.downSize;
				information.isDownloaded = bi.isDownloaded;
				information.readPosition = bi.readPosition;
				information.position = bi.position;
				information.lastRead = bi.lastRead;
				information.isRead = bi.isRead;
				
				break;
			}
		}
	}

	/**
	 * Parses the EPUB named by filePath under baseDirectory through SkyProvider, with a
	 * KeyDelegate supplying decryption keys. The cover path is passed only when no file exists
	 * there yet. Returns the filled record, or null if any step throws.
	 */
	public BookInformation getBookInformation(String filePath, String baseDirectory, String coverPath)  {
		try {
			BookInformation bi = new BookInformation();
	        SkyProvider contentProvider = new SkyProvider();
	        bi = new BookInformation();
	        bi.setFileName(filePath);
	        bi.setBaseDirectory(baseDirectory);
	        bi.setContentProvider(contentProvider);
	        File coverFile = new File(coverPath);
	        if (!coverFile.exists()) {
	        	bi.setCoverPath(coverPath);
	        }
	        contentProvider.setBook(bi.getBook());
	        contentProvider.setKeyListener(new KeyDelegate(app));
	        bi.makeInformation();
	        
	        
	        return bi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	
	/**
	 * Uses the same naming rule as checkCovers, so "abc.epub" maps to storage/covers/abc.jpg.
	 * Returns null if the lookup throws.
	 */
	public String getCoverPathByBookCode(int bookCode) {
		try {
			String filename = app.sd.getFileNameByBookCode(bookCode).replace(".epub", ".jpg");
			String path = SySetting.getStorageDirectory() + "/covers/" + filename;
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Deletes the book's folder under books (its path with the extension removed by
	 * SyUtility.removeExtention), its copy under downloads and its cover. It then deletes the
	 * book, bookmark, highlight and paging rows and broadcasts a full reload. The ".epub" to
	 * ".jpg" swap applies only to the cover path.
	 */
	public void deleteBookByBookCode(int bookCode) {
		try {
			String filename = app.sd.getFileNameByBookCode(bookCode);
			String bookPath = SySetting.getStorageDirectory() + "/books/" + filename;
			bookPath = SyUtility.removeExtention(bookPath);
			String coverPath = SySetting.getStorageDirectory() + "/covers/" + filename;
			coverPath = coverPath.replace(".epub", ".jpg");
			
			app.sd.deleteRecursive(new File(bookPath));
			bookPath = SySetting.getStorageDirectory() + "/downloads/" + filename;
			app.sd.deleteRecursive(new File(bookPath));
			app.sd.deleteRecursive(new File(coverPath));
			app.sd.deleteBookByBookCode(bookCode);
			app.sd.deleteBookmarksByBookCode(bookCode);
			app.sd.deleteHighlightsByBookCode(bookCode);
			app.sd.deletePagingsByBookCode(bookCode);
			reloadBookInformations();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
