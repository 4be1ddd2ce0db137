/*
 * Loads the students and staff assigned to one bus and lets a staff member mark each student
 * present or absent for pickup or drop. onCreate posts the bus number to a remote service in
 * MyAsyncTask. Its onPostExecute stores the JSON reply in the static jsonResponceBusResult, and
 * BusAdapter parses that reply into the busList it hands back to this activity. Tapping the attend
 * button, once a location fix exists, copies busList into the static studentBusAttendList, stamped
 * with today's date, the mode, the staff id and the coordinates, then opens BusStaffActivity. A
 * five-minute inactivity timer, restarted on every touch, raises a session-timeout prompt.
 */
package com.lanronia.periit;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanronia.periit.utils.UtilConstants;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BusActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Sent with both location permission requests made in requestPermission.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Filled by BusAdapter's constructor, which assigns its own list here. The adapter's toggles
     * change bus_att_status on these same objects, so onClick reads the marks the user made.
     */
    List<BusStudent> busList;
    /**
     * Read from the launching Intent's "userInfo" and "bus_no" extras; message is copied into
     * staff_id of each StudentBus row.
     */
    static String message, bus_no;
    ListView studentList;
    RadioGroup busRadioGroup;
    /**
     * "P" (pickup) or "D" (drop). Static so BusStaffActivity can read it; each new screen sets it
     * back to "P", the button activity_bus.xml checks.
     */
    static String mode = "P";
    Button btnAttend_stud;
    SwitchButton sb;
    Button button;
    /**
     * Raw reply of the student list request; it is null when that request failed before the reply
     * was read.
     */
    static String jsonResponceBusResult;
    TextView bus_no_txt;
    private ProgressDialog progressDialog;
    private UtilConstants utilConstants;
    private Context context;
    private Effectstype effect;
    Runnable progressRunnable = null;

    /**
     * Created fresh each time the timeout prompt appears; only the Yes button removes the pending
     * close from it.
     */
    Handler pdCanceller = null;
    // Asks whether to continue the session; closes the app if nobody answers within 30 s
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Runs on Utils.disconnectHandler once 300000 ms (five minutes) pass with no user
            // interaction; see resetDisconnectTimer.
            SweetAlertDialog pDialog1 = new SweetAlertDialog(BusActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // finishAffinity closes this activity together with the ones below it
                            // in the same task.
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

                            // Cancels the pending 30 s close, so the session goes on; the prompt
                            // itself only turns into a success message.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    });
            pDialog1.show();
            // Assigned inside run on the main thread, so no button tap can be handled before it
            // exists; the Yes handler always removes this runnable.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BusActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();

                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000); //Timeout in 30s
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fixing portrait means turning the device does not rebuild the screen and repeat the bus
        // request made below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus);
        context = this;
        utilConstants = new UtilConstants(context);
        // The location callback, request and settings request are prepared once here, before
        // onClick calls startLocationUpdates.
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();
        Intent i = getIntent();
        studentList = (ListView) findViewById(R.id.listView);
        btnAttend_stud = (Button) findViewById(R.id.btnAttend_stud);
        btnAttend_stud.setOnClickListener(this);
        busRadioGroup = (RadioGroup) findViewById(R.id.bus_radioGroup);
        bus_no_txt = (TextView) findViewById(R.id.busNo);
        message = i.getStringExtra("userInfo");
        bus_no = i.getStringExtra("bus_no");
        bus_no_txt.setText("Bus No : " + bus_no);
        mode = "P";
        busRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup busRadioGroup, @IdRes int checkedId) {
                // Any other checked id leaves mode unchanged.
                switch (checkedId) {
                    case R.id.radio_pickup:
                        mode = "P";
                        Toast.makeText(BusActivity.this, "Pickup", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.radio_drop:
                        mode = "D";
                        Toast.makeText(BusActivity.this, "Drop", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        progressDialog = new ProgressDialog(this);
        button = (Button) findViewById(R.id.btnAttend);

        progressDialog.setMessage("Processing...");
        // The modal dialog blocks the screen until the response arrives (see onPostExecute).
        progressDialog.show();
        // With cancel turned off, back presses cannot close the dialog; only onLoadingComplete
        // does.
        progressDialog.setCancelable(false);

        // bus_no arrives as strings[0] in doInBackground; the reply is handled on the main thread
        // in onPostExecute.
        new MyAsyncTask().execute(bus_no);
    }

    /**
     * Removing before posting keeps at most one pending prompt from this activity on the shared
     * handler; 300000L ms is five minutes.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000L);
    }

    /**
     * Called from onStop, so no timeout prompt fires while the screen is hidden.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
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
        // Checked again on each resume, so permission is requested whenever the screen returns
        // without it.
        if (!utilConstants.checkPermissions()) {
            requestPermission();
        }

        // Network changes then arrive in onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * A request is made at once when no rationale is due; when one is due, after the user taps OK
     * on the rationale.
     */
    private void requestPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)
                context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            showSnackbar(R.string.permission_rationale, android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_PERMISSIONS_REQUEST_CODE);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onClick(View view) {

        // With GPS off this only starts location updates, and the user has to tap again. With GPS
        // on but no fix in mCurrentLocation yet, the same: nothing is read or sent until one comes.
        if (utilConstants.CheckGpsStatus()) {
            UtilConstants.startLocationUpdates();
            if (UtilConstants.mCurrentLocation == null) {
                return;
            }
            // The fix is turned into strings in the shared UtilConstants fields, then copied into
            // every row below.
            UtilConstants.mLatitude = String.valueOf(UtilConstants.mCurrentLocation.getLatitude());
            UtilConstants.mLongitute = String.valueOf(UtilConstants.mCurrentLocation.getLongitude());
            UtilConstants.mLastUpdateTime.toString();
            String staff_latitude = UtilConstants.mLatitude.toString();
            String staff_longitude = UtilConstants.mLongitute.toString();
            String staff_time = UtilConstants.mLastUpdateTime.toString();
            Date d = new Date();
            // yyyy-MM-dd gives a four-digit year with zero-padded month and day, in the device's
            // default time zone.
            String dateNow = new SimpleDateFormat("yyyy-MM-dd").format(d);
            // A new list replaces the static one on each full tap, so it holds only the rows of
            // this tap.
            studentBusAttendList = new ArrayList<StudentBus>();
            for (int i = 0; i < busList.size(); i++) {
                BusStudent temp = busList.get(i);
                StudentBus temp1 = new StudentBus();
                temp1.stud_id = temp.student_id;
                temp1.bus_att_date = dateNow;
                // "1" or "0" once a toggle in BusAdapter was tapped for this student; otherwise
                // the value the BusStudent started with.
                temp1.bus_att_status = temp.bus_att_status;
                temp1.bus_mode = mode;
                temp1.staff_id = message;
                temp1.bus_no = bus_no;
                temp1.stud_appln_no = temp.applicationnumber;
                // Every row here is tagged "student", and lat, lon and time are the same for all
                // rows of one tap.
                temp1.type = "student";
                temp1.lat = staff_latitude;
                temp1.lon = staff_longitude;
                temp1.time = staff_time;

                studentBusAttendList.add(temp1);
            }


            // Because this activity finishes after starting the next one, Back does not return
            // here; the rows live on in the static list.
            Intent i = new Intent(BusActivity.this, BusStaffActivity.class);
            startActivity(i);
            finish();
        } else {
            UtilConstants.startLocationUpdates();
        }

    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A snackbar shows both when the connection is gained and when it is lost.
        showSnack(isConnected);
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.bus_rel), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // The message is colored through the support library's snackbar_text TextView inside the
        // snackbar's view: white when connected, red when not.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }


    /**
     * LENGTH_INDEFINITE keeps the rationale on screen until the user acts on it; tapping the
     * action runs listener.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    private void onLoadingComplete() {
        // Called from the onPostExecute of both tasks, whether the request worked or not.
        progressDialog.dismiss();

    }

    public void returnThreadResult(String string) {
        // Kept in the static field because BusAdapter's constructor reads the reply from there
        // rather than taking it as an argument.
        jsonResponceBusResult = string;
    }

    /**
     * Posts {"bus_no": ...} as JSON and returns the whole reply as one string, or null when the
     * request fails before any reply is read.
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String str = null;
            try {
                URL url = new URL("https://school-portal.example/app_service/bus_students.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();


                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                JSONObject jobj = new JSONObject();
                jobj.put("bus_no", strings[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jobj.toString());

                // getInputStream completes the request and waits for the reply; an HTTP error
                // status makes it throw IOException, caught below.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    // Lines are joined without separators, and a read error partway through is
                    // swallowed, so whatever was read up to that point is returned.
                    while ((str = reader.readLine()) != null) {
                        sb.append(str);
                    }
                } catch (Exception e) {
                }

                str = sb.toString();
                Log.e("bus details", str);

                wr.flush();
                wr.close();
                urlConnection.disconnect();

            } catch (MalformedURLException E) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException p) {
                Log.e("protocol", "protocol");
            } catch (IOException I) {
                Log.e("ioexception", "ioexception");
                I.printStackTrace();
            } catch (JSONException J) {
                Log.e("jsonexception", "jsonexception");
            }


            return str;
        }

        @Override
        protected void onPostExecute(String string) {
            try {
                // The parse is only a check. When it fails, including on a null result, the dialog
                // is closed and the failure shown, but the result is still stored and the adapter
                // is still built.
                new JSONObject(string);
                onLoadingComplete();
            } catch (Exception e) {
                onLoadingComplete();
                Toast.makeText(BusActivity.this, "Invalid Login / No Network", Toast.LENGTH_SHORT).show();
            }
            returnThreadResult(string);
            // Must follow returnThreadResult, because BusAdapter reads jsonResponceBusResult in
            // its constructor and also sets busList there.
            studentList.setAdapter(new BusAdapter(BusActivity.this));
        }

        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Filled in onClick; being static, it stays readable after this activity finishes.
     */
    static ArrayList<StudentBus> studentBusAttendList;

    /**
     * One attendance row; onClick fills it through the no-argument constructor and direct field
     * writes.
     */
    static class StudentBus {

        String stud_id;
        String bus_att_date;
        String bus_att_status;
        String bus_mode;
        String staff_id;
        String bus_no;
        String stud_appln_no;
        String type;
        String lat;
        String lon;
        String time;

        StudentBus() {
        }


        StudentBus(String stud_id, String bus_att_date, String bus_att_status, String bus_mode, String staff_id, String bus_no, String stud_appln_no, String type, String lat, String lon, String time) {

            this.stud_id = stud_id;
            this.bus_att_date = bus_att_date;
            this.bus_att_status = bus_att_status;
            this.bus_mode = bus_mode;
            this.staff_id = staff_id;
            this.bus_no = bus_no;
            this.stud_appln_no = stud_appln_no;
            this.type = type;
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }

    }

    /**
     * Posts {"data": [...]} with one object per StudentBus carrying seven of its fields; type,
     * lat, lon and time are left out. It returns the reply text, or the literal "fail" if anything
     * throws.
     */
    private class BusTask extends AsyncTask<ArrayList<StudentBus>, String, String> {
        @Override
        protected String doInBackground(ArrayList<StudentBus>... arrayLists) {

            String outputLine;
            try {

                URL url = new URL("https://school-portal.example/app_service/bus_att.php");

                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();


                ArrayList<StudentBus> temParam = arrayLists[0];


                JSONArray jarray = new JSONArray();

                for (int i = 0; i < temParam.size(); i++) {
                    JSONObject param = new JSONObject();
                    StudentBus temp = temParam.get(i);

                    param.put("stud_id", temp.stud_id);
                    param.put("bus_att_date", temp.bus_att_date);
                    param.put("bus_att_status", temp.bus_att_status);
                    param.put("bus_mode", temp.bus_mode);
                    param.put("staff_id", temp.staff_id);
                    param.put("bus_no", temp.bus_no);
                    param.put("stud_appln_no", temp.stud_appln_no);


                    jarray.put(param);
                }

                JSONObject senddata = new JSONObject();
                senddata.put("data", jarray);

                Log.e("attendance data", senddata + "");

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(senddata.toString());

                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((outputLine = reader.readLine()) != null) {
                        sb.append(outputLine);
                    }
                } catch (Exception e) {
                }

                outputLine = sb.toString();

                wr.flush();
                wr.close();
                con.disconnect();

                Log.e("output", outputLine);

            } catch (Exception e) {
                // Any exception, whether connection, HTTP status or JSON, collapses to "fail", the
                // one value onPostExecute checks for.
                outputLine = "fail";
            }

            return outputLine;
        }

        @Override
        protected void onPostExecute(String result) {
            BusActivity.this.onLoadingComplete();
            // Any other result, even an empty reply, counts as success and shows "Attendance
            // Submitted".
            if (result.equals("fail")) {
                Toast.makeText(BusActivity.this, "Invalid Login / No Network", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BusActivity.this, "Attendance Submitted", Toast.LENGTH_LONG).show();
            }

        }
    }


}
