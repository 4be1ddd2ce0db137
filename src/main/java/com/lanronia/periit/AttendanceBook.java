/*
 * Lets the user mark each student of a class present or absent for one class hour and posts the
 * marks to a web service. onCreate reads the class, subject, user, batch, date and a JSON result
 * from the launching Intent. That JSON gives the hour count for the hour spinner, the timetable
 * per hour, the subject list and the first roster, which AttendanceAdapter turns into studList.
 * Choosing an hour can refetch the roster through AttendanceCheckTask, which replaces resultAttend
 * and the adapter. Submitting compares the timetable's subject for the hour with the launching
 * subject, may ask for a subject, then sends one record per student through AttendanceTask, but
 * only after the list has been scrolled to its last row. An idle timer on a shared Handler warns
 * after five minutes without interaction.
 */
package com.lanronia.periit;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit button and its own scroll listener for the student
 * list, which is how it learns whether every row has been seen.
 */
public class AttendanceBook extends AppCompatActivity implements View.OnClickListener,AbsListView.OnScrollListener {
    ListView attendenceBookList;
    Button assignBtnAttend;
    /**
     * Values from the launching Intent. resultAttend holds the JSON text the adapter parses and is
     * replaced by each refetched roster; an empty date makes each record use today's date.
     */
    String class_id, subjectID, user, batch_id, date, resultAttend;
    TextView calenderTxt;
    /**
     * Shared by both tasks and the submit path; whichever dialog was assigned last is the one
     * onLoadingComplete dismisses.
     */
    private ProgressDialog progressDialog;
    Button button;
    Spinner npHour;
    /**
     * Timetable entries kept in the order of the JSON hour array, so onClick reads entry i as hour
     * i+1.
     */
    List<HoursDetail> hoursList=new ArrayList<HoursDetail>();
    List<SubjectsDetail> subjectsList = new ArrayList<SubjectsDetail>();
    /**
     * Points at the list owned by the current AttendanceAdapter; each new adapter repoints it, and
     * row toggles edit its objects in place.
     */
    List<StudentDetail> studList;
    ArrayList<StudentAttendance> studAtten;
    ArrayList<String> subjectsName = new ArrayList<>();
    /**
     * One-based class hour chosen in the spinner; 0 until the first selection arrives.
     */
    int hour=0;
    /**
     * Number of hours offered in the spinner, read from the result JSON; stays 0 if that read
     * fails.
     */
    int class_hour;
    private Effectstype effect;
    /**
     * Set by onScroll once the last student row has been on screen; submitting is refused until
     * then, and nothing in the class sets it back to false.
     */
    boolean studCount = false;
    private String Spinner_subjectName;
    Dialog myDialog;
    /**
     * Both are created anew each time the idle warning shows; the Yes button removes the pending
     * close from this Handler.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;
    private int year;
    private int month;
    private int day;
    private int mOffset=0;
    private Calendar calendar;
    /**
     * Count of rows from the top through the last visible one, also shown in the refusal toast.
     */
    int lastItem;
    /**
     * Remembers the end position already logged, so reaching the same end logs once.
     */
    private int preLast;
    /**
     * False until an hour above 1 is chosen, so the spinner's first selection of hour 1 keeps the
     * roster from the Intent instead of fetching it again.
     */
    boolean hourCheckStatus=false;

