/*
 * Shows the special days of MBhumiApplication.defaultYear. onCreateView starts the ad SDK and
 * inflates the layout. onViewCreated then sets the title, reads that year's vishesham.json from
 * the assets into two parallel lists, hands them to FestivalAdapter with the mode, and loads a
 * banner.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lantetro.calendar2019.MBhumiApplication;
import com.lantetro.calendar2019.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import ads.AdsInitializer;
import app.calendar.ui.FestivalAdapter;
import callbacks.AdInitListener;

/**
 * Lists the year's special days from vishesham.json, a date and a description a row, through
 * FestivalAdapter in the mode it was given.
 */
public class VishesamFragment extends Fragment {
    private final String mode;

    public VishesamFragment(String mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        return inflater.inflate(R.layout.vishesham_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Objects.requireNonNull(getActivity()).setTitle("വിശേഷ ദിവസങ്ങൾ");
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        try {
            // The asset sits in a folder named after the default year, and the JSON must be an
            // array of objects that each hold date and description.
            JsonNode days = new ObjectMapper().readTree(getActivity().getAssets().open(MBhumiApplication.defaultYear + "/vishesham.json"));
            for (JsonNode day : days) {
                // Both lists are filled in the same step, so date i and description i always
                // belong to the same day.
                dates.add(day.get("date").asText());
                descriptions.add(day.get("description").asText());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView list = view.findViewById(R.id.vishesham_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new FestivalAdapter(dates, descriptions, mode, getActivity()));
        // The banner is looked up in the hosting activity's layout, not in this fragment's view.
        AdView adView = getActivity().findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
