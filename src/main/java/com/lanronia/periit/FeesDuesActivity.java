/*
 * Shows a list of fee payment records taken from a JSON array string in the launching intent's
 * "result" extra. onCreate wires the toolbar's navigation to back, reads the extra and, only when
 * it is present, sets a new StudentFeesDuesAdapter. That adapter's constructor parses the array
 * into the activity's feesList. getCount and getView then read from the same list, one row per
 * record.
 */
package com.lanronia.periit;

import android.annotation.SuppressLint;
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

public class FeesDuesActivity extends AppCompatActivity {
    ListView listView_student_fees;
    /**
     * Stays null unless the intent carries "result"; the adapter constructor parses this field
     * directly.
     */
    String result=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_fees_dues);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_fee);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("Fees Dues");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        result = getIntent().getStringExtra("result");
        listView_student_fees = findViewById(R.id.listView_studentlist_fee);
        // With no extra, no adapter is set and the list shows nothing.
        if(result != null){
            // The adapter constructor appends to feesList, so clearing first prevents doubled
            // rows.
            feesList.clear();
            listView_student_fees.setAdapter(null);
            listView_student_fees.setAdapter(new StudentFeesDuesAdapter(this));
        }
    }

    /**
     * Filled only by the adapter constructor; getCount and getView index into it by position.
     */
    List<StudentDetailFeesDue> feesList = new ArrayList<>();

    private class StudentDetailFeesDue{
        String amount,receiptno,paid_date,mode,status;

        StudentDetailFeesDue(String amount, String receiptno, String paid_date, String mode, String status){

            this.amount = amount;
            this.receiptno = receiptno;
            this.paid_date = paid_date;
            this.mode = mode;
            this.status = status;
        }
    }

    private class StudentFeesDuesAdapter extends BaseAdapter {
        Context context;



        public StudentFeesDuesAdapter(Context context) {
            this.context=context;

            try {
                JSONObject feeObject = new JSONObject();
                // A parse failure ends the loop, for example when result is not an array or an
                // entry lacks a key. Records added before it stay, later ones are skipped, and
                // only a log line records it.
                JSONArray feesArray = new JSONArray(result);
                Log.e("length of array", ""+feesArray.length());



                for (int i=0;i<feesArray.length();i++){
                    // Each element is parsed again from its string form, so a non-object element
                    // throws and ends the loop.
                    feeObject = new JSONObject("" + feesArray.get(i));

                    String amount = feeObject.getString("amount");
                    String receiptno = feeObject.getString("receiptno");
                    String paid_date = feeObject.getString("paid_date");
                    String mode = feeObject.getString("mode");
                    String status = feeObject.getString("status");
                    // Only the text before the first whitespace is kept, dropping anything after a
                    // space. Leading whitespace would make date[0] empty.
                    String date[]=paid_date.split("\\s+");

                    feesList.add(new StudentDetailFeesDue(amount, receiptno, date[0], mode, status));
                }
                Log.d("json Arrayyyyy", String.valueOf(feesList.size()));
            }catch (Exception e){
                Log.e("json Arrayyyyy", "exception");
            }
        }


        @Override
        public int getCount() {
            return feesList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the record; callers wanting the record must index
            // feesList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and convertView is not reused; the annotation
            // silences the lint check for that.
            @SuppressLint("ViewHolder") View rootView= inflater.inflate(R.layout.custom_feesdue, parent, false);

            TextView amt = rootView.findViewById(R.id.textView_amt);
            TextView resp_no = rootView.findViewById(R.id.textView_resp_no);
            TextView paid_date = rootView.findViewById(R.id.textView_paid_date);
            TextView mode = rootView.findViewById(R.id.textView_pay_mode);
            TextView status = rootView.findViewById(R.id.textView_status);

            StudentDetailFeesDue studentDetailFeesDue = feesList.get(position);
            // The amount is shown after the R.string.rs prefix and a space, for example that
            // prefix followed by " 500".
            amt.setText(getResources().getString(R.string.rs)+ " "+ studentDetailFeesDue.amount);
            resp_no.setText("Receipt No : "+studentDetailFeesDue.receiptno);
            paid_date.setText("Paid On : "+studentDetailFeesDue.paid_date);
            mode.setText("Payment Mode : "+studentDetailFeesDue.mode);
            status.setText("Status : "+studentDetailFeesDue.status);


            return rootView;

        }
    }
}
