/*
 * Checks the list screens a staff member reaches. Each screen is started either from a signed-in
 * MenuActivity, through Backend.signIn and Backend.nextStarted, or directly with the intent extras
 * it reads. Each ListView is then read through its adapter: row() inflates one row and returns a
 * TextView's text, and list() builds a screen from a JSON "result" extra and expects exactly one
 * row. Tests that stop the server start it again before they end.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentListsTest {

    @Test
    public void advisoryListsTheAdvisedStudents() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.btnAdvisory).performClick();
        // The advisory button starts StudentListActivity; its Intent is built into the activity so
        // that the adapter holds the advised students.
        ListView list = Robolectric.buildActivity(StudentListActivity.class, Backend.nextStarted(menu)).setup().get()
                .findViewById(R.id.listView_class_student);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bhavya S", row(list, 1, R.id.stud_name));
        assertEquals("412522104002", row(list, 1, R.id.stud_id));

        // This account has no advised students, so the same button must end in the toast and not
        // in a list.
        menu = Backend.signIn("ravi", "hod2024");
        menu.findViewById(R.id.btnAdvisory).performClick();
        Backend.waitFor(() -> "No Data Found on Adviosry!!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void activeStudentsListTheClassOfTheHod() {
        MenuActivity menu = Backend.signIn("ravi", "hod2024");
        menu.findViewById(R.id.btnActiveStud).performClick();
        ActiveStudentActivity active = Robolectric.buildActivity(ActiveStudentActivity.class,
                Backend.nextStarted(menu)).setup().get();
        ListView list = active.findViewById(R.id.listView_active_student);
        // The adapter is only set once the student data has arrived, so the test waits for it
        // before counting rows.
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("II CSE A", active.getSupportActionBar().getTitle());
        assertEquals(4, list.getAdapter().getCount());
        // Names are numbered from one, so adapter position 3 shows "4. Divya R".
        assertEquals("4. Divya R", row(list, 3, R.id.stud_name));
        assertEquals("412522104004", row(list, 3, R.id.stud_id));
    }

    @Test
    public void catAndModelExamsOpenTheMarksOfEachSubject() throws Exception {
        Backend.start();
        // exam_id and exam_name are parallel comma-separated lists. Of these three entries, the
        // list shows two rows: "CAT 1" at position 0 and "Model" at position 1.
        Intent start = new Intent().putExtra("student_id", "5001")
                .putExtra("exam_id", "301,302,303").putExtra("exam_name", "CAT 1,Semester,Model");
        CATModelExamActivity exams = Robolectric.buildActivity(CATModelExamActivity.class, start).setup().get();
        ListView list = exams.findViewById(R.id.listView_marks_cat);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Model", row(list, 1, R.id.textView_exams));

        // A tap on position 0 starts MarkChartActivity for "CAT 1"; its Intent carries the exam
        // name on to the chart.
        list.performItemClick(null, 0, 0);
        Intent chart = Backend.nextStarted(exams);
        assertEquals("CAT 1", chart.getStringExtra("exam_name"));
        ListView marks = Robolectric.buildActivity(MarkChartActivity.class, chart).setup().get()
                .findViewById(R.id.listView_marks_details);
        assertEquals(2, marks.getAdapter().getCount());
        assertEquals("Data Structures (201)", row(marks, 0, R.id.sub1_txt));
        assertEquals("42", row(marks, 0, R.id.mark1_txt));
        assertEquals("Data Structures Lab (202)", row(marks, 1, R.id.sub1_txt));
        // A non-numeric mark such as "U" is shown as given.
        assertEquals("U", row(marks, 1, R.id.mark1_txt));

        // a failed request for the next exam charts nothing, not the previous exam's marks
        Backend.stop();
        list.performItemClick(null, 1, 1);
        Backend.waitFor(() -> "Invalid Credentials !".equals(ShadowToast.getTextOfLatestToast()));
        // No Intent may be queued after the failed request; a stale chart would show up here.
        assertNull(shadowOf(exams).getNextStartedActivity());
        // pDialog is the activity's progress dialog, read directly; it must be dismissed on
        // failure too.
        assertFalse(exams.pDialog.isShowing());
        // Starts the server again so this test does not leave it stopped.
        Backend.start();
    }

    @Test
    public void feesCommunicationAndDisciplinaryListTheirResult() {
        ListView fees = list(FeesDuesActivity.class, R.id.listView_studentlist_fee,
                "[{\"amount\":\"25000\",\"receiptno\":\"R-118\",\"paid_date\":\"2024-07-01 10:12:00\",\"mode\":\"Online\",\"status\":\"Paid\"}]");
        // Only the date part of paid_date is shown: "2024-07-01 10:12:00" becomes "Paid On :
        // 2024-07-01".
        assertEquals("Paid On : 2024-07-01", row(fees, 0, R.id.textView_paid_date));
        ListView comm = list(CommunicationActivity.class, R.id.listView_studentlist_comm,
                "[{\"dateandtime\":\"2024-08-02 09:00\",\"comm_on\":\"2024-08-02\",\"message\":\"Absent twice\",\"by\":\"Anitha R\",\"category\":\"Attendance\"}]");
        assertEquals("Faculty : Anitha R", row(comm, 0, R.id.textView_by));
        ListView disp = list(DisciplinaryActivity.class, R.id.listView_studentlist_dici,
                "[{\"date_occured\":\"2024-08-05\",\"reason\":\"Mobile phone in class\",\"by\":\"Ravi Kumar S\",\"disp_type\":\"Warning\"}]");
        assertEquals("Warning", row(disp, 0, R.id.textView_discp_type));
    }

    /**
     * Builds the screen with a JSON array in the "result" extra and requires exactly one row, the
     * single object given.
     */
    private static ListView list(Class<? extends Activity> screen, int id, String result) {
        ListView list = Robolectric.buildActivity(screen, new Intent().putExtra("result", result)).setup().get().findViewById(id);
        assertEquals(1, list.getAdapter().getCount());
        return list;
    }

    /**
     * Passing null as convertView makes the adapter inflate a fresh row, so no earlier row's text
     * can leak into the result.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
