/*
 * Drives the drawer's list screens under Robolectric and checks what each one shows. Each test
 * starts from a fresh MainActivity built in startApp and picks a drawer item through open, which
 * hands it to Screens.select. It then reads the resulting views: TableLayout cells through cell, a
 * spinner's adapter, or RecyclerView rows bound by Screens.rows. The expected counts and texts,
 * such as six table rows or three stars, hold only for the data the screens read, so changing that
 * data means changing these numbers.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's list screens, each built from its bundled JSON. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Rebuilt before every test, so no screen or fragment state carries over from one test to the
     * next.
     */
    MainActivity main;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start, resume and visible, so its drawer and
        // content frame exist before any item is chosen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void open(int item) {
        // Selection goes through the activity's own navigation handler, then lets the main looper
        // run for a second so fragment transactions and posted work finish before views are looked
        // up.
        Screens.select(main, item);
    }

    String cell(TableLayout table, int row, int column) {
        // Assumes each child of the table is a TableRow whose cells are TextViews; another view
        // type fails with ClassCastException, and an index past the end gives null and then a
        // NullPointerException.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** Two entries of two dated items each: a bold title row, then a date and text row per item. */
    void assertDatedTable(int item, int table, String title) {
        open(item);
        assertEquals(title, main.getTitle().toString());
        TableLayout rows = main.findViewById(table);
        // Two entries, each with one title row plus one row per dated item, give 2 × (1 + 2) = 6
        // rows.
        assertEquals(6, rows.getChildCount());
        assertEquals("ജനുവരി", cell(rows, 0, 0));
        // Bold style is what sets a title row apart from an item row.
        TextView heading = (TextView) ((TableRow) rows.getChildAt(0)).getChildAt(0);
        assertEquals(Typeface.BOLD, heading.getTypeface().getStyle());
        // Row 1 is the first item, with its date in column 0 and its text in column 1.
        assertEquals("1 ജനുവരി", cell(rows, 1, 0));
        assertEquals("Entry 1", cell(rows, 1, 1));
        // Row 3 is the second entry's title, right after the first entry's items at rows 1 and 2;
        // row 5 is the second entry's last item.
        assertEquals("ഫെബ്രുവരി", cell(rows, 3, 0));
        assertEquals("Entry 2", cell(rows, 5, 1));
    }

    @Test
    public void datedTablesShowEachEntryAndItsItems() {
        // The three screens share one dated-entry layout, so the same checks run with each drawer
        // item, table id and title.
        assertDatedTable(R.id.nav_muhurtham, R.id.muhurthamFragment, "മുഹൂർത്തങ്ങൾ");
        assertDatedTable(R.id.nav_njatuvela, R.id.njatuvelaFragment, "ഞാറ്റുവേലയും സംക്രമവും");
        assertDatedTable(R.id.nav_central, R.id.centralLeaveFragment, "കേന്ദ്ര സർക്കാർ അവധി");
    }

    @Test
    public void karshikamShowsATitleAndABodyRowPerEntry() {
        open(R.id.nav_karshikam);
        assertEquals("കാർഷിക കലണ്ടർ", main.getTitle().toString());
        TableLayout rows = main.findViewById(R.id.karshikamFragment);
        // Two entries, each a title row then a single body row, put the titles at rows 0 and 2 and
        // the bodies at rows 1 and 3.
        assertEquals(4, rows.getChildCount());
        assertEquals("ജനുവരി", cell(rows, 0, 0));
        assertEquals("Entry 1", cell(rows, 1, 0));
        assertEquals("Entry 2", cell(rows, 3, 0));
    }

    @Test
    public void nakshathramShowsTheChosenStarsDescription() {
        open(R.id.nav_star);
        Spinner stars = main.findViewById(R.id.spinner_nakshathram);
        // Position 1 is checked by name before it is chosen.
        assertEquals(3, stars.getAdapter().getCount());
        assertEquals("ഭരണി", stars.getAdapter().getItem(1));
        stars.setSelection(1);
        // The description changes only once pending main-looper work runs, so the looper is idled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ഫലം 2 വിവരണം", ((TextView) main.findViewById(R.id.nakshathram_desc)).getText().toString());

        // The same screen's view made again lists each star once.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // commitNow runs each step at once, so the view is torn down and rebuilt on the same
        // fragment instance before the spinner is looked up again.
        main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        assertEquals(3, ((Spinner) main.findViewById(R.id.spinner_nakshathram)).getAdapter().getCount());
    }

    @Test
    public void visheshamListsTheSpecialDaysWithoutEditing() {
        open(R.id.nav_vishesham);
        // Rows are bound by hand rather than through layout, so all three items are available even
        // if they would be off screen.
        RecyclerView.ViewHolder[] rows = Screens.rows(main.findViewById(R.id.vishesham_list));
        assertEquals(3, rows.length);
        assertEquals("03-01-2023", Screens.text(rows[2], R.id.tv_date));
        // trim drops surrounding whitespace from the bound description before the comparison.
        assertEquals("Entry 3", Screens.text(rows[2], R.id.tv_description).trim());
        // The edit control is in the row layout but stays hidden on this list.
        assertEquals(View.GONE, rows[2].itemView.findViewById(R.id.edit_data).getVisibility());
    }

    @Test
    public void footnoteShowsItsTitle() {
        open(R.id.nav_footnote);
        assertEquals("അടിക്കുറിപ്പ്", main.getTitle().toString());
        // Unlike the activity title, the title view's text ends with a space, and the comparison
        // is exact.
        assertEquals("അടിക്കുറിപ്പ് ", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
    }
}
