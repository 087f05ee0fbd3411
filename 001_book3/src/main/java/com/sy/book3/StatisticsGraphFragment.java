/*
 * Builds the statistics screen: a themed header bar with a side-menu button and a centered icon
 * and title, stacked above an inflated layout whose graph holder receives a line chart. The chart
 * is filled with the values the app database returns under keys 0, 6, 12, 18 and 24. The activity,
 * side-menu layout and application come from the three-argument constructor or, when app is still
 * null at view creation, from the host activity, which must then be a MainActivity. openBookViewer
 * starts a reader activity for a downloaded, unexpired book, passing book fields and current app
 * settings as intent extras.
 */
package com.sy.book3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrevan.epub.BookInformation;
import com.sy.book3.slidingmenu.layout.MainLayout;

import java.util.HashMap;

import org.achartengine.GraphicalView;

public class StatisticsGraphFragment extends Fragment {
	private static final int NUM_PAGES = 5;	  
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	MainLayout mainLayout;
	
	Button button;
	Context context;
	/**
	 * Shared application state; the graph data comes from its database and the reader extras from
	 * its settings.
	 */
	SyApplication app;
	private Activity _activity;
	/**
	 * Used when the system recreates the fragment; every field stays null until onCreateView fills
	 * them from the host activity.
	 */
	public StatisticsGraphFragment() {
	}
	/**
	 * The same Activity is stored as context and as _activity, which later runs the graph update
	 * and launches reader intents.
	 */
	public StatisticsGraphFragment(Activity context,MainLayout mainLayout,SyApplication app) {
		this.context = context;
		this._activity = context;
		this.mainLayout = mainLayout;
		this.app = app;
	}
	/**
	 * Sets only context, so app stays null and onCreateView fills app, _activity and mainLayout
	 * from the host activity.
	 */
	public StatisticsGraphFragment(Context context) {
		this.context = context;
	}
	
