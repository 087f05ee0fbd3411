/*
 * Builds the settings screen as a themed header stacked over an inflated settings layout, and
 * opens one of three full-screen popups (general reading options, user category management, app
 * theme) when a settings row is tapped. All values flow through the shared app.setting object and
 * are persisted with app.saveSetting; categories are read and written through app.sd and mirrored
 * in the in-memory list cats, which the drag-and-drop list, the confirm dialog and
 * EditCategoryDialog all index into. onCreateView must run first, because it sets app, mainLayout,
 * homeView and topView, which the popups use to anchor themselves and to re-skin the screen. Each
 * popup is rebuilt on every open, and its dismiss listener clears its field, so a non-null popup
 * field means that popup is currently showing.
 */
package com.sy.book3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.custom.view.DragListener;
import com.custom.view.DragNDropAdapter;
import com.custom.view.DragNDropListView;
import com.custom.view.DropListener;
import com.custom.view.ItemSelectListener;
import com.custom.view.RemoveListener;
import com.sy.book3.slidingmenu.layout.MainLayout;

import java.util.ArrayList;

/**
 * Each popup method first dismisses any popup of the same kind that is still open, then inflates a
 * new one, so at most one popup of each kind exists at a time.
 */
public class MainSettingFragment extends Fragment {
	/**
	 * Set in onCreateView from the host activity; it supplies setting, sd and themeImages to every
	 * popup.
	 */
	SyApplication app;
	/**
	 * Used for the drag list adapter and for theme captions; it falls back to the application
	 * context when no constructor supplied one.
	 */
	Context context;
	/**
	 * Root view returned by onCreateView; the theme grid re-skins its background when a theme is
	 * picked.
	 */
	LinearLayout homeView;
	/**
	 * The framework recreates fragments through this no-arg constructor, so context, mainLayout
	 * and lvMenu stay null in that case; onCreateView then takes context and mainLayout from
	 * MainActivity. The popups anchor on mainLayout.
	 */
	public MainSettingFragment() {
	}
	/**
	 * Leaves mainLayout null; onCreateView then takes it from MainActivity.
	 */
	public MainSettingFragment(Context c) {
		context=c;
	}	
	public MainSettingFragment(Context c, MainLayout ml) {
		context=c;
		mainLayout = ml;
	}	
	RelativeLayout generalSettting;
	RelativeLayout categoryManagementSetting;
	RelativeLayout appThemeSetting;

