/*
 * Lets a staff member record, for one placement event, which listed students completed a chosen
 * round. onCreate reads a staff id and a JSON event description from the launching intent, fills
 * the header labels and a round spinner, and shows a waiting animation. Picking a spinner entry
 * past the placeholder runs StudentListTask, whose reply ListAction turns into studListRound rows
 * shown by StudentListAdapter. Each row's toggle pair writes "C" or "NC" into its shared
 * StudentDetail. The submit button copies those rows into studentPlacementAttend, and
 * PlacementTask posts them, closing the screen on any reply other than "fail".
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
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
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementEventSubmitActivity extends AppCompatActivity implements View.OnClickListener {

    Spinner round_sp;
    ListView studListView;
    StudentListAdapter mAdapter;
    CardView card_view;
    LottieAnimationView animationView;
    TextView animate_txt, event_name, event_type, event_date;
    /**
     * status and message hold the last student-list reply; eventID, eventName, eventType,
     * eventDate, round_nos and round_val are filled once by gettingReadJson.
     */
    String status = null, eventID, studID, message, studName, round_nos, stulRollNo, studAnnaUni, studAppNo, round_val, eventName, eventType, eventDate;
    /**
     * Spinner position of the chosen round; position 0 is the "Select Round" placeholder, so
     * position n is the nth entry of round_val and is sent as the round number.
     */
    int round_no_select;
    /**
     * outputStud is written on the StudentListTask background thread and returned from it, so it
     * only holds a value between a request and the next one.
     */
    String placementDta = null, staff_id = null, outputStud = null;
    /**
     * Shared by ListAction (fills it), StudentListAdapter (shows it, and its toggles change the
     * entries in place) and onClick (reads it to build the submission).
     */
    List<StudentDetail> studListRound = new ArrayList<>();
    ArrayList<String> roundList = new ArrayList<>();

    Button btnAttend_placement;
    /**
     * Rebuilt from scratch on every submit click.
     */
    static ArrayList<PlacementStudSubmitRounds> studentPlacementAttend;

    /**
     * Shared by both tasks; each one that starts replaces the reference, and the matching
     * onPostExecute dismisses whatever dialog the field then holds.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_placement_event_submit);

        // Must run before gettingReadJson, which writes into the header labels and the spinner.
        InitIDS();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_placement_rounds);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent it = getIntent();
        staff_id = it.getStringExtra("staff_id");


        placementDta = it.getStringExtra("placement_data_events");

        // Builds roundList and binds the spinner; when the intent carried no event data the
        // spinner gets an empty list.
        gettingReadJson();

        // The hourglass card stays visible until ListAction gets a student list or a "-1" status.
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("hourglass.json");
        animationView.loop(true);
        animationView.playAnimation();
        studListView.setVisibility(View.GONE);
        card_view.setVisibility(View.VISIBLE);




        round_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                round_no_select = round_sp.getSelectedItemPosition();
                round_sp.getSelectedItem().toString();

                // Android reports the initial selection too, which is position 0; this guard skips
                // that placeholder and any reselection of it.
                if (round_no_select >= 1) {
                    // Empties the shared list and detaches the adapter before the request, so rows
                    // of the previous round are neither shown nor submitted while the new round
                    // loads.
                    studListRound.clear();
                    studListView.setAdapter(null);
                    StudentListTask studentListTask = new StudentListTask();
                    // Argument order staff, event, round matches params[0], params[1] and
                    // params[2] in StudentListTask.doInBackground.
                    studentListTask.execute(staff_id, eventID, String.valueOf(round_no_select));

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Expects the keys event_id, event_name, event_type, event_date, round_nos and round_val; a
     * missing key throws JSONException, which the catch below logs, leaving only the fields set so
     * far.
     */
    private void gettingReadJson() {
        if (placementDta != null) {
            try {
                JSONObject jsonObject = new JSONObject(placementDta);
                Log.e("placement data", "" + jsonObject);
                // String.valueOf accepts numeric or string JSON values and stores their text.
                eventID = String.valueOf(jsonObject.get("event_id"));
                eventName = String.valueOf(jsonObject.get("event_name"));
                eventType = String.valueOf(jsonObject.get("event_type"));
                eventDate = String.valueOf(jsonObject.get("event_date"));

                round_nos = jsonObject.getString("round_nos");

                round_val = jsonObject.getString("round_val");

                if (!eventName.equalsIgnoreCase(null)) {
                    event_name.setText(eventName);
                    event_type.setText(eventType);
                    event_date.setText(eventDate);
                } else {
                    event_name.setText("");
                    event_type.setText("");
                    event_date.setText("");
                }
                // Example: round_val "Aptitude,GD,HR" gives the spinner entries "Select Round",
                // "Aptitude", "GD", "HR", so choosing "GD" sets round_no_select to 2.
                String arr[] = round_val.split(",");

                // roundList is never cleared; this method is called once, from onCreate.
                roundList.add("Select Round");
                for (int i = 0; i < arr.length; i++) {

                    roundList.add(arr[i]);
                }


            } catch (Exception ec) {
                Log.e("exception ", "exception");
            }

        }

        // Runs outside the null check and the try, so the spinner is bound even when parsing
        // failed, possibly with no entries.
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner, roundList);
        round_sp.setAdapter(arrayAdapter);

    }

    /**
     * Looks up the views; the activity itself is the submit button's click listener.
     */
    private void InitIDS() {
        animate_txt = (TextView) findViewById(R.id.animate_txt);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view_active);
        card_view = (CardView) findViewById(R.id.card_view);

        btnAttend_placement = (Button) findViewById(R.id.btnAttend_placement);
        btnAttend_placement.setOnClickListener(this);


        event_name = (TextView) findViewById(R.id.event_name_txt);
        event_type = (TextView) findViewById(R.id.event_type_txt);
        event_date = (TextView) findViewById(R.id.event_date_txt);

        round_sp = (Spinner) findViewById(R.id.round_sp);


        studListView = (ListView) findViewById(R.id.placement_student_list);

    }

    /**
     * Creates one record per student row with the shared staff, event, total rounds and selected
     * round plus that row's status; an empty student list still sends a request with an empty
     * array.
     */
    @Override
    public void onClick(View v) {

        studentPlacementAttend = new ArrayList<>();

        for (int i = 0; i < studListRound.size(); i++) {
            StudentDetail studentDetail = studListRound.get(i);

            PlacementStudSubmitRounds attendanceStudents = new PlacementStudSubmitRounds();
            attendanceStudents.staff_id = staff_id;
            attendanceStudents.event_id = eventID;
            attendanceStudents.total_rounds = round_nos;
            attendanceStudents.rounds_no = String.valueOf(round_no_select);
            attendanceStudents.stud_id = studentDetail.student_id;
            attendanceStudents.placement_att_status = studentDetail.place_att_status;
            studentPlacementAttend.add(attendanceStudents);

        }


        // Not cancelable, so it blocks the screen until PlacementTask.onPostExecute dismisses it.
        progressDialog = new ProgressDialog(PlacementEventSubmitActivity.this);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        progressDialog.setCancelable(false);

        PlacementTask placementTask = new PlacementTask();
        placementTask.execute(studentPlacementAttend);

    }

    private class PlacementTask extends AsyncTask<ArrayList<PlacementStudSubmitRounds>, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                }
            }};

            // Passing null managers to init selects the platform default key and trust managers;
            // the socket factory of that context becomes the default for every HttpsURLConnection
            // opened afterwards in the process.
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new SecureRandom());

                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

            }
        }

        @Override
        protected String doInBackground(ArrayList<PlacementStudSubmitRounds>... params) {

            String line, lin_res = null;

            try {
                URL url = new URL("https://campus-app.example/app_service/placement_result.php");

                HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();

                httpCon.setHostnameVerifier(Utils.HOSTNAME_VERIFIER);
                httpCon.setDoOutput(true);
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/json");
                // The request body is still written after connect(), through getOutputStream
                // below.
                httpCon.connect();


                // Only the first argument is used; onClick passes exactly one list.
                ArrayList<PlacementStudSubmitRounds> studentAttend = params[0];

                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = null;

                for (int i = 0; i < studentAttend.size(); i++) {

                    // One object per student, e.g.
                    // {"event_id":"7","staff_id":"S1","stud_id":"42","round_no":"2","total_rounds":"3","round_status":"C"}.
                    jsonObject = new JSONObject();
                    PlacementStudSubmitRounds placementStudSubmitRounds = studentAttend.get(i);
                    jsonObject.put("event_id", placementStudSubmitRounds.event_id);
                    jsonObject.put("staff_id", placementStudSubmitRounds.staff_id);
                    jsonObject.put("stud_id", placementStudSubmitRounds.stud_id);
                    jsonObject.put("round_no", placementStudSubmitRounds.rounds_no);
                    jsonObject.put("total_rounds", placementStudSubmitRounds.total_rounds);
                    jsonObject.put("round_status", placementStudSubmitRounds.placement_att_status);
                    jsonArray.put(jsonObject);
                }

                // The body sent has the form {"data":[ ...one object per student... ]}.
                JSONObject finalObject = new JSONObject();

                finalObject.put("data", jsonArray);
                Log.e("attendance data", "" + finalObject);

                DataOutputStream dataOutputStream = new DataOutputStream(httpCon.getOutputStream());
                // writeBytes sends only the low eight bits of each character, one byte per char.
                dataOutputStream.writeBytes(finalObject.toString());

                // Reading the input stream completes the request and waits for the reply;
                // HttpsURLConnection throws IOException here for error status codes, which ends in
                // "fail".
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));

                StringBuilder stringBuilder = new StringBuilder();

                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    // Rethrown so a read error reaches the outer catch and yields "fail".
                    throw e;
                }
                // Example: a reply "x)done" becomes "done"; with no ')' lastIndexOf returns -1, so
                // the substring starts at 0 and the whole reply is kept.
                lin_res = stringBuilder.toString();
                // keep only what follows the last closing parenthesis
                lin_res = lin_res.substring(lin_res.lastIndexOf(')') + 1);
                // The body was already sent before the reply was read; these calls only release
                // the stream and connection.
                dataOutputStream.flush();
                dataOutputStream.close();
                httpCon.disconnect();
                Log.e("output", "" + lin_res);

            } catch (Exception ex) {
                lin_res = "fail";
            }

            return lin_res;
        }

        @Override
        protected void onPostExecute(String s) {


            progressDialog.dismiss();
            // Only the exact text "fail" counts as failure; any other reply, even empty, shows the
            // success toast and closes the activity.
            if (s.equals("fail")) {
                Toast.makeText(PlacementEventSubmitActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PlacementEventSubmitActivity.this, "Placement Result Updated!", Toast.LENGTH_LONG).show();
                finish();

            }
        }
    }


    private class StudentListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates a new dialog and stores it in the shared field, which the matching
            // onPostExecute dismisses.
            progressDialog = new ProgressDialog(PlacementEventSubmitActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                }
            }};

            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new SecureRandom());

                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset so that a failure before reading returns null, which onPostExecute reports as
            // "No Data Found".
            outputStud = null;
            try {

                URL url = new URL("https://campus-app.example/app_service/event_round_info.php");

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setHostnameVerifier(Utils.HOSTNAME_VERIFIER);
                // A fifteen-second limit on connecting only; reading has no timeout set.
                httpsURLConnection.setConnectTimeout(15 * 1000);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                // Body example: {"staff_id":"S1","event_id":"7","round_no":"2"}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("staff_id", params[0]);
                jsonObject.put("event_id", params[1]);
                jsonObject.put("round_no", params[2]);

                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                dataOutputStream.writeBytes(jsonObject.toString());

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

                StringBuilder stringBuilderStud = new StringBuilder();
                // A read error is swallowed, so whatever text arrived before it is still returned.
                try {
                    while ((outputStud = bufferedReader.readLine()) != null) {
                        stringBuilderStud.append(outputStud);
                    }
                } catch (Exception e) {

                }
                // The loop leaves outputStud null, so it is reassigned from the builder here.
                outputStud = stringBuilderStud.toString();
                Log.e(" data for stud", outputStud);
                dataOutputStream.flush();
                dataOutputStream.close();
                httpsURLConnection.disconnect();


            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");

            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");

            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
                e.printStackTrace();

            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");

            }


            // Null when an exception hit before this point, otherwise the full reply text.
            return outputStud;
        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();

            // Null or empty replies show a toast and leave the list and animation as they were.
            if (s != null && !s.equalsIgnoreCase("")) {
                ListAction(s);
            } else {
                Toast.makeText(PlacementEventSubmitActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Action for List Of Students
    private void ListAction(String output) {
        // Cleared before parsing, so a failed parse leaves the list empty.
        studListRound.clear();
        if (output != null) {
            try {
                // The reply must contain "status" and "message"; either missing throws
                // JSONException and nothing on screen changes.
                JSONObject jsonObject = new JSONObject(output);

                status = jsonObject.getString("status");
                message = jsonObject.getString("message");


                // A status of "-1" swaps the hourglass for the "no_notifications" animation and
                // shows the server's message in place of the list.
                if (status.equalsIgnoreCase("-1")) {
                    animationView.setImageAssetsFolder("images/");
                    animationView.setAnimation("no_notifications.json");
                    animationView.loop(true);
                    animationView.playAnimation();
                    studListView.setVisibility(View.GONE);
                    card_view.setVisibility(View.VISIBLE);
                    animate_txt.setText(message);

                } else {
                    // getString on an array value returns its JSON text, so "student_details" is
                    // accepted whether it holds an array or a string containing one.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("student_details"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = new JSONObject(jsonArray.getString(i));

                        // Every element must carry student_id, name, appl_numb and annauniv_regno;
                        // a missing key stops the loop, leaving the rows added so far without an
                        // adapter bound.
                        String studentId = jsonObject1.getString("student_id");
                        String studentName = jsonObject1.getString("name");
                        String studentAppNo = jsonObject1.getString("appl_numb");
                        String studentAnnaUni = jsonObject1.getString("annauniv_regno");


                        studListRound.add(new StudentDetail(studentId, studentName, studentAppNo, studentAnnaUni));


                    }

                    card_view.setVisibility(View.GONE);
                    animationView.cancelAnimation();
                    studListView.setVisibility(View.VISIBLE);

                    // A new adapter over the shared list replaces any earlier one on each
                    // successful load.
                    mAdapter = new StudentListAdapter(this);
                    mAdapter.notifyDataSetChanged();
                    studListView.setAdapter(mAdapter);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * One student row; place_att_status starts at "NC", so any student whose toggles are never
     * touched is submitted as not complete.
     */
    private class StudentDetail {
        String student_id;
        String student_name;
        String applicationnumber;
        String annauniv_regno;
        String place_att_status = "NC";

        public StudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
        }
    }


    /**
     * Reads studListRound directly rather than holding its own copy, so it reflects whatever
     * ListAction last loaded.
     */
    private class StudentListAdapter extends BaseAdapter {
        Context context;

        public StudentListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return studListRound.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the StudentDetail; rows read studListRound
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.custom_atten_placement_stud, parent, false);

            TextView stud_name, stud_id_txt;
            stud_id_txt = (TextView) vi.findViewById(R.id.stud_id);

            stud_name = (TextView) vi.findViewById(R.id.stud_name);

            final ToggleImageButton tgNotComplete = (ToggleImageButton) vi.findViewById(R.id.tgAttNotComplete);
            final ToggleImageButton tgComplete = (ToggleImageButton) vi.findViewById(R.id.tgAttComplete);


            tgNotComplete.setChecked(true);
            tgComplete.setChecked(false);


            final StudentDetail studPlacement = studListRound.get(position);
            // Shows the university register number, falling back to the application number when it
            // is empty.
            if (studPlacement.annauniv_regno.length() == 0) {
                stud_id_txt.setText(studPlacement.applicationnumber);
            } else {
                stud_id_txt.setText(studPlacement.annauniv_regno);
            }

            stud_name.setText(studPlacement.student_name);
            // Restores the toggles from the stored status, so a choice survives the row being
            // scrolled away and rebuilt.
            if (studListRound.get(position).place_att_status.equals("NC")) {
                tgNotComplete.setChecked(true);
                tgComplete.setChecked(false);
            } else {
                tgNotComplete.setChecked(false);
                tgComplete.setChecked(true);
            }

            // The two toggles act as a pair: tapping either checks it, unchecks the other and
            // writes "NC" or "C" into the shared StudentDetail that onClick later submits.
            tgNotComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgComplete.setChecked(false);
                    tgNotComplete.setChecked(true);
                    studPlacement.place_att_status = "NC";
                }
            });
            tgComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgComplete.setChecked(true);
                    tgNotComplete.setChecked(false);
                    studPlacement.place_att_status = "C";
                }
            });

            return vi;

        }
    }

}