    /**
     * Runs when the idle timer expires: No closes every activity of the task, Yes turns the dialog
     * into a success note and cancels the pending close, and no answer within 30000 ms closes the
     * task anyway.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(AttendanceBook.this,SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Session Timeout!")
                .setContentText("You want to continue!")
                .setCancelText("No !")
                .setConfirmText("Yes !")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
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
                        // progressRunnable and pdCanceller are assigned right after show(); this
                        // click runs later on the main thread, so it removes the runnable of this
                        // same warning.
                        pdCanceller.removeCallbacks(progressRunnable);
                    }
                })
                .show();
            // Close the app if the user does not answer within 30 seconds
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AttendanceBook.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            // A fresh Handler per warning, so removing from it cancels only this warning's
            // runnable.
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_book);

        Intent intent = getIntent();
        class_id = intent.getStringExtra("class_id");
        subjectID = intent.getStringExtra("sub_id");
        user = intent.getStringExtra("userInfo");
        batch_id = intent.getStringExtra("batch_id");
        date = intent.getStringExtra("date");
        resultAttend = intent.getStringExtra("result");

        assignBtnAttend = findViewById(R.id.assignBtnAttend);
        assignBtnAttend.setOnClickListener(this);
        attendenceBookList = findViewById(R.id.listView_attendence_book);
        calenderTxt=findViewById(R.id.calenderTxt);
        calenderTxt.setText(date);
        button=findViewById(R.id.btnAttend);
        npHour=findViewById(R.id.npStudHour);

        // Today's date seeds the picker built in onCreateDialog.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // If the JSON cannot be read, class_hour keeps 0 and the spinner below gets no entries.
        try {
            JSONObject number=new JSONObject(resultAttend);
            class_hour=Integer.parseInt(number.getString("class_hour"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (class_hour>=0)
        {
            ArrayList<String> spinnerClass = new ArrayList<String>();
            // One entry per hour labelled from 1: class_hour 4 gives "1","2","3","4", so spinner
            // position p stands for hour p+1.
            for(int i = 1;i <= class_hour;i++){
                spinnerClass.add(String.valueOf(i));
            }
            ArrayAdapter spinnerHour = new ArrayAdapter(this,R.layout.my_spinner,spinnerClass);
            npHour.setAdapter(spinnerHour);
        }
        ImageButton back=(ImageButton)findViewById(R.id.imb_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The spinner also reports its first selection when it is laid out, which arrives here as
        // hour 1.
        npHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // Entries are the numeric labels built above, so the selected text parses back to
                // the hour.
                hour = Integer.parseInt(parent.getItemAtPosition(position).toString());
                if(hour==1)
                {
                    Toast.makeText(parent.getContext(),hour+" st hour",Toast.LENGTH_LONG).show();
                    // Hour 1 refetches only after another hour was chosen; hours 2 to 9 always
                    // refetch, and any higher hour only updates the hour field.
                    if(hourCheckStatus)
                    {
                        new AttendanceCheckTask().execute(class_id, batch_id, String.valueOf(hour),date);
                    }
                }
                else if(hour==2)
                {
                    hourCheckStatus=true;
                    Toast.makeText(parent.getContext(),hour+" nd hour",Toast.LENGTH_LONG).show();
                    new AttendanceCheckTask().execute(class_id, batch_id, String.valueOf(hour),date);
                }
                else if(hour==3)
                {
                    hourCheckStatus=true;
                    Toast.makeText(parent.getContext(),hour+" rd hour",Toast.LENGTH_LONG).show();
                    new AttendanceCheckTask().execute(class_id, batch_id, String.valueOf(hour),date);
                }
                else if(hour==4||hour==5||hour==6||hour==7||hour==8||hour==9)
                {
                    hourCheckStatus=true;
                    Toast.makeText(parent.getContext(),hour+" th hour",Toast.LENGTH_LONG).show();
                    new AttendanceCheckTask().execute(class_id, batch_id, String.valueOf(hour),date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both arrays are read in one try, so a failure in the hour array also leaves subjectsList
        // empty; each item is re-parsed from its string form.
        try
        {
            JSONObject result1 = new JSONObject(resultAttend);
            JSONArray hourListWithSub = new JSONArray("" + result1.get("hour"));
            Log.e("length of hours",""+hourListWithSub.length());
            for(int i=0;i<hourListWithSub.length();i++) {
                JSONObject rootObj_hour= new JSONObject("" + hourListWithSub.get(i));
                String subject_id=rootObj_hour.getString("subject_id");
                String subject_name=rootObj_hour.getString("subject_name");
                String staff_id=rootObj_hour.getString("staff_id");
                String staff_name=rootObj_hour.getString("staff_name");
                String type=rootObj_hour.getString("type");
                // List order follows the JSON array, which onClick relies on to map an hour to its
                // entry.
                hoursList.add(new HoursDetail(subject_id,subject_name,staff_id,staff_name,type));
            }
            JSONObject result2 = new JSONObject(resultAttend);
            JSONArray subjectList = new JSONArray(result2.getString("subjects"));
            Log.e("length of subjects",""+subjectList.length());
            for(int i=0;i<subjectList.length();i++)
            {
                JSONObject rootObj_hour= new JSONObject("" + subjectList.get(i));
                String subject_id = rootObj_hour.getString("subject_id");
                String subject_name = rootObj_hour.getString("subject_name");
                String subject_code = rootObj_hour.getString("subject_code");
                String paper_type = rootObj_hour.getString("paper_type");
                String subject_credit = rootObj_hour.getString("subject_credit");
                String regulation = rootObj_hour.getString("regulation");
                subjectsList.add(new SubjectsDetail(subject_id,subject_name,subject_code,paper_type,subject_credit,regulation));
            }
        }
        catch(Exception es){Log.e("json Arrayyyyy", "exception");}
        // The adapter's constructor parses the students from resultAttend and points studList at
        // its list, so studList exists before any scroll or click.
        AttendanceAdapter attendDegreeAdapter = new AttendanceAdapter(AttendanceBook.this);
        attendenceBookList.setAdapter(attendDegreeAdapter);
        attendenceBookList.setOnScrollListener(this);
    }

    /**
     * Reset the Disconenct Handler to a new Event after disconnectCallback
     */
    public void resetDisconnectTimer() {
        // Removing first keeps a single pending callback; the delay is 5 × 60000 = 300000 ms, five
        // minutes of idle time.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 5 * 60000);
    }

