/*
 * Shows the students of one assignment as a list, lets staff mark each one complete, incomplete,
 * absent or waived, and posts every mark as a single JSON body over HTTPS. onCreate reads the
 * class, subject, topic, dates and a JSON "result" string from the launching intent, and the
 * adapter parses that JSON into AssignmentStudentDetail rows, sorts them and hands its own list to
 * the activity's studList field. Toggle clicks write a status letter straight into those shared
 * row objects, so submitAssignment later reads the current marks from studList and passes
 * StudentAssignment copies to a background task. A timer on the handler held by Utils raises a
 * session-timeout dialog after five minutes without user interaction.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentBookActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate; result is the JSON text the adapter parses, and the
     * others are copied into each submitted record.
     */
    String message,subject_id,user,result,topicID,assignCreatDate,assignDate;
    /**
     * Points at the adapter's own row list once the adapter is built, so status changes made by
     * toggle clicks are visible here at submit time.
     */
    List<AssignmentStudentDetail> studList;
    /**
     * Rebuilt from scratch on every submit, so earlier submissions leave no rows behind.
     */
    ArrayList<StudentAssignment> studAssignAtten;
    private Context context;

    ListView assignStudentList;
    Button assignBtn;

    ProgressDialog progressDialog;


    private Effectstype effect;

    /**
     * Both are created only when the timeout dialog is shown; they schedule the forced exit that
     * the dialog's Yes button cancels.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller=null;

    /**
     * Asks whether to continue after inactivity: No closes every activity in the task, Yes turns
     * the dialog into a success message and cancels the pending exit, and no answer within 30
     * seconds shows a toast and closes the task anyway.
     */
    private Runnable disconnectCallback=new Runnable() {

        public void run() {
            final SweetAlertDialog pDialog = new SweetAlertDialog(AssignmentBookActivity.this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Session Timeout!")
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
                            // A click can only arrive after run() has returned, and by then
                            // pdCanceller and progressRunnable below have been assigned, so this
                            // removes the pending forced exit.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();
            progressRunnable=new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AssignmentBookActivity.this,"Session TimeOut!",Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller=new Handler();
            // 30 * 1000 = 30000 ms, so the user has 30 seconds to answer before the task is
            // closed.
            pdCanceller.postDelayed(progressRunnable, 30 * 1000);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_assignment_book);
        context = this;

        assignBtn = (Button)findViewById(R.id.btnAttendAssign);
        assignStudentList = (ListView)findViewById(R.id.listView_assignment_book);
        Intent intent = getIntent();
        message = intent.getStringExtra("class_id");
        subject_id = intent.getStringExtra("sub_id");
        user = intent.getStringExtra("userInfo");
        result = intent.getStringExtra("result");
        topicID = intent.getStringExtra("topic_id");
        assignCreatDate = intent.getStringExtra("ass_creation_dt");
        assignDate = intent.getStringExtra("subm_date");
        // The adapter constructor parses the result field and sets studList, so it must run after
        // the extras above have been read; built earlier, it would parse a null string.
        AssignmenteAdapter adapter = new AssignmenteAdapter(AssignmentBookActivity.this);
        assignStudentList.setAdapter(adapter);



    }
    /**
     * Removing before posting keeps at most one pending timeout for this activity; 300000 ms is
     * five minutes of inactivity.
     */
    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000L);
    }

    public void stopDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction(){
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending timeout while the activity is not visible; onResume posts it again
        // with a full five minutes.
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
     * Takes a View so it can act as a click handler; the parameter is not read. Records follow
     * studList order, with stud_mark fixed to "NA" and day_id empty; an empty list still posts an
     * empty data array.
     */
    public void submitAssignment(View View){
        studAssignAtten = new ArrayList<StudentAssignment>();
        for(int i=0;i<studList.size();i++){
            AssignmentStudentDetail asDetails = studList.get(i);
            StudentAssignment studA = new StudentAssignment();
            studA.stud_mark = "NA";
            studA.ass_times = asDetails.times;
            studA.topic_id = topicID;
            studA.stud_id = asDetails.student_id;
            studA.sub_id = subject_id;
            studA.day_id = "";
            studA.ass_date = assignDate;
            studA.ass_creation_date = assignCreatDate;
            studA.class_id = asDetails.classid;
            studA.staff_id = user;
            studA.stud_status = asDetails.stud_status;
            studA.stud_appln_no = asDetails.applicationnumber;

            studAssignAtten.add(studA);

        }
        // execute returns at once; onPostExecute runs on the main thread only after this method
        // finishes, so progressDialog is assigned by the time onLoadingComplete dismisses it.
        new AssignmentSubmitTask().execute(studAssignAtten);


        progressDialog = new ProgressDialog(AssignmentBookActivity.this);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        // Not cancelable, so the back key cannot hide the dialog while the upload is running.
        progressDialog.setCancelable(false);

    }
    private void onLoadingComplete() {
        progressDialog.dismiss();
    }

    /**
     * Parses the student JSON once, in the constructor, into rows that all start with status "C",
     * and shares that list with the activity.
     */
    private class AssignmenteAdapter extends BaseAdapter{
        Context context;
        List<AssignmentStudentDetail> studentList = new ArrayList<AssignmentStudentDetail>();
        public AssignmenteAdapter(Context context){
            this.context = context;
            AssignmentBookActivity attendActi = (AssignmentBookActivity) context;

            // Shared before parsing starts, so studList is a list even when the JSON cannot be
            // read.
            attendActi.studList = studentList;
            String result = attendActi.result;
            Log.e("myadapter",result);
            try{
                // Expects an object whose "student" value is an array; each element must carry
                // student_id, student_name, applicationnumber, annauniv_regno, times and classid,
                // or getString throws.
                JSONObject jObj = new JSONObject(attendActi.result);
                JSONArray jsonArray = new JSONArray(""+jObj.get("student"));
                Log.e("length of array",""+jsonArray.length());
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object = new JSONObject(""+jsonArray.get(i));
                    String student_id = object.getString("student_id");
                    String student_name = object.getString("student_name");
                    String applicationnumber = object.getString("applicationnumber");
                    String annauniv_regno = object.getString("annauniv_regno");
                    String times = object.getString("times");
                    String classid = object.getString("classid");

                    AssignmentStudentDetail details = new AssignmentStudentDetail(student_id,student_name,applicationnumber,annauniv_regno,times,classid,"C");

                    studentList.add(details);
                }
                // Sorted by annauniv_regno as plain strings, so for example "10" comes before "9".
                Collections.sort(studentList);

            }catch(Exception e){
                // Any parse failure, such as a missing key, ends here; rows added before it stay
                // in the list unsorted, and a null result leaves it empty.
                Log.e("json Arrayyyyy","exception");
            }


        }

        @Override
        public int getCount() {
            return studentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_assg_bookview,parent, false);
            CardView cv = (CardView) convertView.findViewById(R.id.card_view);

            TextView stud_id =(TextView)convertView.findViewById(R.id.stud_id);
            TextView stud_name =(TextView)convertView.findViewById(R.id.stud_name);
            TextView times_id =(TextView)convertView.findViewById(R.id.times);


            final ToggleImageButton tgComplete = (ToggleImageButton)convertView.findViewById(R.id.tgAssgComplete);
            final ToggleImageButton tgInComplete = (ToggleImageButton)convertView.findViewById(R.id.tgAssgIncomplete);
            final ToggleImageButton tgAbsent = (ToggleImageButton)convertView.findViewById(R.id.tgAssgAB);
            final ToggleImageButton tgWaived = (ToggleImageButton)convertView.findViewById(R.id.tgAssgWaived);

            // Defaults to complete; the branches below override this for the other status letters.
            tgComplete.setChecked(true);
            tgAbsent.setChecked(false);
            tgInComplete.setChecked(false);
            tgWaived.setChecked(false);

            // Status letters are C, I, A and W; any other value is displayed as complete while the
            // stored letter stays unchanged.
            if(studentList.get(position).stud_status.equals("C")){
                tgComplete.setChecked(true);
            }else if(studentList.get(position).stud_status.equals("I")){
                tgInComplete.setChecked(true);
                tgComplete.setChecked(false);
                tgAbsent.setChecked(false);
                tgWaived.setChecked(false);
            }else if(studentList.get(position).stud_status.equals("A")){
                tgAbsent.setChecked(true);
                tgComplete.setChecked(false);
                tgInComplete.setChecked(false);
                tgWaived.setChecked(false);
            }else if(studentList.get(position).stud_status.equals("W")){
                tgAbsent.setChecked(false);
                tgComplete.setChecked(false);
                tgInComplete.setChecked(false);
                tgWaived.setChecked(true);
            }else{
                tgInComplete.setChecked(false);
                tgComplete.setChecked(true);
            }

            final AssignmentStudentDetail studentDetail = studentList.get(position);
            //if student annauniv is not availble we will set applictionnumber
            if(studentDetail.annauniv_regno.length() != 0){
                stud_id.setText(studentDetail.annauniv_regno);
            }else{
                stud_id.setText(studentDetail.applicationnumber);
            }


            stud_name.setText(studentDetail.student_name);
            // A times value of "2", for example, is shown as "2- times".
            times_id.setText(studentDetail.times+"- times");

            // Each of the four listeners clears the other three toggles so they act as a single
            // choice, and stores the matching letter in the shared row object that
            // submitAssignment reads.
            tgComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgComplete.setChecked(true);
                    tgAbsent.setChecked(false);
                    tgInComplete.setChecked(false);
                    tgWaived.setChecked(false);
                    Log.e("clicked id ",""+v.getId());
                    studentDetail.stud_status  = "C";
                }
            });

            tgInComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgComplete.setChecked(false);
                    tgAbsent.setChecked(false);
                    tgInComplete.setChecked(true);
                    tgWaived.setChecked(false);
                    studentDetail.stud_status  = "I";
                }
            });

            tgAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgComplete.setChecked(false);
                    tgAbsent.setChecked(true);
                    tgInComplete.setChecked(false);
                    tgWaived.setChecked(false);
                    studentDetail.stud_status  = "A";
                }
            });

            tgWaived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tgComplete.setChecked(false);
                    tgAbsent.setChecked(false);
                    tgInComplete.setChecked(false);
                    tgWaived.setChecked(true);
                    studentDetail.stud_status  = "W";
                }
            });

            return convertView;
        }
    }

    /**
     * One student row; stud_status is the only field changed after construction, set by the toggle
     * listeners.
     */
    private class AssignmentStudentDetail  implements Comparable<AssignmentStudentDetail> {
        String student_id,student_name,applicationnumber,annauniv_regno,times,classid,stud_status;
        public AssignmentStudentDetail(String studid, String studname, String appno, String annuniv,String times,String classid,String stud_status){
            this.student_id = studid;
            this.student_name = studname;
            this.applicationnumber = appno;
            this.annauniv_regno = annuniv;
            this.times = times;
            this.classid = classid;
            this.stud_status  = stud_status;
        }

        @Override
        public int compareTo(@NonNull AssignmentStudentDetail o) {

            // Compares registration numbers character by character, so students with an empty
            // annauniv_regno sort ahead of everyone else.
            return this.annauniv_regno.compareTo(o.annauniv_regno);
        }
    }


    /**
     * Posts the marks off the main thread and reports the outcome through a toast.
     */
    private class AssignmentSubmitTask extends AsyncTask<ArrayList<StudentAssignment>,String,String>
    {
        @Override
        protected String doInBackground(ArrayList<StudentAssignment>... arrayLists)

        {
            String urlString = "https://campus-service.example/app_service/db_assignment_update.php";
            HttpsURLConnection url = null;
            String res =null;


            try {
                url = (HttpsURLConnection) new URL(urlString).openConnection();

                url.setDoOutput(true);
                url.setRequestMethod("POST");
                url.setRequestProperty("Content-Type","application/json");
                url.connect();
                JSONObject jObj = null;
                // Only the first argument list is sent.
                ArrayList<StudentAssignment> studentAttArrayList = arrayLists[0];

                // The request body has the form {"data":[...]}, with one object of twelve string
                // fields per student.
                JSONArray jsArr = new JSONArray();
                for(int i=0;i<studentAttArrayList.size();i++){
                    jObj = new JSONObject();
                    StudentAssignment attStudent = studentAttArrayList.get(i);
                    jObj.put("stud_mark",attStudent.stud_mark);
                    jObj.put("ass_times", attStudent.ass_times);
                    jObj.put("topic_id", attStudent.topic_id);
                    jObj.put("stud_id", attStudent.stud_id);
                    jObj.put("sub_id",attStudent.sub_id);
                    jObj.put("day_id", attStudent.day_id);
                    jObj.put("ass_date", attStudent.ass_date);
                    jObj.put("ass_creation_date", attStudent.ass_creation_date);
                    jObj.put("class_id", attStudent.class_id);
                    jObj.put("staff_id", attStudent.staff_id);
                    jObj.put("stud_status",attStudent.stud_status);
                    jObj.put("stud_appln_no",attStudent.stud_appln_no);

                    jsArr.put(jObj);
                }
                JSONObject js = new JSONObject();
                js.put("data", jsArr);
                Log.e("All datas ",""+js);

                DataOutputStream os = new DataOutputStream(url.getOutputStream());
                // The JSON text is written to the request body; getInputStream below completes the
                // request and waits for the reply.
                os.writeBytes(js.toString());
                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        (url.getInputStream())));

                // Response lines are joined without separators. A read error partway through fails
                // the submission.
                StringBuilder sb = new StringBuilder();
                String output;
                try {
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (Exception e) {
                    throw e;
                }
                // The whole reply body becomes the result; any text other than "fail" is later
                // treated as success.
                res = sb.toString();
                os.flush();
                os.close();
                url.disconnect();

            } catch (java.io.IOException s){
                // I/O errors, including an error status that makes getInputStream throw, and every
                // other exception are all reduced to the same "fail" result.
                res ="fail";

            }  catch (Exception b) {
                res ="fail";

            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            onLoadingComplete();
            if(s!=null) {
                if (s.equalsIgnoreCase("fail")) {
                    Toast.makeText(AssignmentBookActivity.this, "Assignment Submmission Failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AssignmentBookActivity.this, "Assignment Submitted", Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(AssignmentBookActivity.this, "Assignment Submmission Failed", Toast.LENGTH_LONG).show();
            }
        }


    }

}
