/*
 * Shows a form for reporting a network or service problem: five tappable rows choose when, where,
 * how often, which type and which specific problem, and a free-text field adds details. onCreate
 * loads every option label from string resources, shows the first option of each row, seeds the
 * matching fields and registers LocationReceiver. ItemClickListener opens a popup list under the
 * tapped row, and SubmitClickListener checks connectivity before passing the chosen values to
 * Whale.getApricot().saveComplain. The occurTime, occurLocation, occurFrequency, problemType,
 * problemDetail and currentLocation fields are the state that the row handlers write and
 * submission reads. MessageHandler, reached through the static uiHandler, reacts to numbered
 * messages by closing the progress dialog, showing a result, starting an upload or reporting a
 * timeout.
 */
package com.gardarel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raltenex.anchovy.whale.Whale;

import com.gardarel.AppStarter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Every layout, string and view id is obtained by passing a name and a resource type to
 * ResourceIds.getResId, so a renamed resource shows up only at run time, not at compile time.
 */
public class jiangsuComplainActivity extends Activity {

	private EditText detailsInput;

	private Button submitButton;

	private Button cancelButton;

	private RelativeLayout dateItem;

	private RelativeLayout locationItem;

	private RelativeLayout frequencyItem;

	private RelativeLayout typeItem;

	private RelativeLayout problemItem;

	TextView dateText;

	TextView locationText;

	TextView frequencyText;

	TextView typeText;

	TextView problemText;

	private String[] dateOptions;

	private String[] locationOptions;

	private String[] frequencyOptions;

	private String[] typeOptions;

	private String[] callProblemOptions;

	private String[] feeProblemOptions;

	private String[] serviceProblemOptions;

	/**
	 * Rows follow the order of typeOptions, so problemTypeIndex selects the list that the problem
	 * row offers.
	 */
	String[][] problemOptionsByType;

	private TextView infoText;

	/**
	 * Set from currentTimestamp() in onCreate and by date option 0, and passed unchanged to
	 * saveComplain on submit.
	 */
	String occurTime;

	String occurFrequency;

	/**
	 * Holds the first location label after onCreate, and becomes an empty string once location
	 * option 0 is chosen.
	 */
	String occurLocation;

	String problemType;

	String problemDetail;

	/**
	 * Each MessageHandler case dismisses it and resets it to null, so null means no progress
	 * dialog is on screen.
	 */
	private ProgressDialog progressDialog = null;

	LocationReceiver locationReceiver = null;

	/**
	 * Static and reassigned in every onCreate, so LocationReceiver always posts to the handler of
	 * the most recently created instance.
	 */
	private static MessageHandler uiHandler;

	/**
	 * Always this activity; it serves as the Context for lookups, dialogs and toasts, including
	 * those shown from MessageHandler.
	 */
	jiangsuComplainActivity hostActivity = null;

	/**
	 * Starts at 0, so the problem row first offers the call problem list.
	 */
	int problemTypeIndex = 0;

	/**
	 * True until location option 1 is chosen; it decides whether the summary includes a location
	 * line and is also passed to saveComplain.
	 */
	boolean currentLocation = true;
	
	DateTimeDialog dropDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		hostActivity = this;
		this.setContentView(ResourceIds.getResId(hostActivity,
				"net_complain_activity", "layout"));
		// Created on the thread running onCreate, so its messages are handled on the UI thread's
		// looper.
		uiHandler = new MessageHandler(this);
		setTitle(ResourceIds.getResId(hostActivity, "str_complain", "string"));

		detailsInput = (EditText) findViewById(ResourceIds.getResId(
				hostActivity, "details", "id"));
		infoText = (TextView) findViewById(ResourceIds.getResId(hostActivity,
				"info", "id"));
		StringBuilder sb = new StringBuilder();

