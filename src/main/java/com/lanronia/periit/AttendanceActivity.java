/*
 * Lets staff pick a subject, an optional batch and a date, fetch that class's student list from
 * the attendance web service, and open AttendanceBook with the reply. onCreate reads the userInfo,
 * att_res and old_attendance extras, fills the subject list and wires the toolbar menu. A list
 * click stores class_id, sub_id and batch_id and starts AttendanceTask; its onPostExecute reads
 * those same fields, along with message and the date text, when it builds the next intent. The
 * menu opens bus tracking or the hostel screens only when att_res supplied a usable bus_no or
 * hostel_type. An idle timer, reset on every touch and in onResume, warns after five minutes and
 * closes the task 30 seconds after that unless the user confirms.
 */
package com.lanronia.periit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.UtilConstants;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the connectivity listener in onResume, and used as the date listener for
 * calendarPichup's picker.
 */
public class AttendanceActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, DatePickerDialog.OnDateSetListener {
    ListView subjectList;
    /**
     * The userInfo extra, passed on unchanged to every activity this screen starts.
     */
    String message;
    String result;
    /**
     * Written by the list click handler and read later in AttendanceTask.onPostExecute, so a
     * second click before the reply arrives changes what is sent on.
     */
    String class_id, sub_id, sub_name;
    LinearLayout date_linear;
    Context context;
    TextView dateTxt;