    /**
     * Stop the Disconnect Handler firing when Disconnect Callback is called.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * Reset Disconnect Handler onUserInteraction, if we have interaction then
     * we are not idle.
     */
    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    /**
     * Stop the Disconnect Handler onStop because we don't know what happened
     * when paused, app could have been put in recents and the device left idle
     * (which is ok)
     */
    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * When our activity Resumes, we know we are not idle since it's on the
     * screen so reset the disconnect handler
     */
    @Override
    protected void onResume() {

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

    /**
     * The null check covers a finish before any dialog was made; only the last assigned dialog is
     * closed.
     */
    private void onLoadingComplete() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Looks up the timetable entry for the chosen hour (hour 3 reads index 2) and opens the
     * subject popup only when that entry's subject differs, ignoring case, from the one this
     * screen was opened for.
     */
    @Override
    public void onClick(View v) {
        try {
            if (!hoursList.isEmpty()) {
                HoursDetail hrobj = hoursList.get(hour - 1);
                String checkSubId = hrobj.subject_id;
                String checkSubName = hrobj.subject_name;
                String checkStaffName = hrobj.staff_name;
                if (!subjectID.equalsIgnoreCase(checkSubId)) {
                    customPopUp(checkSubName, checkStaffName);
                } else {
                    // An empty chosen subject means the timetable subject matched.
                    AttedanceAction("");
                }
            } else {
                Toast.makeText(this, "TimeTable Not Assigned!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            // An hour beyond the timetable list makes get throw; it ends here with only a printed
            // trace and nothing is submitted.
            e.printStackTrace();
        }
    }

    /**
     * Shows whose hour it is per the timetable and lets the user pick the subject actually taught;
     * as the dialog is not cancelable, only Close or Proceed ends it.
     */
    private void customPopUp(String checkSubName,String checkStaffName) {
        // subjectsName is a field reused by every popup, so it is emptied first to avoid repeated
        // names.
        subjectsName.clear();
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.custompop_attendance);

        Button btnClose = myDialog.findViewById(R.id.btnClose);
        Button btnProceed = (Button) myDialog.findViewById(R.id.btnProceed);
        final Spinner spinnerClass = (Spinner) myDialog.findViewById(R.id.spinnerClassList);
        TextView hourchange = (TextView) myDialog.findViewById(R.id.class_hour_txt);
        TextView classchange = (TextView) myDialog.findViewById(R.id.class_staffdetails_txt);
        hourchange.setText("Hour " + String.valueOf(hour) + " belongs to Staff : " + checkStaffName);
        classchange.setText("Subject : "+checkSubName);
        // The prompt at position 0 shifts every subject one place relative to subjectsList.
        subjectsName.add("Select your Subject");
        for (int i=0;i<subjectsList.size();i++)
        {
            subjectsName.add(subjectsList.get(i).subject_name);
        }
        ArrayAdapter spinnerSubject = new ArrayAdapter(this,R.layout.my_spinner,subjectsName);
        spinnerClass.setAdapter(spinnerSubject);

        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner_subjectName =spinnerClass.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceed with the prompt still selected only shows a toast and leaves the dialog
                // open.
                if(spinnerClass.getSelectedItemPosition()!=0)
                {
                    myDialog.dismiss();
                    // For example, position 2 picks subjectsList index 1, the second subject.
                    int selectedPosition = spinnerClass.getSelectedItemPosition();
                    // Position 0 is the "Select your Subject" prompt
                    SubjectsDetail hrobj = subjectsList.get(selectedPosition-1);
                    String selectedSubjectId = hrobj.subject_id;
                    AttedanceAction(selectedSubjectId);
                }
                else
                {
                    Toast.makeText(AttendanceBook.this,"Select your Subject",Toast.LENGTH_SHORT).show();
                }
            }
        });
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /**
     * Builds one StudentAttendance per row of studList with each student's current stud_status and
     * posts them once every row has been seen; s is the subject chosen in the popup, or empty.
     */
    private void AttedanceAction(String s) {
        studAtten = new ArrayList<StudentAttendance>();
        StudentAttendance studObj = null;
        // Both branches give position + 1: position 0 gives hour 1 and position 3 gives hour 4, so
        // the record hour always follows the spinner.
        if (npHour.getSelectedItemPosition() == 0)
        {
            hour = 1;
        }
        else
        {
            hour=npHour.getSelectedItemPosition()+1;
        }
        // Used only when no date came with the Intent.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < studList.size(); i++) {
            StudentDetail hrobj_student = studList.get(i);
            studObj = new StudentAttendance();
            studObj.batch_id = batch_id;
            // sub_id is always the subject this screen was opened for; the popup choice travels
            // separately as select_subject.
            studObj.sub_id = subjectID;
            studObj.select_subject = s;
            studObj.class_id = hrobj_student.classid;
            if (date.equalsIgnoreCase(""))
                studObj.class_date = dateFormat.format(new Date());
            else
                studObj.class_date = date;
            studObj.stud_status = hrobj_student.stud_status;
            studObj.staff_id = user;
            studObj.stud_id = hrobj_student.student_id;
            studObj.stud_degree = "";
            studObj.class_hour = "" + hour;
            studObj.stud_appln_no = hrobj_student.applicationnumber;
            studObj.feesDue=hrobj_student.fees_due;
            studAtten.add(studObj);
        }
        // The task starts before the dialog is built, but its onPostExecute runs on the main
        // thread after this method returns, so onLoadingComplete finds this dialog.
        if (studCount==true) {
            Toast.makeText(this,"Ok Proceed",Toast.LENGTH_SHORT).show();

            new AttendanceTask().execute(studAtten);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
        else
            {
            // lastItem counts rows reached so far, for example 12 of 40.
            Toast.makeText(this,"You have checked "+String.valueOf(lastItem)+" students only, verify all students!",Toast.LENGTH_SHORT).show();
            }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // One-based count of rows reached: first visible row 10 with 8 visible gives 18, and a
        // roster of 18 students then sets studCount.
        lastItem = firstVisibleItem + visibleItemCount;
        if(lastItem == studList.size())
        {
            // every student has been scrolled into view
            studCount=true;
        }
        // Only logs; preLast keeps this to one line per new end position.
        if(lastItem == totalItemCount)
        {
            if(preLast!=lastItem)
            {
                //to avoid multiple calls for last item
                Log.d("Last", "Last");
                preLast = lastItem;
            }
        }
    }
    /**
     * Fetches the roster for class, batch, hour and date (params in that order) from students.php
     * and, when it holds students, makes it the new resultAttend and rebuilds the list.
     */
    private class AttendanceCheckTask extends AsyncTask<String, String, String> {
        HttpsURLConnection httpsUrlConnection;
        DataOutputStream dos = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog; onPostExecute dismisses it through
            // onLoadingComplete.
            progressDialog = new ProgressDialog(AttendanceBook.this);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            String jsonRespnse="";
            try  {
                url = new URL("https://app.example/app_service/students.php");
                httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                httpsUrlConnection.setDoOutput(true);
                httpsUrlConnection.setRequestMethod("POST");
                httpsUrlConnection.setRequestProperty("Content-Type", "application/json");
                httpsUrlConnection.connect();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("class_id",params[0]);
                jsonObject.put("batch",params[1]);
                // The hour goes as a JSON number, the other values as strings.
                jsonObject.put("hour",Integer.parseInt(params[2]));
                jsonObject.put("date",params[3]);

                dos = new DataOutputStream(httpsUrlConnection.getOutputStream());
                dos.writeBytes(jsonObject.toString());
                InputStream responseStream = new BufferedInputStream(httpsUrlConnection.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line1 = "";
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    // Lines are joined with no separator, so onPostExecute compares the body as
                    // one line.
                    while((line1 = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line1);
                    }
                } catch (Exception ex) {}
                finally{
                    // finally keeps whatever was read even if reading stopped partway.
                    jsonRespnse= stringBuilder.toString();
                }
                Log.e(" data for atten",jsonRespnse);

                dos.flush();
                dos.close();

                httpsUrlConnection.disconnect();
            } catch (MalformedURLException e) {
                // A failure before any reading leaves jsonRespnse empty, which onPostExecute
                // reports as a failed sync.
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");
            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");
            }
            return jsonRespnse;
        }

