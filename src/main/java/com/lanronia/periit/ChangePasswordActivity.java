/*
 * Checks the current password the user types against the one kept by Shared_preference and, on a
 * match, opens EnterNewPasswordActivity and closes this screen. An idle timer guards the screen:
 * onResume and every user interaction re-post disconnectCallback on Utils.disconnectHandler for
 * five minutes, and onStop cancels it. When it fires, a dialog asks whether to continue and a
 * second 30-second timer closes the whole task unless the user confirms. ChangePassCheckTask posts
 * the name and password to a server and passes the returned code to ReturnThreadResult, which
 * shows success or failure on the loading button.
 */
package com.lanronia.periit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener{

    EditText changePassword_edt;
    LoadingButton changePassLoadBtn;
    private Effectstype effect;
    private View animateView;
    /**
     * Both are created only when disconnectCallback runs; the confirm button of its dialog uses
     * them to cancel the pending shutdown.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;
    /**
     * Runs after five minutes with no interaction; it shows the timeout dialog and starts the
     * 30-second shutdown countdown.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(ChangePasswordActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener( new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Choosing not to continue closes this activity and every activity
                            // below it in the same task.
                            ChangePasswordActivity.this.finishAffinity();
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            // Confirming turns the same dialog into a success message, removes
                            // both listeners so further taps only dismiss it, and then cancels the
                            // shutdown.
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            pdCanceller.removeCallbacks(progressRunnable);

                        }
                    })
                    .show();
            // If the dialog is still unanswered when this runs, the user is told the session timed
            // out and the task is closed.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChangePasswordActivity.this,"Session TimeOut!",Toast.LENGTH_SHORT).show();
                    ChangePasswordActivity.this.finishAffinity();
                }
            };
            pdCanceller = new Handler();
            // 30000 ms gives the user 30 seconds to confirm before progressRunnable runs.
            pdCanceller.postDelayed(progressRunnable, 30000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        changePassword_edt = (EditText) findViewById(R.id.edLoginPass_chng);
        changePassLoadBtn = (LoadingButton) findViewById(R.id.btnChangePass);
        animateView = findViewById(R.id.animate_view_chng);
        // Lets the button leave its failed state by itself after the failed animation, so another
        // attempt can be made.
        changePassLoadBtn.setResetAfterFailed(true);
        // Every case is empty, so this listener does nothing; ReturnThreadResult replaces it with
        // one that navigates.
        changePassLoadBtn.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
            @Override
            public void onAnimationEnd(LoadingButton.AnimationType animationType) {
                switch (animationType) {
                    case SUCCESSFUL:
                        break;
                    case FAILED:
                        break;
                    default:
                        break;
                }
            }
        });
        changePassLoadBtn.setOnClickListener(this);
    }

    /**
     * Removing first leaves at most one pending callback; 300000 ms is five minutes, counted again
     * from each call.
     */
    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000L);
    }

    public void stopDisconnectTimer(){
        // Called from onStop, so a hidden screen never shows the timeout dialog; the 30-second
        // countdown, if already started, is not touched here.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction(){
        // Any touch or key restarts the five-minute idle count.
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }

    @Override
    protected  void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the idle count again each time the screen comes back, because onStop cancelled
        // it.
        resetDisconnectTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Compares the typed text with the stored password, ignoring case, without any network call.
     */
    @Override
    public void onClick(View view) {
        // The loading animation starts before the empty check, so it also starts when the field is
        // empty.
        changePassLoadBtn.startLoading();
        if(!changePassword_edt.getText().toString().isEmpty()){
            Shared_preference.getUser(ChangePasswordActivity.this);
            String password = Shared_preference.getPassword(this);
            // A match shows the success state, opens the new-password screen and finishes this
            // one.
            if(password.equalsIgnoreCase(changePassword_edt.getText().toString())){
                changePassLoadBtn.loadingSuccessful();
                Intent intent = new Intent(getApplicationContext(),EnterNewPasswordActivity.class);
                startActivity(intent);
                finish();
            }
            // Runs after both outcomes, so a wrong password just returns the button to idle with
            // no message.
            changePassLoadBtn.reset();
        }else{
            Toast.makeText(this,"Please enter the current password !",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A code above zero counts as success; zero, which the task returns on any caught error,
     * counts as failure.
     */
    public void ReturnThreadResult(Integer integer){
        if(integer > 0) {
            changePassLoadBtn.loadingSuccessful();
            // Navigation waits for the success animation to end; the button is reset before
            // leaving so it is idle if this screen is shown again.
            changePassLoadBtn.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
                @Override
                public void onAnimationEnd(LoadingButton.AnimationType animationType) {
                    Intent intent = new Intent(getApplicationContext(),EnterNewPasswordActivity.class);
                    changePassLoadBtn.reset();
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // On failure the field is cleared so the user can type the password again.
            changePassLoadBtn.loadingFailed();
            Toast.makeText(this,"Existing password doesn't match",Toast.LENGTH_SHORT).show();
            changePassword_edt.setText("");
        }
    }

    /**
     * Takes the user name in params[0] and the password in params[1], and returns the integer code
     * parsed from the reply.
     */
    private class ChangePassCheckTask extends AsyncTask<String,Integer,Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String response = null;
            HttpURLConnection urlConn = null;
            // Stays 0 when any caught exception happens before parsing, which the caller reads as
            // failure.
            int code = 0;
            try {
                String url = "http://203.0.113.10/Ver_2/login.php";
                URL urlToRequest = new URL(url);
                urlConn = (HttpURLConnection) urlToRequest.openConnection();
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Content-Type", "application/json");
                urlConn.connect();
                JSONObject jsonObject = new JSONObject();
                // The body is a JSON object with keys u_name and u_pass.
                jsonObject.put("u_name", params[0]);
                jsonObject.put("u_pass", params[1]);

                //network associate code
                DataOutputStream DTS = new DataOutputStream(urlConn.getOutputStream());
                DTS.writeBytes(jsonObject.toString());
                BufferedReader br = new BufferedReader(new InputStreamReader
                        (urlConn.getInputStream()));

                //read the result from the server
                StringBuilder sb = new StringBuilder();
                String line = null;
                try{
                    // Lines are joined with no separator; a read error ends the loop and keeps
                    // whatever text was read so far.
                    while((line = br.readLine()) != null){
                        sb.append(line);
                    }
                }catch(Exception e){
                }
                response = sb.toString();
                String arr[] = response.split(":");
                // Takes the text after the first colon and drops its first character and last two;
                // for a reply of {"code":"1"}, arr[1] is "1"} and substring(1, 2) gives "1", so
                // the code is 1.
                code = Integer.parseInt(arr[1].substring(1,arr[1].length()-2));
                // The stream is flushed and closed only after the reply is parsed, so an exception
                // above leaves it open.
                DTS.flush();
                DTS.close();
            }catch(MalformedURLException mex){
                Log.e("malformed","malformed");
            } catch (ProtocolException prex) {
                Log.e("protocol","protocol");
            } catch (IOException e) {
                Log.e("ioexception","ioexception");
                e.printStackTrace();
            } catch (JSONException jsone) {
                Log.e("jsonexception","jsonexception");
            }
            // Either the parsed code or the 0 set at the start.
            return code;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Runs on the main thread, so ReturnThreadResult can update the button and views.
            ReturnThreadResult(integer);
        }
    }
}
