/*
 * Shows a list of disciplinary actions for a student, taken from a JSON array string passed in the
 * Intent extra "result". onCreate reads the extra and, if present, builds a
 * StudentDisciplinaryAdapter, whose constructor parses each array element into a
 * StudentDetailDisciplinary stored in discipList. getCount and getView read that list and draw one
 * row per entry with the action type, date, faculty name and reason. Without the extra the list
 * gets no adapter and stays empty.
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

public class DisciplinaryActivity extends AppCompatActivity {

    String result = null;
    ListView listView_student_disci;
    /**
     * Filled by the adapter's constructor and read by getCount and getView; it is shared state
     * between the activity and its adapter.
     */
    List<StudentDetailDisciplinary> discipList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_diciplinary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dici);
        // The toolbar's navigation icon behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Skipped when the theme supplies no action bar, since getSupportActionBar then returns
        // null.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Disciplinary Action");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        result = getIntent().getStringExtra("result");
        listView_student_disci = (ListView)findViewById(R.id.listView_studentlist_dici);
        // Without the extra nothing is parsed and the list has no adapter.
        if(result != null){
            // The list is cleared before the adapter is built because the constructor only appends
            // to it.
            discipList.clear(); listView_student_disci.setAdapter(null);
            listView_student_disci.setAdapter(new StudentDisciplinaryAdapter(DisciplinaryActivity.this));
        }
    }
    private class StudentDisciplinaryAdapter extends BaseAdapter{
        Context context;

        public StudentDisciplinaryAdapter(Context context){
            this.context = context;
            // All four keys must exist in every element; a missing one makes getString throw, and
            // the catch ends parsing with earlier rows kept.
            try{
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray(result);
                Log.e("length of array",""+array.length());
                for(int i=0;i<array.length();i++){
                    // Each element is stringified and parsed again, so it must be a JSON object.
                    object = new JSONObject(""+array.get(i));
                    String date_occured = object.getString("date_occured");
                    String reason = object.getString("reason");
                    String by = object.getString("by");
                    String disp_type = object.getString("disp_type");
                    discipList.add(new StudentDetailDisciplinary(date_occured,reason,by,disp_type));
                }
                Log.d("json Arrayyyyy",String.valueOf(discipList.size()));
            }catch(Exception e){
                Log.e("json Arrayyyyy","exception");
            }


        }
        @Override
        public int getCount() {
            return discipList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the entry; getView indexes discipList itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Always inflates a fresh row and ignores the recycled view.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.custom_discplinary,viewGroup,false);
            TextView disp = (TextView)rowView.findViewById(R.id.textView_discp_type);
            TextView date = (TextView)rowView.findViewById(R.id.textView_date_on);
            TextView by = (TextView)rowView.findViewById(R.id.textView_by);
            TextView msg_forparent = (TextView)rowView.findViewById(R.id.textView_msg);
            StudentDetailDisciplinary student = discipList.get(i);
            disp.setText(student.disp_type);
            by.setText("Faculty : "+student.by);
            date.setText(student.date_occured);
            msg_forparent.setText(student.reason);
            return rowView;
        }
    }
    /**
     * Holds one action's date, reason, faculty name and type as shown in a row.
     */
    private class StudentDetailDisciplinary{
        String date_occured, reason, by, disp_type;
        StudentDetailDisciplinary(String date_occured, String reason, String by, String disp_type){

            this.date_occured = date_occured;
            this.reason = reason;
            this.by = by;
            this.disp_type = disp_type;
        }
    }
}
