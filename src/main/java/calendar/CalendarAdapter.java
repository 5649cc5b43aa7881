/*
 * Feeds a RecyclerView a grid in which position 0 is a single header and each later position shows
 * one CalendarDay, so adapter position p maps to days index p-1. The header is filled from asset
 * PNGs: a per-month title chosen from the year and month fields, seven weekday labels and a logo,
 * each sized from the screen's sides. Day cells load a themed picture named after the date and
 * sized to a seventh of the screen's shorter side, or a blank picture for days in neither mode.
 * Taps and long taps on dated cells go to the listener given to setOnDayClickListener.
 */
package calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import com.lantetro.calendar2019.R;

import state.AppState;

/**
 * Adapter showing a header row followed by one image per day.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header assets are opened through the activity, which also supplies the window manager for
     * the header's display size; day cells use the context for both.
     */
    private Activity activity;
    private Context context;
    private int firstWeekday;
    /**
     * Kept as given and indexed by position-1 in onBindViewHolder, so its order is the order of
     * the cells after the header.
     */
    private ArrayList<CalendarDay> days;

    private int weeks;
    /**
     * Zero-based: the header asset name adds one to it, so month 0 loads <year>/head/1.png.
     */
    private int month;
    private int year;

    public CalendarAdapter(Activity activity, Context context, ArrayList<CalendarDay> days, int firstWeekday,int weeks,int month,int year) {

        this.activity = activity;
        this.context = context;
        this.days = days;
        this.firstWeekday = firstWeekday;
        this.weeks = weeks;
        this.year = year;
        this.month = month;
    }

    @Override
    public int getItemCount() {
        // One extra item for the header; an empty list still gives a count of 1, which shows the
        // header alone.
        return this.days.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 a day; onCreateViewHolder picks its layout from these same
        // numbers, so both places must change together.
        return isHeaderPosition(position) ? 0 : 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;

            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            // minimumSizeForDrawables gets the shorter side, width the longer one
            int minimumSizeForDrawables;
            if (width > height) {

                minimumSizeForDrawables = height;
            } else {

                minimumSizeForDrawables = width;

                // After this swap width holds the longer side: a 1080 by 1920 portrait screen
                // gives minimumSizeForDrawables 1080 and width 1920, and a 1920 by 1080 landscape
                // screen gives the same pair.
                width = height;
            }

            // The weekday row is a seventeenth of the longer side, 1920 / 17 = 112 pixels with
            // integer division.
            vh.weekRow.getLayoutParams().height = width / 17;

            String heads = this.year+"/head/"+(this.month+1)+".png";
            InputStream streamHeads = null;
            try {
                // On IOException the stack trace is printed and the title keeps whatever drawable
                // it held before.
                streamHeads = context.getAssets().open(heads);
                Drawable imageheads = Drawable.createFromStream(streamHeads, null);
                vh.headImage.setImageDrawable(imageheads);
                streamHeads.close();


            } catch (IOException e) {
                e.printStackTrace();
            }
            // Applied even when loading failed; with a 1080 shorter side the title is 1080 * 3.25
            // / 2 = 1755 pixels wide, truncated to int.
            vh.headImage.getLayoutParams().width = (int) ((minimumSizeForDrawables*3.25)/2);

            InputStream streamSun = null;
            try {
                // All seven labels share one try, so a missing file stops every label after it
                // from loading or being sized, while the labels before it keep their images and
                // heights.
                streamSun = activity.getAssets().open("week_title/sun.png");
                Drawable imagewSun = Drawable.createFromStream(streamSun, null);
                vh.sunImage.setImageDrawable(imagewSun);
                streamSun.close();
                // Each label is a twenty-second of the longer side, 1920 / 22 = 87 pixels in the
                // example above.
                vh.sunImage.getLayoutParams().height = width/22;


                InputStream streamMon = activity.getAssets().open("week_title/mon.png");
                Drawable imagewMon = Drawable.createFromStream(streamMon, null);
                vh.monImage.setImageDrawable(imagewMon);
                streamMon.close();
                vh.monImage.getLayoutParams().height = width/22;

                InputStream streamTue = activity.getAssets().open("week_title/tue.png");
                Drawable imagewTue = Drawable.createFromStream(streamTue, null);
                vh.tueImage.setImageDrawable(imagewTue);
                streamTue.close();
                vh.tueImage.getLayoutParams().height = width/22;

                InputStream streamWed = activity.getAssets().open("week_title/wed.png");
                Drawable imagewWed = Drawable.createFromStream(streamWed, null);
                vh.wedImage.setImageDrawable(imagewWed);
                streamWed.close();
                vh.wedImage.getLayoutParams().height = width/22;

                InputStream streamThu = activity.getAssets().open("week_title/thu.png");
                Drawable imagewThu = Drawable.createFromStream(streamThu, null);
                vh.thuImage.setImageDrawable(imagewThu);
                streamThu.close();
                vh.thuImage.getLayoutParams().height = width/22;

                InputStream streamFri = activity.getAssets().open("week_title/fri.png");
                Drawable imagewFri = Drawable.createFromStream(streamFri, null);
                vh.friImage.setImageDrawable(imagewFri);
                streamFri.close();
                vh.friImage.getLayoutParams().height = width/22;

                InputStream streamSat = activity.getAssets().open("week_title/sat.png");
                Drawable imagewSat = Drawable.createFromStream(streamSat, null);
                vh.satImage.setImageDrawable(imagewSat);
                streamSat.close();
                vh.satImage.getLayoutParams().height = width/22;




            } catch (IOException e) {
                e.printStackTrace();
            }

            InputStream streamLogo = null;
            try {
                streamLogo = activity.getAssets().open("logo.png");
                Drawable logoDrawable = Drawable.createFromStream(streamLogo, null);

                vh.logoImage.setImageDrawable(logoDrawable);
                streamLogo.close();

                // The logo spans the shorter side and is a sixth of it tall, 1080 by 180 in the
                // example; if loading fails neither size is set.
                vh.logoImage.getLayoutParams().width = minimumSizeForDrawables;
                vh.logoImage.getLayoutParams().height = minimumSizeForDrawables/6;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (holder instanceof DayViewHolder) {
            DayViewHolder vh = (DayViewHolder) holder;

            // Position 0 is the header, so day positions are shifted down by one.
            final CalendarDay day = days.get(position-1);

            // The day's flags are checked in this order: dayMode first, then monthMode, and a day
            // with neither flag shows the blank picture.
            if(day.isDayMode()) {

                // The two-pixel padding leaves a band of the background color visible around the
                // picture.
                vh.dayImage.setPadding(2, 2, 2, 2);
                vh.dayImage.setBackgroundColor(day.getBackgroundColor());

                // English month names whatever the device's language: 5 January formats as Jan_5
                // and then jan_5, which loads <theme>/day/jan_5.png.
                SimpleDateFormat simpledateformatdisplay = new SimpleDateFormat("MMM_d", Locale.US);
                String newDate = simpledateformatdisplay.format(day.getDate());
                String sNewDate = newDate.toLowerCase();

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();


                // Here width becomes the shorter side, unlike in the header, where it holds the
                // longer one.
                if (width > height) {

                    width = height;
                }


                // The picture path combines the theme from AppState with the lower-cased date
                // name, for example <theme>/day/mar_7.png.
                InputStream is = null;
                try {
                    is = context.getAssets().open( AppState.theme+ "/day/"+sNewDate+".png" );

                    Drawable imgButton2 = Drawable.createFromStream( is, null);

                    vh.dayImage.setImageDrawable(imgButton2);
                    is.close();

                    // Cells are square at a seventh of the shorter side less 10: 1080 / 7 = 154,
                    // minus 10 gives 144 pixels; the sizes are set only when the picture loaded.
                    vh.dayImage.getLayoutParams().width = ((width/7)-10);
                    vh.dayImage.getLayoutParams().height = ((width/7)-10);

                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The listener field is read when the tap happens, not when binding, so it must be
                // set before the user taps; the position passed on is the one bound here.
                vh.dayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDayClick(day, position);
                    }
                });

                vh.dayImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.onDayLongClick(day, position);
                        // Returning false reports the long click to the view as not consumed.
                        return false;
                    }
                });
            }else if(day.isMonthMode()) {
                vh.dayImage.setPadding(2, 2, 2, 2);
                vh.dayImage.setBackgroundColor(day.getBackgroundColor());

                // Unlike the day-mode path, the month text here comes from a Locale built from the
                // device locale's display name rather than from Locale.US.
                String defaultLocale = context.getResources().getConfiguration().locale.getDisplayName();
                SimpleDateFormat simpledateformatdisplay = new SimpleDateFormat("MMM_d",new Locale(defaultLocale));
                String newDate = simpledateformatdisplay.format(day.getDate());
                String sNewDate = newDate.toLowerCase();

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();


                if (width > height) {

                    width = height;
                }


                InputStream is = null;
                try {

                    // map numeric month names to the asset names
                    if (sNewDate.contains("m01")) {
                        // Only the first code that matches is rewritten, and a name that holds
                        // none of m01 to m12 is used unchanged; m03_7, for example, becomes mar_7.
                        String result = sNewDate.replace("m01", "jan");
                        sNewDate = result;
                    } else if (sNewDate.contains("m02")) {
                        String result = sNewDate.replace("m02", "feb");
                        sNewDate = result;
                    } else if (sNewDate.contains("m03")) {
                        String result = sNewDate.replace("m03", "mar");
                        sNewDate = result;
                    } else if (sNewDate.contains("m04")) {
                        String result = sNewDate.replace("m04", "apr");
                        sNewDate = result;
                    } else if (sNewDate.contains("m05")) {
                        String result = sNewDate.replace("m05", "may");
                        sNewDate = result;
                    } else if (sNewDate.contains("m06")) {
                        String result = sNewDate.replace("m06", "jun");
                        sNewDate = result;
                    } else if (sNewDate.contains("m07")) {
                        String result = sNewDate.replace("m07", "jul");
                        sNewDate = result;
                    } else if (sNewDate.contains("m08")) {
                        String result = sNewDate.replace("m08", "aug");
                        sNewDate = result;
                    } else if (sNewDate.contains("m09")) {
                        String result = sNewDate.replace("m09", "sep");
                        sNewDate = result;
                    } else if (sNewDate.contains("m10")) {
                        String result = sNewDate.replace("m10", "oct");
                        sNewDate = result;
                    } else if (sNewDate.contains("m11")) {
                        String result = sNewDate.replace("m11", "nov");
                        sNewDate = result;
                    } else if (sNewDate.contains("m12")) {
                        String result = sNewDate.replace("m12", "dec");
                        sNewDate = result;
                    }

                    is = context.getAssets().open( AppState.theme+ "/day/"+sNewDate+".png" );

                    Drawable imgButton2 = Drawable.createFromStream( is, null);

                    vh.dayImage.setImageDrawable(imgButton2);
                    is.close();

                    // Same square sizing as in day mode, 144 pixels for a 1080 shorter side.
                    vh.dayImage.getLayoutParams().width = ((width/7)-10);
                    vh.dayImage.getLayoutParams().height = ((width/7)-10);

                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Same tap and long-tap wiring as in day mode, with the listener read at click
                // time.
                vh.dayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDayClick(day, position);
                    }
                });

                vh.dayImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.onDayLongClick(day, position);
                        return false;
                    }
                });
            } else {
                vh.dayImage.setPadding(2, 2, 2, 2);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();


                if (width > height) {

                    width = height;
                }

                // Every blank cell shows the same picture from the current theme.
                InputStream is = null;
                try {
                    is = context.getAssets().open( AppState.theme+ "/day/blank.png");

                    Drawable imgButton2 = Drawable.createFromStream( is, null);

                    vh.dayImage.setImageDrawable(imgButton2);
                    is.close();

                    // Only the width is set for blank cells; the height stays as the inflated
                    // layout gives it.
                    vh.dayImage.getLayoutParams().width = ((width/7)-10);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The fill comes from blankColor, not backgroundColor, and is applied even if the
                // blank picture failed to load.
                vh.dayImage.setBackgroundColor(day.getBlankColor());
                // A recycled view drops the listeners of the day it showed before.
                vh.dayImage.setOnClickListener(null);
                vh.dayImage.setOnLongClickListener(null);

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // The numbers match getItemViewType: 1 inflates the day layout, 0 the header, and any
        // other type returns null. Passing false for attachToRoot leaves adding the view to the
        // RecyclerView.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate( R.layout.calendar_day, parent, false);

            vh = new DayViewHolder(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate( R.layout.calendar_header, parent, false);

            vh = new HeaderViewHolder(v);
        } else {
            vh = null;
        }

        return vh;
    }

    /**
     * Holds the header's views, looked up once when the layout is inflated so that binding does
     * not search the view tree again.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImage;
        private ImageView sunImage;
        private ImageView monImage;
        private ImageView tueImage;
        private ImageView wedImage;
        private ImageView thuImage;
        private ImageView friImage;
        private ImageView satImage;
        LinearLayout weekRow;
        private ImageView headerImage;
        ImageView logoImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerImage = (ImageView) itemView.findViewById( R.id.head_image);
            logoImage = (ImageView) itemView.findViewById( R.id.logo_image);
            headImage = (ImageView) itemView.findViewById( R.id.head_image);
            sunImage = (ImageView) itemView.findViewById( R.id.sun_image);
            monImage = (ImageView) itemView.findViewById( R.id.mon_image);
            tueImage = (ImageView) itemView.findViewById( R.id.tue_image);
            wedImage = (ImageView) itemView.findViewById( R.id.wed_image);
            thuImage = (ImageView) itemView.findViewById( R.id.thu_image);
            friImage = (ImageView) itemView.findViewById( R.id.fri_image);
            satImage = (ImageView) itemView.findViewById( R.id.sat_image);
            weekRow = (LinearLayout) itemView.findViewById( R.id.week_row);
        }
    }
    /**
     * Holds the single image view of a day cell, which onBindViewHolder fills, sizes and wires for
     * clicks.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        ImageView dayImage;

        public DayViewHolder(View v) {
            super(v);
            dayImage = (ImageView) v.findViewById( R.id.day_image);
        }
    }

    /**
     * Only position 0 is the header; both getItemViewType and the day index shift in
     * onBindViewHolder rely on this.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Callbacks for taps on dated cells; blank cells clear their listeners, so they never call it.
     */
    public interface OnDayClickListener {
        public void onDayLongClick(CalendarDay day, int position);

        public void onDayClick (CalendarDay day, int position);
    }

    /**
     * Null until setOnDayClickListener is called; the click handlers read it only when a tap
     * happens.
     */
    private OnDayClickListener listener;

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }
}
