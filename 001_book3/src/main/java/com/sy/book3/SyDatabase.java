/*
 * Wraps one SQLite database, Books.db, for an e-book reader. It gives typed read and write methods
 * for books, bookmarks, highlights, pagination caches, reading statistics, settings, the signed-in
 * user, shelf categories, chapter references and encrypted content keys. The constructor opens the
 * database through the inner DBHelper, which builds the schema from asset DDL files on first run
 * and alters it on upgrade. All data methods then run SQL on that one shared SQLiteDatabase
 * handle, mapping rows to model objects by fixed column positions, so each table's column order
 * must match the indices used here. Some reads have side effects: listing books deletes expired
 * ones and their files, and fetchDeviceID stores a new id on first use.
 */
package com.sy.book3;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Highlight;
import com.syrevan.epub.Highlights;
import com.syrevan.epub.ItemRef;
import com.syrevan.epub.PageInformation;
import com.syrevan.epub.PagingInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SyDatabase
{
	/**
	 * Helper that owns schema creation and upgrades; built once in the constructor and used only
	 * to obtain db.
	 */
	private DBHelper opener;
	/**
	 * The single writable handle shared by every query, insert, update and delete below; the
	 * transaction helpers act on it too.
	 */
	private SQLiteDatabase db;

	public SyApplication app;
	
	/**
	 * Read by DBHelper.getStringFromAssets: DBHelper is an inner class, so it loads its DDL assets
	 * through this field of the enclosing instance.
	 */
	Context context;
	public SyDatabase(Context context) {
		// Must be assigned before the helper opens the database, because getWritableDatabase can
		// run onCreate, which reads asset files through this field; reversing the order would give
		// onCreate a null context.
		this.context = context;
		opener = new DBHelper(context);

		// Opens the database on the calling thread, creating or upgrading it first when needed, so
		// construction may do disk work and run the DDL scripts.
		db = opener.getWritableDatabase();
	}
	
	/**
	 * Use with setTransactionSuccessful and endTransaction: begin, do writes through this object,
	 * mark success, then end. Ending without marking success rolls every write since the begin
	 * back.
	 */
	public void beginTransaction()
	{
		db.beginTransaction();
	}
	
	public void endTransaction()
	{
		// Commits only if setTransactionSuccessful was called after beginTransaction; otherwise
		// the writes are discarded.
		db.endTransaction();
	}
	
	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}

	/**
	 * Creates the device id lazily. The first call finds none in the setting row and stores a
	 * random UUID; every later call returns the stored value. It relies on the BookCode=0 setting
	 * row that onCreate inserts.
	 */
	public String fetchDeviceID()
	{
		SySetting setting = fetchSetting();

		if (setting.deviceID == null || setting.deviceID.isEmpty())
		{
			setting.deviceID = UUID.randomUUID().toString();
			// Stored at once so the same id survives restarts; updateSetting rewrites the whole
			// row, so the other fields go back exactly as fetchSetting just read them.
			updateSetting(setting);
		
		}
		return setting.deviceID;
	}

	public void refreshDownloads()
	{
		// Clears the started marker from the Etc column of every book, so no book stays flagged as
		// being downloaded. SQLite column names are case-insensitive, so etc here and Etc in
		// insertBook are one column.
		db.execSQL("UPDATE Book SET etc=\"\" where etc=\"started\"");
	}
	
	/**
	 * Overwrites every column of the one setting row, BookCode=0, from the object, with booleans
	 * stored as 1 or 0. Fields left unset in setting are written as their Java defaults, so to
	 * change one value start from fetchSetting. Without a BookCode=0 row nothing is written.
	 */
	public void updateSetting(SySetting setting)
	{
		ContentValues values = new ContentValues();
		values.put("FontName",			setting.fontName);
		values.put("FontSize",			setting.fontSize);
		values.put("LineSpacing",		setting.lineSpacing);
		values.put("Foreground",		setting.foreground);
		values.put("Background",		setting.background);
		values.put("Theme",				setting.theme);
		values.put("Brightness",		setting.brightness);
		values.put("TransitionType",	setting.transitionType);		
		values.put("LockRotation",		setting.lockRotation				? 1 : 0);		
		values.put("DoublePaged",		setting.doublePaged					? 1 : 0);		
		values.put("Allow3G",			setting.allow3G						? 1 : 0);		
		values.put("GlobalPagination",	setting.globalPagination			? 1 : 0);
		values.put("AppTheme",			setting.apptheme);	
		values.put("CategoryCode",		setting.categoryCode);	
		values.put("UserCategoryCode",	setting.userCategoryCode);	
		values.put("DisplayMode",		setting.displayMode);	
		values.put("MediaOverlay",		setting.mediaOverlay				? 1 : 0);	
		values.put("TTS",				setting.tts							? 1 : 0);	
		values.put("AutoStartPlaying",	setting.autoStartPlaying?1:0);
		values.put("AutoLoadNewChapter",setting.autoLoadNewChapter?1:0);
		values.put("HighlightTextToVoice",setting.highlightTextToVoice?1:0);
		values.put("DeviceID",			setting.deviceID);
		
		db.update("Setting", values, "BookCode=0", null);
	}
	
	/**
	 * Reads the setting row by column position 0 to 22, so the Setting table's column order must
	 * match these indices; any nonzero integer becomes true. Returns null when no BookCode=0 row
	 * exists.
	 */
	public SySetting fetchSetting()
	{
		String sql = "SELECT * FROM Setting where BookCode=0";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst())
		{
			SySetting setting = new SySetting();
			setting.bookCode		= cursor.getInt(0);
			setting.fontName		= cursor.getString(1);
			setting.fontSize		= cursor.getInt(2);
			setting.lineSpacing		= cursor.getInt(3);
			setting.foreground		= cursor.getInt(4);
			setting.background		= cursor.getInt(5);
			setting.theme			= cursor.getInt(6);
			setting.brightness		= cursor.getDouble(7);
			setting.transitionType	= cursor.getInt(8);
			setting.lockRotation	= cursor.getInt(9)					!= 0 ? true : false;
			setting.doublePaged		= cursor.getInt(10)					!= 0 ? true : false;
			setting.allow3G			= cursor.getInt(11)					!= 0 ? true : false;
			setting.globalPagination= cursor.getInt(12)					!= 0 ? true : false;
			setting.apptheme		= cursor.getInt(13);
			setting.categoryCode	= cursor.getString(14); 
			setting.userCategoryCode= cursor.getString(15);
			setting.displayMode		= cursor.getInt(16);
			setting.mediaOverlay	= cursor.getInt(17)					!= 0 ? true : false;
			setting.tts				= cursor.getInt(18)					!= 0 ? true : false;
			setting.autoStartPlaying= cursor.getInt(19)					!= 0 ? true : false;
			setting.autoLoadNewChapter= cursor.getInt(20)				!=0?true:false;
			setting.highlightTextToVoice = cursor.getInt(21)            !=0?true:false;
			setting.deviceID		= cursor.getString(22);
			cursor.close();
			return(setting);
		}		
		
		cursor.close();
		return(null);
	}
	
	/**
	 * Local time as yyyy-MM-dd HH:mm:ss. The format is fixed-width and zero-padded, so text order
	 * equals time order, which ORDER BY LastRead DESC depends on; getDateFromString parses it
	 * back.
	 */
	public String getDateString()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();   
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String now = dateFormat.format(cal.getTime());
		return now;
	}
	
	/**
	 * Adds a bookmark at the page's position with the current time as CreatedDate. Nothing checks
	 * for an existing bookmark at that spot; toggleBookmark does that check first.
	 */
	public void insertBookmark(PageInformation pageInformation)
	{
		double pagePositionInBook = pageInformation.pagePositionInBook;
		double pagePositionInChapter = pageInformation.pagePositionInChapter;
		int chapterIndex = pageInformation.chapterIndex;
		int bookCode = pageInformation.bookCode;
		String now = getDateString();
		ContentValues values = new ContentValues();
		values.put("BookCode", pageInformation.bookCode);
		values.put("ChapterIndex", chapterIndex);
		values.put("PagePositionInChapter", pagePositionInChapter);
		values.put("PagePositionInBook", pagePositionInBook);
		values.put("CreatedDate",now);
		db.insert("Bookmark", null, values);
	}
	
	/**
	 * Opens a reading session. Starttime is always stamped now, whatever data's start time is; the
	 * returned row id is what updateStatistics later needs through data's id.
	 */
	public long insertStatistics(Statistic data){  // INSERT Statistics
		String now = getDateString();
		ContentValues values = new ContentValues();
		values.put("Starttime", now);  
		values.put("Endtime", data.getEndTime());  
		values.put("BookCode", data.getBookCode());
		values.put("pagesRead", data.getPagesRead());
		long state = db.insert("Statistics", null, values);
        return state; // new row id, or -1 on failure
	}
	
	/**
	 * Closes or extends a session: it keeps the caller's start time, stamps Endtime now and
	 * selects the row by data.getId(). Calling it again just moves the end time forward.
	 */
	public void updateStatistics(Statistic data){ // UPDATE Statistics
		String now = getDateString();
		ContentValues values = new ContentValues();
		values.put("Starttime", data.getStartTime());  
		values.put("Endtime", now);  
		values.put("BookCode", data.getBookCode());
		values.put("pagesRead", data.getPagesRead());
		String q = String.format(Locale.US, "id=%d", data.getId());
		db.update("Statistics", values, q, null);
	}
	
	/**
	 * Statistics columns are read by position: 0 id, 1 start time, 2 end time, 3 book code, 4
	 * pages read. Returns null when no row has that id.
	 */
	public Statistic getStatistic(long row_id){
		String sql = "SELECT* from Statistics WHERE id=" + row_id;
		Cursor cursor = db.rawQuery(sql, null);
		Statistic data = null;
		if(cursor.moveToNext()) {
			data = new Statistic ();
			data.setId			(cursor.getInt(0)); // ID
			data.setStartTime	(cursor.getString(1)); //  StartTime
			data.setEndTime		(cursor.getString(2)); //  EndTime
			data.setBookCode	(cursor.getInt(3));
			data.setPagesRead	(cursor.getInt(4));
			
			cursor.close();
			return(data);
		}
		cursor.close();
		return(null);
	}
	
	/**
	 * All sessions ordered by id, mapped with the same column positions as getStatistic; an empty
	 * table gives an empty list.
	 */
	public ArrayList<Statistic> fetchStatistics(){
		ArrayList<Statistic> list = new ArrayList<Statistic>();
		String sql = "SELECT * from Statistics ORDER BY id";
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext()) {
			Statistic data = new Statistic ();
			data.setId		(cursor.getInt(0)); // ID
			data.setStartTime (cursor.getString(1)); //  StartTime
			data.setEndTime( cursor.getString(2)); //  EndTime
			data.setBookCode	(cursor.getInt(3));
			data.setPagesRead	(cursor.getInt(4));
			list.add(data);
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes one bookmark by its Code; an unknown code deletes nothing.
	 */
	public void deleteBookmarkByCode(int code)
	{
		String sql;
		sql = String.format(Locale.US,"DELETE FROM Bookmark where Code = %d", code);
		db.execSQL(sql);
	}

	/**
	 * Deletes only the Book row. Bookmarks, highlights, paging rows and files stay;
	 * deleteBookByBookCodeFromDevice removes all of those as well.
	 */
	public void deleteBookByBookCode(int bookCode) {
		String sql;
		sql = String.format(Locale.US, "DELETE FROM Book where BookCode = %d", bookCode);
		db.execSQL(sql);
	}

	/**
	 * Keeps the book in the library but marks it as not downloaded; files on disk are not touched
	 * here.
	 */
	public void unDownloadBookByBookCode(int bookCode) {
		String sql;
		sql = String.format(Locale.US, "Update Book Set IsDownloaded = 0 where BookCode = %d", bookCode);
		db.execSQL(sql);
	}

	public void deleteBookmarksByBookCode(int bookCode)
	{
		String sql;
		sql = String.format(Locale.US,"DELETE FROM Bookmark where BookCode = %d", bookCode);
		db.execSQL(sql);
	}

	public void deleteHighlightsByBookCode(int bookCode)
	{
		String sql;
		sql = String.format(Locale.US,"DELETE FROM Highlight where BookCode = %d", bookCode);
		db.execSQL(sql);
	}

	public void deletePagingsByBookCode(int bookCode)
	{
		String sql;
		sql = String.format(Locale.US,"DELETE FROM Paging where BookCode = %d", bookCode);
		db.execSQL(sql);
	}

	/**
	 * Uses the Code carried in pageInformation, as fetchBookmarks fills it; an object holding only
	 * a position has no usable code, and toggleBookmark finds bookmarks by position instead.
	 */
	public void deleteBookmark(PageInformation pageInformation)
	{
		deleteBookmarkByCode(pageInformation.code);
	}

	/**
	 * Finds a bookmark in the same book and chapter whose stored position lies within half a page
	 * of the given one, where a page is 1/numberOfPagesInChapter of the chapter. With 10 pages the
	 * threshold is 0.1, so a bookmark at 0.30 matches positions 0.25 to 0.35. The first match in
	 * cursor order wins and -1 means none. With zero pages the float division gives infinity, so
	 * any bookmark in the chapter matches.
	 */
	public int getBookmarkCode(PageInformation pageInformation)
	{
		double threshold = (1.0f) / pageInformation.numberOfPagesInChapter;
		double pagePositionInChapter = pageInformation.pagePositionInChapter;
		int bookCode = pageInformation.bookCode;
		String sql = String.format(Locale.US, "SELECT Code,PagePositionInChapter from Bookmark where BookCode=%d and ChapterIndex=%d",bookCode,pageInformation.chapterIndex);
		Cursor cursor = db.rawQuery(sql,null);

		int code;
		double temp;
		while(cursor.moveToNext())
		{
			temp = cursor.getDouble(1);
			code = cursor.getInt(0);
			// a bookmark matches when it lies within half a page of the position
			double halfThreshold = threshold / 2;
			if(pagePositionInChapter >= temp-halfThreshold && pagePositionInChapter <=temp+halfThreshold) {
				cursor.close();
				return code;
			}
		}
		cursor.close();
		return -1;
	}

	/**
	 * A bookCode of 0 or below lists bookmarks of every book. Columns are read by position: 0 book
	 * code, 1 code, 2 chapter, 3 position in chapter, 4 position in book, 6 created date; column 5
	 * is not read.
	 */
	public ArrayList<PageInformation> fetchBookmarks(int bookCode){
		ArrayList<PageInformation> list = new ArrayList<PageInformation>();
		String sql ;
		if(bookCode>0)
			sql = String.format(Locale.US,"SELECT * from Bookmark where bookCode=%d ORDER BY ChapterIndex",bookCode);
		else
			sql = "SELECT * from Bookmark ORDER BY ChapterIndex";
		Cursor cursor = db.rawQuery(sql,null);

		while(cursor.moveToNext())
		{
			PageInformation info = new PageInformation();
			info.bookCode = cursor.getInt(0);
			info.code = cursor.getInt(1);
			info.chapterIndex = cursor.getInt(2);
			info.pagePositionInChapter = cursor.getDouble(3);
			info.pagePositionInBook = cursor.getDouble(4);
			info.datetime = cursor.getString(6);
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * Looks up the cached page count of one chapter for an exact layout: font, size, spacing, view
	 * size, both gap ratios, orientation and double-page mode must all match. The ratios are
	 * formatted with %f, six decimals under Locale.US, so 0.0350001 becomes 0.035000 and only
	 * matches a stored value equal to that. The font name is bound as a parameter; String.valueOf
	 * binds a null name as the text null.
	 */
	public PagingInformation fetchPagingInformation(PagingInformation pagingInformation) {
		String sql = String.format(Locale.US, "SELECT * FROM Paging WHERE BookCode=%d AND ChapterIndex=%d AND FontName=? AND FontSize=%d AND LineSpacing=%d AND Width=%d AND Height=%d AND HorizontalGapRatio=%f AND VerticalGapRatio=%f AND IsPortrait=%d AND IsDoublePagedForLandscape=%d",
				pagingInformation.bookCode,pagingInformation.chapterIndex,pagingInformation.fontSize,pagingInformation.lineSpacing,pagingInformation.width,pagingInformation.height,pagingInformation.horizontalGapRatio,pagingInformation.verticalGapRatio,(pagingInformation.isPortrait ? 1:0),(pagingInformation.isDoublePagedForLandscape ? 1:0));
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pagingInformation.fontName) });
		if(cursor.moveToFirst())
		{
			PagingInformation information = new PagingInformation();
			information.bookCode = cursor.getInt(0);
			information.code = cursor.getInt(1);
			information.chapterIndex = cursor.getInt(2);
			information.numberOfPagesInChapter = cursor.getInt(3);
			information.fontName = cursor.getString(4);
			information.fontSize = cursor.getInt(5);
			information.lineSpacing = cursor.getInt(6);
			information.width = cursor.getInt(7);
			information.height = cursor.getInt(8);
			// Column 9 is VerticalGapRatio and column 10 HorizontalGapRatio, the reverse of their
			// order in the WHERE clause above.
			information.verticalGapRatio = cursor.getDouble(9);
			information.horizontalGapRatio = cursor.getDouble(10);
			information.isPortrait = (cursor.getInt(11)==0) ? false:true;
			information.isDoublePagedForLandscape = (cursor.getInt(12)==0)?false:true;
			cursor.close();
			return information;
		}
		cursor.close();
		return null;
	}

	/**
	 * Adds a bookmark when none lies within half a page of the position, otherwise deletes the one
	 * found, with the same window as getBookmarkCode; two calls on the same page restore the first
	 * state.
	 */
	public void toggleBookmark(PageInformation pageInformation)
	{
		int code = getBookmarkCode(pageInformation);
		if(code==-1) insertBookmark(pageInformation);
		else deleteBookmarkByCode(code);
	}

	public boolean isBookmarked(PageInformation pageInformation)
	{
		int code = getBookmarkCode(pageInformation);
		if(code==-1) return false;
		return true;
	}

	/**
	 * Saves the position into Position and also stamps LastRead and sets IsRead, which drive
	 * last-read ordering, fetchLastReadBookInformation and getCountReadBooks.
	 */
	public void updatePosition(int bookCode,double position)
	{
		ContentValues values = new ContentValues();
		values.put("Position",position);
		String now = getDateString();
		values.put("LastRead", now);
		values.put("IsRead",1);
		String q = String.format(Locale.US, "BookCode=%d", bookCode);
		db.update("Book", values, q, null);
	}

	/**
	 * Same side effects as updatePosition, but writes ReadPosition, the value getTotalFinished
	 * compares with 0.99.
	 */
	public void updateReadPosition(int bookCode,double readPosition)
	{
		ContentValues values = new ContentValues();
		values.put("ReadPosition",readPosition);
		String now = getDateString();
		values.put("LastRead", now);
		values.put("IsRead",1);
		String q = String.format(Locale.US, "BookCode=%d", bookCode);
		db.update("Book", values, q, null);
	}

	/**
	 * Writes the descriptive fields of book into a new Book row, booleans as 1 or 0. book.bookCode
	 * is not among the values, so the row's code comes from the table definition; getBookCodeByUrl
	 * can read it back by URL.
	 */
	public void insertBook(BookInformation book)
	{
		ContentValues values = new ContentValues();
		values.put("Title",book.title);
		values.put("Author",book.creator);
		values.put("Publisher",book.publisher);
		values.put("Subject",book.subject);
		values.put("Type",book.type);
		values.put("Date",book.date);
		values.put("Language",book.language);
		values.put("Filename",book.fileName);
		values.put("FileSize",book.fileSize);
		values.put("IsDownloaded",book.isDownloaded?1:0);
		values.put("IsFixedLayout",book.isFixedLayout?1:0);
		values.put("CustomOrder",book.customOrder);
		values.put("URL",book.url);
		values.put("DOWNSIZE",book.downSize);
		values.put("CoverURL",book.coverUrl);
		values.put("IsRead",book.isRead?1:0);
		values.put("LastRead",book.lastRead);
		values.put("IsRTL",book.isRTL?1:0);
		values.put("IsVerticalWriting",book.isVerticalWriting?1:0);
		values.put("Res0",book.res0);
		values.put("Res1",book.res1);
		values.put("Res2",book.res2);
		values.put("Etc",book.etc);
		values.put("Spread",book.spread);
		values.put("Orientation",book.orientation);
        values.put("free",book.free);
        values.put("userId",book.userId);
        values.put("division",book.division);
        values.put("expiredate",book.expiredate);
        values.put("purchaseDate",book.purchaseDate);
        values.put("CategoryCode",book.categoryCode);
        values.put("UserCategoryCode", book.userCategoryCode);
		db.insert("Book",null,values);
	}

	/**
	 * Partial update of the Book row chosen by book.bookCode. Strings are written only when
	 * non-null and non-empty, numbers only when not -1 (FileSize also not 0, purchaseDate only
	 * when not 0), so unset fields keep their stored values. IsDownloaded, IsFixedLayout, IsRead,
	 * IsRTL and IsVerticalWriting are always written, so the object must carry their right values
	 * or the stored flags are overwritten.
	 */
	public void updateBookInformation(BookInformation book)
	{
		ContentValues values = new ContentValues();
		
		if(book.title!=null&&!book.title.isEmpty()) values.put("Title",book.title);
		if(book.creator!=null&&!book.creator.isEmpty()) values.put("Author",book.creator);
		if(book.publisher!=null&&!book.publisher.isEmpty()) values.put("Publisher",book.publisher);
		if(book.subject!=null&&!book.subject.isEmpty()) values.put("Subject",book.subject);
		if(book.type!=null&&!book.type.isEmpty()) values.put("Type",book.type);
		if(book.date!=null&&!book.date.isEmpty()) values.put("Date",book.date);
		if(book.language!=null&&!book.language.isEmpty()) values.put("Language",book.language);
		if(book.fileName!=null&&!book.fileName.isEmpty()) values.put("Filename",book.fileName);
		if(book.fileSize!=-1&&book.fileSize!=0) values.put("FileSize",book.fileSize);
		if(book.downSize!=-1) values.put("DownSize",book.downSize);

		values.put("IsDownloaded",book.isDownloaded?1:0);
		values.put("IsFixedLayout",book.isFixedLayout?1:0);
		values.put("IsRead",book.isRead?1:0);
		if(book.url!=null&&!book.url.isEmpty()) values.put("URL",book.url);
		if(book.coverUrl!=null&&!book.coverUrl.isEmpty()) values.put("CoverURL",book.coverUrl);
		if(book.customOrder!=-1) values.put("CustomOrder",book.customOrder);
		if(book.lastRead!=null&&!book.lastRead.isEmpty()) values.put("LastRead",book.lastRead);		
		values.put("IsRTL",book.isRTL?1:0);
		values.put("IsVerticalWriting",book.isVerticalWriting?1:0);
		if(book.res0!=-1) values.put("Res0",book.res0);
		if(book.res1!=-1) values.put("Res1",book.res1);
		if(book.res2!=-1) values.put("Res2",book.res2);
		if(book.etc!=null&&!book.etc.isEmpty()) values.put("Etc",book.etc);
		if(book.spread!=-1) values.put("Spread",book.spread);
		if(book.orientation!=-1) values.put("Orientation",book.orientation);   		    	
		// DownloadId is written only by this method; insertBook does not set it.
		if(book.downloadId!=null&&!book.downloadId.isEmpty()) values.put("DownloadId",book.downloadId); 
        if(book.free!=null&&!book.free.isEmpty()) values.put("free",book.free);
        if(book.userId!=null&&!book.userId.isEmpty()) values.put("userId",book.userId);
        if(book.division!=null&&!book.division.isEmpty()) values.put("division",book.division);
        if(book.expiredate!=null&&!book.expiredate.isEmpty()) values.put("expiredate",book.expiredate);
        if(book.purchaseDate!=0) values.put("purchaseDate",book.purchaseDate);
        if(book.categoryCode!=null&&!book.categoryCode.isEmpty()) values.put("CategoryCode",book.categoryCode);
        if(book.userCategoryCode!=null&&!book.userCategoryCode.isEmpty()) values.put("UserCategoryCode",book.userCategoryCode);
		String q = String.format(Locale.US, "BookCode=%d", book.bookCode);
		db.update("Book", values, q, null);    		
	}

	/**
	 * Writes download progress only. If fileSize is 0 or -1 and downSize is -1 the values are
	 * empty, and SQLiteDatabase.update rejects empty values with an IllegalArgumentException.
	 */
	public void updateDownloadProcess(BookInformation book){
		ContentValues values = new ContentValues();
		if(book.fileSize!=-1&&book.fileSize!=0) values.put("FileSize",book.fileSize);
		if(book.downSize!=-1) values.put("DownSize",book.downSize);
		String q = String.format(Locale.US, "BookCode=%d", book.bookCode);
		db.update("Book", values, q, null);
	}

	/**
	 * A count query returns one row, so the loop reads it once and breaks; the initial 0 would
	 * only remain if no row came back.
	 */
	public Integer getCountTotalBooks() {
		Integer count = 0;

		String sql = "SELECT count(BookCode) from Book";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
			break;
		}
		cursor.close();
		return count;
	}

	/**
	 * Sums whole hours per session, truncating each one: sessions of 50 and 70 minutes give 0 + 1
	 * = 1, not 2. Rows missing a start or end time are skipped.
	 */
	public Integer getTotalHoursBooksRead(){
		Integer sum = 0;
		String sql = "SELECT * from Statistics";
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()){
			Integer id = cursor.getInt(0);
			String startTime = cursor.getString(1);
			String endTime = cursor.getString(2);
			if (startTime != null && endTime != null) {
				Date dateStart = getDateFromString(startTime);
				Date dateEnd = getDateFromString(endTime);
				sum += hoursDifference(dateStart, dateEnd);
			}
		}
		cursor.close();
		return sum;
	}

	/**
	 * Builds a per-hour histogram of pages read today, keyed by the hour each session started.
	 */
	public HashMap<Integer, Integer> getTimeSheetData(){
		String sql = "SELECT * from Statistics";
		Cursor cursor = db.rawQuery(sql, null);
		HashMap<Integer, Integer> timeSheetData = new HashMap<Integer, Integer>();
		// Keys 0 through 24 start at 0 so a caller can read any hour without a null check.
		timeSheetData.put(0, 0);
        timeSheetData.put(1, 0);
        timeSheetData.put(2, 0);
        timeSheetData.put(3, 0);
        timeSheetData.put(4, 0);
        timeSheetData.put(5, 0);
        timeSheetData.put(6, 0);
        timeSheetData.put(7, 0);
        timeSheetData.put(8, 0);
        timeSheetData.put(9, 0);
        timeSheetData.put(10, 0);
        timeSheetData.put(11, 0);
        timeSheetData.put(12, 0);
        timeSheetData.put(13, 0);
        timeSheetData.put(14, 0);
        timeSheetData.put(15, 0);
        timeSheetData.put(16, 0);
        timeSheetData.put(17, 0);
        timeSheetData.put(18, 0);
        timeSheetData.put(19, 0);
        timeSheetData.put(20, 0);
        timeSheetData.put(21, 0);
        timeSheetData.put(22, 0);
        timeSheetData.put(23, 0);
        timeSheetData.put(24, 0);
		while (cursor.moveToNext()){
			Integer id = cursor.getInt(0);
			String startTime = cursor.getString(1);
			String endTime = cursor.getString(2);
			Integer pages = cursor.getInt(4);
			if (startTime != null && endTime != null) {
				Date dateStart = getDateFromString(startTime);
				Date dateEnd = getDateFromString(endTime);
				Calendar startCal = Calendar.getInstance();
		        startCal.setTime(dateStart);
				// Today's date is recomputed for each row; only sessions whose start and end both
				// fall on today's date count.
				String todaysDate = getDateString();
			    Date onlyDate_today =  getOnlyDate(todaysDate);

				// getOnlyDate parses only the yyyy-MM-dd prefix, since SimpleDateFormat.parse
				// ignores text after the pattern, so both sides are midnight of their day and
				// equals compares days. A session that runs across midnight is left out.
				if (getOnlyDate(startTime).equals(onlyDate_today) && getOnlyDate(endTime).equals(onlyDate_today)) {
					// Pages go to the starting hour only: a session from 09:40 to 10:15 today with
					// 12 pages adds 12 to key 9 and nothing to key 10.
					int fromHour = startCal.get(Calendar.HOUR_OF_DAY);
					Integer val = timeSheetData.get(fromHour);
					if (val == null){
						timeSheetData.put(fromHour, pages);
					}else{
						timeSheetData.put(fromHour, val.intValue() + pages);
					}
				}
			}
		}
		cursor.close();
		return timeSheetData;
	}

	/**
	 * Sums the pages-read column over every session, whether or not it has an end time.
	 */
	public Integer getTotalPages(){
		Integer sum = 0;
		String sql = "SELECT * from Statistics";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Integer id = cursor.getInt(0);
			String startTime = cursor.getString(1);
			String endTime = cursor.getString(2);
			Integer pagesRead = cursor.getInt(4);
			sum += pagesRead.intValue();
		}
		cursor.close();
		return sum;
	}
	
	/**
	 * Counts books flagged IsRead=1, the flag that updatePosition and updateReadPosition set.
	 */
	public Integer getCountReadBooks() {
		Integer count = 0;
		String sql = "SELECT count(id) from Book where IsRead=1";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
			break;
		}
		cursor.close();
		return count;
	}

	/**
	 * Each Statistics row is one session, so this is the number of sessions started.
	 */
	public Integer getTotalSessions(){
		Integer count = 0;
		String sql = "SELECT count(id) from Statistics";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
			break;
		}
		cursor.close();
		return count;
	}

	/**
	 * Get the hours from date1 to the later date2
	 */
	private static int hoursDifference(Date date1, Date date2) {
		// Integer division truncates toward zero: 90 minutes gives 1 and 59 minutes gives 0; an
		// end before the start gives a negative count, such as -1 for minus 90 minutes.
		final int MILLI_TO_HOUR = 1000 * 60 * 60;
		return (int)((date2.getTime() - date1.getTime()) / MILLI_TO_HOUR);
	}

	/**
	 * Returns midnight of the given day, or null when the text does not begin with a yyyy-MM-dd
	 * date; anything after the date is ignored.
	 */
	public Date getOnlyDate(String dateStr){
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			// unparsable input yields null
		}
		return date;
	}

	/**
	 * Inverse of getDateString; returns null when the text does not match the pattern.
	 */
	public Date getDateFromString(String dateStr){
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			// unparsable input yields null
		}
		return date;
	}

	/**
	 * Counts books whose ReadPosition is at least 0.99: 0.995 counts as finished, 0.98 does not.
	 */
	public Integer getTotalFinished() {
		Integer count = 0;

		String sql = "SELECT count(BookCode) from Book where ReadPosition >=0.99";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
			break;
		}
		cursor.close();
		return count;
	}

	/**
	 * Runs sql in pages of 500 rows and joins them into one cursor. For 1200 rows it fetches 500,
	 * 500 and 200, then offset 1200 returns an empty page that ends the loop. sql must not already
	 * contain LIMIT or OFFSET, since the clause is appended. The caller owns the returned cursor
	 * and closing it closes every page inside.
	 */
	public Cursor query(String sql)
	{
		// reads the result in pages of 500 rows using 'limit' & 'offset' and merges them
		List<Cursor> cursors = new ArrayList<Cursor>();
		Cursor cursor = db.rawQuery(sql + " limit 500 offset 0", null);
		int offset = 0;
		while(cursor.getCount() > 0){
			cursors.add(cursor);
			offset += cursor.getCount();
			cursor = db.rawQuery(sql +" limit 500 offset "+offset, null);
		}
		// Only the last, empty page is closed here; the kept pages stay open inside the returned
		// cursor.
		cursor.close();
		
		Cursor c = createMergedCursor(cursors);
		return c;
    }
	
	/**
	 * A single page is returned as is; otherwise MergeCursor walks the pages in order as one
	 * sequence. toArray copies the pages into the front of a 500-slot array, the rest stay null
	 * and MergeCursor skips null entries; with more than 500 pages toArray allocates an array of
	 * exact size.
	 */
	private Cursor createMergedCursor(List<Cursor> cursors) {
		if (cursors.size() == 1)
			return cursors.get(0);
		final Cursor[] array = cursors.toArray(new Cursor[500]);
		return new MergeCursor(array);
	}
	
	public void debug(String msg)
	{
		Log.w("SYAPP", msg);
	}
	
	/**
	 * Counts every Book row with no user or download filter, through a compiled statement that
	 * returns one number.
	 */
	public long fetchNumberOfBooks()
	{
		String sql = "select count(*) from Book";
		SQLiteStatement st = db.compileStatement(sql);
		long count = st.simpleQueryForLong();
		st.close();
		return count;
	}

	/**
	 * Counts the current user's books in the given download state. With no user, fetchUserId gives
	 * an empty string, so only rows whose userId is exactly empty count; a NULL userId never
	 * equals a string in SQL.
	 */
	public long fetchNumberOfBooks(boolean isDownloaded)
	{
		String userId = fetchUserId();
		String sql = String.format(Locale.US, "select count(*) from Book where isDownloaded=%d and userId=?",isDownloaded ? 1:0);
		SQLiteStatement st = db.compileStatement(sql);		
		st.bindString(1, String.valueOf(userId));
		long count = st.simpleQueryForLong();
		st.close();
		return count;
	}
	
	/**
	 * Lists books for the library screen: sequence picks the order, query searches title and
	 * author, shelf_code narrows to one shelf. Expired books found while reading are deleted and
	 * skipped, and only books visible to the current user are returned.
	 */
	public ArrayList<BookInformation> fetchBookInformations(int sequence, String query, String shelf_code) {
		ArrayList<BookInformation> list = new ArrayList<BookInformation>();
		// default is recent
		String order = "ORDER BY BookCode DESC";	// recent first
		// 0 or any value outside 1 and 2 besides the fallback: 0 orders newest BookCode first, 1
		// by Title, 2 by Author, anything else by LastRead, newest first.
		if(sequence == 0)
		{
			order = "ORDER BY BookCode DESC";	// recent
		}
		else if(sequence == 1)
		{
			order = " ORDER BY Title";			// title
		}
		else if(sequence == 2)
		{
			order = " ORDER BY Author";			// author
		}
		else
		{
			order = " ORDER BY LastRead DESC";	// last read
		}

        User user = fetchUser();

        String whereClause = "";
        if (query != null && !query.isEmpty()){
			// Single quotes are doubled, so a search for it's stays inside the SQL string literal.
			String escapedQuery = query.replace("'", "''");
			if (shelf_code != null && !shelf_code.isEmpty()) {
				// Shelf codes at or above the user base value are user shelves, matched on
				// UserCategoryCode and limited to downloaded books; lower codes are catalogue
				// shelves matched on CategoryCode. Integer.parseInt throws NumberFormatException
				// for a non-numeric shelf_code.
				if (Integer.parseInt(shelf_code) >= SySetting.getUserBaseCategoryValue()) {
					whereClause = String.format(" WHERE (Title like '%%%s%%' OR Author like '%%%s%%') AND UserCategoryCode='%s' AND IsDownloaded=1 ", escapedQuery, escapedQuery, shelf_code);
				} else {
					whereClause = String.format(" WHERE (Title like '%%%s%%' OR Author like '%%%s%%') AND CategoryCode='%s'", escapedQuery, escapedQuery, shelf_code);
				}
			} else {
				whereClause = String.format(" WHERE Title like '%%%s%%' OR Author like '%%%s%%'", escapedQuery, escapedQuery);
			}
		} else {
			// Without a search, a catalogue shelf is filtered to books not yet downloaded only
			// when a user is signed in; signed out, the clause stays blank and every book is
			// listed.
			if (shelf_code != null && !shelf_code.isEmpty()){
				if (Integer.parseInt(shelf_code) >= SySetting.getUserBaseCategoryValue()) {
					whereClause = String.format(" WHERE UserCategoryCode='%s' AND IsDownloaded=1 ", shelf_code);
				} else if (user != null){
					whereClause = String.format(" WHERE CategoryCode='%s' AND IsDownloaded=0 ", shelf_code);
				} else {
					whereClause = String.format(" ");
				}
			}
		}

		String sql = "SELECT * from Book " + whereClause + order;

        // Read through query(), the 500-row paging helper; the built SQL is then logged.
        Cursor cursor = query(sql);
        debug(sql);
		while(cursor.moveToNext()) {
			BookInformation book = new BookInformation();
			book.bookCode		= cursor.getInt(0);
			book.title			= cursor.getString(1);
			book.creator		= cursor.getString(2);
			book.publisher		= cursor.getString(3);
			book.subject		= cursor.getString(4);
			book.type			= cursor.getString(5);
			book.date			= cursor.getString(6);
			book.language		= cursor.getString(7);
			book.fileName		= cursor.getString(8);
			book.position		= cursor.getDouble(9);
			book.isFixedLayout	= cursor.getInt(10)					!= 0 ? true : false;
			book.isGlobalPagination=cursor.getInt(11)					!= 0 ? true : false;
			book.isDownloaded	= cursor.getInt(12)					!= 0 ? true : false;
			book.fileSize		= cursor.getInt(13);
			book.customOrder	= cursor.getInt(14);
			book.url			= cursor.getString(15);
			book.coverUrl		= cursor.getString(16);
			book.downSize		= cursor.getInt(17);
			book.isRead			= cursor.getInt(18)					!= 0 ? true : false;
			book.lastRead		= cursor.getString(19);
			book.isRTL			= cursor.getInt(20)					!= 0 ? true : false;
			book.isVerticalWriting= cursor.getInt(21)				!= 0 ? true : false;
			book.res0			= cursor.getInt(22);
			book.res1			= cursor.getInt(23);
			book.res2			= cursor.getInt(24);
			book.etc			= cursor.getString(25);
			book.spread			= cursor.getInt(26);
			book.orientation	= cursor.getInt(27);
			book.downloadId		= cursor.getString(28);
            book.free           = cursor.getString(29);
            book.userId         = cursor.getString(30);
            book.division       = cursor.getString(31);
            book.expiredate     = cursor.getString(32);
            book.categoryName   = cursor.getString(33);
			book.readPosition	= cursor.getDouble(34);
            book.purchaseDate   = cursor.getInt(35);
            book.categoryCode   = cursor.getString(36);
            book.userCategoryCode   = cursor.getString(37);
            book.userCategoryName   = cursor.getString(38);

            // Expiry is checked while listing: an expired book, as judged by GeneralUtil.isExpired
            // with 30L, is removed, a downloaded one with its files and related rows, others as a
            // Book row only, and it is left out of the result.
            if(GeneralUtil.hasExpireDate(book)){
				if(GeneralUtil.isExpired(book, 30L)){
					// the book is already expired so remove it by checking if it is downloaded or not
					if (book.isDownloaded) {
						Log.w("SYBOOK", "deleteBookByBookCodeFromDevice called");
						deleteBookByBookCodeFromDevice(book.bookCode);
					} else {
						Log.w("SYBOOK", "deleteBookByBookCode called");
						deleteBookByBookCode(book.bookCode);
					}
				}else{
					// Visibility rule: signed in, books with a null or empty userId or the user's
					// own id, compared case-insensitively, are shown; signed out, only books with
					// a null or empty userId.
					if(user!=null){
						if(book.userId==null || book.userId.equalsIgnoreCase(user.getUserId()) || book.userId.equalsIgnoreCase("")){
							list.add(book);
						}
					}else{
						if(book.userId==null || book.userId.equalsIgnoreCase(""))
                            list.add(book);
					}
				}
			}else{
				if(user!=null){
					if(book.userId==null||book.userId.equalsIgnoreCase(user.getUserId())||book.userId.equalsIgnoreCase("")){
						list.add(book);
					}
				}else{
					if(book.userId==null || book.userId.equalsIgnoreCase(""))
                        list.add(book);
				}
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Lists every book, latest purchase first, with no expiry handling and no user filter. Like
	 * the filtered listing it reads purchaseDate from column 35, which the single-book readers
	 * below skip.
	 */
	public ArrayList<BookInformation> fetchBookInformations() {
		ArrayList<BookInformation> list = new ArrayList<BookInformation>();
		String sql = "SELECT * from Book ORDER BY purchaseDate DESC";
		Cursor cursor = query(sql);
		while(cursor.moveToNext()) {
			BookInformation book = new BookInformation();
			book.bookCode		= cursor.getInt(0);
			book.title			= cursor.getString(1);
			book.creator		= cursor.getString(2);
			book.publisher		= cursor.getString(3);
			book.subject		= cursor.getString(4);
			book.type			= cursor.getString(5);
			book.date			= cursor.getString(6);
			book.language		= cursor.getString(7);
			book.fileName		= cursor.getString(8);
			book.position		= cursor.getDouble(9);
			book.isFixedLayout	= cursor.getInt(10)					!= 0 ? true : false;
			book.isGlobalPagination=cursor.getInt(11)					!= 0 ? true : false;
			book.isDownloaded	= cursor.getInt(12)					!= 0 ? true : false;
			book.fileSize		= cursor.getInt(13);
			book.customOrder	= cursor.getInt(14);
			book.url			= cursor.getString(15);
			book.coverUrl		= cursor.getString(16);
			book.downSize		= cursor.getInt(17);
			book.isRead			= cursor.getInt(18)					!= 0 ? true : false;
			book.lastRead		= cursor.getString(19);
			book.isRTL			= cursor.getInt(20)					!= 0 ? true : false;
			book.isVerticalWriting= cursor.getInt(21)				!= 0 ? true : false;
			book.res0			= cursor.getInt(22);
			book.res1			= cursor.getInt(23);
			book.res2			= cursor.getInt(24);
			book.etc			= cursor.getString(25);
			book.spread			= cursor.getInt(26);
			book.orientation	= cursor.getInt(27);
			book.downloadId		= cursor.getString(28);
            book.free           = cursor.getString(29);
            book.userId         = cursor.getString(30);
            book.division       = cursor.getString(31);
            book.expiredate     = cursor.getString(32);
            book.categoryName   = cursor.getString(33);
			book.readPosition	= cursor.getDouble(34);
            book.purchaseDate   = cursor.getInt(35);
            book.categoryCode   = cursor.getString(36);
            book.userCategoryCode   = cursor.getString(37);
            book.userCategoryName   = cursor.getString(38);

			list.add(book);
		}
		cursor.close();
		return list;		
	}

	/**
	 * Returns the most recently read book the current user may see, deleting expired books met on
	 * the way. It examines rows in LastRead order only up to the first unexpired one.
	 */
	public BookInformation fetchLastReadBookInformation() {
        boolean deleted = true;
		BookInformation book = null;

        User user = fetchUser();

		String sql = "SELECT* from Book ORDER BY LastRead DESC";
		Cursor cursor = db.rawQuery(sql, null);

		// Loops while every row seen so far was expired and deleted. If the newest rows are
		// expired, expired, then unexpired, the first two are deleted and the third decides: it is
		// returned when visible to the user, otherwise the result is null and no older row is
		// tried.
		while(deleted==true && cursor.moveToNext())	{
            book = new BookInformation();
			book.bookCode = cursor.getInt(0);
			book.title = cursor.getString(1);
			book.creator = cursor.getString(2);
			book.publisher = cursor.getString(3);
			book.subject = cursor.getString(4);
			book.type = cursor.getString(5);
			book.date = cursor.getString(6);
			book.language = cursor.getString(7);
			book.fileName = cursor.getString(8);
			book.position = cursor.getDouble(9);
			book.isFixedLayout = cursor.getInt(10) != 0 ? true : false;
			book.isGlobalPagination = cursor.getInt(11) != 0 ? true : false;
			book.isDownloaded = cursor.getInt(12) != 0 ? true : false;
			book.fileSize = cursor.getInt(13);
			book.customOrder = cursor.getInt(14);
			book.url = cursor.getString(15);
			book.coverUrl = cursor.getString(16);
			book.downSize = cursor.getInt(17);
			book.isRead = cursor.getInt(18) != 0 ? true : false;
			book.lastRead = cursor.getString(19);
			book.isRTL = cursor.getInt(20) != 0 ? true : false;
			book.isVerticalWriting = cursor.getInt(21) != 0 ? true : false;
			book.res0 = cursor.getInt(22);
			book.res1 = cursor.getInt(23);
			book.res2 = cursor.getInt(24);
			book.etc = cursor.getString(25);
			book.spread = cursor.getInt(26);
			book.orientation = cursor.getInt(27);
			book.downloadId = cursor.getString(28);
            book.free = cursor.getString(29);
            book.userId = cursor.getString(30);
            book.division = cursor.getString(31);
            book.expiredate = cursor.getString(32);
            book.categoryName = cursor.getString(33);
			book.readPosition = cursor.getDouble(34);
            book.categoryCode = cursor.getString(36);
            book.userCategoryCode = cursor.getString(37);
            book.userCategoryName = cursor.getString(38);

            if(GeneralUtil.hasExpireDate(book)){
                if(GeneralUtil.isExpired(book, 30L)){
					// the book is already expired so remove it by checking if it is downloaded or not
					if (book.isDownloaded) {
						deleteBookByBookCodeFromDevice(book.bookCode);
					} else {
						deleteBookByBookCode(book.bookCode);
					}
                    deleted = true;
                }else{
                    deleted = false;
                    if(user!=null){
                        if(book.userId==null || book.userId.equalsIgnoreCase(user.getUserId()) || book.userId.equalsIgnoreCase("")){
                            break;
                        }
                    }else{
                        if(book.userId==null || book.userId.equalsIgnoreCase("")){
                            break;
                        }
                    }
                    // the first unexpired book belongs to another user
                    book = null;
                }
            }else{
                deleted = false;
                if(user!=null){
                    if(book.userId==null || book.userId.equalsIgnoreCase(user.getUserId()) || book.userId.equalsIgnoreCase("")){
                        break;
                    }
                }else{
                    if(book.userId==null || book.userId.equalsIgnoreCase("")){
                        break;
                    }
                }
                // the first unexpired book belongs to another user
                book = null;
            }
		}

		// deleted stays true only when there were no rows or every row was expired and removed;
		// book then refers to a deleted book or is null, and null is returned.
		if (deleted) {
			book = null;
		}

		cursor.close();
		return book;
	}

	/**
	 * Loads one book by code with the listing mapping, except purchaseDate in column 35 is not
	 * read; null for an unknown code. No expiry or user check is applied.
	 */
	public BookInformation fetchBookInformation(int bookCode)
	{
		BookInformation book = null;
		String sql = "SELECT* from Book where BookCode=" + bookCode;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToNext())
		{
			book = new BookInformation();
			book.bookCode		= cursor.getInt(0);
			book.title			= cursor.getString(1);
			book.creator		= cursor.getString(2);
			book.publisher		= cursor.getString(3);
			book.subject		= cursor.getString(4);
			book.type			= cursor.getString(5);
			book.date			= cursor.getString(6);
			book.language		= cursor.getString(7);
			book.fileName		= cursor.getString(8);
			book.position		= cursor.getDouble(9);
			book.isFixedLayout	= cursor.getInt(10)					!= 0 ? true : false;
			book.isGlobalPagination=cursor.getInt(11)					!= 0 ? true : false;
			book.isDownloaded	= cursor.getInt(12)					!= 0 ? true : false;
			book.fileSize		= cursor.getInt(13);
			book.customOrder	= cursor.getInt(14);
			book.url			= cursor.getString(15);
			book.coverUrl		= cursor.getString(16);
			book.downSize		= cursor.getInt(17);
			book.isRead			= cursor.getInt(18)					!= 0 ? true : false;
			book.lastRead		= cursor.getString(19);
			book.isRTL			= cursor.getInt(20)					!= 0 ? true : false;
			book.isVerticalWriting= cursor.getInt(21)				!= 0 ? true : false;
			book.res0			= cursor.getInt(22);
			book.res1			= cursor.getInt(23);
			book.res2			= cursor.getInt(24);
			book.etc			= cursor.getString(25);
			book.spread			= cursor.getInt(26);
			book.orientation	= cursor.getInt(27);   	
			book.downloadId		= cursor.getString(28);
            book.free           = cursor.getString(29);
            book.userId         = cursor.getString(30);
            book.division       = cursor.getString(31);
            book.expiredate     = cursor.getString(32);
            book.categoryName   = cursor.getString(33);
			book.readPosition	= cursor.getDouble(34);
            book.categoryCode   = cursor.getString(36);
            book.userCategoryCode = cursor.getString(37);
            book.userCategoryName = cursor.getString(38);
		}
		cursor.close();
		return book;
	}
	
	/**
	 * Same lookup and mapping as fetchBookInformation; returns null for an unknown code.
	 */
	public BookInformation getBookByCode(int id)
	{
		BookInformation book = null;
		String sql = "SELECT* from Book WHERE BookCode="+id;
		Cursor cursor = db.rawQuery(sql,null);
		if(cursor.moveToNext())
		{
			book = new BookInformation();
			book.bookCode		= cursor.getInt(0);
			book.title			= cursor.getString(1);
			book.creator		= cursor.getString(2);
			book.publisher		= cursor.getString(3);
			book.subject		= cursor.getString(4);
			book.type			= cursor.getString(5);
			book.date			= cursor.getString(6);
			book.language		= cursor.getString(7);
			book.fileName		= cursor.getString(8);
			book.position		= cursor.getDouble(9);
			book.isFixedLayout	= cursor.getInt(10)					!= 0 ? true : false;
			book.isGlobalPagination=cursor.getInt(11)					!= 0 ? true : false;
			book.isDownloaded	= cursor.getInt(12)					!= 0 ? true : false;
			book.fileSize		= cursor.getInt(13);
			book.customOrder	= cursor.getInt(14);
			book.url			= cursor.getString(15);
			book.coverUrl		= cursor.getString(16);
			book.downSize		= cursor.getInt(17);
			book.isRead			= cursor.getInt(18)					!= 0 ? true : false;
			book.lastRead		= cursor.getString(19);
			book.isRTL			= cursor.getInt(20)					!= 0 ? true : false;
			book.isVerticalWriting= cursor.getInt(21)				!= 0 ? true : false;
			book.res0			= cursor.getInt(22);
			book.res1			= cursor.getInt(23);
			book.res2			= cursor.getInt(24);
			book.etc			= cursor.getString(25);
			book.spread			= cursor.getInt(26);
			book.orientation	= cursor.getInt(27);
			book.downloadId		= cursor.getString(28);
            book.free           = cursor.getString(29);
            book.userId         = cursor.getString(30);
			book.division       = cursor.getString(31);
            book.expiredate     = cursor.getString(32);
            book.categoryName   = cursor.getString(33);
			book.readPosition	= cursor.getDouble(34);
            book.categoryCode   = cursor.getString(36);
            book.userCategoryCode = cursor.getString(37);
            book.userCategoryName = cursor.getString(38);
			cursor.close();
			return(book);
		}		
		cursor.close();
		return(null);
	}

	/**
	 * Identical in result to getBookByCode: one Book row by code mapped by position, or null when
	 * none.
	 */
	public BookInformation getBookInfoByCode(int id)
	{
		BookInformation book = null;
		String sql = "SELECT* from Book WHERE BookCode="+id;
		Cursor cursor = db.rawQuery(sql,null);
		if(cursor.moveToNext())
		{
			book = new BookInformation();
			book.bookCode		= cursor.getInt(0);
			book.title			= cursor.getString(1);
			book.creator		= cursor.getString(2);
			book.publisher		= cursor.getString(3);
			book.subject		= cursor.getString(4);
			book.type			= cursor.getString(5);
			book.date			= cursor.getString(6);
			book.language		= cursor.getString(7);
			book.fileName		= cursor.getString(8);
			book.position		= cursor.getDouble(9);
			book.isFixedLayout	= cursor.getInt(10)					!= 0 ? true : false;
			book.isGlobalPagination=cursor.getInt(11)					!= 0 ? true : false;
			book.isDownloaded	= cursor.getInt(12)					!= 0 ? true : false;
			book.fileSize		= cursor.getInt(13);
			book.customOrder	= cursor.getInt(14);
			book.url			= cursor.getString(15);
			book.coverUrl		= cursor.getString(16);
			book.downSize		= cursor.getInt(17);
			book.isRead			= cursor.getInt(18)					!= 0 ? true : false;
			book.lastRead		= cursor.getString(19);
			book.isRTL			= cursor.getInt(20)					!= 0 ? true : false;
			book.isVerticalWriting= cursor.getInt(21)				!= 0 ? true : false;
			book.res0			= cursor.getInt(22);
			book.res1			= cursor.getInt(23);
			book.res2			= cursor.getInt(24);
			book.etc			= cursor.getString(25);
			book.spread			= cursor.getInt(26);
			book.orientation	= cursor.getInt(27);
			book.downloadId		= cursor.getString(28);
            book.free           = cursor.getString(29);
            book.userId         = cursor.getString(30);
            book.division       = cursor.getString(31);
            book.expiredate     = cursor.getString(32);
            book.categoryName   = cursor.getString(33);
			book.readPosition	= cursor.getDouble(34);
            book.categoryCode   = cursor.getString(36);
            book.userCategoryCode = cursor.getString(37);
            book.userCategoryName = cursor.getString(38);
			cursor.close();
			return(book);
		}		
		cursor.close();
		return(null);
	}
	
	/**
	 * Returns the code of the first book with this exact URL, or -1 when none. The URL is bound as
	 * a parameter; a null url is bound as the text null.
	 */
	public int getBookCodeByUrl(String url){
		String sql = "SELECT* from Book WHERE URL=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
		if(cursor.moveToNext())
		{
			int bookCode = cursor.getInt(0);
			cursor.close();
			return(bookCode);
		}		
		cursor.close();
		return(-1);
	}
	
	/**
	 * Removes a book completely: for code 42 the file name is sb0000042.epub, and the books entry
	 * derived from it, downloads/sb0000042.epub and covers/sb0000042.jpg are deleted, then the
	 * Book, Bookmark, Highlight and Paging rows for the code. Each step is its own statement, so a
	 * failure midway leaves the earlier steps done.
	 */
	public void deleteBookByBookCodeFromDevice(int bookCode)
	{			
		String fileName 		= getFileNameByBookCode(bookCode); // sb0000001.epub
		String path 			= SyUtility.removeExtention(SySetting.getStorageDirectory()+"/books/"+fileName);
		String coverPath 		= SySetting.getStorageDirectory()+"/covers/"+fileName;
		// The cover shares the book's base name, with .jpg in place of .epub.
		coverPath = coverPath.replace(".epub",".jpg");
		deleteRecursive(new File(path));
		String downloadPath = SySetting.getStorageDirectory()+"/downloads/"+fileName;
		deleteRecursive(new File(downloadPath));
		deleteRecursive(new File(coverPath));

		deleteBookByBookCode(bookCode);
		deleteBookmarksByBookCode(bookCode);
		deleteHighlightsByBookCode(bookCode);
		deletePagingsByBookCode(bookCode);
	}

	/**
	 * Zero-pads the code to seven digits: 42 gives sb0000042.epub. Codes above 9999999 produce
	 * more digits, which getBookCodeByFileName, reading exactly seven, would not round-trip.
	 */
	public String getFileNameByBookCode(int bookCode)
	{
		return("sb"+String.format("%07d", bookCode)+".epub");
	}

	public String getDirNameByBookCode(int bookCode)
	{
		String dir = "sb"+String.format("%07d", bookCode);		
		return(dir);
	}

	public String getCorerNameByBookCode(int bookCode)
	{
		return("sb"+String.format("%07d", bookCode)+".jpg");
	}

	/**
	 * Cover path inside the book's own directory: code 42 gives the storage directory plus
	 * books/sb0000042/sb0000042.jpg. deleteBookByBookCodeFromDevice deletes a cover under covers/
	 * instead.
	 */
	public String getCoverPathByBookCode(int bookCode)
	{
		String fileName = getFileNameByBookCode(bookCode);
		String dirName = getDirNameByBookCode(bookCode);
		fileName = fileName.replace(".epub",".jpg");		
		return(SySetting.getStorageDirectory()+"/books/"+dirName+"/"+fileName);
	}

	/**
	 * Reads the seven characters after the two-letter prefix: sb0000042.epub gives 0000042, parsed
	 * as 42. Names shorter than nine characters throw ArrayIndexOutOfBoundsException, and
	 * non-digits there throw NumberFormatException.
	 */
	public int getBookCodeByFileName(String fileName)
	{
		char num[] 		= new char[7];
		char temp[]		= fileName.toCharArray();
		for(int i=0; i<num.length;i++)
		{
			num[i] = temp[i+2];
		}
		return(Integer.parseInt(new String(num)));
	}

	/**
	 * Adds a not-yet-downloaded library entry from catalogue info. A signed-in user owns it and it
	 * is marked free=false; with no user it gets an empty userId and free=true. The entry goes on
	 * the user's base shelf, order is kept in Res0, and the return value is always 0.
	 */
	public int insertEmptyBook(SyBookInformation info, Integer order)
	{		
		BookInformation book 	= new BookInformation();
    	book.title 				= info.getName();
    	book.creator			= info.getAuthor();
    	book.url 				= info.getPath();
    	book.coverUrl 			= info.getImage();
        User user = fetchUser();
        if(user != null){
            book.free   = "false";
            book.userId = user.getUserId();
        }else {
            book.free   = "true";
            book.userId = "";
        }
        book.division   = info.getDivision();
        book.expiredate = info.getExpiredate();
        book.categoryName=info.getCategoryName();
        book.purchaseDate=info.getPurchaseDate();
		book.isDownloaded = false;
    	book.res0				= order;
        book.categoryCode   = info.getCategoryCode();
        book.userCategoryCode   = SySetting.UserBaseCategoryCode;
    	insertBook(book);
    	return(0);

	}

	/**
	 * bookCode and chapterIndex come from the arguments, not the row.
	 */
	public Highlights fetchHighlights(int bookCode,int chapterIndex)
	{
		// Highlight columns are read by position: 1 code, 3 start index, 4 start offset, 5 end
		// index, 6 end offset, 7 color, 8 text, 9 note, 10 is-note flag, 11 created date, 12
		// style, 13 position in book. Columns 0 and 2 are not read because the filter fixes them.
		Highlights highlights = new Highlights();
		String sql = String.format(Locale.US, "SELECT * FROM Highlight where BookCode=%d and ChapterIndex=%d ORDER BY ChapterIndex",bookCode,chapterIndex);
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) 
		{
			Highlight highlight = new Highlight();
			highlight.bookCode 	= bookCode;
			highlight.code 				= cursor.getInt(1);
			highlight.chapterIndex 		= chapterIndex;
			highlight.startIndex 		= cursor.getInt(3);
			highlight.startOffset 		= cursor.getInt(4);
			highlight.endIndex 			= cursor.getInt(5);
			highlight.endOffset 		= cursor.getInt(6);
			highlight.color 			= cursor.getInt(7);
			highlight.text 				= cursor.getString(8);
			highlight.note 				= cursor.getString(9);
			highlight.isNote 			= cursor.getInt(10) != 0 ? true:false;
			highlight.datetime 			= cursor.getString(11);
			highlight.style 			= cursor.getInt(12);
			highlight.pagePositionInBook = cursor.getDouble(13);	// kept when a reader updates the highlight
			highlights.addHighlight(highlight);
		}
		cursor.close();
		return(highlights);
	}

	/**
	 * A bookCode of 0 or below returns the highlights of every book; all columns, including book
	 * code and chapter, come from the row.
	 */
	public Highlights fetchAllHighlights(int bookCode)
	{
		Highlights highlights 		= new Highlights();
		String sql 					= null;
		String sql1					= String.format(Locale.US,"SELECT * FROM Highlight ORDER BY ChapterIndex");
		
		if(bookCode>0)
			sql = String.format(Locale.US,"SELECT * from Highlight where BookCode=%d ORDER BY ChapterIndex", bookCode);
		else 
			sql = sql1;
		
		Cursor cursor = db.rawQuery(sql,null);
		
		while(cursor.moveToNext()) 
		{
			Highlight highlight 	= new Highlight();
			highlight.bookCode 		= cursor.getInt(0);
			highlight.code 			= cursor.getInt(1);
			highlight.chapterIndex 	= cursor.getInt(2);
			highlight.startIndex 	= cursor.getInt(3);
			highlight.startOffset 	= cursor.getInt(4);
			highlight.endIndex 		= cursor.getInt(5);
			highlight.endOffset 	= cursor.getInt(6);
			highlight.color 		= cursor.getInt(7);
			highlight.text 			= cursor.getString(8);
			highlight.note 			= cursor.getString(9);
			highlight.isNote		= cursor.getInt(10) != 0 ? true:false;
			highlight.datetime 		= cursor.getString(11);
			highlight.style 		= cursor.getInt(12);	
			highlight.pagePositionInBook = cursor.getDouble(13);
			highlights.addHighlight(highlight);
		}
		cursor.close();
		return(highlights);
	}

	/**
	 * Deletes with the exact-match condition of fetchPagingInformation, the font name being the
	 * only bound parameter.
	 */
	public void deletePagingInformation(PagingInformation pagingInformation)
	{
		String sql = String.format(Locale.US,"DELETE FROM Paging WHERE BookCode=%d AND ChapterIndex=%d AND FontName=? AND FontSize=%d AND LineSpacing=%d AND Width=%d AND Height=%d AND HorizontalGapRatio=%f AND VerticalGapRatio=%f AND IsPortrait=%d AND IsDoublePagedForLandscape=%d",
				pagingInformation.bookCode,pagingInformation.chapterIndex,pagingInformation.fontSize,pagingInformation.lineSpacing,pagingInformation.width,pagingInformation.height,pagingInformation.horizontalGapRatio,pagingInformation.verticalGapRatio,pagingInformation.isPortrait?1:0,pagingInformation.isDoublePagedForLandscape?1:0);
		db.execSQL(sql, new Object[] { String.valueOf(pagingInformation.fontName) });
	}

	/**
	 * Replaces the cache row for this layout: an exact match is deleted first, so at most one row
	 * per book, chapter and layout remains after the insert.
	 */
	public void insertPagingInformation(PagingInformation pagingInformation)
	{
		PagingInformation temp = fetchPagingInformation(pagingInformation);
		if(temp!=null) deletePagingInformation(temp);

		ContentValues values = new ContentValues();
		values.put("BookCode", 						pagingInformation.bookCode);
		values.put("ChapterIndex",					pagingInformation.chapterIndex);
		values.put("NumberOfPagesInChapter", 		pagingInformation.numberOfPagesInChapter);
		values.put("FontName", 						pagingInformation.fontName);
		values.put("FontSize", 						pagingInformation.fontSize);
		values.put("LineSpacing", 					pagingInformation.lineSpacing);
		values.put("Width", 						pagingInformation.width);
		// SQLite column names are case-insensitive, so height here is the Height column that the
		// lookups match.
		values.put("height", 						pagingInformation.height);
		values.put("VerticalGapRatio", 				pagingInformation.verticalGapRatio);
		values.put("HorizontalGapRatio", 			pagingInformation.horizontalGapRatio);
		values.put("IsPortrait", 					pagingInformation.isPortrait?1:0);
		values.put("IsDoublePagedForLandscape", 	pagingInformation.isDoublePagedForLandscape?1:0);
		db.insert("Paging", null, values);
	}
	
	/**
	 * Matches on book, chapter and the full start and end range rather than Code, so every
	 * highlight with that exact range goes; deleteHighlightByCode removes a single row.
	 */
	public void deleteHighlight(Highlight highlight)
	{
		String sql = String.format(Locale.US,"DELETE FROM Highlight where BookCode=%d and ChapterIndex=%d and StartIndex=%d and StartOffset=%d and EndIndex=%d and EndOffset=%d",
				highlight.bookCode,highlight.chapterIndex,highlight.startIndex,highlight.startOffset,highlight.endIndex,highlight.endOffset);
		db.execSQL(sql);

		// The executed SQL is logged under the EPub tag.
		Log.w("EPub", sql);
	}

	public void deleteHighlightByCode(int code){
		String sql = String.format(Locale.US, "DELETE FROM Highlight where Code=%d", code);
		db.execSQL(sql);

		Log.w("EPub", sql);
	}

	/**
	 * Stamps CreatedDate with the current time, which fetchHighlights returns as datetime; the
	 * row's Code is not supplied here.
	 */
	public void insertHighlight(Highlight highlight)
	{
		String now = getDateString();
		ContentValues values 		= new ContentValues();
		values.put("BookCode", 		highlight.bookCode);
		values.put("ChapterIndex", 	highlight.chapterIndex);
		values.put("StartIndex", 	highlight.startIndex);
		values.put("StartOffset", 	highlight.startOffset);
		values.put("EndIndex", 		highlight.endIndex);
		values.put("EndOffset", 	highlight.endOffset);
		values.put("Color", 		highlight.color);
		values.put("Text", 			highlight.text);
		values.put("Note", 			highlight.note);
		values.put("IsNote", 		highlight.isNote?1:0);
		values.put("CreatedDate", 	now);
		values.put("Style", 		highlight.style);
		values.put("PagePositionInBook", highlight.pagePositionInBook);
		db.insert("Highlight", null, values);
	}

	/**
	 * Rows are found by the same range fields this method writes, so the stored row's range must
	 * equal the one in highlight. In effect color, text, note, the note flag, style and position
	 * change, while the range itself does not move.
	 */
	public void updateHighlight(Highlight highlight)
	{
		ContentValues values = new ContentValues();
		values.put("StartIndex", 	highlight.startIndex);
		values.put("StartOffset", 	highlight.startOffset);
		values.put("EndIndex", 		highlight.endIndex);
		values.put("EndOffset", 	highlight.endOffset);
		values.put("Color", 		highlight.color);
		values.put("Text", 			highlight.text);
		values.put("Note", 			highlight.note);
		values.put("IsNote", 		highlight.isNote?1:0);
		values.put("Style", 		highlight.style);
		values.put("PagePositionInBook", highlight.pagePositionInBook);	
		String q = String.format(Locale.US, "BookCode=%d and ChapterIndex=%d and StartIndex=%d and StartOffset=%d and EndIndex=%d and EndOffset=%d", highlight.bookCode,highlight.chapterIndex,highlight.startIndex,highlight.startOffset,highlight.endIndex,highlight.endOffset);
		db.update("Highlight", values, q, null);
	}
	
	/**
	 * Deletes depth-first, children before their directory, because File.delete removes only empty
	 * directories. Return values are ignored, so a failed delete is silent; a path that does not
	 * exist is not a directory and its delete simply returns false.
	 */
	public void deleteRecursive(File file)
	{
		if (file.isDirectory())
		{
			for (File child : file.listFiles())
			{
			     deleteRecursive(child);
			}			
		}

	    file.delete();
	}

	/**
	 * Deletes files in the external storage Download folder whose names start with sb and end with
	 * .epub; other files and subfolders are left alone.
	 */
	public void clearDownload()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download";		
		File dir = new File(path);
		String []flist = dir.list();		
		for (int i=0; i<flist.length; i++)
		{
			File file = new File(dir,flist[i]);				
			if(file.getName().startsWith("sb") && file.getName().endsWith(".epub"))
			{
				file.delete();	
			}			
		}
	}

	/**
	 * Convenience overload taking a path string.
	 */
	public void deleteRecursive(String path)
	{	
		File bookFile = new File(path);
		deleteRecursive(bookFile);				
	}
	
	/**
	 * Schema version 4. SQLiteOpenHelper calls onCreate for a new Books.db and onUpgrade when the
	 * stored version is lower, during the getWritableDatabase call in the outer constructor.
	 */
	class DBHelper extends SQLiteOpenHelper {
		public static final int version = 4;
		public DBHelper(Context context) {
			super(context, "Books.db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.w("EPub", "SkyDB onCreate");
			// Each table is created from one asset file whose lines are joined without separators,
			// so a statement must not depend on line breaks.
			db.execSQL(getStringFromAssets("sql/book.ddl"));
	        db.execSQL(getStringFromAssets("sql/itemRef.ddl"));
	        db.execSQL(getStringFromAssets("sql/highlight.ddl"));
	        db.execSQL(getStringFromAssets("sql/bookmark.ddl"));
	        db.execSQL(getStringFromAssets("sql/paging.ddl"));
	        db.execSQL(getStringFromAssets("sql/setting.ddl"));
            db.execSQL(getStringFromAssets("sql/user.ddl"));
            db.execSQL(getStringFromAssets("sql/category.ddl"));
            db.execSQL(getStringFromAssets("sql/statistics.ddl"));
            db.execSQL(getStringFromAssets("sql/key.ddl"));
            // Indexes back the orderings and filters used above: purchase date for the full
            // listing, Author and Title for sorting and search, CategoryCode for catalogue
            // shelves, LastRead for last-read order, and UUIDForEpub for fetchKey.
            db.execSQL("CREATE INDEX IF NOT EXISTS Book_purchaseDate_Index \tON Book(purchaseDate DESC);");
            db.execSQL("CREATE INDEX IF NOT EXISTS Book_Author_Index \t\tON Book(Author);");
            db.execSQL("CREATE INDEX IF NOT EXISTS Book_Title_Index \t\tON Book(Title);");
            db.execSQL("CREATE INDEX IF NOT EXISTS Book_shelfcode_Index \tON Book(CategoryCode);");
            db.execSQL("CREATE INDEX IF NOT EXISTS Book_LastRead_Index \t\tON Book(LastRead);");
            db.execSQL("CREATE INDEX IF NOT EXISTS Key_UUIDForEpub_Index \t\tON Key(UUIDForEpub);");
	        // Seeds the BookCode 0 row that fetchSetting and updateSetting address; columns not
	        // listed, DeviceID among them, take the table defaults, and fetchDeviceID fills
	        // DeviceID on first use.
	        db.execSQL("INSERT INTO Setting(BookCode,FontName,FontSize,LineSpacing,Foreground,Background,Theme,Brightness,TransitionType,LockRotation,MediaOverlay,TTS,AutoStartPlaying,AutoLoadNewChapter,HighlightTextToVoice) VALUES(0,'',4,-1,-1,-1,0,1,0,1,1,1,0,1,1)");
		}

        /**
         * Reads a text asset into one string. Lines are appended without newlines, so a -- comment
         * would swallow the rest of the file and words on adjacent lines run together unless a
         * line ends in a space. Any read error is swallowed and the text read so far, possibly
         * empty, is returned.
         */
        public String getStringFromAssets(String file)
        {
            InputStream is = null;
            InputStreamReader ir = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();

            try {
                    is = context.getResources().getAssets().open(file, AssetManager.ACCESS_RANDOM);

                    ir = new InputStreamReader(is);
                    br = new BufferedReader(ir);
                    String line;
                    while( ( line = br.readLine() ) != null )
                    {
                            sb.append(line);
                    }

            } catch (Exception e) {
                    e.getMessage();
            } finally {
                    try {
                            if(ir!=null) ir.close();
                            if(is!=null) is.close();
                            if(br!=null) br.close();
                    } catch (Exception e) {
                            e.getMessage();
                    }
            }
            return sb.toString();
		}
		
		/**
		 * Applies each step the stored version lacks: from version 2 it adds DeviceID and ItemRef,
		 * from version 1 all three steps run.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
            Log.w("EPub", "Database Version : "+"Old Version:"+oldVersion+"  New Version:"+newVersion);
            
            // Only exactly version 1 gets Spread and Orientation; a version 2 database is taken to
            // have those columns already.
            if(oldVersion == 1)
            {
    			db.execSQL("ALTER TABLE Book ADD COLUMN Spread INTEGER DEFAULT 0");
    			db.execSQL("ALTER TABLE Book ADD COLUMN Orientation INTEGER DEFAULT 0");    			
            }

			// Adds DeviceID, which fetchSetting reads at position 22 and fetchDeviceID fills.
			if(oldVersion < 3)
			{
				db.execSQL("ALTER TABLE Setting ADD COLUMN DeviceID Text");
			}

			if(oldVersion < 4)
			{
				// Creates the ItemRef table for databases made before version 4.
				db.execSQL(getStringFromAssets("sql/itemRef.ddl"));
			}

		}    				
	}

	/**
	 * Stores the signed-in user; any exception is printed and swallowed, so a failed insert leaves
	 * no row and no error for the caller.
	 */
	public void insertUser(User user)
	{
		try	{
			ContentValues values = new ContentValues();
			values.put("name"				, user.getName());
			values.put("userid"				, user.getUserId());
			values.put("password"			, user.getPassword());
			db.insert("User", null, values);
		}
		catch(Exception ex)	{
			ex.printStackTrace();
		}
	}

	/**
	 * Rewrites name, user id and password of the row whose id equals user.getId().
	 */
	public void updateUser(User user)
	{
		ContentValues values 	= new ContentValues();
		values.put("name"		, user.getName());
		values.put("userid"		, user.getUserId());
		values.put("password"	, user.getPassword());
		String q 				= "id="+user.getId();
		db.update("User", values, q, null);
	}

	/**
	 * Returns an empty string when no user row exists, which the user filters treat as signed out.
	 */
	public String fetchUserId() {
		User user = fetchUser();
		if(user == null)return "";
		return user.getUserId();
	}

	/**
	 * Returns the first User row, or null when the table is empty; the class treats that row as
	 * the signed-in user.
	 */
	public User fetchUser()
	{
		String sql = "SELECT * FROM User";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst())
		{
			User user 	= new User();
			user.setId		 (cursor.getInt		(0));
			user.setName	 (cursor.getString	(1));
			user.setUserId	 (cursor.getString	(2));
			user.setPassword (cursor.getString	(3));
			cursor.close();
			return(user);
		}
        cursor.close();
		return(null);
    }

	/**
	 * Signs out by clearing the whole User table; always returns true.
	 */
	public boolean deleteUser()
	{
		String sql = String.format(Locale.US, "DELETE FROM User");
		db.execSQL(sql);		
		return true;
	}

	/**
	 * Draws random codes until one is unused. (int)(Math.random() * 1E06) is 0 to 999999, so with
	 * a base value of 1000 the code falls between 1001 and 1001000, always above the base and so
	 * treated as a user shelf by fetchBookInformations.
	 */
	public String getUniqueCategoryCode(){
		String code;
		String categoryName;
		do{
			code = String.valueOf((int)(Math.random() * 1E06) + SySetting.getUserBaseCategoryValue() + 1);
			categoryName = getCategoryNameByCode(code);
		}while(categoryName != null && !categoryName.isEmpty());
		return code;
	}
	/**
	 * The code "-100" asks for a freshly generated code. The code actually stored and the new row's
	 * id are written back into cat, so it can be updated later.
	 */
	public void insertCategory(Category cat)
	{
        // The comparison ignores case; any code other than -100 is stored unchanged.
        String code = cat.getCode();
        if(code.equalsIgnoreCase("-100")){
            code = getUniqueCategoryCode();
        }
		ContentValues values = new ContentValues();
		values.put("userid"		, cat.getUserId());
		values.put("name"		, cat.getName());
		values.put("CategoryCode", code);
		values.put("Sequence"	, cat.getSequence());
		// db.insert returns the new row id, or -1 when the insert fails, and that value becomes
		// cat's id.
		cat.setId((int)db.insert("Category", null, values));
        cat.setCode(code);
	}

	/**
	 * Rewrites every field of the category row whose id equals cat.getId().
	 */
	public void updateCategory(Category cat)
	{
		ContentValues values 	= new ContentValues();
		values.put("userid"		, cat.getUserId());
		values.put("name"		, cat.getName());
		values.put("CategoryCode", cat.getCode());
		values.put("Sequence"	, cat.getSequence());
		String q 				= "id="+cat.getId();
		db.update("Category", values, q, null);
	}

    /**
     * Builds the base shelf in memory for the current user; it is never stored, so every reader
     * here synthesizes it instead of querying for it.
     */
    public Category createUserBaseCategory(){
        String userId = fetchUserId();
        Category cate = new Category();
        cate.setSequence(0);
        cate.setUserId(userId);
        cate.setName(SySetting.UserBaseCategoryName);
        cate.setCode(SySetting.UserBaseCategoryCode);
        return cate;
    }

	/**
	 * Returns the base shelf first, then the current user's stored categories in Sequence order.
	 */
	public ArrayList<Category> fetchAllUserCategories()
	{
		String sql = "SELECT * FROM Category WHERE userid=? order by Sequence";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(fetchUserId()) });
		ArrayList<Category> list = new ArrayList<Category>();
        // for adding user specific base category
        list.add(createUserBaseCategory());

		while(cursor.moveToNext())
		{
			Category cat = new Category();
			cat.setId(cursor.getInt(0));
			cat.setUserId(cursor.getString(1));
			cat.setName(cursor.getString(2));
			cat.setCode(cursor.getString(3));
			cat.setSequence(cursor.getInt(4));
			// Only rows for which Category.isUserCategory() is true are added;
			// fetchAllSystemCategories takes the rest.
			if (cat.isUserCategory())
				list.add(cat);
			Log.w("Epub", "cat is processed");
		}
		cursor.close();
		return(list);
	}

	/**
	 * The current user's categories that are not user categories, in table order and without
	 * Sequence filled in.
	 */
	public ArrayList<Category> fetchAllSystemCategories()
	{
		String sql = "SELECT * FROM Category WHERE userid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(fetchUserId()) });
		ArrayList<Category> list = new ArrayList<Category>();
		while(cursor.moveToNext())
		{
			Category cat = new Category();
			cat.setId(cursor.getInt(0));
			cat.setUserId(cursor.getString(1));
			cat.setName(cursor.getString(2));
			cat.setCode(cursor.getString(3));
			if (!cat.isUserCategory()) list.add(cat);
		}
		cursor.close();
		return(list);
	}

	/**
	 * Searches every user's categories and returns the first name found, or an empty string when
	 * none.
	 */
	public String getCategoryNameByCode(String code){

		String sql = "SELECT * FROM Category WHERE CategoryCode=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		String categoryName = "";

		while(cursor.moveToNext())
		{
			categoryName = cursor.getString(2);
            break;
		}
		cursor.close();
		return categoryName;
	}

	/**
	 * Codes are stored as text; getInt converts the numeric text. Returns the first match, or null
	 * when no category has that name.
	 */
	public Integer getCategoryCodeByName(String cat_name){

		Integer categoryCode = null;

		String sql = "SELECT * FROM Category WHERE name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cat_name) });

		while(cursor.moveToNext())
		{
			categoryCode = cursor.getInt(3);
            break;
		}
		cursor.close();
		return categoryCode;
	}

	/**
	 * The base code returns the synthesized base shelf; other codes must belong to the current
	 * user. Returns null when nothing matches.
	 */
	public Category fetchCategory(String code) {
        String userId = fetchUserId();
        // the base category is not stored in the table
        if (code.equalsIgnoreCase(SySetting.UserBaseCategoryCode)) {
            return createUserBaseCategory();
        }
        String sql = "SELECT * FROM Category WHERE userid=?  and CategoryCode=? ";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(code) });

        if (cursor.moveToNext())
        {
            Category cat = new Category();
            cat.setId(cursor.getInt(0));
            cat.setUserId(cursor.getString(1));
            cat.setName(cursor.getString(2));
            cat.setCode(cursor.getString(3));
            cat.setSequence(cursor.getInt(4));
            cursor.close();
            return (cat);
        }
        cursor.close();
		return(null);
	}

	/**
	 * An empty name never exists and the base shelf's name always does; otherwise the current
	 * user's names are compared ignoring case.
	 */
	public boolean userCategoryNameExists(String catName){

        if(catName.equalsIgnoreCase(""))return false;
        if(catName.equalsIgnoreCase(SySetting.UserBaseCategoryName))return true;
        ArrayList<Category> list= fetchAllUserCategories();
        for(int i=0; i<list.size(); i++){
            if(list.get(i).getName().equalsIgnoreCase(catName)){
                return true;
            }
        }
		return false;
	}

	/**
	 * Removes every category of every user; always returns true.
	 */
	public boolean deleteAllCategory()
	{
		String sql = String.format(Locale.US, "DELETE FROM Category");
		db.execSQL(sql);		
		return true;
	}

	/**
	 * Deletes the category, then moves its books onto the base shelf, so no book is left pointing
	 * at a removed code; always returns true.
	 */
	public boolean deleteCategory(String code)
	{
		String sql 	= "DELETE FROM Category WHERE CategoryCode=?";
		db.execSQL(sql, new Object[] { String.valueOf(code) });
		
		String sql2 = "Update Book Set UserCategoryCode=? where userCategoryCode=?";
		db.execSQL(sql2, new Object[] { SySetting.UserBaseCategoryCode, String.valueOf(code) });		
		
		return true;
	}
	
	/**
	 * Prints SimpleCrypto encrypt and decrypt results for fixed inputs to standard output; nothing
	 * is stored, and any exception is printed and swallowed.
	 */
	public void cryptoTest(){
		SimpleCrypto sc = new SimpleCrypto();
		try {
			System.out.println("Encryped ID1 : " +SimpleCrypto.encrypt("TEST_KEY_PLACEHOLDER", "USER_ID_1_PLACEHOLDER"));
			System.out.println("Encryped PW1 : " +SimpleCrypto.encrypt("TEST_KEY_PLACEHOLDER", "PASSWORD_1_PLACEHOLDER"));
			System.out.println("Encryped ID2 : " +SimpleCrypto.encrypt("TEST_KEY_PLACEHOLDER", "USER_ID_2_PLACEHOLDER"));
			System.out.println("Encryped PW2 : " +SimpleCrypto.encrypt("TEST_KEY_PLACEHOLDER", "PASSWORD_2_PLACEHOLDER"));
			
			System.out.println("Encryped ID1 : " + SimpleCrypto.decrypt("TEST_KEY_PLACEHOLDER", "58544B468EE67EB87FF2A617FFB7D7C0"));
			System.out.println("Encryped PW1 : " + SimpleCrypto.decrypt("TEST_KEY_PLACEHOLDER", "C9D99D34BB00936FA1C0731D98873CE2"));
			System.out.println("Encryped ID2 : " + SimpleCrypto.decrypt("TEST_KEY_PLACEHOLDER", "4D7E7AD0670DC2FCD0E9D7D4C98008A8"));
			System.out.println("Encryped PW2 : " + SimpleCrypto.decrypt("TEST_KEY_PLACEHOLDER", "3DFB2746F3CBD8D87D7E239DD7ADBE4C"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Key */
	public String fetchKey(String uuidForEpub)
	{
		// Returns the stored key for a book's UUID, decrypted with SimpleCrypto and the same seed
		// insertKey uses. An unknown UUID and any exception both yield an empty string, so callers
		// cannot tell the two apart.
		try
		{
			String sql = "SELECT * FROM Key where UUIDForEpub=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uuidForEpub) });
			if(cursor.moveToFirst())
			{
				String key = cursor.getString(1);
				String skey = SimpleCrypto.decrypt("KEY_SEED_PLACEHOLDER", key);
				cursor.close();
				return skey;
			}
			cursor.close();		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Encrypts the key before storing it. There is no check for an existing row, so repeated calls
	 * for one UUID add rows and fetchKey reads whichever comes first; exceptions are printed and
	 * swallowed.
	 */
	public void insertKey(String bookUID,String strKey)
	{
		try
		{
			ContentValues values 	= new ContentValues();
			values.put("UUIDForEpub"		, bookUID);
			values.put("Key"				, SimpleCrypto.encrypt("KEY_SEED_PLACEHOLDER", strKey));
			db.insert("Key", null, values);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a chapter reference keyed by book and chapter index; the Code and full-path columns are
	 * not written here.
	 */
	public void insertItemRef(ItemRef ref)
	{
		ContentValues values						= new ContentValues();
		values.put("BookCode"						,	ref.bookCode);
		values.put("ChapterIndex"					,	ref.chapterIndex);
		values.put("Title"							,	ref.title);
		values.put("Text"							,	ref.text);
		values.put("HRef"							,	ref.href);
		values.put("IdRef"							,	ref.idRef);
		db.insert("ItemRef", null, values);
	}

	/**
	 * Rewrites the reference identified by its book and chapter; no row is added when none
	 * matches.
	 */
	public void updateItemRef(ItemRef ref)
	{
		ContentValues values						= new ContentValues();
		values.put("BookCode"						,	ref.bookCode);
		values.put("ChapterIndex"					,	ref.chapterIndex);
		values.put("Title"							,	ref.title);
		values.put("Text"							,	ref.text);
		values.put("HRef"							,	ref.href);
		values.put("IdRef"							,	ref.idRef);
		String q = String.format(Locale.US, "BookCode=%d and ChapterIndex=%d", ref.bookCode,ref.chapterIndex);		
		db.update("ItemRef", values, q, null);
	}

	/**
	 * Columns are read by position: 0 book code, 1 code, 2 chapter, 3 title, 4 text, 5 href, 6
	 * full path, 7 id ref. Returns null when no row matches.
	 */
	public ItemRef fetchItemRef(int bookCode,int chapterIndex)
	{
		String sql = String.format(Locale.US, "SELECT * FROM ItemRef where BookCode=%d and ChapterIndex=%d",bookCode, chapterIndex);
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst())
		{
			ItemRef ref 	= new ItemRef();
			
			ref.bookCode 	= cursor.getInt(0);
			ref.code 		= cursor.getInt(1);
			ref.chapterIndex= cursor.getInt(2);
			ref.title		= cursor.getString(3);
			ref.text		= cursor.getString(4);
			ref.href		= cursor.getString(5);
			ref.fullPath    = cursor.getString(6);
			ref.idRef		= cursor.getString(7);
			cursor.close();
			return(ref);
		}
		cursor.close();		
		return(null);		
	}
	
	/**
	 * Deletes every chapter reference of the book and logs the SQL.
	 */
	public void deleteItemRefs(int bookCode)
	{
		String sql = String.format(Locale.US, "DELETE FROM ItemRef where BookCode=%d", bookCode);
		db.execSQL(sql);
		Log.w("SKYEPUB", sql);
	}              
	
	/**
	 * Finds all chapters cached for a book under a layout, ignoring chapter index and gap ratios
	 * and allowing width and height to differ by up to 2: a width of 1080 matches stored widths
	 * 1078 to 1082. Returns the rows in chapter order, or null when an exception occurs.
	 */
	public ArrayList<PagingInformation> fetchPagingInformations(PagingInformation pagingInformation) {
		
		try {
			ArrayList<PagingInformation> list = new ArrayList<PagingInformation>();			
			
			String sql = String.format(Locale.US, "SELECT * FROM Paging WHERE BookCode=%d AND  FontName=? AND FontSize=%d AND LineSpacing=%d AND ABS(Width-%d)<=2 AND ABS(Height-%d)<=2 AND IsPortrait=%d AND IsDoublePagedForLandscape=%d Order By ChapterIndex",
																		pagingInformation.bookCode,
																		pagingInformation.fontSize,
																		pagingInformation.lineSpacing,
																		pagingInformation.width,
																		pagingInformation.height,
																		pagingInformation.isPortrait?1:0,
																		pagingInformation.isDoublePagedForLandscape?1:0);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pagingInformation.fontName) });
		
			while(cursor.moveToNext()) 
			{
				PagingInformation information 	= new PagingInformation();
				information.bookCode 									= cursor.getInt(0);
				information.code 										= cursor.getInt(1);
				information.chapterIndex 								= cursor.getInt(2);
				information.numberOfPagesInChapter 						= cursor.getInt(3);
				information.fontName 									= cursor.getString(4);
				information.fontSize 									= cursor.getInt(5);
				information.lineSpacing 								= cursor.getInt(6);
				information.width 										= cursor.getInt(7);
				information.height 										= cursor.getInt(8);
				information.verticalGapRatio 							= cursor.getDouble(9);
				information.horizontalGapRatio 							= cursor.getDouble(10);
				information.isPortrait									= cursor.getInt(11)==0	? false : true;
				information.isDoublePagedForLandscape					= cursor.getInt(12)==0 	? false : true;				
				list.add(information);
			}
			cursor.close();
			return(list);			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}	 
	
	/**
	 * Returns the chapter-0 cache rows of a book; each stands for one layout the book was paged
	 * under.
	 */
	public ArrayList<PagingInformation> fetchPagingInformations(int bookCode)
	{
		ArrayList<PagingInformation> list 	= new ArrayList<PagingInformation>();		
		String sql 							= String.format(Locale.US, "SELECT * FROM Paging WHERE BookCode=%d AND ChapterIndex=0",bookCode);
		Cursor cursor 						= db.rawQuery(sql, null);
		
		while(cursor.moveToNext()) 
		{
			PagingInformation information 	= new PagingInformation();
			information.bookCode 									= cursor.getInt(0);
			information.code 										= cursor.getInt(1);
			information.chapterIndex 								= cursor.getInt(2);
			information.numberOfPagesInChapter 						= cursor.getInt(3);
			information.fontName 									= cursor.getString(4);
			information.fontSize 									= cursor.getInt(5);
			information.lineSpacing 								= cursor.getInt(6);
			information.width 										= cursor.getInt(7);
			information.height 										= cursor.getInt(8);
			information.verticalGapRatio 							= cursor.getDouble(9);
			information.horizontalGapRatio 							= cursor.getDouble(10);
			information.isPortrait									= cursor.getInt(11)==0 ? false:true;
			information.isDoublePagedForLandscape					= cursor.getInt(12)==0 ? false:true;				
			list.add(information);
		}
		cursor.close();
		return(list);
	}
	
	/**
	 * For each layout found at chapter 0, fetches every chapter cached under a similar layout and
	 * returns the first set whose size equals numberOfPages; null when no layout has that many
	 * rows.
	 */
	public ArrayList<PagingInformation> fetchPagingInformationsForScan(int bookCode,int numberOfPages) {
		
		ArrayList<PagingInformation> list = fetchPagingInformations(bookCode);
				
		for(int i=0; i<list.size(); i++) {
			ArrayList<PagingInformation> pagings = fetchPagingInformations(list.get(i));
			if(pagings.size()==numberOfPages) {
				return(pagings);
			}
		}
		
		return(null);
	}
}
