/*
 * Collects a six-digit one-time code through six single-character boxes, moving focus forward as
 * each box fills and back as one empties, and sends the code once the sixth box is filled. The
 * username and password handed in by the calling screen's intent are posted with the code as JSON
 * to a remote service on a background AsyncTask, whose reply returns to ReturnThreadResult on the
 * UI thread. A reply with a positive staff_id stores the id and user type in shared preferences
 * and opens MenuActivity with the reply's details; a non-positive id clears the boxes, marks them
 * with an error background and shows "Invalid OTP!". The progress dialog shown before the request
 * is dismissed in the success, rejection, JSON-error and null-reply branches.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronia.periit.utils.Shared_preference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * The six digit boxes in entry order, one character each; editOtpValues joins them in this
     * order to form the code.
     */
    EditText otp_pin_one, otp_pin_two, otp_pin_three, otp_pin_four, otp_pin_five, otp_pin_six;
    TextView user_name_txt;
    String staff_name, dept_name, placementIncharge, hostelIncharge;
    /**
     * username and password come from the launching intent and are only forwarded to the service;
     * otpValue holds the joined six-box code.
     */
    String username, password, priority1, priority2, priority3, profile_photo, otpValue, userType;
    Bitmap myBitmap = null;
    /**
     * Image bytes taken from the launching intent and passed on unchanged to MenuActivity after a
     * successful check.
     */
    byte[] byteArray = new byte[0];
    private View mFab;
    Bitmap bmp;
    /**
     * staffid is parsed from the reply's staff_id; a value above zero is what marks the code as
     * accepted.
     */
    int otp, staffid;

    ProgressDialog progressDialog;
    /**
     * output is filled by the background task while reading the reply and is what doInBackground
     * returns.
     */
    String message, output;
    View view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_otp);

        user_name_txt = (TextView) findViewById(R.id.user_name_txt);
        otp_pin_one = (EditText) findViewById(R.id.pin_edit_one_rel);
        // Every box registers this activity as its watcher, so onTextChanged and afterTextChanged
        // receive events from all six and must work out which box changed.
        otp_pin_one.addTextChangedListener(this);
        otp_pin_two = (EditText) findViewById(R.id.pin_edit_two_rel);
        otp_pin_two.addTextChangedListener(this);
        otp_pin_three = (EditText) findViewById(R.id.pin_edit_three_rel);
        otp_pin_three.addTextChangedListener(this);
        otp_pin_four = (EditText) findViewById(R.id.pin_edit_four_rel);
        otp_pin_four.addTextChangedListener(this);
        otp_pin_five = (EditText) findViewById(R.id.pin_edit_five_rel);
        otp_pin_five.addTextChangedListener(this);
        otp_pin_six = (EditText) findViewById(R.id.pin_edit_six_rel);
        otp_pin_six.addTextChangedListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.list_view_tool_bar);
        setSupportActionBar(toolbar);
        mFab = findViewById(R.id.fab_resend);
        mFab.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Verify OTP");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        message = intent.getStringExtra(HomeActivity.USER);
        username = intent.getStringExtra("userID");
        password = intent.getStringExtra("passWD");

        // A non-empty array is decoded into bmp, while an empty one leaves bmp null; the array
        // itself is kept so it can be forwarded on success.
        byteArray = getIntent().getByteArrayExtra("bitmap");
        if (byteArray.length > 0) {
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        String userNameText = intent.getStringExtra("user");
        user_name_txt.setText(userNameText);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Finds the changed box by comparing its Editable's hash code with that of s; when that
        // box gains a character focus jumps to the next one, so typing 1, 2, 3 fills boxes one,
        // two and three in turn.
        if (otp_pin_one.getText().hashCode() == s.hashCode()) {
            if (s.length() > 0)
                otp_pin_two.requestFocus();
        } else if (otp_pin_two.getText().hashCode() == s.hashCode()) {
            if (s.length() > 0)
                otp_pin_three.requestFocus();
        } else if (otp_pin_three.getText().hashCode() == s.hashCode()) {
            if (s.length() > 0)
                otp_pin_four.requestFocus();
        } else if (otp_pin_four.getText().hashCode() == s.hashCode()) {
            if (s.length() > 0)
                otp_pin_five.requestFocus();
        } else if (otp_pin_five.getText().hashCode() == s.hashCode()) {
            if (s.length() > 0)
                otp_pin_six.requestFocus();
        } else if (otp_pin_six.getText().hashCode() == s.hashCode()) {
            if (s.length() > 0) {
                // The request starts only when all six boxes hold text; for example, if box three
                // was emptied before box six was typed, the toast asks for all fields instead.
                if (otp_pin_one.length() > 0 && otp_pin_two.length() > 0 && otp_pin_three.length() > 0 && otp_pin_four.length() > 0 &&
                        otp_pin_five.length() > 0 && otp_pin_six.length() > 0) {
                    OTPRequest();
                } else {
                    Toast.makeText(OTPActivity.this, "Please enter all fields", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The reverse of onTextChanged: when a box becomes empty, as after a backspace, focus
        // moves to the previous box; box one has no earlier box, so it is not checked.
        if (otp_pin_six.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0)
                otp_pin_five.requestFocus();
        } else if (otp_pin_five.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0)
                otp_pin_four.requestFocus();
        } else if (otp_pin_four.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0)
                otp_pin_three.requestFocus();
        } else if (otp_pin_three.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0)
                otp_pin_two.requestFocus();
        } else if (otp_pin_two.getText().hashCode() == s.hashCode()) {
            if (s.length() == 0)
                otp_pin_one.requestFocus();
        }
    }

    private void OTPRequest() {
        // An empty joined code shows a toast instead of starting the task.
        otpValue = editOtpValues();
        if (otpValue.length() > 0) {
            MyOTPTask task = new MyOTPTask();
            // Parameters are read by position in doInBackground: username, password and code
            // become u_name, u_pass and u_otp.
            task.execute(username, password, otpValue);
        } else {
            Toast.makeText(this, "Enter all fields" + otpValue, Toast.LENGTH_SHORT).show();
        }
    }

    private class MyOTPTask extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the UI thread before the request; it is made non-cancelable, so it stays up
            // until ReturnThreadResult dismisses it.
            progressDialog = new ProgressDialog(OTPActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Object... params) {
            try {

                HttpsURLConnection urlConnection;
                URL url = new URL("https://app.example/app_service/otp_success.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST"); // here you are telling that it is a POST request, which can be changed into "PUT", "GET", "DELETE" etc.
                urlConnection.setRequestProperty("Content-Type", "application/json"); // here you are setting the `Content-Type` for the data you are sending which is `application/json`
                urlConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("u_name", params[0]);
                jsonObject.put("u_pass", params[1]);
                jsonObject.put("u_otp", params[2]);

                // The JSON body is written after connect(); getInputStream then completes the
                // request and reads the reply.
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(jsonObject.toString());

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception e) {
                    // keep whatever was read so far
                }
                // If the joined text contains no ')', lastIndexOf returns -1 and substring(0)
                // keeps it whole; with a prefix such as "cb(" followed by ")" and a JSON object,
                // only the object remains.
                output = sb.toString();
                // keep only the text after the last ')'
                output = output.substring(output.lastIndexOf(')') + 1);

                os.flush();
                os.close();
            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");
            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");
            }
            // On any caught exception output keeps its earlier value, which is null if no reply
            // has been read yet, and ReturnThreadResult reports a null result as an invalid code.
            return output;
        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

        @Override
        protected void onPostExecute(String results) {
            // Runs on the UI thread, which lets ReturnThreadResult update the views and start the
            // next screen.
            ReturnThreadResult(results);
        }
    }

    private void ReturnThreadResult(String result) {
        if (result != null) {
            try {
                // Every key read here must be present: getString throws JSONException for a
                // missing key, and that catch only dismisses the dialog, leaving the user on this
                // screen.
                JSONObject jObj = new JSONObject(result);
                staffid = Integer.parseInt(jObj.getString("staff_id"));
                staff_name = jObj.getString("staff_name");
                dept_name = jObj.getString("dept_name");
                profile_photo = jObj.getString("photo_url");
                userType = jObj.getString("user_type");
                placementIncharge = jObj.getString("placement_incharge");
                hostelIncharge = jObj.getString("hostel_incharge");
                priority1 = jObj.getString("priority1");
                priority2 = jObj.getString("priority2");
                priority3 = jObj.getString("priority3");

                // A staff id of zero or below is the rejection signal; for example, staff_id "0"
                // takes the else branch and clears the boxes.
                if (staffid > 0) {
                    Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                    Log.e("staff detail", "" + staffid);
                    // The id and user type are saved in shared preferences so they remain
                    // available beyond this intent.
                    Shared_preference.setStaffID(this, String.valueOf(staffid));
                    Shared_preference.setUserType(this, userType);
                    intent.putExtra(HomeActivity.USER, "" + staffid);
                    // The whole reply text is forwarded as well, so MenuActivity can read fields
                    // not unpacked here.
                    intent.putExtra(HomeActivity.RESULT, result);
                    intent.putExtra(HomeActivity.STAFFNAME, staff_name);
                    intent.putExtra("user_type", userType);
                    intent.putExtra("out_pass", hostelIncharge);
                    intent.putExtra(HomeActivity.PLACEMENT, placementIncharge);
                    intent.putExtra("bitmap", byteArray);
                    intent.putExtra("old_attendance", jObj.getString("old_attendance"));
                    progressDialog.dismiss();
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // menu does not return to code entry.
                    finish();
                } else {
                    otp_pin_one.setBackgroundResource(R.drawable.edt_bkg_error_depth);
                    otp_pin_two.setBackgroundResource(R.drawable.edt_bkg_error_depth);
                    otp_pin_three.setBackgroundResource(R.drawable.edt_bkg_error_depth);
                    otp_pin_four.setBackgroundResource(R.drawable.edt_bkg_error_depth);
                    otp_pin_five.setBackgroundResource(R.drawable.edt_bkg_error_depth);
                    otp_pin_six.setBackgroundResource(R.drawable.edt_bkg_error_depth);
                    // Each setText("") fires the watcher, and afterTextChanged may move focus
                    // backwards; the explicit request on box one afterwards leaves the cursor at
                    // the first box.
                    otp_pin_one.setText("");
                    otp_pin_two.setText("");
                    otp_pin_three.setText("");
                    otp_pin_four.setText("");
                    otp_pin_five.setText("");
                    otp_pin_six.setText("");
                    otp_pin_one.requestFocus();
                    // Hides the soft keyboard using the window token of whichever view now has
                    // focus, so the error toast and boxes are visible.
                    View view = OTPActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    progressDialog.dismiss();
                    Toast.makeText(this, "Invalid OTP!", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        } else {
            progressDialog.dismiss();
            // A null result means no reply was read, and it is reported to the user the same way
            // as a rejected code.
            Toast.makeText(this, "Invalid OTP!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the boxes in order without separators; boxes holding 1 to 6 give "123456", and any
     * empty box simply shortens the string.
     */
    private String editOtpValues() {
        return otp_pin_one.getText().toString() + otp_pin_two.getText().toString() +
                otp_pin_three.getText().toString() + otp_pin_four.getText().toString() +
                otp_pin_five.getText().toString() + otp_pin_six.getText().toString();
    }
}
