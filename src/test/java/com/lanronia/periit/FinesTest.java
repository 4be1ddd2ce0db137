/*
 * Robolectric tests for on-spot fines. openFinesMenu and openOnSpotFine walk from sign-in through
 * the dashboard and the fines menu, building each next screen from the intent the previous one
 * started. fill types an application number and an amount and sets the category spinner's
 * position, and tap clicks a view found by its text. A stored fine is then checked on the server:
 * assertStored posts the application number over HTTPS and compares the newest fine returned with
 * the expected staff, amount, category and today's date.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import me.dm7.barcodescanner.zbar.Result;

@RunWith(RobolectricTestRunner.class)
public class FinesTest {

    @Test
    public void aFineTypedByHandIsStored() throws Exception {
        OnSpotFineActivity screen = openOnSpotFine();
        // Category position 1 is stored as "Without ID Card".
        fill(screen, "2200101", "50", 1);
        tap(screen, "Submit");
        Backend.waitFor(() -> "Fine Submitted".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit empties the application number field.
        assertEquals("", ((TextView) screen.findViewById(R.id.applNo_edt)).getText().toString());
        assertStored("2200101", "50", "Without ID Card");
    }

    @Test
    public void aScannedBarcodeIsFinedOnProceed() throws Exception {
        OnSpotFineActivity screen = openOnSpotFine();
        // Camera permission is granted before Scan is tapped, so the tap can start the scanner
        // activity.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The application number is left empty here because it comes from the barcode; category
        // position 3 is stored as "Mobile Phone".
        fill(screen, "", "100", 3);
        tap(screen, "Scan");
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class,
                Backend.nextStarted(screen)).setup().get();

        // The scanner's result callback is called directly with a zbar Result that carries the
        // application number.
        Result barcode = new Result();
        barcode.setContents("2100201");
        scanner.handleResult(barcode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The scan asks for confirmation in an alert whose message starts with the application
        // number, and its positive button submits the fine.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Application No = 2100201"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The scanner closes once the submit returns, and the success toast is already the latest
        // one at that point.
        Backend.waitFor(scanner::isFinishing);
        assertEquals("Fine Submitted", ShadowToast.getTextOfLatestToast());
        assertStored("2100201", "100", "Mobile Phone");
    }

    @Test
    public void anEmptyAmountOrAnUnknownStudentIsNotFined() {
        OnSpotFineActivity screen = openOnSpotFine();
        // An empty amount is rejected before any request is made, so the toast is checked without
        // waiting.
        fill(screen, "2200102", "", 0);
        tap(screen, "Submit");
        assertEquals("Enter the fine amount", ShadowToast.getTextOfLatestToast());

        fill(screen, "9999999", "20", 0);
        tap(screen, "Submit");
        // An application number the server does not know makes the submit fail. The toast text is
        // compared exactly as the app spells it, and the field keeps the typed number.
        Backend.waitFor(() -> "Fine Submmission Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9999999", ((TextView) screen.findViewById(R.id.applNo_edt)).getText().toString());
    }

    @Test
    public void eachRowsImageButtonActsAsItsRow() {
        IGuruFineMenu fines = openFinesMenu();
        // Touching the class-wise row's image button only shows a maintenance toast. The on-spot
        // one starts OnSpotFineActivity, just as its row does.
        Backend.touch(fines.findViewById(R.id.btnMenuClasswise));
        assertEquals("under maintenance", ShadowToast.getTextOfLatestToast());
        Backend.touch(fines.findViewById(R.id.btnMenuonSpot));
        assertEquals(OnSpotFineActivity.class.getName(), Backend.nextStarted(fines).getComponent().getClassName());
    }

    /** Sign-in → dashboard btnLivetest → fines menu. */
    private static IGuruFineMenu openFinesMenu() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        menu.findViewById(R.id.btnLivetest).performClick();
        return Robolectric.buildActivity(IGuruFineMenu.class, Backend.nextStarted(menu)).setup().get();
    }

    /** The fines menu → on-spot row. */
    private static OnSpotFineActivity openOnSpotFine() {
        IGuruFineMenu fines = openFinesMenu();
        // The on-spot entry is looked up by its text "On Spot Fine" inside onSpot_rel, and
        // touching it starts the fine screen.
        Backend.touch(DashboardTest.find(fines.findViewById(R.id.onSpot_rel), "On Spot Fine"));
        return Robolectric.buildActivity(OnSpotFineActivity.class, Backend.nextStarted(fines)).setup().get();
    }

    /**
     * category is a spinner position, set without animation. An empty string clears the field.
     */
    private static void fill(OnSpotFineActivity screen, String appNo, String amount, int category) {
        ((TextView) screen.findViewById(R.id.applNo_edt)).setText(appNo);
        ((TextView) screen.findViewById(R.id.amount_edt)).setText(amount);
        ((Spinner) screen.findViewById(R.id.disipline_spinner)).setSelection(category, false);
    }

    /**
     * Collects every view in the window that findViewsWithText matches for the text and clicks the
     * first. When nothing matches, get(0) throws IndexOutOfBoundsException.
     */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Reads the student's fines back from the server; the last one is the one just given by anitha. */
    private static void assertStored(String appNo, String amount, String category) throws Exception {
        // The server is queried directly, outside the app's code, so the check reads what was
        // actually stored.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://app.example/app_service/fines").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The request body is a JSON object holding only app_no. The stream is closed before
            // the response is read.
            out.write(new JSONObject().put("app_no", appNo).toString().getBytes(StandardCharsets.UTF_8));
        }
        // With the \A delimiter, the Scanner returns the whole response as one token, which is
        // parsed as a JSON array of fines.
        JSONArray fines = new JSONArray(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // The newest fine is the last element. An empty array gives index -1, and getJSONObject
        // throws.
        JSONObject fine = fines.getJSONObject(fines.length() - 1);
        // Staff id 101 belongs to the sign-in that openFinesMenu uses.
        assertEquals("101", fine.getString("staff_id"));
        assertEquals(amount, fine.getString("amount"));
        assertEquals(category, fine.getString("category"));
        // The stored date must equal the device's current day, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), fine.getString("date"));
    }
}
