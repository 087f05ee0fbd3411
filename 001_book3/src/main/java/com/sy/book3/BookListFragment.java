/*
 * Shows the books of the current shelf as a grid of covers under a header and a row of controls,
 * and connects that grid to the download service. onCreateView reloads app.bis with the search
 * text and builds the views. The shelf, sort and search controls, plus most service broadcasts,
 * call reload, which queries app.bis again and redraws the grid. onViewCreated registers the
 * broadcast receiver and starts and binds LocalService; once bound, cover downloads begin and any
 * book requested from the web shop is handled. onDestroyView undoes that registration and binding.
 * The shared state is app.bis, searchText, progresses and requestedBookCode.
 */
package com.sy.book3;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrevan.epub.BookInformation;
import com.sy.book3.slidingmenu.layout.MainLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bookshelf, the home screen: the books of the current shelf (app.bis) in a grid, with the
 * shelf, the sort order and a search above them.
 */
public class BookListFragment extends Fragment {
	MainLayout mainLayout;
	SyApplication app;
	SyDatabase sd;
	/**
	 * Null until onServiceConnected and again after a disconnect or onDestroyView, so every use
	 * outside the connection callback checks it first.
	 */
	LocalService service;		// set once the shelf is bound to the download service
	SkyGridView gridView;
	BookAdapter adapter;
	TextView centertext;
	/**
	 * Passed to every app.reloadBookInformations call; the empty default means the shelf is not
	 * filtered by search.
	 */
	String searchText = "";
	/**
	 * User shelves first, then system categories; the shelf spinner's positions index straight
	 * into this list.
	 */
	ArrayList<Category> categories = new ArrayList<Category>();

	public BookListFragment(){
	}

	public BookListFragment(Context context, MainLayout mainLayout){
		this.mainLayout = mainLayout;
	}

