/*
 * Lets a user pick an issue type and type a description, then posts both as JSON to a support
 * endpoint and reports the outcome. onCreate reads the ids from the intent and fills the spinner;
 * Submit, taking the clicked View, validates input, shows a blocking progress dialog and starts
 * SupportDescTask. The task's doInBackground does the network call off the main thread, and
 * onPostExecute dismisses the dialog, shows a toast and, on success, closes both this screen and
 * the list screen held in SupportListActivity.supportListActi.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

public class SupportDiscripSubmitActivity extends AppCompatActivity {
    private String classID=null,studID=null;
    ProgressDialog pDialog;
    Spinner issue_spinner;
    EditText descrip_edt;
    Context context;
    Typeface face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_support_discrip_submit);
        context=this;
        Intent intent=getIntent();
        // The id sent as student_id comes from the "staff_id" extra, the key SupportListActivity
        // uses when starting this screen.
        studID=intent.getStringExtra("staff_id");
        classID=intent.getStringExtra("class_id");

        issue_spinner = (Spinner) findViewById(R.id.issue_type_spi);
        // Entry 0 of this array acts as the placeholder; Submit rejects it.
        String[] leaveType = getResources().getStringArray(R.array.issue);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.my_spinner, leaveType);
        issue_spinner.setAdapter(adapter);
        descrip_edt=(EditText)findViewById(R.id.descrip_edt);

        Toolbar toolbar = (Toolbar) findViewById(R.id.list_view_tool_bar_supportDiscp);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Support Description");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Validates the spinner first, then the description, showing a toast for the first check that
     * fails.
     */
    public void Submit(View view) {
        if (issue_spinner.getSelectedItemPosition()!=0) {
            // Only an empty box is rejected; whitespace-only text passes.
            if (descrip_edt.getText().toString().length()>0) {
                String descrip_string =descrip_edt.getText().toString();
                String Icagory = issue_spinner.getSelectedItem().toString();

                pDialog = new ProgressDialog(SupportDiscripSubmitActivity.this);
                pDialog.setMessage("Processing...");
                pDialog.show();
                // Not cancelable, so the dialog stays until onPostExecute dismisses it, which it
                // does on every outcome.
                pDialog.setCancelable(false);
                SupportDescTask submit = new SupportDescTask();
                // The order must match the params indices in doInBackground: class, student, issue,
                // description, app type.
                submit.execute(classID,studID,Icagory,descrip_string,"student");


            }
            else
            {
                Toast.makeText(SupportDiscripSubmitActivity.this,"Please enter the description box !",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(SupportDiscripSubmitActivity.this,"Select issue type !",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Takes five strings in the order given to execute and returns the reply text, or null when
     * the request failed.
     */
    private class SupportDescTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            URL url;
            String res = null;
            try {
                url = new URL("https://portal.example/app_service/students_corner/add_support.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("class_id", params[0]);
                jsonParam.put("student_id", params[1]);
                jsonParam.put("issue_type", params[2]);
                jsonParam.put("description", params[3]);
                jsonParam.put("app_type", params[4]);

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(jsonParam.toString());

                // Reading the input stream waits for the reply; an HTTP error status makes it
                // throw IOException, which leaves res null.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                // A read failure partway through is a failed submit, like one before the reply.
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }

                } catch (Exception npe) {
                    throw npe;
                }
                res = sb.toString();
                // keep only the text after the last ')'
                res = res.substring(res.lastIndexOf(')') + 1);
                // Streams are closed only on the success path; an exception above skips these
                // lines.
                os.flush();
                os.close();
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                // Each caught failure only logs, so res stays null and onPostExecute reports
                // failure.
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");
            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");
            }
            Log.e("log sub", String.valueOf(res));
            return res;
        }

        @Override
        protected void onPostExecute( String res)
        {
            Log.e("subjects  ", String.valueOf(res));

            // Dismissed first so the dialog never outlives the request, whatever the result.
            pDialog.dismiss();
            if (res != null) {
                // Only the text "fail", in any case, counts as a failed reply; any other text,
                // even an empty one, is treated as success.
                if (res.equalsIgnoreCase("fail")) {
                    Toast.makeText(SupportDiscripSubmitActivity.this, "Ticket added failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SupportDiscripSubmitActivity.this, "Ticket added successfully", Toast.LENGTH_LONG).show();
                    // Also finishes the list screen through its static reference when one is set,
                    // then this screen.
                    if(SupportListActivity.supportListActi != null){
                        SupportListActivity.supportListActi.finish();
                    }

                    finish();
                }
            } else {
                // null means the request or the reading failed before any reply text was kept.
                Toast.makeText(SupportDiscripSubmitActivity.this, "Ticket added failed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
