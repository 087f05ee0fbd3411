/*
 * Implements the epub ContentListener interface by mapping each request to a plain file at
 * contentPath joined to filename with a slash. A missing file reports 0 for both length and
 * last-modified time instead of throwing.
 */
package com.sy.book3;

import android.util.Log;

import com.syrevan.epub.ContentListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class ContentHandler implements ContentListener{
	
	ContentHandler(){

	}
	public long getLength(String contentPath, String filename){
		String fn = contentPath + "/" + filename;
		File f = new File(fn);
		if(f.exists()){
			return f.length();
		}else{
			return 0;
		}
	}
	public boolean isExists(String contentPath, String filename){
		String fn = contentPath + "/" + filename;
		File f = new File(fn);
		// Every existence check logs the requested filename at warning level.
		Log.w("EPub",filename);
		return f.exists();
	}
	public long getLastModified(String contentPath, String filename){
		String fn = contentPath + "/" + filename;
		File f = new File(fn);
		if(f.exists()){
			return f.lastModified();
		}else{
			return 0;
		}
	}
	public InputStream getInputStream(String contentPath, String filename){
		String fn = contentPath + "/" + filename;
		File f = new File(fn);
		// Any failure to open the file, including a missing file, returns null instead of
		// throwing, so callers must check for null.
		InputStream stream = null;
		try{
			stream = new FileInputStream(f);
		}catch(Exception e){
			stream = null;			
		}
		return stream;

	}
}
