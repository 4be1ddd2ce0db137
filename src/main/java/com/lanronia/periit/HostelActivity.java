/*
 * Loads the students of one hostel type and year, lists them with attendance toggles, and posts
 * the marked attendance back to the server. onCreate shows a blocking progress dialog and starts
 * MyAsyncTask, which posts the hostel type and year as JSON. Its onPostExecute stores the reply in
 * result before building HostelAdapter, which parses that field and hands its list back through
 * hostelList. The button's onClick copies each listed student into a StudentHostel with today's
 * date and the "userInfo" extra as staff id, and HostelTask posts them. Separately, any user
 * interaction or resume re-arms a five-minute inactivity timer on the shared
 * Utils.disconnectHandler, whose callback offers to continue or closes the task.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostelActivity extends AppCompatActivity implements View.OnClickListener
{
    Button btnAttend_hostel;
    private Effectstype effect;
    ListView list;
    private ProgressDialog progressDialog;
    String message,result,hostelType,year;
    Runnable progressRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Fixing portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a second student load.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostel);


        Intent i = getIntent();
        // This extra becomes the staff_id of every row submitted in onClick.
        message=i.getStringExtra("userInfo");
        hostelType = i.getStringExtra("hostelType");
        year = i.getStringExtra("year");

        list = (ListView)findViewById(R.id.listView);
        progressDialog = new ProgressDialog(this);

        btnAttend_hostel = (Button)findViewById(R.id.btnAttend_hostel);
        btnAttend_hostel.setOnClickListener(this);
        progressDialog.setMessage("Processing...");
        // Not cancelable, so the list cannot be touched until onLoadingComplete dismisses it on
        // either result path of MyAsyncTask.
        progressDialog.show();
        progressDialog.setCancelable(false);
        new MyAsyncTask().execute(hostelType,year);
    }
    /**
     * Removing first keeps at most one pending callback, so the countdown restarts rather than
     * stacking; 300000 ms is five minutes.
     */
    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000);
    }

    /**
     * Called from onStop so the timeout dialog does not fire while the activity is hidden;
     * onResume arms it again.
     */
    public void stopDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        // Runs on every touch or key event, so each input pushes the timeout another five minutes
        // away.
        resetDisconnectTimer();
    }

    /**
     * Created anew each time the timeout fires; it stays null until then.
     */
    Handler pdCanceller = null;

    /**
     * Shows the continue prompt and at the same moment starts a 30-second countdown. "No" closes
     * this activity and those below it in the task with finishAffinity. "Yes" turns the dialog
     * into a success notice and cancels the countdown.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(HostelActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            HostelActivity.this.finishAffinity();
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Clearing both listeners stops later taps on the success dialog from
                            // running these handlers again.
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            // Only this button cancels the countdown; with no answer,
                            // progressRunnable closes the task.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HostelActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    HostelActivity.this.finishAffinity();
                }
            };
            pdCanceller = new Handler();
            // 30000 ms gives the user 30 seconds to answer before the task is closed.
            pdCanceller.postDelayed(progressRunnable, 30000);


        }
    };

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
    protected void onResume()
    {
        super.onResume();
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

    @Override
    public void onClick(View view)
    {
        Date d = new Date();
        // Pattern gives a four-digit year, two-digit month and two-digit day joined by hyphens,
        // taken in the device's default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(d);
        ArrayList<StudentHostel> arrayListAttendance = new ArrayList<>();
        // hostelList is the adapter's own list, so each status here is whatever the row toggles
        // last set.
        for(int i=0;i<hostelList.size();i++)
        {
            HostelStudent hs = hostelList.get(i);
            StudentHostel sh = new StudentHostel();
            sh.stud_id = hs.student_id;
            sh.hostel_att_date = date;
            sh.hostel_att_status = hs.hostel_att_status;
            sh.staff_id = message;
            sh.stud_appln_no = hs.applicationnumber;
            arrayListAttendance.add(sh);
        }
        new HostelTask().execute(arrayListAttendance);
        // Reassigning the field means HostelTask's onLoadingComplete dismisses this new dialog,
        // not the one from the load.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        progressDialog.setCancelable(false);



    }


    /**
     * Assigned by HostelAdapter to the adapter's own list, so status changes made in the rows
     * appear here. Empty until then.
     */
    List<HostelStudent> hostelList = new ArrayList<>();

    private void onLoadingComplete()
    {
        // Dismisses whichever dialog the field currently holds, so it depends on onClick having
        // replaced it before HostelTask finishes.
        progressDialog.dismiss();
    }

    public void returnThreadResult(String returnString)
    {

        // HostelAdapter's constructor reads this field, so it must be set before the adapter is
        // created.
        result = returnString;
    }

    /**
     * params[0] is the hostel type and params[1] the year; the task returns the raw reply body, or
     * null when one of the caught exceptions occurs.
     */
    class MyAsyncTask extends AsyncTask<String, String, String >
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String line = "", output = null;
            try
            {
                URL url = new URL("https://portal.example/app_service/hostel_students.php");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hostel_type", params[0]);
                // The request body is a single object with keys hostel_type and year.
                jsonObject.put("year", params[1]);

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                //writing your json data  object to output stream
                out.writeBytes(jsonObject.toString());
                // Reading the input stream sends the request and waits for the reply; lines are
                // joined with no separator, which leaves JSON intact.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response  = new StringBuilder();

                // A read error is ignored here, so whatever lines arrived before it are still
                // returned.
                try{
                    while ((line = br.readLine()) != null) {
                        response.append(line);

                    }
                }catch(Exception e){
                }
                output = response.toString();
                Log.e("hostel details", output);
                out.flush();
                out.close();
                conn.disconnect();
            }catch (MalformedURLException e){
                Log.e("malformed", "malformed");
            }
            catch (ProtocolException e){
                Log.e("protocol", "protocol");
            }
            catch (IOException e){
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            }
            catch (JSONException e){
                Log.e("jsonexception", "jsonexception");

            }

            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            // The empty-result check is an exact string match, so an empty array written with
            // different spacing passes and the adapter then shows no rows.
            if(result != null && !result.equals("{\"student\":[]}")){
            // A reply that is not JSON, such as an error page, also closes the dialog and is
            // reported as a failure.
            try {
                // Parsing only checks that the reply is JSON; the object itself is discarded.
                JSONObject jsonObject = new JSONObject(result);
                onLoadingComplete();
            }catch(Exception e){
                onLoadingComplete();
                Toast.makeText(HostelActivity.this,"Invalid Login / No Network",Toast.LENGTH_LONG).show();
            }
            // The adapter is built even after a parse failure; its constructor catches the error
            // and leaves the list empty.
            returnThreadResult(result);
            list.setAdapter(new HostelAdapter(HostelActivity.this));
        }else
            {
                onLoadingComplete();
                Toast.makeText(HostelActivity.this, "No data found!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the marked attendance and returns the reply body, or "fail" when any exception is
     * thrown.
     */
    class HostelTask extends AsyncTask<ArrayList<StudentHostel>, String, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(ArrayList<StudentHostel>... params)
        {
            String line = "", output = null;
            try{
                URL url = new URL("https://portal.example/app_service/hostel_att.php");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                ArrayList<StudentHostel> studentDetails = params[0];

                JSONArray dataArray2 = new JSONArray();

                for (int i = 0; i < studentDetails.size(); i++) {
                    JSONObject json = new JSONObject();
                    StudentHostel studentHostel = studentDetails.get(i);
                    json.put("stud_id" , studentHostel.stud_id);
                    // Date and status travel under the keys bus_att_date and bus_att_status.
                    json.put("bus_att_date" , studentHostel.hostel_att_date);
                    json.put("bus_att_status" , studentHostel.hostel_att_status);
                    json.put("staff_id" , studentHostel.staff_id);
                    json.put("stud_appln_no",studentHostel.stud_appln_no);
                    dataArray2.put(json);

                }


                JSONObject jsonObject = new JSONObject();
                // Final body shape: {"data":[{stud_id, bus_att_date, bus_att_status, staff_id,
                // stud_appln_no}, ...]}; an empty list sends an empty array.
                jsonObject.put("data" , dataArray2);
                Log.e("attendance data",""+jsonObject);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(jsonObject.toString());
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response  = new StringBuilder();


                try{
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                }catch(Exception e1){
                }
                output = response.toString();
                out.flush();
                out.close();
                conn.disconnect();
                Log.e("output",output);
            }
            catch (Exception e){
                // The catch covers network and JSON errors alike; any reply that arrives, even an
                // empty one, counts as success.
                output = "fail";
            }
            return output;
        }
        @Override
        protected void onPostExecute(String result)
        {
            onLoadingComplete();
            // result is never null here, because output is either the reply text or "fail".
            if(result.equals("fail"))
            {
                Toast.makeText(HostelActivity.this,"Invalid Login / No Network",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(HostelActivity.this,"Attendance Submitted",Toast.LENGTH_LONG).show();
                // Finishing after a successful submit returns to the screen that launched this
                // one.
                finish();
            }
        }
    }
    /**
     * One flat record per student for submission, filled only in onClick from the matching
     * HostelStudent.
     */
    class StudentHostel{
        String stud_id;
        String hostel_att_date;
        String hostel_att_status;
        String staff_id;
        String stud_appln_no;
    }
}