	 @Override
	 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 if(app == null){	// recreated by the system through the no-argument constructor
			 _activity = getActivity();
			 mainLayout = ((MainActivity)_activity).mainLayout;
			 app = (SyApplication)_activity.getApplication();
		 }
		 try{

			 // Inflated without a parent because it is added to screenLayout below instead of to
			 // container.
			 View rootView = inflater.inflate(R.layout.statistics, null);
			 try{
					//open a graph
					RelativeLayout graphplace = (RelativeLayout)rootView.findViewById(R.id.graphholder);
					 System.out.println("graphholder: "+graphplace);
					 final LineGraph lineGraph = new LineGraph();
					 // _activity comes from the three-argument constructor, or else from the
					 // host activity above.
					 final GraphicalView graph = lineGraph.getView(_activity);
			
					 
					 // onCreateView runs on the UI thread, so runOnUiThread runs this block at
					 // once, and the points are in the chart before it is added to graphplace.
					 _activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							
							 HashMap<Integer, Integer> data = app.sd.getTimeSheetData();
							 // Each point uses its key as x and the stored value as y; for
							 // example, a value of 3 under key 6 becomes the point (6, 3). The
							 // chart is repainted after each point.
							 lineGraph.addNewPoints(new Point(0, data.get(0))); 
							 graph.repaint();
							 lineGraph.addNewPoints(new Point(6, data.get(6))); 
							 graph.repaint();
							 lineGraph.addNewPoints(new Point(12, data.get(12)));
							 graph.repaint();
							 lineGraph.addNewPoints(new Point(18, data.get(18)));
							 graph.repaint();
							 lineGraph.addNewPoints(new Point(24, data.get(24)));
							 graph.repaint();
						}						
					 });
					 
					 graph.setVisibility(View.VISIBLE);
					 graphplace.addView(graph);
					 System.out.println("graph: "+graph);
				}
				catch(Exception ex)
				{
					// A graph failure only shows a toast; the header and the rest of the layout
					// are still built and returned.
					Toast.makeText(_activity,"error "+ex.getMessage(),Toast.LENGTH_LONG).show();
				}
			 // Vertical wrapper: header first, then the inflated content, over the body theme
			 // background.
			 LinearLayout screenLayout = new LinearLayout(getActivity());
			 screenLayout.setOrientation(LinearLayout.VERTICAL);
			 screenLayout.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
			 screenLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			 screenLayout.addView(makeTopView());
			 screenLayout.addView(rootView);
			 
		 return screenLayout;
		 }
		 catch(Exception ex){
			 ex.printStackTrace();
			 // Any other failure leaves the fragment with no view.
			 return null;
		 }
	 }
	 
	 /**
	  * Header is 38dp tall; the left part holds the menu button 10dp from the left edge, and the
	  * center part is 180dp wide, centered, with an icon and the title.
	  */
	 private RelativeLayout makeTopView()
		{
			RelativeLayout topView = new RelativeLayout(getActivity());
			topView.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
			topView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, px(38))); 
			
			LinearLayout leftLayout	= new LinearLayout(getActivity());
			RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftLayoutParams.leftMargin = px(10);		
			leftLayout.setLayoutParams(leftLayoutParams);
			// Sets the left margin to the same 10dp again and clears the other three margins.
			leftLayoutParams.setMargins(px(10), 0, 0, 0);
			leftLayout.setPadding(0, px(3), 0, px(0));
 			
			
			LinearLayout centerLayout	= new LinearLayout(getActivity());
			
			RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(px(180), RelativeLayout.LayoutParams.FILL_PARENT);
			centerLayoutParams.setMargins(0, 0, px(5), 0);
			centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerLayout.setLayoutParams(centerLayoutParams);
			centerLayout.setPadding(0, px(3), px(0), 0);
			
			ImageButton leftButton = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar, px(22), px(22), null, null); 
			leftButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Opens or closes the side menu; needs mainLayout to be set by a constructor
					// or onCreateView.
					mainLayout.toggleMenu();
				}
			});
			
			ImageButton centerImageButton = SyUtility.makeImageButton(getActivity(), R.id.centerimage, R.drawable.statistics, px(22), px(22), null, null); 
			TextView centerTextButton = SyUtility.makeLabel(getActivity(), R.id.centertext, getResources().getString(R.string.statistics), Gravity.CENTER, 18, getResources().getColor(R.color.white), true);
			centerTextButton.setTypeface(GeneralUtil.getFontType(getActivity()));
			centerTextButton.setPadding(0, px(5), 0, 0);
			leftLayout.addView(leftButton);
			centerLayout.addView(centerImageButton); 
			centerLayout.addView(centerTextButton); 
			
			topView.addView(leftLayout);
			topView.addView(centerLayout);
			
			return topView;
		} 
		
	 /**
	  * Returns without action when the book is not downloaded or has expired. Fixed-layout books
	  * open in MagazineActivity, others in BookViewActivity, with the same set of extras.
	  */
	 public void openBookViewer(BookInformation bi)
	{
		if(bi.isDownloaded == false) return;
		if(GeneralUtil.isExpired(bi) == true) return;
		
		if(bi.isFixedLayout == false)
		{
			Intent i = new Intent(_activity,BookViewActivity.class);
			i.putExtra("BOOKCODE",bi.bookCode);
			i.putExtra("TITLE",bi.title);
			i.putExtra("AUTHOR",bi.creator);
			i.putExtra("BOOKNAME",bi.fileName);
			// A right-to-left book that has not been read starts at position 1.0; any other book
			// resumes at its stored position.
			if(bi.isRTL && !bi.isRead){
				i.putExtra("POSITION", 1.0);
			}
			else {
				i.putExtra("POSITION", bi.position);
			}
			i.putExtra("THEMEINDEX", app.setting.theme);
			i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
			i.putExtra("transitionType", app.setting.transitionType);
			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);
			i.putExtra("RTL",bi.isRTL);
			i.putExtra("VERTICALWRITING",bi.isVerticalWriting);
			i.putExtra("SPREAD", bi.spread);
			i.putExtra("ORIENTATION",bi.orientation);
			_activity.startActivity(i);
		}
		else{
			Intent i = new Intent(_activity,MagazineActivity.class);
			i.putExtra("BOOKCODE",bi.bookCode);
			i.putExtra("TITLE",bi.title);
			i.putExtra("AUTHOR",bi.creator);
			i.putExtra("BOOKNAME",bi.fileName);
			if(bi.isRTL && !bi.isRead){
				i.putExtra("POSITION", 1.0);
			}
			else{
				i.putExtra("POSITION", bi.position);
			}
			i.putExtra("THEMEINDEX", app.setting.theme);
			i.putExtra("DOUBLEPAGED", app.setting.doublePaged);
			i.putExtra("transitionType", app.setting.transitionType);
			i.putExtra("GLOBALPAGINATION", app.setting.globalPagination);
			i.putExtra("RTL",bi.isRTL);
			i.putExtra("VERTICALWRITING",bi.isVerticalWriting);
			i.putExtra("SPREAD", bi.spread);
			i.putExtra("ORIENTATION",bi.orientation);
			_activity.startActivity(i);
		}
			
		}	
		/**
		 * Converts dp to pixels with the host activity's metrics, so it is valid only while the
		 * fragment is attached.
		 */
		public int px(int dp)
		{
			return SyUtility.getPX(getActivity(), dp);
		}
	
	
}
