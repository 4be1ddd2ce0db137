package com.lanronia.periit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the backend replacement (stubs/server) when nothing listens on port 443,
 * runs the app's background work to an end, and signs in from the launcher as a user does.
 */
final class Backend {

    static final String DEVICE = "robolectric-device";
    private static Process server;

    private Backend() {
    }

    static synchronized void start() {
        if (listening()) {
            return;
        }
        try {
            server = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < 100 && !listening(); i++) {
            sleep(100);
        }
        if (!listening()) {
            fail("the backend replacement did not start");
        }
    }

    /** Stops the server that start() began, so that the app's next request fails as with no network. */
    static synchronized void stop() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
        for (int i = 0; i < 100 && listening(); i++) {
            sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Idles the main looper (and its clock) until the condition holds, while AsyncTasks run. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        fail("timed out waiting for the app");
    }

    /** Waits until the activity starts another one, and returns that intent. */
    static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Touches the screen at the middle of the view, as a finger does: the view on top there gets the tap. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantDevice(String androidId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    /** Launcher, then sign-in with the given account; returns the sign-in screen after the tap. */
    static HomeActivity typeAndLogin(String user, String password) {
        start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((TextView) home.findViewById(R.id.edLoginUserName)).setText(user);
        ((TextView) home.findViewById(R.id.edLoginPass)).setText(password);
        home.findViewById(R.id.btnLogin).performClick();
        return home;
    }

    /** Signs in on the account's bound device and returns the dashboard that opens. */
    static MenuActivity signIn(String user, String password) {
        grantDevice(DEVICE);
        Intent menu = nextStarted(typeAndLogin(user, password));
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
