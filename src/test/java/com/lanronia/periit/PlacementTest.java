/*
 * Robolectric tests of placement attendance and round results. They run on a tall h900dp screen,
 * where the list rows are laid out as child views that row can reach. Each flow starts from the
 * dashboard's placement button and a button in its pop-up (popUp), then follows started intents
 * through start, which checks the target class. openRound opens an event, chooses a round and
 * waits until the round has loaded. names and text read the laid-out rows, so a test can see
 * exactly what a failed load leaves on screen.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PlacementTest {

    @Test
    public void attendanceOfTheLatestEventIsStoredAndAbsenteesSkipRoundOne() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        // The pop-up's attendance button opens the attendance screen with the newest event's name
        // and students.
        PlacementActivity attendance = start(PlacementActivity.class, popUp(menu, R.id.attd_btn1));
        assertEquals("Pool Drive - Nova Systems", text(attendance, R.id.event_name_txt));
        ListView students = attendance.findViewById(R.id.placement_student_list);
        assertEquals(4, students.getCount());
        // Marking row 1 absent takes that student out of round one of this event, which is
        // position 1 in the events list.
        row(students, 1).findViewById(R.id.tgAttAb).performClick();
        attendance.findViewById(R.id.btnAttend_placement).performClick();
        Backend.waitFor(attendance::isFinishing);
        assertEquals("Placement Attendance Submitted", ShadowToast.getTextOfLatestToast());

        PlacementEventSubmitActivity round = openRound(events(menu), 1, 1);
        assertEquals("[Arun P, Charan M, Divya R]", names(round));
    }

    @Test
    public void roundResultsAreStoredAndTheNextRoundListsTheClearedStudents() {
        PlacementEventsActivity events = events(Backend.signIn("anitha", "peri2024"));
        assertEquals(3, ((ListView) events.findViewById(R.id.listView_placement_events)).getCount());
        PlacementEventSubmitActivity round = openRound(events, 0, 1);
        assertEquals("Campus Drive - Infotech Solutions", text(round, R.id.event_name_txt));
        // The round spinner has four entries, and round 1 lists three students.
        assertEquals(4, ((Spinner) round.findViewById(R.id.round_sp)).getCount());
        assertEquals("[Ezhil V, Farah N, Gokul T]", names(round));
        ListView students = round.findViewById(R.id.placement_student_list);
        // Marking rows 0 and 2 complete moves those two students on to round two, which then lists
        // only them.
        row(students, 0).findViewById(R.id.tgAttComplete).performClick();
        row(students, 2).findViewById(R.id.tgAttComplete).performClick();
        round.findViewById(R.id.btnAttend_placement).performClick();
        Backend.waitFor(round::isFinishing);
        assertEquals("Placement Result Updated!", ShadowToast.getTextOfLatestToast());

        assertEquals("[Ezhil V, Gokul T]", names(openRound(events, 0, 2)));
        // Starting the check-event screen with no extras only has to get through setup without
        // throwing.
        Robolectric.buildActivity(PlacementCheckEventActivity.class).setup();
    }

    @Test
    public void aRoundBeforeThePreviousResultsShowsTheServersMessageAndCannotBeSubmitted() {
        // Round 2 of event 2 is opened before its round 1 results exist. The server's message
        // replaces the prompt, and the submit fails while the screen stays open.
        PlacementEventSubmitActivity round = openRound(events(Backend.signIn("anitha", "peri2024")), 2, 2);
        Backend.waitFor(() -> "Results of round 1 are not updated yet".equals(text(round, R.id.animate_txt)));
        round.findViewById(R.id.btnAttend_placement).performClick();
        Backend.waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(round.isFinishing());
    }

    @Test
    public void aRoundThatFailsToLoadShowsNoStudentsOfTheRoundBefore() throws Exception {
        PlacementEventSubmitActivity round = openRound(events(Backend.signIn("anitha", "peri2024")), 0, 1);
        Backend.stop();
        ((Spinner) round.findViewById(R.id.round_sp)).setSelection(2, false);
        Backend.waitFor(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", names(round));
        Backend.start();
    }

    @Test
    public void aStaffWithoutEventsGetsNoEvents() {
        MenuActivity menu = Backend.signIn("ravi", "hod2024");
        // Both pop-up buttons are tried. Each wait compares with the toast count taken before that
        // click, so the first button's toast cannot satisfy the second.
        for (int button : new int[] {R.id.attd_btn1, R.id.events_btn2}) {
            int shown = ShadowToast.shownToastCount();
            popUp(menu, button);
            Backend.waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("No Events!", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the dashboard's placement button, then the pop-up's button. */
    private static MenuActivity popUp(MenuActivity menu, int button) {
        // The placement button opens a dialog, and the button is clicked in the latest dialog. The
        // menu itself is returned so that it can be passed to start.
        menu.findViewById(R.id.btnPlacement).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return menu;
    }

    private static PlacementEventsActivity events(MenuActivity menu) {
        return start(PlacementEventsActivity.class, popUp(menu, R.id.events_btn2));
    }

    /** Taps the event at the position, chooses the round, and waits for its students to load. */
    private static PlacementEventSubmitActivity openRound(PlacementEventsActivity events, int event, int roundNo) {
        ListView list = events.findViewById(R.id.listView_placement_events);
        // The row's view is fetched only after it has been laid out, and the position is passed as
        // the id as well.
        list.performItemClick(row(list, event), event, event);
        PlacementEventSubmitActivity round = start(PlacementEventSubmitActivity.class, events);
        ((Spinner) round.findViewById(R.id.round_sp)).setSelection(roundNo, false);
        // The wait ends when the card is hidden or its text is no longer "Select a round". This
        // covers both a loaded round and a server message.
        Backend.waitFor(() -> !round.findViewById(R.id.card_view).isShown() || !"Select a round".equals(text(round, R.id.animate_txt)));
        return round;
    }

    /**
     * Takes the next intent the source started, fails if it names a different class, and builds
     * the screen through setup.
     */
    private static <T extends Activity> T start(Class<T> screen, Activity from) {
        Intent next = Backend.nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static View row(ListView list, int position) {
        // Rows are children only after layout, so this waits until the list has more children than
        // position.
        Backend.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Joins the stud_name text of every row as "[a, b]", in the same form as List.toString. An
     * empty list gives "[]".
     */
    private static String names(Activity round) {
        ListView list = round.findViewById(R.id.placement_student_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(text(row(list, i), R.id.stud_name));
        }
        return "[" + names + "]";
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
