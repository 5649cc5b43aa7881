/*
 * Shows a list of events in one of two modes set by the constructor argument. "today" downloads a
 * district's events as JSON, and any other value reads rows for a month from the local SQLite
 * table calendarevent. onViewCreated finds the activity's views, fills a spinner with district
 * names or Malayalam month names, and registers this fragment as the spinner's listener, so each
 * selection arrives at onItemSelected. In today mode the choice is saved to shared preferences and
 * fetchDistrictEvents runs on an AsyncTask, which refills the list fields and binds them to the
 * RecyclerView on the UI thread. In month mode loadEventsFromDb refills the same fields
 * synchronously and the list is rebound at once.
 */
package app.calendar.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantetro.calendar2019.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import ads.AdsInitializer;
import database.DatabaseHelper;
import callbacks.AdInitListener;
import app.calendar.ui.CalendarAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

@SuppressLint("ValidFragment")
public class EventListFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Database ids as strings, kept index-parallel with titles and subtitles in month mode; today
     * mode leaves it empty.
     */
    ArrayList<String> eventIds;
    int selectedIndex;
    ArrayList<String> subtitles;
    ArrayList<String> titles;
    /**
     * Spinner positions in today mode index this array, and the chosen name is also the value
     * stored under the "district" preference.
     */
    String[] districts;
    String errorMessage;
    String pubDate;
    /**
     * Lower-cased district name from the last download, passed to the adapter with that download's
     * rows.
     */
    String districtKey;
    Display display;
    ProgressBar progressBar;
    RecyclerView eventList;
    private AdView adView;
    private final String mode;
    /**
     * Same order as monthNames, so a spinner position picks both the displayed name and the code
     * used in the database query.
     */
    String[] monthCodes;
    String[] monthNames;
    SharedPreferences.Editor prefsEditor;

    @SuppressLint("ValidFragment")
    public EventListFragment(String mode) {
        this.eventIds = new ArrayList<>();
        this.subtitles = new ArrayList<>();
        this.titles = new ArrayList<>();
        // onItemSelected resets this to 0, and month mode in onViewCreated replaces it with the
        // current month's index.
        this.selectedIndex = 1;
        this.errorMessage = "";
        this.districts = new String[]{"Thiruvananthapuram", "Kollam", "Pathanamthitta", "Alappuzha", "Kottayam", "Idukki", "Ernakulam", "Thrissur", "Palakkad", "Malappuram", "Kozhikode", "Wayanad", "Kannur", "Kasaragod"};
        this.monthCodes = new String[]{"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
        this.monthNames = new String[]{"ജനുവരി", "ഫെബ്രുവരി", "മാർച്ച്", "ഏപ്രിൽ", "മേയ്", "ജൂൺ", "ജൂലായ്\u200c", "ഓഗസ്റ്റ്\u200c", "\u200dസെപ്റ്റംബര്\u200d", "ഒക്ടോബർ", "നവംബർ", "ഡിസംബർ"};
        this.mode = mode;
    }

    // Strips HTML entities and turns consonant + virama + ZWJ sequences into atomic chillu letters
    public String normalizeText(String line) {
        // Both the "&zwj;" entity and the literal U+200D forms map to the same chillu letter, so
        // text is normalized whichever way the source encodes the joiner.
        return line.replaceAll("&nbsp;", "").replace("\u0d23\u0d4d&zwj;", "\u0d7a").replace("\u0d28\u0d4d&zwj;", "\u0d7b").replace("\u0d30\u0d4d&zwj;", "\u0d7c").replace("\u0d32\u0d4d&zwj;", "\u0d7d").replace("\u0d33\u0d4d&zwj;", "\u0d7e").replace("&mdash;", "\u2014").replace("\u0d32\u0d4d\u200d", "\u0d7d").replace("\u0d30\u0d4d\u200d", "\u0d7c").replace("\u0d33\u0d4d\u200d", "\u0d7e").replace("\u0d23\u0d4d\u200d", "\u0d7a").replace("\u0d28\u0d4d\u200d", "\u0d7b").replace("&#39;", "'");
    }

    void loadEventsFromDb(String month) {
        try {
            this.eventIds = new ArrayList<>();
            this.subtitles = new ArrayList<>();
            this.titles = new ArrayList<>();
            DatabaseHelper dbHelper = new DatabaseHelper(getContext());
            Cursor cursor = dbHelper.getWritableDatabase()
                    .rawQuery("SELECT * FROM calendarevent where eventdate like ? ORDER BY eventdate  ", new String[]{"%-" + month + "-%"});
            if (cursor.moveToNext()) {
                do {
                    // Columns are read by position: 3 and 4 joined by a space become the subtitle,
                    // 1 and 2 joined by a newline the title, and 0 the id.
                    String publishedDate = cursor.getString(3) + " " + cursor.getString(4);
                    String title = cursor.getString(1) + "\n" + cursor.getString(2);
                    this.eventIds.add("" + cursor.getInt(0));
                    this.subtitles.add(publishedDate);
                    this.titles.add(title);
                } while (cursor.moveToNext());
            } else {
                // With no rows, only subtitles gets this message, so titles and eventIds stay
                // empty.
                this.subtitles.add("ഈ മാസം നിങ്ങൾക്ക് ഓർമിക്കേണ്ട കുറിപ്പുകളൊന്നും തന്നെയില്ല.");
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    /**
     * doInBackground does the whole download off the UI thread and returns null; the list is
     * updated from the finally block of fetchDistrictEvents, not from an onPostExecute.
     */
    class DistrictEventsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            EventListFragment.this.fetchDistrictEvents(params[0]);
            return null;
        }
    }

    // Downloads the district's events; while the screen is open, the list is refreshed on the UI
    // thread whatever the outcome
    void fetchDistrictEvents(String districtName) {
        // Fresh lists for this download, so rows from an earlier district never mix in.
        this.eventIds = new ArrayList<>();
        this.subtitles = new ArrayList<>();
        this.titles = new ArrayList<>();
        try {
            this.districtKey = districtName.toLowerCase();

            // The lower-cased district name is a path segment, e.g. "Kollam" requests
            // .../json/kollam/events.
            URLConnection apiConnection = new URL("https://www.news-portal.example/json/" + districtName.toLowerCase() + "/events").openConnection();
            InputStream in = apiConnection.getInputStream();
            String encoding = apiConnection.getContentEncoding();
            // Without a Content-Encoding header the body is decoded as UTF-8.
            if (encoding == null) {
                encoding = "UTF-8";
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] inByteArray = new byte[8192];
            // Reads 8192-byte chunks into the buffer until read returns -1; only then is the whole
            // body decoded and parsed.
            while (true) {
                int inByteLength = in.read(inByteArray);
                if (inByteLength != -1) {
                    baos.write(inByteArray, 0, inByteLength);
                } else {
                    in.close();
                    String body = new String(baos.toByteArray(), encoding);
                    ObjectMapper jsonParser = new ObjectMapper();

                    // A body of only whitespace and newlines skips parsing and leaves the lists
                    // empty, yet still counts as success below.
                    if (!body.replace("\n", "").trim().equals("")) {
                        // Malformed JSON raises a Jackson exception that is an IOException, so it
                        // reaches the IOException branch below.
                        JsonNode root = jsonParser.readTree(body);
                        Iterator<JsonNode> iterator = root.get("_news").elements();
                        this.pubDate = root.get("pubdate").asText();
                        while (iterator.hasNext()) {
                            JsonNode event = iterator.next();

                            // Entries whose title is blank after trimming are skipped, keeping
                            // titles and subtitles the same length.
                            if (!event.get("title").asText().trim().equals("")) {
                                String title2 = event.get("title").asText();
                                String description = normalizeText(event.get("body").asText());
                                this.subtitles.add(description);
                                String title = normalizeText(title2);
                                this.titles.add(title);
                            }
                        }
                    }
                    this.errorMessage = "";
                    break;
                }
            }
        } catch (UnknownHostException e) {
            this.errorMessage = "Please check your internet connection";
            // On failure the message becomes the only title, with no subtitle row.
            this.titles.add("Please check your internet connection");
        } catch (IOException e) {
            e.printStackTrace();
            this.errorMessage = "Please check your internet connection";
            this.titles.add("Please check your internet connection");
        } finally {
            Activity activity = getActivity();
            // This download's own rows, so a later download that replaces the fields cannot
            // change them before they are shown.
            ArrayList<String> titles = this.titles, subtitles = this.subtitles;
            String pubDate = this.pubDate, districtKey = this.districtKey;

            // A screen left before the download ends has no activity, and nothing is shown.
            if (activity != null) activity.runOnUiThread(() -> {
                EventListFragment.this.eventList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
                EventListFragment.this.eventList.setLayoutManager(layoutManager);
                EventListFragment.this.eventList.setAdapter(new CalendarAdapter(titles, subtitles, pubDate, districtKey, activity));
                // The bar is hidden on every outcome because this runs from finally.
                EventListFragment.this.progressBar.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs each time the view is created, before the layout is inflated.
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        // Passing false leaves attaching the view to its container to the fragment framework.
        return inflater.inflate(R.layout.todayevent_fragment, container, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        this.selectedIndex = 0;
        // Any mode other than "today" falls to the month branch.
        if (this.mode.equals("today")) {
            try {
                this.prefsEditor.putString("district", this.districts[position]);
                // commit writes the preference synchronously, so the district is on disk before
                // the download starts.
                this.prefsEditor.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.progressBar.setVisibility(View.VISIBLE);
                // Every selection starts a new task; each task shows its own rows because
                // fetchDistrictEvents captures them before posting to the UI thread.
                new DistrictEventsTask().execute(this.districts[position]);
            } catch (Exception ex) {
            }
        } else {
            // The month branch queries on the UI thread and rebinds at once, so no progress bar is
            // shown.
            loadEventsFromDb(this.monthCodes[position]);
            this.eventList.setHasFixedSize(true);
            this.eventList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            this.eventList.setAdapter(new CalendarAdapter(this.subtitles, this.titles, this.eventIds, this.mode, getContext()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        // The ad that is loaded is the AdView found in the activity's layout by id.
        this.adView = (AdView) getActivity().findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                try {
                    int width = ((WindowManager) EventListFragment.this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    // Bottom padding of one seventh of the screen width is added once an ad loads,
                    // e.g. 1080 px wide gives 154 px.
                    EventListFragment.this.eventList.setPadding(0, 0, 0, width / 7);
                } catch (Exception ex) {
                    System.err.println("ad error: " + ex.getMessage());
                }
            }
        });
        // The editor is kept in a field so onItemSelected can save the chosen district to this
        // private preferences file.
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("CalendarEventPref", Context.MODE_PRIVATE);
        this.prefsEditor = preferences.edit();
        this.eventIds = new ArrayList<>();
        this.subtitles = new ArrayList<>();
        this.titles = new ArrayList<>();
        // Views are looked up through the activity, so these ids are resolved anywhere in its
        // layout.
        this.eventList = (RecyclerView) getActivity().findViewById(R.id.event_recycler_view);
        String calendarYear = getString(R.string.calendaryear);
        // Both branches below replace this title.
        getActivity().setTitle("കലണ്ടർ " + calendarYear);
        Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinner_todayevent);
        // No download is started in this method; in today mode the first one begins when the
        // spinner reports a selection to onItemSelected.
        spinner.setOnItemSelectedListener(this);
        this.progressBar = (ProgressBar) getActivity().findViewById(R.id.pbHeaderProgress);
        if (this.mode.equals("today")) {
            getActivity().setTitle("ഇന്നത്തെ പരിപാടി");
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, this.districts);
            districtAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(districtAdapter);
            String selectedDistrict = preferences.getString("district", null);
            if (selectedDistrict != null) {
                // The stored name is looked up by equality among districts to restore the last
                // choice.
                spinner.setSelection(districtAdapter.getPosition(selectedDistrict));
            }
            Display display2 = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // One third of the width is used for the bar's side and both side margins, e.g. 1080
            // px gives a 360 px square bar with 360 px on each side.
            int screenWidth = display2.getWidth() / 3;
            this.progressBar.getLayoutParams().height = screenWidth;
            this.progressBar.getLayoutParams().width = screenWidth;
            // The cast requires the progress bar's parent to be a FrameLayout.
            ViewGroup.MarginLayoutParams margins = (FrameLayout.LayoutParams) this.progressBar.getLayoutParams();
            margins.setMargins(screenWidth, 0, screenWidth, 0);
            this.progressBar.setLayoutParams(margins);
        } else {
            // Pattern "M" gives the month number without padding, so March gives "3" and index 2,
            // which is "mar".
            SimpleDateFormat dateFormat = new SimpleDateFormat("M");
            String currentMonth = dateFormat.format(new Date());
            getActivity().setTitle("ഓർമ്മക്കുറിപ്പുകൾ");
            this.progressBar.setVisibility(View.GONE);
            this.selectedIndex = Integer.parseInt(currentMonth) - 1;
            System.out.println("");
            // The current month's rows are loaded before the spinner gets its adapter, so the list
            // is filled on first display.
            loadEventsFromDb(this.monthCodes[this.selectedIndex]);
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, this.monthNames);
            monthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(monthAdapter);
            // Calendar.MONTH is 0-based, so it selects the same entry as selectedIndex.
            spinner.setSelection(Calendar.getInstance().get(Calendar.MONTH));
            this.eventList.setHasFixedSize(true);
            this.eventList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            // This constructor takes subtitles before titles and adds ids and mode, unlike the one
            // used for downloaded rows.
            this.eventList.setAdapter(new CalendarAdapter(this.subtitles, this.titles, this.eventIds, this.mode, getContext()));
        }
    }
}
