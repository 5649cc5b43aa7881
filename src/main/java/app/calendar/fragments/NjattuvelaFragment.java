/*
 * Builds a two-column table of dated entries from a per-year JSON asset, grouped under bold
 * section titles, and shows a banner ad below it. onViewCreated loads the banner and reads the
 * asset. For each top-level element it adds one title row spanning both columns, then one bordered
 * row per item in that element's "body", with the date on the left and the text on the right. All
 * rows go into the TableLayout found in the activity, which is also the view the ad listener pads
 * once the banner loads. The spinner selection callbacks are empty.
 */
package app.calendar.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantetro.calendar2019.MBhumiApplication;
import com.lantetro.calendar2019.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import ads.AdsInitializer;
import callbacks.AdInitListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class NjattuvelaFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemSelectedListener {

	private AdView adView;
	/**
	 * Assigned only after the asset has been opened and read. If the ad loads before that, or the
	 * asset fails, setPadding in onAdLoaded throws and the exception is only logged.
	 */
	TableLayout tab;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		AdsInitializer.initialize(getActivity(),new AdInitListener());

		View v = inflater.inflate(R.layout.njattuvela_fragment, container,false);

		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		adView = new AdView(getActivity());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.banner_ad));
		adView = getActivity().findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				try {
					// Leave room at the bottom for the banner
					WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					int width = display.getWidth();
					// A seventh of the screen width is left as bottom padding, so a 720 px wide
					// display gives 102 px.
					tab.setPadding(0, 0, 0, width/7);
				} catch (Exception e){
					System.err.println ("ad error: " + e.getMessage());
				}
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}
		});

		String fileName =  (MBhumiApplication.defaultYear + "/njattuvela.json").toLowerCase();
		String language = getString(R.string.calendaryear);
		getActivity().setTitle("ഞാറ്റുവേലയും സംക്രമവും");

		InputStream is;
		try {
			is = getActivity().getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Each top-level element is expected to hold a "title" string and a "body" array of
			// objects with "date" and "text" keys.
			Iterator<JsonNode> weekdates = new ObjectMapper().readTree(buffer).elements();

			tab =(TableLayout)getActivity().findViewById(R.id.njatuvelaFragment);
			while(weekdates.hasNext()){
				JsonNode week = weekdates.next();
				// The "body" node is turned back into text with String.valueOf and parsed again,
				// and its elements become the rows of this section.
				Iterator<JsonNode> columns =
						new ObjectMapper().readTree(String.valueOf(week.get("body")))
								.elements();

				TextView title = new TextView(getActivity());
				TableRow trTitle = new TableRow(getActivity());
				title.setText(week.get("title").asText());
				title.setPadding(20, 20, 20, 20);
				title.setTypeface(null, Typeface.BOLD);
				trTitle.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
				// A span of 2 lets the title cover both the date and the text columns.
				params1.span = 2;
				title.setLayoutParams(params1);
				// getDimension returns pixels, and dividing by density brings the value back to
				// unscaled units for setTextSize. For example, 36 px at density 2 gives 18, and
				// the int cast drops any fraction.
				float titleTextScal = getResources().getDimension(R.dimen.title_text_size)/ getResources().getDisplayMetrics().density;
				int intTextScaleTitle = (int) titleTextScal;
				title.setTextSize(intTextScaleTitle);
				title.setTextColor(getResources().getColor(R.color.colorSpinner));
				trTitle.addView(title);
				tab.addView(trTitle);


				Iterator<JsonNode> dateIterator =columns;
				while(dateIterator.hasNext()){
					TableRow tr4 = new TableRow(getActivity());
					TableRow.LayoutParams params4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					params4.setMargins(12, 12, 12, 12);
					tr4.setBackgroundResource(R.drawable.border2);
					tr4.setLayoutParams(params4);


					TextView firstColumn = new TextView(getActivity());
					TextView secondColumn = new TextView(getActivity());

					// The 0.25 and 0.75 weights share the row's spare width 1:3 between the date
					// and text columns.
					TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
					float textScale = getResources().getDimension(R.dimen.widget_text_size) / getResources().getDisplayMetrics().density;

					int intTextSize = (int) textScale;
					params2.setMargins(1, 13, 5, 1);
					firstColumn.setPadding(10, 10, 10, 10);
					firstColumn.setTextSize(intTextSize);
					firstColumn.setLayoutParams(params2);
					params2.column = 0;


					TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.75f);
					params3.setMargins(1, 13, 5, 1);
					secondColumn.setPadding(10, 10, 10, 10);
					params3.column = 1;
					secondColumn.setTextSize(intTextSize);
					secondColumn.setBackgroundResource(R.drawable.border2);
					secondColumn.setLayoutParams(params3);


					// Exactly one body element is consumed per loop pass, after that row's views
					// are built.
					JsonNode column = dateIterator.next();
					// Prints each row's date to standard output as the table is built.
					System.out.println("title = " + column.get("date").asText());
					firstColumn.setText(column.get("date").asText());
					secondColumn.setText(column.get("text").asText());

					tr4.addView(firstColumn);
					tr4.addView(secondColumn);

					tab.addView(tr4);


				}
			}
		} catch (IOException ex) {
			// On a read or parse failure the method returns quietly, and any rows already added
			// stay in the table.
			return;
		}
	}

    /**
     * Selection callbacks do nothing, because this screen has no spinner wired to this listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
