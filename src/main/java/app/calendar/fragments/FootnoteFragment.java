/*
 * Shows a fixed note page: it sets the activity's title text view and the activity title to fixed
 * strings and loads the activity's banner ad. When the ad loads, the scroll view R.id.scrollview1
 * gets bottom padding so the content can scroll clear of the banner. All views are looked up
 * through the host activity rather than through the inflated view.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import ads.AdsInitializer;
import callbacks.AdInitListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantetro.calendar2019.R;

import java.util.ArrayList;

public class FootnoteFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {
    ArrayList<String> spinnerItems = new ArrayList<String>();
    TextView textView;
    /**
     * Holds the banner found in the activity layout; this is the instance that is loaded and
     * listened to.
     */
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager attaches the returned view to the
        // container.
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        View v = inflater.inflate(R.layout.footnote_fragment, container, false);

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
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        this.adView =  (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Padding is screen width / 7 in pixels, e.g. 720 px gives 102. A failure such as
                // a missing scroll view is printed and leaves the padding as it was.
                try {
                    // keep the content clear of the banner
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();
                    NestedScrollView scrollView = (NestedScrollView) getActivity().findViewById(R.id.scrollview1);
                    scrollView.setPadding(0,0,0,(width/7));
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

        // The title view belongs to the activity layout, so it must exist there when this runs;
        // otherwise the lookup returns null and setText throws.
        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText("അടിക്കുറിപ്പ് ");
        getString(R.string.calendaryear);
        getActivity().setTitle("അടിക്കുറിപ്പ്");
    }
}
