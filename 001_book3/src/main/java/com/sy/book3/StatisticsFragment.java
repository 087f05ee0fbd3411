/*
 * Builds a statistics screen: a themed header bar with a menu toggle and a titled icon, stacked
 * above a ViewPager fed by FullScreenImageAdapter. onCreateView first takes the activity,
 * application and MainLayout from the host MainActivity when no constructor supplied them, then
 * asks makeTopView for the bar. openBookViewer separately launches BookViewActivity or
 * MagazineActivity for a downloaded, unexpired book, passing its fields and the app's reading
 * settings as extras.
 */
package com.sy.book3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrevan.epub.BookInformation;
import com.sy.book3.slidingmenu.layout.MainLayout;

public class StatisticsFragment extends Fragment  {
	Context context;
	Button button;
	private static final int NUM_PAGES = 5;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	SyApplication app;
	private Activity _activity;
	MainLayout mainLayout;
	/**
	 * The empty constructor is what the framework uses to recreate the fragment; onCreateView then
	 * takes the activity, app and mainLayout from MainActivity.
	 */
	public StatisticsFragment(){}
	
    /**
     * Supplies everything onCreateView would otherwise look up; because app is set, onCreateView
     * skips its own lookup.
     */
    public StatisticsFragment(Activity context, MainLayout mainLayout, SyApplication app) {
        this.context = context;
        _activity = context;
        this.mainLayout = mainLayout;
        this.app = app;
    }

	/**
	 * Sets only context; app stays null, so onCreateView fetches the activity, app and mainLayout
	 * itself.
	 */
	public StatisticsFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null app means the fragment came from the empty or single-Context constructor; the
		// cast requires the host activity to be MainActivity.
		if (app == null) {
			_activity = getActivity();
			mainLayout = ((MainActivity) _activity).mainLayout;
			app = (SyApplication) _activity.getApplication();
		}
		try {
			// With a null parent the root's own layout attributes are dropped, and addView below
			// gives it LinearLayout's default params.
			View v = inflater.inflate(R.layout.activity_screen_slide, null);
			ViewPager galleryPager = (ViewPager) v.findViewById(R.id.pager);
			// Utils holds nothing and its constructor does nothing; the instance is dropped.
			new Utils(context);
			// The null argument is passed to FullScreenImageAdapter as is, and the pager starts on
			// the adapter's first page.
			galleryPager.setAdapter(new FullScreenImageAdapter(getActivity(), null, app));
			galleryPager.setCurrentItem(0);

			LinearLayout boardLayout = new LinearLayout(getActivity());
			boardLayout.setOrientation(LinearLayout.VERTICAL);
			boardLayout.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
			boardLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Added in this order so that the header bar sits above the pager in the vertical
			// layout.
			boardLayout.addView(makeTopView());
			boardLayout.addView(v);

			return boardLayout;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
	}
	
	/**
	 * Header bar 38 converted units tall: the menu button sits in leftlayout on the left, and the
	 * icon and title share a 180-unit-wide rowLabel centred in the bar.
	 */
	private RelativeLayout makeTopView() {
		RelativeLayout toplayout = new RelativeLayout(getActivity());
		toplayout.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
		toplayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SyUtility.getPX(getActivity(), 38)));

		LinearLayout leftlayout = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams leftlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leftlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftlayoutParams.leftMargin = SyUtility.getPX(getActivity(), 10);
		leftlayout.setLayoutParams(leftlayoutParams);
		// Overwrites the leftMargin set above with the same 10-unit left margin and zero on the
		// other sides; the params object is already attached, so this still takes effect.
		leftlayoutParams.setMargins(SyUtility.getPX(getActivity(), 10), 0, 0, 0); // left
		leftlayout.setPadding(0, SyUtility.getPX(getActivity(), 3), 0, SyUtility.getPX(getActivity(), 0));

		LinearLayout rowLabel = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams rowparams = new RelativeLayout.LayoutParams(SyUtility.getPX(getActivity(), 180), ViewGroup.LayoutParams.MATCH_PARENT);
		rowparams.setMargins(0, 0, SyUtility.getPX(getActivity(), 5), 0); // right
		rowparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rowLabel.setLayoutParams(rowparams);

		rowLabel.setPadding(0, SyUtility.getPX(getActivity(), 3), SyUtility.getPX(getActivity(), 0), 0);

		ImageButton menuButton = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar, SyUtility.getPX(getActivity(), 22),
				SyUtility.getPX(getActivity(), 22), null, null);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainLayout.toggleMenu();
			}
		});

		ImageButton centerbtnImage = SyUtility.makeImageButton(getActivity(), R.id.centerimage, R.drawable.statistics,
								SyUtility.getPX(getActivity(), 22),
								SyUtility.getPX(getActivity(), 22), null, null);
		TextView titleLabel = SyUtility.makeLabel(getActivity(), R.id.centertext, getResources().getString(R.string.statistics), Gravity.CENTER,
				18, getResources().getColor(R.color.white), true);
		Typeface font = GeneralUtil.getFontType(getActivity());
		titleLabel.setTypeface(font);
		titleLabel.setPadding(0, SyUtility.getPX(getActivity(), 5), 0, 0);

		leftlayout.addView(menuButton);

		rowLabel.addView(centerbtnImage);
		rowLabel.addView(titleLabel);

		toplayout.addView(leftlayout);
		toplayout.addView(rowLabel);

		return toplayout;
	}

	public int px(int px) {
		return SyUtility.getPX(getActivity(), px);
	}
	
	/**
	 * Returns without launching anything when the book is not downloaded or GeneralUtil reports it
	 * expired.
	 */
	public void openBookViewer(BookInformation library) {
		Intent intent;
		if (library.isDownloaded == false) {
			return;
		}
		if (GeneralUtil.isExpired(library) == true) {
			return;
		}
		// Reflowable books open in BookViewActivity, fixed-layout ones in MagazineActivity.
		if (library.isFixedLayout == false) {
			intent = new Intent(_activity, BookViewActivity.class);
		} else {
			intent = new Intent(_activity, MagazineActivity.class);
		}
		intent.putExtra("BOOKCODE", library.bookCode);
		intent.putExtra("TITLE", library.title);
		intent.putExtra("AUTHOR", library.creator);
		intent.putExtra("BOOKNAME", library.fileName);
		// An unread right-to-left book starts at position 1.0; for example, one stored at 0.3 with
		// isRead false still opens at 1.0, while a read one opens at 0.3.
		if (library.isRTL == true && library.isRead == false) {
			intent.putExtra("POSITION", 1.0);
		} else {
			intent.putExtra("POSITION", library.position);
		}
		// Reading settings come from app, which, like _activity, is set by the three-argument
		// constructor or else in onCreateView.
		intent.putExtra("THEMEINDEX", app.setting.theme);
		intent.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		intent.putExtra("transitionType", app.setting.transitionType);
		intent.putExtra("GLOBALPAGINATION", app.setting.globalPagination);
		intent.putExtra("RTL", library.isRTL);
		intent.putExtra("VERTICALWRITING", library.isVerticalWriting);
		intent.putExtra("SPREAD", library.spread);
		intent.putExtra("ORIENTATION", library.orientation);
		_activity.startActivity(intent);
	}
}
