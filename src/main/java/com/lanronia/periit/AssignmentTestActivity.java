/*
 * Lists the staff member's class and subject pairs whose subject type is "0", parsed from the
 * "att_res" extra, and opens AssignmentTestDetailActivity for a tapped entry with the staff,
 * subject and class names and ids. The adapter reads only the first "staff_details" element, whose
 * fields hold comma-separated lists that line up by index, and pairs them up position by position.
 * A static field exposes the newest instance to other code.
 */
package com.lanronia.periit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class AssignmentTestActivity extends AppCompatActivity {
    /**
     * Copied from intent extras in onCreate; staffName and staffId are forwarded to the detail
     * screen, and result is the JSON the adapter parses.
     */
    String result,staffName,staffId;
    Context context;

    ListView listAssiTest;
    /**
     * Static reference to the latest instance, reset on every onCreate and cleared when that
     * instance is destroyed.
     */
    public static Activity assignmentTestActi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_assignment_test);
        context = this;
        assignmentTestActi = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_assignmentTest);

        setSupportActionBar(toolbar);
        // The toolbar's navigation arrow behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Assignment/Test");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listAssiTest = (ListView)findViewById(R.id.listView_assi_test);
        Intent intent = getIntent();
        staffName = intent.getStringExtra("staff_name");
        staffId = intent.getStringExtra("staff_id");
        result = intent.getStringExtra("att_res");

        // The adapter constructor reads the result field directly, so it must be built after the
        // extras above are read.
        MyAdapterAssiTest adapter = new MyAdapterAssiTest(context);
        listAssiTest.setAdapter(adapter);
        listAssiTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns the SubjectAssigTest for the row, so this cast matches what the
                // adapter stores.
                SubjectAssigTest subAssignTestEx =(SubjectAssigTest)adapterView.getAdapter().getItem(i);
                String subject_name = subAssignTestEx.subject_name;
                String subject_id = subAssignTestEx.subject_id;
                String class_name = subAssignTestEx.class_name;
                String class_id = subAssignTestEx.class_id;
                Intent intent = new Intent(AssignmentTestActivity.this,AssignmentTestDetailActivity.class);
                intent.putExtra("staff_name",staffName);
                intent.putExtra("staff_id",staffId);
                intent.putExtra("sub_name",subject_name);
                intent.putExtra("sub_id",subject_id);
                intent.putExtra("class_name",class_name);
                intent.putExtra("class_id",class_id);
                AssignmentTestActivity.this.startActivity(intent);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so a newer instance that replaced it is kept.
        if (assignmentTestActi == this)
            assignmentTestActi = null;
    }


    private class  MyAdapterAssiTest extends BaseAdapter
    {
        List<SubjectAssigTest> list = new ArrayList<SubjectAssigTest>();
        Context context;
        SubjectAssigTest subjectAssigTest;


        /**
         * Splits each field on commas and keeps an index only when its subject type is "0"; for
         * example class_name "A,B" with subject_type "0,1" yields only the pair at index 0. The
         * loop runs over the class-name count, so a shorter list elsewhere throws and leaves only
         * the entries added so far.
         */
        MyAdapterAssiTest(Context context){
            this.context = context;

            try{
                JSONObject jObj = new JSONObject(result);
                JSONArray jsonArray = new JSONArray(""+jObj.get("staff_details"));
                // Only the first element of staff_details is used.
                JSONObject object = new JSONObject(""+jsonArray.get(0));
                String class_name = ""+object.get("class_name");
                String subject_name = ""+object.get("subject_name");
                String subject_type = ""+object.get("subject_type");
                String class_id = ""+object.get("class_id");
                String subject_id = object.getString("subject_id");

                String[] class_nameArr = class_name.split(",");
                String[] subject_nameArr = subject_name.split(",");
                String[] subject_typeArr = subject_type.split(",");
                String[] class_idArr = class_id.split(",");
                String[] subject_idArr = subject_id.split(",");

                for(int i=0;i<class_nameArr.length;i++){
                    if(subject_typeArr[i].equalsIgnoreCase("0")){
                        list.add(new SubjectAssigTest(class_nameArr[i],subject_nameArr[i],subject_typeArr[i],class_idArr[i],subject_idArr[i]));
                    }

                }



            }catch(Exception e){
                // A missing key, a null result or mismatched list lengths all end here, leaving
                // the list with whatever was added before the error.
                Log.e("json Arrayyyyy","exception");
            }


        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_cardview_assign_test,parent, false);

            TextView textViewclass = (TextView)convertView.findViewById(R.id.textView_class);
            TextView textViewSub = (TextView)convertView.findViewById(R.id.textView2_subject);

            SubjectAssigTest subject = list.get(position);
            subjectAssigTest = list.get(position);
            // Every stored row has subject type "0", so both text views are always filled.
            if(subject.subject_type.equalsIgnoreCase("0")){
                textViewclass.setText(subject.class_name);
                textViewSub.setText(subject.subject_name);
            }

            return convertView;
        }
    }

    /**
     * One class and subject pair taken from the same index of the comma-separated lists.
     */
    private class SubjectAssigTest{
        String class_name,subject_name,subject_type,class_id,subject_id;
        SubjectAssigTest(String classnamem,String subjectName,String subtype,String classId,String subId){
            this.class_name = classnamem;
            this.subject_name = subjectName;
            this.subject_type = subtype;
            this.class_id = classId;
            this.subject_id = subId;
        }
    }
}
