/*
 * Lists the staff of the bus chosen in BusActivity, lets the user mark each one present or absent,
 * and posts the marks with the device location to a web service. The adapter parses the staff
 * array out of BusActivity's stored JSON reply and hands its list to the activity. Toggle clicks
 * change those rows in place, and onClick reads them. onClick builds the rows, starts BusTask in
 * the background and shows a blocking progress dialog that BusTask's result handler closes. The
 * inactivity timer waits five minutes and restarts on every touch and on resume; a timeout opens a
 * dialog with its own 30-second limit.
 */
package com.lanronia.periit;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.UtilConstants;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for marking bus attendance of staff. On submit it appends one entry per staff member to
 * a copy of BusActivity.studentBusAttendList and posts that whole list. It also runs an inactivity
 * timer that can close the app's task.
 */
public class BusStaffActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    private Effectstype effect;
    private Context context;
    ListView staffList;
    Button submitBtn;
    /**
     * Never filled in this class: the BusStaffAdapter constructor points it at the adapter's own
     * list, so activity and adapter share one list and onClick sees the statuses the toggles set.
     * It is set only once onCreate has created the adapter.
     */
    List<BusStaff> busStaList;
    private ProgressDialog progressDialog;
    private UtilConstants utilConstants;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_staff);
        context = this;
        // Location callback, request and settings request are prepared here, in this order, before
        // onClick calls startLocationUpdates.
        utilConstants = new UtilConstants(context);
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();
        staffList = (ListView) findViewById(R.id.listView_staff);
        submitBtn = (Button) findViewById(R.id.btnAttend_staff_bus);
        submitBtn.setOnClickListener(this);
        // Number of entries BusActivity has already put in the shared list that a submit posts
        // with the staff rows.
        Log.d("Student bus list array", String.valueOf(BusActivity.studentBusAttendList.size()));
        // Creating the adapter also sets busStaList, so that list exists before the submit button
        // can be tapped.
        staffList.setAdapter(new BusStaffAdapter(this));
    }

    /**
     * Both are created anew each time the timeout dialog opens and hold its 30-second exit, which
     * tapping Yes cancels; they stay null until the first timeout.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    /**
     * Removing before posting leaves at most one pending run of this callback, so each call
     * restarts the full wait of 5 * 60 * 1000 = 300000 ms, five minutes. It runs on resume and,
     * through onUserInteraction, on each touch.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 5 * 60 * 1000);

    }

    /**
     * Called from onStop, so the timeout dialog does not open while the screen is hidden; onResume
     * starts the wait again.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    private Runnable disconnectCallback = new Runnable() {

        @Override
        public void run() {
            // Ask whether to continue the session; quit the app when declined or when no answer comes in time

            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // No ends this activity and those below it in the task at once,
                            // without waiting for the 30-second exit.
                            finishAffinity();
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Yes turns the same dialog into a success notice with only an OK
                            // button and no click listeners.
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            // Cancels the pending 30-second exit so the session goes on.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();
            // This exit is posted as soon as the dialog is shown: after 30 * 1000 = 30000 ms
            // without a button press, the toast appears and finishAffinity closes the task's
            // activities.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BusStaffActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30 * 1000);

        }
    };

    @Override
    public void onUserInteraction() {
        // Each key, touch or trackball event the activity dispatches restarts the five-minute
        // wait.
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
    public void onResume() {
        super.onResume();
        resetDisconnectTimer();
        // onClick needs a location fix, so the permission is requested again on each resume while
        // utilConstants reports it missing.
        if (!utilConstants.checkPermissions()) {
            requestPermission();
        }
        // Connectivity changes for this screen then arrive in onNetworkConnectionChanged and show
        // a Snackbar.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void requestPermission() {

        // The request is made only when Android says no rationale is needed; when one should be
        // shown, this method returns without asking.
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);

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
        // Submit attendance only when GPS is turned on
        if (utilConstants.CheckGpsStatus()) {
            utilConstants.startLocationUpdates();
            // The latitude and longitude of the current fix are stored as decimal strings; these
            // values and the update time go into every staff row of this submit.
            utilConstants.mLatitude = String.valueOf(utilConstants.mCurrentLocation.getLatitude());
            utilConstants.mLongitute = String.valueOf(utilConstants.mCurrentLocation.getLongitude());
            utilConstants.mLastUpdateTime.toString();

        String latitude = utilConstants.mLatitude.toString();
        String longitude = utilConstants.mLongitute.toString();
        String time = utilConstants.mLastUpdateTime.toString();

        Date d1 = new Date();
        SimpleDateFormat sdf1;
        // The pattern gives a four-digit year, then a two-digit month and a two-digit day, joined
        // by hyphens, in the device's default time zone; every row gets this one date.
        sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = sdf1.format(d1);
            ArrayList<BusActivity.StudentBus> attendList = new ArrayList<>(BusActivity.studentBusAttendList);
            // With no staff parsed, the posted list holds only the entries from BusActivity.
            for (int i = 0; i < busStaList.size(); i++) {
                BusStaff busStaff = busStaList.get(i);
                BusActivity.StudentBus studbus = new BusActivity.StudentBus();
                // The staff member's id goes into stud_id, while staff_id is filled from
                // BusActivity.message; type is "staff" for each row made here.
                studbus.stud_id = busStaff.staff_id;
                studbus.bus_att_date = dateNow;
                studbus.bus_att_status = busStaff.bus_att_status;
                studbus.bus_mode = BusActivity.mode;
                studbus.staff_id = BusActivity.message;
                studbus.bus_no = BusActivity.bus_no;
                studbus.type = "staff";
                studbus.lat = latitude;
                studbus.lon = longitude;
                studbus.time = time;

                // Added to a copy of the shared static list, so the post carries the entries
                // BusActivity added plus these rows, once each even when a failed submit is retried.
                attendList.add(studbus);
            }
            // The dialog is made after the task starts. It still exists when BusTask's
            // onPostExecute dismisses it, because that runs on the main thread only after onClick
            // returns. Being non-cancelable, it blocks back presses until the task ends.
            BusTask busTask = new BusTask();
            busTask.execute(attendList);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            progressDialog.setCancelable(false);

        } else {
            utilConstants.startLocationUpdates();
        }
    }

    /**
     * Reached only from BusTask.onPostExecute, which runs after onClick has created the dialog.
     */
    private void onLoadingComplete() {
        progressDialog.dismiss();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // White text when connected and red when not, on a long Snackbar attached to the view
        // bus_rel.
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.bus_rel), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        // Indefinite Snackbar on the content view whose action button runs listener.
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    // Staff list
    class BusStaffAdapter extends BaseAdapter {
        Context context;
        List<BusStaff> busStaffList = new ArrayList<>();

        /**
         * Expects BusActivity.jsonResponceBusResult to be an object with a "staff" array of
         * objects holding staff_id and staff_name. Any parse error is only logged and leaves the
         * list with the rows read before it, possibly none, so the screen shows fewer staff
         * instead of failing.
         */
        BusStaffAdapter(Context context) {
            this.context = context;
            ((BusStaffActivity) context).busStaList = busStaffList;
            try {
                JSONObject jsnObj = new JSONObject(BusActivity.jsonResponceBusResult);
                Log.e("bus adapter", "" + jsnObj);
                JSONArray jsnArry = new JSONArray(jsnObj.get("staff").toString());
                for (int j = 0; j < jsnArry.length(); j++) {
                    JSONObject jsnObjStaff = (JSONObject) jsnArry.get(j);
                    // Concatenating with "" turns each value into text, so a numeric id 7 becomes
                    // "7".
                    BusStaff data = new BusStaff("" + jsnObjStaff.get("staff_id"), "" + jsnObjStaff.get("staff_name"));
                    Log.v("Bus student regno: ", data.staff_id);
                    Log.v("Bus student name: ", data.staff_name);
                    busStaffList.add(data);
                }
                Log.e("Bus staff list size", "" + busStaffList.size());

            } catch (Exception ex) {
                Log.e("exception ", "exception", ex);
            }


        }

        @Override
        public int getCount() {
            return busStaffList.size();
        }

        @Override
        public Object getItem(int position) {
            return busStaffList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is not reused, so each
            // row's toggles are set afresh from its BusStaff.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.custom_atten_bus_staff, parent, false);
            TextView name;
            ToggleImageButton tgPresent,tgAbsent;

            name = (TextView) customView.findViewById(R.id.stud_name);
            tgPresent = (ToggleImageButton) customView.findViewById(R.id.tgAttPresent);
            tgAbsent = (ToggleImageButton) customView.findViewById(R.id.tgAttAb);
            tgPresent.setChecked(true);
            tgAbsent.setChecked(false);
            final BusStaff data = busStaffList.get(position);
            name.setText(data.staff_name);
            // Only "1" shows as present; any other status, such as "0", shows as absent.
            if (busStaffList.get(position).bus_att_status.equals("1")) {
                tgPresent.setChecked(true);
                tgAbsent.setChecked(false);
            } else {
                tgPresent.setChecked(false);
                tgAbsent.setChecked(true);
            }
            // Clicks write into the BusStaff object itself, the same object held in busStaList, so
            // onClick gets the change with no further copying; the two toggles are kept opposite
            // by hand.
            tgAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgPresent.setChecked(false);
                    tgAbsent.setChecked(true);
                    data.bus_att_status = "0";
                }
            });
            tgPresent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgPresent.setChecked(true);
                    tgAbsent.setChecked(false);
                    data.bus_att_status = "1";
                }
            });
            return customView;
        }
    }

    /**
     * Takes the attendance list as its one argument and returns the server's reply text, or "fail"
     * when anything throws.
     */
    private class BusTask extends AsyncTask<ArrayList<BusActivity.StudentBus>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(ArrayList<BusActivity.StudentBus>... params) {
            URL url;
            HttpsURLConnection urlConnection = null;
            String jsonResponce = "fail";
            try {
                url = new URL("https://app.example/app_service/bus_att.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();
                ArrayList<BusActivity.StudentBus> attendData = params[0];

                // Each entry becomes one JSON object with fixed keys, and all of them go into one
                // array sent as {"data": [...]}.
                JSONArray jsnArry = new JSONArray();
                for (int i = 0; i < attendData.size(); i++) {
                    JSONObject jsnObjAttendData = new JSONObject();
                    BusActivity.StudentBus gtData = attendData.get(i);
                    jsnObjAttendData.put("stud_id", gtData.stud_id);
                    jsnObjAttendData.put("bus_att_date", gtData.bus_att_date);
                    jsnObjAttendData.put("bus_att_status", gtData.bus_att_status);
                    jsnObjAttendData.put("bus_mode", gtData.bus_mode);
                    jsnObjAttendData.put("staff_id", gtData.staff_id);
                    jsnObjAttendData.put("bus_no", gtData.bus_no);
                    jsnObjAttendData.put("stud_appln_no", gtData.stud_appln_no);
                    jsnObjAttendData.put("type", gtData.type);
                    jsnObjAttendData.put("latitude", gtData.lat);
                    jsnObjAttendData.put("longitude", gtData.lon);
                    jsnObjAttendData.put("time", gtData.time);
                    jsnArry.put(jsnObjAttendData);
                }
                JSONObject jsnObjMain = new JSONObject();
                jsnObjMain.put("data", jsnArry);
                Log.e("attendance data", "" + jsnObjMain);
                // Send POST output.
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(jsnObjMain.toString());

                //Getting the response
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception e) {
                }
                jsonResponce = sb.toString();
                printout.flush();
                printout.close();
                urlConnection.disconnect();
                Log.e("output", jsonResponce);
            } catch (Exception e) {
                // Any failure here, including an HTTP error status that makes getInputStream throw
                // or no network, becomes "fail".
                jsonResponce = "fail";
            }
            return jsonResponce;
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadingComplete();
            // Only the exact text "fail" counts as a failure; any other reply, even an empty one,
            // is reported as submitted and closes this screen.
            if (result.equals("fail")) {
                Toast.makeText(BusStaffActivity.this, "Invalid Login / No Network", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BusStaffActivity.this, "Attendance Submitted", Toast.LENGTH_LONG).show();
                BusStaffActivity.this.finish();
            }
        }
    }

}
