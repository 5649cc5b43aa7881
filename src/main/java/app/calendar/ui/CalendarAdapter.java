/*
 * Shows a list of rows, each built from the date and description strings at one index of two
 * parallel lists, using the event_row layout. The number of rows is the size of the date list. The
 * first constructor fixes the mode to "today" and keeps a district and date for the share text.
 * The second keeps event ids and a mode given by the caller. Binding fills each holder, hides
 * empty fields and wires its button: in "today" mode it shares the row as plain text, and in
 * "event" mode it opens EventAddActivity with the row's id and parsed date.
 */
package app.calendar.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantetro.calendar2019.EventAddActivity;
import com.lantetro.calendar2019.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CalendarAdapter
  extends RecyclerView.Adapter<app.calendar.ui.CalendarAdapter.CalendarViewHolder>
{
  /**
   * The size of this list sets the row count, so descriptions and eventIds must have at least as
   * many entries, indexed by the same positions.
   */
  private ArrayList<String> dates;
  Context context;
  /**
   * Set only by the first constructor; the share text keeps only the part before the first comma,
   * so "a,b" becomes "a".
   */
  private String date;
  private ArrayList<String> descriptions;
  private String district;
  /**
   * Set only by the second constructor; on an "event" click the entry at that position is parsed
   * as an int.
   */
  private ArrayList<String> eventIds;

  /**
   * Every holder adds itself here when it is built, and nothing in this adapter removes entries.
   */
  public ArrayList<CalendarViewHolder> holders;
  /**
   * "today" makes the button share the row and "event" makes it open the editor; with any other
   * value the button's click does nothing.
   */
  String mode;

  /**
   * eventIds stays null here, which is harmless because only the "event" click path reads it.
   */
  public CalendarAdapter(ArrayList<String> dates, ArrayList<String> descriptions, String date, String district, Context context)
  {
    this.context = context;
    this.descriptions = descriptions;
    this.dates = dates;
    this.date = date;
    this.district = district;
    this.mode = "today";
    this.holders = new ArrayList<>();
  }

  /**
   * date and district stay null here, and the "today" share path reads both, so a share click in
   * that mode fails inside its try and sends nothing.
   */
  public CalendarAdapter(ArrayList<String> dates, ArrayList<String> descriptions, ArrayList<String> eventIds, String mode, Context context)
  {
    this.eventIds = eventIds;
    this.dates = dates;
    this.descriptions = descriptions;
    this.mode = mode;
    this.context = context;
    this.holders = new ArrayList<>();
  }

  @Override
  public int getItemCount()
  {
    return this.dates.size();
  }

  @Override
  public void onBindViewHolder(final CalendarViewHolder holder, @SuppressLint({"RecyclerView"}) final int position)
  {
    // The click listener reads holder.position when it is clicked, so a recycled holder that has
    // been bound again acts on its newest row.
    holder.position = position;
    // The font is loaded from app assets on every bind and applied only to the description.
    Typeface typeface = Typeface.createFromAsset(this.context.getAssets(),"fonts/NotoSerif_EM.ttf");
    holder.getDescriptionView(holder).setTypeface(typeface);
    Typeface.createFromAsset(this.context.getAssets(),"fonts/NotoSerif_EM.ttf");
    // Resets the date view to the default normal face, because a recycled holder may carry an
    // earlier style.
    holder.getDateView(holder).setTypeface(null, Typeface.NORMAL);
    try
    {
      // A null or empty date hides the date view. Text is parsed as HTML in compact mode.
      if ((this.dates.get(position) != null) && (!this.dates.get(position).equals(""))) {
          holder.getDateView(holder).setVisibility(View.VISIBLE);
          holder.getDateView(holder).setText(Html.fromHtml(this.dates.get(position), Html.FROM_HTML_MODE_COMPACT));

      } else {
        holder.getDateView(holder).setVisibility(View.GONE);
      }
    }
    catch (Exception dateException)
    {
        holder.getDateView(holder).setVisibility(View.GONE);
        System.out.println("read" + dateException.getMessage());
    }
    // Stays 1 unless a non-"today" row has no description; the final step below uses it to decide
    // whether the button is made visible again.
    int showButton = 1;
    try
    {
      if ((this.descriptions.get(position) != null) && (!this.descriptions.get(position).equals(""))) {
          holder.getDescriptionView(holder).setVisibility(View.VISIBLE);
          holder.getDescriptionView(holder).setText(this.descriptions.get(position));
          if (!this.mode.equals("today")) {
              // In "today" mode the icon is left unchanged.
              holder.shareButton.setImageResource(R.drawable.ic_edit_black_36px);
          }

      } else {
        holder.getDescriptionView(holder).setVisibility(View.GONE);
        // Only outside "today" mode does an empty description hide the button; a "today" row keeps
        // it.
        if (!this.mode.equals("today")) {
            holder.shareButton.setVisibility(View.GONE);
          showButton = 0;
        }
      }
    }
    catch (Exception descriptionException) {
        Log.w("CalendarAdapter", descriptionException.getMessage());
        holder.getDescriptionView(holder).setVisibility(View.GONE);
        if (!this.mode.equals("today")) {
            holder.shareButton.setVisibility(View.GONE);
          showButton = 0;
        }
    }
    // Recycled holders may still have the button hidden from an earlier row, so it must be made
    // visible again here.
    if (showButton != 0) {
        holder.shareButton.setVisibility(View.VISIBLE);
    }
    // A new listener replaces the old one on each bind, so the mode it checks is the adapter's
    // mode at click time.
    holder.shareButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (CalendarAdapter.this.mode.equals("today"))
        {
          try
          {
            int clickedPosition = holder.position;
            // Nothing is shared when both the description and the date of the row are empty.
            if ((descriptions.get(clickedPosition)==null || descriptions.get(clickedPosition).equals("")) && (dates.get(clickedPosition)==null || dates.get(clickedPosition).equals(""))) {
                return;
              }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String packageName = CalendarAdapter.this.context.getPackageName();
            intent.putExtra(Intent.EXTRA_SUBJECT, "*\u0d07\u0d28\u0d4d\u0d28\u0d24\u0d4d\u0d24\u0d46 \u0d2a\u0d30\u0d3f\u0d2a\u0d3e\u0d1f\u0d3f*");
            // The district is upper-cased, so "north" appears as "NORTH".
            String text = "*\u0d07\u0d28\u0d4d\u0d28\u0d24\u0d4d\u0d24\u0d46 \u0d2a\u0d30\u0d3f\u0d2a\u0d3e\u0d1f\u0d3f*\n=================\nDistrict: " + district.toUpperCase() + " \nDate: " + date.split(",")[0] + "\n" + dates.get(clickedPosition) + "\n" + descriptions.get(clickedPosition);
            // Adds the app's calendar-year string resource to the message, then a store install
            // line built from the package name.
            text = text + "\nFrom: *Sample Planner " + CalendarAdapter.this.context.getString(R.string.calendaryear) + "*";
            text = text + "\nInstall: https://play.google.com/store/apps/details?id=" + packageName;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            CalendarAdapter.this.context.startActivity(Intent.createChooser(intent, "Share using"));
            return;
          }
          catch (Exception ignored) {
          }
        }
        else if (CalendarAdapter.this.mode.equals("event")) {
            int clickedPosition = holder.position;
            try {
                System.out.println("position:" + clickedPosition + " " + eventIds.get(clickedPosition));
                // Event rows hold dates as "dd-MMM-yyyy HH:mm:ss" with US-English month
                // abbreviations. A row without a date, a parse failure or a missing index drops the
                // click without notice.
                if (dates.get(clickedPosition) == null) {
                    return;
                }
                Date date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).parse(dates.get(clickedPosition));
                Intent intent = new Intent(CalendarAdapter.this.context, EventAddActivity.class);
                // The stored id must be decimal integer text; it is sent as an int extra.
                intent.putExtra("eventid", Integer.parseInt(eventIds.get(clickedPosition)));
                // The date is passed as epoch milliseconds.
                intent.putExtra("date", date.getTime());
                CalendarAdapter.this.context.startActivity(intent);
                return;
            } catch (IndexOutOfBoundsException ignored) { }catch (ParseException ignored) { }
        }
      }
    });
  }


  @Override
  public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Passing the parent with attachToRoot false lets the row take its layout params while
      // RecyclerView does the attaching.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row, parent, false);
    return new CalendarViewHolder(view);
  }

  /**
   * This is an inner class so that its constructor can reach the adapter's holders list.
   */
  public class CalendarViewHolder
    extends RecyclerView.ViewHolder
  {
    private TextView dateView;
    private TextView descriptionView;
    /**
     * The adapter position of the last bind, which the click listeners read.
     */
    int position;
    ImageView shareButton;

    public CalendarViewHolder(View itemView)
    {
      super(itemView);
      CalendarAdapter.this.holders.add(this);
      this.dateView = ((TextView)itemView.findViewById(R.id.tv_date));
      this.descriptionView = ((TextView)itemView.findViewById(R.id.tv_description));
      this.shareButton = ((ImageView)itemView.findViewById(R.id.share_button));
    }

    /**
     * Returns the view of the holder passed in, not necessarily this one; callers pass the holder
     * itself.
     */
    TextView getDateView(CalendarAdapter.CalendarViewHolder viewHolder)
    {
      return viewHolder.dateView;
    }

    TextView getDescriptionView(CalendarAdapter.CalendarViewHolder viewHolder)
    {
      return viewHolder.descriptionView;
    }
  }
}
