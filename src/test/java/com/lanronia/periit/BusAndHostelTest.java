/*
 * Tests the bus and hostel attendance flows reached from the attendance screen's toolbar. Students
 * are marked by clicking list toggles, and the result is read back from the backend replacement
 * over HTTPS. The bus tests switch on a simulated GPS provider and feed a fixed location, which
 * the student step needs before it moves on to the staff screen. In one bus test the staff submit
 * first fails with the server stopped and then succeeds. The hostel tests pick a year, submit
 * marks, then open the other year, which has no students, and expect its submit to fail. Helpers
 * chain screens by building each activity from the intent the one before it started.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lanronia.periit.utils.UtilConstants;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class BusAndHostelTest {

    @Test
    public void busMarksOfStudentsAndStaffAreStoredWithTheLocation() throws Exception {
        // The fix is fed before the bus screen opens, so a location is at hand when the marks are
        // posted.
        shadowOf(gpsOn()).simulateLocation(here());
        BusActivity bus = start(BusActivity.class, fromAttendanceMenu(R.id.menu_bus));
        // Drop mode, which the stored records show as bus_mode "D".
        bus.findViewById(R.id.radio_drop).performClick();
        mark(bus, R.id.listView, 1, R.id.tgAttAb);
        bus.findViewById(R.id.btnAttend_stud).performClick();
        // Submitting student marks only moves on to the staff screen; the records read later hold
        // students and staff together after the staff submit.
        BusStaffActivity staff = start(BusStaffActivity.class, bus);
        mark(staff, R.id.listView_staff, 1, R.id.tgAttAb);
        // The first staff submit fails with the server stopped; after a restart the same button
        // posts, so the marks outlast a failed attempt.
        Backend.stop();
        staff.findViewById(R.id.btnAttend_staff_bus).performClick();
        Backend.waitFor(() -> "Invalid Login / No Network".equals(ShadowToast.getTextOfLatestToast()));
        Backend.start();
        staff.findViewById(R.id.btnAttend_staff_bus).performClick();
        Backend.waitFor(() -> "Attendance Submitted".equals(ShadowToast.getTextOfLatestToast()));

        // A separate request reads back what bus 7 holds; students come first, then staff.
        JSONArray stored = read("bus_students.php", "{\"bus_no\":\"7\"}").getJSONArray("attendance");
        // Each record reads type, id, status and mode; absent rows have status 0, such as student
        // 5003 and staff 103, and all are in drop mode.
        assertEquals("student 5001 1 D, student 5003 0 D, student 5102 1 D, staff 101 1 D, staff 103 0 D",
                marks(stored, "type", "stud_id", "bus_att_status", "bus_mode"));
        // Index 4 is the fifth and last record, a staff entry, and it must carry the coordinates
        // fed by here().
        assertEquals("12.9716 80.0431", marks(new JSONArray().put(stored.get(4)), "latitude", "longitude"));
    }

    @Test
    public void aNewBusScreenTakesPickupAndWaitsForAFix() {
        LocationManager gps = gpsOn();
        // mCurrentLocation is a static field, so a fix from an earlier test in the same run would
        // stay unless cleared here.
        UtilConstants.mCurrentLocation = null; // as in a freshly started app, no fix has come yet
        AttendanceActivity classes = fromAttendanceMenu(R.id.menu_bus);
        // A first bus screen is used only to pick drop; the menu is tapped again, and the second
        // screen must start in pickup mode.
        start(BusActivity.class, classes).findViewById(R.id.radio_drop).performClick();
        ((Toolbar) classes.findViewById(R.id.toolbar_attd)).getMenu().performIdentifierAction(R.id.menu_bus, 0);
        BusActivity bus = start(BusActivity.class, classes);
        mark(bus, R.id.listView, 1, R.id.tgAttAb);
        bus.findViewById(R.id.btnAttend_stud).performClick();
        // With no fix yet, the student submit starts nothing.
        assertNull(shadowOf(bus).getNextStartedActivity());
        shadowOf(gps).simulateLocation(here());
        bus.findViewById(R.id.btnAttend_stud).performClick();
        // Once a location arrives, the same tap opens the staff screen.
        assertEquals(BusStaffActivity.class.getName(), Backend.nextStarted(bus).getComponent().getClassName());
        // studentBusAttendList is static on BusActivity, so it can be read after the staff screen
        // starts; its first student is in pickup mode "P".
        assertEquals("P", BusActivity.studentBusAttendList.get(0).bus_mode);
    }

    @Test
    public void aBusScreenThatCannotLoadOrLocateSaysWhy() throws Exception {
        gpsOn();
        AttendanceActivity classes = fromAttendanceMenu(R.id.menu_bus);
        // Fine location is denied and a rationale is requested, so the bus screen shows a snackbar
        // whose action asks for the permission.
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        // With the server stopped before the screen opens, its list load fails with the network
        // toast.
        Backend.stop();
        BusActivity bus = start(BusActivity.class, classes);
        Backend.waitFor(() -> "Invalid Login / No Network".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed after the failure, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Backend.start();
        bus.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The snackbar action requests exactly the fine location permission.
        assertArrayEquals(new String[]{location}, shadowOf(bus).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void hostelMarksAreStoredAndAnEmptyYearSaysSo() throws Exception {
        Activity years = start(HostelYearActivity.class, fromHostelMenu(R.id.btnHostelRegular));
        // Year row 1 has students; row 0 is used below as the empty year.
        HostelActivity hostel = start(HostelActivity.class, tapYear(years, 1));
        mark(hostel, R.id.listView, 0, R.id.tgAttAb);
        hostel.findViewById(R.id.btnAttend_hostel).performClick();
        Backend.waitFor(() -> "Attendance Submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The stored attendance for this girls' year lists each student with a status, and the
        // student marked absent has 0.
        assertEquals("5002 0, 5004 1", marks(read("hostel_students.php", "{\"hostel_type\":\"girls\",\"year\":\"2\"}")
                .getJSONArray("attendance"), "stud_id", "status"));

        // Year row 0 has no students: a toast says so, a submit then fails with the network toast,
        // and the screen stays open.
        HostelActivity empty = start(HostelActivity.class, tapYear(years, 0));
        Backend.waitFor(() -> "No data found!".equals(ShadowToast.getTextOfLatestToast()));
        empty.findViewById(R.id.btnAttend_hostel).performClick();
        Backend.waitFor(() -> "Invalid Login / No Network".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());
    }

    @Test
    public void stayInOutMarksAreStoredAndNotPostedAgainByTheNextScreen() throws Exception {
        Activity years = start(HostelYearActivity.class, fromHostelMenu(R.id.btnStayInOut));
        // The stay-in-out path uses the same year list but stores its records under "stay" instead
        // of "attendance".
        HostelStayInOut stay = start(HostelStayInOut.class, tapYear(years, 1));
        mark(stay, R.id.listView, 1, R.id.tgAttIn);
        stay.findViewById(R.id.btnAttend_hostel).performClick();
        Backend.waitFor(() -> "Attendance Submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5002 1, 5004 0", marks(read("hostel_students.php", "{\"hostel_type\":\"girls\",\"year\":\"2\"}")
                .getJSONArray("stay"), "stud_id", "status"));

        // A fresh screen for the empty year must not resend the previous screen's marks, so its
        // submit reports failure.
        HostelStayInOut next = start(HostelStayInOut.class, tapYear(years, 0));
        Backend.waitFor(() -> "No data found!".equals(ShadowToast.getTextOfLatestToast()));
        next.findViewById(R.id.btnAttend_hostel).performClick();
        Backend.waitFor(() -> "Invalid Login / No Network".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static LocationManager gpsOn() {
        // Both location and the GPS provider are switched on in the shadow; the manager is
        // returned so tests can feed locations into it.
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    private static Location here() {
        // Fixed coordinates that the stored bus records must echo back.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(80.0431);
        return here;
    }

    /** Signs in as anitha, opens attendance and taps the toolbar item; returns the attendance screen. */
    private static AttendanceActivity fromAttendanceMenu(int item) {
        AttendanceActivity classes = AttendanceTest.openAttendance("anitha", "peri2024");
        ((Toolbar) classes.findViewById(R.id.toolbar_attd)).getMenu().performIdentifierAction(item, 0);
        return classes;
    }

    private static HostelMenuActivity fromHostelMenu(int button) {
        // Reaches the hostel menu through the attendance toolbar, then presses the given button,
        // which starts the year list.
        HostelMenuActivity menu = start(HostelMenuActivity.class, fromAttendanceMenu(R.id.menu_hostel));
        menu.findViewById(button).performClick();
        return menu;
    }

    private static Activity tapYear(Activity years, int position) {
        ListView list = years.findViewById(R.id.listView_year);
        // Waits for the year rows to load; position 1 needs two children.
        Backend.waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        return years;
    }

    /** Builds the screen that the given one starts. */
    private static <T extends Activity> T start(Class<T> screen, Activity from) {
        // Waits for the starting screen's intent, so any extras it carries reach the new activity.
        return Robolectric.buildActivity(screen, Backend.nextStarted(from)).setup().get();
    }

    /**
     * Unlike the attendance tests, this clicks the toggle directly with performClick once the row
     * exists.
     */
    private static void mark(Activity screen, int list, int row, int toggle) {
        ListView rows = screen.findViewById(list);
        Backend.waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).findViewById(toggle).performClick();
    }

    /** A second request to the backend replacement, as any later read of the same list. */
    private static JSONObject read(String endpoint, String request) throws Exception {
        // Posts the JSON body to the endpoint and parses the whole reply as one JSON object;
        // setDoOutput lets the request carry a body.
        HttpsURLConnection http = (HttpsURLConnection) new URL("https://app.example/app_service/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String marks(JSONArray records, String... fields) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < records.length(); i++) {
            out.append(i > 0 ? ", " : "");
            for (int f = 0; f < fields.length; f++) {
                // Fields are joined by spaces and records by ", "; stud_id and status over two
                // records give "5002 0, 5004 1". A missing field makes getString throw.
                out.append(f > 0 ? " " : "").append(records.getJSONObject(i).getString(fields[f]));
            }
        }
        return out.toString();
    }
}
