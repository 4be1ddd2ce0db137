/*
 * Shows a list of students parsed from JSON handed in through the "result" intent extra. onCreate
 * reads that extra, then builds the adapter, whose constructor parses the "student" array into
 * studList once; getCount and getView then read studList. Each row shows the student's name and
 * annauniv_regno, or the application number when that is empty. Inside this file StudentDetail
 * means the nested class, which hides the package-level StudentDetail of the same name.
 */
package com.lanronia.periit;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListActivity extends AppCompatActivity {
    ListView studentListView;
    String result;
    List<StudentDetail> studList = new ArrayList<>();
    public static List<String> StudentNameList = new ArrayList<>();
    public static List<String> StudentApplNoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        // Must be set before the adapter is built below, because the adapter constructor parses
        // result immediately.
        result = getIntent().getStringExtra("result");
        studentListView = (ListView) findViewById(R.id.listView_class_student);
        studentListView.setAdapter(new StudentListAdapter(this));
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    /**
     * Nested class that shadows the package-level StudentDetail; it has no compareTo and adds
     * class_name.
     */
    private class StudentDetail {
        String student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, gender, class_name;

        StudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno, String rollno, String classid, String gender, String class_name) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.rollno = rollno;
            this.classid = classid;
            this.gender = gender;
            this.class_name = class_name;
        }
    }

    private class StudentListAdapter extends BaseAdapter {
        Context context;

        public StudentListAdapter(Context context) {
            this.context = context;
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray studArray = null;
                // Stringifying the "student" value and reparsing it accepts either a real JSON
                // array or a string holding array JSON.
                studArray = new JSONArray("" + jsonObject.get("student"));
                Log.e("length of array", "" + studArray.length());
                for (int i = 0; i < studArray.length(); i++) {
                    JSONObject studobj = null;
                    studobj = new JSONObject("" + studArray.get(i));
                    String student_id = studobj.getString("student_id");
                    String student_name = studobj.getString("student_name");
                    String applicationnumber = studobj.getString("applicationnumber");
                    String annauniv_regno = studobj.getString("annauniv_regno");
                    String rollno = studobj.getString("rollno");
                    String classid = studobj.getString("classid");
                    String gender = studobj.getString("gender");
                    // Always empty here; getView does not read it.
                    String class_name = "";
                    studList.add(new StudentDetail(student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, gender, class_name));
                }
            } catch (Exception e) {
                // Any failure, including a missing key or an absent result, stops parsing;
                // students added before it stay in the list, so the screen may show a partial or
                // empty list.
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return studList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the StudentDetail; callers wanting the record must index
            // studList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View grid;
            // Inflates a new row on each call and ignores the recycled view passed in.
            grid = inflater.inflate(R.layout.custom_atte_bookview, parent, false);
            CardView cardView = (CardView) grid.findViewById(R.id.card_view);
            TextView txtStudID = (TextView) grid.findViewById(R.id.stud_id);
            TextView txtStudName = (TextView) grid.findViewById(R.id.stud_name);




            StudentDetail studentDetail = studList.get(position);
            // Falls back to the application number when annauniv_regno is empty, e.g. regno "" and
            // application "A12" shows "A12".
            if (studentDetail.annauniv_regno.length() == 0) {
                txtStudID.setText(studentDetail.applicationnumber);
            } else {
                txtStudID.setText(studentDetail.annauniv_regno);
            }
            txtStudName.setText(studentDetail.student_name);

            return grid;
        }
    }
}
