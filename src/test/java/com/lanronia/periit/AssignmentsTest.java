/*
 * Robolectric tests that drive the assignment, test and creation screens through real taps against
 * the server run by Backend. They then read back what the server stored by calling
 * ass_class_list.php directly. The h1200dp qualifier makes the screen tall enough for the lists to
 * lay out every row, so getChildAt(i) is row i. The open, tapRow and type helpers stand in for
 * screen navigation and typing.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** Assignments, creating an assignment/test, the assessment history, tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AssignmentsTest {

    /**
     * Row 0 is left untouched, and rows 1 to 3 are marked incomplete, absent and waived. The
     * stored result "C I A W" with times "1 0 0 0" shows that only the untouched row counts as
     * complete.
     */
    @Test
    public void assignmentStatusesAreMarkedAndStored() throws Exception {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        AssessmentActivity topics = open(AssessmentActivity.class, Backend.nextStarted(menu));
        tapRow(topics.findViewById(R.id.listView), 0);

        Intent intent = Backend.nextStarted(topics);
        // The first topic's id and submission date travel with the intent.
        assertEquals("1", intent.getStringExtra("topic_id"));
        assertEquals("2025-01-13", intent.getStringExtra("subm_date"));
        AssignmentBookActivity book = open(AssignmentBookActivity.class, intent);
        ListView students = book.findViewById(R.id.listView_assignment_book);
        students.getChildAt(1).findViewById(R.id.tgAssgIncomplete).performClick();
        students.getChildAt(2).findViewById(R.id.tgAssgAB).performClick();
        students.getChildAt(3).findViewById(R.id.tgAssgWaived).performClick();
        book.findViewById(R.id.btnAttendAssign).performClick();
        Backend.waitFor(() -> "Assignment Submitted".equals(ShadowToast.getTextOfLatestToast()));

        // Reads back the topic given on 2025-01-06 for subject 201.
        JSONArray stored = classList("201", "2025-01-06");
        assertEquals("C I A W", field(stored, "stud_status"));
        assertEquals("1 0 0 0", field(stored, "times"));
    }

    @Test
    public void aCreatedAssignmentAndTestIsListed() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.ass_test).performClick();
        // "Create new" in the menu dialog leads to the class list. Its row 0 carries sub_id 201.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreateNew).performClick();
        AssignmentTestActivity classes = open(AssignmentTestActivity.class, Backend.nextStarted(menu));
        tapRow(classes.findViewById(R.id.listView_assi_test), 0);
        Intent intent = Backend.nextStarted(classes);
        assertEquals("201", intent.getStringExtra("sub_id"));
        AssignmentTestDetailActivity create = open(AssignmentTestDetailActivity.class, intent);

        // With both topics empty, the request is refused before it is sent.
        create.findViewById(R.id.btnCreateAssiTest).performClick();
        assertEquals("Enter an assignment or test topic", ShadowToast.getTextOfLatestToast());
        type(create, R.id.edUnitNo, "4");
        type(create, R.id.edAssTopic, "Binary trees");
        // The server rejects "next week" as a date, and the screen stays open because it finishes
        // only on success.
        type(create, R.id.edSubmissionDate, "next week");
        type(create, R.id.edTestTopic, "Tree traversal");
        type(create, R.id.edTestDate, "2025-02-10");
        create.findViewById(R.id.btnCreateAssiTest).performClick();
        Backend.waitFor(() -> "Creation Failed".equals(ShadowToast.getTextOfLatestToast()));
        // With the date corrected, the same screen sends again.
        type(create, R.id.edSubmissionDate, "2025-02-03");
        create.findViewById(R.id.btnCreateAssiTest).performClick();
        Backend.waitFor(() -> "Assignment/Test Created".equals(ShadowToast.getTextOfLatestToast()));

        menu.findViewById(R.id.btnMenuAssignment).performClick();
        AssessmentActivity topics = open(AssessmentActivity.class, Backend.nextStarted(menu));
        // The new entry is expected last in the list. Its fields are joined so a single assert
        // checks them all.
        AssessmentActivity.Assessment last = topics.listOfSubject.get(topics.listOfSubject.size() - 1);
        assertEquals("Binary trees 2025-02-03 Tree traversal 2025-02-10 4",
                last.ass_topic + " " + last.ass_submission_date + " " + last.test_topic + " " + last.test_date + " " + last.unit_no);
    }

    @Test
    public void theHistoryListsAssignmentsAndTests() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.ass_test).performClick();
        // "View list" in the dialog opens the history instead of the creation flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewlist).performClick();
        AssessmentActivity history = open(AssessmentActivity.class, Backend.nextStarted(menu));
        ListView rows = history.findViewById(R.id.listView);

        assertEquals("Assignment II CSE A Data Structures Assignment: Linked list operations Gvn Date: 2025-01-06 Sub Date: 2025-01-13",
                texts(rows.getChildAt(0), R.id.assi_test_txt, R.id.assign_class, R.id.assign_subject, R.id.assign_assi_topic,
                        R.id.test_ass_date, R.id.assign_ass_submission_date));
        assertEquals("Test Data Structures Lab Test: Sorting programs",
                texts(rows.getChildAt(2), R.id.assi_test_txt, R.id.assign_subject, R.id.assign_test_topic));
        // A test row hides its assignment-topic view.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.assign_assi_topic).getVisibility());
    }

    @Test
    public void testResultsAndMarksAreEnteredAndStored() throws Exception {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.btnTest).performClick();
        TestActivity tests = open(TestActivity.class, Backend.nextStarted(menu));
        tapRow(tests.findViewById(R.id.listViewTest), 0);

        Intent intent = Backend.nextStarted(tests);
        assertEquals("2025-01-20 2025-01-08", intent.getStringExtra("test_date") + " " + intent.getStringExtra("ass_creation_dt"));
        TestBookActivity book = open(TestBookActivity.class, intent);
        ListView students = book.findViewById(R.id.listView_test_book);
        ((TextView) students.getChildAt(0).findViewById(R.id.marks)).setText("78");
        students.getChildAt(1).findViewById(R.id.tgTestFail).performClick();
        ((TextView) students.getChildAt(1).findViewById(R.id.marks)).setText("9");
        students.getChildAt(2).findViewById(R.id.tgTestAB).performClick();
        book.findViewById(R.id.btnAttendTest).performClick();
        Backend.waitFor(() -> "Test Submitted".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray stored = classList("201", "2025-01-08");
        assertEquals("P F A P", field(stored, "stud_status"));
        assertEquals("78 9 0 0", field(stored, "stud_mark"));
    }

    /**
     * Topic 1's assignment statuses and test row 2's results fall on the same day's class list,
     * subject 202 on 2025-01-10. There they are stored in separate fields: stud_status and times
     * for the assignment, test_status and test_mark for the test.
     */
    @Test
    public void aTopicsTestResultsAndAssignmentResultsAreKeptApart() throws Exception {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        AssessmentActivity topics = open(AssessmentActivity.class, Backend.nextStarted(menu));
        tapRow(topics.findViewById(R.id.listView), 1);
        AssignmentBookActivity assignment = open(AssignmentBookActivity.class, Backend.nextStarted(topics));
        ((ListView) assignment.findViewById(R.id.listView_assignment_book)).getChildAt(0).findViewById(R.id.tgAssgIncomplete).performClick();
        assignment.findViewById(R.id.btnAttendAssign).performClick();
        Backend.waitFor(() -> "Assignment Submitted".equals(ShadowToast.getTextOfLatestToast()));

        menu.findViewById(R.id.btnTest).performClick();
        TestActivity tests = open(TestActivity.class, Backend.nextStarted(menu));
        tapRow(tests.findViewById(R.id.listViewTest), 2);
        TestBookActivity test = open(TestBookActivity.class, Backend.nextStarted(tests));
        ListView students = test.findViewById(R.id.listView_test_book);
        ((TextView) students.getChildAt(0).findViewById(R.id.marks)).setText("64");
        // Row 1 fails with no mark typed, so its stored mark is 0.
        students.getChildAt(1).findViewById(R.id.tgTestFail).performClick();
        test.findViewById(R.id.btnAttendTest).performClick();
        Backend.waitFor(() -> "Test Submitted".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray stored = classList("202", "2025-01-10");
        assertEquals("I C C C", field(stored, "stud_status"));
        assertEquals("0 1 1 1", field(stored, "times"));
        assertEquals("P F P P 64 0 0 0", field(stored, "test_status") + " " + field(stored, "test_mark"));
    }

    @Test
    public void emptyListsAndAFailedClassListShowTheirMessages() {
        // This account has no assignments or tests, so each list shows its own empty-data message.
        MenuActivity menu = Backend.signIn("ravi", "hod2024");
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        Backend.waitFor(() -> "No Data Found on Assignment!!!".equals(ShadowToast.getTextOfLatestToast()));
        menu.findViewById(R.id.btnTest).performClick();
        Backend.waitFor(() -> "No Data Found on Test!!!".equals(ShadowToast.getTextOfLatestToast()));
        menu.findViewById(R.id.ass_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewlist).performClick();
        Backend.waitFor(() -> "No Data Found on Assignment/Test!!!".equals(ShadowToast.getTextOfLatestToast()));

        // a book opened with a result that holds no class list submits nothing and says so
        TestBookActivity book = open(TestBookActivity.class, new Intent(menu, TestBookActivity.class).putExtra("result", "")
                .putExtra("class_id", "11").putExtra("sub_id", "201").putExtra("userInfo", "101").putExtra("topic_id", "2"));
        book.findViewById(R.id.btnAttendTest).performClick();
        Backend.waitFor(() -> "Test Submmission Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRowWhoseClassListCannotBeLoadedOpensNoBook() throws Exception {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.btnTest).performClick();
        TestActivity tests = open(TestActivity.class, Backend.nextStarted(menu));
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        AssessmentActivity topics = open(AssessmentActivity.class, Backend.nextStarted(menu));
        // With the server stopped, tapping a row cannot load its class list. No screen opens, and
        // the message "No Data Found !!!" is shown.
        Backend.stop();
        tapRow(tests.findViewById(R.id.listViewTest), 0);
        Backend.waitFor(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the next wait cannot be satisfied by the first toast.
        ShadowToast.reset();
        tapRow(topics.findViewById(R.id.listView), 0);
        Backend.waitFor(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tests).getNextStartedActivity());
        assertNull(shadowOf(topics).getNextStartedActivity());
        Backend.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen before building it through setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.waitFor(() -> true);
        return activity;
    }

    private static void tapRow(ListView list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Joins the texts of the given views with single spaces.
     */
    private static String texts(View row, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** What the server stored for class 11's students: ass_class_list.php for anitha's topic of that day. */
    private static JSONArray classList(String subject, String day) throws Exception {
        // Queries the server directly, without going through the app.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://app.example/app_service/ass_class_list.php").openConnection();
        connection.setDoOutput(true);
        // The body is, for example,
        // {"class_id":"11","sub_id":"201","staff_id":"101","ass_date":"2025-01-06"}.
        // try-with-resources closes it before the reply is read.
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            out.writeBytes(new JSONObject().put("class_id", "11").put("sub_id", subject).put("staff_id", "101").put("ass_date", day).toString());
        }
        // The delimiter \A makes next() return the whole stream as a single token.
        try (Scanner in = new Scanner(connection.getInputStream()).useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONArray("student");
        }
    }

    /**
     * Joins one key across all students in array order, for example "C I A W".
     */
    private static String field(JSONArray students, String key) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < students.length(); i++) {
            out.append(i > 0 ? " " : "").append(students.getJSONObject(i).getString(key));
        }
        return out.toString();
    }
}
