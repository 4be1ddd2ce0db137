/*
 * Reads the staff, class and subject ids from the intent in onCreate, shows "class - subject" and
 * wires the create button. A click requires at least one topic, shows a progress dialog that
 * cannot be cancelled and starts CreateTask with the five trimmed field values in a fixed order,
 * which doInBackground maps to JSON keys by index. onPostExecute dismisses that same dialog, so
 * the dialog must exist before execute is called. On success the activity finishes; on failure it
 * stays open so the fields can be changed and sent again.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronia.periit.utils.AppConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Creates an assignment (topic and submission date), a test (topic and test date) or both for the
 * class and subject tapped on AssignmentTestActivity. The lists of assignments, tests and the
 * assessment history then show it.
 */
public class AssignmentTestDetailActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and read later by CreateTask on its worker thread. A missing extra
     * leaves the value null.
     */
    String staffId, subName, subId, className, classId;
    EditText edUnitNo, edAssTopic, edSubmissionDate, edTestTopic, edTestDate;
    Button btnCreate;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_assignment_test_detail);

        Intent intent = getIntent();
        staffId = intent.getStringExtra("staff_id");
        subName = intent.getStringExtra("sub_name");
        subId = intent.getStringExtra("sub_id");
        className = intent.getStringExtra("class_name");
        classId = intent.getStringExtra("class_id");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Create Assignment/Test");
        }
        ((TextView) findViewById(R.id.txtClassSubject)).setText(className + " - " + subName);
        edUnitNo = (EditText) findViewById(R.id.edUnitNo);
        edAssTopic = (EditText) findViewById(R.id.edAssTopic);
        edSubmissionDate = (EditText) findViewById(R.id.edSubmissionDate);
        edTestTopic = (EditText) findViewById(R.id.edTestTopic);
        edTestDate = (EditText) findViewById(R.id.edTestDate);
        btnCreate = (Button) findViewById(R.id.btnCreateAssiTest);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String assTopic = edAssTopic.getText().toString().trim();
                String testTopic = edTestTopic.getText().toString().trim();
                // A request is refused only when both topics are empty. If only one topic is
                // given, the other is sent as "". The unit number and dates are not checked here.
                if (assTopic.isEmpty() && testTopic.isEmpty()) {
                    Toast.makeText(AssignmentTestDetailActivity.this, "Enter an assignment or test topic", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Created here rather than in onPreExecute. The field is what onPostExecute
                // dismisses.
                progressDialog = new ProgressDialog(AssignmentTestDetailActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // The argument order is unit number, assignment topic, submission date, test
                // topic, test date. It must match params[0] to params[4] in doInBackground.
                new CreateTask().execute(edUnitNo.getText().toString().trim(), assTopic,
                        edSubmissionDate.getText().toString().trim(), testTopic, edTestDate.getText().toString().trim());
            }
        });
    }

    /**
     * Posts the new topic to ass_create.php. It returns the response body, or "fail" on any
     * exception.
     */
    private class CreateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(AppConstants.ASSIGNMENTDETAILUPLOAD).openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", staffId);
                jsonParam.put("class_id", classId);
                jsonParam.put("sub_id", subId);
                // params indexes follow the order of the execute call in onClick.
                jsonParam.put("unit_no", params[0]);
                jsonParam.put("ass_topic", params[1]);
                jsonParam.put("ass_submission_date", params[2]);
                jsonParam.put("test_topic", params[3]);
                jsonParam.put("test_date", params[4]);
                // Logs the whole request body at error level.
                Log.e("create ", "" + jsonParam);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());
                // The body is written before this point. Reading the input stream then completes
                // the request.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                wr.flush();
                wr.close();
                urlConnection.disconnect();
                // Any body not equal to "fail" (ignoring case) counts as success, including an
                // empty one.
                return sb.toString();
            } catch (Exception e) {
                // Every exception, including an HTTP error status thrown by getInputStream,
                // becomes "fail".
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // s is never null here, because both paths of doInBackground return a string.
            if (s.equalsIgnoreCase("fail")) {
                Toast.makeText(AssignmentTestDetailActivity.this, "Creation Failed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AssignmentTestDetailActivity.this, "Assignment/Test Created", Toast.LENGTH_LONG).show();
                // Finishing returns to the previous screen, which then lists the new entry.
                finish();
            }
        }
    }
}