	public BookListFragment(Context context, MainLayout mainLayout, boolean isFirst){
		this(context, mainLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (SyApplication)getActivity().getApplication();
		sd = app.sd;
		// Must run before the grid and header are built, since the adapter counts app.bis and the
		// header shows the current category name.
		app.reloadBookInformations(searchText);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
		root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.addView(makeTopView());
		root.addView(makeControls());

		gridView = new SkyGridView(getActivity());
		gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
		gridView.setPadding(px(AppConstant.GRID_PADDING), px(AppConstant.GRID_PADDING), px(AppConstant.GRID_PADDING), px(AppConstant.GRID_PADDING));
		gridView.setHorizontalSpacing(px(AppConstant.GRID_PADDING));
		gridView.setVerticalSpacing(px(AppConstant.GRID_PADDING));
		adapter = new BookAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookInformation book = sd.getBookByCode(app.bis.get(position).bookCode);	// as stored now: a reader may have moved its position since
				// A book not yet downloaded is handed to the service; before the service is bound
				// the tap does nothing.
				if(book.isDownloaded) ((MainActivity)getActivity()).openBookViewer(book);
				else if(service!=null) service.processDownloadBook(book);
			}
		});
		// A height of 0 with weight 1 makes the grid take whatever height is left below the header
		// and the controls.
		root.addView(gridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	// reads the current shelf again with the sort order and the search text, and shows it
	public void reload() {
		app.reloadBookInformations(searchText);
		centertext.setText(app.getCurrentCategoryName());
		adapter.notifyDataSetChanged();
	}

	// the shelf (the user's own shelves, then the categories), the sort order and the search box
	private LinearLayout makeControls() {
		LinearLayout controls = new LinearLayout(getActivity());
		controls.setGravity(Gravity.CENTER_VERTICAL);

		categories = sd.fetchAllUserCategories();
		categories.addAll(sd.fetchAllSystemCategories());
		ArrayList<String> names = new ArrayList<String>();
		// Stays 0, the first user shelf, when no category matches the current code.
		int selected = 0;
		for(Category category : categories){
			// names.size() before the add is the index this category's name is about to take, so
			// it lines up with the spinner position.
			if(category.getCode().equals(app.getCurrentCategoryCode())) selected = names.size();
			names.add(category.getName());
		}
		Spinner shelf = new Spinner(getActivity());
		shelf.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
		shelf.setSelection(selected);
		shelf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Category category = categories.get(position);
				// displayMode is 0 for a user shelf and 1 for a server category, and it is set
				// before the reload that uses it.
				app.setting.displayMode = category.isUserCategory() ? 0 : 1;
				app.setCurrentCategoryCode(category.getCode());
				reload();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner sort = new Spinner(getActivity());
		sort.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.sort_types)));
		sort.setSelection(app.sortType);
		sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position itself is stored as the sort type, so the order of
				// R.array.sort_types has to match the sort values the reload expects.
				app.sortType = position;
				reload();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		EditText search = new EditText(getActivity());
		search.setHint(R.string.search);
		search.setSingleLine();
		search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				// Every edit, including each keystroke, queries the shelf again with the new text.
				searchText = s.toString();
				reload();
			}
		});

		controls.addView(shelf, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		controls.addView(sort, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		controls.addView(search, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return controls;
	}

	private RelativeLayout makeTopView(){
		RelativeLayout topView = new RelativeLayout(getActivity());
		topView.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
		topView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(38)));

		LinearLayout leftLayout = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams leftLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leftLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayoutLP.setMargins(px(10), 0, 0, 0);
		leftLayout.setLayoutParams(leftLayoutLP);
		leftLayout.setPadding(0, px(3), 0, 0);

		LinearLayout centerLayout = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams centerLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		centerLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLayout.setLayoutParams(centerLayoutLP);
		centerLayout.setPadding(0, px(3), 0, 0);

		// Opens or closes the sliding menu held by the MainLayout passed to the constructor.
		ImageButton leftbtn = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar, px(22), px(22), null, null);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainLayout.toggleMenu();
			}
		});
		ImageButton centerimage = SyUtility.makeImageButton(getActivity(), R.id.centerimage, R.drawable.home, px(22), px(22), null, null);
		// Kept in a field so reload can replace the title when the shelf changes.
		centertext = SyUtility.makeLabel(getActivity(), R.id.centertext, app.getCurrentCategoryName(), Gravity.CENTER, 18, getResources().getColor(R.color.white), true);
		centertext.setTypeface(GeneralUtil.getFontType(getActivity()));
		centertext.setPadding(px(5), px(5), 0, 0);

		leftLayout.addView(leftbtn);
		centerLayout.addView(centerimage);
		centerLayout.addView(centertext);
		topView.addView(leftLayout);
		topView.addView(centerLayout);
		return topView;
	}

	/**
	 * Converts density-independent units to pixels for this activity's screen; every size in this
	 * class goes through it.
	 */
	public int px(int dp){
		return SyUtility.getPX(getActivity(), dp);
	}

	// one cell per book: its cover (covers/ as LocalService saves it, else the one in its folder,
	// else a plain placeholder) over its title; a book not downloaded yet is shown faded
	class BookAdapter extends BaseAdapter {
		public int getCount() {
			return app.bis.size();
		}

		public Object getItem(int position) {
			return app.bis.get(position);
		}

		public long getItemId(int position) {
			// Book codes serve as row ids, so an id stays attached to its book when the sort order
			// changes.
			return app.bis.get(position).bookCode;
		}

		/**
		 * Builds a new cell every time and ignores convertView, so fade and progress bar state
		 * never carry over from another book's cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			BookInformation book = app.bis.get(position);
			LinearLayout cell = new LinearLayout(getActivity());
			cell.setOrientation(LinearLayout.VERTICAL);

			ImageView cover = new ImageView(getActivity());
			File file = new File(SySetting.getStorageDirectory()+"/covers/"+sd.getCorerNameByBookCode(book.bookCode));
			// Falls back to the cover path stored for the book when covers/ has no file under the
			// stored cover name.
			if(!file.exists()) file = new File(sd.getCoverPathByBookCode(book.bookCode));
			if(file.exists()) cover.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			else cover.setImageResource(R.drawable.nocover);
			cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Half opacity marks a book that a tap would download rather than open.
			if(!book.isDownloaded) cover.setAlpha(0.5f);
			cell.addView(cover, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(110)));

			TextView title = new TextView(getActivity());
			title.setText(book.title);
			title.setTextColor(Color.DKGRAY);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setMaxLines(2);
			title.setEllipsize(TextUtils.TruncateAt.END);
			cell.addView(title);
			showProgress(cell, book);
			return cell;
		}
	}

	////////////////////////////////////////////////////////////////
	////	the download service (LocalService) and what it tells the shelf
	////////////////////////////////////////////////////////////////
	static final String ACTION = "com.syrevan.android.intent.action.";
	/**
	 * -1 means no book is waiting; it is set only by processRequestedBook and cleared once that
	 * book opens.
	 */
	int requestedBookCode = -1;		// the book the web shop asked for, opened when its download completes
	/**
	 * Entries are added by PROGRESS broadcasts and never removed; showProgress ignores them once
	 * the book is downloaded.
	 */
	HashMap<Integer, Double> progresses = new HashMap<Integer, Double>();	// download progress (0..1) by book code

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// Each action is ACTION plus the suffix, which the receiver strips off again to decide
		// what to do.
		for(String action : new String[]{"PROGRESS", "RELOAD", "RELOADBOOK", "RELOADBOOKAFTERDONWLOAD", "RELOADCOVER", "SHOWTOAST"}) filter.addAction(ACTION+action);
		// From Android 13 a runtime receiver must state whether it is exported; not exported means
		// only broadcasts from this app reach it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else getActivity().registerReceiver(receiver, filter);
		// started as well as bound, so that a download goes on while another screen is shown
		Intent intent = new Intent(getActivity(), LocalService.class);
		getActivity().startService(intent);
		getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// Set here rather than in onCreateView; gridView already exists at this point because
		// onCreateView ran first.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				removeBook(app.bis.get(position));
				return true;
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Undoes the register and bind from onViewCreated, so each view lifetime has exactly one
		// receiver and one binding.
		getActivity().unregisterReceiver(receiver);
		getActivity().unbindService(connection);
		// Cleared so taps and dialogs made after the view is gone don't call a service this
		// fragment is no longer bound to.
		service = null;
		super.onDestroyView();
	}

	ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((LocalService.LocalBinder)binder).getService();
			service.startDownloadCovers(BookListFragment.this);
			// Called only once service is set, because processRequestedBook uses it without a null
			// check.
			processRequestedBook();
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction().substring(ACTION.length());
			// -1 when the broadcast carries no book code, and that never matches a waiting
			// requestedBookCode.
			int bookCode = intent.getIntExtra("BOOKCODE", -1);
			if(action.equals("SHOWTOAST")){
				Toast.makeText(getActivity(), intent.getStringExtra("MESSAGE"), Toast.LENGTH_SHORT).show();
			}else if(action.equals("PROGRESS")){
				progresses.put(bookCode, intent.getDoubleExtra("PERCENT", 0));
				// Only redraws the grid; showProgress reads the new value while each cell is
				// built.
				adapter.notifyDataSetChanged();
			}else if(action.equals("RELOADCOVER")){
				adapter.notifyDataSetChanged();
			}else{
				// RELOAD, RELOADBOOK and RELOADBOOKAFTERDONWLOAD all query the shelf again; only
				// the last can also open the book.
				reload();
				if(action.equals("RELOADBOOKAFTERDONWLOAD") && bookCode==requestedBookCode){
					// Cleared before opening so a second broadcast for the same book doesn't open
					// the viewer again.
					requestedBookCode = -1;
					((MainActivity)getActivity()).openBookViewer(sd.getBookByCode(bookCode));
				}
			}
		}
	};

	// the book the web shop sent (app.hasBookToOpen, set by MainActivity): put on the shelf when its url is new,
	// opened when downloaded, else downloaded and opened when the download completes
	void processRequestedBook() {
		if(!app.hasBookToOpen) return;
		// Cleared first so a later reconnect of the service doesn't handle the same request twice.
		app.hasBookToOpen = false;
		BookInformation requested = app.bookInformationRequested;
		int bookCode = sd.getBookCodeByUrl(requested.url);
		// -1 means no stored book has this url, so it is inserted and its code is read back from
		// the database.
		if(bookCode==-1){
			sd.insertBook(requested);
			bookCode = sd.getBookCodeByUrl(requested.url);
		}
		BookInformation book = sd.getBookByCode(bookCode);
		if(book.isDownloaded){
			((MainActivity)getActivity()).openBookViewer(book);
		}else{
			requestedBookCode = bookCode;
			service.processDownloadBook(book);
		}
	}

	// a book being downloaded shows how far it got
	void showProgress(LinearLayout cell, BookInformation book) {
		Double percent = progresses.get(book.bookCode);
		// Null means no progress has been broadcast for this book; a downloaded book shows no bar
		// even if an old value is left.
		if(percent==null || book.isDownloaded) return;
		ProgressBar bar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		// The stored fraction becomes a percent; for example, 0.42 gives 42 of the bar's 100.
		bar.setProgress((int)(percent*100));
		cell.addView(bar);
	}

	// long press: the book is put on one of the user's shelves, or it, its files and its marks are removed
	private void removeBook(final BookInformation book) {
		final ArrayList<Category> shelves = sd.fetchAllUserCategories();
		// One dialog item per user shelf, in the same order, so the clicked index picks the shelf
		// from this list.
		String[] names = new String[shelves.size()];
		for(int i=0; i<names.length; i++) names[i] = shelves.get(i).getName();
		new AlertDialog.Builder(getActivity())
		.setTitle(book.title)
		.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Reads the book again so the update writes current stored values instead of the
				// copy taken when the dialog opened.
				BookInformation stored = sd.getBookByCode(book.bookCode);
				stored.userCategoryCode = shelves.get(which).getCode();
				sd.updateBookInformation(stored);
				reload();
			}
		})
		.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deletion goes through the service, which sends a reload afterwards; while
				// unbound the button does nothing.
				if(service!=null) service.deleteBookByBookCode(book.bookCode);
			}
		})
		.setNegativeButton("취소", null)
		.show();
	}
}