	/**
	 * Also keeps the given list view in lvMenu.
	 */
	public MainSettingFragment(Context c, MainLayout ml, ListView list_view) {
		context=c;
		mainLayout = ml;
		lvMenu = list_view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These casts require the host's application to be SyApplication and the host activity to
		// be MainActivity.
		app = ((SyApplication)getActivity().getApplication());		
		if (mainLayout == null) mainLayout = ((MainActivity) getActivity()).mainLayout;
		if (context == null) context = getActivity().getApplicationContext();
	    // Inflated without a parent and then added to homeView below the header, so the vertical
	    // LinearLayout sizes it.
	    final View view = inflater.inflate(R.layout.settings_main, null);
		homeView = new LinearLayout(getActivity());
		homeView.setOrientation(LinearLayout.VERTICAL);							
		// The same body theme is used for the popups' bodies, so the screen and its popups match.
		homeView.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		homeView.setLayoutParams(params);

		generalSettting =(RelativeLayout)view.findViewById(R.id.layoutsettting);
		categoryManagementSetting =(RelativeLayout)view.findViewById(R.id.categoryManagementSetting);
		appThemeSetting =(RelativeLayout)view.findViewById(R.id.appThemeSetting);
		// All three rows share one listener, which dispatches on view identity.
		generalSettting.setOnClickListener(mainSettingClickListner);
		categoryManagementSetting.setOnClickListener(mainSettingClickListner);
		appThemeSetting.setOnClickListener(mainSettingClickListner);
		
		// Added before the settings view so the header sits on top; kept as a field so a theme
		// change can re-skin it later.
		topView =  makeTopView();
		homeView.addView(topView);
		homeView.addView(view);

		return homeView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	MainLayout mainLayout;
	ListView lvMenu;
	RelativeLayout topView,bookviewLayoutHeader,catManagementHeader,appthemeHeader;
	public Button themeWhiteButton,themeBrownButton,themeBlackButton;
	public ImageView themeWhiteImageView,themeBrownImageView,themeBlackImageView;
	public CheckBox doublePagedCheckBox,lockRotationCheckBox,globalPaginationCheckBox,mediaOverlayCheckBox,ttsCheckBox,highlightTextToVoiceCheckBox,autoStartPlayingCheckBox, autoLoadNewChapterCheckBox;
	public TextView SkyEpub;
	public RadioGroup pageTransitionGroup;
	PopupWindow popupWindowGeneral,popupWindowCategory,popupWindowAppTheme;
	/**
	 * Closes whichever popups are open. For the general popup, three flags are copied and saved
	 * first; dismiss() then fires its OnDismissListener, which saves every general value again and
	 * clears the field.
	 */
	public void onBackPressed() {
		System.out.println("on backpressed by  in Mainset");
		if(popupWindowGeneral!=null){
			app.setting.doublePaged = doublePagedCheckBox.isChecked();
			app.setting.lockRotation = lockRotationCheckBox.isChecked();
			app.setting.globalPagination = globalPaginationCheckBox.isChecked();
			app.saveSetting();			
			popupWindowGeneral.dismiss();
			popupWindowGeneral = null;
		}
		if(popupWindowCategory!=null){
			popupWindowCategory.dismiss();
			popupWindowCategory = null;
		}
		if(popupWindowAppTheme!=null){
			System.out.println("popupWindowapptheme :dismiss");
			popupWindowAppTheme.dismiss();
			popupWindowAppTheme = null;
		}	
		
	}
	/**
	 * Copies app.setting into the general popup's widgets, so the widget fields must already be
	 * assigned by showLayoutSetting. For example, transitionType 0 checks noneRadio, 1 checks
	 * slideRadio, and 2 (or any other value) checks curlRadio.
	 */
	public void loadGeneralValues(View view) {
		doublePagedCheckBox.setChecked(app.setting.doublePaged);
		lockRotationCheckBox.setChecked(app.setting.lockRotation);
		globalPaginationCheckBox.setChecked(app.setting.globalPagination);
		mediaOverlayCheckBox.setChecked(app.setting.mediaOverlay);
		ttsCheckBox.setChecked(app.setting.tts);
		autoStartPlayingCheckBox.setChecked(app.setting.autoStartPlaying);		
		autoLoadNewChapterCheckBox.setChecked(app.setting.autoLoadNewChapter);	
		highlightTextToVoiceCheckBox.setChecked(app.setting.highlightTextToVoice);
		switch (app.setting.transitionType){
			case 0:  pageTransitionGroup.check(R.id.noneRadio);
				break;
			case 1:  pageTransitionGroup.check(R.id.slideRadio);
				break;
			default:  pageTransitionGroup.check(R.id.curlRadio);
				break;
		}
		// Highlights the reading theme stored in app.setting.theme.
		markTheme(app.setting.theme);
	}
	/**
	 * Reverse of loadGeneralValues, called from the dismiss listener. The reading theme is not
	 * written here because each theme button tap writes app.setting.theme directly.
	 */
	public void saveGeneralValues(View view) {
		app.setting.doublePaged = doublePagedCheckBox.isChecked();
		app.setting.lockRotation = lockRotationCheckBox.isChecked();
		app.setting.globalPagination = globalPaginationCheckBox.isChecked();
		app.setting.mediaOverlay = mediaOverlayCheckBox.isChecked();
		app.setting.tts = ttsCheckBox.isChecked();
		app.setting.autoStartPlaying = autoStartPlayingCheckBox.isChecked();	
		app.setting.autoLoadNewChapter = autoLoadNewChapterCheckBox.isChecked();
		app.setting.highlightTextToVoice = highlightTextToVoiceCheckBox.isChecked();
		int selectedId = pageTransitionGroup.getCheckedRadioButtonId();
		// transitionType is the checked button's position inside the group, so it maps back
		// through the switch in loadGeneralValues only while the group's children are in the order
		// none, slide, curl.
		int selectedValue = pageTransitionGroup.indexOfChild(view.findViewById(selectedId));
		app.setting.transitionType = selectedValue;
			
	}
	/**
	 * Dismissing an open general popup runs its save listener before a new one is built, so
	 * reopening never loses edits. After that block the null check below always passes.
	 */
	public void showLayoutSetting(final View popupView ) {
		if(popupWindowGeneral!=null){
			popupWindowGeneral.dismiss();
			popupWindowGeneral = null;
		}
		if (popupWindowGeneral == null) {
			LayoutInflater layoutInflater 		  = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View createPopupView       = layoutInflater.inflate(R.layout.bookviewlayout, null);
			LinearLayout blayoutborder = (LinearLayout)createPopupView.findViewById(R.id.blayoutborder);
			blayoutborder.setBackground(GeneralUtil.getDialogDrawable(getActivity()));

			// Widget fields are reassigned on every open, so loadGeneralValues, saveGeneralValues
			// and markTheme always act on the newest popup.
			doublePagedCheckBox = (CheckBox)createPopupView.findViewById(R.id.doublePagedCheckBox);
			lockRotationCheckBox = (CheckBox)createPopupView.findViewById(R.id.lockRotationCheckBox);
			globalPaginationCheckBox = (CheckBox)createPopupView.findViewById(R.id.globalPaginationCheckBox);
			mediaOverlayCheckBox = (CheckBox)createPopupView.findViewById(R.id.mediaOverlayCheckBox);
			ttsCheckBox = (CheckBox)createPopupView.findViewById(R.id.ttsCheckBox);
			autoStartPlayingCheckBox = (CheckBox)createPopupView.findViewById(R.id.autoStartPlayingCheckBox);
			autoLoadNewChapterCheckBox = (CheckBox)createPopupView.findViewById(R.id.autoLoadNewChapterCheckBox);			
			highlightTextToVoiceCheckBox = (CheckBox)createPopupView.findViewById(R.id.highlightTextToVoiceCheckBox);
			themeWhiteButton = (Button)createPopupView.findViewById(R.id.themeWhiteButton);
			themeWhiteButton.setOnClickListener(onClickListener);
			themeBrownButton = (Button)createPopupView.findViewById(R.id.themeBrownButton);
			themeBrownButton.setOnClickListener(onClickListener);
			themeBlackButton = (Button)createPopupView.findViewById(R.id.themeBlackButton);
			themeBlackButton.setOnClickListener(onClickListener);
			themeWhiteImageView = (ImageView)createPopupView.findViewById(R.id.themeWhiteImageView);
			themeWhiteImageView.setScaleType(ScaleType.FIT_CENTER);
			themeWhiteImageView.setAdjustViewBounds(true);			
			themeBrownImageView = (ImageView)createPopupView.findViewById(R.id.themeBrownImageView);
			themeBrownImageView.setScaleType(ScaleType.FIT_CENTER);
			themeBrownImageView.setAdjustViewBounds(true);		
			themeBlackImageView = (ImageView)createPopupView.findViewById(R.id.themeBlackImageView);
			themeBlackImageView.setScaleType(ScaleType.FIT_CENTER);
			themeBlackImageView.setAdjustViewBounds(true);
			
			SkyEpub = (TextView)createPopupView.findViewById(R.id.skyepubTextView);
			pageTransitionGroup = (RadioGroup)createPopupView.findViewById(R.id.pageTransitionGroup);

			bookviewLayoutHeader = (RelativeLayout)createPopupView.findViewById(R.id.bookviewLayoutHeader);
			// The cast requires the header's parent in this layout to be a LinearLayout; its
			// height is px(38), the same as the screen header.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bookviewLayoutHeader.getLayoutParams();
			params.width= LayoutParams.MATCH_PARENT;
			params.height= px(38);					
			bookviewLayoutHeader.setLayoutParams(params);
			bookviewLayoutHeader.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));	
			bookviewLayoutBody = (LinearLayout)createPopupView.findViewById(R.id.bookviewLayoutBody);
			bookviewLayoutBody.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
			// Full screen and focusable, so the popup takes key and touch input while it is shown.
			popupWindowGeneral = new PopupWindow(createPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindowGeneral.setFocusable(true);
			popupWindowGeneral.setBackgroundDrawable(new BitmapDrawable());

			// Any dismissal path (back, reopening, a system dismiss) saves all general values and
			// persists them, then clears the field so onBackPressed skips this popup.
			popupWindowGeneral.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					saveGeneralValues(createPopupView);
					app.saveSetting();
					popupWindowGeneral = null;
				}				
			});
			popupWindowGeneral.setAnimationStyle(android.R.style.Animation_Translucent);
			
			// Anchored on mainLayout at the top-left corner, so mainLayout must already be set and
			// attached.
			popupWindowGeneral.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
			// Fills the widgets from app.setting once the popup is on screen.
			loadGeneralValues(createPopupView);
		}
	}

	LinearLayout catManagementBody,appThemeBody,bookviewLayoutBody;
	/**
	 * Shared list of user categories: positions in it are the indexes passed by the drag list
	 * callbacks and used by getCategory, removeCategory and EditCategoryDialog.
	 */
	ArrayList<Category> cats = null;
	DragNDropListView categoryListView = null;
	
	/**
	 * Reloads cats from the store and drops the first base category it finds. The break stops the
	 * loop right after the removal, so no index shifts under it. Example: [base, A, B] becomes [A,
	 * B].
	 */
	private void reloadUserCategories() {
		cats = app.sd.fetchAllUserCategories();
		
		for (int i = 0; i < cats.size(); i++) {
			Category category = cats.get(i);
			if(category.isUserBaseCategory()) {
				cats.remove(category);
				break;
			}
		}
	}
	
	/**
	 * Writes each category's list position as its sequence and stores every row. Example: after
	 * dragging B above A the list is [B, A], so B gets 0 and A gets 1.
	 */
	private void updateCategorySequences() {
		for (int i = 0; i < cats.size(); i++) {
			Category category = cats.get(i);
			category.setSequence(i);
			app.sd.updateCategory(category);
		}
	}
	
	private Category getCategory(int index) {
		return cats.get(index);
	}
	
	/**
	 * Asks for confirmation and deletes only on the positive button. The dialog cannot be
	 * cancelled with back, and the index is captured when the dialog is built.
	 */
	private void removeCategory(final int index) {
		final Category category = getCategory(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
		.setMessage(category.getName() + "를 삭제하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Deletes from the store by code first, then drops the same position from cats and
				// redraws the list.
				app.sd.deleteCategory(category.getCode());
				cats.remove(index);
				categoryListView.invalidateViews();
			}
		})
		.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Renames the category object held in cats, saves it and redraws; the list position is
	 * unchanged.
	 */
	private void renameCategory(final int index, final String name) {
		final Category category = getCategory(index);
		category.setName(name);
		app.sd.updateCategory(category);
		categoryListView.invalidateViews();
	}
	/**
	 * Builds a new drag-and-drop list on every open and reloads cats from the store, so the popup
	 * reflects the stored state rather than earlier in-memory edits.
	 */
	public void showCategorySetting(final View popupView ) {
		if(popupWindowCategory!=null){
			popupWindowCategory.dismiss();
			popupWindowCategory = null;
		}
		if (popupWindowCategory == null) {
			LayoutInflater layoutInflater  = (LayoutInflater)getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View createPopupView       = layoutInflater.inflate(R.layout.categorymanagement, null);
			
			catManagementHeader = (RelativeLayout)createPopupView.findViewById(R.id.catManagementHeader);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)catManagementHeader.getLayoutParams();
			params.width= LayoutParams.MATCH_PARENT;
			params.height= px(38);					
			catManagementHeader.setLayoutParams(params);
			catManagementHeader.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
			catManagementBody = (LinearLayout)createPopupView.findViewById(R.id.catManagementBody);
			catManagementBody.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
			final LinearLayout categoryBlock = (LinearLayout)createPopupView.findViewById(R.id.categoryblock);
			
			// Replaces the field on each open; the callbacks and dialogs below read the field, so
			// they act on the list currently shown.
			categoryListView = new DragNDropListView(getActivity(), null);
			reloadUserCategories();
			final DragNDropAdapter dndAdapter =new DragNDropAdapter(context, R.layout.dragitem,R.id.contentText, cats);

			// After a drop, the adapter handles the move, the list redraws, and then sequences are
			// renumbered from the order in cats.
			DropListener onDrop= new DropListener() {
				@Override
				public void onDrop(int from, int to) {
					dndAdapter.onDrop(from, to); //drag n drop 
					categoryListView.invalidateViews(); //update listview
					updateCategorySequences();
				}
			};

			// A remove gesture only opens the confirmation dialog; nothing is deleted until it is
			// confirmed.
			RemoveListener onRemove= new RemoveListener() {
				@Override
				public void onRemove(int which) {
					removeCategory(which);
				}
			};

			// While a row is dragged it is hidden and painted red; on stop it is shown again with
			// a transparent background.
			DragListener onDrag= new DragListener() {
				int backgroundColor = 0x00FFFFFF;
				int defaultBackgroundColor;
				@Override
				public void onStartDrag(View itemView) {
					itemView.setVisibility(View.INVISIBLE);
					defaultBackgroundColor =itemView.getDrawingCacheBackgroundColor();
					itemView.setBackgroundColor(Color.RED);
				}
				@Override
				public void onStopDrag(View itemView) {
					itemView.setVisibility(View.VISIBLE);
					itemView.setBackgroundColor(Color.TRANSPARENT);
				}
				@Override
				public void onDrag(int x, int y, ListView listView) {
				}
			};

			// Tapping a row opens the edit dialog for that position, preloaded with its name.
			ItemSelectListener onItemSelect = new ItemSelectListener() {
				@Override
				public void onItemSelect(int which) {
					EditCategoryDialog editCategoryDialog = new EditCategoryDialog(getActivity(), categoryBlock, which);
					editCategoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));					
					editCategoryDialog.show();
				}			
			};

			categoryListView.setDragListener(onDrag);
			categoryListView.setDropListener(onDrop);
			categoryListView.setRemoveListener(onRemove);
			categoryListView.setItemSelectListener(onItemSelect);
			categoryListView.setAdapter(dndAdapter);
			categoryBlock.addView(categoryListView);

			popupWindowCategory = new PopupWindow(createPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindowCategory.setFocusable(true);
			popupWindowCategory.setBackgroundDrawable(new BitmapDrawable());

			// Order and names are stored as they change, so dismissal only clears the field.
			popupWindowCategory.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindowCategory = null;
				}
			});
			Button add_button = (Button)createPopupView.findViewById(R.id.add_button);
			add_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// An index of -1 puts the dialog in add mode.
					EditCategoryDialog editCategoryDialog = new EditCategoryDialog(getActivity(), categoryBlock, -1);
					editCategoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));					
					editCategoryDialog.show();
				}
			});

			popupWindowCategory.setAnimationStyle(android.R.style.Animation_Translucent);
			popupWindowCategory.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	GridView gridView;
	
	/**
	 * Opens the app theme grid. A tap applies and persists the theme at once, and Save and Cancel
	 * only differ in re-skinning before they close the popup.
	 */
	public void showAppThemeSetting(final View popupView ) {
		if(popupWindowAppTheme!=null){
			popupWindowAppTheme.dismiss();
			popupWindowAppTheme = null;
		}
		
		if (popupWindowAppTheme == null) {
			Log.w("EPub", "startPopup");
			LayoutInflater layoutInflater  = (LayoutInflater)getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View createPopupView       = layoutInflater.inflate(R.layout.apptheme, null);
			
			appthemeHeader = (RelativeLayout)createPopupView.findViewById(R.id.appthemeHeader);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)appthemeHeader.getLayoutParams();
			params.width= LayoutParams.MATCH_PARENT;
			params.height= px(38);					
			appthemeHeader.setLayoutParams(params);
			appthemeHeader.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
			appThemeBody = (LinearLayout)createPopupView.findViewById(R.id.appThemeBody);
			appThemeBody.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
			
			
			final Button cancelButton = (Button)createPopupView.findViewById(R.id.appThemeCancel);
			final Button saveButton = (Button)createPopupView.findViewById(R.id.appThemeSave);
			
			popupWindowAppTheme = new PopupWindow(createPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindowAppTheme.setFocusable(true);
			popupWindowAppTheme.setBackgroundDrawable(new BitmapDrawable());


			Log.w("EPub", "before Grid");
			gridView =(GridView)createPopupView.findViewById(R.id.appThemeGridView);
			// Theme images are decoded only when the application's list is empty, so later opens
			// reuse the same bitmaps.
			if(app.themeImages.isEmpty()) app.themeImages.addAll(getData());
			GridViewAdapter adapter =
					new GridViewAdapter(getActivity(), R.layout.gridlayout_item,app);
			gridView.setAdapter(adapter);
			Log.w("EPub", "After Grid");

			// Clears the highlight on the grid cells currently created, stores the tapped theme,
			// re-skins the popup's header and body with it, highlights the tapped cell, persists
			// the setting, then re-skins this fragment and asks MainActivity to apply the theme.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					Log.w("EPub", "setOnItemClickListener");
					View popupView = popupWindowAppTheme.getContentView();

					for (int i=0;i<gridView.getChildCount();i++) {
						LinearLayout item = (LinearLayout) gridView.getChildAt(i);
						if(item != null){
							item.setBackgroundColor(Color.TRANSPARENT);
						} 
					}									
					System.out.println("app.setting.apptheme :"+app.setting.apptheme);
					// App themes are numbered from 1, so grid position 0 stores theme 1 and
					// position 4 stores theme 5.
					app.setting.apptheme = position+1;
					appthemeHeader = (RelativeLayout)popupView.findViewById(R.id.appthemeHeader);
					appThemeBody = (LinearLayout)popupView.findViewById(R.id.appThemeBody);
					appthemeHeader.setBackgroundResource(GeneralUtil.getHeaderTheme(app.setting.apptheme));
					appThemeBody.setBackgroundResource(GeneralUtil.getBodyTheme(app.setting.apptheme,getActivity()));
					LinearLayout item = (LinearLayout) v;
					if(item != null){
						item.setBackgroundColor(0xAABFFF00);
					} 	

					app.saveSetting();
					homeView.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
					topView.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));				
					((MainActivity)getActivity()).applyTheme();
				}
			});

			// Only closes the popup; a theme tapped before Cancel has already been saved and stays
			// in effect.
			cancelButton.setOnClickListener(new OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					popupWindowAppTheme.dismiss();  
				}  
			});  



			// Persists again and re-skins the fragment before closing.
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					app.saveSetting();
					homeView.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
					topView.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
					popupWindowAppTheme.dismiss();  
				}
			});

			// A touch outside the popup dismisses it and consumes the event; all other touches
			// pass through.
			popupWindowAppTheme.setTouchInterceptor(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
						popupWindowAppTheme.dismiss();
						return true;
					}
					return false;
				}
			});

			popupWindowAppTheme.setAnimationStyle(android.R.style.Animation_Translucent);
			popupWindowAppTheme.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
		}
	}
	/**
	 * Builds one item per entry of the image_ids array: the decoded bitmap plus a caption for
	 * theme number i + 1. For example, entry 0 is captioned for theme 1, matching the 1-based
	 * numbering used by the grid click.
	 */
	private ArrayList<ImageItem> getData(){
		Log.w("EPub", "getData start");
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		TypedArray array = getResources().obtainTypedArray(R.array.image_ids);

		for (int i = 0; i < array.length(); i++) {		
			Log.w("EPub", "getData "+i+" processed");
			Bitmap pic = BitmapFactory.decodeResource(getResources(),array.getResourceId(i, -1));
			int j = i+1;
			String caption =GeneralUtil.getAppThemeString(context, j);
			items.add(new ImageItem(pic, caption));
		}
		Log.w("EPub", "getData end");
		return items;
	}	
	/**
	 * Clears all three highlights, then marks one: 0 is white, 1 is brown, and any other value
	 * (for example 2 or -1) is black.
	 */
	public void markTheme(int theme) {
		themeWhiteImageView.setBackgroundColor(Color.TRANSPARENT);
		themeBrownImageView.setBackgroundColor(Color.TRANSPARENT);
		themeBlackImageView.setBackgroundColor(Color.TRANSPARENT);
		if (theme==0)
			themeWhiteImageView.setBackgroundColor(0xAABFFF00);
		else if (theme==1)
			themeBrownImageView.setBackgroundColor(0xAABFFF00);
		else
			themeBlackImageView.setBackgroundColor(0xAABFFF00);
	}
	/**
	 * Maps the tapped button to a reading theme (white 0, brown 1, black 2; an unknown view gives
	 * 0) and marks it. The value is persisted when the general popup is dismissed.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			int theme = 0;
			if(v==themeWhiteButton)
				theme =0;
			else if(v==themeBrownButton)
				theme =1;
			else if(v==themeBlackButton)
				theme =2;

			app.setting.theme = theme;
			markTheme(app.setting.theme);
		}
	};
	/**
	 * Opens the popup that matches the tapped settings row; taps from any other view do nothing.
	 */
	OnClickListener mainSettingClickListner = new OnClickListener() {
		public void onClick(View v) {
			Log.w("EPub", "mainSettingClickListner");
			if (v==generalSettting){
				showLayoutSetting(v);
			}else if(v==categoryManagementSetting){
				showCategorySetting(v);
			}else if(v==appThemeSetting){
				showAppThemeSetting(v);
			}
		}
	};
	public ImageView apptheme1,apptheme2,apptheme3,apptheme4,apptheme5,apptheme6,apptheme7,apptheme8,apptheme9,apptheme10,apptheme11,apptheme12,apptheme13,apptheme14,apptheme15;
	
	/**
	 * Clears all fifteen highlights and then marks the one numbered apptheme; any value outside 1
	 * to 15, for example 0, marks apptheme1. All fifteen fields must be non-null.
	 */
	public void markAppTheme(int apptheme) {
		apptheme1.setBackgroundColor(Color.TRANSPARENT);
		apptheme2.setBackgroundColor(Color.TRANSPARENT);
		apptheme3.setBackgroundColor(Color.TRANSPARENT);
		apptheme4.setBackgroundColor(Color.TRANSPARENT);
		apptheme5.setBackgroundColor(Color.TRANSPARENT);
		apptheme6.setBackgroundColor(Color.TRANSPARENT);
		apptheme7.setBackgroundColor(Color.TRANSPARENT);
		apptheme8.setBackgroundColor(Color.TRANSPARENT);
		apptheme9.setBackgroundColor(Color.TRANSPARENT);
		apptheme10.setBackgroundColor(Color.TRANSPARENT);
		apptheme11.setBackgroundColor(Color.TRANSPARENT);
		apptheme12.setBackgroundColor(Color.TRANSPARENT);
		apptheme13.setBackgroundColor(Color.TRANSPARENT);
		apptheme14.setBackgroundColor(Color.TRANSPARENT);
		apptheme15.setBackgroundColor(Color.TRANSPARENT);
		switch(apptheme){
			case 1:apptheme1.setBackgroundColor(0xAABFFF00);
				break;
			case 2:apptheme2.setBackgroundColor(0xAABFFF00);
				break;
			case 3:apptheme3.setBackgroundColor(0xAABFFF00);
				break;
			case 4:apptheme4.setBackgroundColor(0xAABFFF00);
				break;
			case 5:apptheme5.setBackgroundColor(0xAABFFF00);
				break;
			case 6:apptheme6.setBackgroundColor(0xAABFFF00);
				break;
			case 7:apptheme7.setBackgroundColor(0xAABFFF00);
				break;
			case 8:apptheme8.setBackgroundColor(0xAABFFF00);
				break;
			case 9:apptheme9.setBackgroundColor(0xAABFFF00);
				break;
			case 10:apptheme10.setBackgroundColor(0xAABFFF00);
				break;
			case 11:apptheme11.setBackgroundColor(0xAABFFF00);
				break;
			case 12:apptheme12.setBackgroundColor(0xAABFFF00);
				break;
			case 13:apptheme13.setBackgroundColor(0xAABFFF00);
				break;
			case 14:apptheme14.setBackgroundColor(0xAABFFF00);
				break;
			case 15:apptheme15.setBackgroundColor(0xAABFFF00);
				break;
			default: apptheme1.setBackgroundColor(0xAABFFF00);
				break;
		}  			
	}
	/**
	 * Builds the 38-unit header: a left column holding the button that toggles the sliding menu
	 * through mainLayout, and a 180-unit-wide centered column holding an icon and the settings
	 * title.
	 */
	private RelativeLayout makeTopView(){
		RelativeLayout headerview = new RelativeLayout(getActivity());
		headerview.setId(R.id.settingheaderview);
		headerview.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));



		headerview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(38)));
		
		LinearLayout leftcolumns =  new LinearLayout(getActivity());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.leftMargin = px(10);
		
		leftcolumns.setLayoutParams(param);
		param.setMargins(px(10), 0, 0, 0);
		leftcolumns.setPadding(0, px(3), 0, px(0));
		
		LinearLayout centercolumns = new LinearLayout(getActivity());
		param = new RelativeLayout.LayoutParams(px(180), LayoutParams.MATCH_PARENT);
		param.setMargins(0, 0, px(5), 0);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		centercolumns.setLayoutParams(param);
		centercolumns.setPadding(0, px(3), px(0), 0);


		// Tapping this button opens or closes the side menu on mainLayout.
		ImageButton tmpbtn = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar, px(22), px(22), null, null);
		tmpbtn.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						    mainLayout.toggleMenu();
					}
				});

		ImageButton tmpimagebtn = SyUtility.makeImageButton(getActivity(), R.id.centerimage, R.drawable.notification, px(22), px(22), null, null);
		
		// The title uses the app font from GeneralUtil and is centered vertically within its
		// column.
		TextView textView = SyUtility.makeLabel(getActivity(), R.id.centertext, getResources().getString(R.string.settings),Gravity.CENTER, 18,getResources().getColor(R.color.white),true);
		textView.setTypeface(GeneralUtil.getFontType(getActivity()));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(0, px(5), 0, 0);


		leftcolumns.addView(tmpbtn);		
		centercolumns.addView(tmpimagebtn);
		centercolumns.addView(textView);

		headerview.addView(leftcolumns);
		headerview.addView(centercolumns);
		return headerview;
	}
	/**
	 * Delegates to SyUtility.getPX with the host activity, so it requires the fragment to be
	 * attached.
	 */
	public int px(int px) {
		return SyUtility.getPX(getActivity(), px);
	}
	
	/**
	 * Dialog for adding a category (index -1) or renaming the category at the given list position
	 * in cats.
	 */
	class EditCategoryDialog extends Dialog implements OnClickListener {
		EditText categoryNameEditText;
		Button addCategoryButton;
		int targetIndex = -1;
		Category targetCategory = null;
		LinearLayout categoryBlock;
		
		public EditCategoryDialog(Context context, LinearLayout categoryBlock, int targetIndex) {
			super(context);
			this.categoryBlock = categoryBlock;
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setContentView(R.layout.categorynew);     
			categoryNameEditText = (EditText) findViewById(R.id.editTextCategoryName);        
			addCategoryButton = (Button) findViewById(R.id.addcatButton);
			// Edit mode preloads the current name and relabels the button.
			if (targetIndex != -1){
				targetCategory = getCategory(targetIndex);
				categoryNameEditText.setText(targetCategory.getName());
				addCategoryButton.setText("확인");
			}
			addCategoryButton.setOnClickListener(this);
		}

		/**
		 * Rejects a blank or whitespace-only name with an alert. In add mode it also rejects a
		 * name that already exists in the store; otherwise it inserts the category and closes. In
		 * edit mode it renames the object in cats and stores the change.
		 */
		public void onClick(View v) {
			if(categoryNameEditText.getText().toString()!=null && !categoryNameEditText.getText().toString().trim().equalsIgnoreCase("")){
				if(targetCategory == null){
					String userId =  app.sd.fetchUserId();
					if(!app.sd.userCategoryNameExists(categoryNameEditText.getText().toString())){
						final Category category = new Category();
						category.setName(categoryNameEditText.getText().toString());
						category.setUserId(userId);
						category.setCode("-100");
						app.sd.insertCategory(category);

						// Appends to cats and redraws on the current thread's Handler 100 ms
						// later, after the dialog and keyboard have already been dismissed.
						new Handler().postDelayed(new Runnable(){
							public void run() {						
								cats.add(category);
								categoryListView.invalidateViews();
							}
						}, 100);
						dismissKeyboard();					
						dismiss();

					}else{
						GeneralUtil.showAlert(getActivity(), "",getResources().getString(R.string.categoryexists));
					}

				}else{
					targetCategory.setName(categoryNameEditText.getText().toString());
					// The name in cats changes immediately, but it is written to the store and
					// redrawn 100 ms later, after the dialog has closed.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							app.sd.updateCategory(targetCategory);
							categoryListView.invalidateViews();
						}
					}, 100);
					dismissKeyboard();
					dismiss();
				}
			}else{
				GeneralUtil.showAlert(getActivity(), "",getResources().getString(R.string.emptycat));
			}
		}
		/**
		 * A touch outside the dialog's decor bounds hides the keyboard and dismisses the dialog;
		 * the event is still passed on to the default handling.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			Rect dialogBounds = new Rect();
			getWindow().getDecorView().getHitRect(dialogBounds);
			if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) 
			{
				dismissKeyboard();				
				dismiss();
			}
			return super.dispatchTouchEvent(event);
		}
		/**
		 * Hides the keyboard using the edit field's window token, then sets the activity's soft
		 * input mode to hidden so the keyboard does not reappear when focus returns.
		 */
		public void dismissKeyboard() {
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(categoryNameEditText.getWindowToken(), 0);

			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
	}
}
