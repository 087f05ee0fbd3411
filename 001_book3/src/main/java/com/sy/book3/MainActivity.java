/*
 * Hosts the sliding-menu shell of the reader. On creation it reads an optional deep-link URI into
 * the shared application object, then builds the menu list and places a book list fragment in the
 * content area. Menu taps go through onMenuItemClick, which swaps the content fragment or opens a
 * book viewer activity. Most choices first check that a user is stored in SyDatabase. The field
 * fragment holds the content fragment last chosen and drives back-button handling, and the storage
 * permission is checked on every start, with the answers recorded in the application's permission
 * list.
 */
package com.sy.book3;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrevan.epub.BookInformation;
import com.sy.book3.slidingmenu.layout.MainLayout;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/**
	 * Screen code set with each fragment swap: 0 book list, 1 marks and highlights, 2 statistics,
	 * 3 notification or help, 4 settings, 5 sign in.
	 */
	int check = 0;

	private ListView lvMenu;
	/**
	 * Menu keys read from R.array.menu_items in init; onMenuItemClick looks up the tapped position
	 * in this array, and generateData maps each key to an icon and a label.
	 */
	private String[] lvMenuItems;
	public ListView getLvMenu() {
		return lvMenu;
	}


	public void setLvMenu(ListView lvMenu) {
		this.lvMenu = lvMenu;
	}


	/**
	 * Content fragment last placed; onBackPressed tests its type, and it keeps its old value when
	 * a menu choice is refused.
	 */
	Fragment fragment = null;
	MainLayout mainLayout;
	ImageButton btMenu;
	MainSettingFragment mainset;
	SyDatabase sd;
	SyApplication app;

	/**
	 * Broadcasts a close request so that a book viewer already open can shut before a book asked
	 * for by a web link is opened.
	 */
	private void sendBookViewerClose(){
		this.sendBroadcast(new Intent("com.syrevan.android.intent.action.CLOSE_BOOKVIEWER"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("app: onCreate ");
		
		app = (SyApplication)getApplication();
		sd = new SyDatabase(this);
		
		{
			// Only hierarchical URIs are read, since getQueryParameter throws on opaque ones. A
			// requested book is stored in app.bookInformationRequested and flagged by
			// app.hasBookToOpen for other code to act on.
			Uri uri = getIntent().getData();
			if(uri!=null && uri.isHierarchical()){
				User savedUser = sd.fetchUser();
				// With no stored user a toast asks the reader to log in first, and no book is
				// queued.
				if(savedUser==null){
					showToast("웹에서 요청받은 책을 읽기 위해서는 먼저 로그인하여 주십시오.");
					app.hasBookToOpen = false;
				}else{
					String strUrl =uri.getQueryParameter("url"); 
					if(strUrl!=null){
						app.bookInformationRequested = new BookInformation();
						app.bookInformationRequested.title = uri.getQueryParameter("title");
						app.bookInformationRequested.creator = uri.getQueryParameter("author");
						app.bookInformationRequested.publisher = uri.getQueryParameter("publisher");
						// A missing or non-numeric orderdate makes Integer.valueOf throw, so the
						// purchase date falls back to 0; for example orderdate=abc gives 0.
						try {
							Integer bookPurchaseDate = Integer.valueOf(uri.getQueryParameter("orderdate"));
							app.bookInformationRequested.purchaseDate = bookPurchaseDate;
						} catch (Exception ex) {
							app.bookInformationRequested.purchaseDate = 0;
						}
						app.bookInformationRequested.url = uri.getQueryParameter("url");
						app.bookInformationRequested.coverUrl = uri.getQueryParameter("coverurl");
						app.bookInformationRequested.expiredate  = uri.getQueryParameter("expiredate");
						
						// The book is queued only when the link's userid equals the stored user's
						// name ignoring case, so ABC and abc match; any other id shows a toast
						// asking for the same login.
						if(uri.getQueryParameter("userid")!=null && uri.getQueryParameter("userid").equalsIgnoreCase(savedUser.getName())){
							// url is already known to be non-null from the check above, so this
							// test turns away only an empty url; the close broadcast goes out
							// before the flag is set.
							if(app.bookInformationRequested.url != null && ! app.bookInformationRequested.url.isEmpty()){
								sendBookViewerClose();
								app.hasBookToOpen = true;
							}else{
								app.hasBookToOpen = false;
							}
						}else{
							showToast("웹에서 사용한 것과 동일한 아이디로 로그인하여 주십시오.");
							app.hasBookToOpen = false;
						}
					}
				}
			}
		}
		
		init(0);
	}
	
	/**
	 * Replaces the whole content view with a newly inflated MainLayout, rebuilds the menu from
	 * resources and adds a new BookListFragment as the first screen.
	 */
	public void init(int lastSelected){
		// Layout 정의
		mainLayout = (MainLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(mainLayout);
		
		// 메뉴 슬라이드시 보여쥴 레이아웃들 정의
		lvMenuItems = getResources().getStringArray(R.array.menu_items);
		
		lvMenu =  (ListView)findViewById(R.id.activity_main_menu_listview);
		// applyTheme needs lvMenu assigned just above, so the colour is set before the adapter.
		applyTheme();
		SlideMenuAdapter adapter = new SlideMenuAdapter(this, generateData());
		lvMenu.setAdapter(adapter);
		
		lvMenu.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> input, View view, int position, long id) {
				MainActivity.this.onMenuItemClick(input, view, position, id);
				
			}
		});
		
		// 메인 섹션 레이아웃 정의
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragment = new BookListFragment(getApplicationContext(), mainLayout);
		// A retained instance is kept across configuration changes instead of being recreated.
		fragment.setRetainInstance(true);
		check = 0;
		fragmentTransaction.add(R.id.activity_main_content_fragment, fragment);
		fragmentTransaction.commit();
	}

	public void applyTheme(){
		int color = GeneralUtil.getNavigationBackgroundColor(this);
		lvMenu.setBackgroundColor(color);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Waits 300 ms, toggles the menu, then 300 ms later hides it, so the menu ends closed
		// about 600 ms after the change.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mainLayout.toggleMenu();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mainLayout.hideMenu();
					}
				}, 300);
			}
		}, 300);
	}
	

	/**
	 * Adds a write-storage entry to the app's permission list, refreshes the state of its entries,
	 * and asks the system only when any entry is still not granted.
	 */
	public void processSystemPermissions(){
		{
			SkyPermission skyPermission = new SkyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			app.skyPermissions.add(skyPermission);

			app.skyPermissions.checkPermissions(this);

			if (!app.skyPermissions.isAllGranted()) {
				app.skyPermissions.requestPermissions(this);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Walks permissions and grantResults in step through index i. A denial for which the
		// system no longer shows a rationale is stored as DENIED_FOREVER, one with a rationale as
		// DENIED plus a toast, and a grant as GRANTED; names not in the app list are skipped.
		if(requestCode==SkyPermission.REQUEST_CODE){

			int i = 0;
			for(String permission:permissions){
				if(grantResults[i] != SkyPermission.PERMISSION_GRANTED){
					final boolean showRequestDialog = shouldShowRequestPermissionRationale(permission);
					if(!showRequestDialog){
						{
							SkyPermission skyPermission = app.skyPermissions.get(permission);
							if(skyPermission!=null){
								skyPermission.setState(SkyPermission.DENIED_FOREVER);
							}
						}
					}else{
						{
							SkyPermission skyPermission = app.skyPermissions.get(permission);
							if(skyPermission!=null){
								skyPermission.setState(SkyPermission.DENIED);
							}
							showToast("User just denies in this time. In the next Permission will be asked again.");
						}
					}
				}else{
					//Granted
					{
						SkyPermission skyPermission = app.skyPermissions.get(permission);
						if(skyPermission!=null){
							skyPermission.setState(SkyPermission.GRANTED);
						}
					}
				}
				i++;
			}
		}
	}


	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, not only on first creation, so a later start asks again while the
		// permission is not granted.
		processSystemPermissions();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public String getName(int id) {
		return getResources().getString(id);
	}
	/**
	 * Builds the menu rows: an empty first row, then one row per known key in array order with its
	 * icon and label; keys not matched add no row. The signin row shows the sign-out label when a
	 * user is stored.
	 */
	public ArrayList<SlideMenuModel> generateData() {
		ArrayList<SlideMenuModel> models = new ArrayList<SlideMenuModel>();
		models.add(new SlideMenuModel(0, "", ""));
		for(String item:lvMenuItems){
			if( item.equalsIgnoreCase("home") ){
				models.add(new SlideMenuModel(R.drawable.home, getName(R.string.home),""));
			}else if( item.equalsIgnoreCase("openbook") ){
				models.add(new SlideMenuModel(R.drawable.openbook, getName(R.string.open_epub),""));
			}
			else if( item.equalsIgnoreCase("bookmark") ){
				models.add(new SlideMenuModel(R.drawable.bookmark, getName(R.string.markandhighlight),""));
			}
			else if( item.equalsIgnoreCase("statistics") ){
				models.add(new SlideMenuModel(R.drawable.statistics, getName(R.string.statistics),""));
			}
			else if( item.equalsIgnoreCase("notification") ){
				models.add(new SlideMenuModel(R.drawable.notification, getName(R.string.notification),""));
			}
			else if( item.equalsIgnoreCase("settings") ){
				models.add(new SlideMenuModel(R.drawable.settings, getName(R.string.settings),""));
			}
			else if( item.equalsIgnoreCase("signin") ){
				if(sd.fetchUser() != null){
					models.add(new SlideMenuModel(R.drawable.signin, getName(R.string.signout),""));
				}else{
					models.add(new SlideMenuModel(R.drawable.signin, getName(R.string.signin),""));
				}
				
			}
			else if( item.equalsIgnoreCase("help") ){
				models.add(new SlideMenuModel(R.drawable.help, getName(R.string.help),""));
			}
		}
		return models;
	}

	public void toggleMenu(View v){
		mainLayout.toggleMenu();
		
	}
	
	/**
	 * Maps the tapped position to a menu key, builds the matching fragment and closes the menu.
	 * Choices that need a login show an alert instead and leave fragment as it was; openbook
	 * starts an activity and builds no fragment.
	 */
	private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
		String menustr = lvMenuItems[position];
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		
		//
		// home
		//
		if(menustr.compareTo("home")==0){
			fragment = new BookListFragment(getApplicationContext(), mainLayout,false);
			check=0;

		}
		
		//
		// openbook
		//
		else if(menustr.compareTo("openbook")==0){
			 // Only a downloaded last-read book opens; otherwise an alert says there is no last
			 // book.
			 BookInformation book = sd.fetchLastReadBookInformation();
			 if(book!=null && book.isDownloaded){
				 openBookViewer(book);
			} else{
				check=0;
				GeneralUtil.showAlert(this, "", getResources().getString(R.string.nolastbook));
			}

		}
		
		//
		// bookmark
		//
		else if(menustr.compareTo("bookmark")==0){
			//is there any user account ?
			User user = sd.fetchUser();
			if(user!=null){
				fragment = new MarkAndHighlightFragment(getApplicationContext(), mainLayout);
				check =1;
			}else{
				GeneralUtil.showAlert(this, "", getResources().getString(R.string.pleaseloginmark));
			}
			
		}
		//
		// statistics
		//
		else if(menustr.compareTo("statistics")==0){
			// Statistics needs both a stored user and a downloaded last-read book; any exception
			// from these steps is shown as a long toast.
			try{
			 User user = sd.fetchUser();
			 if(user!=null){
				 BookInformation book = sd.fetchLastReadBookInformation();
				 if(book!=null && book.isDownloaded){
					 fragment = new StatisticsFragment(this, mainLayout, app);
					 check =2;
				}else{
					GeneralUtil.showAlert(this, "", getResources().getString(R.string.readbookforstats));
				}
			}else{
				GeneralUtil.showAlert(this, "", getResources().getString(R.string.pleaseloginstatistics));
			}
			}catch(Exception e){
				Toast.makeText(this,"stats error :"+e.getMessage(),Toast.LENGTH_LONG).show();
			}
		}
		//
		// notification
		//
		else if(menustr.compareTo("notification")==0){
			User user = sd.fetchUser();
			if(user!=null){
				fragment = new NotificationFragment(getApplicationContext(), mainLayout,0);
				check =3;
				
			}else{
				GeneralUtil.showAlert(this, "", getResources().getString(R.string.pleaseloginnotification));
			}
		}
		//
		// settings
		//
		else if(menustr.compareTo("settings")==0){
			User user = sd.fetchUser();
			if(user!=null){
				fragment = new MainSettingFragment(getApplicationContext(), mainLayout,lvMenu);
				// Typed reference to the settings fragment, kept beside the general fragment
				// field.
				mainset=(MainSettingFragment) fragment;
				check =4;
			}else{
				GeneralUtil.showAlert(this, "", getResources().getString(R.string.pleaseloginsettings));
			}
		}
		//
		// sign in
		//
		else if(menustr.compareTo("signin")==0){
			fragment = new SigninFragment(getApplicationContext(), mainLayout, this);
			check =5;
		}
		else if(menustr.compareTo("help")==0){
			// Help reuses NotificationFragment with mode 1, which loads the help link instead of
			// the notification link.
			fragment = new NotificationFragment(getApplicationContext(), mainLayout,1);
			check =3;
		}
		
		if(fragment!=null) {
			fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
			fragmentTransaction.commit();
		}
		// Toggled after every choice, refused ones included, so a tap on any row closes the menu.
		mainLayout.toggleMenu();
	}
	
	/**
	 * Same swap as the signin menu choice, but leaves the menu as it is.
	 */
	public void showSigninFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragment = new SigninFragment(getApplicationContext(), mainLayout, this);
		check =5;
		fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
		fragmentTransaction.commit();
	}
	
	
	/**
	 * Same swap as the settings menu choice, without the login check or a menu toggle.
	 */
	public void showSettingFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragment = new MainSettingFragment(getApplicationContext(), mainLayout,lvMenu);
		check =4;
		fragmentTransaction.replace(R.id.activity_main_content_fragment, fragment);
		fragmentTransaction.commit();
	}
	
	private void showToast(String err){
		//show toast
		Toast toast = Toast.makeText(this, err, Toast.LENGTH_LONG);
		toast.show();
		
	}
	
	//
	// Open EpubBook 
	//
	
	public void openBookViewer(BookInformation book){
		// Books not yet downloaded return without a message; expired ones show a toast. Reflowable
		// books open in BookViewActivity and fixed-layout books in MagazineActivity.
		if(!book.isDownloaded) return;
		
		if(GeneralUtil.isExpired(book)){
			showToast("기간이 만료된 책입니다.");
			return;
		}
		Intent intent = null;
		
		if(book.isFixedLayout==false){
			intent = new Intent(MainActivity.this, BookViewActivity.class);
		}else{
			intent = new Intent(MainActivity.this, MagazineActivity.class);
		}
		
		intent.putExtra("BOOKCODE",book.bookCode);
		intent.putExtra("TITLE", book.title);
		intent.putExtra("AUTHOR", book.creator);
		intent.putExtra("BOOKNAME", book.fileName);
		// An unread right-to-left book starts at position 1.0; any other book resumes at its saved
		// position.
		if(book.isRTL==true && book.isRead==false){
			intent.putExtra("POSITION",1.0 ); 
		}else{
			intent.putExtra("POSITION", book.position);
		}
		intent.putExtra("THEMEINDEX", app.setting.theme);
		intent.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		
		intent.putExtra("transitionType", app.setting.transitionType);
		intent.putExtra("GLOBALPAGINATION", app.setting.globalPagination);
		
		intent.putExtra("RTL",book.isRTL);
		intent.putExtra("VERTICALWRITING",book.isVerticalWriting);
		
		intent.putExtra("SPREAD", book.spread);
		intent.putExtra("ORIENTATION", book.orientation);
		
		MainActivity.this.startActivity(intent);
		
		// Reached only after a viewer has been started; the early returns above leave the flag
		// unchanged.
		app.isDownloadingSuspended = true;
		
	}
	
 
	
	@Override
	public void onBackPressed() {
		// From any screen other than the book list, back returns to a new book list and closes an
		// open menu. On the book list, back first closes the menu and only then leaves the
		// activity.
		if(fragment==null || !(fragment instanceof BookListFragment)){
			fragment = new BookListFragment(getApplicationContext(), mainLayout,false);
			
			FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
			
			if(fragment!=null) {
				fTransaction.replace(R.id.activity_main_content_fragment, fragment);
				fTransaction.commit();
			}
			
			if(mainLayout.isMenuShown()) mainLayout.toggleMenu();
		}else{
			if(mainLayout.isMenuShown()) 
				mainLayout.toggleMenu();
			else super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the back key; the call to super still handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("on backpresses");
        }

        return super.onKeyDown(keyCode, event);
		
	}

}