		sb.append(getString(ResourceIds.getResId(hostActivity,
				"str_occur_time", "string"))
				+ occurTime);
		sb.append("\n"
				+ getString(ResourceIds.getResId(hostActivity,
						"str_occur_frequency", "string")) + occurFrequency);
		// The location line is added only when another location was chosen.
		if (!currentLocation) {
			sb.append("\n"
					+ getString(ResourceIds.getResId(hostActivity,
							"str_occur_location", "string")) + occurLocation);
		}
		sb.append("\n"
				+ getString(ResourceIds.getResId(hostActivity,
						"str_problem_type", "string")) + problemType);

		sb.append("\n"
				+ getString(ResourceIds.getResId(hostActivity,
						"str_problem", "string")));

		// A null detail appends nothing rather than the text "null".
		sb.append(problemDetail == null ? "" : problemDetail);
		infoText.setText(sb.toString());
		// The summary is kept in infoText, but GONE means the view takes no space in the layout.
		infoText.setVisibility(View.GONE);

		String currTime = getString(ResourceIds.getResId(hostActivity,
				"str_curr_dt", "string"));
		String setTime = getString(ResourceIds.getResId(hostActivity,
				"str_set_dt", "string"));
		// Index 0 is the current time and index 1 a user-picked time, matching the cases in
		// handleDateOption.
		dateOptions = new String[] { currTime, setTime };
		frequencyOptions = new String[] {
				getString(ResourceIds.getResId(hostActivity,
						"str_frequency_once", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_frequency_several_times", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_frequency_always", "string")) };

		String currLocation = getString(ResourceIds.getResId(hostActivity,
				"str_curr_location", "string"));
		String otherLocation = getString(ResourceIds.getResId(hostActivity,
				"str_other_location", "string"));
		// Index 0 is the current location and index 1 another place, matching the cases in
		// handleLocationOption.
		locationOptions = new String[] { currLocation, otherLocation };

