/*
 * Robolectric tests of the faculty activity report. Each test signs in through Backend, opens the
 * report from the menu's faculty button with open, sets hour spinners by position with pick, and
 * clicks submit. The first test reopens the report the same day and expects the saved choices back
 * with submitting disabled. The second checks the refusals for a staff whose day has a ninth hour.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacultyReportTest {

    /**
     * Spinner ids in hour order, so HOURS[h] is hour h+1; index 8 is hour nine, which only some
     * sign-ins show.
     */
    private static final int[] HOURS = {R.id.desc_spinner_hour1, R.id.desc_spinner_hour2, R.id.desc_spinner_hour3,
            R.id.desc_spinner_hour4, R.id.desc_spinner_hour5, R.id.desc_spinner_hour6, R.id.desc_spinner_hour7,
            R.id.desc_spinner_hour8, R.id.desc_spinner_hour9};

    @Test
    public void theSubmittedReportIsShownAgainTheSameDay() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        FacultyActivityReport report = open(menu);
        assertEquals(View.VISIBLE, report.findViewById(R.id.btn_submit).getVisibility());
        // This sign-in has an eight-hour day, so hour nine's row is hidden and the loop fills only
        // HOURS[0] to HOURS[7].
        assertEquals(View.GONE, report.findViewById(R.id.rel_hour9).getVisibility());
        for (int h = 0; h < 8; h++) {
            // Each hour gets a different position h+1, so hour eight ends on position 8, the value
            // the reopened report is checked against.
            pick(report, HOURS[h], h + 1);
        }
        pick(report, R.id.desc_spinner_stayback, 1);
        ((TextView) report.findViewById(R.id.edDescstayback)).setText("Lab record help");
        ((RadioButton) report.findViewById(R.id.morningduty_radio_yes)).setChecked(true);
        report.findViewById(R.id.btn_submit).performClick();
        // The submit finishes off the main thread, so the test waits for the success toast before
        // checking that the activity is finishing.
        Backend.waitFor(() -> "Detail Submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.isFinishing());

        FacultyActivityReport again = open(menu);
        Spinner hour8 = again.findViewById(R.id.desc_spinner_hour8);
        // The saved report loads after setup, so the test waits for hour eight's spinner to reach
        // position 8 before reading any field.
        Backend.waitFor(() -> hour8.getSelectedItemPosition() == 8);
        assertEquals("Library", hour8.getSelectedItem());
        assertEquals("Stay Back for Students", ((Spinner) again.findViewById(R.id.desc_spinner_stayback)).getSelectedItem());
        assertEquals("Lab record help", ((TextView) again.findViewById(R.id.edDescstayback)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.morningduty_radio_yes)).isChecked());
        // No lunch radio was touched before submitting, yet the reloaded report shows "no"
        // checked.
        assertTrue(((RadioButton) again.findViewById(R.id.lunch_radio_no)).isChecked());
        // A report already submitted that day cannot be sent again, so the submit button is gone.
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void aNineHourDayNeedsHourNineAndOthersNeedsARemark() {
        FacultyActivityReport report = open(Backend.signIn("ravi", "hod2024"));
        // This sign-in has a nine-hour day, so hour nine's row is shown and still unset after the
        // eight hours are filled.
        assertEquals(View.VISIBLE, report.findViewById(R.id.rel_hour9).getVisibility());
        for (int h = 0; h < 8; h++) {
            pick(report, HOURS[h], 1);
        }
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("All activities are mandatory", ShadowToast.getTextOfLatestToast());

        // Hour nine is filled, so the next refusal can come only from the remark check.
        pick(report, R.id.desc_spinner_hour9, 1);
        // Position 11 on hour three is a choice that needs a remark, and edDescHour3 is left
        // empty.
        pick(report, R.id.desc_spinner_hour3, 11);
        // Clearing the toasts means the next assertion proves this click showed the toast again,
        // not the first click.
        ShadowToast.reset();
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Remarks", ((TextView) report.findViewById(R.id.edDescHour3)).getError().toString());
        assertEquals("All activities are mandatory", ShadowToast.getTextOfLatestToast());
    }

    private static FacultyActivityReport open(MenuActivity menu) {
        menu.findViewById(R.id.btnFaculty).performClick();
        // The menu click only records an intent; Backend.nextStarted returns it, and Robolectric
        // builds the report with it and runs it through setup.
        return Robolectric.buildActivity(FacultyActivityReport.class, Backend.nextStarted(menu)).setup().get();
    }

    /**
     * setSelection with animate false moves the spinner to the position at once, the same as a
     * user pick.
     */
    private static void pick(FacultyActivityReport report, int spinner, int position) {
        ((Spinner) report.findViewById(spinner)).setSelection(position, false);
    }
}
