/*
 * Provides a sign-in screen. It puts a themed header above an inflated form and shows either the
 * login boxes or a logout panel, depending on whether the local database holds a stored user.
 * Submitting the form runs LoginTask off the UI thread; when the server returns result code 0000
 * it saves the user and the shelf categories, refreshes the activity's slide menu and swaps in
 * BookListFragment. Footer buttons open a full-screen popup whose WebView loads a link chosen by
 * pageIndex, a field that showWebView sets and GetPackageHtml reads later.
 */
package com.sy.book3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sy.book3.slidingmenu.layout.MainLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Fields hold views found in onCreateView so that click listeners and the async tasks, which run
 * later, can switch them. userId and password are copied from the form just before LoginTask
 * starts, and the task reads them in the background.
 */
public class SigninFragment extends Fragment {
	Button submitButton;
	String userId;
	String password;
	EditText userText;
	EditText passwordText;
	Context context;
	SyDatabase sd;
	Button find;
	Button pass;

	Button contact;
	Button policy;
	Button helpdesk;

	/**
	 * Reassigned on each showWebView call and set to null when the popup is dismissed, so it only
	 * refers to a popup while one is showing.
	 */
	PopupWindow popupWindowlayout;
	MainLayout mainLayout;
	/**
	 * Set by showWebView before GetPackageHtml runs; its onPostExecute reads it to pick the link,
	 * with values 0 to 3 matching the title choices.
	 */
	int pageIndex;
	/**
	 * WebView inside the most recent popup; each showWebView call replaces it, so GetPackageHtml
	 * loads into the popup opened last.
	 */
	WebView packagehtml;
	/**
	 * Header label created in makeTopView; the logout handler resets its text, which works because
	 * onCreateView calls makeTopView before any click can happen.
	 */
	TextView centerText;
	RelativeLayout checkbox_btn;
	RelativeLayout siBox;
	RelativeLayout siBox2;
	RelativeLayout logout;

	/**
	 * Used when the system re-creates the fragment; context and mainLayout then stay unset, and
	 * onCreateView fills mainLayout from the activity.
	 */
	@SuppressLint("ValidFragment")
	public SigninFragment() {
	}

	/**
	 * Keeps mainLayout so popups can be anchored to it and the header menu button can toggle it;
	 * the Activity argument is not stored.
	 */
	@SuppressLint("ValidFragment")
	public SigninFragment(Context context, MainLayout mainLayout, Activity _activity) {
		this.context = context;
		this.mainLayout = mainLayout;

	}

