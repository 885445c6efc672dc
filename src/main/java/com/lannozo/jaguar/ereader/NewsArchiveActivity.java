/*
 * Shows the last seven daily PDF editions as day slots: today and the six days before it, with
 * only four slots on screens below the large size bucket. It downloads a slot's paper through the
 * system DownloadManager and opens a downloaded paper in the bundled MuPDFActivity viewer after
 * decrypting it. A tap on a slot either decrypts the existing Downloads file into app-private
 * storage and opens it, or asks the server for a link (GetEPaperDetails), enqueues it
 * (downloadFile) and polls progress on a worker thread. Each slot's state lives in two places:
 * Preferences keys "0" to "6", which hold the active download id or DEFAULT_ID, and files named by
 * the slot's yyyy-MM-dd tag plus "BD.pdf". The onComplete receiver clears the matching id,
 * encrypts a successful file or deletes a failed one, then rebuilds every slot with
 * initializeFields; LoginTask, started from onCreate, refreshes the session and fills the shared
 * video list shown in the ViewPager.
 */
package com.lannozo.jaguar.ereader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.lannozo.jaguar.ereader.menunavigation.NavigationActivity;
import com.lannozo.jaguar.ereader.slider.SlideoutActivity;
import com.lannozo.jaguar.ereader.utilities.Adapter_WallpaperImageAdapter;
import com.lannozo.jaguar.ereader.utilities.ConnectionDetector;
import com.lannozo.jaguar.ereader.utilities.CryptoException;
import com.lannozo.jaguar.ereader.utilities.CryptoUtils;
import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.lannozo.jaguar.ereader.utilities.NotificationReceiver;
import com.lannozo.jaguar.ereader.utilities.Preferences;
import com.lannozo.jaguar.ereader.utilities.Utils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and long-click listener for every day slot, delete icon and arrow, and
 * onClick and onLongClick dispatch on the view id. Slot numbering differs by method: initDayN,
 * setArrowIconsFirst and setArrowIcons count 1 to 7, while Preferences keys, the download helpers
 * and the icon setters count 0 to 6.
 */
public class NewsArchiveActivity extends Activity implements OnClickListener,OnLongClickListener{
	/**
	 * Per-slot widgets come in parallel groups of seven, suffix 1 for today up to 7 for six days
	 * ago: weekday label, day-of-month text (tv_dayN, whose tag holds the date key), delete icon
	 * typeN, arrow image, arrow label arrowNN and progress bar prog_barN.
	 */
	TextView mMonth, mYear, mTV_businessDaily, mTV_businessDaily2,
			mTV_businessDaily3, mTV_businessDaily4, day1_weekName,
			day2_weekName, day3_weekName, day4_weekName, day5_weekName,
			day6_weekName, day7_weekName,decrypt;
	private Typeface myTypeface,myBusDailyTypeface;
	 ProgressBar prog_bar1, prog_bar2, prog_bar3, prog_bar4, prog_bar5,
			prog_bar6, prog_bar7;
	@SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy, EEEE");
	/**
	 * Produces the yyyy-MM-dd key that names each slot's file and is stored in view tags and as
	 * the last cleanup date; changing this pattern would leave files saved under the old names
	 * unmatched.
	 */
	@SuppressLint("SimpleDateFormat") SimpleDateFormat dateF = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Weekday abbreviation and two-digit day of month for the slot labels; the upper-cased weekday
	 * text is what onClick compares with SAT and SUN, and it is formatted in the default locale.
	 */
	SimpleDateFormat dateFormat_month = new SimpleDateFormat("MM"),
			dateFormat_name = new SimpleDateFormat("EE"),
			dateFormat_date = new SimpleDateFormat("dd");
	Calendar calendar;
	TextView tv_day1, tv_day2, tv_day3, tv_day4, tv_day5, tv_day6, tv_day7;
	ImageView btn_logout, btn_info, iv_edit, type1, type2, type3, type4, type5,
			type6, type7, iv_JaguarLogo;
	 /**
	  * Reference day for all slots, set to now by initDay1; the other initDay methods and
	  * deleteLastDayPaper reset calendar to it around each offset.
	  */
	 Date date;
	private int position;
	 /**
	  * Edit-mode toggle for iv_edit: true means the delete icons are hidden and the next press
	  * reveals them.
	  */
	 boolean deleteArchives = true;
	ImageView arrow1, arrow2, arrow3, arrow4, arrow5, arrow6, arrow7;
	TextView arrow11, arrow22, arrow33, arrow44, arrow55, arrow66, arrow77;
	 int dl_progress = 0;
	ConnectionDetector cd;
    private ImageView imageView;
	private ProgressBar progressBar;
	Dialog dialog;
	/**
	 * Header month and year are formatted once, when the activity object is built.
	 */
	CharSequence month = DateFormat.format("MMM", new Date().getTime());
	CharSequence year = DateFormat.format("yyyy", new Date().getTime());
	private PublisherAdView mAdView;
	private static final String TAG = "NewsArchiveActivity";
	 int curIndex=0;
	 final Adapter_WallpaperImageAdapter imageAdapter = new Adapter_WallpaperImageAdapter(this);
	 AlarmManager am;
	 JSONParser parser;
	 LinearLayout line1, line2, line3, ll_day1;
	 LinearLayout mainPdfLayout ;
	 /**
	  * Static video list filled on background threads by LoginTask and GetVideosTask and handed to
	  * ViewPagerAdapeter on the UI thread; onCreate replaces it with a new empty list each time.
	  */
	 public static ArrayList<SetterGetter> allValue = null;
		 String title = null;
		 String thumbnail = null;
		 Preferences prefs;
		 String url = null;
		 SetterGetter setGet = null;
	 	DownloadManager manager = null;
		/**
		 * Value kept in Preferences for a slot with no download recorded; taps, slot rebuilds and
		 * completions all compare against it.
		 */
		public static final long DEFAULT_ID = -1L;
	    private long lastDownload = DEFAULT_ID;
	    /**
	     * Slot indices 0 to 6 (today to six days ago), used both as Preferences keys through
	     * String.valueOf and as the switch cases in the download helpers.
	     */
	    protected static final int NOTIFICATION_ID_DAY1 = 0;
	    protected static final int NOTIFICATION_ID_DAY2 = 1;
	    protected static final int NOTIFICATION_ID_DAY3 = 2;
	    protected static final int NOTIFICATION_ID_DAY4 = 3;
	    protected static final int NOTIFICATION_ID_DAY5 = 4;
	    protected static final int NOTIFICATION_ID_DAY6 = 5;
	    protected static final int NOTIFICATION_ID_DAY7 = 6;
	    /**
	     * Key string passed to CryptoUtils both when encrypting finished downloads and when
	     * decrypting them for viewing; the two uses must match or stored papers cannot be opened.
	     */
	    String key = "CHANGE_ME_16BYTE"; 
	    /**
	     * Logout receiver, kept in this field so onDestroy can unregister it.
	     */
	    BroadcastReceiver broadcastReceiver; 
	    int downX,upX;

	    
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, so title removal and the
			// fullscreen flags come first; a failure there is only printed.
			try{
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}catch(Exception e){
				e.printStackTrace();
			}
			setContentView(R.layout.activity_news_archiv);
			calendar = Calendar.getInstance();
			mMonth = (TextView) findViewById(R.id.tv_month);
			mYear = (TextView) findViewById(R.id.tv_year);
			myTypeface = Typeface.createFromAsset(getAssets(), "font/robotot.ttf");
			myBusDailyTypeface = Typeface.createFromAsset(getAssets(), "font/georgia.ttf");

			mMonth.setText((month + "").toUpperCase());
			mYear.setText(year);
			// Every day number gets both listeners: a tap opens or downloads that day's paper, and
			// a long press offers deletion.
			tv_day1 = (TextView) findViewById(R.id.tv_day1);
			tv_day1.setOnClickListener(this);
			tv_day1.setTypeface(myTypeface);
			tv_day1.setOnLongClickListener(this);

			tv_day2 = (TextView) findViewById(R.id.tv_day2);
			tv_day2.setOnClickListener(this);
			tv_day2.setTypeface(myTypeface);
			tv_day2.setOnLongClickListener(this);

			tv_day3 = (TextView) findViewById(R.id.tv_day3);
			tv_day3.setOnClickListener(this);
			tv_day3.setTypeface(myTypeface);
			tv_day3.setOnLongClickListener(this);

			tv_day4 = (TextView) findViewById(R.id.tv_day4);
			tv_day4.setOnClickListener(this);
			tv_day4.setTypeface(myTypeface);
			tv_day4.setOnLongClickListener(this);

			tv_day5 = (TextView) findViewById(R.id.tv_day5);
			tv_day5.setOnClickListener(this);
			tv_day5.setTypeface(myTypeface);
			tv_day5.setOnLongClickListener(this);

			tv_day6 = (TextView) findViewById(R.id.tv_day6);
			tv_day6.setOnClickListener(this);
			tv_day6.setTypeface(myTypeface);
			tv_day6.setOnLongClickListener(this);

			tv_day7 = (TextView) findViewById(R.id.tv_day7);
			tv_day7.setOnClickListener(this);
			tv_day7.setTypeface(myTypeface);
			tv_day7.setOnLongClickListener(this);

			// iv_edit toggles the delete icons; typeN are those icons, and each carries its slot's
			// date tag once initDayN has run.
			iv_edit = (ImageView) findViewById(R.id.iv_edit);
			iv_edit.setOnClickListener(this);

