/*
 * Robolectric tests of launch and sign-in. launch builds the splash screen, checks that it started
 * HomeActivity and is finishing, then builds the sign-in screen from that intent. The tests check
 * that the sign-in fields exist, that an empty field gives a toast and shakes both inputs, and
 * that connectivity broadcasts change the status text shown. hasText searches the view tree for
 * text that is shown.
 */
package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {

    private HomeActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the home screen during setup, so the intent is already recorded when
        // the test reads it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensSignIn() {
        HomeActivity home = launch();
        assertNotNull(home.findViewById(R.id.edLoginUserName));
        assertNotNull(home.findViewById(R.id.edLoginPass));
        assertNotNull(home.findViewById(R.id.saveLoginCheckBox));
        assertNotNull(home.findViewById(R.id.btnLogin));
    }

    @Test
    public void loginWithAnEmptyFieldShakesAndAsks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = launch();
        ((TextView) home.findViewById(R.id.edLoginUserName)).setText("staff1");

        // Only the user name is filled, so the empty password makes the click refuse to sign in.
        home.findViewById(R.id.btnLogin).performClick();

        assertEquals("Please enter all fields !", ShadowToast.getTextOfLatestToast());
        // A non-null animation on each input wrapper shows that both were shaken, even the filled
        // one.
        assertNotNull(home.findViewById(R.id.peri_edit_user).getAnimation());
        assertNotNull(home.findViewById(R.id.peri_edit_password).getAnimation());
    }

    @Test
    public void networkChangeReachesTheSignInScreen() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);

        // The current network info is kept so it can be restored for the second half.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network followed by a CONNECTIVITY_ACTION broadcast should make the screen
        // show the offline message.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled on the main looper, so the looper is idled before the text is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(home.getWindow().getDecorView(), "Sorry! Not connected to internet"));

        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(home.getWindow().getDecorView(), "Good! Connected to Internet"));
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly. A match that is not
     * shown counts as no match, and the search continues with the remaining children.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
