/*
 * Drives the attendance screens under Robolectric against the backend replacement. Each test signs
 * in through Backend, taps the dashboard's attendance button and opens a class row to reach the
 * attendance book. It then marks students with toggles, submits, and reopens the book to read back
 * what the backend stored. The helpers form one chain: openAttendance builds the classes screen,
 * openBook waits for student rows, chooseHour waits for a fresh adapter, and statuses joins each
 * student's stud_status in row order. Every step that depends on background work polls with
 * Backend.waitFor instead of expecting results at once, and two tests stop the server to make
 * requests fail.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Test
    public void marksTakenFromTheMenuAreStoredForTheHour() {
        AttendanceActivity classes = openAttendance("anitha", "peri2024");
        AttendanceBook book = openBook(classes, 0);
        // Row 0 is set absent and row 1 present; the read-back "0111" below shows row 0 as 0 and
        // every other row as 1.
        mark(book, 0, R.id.tgAttAb);
        mark(book, 1, R.id.tgAttPresent);
        // submit scrolls to the last student first, then needs the success toast and the book
        // finishing.
        submit(book);

        // Opening the row again builds a new book that reloads from the backend, so this checks
        // stored marks and not the finished book's list.
        AttendanceBook again = openBook(classes, 0);
        assertEquals("0111", statuses(again));
        // Hour 2 reads "1111", so the marks above were stored only for the hour the book opened
        // with, not for the whole day.
        chooseHour(again, 2);
        assertEquals("1111", statuses(again));
    }

    @Test
    public void anEarlierDateAndAnotherSubjectsHourAreStoredAsChosen() {
        AttendanceActivity classes = openAttendance("anitha", "peri2024");
        Calendar earlier = Calendar.getInstance();
        // Nine days back: the picker below gets this day, month and year, and its positive button
        // applies them.
        earlier.add(Calendar.DAY_OF_MONTH, -9);
        ((Toolbar) classes.findViewById(R.id.toolbar_attd)).getMenu().performIdentifierAction(R.id.menu_calendar, 0);
        // The calendar menu item opens a DatePickerDialog, reached here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Expected label is day-month-year with no zero padding and Calendar's 0-based month
        // raised by one; day 5 of month index 2 gives "5-3-" and then the year.
        String date = earlier.get(Calendar.DAY_OF_MONTH) + "-" + (earlier.get(Calendar.MONTH) + 1) + "-" + earlier.get(Calendar.YEAR);
        TextView dateTxt = classes.findViewById(R.id.dateTxt);
        // The classes screen's date label may change only after looper work, so this polls for it.
        Backend.waitFor(() -> date.equals(dateTxt.getText().toString()));

        // Row 1 is another subject; the book it opens must show the date picked on the classes
        // screen.
        AttendanceBook book = openBook(classes, 1);
        assertEquals(date, ((TextView) book.findViewById(R.id.calenderTxt)).getText().toString());
        chooseHour(book, 5);
        mark(book, 1, R.id.tgAttAb);
        scrollToEnd(book);
        book.findViewById(R.id.assignBtnAttend).performClick();
        // Because hour 5 belongs to another staff member, submitting opens a popup naming that
        // owner instead of posting straight away.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Hour 5 belongs to Staff : Anitha R",
                ((TextView) popup.findViewById(R.id.class_hour_txt)).getText().toString());
        ((Spinner) popup.findViewById(R.id.spinnerClassList)).setSelection(2, false);
        // With a class picked at spinner position 2, Proceed posts the marks; the toast signals
        // the request has finished.
        popup.findViewById(R.id.btnProceed).performClick();
        Backend.waitFor(() -> "Attendance Submitted".equals(ShadowToast.getTextOfLatestToast()));

        AttendanceBook again = openBook(classes, 1);
        chooseHour(again, 5);
        // Reopened at hour 5, "10" gives row 0 present and row 1 absent, as marked before the
        // popup.
        assertEquals("10", statuses(again));
    }

    @Test
    public void submittingWithoutATimetableSendsNothing() {
        // This account has no timetable for its first row, so submitting stops at a toast and the
        // book stays open.
        AttendanceBook book = openBook(openAttendance("ravi", "hod2024"), 0);
        scrollToEnd(book);
        book.findViewById(R.id.assignBtnAttend).performClick();
        assertEquals("TimeTable Not Assigned!", ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());
    }

    @Test
    public void aFailedLoadSaysSoAndKeepsTheStudentsShown() throws Exception {
        AttendanceActivity classes = openAttendance("anitha", "peri2024");
        AttendanceBook book = openBook(classes, 0);
        // Kept to compare with the list after the reload fails.
        String shown = statuses(book);
        // With the server down, the next request fails as it would with no network.
        Backend.stop();
        ((Spinner) book.findViewById(R.id.npStudHour)).setSelection(1, false);
        // Changing the hour starts a reload; after the failure toast the earlier students and
        // their marks are still shown.
        Backend.waitFor(() -> "Data Sync failed!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, statuses(book));
        ListView list = classes.findViewById(R.id.listView);
        // With the server still down, tapping a class row only toasts and starts no screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Backend.waitFor(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(classes).getNextStartedActivity());
        Backend.start();
    }

    @Test
    public void busAndHostelMenusWithoutTheirDetailsAreNotAllowed() throws Exception {
        // Sign-in needs the server; it is stopped only afterwards so the attendance screen's own
        // load fails.
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        Backend.stop();
        menu.findViewById(R.id.btnMenuAttendance).performClick();
        // A screen whose load failed has no staff details, so both the bus and the hostel items
        // must refuse.
        AttendanceActivity failed = Robolectric.buildActivity(AttendanceActivity.class, Backend.nextStarted(menu)).setup().get();
        Backend.start();
        notAllowed(failed, R.id.menu_bus);
        notAllowed(failed, R.id.menu_hostel);
        // Given the extras directly, a staff record with a null bus_no still refuses the bus item
        // even though it has a hostel_type.
        notAllowed(Robolectric.buildActivity(AttendanceActivity.class, new Intent().putExtra("userInfo", "101")
                .putExtra("att_res", "{\"staff_details\":[{\"bus_no\":null,\"hostel_type\":\"girls\"}]}")).setup().get(), R.id.menu_bus);
    }

    private static void notAllowed(AttendanceActivity classes, int item) {
        // Counting toasts proves one new toast came from this tap, not a leftover with the same
        // text.
        int shown = ShadowToast.shownToastCount();
        ((Toolbar) classes.findViewById(R.id.toolbar_attd)).getMenu().performIdentifierAction(item, 0);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Not Allowed !", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in, taps the dashboard's attendance button and opens the screen of classes it starts. */
    static AttendanceActivity openAttendance(String user, String password) {
        MenuActivity menu = Backend.signIn(user, password);
        menu.findViewById(R.id.btnMenuAttendance).performClick();
        // Under Robolectric the dashboard only records the intent, so the screen is built from it
        // here and gets the same extras.
        return Robolectric.buildActivity(AttendanceActivity.class, Backend.nextStarted(menu)).setup().get();
    }

    /** Taps a class/subject row (batch 1 for a lab) and opens the attendance book that follows. */
    private static AttendanceBook openBook(AttendanceActivity classes, int row) {
        ListView list = classes.findViewById(R.id.listView);
        // Rows appear after the background load; row 1, for example, needs at least two children.
        Backend.waitFor(() -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, row);
        Dialog batches = ShadowDialog.getLatestDialog();
        // Only a batch chooser that is showing and has batch_btn1 is clicked, so an older dialog
        // is never mistaken for it.
        if (batches != null && batches.isShowing() && batches.findViewById(R.id.batch_btn1) != null) {
            batches.findViewById(R.id.batch_btn1).performClick();
        }
        AttendanceBook book = Robolectric.buildActivity(AttendanceBook.class, Backend.nextStarted(classes)).setup().get();
        ListView rows = book.findViewById(R.id.listView_attendence_book);
        Backend.waitFor(() -> rows.getChildCount() > 0);
        return book;
    }

    /** Picks the hour in the book's spinner and waits for the students it reloads. */
    private static void chooseHour(AttendanceBook book, int hour) {
        ListView rows = book.findViewById(R.id.listView_attendence_book);
        // A reload replaces the adapter, so comparing with this one tells new rows from the old
        // ones still on screen.
        ListAdapter before = rows.getAdapter();
        ((Spinner) book.findViewById(R.id.npStudHour)).setSelection(hour - 1, false);
        // Spinner positions are 0-based: hour 5 was set at position 4.
        Backend.waitFor(() -> rows.getAdapter() != before && rows.getChildCount() > 0);
    }

    private static void mark(AttendanceBook book, int row, int toggle) {
        // A real touch at the toggle's centre goes to whichever view lies on top there, unlike
        // performClick.
        Backend.touch(((ListView) book.findViewById(R.id.listView_attendence_book)).getChildAt(row).findViewById(toggle));
    }

    /** Scrolls the students to the last one, as the book asks before it submits. */
    private static void scrollToEnd(AttendanceBook book) {
        ListView rows = book.findViewById(R.id.listView_attendence_book);
        // With 4 students this selects position 3; the wait below holds until that row is actually
        // visible.
        rows.setSelection(rows.getCount() - 1);
        Backend.waitFor(() -> rows.getLastVisiblePosition() == rows.getCount() - 1);
    }

    private static void submit(AttendanceBook book) {
        scrollToEnd(book);
        book.findViewById(R.id.assignBtnAttend).performClick();
        Backend.waitFor(() -> "Attendance Submitted".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit closes the book.
        assertTrue(book.isFinishing());
    }

    private static String statuses(AttendanceBook book) {
        StringBuilder marks = new StringBuilder();
        // Marks follow studList order; an empty list gives "".
        for (StudentDetail student : book.studList) {
            marks.append(student.stud_status);
        }
        return marks.toString();
    }
}