			type1 = (ImageView) findViewById(R.id.type1);
			type1.setOnClickListener(this);
			type2 = (ImageView) findViewById(R.id.type2);
			type2.setOnClickListener(this);
			type3 = (ImageView) findViewById(R.id.type3);
			type3.setOnClickListener(this);
			type4 = (ImageView) findViewById(R.id.type4);
			type4.setOnClickListener(this);
			type5 = (ImageView) findViewById(R.id.type5);
			type5.setOnClickListener(this);
			type6 = (ImageView) findViewById(R.id.type6);
			type6.setOnClickListener(this);
			type7 = (ImageView) findViewById(R.id.type7);
			type7.setOnClickListener(this);

			prog_bar1 = (ProgressBar) findViewById(R.id.prog_bar1);
			prog_bar2 = (ProgressBar) findViewById(R.id.prog_bar2);
			prog_bar3 = (ProgressBar) findViewById(R.id.prog_bar3);
			prog_bar4 = (ProgressBar) findViewById(R.id.prog_bar4);
			prog_bar5 = (ProgressBar) findViewById(R.id.prog_bar5);
			prog_bar6 = (ProgressBar) findViewById(R.id.prog_bar6);
			prog_bar7 = (ProgressBar) findViewById(R.id.prog_bar7);
			mainPdfLayout=(LinearLayout)findViewById(R.id.mainPDFLayout);
			btn_logout = (ImageView) findViewById(R.id.btn_logout_im);
			btn_logout.setOnClickListener(this);

			// The arrow images start hidden; the arrowNN labels beside them carry the DOWNLOAD,
			// percentage and READ texts and are the visible status of each slot.
			arrow1 = (ImageView) findViewById(R.id.arrow1);
			arrow1.setVisibility(View.GONE);
			arrow1.setOnClickListener(this);
			arrow11 = (TextView) findViewById(R.id.arrow11);
			arrow11.setOnClickListener(this);

			arrow2 = (ImageView) findViewById(R.id.arrow2);
			arrow2.setVisibility(View.GONE);
			arrow2.setOnClickListener(this);
			arrow22 = (TextView) findViewById(R.id.arrow22);
			arrow22.setOnClickListener(this);

			arrow3 = (ImageView) findViewById(R.id.arrow3);
			arrow3.setVisibility(View.GONE);
			arrow3.setOnClickListener(this);
			arrow33 = (TextView) findViewById(R.id.arrow33);
			arrow33.setOnClickListener(this);

			arrow4 = (ImageView) findViewById(R.id.arrow4);
			arrow4.setVisibility(View.GONE);
			arrow4.setOnClickListener(this);
			arrow44 = (TextView) findViewById(R.id.arrow44);
			arrow44.setOnClickListener(this);

			arrow5 = (ImageView) findViewById(R.id.arrow5);
			arrow5.setVisibility(View.GONE);
			arrow5.setOnClickListener(this);
			arrow55 = (TextView) findViewById(R.id.arrow55);
			arrow55.setOnClickListener(this);

			arrow6 = (ImageView) findViewById(R.id.arrow6);
			arrow6.setVisibility(View.GONE);
			arrow6.setOnClickListener(this);
			arrow66 = (TextView) findViewById(R.id.arrow66);
			arrow66.setOnClickListener(this);

			arrow7 = (ImageView) findViewById(R.id.arrow7);
			arrow7.setVisibility(View.GONE);
			arrow7.setOnClickListener(this);
			arrow77 = (TextView) findViewById(R.id.arrow77);
			arrow77.setOnClickListener(this);
			// am must be assigned before setRepeatingAlarm, which reads this field.
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			setRepeatingAlarm();

			// prefs and manager are needed by initializeFields for the cleanup date, stored
			// download ids and status queries, so both are created before it runs.
			prefs = new Preferences(this);
			manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


			cd = new ConnectionDetector(this);
			progressBar = (ProgressBar) findViewById(R.id.pb);

			// onComplete drives the encrypt-or-delete step after every finished download; both
			// receivers are unregistered again in onDestroy.
			registerReceiver(onComplete, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			registerReceiver(onNotificationClick, new IntentFilter(
					DownloadManager.ACTION_NOTIFICATION_CLICKED));
			registerLogoutReceiver();

			// Fresh list for this creation; LoginTask appends the videos to it in the background.
			allValue = new ArrayList<SetterGetter>();
			try{
				// Ad loading sits in its own try so a missing or failing ad view does not stop the
				// rest of the setup.
				mAdView = (PublisherAdView) findViewById(R.id.ad_view);
				PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.build();
				// Start loading the ad in the background.
				mAdView.loadAd(adRequest);
			}catch(Exception e){
				e.printStackTrace();
			}

			// Slots are filled from disk and stored ids before LoginTask starts, so slot state
			// appears even if the login request fails.
			initializeFields();
			new LoginTask().execute();

		}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds the seven slots in order. Order matters: initDay1 sets date and runs the daily
	 * cleanup, and initDay3 to initDay7 offset calendar from the value the previous method left,
	 * which is date. On screens below the large size bucket, slots 5 to 7 are hidden afterwards,
	 * although their state is still computed.
	 */
	private void initializeFields(){
		initDay1();
		initDay2();
		initDay3();
		initDay4();
		initDay5();
		initDay6();
		initDay7();
		
		if(! isTablet(this)){
			hideLastArchives();
		}
	}
	
	/**
	 * A weight sum of 4 lets the four remaining slots share the full width of mainPdfLayout once
	 * three are gone.
	 */
	private void hideLastArchives(){
		mainPdfLayout.setWeightSum(4);
		findViewById(R.id.day5_layout).setVisibility(View.GONE);
		findViewById(R.id.day6_layout).setVisibility(View.GONE);
		findViewById(R.id.day7_layout).setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Shared indicator, shown by each AsyncTask's onPreExecute and hidden in its onPostExecute;
	 * when two tasks overlap, the first to finish hides it.
	 */
	void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Sets up the today slot and runs the once-a-day cleanup. When the stored cleanup date differs
	 * from today's key, deleteLastDayPaper removes old files and today's key is saved, so the
	 * cleanup runs once per calendar day however often the slots are rebuilt.
	 */
	private void initDay1() {
		// Stored before any offset is applied; the other slots and the cleanup rebuild their dates
		// from this value.
		date = new Date();
		day1_weekName = (TextView) findViewById(R.id.tv_weeknamefirst);
		day1_weekName.setOnClickListener(this);
		
		day1_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		
		tv_day1 = (TextView) findViewById(R.id.tv_day1);
		tv_day1.setOnClickListener(this);
		
		tv_day1.setText(dateFormat_date.format(calendar.getTime()));
		// The tag is the yyyy-MM-dd key that onClick, onLongClick and onComplete read back to
		// locate this slot's file.
		tv_day1.setTag(dateF.format(calendar.getTime()));
		type1.setTag(dateF.format(calendar.getTime()));
		if(! prefs.getDeleteDate().equals(dateF.format(calendar.getTime()))){
			deleteLastDayPaper();
			prefs.setDeleteDate(dateF.format(calendar.getTime()));
		}
		// Slot 1 in setArrowIconsFirst maps to Preferences key "0".
		setArrowIconsFirst(dateF.format(calendar.getTime()), 1);
	}

	/**
	 * Yesterday's slot: calendar is moved back one day from date, the labels and tags are set, and
	 * calendar is restored to date at the end so the next initDay can apply its own offset.
	 */
	private void initDay2() {
		
		day2_weekName = (TextView) findViewById(R.id.tv_weeknameSec);
		tv_day2 = (TextView) findViewById(R.id.tv_day2);

		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		day2_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		tv_day2.setText(dateFormat_date.format(calendar.getTime()));
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		tv_day2.setTag(dateF.format(calendar.getTime()));
		type2.setTag(dateF.format(calendar.getTime()));
		setArrowIconsFirst(dateF.format(calendar.getTime()), 2);
		calendar.setTime(date);
	}

	/**
	 * Applies its offset without first resetting calendar, relying on initDay2 having left
	 * calendar at date; called on its own after something else moved calendar, it would label the
	 * wrong day.
	 */
	private void initDay3() {
		calendar.add(Calendar.DAY_OF_YEAR, -2);
		day3_weekName = (TextView) findViewById(R.id.tv_weeknameThird);
		tv_day3 = (TextView) findViewById(R.id.tv_day3);
		day3_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		tv_day3.setText(dateFormat_date.format(calendar.getTime()));
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -2);
		tv_day3.setTag(dateF.format(calendar.getTime()));
		type3.setTag(dateF.format(calendar.getTime()));
		setArrowIconsFirst(dateF.format(calendar.getTime()), 3);
		calendar.setTime(date);
	}

