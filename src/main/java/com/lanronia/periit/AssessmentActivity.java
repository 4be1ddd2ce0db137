/*
 * Lists assessment entries parsed from a JSON string handed in by the launching screen and, on a
 * tap, asks the server for that entry's data before opening AssignmentBookActivity. The adapter's
 * constructor fills listOfSubject from the "assignment_topics" array in result. A row click copies
 * that row's class, subject, topic and dates into activity fields, shows progressDialog and starts
 * AssessmentTask, whose onPostExecute reads those same fields when forwarding the reply.
 * Independently, resetDisconnectTimer keeps one callback pending on the shared
 * Utils.disconnectHandler; every interaction and onResume push it back, and onStop removes it.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the assessment history parsed from the "ass_res" extra; a tapped row opens its class's
 * assignment book. Closes the app after long inactivity through a two-stage session timeout.
 */
public class AssessmentActivity extends AppCompatActivity {

    /**
     * Created anew on each row tap and dismissed by AssessmentTask.onPostExecute, so it always
     * refers to the dialog of the latest tap.
     */
    ProgressDialog progressDialog;
    /**
     * user is only carried through, forwarded unchanged as the "userInfo" extra; topicID is set
     * from the tapped row.
     */
    String user, staffID, assDate, topicID;
    String classId, subID;
    /**
     * Both stay null until the five-minute timeout first fires; the confirm button of the timeout
     * dialog relies on them having been set by then.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    /**
     * Filled by the AssessmentAdapter constructor; a list position is also the index into this
     * list, which the click listener depends on.
     */
    List<Assessment> listOfSubject = new ArrayList<>();
    /**
     * result is the raw JSON for the list; topic_id, asn_date and submission_date are first left
     * holding the last parsed row's values, then overwritten by each tap.
     */
    String result, topic_id, asn_date, submission_date;
    ListView assignmentListView;
    private Effectstype effect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_assessment);

        Intent intent = getIntent();
        user = intent.getStringExtra("userInfo");
        // Must be read before the adapter is built below, because its constructor parses
        // assessmentActivity.result.
        result = intent.getStringExtra("ass_res");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_assessment);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Assesment History");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        assignmentListView = (ListView) findViewById(R.id.listView);
        assignmentListView.setAdapter(new AssessmentAdapter(this));
        assignmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // getItem returns only the position, so the row object is taken from listOfSubject
                // directly.
                Assessment assessment = listOfSubject.get(pos);
                // These fields outlive the click because onPostExecute reads them later to fill
                // the extras for AssignmentBookActivity.
                classId = assessment.class_id;
                subID = assessment.sub_id;
                topicID = assessment.topic_id;
                asn_date = assessment.ass_date;
                submission_date = assessment.ass_submission_date;

                progressDialog = new ProgressDialog(AssessmentActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                // Argument order must match doInBackground, which reads strings[0..3] as class_id,
                // sub_id, staff_id and ass_date; ass_date is already cut to its first
                // whitespace-separated token.
                new AssessmentTask().execute(classId, subID, assessment.staff_id, asn_date);
            }
        });
    }

    /**
     * Posted on Utils.disconnectHandler five minutes after the last interaction; it asks whether
     * to continue and arms a 30-second fallback that closes the app if nobody answers.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(AssessmentActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Finishes this activity and every activity below it in the task that
                            // shares its affinity.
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
                            // Cancels the pending 30-second fallback, so answering "Yes" keeps the
                            // app open.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            // Closes the app if the timeout dialog is not answered in time
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AssessmentActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            // A no-argument Handler binds to the looper of the thread running this callback, so
            // the fallback runs on the same thread as the dialog code.
            pdCanceller = new Handler();
            // 30000 ms gives the user 30 seconds to answer before finishAffinity runs.
            pdCanceller.postDelayed(progressRunnable, 30000);

        }
    };

    // Reset the timer on user interaction...
    public void resetDisconnectTimer() {
        // Removing first keeps at most one pending callback, so each call moves the deadline to 5
        // * 60 * 1000 = 300000 ms from now instead of adding another.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 5 * 60 * 1000);
    }

    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        // Every touch, key or trackball event delivered to this activity restarts the five-minute
        // countdown.
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        //when the activity is in background stop disconnect timer
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rearms the countdown whenever the screen returns to the foreground, for example after
        // coming back from AssignmentBookActivity.
        super.onResume();
        //when the activity is not in background start disconnect timer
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
     * One entry of the "assignment_topics" array; ass_date and ass_submission_date keep only the
     * text before the first whitespace.
     */
    public class Assessment {
        String topic_id;
        String sub_id;
        String sub_name;
        String class_id;
        String class_name;
        String staff_id;
        String unit_no;
        String ass_topic;
        String ass_date;
        String test_date;
        String test_topic;
        String ass_submission_date;
    }

    private class AssessmentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //for https
            try {
                // Initialising with null key and trust managers uses the platform defaults; the
                // resulting factory becomes the default for every HttpsURLConnection opened
                // afterwards in the process.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // Starts empty so that any caught failure below returns "", which onPostExecute shows
            // as "No Data Found".
            String s = "";

            try {
                HttpsURLConnection conn;
                URL url = new URL("https://school-portal.example/app_service/ass_class_list.php");
                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();


                //creating JSONObject
                JSONObject jsonObject = new JSONObject();
                // The four parameters become the JSON body keys in the order passed by the click
                // listener.
                jsonObject.put("class_id", strings[0]);
                jsonObject.put("sub_id", strings[1]);
                jsonObject.put("staff_id", strings[2]);
                jsonObject.put("ass_date", strings[3]);

                DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
                printout.writeBytes(jsonObject.toString());


                //reading data
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String inputLine;
                StringBuilder response = new StringBuilder();

                //reading
                try {
                    // readLine drops line breaks, so a multi-line reply is joined with no
                    // separator; a read error is ignored and keeps what was read so far.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } catch (Exception e) {
                }

                String string = (response.toString());
                // Keeps only the text after the last ')'; for a reply "x(1){\"student\":[]}" the
                // result is "{\"student\":[]}", and with no ')' lastIndexOf gives -1, so
                // substring(0) keeps the whole string.
                s = string.substring((string.lastIndexOf(')') + 1));

                Log.e(" data for atten", s);

                    // Parsed only for logging; s is already assigned, so if the body lacks a
                    // "student" array the JSONException is caught and s is still returned.
                    JSONObject jsonObject1 = new JSONObject(s);
                    JSONArray jsonArray = new JSONArray(jsonObject1.get("student") + "");
                    Log.e("jsonArray", jsonArray + "");

                    Log.e("arraylength_before", jsonArray.length() + "");

                printout.flush();
                printout.close();
                conn.disconnect();

            } catch (MalformedURLException m) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException p) {
                Log.e("protocol", "protocol");
            } catch (IOException i) {
                Log.e("ioexception", "ioexception");
                i.printStackTrace();
            } catch (JSONException j) {
                Log.e("jsonexception", "jsonexception");
            }
            return s;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed before branching so the spinner goes away in both the empty and non-empty
            // cases.
            progressDialog.dismiss();

            // Only a body exactly equal to this text (case ignored, no spaces), or the "" of a
            // failed request, counts as empty. Any other result opens AssignmentBookActivity.
            if (s.equalsIgnoreCase("{\"student\":[]}") || s.isEmpty()) {
                Toast.makeText(AssessmentActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {
                // The extras pair the raw reply with the tapped row's identifiers and date-only
                // strings stored by the click listener.
                Intent intent = new Intent(AssessmentActivity.this, AssignmentBookActivity.class);
                intent.putExtra("class_id", classId);
                intent.putExtra("sub_id", subID);
                intent.putExtra("userInfo", user);
                intent.putExtra("result", s);
                intent.putExtra("topic_id", topicID);
                intent.putExtra("ass_creation_dt", asn_date);
                intent.putExtra("subm_date", submission_date);
                startActivity(intent);
            }
        }
    }

    /**
     * Parses all rows eagerly in its constructor and renders them from listOfSubject.
     */
    private class AssessmentAdapter extends BaseAdapter {

        Context context;
        AssessmentActivity assessmentActivity;
        Assessment assessment;

        public AssessmentAdapter(Context context) {
            this.context = context;

            // The cast requires the context to be an AssessmentActivity; any other Context throws
            // ClassCastException.
            assessmentActivity = (AssessmentActivity) context;
            // Clearing first keeps a rebuilt adapter from appending duplicate rows.
            listOfSubject.clear();

            try {
                JSONObject jsonObject = new JSONObject(assessmentActivity.result);
                // Expects result shaped like {"assignment_topics":[{...}, ...]}; the value is
                // turned back into text and re-parsed as an array.
                JSONArray jsonArray = new JSONArray(jsonObject.get("assignment_topics") + "");

                for (int i = 0; i < jsonArray.length(); i++) {
                    assessment = new Assessment();

                    // getString throws for a missing key, which ends the loop at that entry;
                    // entries added before it stay in the list and the exception is swallowed
                    // below.
                    JSONObject student = new JSONObject((jsonArray.get(i) + ""));
                    topic_id = student.getString("topic_id");
                    assessment.topic_id = topic_id;
                    assessment.sub_id = student.getString("sub_id");
                    assessment.sub_name = student.getString("sub_name");
                    assessment.class_id = student.getString("class_id");
                    assessment.class_name = student.getString("class_name");
                    assessment.staff_id = student.getString("staff_id");
                    assessment.unit_no = student.getString("unit_no");
                    assessment.ass_topic = student.getString("ass_topic");

                    // Keeps the first whitespace-separated token, so a date followed by a time
                    // keeps only the date; a value that begins with whitespace yields "" because
                    // split then returns a leading empty string.
                    asn_date = student.getString("ass_date").split("\\s+")[0];
                    assessment.ass_date = asn_date;

                    submission_date = student.getString("ass_submission_date").split("\\s+")[0];
                    assessment.ass_submission_date = submission_date;
                    assessment.test_topic = student.getString("test_topic");
                    assessment.test_date = student.getString("test_date");
                    listOfSubject.add(assessment);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            // The row count comes straight from listOfSubject, so an empty or failed parse shows
            // an empty list.
            return listOfSubject.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row, so callers must index listOfSubject
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh card is inflated on every call and convertView is not reused, so the GONE
            // visibility set below never leaks into another row.
            View view = inflater.inflate(R.layout.custom_cardview_assessment, parent, false);

            TextView cls_title = (TextView) view.findViewById(R.id.assign_class);
            TextView type_title = (TextView) view.findViewById(R.id.assi_test_txt);
            TextView sub_title = (TextView) view.findViewById(R.id.assign_subject);
            TextView assi_title = (TextView) view.findViewById(R.id.assign_assi_topic);
            TextView test_title = (TextView) view.findViewById(R.id.assign_test_topic);
            TextView assi_dt = (TextView) view.findViewById(R.id.test_ass_date);
            TextView subm_dt = (TextView) view.findViewById(R.id.assign_ass_submission_date);

            Assessment assessment = listOfSubject.get(position);

            this.assessment = listOfSubject.get(position);

            // Both topics non-empty give "Assignment & Test", only one of them gives "Assignment"
            // or "Test"; when both are empty the label keeps whatever text the layout defines.
            if (assessment.ass_topic.length() > 0 && assessment.test_topic.length() > 0) {
                type_title.setText("Assignment & Test");
            } else if (assessment.ass_topic.length() > 0 && !assessment.ass_topic.isEmpty()) {
                type_title.setText("Assignment");
            } else if (assessment.test_topic.length() > 0 && !assessment.test_topic.isEmpty()) {
                type_title.setText("Test");
            }
            cls_title.setText(assessment.class_name);
            sub_title.setText(assessment.sub_name);

            // An empty topic hides its line entirely instead of showing a bare "Assignment: "
            // label.
            if (assessment.ass_topic.length() > 0) {
                assi_title.setText("Assignment: " + assessment.ass_topic);
            }
            else {
                assi_title.setVisibility(View.GONE);
            }

            if (assessment.test_topic.length() > 0) {
                test_title.setText("Test: " + assessment.test_topic);
            }
            else {
                test_title.setVisibility(View.GONE);
            }

            // Both dates were cut to their first token during parsing, so no time part is shown.
            assi_dt.setText("Gvn Date: " + assessment.ass_date);
            subm_dt.setText("Sub Date: " + assessment.ass_submission_date);

            return view;
        }
    }
}
