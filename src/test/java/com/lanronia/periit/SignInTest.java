/*
 * Drives the sign-in screens under Robolectric through the Backend helper. Each test first sets a
 * device identifier with Backend.grantDevice and types credentials into HomeActivity, either by
 * hand or through Backend.typeAndLogin. It then checks the Intent the screen starts, taken with
 * Backend.nextStarted, or the latest toast, polled with Backend.waitFor. The paths covered are a
 * normal sign-in to MenuActivity, refusal for a wrong password or another device, the remember-me
 * checkbox, failures with the server stopped, first-time device binding through
 * VerifyDeviceActivity and the OTP screen.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInOpensTheMenuWithTheStaffRecord() {
        // With Backend.DEVICE granted, this account reaches the menu; granting "another-phone" in
        // the next test turns the same credentials into a device mismatch.
        Backend.grantDevice(Backend.DEVICE);
        Intent menu = Backend.nextStarted(Backend.typeAndLogin("anitha", "peri2024"));

        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("101", menu.getStringExtra(HomeActivity.USER));
        assertEquals("Anitha R", menu.getStringExtra(HomeActivity.STAFFNAME));
        assertEquals("Y", menu.getStringExtra("old_attendance"));
        // The staff photo travels to the menu as raw bytes, so an empty array would mean no image
        // came back with the login.
        assertTrue(menu.getByteArrayExtra("bitmap").length > 0);
        // Building MenuActivity with exactly these extras checks that the menu can set itself up
        // from what the sign-in hands over.
        Robolectric.buildActivity(MenuActivity.class, menu).setup();
    }

    @Test
    public void wrongPasswordAndForeignDeviceAreRefused() {
        Backend.grantDevice(Backend.DEVICE);
        HomeActivity home = Backend.typeAndLogin("anitha", "wrong");
        // The refusal shows up only as a toast, so the test polls for its text rather than
        // asserting at once.
        Backend.waitFor(() -> "Invalid Login / No Network Conectivity".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave HomeActivity where it is, with no next screen queued.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        Backend.grantDevice("another-phone");
        home = Backend.typeAndLogin("anitha", "peri2024");
        Backend.waitFor(() -> "Device mismatch!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheFieldsOnTheNextStart() {
        Backend.grantDevice(Backend.DEVICE);
        Backend.start();
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TextView) first.findViewById(R.id.edLoginUserName)).setText("ravi");
        ((TextView) first.findViewById(R.id.edLoginPass)).setText("hod2024");
        ((CheckBox) first.findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        first.findViewById(R.id.btnLogin).performClick();
        // Waiting for the started screen makes sure the first login finished before the second
        // HomeActivity is built, which must then find the remembered name, password and checkbox.
        Backend.nextStarted(first);

        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("ravi", ((TextView) next.findViewById(R.id.edLoginUserName)).getText().toString());
        assertEquals("hod2024", ((TextView) next.findViewById(R.id.edLoginPass)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.saveLoginCheckBox)).isChecked());
    }

    @Test
    public void withNoServerEachSignInEndsInTheFailureMessage() throws Exception {
        Backend.grantDevice(Backend.DEVICE);
        Backend.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TextView) home.findViewById(R.id.edLoginUserName)).setText("anitha");
        ((TextView) home.findViewById(R.id.edLoginPass)).setText("wrong");
        // The four clicks run: server stopped, stopped, started but with a wrong password, stopped
        // again; each one must end in the same failure toast.
        for (int tries = 1; tries <= 4; tries++) {
            if (tries == 3) {
                Backend.start(); // a refusal stores empty fallback addresses
            } else if (tries == 4) {
                Backend.stop();
            }
            home.findViewById(R.id.btnLogin).performClick();
            // The lambda needs an effectively final copy of the counter; waiting for the toast
            // count to reach it ensures this click produced a new toast, so an older toast's text
            // is not read by mistake.
            int shown = tries;
            Backend.waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("Invalid Login / No Network Conectivity", ShadowToast.getTextOfLatestToast());
        }
        // Restarts the server after the stop on the fourth try, so the test does not leave it
        // stopped.
        Backend.start();
    }

    @Test
    public void aNewDeviceIsBoundOnceThenSignInGoesStraightToTheMenu() {
        Backend.grantDevice("meena-phone");
        Intent verify = Backend.nextStarted(Backend.typeAndLogin("meena", "meena2024"));
        assertEquals(VerifyDeviceActivity.class.getName(), verify.getComponent().getClassName());

        // With the phone-state permission denied, VerifyDeviceActivity must show "Access
        // Denied!!!" and launch the system permission request instead of binding.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        VerifyDeviceActivity verifying = Robolectric.buildActivity(VerifyDeviceActivity.class, verify).setup().get();
        assertEquals("Access Denied!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(verifying).getNextStartedActivity().getAction());
        // The identifier is granted again before the permission result is delivered, so the
        // activity reads "meena-phone" once it is allowed to.
        Backend.grantDevice("meena-phone");
        verifying.onRequestPermissionsResult(34, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, binding finishes and the activity moves straight on to
        // the menu.
        Intent menu = Backend.nextStarted(verifying);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("N", menu.getStringExtra("old_attendance"));

        // A second sign-in with the same account skips verification, which shows that the binding
        // was kept.
        menu = Backend.nextStarted(Backend.typeAndLogin("meena", "meena2024"));
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void otpCheckOpensTheMenu() {
        Backend.start();
        // The first OTPActivity gets a wrong code and must answer only with "Invalid OTP!".
        OTPActivity otp = startOtp();
        type(otp, "123456");
        Backend.waitFor(() -> "Invalid OTP!".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh OTPActivity is built for the right code, so the second attempt does not depend
        // on what the first screen did after the failure.
        otp = startOtp();
        type(otp, "731054");
        Intent menu = Backend.nextStarted(otp);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("102", menu.getStringExtra(HomeActivity.USER));
        assertEquals("N", menu.getStringExtra("old_attendance"));
        // The three bytes come from startOtp's intent and must reach the menu unchanged, hence
        // length 3.
        assertEquals(3, menu.getByteArrayExtra("bitmap").length);
    }

    /**
     * Builds OTPActivity with the extras a sign-in would hand it: the user id, password, display
     * name and a three-byte photo.
     */
    private static OTPActivity startOtp() {
        Intent intent = new Intent()
                .putExtra("userID", "ravi").putExtra("passWD", "hod2024")
                .putExtra("user", "Ravi Kumar S").putExtra("bitmap", new byte[] {1, 2, 3});
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    /**
     * Puts one character of the code into each of the six pin fields in order, so the code must
     * have at least six characters or substring throws.
     */
    private static void type(OTPActivity otp, String code) {
        int[] pins = {R.id.pin_edit_one_rel, R.id.pin_edit_two_rel, R.id.pin_edit_three_rel,
                R.id.pin_edit_four_rel, R.id.pin_edit_five_rel, R.id.pin_edit_six_rel};
        for (int i = 0; i < pins.length; i++) {
            ((TextView) otp.findViewById(pins[i])).setText(code.substring(i, i + 1));
        }
    }
}
