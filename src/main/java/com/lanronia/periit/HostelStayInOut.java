/*
 * Loads the hostel students for the hostel type and year passed in the Intent, shows each in a row
 * with in/out toggles, and posts every student's status back. onCreate shows a blocking progress
 * dialog and starts HostelStayTask, which posts hostel_type and year as JSON and returns the reply
 * body. Its onPostExecute stores that body in result and builds HostelStayInOutAdapter, which
 * parses it and installs its own list as hostelStayInOutList. Pressing the button copies each
 * student into a StudentStayInOutHostel record with today's date and the staff id, and
 * HostelSubmitTask posts them wrapped as {"data":[...]}. Any reply other than "fail" closes the
 * screen.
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
import android.widget.ListView;
import android.widget.Toast;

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

public class HostelStayInOut  extends AppCompatActivity implements View.OnClickListener {
    /**
     * The "userInfo" extra; it is sent as staff_id in every submitted record.
     */
    String message;
    String hostelType;
    /**
     * The raw reply of HostelStayTask. HostelStayInOutAdapter's constructor parses this field, so
     * it must be set before the adapter is built.
     */
    String result;
    ListView listView;
    Button btnAttend_hostel;
    /**
     * Set by the HostelStayInOutAdapter constructor, which shares its own list here, so toggles in
     * the rows change these same objects. It stays empty until HostelStayTask has built the
     * adapter.
     */
    List<HostelStayInOutStudent> hostelStayInOutList = new ArrayList<>();
    /**
     * onClick replaces this dialog. onLoadingComplete dismisses whichever dialog the field holds
     * when it runs.
     */
    private ProgressDialog progressDialog;
    String year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_hostel_stay_in_out);


        Intent i = getIntent();
        message = i.getStringExtra("userInfo");
        hostelType = i.getStringExtra("hostelType");
        year = i.getStringExtra("year");


        listView = (ListView)findViewById(R.id.listView);
        progressDialog = new ProgressDialog(this);
        btnAttend_hostel = (Button)findViewById(R.id.btnAttend_hostel);
        btnAttend_hostel.setOnClickListener(this);

        progressDialog.setMessage("Processing...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The argument order matters: HostelStayTask reads params[0] as hostel_type and params[1]
        // as year.
        new HostelStayTask().execute(hostelType,year);

    }

    @Override
    public void onClick(View v) {
        Date date = new Date();
        // Uses the device's default time zone and locale. The date is stamped on each record at
        // submit time, not when the list was loaded.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = formatter.format(date);


        ArrayList<StudentStayInOutHostel> stu= new ArrayList<>();
        // If the list has not been loaded yet or has no students, this loop adds nothing and an
        // empty "data" array is posted.
        for(int i=0;i<hostelStayInOutList.size();i++){
            HostelStayInOutStudent temp = hostelStayInOutList.get(i);
            StudentStayInOutHostel ref = new StudentStayInOutHostel();
            ref.stud_id=temp.student_id;
            ref.hostel_att_date=currentDate;
            ref.hostel_att_status=temp.hostel_att_status;
            ref.staff_id=message;
            ref.stud_appln_no=temp.applicationnumber;
            stu.add(ref);
        }

        new HostelSubmitTask().execute(stu);

        // This dialog is made after the task starts, but the task's onPostExecute runs on the main
        // thread only after onClick returns. So onLoadingComplete dismisses this new dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        progressDialog.setCancelable(false);

    }

    /**
     * Returns "fail" on any exception, including a failed connect, a JSON error or a read of an
     * error response. Otherwise it returns the raw reply body, which may be empty.
     */
    class HostelSubmitTask extends AsyncTask<ArrayList<StudentStayInOutHostel>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<StudentStayInOutHostel>... params) {
            HttpsURLConnection urlConnection;
            String Url = "https://portal.college.example/app_service/hostel_att_stay.php";
            URL url;
            String result = "fail";
            DataOutputStream printout;
            String jsonarray_info=null;
            try {


                url = new URL(Url);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                ArrayList<StudentStayInOutHostel> attendanceList = params[0];


                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < attendanceList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    StudentStayInOutHostel ref = attendanceList.get(i);

                    jsonObject.put("stud_id", ref.stud_id);
                    // The date and status are sent under the keys bus_att_date and bus_att_status.
                    jsonObject.put("bus_att_date", ref.hostel_att_date);
                    jsonObject.put("bus_att_status", ref.hostel_att_status);
                    jsonObject.put("staff_id", ref.staff_id);
                    jsonObject.put("stud_appln_no", ref.stud_appln_no);
                    jsonArray.put(jsonObject);
                }

                JSONObject parent = new JSONObject();
                parent.put("data", jsonArray);

                Log.e("attendance data", "" + parent);


                // The body must be written before getInputStream, which completes the request and
                // waits for the response.
                printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(parent.toString());

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux = "";

                // An error in the middle of reading is swallowed, so the lines already read are
                // kept as the reply.
                try {
                    while ((aux = reader.readLine()) != null) {
                        builder.append(aux);
                    }
                } catch (Exception e) {

                }
                String text = builder.toString();
                jsonarray_info = text;
                printout.flush();
                printout.close();
                urlConnection.disconnect();
                Log.e("output",jsonarray_info);

            } catch (Exception e) {
                return result;
            }
            result = jsonarray_info;
            return result;
        }

        @Override
        protected void onPostExecute(String o) {
            onLoadingComplete();
            // Only the exact string "fail" counts as failure. Any other reply, even an empty one,
            // shows success and finishes the activity.
            if(o.equals("fail")){

                Toast.makeText(HostelStayInOut.this,"Invalid Login / No Network",Toast.LENGTH_LONG).show();

            }
            else {
                Toast.makeText(HostelStayInOut.this,"Attendance Submitted",Toast.LENGTH_LONG).show();
                finish();
            }


        }
    }

    /**
     * One record per student, built in onClick and turned into one JSON object by
     * HostelSubmitTask.
     */
    class StudentStayInOutHostel{
        String stud_id;
        String hostel_att_date;
        String hostel_att_status;
        String staff_id;
        String stud_appln_no;
    }

    /**
     * Dismisses the dialog held in progressDialog right now. See onClick, which replaces it.
     */
    private void onLoadingComplete(){
        progressDialog.dismiss();
    }

    /**
     * Stores the fetched reply for the adapter constructor, which reads result.
     */
    public void returnThreadResult(String result){
        this.result=result;
    }

    /**
     * Returns the reply body, or null when a MalformedURLException, ProtocolException, IOException
     * or JSONException is caught. onPostExecute treats null as no data.
     */
    class HostelStayTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection urlConnection;
            String Url = "https://portal.college.example/app_service/hostel_students.php";
            URL url;
            String result = null;
            DataOutputStream printout;
            String jsonarray_info=null;
            try {


                url = new URL(Url);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("hostel_type",params[0]);
                jsonParam.put("year",params[1]);
                printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(jsonParam.toString());

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux = "";

                try {
                    while ((aux = reader.readLine()) != null) {
                        builder.append(aux);
                    }
                }
                catch(Exception e){
                }
                String text = builder.toString();
                jsonarray_info = text;
                printout.flush();
                printout.close();
                urlConnection.disconnect();
                Log.e("hostel details",jsonarray_info);

            } catch (MalformedURLException e) {
                Log.e("malformed","malformed");
            } catch (ProtocolException e) {
                Log.e("protocol","protocol");
            } catch (IOException e) {
                Log.e("ioexception","ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception","jsonexception");
            }
            result = jsonarray_info;
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // This is an exact string match. A reply with an empty student array written with
            // different spacing does not match and goes on to the adapter, which then finds no
            // rows.
            if(s != null && !s.equals("{\"student\":[]}")){
                try{
                    JSONObject object = new JSONObject(s);
                    // The dialog is dismissed whether or not s parses as a JSON object; a reply
                    // that does not is reported as a failure. The adapter is built either way.
                    onLoadingComplete();
                }catch (Exception e){
                    onLoadingComplete();
                    Toast.makeText(HostelStayInOut.this,"Invalid Login / No Network",Toast.LENGTH_LONG).show();
                }
                // This must come before the adapter is built on the next line, because the
                // adapter's constructor parses result.
                returnThreadResult(s);

                listView.setAdapter(new HostelStayInOutAdapter(HostelStayInOut.this));
            }
            else{
                onLoadingComplete();
                Toast.makeText(HostelStayInOut.this, "No data found!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