    ProgressDialog progressDialog;
    private Calendar calendar;
    /**
     * Set to today's date once in onCreate and never updated, so the picker always opens on the
     * day the screen was created; month is zero-based as Calendar returns it.
     */
    private int year, month, day;
    private Effectstype effect;
    RelativeLayout attendence_main_Layout;
    /**
     * "0" means no batch, and "1" to "3" come from the batch dialog buttons; it is sent as the
     * "batch" field and passed on as the batch_id extra.
     */
    String batch_id = "0";
    String bus_no = "", hostel_type = "";
    private UtilConstants utilConstants;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    RelativeLayout bus_rel;
    RelativeLayout hostel_rel;
    TextView hostel;
    /**
     * The old_attendance extra; only "Y", in any case, enables the calendar menu item.
     */
    String oldAttendance;
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance);
        context = this;
        utilConstants = new UtilConstants(context);
        // The location callback, request and settings request are built once at creation, before
        // the bus menu calls the static startLocationUpdates.
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        final Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar_attd);
        toolbar.inflateMenu(R.menu.main);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceActivity.this.onBackPressed();
            }


        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Attendance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.menu_calendar) {
                    // Any value other than "Y" leaves the date fixed to whatever dateTxt already
                    // shows.
                    if(oldAttendance.equalsIgnoreCase("Y")){
                    calendarPichup();}else {
                              Toast.makeText(AttendanceActivity.this, "Date Not Allowed", Toast.LENGTH_SHORT).show();
                    }
                }
                if (id == R.id.menu_bus) {
                    // bus_no must be one to nine decimal digits, so that it parses, and greater
                    // than 0 before bus tracking opens; "", "null" or other text is not allowed.
                    if (bus_no.matches("\\d{1,9}")) {
                        if (Integer.parseInt(bus_no) > 0) {
                            // Without fine location permission, an indefinite snackbar appears
                            // whose OK action asks for it; BusActivity is not opened on this tap.
                            if (ContextCompat.checkSelfPermission(AttendanceActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED)

                            {
                                 showSnackbar(R.string.permission_rationale,
                                         android.R.string.ok, new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 ActivityCompat.requestPermissions(AttendanceActivity.this,
                                                         new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                         REQUEST_PERMISSIONS_REQUEST_CODE);
                                             }
                                         });

                            }else if(utilConstants.CheckGpsStatus()){
                                UtilConstants.startLocationUpdates();
                                UtilConstants.updateLocationUI();

                                Intent bus = new Intent(AttendanceActivity.this, BusActivity.class);
                                bus.putExtra("bus_no", bus_no);
                                bus.putExtra("userInfo", message);
                                startActivity(bus);
                            }else {
                                UtilConstants.startLocationUpdates();
                            }

                        } else {
                            Toast.makeText(AttendanceActivity.this, "Not Allowed !", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AttendanceActivity.this, "Not Allowed !", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if (id == R.id.menu_hostel) {
                    // Only the exact lowercase values "girls" and "boys" open the hostel menu,
                    // which gets that value as hostelType.
                    if (hostel_type.equals("girls") || hostel_type.equals("boys")) {
                        Intent h = new Intent(AttendanceActivity.this, HostelMenuActivity.class);
                        h.putExtra("userInfo", message);
                        h.putExtra("hostelType", hostel_type);
                        startActivity(h);
                    } else {
                        Toast.makeText(AttendanceActivity.this, "Not Allowed !", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }

                // Every item, including calendar and any unknown id, is reported as handled.
                return true;
            }
        });


        //****** Static Background Color *********/

        attendence_main_Layout = (RelativeLayout) findViewById(R.id.atten_main_rel);
        date_linear = (LinearLayout) findViewById(R.id.date_linear);

        dateTxt = (TextView) findViewById(R.id.dateTxt);

        // A zero-length animation from 0.9 to 0.9 with fillAfter keeps the main layout at 0.9
        // opacity for as long as the screen is shown.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.9f, 0.9f);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        attendence_main_Layout.startAnimation(alphaAnimation);


        subjectList = (ListView) findViewById(R.id.listView);

        Intent i = getIntent();
        message = i.getStringExtra("userInfo");
        result = i.getStringExtra("att_res");
        oldAttendance=i.getStringExtra("old_attendance");
        // att_res is expected as {"staff_details":[{...}]}, and only the first element is read.
        // Any parse failure is ignored and leaves hostel_type and bus_no empty, which the bus and
        // hostel menus answer with "Not Allowed !".
        try {
            JSONObject jsonObject = new JSONObject(result);

            JSONArray detailsArray = new JSONArray("" + jsonObject.get("staff_details"));
            JSONObject jobj = new JSONObject("" + detailsArray.get(0));

            hostel_type = "" + jobj.get("hostel_type");
            bus_no = "" + jobj.get("bus_no");
            onLoadingComplete();
        } catch (Exception e) {
        }

        subjectList.setAdapter(new MyAdapter(this));

        subjectList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Subject item = (Subject) adapterView.getAdapter().getItem(position);
                class_id = item.class_id;
                sub_id = item.subject_id;
                sub_name = item.subject_name;


                // This is a substring test, so a type of "0" or "10" both skip the batch dialog
                // and send batch "0"; any other type asks for batch 1, 2 or 3.
                if (item.subject_type.contains("0")) {
                    batch_id = "0";
                    progressDialog = new ProgressDialog(AttendanceActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();

                    AttendanceTask attendance = new AttendanceTask();
                    // AttendanceTask reads its arguments by position: class id, batch, and the
                    // trimmed date text.
                    attendance.execute(class_id, batch_id, dateTxt.getText().toString().trim());
                } else {
                    // Each of the three buttons dismisses the dialog, sets batch_id to its number
                    // and starts the same request; dismissing the dialog any other way sends
                    // nothing.
                    final Dialog dialog = new Dialog(AttendanceActivity.this);
                    dialog.setContentView(R.layout.batch_dialog);
                    Button btn1 = (Button) dialog.findViewById(R.id.batch_btn1);
                    Button btn2 = (Button) dialog.findViewById(R.id.batch_btn2);
                    Button btn3 = (Button) dialog.findViewById(R.id.batch_btn3);

                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            batch_id = "1";
                            progressDialog = new ProgressDialog(AttendanceActivity.this);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();

                            AttendanceTask attendance = new AttendanceTask();
                            attendance.execute(class_id, batch_id, dateTxt.getText().toString().trim());

                        }
                    });

                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            batch_id = "2";
                            progressDialog = new ProgressDialog(AttendanceActivity.this);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();

                            AttendanceTask attendance = new AttendanceTask();
                            attendance.execute(class_id, batch_id, dateTxt.getText().toString().trim());
                        }
                    });

                    btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            batch_id = "3";
                            progressDialog = new ProgressDialog(AttendanceActivity.this);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();

                            AttendanceTask attendance = new AttendanceTask();
                            attendance.execute(class_id, batch_id, dateTxt.getText().toString().trim());
                        }
                    });

                    dialog.show();

                }
            }
        });

    }

    private void calendarPichup() {
        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
        dialog.show();
        DatePicker datePicker = dialog.getDatePicker();
        // Set after show, this keeps the picker from offering any date after now.
        datePicker.setMaxDate(System.currentTimeMillis());
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only id 999 gets a picker, which reports to myDateListener; every other id gets null.
        if (id == 999) {

            return new DatePickerDialog(this,
                    myDateListener, year, month, day);

        }
        return null;

    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            picker.setMaxDate(System.currentTimeMillis());
            showDate(selectedYear, selectedMonth + 1, selectedDay);

        }
    };

    /**
     * Callers pass a one-based month, so day 5 of zero-based month 2 is shown as "5-3-" followed
     * by the year, without zero padding.
     */
    private void showDate(int year, int month, int day) {

        // The date row becomes visible once a date has been picked.
        date_linear.setVisibility(View.VISIBLE);
        dateTxt.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));

    }

    //------------------------------Session TimeOut Method-------------------------------//

    Runnable progressRunnable = null;
    Handler pdCanceller = null;
    /**
     * Runs after five idle minutes; "No" closes every activity in the task, and "Yes" turns the
     * alert into a success message and cancels the 30-second close.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Perform any required operation on disconnect

            new SweetAlertDialog(AttendanceActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            AttendanceActivity.this.finishAffinity();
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
                            // Removing progressRunnable before it fires is the only thing that
                            // keeps the session open after the warning.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            progressRunnable = new Runnable() {
                @Override
                public void run() {
                       Toast.makeText(AttendanceActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                       AttendanceActivity.this.finishAffinity();
                }
            };

            pdCanceller = new Handler();
            // If neither button is pressed within 30000 ms, a toast is shown and the whole task is
            // finished.
            pdCanceller.postDelayed(progressRunnable, 30000);
        }

    };

    /**
     * Removing before posting keeps exactly one pending timeout on the shared Utils handler,
     * restarted at five minutes.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 5 * 60 * 1000);
    }

    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event pushes the timeout back by a full five minutes.
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback while the screen is stopped keeps the warning from appearing in
        // the background; onResume starts it again.
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer restarts on each return to the screen, and this activity becomes the listener
        // for connectivity changes.
        resetDisconnectTimer();
        try {

            if (!utilConstants.checkPermissions()) {
                // Now check for runtime permission and request the permission

                requestPermission();
            }
            // Register connection status listener
            MyApplication.getInstance().setConnectivityListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestPermission() {
        // Request ACCESS_FINE_LOCATION unless a rationale should be shown first
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);

            // REQUEST_PERMISSIONS_REQUEST_CODE is an
            // app-defined int constant. The callback method gets the result of the request.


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
    /**
     * Dismisses whichever progress dialog the last list click created.
     */
    private void onLoadingComplete() {
        progressDialog.dismiss();
    }

    /**
     * Posts the chosen class, batch and date and hands the raw reply text to onPostExecute, which
     * decides whether AttendanceBook opens.
     */
    class AttendanceTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = "";


            try {
                URL url = new URL("https://attendance.example/app_service/students.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                JSONObject obj = new JSONObject();
                obj.put("class_id", strings[0]);
                obj.put("batch", strings[1]);
                obj.put("date", strings[2]);

                // The JSON body is written after connect and before the reply is read, e.g.
                // {"class_id":"7","batch":"0","date":"5-3-..."}.
                final DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(obj.toString());

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                try {
                    // readLine drops line breaks, so a multi-line reply is joined into one string;
                    // an error while reading keeps whatever was appended before it.
                    while ((result = bufferedReader.readLine()) != null) {
                        builder.append(result);
                    }
                } catch (Exception e) {

                }

                result = builder.toString();

                Log.e(" data for atten", result);
                // This parse only checks for a "student" array; if it fails, the exception is
                // logged and the body read so far is still returned.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = new JSONArray("" + jsonObject.get("student"));

                Log.e("jsonArray", jsonArray + "");
                Log.e("arraylength_before", jsonArray.length() + "");

                os.flush();
                os.close();

                urlConnection.disconnect();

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
            // Empty if the connection or request failed before reading, otherwise the joined reply
            // body.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is dismissed before the reply is checked, whatever the outcome.
            onLoadingComplete();
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray stuArray = new JSONArray("" + jsonObject.get("student"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This exact compact text, or the empty result of a failed request, counts as an empty
            // student list; any other body, even one with spaces inside the brackets, opens AttendanceBook.
            if (s.equalsIgnoreCase("{\"student\":[]}") || s.isEmpty()) {
                Toast.makeText(AttendanceActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();

            } else {
                // AttendanceBook gets the raw reply along with the ids and date that were current
                // when the reply arrived, not when the request was sent.
                Intent i = new Intent(AttendanceActivity.this, AttendanceBook.class);
                i.putExtra("class_id", class_id);
                i.putExtra("sub_id", sub_id);
                i.putExtra("userInfo", message);
                i.putExtra("result", s);
                i.putExtra("batch_id", batch_id);
                i.putExtra("date", dateTxt.getText().toString().trim());
                AttendanceActivity.this.startActivity(i);
            }


        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // DatePicker months are zero-based, so one is added before display.
        showDate(year, month + 1, dayOfMonth);

    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);

    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Connected shows white text and disconnected shows red, each in a long snackbar anchored
        // to the main layout.
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;

        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;

        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.atten_main_rel), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Shows a {@link Snackbar}.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the snackbar shown until its action is tapped or it is replaced.
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }
}
