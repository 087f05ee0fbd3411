/*
 * Builds a screen that lists the user's bookmarks and highlights from SyDatabase, under a header
 * bar whose menu button toggles the sliding MainLayout. onCreateView inflates the bookmark layout,
 * fills its list with bookmark rows, and wires two tab buttons. Each tab click clears the same
 * list and refills it with bookmarks or highlights. Each row is an inflated mark layout whose
 * click listener checks the book's expiry, flashes the row, and starts BookViewActivity or
 * MagazineActivity. The launch intent carries the book's data, the app settings and the saved page
 * position as extras. MarkLayout, MarkLayoutListener and SkyDrawable are helpers for gesture
 * dispatch and flash backgrounds.
 */
package com.sy.book3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Highlight;
import com.syrevan.epub.Highlights;
import com.syrevan.epub.PageInformation;
import com.sy.book3.slidingmenu.layout.MainLayout;

import java.util.ArrayList;

/**
 * Holds its MainLayout and Context only in constructor-set fields, so when the system recreates
 * the fragment with no arguments they stay null until onCreateView reads mainLayout from
 * MainActivity.
 */
public class MarkAndHighlightFragment extends Fragment {
	
	MainLayout mainLayout;
	Context context;
	/**
	 * Used when the host creates the fragment directly; it supplies the MainLayout whose
	 * toggleMenu the header's menu button calls.
	 */
	public MarkAndHighlightFragment(Context context , MainLayout mainLayout){
		this.context=context;
		this.mainLayout=mainLayout;
	}
	/**
	 * Android recreates fragments through this public no-argument constructor, which sets no
	 * fields; onCreateView then takes mainLayout from MainActivity, so the host activity must be a
	 * MainActivity.
	 */
	public MarkAndHighlightFragment(){
	}
	/**
	 * Leaves mainLayout null, so the menu button works only after onCreateView has read it from
	 * MainActivity.
	 */
	public MarkAndHighlightFragment(Context context){
		this.context=context;
	}
	/**
	 * app supplies the app.setting values put into every launch intent; sd supplies bookmarks,
	 * highlights and book lookups by code.
	 */
	SyApplication app;
    SyDatabase sd;
	LayoutInflater inflater;
	/**
	 * Creates the database helper and application reference first, because every row builder and
	 * click handler below uses them. It then fills the bookmark list once for the initial tab and
	 * wraps the inflated layout under the header from makeTopView. It returns that wrapper, not
	 * the inflated layout, so the header sits above the tabs.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater = inflater;
    	sd=new SyDatabase(this.getActivity());
    	app = (SyApplication)getActivity().getApplication();
    	if (mainLayout == null) mainLayout = ((MainActivity) getActivity()).mainLayout;	// recreated by the system
    	View v = inflater.inflate(R.layout.bookmark, null);   
    	// Both tab listeners and the initial fill write rows into this one container, so each
    	// refill must start by removing all of its children.
    	final LinearLayout bookmarklist = (LinearLayout)v.findViewById(R.id.highlight);
    	
		final Button tabBookmark = (Button)v.findViewById(R.id.tabBookmark);
		final Button tabHighlight = (Button)v.findViewById(R.id.tabHighlight);
		
		// The bookmark tab starts styled as selected, matching the bookmark rows that the end of
		// this method fills in.
		tabBookmark.setBackgroundResource(R.drawable.btn_shape_pressed);

		tabBookmark.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View tab) {
				// Clearing first keeps bookmark rows from piling onto whatever the previous tab or
				// the initial fill left in the list.
				bookmarklist.removeAllViews();
				
				tabBookmark.setBackgroundResource(R.drawable.btn_shape_pressed);
    			tabHighlight.setBackgroundResource(R.drawable.rounded_tab_btn);

            	// A null result and an empty list both fall through to the single no-data row in
            	// the else branch.
            	ArrayList<PageInformation> bookmark =sd.fetchBookmarks(0) ;
            	if(bookmark!=null && bookmark.size()>0){
            		for(final PageInformation bi:bookmark){
            			MarkLayout item = new MarkLayout(getActivity());
            			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            			dp.leftMargin = 10; dp.topMargin = 10;dp.bottomMargin = 20;
            			item.setLayoutParams(dp);
            			
            			// Inflated with a null parent, so it has no layout params until
            			// bookmarklist.addView assigns defaults further down.
            			final View r = inflater.inflate(R.layout.mark, null);
            			
            			RelativeLayout item1 = (RelativeLayout)r.findViewById(R.id.item1);
            			item1.setBackground(GeneralUtil.getDialogDrawable(getActivity()));
            			TextView booktitle = (TextView)r.findViewById(R.id.booktitle);
            			booktitle.setTypeface(GeneralUtil.getFontType(getActivity()));            			
            			
            			TextView chapter = (TextView)r.findViewById(R.id.chapter);
            			chapter.setTypeface(GeneralUtil.getFontType(getActivity()));
            			
            			TextView highlightText = (TextView)r.findViewById(R.id.highlightText);
            			highlightText.setTypeface(GeneralUtil.getFontType(getActivity()));
            			// Bookmark rows have no text excerpt, so the excerpt view stays hidden;
            			// only the highlight tab fills and shows it.
            			highlightText.setVisibility(View.GONE);

            			TextView datetime = (TextView)r.findViewById(R.id.dateTime);
            			datetime.setTypeface(GeneralUtil.getFontType(getActivity()));
            			
            			// Looks up the owning book by the bookmark's code; when no book is found,
            			// the title is left blank.
            			final BookInformation bookInfo = sd.getBookByCode(bi.bookCode);
            			
            			if(bookInfo!=null){
                			booktitle.setText(bookInfo.title);            				
            			}else{
                			booktitle.setText("");
            			}
            			
            			// The label is the localized chapter string followed by the raw index; for
            			// chapterIndex 3 it is that string with 3 appended.
            			chapter.setText(getResources().getString(R.string.chapter) + bi.chapterIndex);
            			datetime.setText(bi.datetime);
            			
            			item.setMarkLayoutListner(new MarkLayoutListener() {
            				@Override
            				public void onSingleTapUp(final MarkLayout view,MotionEvent e) {
    	                    	// Expired books stop here with a toast, before any flash or launch
    	                    	// happens.
    	                    	if(GeneralUtil.isExpired(bookInfo)){
    	                    		showToast("기간이 만료되었습니다.");
    	                    		return;
    	                    	}
    	                    	
    	                    	// Flashes a top-to-bottom gradient, then settles on a SkyDrawable
    	                    	// whose fill and stroke colors are both 0, which in ARGB is fully
    	                    	// transparent, so the layout ends with no visible background.
    	                    	Shape tempshape = new RectShape();
    	                    	Drawable temp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF407EE6 , 0xFF6CA2F9 });
    	                    	Drawable normal = new SkyDrawable(tempshape, 0, 0, 3);
    	                    	blinkBackground(view,temp,normal);                		
    	                    	
    	                    	Intent i;
    			    			// Fixed-layout books open in MagazineActivity and reflowable ones
    			    			// in BookViewActivity; both get the same set of extras.
    			    			if(!bookInfo.isFixedLayout){
    			    				i = new Intent(getActivity(), BookViewActivity.class);
    			    			}else{
    			    				i = new Intent(getActivity(), MagazineActivity.class);
    			    			}
    			    			
    			        		i.putExtra("BOOKCODE", bookInfo.bookCode);
    			        		i.putExtra("TITLE", bookInfo.title);
    			        		i.putExtra("AUTHOR", bookInfo.creator );
    			        		i.putExtra("BOOKNAME", bookInfo.fileName );
    			        		// An RTL book not yet read gets POSITION 1.0 instead of its stored
    			        		// position; every other book gets bookInfo.position.
    			        		// extraPosition, set below, carries this bookmark's own page
    			        		// position separately.
    			        		if(bookInfo.isRTL && !bookInfo.isRead){
    			        			i.putExtra("POSITION", 1.0 );
    			        		}else{
    			        			i.putExtra("POSITION", bookInfo.position );
    			        		}
    			        		// Reader settings are read from the shared application object at
    			        		// tap time, so changes made after the list was built still apply.
    			        		i.putExtra("THEMEINDEX", app.setting.theme);
    			        		i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
    			    			i.putExtra("transitionType", app.setting.transitionType);
    			    			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);	    			        		
    			        		
    			        		i.putExtra("RTL", bookInfo.isRTL);
    			        		i.putExtra("VERTICALWRITING", bookInfo.isVerticalWriting);
    			        		i.putExtra("SPREAD", bookInfo.spread );
    			        		i.putExtra("ORIENTATION", bookInfo.orientation);
    			        		i.putExtra("extraPosition", bi.pagePositionInBook);
    			        		startActivity(i);
                			}

            				@Override
            				public void onLongPress(MarkLayout view, MotionEvent e) {
            				}

            				@Override
            				public void onShortPress(MarkLayout view, MotionEvent e) {
            				}

            				@Override
            				public void onSwipeToLeft(MarkLayout view) {
            				}

            				@Override
            				public void onSwipeToRight(MarkLayout view) {
            				}
                		});
            			// Row click path: it runs the same expiry check and launch as the tap
            			// handler, but flashes the row itself by setting a solid color and
            			// restoring the dialog background 100 ms later.
            			r.setOnClickListener(new View.OnClickListener() {
                			
                			@Override
                			public void onClick(final View v) {
    	                    	if(GeneralUtil.isExpired(bookInfo)){
    	                    		showToast("기간이 만료되었습니다.");
    	                    		return;
    	                    	}
    	                    	
    	                    	v.setBackgroundColor(0xFF407EE6);
    	                    	// The Handler binds to the calling thread's looper, which is the
    	                    	// UI thread in a click callback, so the restore runs there after
    	                    	// the delay; getActivity is called again at that time.
    	                    	new Handler().postDelayed(new Runnable() {
    	                    		@Override
    	                    		public void run() {
    	                    			v.setBackground(GeneralUtil.getDialogDrawable(getActivity()));	                    				
    	                    		}
    	                    	}, 100);
    	                    	System.out.println("mark clicked....");
    			    			
    	                    	Intent i;
    			    			if(!bookInfo.isFixedLayout){
    			    				i = new Intent(getActivity(), BookViewActivity.class);
    			    			}else{
    			    				i = new Intent(getActivity(), MagazineActivity.class);
    			    			}
    			    			
    			        		i.putExtra("BOOKCODE", bookInfo.bookCode);
    			        		i.putExtra("TITLE", bookInfo.title);
    			        		i.putExtra("AUTHOR", bookInfo.creator );
    			        		i.putExtra("BOOKNAME", bookInfo.fileName );
    			        		if(bookInfo.isRTL && !bookInfo.isRead){
    			        			i.putExtra("POSITION", 1.0 );
    			        		}else{
    			        			i.putExtra("POSITION", bookInfo.position );
    			        		}
    			        		i.putExtra("THEMEINDEX", app.setting.theme);
    			        		i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
    			    			i.putExtra("transitionType", app.setting.transitionType);
    			    			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);	    			        		
    			        		
    			        		i.putExtra("RTL", bookInfo.isRTL);
    			        		i.putExtra("VERTICALWRITING", bookInfo.isVerticalWriting);
    			        		i.putExtra("SPREAD", bookInfo.spread );
    			        		i.putExtra("ORIENTATION", bookInfo.orientation);
    			        		i.putExtra("extraPosition", bi.pagePositionInBook);
    			        		startActivity(i);
                			}
            			});
            			// addView must come before getLayoutParams. r was inflated without a
            			// parent, and LinearLayout.addView fills in default
            			// LinearLayout.LayoutParams, which makes the cast below valid; read any
            			// earlier, the params would be null.
            			bookmarklist.addView(r);
            			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) r.getLayoutParams();
            			// Sets a 25 px gap below each row; the margin applies because the params
            			// object is handed back through setLayoutParams.
            			params.bottomMargin = 25;
            			r.setLayoutParams(params);
            		}
            	}else{
        			// The empty state is a single text row holding the nomarkdata string, added to
        			// the same container so that the next tab click clears it too.
        			LinearLayout item = new LinearLayout(getActivity());
        			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        			dp.leftMargin = 10; dp.topMargin = 10;
        			item.setLayoutParams(dp);
        			
        			TextView nomark = new TextView(getActivity());
        			nomark.setText(getResources().getString(R.string.nomarkdata));
        			item.addView(nomark);		
        			bookmarklist.addView(item);
            	}
			}
		});
		tabHighlight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View tab) {
				// Same clear-and-refill pattern as the bookmark tab, with the selected styling
				// moved to the highlight button.
				bookmarklist.removeAllViews();
				
    			tabBookmark.setBackgroundResource(R.drawable.rounded_tab_btn);
    			tabHighlight.setBackgroundResource(R.drawable.btn_shape_pressed);
				
    			// Highlights is walked by index with getSize and getHighlight; a null or zero-size
    			// result shows the empty-state row.
    			Highlights highlights = sd.fetchAllHighlights(0);
            	if(highlights!=null && highlights.getSize()>0){
            		for(int i=0;i<highlights.getSize();i++){
            			final Highlight highlight = highlights.getHighlight(i);
            			
            			MarkLayout item = new MarkLayout(getActivity());
            			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            			dp.leftMargin = 10; dp.topMargin = 10;
            			item.setLayoutParams(dp);
            			
            			final View r = inflater.inflate(R.layout.mark, null);
            			
            			RelativeLayout item1 = (RelativeLayout)r.findViewById(R.id.item1);
            			item1.setBackground(GeneralUtil.getDialogDrawable(getActivity()));
            			TextView booktitle = (TextView)r.findViewById(R.id.booktitle);
            			booktitle.setTypeface(GeneralUtil.getFontType(getActivity()));
            			
            			TextView chapter = (TextView)r.findViewById(R.id.chapter);
            			chapter.setTypeface(GeneralUtil.getFontType(getActivity()));
            			
            			TextView text = (TextView)r.findViewById(R.id.highlightText);
            			text.setTypeface(GeneralUtil.getFontType(getActivity()));
            			// Hidden at creation and made visible again once its text is set below, so
            			// every highlight row shows its excerpt.
            			text.setVisibility(View.GONE);
            			
            			TextView datetime = (TextView)r.findViewById(R.id.dateTime);
            			datetime.setTypeface(GeneralUtil.getFontType(getActivity()));
            			
            			// Highlight rows hide the bookmark icon and instead show a colored swatch,
            			// chosen by getNoteIconBitmapForColor from the highlight's color.
            			ImageView bookmarkImage = (ImageView)r.findViewById(R.id.sbookmarked);
            			bookmarkImage.setVisibility(View.GONE);
                		
            			ImageView highlightImage = (ImageView)r.findViewById(R.id.shighlight);
            			highlightImage.setBackgroundDrawable(getNoteIconBitmapForColor(highlight.color,0));
            			highlightImage.setVisibility(View.VISIBLE);
            			
            			final BookInformation bookInfo = sd.getBookByCode(highlight.bookCode);
            			
            			if(bookInfo!=null){
                			booktitle.setText(bookInfo.title);            				
            			}else{
                			booktitle.setText("");
            			}
            			
            			chapter.setText(getResources().getString(R.string.chapter) + highlight.chapterIndex);
            			text.setText(highlight.text);
            			text.setVisibility(View.VISIBLE);
            			datetime.setText(highlight.datetime);
            			item.setMarkLayoutListner(new MarkLayoutListener() {
                			@Override
                			public void onSingleTapUp(final MarkLayout view,MotionEvent e) {
    	                    	if(GeneralUtil.isExpired(bookInfo)){
    	                    		showToast("기간이 만료되었습니다.");
    	                    		return;
    	                    	}
    	                    	
    	                    	Shape tempshape = new RectShape();
    	                    	Drawable temp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF407EE6 , 0xFF6CA2F9 });
    	                    	Drawable normal = new SkyDrawable(tempshape, 0, 0, 3);
    	                    	blinkBackground(view,temp,normal);                		
    	                    	
    	                    	System.out.println("mark clicked....");
    			    			
    	                    	Intent i;
    			    			if(!bookInfo.isFixedLayout){
    			    				i = new Intent(getActivity(), BookViewActivity.class);
    			    			}else{
    			    				i = new Intent(getActivity(), MagazineActivity.class);
    			    			}
    			    			
    			        		i.putExtra("BOOKCODE", bookInfo.bookCode);
    			        		i.putExtra("TITLE", bookInfo.title);
    			        		i.putExtra("AUTHOR", bookInfo.creator);
    			        		i.putExtra("BOOKNAME", bookInfo.fileName);
    			        		if(bookInfo.isRTL && !bookInfo.isRead){
    			        			i.putExtra("POSITION", 1.0);
    			        		}else{
    			        			i.putExtra("POSITION", bookInfo.position);
    			        		}
    			        		i.putExtra("THEMEINDEX", app.setting.theme);
    			        		i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
    			    			i.putExtra("transitionType", app.setting.transitionType);
    			    			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);	    			        		
    			        		
    			        		i.putExtra("RTL", bookInfo.isRTL);
    			        		i.putExtra("VERTICALWRITING", bookInfo.isVerticalWriting);
    			        		i.putExtra("SPREAD", bookInfo.spread );
    			        		i.putExtra("ORIENTATION", bookInfo.orientation);
    			        		// Here extraPosition is the highlight's page position, so the
    			        		// reader receives where the highlight is, while POSITION still
    			        		// carries the book-level position.
    			        		i.putExtra("extraPosition", highlight.pagePositionInBook);
    			        		startActivity(i);
                			}

                			@Override
                			public void onLongPress(MarkLayout view, MotionEvent e) {
                			}

                			@Override
                			public void onShortPress(MarkLayout view, MotionEvent e) {
                			}

                			@Override
                			public void onSwipeToLeft(MarkLayout view) {
                			}

                			@Override
                			public void onSwipeToRight(MarkLayout view) {
                			}
                		});
            			r.setOnClickListener(new View.OnClickListener() {
                			
                			@Override
                			public void onClick(final View v) {
    	                    	if(GeneralUtil.isExpired(bookInfo)){
    	                    		showToast("기간이 만료되었습니다.");
    	                    		return;
    	                    	}
    	                    	
    	                    	v.setBackgroundColor(0xFF407EE6);
    	                    	new Handler().postDelayed(new Runnable() {
    	                    		@Override
    	                    		public void run() {
    	                    			v.setBackground(GeneralUtil.getDialogDrawable(getActivity()));	                    				
    	                    		}
    	                    	}, 100);
    	                    	
    	                    	Intent i;
    			    			if(!bookInfo.isFixedLayout){
    			    				i = new Intent(getActivity(), BookViewActivity.class);
    			    			}else{
    			    				i = new Intent(getActivity(), MagazineActivity.class);
    			    			}
    			    			
    			        		i.putExtra("BOOKCODE", bookInfo.bookCode);
    			        		i.putExtra("TITLE", bookInfo.title);
    			        		i.putExtra("AUTHOR", bookInfo.creator);
    			        		i.putExtra("BOOKNAME", bookInfo.fileName);
    			        		if(bookInfo.isRTL && !bookInfo.isRead){
    			        			i.putExtra("POSITION", 1.0);
    			        		}else{
    			        			i.putExtra("POSITION", bookInfo.position);
    			        		}
    			        		i.putExtra("THEMEINDEX", app.setting.theme);
    			        		i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
    			    			i.putExtra("transitionType", app.setting.transitionType);
    			    			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);	    			        		
    			        		
    			        		i.putExtra("RTL", bookInfo.isRTL);
    			        		i.putExtra("VERTICALWRITING", bookInfo.isVerticalWriting);
    			        		i.putExtra("SPREAD", bookInfo.spread );
    			        		i.putExtra("ORIENTATION", bookInfo.orientation);
    			        		i.putExtra("extraPosition", highlight.pagePositionInBook);
    			        		startActivity(i);
                			}
            			});
            			bookmarklist.addView(r);
            			
            			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) r.getLayoutParams();
            			params.bottomMargin = 25;
            			r.setLayoutParams(params);
            		}
            	}else{
        			LinearLayout item = new LinearLayout(getActivity());
        			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        			dp.leftMargin = 10; dp.topMargin = 10;
        			item.setLayoutParams(dp);
        			
        			TextView nomark = new TextView(getActivity());
        			nomark.setText(getResources().getString(R.string.nomarkdata));
        			item.addView(nomark);		
        			bookmarklist.addView(item);
            	}
			}
		});
		
    	// Initial fill on creation. It follows the bookmark tab handler but sets no typefaces, so
    	// these rows use the layout's font until a tab is tapped.
    	ArrayList<PageInformation> bookmark =sd.fetchBookmarks(0) ;
    	if(bookmark!=null && bookmark.size()>0){
    		for(final PageInformation bi:bookmark){
    			MarkLayout item = new MarkLayout(getActivity());
    			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
    			dp.leftMargin = 10; dp.topMargin = 10;
    			item.setLayoutParams(dp);
    			final View r = inflater.inflate(R.layout.mark, null);
    			
    			RelativeLayout item1 = (RelativeLayout)r.findViewById(R.id.item1);
    			item1.setBackground(GeneralUtil.getDialogDrawable(getActivity()));
    			TextView booktitle = (TextView)r.findViewById(R.id.booktitle);            			
    			
    			TextView chapter = (TextView)r.findViewById(R.id.chapter);
    			
    			TextView highlightText = (TextView)r.findViewById(R.id.highlightText);
    			highlightText.setVisibility(View.GONE);
    			
    			TextView datetime = (TextView)r.findViewById(R.id.dateTime);
    			
    			final BookInformation bookInfo = sd.getBookByCode(bi.bookCode);
    			
    			if(bookInfo!=null){
        			booktitle.setText(bookInfo.title);            				
    			}else{
        			booktitle.setText("");
    			}
    			
    			chapter.setText(getResources().getString(R.string.chapter) + bi.chapterIndex);
    			datetime.setText(bi.datetime);
    			
    			item.setMarkLayoutListner(new MarkLayoutListener() {
        			@Override
        			public void onSingleTapUp(final MarkLayout view,MotionEvent e) {

	                	Shape tempshape = new RectShape();
	                	Drawable temp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF407EE6 , 0xFF6CA2F9 });
	                	Drawable normal = new SkyDrawable(tempshape, 0, 0, 3);
	                	blinkBackground(view,temp,normal);                		
	                	
	                	System.out.println("mark clicked....");
		    			
	                	Intent i;
		    			if(!bookInfo.isFixedLayout){
		    				i = new Intent(getActivity(), BookViewActivity.class);
		    			}else{
		    				i = new Intent(getActivity(), MagazineActivity.class);
		    			}
		    			
		        		i.putExtra("BOOKCODE", bookInfo.bookCode);
		        		i.putExtra("TITLE", bookInfo.title);
		        		i.putExtra("AUTHOR", bookInfo.creator);
		        		i.putExtra("BOOKNAME", bookInfo.fileName);
		        		if(bookInfo.isRTL && !bookInfo.isRead){
		        			i.putExtra("POSITION", 1.0);
		        		}else{
		        			i.putExtra("POSITION", bookInfo.position);
		        		}
		        		i.putExtra("THEMEINDEX", app.setting.theme);
		        		i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		    			i.putExtra("transitionType", app.setting.transitionType);
		    			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);	    			        		
		        		
		        		i.putExtra("RTL", bookInfo.isRTL);
		        		i.putExtra("VERTICALWRITING", bookInfo.isVerticalWriting);
		        		i.putExtra("SPREAD", bookInfo.spread );
		        		i.putExtra("ORIENTATION", bookInfo.orientation);
		        		i.putExtra("extraPosition", bi.pagePositionInBook);
		        		startActivity(i);
        			}

        			@Override
        			public void onLongPress(MarkLayout view, MotionEvent e) {
        			}

        			@Override
        			public void onShortPress(MarkLayout view, MotionEvent e) {
        			}

        			@Override
        			public void onSwipeToLeft(MarkLayout view) {
        			}

        			@Override
        			public void onSwipeToRight(MarkLayout view) {
        			}
        		});
    			r.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(final View v) {
                    	// Expired books stop here with a toast, before the row flashes or any
                    	// activity starts.
                    	if(GeneralUtil.isExpired(bookInfo)){
                    		showToast("기간이 만료되었습니다.");
                    		return;
                    	}
                    	
                    	v.setBackgroundColor(0xFF407EE6);
                    	new Handler().postDelayed(new Runnable() {
                    		@Override
                    		public void run() {
                    			v.setBackground(GeneralUtil.getDialogDrawable(getActivity()));
                    		}
                    	}, 100);
                    	System.out.println("mark clicked....");
		    			
                    	Intent i;
		    			if(!bookInfo.isFixedLayout){
		    				i = new Intent(getActivity(), BookViewActivity.class);
		    			}else{
		    				i = new Intent(getActivity(), MagazineActivity.class);
		    			}
		    			
		    			
		        		i.putExtra("BOOKCODE", bookInfo.bookCode);
		        		i.putExtra("TITLE", bookInfo.title);
		        		i.putExtra("AUTHOR", bookInfo.creator );
		        		i.putExtra("BOOKNAME", bookInfo.fileName );
		        		if(bookInfo.isRTL && !bookInfo.isRead){
		        			i.putExtra("POSITION", 1.0 );
		        		}else{
		        			i.putExtra("POSITION", bookInfo.position );
		        		}
		        		i.putExtra("THEMEINDEX", app.setting.theme);
		        		i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		    			i.putExtra("transitionType", app.setting.transitionType);
		    			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);	    			        		
		        		
		        		i.putExtra("RTL", bookInfo.isRTL);
		        		i.putExtra("VERTICALWRITING", bookInfo.isVerticalWriting);
		        		i.putExtra("SPREAD", bookInfo.spread );
		        		i.putExtra("ORIENTATION", bookInfo.orientation);
		        		i.putExtra("extraPosition", bi.pagePositionInBook);
		        		startActivity(i);
        			}
    			});
    			bookmarklist.addView(r);
    			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) r.getLayoutParams();
    			params.bottomMargin = 25;
    			r.setLayoutParams(params);
    		}
    	}else{
			LinearLayout item = new LinearLayout(getActivity());
			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			dp.leftMargin = 10; dp.topMargin = 10;
			item.setLayoutParams(dp);
			
			TextView nomark = new TextView(getActivity());
			nomark.setText(this.getResources().getString(R.string.nomarkdata));
			item.addView(nomark);		
			bookmarklist.addView(item);
    	}
    	
		// The root stacks the header from makeTopView over the inflated content, fills its parent,
		// and takes its background from GeneralUtil.getBodyTheme.
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(vparams);		
		root.addView(makeTopView());
		root.addView(v);
		
		return root;
	}
    
	
	/**
	 * Picks the swatch drawable from the index that getIndexByColor returns: 0 yellow, 1 green, 2
	 * blue, 3 red, and yellow as the final fallback.
	 */
	public Drawable getNoteIconBitmapForColor(int color, int imType){
		int index = getIndexByColor(color);
		if(index==0){
			return this.getResources().getDrawable(R.drawable.yellowbox2x);
		}else if(index==1){
			return this.getResources().getDrawable(R.drawable.greenbox2x);
		}else if(index==2){
			return this.getResources().getDrawable(R.drawable.bluebox2x);
		}else if(index==3){
			return this.getResources().getDrawable(R.drawable.redbox2x);
		}
		return this.getResources().getDrawable(R.drawable.yellowbox2x);
	}