	@SuppressLint("ValidFragment")
	public SigninFragment(Context context) {
		this.context = context;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = null;
		// The cast needs the host activity to be MainActivity; any other host makes it throw
		// ClassCastException.
		if (mainLayout == null) mainLayout = ((MainActivity) getActivity()).mainLayout;	// recreated by the system

		// The outer vertical layout stacks the header from makeTopView above the inflated form and
		// is set to fill its parent.
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundResource(GeneralUtil.getBodyTheme(getActivity()));
		// Inflated without a parent, so the root's layout parameters from XML are not applied; the
		// view is added to linearLayout at the end.
		rootView = inflater.inflate(R.layout.signin, null);
		// sd is reused by the logout handler and by makeTopView, which reads the user again for
		// the header label, so it must be set before makeTopView runs.
		sd = new SyDatabase(getActivity());
		User user = sd.fetchUser();

		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		submitButton = (Button) rootView.findViewById(R.id.submit);
		userText = (EditText) rootView.findViewById(R.id.email_address);
		passwordText = (EditText) rootView.findViewById(R.id.password);
		find = (Button) rootView.findViewById(R.id.find);
		pass = (Button) rootView.findViewById(R.id.pass);

		checkbox_btn = (RelativeLayout) rootView.findViewById(R.id.checkbox_btn);

		// The width is only logged; on a 1080-pixel-wide screen the three lines print 1080, 864
		// and 432.
		int w = getWidth();
		System.out.println("width: " + w);
		w = (int) (w * 0.8);
		System.out.println("w: " + w);
		System.out.println("w: " + w / 2);

		// Each of these link buttons opens a URL from a string resource in an external app through
		// a browsable VIEW intent.
		find.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setData(Uri.parse(getResources().getString(R.string.findpasslink)));
				startActivity(browserIntent);

			}
		});
		pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setData(Uri.parse(getResources().getString(R.string.signuplink)));
				startActivity(browserIntent);
			}
		});

		RelativeLayout syLogo = (RelativeLayout) rootView.findViewById(R.id.sy_logo);
		syLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unlike the two buttons above, this launch is wrapped in a try, so a failure such
				// as no app handling the intent only prints a stack trace.
				try {
					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);

					browserIntent.setData(Uri.parse(getResources().getString(R.string.symobilesite)));

					startActivity(browserIntent);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		contact = (Button) rootView.findViewById(R.id.contact);
		policy = (Button) rootView.findViewById(R.id.policy);
		helpdesk = (Button) rootView.findViewById(R.id.helpdesk);

		siBox = (RelativeLayout) rootView.findViewById(R.id.siBox);
		siBox2 = (RelativeLayout) rootView.findViewById(R.id.siBox2);

		logout = (RelativeLayout) rootView.findViewById(R.id.logout);
		Button logoutbtn = (Button) rootView.findViewById(R.id.logoutbtn);
		logoutbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				System.out.println("logout: " + view);
				// The panels and the menu are reset only when deleteUser returns true; on false
				// the screen keeps its signed-in state.
				boolean isdel = sd.deleteUser();
				System.out.println("isdel: " + isdel);
				if (isdel) {
					// Restores the same literal label that makeTopView uses when no user is
					// stored.
					centerText.setText("로그인");
					siBox.setVisibility(RelativeLayout.VISIBLE);
					siBox2.setVisibility(RelativeLayout.VISIBLE);
					logout.setVisibility(RelativeLayout.GONE);
					MainActivity mainActivity = (MainActivity) getActivity();
					ListView lvMenu = mainActivity.getLvMenu();
					// Stored categories are removed before the menu adapter is rebuilt from
					// generateData, so the new adapter is built after the deletion.
					sd.deleteAllCategory();
					lvMenu.setAdapter(new SlideMenuAdapter(SigninFragment.this.getActivity(),
							mainActivity.generateData()));

				}
			}
		});
		// A stored user means the signed-in state: both sign-in boxes are hidden and the logout
		// panel is shown. LoginTask and the logout handler switch these same three views later.
		if (user != null) {
			siBox.setVisibility(RelativeLayout.GONE);
			siBox2.setVisibility(RelativeLayout.GONE);
			logout.setVisibility(RelativeLayout.VISIBLE);
		} else {

			siBox.setVisibility(RelativeLayout.VISIBLE);
			siBox2.setVisibility(RelativeLayout.VISIBLE);
			logout.setVisibility(RelativeLayout.GONE);
		}

		// Indexes 0, 1 and 2 pick the title in showWebView and the link in GetPackageHtml; index 3
		// is handled by both, but no button here passes it.
		contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showWebView(0);
			}
		});

		policy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showWebView(1);
			}
		});

		helpdesk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showWebView(2);
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-blank after trimming; for example, a user id of three
				// spaces fails the check and shows the validation alert. The untrimmed text is
				// what gets stored and sent.
				if (userText != null && userText.getText().toString() != null
						&& !userText.getText().toString().trim().equalsIgnoreCase("") && passwordText != null
						&& passwordText.getText().toString() != null
						&& !passwordText.getText().toString().trim().equalsIgnoreCase("")) {
					userId = userText.getText().toString();
					password = passwordText.getText().toString();
					// Credentials are kept in fields rather than passed as task arguments, so
					// LoginTask reads them from the fragment in doInBackground.
					new LoginTask().execute();

				} else {
					GeneralUtil.showAlert(getActivity(), "", getResources().getString(R.string.loginvalidation));
				}
			}
		});

		linearLayout.addView(makeTopView());
		linearLayout.addView(rootView);
		return linearLayout;
	}

	/**
	 * Builds and shows a full-screen popup with a themed title bar and a WebView, then starts
	 * GetPackageHtml to load the page for index i. If no connection is found, the popup stays open
	 * empty and an alert is shown instead.
	 */
	public void showWebView(int i) {
		pageIndex = i;

		Context context = getActivity().getBaseContext();
		getActivity().getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.webviewforsignlink, null);

		TextView screen_title = (TextView) layout.findViewById(R.id.screen_title);

		// Any other index leaves the title as it was inflated from the layout.
		if (i == 0) {
			screen_title.setText(R.string.contactbtn);
		} else if (i == 1) {
			screen_title.setText(R.string.policybtn);
		} else if (i == 2) {
			screen_title.setText(R.string.helpdeskbtn);
		}else if (i == 3) {
			screen_title.setText(R.string.symobilesite);
		}

		RelativeLayout webViewHolder = (RelativeLayout) layout.findViewById(R.id.webViewHolder);
		LinearLayout.LayoutParams lyoutparams = (LinearLayout.LayoutParams) webViewHolder.getLayoutParams();
		lyoutparams.width = LayoutParams.MATCH_PARENT;
		// The title bar is fixed at 38 dp, converted to pixels by px, which matches the header
		// height in makeTopView.
		lyoutparams.height = px(38);
		webViewHolder.setLayoutParams(lyoutparams);
		webViewHolder.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
		((LinearLayout) layout.findViewById(R.id.webViewLayoutBody)).setBackgroundResource(GeneralUtil
				.getBodyTheme(getActivity()));

		packagehtml = (WebView) layout.findViewById(R.id.packagehtml);
		// Consuming long clicks, together with setLongClickable(false), keeps the WebView's own
		// long-press handling from running.
		packagehtml.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		packagehtml.setLongClickable(false);

		// creating the popup
		popupWindowlayout = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindowlayout.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowlayout.setFocusable(true);
		// Setting a background drawable lets a focusable PopupWindow be dismissed by outside
		// touches and the back key on older Android versions.
		popupWindowlayout.setBackgroundDrawable(new BitmapDrawable());

		popupWindowlayout.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				// Clearing the field on dismiss means any later use of popupWindowlayout must
				// first check that a popup is open.
				popupWindowlayout = null;
			}
		});

		// adding handler to close (or dismiss) pop-up
		Button appThemeCancel = (Button) layout.findViewById(R.id.appThemeCancel);
		// Both buttons only dismiss the popup; neither saves anything.
		appThemeCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowlayout.dismiss();
			}
		});

		Button appThemeSave = (Button) layout.findViewById(R.id.appThemeSave);
		appThemeSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowlayout.dismiss();
			}
		});

		popupWindowlayout.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				popupWindowlayout = null;
			}
		});
		// 用来设置弹出窗口的淡出动画。
		popupWindowlayout.setAnimationStyle(android.R.style.Animation_Translucent);

		// Anchored to mainLayout at offset 0,0; mainLayout must be non-null, which onCreateView
		// ensures.
		popupWindowlayout.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
		if (GeneralUtil.checkInternetConnection(getActivity())) {
			new GetPackageHtml().execute("");
		} else {
			GeneralUtil.showAlert(getActivity(), "", getResources().getString(R.string.netnotavailable));
		}

	}

	/**
	 * Shows the spinner while a connectivity check runs in the background. Then, on the UI thread,
	 * it attaches SyWebViewClient and loads the link chosen by pageIndex into packagehtml. The
	 * string argument is never read.
	 */
	class GetPackageHtml extends AsyncTask<String, Void, String>
	{
		private Dialog dialog;
		private boolean networkStatus;

		protected void onPreExecute() {
			networkStatus = GeneralUtil.checkInternetConnection(getActivity());

			if (networkStatus) {
				dialog = new TransparentProgressDialog(getActivity(), R.drawable.spinner);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... urls)
		{
			// The check is repeated in the background, but onPostExecute does not look at the
			// returned string and attempts the load either way.
			networkStatus = GeneralUtil.checkInternetConnection(getActivity());
			String result = null;
			if (networkStatus) {
				result = "success";
			} else {
				result = "netWorkAvailablefalse";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {

				// Installing the client sends link clicks in the page through SyWebViewClient
				// instead of the default handling.
				packagehtml.setWebViewClient(new SyWebViewClient()); // Creates automatically a linkclick handler
				String url = getResources().getString(R.string.contactlink);

				// Indexes 0 to 3 map to the contact, policy, helpdesk and home-page links; any
				// other index loads nothing.
				if (pageIndex == 0) {
					String policylink = getResources().getString(R.string.contactlink);
					packagehtml.loadUrl(policylink);
					packagehtml.requestFocus();

				} else if (pageIndex == 1) {
					String policylink = getResources().getString(R.string.policylink);
					packagehtml.loadUrl(policylink);
					packagehtml.requestFocus();
				} else if (pageIndex == 2) {
					String policylink = getResources().getString(R.string.helpdesklink);
					packagehtml.loadUrl(policylink);
					packagehtml.requestFocus();
				}else if (pageIndex == 3) {
					String policylink = getResources().getString(R.string.sybookhomepagelink);
					packagehtml.loadUrl(policylink);
					packagehtml.requestFocus();
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Returns success, failure, netWorkAvailablefalse or an exception message, and onPostExecute
	 * maps each to a UI outcome. The spinner appears only when the pre-check finds a connection.
	 */
	class LoginTask extends AsyncTask<Void, Void, String> {

		private Dialog dialog;
		private boolean networkStatus;

		protected void onPreExecute() {
			networkStatus = GeneralUtil.checkInternetConnection(getActivity());
			if (networkStatus) {
				dialog = new TransparentProgressDialog(getActivity(), R.drawable.spinner);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			networkStatus = GeneralUtil.checkInternetConnection(getActivity());
			if (networkStatus) {

				try {
					String url = getActivity().getResources().getString(R.string.userloginurl);
					String userRes = LocalService.getStringFromServer(url, "id="
							+ URLEncoder.encode(userId, "UTF-8") + "&pwd=" + URLEncoder.encode(password, "UTF-8"));
					System.out.println("userRes :" + userRes);
					JSONObject jsonObj = new JSONObject(userRes);
					String result_code = jsonObj.getString("result_code");
					// Only code 0000 counts as success. The user is saved before categories are
					// fetched, so an exception while fetching them leaves the user stored and
					// returns the exception message.
					if (result_code != null && result_code.equalsIgnoreCase("0000")) {
						storeOrUpdateUser(userRes);
						url = getActivity().getResources().getString(R.string.categoryurl) + "?id="
								+ URLEncoder.encode(userId, "UTF-8");
						String catRes = LocalService.getStringFromServer(url);
						storeOrUpdateCategory(catRes);
						result = "success";
					} else {
						result = "failure";
					}

				} catch (Exception exc) {
					// Any exception becomes the result, including JSON parsing errors or a missing
					// result_code, for which getString throws; onPostExecute shows its message in
					// an alert.
					result = exc.getMessage() != null ? exc.getMessage() : exc.toString();
				}
			} else {
				result = "netWorkAvailablefalse";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("json2  :" + result);
			if (dialog != null) {
				// The spinner is closed before any alert or fragment change so it does not stay on
				// top.
				dialog.cancel();
			}

			// Matching ignores case; a null result falls through to the last branch and is passed
			// to showAlert unchanged.
			if (result != null && result.equalsIgnoreCase("failure")) {

				GeneralUtil.showAlert(getActivity(), "", getResources().getString(R.string.invalidcredentials));
			} else if (result != null && result.equalsIgnoreCase("success")) {
				siBox.setVisibility(RelativeLayout.GONE);
				siBox2.setVisibility(RelativeLayout.GONE);
				logout.setVisibility(RelativeLayout.VISIBLE);
				Toast.makeText(getActivity(), getResources().getString(R.string.loginsucces), Toast.LENGTH_LONG)
						.show();
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.getLvMenu().setAdapter(
						new SlideMenuAdapter(SigninFragment.this.getActivity(), mainActivity.generateData()));
				// The new BookListFragment is also assigned to mainActivity.fragment before the
				// transaction replaces the content container with it.
				Fragment bookShelf = mainActivity.fragment = new BookListFragment(getActivity().getApplicationContext(), mainLayout);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.activity_main_content_fragment, bookShelf);
				ft.commit();
			} else if (result != null && result.equalsIgnoreCase("netWorkAvailablefalse")) {

				GeneralUtil.showAlert(getActivity(), "", getResources().getString(R.string.netnotavailable));
			} else {
				GeneralUtil.showAlert(getActivity(), "", result);
			}
		}

		/**
		 * Keeps one stored user: it inserts when fetchUser finds none and otherwise overwrites the
		 * found record, using the entered id as both name and user id, plus the password. The
		 * response is parsed, which throws on malformed JSON, but none of its fields are read.
		 */
		protected boolean storeOrUpdateUser(String jsonStr) throws Exception {
			JSONObject jsonObject = new JSONObject(jsonStr);
			SyDatabase model = new SyDatabase(getActivity().getApplicationContext());
			User user = model.fetchUser();
			if (user == null) {
				user = new User();
				user.setName(userId);
				user.setPassword(password);
				user.setUserId(userId);
				model.insertUser(user);
			} else {
				user.setName(userId);
				user.setPassword(password);
				user.setUserId(userId);
				model.updateUser(user);
			}
			return true;
		}

		/**
		 * Each entry of the category array must have shelf_code and name. An entry is looked up by
		 * code, inserted when new and renamed only when the names differ ignoring case, so stored
		 * Novels against received novels is left alone. Stored categories absent from the reply
		 * are kept.
		 */
		protected boolean storeOrUpdateCategory(String jsonStr) throws Exception {
			SyDatabase model = new SyDatabase(getActivity().getApplicationContext());
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("category");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				String code = jsonObject.getString("shelf_code");
				String name = jsonObject.getString("name");
				Category category = new Category();
				category.setCode(code);
				category.setUserId(userId);
				category.setName(name);
				Category mod = model.fetchCategory(category.getCode());
				if (mod == null) {
					model.insertCategory(category);
				} else if (!category.getName().equalsIgnoreCase(mod.getName())) {
					mod.setName(name);
					model.updateCategory(mod);
				}
			}
			return true;
		}
	}

	/**
	 * Builds the 38 dp header: a left menu button that toggles mainLayout, and a 250 dp centered
	 * block with an icon and either the stored user's name or the sign-in label.
	 */
	private RelativeLayout makeTopView() {

		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setBackgroundResource(GeneralUtil.getHeaderTheme(getActivity()));
		LinearLayout.LayoutParams lyoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(38));
		layout.setLayoutParams(lyoutparams);

		LinearLayout leftLayout = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams rlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlayoutparams.leftMargin = px(10);
		leftLayout.setLayoutParams(rlayoutparams);
		rlayoutparams.setMargins(px(10), 0, 0, 0);
		leftLayout.setPadding(0, px(3), 0, px(0));

		LinearLayout centerLayout = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams centerlayoutparams = new RelativeLayout.LayoutParams(px(250),
				LayoutParams.MATCH_PARENT);
		centerlayoutparams.setMargins(0, 0, px(5), 0);
		centerlayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLayout.setLayoutParams(centerlayoutparams);
		centerLayout.setPadding(0, px(3), px(0), 0);

		ImageButton imageButton = SyUtility.makeImageButton(getActivity(), 1001, R.drawable.menubar, px(22), px(22),
				null, null);
		imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mainLayout.toggleMenu();
			}
		});

		ImageButton centerImage = SyUtility.makeImageButton(getActivity(), R.id.centerimage, R.drawable.inout,
				px(22), px(22), null, null);

		User user = sd.fetchUser();
		String userName = "로그인";
		if (user != null) {
			// Formatting with %s turns a null name into the text null instead of throwing.
			userName = String.format("%s", user.getName());
		}

		centerText = SyUtility.makeLabel(getActivity(), R.id.centertext, userName, Gravity.CENTER, 18.0f,
				getResources().getColor(R.color.white), true);

		centerText.setTypeface(GeneralUtil.getFontType(getActivity()));
		centerText.setPadding(0, px(5), 0, 0);

		leftLayout.addView(imageButton);
		centerLayout.addView(centerImage);
		centerLayout.addView(centerText);

		layout.addView(leftLayout);

		layout.addView(centerLayout);

		return layout;
	}

	/**
	 * A non-cancelable dialog, centered horizontally, whose single image spins while shown; both
	 * tasks use it as a busy indicator.
	 */
	private class TransparentProgressDialog extends Dialog {

		private ImageView imageView;

		public TransparentProgressDialog(Context context, int resourceIdOfImage) {
			super(context, R.style.TransparentProgressDialog);

			WindowManager.LayoutParams windowAttributeLayoutParams = getWindow().getAttributes();
			windowAttributeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			getWindow().setAttributes(windowAttributeLayoutParams);
			this.setTitle(null);
			setCancelable(false);
			setOnCancelListener(null);
			LinearLayout layout = new LinearLayout(context);

			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			imageView = new ImageView(context);
			imageView.setImageResource(resourceIdOfImage);
			layout.addView(imageView, params);
			addContentView(layout, params);
		}

		@Override
		public void show() {
			super.show();
			// Rotates the image about its own center, where 0.5 and 0.5 are relative to itself,
			// one full turn every 3000 ms, repeating indefinitely; the linear interpolator keeps
			// the speed constant.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
					Animation.RELATIVE_TO_SELF, .5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);

			imageView.setAnimation(anim);
			imageView.startAnimation(anim);
		}
	}

	/**
	 * Converts dp to pixels through SyUtility using the current activity, so the fragment must be
	 * attached when it is called.
	 */
	public int px(int dp) {
		return SyUtility.getPX(getActivity(), dp);
	}

	/**
	 * Reads the current display width in pixels from the resource display metrics.
	 */
	public int getWidth() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		int widthPixels = displayMetrics.widthPixels;
		return widthPixels;
	}

	/**
	 * sms, tel, mailto and http links are handed to other apps through intents; anything else,
	 * including https, is loaded by calling loadUrl on the same WebView. The method returns true
	 * in every case, so the WebView never performs the navigation itself.
	 */
	private class SyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("sms:")) {
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(smsIntent);
				return true;
			} else if (url.startsWith("tel:")) {
				Intent toDial = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(toDial);
				return true;
			} else if (url.startsWith("mailto:")) {
				Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(sendMail);
				return true;
			} else if (url.startsWith("http:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

}
