/*
 * Checks the dashboard after sign-in. It covers the drawer labels, and the screens and dialogs
 * that buttons and drawer items open. It also covers the gates that refuse some items for a given
 * account or with no network, a failed request closing its progress dialog, and the idle timeout.
 * Drawer items are found by their exact text with a depth-first search, not by id. Started screens
 * are checked through the intent the dashboard fires. The timeout test moves the main looper's
 * clock forward instead of waiting in real time.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void drawerAndButtonsOpenWhatTheirCodeStarts() {
        MenuActivity menu = Backend.signIn("ravi", "hod2024");
        View drawer = menu.findViewById(R.id.drawer);
        // The drawer must show the signed-in user's name and every listed label.
        assertNotNull(find(drawer, "Ravi Kumar S"));
        for (int item : new int[] {R.string.attendence, R.string.assignment, R.string.test, R.string.faculty_act,
                R.string.advisor, R.string.activeStud, R.string.assig_test, R.string.outpass, R.string.placement,
                R.string.change_pass, R.string.profile, R.string.exit}) {
            assertNotNull(find(drawer, menu.getString(item)));
        }

        tap(menu, R.string.activeStud);
        // Active students opens with a "result" extra.
        assertNotNull(assertStarted(ActiveStudentActivity.class, menu).getStringExtra("result"));
        tap(menu, R.string.outpass);
        assertStarted(OutPassActivity.class, menu);
        menu.findViewById(R.id.btnLivetest).performClick();
        // The live test button passes the "user" value expected for this account.
        assertEquals("102", assertStarted(IGuruFineMenu.class, menu).getStringExtra("user"));

        menu.findViewById(R.id.ass_test).performClick();
        // This button opens a dialog with list and create buttons instead of a screen; it is
        // dismissed so that the next latest dialog is the placement one.
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertNotNull(popUp.findViewById(R.id.btnViewlist));
        assertNotNull(popUp.findViewById(R.id.btnCreateNew));
        popUp.dismiss();
        menu.findViewById(R.id.btnPlacement).performClick();
        Dialog placement = ShadowDialog.getLatestDialog();
        assertTrue(placement.isShowing());
        assertNotNull(placement.findViewById(R.id.attd_btn1));
        assertNotNull(placement.findViewById(R.id.events_btn2));
        placement.dismiss();

        tap(menu, R.string.exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure, You want to exit.", shadowOf(exit).getMessage().toString());
        // Declining the exit prompt must leave the dashboard open; idling runs the click handling
        // posted to the looper.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isFinishing());
        tap(menu, R.string.exit);
        // Confirming finishes the dashboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void gatesRefuseWhatTheStaffMayNotOpen() {
        // This account is refused some items; each refusal shows its own toast text.
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        tap(menu, R.string.outpass);
        assertEquals("Not Allowed !!!", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.btnOutPass).performClick();
        assertEquals("Not Allowed!", ShadowToast.getTextOfLatestToast());
        tap(menu, R.string.activeStud);
        assertEquals("No Data Found !!!", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.btnActiveStud).performClick();
        // The button for active students also finds no data and starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail, so the tap shows a snackbar
        // instead of opening attendance.
        shadowOf(cm).setActiveNetworkInfo(null);
        Backend.touch(find(menu.findViewById(R.id.attendence_rel), menu.getString(R.string.attendence)));
        TextView snack = menu.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sorry! Not connected to internet", snack.getText().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The second account may open these but not placement.
        MenuActivity hod = Backend.signIn("ravi", "hod2024");
        tap(hod, R.string.placement);
        assertEquals("Not Allowed!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hod).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestClosesItsProgressDialog() throws Exception {
        MenuActivity menu = Backend.signIn("ravi", "hod2024");
        // With the server stopped, the assignment request fails; the wait holds until its progress
        // dialog has closed.
        Backend.stop();
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !progress.isShowing());
        Backend.start();
    }

    @Test
    public void idleForFiveMinutesAsksThenClosesAfterThirtySeconds() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        // Advancing the clock 299 seconds runs delayed messages due by then; no session prompt may
        // show yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        // At 300 seconds the timeout prompt appears, while the dashboard stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Session Timeout!", prompt.getTitleText());
        assertFalse(menu.isFinishing());

        // Thirty more seconds with no answer close the dashboard with a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Session TimeOut!", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }

    static Intent assertStarted(Class<?> screen, MenuActivity menu) {
        // Waits for the next started intent, checks its target class, and returns it for checks on
        // its extras.
        Intent next = Backend.nextStarted(menu);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the drawer item (or fixed item) that shows the given label. */
    static void tap(MenuActivity menu, int label) {
        find(menu.findViewById(R.id.drawer), menu.getString(label)).performClick();
    }

    /** The first view under root whose text is exactly the given one, or null. */
    static View find(View root, String text) {
        // The text must match exactly and come from a TextView.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in order, depth first, so the first match wins; null means no
            // view has that text.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
