/*
 * Shows the CAT and Model exams from those passed in by the starting screen and opens the mark
 * chart for the one tapped. onCreate reads comma-separated exam ids and names from the intent, and
 * fetchListSemesterData keeps the matching pairs in examsList, which the adapter displays. A tap
 * posts the student id, exam id and app type to the marks service in MyAsyncCATMarksTask. Its
 * result handler either shows a toast or, through ReturnThreadResult, starts MarkChartActivity
 * with the reply and the tapped exam's name.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CATModelExamActivity extends AppCompatActivity {

    ListView catExamListView;
    String result = null;
    String studID = null;
    String examID = null;
    String examName = null;
    String output;
    /**
     * Filled only by fetchListSemesterData; the adapter and the click handler both index into it
     * by list position.
     */
    List<ExamsCAT> examsList = new ArrayList<ExamsCAT>();
    Context context=null;
    ProgressDialog pDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_catmodel_exam);
        context=this;
        catExamListView = (ListView) findViewById(R.id.listView_marks_cat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("CAT Exams");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Intent intent= getIntent();
        result=intent.getStringExtra("result");
        studID=intent.getStringExtra("student_id");
        examID=intent.getStringExtra("exam_id");

        examName=intent.getStringExtra("exam_name");

        // Without an exam_id extra the list stays empty and nothing can be tapped.
        if(examID!=null)
            fetchListSemesterData();
        catExamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,long id) {
                // Overwrites the examName field so the chart screen gets the tapped exam's name;
                // the app type sent is always "staff".
                ExamsCAT exams = examsList.get(pos);
                String temp_examID = exams.exam_id.toString();
                examName = exams.exam_name.toString();
                MyAsyncCATMarksTask myAsyncCATTask = new MyAsyncCATMarksTask();
                myAsyncCATTask.execute(studID, temp_examID,"staff");
            }
        });
    }

    /**
     * Splits both extras on commas and pairs them by index, so examName must be non-null and have
     * at least as many parts as examID, or this throws. For example, ids "11,12,13" with names
     * "CAT 1,Semester,Model 2" keep (11, CAT 1) and (13, Model 2). The match is case-sensitive, so
     * "cat 1" would be dropped.
     */
    private void fetchListSemesterData() {
        examsList.clear();
        String[] splitter = examID.split(",");
        String[] splitExamName = examName.split(",");
        for (int i=0;i<splitter.length;i++) {
            String temp = splitExamName[i];
            if(temp.contains("CAT")||temp.contains("Model"))
                examsList.add(new ExamsCAT(splitter[i], splitExamName[i]));

        }

        // Clearing and setting a new adapter makes the list redraw from the rebuilt examsList.
        catExamListView.setAdapter(null);
        catExamListView.setAdapter(new MyAdapterExamCAT(this));
    }


    private class MyAsyncCATMarksTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable; each branch of onPostExecute dismisses it.
            pDialog=new ProgressDialog(CATModelExamActivity.this);
            pDialog.setMessage("Processing...");
            pDialog.show();
            pDialog.setCancelable(false);
        }

        /**
         * output is an activity field, cleared first: if an exception occurs before the body is
         * read, the returned value is null rather than the previous exam's reply.
         */
        protected String doInBackground(String... params) {

            output = null;
            URL url;
            HttpsURLConnection urlConnection = null;

            try {
                url = new URL("https://app.example/app_service/students_corner/marks.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();
                // The three execute arguments, in order, become student_id, exam_id and app_type.
                JSONObject jsnObjMain = new JSONObject();
                jsnObjMain.put("student_id", params[0]);
                jsnObjMain.put("exam_id", params[1]);
                jsnObjMain.put("app_type", params[2]);

                // Send POST output.
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(jsnObjMain.toString());

                //Getting the response
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    // output is used as the loop variable and ends as null, then gets the joined
                    // text; a read error keeps the lines read so far.
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                }catch (Exception e)
                {

                }
                output = sb.toString();

                printout.flush();
                printout.close();
            } catch (MalformedURLException e) {
                Log.e("malformed","malformed");
            } catch (ProtocolException e) {
                Log.e("protocol","protocol");
            } catch (IOException e) {
                Log.e("ioexception","ioexception");
            } catch (JSONException e) {
                Log.e("jsonexception","jsonexception");
            }
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
           // Three outcomes: "[]" in any letter case means no marks; null or "null" is reported as
           // bad credentials; anything else opens the chart.
           if (result != null && result.equalsIgnoreCase("[]")){
                pDialog.dismiss();
                Toast.makeText(CATModelExamActivity.this,"No data found !",Toast.LENGTH_SHORT).show();
            }
            else if (result != null && !result.equalsIgnoreCase("null")){

                ReturnThreadResult(result);

            }else{
                pDialog.dismiss();
                Toast.makeText(CATModelExamActivity.this,"Invalid Credentials !",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Closes the dialog from onPreExecute and passes the raw reply unchanged as mark_results, with
     * examName as set by the last tap.
     */
    private void ReturnThreadResult(String result) {
        pDialog.dismiss();
        if (!result.equalsIgnoreCase("null")) {
            Intent intent = new Intent(this, MarkChartActivity.class);
            intent.putExtra("mark_results", result);
            intent.putExtra("exam_name", examName);
            startActivity(intent);
        }
    }
    public class MyAdapterExamCAT extends BaseAdapter

    {
        Context context;
        Exams exams;

        MyAdapterExamCAT(Context context)

        {
            this.context = context;
        }

        @Override
        public int getCount() {
            return examsList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return examsList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new card is inflated for every row without reusing convertView, with a white
            // background and only the exam name shown.
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.custom_exam_bookview, parent, false);
            TextView tvExamName;
            CardView cardView;

            cardView=(CardView)convertView.findViewById(R.id.card_view);
            tvExamName = (TextView) convertView.findViewById(R.id.textView_exams);
            cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));

            tvExamName.setText(examsList.get(position).exam_name);

            return convertView;
        }

    }
}
