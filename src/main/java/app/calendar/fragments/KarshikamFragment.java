/*
 * Builds a farming calendar table from karshikam.json in the default year's asset folder, then
 * loads the activity's banner ad and pads the table once the ad appears. Each top-level JSON
 * element adds two rows: a bold title spanning two columns, and a row holding the element's body
 * as plain text. The table is filled before the ad listener is registered, so tableLayout is
 * already set when onAdLoaded runs, unless the asset failed to open.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ads.AdsInitializer;
import callbacks.AdInitListener;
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
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class KarshikamFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {
    ArrayList<String> spinnerItems = new ArrayList<String>();
    TextView textView;
    /**
     * Assigned during parsing; the ad callback reads it to add bottom padding.
     */
    TableLayout tableLayout;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        // With attachToRoot false, the fragment manager attaches the returned view to the
        // container.
        View v = inflater.inflate(R.layout.karshikam_fragment_, container, false);

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        textView.setText(spinnerItems.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole path is lowercased, so the year folder must be stored in lowercase.
        String jsonFile = (MBhumiApplication.defaultYear + "/" + "karshikam.json").toLowerCase();

        getString(R.string.calendaryear);
        Objects.requireNonNull(getActivity()).setTitle("കാർഷിക കലണ്ടർ");


        try {
            // available() sizes the buffer and one read fills it; Jackson then parses the bytes
            // into a tree.
            InputStream is = getActivity().getAssets().open(jsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // elements() yields array items, or field values when the root is an object; each one
            // needs "title" and "body" fields.
            Iterator<JsonNode> mainIterator = new ObjectMapper().readTree(buffer).elements();
            TextView txtTitle;
            TableRow.LayoutParams lp;
            tableLayout = getActivity().findViewById(R.id.karshikamFragment);
            while (mainIterator.hasNext()) {
                TableRow.LayoutParams textParam;
                TextView text1;
                JsonNode entry = mainIterator.next();
                txtTitle = new TextView(getActivity());
                TableRow row1 = new TableRow(getActivity());
                txtTitle.setText(entry.get("title").asText());
                txtTitle.setPadding(20, 20, 20, 20);
                txtTitle.setTypeface(null, Typeface.BOLD) ;
                row1.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1.0f);
                // A span of 2 lets the title reach across two table columns.
                lp.span=2;
                txtTitle.setLayoutParams(lp);
                // Pixels divided by density give dp, which is truncated to int and applied as sp.
                // For example, 60 px at density 2.0 gives 30.
                txtTitle.setTextSize(
                        (int)(getResources().getDimension(
                                R.dimen.title_text_size)/
                                getResources().getDisplayMetrics().density));
                txtTitle.setTextColor(getResources().getColor(R.color.colorSpinner));
                row1.addView(txtTitle);
                tableLayout.addView(row1);
                text1 = new TextView(getActivity());
                textParam = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f);
                int textSize= (int)(getResources().getDimension(R.dimen.widget_text_size)/
                        getResources().getDisplayMetrics().density);
                textParam.setMargins(1,13, 5,1);
                text1.setPadding(20,10,10,10);
                text1.setTextSize(textSize);
                text1.setLayoutParams(textParam);
                // asText gives the text of a string node and an empty string for an array or
                // object. A missing body makes get return null, and asText then throws an uncaught
                // NullPointerException.
                text1.setText(entry.get("body").asText());
                TableRow row2 = new TableRow(getActivity());
                // The body row holds one cell, placed in the first column under the title.
                row2.addView(text1);
                tableLayout.addView(row2);
                }
        } catch (IOException e) {
            // An unreadable asset or malformed JSON stops the loop. Rows added so far remain, and
            // the ad below is still set up.
            e.printStackTrace();
        }

        AdView adView1 = new AdView(getActivity());
        adView1.setAdSize(AdSize.SMART_BANNER);
        adView1.setAdUnitId(getResources().getString(R.string.banner_ad));
        adView =  (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Bottom padding is screen width / 7 in pixels, e.g. 1440 gives 205. Exceptions
                // are printed, including the one caused by a null tableLayout when the asset could
                // not be opened.
                try {
                    // keep the list clear of the banner
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();
                    tableLayout.setPadding(0,0,0,(width/7));
                } catch (Exception e){
                    System.err.println("ad error: "+ e.getMessage());
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

        });
    }
}