        protected void onPostExecute(String result) {
            onLoadingComplete();
            // This exact compact text, or the empty string of a caught exception, keeps the list
            // shown. Any other body takes the else branch.
            if(result.equalsIgnoreCase("{\"student\":[]}") || result.isEmpty())
            {
                Toast.makeText(AttendanceBook.this, "Data Sync failed!!!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A new adapter re-parses resultAttend and repoints studList at the new roster;
                // studCount keeps its value.
                resultAttend = result;
                AttendanceAdapter attendDegreeAdapter = new AttendanceAdapter(AttendanceBook.this);
                attendenceBookList.setAdapter(attendDegreeAdapter);
                attendDegreeAdapter.notifyDataSetChanged();
            }
        }

    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 yields a dialog, a date picker opened on the date read in onCreate; any
        // other id gets null.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    public void setOJTDate(View view)
    {
    }
    private void showDate(int year, int month, int day)
    {
        // Shows day-month-year without zero padding, so day 5 of month 3 reads "5-3-" then the
        // year; only the label changes, not the date sent with records.
        calenderTxt.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
    }

    /**
     * Posts every record as {"data":[...]} to db_insert.php and reports success or failure; the
     * progress dialog it ends is the one AttedanceAction shows.
     */
    private class AttendanceTask extends AsyncTask<ArrayList<StudentAttendance>, String, String> {
        HttpsURLConnection httpsUrlConnection;
        DataOutputStream dos = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<StudentAttendance>... params) {
            String line = "";
            URL url = null;

            try {

                url = new URL("https://app.example/app_service/db_insert.php");
                httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                httpsUrlConnection.setDoOutput(true);
                httpsUrlConnection.setRequestMethod("POST");
                httpsUrlConnection.setRequestProperty("Content-Type", "application/json");
                httpsUrlConnection.connect();
                ArrayList<StudentAttendance> studDetails = params[0];
                JSONObject mainObject = new JSONObject();
                JSONArray jsonArray= new JSONArray();
                JSONObject obj;
                // One object per student with twelve keys matching the StudentAttendance fields,
                // where select_sub_id carries select_subject and fees_due carries feesDue.
                for (int i = 0; i < studDetails.size(); i++)
                {
                    obj = new JSONObject();
                    StudentAttendance hrObj=studDetails.get(i);
                    obj.put("batch_id", hrObj.batch_id);
                    obj.put("sub_id", hrObj.sub_id);
                    obj.put("select_sub_id", hrObj.select_subject);
                    obj.put("class_id", hrObj.class_id);
                    obj.put("class_date", hrObj.class_date);
                    obj.put("stud_status", hrObj.stud_status);
                    obj.put("staff_id",hrObj.staff_id);
                    obj.put("stud_id", hrObj.stud_id);
                    obj.put("stud_degree",hrObj.stud_degree);
                    obj.put("class_hour",hrObj.class_hour);
                    obj.put("stud_appln_no",hrObj.stud_appln_no);
                    obj.put("fees_due",hrObj.feesDue);
                    jsonArray.put(obj);
                }
                mainObject.put("data", jsonArray);
                Log.e("All datas ", "" + mainObject);

                dos = new DataOutputStream(httpsUrlConnection.getOutputStream());

                dos.writeBytes(mainObject.toString());
                InputStream responseStream = new BufferedInputStream(httpsUrlConnection.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line1 = "";
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while((line1 = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line1);
                    }
                } catch (Exception ex) {}
                finally{
                    // With no ')' in the body lastIndexOf gives -1, so the substring that follows
                    // keeps the whole text.
                    line1= stringBuilder.toString();
                }
                // keep only the text after the last ')'
                line = line1.substring(line1.lastIndexOf(')') + 1);

                dos.flush();
                dos.close();

                httpsUrlConnection.disconnect();
            } catch (Exception e) {
                // Any failure, network or JSON, comes back as the literal "fail".
                line = "fail";
            }
            return line;
        }

        protected void onPostExecute(String result) {
            onLoadingComplete();
            // Anything other than "fail", even an empty body, counts as submitted and closes the
            // screen.
            if (result.equals("fail")) {
                Toast.makeText(AttendanceBook.this, "Something went wrong!!!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AttendanceBook.this, "Attendance Submitted", Toast.LENGTH_LONG).show();
                finish();
            }

        }

        protected void onProgressUpdate(Integer... values) {
        }

    }

    /**
     * Builds the student rows from resultAttend and shares its list as studList. Each row's
     * toggles write "1" (present) or "0" (absent) into the student's stud_status.
     */
    private class AttendanceAdapter extends BaseAdapter {
        Context context;
        List<StudentDetail> studentList = new ArrayList<StudentDetail>();

        /**
         * The cast means this adapter works only inside AttendanceBook; studList is repointed
         * before parsing, so a parse failure still leaves an empty list rather than null.
         */
        AttendanceAdapter(Context context) {
            this.context = context;
            AttendanceBook attendActi = (AttendanceBook) context;
            attendActi.studList = studentList;
            try {
                JSONObject jObj = new JSONObject(attendActi.resultAttend);
                JSONArray jsonArray = new JSONArray("" + jObj.get("student"));
                Log.e("length of array", "" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = new JSONObject("" + jsonArray.get(i));
                    String student_id = object.getString("student_id");
                    String student_name = object.getString("student_name");
                    String applicationnumber = object.getString("applicationnumber");
                    String annauniv_regno = object.getString("annauniv_regno");
                    String rollno = object.getString("rollno");
                    String classid = object.getString("classid");
                    String batch = object.getString("batch");
                    String gender = object.getString("gender");
                    String stud_status = object.getString("stud_status");
                    String roll_out_reason = object.getString("roll_out_reason");
                    String fees_due = object.getString("fees_due");
                    String roll_out_allowed = object.getString("roll_out_allowed");
                    studentList.add(new StudentDetail(student_id, student_name, applicationnumber, annauniv_regno, rollno,
                            classid, batch, gender, stud_status, roll_out_reason, fees_due, roll_out_allowed));
                }
                // Uses StudentDetail's own ordering; rows and studList share one order, so a row's
                // position is its index.
                Collections.sort(studentList);
            } catch (Exception e) {
                // A missing key stops parsing at that student, keeping the students read so far,
                // unsorted.
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return studentList.size();
        }

        @Override
        public Object getItem(int position) {
            return studentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list is changed only by building a new adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated on every call and convertView is not reused, so each row gets
            // fresh toggles and listeners.
            convertView = inflater.inflate(R.layout.custom_atte_bookview, parent, false);
            TextView stud_id = (TextView) convertView.findViewById(R.id.stud_id);
            TextView stud_name = (TextView) convertView.findViewById(R.id.stud_name);
            final ToggleImageButton tgPresent = (ToggleImageButton) convertView.findViewById(R.id.tgAttPresent);
            final ToggleImageButton tgAbsent = (ToggleImageButton) convertView.findViewById(R.id.tgAttAb);

            // The listeners below capture this object from studList, so taps change the record
            // AttedanceAction later reads.
            final StudentDetail studentDetail = studentList.get(position);
            // Without a register number the application number is shown.
            if (studentDetail.annauniv_regno.length() != 0) {
                stud_id.setText(studentDetail.annauniv_regno);
            } else {
                stud_id.setText(studentDetail.applicationnumber);
            }
            stud_name.setText(studentDetail.student_name);

            // "1" shows as present, any other status as absent.
            tgPresent.setChecked(studentDetail.stud_status.equals("1"));
            // A status of "1" shows as present; any other value shows as absent.
            tgAbsent.setChecked(!studentDetail.stud_status.equals("1"));

            tgPresent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both toggles keeps exactly one checked whatever state the click
                    // left.
                    tgPresent.setChecked(true);
                    tgAbsent.setChecked(false);
                    studentDetail.stud_status = "1";
                }
            });

            tgAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgPresent.setChecked(false);
                    tgAbsent.setChecked(true);
                    studentDetail.stud_status = "0";
                }
            });

            return convertView;
        }
    }
}
