/*
 * Shows four fixed year labels. When one is tapped, it opens the next attendance screen with the
 * "userInfo" and "hostelType" extras it received and the year as a number string. The boolean
 * "hostel_regular" extra picks the target: true opens HostelActivity, and false or a missing extra
 * opens HostelStayInOut. MyYearAdapter draws its rows straight from the outer yearArrList, so the
 * list order sets both the labels and the year numbers sent.
 */
package com.lanronia.periit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HostelYearActivity extends AppCompatActivity {
    Context context;
    ListView listYear;
    String hostelType;
    String message;
    boolean hostel_regular = false;

    ArrayList<String> yearArrList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_hostel_year);
        context=this;
        // The position in this list decides the year number sent: position 0 sends "1". Reordering
        // these entries changes what each label submits.
        yearArrList.add("I Year");
        yearArrList.add("II Year");
        yearArrList.add("III Year");
        yearArrList.add("IV Year");

        listYear = (ListView)findViewById(R.id.listView_year);
        Intent i =getIntent();
        message = i.getStringExtra("userInfo");
        hostelType = i.getStringExtra("hostelType");
        hostel_regular = i.getBooleanExtra("hostel_regular",false);
        listYear.setAdapter(new MyYearAdapter(this));
        listYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(hostel_regular){
                    // For example, tapping "III Year" at position 2 sends "3". HostelStayInOut
                    // passes that value on as year.
                    String year_sel = String.valueOf(position+1);
                    Intent i = new Intent(HostelYearActivity.this, HostelActivity.class);
                    i.putExtra("userInfo",message);
                    i.putExtra("hostelType",hostelType);
                    i.putExtra("year",year_sel);
                    startActivity(i);
                }
                else{
                    String year_sel = String.valueOf(position+1);
                    Intent i = new Intent(HostelYearActivity.this, HostelStayInOut.class);
                    i.putExtra("userInfo",message);
                    i.putExtra("hostelType",hostelType);
                    i.putExtra("year",year_sel);
                    startActivity(i);
                }

            }
        });
    }

    /**
     * Has no data of its own. It shows one inflated custom_year row per entry of the outer
     * yearArrList.
     */
    class MyYearAdapter extends BaseAdapter {
        Context context;
        MyYearAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return yearArrList.size();
        }

        @Override
        public Object getItem(int position) {
            return yearArrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1=layoutInflater.inflate(R.layout.custom_year,parent,false);

            TextView Year=(TextView)view1.findViewById(R.id.textView_year);

            Year.setText(yearArrList.get(position));

            return view1;
        }
    }

}
