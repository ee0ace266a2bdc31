/*
 * Tests the loan list in MainActivity: first page load, pull to refresh from synthesized touches,
 * load-more from the footer, reuse of recycled row views, sorting by title and the filter window.
 * Each action that starts a load is followed by waiting on isRefreshingOrLoading, since loads end
 * asynchronously and the list drops some taps while one runs. Expected rows are read from the
 * server's loan records, and edits to those records show whether a reload really fetched again.
 * filter() builds a BorrowFilterWindow by hand to record which callbacks fire for a given start
 * state and thumb move.
 */
package com.soldabex.jxd.ui.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.ui.MainActivity;
import com.soldabex.jxd.ui.widget.rangebar.RangeBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BorrowFragmentTest extends AppTestCase {

    private MainActivity main;
    private BorrowListView lv;

    private void open() {
        main = start(MainActivity.class);
        lv = (BorrowListView) main.findViewById(R.id.lv_borrow);
        waitUntil(() -> !lv.isRefreshingOrLoading());
    }

    private int rows() {
        // Minus 2 removes the header and footer views the adapter adds around the loans: a first
        // page of 20 loans gives a count of 22.
        return lv.getAdapter().getCount() - 2;
    }

    private String row(int i, int id) {
        // Position i + 1 skips the header view.
        return text(lv.getAdapter().getView(i + 1, null, lv), id);
    }

    private String title(String id) {
        return server.loan(id).get("BORROW_TITLE").getAsString();
    }

    /** taps a sort title and waits for the reload */
    private void sort(int index) {
        ((ViewGroup) main.findViewById(R.id.borrow_sort_filter)).findViewWithTag(index).performClick();
        // Each sort tap reloads the list, so rows are read only after the load ends.
        waitUntil(() -> !lv.isRefreshingOrLoading());
    }

    private void touch(int action, float y) {
        // Builds a one-pointer event at x 10 and the given y and feeds it straight to the list's
        // onTouchEvent.
        lv.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void listLoadsFirstPageRefreshesOnPullAndLoadsMore() {
        open();
        assertEquals(20, rows());
        assertEquals(title("B1001"), row(0, R.id.tv_borrow_type_and_title));
        server.loan("B1001").addProperty("BORROW_TITLE", "B1001 renamed");
        // Down and a first move at y 1 set the start; the move to 1500 drags far enough that the
        // release starts a refresh.
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_MOVE, 1);
        touch(MotionEvent.ACTION_MOVE, 1500);
        touch(MotionEvent.ACTION_UP, 1500);
        // The refresh has started on ACTION_UP.
        assertTrue(lv.isRefreshingOrLoading());
        waitUntil(() -> !lv.isRefreshingOrLoading());
        // The new title shows the refresh fetched page 0 again rather than keeping old rows.
        assertEquals("B1001 renamed", row(0, R.id.tv_borrow_type_and_title));
        // the footer asks page 1, which holds the last 2 of the 22 loans, then page 2, which is empty
        TextView footer = (TextView) lv.findViewById(R.id.list_footer);
        // The footer caption is kept to compare with its text after the empty page.
        String more = footer.getText().toString();
        footer.performClick();
        assertTrue(lv.isRefreshingOrLoading());
        waitUntil(() -> !lv.isRefreshingOrLoading());
        // 20 rows from page 0 plus the last 2 loans from page 1 make 22.
        assertEquals(22, rows());
        assertEquals(title("B1022"), row(21, R.id.tv_borrow_type_and_title));
        footer.performClick();
        waitUntil(() -> !lv.isRefreshingOrLoading());
        assertEquals(22, rows());
        // After the empty page the row count stays 22 and the footer no longer shows its load-more
        // caption.
        assertFalse(more.equals(footer.getText().toString()));
    }

    @Test
    public void recycledRowShowsVerifiedBadgeOnlyForVerifiedLoan() {
        open();
        // A null convertView makes the adapter build a new row, here for verified loan B1001.
        View recycled = lv.getAdapter().getView(1, null, lv); // B1001, verified
        ImageView badge = (ImageView) recycled.findViewById(R.id.iv_shi);
        assertNotNull(badge.getDrawable());
        // Passing the row as convertView returns that same view filled for B1002, and the badge
        // must be cleared rather than kept from the verified loan.
        assertEquals(recycled, lv.getAdapter().getView(2, recycled, lv)); // B1002, not verified
        assertNull(badge.getDrawable());
    }

    @Test
    public void sortTitleSortsByItsFieldAndSecondTapFlipsOrder() {
        open();
        // Tag 1 sorts by loan quota; the first tap sorts descending, so 50 is on top, and the
        // second tap flips to ascending with 0.5 on top.
        sort(1);
        assertEquals(string(R.string.loan_quota_value, 50f), row(0, R.id.tv_loan_quota));
        sort(1);
        assertEquals(string(R.string.loan_quota_value, 0.5f), row(0, R.id.tv_loan_quota));
    }

    @Test
    public void sortOrderTogglesPerTitleAndWaitsForRunningLoad() {
        open();
        ViewGroup titles = (ViewGroup) main.findViewById(R.id.borrow_sort_filter);
        titles.findViewWithTag(3).performClick();
        titles.findViewWithTag(1).performClick(); // ignored while the rate sort loads
        waitUntil(() -> !lv.isRefreshingOrLoading());
        // Tag 1 is not selected, so the tap made during the load was dropped, not queued.
        assertFalse(titles.findViewWithTag(1).isSelected());
        // The rate sort starts descending, putting 22 on top.
        assertEquals(string(R.string.rate_value, 22f), row(0, R.id.tv_rate));
        // A second tap on the rate title flips to ascending, putting 7.5 on top.
        sort(3);
        assertEquals(string(R.string.rate_value, 7.5f), row(0, R.id.tv_rate));
        sort(1); // another title starts descending
        assertEquals(string(R.string.loan_quota_value, 50f), row(0, R.id.tv_loan_quota));
        sort(3); // leaving a title reset it to descending
        assertEquals(string(R.string.rate_value, 22f), row(0, R.id.tv_rate));
        // Tag 0 goes back to the default order with B1001 first.
        sort(0);
        assertEquals(title("B1001"), row(0, R.id.tv_borrow_type_and_title));
        titles.findViewWithTag(0).performClick();
        // Tapping the title already in effect starts no load.
        assertFalse(lv.isRefreshingOrLoading());
    }

    @Test
    public void filterWindowReloadsWithOnlyMatchingLoans() {
        open();
        ((ViewGroup) main.findViewById(R.id.header_bar)).getChildAt(1).performClick();
        // The window's content is the latest popup the application has shown.
        View w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RangeBar) w.findViewById(R.id.range_period)).setThumbIndices(0, 5);
        ((RangeBar) w.findViewById(R.id.range_sum)).setThumbIndices(1, 9);
        ((ViewGroup) w.findViewById(R.id.borrow_type_filter)).getChildAt(1).performClick(); // 抵押 (2)
        ((ViewGroup) w.findViewById(R.id.borrow_rate_filter)).getChildAt(2).performClick(); // 10-15%
        // Tapping outside_view closes the window and applies the filter, starting a reload.
        w.findViewById(R.id.outside_view).performClick();
        assertTrue(lv.isRefreshingOrLoading());
        waitUntil(() -> !lv.isRefreshingOrLoading());
        // Of all the loans, only B1001 and B1010 match all four conditions.
        assertEquals(2, rows());
        assertEquals(title("B1001"), row(0, R.id.tv_borrow_type_and_title));
        assertEquals(title("B1010"), row(1, R.id.tv_borrow_type_and_title));
    }

    /** shows a filter window from the given state, moves the thumbs and dismisses it; returns what the listener got */
    private List<String> filter(int pl, int pr, int sl, int sr, String type, int[] thumbs) {
        // Callbacks are recorded in order as strings: onFilter as period|sum|type|rate, onIndex as
        // the four thumb indices.
        List<String> got = new ArrayList<>();
        new BorrowFilterWindow(main, main.findViewById(R.id.header_bar), new BorrowFilterWindow.onFilterSearchListener() {
            public void onIndex(int a, int b, int c, int d) {
                got.add(a + "," + b + "," + c + "," + d);
            }

            public void onFilter(String period, String sum, String t, String rate) {
                got.add(period + "|" + sum + "|" + t + "|" + rate);
            }
        }).show(pl, pr, sl, sr, type, "");
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View w = pw.getContentView();
        ((RangeBar) w.findViewById(R.id.range_period)).setThumbIndices(thumbs[0], thumbs[1]);
        ((RangeBar) w.findViewById(R.id.range_sum)).setThumbIndices(thumbs[2], thumbs[3]);
        // Closing the window is what fires the callbacks, so got is complete only after this.
        w.findViewById(R.id.outside_view).performClick();
        return got;
    }

    @Test
    public void filterWindowSendsRangeStringsOnlyWhenChanged() {
        open();
        // From full ranges 0-11 and 0-9, moving only the left thumbs to 2 and 1 gives the
        // open-ended ranges 3- and 2000-, with onFilter sent before onIndex.
        assertEquals(Arrays.asList("3-|2000-||", "2,11,1,9"), filter(0, 11, 0, 9, "", new int[] {2, 11, 1, 9}));
        // From 2,11,1,9 to 0,5,0,4 gives the closed ranges 1-6 and 1000-5000, with type 4 passed
        // through unchanged.
        assertEquals(Arrays.asList("1-6|1000-5000|4|", "0,5,0,4"), filter(2, 11, 1, 9, "4", new int[] {0, 5, 0, 4}));
        // When the thumbs end where they started, neither callback fires, whatever the type.
        assertEquals(Arrays.asList(), filter(2, 11, 1, 9, "4", new int[] {2, 11, 1, 9}));
        assertEquals(Arrays.asList(), filter(0, 5, 0, 4, "", new int[] {0, 5, 0, 4}));
    }
}
