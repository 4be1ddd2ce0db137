/*
 * Robolectric tests of the outpass screens. They cover the outpass book (listing by class,
 * searching by application number, opening a profile, confirming a pass update) and the class list
 * with photos that the dashboard opens. They also check that, once Backend is stopped, failed
 * requests show errors rather than data from earlier replies. Each screen is built from the intent
 * its predecessor started, taken with Backend.nextStarted. Tests wait on toasts, dialog titles and
 * adapters because replies arrive after the action that asked for them.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OutpassTest {

    @After
    public void dropGlide() {
        // Glide keeps one instance per process, bound to this test's application
        Glide.tearDown();
    }

    @Test
    public void hodListsSearchesOpensAStudentAndUpdatesAPass() throws Exception {
        OutPassActivity outpass = openBook();
        ListView list = outpass.findViewById(R.id.listView_outpass_book);
        Spinner classes = outpass.findViewById(R.id.npStudClass);
        // Position 1 picks a class, and choosing it requests that class's passes; the test waits
        // until the list has an adapter.
        classes.setSelection(1, false);
        Backend.waitFor(() -> list.getAdapter() != null);
        // Three passes are listed, and the first row's inDate cell shows the pending out state.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Out (Pending)", row(list, 0, R.id.inDate));

        TextView appNo = outpass.findViewById(R.id.app_no_edt);
        appNo.setText("2199999");
        outpass.findViewById(R.id.search_appno_imb).performClick();
        // An application number with no records gives the no-data toast.
        Backend.waitFor(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));

        appNo.setText("2100203");
        outpass.findViewById(R.id.search_appno_imb).performClick();
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("Gokul T", row(list, 0, R.id.stud_name));
        // Clicking the single search result starts the profile screen. The student's JSON goes in
        // the "result" extra and the photo as bytes in "bitmap".
        list.performItemClick(null, 0, 0);
        Intent profile = Backend.nextStarted(outpass);
        assertEquals("5103", new JSONObject(profile.getStringExtra("result")).getString("student_id"));
        OutPassStudentProfileActivity shown = Robolectric.buildActivity(OutPassStudentProfileActivity.class, profile).setup().get();
        assertTrue(profile.getByteArrayExtra("bitmap").length > 0);
        assertTrue(((ImageView) shown.findViewById(R.id.img_rfid)).getDrawable() != null);

        // Reselecting the class reloads the list. Clicking its first row opens a confirmation
        // dialog, and its confirm button sends the update.
        classes.setSelection(1, false);
        Backend.waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Backend.waitFor(() -> "Success !".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));

        classes.setSelection(1, false);
        Backend.waitFor(() -> list.getAdapter() != null);
        // After the update, the same first row has moved from pending out to pending in.
        assertEquals("In (Pending)", row(list, 0, R.id.inDate));
    }

    @Test
    public void classListShowsPhotosAndOpensTheStudentsProfile() {
        MenuActivity menu = Backend.signIn("ravi", "hod2024");
        menu.findViewById(R.id.btnOutPass).performClick();
        OutpassNewScreenActivity screen = Robolectric.buildActivity(OutpassNewScreenActivity.class,
                Backend.nextStarted(menu)).setup().get();
        ListView list = screen.findViewById(R.id.listView_stud_outpass);
        // The class list is read from the intent's "result" extra, as the last test shows by
        // building one by hand, so its seven rows exist right after setup.
        assertEquals(7, list.getAdapter().getCount());
        // Each row's photo load logs under the tag "Ready" or "Failed". The wait ends once there
        // are at least as many "Ready" entries as laid-out rows, and no load may have failed.
        Backend.waitFor(() -> list.getChildCount() > 0 && ShadowLog.getLogsForTag("Ready").size() >= list.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("Failed").isEmpty());

        // Clicking the first row passes that student's id as the student_id extra, and the profile
        // screen then loads the photo asynchronously.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = Backend.nextStarted(screen);
        assertEquals("5001", profile.getStringExtra("student_id"));
        OutPassStudentProfileActivity shown = Robolectric.buildActivity(OutPassStudentProfileActivity.class, profile).setup().get();
        ImageView photo = shown.findViewById(R.id.img_rfid);
        Backend.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void requestsThatFailShowNoEarlierReply() throws Exception {
        // Stopping and restarting Backend gives this test its starting data, so it does not depend
        // on the update made by the first test.
        Backend.stop();
        Backend.start(); // fresh data: Ezhil's pass is out
        OutPassActivity outpass = openBook();
        ListView list = outpass.findViewById(R.id.listView_outpass_book);
        Spinner classes = outpass.findViewById(R.id.npStudClass);
        classes.setSelection(1, false);
        Backend.waitFor(() -> list.getAdapter() != null);
        // An update and a profile open first succeed, so the failures that follow have earlier
        // replies that must not be shown again.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Backend.waitFor(() -> "Success !".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        classes.setSelection(1, false);
        Backend.waitFor(() -> list.getAdapter() != null);
        // Row 2 opens a profile. Its intent is taken on the next line, so the final check for no
        // started activity concerns only the failed requests.
        list.performItemClick(null, 2, 0);
        Backend.nextStarted(outpass); // an update and a profile have succeeded

        Backend.stop(); // now the update, the profile and the list each fail
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The failed update shows the error title instead of the earlier success.
        Backend.waitFor(() -> "OOPS !".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        list.performItemClick(null, 2, 0);
        Backend.waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        classes.setSelection(1, false);
        Backend.waitFor(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        // The failed list load leaves no adapter instead of the old rows, and the failed profile
        // request starts no activity.
        assertEquals(null, list.getAdapter());
        assertEquals(null, shadowOf(outpass).getNextStartedActivity());
        // Backend is started again so that later tests find it running.
        Backend.start();
    }

    @Test
    public void aClassListThatCannotBeReadIsReported() {
        Robolectric.buildActivity(OutpassNewScreenActivity.class,
                new Intent().putExtra("result", "{\"student\":[{\"student_id\":\"5001\"")).setup();
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    /** latha's outpass book, once idle: the spinner's first selection is reported before the user picks. */
    private static OutPassActivity openBook() {
        // Signs in as the outpass book's staff and opens the book through the drawer item labelled
        // with the outpass string.
        MenuActivity menu = Backend.signIn("latha", "latha2024");
        tap(menu.findViewById(R.id.drawer), menu.getString(R.string.outpass));
        OutPassActivity outpass = Robolectric.buildActivity(OutPassActivity.class, Backend.nextStarted(menu)).setup().get();
        Backend.waitFor(() -> true);
        return outpass;
    }

    /**
     * Asks the adapter for a new row view at the position, with no recycled view, and reads one
     * TextView from it. This works even for rows that are not laid out on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the view under root that shows the text (a drawer item). */
    private static boolean tap(View root, String text) {
        // Depth-first search. A TextView whose text equals the string exactly is clicked.
        // performClick returns false when no listener ran, and the search then goes on through the
        // remaining children.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
