/*
 * Records attendance for a placement event and posts it to a server. onCreate reads the "staff_id"
 * and "placement_data" extras, shows the event's name, type and date, and keeps the "student"
 * array for PlacementAdapter. The adapter's constructor turns that array into StudentPlacement
 * entries stored in the static placementList, and each row's present and absent toggles write "1"
 * or "2" into its entry. The submit button copies every entry into PlacementStudSubmit objects
 * with the event and staff ids and runs PlacementTask. PlacementTask posts them as JSON over HTTPS
 * and closes the screen when the reply is anything but "fail".
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementActivity extends AppCompatActivity implements View.OnClickListener {
    TextView event_name, event_date, event_type;
    ListView studListView;
    Spinner round_sp;
    ProgressDialog progressDialog;
    Button btnAttend_placement;
    TextView department;
    public static List<String> StudentNameList = new ArrayList<>();
    String placementDta = null;
    /**
     * Set in onCreate from placement_data; it stays null when the extra is missing or parsing
     * fails before it is assigned, which leaves the adapter empty.
     */
    JSONArray jsonArrayStud;
    /**
     * studID through stulRollNo serve as scratch values in the adapter's parsing loop; eventID is
     * copied into every submitted entry.
     */
    String studID, eventID, studName, studAppNo, studAnnaUni, stulRollNo, eventName, eventType, eventDate;
    /**
     * Static reference to the current adapter's list; onClick reads it, so it reflects the adapter
     * created last.
     */
    static List<StudentPlacement> placementList;
    String staff_id = null;
    /**
     * Rebuilt on every submit click and passed to PlacementTask.
     */
    static ArrayList<PlacementStudSubmit> studentPlacementAttend;

    /*........Checks the host name with the default verifier...........*/
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        // Delegates each check to the platform's default verifier, so hostname matching follows
        // the standard rules while each connection names this verifier explicitly.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_placement);

        // Runs first because the code below writes into the event TextViews that InitIDS looks up.
        InitIDS();
        Intent intent = getIntent();
        staff_id = intent.getStringExtra("staff_id");
        placementDta = intent.getStringExtra("placement_data");


        // A missing extra skips parsing; the adapter is still set and shows no rows.
        if (placementDta != null) {
            try {
                JSONObject jsonObject = new JSONObject(placementDta);
                Log.e("placement data", "" + jsonObject);
                // String.valueOf turns non-string JSON values such as numbers into text; a missing
                // key throws, and the rest of the block is skipped.
                eventID = String.valueOf(jsonObject.get("event_id"));
                eventName = String.valueOf(jsonObject.get("event_name"));
                eventType = String.valueOf(jsonObject.get("event_type"));
                eventDate = String.valueOf(jsonObject.get("event_date"));
                if (!eventName.equalsIgnoreCase(null)) {
                    event_name.setText(eventName);
                    event_type.setText(eventType);
                    event_date.setText(eventDate);
                } else {
                    event_name.setText("");
                    event_type.setText("");
                    event_date.setText("");
                }
                // The "student" value is re-parsed from its string form; if this or an earlier get
                // fails, only a log line is written.
                jsonArrayStud = new JSONArray(jsonObject.get("student").toString());
            } catch (Exception ex) {
                Log.e("exception ", "exception");
            }
        }
        // Set only after jsonArrayStud is assigned, because the adapter constructor reads it
        // immediately.
        studListView.setAdapter(new PlacementAdapter(PlacementActivity.this));
    }

    @Override
    public void onClick(View v) {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // A fresh list on each click captures every entry's status at the moment of the tap; with
        // no students, a request with an empty array is still sent.
        studentPlacementAttend = new ArrayList<>();
        String format_date = df.format(c);
        for (int i = 0; i < placementList.size(); i++) {
            StudentPlacement studentPlacement = placementList.get(i);
            PlacementStudSubmit placementStudSubmit = new PlacementStudSubmit();
            placementStudSubmit.event_id = eventID;
            placementStudSubmit.staff_id = staff_id;
            placementStudSubmit.stud_id = studentPlacement.student_id;
            placementStudSubmit.placement_att_status = studentPlacement.place_att_status;
            studentPlacementAttend.add(placementStudSubmit);
        }
        // onPostExecute runs on the main thread after this handler returns, so the dialog assigned
        // just below is the one it dismisses.
        new PlacementTask().execute(studentPlacementAttend);
        progressDialog = new ProgressDialog(PlacementActivity.this);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        // Not cancelable, so the screen stays blocked until the task's result dismisses the
        // dialog.
        progressDialog.setCancelable(false);
    }

    private void InitIDS() {
        btnAttend_placement = (Button) findViewById(R.id.btnAttend_placement);
        // This activity's onClick handles the submit button, which is the only view registered
        // with it.
        btnAttend_placement.setOnClickListener(this);
        event_name = (TextView) findViewById(R.id.event_name_txt);
        event_type = (TextView) findViewById(R.id.event_type_txt);
        event_date = (TextView) findViewById(R.id.event_date_txt);
        studListView = (ListView) findViewById(R.id.placement_student_list);
    }

    /**
     * Student Placement Attendance List
     */
    static class StudentPlacement {
        String student_name, student_id, applicationnumber, annauniv_regno, rollno;
        /**
         * Starts as "1" (present), matching the rows' initial toggle state; an absent student
         * holds "2".
         */
        String place_att_status = "1";

        StudentPlacement(String student_id, String student_name, String applicationnumber, String annauniv_regno, String rollno) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.rollno = rollno;
        }
    }

    /**
     * Placement Attendance Adapter
     */
    class PlacementAdapter extends BaseAdapter {
        List<StudentPlacement> list = new ArrayList<StudentPlacement>();
        Context context;

        PlacementAdapter(Context context) {
            this.context = context;
            // placementList is pointed at list before parsing, so it is set even when parsing
            // throws partway.
            placementList = list;
            try {
                // Each element is cast straight to JSONObject; a non-object element or a missing
                // key throws, leaving only the earlier students in the list.
                if (jsonArrayStud != null) {
                    for (int i = 0; i < jsonArrayStud.length(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArrayStud.get(i);

                        studID = String.valueOf(jsonObject1.get("student_id"));
                        studName = String.valueOf(jsonObject1.get("student_name"));
                        studAppNo = String.valueOf(jsonObject1.get("applicationnumber"));
                        studAnnaUni = String.valueOf(jsonObject1.get("annauniv_regno"));
                        stulRollNo = String.valueOf(jsonObject1.get("rollno"));
                        StudentPlacement studPlacement = new StudentPlacement(studID, studName, studAppNo, studAnnaUni, stulRollNo);
                        list.add(studPlacement);
                    }
                }
            } catch (Exception ex) {
                Log.e("exception ", "exception");
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the boxed position, not the StudentPlacement, so a caller needing the
            // student must index list itself.
            return i;
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored and a fresh row is inflated on every call.
            LayoutInflater myLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = myLayoutInflater.inflate(R.layout.custom_atten_placement_stud, viewGroup, false);

            TextView student_id = (TextView) myView.findViewById(R.id.stud_id);
            TextView student_name = (TextView) myView.findViewById(R.id.stud_name);
            final ToggleImageButton tgPresent = (ToggleImageButton) myView.findViewById(R.id.tgAttPresent);
            final ToggleImageButton tgAbsent = (ToggleImageButton) myView.findViewById(R.id.tgAttAb);

            // Toggles start as present and are then set from the stored status below, so a rebuilt
            // row shows the last choice.
            tgPresent.setChecked(true);
            tgAbsent.setChecked(false);

            final StudentPlacement studPlacement = list.get(pos);

            // An empty registration number falls back to the application number; any non-empty one
            // is shown instead.
            if (studPlacement.annauniv_regno.length() == 0) {
                student_id.setText(studPlacement.applicationnumber);
            } else {
                student_id.setText(studPlacement.annauniv_regno);
            }

            student_name.setText(studPlacement.student_name);

            if (list.get(pos).place_att_status.equals("1")) {
                tgPresent.setChecked(true);
                tgAbsent.setChecked(false);
            } else {
                tgPresent.setChecked(false);
                tgAbsent.setChecked(true);
            }


            // Each handler sets both toggles to a matching pair and writes the status into the
            // row's StudentPlacement, the same object onClick later reads through placementList.
            tgAbsent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tgPresent.setChecked(false);
                    tgAbsent.setChecked(true);
                    studPlacement.place_att_status = "2";

                }

            });
            tgPresent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgPresent.setChecked(true);
                    tgAbsent.setChecked(false);
                    studPlacement.place_att_status = "1";

                }
            });

            return myView;
        }
    }

    /**
     * Class Student Placement Detail
     */
    private class PlacementStudentDetail implements Comparable<PlacementStudentDetail> {
        /**
         * Orders entries by annauniv_regno using String.compareTo.
         */
        public int compareTo(@NonNull PlacementStudentDetail PlacementStudentDetail) {
            return annauniv_regno.compareTo(PlacementStudentDetail.annauniv_regno);
        }

        String student_id;
        String student_name;
        String applicationnumber;
        String annauniv_regno;
        String stud_status;
        String roll_no;

        PlacementStudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno, String roll_no, String stud_status) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.roll_no = roll_no;
            this.stud_status = stud_status;
        }
    }

    /**
     * Placement attendance entry to submit
     */
    class PlacementStudSubmit {
        String event_id;
        String staff_id;
        String stud_id;
        /**
         * Defaults to "1" and is sent to the server under the key att_status.
         */
        String placement_att_status = "1";

        PlacementStudSubmit() {

        }
        /**
         * Takes stud_id before staff_id, which differs from the field order, so callers must pass
         * arguments in this order.
         */
        PlacementStudSubmit(String event_id,String stud_id, String staff_id, String placement_att_status) {
            this.event_id = event_id;
            this.stud_id = stud_id;
            this.staff_id = staff_id;
            this.placement_att_status = placement_att_status;

        }

    }

    class PlacementStudent {
        String stud_id;
        String staff_id;
        String hostel_att_status;
        String stud_appln_no;
        String hostel_att_date;
    }

    /************************************
     * Submits placement attendance AsyncTask
     ********************************/
    private class PlacementTask extends AsyncTask<ArrayList<PlacementStudSubmit>, String, String> {

        /**
         * Runs on the main thread before doInBackground and replaces the process-wide default
         * HttpsURLConnection socket factory with one from a TLS context that uses the default key
         * and trust managers. This affects every HttpsURLConnection opened later in the process;
         * if either step fails, only the stack trace is printed and the previous default stays.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};
            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("TLS");
                try {
                    sc.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(ArrayList<PlacementStudSubmit>... arrayListInput) {
            String inputURL = "https://app-server.example/app_service/placement_att.php";

            // "fail" is the marker value onPostExecute checks for, and any exception below resets
            // the result to it.
            String result = "fail";

            try {
                URL url = new URL(inputURL);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                ArrayList<PlacementStudSubmit> arrayList = arrayListInput[0];
                JSONArray jArr = new JSONArray();
                for (int i = 0; i < arrayList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    PlacementStudSubmit placementStudSubmit = arrayList.get(i);
                    jsonObject.put("event_id", placementStudSubmit.event_id);
                    jsonObject.put("staff_id", placementStudSubmit.staff_id);
                    jsonObject.put("stud_id", placementStudSubmit.stud_id);
                    jsonObject.put("att_status", placementStudSubmit.placement_att_status);
                    jArr.put(jsonObject);
                }
                // The request body looks like
                // {"data":[{"event_id":"5","staff_id":"9","stud_id":"12","att_status":"2"}]}, with
                // one object per student.
                JSONObject finalObject = new JSONObject();
                finalObject.put("data", jArr);
                Log.e("attendance data", "" + finalObject);

                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(finalObject.toString());
                // getInputStream sends the written body and waits for the reply; an HTTP error
                // status makes it throw, and the outer catch turns that into "fail".
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                try {
                    while ((output = in.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception ex) {
                    throw ex;
                }

                // Response lines are joined with no separator; any reply, even an empty one,
                // counts as success unless it is exactly "fail".
                result = sb.toString();

                printout.flush();
                printout.close();

                urlConnection.disconnect();
                Log.e("output", result);

            } catch (Exception e) {
                result = "fail";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (s.equals("fail")) {
                // The same message is shown for network errors, HTTP errors and a literal "fail"
                // reply.
                Toast.makeText(PlacementActivity.this, "Invalid Login / No Network", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(PlacementActivity.this, "Placement Attendance Submitted", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
