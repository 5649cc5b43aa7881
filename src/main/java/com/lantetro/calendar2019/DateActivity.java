/*
 * Shows one day of a calendar from bundled assets and lets the user step to the previous or next
 * day by swiping sideways. onCreate sets a fixed default locale and chooses the start date: the
 * current time when a nonzero "widgetdate" extra is present, otherwise the "date" extra.
 * renderDate then loads that day's header image, JSON data and day image and fills the text views.
 * The gesture listener moves the shared calendar one day, refuses years outside minYear..maxYear,
 * and updates MBhumiApplication.selectedYear and AppState before rendering a new year.
 * widgetDateMillis also acts as a flag that changes what back and up navigation do.
 */
package com.lantetro.calendar2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ads.AdsInitializer;
import calendar.ToastHelper;
import callbacks.AdInitListener;
import state.AppState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DateActivity extends AppCompatActivity
{
	private AdView adView;
	ImageView dateImage, headImage, addButton;
	private TextView monthText, dayText;
	private TextView festivalsText;
	private TextView  rahuText, gulikaText, yamakandakaText;
	private TextView udhayamText, asthamayamText;
	private TextView luhrText, asarText, magribText, ishaText, subhiText;
	/**
	 * Bounds for swiping only: a swipe that would land in a year outside 2022..2023 is undone.
	 */
	private int maxYear = 2023, minYear = 2022;

	/**
	 * Holds the day being shown; swipes move it and copy its time into date before each render.
	 */
	Calendar calendar;
	Date date;

	int year;
	ActionBar actionBar;
	Activity activity;
	private GestureDetector gestureDetector;
	/**
	 * A nonzero widgetDateMillis marks a launch through the "widgetdate" extra; its value is not
	 * used as a date.
	 */
	long widgetDateMillis, dateMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdsInitializer.initialize(this, new AdInitListener());

		setContentView(R.layout.activity_date);

		// This runs before any rendering because renderDate builds its date formats from the
		// configuration locale's display name.
		Locale locale = new Locale("us");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		year = MBhumiApplication.selectedYear;

		activity = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		addButton = (ImageView) findViewById(R.id.add);
		setSupportActionBar(toolbar);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		try {
			Date now = new Date();
			// A missing extras bundle makes this throw, and the catch at the end of onCreate logs
			// it, leaving the screen unfilled.
			widgetDateMillis = data.getLong("widgetdate");
			if(widgetDateMillis != 0){
				// With a widget launch, today is shown regardless of the extra's value.
				dateMillis = now.getTime();
			}else{
				dateMillis = data.getLong("date");
			}
			date = new Date(dateMillis);

			dateImage = (ImageView) findViewById(R.id.date);
			headImage = (ImageView) findViewById(R.id.head);
			monthText = (TextView) findViewById(R.id.month_id);
			dayText = (TextView) findViewById(R.id.day);
			festivalsText = (TextView) findViewById(R.id.festivals);
			rahuText = (TextView) findViewById(R.id.rahu);
			gulikaText = (TextView) findViewById(R.id.gulika);
			yamakandakaText = (TextView) findViewById(R.id.yamakandaka);
			udhayamText = (TextView) findViewById(R.id.udhayam);
			asthamayamText = (TextView) findViewById(R.id.asthamayam);
			luhrText = (TextView) findViewById(R.id.luhr);
			asarText = (TextView) findViewById(R.id.asar);
			magribText = (TextView) findViewById(R.id.magrib);
			ishaText = (TextView) findViewById(R.id.isha);
			subhiText = (TextView) findViewById(R.id.subhi);

			calendar = Calendar.getInstance();
			calendar.setTime(date);
			AppState.month = calendar.get(Calendar.MONTH);

			renderDate(date);

			actionBar = getSupportActionBar();

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			// The title uses AppState.year as it stands; here it is not recomputed from the shown
			// date.
			actionBar.setTitle("\u0d15\u0d32\u0d23\u0d4d\u0d1f\u0d7c " + AppState.year);

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shown day's millis go to the add screen; finishing here means back from
					// that screen does not return to this one.
					Intent intent = new Intent(getApplicationContext(), EventAddActivity.class);
					intent.putExtra("date", date.getTime());
					DateActivity.this.startActivity(intent);
					DateActivity.this.finish();
				}
			});

			GestureDetector.OnGestureListener onGestureListener = new GestureListener();

			gestureDetector = new GestureDetector(onGestureListener);

			View.OnTouchListener gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent(event)) {
						return true;
					}
					return false;
				}
			};


			adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// The listener is attached after loadAd is called, and once an ad loads the bottom
			// padding is set to width / 7, e.g. 1080 px wide gives 154 px.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					try {
						Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						int width = display.getWidth();  // deprecated
						LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.relativeLayout);
						relativeLayout.setPadding(0, 0, 0, width / 7);
					} catch (Exception e) {
						System.err.println("ad error: " + e.getMessage());
					}
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdClosed() {
				}
			});

		} catch (Exception e) {
			Log.e("DateActivity", e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only for a launch with a nonzero widget date does back also exit the app after the
		// default handling.
		if (widgetDateMillis != 0) {
			ExitActivity.exitApplication(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets later getIntent calls see its extras; onCreate does not run
		// again, so the shown date stays unchanged here.
		setIntent(intent);
	}

	/**
	 * Loads assets under "<selectedYear>/": head/<M>.png, months/<MMM/d>.json and day/<MMM_d>.png.
	 * For 5 March 2022 these are 2022/head/3.png, 2022/months/mar/5.json and 2022/day/mar_5.png.
	 * Callers must update selectedYear before calling when the year changes. Also shows or hides the
	 * add button for this date. Always returns "".
	 */
	private String renderDate(Date date) {
		// The add button shows for any date later than this moment minus 24 hours, e.g. at 10:00
		// today a date of yesterday 11:00 still counts.
		long yesterdayMills = System.currentTimeMillis() - 24*60*60*1000; //time of yesterday

		if(date.getTime() > yesterdayMills)
			addButton.setVisibility(View.VISIBLE);
		else
			addButton.setVisibility(View.INVISIBLE);

		try {
			Display display = getWindowManager().getDefaultDisplay();
			// The screen width drives every image size set below.
			int width = display.getWidth();
			InputStream ims = null;

			String locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMM/d", new Locale(locale));
			SimpleDateFormat monthNumberFormat = new SimpleDateFormat("M", new Locale(locale));
			SimpleDateFormat dayImageFormat = new SimpleDateFormat("MMM_d", new Locale(locale));

			String dateImageString;
			String month = monthFormat.format(date);
			month = month.toLowerCase();
			// When the locale has no month abbreviations, "MMM" can format as "M01".."M12". After
			// lowercasing, this chain maps them to jan..dec so the asset names match, e.g. "m03/5"
			// becomes "mar/5".
			if (month.contains("m01")) {
				month = month.replace("m01", "jan");
			} else if (month.contains("m02")) {
				month = month.replace("m02", "feb");
			} else if (month.contains("m03")) {
				month = month.replace("m03", "mar");
			} else if (month.contains("m04")) {
				month = month.replace("m04", "apr");
			} else if (month.contains("m05")) {
				month = month.replace("m05", "may");
			} else if (month.contains("m06")) {
				month = month.replace("m06", "jun");
			} else if (month.contains("m07")) {
				month = month.replace("m07", "jul");
			} else if (month.contains("m08")) {
				month = month.replace("m08", "aug");
			} else if (month.contains("m09")) {
				month = month.replace("m09", "sep");
			} else if (month.contains("m10")) {
				month = month.replace("m10", "oct");
			} else if (month.contains("m11")) {
				month = month.replace("m11", "nov");
			} else if (month.contains("m12")) {
				month = month.replace("m12", "dec");
			}

			month = month.toLowerCase();

			String jsonFileName = MBhumiApplication.selectedYear + "/months/" + month.toLowerCase() + ".json";

			String headTxt = MBhumiApplication.selectedYear + "/head/" + monthNumberFormat.format(date).toLowerCase() + ".png";
			ims = getAssets().open(headTxt);
			Drawable head = Drawable.createFromStream(ims, null);
			headImage.setImageDrawable(head);
			ims.close();

			ims = getAssets().open(jsonFileName);
			// The header height is a seventh of the screen width.
			headImage.getLayoutParams().height = width / 7;
			// The buffer is sized from available() and filled by a single read, and the JSON is
			// parsed from that buffer.
			int size = ims.available();
			byte[] buffer = new byte[size];
			ims.read(buffer);
			ims.close();

			ObjectMapper parser = new ObjectMapper();
			try {
				// The JSON must have day, description, rahu, gulika, yamakandaka, niskaram and
				// udhay_asthamay. A missing field makes get return null, and the resulting
				// NullPointerException is not caught by either IOException handler, so it reaches
				// the caller.
				JsonNode data = parser.readTree(buffer);

				String dateNo = data.get("day").asText();
				String festivals = data.get("description").asText();
				// A space is appended to each of these values; the trim checks further down ignore
				// it.
				String rahu = data.get("rahu").asText()+" ";
				String gulika = data.get("gulika").asText()+" ";
				String yamakandaka = data.get("yamakandaka").asText()+" ";

				JsonNode niskaram = data.get("niskaram");
				JsonNode udayAstamyam = data.get("udhay_asthamay");

				// The same month-code mapping as above is applied to the day image name, e.g.
				// "m03_5" becomes "mar_5".
				dateImageString = dayImageFormat.format(date).toLowerCase();
				if (dateImageString.contains("m01")) {
					dateImageString = dateImageString.replace("m01", "jan");
				} else if (dateImageString.contains("m02")) {
					dateImageString = dateImageString.replace("m02", "feb");
				} else if (dateImageString.contains("m03")) {
					dateImageString = dateImageString.replace("m03", "mar");
				} else if (dateImageString.contains("m04")) {
					dateImageString = dateImageString.replace("m04", "apr");
				} else if (dateImageString.contains("m05")) {
					dateImageString = dateImageString.replace("m05", "may");
				} else if (dateImageString.contains("m06")) {
					dateImageString = dateImageString.replace("m06", "jun");
				} else if (dateImageString.contains("m07")) {
					dateImageString = dateImageString.replace("m07", "jul");
				} else if (dateImageString.contains("m08")) {
					dateImageString = dateImageString.replace("m08", "aug");
				} else if (dateImageString.contains("m09")) {
					dateImageString = dateImageString.replace("m09", "sep");
				} else if (dateImageString.contains("m10")) {
					dateImageString = dateImageString.replace("m10", "oct");
				} else if (dateImageString.contains("m11")) {
					dateImageString = dateImageString.replace("m11", "nov");
				} else if (dateImageString.contains("m12")) {
					dateImageString = dateImageString.replace("m12", "dec");
				}

				dateImageString = MBhumiApplication.selectedYear + "/day/" + dateImageString + ".png";
				ims = getAssets().open(dateImageString);
				Drawable dateIm = Drawable.createFromStream(ims, null);
				dateImage.setImageDrawable(dateIm);
				ims.close();
				// The day image is half the screen width with a 386:200 aspect, e.g. 1080 px gives
				// 540 × 559.
				dateImage.getLayoutParams().width = width / 2;
				dateImage.getLayoutParams().height = (width * 200) / 386;

				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSansMalayalam-Regular.ttf");
				monthText.setTypeface(font, Typeface.BOLD);
				Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansMalayalam-Regular.ttf");
				festivalsText.setTypeface(font1);

				// A blank description hides the festivals line entirely instead of showing empty
				// text.
				if (festivals.trim().equals("")) {
					festivalsText.setVisibility(View.GONE);
				}
				else {
					festivalsText.setText(festivals);
					festivalsText.setVisibility(View.VISIBLE);
				}


				String[] labelList={"\u0d09\u0d26\u0d2f\u0d02 : ", "\u0d05\u0d38\u0d4d\u0d24\u0d2e\u0d2f\u0d02 : "};
				String[] udhayAsthamay1 = {"udhayam","asthamay"};
				LayoutInflater baseInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = baseInflater.inflate(R.layout.title_layout, null);
				TextView title = view.findViewById(R.id.text_title);
				String head_title = "\u0d09\u0d26\u0d2f\u0d3e\u0d38\u0d4d\u0d24\u0d2e\u0d2f \u0d38\u0d2e\u0d2f\u0d02 (\u0d15\u0d4b\u0d34\u0d3f\u0d15\u0d4d\u0d15\u0d4b\u0d1f\u0d4d)";
				title.setText(head_title);

				// The loop index selects labelList and udhayAsthamay1 entries, so a node with more
				// than two fields throws here. Each pass writes the same two sunrise/sunset views,
				// so one pass is enough to fill them.
				for(int i = 0; i < udayAstamyam.size(); i++) {
					View updateView = baseInflater.inflate(R.layout.text_layout, null);
					TextView titleText = updateView.findViewById(R.id.text_title);
					TextView bodyText = updateView.findViewById(R.id.text_body);


					String bodyContent = udayAstamyam.get(udhayAsthamay1[i]).asText();

					titleText.setText(labelList[i]);
					bodyText.setText(bodyContent);

					titleText.setTypeface(font, Typeface.BOLD);
					bodyText.setTypeface(font1);

					udhayamText.setText("\u0d09\u0d26\u0d2f\u0d02 : "+udayAstamyam.get("udhayam").asText());
					asthamayamText.setText("\u0d05\u0d38\u0d4d\u0d24\u0d2e\u0d2f\u0d02 : "+udayAstamyam.get("asthamay").asText());

				}

				// A blank value leaves the view's previous text in place, e.g. the time from the
				// day shown before a swipe.
				if (!rahu.trim().equals("")) {
					rahuText.setText(rahu);
				}
				if (!gulika.trim().equals("")) {
					gulikaText.setText(gulika);
				}

				if (!yamakandaka.trim().equals("")) {
					yamakandakaText.setText(yamakandaka);
				}


				String[] niskaram1 = {"luhr", "asr", "mgrb", "isha", "subhi", "udhayam"};

				// Keys are read by fixed index on every pass, so an empty niskaram object leaves
				// all five prayer-time views unchanged.
				for(int i = 0; i < niskaram.size(); i++) {

					luhrText.setText(niskaram.get(niskaram1[0]).asText());
					asarText.setText(niskaram.get(niskaram1[1]).asText());
					magribText.setText(niskaram.get(niskaram1[2]).asText());
					ishaText.setText(niskaram.get(niskaram1[3]).asText());
					subhiText.setText(niskaram.get(niskaram1[4]).asText());
				}

				// Index 0 is empty because "M" formats as 1..12, so March gives "3" and selects
				// monthNames[3].
				String monthNames[] = {"", "\u0d1c\u0d28\u0d41\u0d35\u0d30\u0d3f",
						"\u0d2b\u0d46\u0d2c\u0d4d\u0d30\u0d41\u0d35\u0d30\u0d3f",
						"\u0d2e\u0d3e\u0d7c\u0d1a\u0d4d\u0d1a\u0d4d", "\u0d0f\u0d2a\u0d4d\u0d30\u0d3f\u0d7d",
						"\u0d2e\u0d47\u0d2f\u0d4d", "\u0d1c\u0d42\u0d7a", "\u0d1c\u0d42\u0d32\u0d3e\u0d2f\u0d4d\u200c",
						"\u0d13\u0d17\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d4d",
						"\u0d38\u0d46\u0d2a\u0d4d\u0d24\u0d02\u0d2c\u0d7c\u200d ",
						"\u0d12\u0d15\u0d4d\u0d1f\u0d4b\u0d2c\u0d7c", "\u0d28\u0d35\u0d02\u0d2c\u0d7c",
						"\u0d21\u0d3f\u0d38\u0d02\u0d2c\u0d7c"};
				month = monthNames[Integer.parseInt(monthNumberFormat.format(date))];
				monthText.setText(month);

				// Parentheses around the day number are stripped, e.g. "(12)" becomes "12".
				dateNo = dateNo.replace("(", "");
				dateNo = dateNo.replace(")", "");
				dayText.setText(dateNo);
			} catch (IOException e) {
				Log.e("Exception", "exceptions" + e);
			}
		} catch (IOException e) {
			Log.e("Exceptions", "exceptions" + e);
		}

	return "";
}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// The event is dispatched to the views first, but the value returned comes from the
		// gesture detector.
		super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	public boolean onSupportNavigateUp() {
		// After a widget launch, up opens MainActivity without finishing this screen; otherwise
		// this screen just closes.
		if (widgetDateMillis != 0) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
		return super.onSupportNavigateUp();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public GestureListener() {
		}
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector keep tracking the gesture so onFling is
			// reported.
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is treated as a scroll and
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > 250)
					return false;
				// A rightward move over 120 px and faster than 200 px/s goes back one day.
				if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
					int oldYear = calendar.get(Calendar.YEAR);
					calendar.add(Calendar.DATE, -1);
					int currYear = calendar.get(Calendar.YEAR);

					// Crossing a year boundary, e.g. 1 Jan 2023 to 31 Dec 2022, sets selectedYear
					// before renderDate so the 2022 asset folder is used.
					if(oldYear != currYear) {
						if (currYear >= minYear) {
							MBhumiApplication.selectedYear=currYear;
							date = calendar.getTime();
							renderDate(date);
							AppState.year = currYear;
							AppState.month = calendar.get(Calendar.MONTH);
							actionBar.setTitle("\u0d15\u0d32\u0d23\u0d4d\u0d1f\u0d7c " + AppState.year);
						} else {

							// The step is undone, e.g. 1 Jan 2022 to 31 Dec 2021 returns to 1 Jan
							// 2022, which is then re-rendered.
							calendar.add(Calendar.DATE, +1);
							date = calendar.getTime();
							renderDate(date);
							ToastHelper.showToast(DateActivity.this, "Calendar available from January 2022!");

							return false;

						}
					} else {
						// Within the same year, selectedYear and the title stay as they are.
						date = calendar.getTime();
						AppState.month = calendar.get(Calendar.MONTH);
						renderDate(date);
						return false;
					}

				} else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					int oldYear = calendar.get(Calendar.YEAR);
					calendar.add(Calendar.DATE, +1);
					int currYear = calendar.get(Calendar.YEAR);

					if(oldYear != currYear) {
						// Going from 31 Dec 2023 to 1 Jan 2024 exceeds maxYear, so the else branch
						// steps back.
						if (currYear <= maxYear) {
							MBhumiApplication.selectedYear=currYear;
							AppState.year = currYear;
							AppState.month = calendar.get(Calendar.MONTH);
							actionBar.setTitle("\u0d15\u0d32\u0d23\u0d4d\u0d1f\u0d7c " + AppState.year);

							date = calendar.getTime();
							renderDate(date);
							if(widgetDateMillis != 0) {
								ToastHelper.showToast(activity, "hiii!");
							}
						} else {

							calendar.add(Calendar.DATE, -1);
							date = calendar.getTime();
							renderDate(date);
							ToastHelper.showToast(DateActivity.this, "End of year 2023!!");

							if(widgetDateMillis != 0) {
								ToastHelper.showToast(activity, "hiii!");
							}
							return false;

						}
					} else {
						date = calendar.getTime();
						AppState.month = calendar.get(Calendar.MONTH);
						renderDate(date);
						return false;
					}
				}

			} catch (Exception e) {

			}
			// Every path ends by returning false, including the catch for errors raised while
			// rendering.
			return false;
		}
	}
	
}
