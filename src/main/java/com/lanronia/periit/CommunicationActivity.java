/*
 * Shows a list of communication messages for a student, taken from a JSON array string passed in
 * the Intent extra "result". onCreate reads the extra and, if it is present, builds a
 * StudentCommunicationAdapter, whose constructor parses each array element into a
 * StudentDetailCommunication stored in commList. getCount and getView then read that shared list
 * to draw one row per entry with category, date, faculty name and message. Without the extra the
 * list gets no adapter and stays empty.
 */
package com.lanronia.periit;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunicationActivity extends AppCompatActivity {

    String result = null;
    ListView listView_student_comm;
    /**
     * Filled by the adapter's constructor and read by getCount and getView, so it must be filled
     * before the list asks for rows.
     */
    List<StudentDetailCommunication> commList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_communication);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_comm);
        // The toolbar's navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The action bar can be null when the theme provides none, so the title and up arrow are
        // set only when it exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Communication");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        result = getIntent().getStringExtra("result");
        listView_student_comm = (ListView)findViewById(R.id.listView_studentlist_comm);
        // With no extra nothing is parsed and the list keeps no adapter.
        if(result != null){
            // Clearing first keeps entries from being added twice, since the constructor only
            // appends.
            commList.clear();
            listView_student_comm.setAdapter(null);
            listView_student_comm.setAdapter(new StudentCommunicationAdapter(CommunicationActivity.this));
        }
    }

    private class StudentCommunicationAdapter extends BaseAdapter{
        Context context;

        public StudentCommunicationAdapter(Context context){
            this.context = context;
            // Each element needs all five keys; getString throws on a missing key, and the catch
            // then stops parsing, keeping the rows already added.
            try{
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray(result);
                Log.e("length of array",""+array.length());
                for(int i=0;i<array.length();i++){
                    // Each element is turned into text and parsed again, so every element must be
                    // a JSON object.
                    object = new JSONObject(""+array.get(i));
                    String dateandtime = object.getString("dateandtime");
                    String comm_on = object.getString("comm_on");
                    String message = object.getString("message");
                    String by = object.getString("by");
                    String category = object.getString("category");
                    commList.add(new StudentDetailCommunication(comm_on,message,by,category));
                }
                Log.d("json Arrayyyyy",String.valueOf(commList.size()));
            }catch(Exception e){
                Log.e("json Arrayyyyy","exception");
            }


        }
        @Override
        public int getCount() {
            return commList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the entry; rows read commList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row on every call instead of reusing the recycled view passed in.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.custom_communication,viewGroup,false);
            TextView categroy = (TextView)rowView.findViewById(R.id.textView_category);
            TextView comm_on = (TextView)rowView.findViewById(R.id.textView_comm_on_date);
            TextView by = (TextView)rowView.findViewById(R.id.textView_by);
            TextView msg_forparent = (TextView)rowView.findViewById(R.id.textView_msg);
            StudentDetailCommunication  student = commList.get(i);
            categroy.setText(student.category);
            by.setText("Faculty : "+student.by);
            comm_on.setText(student.comm_on);
            msg_forparent.setText(student.message);
            return rowView;
        }
    }
    /**
     * Holds the four text fields one row displays; comm_on is shown as the date.
     */
    private class StudentDetailCommunication{
        String comm_on, message, by, category;
        StudentDetailCommunication(String comm_on, String message, String by, String category){
            this.comm_on = comm_on;
            this.message = message;
            this.by = by;
            this.category = category;
        }
    }
}
