/*
 * Picks the screen in one of two ways. Without app.user, it follows the launcher: the splash
 * screen's started Intent is used to build HomeActivity. With app.user, it signs in through
 * Backend and waits for either a started Intent or a toast, then builds whatever activity that
 * Intent names. The screen's decor view is then walked depth-first into text and drawn into a
 * bitmap for the PNG.
 */
package com.lanronia.periit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start command (see README): opens the app from its launcher under Robolectric, prints the
 * screen it shows and saves it as target/screen.png. Given -Dapp.user and -Dapp.password, it types
 * them into the sign-in screen, taps login and shows the screen that is reached instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("app.user");
        Activity screen;
        if (user == null) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The class to build is fixed as HomeActivity; only the Intent with its extras is
            // taken from the splash screen.
            screen = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        } else {
            // Without -Dapp.device, the sign-in uses Backend.DEVICE, the identifier the sign-in
            // tests use for a working login.
            Backend.grantDevice(System.getProperty("app.device", Backend.DEVICE));
            HomeActivity home = Backend.typeAndLogin(user, System.getProperty("app.password", ""));
            // A one-element array lets the polling lambda keep the Intent. getNextStartedActivity
            // hands each Intent out once, so the Intent must be stored on the very poll that sees
            // it.
            Intent[] next = new Intent[1];
            Backend.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                    || ShadowToast.getLatestToast() != null);
            // If only a toast appeared, the sign-in screen itself is shown; otherwise the named
            // class is loaded by name and started with the captured Intent.
            screen = next[0] == null ? home : Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
        Backend.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        print(root, out);
        if (ShadowToast.getLatestToast() != null) {
            out.append("(toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);

        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is zero. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist or the
        // stream cannot be opened.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Appends visible views only; a hidden view's whole subtree is skipped. A TextView prints its
     * text, or its hint when the text is empty; EditTexts are bracketed, so an empty field with
     * the hint "Password" prints "[Password]". Any other view prints its content description in
     * parentheses.
     */
    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            // A view with neither text nor hint adds no line, but its children are still visited.
            if (shown != null && shown.length() > 0) {
                out.append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
            }
        } else if (view.getContentDescription() != null) {
            out.append('(').append(view.getContentDescription()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
