/*
 * Shows a web page in a WebView below a custom header bar: mode 0 loads the notification link and
 * mode 1 the help link, both read from string resources. onCreateView stacks the header and the
 * inflated layout in one vertical container, then starts GetPackageHtml when a connection exists
 * and shows an alert when not. The task shows a spinning dialog, picks the link in the background
 * and loads it into the WebView on the UI thread. The header's menu button toggles the shared
 * MainLayout.
 */
package com.sy.book3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sy.book3.slidingmenu.layout.MainLayout;

public class NotificationFragment extends Fragment {
	
	int mode;  //0 : notification 1 : help
	Activity activity;
	WebView packagehtml;
	Button button;
	Context context;
	MainLayout mainLayout;
	
	/**
	 * No-argument form: mainLayout stays null here, so onCreateView takes it from the hosting
	 * MainActivity.
	 */
	public NotificationFragment(){
		
	}
	
	/**
	 * Sets no arguments and leaves mode at 0, so this form shows notifications.
	 */
	public NotificationFragment(Context context){
		this.context = context;
	}
	
	public NotificationFragment(Context context, MainLayout mainLayout, int mode){
		this.context = context;
		this.mainLayout = mainLayout;
		this.mode = mode;
		Bundle arguments = new Bundle();	// kept for the no-argument constructor, which the system recreates the fragment with
		arguments.putInt("mode", mode);
		setArguments(arguments);
	}
	 @Override 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	    View v = inflater.inflate(R.layout.notification, null);
	    activity = getActivity();
	    // Arguments take precedence over the field, so a fragment recreated by the system keeps
	    // its mode.
	    if (getArguments() != null) mode = getArguments().getInt("mode");
	    // Cast expects the host to be MainActivity and reads its package-visible mainLayout field.
	    if (mainLayout == null) mainLayout = ((MainActivity) activity).mainLayout;
	    
	    packagehtml = (WebView)v.findViewById(R.id.packagehtml);
	    
	    //layout 만들기!!
	    LinearLayout bookholder = new LinearLayout(getActivity());
	    bookholder.setOrientation(LinearLayout.VERTICAL);
	    bookholder.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
	    bookholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		bookholder.addView(makeTopView());  //add top layout
		bookholder.addView(v);
		
	   
	    // Connection is checked here and again inside the task; with none, the page is not
	    // requested.
	    if(GeneralUtil.checkInternetConnection(activity)){
	    	new GetPackageHtml().execute("");
	    }
	    else {
			GeneralUtil.showAlert(activity, "", getResources().getString(R.string.netnotavailable));
		}
	    return bookholder;
	}
	 /**
	  * Header is 38 dp tall: a menu button at the left with a 10 dp margin, and a 180 dp wide
	  * centred block holding the icon and title for the mode.
	  */
	 private RelativeLayout makeTopView(){
			RelativeLayout topView = new RelativeLayout(getActivity());
			topView.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
			LinearLayout.LayoutParams topViewLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,px(38));
			topView.setLayoutParams(topViewLP);
			
			LinearLayout leftLayout = new LinearLayout(getActivity());
			
			RelativeLayout.LayoutParams leftLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			leftLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftLayoutLP.leftMargin=px(10);
			leftLayout.setLayoutParams(leftLayoutLP);
			// The params object is already attached to the view, so this still takes effect; it
			// sets the same 10 dp left margin as above.
			leftLayoutLP.setMargins(px(10), 0, 0,0);
			leftLayout.setPadding(0, px(3), 0, px(0));
			
			LinearLayout centerLayout = new LinearLayout(getActivity());
			
			RelativeLayout.LayoutParams centerLayoutLP = new RelativeLayout.LayoutParams(px(180),LayoutParams.MATCH_PARENT);
			centerLayoutLP.setMargins(0,0,px(5),0);
			centerLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);	
			centerLayout.setLayoutParams(centerLayoutLP);
			centerLayout.setPadding(0, px(3), px(0), 0);
			
			ImageButton leftbtn = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar, px(22), px(22), null, null);
			leftbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mainLayout.toggleMenu();
				}
			});
			
			ImageButton centerimage = SyUtility.makeImageButton(getActivity(), R.id.centerimage, (mode==0)?R.drawable.notification:R.drawable.help, px(22), px(22), null, null);
			TextView centertext = SyUtility.makeLabel(getActivity(), R.id.centertext, getResources().getString((mode==0)?R.string.notification:R.string.help), Gravity.CENTER, 18, getResources().getColor(R.color.white), true);
			centertext.setTypeface(GeneralUtil.getFontType(getActivity()));
			centertext.setPadding(0, px(5), 0, 0);

			
			leftLayout.addView(leftbtn);
			centerLayout.addView(centerimage);
			centerLayout.addView(centertext);
			
			
			topView.addView(leftLayout);
			topView.addView(centerLayout);
			return topView;
		}
		/**
		 * Converts dp to pixels for the current activity through SyUtility.
		 */
		public int px(int dp){
			return SyUtility.getPX(getActivity(), dp);
		}
	  
	  class GetPackageHtml extends AsyncTask<String,Void,String>{
			private boolean networkStatus;
			private Dialog dialog;
			/**
			 * Chosen in doInBackground and read on the UI thread in onPostExecute.
			 */
			String link="";
			
			@Override
			protected void onPreExecute() {
				// Spinner appears only when a connection exists; onPostExecute dismisses it only
				// if it was created.
				networkStatus = GeneralUtil.checkInternetConnection(activity);
				if(networkStatus){
					dialog = new TransparentProgressDialog(getActivity(), R.drawable.spinner);			    
					dialog.show();
				}
			}
			@Override
			protected String doInBackground(String... params) {
				
				String rslt = "";
				networkStatus = GeneralUtil.checkInternetConnection(activity) ;
				if(!networkStatus) return "netWorkAvailablefalse";
				else{
					try{
						// Starts from the notification link, so any mode other than 0 or 1 still
						// loads notifications.
						link = getResources().getString(R.string.notificationlink);
						if(mode==0)
							link = getResources().getString(R.string.notificationlink);
						else if(mode==1)
							link = getResources().getString(R.string.helplink);
						
						
					}catch(Exception e){
						 rslt = e.getMessage();
					}
					return rslt;
				}
			}
			
			@Override
			protected void onPostExecute(String rslt){
				if(dialog!=null) dialog.dismiss();
				// Loads link whatever string doInBackground returned.
				packagehtml.loadUrl(link);
			}
		}
	  /**
	   * Untitled, non-cancelable dialog that shows a single image centred horizontally.
	   */
	  private class TransparentProgressDialog extends Dialog {

			private ImageView iv;

			public TransparentProgressDialog(Context context, int resourceIdOfImage) {
				super(context, R.style.TransparentProgressDialog);
				WindowManager.LayoutParams wlmp = getWindow().getAttributes();
				wlmp.gravity = Gravity.CENTER_HORIZONTAL;
				getWindow().setAttributes(wlmp);
				setTitle(null);
				setCancelable(false);
				setOnCancelListener(null);
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				iv = new ImageView(context);
				iv.setImageResource(resourceIdOfImage);
				layout.addView(iv, lParams);
				addContentView(layout, lParams);
			}

			@Override
			public void show(){
			    super.show();
			    // Spins the image about its own centre, one full turn every 3000 ms, repeating
			    // without end at constant speed from the linear interpolator.
			    RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			    anim.setInterpolator(new LinearInterpolator());
			    anim.setRepeatCount(Animation.INFINITE);
			    anim.setDuration(3000);
			    iv.setAnimation(anim);
			    iv.startAnimation(anim);
			}
		}

}
