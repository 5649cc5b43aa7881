/*
 * Builds a table from muhurthangal.json in the default year's asset folder, then loads the
 * activity's banner ad. Each top-level element becomes a bold title row spanning two columns,
 * followed by one bordered row for every date/text pair in its body; each date is also printed to
 * standard output. The ad listener is registered after the table is built. When the ad loads, it
 * pads the bottom of tableLayout so the last rows can scroll clear of the banner.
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

public class MuhurthamFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {
    ArrayList<String> spinnerItems = new ArrayList<>();
    TextView textView;
    /**
     * Filled while parsing and read later by the ad callback, so it stays null if the asset could
     * not be opened.
     */
    TableLayout tableLayout;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        // With attachToRoot false, the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.muhurtham_fragment, container, false);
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
        String jsonFile = (MBhumiApplication.defaultYear + "/" + "muhurthangal.json").toLowerCase();

        getString(R.string.calendaryear);
        Objects.requireNonNull(getActivity()).setTitle("മുഹൂർത്തങ്ങൾ");

        try {
            // The buffer is sized from available() and filled by a single read, before Jackson
            // parses the bytes.
            InputStream is = getActivity().getAssets().open(jsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // elements() yields array items, or field values when the root is an object; each one
            // is expected to carry "title" and "body".
            Iterator<JsonNode> mainIterator = new ObjectMapper().readTree(buffer).elements();
            TextView txtTitle;
            TableRow.LayoutParams lp;
            TextView date;
            TextView text;
            tableLayout = getActivity().findViewById(R.id.muhurthamFragment);
            while (mainIterator.hasNext()) {
                JsonNode entry = mainIterator.next();
                TableRow.LayoutParams dateParam;
                // the body is parsed again as its own list of date/text entries
                Iterator<JsonNode> itr = new ObjectMapper().readTree(String.valueOf(entry.get("body"))).elements();

                // An entry without a body gives the text "null" above, which parses to a null node
                // with no elements, so only its title row appears.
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
                // Spanning two columns lets the title cover both the date column and the text
                // column below it.
                lp.span=2;
                txtTitle.setLayoutParams(lp);
                // Pixels divided by density give dp, which is truncated to int and applied as sp.
                // For example, 54 px at density 3.0 gives 18.
                txtTitle.setTextSize(
                        (int)(getResources().getDimension(
                                R.dimen.title_text_size)/
                                getResources().getDisplayMetrics().density));
                txtTitle.setTextColor(getResources().getColor(R.color.colorSpinner));
                row1.addView(txtTitle);
                tableLayout.addView(row1);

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
                    TableRow.LayoutParams textParam = new TableRow.LayoutParams(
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

                // The iterator advances only here. Each item needs "date" and "text"; a missing
                // field makes get return null, and asText then throws an uncaught
                // NullPointerException.
                JsonNode item = itr.next();
                // Printed once per row; on Android, standard output is routed to the system log.
                System.out.println("title = " + item.get("date").asText());
                date.setText(item.get("date").asText());
                text.setText(item.get("text").asText());
                row.addView(date);
                row.addView(text);
                tableLayout.addView(row);
                }
            }

        } catch (IOException e) {
            // Only IOException is caught, and with Jackson that includes malformed JSON. Rows
            // added before the failure stay in place, and the ad is still set up below.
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
                // Bottom padding is a seventh of the screen width in pixels, e.g. 1080 / 7 = 154.
                // Any exception here is printed and leaves the table unpadded.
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
