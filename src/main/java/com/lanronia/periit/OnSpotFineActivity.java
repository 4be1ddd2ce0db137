/*
 * Records an on-the-spot fine for a student by application number, amount and a discipline
 * category picked from a string-array resource. Submit validates the inputs and posts them, with
 * the staff id from the launching intent and today's date, as JSON to a remote service on an
 * AsyncTask; the reply, or the word "fail", returns to ReturnThreadResult, which toasts the
 * outcome and clears the application number on success. FullScan instead passes the amount,
 * category, application number and staff id to a scanner screen once the camera permission is
 * held.
 */
package com.lanronia.periit;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanronia.periit.utils.AppConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OnSpotFineActivity extends AppCompatActivity {

    EditText appnoEdt, amountEdt;
    Spinner disipline_spinner;
    private Class<?> mClss;
    /**
     * Request code passed with the camera permission request.
     */
    private static final int ZBAR_CAMERA_PERMISSION = 1;
    /**
     * Staff id from the launching intent's HomeActivity.USER extra; it is sent as user_id and
     * forwarded to the scanner.
     */
    String staffID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_on_spot_fine);
        IDs();
        Intent intent = getIntent();
        staffID = intent.getStringExtra(HomeActivity.USER);
    }

    private void IDs() {
        appnoEdt = (EditText) findViewById(R.id.applNo_edt);
        amountEdt = (EditText) findViewById(R.id.amount_edt);
        disipline_spinner = (Spinner) findViewById(R.id.disipline_spinner);
        // Spinner entries come from the disipline string-array resource, and the selected entry's
        // text is what gets sent as the category.
        String[] disipline_data = getResources().getStringArray(R.array.disipline);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.my_spinner, disipline_data);
        disipline_spinner.setAdapter(dataAdapter);
    }

    public void FullScan(View view) {
        launchActivity(SimpleScannerActivity.class);
    }

    public void launchActivity(Class<?> clss) {

        // Check to make sure we have the Camera Permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Remembers the requested screen class and asks for the camera permission; this call
            // does not start the scanner.
            mClss = clss;
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    ZBAR_CAMERA_PERMISSION);
        } else {
            // Here only the amount is required; the application number may be empty, unlike in
            // Submit.
            if (amountEdt.getText().toString().length() > 0) {
                Intent intent = new Intent(this, SimpleScannerActivity.class);
                intent.putExtra(AppConstants.DISIPLINE, disipline_spinner.getSelectedItem().toString());
                intent.putExtra("app_no", appnoEdt.getText().toString());
                intent.putExtra(HomeActivity.USER, staffID);
                intent.putExtra(AppConstants.AMOUNT, amountEdt.getText().toString());
                startActivity(intent);
            } else
                Toast.makeText(this, "Enter the fine amount", Toast.LENGTH_SHORT).show();
        }
    }

    public void Submit(View view) {
        // The application number must be longer than five characters, counted before trimming, so
        // "12345" is rejected and "123456" accepted; the amount only needs to be non-empty and is
        // sent as text.
        if (appnoEdt.getText().toString().length() > 5) {
            if (amountEdt.getText().toString().length() > 0) {
                // Today's date as four-digit year, month and day, formatted in the device's
                // default time zone.
                SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd");
                String Appno = appnoEdt.getText().toString().trim();
                String amount = amountEdt.getText().toString().trim();
                String trDate = simpDate.format(new Date());
                String category = disipline_spinner.getSelectedItem().toString();
                // Arguments are read by position in doInBackground: staff id, application number,
                // amount, date and category become user_id, app_no, amount, date and category.
                new FineSubmitTask().execute(staffID, Appno, amount, trDate, category);
            } else
                Toast.makeText(this, "Enter the fine amount", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Enter Application no", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared between the activity and the task: created in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog;

    private class FineSubmitTask extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(OnSpotFineActivity.this);
            progressDialog.setMessage("Processing...");
            // Unlike setCancelable(false) elsewhere, this dialog is left cancelable, so the user
            // can dismiss it before the reply arrives.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            String inputLine = null; // input string
            try {

                HttpsURLConnection urlConnection;
                URL url = new URL("https://app.example/app_service/fineprocess.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST"); // here you are telling that it is a POST request, which can be changed into "PUT", "GET", "DELETE" etc.
                urlConnection.setRequestProperty("Content-Type", "application/json"); // here you are setting the `Content-Type` for the data you are sending which is `application/json`
                urlConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", params[0]);
                jsonObject.put("app_no", params[1]);
                jsonObject.put("amount", params[2]);
                jsonObject.put("date", params[3]);
                jsonObject.put("category", params[4]);

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // The body is encoded explicitly as UTF-8, so any non-ASCII category text is sent
                // as multi-byte characters.
                os.write(jsonObject.toString().getBytes("UTF-8"));

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception e) {
                    output = "fail";
                }
                // A failed read keeps the "fail" set in that catch; otherwise the joined text
                // is used.
                output = "fail".equals(output) ? output : sb.toString();
                // keep only the text after the last ')'
                output = output.substring(output.lastIndexOf(')') + 1);
                // inputLine holds the trimmed reply, or "fail" when reading it failed.
                inputLine = output;
                os.flush();
                os.close();
            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");
            } catch (IOException e) {
                // An I/O failure is turned into "fail"; the other caught exceptions leave
                // inputLine null, and ReturnThreadResult reports both cases as a failed
                // submission.
                inputLine = "fail";
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");
            }
            return inputLine;
        }

        @Override
        protected void onPostExecute(String results) {
            // The dialog is dismissed before the result is handled, so it closes on success and on
            // failure.
            progressDialog.dismiss();
            ReturnThreadResult(results);
        }
    }

    private void ReturnThreadResult(String result) {
        if (result != null) {
            // Any reply other than "fail", compared ignoring case, counts as success, including an
            // empty one; only the application number is cleared, so the amount and category carry
            // over to the next fine.
            if (result.equalsIgnoreCase("fail")) {
                Toast.makeText(this, "Fine Submmission Failed", Toast.LENGTH_LONG).show();
            } else {
                appnoEdt.setText("");
                Toast.makeText(this, "Fine Submitted", Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(this, "Fine Submmission Failed", Toast.LENGTH_LONG).show();
    }
}
