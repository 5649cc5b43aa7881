/*
 * Lists pairs of date and description strings with the vishesham_row layout; the number of rows is
 * the size of the date list. The mode decides the edit button: "vishesham" hides it, and "event"
 * shows it and opens EventAddActivity on a tap. setData swaps the lists, mode and context without
 * signalling any change, so the RecyclerView redraws only after the adapter is notified.
 */
package app.calendar.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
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

public class FestivalAdapter
  extends RecyclerView.Adapter<app.calendar.ui.FestivalAdapter.FestivalViewHolder>
{
  private ArrayList<String> dateList;
  private ArrayList<String> descriptionList;
  private String mode;
  Context context;
  /**
   * Shared by all rows; each click overwrites it with that holder's position before using it.
   */
  int clickedPosition;
  /**
   * setData swaps in a new empty list, so holders built earlier are no longer in it.
   */
  public ArrayList<FestivalViewHolder> holders;

  public FestivalAdapter(ArrayList<String> dateList, ArrayList<String> descriptionList, String mode, Context context)
  {
    this.dateList = dateList;
    this.descriptionList = descriptionList;
    this.mode = mode;
    this.context = context;
    this.holders = new ArrayList<>();
  }

  @Override
  public int getItemCount()
  {
    return this.dateList.size();
  }

  @Override
  public void onBindViewHolder(final FestivalViewHolder holder, @SuppressLint({"RecyclerView"}) final int position)
  {
    // Stored so the click handler reads the row the holder shows at click time.
    holder.position = position;
    try
    {
      // A null or empty date hides the date view; otherwise the date is shown as plain text,
      // without HTML parsing.
      if ((this.dateList.get(position)==null || this.dateList.get(position).equals(""))) {
          holder.getDateView(holder).setVisibility(View.GONE);
      } else {
          holder.getDateView(holder).setVisibility(View.VISIBLE);
          holder.getDateView(holder).setText(this.dateList.get(position));
      }
    }
    catch (Exception ignored) {
    }
    try
    {
      if (this.descriptionList.get(position)==null || this.descriptionList.get(position).equals("")) {
          holder.getDescriptionView(holder).setVisibility(View.GONE);
      } else {
          holder.getDescriptionView(holder).setVisibility(View.VISIBLE);
          // The description is wrapped in a paragraph tag and then parsed as HTML in compact mode.
          String temp = "<p>" + this.descriptionList.get(position) + "</p>";
          holder.getDescriptionView(holder).setText(Html.fromHtml(temp, Html.FROM_HTML_MODE_COMPACT));
      }
    }
    catch (Exception ignored)
    {
    }

    Typeface.createFromAsset(this.context.getAssets(),"fonts/NotoSerif_EM.ttf");
    // The date is set bold and the description normal on every bind, overriding any style left on
    // a recycled holder.
    holder.getDateView(holder).setTypeface(null, Typeface.BOLD);
    holder.getDescriptionView(holder).setTypeface(null, Typeface.NORMAL);
    // In this mode the method returns before any click listener is set.
    if (this.mode.equals("vishesham"))
    {
      holder.editButton.setVisibility(View.GONE);
      return;
    }
    // For modes other than these two, the button keeps whatever visibility and listener the
    // recycled holder already had.
    if (this.mode.equals("event"))
    {
      holder.editButton.setVisibility(View.VISIBLE);
      holder.editButton.setClickable(true);
      holder.editButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          try
          {
              FestivalAdapter.this.clickedPosition = holder.position;
            System.out.println("position:" + FestivalAdapter.this.clickedPosition);
            // Parses the row's description text with this pattern in the default locale, so month
            // abbreviations must match that locale.
            Date date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").parse(descriptionList.get(FestivalAdapter.this.clickedPosition));
            Intent intent = new Intent(FestivalAdapter.this.context, EventAddActivity.class);
            // The row's date-list string is sent unchanged as a String extra.
            intent.putExtra("eventid", dateList.get(FestivalAdapter.this.clickedPosition));
            intent.putExtra("date", date.getTime());
            FestivalAdapter.this.context.startActivity(intent);
            return;
          }
          catch (IndexOutOfBoundsException ignored) { }catch (ParseException ignored) { }
        }
      });
    }
  }

  @Override
  public FestivalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vishesham_row, parent, false);
    return new FestivalViewHolder(view);
  }

  /**
   * Replaces the lists, mode and context; the row count follows the new dateList.
   */
  public void setData(ArrayList<String> dateList, ArrayList<String> descriptionList, String mode, Context context)
  {
    this.dateList = dateList;
    this.descriptionList = descriptionList;
    this.mode = mode;
    this.context = context;
    this.holders = new ArrayList<>();
  }

  public class FestivalViewHolder
    extends RecyclerView.ViewHolder
  {
    private TextView dateView;
    ImageView editButton;
    private TextView descriptionView;
    int position;

    /**
     * Each holder registers in the adapter's current holders list as it is built.
     */
    public FestivalViewHolder(View itemView)
    {
      super(itemView);
      FestivalAdapter.this.holders.add(this);
      this.dateView = ((TextView)itemView.findViewById(R.id.tv_date));
      this.descriptionView = ((TextView)itemView.findViewById(R.id.tv_description));
      this.editButton = ((ImageView)itemView.findViewById(R.id.edit_data));
    }

    /**
     * Returns the date view of the holder passed in; callers pass the holder itself.
     */
    TextView getDateView(FestivalAdapter.FestivalViewHolder viewHolder)
    {
      return viewHolder.dateView;
    }

    TextView getDescriptionView(FestivalAdapter.FestivalViewHolder viewHolder)
    {
      return viewHolder.descriptionView;
    }
  }
}
