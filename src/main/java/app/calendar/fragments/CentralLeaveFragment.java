/*
 * Builds a holiday table from centralgovtleave.json in the default year's asset folder, and pads
 * the table for a banner ad once the ad loads. onViewCreated registers the ad listener first, then
 * reads the whole asset and parses it with Jackson. For each top-level element it adds a bold
 * title row spanning two columns, followed by one bordered row per date/text pair in that
 * element's body. The ad callback pads tableLayout, which is only assigned after the listener is
 * registered, so the padding depends on the ad finishing its load after this method has run.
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

public class CentralLeaveFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {
    /**
     * Assigned while the asset is parsed and read later by the ad callback; it stays null if the
     * asset cannot be opened.
     */
    TableLayout tableLayout;
    TextView textView;
    ArrayList<String> spinnerItems = new ArrayList<>();
    ArrayList<String> values = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager attaches the returned view to the
        // container.
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        View v = inflater.inflate(R.layout.central_leave_fragment, container, false);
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
        AdView adView = new AdView(Objects.requireNonNull(getActivity()));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        AdView mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Bottom padding is a seventh of the screen width in pixels, e.g. 1080 / 7 = 154
                // after integer division. Any exception, including a null tableLayout when the
                // asset failed, is printed and leaves the table unpadded.
                try {
                    // keep the list clear of the banner
                    WindowManager wm = (WindowManager) Objects.requireNonNull(getActivity()).getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();
                    tableLayout.setPadding(0,0,0,width/7);

                } catch (Exception e){
                    System.err.println("ad error: "+ e.getMessage());
                }
            }

            @Override
            public void onAdClosed() {
            }
        });

        getString(R.string.calendaryear);
        // The whole path is lowercased, so the asset folder must be stored in lowercase, whatever
        // case defaultYear renders with.
        String jsonFile = (MBhumiApplication.defaultYear + "/" + "centralgovtleave.json").toLowerCase();

        Objects.requireNonNull(getActivity()).setTitle("കേന്ദ്ര സർക്കാർ അവധി");


        try {
            // The buffer is sized from available() and filled by a single read, before Jackson
            // parses the bytes into a tree.
            InputStream is = getActivity().getAssets().open(jsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // elements() yields array items, or field values when the root is an object; each one
            // is expected to carry "title" and "body".
            Iterator<JsonNode> mainIterator = new ObjectMapper().readTree(buffer).elements();
            tableLayout = getActivity().findViewById(R.id.centralLeaveFragment);
            while (mainIterator.hasNext()) {
                JsonNode obj = mainIterator.next();
                TableRow.LayoutParams dateParam;
                TableRow.LayoutParams textParam;
                TextView date;
                TextView text;
                // the body is parsed again as its own list of date/text entries
                Iterator<JsonNode> itr = new ObjectMapper().readTree(String.valueOf(obj.get("body"))).elements();
                // If an entry has no body, String.valueOf gives the text "null". That parses to a
                // null node with no elements, so the title row is added with nothing under it.
                TextView txtTitle = new TextView(getActivity());
                TableRow tableRow= new TableRow(getActivity());
                txtTitle.setText(obj.get("title").asText());
                txtTitle.setPadding(20, 20, 20, 20);
                txtTitle.setTypeface(null, Typeface.BOLD) ;
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1.0f);
                // Spanning two columns lets the title stretch across both the date column and the
                // text column of the rows below it.
                lp.span=2;
                txtTitle.setLayoutParams(lp);
                // getDimension returns pixels; dividing by density gives dp, which is truncated to
                // int and applied as sp. For example, 54 px at density 3.0 gives 18.
                txtTitle.setTextSize(
                        (int)(getResources().getDimension(
                                R.dimen.title_text_size)/
                                getResources().getDisplayMetrics().density));
                txtTitle.setTextColor(getResources().getColor(R.color.colorSpinner));
                tableRow.addView(txtTitle);
                tableLayout.addView(tableRow);

                // Each body entry needs "date" and "text". A missing field makes get return null,
                // and asText then throws a NullPointerException, which the IOException catch does
                // not handle.
                while (itr.hasNext()) {
                    TableRow row= new TableRow(getActivity());
                    TableRow.LayoutParams param = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    param.setMargins(12,12,12,12);
                    row.setBackgroundResource(R.drawable.border2);
                    row.setLayoutParams(param);
                    date = new TextView(getActivity());
                    text = new TextView(getActivity());
                    // Weights 0.25 and 0.75 split the row's spare width one to three between the
                    // date and the text.
                    dateParam = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            0.25f);
                    textParam = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            0.75f);
                    int textSize= (int)(getResources().getDimension(R.dimen.widget_text_size)/
                            getResources().getDisplayMetrics().density);
                    dateParam.setMargins(1,13, 5,1);
                    date.setPadding(10, 10, 10, 10);
                    date.setTextSize(textSize);
                    date.setLayoutParams(dateParam);
                    // The date and the text keep their weighted params, in columns 0 and 1 under
                    // the title that spans both.
                    dateParam.column = 0;
                    dateParam.setMargins(1,13, 5,1);
                    text.setPadding(10, 10, 10, 10);
                    textParam.column = 1;
                    text.setTextSize(textSize);
                    text.setBackgroundResource(R.drawable.border2);
                    text.setLayoutParams(textParam);

                    JsonNode jsonObject = itr.next();
                    date.setText(jsonObject.get("date").asText());
                    text.setText(jsonObject.get("text").asText());
                    row.addView(date);
                    row.addView(text);
                    tableLayout.addView(row);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught, and with Jackson that includes malformed JSON. Rows
            // added before the failure stay in the table, and the title is already set.
            e.printStackTrace();

        }
    }
}