		// The order here fixes the type indices 0 to 3 that problemOptionsByType follows.
		typeOptions = new String[] {
				getString(ResourceIds.getResId(hostActivity,
						"str_wifi_problem", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_fee_problem", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_net_problem", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_service_problem", "string")) };

		callProblemOptions = new String[] {
				getString(ResourceIds.getResId(hostActivity,
						"str_call_failed", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_stop_call", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_low_call", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_call_single", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_net_failed", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_poor_net", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_data_failed", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_poor_wifi", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_msg_failed", "string")),
				getString(ResourceIds.getResId(hostActivity, "str_others",
						"string")) };
		feeProblemOptions = new String[] {
				getString(ResourceIds.getResId(hostActivity,
						"str_illegal_fee", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_illegal_transaction", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_gift_problem", "string")),
				getString(ResourceIds.getResId(hostActivity, "str_others",
						"string")) };
		serviceProblemOptions = new String[] {
				getString(ResourceIds.getResId(hostActivity,
						"str_poor_service", "string")),
				getString(ResourceIds.getResId(hostActivity,
						"str_discrination", "string")),
				getString(ResourceIds.getResId(hostActivity, "str_others",
						"string")) };

		// The net problem type has no sub-problem list
		problemOptionsByType = new String[][] { callProblemOptions,
				feeProblemOptions, null, serviceProblemOptions };

		// The five rows in screen order are date, location, frequency, type and problem.
		dateItem = (RelativeLayout) findViewById(ResourceIds.getResId(
				hostActivity, "item1", "id"));
		locationItem = (RelativeLayout) findViewById(ResourceIds.getResId(
				hostActivity, "item2", "id"));
		frequencyItem = (RelativeLayout) findViewById(ResourceIds.getResId(
				hostActivity, "item3", "id"));
		typeItem = (RelativeLayout) findViewById(ResourceIds.getResId(
				hostActivity, "item4", "id"));
		problemItem = (RelativeLayout) findViewById(ResourceIds.getResId(
				hostActivity, "item5", "id"));

		dateText = (TextView) findViewById(ResourceIds.getResId(hostActivity,
				"spinnerDate", "id"));
		dateText.setText(dateOptions[0]);
		frequencyText = (TextView) findViewById(ResourceIds.getResId(
				hostActivity, "spinnerFrequency", "id"));
		frequencyText.setText(frequencyOptions[0]);
		locationText = (TextView) findViewById(ResourceIds.getResId(
				hostActivity, "spinnerLocation", "id"));
		locationText.setText(locationOptions[0]);

		typeText = (TextView) findViewById(ResourceIds.getResId(hostActivity,
				"spinnerType", "id"));
		typeText.setText(typeOptions[0]);

		problemText = (TextView) findViewById(ResourceIds.getResId(
				hostActivity, "spinnerProblem", "id"));
		// The initial problem is the first entry of the list for type 0.
		problemText.setText(problemOptionsByType[0][0]);

		// Seeding the state to match the displayed defaults means a submit without touching any
		// row sends these first options.
		occurTime = currentTimestamp();
		occurFrequency = frequencyOptions[0];
		occurLocation = locationOptions[0];
		problemType = typeOptions[0];
		problemDetail = problemOptionsByType[0][0];

		// Each row gets its own listener instance, and the listener compares the clicked view with
		// the row fields to decide which list to open.
		dateItem.setOnClickListener(new ItemClickListener());
		locationItem.setOnClickListener(new ItemClickListener());
		frequencyItem.setOnClickListener(new ItemClickListener());
		typeItem.setOnClickListener(new ItemClickListener());
		problemItem.setOnClickListener(new ItemClickListener());

		// Registered on the application context, so the receiver is not tied to this activity's
		// window; onDestroy unregisters it. The null check keeps one registration per instance.
		if (locationReceiver == null) {
			// LocationReceiver compares incoming actions against this same package-based string.
			String action = getPackageName() + ".CpsLite.gps.location";
			locationReceiver = new LocationReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			getApplicationContext().registerReceiver(locationReceiver, filter);
		}

		submitButton = (Button) findViewById(ResourceIds.getResId(hostActivity,
				"btn_submit", "id"));
		cancelButton = (Button) findViewById(ResourceIds.getResId(hostActivity,
				"complain_cancel_btn", "id"));
		// One listener class serves both buttons and branches on the clicked view.
		cancelButton.setOnClickListener(new SubmitClickListener());
		submitButton.setOnClickListener(new SubmitClickListener());
	}

	@Override
	protected void onDestroy() {
		// The null check matters because MessageHandler case 3 may already have unregistered and
		// cleared the receiver, and unregistering a receiver twice throws
		// IllegalArgumentException.
		if (locationReceiver != null) {
			getApplicationContext().unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Produces a minute-precision "yyyy-MM-dd HH:mm" string with no seconds, using a new formatter
	 * on each call so callers share no formatter state.
	 */
	static String currentTimestamp() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		long time = System.currentTimeMillis();
		return formatter.format(time);

	}

	/**
	 * Does nothing for a null view; otherwise asks the input method to hide the keyboard bound to
	 * that view's window.
	 */
	void hideSoftInput(View view) {
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 0: use the current time, 1: let the user pick a date and time
	void handleDateOption(String[] options, int index) {
		// Any index other than 0 or 1 leaves occurTime unchanged.
		switch (index) {
		case 0:
			occurTime = currentTimestamp();
			break;
		case 1: {
			DateTimeSetListener listener = new DateTimeSetListener(this, options);
			dropDialog = new DateTimeDialog(hostActivity, listener);
			dropDialog.setCancelable(false);
			dropDialog.setOnKeyListener(new DateTimeDialogKeyListener(this));
			// Width is the screen width less 80 px, for example 720 becomes 640.
			int width = getWindowManager().getDefaultDisplay().getWidth();
			dropDialog.setCancelable(false);
			dropDialog.setOnKeyListener(new SearchKeyListener());
			// setLayout comes after show(), so the width is applied to the window the dialog has
			// already created.
			dropDialog.show();
			dropDialog.getWindow().setLayout(width - 80, ViewGroup.LayoutParams.WRAP_CONTENT);
			break;
		}
		default:
			break;
		}
	}

	// 0: current location, 1: let the user describe another location
	void handleLocationOption(int index) {
		switch (index) {
		case 0:
			currentLocation = true;
			// With the current location chosen, the saved location text is empty, whereas before
			// any choice it still holds the first location label.
			occurLocation = "";
			break;
		case 1: {
			currentLocation = false;
			Dialog dialog = new Dialog(hostActivity);
			// The dialog is shown first and filled by setContentView afterwards, and its window is
			// sized before the content is attached.
			dialog.show();
			// A fully transparent colour, so only the inflated layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			View dialogView = LayoutInflater.from(hostActivity).inflate(
					ResourceIds.getResId(hostActivity, "complain_details_dialog",
							"layout"), null);
			EditText detailsContent = (EditText) dialogView
					.findViewById(ResourceIds.getResId(hostActivity,
							"complain_details_content", "id"));
			Button okButton = (Button) dialogView.findViewById(ResourceIds
					.getResId(hostActivity, "complain_details_btnok", "id"));
			okButton.setOnClickListener(new DetailsDialogOkListener(this,
					detailsContent, okButton, dialog));
			// Back does not cancel this dialog, and the search key is consumed by
			// SearchKeyListener.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new SearchKeyListener());
			int width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.getWindow().setLayout(width - 80, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setContentView(dialogView);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Gives list rows and drop-down rows the same inflated layout, centred text and 16 size; each
	 * popup list in this class uses it.
	 */
	private final class ChoiceAdapter extends ArrayAdapter<String> {

		private Context context;
		private String[] options = new String[] {};

		public ChoiceAdapter(Context context, String[] datas) {
			super(context, android.R.layout.simple_list_item_1, datas);
			this.context = context;
			options = datas;
		}

		@Override
		public final View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused as is, and only a missing one is inflated, attached to the
			// parent's layout params but not added to it.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						ResourceIds.getResId(context, "complain_dropview",
								"layout"), parent, false);
			}
			// The complain_dropview layout must contain a TextView with id android.R.id.text1, or
			// the setText call fails.
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			// Position indexes the same array passed to super, so the row count and labels agree.
			tv.setText(options[position]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			return convertView;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceIds.getResId(context, "complain_dropview",
								"layout"), parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(options[position]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			return convertView;
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed activity in
	 * memory.
	 */
	static final class MessageHandler extends Handler {

		WeakReference<jiangsuComplainActivity> activityRef;

		public MessageHandler(jiangsuComplainActivity activity) {
			this.activityRef = new WeakReference<jiangsuComplainActivity>(
					activity);
		}

		@Override
		public final void handleMessage(Message msg) {

			jiangsuComplainActivity activity = activityRef.get();
			// Message 0 reports the result, 1 only closes the progress dialog, 2 starts an upload
			// and 3 reports a timeout.
			switch (msg.what) {
			case 0:

				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				int strId = ResourceIds.getResId(activity,
						"str_complain_fail", "string");
				int status = msg.arg1;
				// An arg1 of 1 selects the success text, and any other value keeps the failure
				// text.
				if (status == 1) {
					strId = ResourceIds.getResId(activity,
							"str_complain_sucess", "string");
				}
				AlertDialog.Builder bd = new AlertDialog.Builder(activity);
				bd.setTitle(activity.getString(ResourceIds.getResId(activity,
						"str_dialog_hint", "string")));
				bd.setMessage(activity.getString(strId));
				bd.setCancelable(true);
				bd.setNegativeButton(
						ResourceIds.getResId(activity, "str_global_ok", "string"),
						new ExitDialogListener(this, activity));
				AlertDialog d = bd.create();
				// Touches outside the dialog do not close it, but back still does because it is
				// cancelable.
				d.setCanceledOnTouchOutside(false);
				d.show();
				break;

			case 1:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				break;

			case 2:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				// When getApricot() returns null, no upload is started and only the progress
				// dialog is closed.
				if (Whale.getApricot() != null) {
					Log.v("", "-----------------MSG_COMPLAIN_UPLOAD"
							+ Whale.getApricot().getConfigURL());
					Whale.getApricot().UploadComplain();
				}
				break;
			case 3:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				// Clearing the field after unregistering lets onDestroy skip a second unregister.
				if (activity.locationReceiver != null) {
					activity.getApplicationContext().unregisterReceiver(activity.locationReceiver);
					activity.locationReceiver = null;

				}
				Toast.makeText(
						activity.hostActivity,
						ResourceIds.getResId(activity,
								"str_reg_time_out_fail", "string"),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}

	// Each item opens a drop-down list of its options below its text view
	private final class ItemClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {

			// The checks are separate ifs, but a view matches at most one row, so at most one
			// popup opens per click.
			if (v == dateItem) {
				Context context = hostActivity;
				View targetView = dateText;
				String[] items = dateOptions;
				View popupView = LayoutInflater.from(context).inflate(
						ResourceIds.getResId(context, "complain_date", "layout"),
						null);
				ListView optionList = (ListView) popupView
						.findViewById(ResourceIds.getResId(context,
								"complain_datelist", "id"));
				int width = getWindowManager().getDefaultDisplay().getWidth();
				// The popup is 60% of the screen width, for example 1080 gives 540 + 108 = 648 px.
				int popupWidth = width / 2 + width / 10;
				PopupWindow popupWindow = new PopupWindow(popupView,
						popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				// With a background set, outside touches enabled and focus given, a touch outside
				// the popup or the back key closes it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(targetView);

				optionList.setAdapter(new ChoiceAdapter(context, items));
				optionList.setOnItemClickListener(new OptionClickListener(jiangsuComplainActivity.this, popupWindow, targetView, items));

			}
			if (v == locationItem) {
				Context context = hostActivity;
				View targetView = locationText;
				String[] items = locationOptions;
				View popupView = LayoutInflater.from(context).inflate(
						ResourceIds.getResId(context, "complain_date", "layout"),
						null);
				ListView optionList = (ListView) popupView
						.findViewById(ResourceIds.getResId(context,
								"complain_datelist", "id"));
				int width = getWindowManager().getDefaultDisplay().getWidth();
				// Same 60% of screen width as the date popup.
				int popupWidth = width / 2 + width / 10;
				PopupWindow popupWindow = new PopupWindow(popupView,
						popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(targetView);

				optionList.setAdapter(new ChoiceAdapter(context, items));
				optionList.setOnItemClickListener(new OptionClickListener(jiangsuComplainActivity.this, popupWindow, targetView, items));

			}
			if (v == frequencyItem) {
				Context context = hostActivity;
				View targetView = frequencyText;
				String[] items = frequencyOptions;
				View popupView = LayoutInflater.from(context).inflate(
						ResourceIds.getResId(context, "complain_date", "layout"),
						null);
				ListView optionList = (ListView) popupView
						.findViewById(ResourceIds.getResId(context,
								"complain_datelist", "id"));
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int popupWidth = width / 2 + width / 10;
				PopupWindow popupWindow = new PopupWindow(popupView,
						popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(targetView);

				optionList.setAdapter(new ChoiceAdapter(context, items));
				optionList.setOnItemClickListener(new OptionClickListener(jiangsuComplainActivity.this, popupWindow, targetView, items));

			}
			if (v == typeItem) {
				Context context = hostActivity;
				View targetView = typeText;
				String[] items = typeOptions;
				View popupView = LayoutInflater.from(context).inflate(
						ResourceIds.getResId(context, "complain_date", "layout"),
						null);
				ListView optionList = (ListView) popupView
						.findViewById(ResourceIds.getResId(context,
								"complain_datelist", "id"));
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int popupWidth = width / 2 + width / 10;
				PopupWindow popupWindow = new PopupWindow(popupView,
						popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(targetView);

				optionList.setAdapter(new ChoiceAdapter(context, items));
				optionList.setOnItemClickListener(new OptionClickListener(jiangsuComplainActivity.this, popupWindow, targetView, items));
			}
			if (v == problemItem) {

				// The entry for the net problem type is null, so tapping the problem row while
				// that type is selected does nothing.
				String[] problems = problemOptionsByType[problemTypeIndex];

				if (problems != null) {
					Context context = hostActivity;
					View targetView = problemText;
					String[] items = problems;
					View popupView = LayoutInflater.from(context).inflate(
							ResourceIds.getResId(context, "complain_date", "layout"),
							null);
					ListView optionList = (ListView) popupView
							.findViewById(ResourceIds.getResId(context,
									"complain_datelist", "id"));
					int width = getWindowManager().getDefaultDisplay().getWidth();
					int popupWidth = width / 2 + width / 10;
					PopupWindow popupWindow = new PopupWindow(popupView,
							popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.showAsDropDown(targetView);

					optionList.setAdapter(new ChoiceAdapter(context, items));
					optionList.setOnItemClickListener(new OptionClickListener(jiangsuComplainActivity.this, popupWindow, targetView, items));
				}

			}

		}
	}

	/**
	 * Turns the location broadcast registered in onCreate into message 2 on uiHandler, which leads
	 * to an upload.
	 */
	final class LocationReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// A null action is ignored, and the action is compared without regard to case.
			if (action != null
					&& action.equalsIgnoreCase(context.getPackageName()
							+ ".CpsLite.gps.location")) {
				uiHandler.sendEmptyMessage(2);
			}

		}
	}

	final class SubmitClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {

			if (v == submitButton) {
				boolean networkAvailable = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) AppStarter
						.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null) {
					networkAvailable = false;
				} else {
					NetworkInfo networkInfo = connectivityManager
							.getActiveNetworkInfo();
					// The network counts as present only when there is an active network and it
					// reports itself available; a null result means there is none.
					if ((networkInfo != null)
							&& (networkInfo.isAvailable())) {
						networkAvailable = true;
					}
				}
				if (networkAvailable == false) {
					Toast.makeText(
							hostActivity,
							hostActivity.getString(ResourceIds
									.getResId(hostActivity,
											"str_dialog_network_hint",
											"string")), Toast.LENGTH_SHORT)
							.show();

				} else {
					try {
						String details = detailsInput.getText()
								.toString();
						// The problem is read from the row's displayed text just before saving,
						// trimmed, so the saved value matches what the user sees.
						problemDetail = problemText.getText().toString().trim();
						Whale.getApricot().saveComplain(
								occurTime,
								occurLocation,
								-1, 0.0, 0.0, 0.0, 0,
								occurFrequency,
								problemType,
								problemDetail,
								details,
								currentLocation);
						// The success toast appears as soon as saveComplain returns without
						// throwing, and the details box is cleared only on this path.
						Toast.makeText(
								hostActivity,
								ResourceIds.getResId(hostActivity,
										"str_complain_sucess", "string"),
								Toast.LENGTH_SHORT).show();
						detailsInput.setText("");
					} catch (Exception e) {
						// Any exception, including a NullPointerException when getApricot()
						// returns null, shows the failure toast and keeps the typed details.
						Toast.makeText(
								hostActivity,
								getString(ResourceIds.getResId(
										hostActivity, "str_complain_fail",
										"string")), Toast.LENGTH_LONG)
								.show();
					}
				}

			}
			if (v == cancelButton) {
				// Finishing leads to onDestroy, which unregisters the location receiver.
				finish();
			}

		}
	}

	// Consumes the search key so it does not act on the dialog
	private final class SearchKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public final boolean onKey(
				DialogInterface dialog, int keyCode, KeyEvent event) {
			
			// Returning false for every other key leaves it to the dialog's normal key handling.
			return keyCode == KeyEvent.KEYCODE_SEARCH;

		}

	}

}
