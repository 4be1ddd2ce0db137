/*
 * Shows the students for one test, lets the staff member mark each as pass, fail or absent and
 * type a mark, then posts all rows as one JSON body to a fixed HTTPS endpoint. onCreate takes the
 * roster JSON from the intent's "result" extra. TestAdapterCallng resets the static lists, seeds
 * StudentMarkList with one "0" per student, and installs TestAdapter, which parses the same JSON
 * into its own list sorted by annauniv_regno and makes that list the activity's studList. Row
 * edits come back through shared state: marks go into StudentMarkList at the row position and
 * statuses into the TestStudentDetail objects, and submitTest pairs the two by index before
 * running TestSubmitTask in the background. A five-minute inactivity countdown, restarted on each
 * user interaction, asks whether to continue and finishes the task's activities if the question is
 * refused or left unanswered for 30 seconds.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestBookActivity extends AppCompatActivity {

    static int posi;

    Button testBtn;
    /**
     * Roster JSON from the intent. Both TestAdapterCallng and the TestAdapter constructor parse
     * it, so it must be set before the adapter is built.
     */
    String result = null;
    String message;
    boolean scroll = false;

    ProgressDialog progressDialog;
    private Effectstype effect;

    /**
     * Static, so these lists outlive any one instance of the activity; TestAdapterCallng clears
     * them before refilling.
     */
    public static ArrayList<Test> testItems = new ArrayList<>();
    static List<TestStudentDetail> studentList = new ArrayList<>();
    String subject_id,user,topicID,testCreatDate,testDate;

    /**
     * The rows that submitTest sends. Once the adapter is built this is the adapter's own sorted
     * list, so index i here is row i on screen.
     */
    List<TestStudentDetail> studList = new ArrayList<>();
    TestStudentDetail testStudentDetail;

    public static List<String> StudentNameList = new ArrayList<String>();
    public static List<String> StudentApplNoList = new ArrayList<String>();
    public static List<String> StudentAnnaUniNoList = new ArrayList<String>();
    /**
     * One mark string per row position, seeded with "0" for each student. The row watchers
     * overwrite entries with set, and submitTest reads entry i for studList entry i.
     */
    public static List<String> StudentMarkList = new ArrayList<String>();
    public static List<String> StudentMark = new ArrayList<>();

    TestAdapter testList_Adapter ;
    ListView testStudentList;

    ArrayList<StudentAssignment> studAssignAtten;

    /**
     * Assigned each time the timeout dialog appears; the dialog's confirm button uses them to
     * cancel the 30-second exit.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity; a recreation would rerun
        // onCreate, rebuild the list from the intent JSON and reset every typed mark to "0".
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test_book);
        testBtn = (Button)findViewById(R.id.btnAttendTest);
        testStudentList = (ListView)findViewById(R.id.listView_test_book);

        Intent intent = getIntent();
        result = intent.getStringExtra("result");
        message = intent.getStringExtra("class_id");
        subject_id = intent.getStringExtra("sub_id");
        user = intent.getStringExtra("userInfo");
        topicID = intent.getStringExtra("topic_id");
        testCreatDate = intent.getStringExtra("ass_creation_dt");
        testDate = intent.getStringExtra("test_date");


        // Without a "result" extra no list is built, and studList stays empty.
        if (result != null) {
            TestAdapterCallng(result);
        }
    }

    /**
     * Removing the pending callback before posting keeps only one queued, so the dialog appears
     * 300000 ms (5 × 60 × 1000) after the latest call rather than after the first.
     */
    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 1000*60*5);
    }

    /**
     * Called from onStop, so the timeout dialog is not raised while the activity is stopped.
     */
    public void stopDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * Runs when the countdown expires. It shows a continue dialog and then arms a second,
     * 30-second timer: No finishes the task's activities at once, Yes cancels that timer, and no
     * answer lets it fire and finish them with a toast.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(TestBookActivity.this, SweetAlertDialog.WARNING_TYPE)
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

                            // progressRunnable and pdCanceller are assigned below, after show(). A
                            // click can only run later on the main thread, and by then both are
                            // set.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TestBookActivity.this,"Session TimeOut!",Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            // 30 × 1000 = 30000 ms to answer before the task's activities are finished.
            pdCanceller.postDelayed(progressRunnable, 1000 * 30);

        }
    };

    @Override
    public void onUserInteraction(){
        // Any touch or key on this activity pushes the timeout back by the full five minutes.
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
        // Restarts the countdown on return, because onStop removed it.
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

    public void submitTest(View view) {

        // A new list on each call, so a second press builds and sends a second, separate request.
        studAssignAtten = new ArrayList<StudentAssignment>();

        for (int i = 0; i < StudentMarkList.size(); i++) {
            Log.d("","Student Mark List: "+ StudentMarkList.get(i));

        }
        // Index i means row i in both lists, because the adapter writes marks at row positions of
        // this same list. Example: with three students where row 1 got "45", the marks sent are
        // "0", "45", "0".
        for (int i = 0; i < studList.size(); i++) {
            TestStudentDetail studentDetail = studList.get(i);
            StudentAssignment studentAssignment = new StudentAssignment();

            // get(i) throws if StudentMarkList has fewer entries than studList; both are filled
            // from the same student array.
            studentAssignment.stud_mark            = StudentMarkList.get(i);
            // Fixed values: ass_times is always "-1" and day_id is always empty.
            studentAssignment.ass_times            = "-1";
            studentAssignment.topic_id             = topicID;
            studentAssignment.stud_id              = studentDetail.student_id;
            studentAssignment.sub_id               = subject_id;
            studentAssignment.day_id               = "";
            studentAssignment.ass_date             = testDate;
            studentAssignment.ass_creation_date    = testCreatDate;
            // class_id comes from each student's classid, not from the "class_id" extra held in
            // message.
            studentAssignment.class_id             = studentDetail.classid;
            // staff_id is the "userInfo" extra.
            studentAssignment.staff_id             = user;
            studentAssignment.stud_status          = studentDetail.stud_status; //"P"For Pass; "F" - For Fail; "A" - For Absent
            studentAssignment.stud_appln_no        = studentDetail.applicationnumber;

            studAssignAtten.add(studentAssignment);

        }

        // The dialog is created after execute, but onPostExecute runs on the main thread only
        // after this method returns, so progressDialog is set by the time onLoadingComplete
        // dismisses it.
        new  TestSubmitTask().execute(studAssignAtten);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing");
        progressDialog.show();
        // Not cancelable, so the user cannot dismiss the dialog while the request runs;
        // onPostExecute closes it through onLoadingComplete.
        progressDialog.setCancelable(false);
    }

    /**
     * One student row. stud_status is mutable: the row's toggle listeners write it on the same
     * object that submitTest later reads.
     */
    public class TestStudentDetail implements Comparable<TestStudentDetail>{
        String student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, stud_status, marks, times;

        @Override
        public int compareTo(@NonNull TestStudentDetail detail) {
            // Plain String order of annauniv_regno, so "10" sorts before "9" and an empty value
            // sorts first.
            return annauniv_regno.compareTo(detail.annauniv_regno);
        }
        TestStudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno, String rollno, String classid, String stud_status, String marks,String times){
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.rollno = rollno;
            this.classid = classid;
            this.stud_status = stud_status;
            this.marks = marks;
            this.times=times;
        }
    }

    /**
     * Reads the same JSON as TestAdapterCallng; the mark typed on each row goes to StudentMarkList
     * at the row's position, where submitTest reads it.
     */
    private class TestAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public String[] Current;
        String[] scoresToUpdate;
        List<TestStudentDetail> studentList = new ArrayList<TestStudentDetail>();
        List<String> studentMarks = new ArrayList<String>();

        String markValue;
        Holder holder = null;
        ArrayList<String> markValuesList = new ArrayList<String>();

        String[] markToPos = new String[50];

        public TestAdapter(Context context) {
            this.context = context;
            // The cast requires the context to be a TestBookActivity.
            TestBookActivity activity = (TestBookActivity) context;
            // Assigned before the list is filled. It is the same object, so once the constructor
            // finishes, studList sees the parsed and sorted rows.
            activity.studList = studentList;
            // Parses the roster again, this time with empty marks and every status "P". A parse
            // error is only logged, which leaves the rows parsed so far, unsorted.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); Log.e("myadapter", activity.result); try { JSONObject jobj = new JSONObject(activity.result);
                JSONArray jarr = new JSONArray(""+jobj.get("student")); Log.e("length of array", ""+jarr.length());
                for (int i = 0; i < jarr.length(); i++) {

                    JSONObject js = new JSONObject(""+jarr.get(i));
                    String student_id =  js.getString("student_id");
                    String student_name= js.getString("student_name"); String applicationnumber= js.getString("applicationnumber"); String annauniv_regno= js.getString("annauniv_regno"); String rollno= js.getString("rollno"); String classid= js.getString("classid");
                    String times= js.getString("times");
                    TestStudentDetail tsd = new TestStudentDetail(student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, "P", "",times);
                    studentList.add(tsd);

                }




                // Sorting reorders rows without touching StudentMarkList. That list is still all
                // "0" at this point, so its positions need no remapping.
                Collections.sort(studentList);
            } catch (Exception e){ Log.e("json Arrayyyyy", "exception"); }
        }

        @Override
        public int getCount() {
            if (studentList == null || studentList.size() == 0) {
                return 0; } else {
                return studentList.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the student.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {

            // Rebuilt on every bind with one slot per student, so it holds only marks typed since
            // the last row was bound.
            Current =  new String[studentList.size()];

            Holder holder1;
            // Inflates a row only when there is no view to reuse. A reused row keeps its Holder,
            // its views and the listeners attached on earlier binds.
            if (view == null) {

                view = inflater.inflate(R.layout.custom_test_bookview, null);

                holder1 = new Holder(view);
                holder1.cardView = (CardView) view.findViewById(R.id.card_view);
                holder1.studID = (TextView) view.findViewById(R.id.stud_id_test);
                holder1.studName = (TextView) view.findViewById(R.id.stud_name_test);
                holder1.mark_edittxt = (EditText)view.findViewById(R.id.marks);
                holder1.tgPass = (ToggleImageButton) view.findViewById(R.id.tgTestPass);
                holder1.tgFail = (ToggleImageButton) view.findViewById(R.id.tgTestFail);
                holder1.tgAbsent = (ToggleImageButton) view.findViewById(R.id.tgTestAB);
                view.setTag(holder1);

            } else {
                holder1 = (Holder) view.getTag();
            }


            // Default state is Pass; the checks below then match stud_status, and any value other
            // than "F" or "A" shows as Pass.
            holder1.tgPass.setChecked(true);
            holder1.tgAbsent.setChecked(false);
            holder1.tgFail.setChecked(false);

            if(studentList.get(pos).stud_status.equals("P")) {
                holder1.tgPass.setChecked(true);
            } else if(studentList.get(pos).stud_status.equals("F")) {
                holder1.tgFail.setChecked(true);
                holder1.tgPass.setChecked(false);
                holder1.tgAbsent.setChecked(false);
            } else if(studentList.get(pos).stud_status.equals("A")) {
                holder1.tgAbsent.setChecked(true);
                holder1.tgPass.setChecked(false);
                holder1.tgFail.setChecked(false);
            } else {
                holder1.tgFail.setChecked(false);
                holder1.tgPass.setChecked(true);
            }

            // Set before setText below. setText fires the watchers already on a reused EditText,
            // so with ref updated first they write this student's mark back into this student's
            // own slot, not the previous occupant's.
            holder1.ref = pos;
            // A recycled row shows this student's mark; the row's watchers write to holder1.ref.
            if (!StudentMarkList.isEmpty()) {
                if (StudentMarkList.size() > pos) {
                    scroll = true;

                    String mark = StudentMarkList.get(pos);
                    holder1.mark_edittxt.setText(mark);

                } else {
                    scroll = false;
                    holder1.mark_edittxt.setText("");
                }
            }

            final TestStudentDetail testStudentDetail = studentList.get(pos);

            // A row with an empty annauniv_regno shows the application number instead.
            if (testStudentDetail.annauniv_regno.length() == 0) {

                holder1.studID.setText(testStudentDetail.applicationnumber);
            } else {

                holder1.studID.setText(testStudentDetail.annauniv_regno);
            }
            holder1.studName.setText(testStudentDetail.student_name);

            final Holder holder = holder1;

            // Each bind adds one more watcher to this EditText. All of them index by holder.ref,
            // the position the row shows now, so each one writes to that student's slot.
            holder.mark_edittxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Current[holder.ref] = editable.toString();

                    myList.put(pos, editable.toString());
                    String mark = editable.toString();
                    // set, not add, because the list already holds one "0" per student. Typing 4
                    // then 5 on row 1 of three gives "0","4","0" and then "0","45","0".
                    StudentMarkList.set(holder.ref, mark);

                }


            });

            holder.tgPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.tgPass.setChecked(true);
                    holder.tgAbsent.setChecked(false);
                    holder.tgFail.setChecked(false);
                    Log.e("clicked id ", "" + view.getId());
                    // Writes to the shared detail object, which submitTest sends as stud_status.
                    testStudentDetail.stud_status = "P";

                    holder.mark_edittxt.setVisibility(View.VISIBLE);
                }
            });
            holder.tgFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        holder.tgPass.setChecked(false);
                        holder.tgAbsent.setChecked(false);
                        holder.tgFail.setChecked(true);
                        testStudentDetail.stud_status = "F";
                    holder.mark_edittxt.setVisibility(View.VISIBLE);


                }
            });
            holder.tgAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.tgPass.setChecked(false);
                    holder.tgAbsent.setChecked(true);
                    holder.tgFail.setChecked(false);
                    testStudentDetail.stud_status = "A";
                    // Only hides the field. The row's mark in StudentMarkList stays as it was and
                    // is still sent.
                    holder.mark_edittxt.setVisibility(View.INVISIBLE);


                }
            });


            return view;
        }

        /**
         * Per-row view cache stored as the row's tag; ref is updated on every bind. The
         * constructor ignores its argument, and getView fills the fields.
         */
        private class Holder {
            CardView cardView;
            TextView studID, studName;
            EditText mark_edittxt;
            ToggleImageButton tgPass, tgAbsent, tgFail;

            int ref;

            public Holder(View view) {
            }
        }
    }

    private void TestAdapterCallng(String res){

        // The static lists survive from any earlier opening. Without clearing, the new students
        // would be appended, and StudentMarkList would no longer line up with the rows.
        studentList.clear();
        StudentNameList.clear();
        StudentApplNoList.clear();
        StudentAnnaUniNoList.clear();
        StudentMarkList.clear();
        testItems.clear();

        // Any JSON error stops the loop and skips the adapter, so the list stays blank, while the
        // static lists keep the students parsed before the error.
        try { JSONObject jobj = new JSONObject(res);
            JSONArray jarr = new JSONArray(""+jobj.get("student"));
            Log.e("length of array", ""+jarr.length());
            for (int i = 0; i < jarr.length(); i++) {

                // getString throws when a key is missing, which aborts the whole roster.
                JSONObject js = new JSONObject(""+jarr.get(i));
                String student_id =  js.getString("student_id");
                String student_name= js.getString("student_name");
                String applicationnumber= js.getString("applicationnumber");
                String annauniv_regno= js.getString("annauniv_regno");
                String rollno= js.getString("rollno");
                String classid= js.getString("classid");
                String times= js.getString("times");
                TestStudentDetail tsd = new TestStudentDetail(student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, "P", "0",times);
                studentList.add(tsd);
                StudentNameList.add(student_name);
                StudentApplNoList.add(applicationnumber);
                StudentAnnaUniNoList.add(annauniv_regno);
                // Seeds one mark per student, so the watchers' set calls and submitTest's get
                // calls stay in range.
                StudentMarkList.add("0");
            }

            // Passing the datas to Test-List Adapter
            studList = studentList;
            // The adapter then points studList at its own sorted list, the order of its rows.
            for (int i=0; i<StudentNameList.size(); i++){
                // testItems follows the JSON order, not the adapter's sorted order.
                Test test = new Test(StudentNameList.get(i), StudentApplNoList.get(i), StudentAnnaUniNoList.get(i));
                testItems.add(test);
            }

            // Must come after StudentMarkList is seeded, because getView reads it by position to
            // fill each mark field.
            testList_Adapter = new TestAdapter(TestBookActivity.this);
            testStudentList.setAdapter(testList_Adapter);

        } catch (Exception e){ Log.e("json Arrayyyyy", "exception"); }
    }

    /**
     * Sends the rows on a background thread and reports back on the main thread. The result is the
     * response body, or "fail" if anything throws.
     */
    private class TestSubmitTask extends AsyncTask<ArrayList<StudentAssignment>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<StudentAssignment>... params){
            try {
                //Connect
                URL url = new URL("https://service.example/app_service/db_assignment_update.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                // The output flag, the method and the header must be set before connect();
                // HttpURLConnection rejects such changes once connected.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                ArrayList<StudentAssignment> studentAssignments = params[0];
                JSONArray jsonArrayAllStudents = new JSONArray();
                // Builds {"data":[{...}, ...]}, with one object of twelve string fields per
                // student, in studList order.
                for (int i = 0; i < studentAssignments.size(); i++) {

                    JSONObject studentJson = new JSONObject();
                    StudentAssignment studentAssignment = studentAssignments.get(i);
                    studentJson.put("stud_mark"           , studentAssignment.stud_mark);
                    studentJson.put("ass_times"           , studentAssignment.ass_times);
                    studentJson.put("topic_id"            , studentAssignment.topic_id);
                    studentJson.put("stud_id"             , studentAssignment.stud_id);
                    studentJson.put("sub_id"              , studentAssignment.sub_id);
                    studentJson.put("day_id"              , studentAssignment.day_id);
                    studentJson.put("ass_date"            , studentAssignment.ass_date);
                    studentJson.put("ass_creation_date"   , studentAssignment.ass_creation_date);
                    studentJson.put("class_id"            , studentAssignment.class_id);
                    studentJson.put("staff_id"            , studentAssignment.staff_id);
                    studentJson.put("stud_status"         , studentAssignment.stud_status);
                    studentJson.put("stud_appln_no"       , studentAssignment.stud_appln_no);

                    jsonArrayAllStudents.put(studentJson);
                }
                JSONObject jsonStudentAssignment = new JSONObject();
                jsonStudentAssignment.put("data", jsonArrayAllStudents);
                String jsonString = jsonStudentAssignment.toString();
                Log.e("All datas ", "" + jsonStudentAssignment);
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes sends one byte per char, the low eight bits, so the body goes out as
                // single-byte text.
                printout.writeBytes(jsonString);

                //Read
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder result = new StringBuilder();
                String line;
                // A read error mid-stream fails the submission, as any other error does; no
                // partial body is returned.
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are joined without separators.
                        result.append(line);
                    }
                } catch (Exception e) {
                    throw e;
                }
                String attendSubmitResult = result.toString();
                //Closes the connection.
                printout.flush();
                printout.close();
                urlConnection.disconnect();
                return attendSubmitResult;

            } catch (Exception e) {
                // Every exception, from URL, JSON or I/O, becomes "fail".
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // The dialog is dismissed before any outcome is shown.
            onLoadingComplete();

            if(data != null) {
                // Success is decided only by the body not equalling "fail", ignoring case; the
                // server's reply is not otherwise inspected.
                if (data.equalsIgnoreCase("fail")) {
                    Toast.makeText(TestBookActivity.this, "Test Submmission Failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(TestBookActivity.this,"Test Submitted", Toast.LENGTH_LONG).show();
                    // finish closes only this activity.
                    finish();
                }
            } else {
                Toast.makeText(TestBookActivity.this, "Test Submmission Failed", Toast.LENGTH_LONG).show();
            }

        }
    }

    private void onLoadingComplete() {
        progressDialog.dismiss();
    }

    /**
     * Static map written by the mark watchers. TestAdapterCallng does not clear it, so its entries
     * remain across openings.
     */
    public static HashMap<Integer, String> myList = new HashMap<Integer, String>();

}
