/*
 * Shows a spinner of star names read from a per-year JSON asset and displays the matching
 * description text when one is picked. onCreateView starts ad setup and inflates the layout;
 * onViewCreated loads the banner, fills two parallel lists from the asset and binds the star list
 * to the spinner. onItemSelected uses the selected position as an index into descriptions, so both
 * lists must keep the same length and order. Views are looked up through the hosting activity
 * rather than through the fragment's own view.
 */
package app.calendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantetro.calendar2019.MBhumiApplication;
import com.lantetro.calendar2019.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ads.AdsInitializer;
import callbacks.AdInitListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class NakshathramFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemSelectedListener {

	private AdView adView;
	/**
	 * Parallel to stars: entry i is the description for star i, and both are appended in the same
	 * loop pass.
	 */
	List<String> descriptions = new ArrayList<String>();
	List<String> stars = new ArrayList<String>();
	TextView descriptionView;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		AdsInitializer.initialize(getActivity(),new AdInitListener());

		View v = inflater.inflate(R.layout.nakshathram_fragment, container,false);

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
					// The bottom padding is a seventh of the screen width, so a 1080 px wide
					// display gives 154 px of room for the banner.
					int width = display.getWidth();
					NestedScrollView sc = getActivity().findViewById(R.id.scrollview1);
					sc.setPadding(0, 0, 0, width/7);
				} catch (Exception e){
					// Any failure here, such as getActivity() returning null after the fragment is
					// detached, is only logged.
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

	    Spinner spinner = (Spinner)getActivity().findViewById(R.id.spinner_nakshathram);
	    spinner.setOnItemSelectedListener(this);

        descriptionView = (TextView)getActivity().findViewById(R.id.nakshathram_desc);
        getActivity().setTitle("നക്ഷത്രഫലങ്ങൾ");

        // The year and the suffix are lower-cased together, so the asset folder name must be lower
        // case.
        String fileName =  (MBhumiApplication.defaultYear + "/future.json").toLowerCase();

        InputStream is;
        try {
            is = getActivity().getAssets().open(fileName);
            // The whole asset is read with one read call into a buffer sized from available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The top-level JSON is walked with elements(), so each element is an object read for
            // its "star" and "description" keys.
            Iterator<JsonNode> dataValues = new ObjectMapper().readTree(buffer).elements();

            String stardata = "";
            String description = "";

            // A view made again for this fragment reads the file again, so the lists start empty.
            stars.clear();
            descriptions.clear();
            while (dataValues.hasNext()) {
                JsonNode data = dataValues.next();
                stardata =  data.get("star").asText();
                // Runs of whitespace collapse to one space, so "a\n\n  b " becomes "a b".
                description = data.get("description").asText().replaceAll("\\s+", " ").trim();
                stars.add(stardata);
                descriptions.add(description);
            }


		    // The adapter is given the stars list itself, which lines up spinner positions with
		    // indexes in descriptions.
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,stars);
		    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		    spinner.setAdapter(adapter);

        } catch (IOException ex) {
            // If the asset cannot be opened or parsed, the spinner gets no adapter and both lists
            // stay empty.
            ex.printStackTrace();
        }

	 }
	 
	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		 // Here pos is the same index as in stars, which is what pairs the chosen star with its
		 // description.
		 String description = descriptions.get(pos);
		 descriptionView.setText(description);
	   }
	 
	 @Override
	 public void onNothingSelected(AdapterView<?> arg0) {
	 }

}