	/**
	 * Compares the color exactly, as ARGB, against four fixed highlight colors; any other value
	 * maps to 0, including the same color with a different alpha. For example, 0XFFDAF4A0 returns
	 * 1, while 0X80DAF4A0 returns 0.
	 */
	int getIndexByColor(int color){
		int yellowColor = 0XFFEEE68E;
		int greenColor = 0XFFDAF4A0;
		int blueColor = 0XFFACC9F6;
		int redColor = 0XFFF9B6D6;
		if(color==yellowColor){
			return 0;
		}else if(color==greenColor){
			return 1;
		}else if(color==blueColor){
			return 2;
		}else if(color==redColor){
			return 3;
		}
		return 0;
	}

	/**
	 * The delayed restore in blinkBackground reads these fields when it runs, not when it was
	 * posted, so it uses whatever the latest call stored; tempView is cleared after the restore.
	 */
	View tempView;
	Drawable tempDrawable;
	// Shows the highlight drawable briefly, then restores the normal one.
	private void blinkBackground(View view,Drawable temp,Drawable normal) {
		tempView = view;
		tempDrawable = normal;
		// The flash drawable goes on immediately; the Handler puts the normal drawable back 100 ms
		// later on the calling thread's looper.
		view.setBackgroundDrawable(temp);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tempView.setBackgroundDrawable(tempDrawable);
				tempView = null;
			}
		}, 100);
	}
	
	/**
	 * Posts the toast rather than showing it directly, so it appears on the calling thread's
	 * looper on its next pass; getActivity is read only when the runnable runs.
	 */
	public void showToast(final String msg){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}



	Button button;
	/**
	 * Builds the header: a left strip holding the menu button, and a centered strip px(180) wide
	 * holding the bookmark icon and label, both inside a RelativeLayout.
	 */
	private RelativeLayout makeTopView(){
		RelativeLayout topview = new RelativeLayout(this.getActivity());

		topview.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
		// Uses LinearLayout params with height px(38), because the root that holds this header is
		// a vertical LinearLayout.
		LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, px(38));
		topview.setLayoutParams(vparams);

		LinearLayout topviewleft = new LinearLayout(this.getActivity());
		RelativeLayout.LayoutParams topviewram = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT
				,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		topviewram.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		topviewram.leftMargin = px(10);
		topviewleft.setLayoutParams(topviewram);
		// Rewrites the margins on the params object already handed to topviewleft; this still
		// takes effect because layout has not run yet. Left stays px(10), and top, right and
		// bottom become 0.
		topviewram.setMargins(px(10), 0, 0, 0);
		int p = px(3);
		topviewleft.setPadding(0, p, 0, px(0));

		LinearLayout topviewcenter = new LinearLayout(this.getActivity());
		RelativeLayout.LayoutParams topviewparams = new RelativeLayout.LayoutParams(px(180),
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		topviewparams.setMargins(0, 0, px(5), 0);
		topviewparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topviewcenter.setLayoutParams(topviewparams);
		topviewcenter.setPadding(0, p, px(0), 0);

		ImageButton menuButton = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar,px(22), px(22), null, null);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mainLayout comes from the two-argument constructor, or else from MainActivity in
				// onCreateView.
				mainLayout.toggleMenu();
			}
		});
		ImageButton centerimage = SyUtility.makeImageButton(getActivity(), R.id.centerimage, R.drawable.bookmark,
				px(22), px(22), null, null);
		TextView centertext = SyUtility.makeLabel(getActivity(), R.id.centertext, this.getResources().getString(R.string.bookmark),
				Gravity.CENTER, 18.0F, this.getResources().getColor(R.color.white), true);
		centertext.setTypeface(GeneralUtil.getFontType(getActivity()));
		centertext.setPadding(0, px(5), 0, 0);

		topviewleft.addView(menuButton);
		topviewcenter.addView(centerimage);
		topviewcenter.addView(centertext);
		topview.addView(topviewleft);
		topview.addView(topviewcenter);

		return topview;
	}
    /**
     * Converts a design value to pixels through SyUtility.getPX with the host activity, so it
     * needs the fragment to be attached.
     */
    public int px(int value) {
        return SyUtility.getPX(this.getActivity(), value);
    }





	/**
	 * A RelativeLayout that feeds all its touch events to a GestureDetector and forwards taps,
	 * show-presses, long presses and horizontal flings to a MarkLayoutListener; with no listener
	 * set, the events are consumed and ignored.
	 */
	class MarkLayout extends RelativeLayout implements GestureDetector.OnGestureListener {
		/**
		 * Fling limits in pixels and pixels per second: more than 1024 of vertical drift rejects
		 * the fling, and a swipe needs more than 50 of horizontal travel and more than 50 of
		 * horizontal speed.
		 */
		private static final int SWIPE_MAX_OFF_PATH = 1024;
		private static final int SWIPE_MIN_DISTANCE = 50;
		private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	
		public Object data;
		private MarkLayoutListener skyLayoutListener = null;
		private GestureDetector gestureScanner = new GestureDetector(this);
		public View editControl;
		public View deleteControl;
		
		public MarkLayout(Context context) {
			super(context);
		}
	
		public void setMarkLayoutListner(MarkLayoutListener SkyLayoutListener) {
			this.skyLayoutListener = SkyLayoutListener;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The detector's result for ACTION_DOWN decides whether this view keeps receiving the
			// rest of the gesture.
			return gestureScanner.onTouchEvent(event);
		}
	
		/**
		 * Always true, so ACTION_DOWN is claimed and the later move and up events reach the
		 * detector; returning false would stop taps and flings from being seen here.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	
		/**
		 * For example, with e1.x 300, e2.x 200, vertical drift 20 and velocityX -900: 300 minus
		 * 200 is 100, which exceeds 50, and 900 exceeds 50, so onSwipeToLeft fires. Vertical
		 * flings are matched but do nothing, and any exception is swallowed with the fling still
		 * reported as handled.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
	
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
					return false;
				}
	
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(skyLayoutListener!=null){
						skyLayoutListener.onSwipeToLeft(this);						
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(skyLayoutListener!=null){
						skyLayoutListener.onSwipeToRight(this);
					}
				}else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				}
	
			} catch (Exception e) {
	
			}
			return true;
		}
	
		public void onLongPress(MotionEvent e) {
			if(skyLayoutListener!=null){
				skyLayoutListener.onLongPress(this,e);
			}
		}
	
		/**
		 * Scrolls are claimed so the gesture stays with this view, but they are not forwarded to
		 * the listener.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}
	
		/**
		 * The detector's show-press callback is forwarded to the listener as onShortPress.
		 */
		public void onShowPress(MotionEvent e) {
			if(skyLayoutListener!=null){
				skyLayoutListener.onShortPress(this,e);
			}
		}
	
		public boolean onSingleTapUp(MotionEvent e) {
			if(skyLayoutListener!=null){
				skyLayoutListener.onSingleTapUp(this,e);				
			}
			return true;
		}
	}

	/**
	 * Callbacks for MarkLayout; each receives the layout that saw the gesture, and the press and
	 * tap methods also get the triggering event.
	 */
	interface MarkLayoutListener {
		public void onSwipeToLeft(MarkLayout v);
		public void onSwipeToRight(MarkLayout v);
		public void onLongPress(MarkLayout v,MotionEvent e);
		public void onShortPress(MarkLayout v,MotionEvent e);
		public void onSingleTapUp(MarkLayout v,MotionEvent e);
	}
	
	/**
	 * A ShapeDrawable that ignores the paint passed to onDraw and draws its shape twice, first
	 * filled and then stroked, with its own two paints.
	 */
	class SkyDrawable extends ShapeDrawable
	{
		public SkyDrawable(Shape s, int fillcolor, int strokeColor, int strokeWidth)
		{
			super(s);
			fillpaint.setColor(fillcolor);
			strokepaint = new Paint(fillpaint);
			strokepaint.setStyle(Paint.Style.STROKE);
			strokepaint.setStrokeWidth(strokeWidth);
			strokepaint.setColor(strokeColor);
		}
		/**
		 * fillpaint's initializer runs after super(s) and before the constructor body, so it
		 * exists when the body sets its color. It copies the base drawable's paint, and
		 * strokepaint copies fillpaint before switching to STROKE style.
		 */
		private final Paint fillpaint = new Paint(getPaint()), strokepaint;

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint)
		{
			// Fill is drawn first so that the stroke outline lands on top of it.
			shape.draw(canvas, fillpaint);
			shape.draw(canvas, strokepaint);
		}
	}
	
}
