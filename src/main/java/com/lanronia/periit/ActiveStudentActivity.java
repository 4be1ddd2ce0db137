/*
 * Lists the students of the class that a HOD heads. onCreate parses the login JSON in the "result"
 * extra for the class id and name, puts the name in the action bar and starts ActiveStudentTask
 * with the id. The task posts that id in the background, then on the main thread refills the
 * shared studList from the response's "student" array and sets a new ActiveStudentAdapter, which
 * reads studList by position. studList is the only state the task and the adapter share, and it is
 * cleared before each fill.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronia.periit.utils.AppConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The HOD's class list: reads class_id_hod and class_name_hod from the login JSON in "result",
 * fetches that class's students from students_list.php and lists them by name and register number.
 */
public class ActiveStudentActivity extends AppCompatActivity {
    ListView activeStudListView;
    /**
     * result is the raw login JSON. classIDHOD and classNameHOD stay null when it cannot be
     * parsed.
     */
    String result, classIDHOD, classNameHOD;
    ProgressDialog progressDialog;
    /**
     * Written only in onPostExecute and read by the adapter, both on the main thread.
     */
    List<ActiveStudent> studList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_active_student);
        activeStudListView = (ListView) findViewById(R.id.listView_active_student);
        result = getIntent().getStringExtra("result");
        // A missing extra or a missing key lands in the catch, which only logs, so the task below
        // still starts with a null class id.
        try {
            JSONObject jsonObject = new JSONObject(result);
            classIDHOD = jsonObject.getString("class_id_hod");
            classNameHOD = jsonObject.getString("class_name_hod");
        } catch (Exception e) {
            Log.e("active students", "no class of HOD");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(classNameHOD);
        }
        // classIDHOD becomes params[0] in doInBackground, which runs on a worker thread.
        new ActiveStudentTask().execute(classIDHOD);
    }

    /**
     * One list row, filled from the JSON keys of the same names.
     */
    private class ActiveStudent {
        String student_name, applicationnumber, annauniv_regno, rollno;

        ActiveStudent(String student_name, String applicationnumber, String annauniv_regno, String rollno) {
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.rollno = rollno;
        }
    }

    private class ActiveStudentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground. The dialog cannot be cancelled, so
            // the screen stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ActiveStudentActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                URL url = new URL(AppConstants.STUDENTSLIST);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // setDoOutput lets the request carry a body. It must be set before connect.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("class_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // The body is a single key, for example {"class_id":"11"}. writeBytes keeps only
                // the low byte of each char, which is enough for an id made of ASCII characters.
                wr.writeBytes(jsonParam.toString());

                // Reading the input stream sends the request and waits for the reply. Lines are
                // joined without their line breaks.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
                wr.flush();
                wr.close();
                urlConnection.disconnect();
            } catch (Exception e) {
                // Any failure, including an HTTP error status thrown by getInputStream, leaves
                // response null.
                Log.e("active students", "request failed");
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed first, so the dialog goes away on every path below.
            progressDialog.dismiss();
            // Clearing first means the list holds only this response's students.
            studList.clear();
            try {
                // A null or malformed response, or any missing key in any student, throws and is
                // caught below.
                JSONArray studArray = new JSONObject(response).getJSONArray("student");
                for (int i = 0; i < studArray.length(); i++) {
                    JSONObject studobj = studArray.getJSONObject(i);
                    studList.add(new ActiveStudent(studobj.getString("student_name"),
                            studobj.getString("applicationnumber"), studobj.getString("annauniv_regno"), studobj.getString("rollno")));
                }
            } catch (Exception e) {
                Toast.makeText(ActiveStudentActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                // Returns before any adapter is set, so the list keeps whatever adapter it had.
                return;
            }
            // An empty array still reaches setAdapter, so the list is shown empty along with the
            // message.
            if (studList.isEmpty()) {
                Toast.makeText(ActiveStudentActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            }
            activeStudListView.setAdapter(new ActiveStudentAdapter(ActiveStudentActivity.this));
        }
    }

    /**
     * Holds no copy of its own. getCount and getView read the outer studList, so they reflect its
     * current contents.
     */
    private class ActiveStudentAdapter extends BaseAdapter {
        Context context;

        ActiveStudentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return studList.size();
        }

        @Override
        public Object getItem(int i) {
            return studList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            View row = inflater.inflate(R.layout.custom_atte_bookview, parent, false);
            TextView txtStudID = (TextView) row.findViewById(R.id.stud_id);
            TextView txtStudName = (TextView) row.findViewById(R.id.stud_name);
            ActiveStudent student = studList.get(position);
            // Students without a registration number yet are shown by their application number.
            if (student.annauniv_regno.length() == 0) {
                txtStudID.setText(student.applicationnumber);
            } else {
                txtStudID.setText(student.annauniv_regno);
            }
            // For example, roll number "12" and name "N" give "12. N".
            txtStudName.setText(student.rollno + ". " + student.student_name);
            return row;
        }
    }
}
