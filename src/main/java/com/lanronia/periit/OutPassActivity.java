/*
 * Lists students for an outpass screen and lets staff act on them. A class picker, filled only for
 * user type "3", or an application-number search posts to a student-list service, and the JSON
 * reply fills a ListView through StudentListAdapter. Tapping a row either fetches that student's
 * details and photo through two chained tasks, MyAsyncTask then MyRFIDTask, and opens
 * OutPassStudentProfileActivity, or, for a row that already has an issue, shows a dialog that can
 * post a status update through UpdateOutPass. The tasks hand data on through shared fields rather
 * than only through their results: outputStud feeds the adapter, photoURL and studid_output pass
 * from MyAsyncTask to MyRFIDTask, and studList is filled by the adapter and read by the click
 * handler. studList must be cleared before each new list request because the adapter only appends
 * to it.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanronia.periit.utils.Shared_preference;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutPassActivity extends AppCompatActivity {

    /**
     * Class names for the spinner, with a "Select" placeholder at index 0. classListID holds the
     * matching ids without that placeholder, so spinner position p maps to classListID index p -
     * 1.
     */
    ArrayList<String> classList = new ArrayList<String>();
    ArrayList<String> classListID = new ArrayList<String>();
    Spinner classSpinner;
    TextView class_tv;
    EditText app_no_edt;
    ImageButton search_appno_imb;
    int classPOS;
    String user_type, deptID;
    /**
     * hostel_incharge is read from the launch JSON. A value of "girls" or "boys", compared
     * ignoring case, changes both how rows are drawn and what a tap does.
     */
    String class_id, ClassName, studentId, hostel_incharge;
    String photoURL, appNoValue;
    ListView listView_outpass_book;

    /**
     * Raw JSON handed in by the launching intent under "result"; gettingReadJson parses it once in
     * onCreate.
     */
    String result;

    /**
     * Progress dialog opened by MyAsyncTask and left showing while MyRFIDTask runs; MyRFIDTask
     * dismisses it after launching the profile screen, and the failure path in MyAsyncTask
     * dismisses it itself.
     */
    ProgressDialog pDialog;

    String output = null;
    /**
     * Last student-list reply; StudentListAdapter's constructor reads it from this field rather
     * than taking it as an argument.
     */
    String outputStud = null;
    /**
     * Body of the last update call, trimmed as described in UpdateOutPass and compared there to
     * "Success".
     */
    String outputUpdateOutPass = null;

    /**
     * Shared by StudentListTask and UpdateOutPass, which each replace it with their own progress
     * dialog and dismiss it in onPostExecute.
     */
    SweetAlertDialog pDialogSweet;

    public static List<String> StudentNameList = new ArrayList<String>();

    /**
     * Rows currently shown. Only StudentListAdapter's constructor appends to it, and the click
     * handler indexes it by list position.
     */
    List<StudentDetail> studList = new ArrayList<StudentDetail>();

    TextView view_error;

    /**
     * Chooses the key MyAsyncTask posts the id under: student_id when true, info_id when false.
     */
    boolean studID = false;
    String stud_id, year;
    /**
     * Reply body of MyAsyncTask; MyRFIDTask later forwards it unchanged to the profile screen.
     */
    String studid_output = null;

    URL perirfidurl = null;
    Bitmap myBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_pass);

        // The stored user type is only a starting value: gettingReadJson overwrites it from the
        // launch JSON once it gets past the earlier keys.
        user_type = Shared_preference.getUserType(this);

        Intent intent = getIntent();
        result = intent.getStringExtra("result");

        // Parsing must run before IDs(), which binds the spinner adapter to classList and reads
        // user_type to decide what is visible.
        gettingReadJson();
        IDs();

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                classPOS = classSpinner.getSelectedItemPosition();

                ClassName = classSpinner.getSelectedItem().toString();

                // Position 0 is the "Select" placeholder, so it loads nothing, and ListAction can
                // reset the spinner to 0 without starting another load. Example: picking position
                // 2 posts classListID.get(1).
                if (classPOS >= 1) {
                    // Cleared first because StudentListAdapter appends to studList; without this,
                    // rows from the previous class would stay in the list.
                    studList.clear();
                    class_tv.setVisibility(view.GONE);
                    listView_outpass_book.setAdapter(null);
                    class_id = classListID.get(classPOS - 1);
                    // The empty third argument posts an empty app_no, so the list is requested by
                    // class alone.
                    new StudentListTask().execute(class_id, user_type, "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The keyboard's search action runs the same request as onSearch; returning true marks the
        // action as handled.
        app_no_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        listView_outpass_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row from studList by position, so studList must still match the
                // adapter on screen.
                final StudentDetail studentDetail = studList.get(i);

                // Hostel in-charges always go straight to the student's details, whatever the
                // row's issue state.
                if (hostel_incharge.equalsIgnoreCase("girls") || hostel_incharge.equalsIgnoreCase("boys")) {
                    studID = true;
                    studentId = studentDetail.student_id;
                    new MyAsyncTask().execute(studentId);
                } else if (studentDetail.issue_detail.length() != 0) {
                    studID = false;
                    if (studentDetail.update_status.equalsIgnoreCase("0")) {
                        new SweetAlertDialog(OutPassActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(studentDetail.issue_detail.toString())
                                .setContentText(studentDetail.status.toString() + " (Pending)")
                                .setConfirmText("Ok")
                                .show();
                    } else if (studentDetail.update_status.equalsIgnoreCase("1")) {
                        new SweetAlertDialog(OutPassActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(studentDetail.issue_detail.toString())
                                .setContentText(studentDetail.status.toString() + " (Pending)")
                                .setCancelText("Cancel !")
                                .setConfirmText("Update !")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Reuses the open dialog to show the cancellation;
                                        // clearing both listeners makes its OK button simply close
                                        // it.
                                        sDialog.setTitleText("Cancelled!")
                                                .setContentText("Outpass Update Cancelled :)")
                                                .setConfirmText("OK")
                                                .showCancelButton(false)
                                                .setCancelClickListener(null)
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Posts the row's current status together with its
                                        // ticket_id; UpdateOutPass then picks the success or error
                                        // dialog from the reply.
                                        String status = studentDetail.status.toString();
                                        String id = studentDetail.ticket_id.toString();
                                        new UpdateOutPass().execute(status, id);
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else if (studentDetail.issue_detail.length() == 0) {
                    // A row with no issue opens the student's details, the same way the hostel
                    // branch does.
                    studID = true;
                    studentId = studentDetail.student_id;

                    new MyAsyncTask().execute(studentId);
                }
            }
        });
    }

    /**
     * Fills classList and classListID from the comma-separated class_id_hod and class_name_hod
     * values, paired by index, only when user_type is "3". Example: ids "4,7" with names "A,B"
     * give classList [Select, A, B] and classListID [4, 7]. Any exception, such as a missing key
     * or fewer names than ids, is caught and logged. The lists then keep whatever was added before
     * it, and a failure before hostel_incharge is read leaves that field null.
     */
    private void gettingReadJson() {
        try {
            JSONObject object = new JSONObject(result);

            object.getString("staff_id");
            String classID = object.getString("class_id_hod");
            String className = object.getString("class_name_hod");
            user_type = object.getString("user_type");
            hostel_incharge = object.getString("hostel_incharge");

            if (user_type.equalsIgnoreCase("3")) {
                String[] classArray = classID.split(",");
                String[] classArrayName = className.split(",");
                classList.add("Select");

                for (int i = 0; i < classArray.length; i++) {
                    classList.add(classArrayName[i]);
                    classListID.add(classArray[i]);
                }
            }

        } catch (Exception e) {
            Log.e("json Arrayyyyy", "exception");
        }
    }

    /**
     * Binds the views and shows the class picker only for user type "3". For other types the
     * spinner and its label use INVISIBLE rather than GONE, so they keep their space in the
     * layout.
     */
    private void IDs() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.myrel);

        if (user_type.equalsIgnoreCase("3")) {
            relativeLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        classSpinner = (Spinner) findViewById(R.id.npStudClass);
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner, classList);
        classSpinner.setAdapter(classAdapter);

        TextView class_txt = (TextView) findViewById(R.id.class_txt);
        class_tv = (TextView) findViewById(R.id.class_tv);
        app_no_edt = (EditText) findViewById(R.id.app_no_edt);
        search_appno_imb = (ImageButton) findViewById(R.id.search_appno_imb);
        listView_outpass_book = (ListView) findViewById(R.id.listView_outpass_book);

        if (user_type.equalsIgnoreCase("3")) {
            classSpinner.setVisibility(View.VISIBLE);
            class_txt.setVisibility(View.VISIBLE);
        } else {
            classSpinner.setVisibility(View.INVISIBLE);
            class_txt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the typed number together with the current class_id, which is null until a class has
     * been picked. org.json drops a key whose value is put as null, so in that case no class_id is
     * sent. An empty field only shows a toast.
     */
    public void onSearch(View view) {
        appNoValue = app_no_edt.getText().toString();

        if (appNoValue.length() > 0) {
            studList.clear();
            listView_outpass_book.setAdapter(null);
            new StudentListTask().execute(class_id, user_type, appNoValue);
        } else
            Toast.makeText(this, "Please Enter the application no", Toast.LENGTH_SHORT).show();
    }

    /**
     * One row of the student-list reply. Each field is a string copied as-is from the JSON;
     * update_status and ticket_id drive the update dialog.
     */
    private class StudentDetail {
        String student_id = "", student_name = "",
                applicationnumber = "", annauniv_regno = "", photo = "",
                issue_detail = "", status = "", update_status = "", ticket_id = "";

        StudentDetail(String student_id, String student_name,
                      String applicationnumber, String annauniv_regno,
                      String photo, String issue_detail, String status, String update_status, String ticket_id) {

            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.photo = photo;
            this.issue_detail = issue_detail;
            this.status = status;
            this.update_status = update_status;
            this.ticket_id = ticket_id;
        }
    }

    /**
     * Posts class_id, user_type and app_no to the student-list service and, when the reply is not
     * empty, hands rendering to ListAction.
     */
    private class StudentListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
            pDialogSweet = new SweetAlertDialog(OutPassActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Loading ...");
            pDialogSweet.show();
            pDialogSweet.setCancelable(false);

            javax.net.ssl.X509TrustManager tm = new javax.net.ssl.X509TrustManager() {

                public void checkClientTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public void checkServerTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            try {
                // Initialising TLS with null key and trust managers uses the platform defaults.
                // Setting it as the default socket factory affects every later HttpsURLConnection
                // in the process, not only this task's.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null,
                            new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sslContext
                                .getSocketFactory());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first so that a request that fails before reading returns null and
            // onPostExecute shows the no-data toast instead of reusing the previous reply.
            outputStud = null;
            try {
                final String new_url = "https://outpass.example/app_service/students_outpass.php";
                URL url = new URL(new_url);

                HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(HOSTNAME_VERIFIER);

                httpCon.setDoOutput(true);
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/json");
                httpCon.connect();

                // The body is a JSON object holding the three task arguments in order: class id,
                // user type, application number.
                JSONObject studObject = new JSONObject();
                studObject.put("class_id", params[0]);
                studObject.put("user_type", params[1]);
                studObject.put("app_no", params[2]);

                DataOutputStream os = new DataOutputStream(httpCon.getOutputStream());
                // writeBytes sends only the low byte of each char, so the body goes out as one
                // byte per character.
                os.writeBytes(studObject.toString());

                BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line reply is joined into one string. A
                // read error is ignored and keeps whatever was read so far.
                try {
                    while ((outputStud = in.readLine()) != null) {
                        sb.append(outputStud);
                    }
                } catch (Exception E) {
                }
                outputStud = sb.toString();

                // Drops any text up to the last ')' that comes before the first '{'. Example:
                // "x){"student":[]}" has its first '{' at 2 and ')' at 1, so substring(2) leaves
                // {"student":[]}. With no such ')', or no '{' at all, lastIndexOf gives -1 and the
                // whole body is kept.
                outputStud = outputStud.substring(outputStud.lastIndexOf(')', outputStud.indexOf('{')) + 1);
                Log.e(" data for stud", outputStud);
                os.flush();
                os.close();

                httpCon.disconnect();

            } catch (MalformedURLException m) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException p) {
                Log.e("protocol", "protocol");
            } catch (IOException i) {
                Log.e("ioexception", "ioexception");
                i.printStackTrace();
            } catch (JSONException j) {
                Log.e("jsonexception", "jsonexception");
            }

            return outputStud;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialogSweet.dismiss();

            // The exact string {"student":[]} is the only empty-reply form recognised; null covers
            // any failure in doInBackground.
            if (result == null || result.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(OutPassActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {
                ListAction();
            }
        }
    }

    /**
     * Builds its rows from outputStud when it is constructed, appending one StudentDetail for each
     * element of the "student" array. A missing field in any element throws, so the loop stops
     * there and keeps the rows added before it.
     */
    private class StudentListAdapter extends BaseAdapter {
        Context context;

        public StudentListAdapter(Context context) {
            this.context = context;

            try {
                JSONObject jsonResponse = new JSONObject(outputStud);
                // The array is read back from its string form, so "student" must hold a JSON array
                // for any rows to load.
                JSONArray jsonArray = new JSONArray("" + jsonResponse.get("student"));

                Log.e("length of array", jsonArray.length() + "");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject("" + jsonArray.get(i));
                    String student_id = jsonObject.getString("student_id");
                    String student_name = jsonObject.getString("student_name");
                    String applicationnumber = jsonObject.getString("applicationnumber");
                    String annauniv_regno = jsonObject.getString("annauniv_regno");
                    String photo = jsonObject.getString("photo_url");
                    String issue_detail = jsonObject.getString("issued_details");
                    String status = jsonObject.getString("status");
                    String update_status = jsonObject.getString("update_status");
                    String ticket_id = jsonObject.getString("ticket_id");

                    studList.add(new StudentDetail(student_id, student_name, applicationnumber, annauniv_regno, photo, issue_detail, status, update_status, ticket_id));
                }
                Log.d("json Arrayyyyy", String.valueOf(studList.size()));
            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return studList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.custom_student_oupass_book, viewGroup, false);

            LinearLayout linear_issue = (LinearLayout) rowView.findViewById(R.id.linear_issue);
            CardView card_view = (CardView) rowView.findViewById(R.id.card_view);
            TextView stud_id = (TextView) rowView.findViewById(R.id.stud_id);
            TextView stud_name = (TextView) rowView.findViewById(R.id.stud_name);
            TextView issue_detail = (TextView) rowView.findViewById(R.id.issuse);
            TextView tv_in = (TextView) rowView.findViewById(R.id.inDate);

            StudentDetail studentDetail = studList.get(i);
            stud_id.setText(studentDetail.applicationnumber);
            stud_name.setText(studentDetail.student_name);

            if (user_type.equalsIgnoreCase("3")) {
                if (studentDetail.issue_detail.length() == 0) {
                    issue_detail.setVisibility(View.VISIBLE);
                } else {
                    linear_issue.setVisibility(View.VISIBLE);
                    // Example: a status of "Out" is shown as "Out (Pending)".
                    tv_in.setText(studentDetail.status + " (Pending)");
                }
            } else {
                if (hostel_incharge.equalsIgnoreCase("girls") || hostel_incharge.equalsIgnoreCase("boys")) {
                    issue_detail.setVisibility(View.VISIBLE);
                }
            }
            return rowView;
        }
    }

    /**
     * Same request as onSearch, reached from the keyboard search action.
     */
    private void performSearch() {
        appNoValue = app_no_edt.getText().toString();

        if (appNoValue.length() > 0) {
            studList.clear();
            listView_outpass_book.setAdapter(null);
            new StudentListTask().execute(class_id, user_type, appNoValue);
        } else
            Toast.makeText(this, "Please Enter the application no", Toast.LENGTH_SHORT).show();
    }

    private void ListAction() {

        // Resets the spinner to its placeholder so that the same class can be picked again and
        // still count as a new selection. The listener ignores position 0, so this starts no
        // reload.
        classSpinner.setSelection(0);

        class_tv.setVisibility(View.VISIBLE);
        class_tv.setText(ClassName);

        listView_outpass_book.setVisibility(View.VISIBLE);
        // Creating the adapter is what parses outputStud into studList.
        StudentListAdapter mAdapter = new StudentListAdapter(this);
        listView_outpass_book.setAdapter(mAdapter);
    }

    // Fetches the selected student's details, including the photo link
    private class MyAsyncTask extends AsyncTask<String, Object, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(OutPassActivity.this);
            pDialog.setMessage("Processing...");
            pDialog.show();
            pDialog.setCancelable(false);

            javax.net.ssl.X509TrustManager tm = new javax.net.ssl.X509TrustManager() {

                public void checkClientTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public void checkServerTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null,
                            new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sslContext
                                .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept in a field as well as posted.
            stud_id = params[0];
            // Reset so that a request that fails before reading returns null and reaches the
            // failure branch.
            studid_output = null;

            try {
                final String new_url = "https://outpass.example/app_service/rfid_info.php";
                URL url = new URL(new_url);

                HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(HOSTNAME_VERIFIER);

                httpCon.setDoOutput(true);
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/json");
                httpCon.connect();

                JSONObject studObject = new JSONObject();
                // The same id is posted under student_id or info_id depending on studID, which the
                // click handler sets before calling execute.
                if (studID)
                    studObject.put("student_id", stud_id);
                else
                    studObject.put("info_id", stud_id);

                DataOutputStream os = new DataOutputStream(httpCon.getOutputStream());
                os.writeBytes(studObject.toString());

                BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((studid_output = in.readLine()) != null) {
                        sb.append(studid_output);
                    }
                } catch (Exception E) {
                    pDialog.dismiss();

                    // Returning null sends onPostExecute down its failure branch with the toast.
                    return null;
                }
                studid_output = sb.toString();
                Log.e("studid_output details", studid_output);
                os.flush();
                os.close();
                httpCon.disconnect();

                // Only photo_url is taken from the reply; the full body reaches the profile screen
                // through studid_output. A JSON error here is logged, but studid_output is still
                // returned, so the chain goes on with whatever photoURL already held.
                JSONObject myJsonObject = new JSONObject(studid_output);

                photoURL = String.valueOf(myJsonObject.get("photo_url"));
                String.valueOf(myJsonObject.getString("student_name"));

                Log.e("rfid url", photoURL);
            } catch (MalformedURLException m) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException p) {
                Log.e("protocol", "protocol");
            } catch (IOException i) {
                Log.e("ioexception", "ioexception");
                i.printStackTrace();
            } catch (JSONException j) {
                Log.e("jsonexception", "jsonexception");
            }
            return studid_output;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A missing reply and a literal "null" body are treated the same way.
            if (result == null || result.equalsIgnoreCase("null")) {
                pDialog.dismiss();

                Toast.makeText(OutPassActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            } else {
                // pDialog stays open here; MyRFIDTask dismisses it once the profile screen has
                // been started.
                LoadingStudentdetails();
            }
        }
    }

    // Downloads the student's photo and opens the profile screen
    private class MyRFIDTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            javax.net.ssl.X509TrustManager tm = new javax.net.ssl.X509TrustManager() {

                public void checkClientTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public void checkServerTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null,
                            new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sslContext
                                .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                perirfidurl = new URL(params[0]);
                String new_url = String.valueOf(perirfidurl);

                final URL url = new URL(new_url);
                HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(HOSTNAME_VERIFIER);
                InputStream is = httpCon.getInputStream();
                myBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
                myBitmap = null;
            }
            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // An empty array is sent when the download failed, so the profile screen always
            // receives a "bitmap" extra.
            byte[] bytes = new byte[0];

            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                bytes = stream.toByteArray();
            }

            Intent intent = new Intent(OutPassActivity.this, OutPassStudentProfileActivity.class);
            intent.putExtra("result", studid_output);
            intent.putExtra("bitmap", bytes);
            startActivity(intent);

            // Dismissed only after startActivity, so one progress dialog covers both chained
            // tasks.
            pDialog.dismiss();
        }
    }

    /**
     * Second step of the detail chain; it relies on photoURL having been set by MyAsyncTask.
     */
    private void LoadingStudentdetails() {
        new MyRFIDTask().execute(photoURL);
    }

    /**
     * Posts a new status for one outpass ticket, then shows a success or error dialog based on the
     * reply.
     */
    private class UpdateOutPass extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialogSweet = new SweetAlertDialog(OutPassActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Loading ...");
            pDialogSweet.show();
            pDialogSweet.setCancelable(false);

            javax.net.ssl.X509TrustManager tm = new javax.net.ssl.X509TrustManager() {

                public void checkClientTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public void checkServerTrusted(
                        X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null,
                            new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sslContext
                                .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset so that a request that fails before reading returns null, which onPostExecute
            // shows as an error.
            outputUpdateOutPass = null;
            try {
                final String new_url = "https://outpass.example/app_service/update_outpass.php";
                URL url = new URL(new_url);

                HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
                httpCon.setHostnameVerifier(HOSTNAME_VERIFIER);

                httpCon.setDoOutput(true);
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/json");

                httpCon.connect();

                JSONObject studObject = new JSONObject();
                studObject.put("status", params[0]);
                studObject.put("ticket_id", params[1]);

                DataOutputStream os = new DataOutputStream(httpCon.getOutputStream());
                os.writeBytes(studObject.toString());

                BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((outputUpdateOutPass = in.readLine()) != null) {
                        sb.append(outputUpdateOutPass);
                    }
                } catch (Exception E) {
                }
                outputUpdateOutPass = sb.toString();

                // Keeps only the text after the last ')'. Example: "x)Success" becomes "Success".
                // Without any ')', lastIndexOf gives -1 and the whole body is kept.
                outputUpdateOutPass = outputUpdateOutPass.substring(outputUpdateOutPass.lastIndexOf(')') + 1);
                Log.e(" data for stud", outputUpdateOutPass);
                os.flush();
                os.close();

                httpCon.disconnect();

            } catch (MalformedURLException m) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException p) {
                Log.e("protocol", "protocol");
            } catch (IOException i) {
                Log.e("ioexception", "ioexception");
                i.printStackTrace();
            } catch (JSONException j) {
                Log.e("jsonexception", "jsonexception");
            }
            return outputUpdateOutPass;
        }

        @Override
        protected void onPostExecute(String status) {
            pDialogSweet.dismiss();
            // Only a reply equal to "Success", ignoring case, counts as success. The list is then
            // emptied and the class title hidden, so the old row states stay off screen until the
            // next load.
            if ("Success".equalsIgnoreCase(status)) {
                studList.clear();
                class_tv.setVisibility(View.GONE);
                listView_outpass_book.setAdapter(null);

                pDialogSweet = new SweetAlertDialog(OutPassActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success !");
                pDialogSweet.show();
            } else {
                pDialogSweet = new SweetAlertDialog(OutPassActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("OOPS !")
                        .setContentText("Something went wrong!");
                pDialogSweet.show();
            }
        }
    }

    /**
     * Passes every check to the default verifier fetched at call time, so each connection checks
     * hostnames the same way the platform default does.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
