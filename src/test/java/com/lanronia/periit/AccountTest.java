/*
 * Robolectric tests of the profile and password screens. Each test signs in through the Backend
 * helper, taps drawer items through DashboardTest and builds each started screen from its captured
 * intent. The password test briefly installs a SecurityManager that turns the app's System.exit
 * into an exception. It then checks that the scheduled restart alarm leads from Splash to Home and
 * that only the new password signs in.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void profileShowsTheStaffRecordAndPhoto() {
        MenuActivity menu = Backend.signIn("anitha", "peri2024");
        DashboardTest.tap(menu, R.string.profile);
        Intent intent = DashboardTest.assertStarted(ProfileActivity.class, menu);
        // The profile intent carries the photo as a Bitmap parcelable.
        assertNotNull((Bitmap) intent.getParcelableExtra("bitmap"));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Anitha R", text(profile, R.id.profile_name));
        assertEquals("Assistant Professor", text(profile, R.id.designation));
        assertEquals("Computer Science", text(profile, R.id.dept_name));
        assertEquals("9840012345", text(profile, R.id.staff_mob));
        assertEquals("anitha@college.example", text(profile, R.id.staff_mail));
        // A drawable here shows that the photo reached the image view.
        assertNotNull(((ImageView) profile.findViewById(R.id.img_cir_profile)).getDrawable());
    }

    @Test
    public void changedPasswordRestartsTheAppAndOnlyTheNewOneSignsIn() {
        MenuActivity menu = Backend.signIn("kavya", "kavya2024");
        EnterNewPasswordActivity enter = Robolectric.buildActivity(EnterNewPasswordActivity.class,
                Backend.nextStarted(checkCurrent(menu, "kavya2024"))).setup().get();
        // "kavyanewpass" contains no digit, so it fails the one-digit rule of
        // Utils.isValidPassword.
        typeNew(enter, "kavyanewpass");
        assertEquals("please enter atleast one numeric", ShadowToast.getTextOfLatestToast());

        // Installed only around the restart and removed in finally.
        System.setSecurityManager(new ExitRefused());
        try {
            typeNew(enter, "kavya2025");
            // The condition is never true, so the wait can end only through the SecurityException
            // raised when the app calls exit.
            Backend.waitFor(() -> false);
            fail("the app did not restart");
        } catch (SecurityException exit) {
            // the app's System.exit after scheduling its restart: the JVM keeps running the test
        } finally {
            // Removed so later tests run without it.
            System.setSecurityManager(null);
        }
        assertEquals("Change Password Sucessfully created", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Takes the PendingIntent of the next scheduled alarm and reads the intent it wraps.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The restart intent opens Splash, which then starts Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Backend.typeAndLogin("kavya", "kavya2024");
        // The old password is now refused.
        Backend.waitFor(() -> "Invalid Login / No Network Conectivity".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = Backend.nextStarted(Backend.typeAndLogin("kavya", "kavya2025"));
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongCurrentPasswordGoesNoFurther() {
        ChangePasswordActivity check = checkCurrent(Backend.signIn("ravi", "hod2024"), "hod2023");
        // The button being enabled again is taken as the sign that the check has finished.
        Backend.waitFor(() -> check.findViewById(R.id.btnChangePass).isEnabled());
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());
    }

    /** Drawer "Change Password", then the current password typed and the button tapped. */
    private static ChangePasswordActivity checkCurrent(MenuActivity menu, String current) {
        DashboardTest.tap(menu, R.string.change_pass);
        ChangePasswordActivity check = Robolectric.buildActivity(ChangePasswordActivity.class,
                DashboardTest.assertStarted(ChangePasswordActivity.class, menu)).setup().get();
        ((TextView) check.findViewById(R.id.edLoginPass_chng)).setText(current);
        check.findViewById(R.id.btnChangePass).performClick();
        return check;
    }

    private static void typeNew(EnterNewPasswordActivity enter, String password) {
        ((TextView) enter.findViewById(R.id.edLoginPass_enter_new)).setText(password);
        ((TextView) enter.findViewById(R.id.edLoginPass_reenter_new)).setText(password);
        enter.findViewById(R.id.btnNewPass).performClick();
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Refuses System.exit only, so the app's restart runs to its end inside the test JVM. */
    private static final class ExitRefused extends SecurityManager {
        /**
         * Empty overrides allow every permission, so exit is the only thing refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Puts the exit status into the message, for example "System.exit(0)".
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
