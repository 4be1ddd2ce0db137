/*
 * Lets a signed-in staff member set a new password and then restarts the app. onClick checks the
 * two fields: both filled, equal, longer than seven characters, and accepted by
 * Utils.isValidPassword. It then starts NewPasswordTask with the staff id from Shared_preference.
 * The task installs a TLS socket factory, posts the id and password as JSON in the background, and
 * treats only the literal "fail" as failure. On success it clears remember-me and, after
 * SPLASH_TIMEOUT, finishes HomeActivity and MenuActivity, arms an alarm for SplashActivity and
 * exits the process. Separately, user interaction and onResume re-arm an idle timer on the shared
 * Utils.disconnectHandler, and onStop clears it; after five idle minutes a prompt ends the app
 * unless confirmed within 30 seconds.
 */
package com.lanronia.periit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.Shared_preference;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterNewPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText reEnterNewPassword_edt, enterNewPassword_edt;

    /**
     * Delay in milliseconds between a successful change and the restart sequence in onPostExecute.
     */
    public static int SPLASH_TIMEOUT = 2000;
    Context context;

    /**
     * Copied from the fields and preferences at click time; staffId and enterPass become params[0]
     * and params[1] of the task.
     */
    String enterPass, reEnterPass, staffId;

    private ProgressDialog progressDialog;
    /**
     * Both stay null until disconnectCallback first runs, which creates them together.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    /////////////////////// Animation Buttton//////////////////////
    LoadingButton enterNewPassLoadBtn;
    private View animateView;
    private Effectstype effect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_new_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The delayed restart code builds its intent and gets AlarmManager from this application
        // context.
        context = getApplicationContext();

        enterNewPassword_edt = (EditText) findViewById(R.id.edLoginPass_enter_new);
        reEnterNewPassword_edt = (EditText) findViewById(R.id.edLoginPass_reenter_new);
        enterNewPassLoadBtn = (LoadingButton) findViewById(R.id.btnNewPass);
        animateView = findViewById(R.id.animate_view_reenter_new);

        enterNewPassLoadBtn.setResetAfterFailed(true);
        enterNewPassLoadBtn.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
            @Override
            public void onAnimationEnd(LoadingButton.AnimationType animationType) {
                if (animationType == LoadingButton.AnimationType.SUCCESSFUL) {
                }
            }
        });


        enterNewPassLoadBtn.setOnClickListener(this);
    }


//    ////////////////Logout Timer//////////////////

    public void resetDisconnectTimer(){
        // Removing before posting keeps at most one pending copy, so repeated calls restart the
        // 300000 ms countdown instead of stacking callbacks.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 5*60*1000); // 5 minutes, in milliseconds
    }

    public void stopDisconnectTimer(){
        // Utils.disconnectHandler is shared, but only this activity's own callback is removed
        // here.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Ask the user whether to continue; finish if there is no answer in 30 seconds
            SweetAlertDialog pDialog = new SweetAlertDialog(EnterNewPasswordActivity.this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finishAffinity();
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                            // Cancels the 30-second auto-exit. pdCanceller is assigned just after
                            // show() in the same run, and a click can only arrive later on the
                            // main thread, so it is set by then.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EnterNewPasswordActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };

            // Handler() binds to the looper of the thread running this callback, so the exit
            // runnable runs there.
            pdCanceller = new Handler();
            // 30*1000 = 30000 ms. If neither button cancels it, the runnable toasts and finishes
            // the task's activities.
            pdCanceller.postDelayed(progressRunnable,30*1000);
        }
    };

    @Override
    public void onUserInteraction() {
        // Called for each key, touch or trackball event, so any interaction pushes the idle prompt
        // a full five minutes away.
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops the pending prompt; onResume arms it again.
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetDisconnectTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

    }

    @Override
    public void onClick(View v) {

        // Text is not trimmed here, so a field holding only spaces counts as filled.
        if (enterNewPassword_edt.getText().toString().isEmpty() || reEnterNewPassword_edt.getText().toString().isEmpty()) {
            Toast.makeText(EnterNewPasswordActivity.this, "Please enter the new password !", Toast.LENGTH_SHORT).show();
        } else {
            staffId  =Shared_preference.getStaffID(EnterNewPasswordActivity.this);
            enterPass = enterNewPassword_edt.getText().toString();
            reEnterPass = reEnterNewPassword_edt.getText().toString();
            // Loading starts before validation, so each rejecting branch below calls loadingFailed
            // to end the animation.
            enterNewPassLoadBtn.startLoading();

            if (enterPass.equals(reEnterPass)) {
                // Length above 7 means at least eight characters: "abc12345" (8) passes and
                // "abc1234" (7) fails. The count includes spaces, while the next check sees the
                // trimmed text and the untrimmed enterPass is what gets sent.
                if (enterNewPassword_edt.getText().length() > 7) {
                    if (Utils.isValidPassword(enterNewPassword_edt.getText().toString().trim()))
                    {
                        // Argument order must match doInBackground, which reads params[0] as the
                        // staff id and params[1] as the password.
                        new NewPasswordTask().execute(staffId, enterPass);
                    }
                    else
                    {
                        enterNewPassLoadBtn.loadingFailed();
                        Toast.makeText(this, "please enter atleast one numeric", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    enterNewPassLoadBtn.loadingFailed();
                    Toast.makeText(this, "please enter atleast eight charecter", Toast.LENGTH_SHORT).show();
                }
            } else {
                enterNewPassLoadBtn.loadingFailed();
                Toast.makeText(EnterNewPasswordActivity.this, "Please enter the same password !", Toast.LENGTH_SHORT).show();
            }

        }


    }


    /**
     * onPreExecute sets up TLS on the UI thread, doInBackground does the request off it, and
     * onPostExecute updates the button and triggers the restart.
     */
    private class NewPasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // TLS context backed by the platform's default trust managers
            SSLContext sc;
            try {
                sc = SSLContext.getInstance("TLS");
                try {
                    sc.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // The default factory is process-wide, so this HttpsURLConnection request and
                // every later one opened without its own factory use it.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Post staff id and new password as a JSON object, return the response or "fail"
            String result;

            try {
                URL url = new URL("https://service.example/app_service/change_pass.php");
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                // Output must be enabled before a request body can be written.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");

                con.connect();

                String s_id = String.valueOf(params[0]);
                String s_pass = String.valueOf(params[1]);

                JSONArray sdata = new JSONArray();
                JSONObject staffinfo = new JSONObject();
                staffinfo.put("staff_id", s_id);
                staffinfo.put("u_pass", s_pass);
                sdata.put(staffinfo);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // The body is the single object holding staff_id and u_pass.
                wr.writeBytes(staffinfo.toString());


                // Getting the input stream sends the request and waits. An HTTP error status
                // throws here, which the outer catch turns into "fail".
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                try {
                    // Lines are joined with no separator, so a multi-line reply arrives as one
                    // string.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {

                }

                // Whatever was read is returned, even an empty string or text read before a read
                // error.
                result = sb.toString();
                wr.flush();
                wr.close();
                con.disconnect();
            } catch (Exception e) {
                // Any exception in the block yields the "fail" sentinel checked by onPostExecute,
                // whether from the URL, connection, JSON or an HTTP error status.
                result = "fail";
            }

            return result;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only an exact "fail" is treated as failure; an empty body or any other server text
            // takes the success branch.
            if (s.equals("fail")) {
                enterNewPassLoadBtn.loadingFailed();
                Toast.makeText(EnterNewPasswordActivity.this, "Invalid Login / No Network", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EnterNewPasswordActivity.this, "Change Password Sucessfully created", Toast.LENGTH_SHORT).show();
                enterNewPassLoadBtn.loadingSuccessful();
                // Cleared before the delayed restart is posted, so the value is set before the
                // process ends.
                Shared_preference.setCheckRememberME(EnterNewPasswordActivity.this, false);

                // Posted with SPLASH_TIMEOUT (2000 ms), so the success toast and animation show
                // before the app closes.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over

                        HomeActivity.HomeActi.finish();
                        // Both static references must already point at created activities, or
                        // these calls throw inside the delayed runnable.
                        MenuActivity.menuActi.finish();

                        // Schedule the splash screen and exit to restart the app
                        Intent i = new Intent(context, SplashActivity.class);
                        // FLAG_CANCEL_CURRENT cancels an existing matching PendingIntent with the
                        // same request code before this one is made.
                        PendingIntent intent = PendingIntent.getActivity(context , 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager manager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
                        // An RTC trigger of 1000 ms after the epoch lies in the past, so the alarm
                        // fires at once and starts SplashActivity after the process ends.
                        manager.set(AlarmManager.RTC, 1000 , intent);
                        // Ends the whole process, so nothing after this runs.
                        System.exit(0);
                    }
                }, SPLASH_TIMEOUT);
            }
        }
    }
    /**
     * Finishes the two stored activities, arms an RTC alarm for the current time through a
     * broadcast PendingIntent, and ends the process with status 2.
     */
    private void restart(int time) {
        HomeActivity.HomeActi.finish();
        MenuActivity.menuActi.finish();

        Intent i = new Intent(context, SplashActivity.class);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis(), intent);
        System.exit(2);
    }
}
