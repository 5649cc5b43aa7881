/*
 * Shows a year calendar, keeps the host activity's title in step with the shared static
 * selectedYear, and loads a banner ad. onViewCreated sets the title, loads the banner and calls
 * setupCalendar last, which pushes the shared year into the calendar view and wires its listeners.
 * Tapping a day stores it in selectedDate and starts DateActivity with request code 1111. When
 * that activity returns, onActivityResult sets the title again and reruns setupCalendar, so a year
 * changed in the shared field meanwhile is picked up. Paging months writes the calendar's year
 * back into that shared field.
 */
package app.calendar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ads.AdsInitializer;
import calendar.CalendarDay;
import callbacks.AdInitListener;
import com.darwindeveloper.mbicalendar.views.OneCalendarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantetro.calendar2019.DateActivity;
import com.lantetro.calendar2019.MBhumiApplication;
import com.lantetro.calendar2019.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CalendarFragment extends Fragment {
    String calendarYear;
    Calendar selectedDate;

    public CalendarFragment() {
    }

    /**
     * Safe to call more than once: each call sets the year again and replaces both listeners on
     * the same view rather than stacking new ones. The view is found through getActivity(), not
     * the fragment's own view, so the activity's layout must already contain R.id.oneCalendar.
     */
    public void setupCalendar() {
        OneCalendarView oneCalendarView = getActivity().findViewById(R.id.oneCalendar);
        oneCalendarView.setSelectedYear(MBhumiApplication.selectedYear);
        oneCalendarView.setOneCalendarClickListener(new OneCalendarView.OneCalendarClickListener() {
            @Override
            public void dateOnClick(CalendarDay calendarDay, int position) {
                // A fresh Calendar is made for each tap, so the field always holds the last tapped
                // day.
                selectedDate = Calendar.getInstance();
                selectedDate.setTime(calendarDay.getDate());
                openDate(calendarDay.getDate());

            }

            @Override
            public void dateOnLongClick(CalendarDay calendarDay, int position) {

            }
        });

        oneCalendarView.setOnCalendarChangeListener(new OneCalendarView.OnCalendarChangeListener() {
            @Override
            public void prevMonth(int year) {
                // The year passed in replaces the shared year, so the title and any later
                // setupCalendar call follow the page the user is on.
                MBhumiApplication.selectedYear = year;
                Objects.requireNonNull(getActivity()).setTitle("കലണ്ടർ "+ MBhumiApplication.selectedYear);
            }

            @Override
            public void nextMonth(int year) {
                // Same handling as prevMonth; both directions only report a year.
                MBhumiApplication.selectedYear = year;
                Objects.requireNonNull(getActivity()).setTitle("കലണ്ടർ "+ MBhumiApplication.selectedYear);
            }
        });
    }

    public void openDate(Date selectedDate) {
        Intent intent = new Intent(getActivity(), DateActivity.class);
        // The day travels as epoch milliseconds under the key "date", and 1111 must match the
        // check in onActivityResult.
        intent.putExtra("date", selectedDate.getTime());
        startActivityForResult(intent, 1111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the request code is checked; resultCode and data are ignored, so leaving
        // DateActivity by the back button also refreshes the title and the calendar.
        if (requestCode == 1111) {
            Objects.requireNonNull(getActivity()).setTitle("കലണ്ടർ " + MBhumiApplication.selectedYear);
            setupCalendar();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ad setup runs before the layout is inflated. With attachToRoot false, the fragment
        // manager adds the returned view to the container itself.
        AdsInitializer.initialize(getActivity(), new AdInitListener());
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        Log.e("DEBUG", "onResume ofFragment");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendarYear = getString(R.string.calendaryear);
        Objects.requireNonNull(getActivity()).setTitle("കലണ്ടർ " + MBhumiApplication.selectedYear);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

        });
        setupCalendar();
    }

}
