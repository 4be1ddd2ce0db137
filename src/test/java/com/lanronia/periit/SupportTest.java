/*
 * Covers support tickets. The settings button on a signed-in MenuActivity opens
 * SupportListActivity, and its floating button opens SupportDiscripSubmitActivity. There an issue
 * type is picked, a description typed and Submit is tapped; the button is found by its text
 * through DashboardTest.find. After a successful submit, both screens close, and opening the list
 * again from the same menu must show the new ticket after the old one. An empty description is
 * refused on the form itself.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void aRaisedTicketShowsInTheStaffsList() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        SupportListActivity list = openList(menu);
        assertEquals(List.of("Cannot open the attendance screen Closed"), rows(list));

        list.findViewById(R.id.fab).performClick();
        SupportDiscripSubmitActivity form = Robolectric.buildActivity(SupportDiscripSubmitActivity.class,
                Backend.nextStarted(list)).setup().get();
        ((Spinner) form.findViewById(R.id.issue_type_spi)).setSelection(2, false);
        ((TextView) form.findViewById(R.id.descrip_edt)).setText("CAT 1 marks of II CSE A are not shown");
        DashboardTest.find(form.getWindow().getDecorView(), "Submit").performClick();
        Backend.waitFor(() -> "Ticket added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Both the form and the list finish on success, so the ticket list is rebuilt on the next
        // visit and not left stale.
        assertTrue(form.isFinishing());
        assertTrue(list.isFinishing());

        // The new ticket comes after the existing one and starts with status "Open".
        assertEquals(List.of("Cannot open the attendance screen Closed", "CAT 1 marks of II CSE A are not shown Open"),
                rows(openList(menu)));
    }

    @Test
    public void anEmptyDescriptionIsRefused() {
        // The form is built directly with a staff id and an empty class id, without a sign-in.
        Intent intent = new Intent().putExtra("staff_id", "101").putExtra("class_id", "");
        SupportDiscripSubmitActivity form = Robolectric.buildActivity(SupportDiscripSubmitActivity.class, intent)
                .setup().get();
        ((Spinner) form.findViewById(R.id.issue_type_spi)).setSelection(1, false);
        DashboardTest.find(form.getWindow().getDecorView(), "Submit").performClick();
        // No waitFor is needed, because the empty description is caught on the spot and the form
        // stays open.
        assertEquals("Please enter the description box !", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    private static SupportListActivity openList(MenuActivity menu) {
        menu.findViewById(R.id.btnSettings).performClick();
        // DashboardTest.assertStarted takes the menu's started Intent, checks that it targets
        // SupportListActivity and returns it for building.
        return Robolectric.buildActivity(SupportListActivity.class,
                DashboardTest.assertStarted(SupportListActivity.class, menu)).setup().get();
    }

    /** Each ticket row as "description status". */
    private static List<String> rows(SupportListActivity list) {
        ListView view = list.findViewById(R.id.listView_support);
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh, with a null convertView, before its two text views are
            // read.
            android.view.View row = adapter.getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.textView_desc)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textView_status)).getText());
        }
        return rows;
    }
}
