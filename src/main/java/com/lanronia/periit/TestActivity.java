/*
 * Lists tests from JSON passed in the launching Intent and, when the user taps a row, fetches that
 * row's details from a web service before opening TestBookActivity. The TestAdapter constructor
 * parses the "assignment_topics" array of the "ass_res" extra into listOfSubjectTest, and the
 * ListView and click listener both read rows by position from that list. A tap copies the row's
 * identifiers into activity fields, shows a progress dialog and runs TestInfoTask. Its
 * onPostExecute dismisses the dialog and then either toasts that nothing was found or forwards the
 * reply and the identifiers. The same five-minute idle timeout as TaskActivity runs alongside.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {

    ListView testListView;
    /**
     * State shared by the adapter, the click listener and TestInfoTask. result holds the incoming
     * JSON, and classId, subID, staffID, assDate, topicID, asn_date and test_date hold the tapped
     * row. The adapter also overwrites topic_id, asn_date and test_date while it parses each row.
     */
    String user, result, classId, subID, topicID, asn_date, assDate, staffID, test_date, topic_id;
    ProgressDialog progressDialog;

    /**
     * Row order here is the ListView order; positions from clicks and from getView index straight
     * into this list.
     */
    List<Test> listOfSubjectTest = new ArrayList<>();
    private Effectstype effect;

    Runnable progressRunnable = null;
    Handler pdCanceller = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test);

        Intent i = getIntent();
        // If result is missing or malformed, TestAdapter's parse throws, the exception is caught,
        // and the list stays empty.
        user = i.getStringExtra("userInfo");
        result = i.getStringExtra("ass_res");

        testListView = (ListView) findViewById(R.id.listViewTest);
        // The adapter fills listOfSubjectTest in its constructor, so the list is complete before
        // the ListView first asks for a count.
        testListView.setAdapter(new TestAdapter(TestActivity.this));


        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes listOfSubjectTest directly, because getItem returns only the
                // position.
                Test test = listOfSubjectTest.get(pos);

                classId = test.class_id;
                subID = test.sub_id;
                staffID = test.staff_id;
                assDate = test.ass_date;
                topicID = test.topic_id;
                asn_date = test.ass_date;
                test_date = test.test_date;

                progressDialog = new ProgressDialog(TestActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                // Not cancellable, so the user cannot back out and tap another row while the
                // request runs; only onPostExecute dismisses it.
                progressDialog.setCancelable(false);

                // The argument order is fixed: doInBackground reads params[0] to params[3] as
                // class_id, sub_id, staff_id and ass_date.
                new TestInfoTask().execute(classId, subID, staffID, assDate);
            }
        });
    }

    private class TestInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Starts as "", which is what gets returned if the connection or request fails before
            // the reply is read.
            String json_data_atten = "";
            HttpsURLConnection urlConnection = null;
            DataOutputStream wr = null;
            BufferedReader reader = null;
            try{
                // create connection
                URL urlToRequest = new URL("https://app.example/app_service/ass_class_list.php");
                urlConnection = (HttpsURLConnection) urlToRequest.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                // create JSONObject
                JSONObject mainObject = new JSONObject();
                mainObject.put("class_id", params[0]);
                mainObject.put("sub_id", params[1]);
                mainObject.put("staff_id", params[2]);
                mainObject.put("ass_date", params[3]);

                //send the JSON object
                wr = new DataOutputStream(urlConnection.getOutputStream());
                // DataOutputStream.writeBytes sends only the low eight bits of each char of the
                // JSON text.
                wr.writeBytes(mainObject.toString());

                // Create InputStream
                StringBuilder sb = new StringBuilder();
                InputStream inputStream_atten = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream_atten));
                try
                {
                    // Lines are joined with no separator, so the reply becomes a single line. A
                    // read error mid-stream is swallowed and the text read so far is kept.
                    while ((json_data_atten = reader.readLine()) != null)
                    {
                        sb.append(json_data_atten);
                    }
                }catch (Exception e)
                {
                }
                // The loop ends with json_data_atten set to null, so it is reassigned here from
                // the builder.
                json_data_atten=sb.toString();
                // Keeps only the text after the last ')'. For the reply "abc){\"student\":[]}"
                // this gives "{\"student\":[]}". With no ')', lastIndexOf gives -1, so
                // substring(0) keeps the whole reply.
                json_data_atten = json_data_atten.substring(json_data_atten.lastIndexOf(')') + 1);
                Log.e(" data for atten", json_data_atten);
                //Create new jsonobject and assign to object
                JSONObject jsonObject = new JSONObject(json_data_atten);


                // The "student" array is parsed only for logging; the method returns the text, not
                // parsed objects. A JSONException here or on the parse above is caught, and the
                // already-stripped text is still returned.
                JSONArray jsonArray = new JSONArray(""+jsonObject.get("student"));
                Log.e("jsonArray",""+jsonArray);
                Log.e("arraylength_before",""+jsonArray.length());

                wr.flush();
                wr.close();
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
            return json_data_atten;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Test studentInfo = new Test();
            // Dismisses the dialog opened by the row click before either branch runs.
            progressDialog.dismiss();
            // This is an exact, case-insensitive match on the compact empty reply, or the ""
            // returned when the request fails early. A reply with different spacing takes the else
            // branch.
            if (result.equalsIgnoreCase("{\"student\":[]}") || result.isEmpty()){
                Toast.makeText(TestActivity.this, "No Data Found !!!" , Toast.LENGTH_SHORT).show();
            }
            else{
                // Passes the raw reply together with the tapped row's identifiers. These extra
                // keys are the names TestBookActivity has to look up.
                Intent i = new Intent(TestActivity.this, TestBookActivity.class);
                i.putExtra("result", result);
                i.putExtra("class_id", classId);
                i.putExtra("sub_id", subID);
                i.putExtra("userInfo", user);
                i.putExtra("result", result);
                i.putExtra("topic_id",topicID);
                // All of these come from the tapped row.
                i.putExtra("ass_creation_dt", asn_date);
                i.putExtra("test_date", test_date);
                startActivity(i);
            }
        }
    }

    /**
     * Plain holder for one parsed row. Every field is a string copied from the JSON object, and
     * the three date fields are cut to their first whitespace-separated token.
     */
    private class Test {

        String class_id;
        String class_name;
        String sub_id;
        String sub_name;
        String staff_id;
        String test_date;
        String test_topic;
        String topic_id;
        String ass_submission_date;
        String ass_date;
        String ass_topic;
        String unit_no;
    }

    private class TestAdapter extends BaseAdapter {
        Context context;
        Test test;
        TestActivity testActivity;

        /**
         * Parses testActivity.result once, and the cast requires the context to be a TestActivity.
         * Any exception, including a missing key in getString, silently ends the loop: rows parsed
         * before the bad one stay, and later rows are lost.
         */
        public TestAdapter(Context context) {
            this.context = context;
            testActivity = (TestActivity) context;

            try {
                JSONObject mainObject = new JSONObject(testActivity.result);

                // The value is turned into a string and parsed again, so "assignment_topics" must
                // hold a JSON array or that array's text.
                JSONArray jsonArray = new JSONArray("" + mainObject.get("assignment_topics"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    test = new Test();
                    JSONObject jsonObject = new JSONObject("" + jsonArray.get(i));

                    // Also writes the activity-level topic_id. After parsing, topic_id, asn_date
                    // and test_date hold the last row's values until a tap replaces asn_date and
                    // test_date.
                    topic_id = jsonObject.getString("topic_id");
                    test.topic_id = topic_id;

                    test.sub_id = jsonObject.getString("sub_id");

                    test.sub_name = jsonObject.getString("sub_name");

                    test.class_id = jsonObject.getString("class_id");

                    test.class_name = jsonObject.getString("class_name");

                    test.staff_id = jsonObject.getString("staff_id");

                    test.unit_no = jsonObject.getString("unit_no");

                    test.ass_topic = jsonObject.getString("ass_topic");

                    String asn = jsonObject.getString("ass_date");
                    // Splitting on runs of whitespace and taking the first token turns "A B" into
                    // "A". A value with leading whitespace, such as " A B", splits to "", "A" and
                    // "B", giving "".
                    String[] lines1 = asn.split("\\s+");
                    asn_date = lines1[0];
                    test.ass_date = asn_date;

                    String ass = jsonObject.getString("ass_submission_date");
                    String[] lines2 = ass.split("\\s+");
                    test.ass_submission_date = lines2[0];

                    test.test_topic = jsonObject.getString("test_topic");

                    String t = jsonObject.getString("test_date");
                    String[] lines3 = t.split("\\s+");
                    test_date = lines3[0];

                    test.test_date = test_date;

                    listOfSubjectTest.add(test);
                }
                Log.e("list:", String.valueOf(listOfSubjectTest.size()));
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            // Only the constructor adds to the list, so the count is fixed once the adapter
            // exists.
            return listOfSubjectTest.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row; callers take the row from
            // listOfSubjectTest.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int itemPos, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a fresh row view on every call rather than reusing the view passed in.
            view = inflater.inflate(R.layout.custom_cardview_test, parent, false);

            TextView tv1 = (TextView) view.findViewById(R.id.test_class);
            TextView tv2 = (TextView) view.findViewById(R.id.test_subject);
            TextView tv4 = (TextView) view.findViewById(R.id.test_assi_topic);
            TextView tv3 = (TextView) view.findViewById(R.id.test_ass_submission_date);

            Test obj = listOfSubjectTest.get(itemPos);

            test = listOfSubjectTest.get(itemPos);
            tv1.setText(test.class_name);
            tv2.setText(test.sub_name);
            tv4.setText(test.test_topic);
            // The tv4 label shows test_topic, and the date shown is the trimmed test_date.
            tv3.setText("Test Date: "+ test.test_date);
            return view;
        }
    }


    /**
     * Session Timeout starts
     */

    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        // Removing the callback first keeps only one pending, so each call pushes the deadline to
        // 300000 ms (five minutes) from now.
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000);
    }

    public void stopDisconnectTimer(){
        // Removes only the five-minute callback; a 30-second countdown already posted on
        // pdCanceller stays in place.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }


    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Cancel calls finishAffinity. Confirm switches the dialog to a success message,
            // clears its listeners, and removes the pending 30-second shutdown.
            new SweetAlertDialog(TestActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            TestActivity.this.finishAffinity();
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
                            // pdCanceller and progressRunnable are set right after show() in this
                            // same run(), so they exist before confirm can be tapped.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TestActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    TestActivity.this.finishAffinity();
                }
            };

            pdCanceller = new Handler();
            // Binds to the looper of the thread running this callback, and closes the activities
            // via finishAffinity after 30000 ms (30 seconds) without confirmation.
            pdCanceller.postDelayed(progressRunnable, 30000);
        }
    };


    @Override
    public void onUserInteraction(){
        // Every touch, key or trackball event dispatched to the activity restarts the five-minute
        // countdown.
        resetDisconnectTimer();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown while the activity is hidden; onResume posts it again.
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
     * Session Timeout ends
     */
}