	/**
	 * Same pattern as initDay3 with a three-day offset: slot 4, Preferences key "3".
	 */
	private void initDay4() {
		calendar.add(Calendar.DAY_OF_YEAR, -3);
		day4_weekName = (TextView) findViewById(R.id.tv_weeknameFourth);
		tv_day4 = (TextView) findViewById(R.id.tv_day4);
		day4_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		tv_day4.setText(dateFormat_date.format(calendar.getTime()));
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -3);
		tv_day4.setTag(dateF.format(calendar.getTime()));
		type4.setTag(dateF.format(calendar.getTime()));
		setArrowIconsFirst(dateF.format(calendar.getTime()), 4);
		calendar.setTime(date);
	}

	/**
	 * Four days back: slot 5, Preferences key "4", one of the slots hidden on smaller screens.
	 */
	private void initDay5() {
		calendar.add(Calendar.DAY_OF_YEAR, -4);
		day5_weekName = (TextView) findViewById(R.id.tv_weeknameFifth);
		tv_day5 = (TextView) findViewById(R.id.tv_day5);
		day5_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		tv_day5.setText(dateFormat_date.format(calendar.getTime()));
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -4);
		tv_day5.setTag(dateF.format(calendar.getTime()));
		type5.setTag(dateF.format(calendar.getTime()));
		setArrowIconsFirst(dateF.format(calendar.getTime()), 5);
		calendar.setTime(date);
	}

	/**
	 * Five days back: slot 6, Preferences key "5", hidden on smaller screens.
	 */
	private void initDay6() {
		calendar.add(Calendar.DAY_OF_YEAR, -5);
		day6_weekName = (TextView) findViewById(R.id.tv_weeknameSix);
		tv_day6 = (TextView) findViewById(R.id.tv_day6);
		day6_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		tv_day6.setText(dateFormat_date.format(calendar.getTime()));
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -5);
		tv_day6.setTag(dateF.format(calendar.getTime()));
		type6.setTag(dateF.format(calendar.getTime()));
		setArrowIconsFirst(dateF.format(calendar.getTime()), 6);
		calendar.setTime(date);
	}

	/**
	 * Six days back: slot 7, Preferences key "6", the oldest slot shown and the last one restored
	 * to date.
	 */
	private void initDay7() {
		calendar.add(Calendar.DAY_OF_YEAR, -6);
		day7_weekName = (TextView) findViewById(R.id.tv_weeknameSeven);
		tv_day7 = (TextView) findViewById(R.id.tv_day7);
		day7_weekName.setText(dateFormat_name.format(calendar.getTime())
				.toUpperCase());
		tv_day7.setText(dateFormat_date.format(calendar.getTime()));
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, -6);
		tv_day7.setTag(dateF.format(calendar.getTime()));
		type7.setTag(dateF.format(calendar.getTime()));
		setArrowIconsFirst(dateF.format(calendar.getTime()), 7);
		calendar.setTime(date);
	}
	
	/**
	 * Restores a slot's label and progress while the slots are built; slot p reads Preferences key
	 * p-1. When no download is recorded or it succeeded, an existing file shows READ at 100%, and
	 * only slot 1 also resets to DOWNLOAD at 0 when the file is missing. When no download is
	 * recorded or it is still running, a polling thread starts for the stored id, so progress
	 * display resumes after the activity is recreated.
	 */
	private void setArrowIconsFirst(String key, int position) {
		// Whether this key's Downloads file exists decides between READ and DOWNLOAD.
		boolean status = checkArchiveExistOrNot(key);

		switch (position) {

		case 1: {

			// queryDownloadStatus returns -1 for an id DownloadManager no longer knows; -1 matches
			// neither STATUS_SUCCESSFUL nor STATUS_RUNNING, so such a slot keeps its current label
			// and starts no thread.
			if ( (prefs.getDownloadId(String.valueOf(0))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(0))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow11.setText("    READ    ");
					prog_bar1.setProgress(100);
				} else {
					arrow11.setText("DOWNLOAD");
					prog_bar1.setProgress(0);
				}
			}
			if ((prefs.getDownloadId(String.valueOf(0))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(0))) == DownloadManager.STATUS_RUNNING) {
				// Polling runs off the UI thread; getRunnable posts label and progress changes
				// back through runOnUiThread.
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(0)), 0)).start();
			}
			break;
		}

		case 2: {
			if (
					(prefs.getDownloadId(String.valueOf(1))) == DEFAULT_ID
							||
							queryDownloadStatus(prefs.getDownloadId(String.valueOf(1))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow22.setText("    READ    ");
					prog_bar2.setProgress(100);
				}

			}
			if ((prefs.getDownloadId(String.valueOf(1))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(1))) == DownloadManager.STATUS_RUNNING) {
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(1)), 1)).start();
			}
			break;
		}
		case 3: {
			if (
					(prefs.getDownloadId(String.valueOf(2))) == DEFAULT_ID
							||
							queryDownloadStatus(prefs.getDownloadId(String.valueOf(2))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow33.setText("    READ    ");
					prog_bar3.setProgress(100);
				}

			}
			if ((prefs.getDownloadId(String.valueOf(2))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(2))) == DownloadManager.STATUS_RUNNING) {
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(2)), 2)).start();
			}
			break;
		}
		case 4: {
			if (
					(prefs.getDownloadId(String.valueOf(3))) == DEFAULT_ID
							||
							queryDownloadStatus(prefs.getDownloadId(String.valueOf(3))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow44.setText("    READ    ");
					prog_bar4.setProgress(100);
				}

			}
			if ((prefs.getDownloadId(String.valueOf(3))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(3))) == DownloadManager.STATUS_RUNNING) {
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(3)), 3)).start();
			}
			break;
		}
		case 5: {
			if ((prefs.getDownloadId(String.valueOf(4))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(4))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow55.setText("    READ    ");
					prog_bar5.setProgress(100);
				}

			}
			if ((prefs.getDownloadId(String.valueOf(4))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(4))) == DownloadManager.STATUS_RUNNING) {
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(4)), 4)).start();
			}
			break;
		}
		case 6: {
			if ((prefs.getDownloadId(String.valueOf(5))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(5))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow66.setText("    READ    ");
					prog_bar6.setProgress(100);
				}

			}
			if ((prefs.getDownloadId(String.valueOf(5))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(5))) == DownloadManager.STATUS_RUNNING) {
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(5)), 5)).start();
			}
			break;
		}
		case 7: {
			if ((prefs.getDownloadId(String.valueOf(6))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(6))) == DownloadManager.STATUS_SUCCESSFUL) {
				if (status) {
					arrow77.setText("    READ    ");
					prog_bar7.setProgress(100);
				}

			}
			if ((prefs.getDownloadId(String.valueOf(6))) == DEFAULT_ID
					||
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(6))) == DownloadManager.STATUS_RUNNING) {
				new Thread(getRunnable(prefs.getDownloadId(String.valueOf(6)), 6)).start();
			}
			break;
		}
		}

	}

	/**
	 * Used when entering edit mode: reveals slot p's delete icon, with READ and full progress,
	 * only when the file exists and the slot either has no download recorded or that download
	 * succeeded. An active, paused, pending or failed download, or a missing file, falls into the
	 * if branch, which changes nothing.
	 */
	private void setArrowIcons(String key, int position) {

		boolean status = checkArchiveExistOrNot(key);
		switch (position) {

		case 1: {

			// Example: with key "0" holding DEFAULT_ID and the file present, the condition is
			// (false && ...) || false, which is false, so the else branch shows READ and type1.
			if (((prefs.getDownloadId(String.valueOf(0))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(0))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow11.setText("    READ    ");
				prog_bar1.setProgress(100);
				type1.setVisibility(View.VISIBLE);
			}
			break;
		}

		case 2: {
			if (((prefs.getDownloadId(String.valueOf(1))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(1))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow22.setText("    READ    ");
				prog_bar2.setProgress(100);
				type2.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 3: {
			if (((prefs.getDownloadId(String.valueOf(2))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(2))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow33.setText("    READ    ");
				prog_bar3.setProgress(100);
				type3.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 4: {
			if (((prefs.getDownloadId(String.valueOf(3))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(3))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow44.setText("    READ    ");
				prog_bar4.setProgress(100);
				type4.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 5: {
			if (((prefs.getDownloadId(String.valueOf(4))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(4))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow55.setText("    READ    ");
				prog_bar5.setProgress(100);
				type5.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 6: {
			if (((prefs.getDownloadId(String.valueOf(5))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(5))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow66.setText("    READ    ");
				prog_bar6.setProgress(100);
				type6.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 7: {
			if (((prefs.getDownloadId(String.valueOf(6))) != DEFAULT_ID
					&&
					queryDownloadStatus(prefs.getDownloadId(String.valueOf(6))) != DownloadManager.STATUS_SUCCESSFUL)
					|| !status) {

			} else {
				arrow77.setText("    READ    ");
				prog_bar7.setProgress(100);
				type7.setVisibility(View.VISIBLE);
			}
			break;
		}
		}

	}
	
	/**
	 * Dispatches every tap by view id inside one try, so an exception in any branch is only
	 * printed and the tap has no further effect.
	 */
	@Override
	public void onClick(View v) {
		try{
		switch (v.getId()) {

		case R.id.iv_edit: {
			// The first press reveals delete icons on eligible slots and the second hides all
			// seven; deleteArchives flips on each press.
			if (deleteArchives) {
				setArrowIcons(tv_day1.getTag().toString(), 1);
				setArrowIcons(tv_day2.getTag().toString(), 2);
				setArrowIcons(tv_day3.getTag().toString(), 3);
				setArrowIcons(tv_day4.getTag().toString(), 4);
				setArrowIcons(tv_day5.getTag().toString(), 5);
				setArrowIcons(tv_day6.getTag().toString(), 6);
				setArrowIcons(tv_day7.getTag().toString(), 7);
				deleteArchives = false;
			} else {
				type1.setVisibility(View.GONE);
				type2.setVisibility(View.GONE);
				type3.setVisibility(View.GONE);
				type4.setVisibility(View.GONE);
				type5.setVisibility(View.GONE);
				type6.setVisibility(View.GONE);
				type7.setVisibility(View.GONE);

				deleteArchives = true;
			}

			break;
		}
		case R.id.tv_day1: {
			
			// A slot whose weekday label reads SAT or SUN is refused with a toast; the single |
			// evaluates both comparisons, which has no side effect here.
			if(day1_weekName.getText().toString().equals("SAT") | 
					day1_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
				
			}else {
				
				// Three cases by the stored id. With none recorded, the tap starts a fresh
				// open-or-download and logs the press. A recorded download that succeeded is
				// cleared and handled the same way. Any other status (running, pending, paused,
				// failed or -1 for unknown) only shows the updating toast with the day number.
				if(prefs.getDownloadId(String.valueOf(0)) == DEFAULT_ID){
					// checkArchiveExistOrNot decides whether downloadEPaper opens the local file
					// or requests the paper from the server.
					downloadEPaper(v.getTag().toString(),
							checkArchiveExistOrNot(v.getTag().toString()), 0);
					googleAnalyticsButtonPressTracker_todaysEpaper();
				}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(0))) == DownloadManager.STATUS_SUCCESSFUL){
					prefs.setDownloadId(String.valueOf(0),DEFAULT_ID);
					downloadEPaper(v.getTag().toString(),
							checkArchiveExistOrNot(v.getTag().toString()), 0);
				}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day1.getText().toString()));
				}
			}
				

			break;
		}

		// Delete icon for slot 1; its tag is the same date key as tv_day1's.
		case R.id.type1: {
			showFileDeleteAlert(type1.getTag().toString(), 0);
			break;
		}

		// The arrowN images start hidden, but a tap on one asks to cancel that slot's download.
		case R.id.arrow1: {
			showDownloadCancelAlert(0);
			break;
		}

		// Same three-way handling as tv_day1 for Preferences key "1"; the remaining day slots
		// repeat it with keys "2" to "6".
		case R.id.tv_day2: {
			if(day2_weekName.getText().toString().equals("SAT") | day2_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
				
			}
			else {
				
				if(prefs.getDownloadId(String.valueOf(1)) == DEFAULT_ID){
					downloadEPaper(v.getTag().toString(),
							checkArchiveExistOrNot(v.getTag().toString()), 1);
					googleAnalyticsButtonPressTracker_todaysEpaper();
				}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(1))) == DownloadManager.STATUS_SUCCESSFUL){
					prefs.setDownloadId(String.valueOf(1),DEFAULT_ID);
					downloadEPaper(v.getTag().toString(),
							checkArchiveExistOrNot(v.getTag().toString()), 1);
				}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day2.getText().toString()));
				}
			}
			
				

			break;
		}

		case R.id.type2: {
			showFileDeleteAlert(type2.getTag().toString(), 1);
			break;
		}
		case R.id.arrow2: {
			showDownloadCancelAlert(1);
			break;
		}

		case R.id.tv_day3: {
			
			if(day3_weekName.getText().toString().equals("SAT") | day3_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
			}
			else{
				
					
					if(prefs.getDownloadId(String.valueOf(2)) == DEFAULT_ID){
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 2);
						googleAnalyticsButtonPressTracker_todaysEpaper();
					}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(2))) == DownloadManager.STATUS_SUCCESSFUL ){
						prefs.setDownloadId(String.valueOf(2),DEFAULT_ID);
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 2);
					}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day3.getText().toString()));
				}
			}
			break;
		}

		case R.id.type3: {
			showFileDeleteAlert(type3.getTag().toString(), 2);
			break;
		}
		case R.id.arrow3: {
			showDownloadCancelAlert(2);
			break;
		}

		case R.id.tv_day4: {
			if(day4_weekName.getText().toString().equals("SAT") | day4_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
			}
			else{
				
					
					if(prefs.getDownloadId(String.valueOf(3)) == DEFAULT_ID){
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 3);
						googleAnalyticsButtonPressTracker_todaysEpaper();
					}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(3))) == DownloadManager.STATUS_SUCCESSFUL ){
						prefs.setDownloadId(String.valueOf(3),DEFAULT_ID);
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 3);
					}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day4.getText().toString()));
				}
			}
			break;
		}
		
		case R.id.type4: {
			showFileDeleteAlert(type4.getTag().toString(), 3);
			break;
		}
		
		case R.id.arrow4: {
			showDownloadCancelAlert(3);
			break;
		}
		case R.id.tv_day5: {
			
			if(day5_weekName.getText().toString().equals("SAT") | day5_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
			}
			else{
				
					
					if(prefs.getDownloadId(String.valueOf(4)) == DEFAULT_ID){
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 4);
						googleAnalyticsButtonPressTracker_todaysEpaper();
					}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(4))) == DownloadManager.STATUS_SUCCESSFUL ){
						prefs.setDownloadId(String.valueOf(4),DEFAULT_ID);
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 4);
					}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day5.getText().toString()));
				}
			}
			break;
		}

		case R.id.type5: {

			showFileDeleteAlert(type5.getTag().toString(), 4);
			break;
		}
		case R.id.arrow5: {
			showDownloadCancelAlert(4);
			break;
		}

		case R.id.tv_day6: {
			if(day6_weekName.getText().toString().equals("SAT") | day6_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
				
			}
			else{
				
					
					if(prefs.getDownloadId(String.valueOf(5)) == DEFAULT_ID){
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 5);
						googleAnalyticsButtonPressTracker_todaysEpaper();
					}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(5))) == DownloadManager.STATUS_SUCCESSFUL){
						prefs.setDownloadId(String.valueOf(5),DEFAULT_ID);
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 5);
					}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day6.getText().toString()));
				}
			}
				

			break;
		}
		case R.id.type6: {
			showFileDeleteAlert(type6.getTag().toString(), 5);
			break;
		}
		case R.id.arrow6: {
			showDownloadCancelAlert(5);
			break;
		}
		case R.id.tv_day7: {
			
			if(day7_weekName.getText().toString().equals("SAT") | day7_weekName.getText().toString().equals("SUN") ){
				showToast("Business Daily Edition is not available on weekends");
			}
			else{
				
					
					if(prefs.getDownloadId(String.valueOf(6)) == DEFAULT_ID){
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 6);
						googleAnalyticsButtonPressTracker_todaysEpaper();
					}else if(queryDownloadStatus(prefs.getDownloadId(String.valueOf(6))) == DownloadManager.STATUS_SUCCESSFUL){
						prefs.setDownloadId(String.valueOf(6),DEFAULT_ID);
						downloadEPaper(v.getTag().toString(),
								checkArchiveExistOrNot(v.getTag().toString()), 6);
					}else{
					showToast(getString(R.string.epaper_updating_alert, tv_day7.getText().toString()));
				}
			}

				

			break;
		}

		case R.id.type7: {
			showFileDeleteAlert(type7.getTag().toString(), 6);
			break;
		}

		case R.id.arrow7: {
			showDownloadCancelAlert(6);
			break;
		}
		case R.id.btn_info: {
			startInfoActivity();
			break;
		}
		case R.id.btn_logout_im: {

			// Converts 50 dp to pixels for the current density, for example 100 px at density 2.0,
			// and passes it with the sildeNav view id to SlideoutActivity.prepare before the
			// navigation screen opens.
			int value = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
							.getDisplayMetrics());
			SlideoutActivity.prepare(this, R.id.sildeNav, value);
			Intent i = new Intent(NewsArchiveActivity.this,
					NavigationActivity.class);
			startActivity(i);
			// Zero animation resources make NavigationActivity appear without the default
			// transition.
			overridePendingTransition(0, 0);

			break;
		}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Papers live in the public Downloads directory as key + "BD.pdf", so a yyyy-MM-dd key maps to
	 * "yyyy-MM-ddBD.pdf". The result is true only if that file exists; any exception leaves it
	 * false.
	 */
	private Boolean checkArchiveExistOrNot(String key) {
		Boolean status = false;
		try {
			File file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS), key + "BD" + ".pdf");
			status = file.exists();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		return status;
	}
		           
	/**
	 * Removes the paper from seven days ago, which no slot shows any more. On smaller screens it
	 * also removes the three oldest days still in the list, offsets -6, -5 and -4, matching the
	 * slots hidden there. Afterwards calendar is reset to date, even after a failure, because
	 * initDay2 onward depend on it.
	 */
	private void deleteLastDayPaper() {
		try {
			//Delete older than 7 days E-Papers keys
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_YEAR, -7);
			String key = dateF.format(calendar.getTime()); 
			if (checkArchiveExistOrNot(key)) {
				File file = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS), key + "BD" + ".pdf");
				file.delete();
			}
			
			if(! isTablet(this) ){
				// i takes the values -6, -5 and -4: the days of slots 7, 6 and 5, which
				// hideLastArchives removes on these screens.
				for(int i=-6;i<-3;i++){
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_YEAR, i);
					String keyFile = dateF.format(calendar.getTime()) ;
					if (checkArchiveExistOrNot(keyFile)) {
						File file = new File(Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS), keyFile + "BD" + ".pdf");
						file.delete();
					}
				}
			}
				
			
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		calendar.setTime(date);
	}

	/**
	 * Schedules NotificationReceiver daily at 06:00 local time with a wakeup alarm.
	 * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before a new one
	 * is made. When the activity starts after 06:00, the first trigger time is already past and
	 * AlarmManager fires it at once, then every INTERVAL_DAY.
	 */
	public void setRepeatingAlarm() {

			try {
				Intent in = new Intent(this, NotificationReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(this, 0, in,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// Daily alarm at 06:00
				Calendar calendar = Calendar.getInstance();
				// This local calendar shadows the field, so the slot dates are unaffected; it
				// starts at now and is moved to 06:00:00 of the same day.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.HOUR_OF_DAY, 6);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				am.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
						sender);
			} catch (Exception e) {
				Log.v(TAG, e.getMessage());
			}

	}
	
	/**
	 * Masks screenLayout and treats the large and xlarge size buckets as tablets; initializeFields
	 * and deleteLastDayPaper both use it, so the slot count and the cleanup range always agree.
	 */
	public static boolean isTablet(Context context){
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		        >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
		    return true;
		} else {
		    return false;
		}
	}
 
	/**
	 * date is the slot's key, and status says whether its Downloads file exists. An existing file
	 * is decrypted with key into the app's private directory under the same name and opened from
	 * there; a CryptoException shows a toast and stops. A missing file is requested from the
	 * server when a connection is detected, otherwise the no-internet toast appears.
	 */
	private void downloadEPaper(String date, Boolean status,int notificationId) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Creates the public Downloads directory if needed, so DownloadManager and the later file
		// checks have somewhere to work.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), date + "BD" + ".pdf");

		try {
			if (status) {
				 File mypath = null;
				        try {

				           // getDir returns, creating it if needed, a directory private to this
				           // app, so the decrypted copy is kept out of public storage.
				           File mFileDirectoryName = new ContextWrapper(
				                    getApplicationContext()).getDir(
				                    "com.lannozo.jaguar.ereader",
				                    Context.MODE_PRIVATE);

				             mypath=new File(mFileDirectoryName,date + "BD" +".pdf");
				             File encryptedOutputFile = new File(Environment.getExternalStoragePublicDirectory(
				     				Environment.DIRECTORY_DOWNLOADS), date + "BD" +".pdf");
				         // Reads the encrypted Downloads file and writes the plain PDF to mypath;
				         // the Downloads copy stays encrypted.
				         CryptoUtils.decrypt(key, encryptedOutputFile, mypath);
			         
			    } catch (CryptoException ex) {
			        System.out.println(ex.getMessage());
			        ex.printStackTrace();
			        showToast("E-paper could not be opened");
			        return;
			    }
						catch(Exception e){
					Log.v(TAG, e.getMessage());
						}
						pdfView(mypath, date);
				} else {
				if (cd.isConnectingToInternet()) {
					getEpaperDetails(date, notificationId, date);
					
				} else {
					showToast(getString(R.string.no_internet));
					
				}
			}
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}

	}
	
	/**
	 * Starts GetEPaperDetails with the issue endpoint, the slot index as text and the date key, in
	 * the order doInBackground reads them.
	 */
	private void getEpaperDetails(String date,int notificationId, String filePath) {
			
		String url = "https://epaper-api.example/issues/views/issue";
		new GetEPaperDetails().execute(url, String.valueOf(notificationId),date );
		}
	
	/**
	 * Opens the file in the bundled MuPDFActivity through an explicit intent, so no outside PDF
	 * app is chosen; the file Uri points at the decrypted private copy.
	 */
	public void pdfView(File filePath, String date) {
		try {
			Intent pdf = new Intent();
			pdf.setDataAndType(Uri.fromFile(filePath), "application/pdf");
			pdf.setClass(this, MuPDFActivity.class);
            pdf.setAction(Intent.ACTION_VIEW);
            startActivity(pdf);
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}

	}
	

	private void startInfoActivity() {
		
		 Intent i = new Intent(NewsArchiveActivity.this,
				InfoArchieActivity.class);
		 startActivity(i);
		 googleAnalyticsButtonPressTracker_info();
		
	}
	
	/**
	 * Long toast centred on screen; most user messages in this activity go through it.
	 */
	private void showToast(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Reports whether the system downloads list activity resolves. Devices below API 9 report
	 * false without a lookup, and any exception also yields false.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
	    try {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
	            return false;
	        }
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
	                PackageManager.MATCH_DEFAULT_ONLY);
	        return list.size() > 0;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	/**
	 * Enqueues the paper download with the session cookie and CSRF token headers and saves it to
	 * Downloads as date + "BD.pdf", the name checkArchiveExistOrNot and onComplete rely on. The
	 * returned id is stored under the slot's Preferences key before the polling thread starts, so
	 * setArrowIconsFirst and onComplete can match it later.
	 */
	void downloadFile(String url, String date,int notificationId) {
		
		Log.v(TAG, url);
		
		DownloadManager.Request request_file = new DownloadManager.Request(
                Uri.parse(url.replaceAll(" ", "%20")));
		request_file.setTitle(getString(R.string.epaper_update));
		request_file.addRequestHeader("Cookie", prefs.getSession());
	    request_file.addRequestHeader("X-device-type", "ios");
	    request_file.addRequestHeader("Content-Type", "application/json");
	    request_file.addRequestHeader("X-CSRF-Token", prefs.getCSRFToken());
	    
	    // Media scanning and the completion notification require API 11 or later.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	      request_file.allowScanningByMediaScanner();
	      request_file.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    }
	    request_file.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
	    		date + "BD" +".pdf");
	    request_file.setShowRunningNotification(true);
		// enqueue returns the id that every later status query, cancel and completion match uses.
		lastDownload = manager.enqueue(request_file);
		
		setNotificationId(notificationId,lastDownload );
		
		setArrowIconCancel(notificationId);
		
		new Thread(getRunnable(lastDownload, notificationId)).start();

	}
	
	/**
	 * Builds a loop that polls DownloadManager once a second for the given id and mirrors its
	 * progress on slot notificationId (0 to 6). It stops once the status is successful or failed;
	 * a failure resets that slot's label to Download and its progress to 0, and exits before any
	 * percentage is posted.
	 */
	public Runnable getRunnable(final long lastDownload, final int notificationId) {
		return new Runnable() {
			// Held as a field of the runnable so the catch block can close the latest cursor.
			Cursor cursor;
			public void run() {

				try {
					Boolean downloading = true;
					while (downloading) {
						DownloadManager.Query q = new DownloadManager.Query();
						q.setFilterById(lastDownload);
						cursor = manager.query(q);
						cursor.moveToFirst();
						int bytes_downloaded = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						int bytes_total = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

						// On success the loop flag is cleared but this pass continues, so one last
						// percentage, normally 100, is posted and turns the label to READ.
						if (cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
								|| cursor.getInt(cursor
										.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
							downloading = false;
							if (cursor.getInt(cursor
									.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								switch(notificationId){
								case NOTIFICATION_ID_DAY1:	prog_bar1.setProgress(0);
															arrow11.setText("Download");
															break;
								case NOTIFICATION_ID_DAY2:	prog_bar2.setProgress(0);
															arrow22.setText("Download");
															break;
								case NOTIFICATION_ID_DAY3:	prog_bar3.setProgress(0);
															arrow33.setText("Download");
															break;
								case NOTIFICATION_ID_DAY4:	prog_bar4.setProgress(0);
															arrow44.setText("Download");
															break;
								case NOTIFICATION_ID_DAY5:	prog_bar5.setProgress(0);
															arrow55.setText("Download");
															break;
								case NOTIFICATION_ID_DAY6:	prog_bar6.setProgress(0);
															arrow66.setText("Download");
															break;
								case NOTIFICATION_ID_DAY7:	prog_bar7.setProgress(0);
															arrow77.setText("Download");
															break;
															
								}		
									}
								});
								cursor.close();
								break;
							}

						}

						// Computed in long arithmetic so bytes times 100 cannot overflow int; for
						// example 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50.
						// A total of 0 throws ArithmeticException, which the catch handles by
						// closing the cursor and ending the thread.
						final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
						// Only the final dl_progress value is captured, so the cursor can be
						// closed right after posting.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch(notificationId){
								case NOTIFICATION_ID_DAY1:
															prog_bar1.setProgress(dl_progress);
															arrow11.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow11.setText("READ");
															}
															break;
								case NOTIFICATION_ID_DAY2:
								
															prog_bar2.setProgress(dl_progress);
															arrow22.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow22.setText("READ");
															}
															break;
								case NOTIFICATION_ID_DAY3:	prog_bar3.setProgress(dl_progress);
															arrow33.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow33.setText("READ");
															}
															break;
								case NOTIFICATION_ID_DAY4:	prog_bar4.setProgress(dl_progress);
															arrow44.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow44.setText("READ");
															}
															break;
								case NOTIFICATION_ID_DAY5:	prog_bar5.setProgress(dl_progress);
															arrow55.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow55.setText("READ");
															}
															break;
								case NOTIFICATION_ID_DAY6:	prog_bar6.setProgress(dl_progress);
															arrow66.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow66.setText("READ");
															}
															break;
								case NOTIFICATION_ID_DAY7:	prog_bar7.setProgress(dl_progress);
															arrow77.setText(dl_progress
																	+ "%");
															if(dl_progress == 100){
																arrow77.setText("READ");
															}
															break;
																
								}				
							}
						});
						cursor.close();
						// The one-second pause between queries sets how often the slot's progress
						// refreshes.
						Thread.sleep(1000);

					}
					Thread.sleep(1000);
				} catch (Exception e) {

					cursor.close();

				}
			}
		};
	}
	
	/**
	 * Saves the DownloadManager id under the slot's key, "0" to "6". Every case does the same
	 * thing, and an index outside 0 to 6 stores nothing.
	 */
	private void setNotificationId(int notificationId, long downloadId){
		switch(notificationId){
		case NOTIFICATION_ID_DAY1:
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
		case NOTIFICATION_ID_DAY2:
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
		case NOTIFICATION_ID_DAY3:
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
		case NOTIFICATION_ID_DAY4:
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
		case NOTIFICATION_ID_DAY5:
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
		case NOTIFICATION_ID_DAY6:
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
		case NOTIFICATION_ID_DAY7:	
									prefs.setDownloadId(String.valueOf(notificationId), downloadId);
									break;
									
		}
	}

	/**
	 * Shows one download's status as a toast through statusMessage; a null cursor shows "Download
	 * not found!" instead.
	 */
	public void queryStatus(long lastDownload) {
		Cursor c = manager.query(new DownloadManager.Query()
				.setFilterById(lastDownload));
		if (c == null) {
			Toast.makeText(this, "Download not found!", Toast.LENGTH_LONG)
					.show();
		} else {
			c.moveToFirst();
			showToast(statusMessage(c));
			c.close();
		}
	}
	
	/**
	 * Returns COLUMN_STATUS for the id, or -1 when the query gives no cursor, no row (moveToFirst
	 * fails and getInt then throws, caught below) or any other exception. Callers compare the
	 * result with STATUS_SUCCESSFUL and STATUS_RUNNING, so -1 counts as neither.
	 */
	private int queryDownloadStatus(long downloadId){
		int status = -1;
		try{
			Cursor c = manager.query(new DownloadManager.Query()
			.setFilterById(downloadId));
	if (c == null) {
		Toast.makeText(this, "Download not found!", Toast.LENGTH_LONG)
				.show();
	} else {
		c.moveToFirst();
		try {
		status = c.getInt(c
				.getColumnIndex(DownloadManager.COLUMN_STATUS));
		} finally {
			// Runs in finally, so the cursor is closed even when getInt throws on an empty result.
			c.close();
		}
	
	}
	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return status;
		
	}
	
	/**
	 * Maps a DownloadManager status to a short message; the cursor must already be positioned on a
	 * row.
	 */
	private String statusMessage(Cursor c) {
		String msg = "";
		switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
		case DownloadManager.STATUS_FAILED:
			msg = "Download failed!";
			break;
		case DownloadManager.STATUS_PAUSED:
			msg = "Download paused!";
			break;
		case DownloadManager.STATUS_PENDING:
			msg = "Download pending!";
			break;
		case DownloadManager.STATUS_RUNNING:
			msg = "Download in progress!";
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			msg = "Download complete!";
			break;
		default:
			msg = "Download is nowhere in sight";
			break;
		}

		return (msg);
	}
	
	/**
	 * A tap on the system download notification only produces a toast.
	 */
	BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {

			showToast(getString(R.string.epaper_update));
			
		}

	};
	
	 /**
	  * Handles each finished download. It finds the slot whose stored id matches and clears that
	  * id, then either encrypts the file and marks the slot done, or, for any other status,
	  * deletes the slot's file. Afterwards initializeFields rebuilds all slots from disk and
	  * Preferences.
	  */
	 BroadcastReceiver onComplete = new BroadcastReceiver() {
			public void onReceive(Context ctxt, Intent intent) {

				String action=intent.getAction();
				try{
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
								// The default 0 is used when the extra is missing; an id that
								// matches no stored slot leads only to the refresh.
								long downloadId = intent.getLongExtra(
					                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = manager.query(query);
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = c.getInt(columnIndex);
					// The date key comes from the local path: the last segment after "/" is split
					// at "BD", so a path ending in "/KBD.pdf" yields K. The "test" prefix only
					// survives when the path has no slash.
					String title = "test"
							+ c.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					System.out.println("onReceive-title->>"+title);
					String[] splitName = title.split("/");
					String fileName = splitName[splitName.length - 1];
					String date1 = fileName.split("BD")[0];
					System.out.println("onReceive-dateKeyString->>"+date1);
					if(status == DownloadManager.STATUS_SUCCESSFUL){
						
						// Only the slot whose Preferences id equals downloadId is processed, and
						// the loop stops at the first match.
						for(int i = 0;i< 7;i++){
							if(downloadId == prefs.getDownloadId(String.valueOf(i))){
								prefs.setDownloadId(String.valueOf(i), DEFAULT_ID);
								googleAnalyticsDownloadCompleted();
								// Encrypt the downloaded paper
								onCalledEncryptionProcess(date1);
								
								try{
									// Guarded on its own so an exception in the icon update cannot
									// reach the outer catch, which would skip the refresh.
									setArrowIconYes(i);
									}catch(Exception e){
										e.printStackTrace();
									}
								break;
							}
						}
					}else{
						
					// Any status other than success clears the matching slot and deletes the file
					// named by that slot's current date tag.
					for(int i = 0;i< 7;i++){
						if(downloadId == prefs.getDownloadId(String.valueOf(i))){
							prefs.setDownloadId(String.valueOf(i), DEFAULT_ID);
							
							
						// Slot index i maps to tv_day(i+1), whose tag supplies the date key of the
						// file to delete.
						switch(i + 1){
					  
					    case 1:
					            try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day1.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day1.getTag().toString() + "deleted");
					            } catch (Exception e) {
					                e.printStackTrace();
					            }

					            break;

					    case 2:
					            try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day2.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day2.getTag().toString() + "deleted");
					                
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					            break;

					    case 3:

					            try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day3.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day3.getTag().toString() + "deleted");
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					            break;

					    case 4:
					            try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day4.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day4.getTag().toString() + "deleted");
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					            break;

					    case 5:

					            try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day5.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day5.getTag().toString() + "deleted");
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					            break;

					    case 6:
					            try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day6.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day6.getTag().toString() + "deleted");
					            } catch (Exception e) {
					                e.printStackTrace();
					            }				            
					            break;

					    case 7:
					        try {
					                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tv_day7.getTag() + "BD" + ".pdf").delete();
					                Log.v(TAG, tv_day7.getTag().toString() + "deleted");
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					        break;
					    }
						
						break;
						}
					}
					}
					
					
					}
					c.close();
				}
				// Runs for every received broadcast, even when no slot matched, so labels and READ
				// states reflect the files on disk afterwards.
				initializeFields();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		};
	
	/**
	 * Finishes this activity when an "ACTION_LOGOUT" broadcast arrives; the receiver is kept in
	 * broadcastReceiver so onDestroy can unregister it once.
	 */
	private void registerLogoutReceiver() {
		/** Check our own intent filter  */ 
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("ACTION_LOGOUT");
	        /** Map the intent filter to the receiver */
	    broadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            finish();
	        }
	    };
	    /** Register the receiver with the filter */
	    registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
	 * Encrypts a finished download with key through CryptoUtils.encrypt, passing File objects for
	 * the same Downloads path as input and output, so the paper on disk is kept in encrypted form
	 * and downloadEPaper must decrypt it before viewing. Errors are only printed, and the caller
	 * still marks the slot done.
	 */
	protected void onCalledEncryptionProcess(String date1) {
		Log.e("onCalledEncryptionProcess", "onCalledEncryptionProcess-->>"+date1);
	    
         try {
        	
             File downloadedPdfFile = new File(Environment.getExternalStoragePublicDirectory(
 					Environment.DIRECTORY_DOWNLOADS), date1 + "BD" +".pdf");
             File encryptedOutputFile = new File(Environment.getExternalStoragePublicDirectory(
     					Environment.DIRECTORY_DOWNLOADS), date1 +"BD" +".pdf");
         	 CryptoUtils.encrypt(key, downloadedPdfFile, encryptedOutputFile);
         
         } catch (CryptoException ex) {
             System.out.println(ex.getMessage());
             ex.printStackTrace();
         }catch(Exception e){
        	 e.printStackTrace();
         }
 
		
	}
	
	/**
	 * Unregisters the three receivers registered in onCreate. The logout receiver is nulled so it
	 * is skipped on a second pass, while onComplete and onNotificationClick are unregistered
	 * unconditionally.
	 */
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  if (broadcastReceiver != null) 
	  {
	    unregisterReceiver(broadcastReceiver);
	    broadcastReceiver = null;
	    }
	  unregisterReceiver(onComplete);
	  unregisterReceiver(onNotificationClick);
	  }

	/**
	 * Opens the screen event and the two analytics sessions; onStop closes each one in the same
	 * order.
	 */
	@Override
	public void onStart() 
	{
	  super.onStart();
	  Utils.pushOpenScreenEvent(this, "NewsArchiveActivity");
	  EasyTracker.getInstance(this).activityStart(this); 
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }

	@Override
	public void onStop()
	{
	  super.onStop();
	 Utils.pushCloseScreenEvent(this, "NewsArchiveActivity");
	EasyTracker.getInstance(this).activityStop(this); 
	FlurryAgent.onEndSession(this);
	 }
	
	/**
	 * Sent only when a tap finds no download recorded for the slot and starts a fresh
	 * open-or-download.
	 */
	void googleAnalyticsButtonPressTracker_todaysEpaper() {
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		// MapBuilder.createEvent().build() returns a Map of event fields and
		// values
		// that are set and sent with the hit.
		easyTracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
				"button_press", // Event action (required)
				"download_todays_epaper_button", // Event label
				null) // Event value
				.build());
	}
	
	/**
	 * Sent from onComplete once per successful download that matched a slot.
	 */
	void googleAnalyticsDownloadCompleted() {
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		// MapBuilder.createEvent().build() returns a Map of event fields and
		// values
		// that are set and sent with the hit.
		easyTracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
				"download", // Event action (required)
				"download_completed", // Event label
				null) // Event value
				.build());
	}
	
	/**
	 * Sent right after the info screen is started.
	 */
	void googleAnalyticsButtonPressTracker_info() {
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		// MapBuilder.createEvent().build() returns a Map of event fields and
		// values
		// that are set and sent with the hit.
		easyTracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
				"button_press", // Event action (required)
				"info_button", // Event label
				null) // Event value
				.build());
	}
	
	/**
	 * Asks the server for a slot's download link off the UI thread, then starts the download. Its
	 * parameters are the url, the slot index as text and the date key, in that order.
	 * doInBackground stores the last two in nId and dateKey, which onPostExecute reads after
	 * AsyncTask hands the result to the UI thread.
	 */
	class GetEPaperDetails extends AsyncTask<String, String, Boolean> {
		int nId = 0;
		String dateKey = null;
		String json = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			nId = Integer.parseInt(f_url[1]);
			dateKey = f_url[2];
			try {
				JSONParser parser = new JSONParser(NewsArchiveActivity.this);
				// The session cookie and CSRF token from Preferences go with the request; any
				// exception marks the result false.
				json = parser.postNewsIssuesUrl(f_url[0], prefs.getSession(),
						dateKey, prefs.getCSRFToken());
			} catch (Exception e) {

				Log.v(TAG, e.toString());
				res = false;
			}
			return res;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			hideProgressBar();
			Log.e("tag", "json-->>"+json);
			if (result) {
				try {
					JSONObject res = new JSONObject(json);
					// A true status carries the link passed to downloadFile for this slot.
					// Otherwise the first entry of errors is shown, except that a message
					// containing "subscription expired" replaces this screen with
					// SubscriptionExpiredActivity. A false status without errors shows nothing.
					if (res.getBoolean("status")) {
						downloadFile(res.getString("link"),dateKey, nId);
						showToast("Your download has started");
						
					}else if(res.has("errors")){
							String error_msg = res.getJSONArray("errors").get(0).toString();
							if(error_msg.contains("subscription expired")){
								Intent in = new Intent(NewsArchiveActivity.this,SubscriptionExpiredActivity.class);
								startActivity(in);
								finish();
							}else{
							showToast(error_msg);
							}
					}
						

				} catch (JSONException je) {

					Log.v(TAG, je.getMessage());
					je.printStackTrace();
					showToast("Download failed");
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					showToast("Download failed");
				}
			} else {
				// A network or parse failure in doInBackground ends here with the generic failure
				// message.
				showToast(getString(R.string.epaper_failed));

			}
		}
}
	
	/**
	 * True whenever the slot has a stored id other than DEFAULT_ID, whatever that download's
	 * current status is.
	 */
	public boolean isDownloading(int position){		
		boolean status = false;
		if(prefs.getDownloadId(String.valueOf(position)) != DEFAULT_ID){
			status = true;
		}
		return status;
	}

	/**
	 * A long press on a day number opens the delete dialog for that slot's date key, slot index 0
	 * to 6. Returning false leaves the long press unconsumed, so the view may also deliver a
	 * normal click when the finger lifts.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {

		case R.id.tv_day1: {

			showFileDeleteAlert(tv_day1.getTag().toString(), 0);
			
			break;
		}
		case R.id.tv_day2: {

			showFileDeleteAlert(tv_day2.getTag().toString(), 1);
			break;
		}
		case R.id.tv_day3: {

			showFileDeleteAlert(tv_day3.getTag().toString(), 2);
			break;
		}
		case R.id.tv_day4: {

			showFileDeleteAlert(tv_day4.getTag().toString(), 3);
			break;
		}
		case R.id.tv_day5: {

			showFileDeleteAlert(tv_day5.getTag().toString(), 4);
			break;
		}
		case R.id.tv_day6: {

			showFileDeleteAlert(tv_day6.getTag().toString(), 5);
			break;
		}
		case R.id.tv_day7: {

			showFileDeleteAlert(tv_day7.getTag().toString(), 6);
			break;
		}
		}
		return false;
	}

	/**
	 * Builds the confirm dialog with getDialog and wires its ok and cancel views. When the slot
	 * has a stored download id, confirming cancels that download before deleting the file;
	 * otherwise confirming only deletes. The dialog is kept in the shared dialog field, which both
	 * listeners close.
	 */
	private void showFileDeleteAlert(final String date, final int id) {
		// Read once when the dialog opens, not when the user confirms.
		final boolean status = isDownloading(id);

		if (status) {
			dialog = getDialog("Delete", "Your E-paper is downloading..",
					"Do you want to cancel and delete your E-paper?");

		} else {
			dialog = getDialog("Delete.", "Confirm Delete",
					"Are you sure you want delete this E-Paper?");

		}

		TextView setPositiveButton = (TextView) dialog.findViewById(R.id.ok);
		setPositiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status) {
					cancelDownload(id);
					deleteParticularDayPaper(date, id);
				} else {
					deleteParticularDayPaper(date, id);
				}
				dialog.cancel();
				dialog.dismiss();
			}
		});
		// on pressing cancel button
		TextView setNegativeButton = (TextView) dialog.findViewById(R.id.cancel);
		setNegativeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog.cancel();
				dialog.dismiss();
			}
		});
		// Showing Alert Message
		dialog.show();
	}

	/**
	 * Offers YES and NO only while the slot has a stored download id; with none, nothing is shown.
	 * YES calls cancelDownload for that slot.
	 */
	private void showDownloadCancelAlert(final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				NewsArchiveActivity.this);
		final boolean status = isDownloading(position);

		if (status) {
			alertDialog.setTitle("Confirm Cancel.");
			alertDialog.setMessage("Are you sure want to cancel this download?");

			alertDialog.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancelDownload(position);

						}
					});

			// on pressing cancel button
			alertDialog.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}
	
	
	/**
	 * Deletes the Downloads file for key and returns slot id to the DOWNLOAD state; a missing file
	 * only shows a toast and leaves the slot's icons unchanged.
	 */
	private void deleteParticularDayPaper(String key, int id) {
		if (checkArchiveExistOrNot(key)) {
			File file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS), key + "BD" + ".pdf");
			file.delete();
			setArrowIconNo(id);
		} else {
			showToast("File Not found");
		}
	}
	
	/**
	 * Removes the slot's download from DownloadManager, which stops it and deletes any file it
	 * produced, then clears the stored id and resets the slot. The id must be read before it is
	 * overwritten with DEFAULT_ID, hence this order.
	 */
	private void cancelDownload(int position) {
		try {
			manager.remove(prefs.getDownloadId(String.valueOf(position)));
			prefs.setDownloadId(String.valueOf(position), DEFAULT_ID);

			setArrowIconNo(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns slot id (0 to 6) to the not-downloaded state: arrow hidden with the download_no
	 * image, label DOWNLOAD, progress 0 and delete icon hidden.
	 */
	void setArrowIconNo(int id) {
		switch (id) {
		case 0:
			arrow1.setVisibility(View.GONE);
			arrow1.setImageResource(R.drawable.download_no);
			arrow11.setText("DOWNLOAD");
			prog_bar1.setProgress(0);
			type1.setVisibility(View.GONE);
			break;
		case 1:
			arrow2.setVisibility(View.GONE);
			arrow2.setImageResource(R.drawable.download_no);
			arrow22.setText("DOWNLOAD");
			prog_bar2.setProgress(0);
			type2.setVisibility(View.GONE);
			break;
		case 2:
			arrow3.setVisibility(View.GONE);
			arrow3.setImageResource(R.drawable.download_no);
			arrow33.setText("DOWNLOAD");
			prog_bar3.setProgress(0);
			type3.setVisibility(View.GONE);
			break;
		case 3:
			arrow4.setVisibility(View.GONE);
			arrow4.setImageResource(R.drawable.download_no);
			arrow44.setText("DOWNLOAD");
			prog_bar4.setProgress(0);
			type4.setVisibility(View.GONE);
			break;
		case 4:
			arrow5.setImageResource(R.drawable.download_no);
			arrow5.setVisibility(View.GONE);
			arrow55.setText("DOWNLOAD");
			prog_bar5.setProgress(0);
			type5.setVisibility(View.GONE);
			break;
		case 5:
			arrow6.setImageResource(R.drawable.download_no);
			arrow6.setVisibility(View.GONE);
			arrow66.setText("DOWNLOAD");
			prog_bar6.setProgress(0);
			type6.setVisibility(View.GONE);
			break;
		case 6:
			arrow7.setImageResource(R.drawable.download_no);
			arrow7.setVisibility(View.GONE);
			arrow77.setText("DOWNLOAD");
			prog_bar7.setProgress(0);
			type7.setVisibility(View.GONE);
			break;
		}

	}
	
	/**
	 * Marks slot id as downloaded by setting the download_yes image. Slots 0 to 3 also keep the
	 * arrow hidden, while slots 4 to 6 change only the image. The READ label comes from the
	 * polling thread and from the refresh in onComplete.
	 */
	void setArrowIconYes(int id) {
		switch (id) {
		case 0:
			arrow1.setVisibility(View.GONE);
			arrow1.setImageResource(R.drawable.download_yes);
			break;
		case 1:
			arrow2.setVisibility(View.GONE);
			arrow2.setImageResource(R.drawable.download_yes);
			break;
		case 2:
			arrow3.setVisibility(View.GONE);
			arrow3.setImageResource(R.drawable.download_yes);
			break;
		case 3:
			arrow4.setVisibility(View.GONE);
			arrow4.setImageResource(R.drawable.download_yes);
			break;
		case 4:
			arrow5.setImageResource(R.drawable.download_yes);
			break;
		case 5:
			arrow6.setImageResource(R.drawable.download_yes);
			break;
		case 6:
			arrow7.setImageResource(R.drawable.download_yes);
			break;
		}

	}

	/**
	 * Called right after enqueue. Slots 0 to 3 get the download_cancel image, a hidden arrow and a
	 * Downloading... label; slots 4 to 6 get only the image, and their label changes once the
	 * polling thread posts a percentage.
	 */
	private void setArrowIconCancel(int notificationId) {
		switch (notificationId) {
		case NOTIFICATION_ID_DAY1:
			arrow1.setVisibility(View.GONE);
			arrow1.setImageResource(R.drawable.download_cancel);
			arrow11.setText("Downloading...");
			break;
		case NOTIFICATION_ID_DAY2:
			arrow2.setVisibility(View.GONE);
			arrow2.setImageResource(R.drawable.download_cancel);
			arrow22.setText("Downloading...");
			break;
		case NOTIFICATION_ID_DAY3:
			arrow3.setVisibility(View.GONE);
			arrow3.setImageResource(R.drawable.download_cancel);
			arrow33.setText("Downloading...");
			break;
		case NOTIFICATION_ID_DAY4:
			arrow4.setVisibility(View.GONE);
			arrow4.setImageResource(R.drawable.download_cancel);
			arrow44.setText("Downloading...");
			break;
		case NOTIFICATION_ID_DAY5:
			arrow5.setImageResource(R.drawable.download_cancel);
			break;
		case NOTIFICATION_ID_DAY6:
			arrow6.setImageResource(R.drawable.download_cancel);
			break;
		case NOTIFICATION_ID_DAY7:
			arrow7.setImageResource(R.drawable.download_cancel);
			break;
		}

	}
	/**
	 * Creates, but does not show, a dialog from activity_news_archive_dialog with the given title
	 * and message; callers look up its ok and cancel views and call show themselves.
	 */
	public Dialog getDialog(String type, String title, String msg) {
		Dialog dialog = new Dialog(NewsArchiveActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background removes the default frame colour behind the custom
		// layout.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.activity_news_archive_dialog);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
		dialogTitle.setText(title);

		TextView dialogMsg = (TextView) dialog.findViewById(R.id.msg);
		dialogMsg.setText(msg);

		return dialog;
		}

		/**
		 * Logs in again with the stored user name, password, serial number and CSRF token, then
		 * fetches the video list, both on a background thread. onPostExecute stores the new
		 * session cookie, user fields and subscription end, then either leaves for
		 * SubscriptionExpiredActivity or binds the video pager.
		 */
		class LoginTask extends AsyncTask<String, String, Boolean> {
			
			String json = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressBar();
			}

			@Override
			protected Boolean doInBackground(String... f_url) {
				Boolean res = true;
				try {
					JSONParser parser = new JSONParser();
					// Any exception here sets res to false, but the video request below still
					// runs.
					json = parser.postLoginUrl("https://epaper-api.example/auth/landrover/user/login", prefs.getUserName(),
							prefs.getPassword(),prefs.getSerialNumber(),prefs.getCSRFToken());

				}catch(Exception e){
					Log.v(TAG, e.toString());
					res = false;
				}

				parser = new JSONParser();
				
				// This request uses the session held before this login, because the new session is
				// only saved in onPostExecute.
				String result = parser.getJSONFromUrl("https://epaper-api.example/issues/views/youtube_videos",
						prefs.getSession());
				
					System.out.println("resultt " + result);
					
					try {
					        
					    // Each object's node_title, "video thumbnail path" and "video url" become
					    // one SetterGetter appended to the static allValue. A malformed entry is
					    // printed and stops parsing, so the list keeps whatever was appended
					    // before it.
					    JSONArray jarray = new JSONArray(result);

					        for (int i = 0; i <jarray.length(); i++) {
					            setGet = new SetterGetter();
					            JSONObject jObject = jarray.getJSONObject(i);
					            title = jObject.getString ("node_title");
								thumbnail = jObject.getString("video thumbnail path");
								url = jObject.getString("video url");
								setGet.setTitle(title);
								setGet.setThumbnail(thumbnail);
								setGet.setUrl(url);
								allValue.add(setGet);

					        }

					        return res;
					    } catch (JSONException e) {
					        e.printStackTrace();
					    }
				
				return res;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideProgressBar();
				if (result) {
					try {
						JSONObject res = new JSONObject(json);
						if (res.has("user")) {
							// The cookie is built as session_name=sessid, the form later sent in
							// the Cookie header of the issue and download requests.
							String session = (res.getString("session_name") + "=" + res
									.getString("sessid"));
							prefs.setSession(session);
							JSONObject user = res.getJSONObject("user");
							prefs.setCreatedDate(user.getString("created"));
							prefs.setLoginStatus(true);
							prefs.setUserID(user.getString("uid"));
							prefs.setDisplayName(user.getString("full_name"));
							// Appending "000" turns seconds into milliseconds before parsing; for
							// example "5" becomes 5000, which can then be compared with
							// System.currentTimeMillis.
							prefs.setSubscription(user.getString("subscription")+ "000");
							long expired = Long.parseLong(prefs.getSubscription());
							
							// A subscription end in the past closes this screen and opens
							// SubscriptionExpiredActivity.
							if (System.currentTimeMillis() > expired) {
								finish();
								Intent login = new Intent(NewsArchiveActivity.this,
										SubscriptionExpiredActivity.class);
								startActivity(login);
								
								
							} else {
								
								try{
									
									ViewPager viewPager;
									// Binds an adapter over allValue and attaches the circle
									// indicator; any failure here is printed and does not undo the
									// saved login.
									viewPager = (ViewPager)findViewById(R.id.view_pager);
									if(allValue != null && !allValue.equals("")){
									ViewPagerAdapeter adapter = new ViewPagerAdapeter(
											NewsArchiveActivity.this, allValue);
									viewPager.setAdapter(adapter);
									}
									//Bind the page indicator to the view pager
									CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.titles);
									titleIndicator.setViewPager(viewPager);
									titleIndicator.setStrokeColor(Color.BLACK);
									titleIndicator.setFillColor(Color.RED);
									
								}catch(Exception e){
									e.printStackTrace();
								}
								
								
							}
						} else if (res.has("errors")) {
							// A response without user shows the first server error; a response
							// with neither key shows nothing.
							JSONArray error_msg = res.getJSONArray("errors");
							showToast(error_msg.get(0).toString());
						}

					} catch (Exception e) {
						Log.v(TAG, e.getMessage());
						// Any parse or missing-field error in the login response ends with the
						// re-login message.
						showToast("Please re-login");
					}
				} else {
						// Reached when the login request threw in doInBackground.
						showToast(getString(R.string.server_not_found));

				}
			}
		}

	/**
	 * Fetches a CSRF token from the URL given as its only parameter and stores it. It then starts
	 * LoginTask when a device serial number is stored, and otherwise shows the no-SIM message.
	 */
	class GetCSRFTokenTask extends AsyncTask<String, String, Boolean> {

		String json = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser parser = new JSONParser();
				json = parser.postCSRFTokenUrl(f_url[0]);
				

			}catch(Exception e){
				Log.v(TAG, e.toString());
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideProgressBar();
			if (result) {
				try {
					JSONObject res = new JSONObject(json);
					String token = res.getString("token");
					// org.json getString throws instead of returning null when the token key is
					// missing, so that case reaches the catch and the login-failed toast.
					if(token != null){
						prefs.setCSRFToken(token);
						if(prefs.getSerialNumber() != null){
							new LoginTask().execute("");
						}else{
							showToast(getString(R.string.no_sim_card));
						}
						
						
						}else{
							showToast(getString(R.string.login_failed));
						}

				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					showToast(getString(R.string.login_failed));
				}
			} else {
				
				showToast(getString(R.string.login_failed));
			}
		}

}
	
	/**
	 * Fetches the video list again with the current session and rebinds the pager. The list is
	 * cleared only after the response parses as a JSON array, so an unparseable reply keeps the
	 * old entries.
	 */
	private class GetVideosTask extends AsyncTask<Void, Void, String>{
		String textResult;

		@Override
		protected String doInBackground(Void... params) {
			
			parser = new JSONParser();
            
			String result = parser.getJSONFromUrl("https://epaper-api.example/issues/views/youtube_videos",
					prefs.getSession());
			
			try {
			        
			    JSONArray jarray = new JSONArray(result);

			    allValue.clear();
			    for (int i = 0; i <jarray.length(); i++) {
			        setGet = new SetterGetter();
			        JSONObject jObject = jarray.getJSONObject(i);
                    title = jObject.getString ("node_title");
                    
                    
					thumbnail = jObject.getString("video thumbnail path");
					url = jObject.getString("video url");
					setGet.setTitle(title);
					setGet.setThumbnail(thumbnail);
					setGet.setUrl(url);
					allValue.add(setGet);
                    
			       }
			    
			       return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			return result;
		}
		
		/**
		 * Creates a new adapter over allValue; any failure is silently ignored and leaves the
		 * pager as it was.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				ViewPager viewPager;
				viewPager = (ViewPager)findViewById(R.id.view_pager);
				if(allValue != null && !allValue.equals(""))
				{
				ViewPagerAdapeter adapter = new ViewPagerAdapeter(
						NewsArchiveActivity.this, allValue);
				viewPager.setAdapter(adapter);
				}
			} catch (Exception e) {
			}
			
			
		}
		
	}

}
