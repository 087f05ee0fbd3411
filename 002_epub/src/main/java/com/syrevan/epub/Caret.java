/*
 * Stores one caret's point, size, character and text offsets, together with a hit rectangle. The
 * full setCaret fills every field and marks isSet. The two-int form only moves the point, applies
 * a 40x40 default size and clears isSet.
 */
package com.syrevan.epub;

import android.graphics.Rect;

public class Caret {
    Caret(){
	
    }
    public boolean isFirst;
    public int x;
    public int y;
    public int width;
    public int height;
    public String ch;
    public int index;
    public int offset;
    public int totalLength;
    public int offsetInChapter;
    public boolean isSet = false;
    public boolean isHidden = false;

    Rect rect;
    public void setCaret(int x,int y,int width,int height,String ch, int index,int offset,int totalLength,int offsetInChapter){
    	this.x = x;
    	this.y = y;
    	this.width = width;
    	this.height = height;
    	this.ch = ch;
    	this.index = index;
    	this.offset = offset;
    	this.totalLength = totalLength;
    	// The rectangle spans from y-height/2 to y+height; y=100 with height 20 gives 90 to 120.
    	this.rect = new Rect(x,y-height/2,x+width,y+height);
    	this.isSet = true;
    	this.offsetInChapter = offsetInChapter;
    }    
   /**
    * The source's rect must already be set, because it is copied.
    */
   public void setCaret(Caret caret){
	   if(caret == null){
		   return;
	   }
	   this.x = caret.x;
	   this.y = caret.y;
	   this.width = caret.width;
	   this.height = caret.height;
	   this.ch = caret.ch;
	   this.index = caret.index;
	   this.offset = caret.offset;
	   this.totalLength = caret.totalLength;
	   this.offsetInChapter = caret.offsetInChapter;
	   this.rect = new Rect(caret.rect);
	   this.isSet = true;	   
   }

    public void setCaret(int x,int y){
    	this.x = x;
    	this.y = y;
    	this.width = 40;
    	this.height = 40;
    	this.isSet = false;
    }    
    public boolean contains(int x,int y){
    	// Both bounds are exclusive; with x=100 and width 10, a touch counts for x from 71 to 129.
    	if(this.x-3*this.width < x && this.x+3*this.width > x && this.y-this.height < y && this.y+this.height > y){
    		return true;
    	}
    	return false;
    }
    /**
     * Only index and offset are compared. A null argument throws.
     */
    public boolean equals(Caret another){
    	if(this.index == another.index && this.offset == another.offset){
    		return true;
    	}
    	return false;
    }
}
