/*
 * Turns the student JSON that HostelActivity fetched into list rows, each with present and absent
 * toggles. The constructor must run after the activity's result field is set, and it shares its
 * list with the activity so toggle changes are what gets submitted. Each row shows the
 * registration number, or the application number when that is empty, along with the student name.
 * The two toggles act as one choice whose value is written back to the HostelStudent.
 */
package com.lanronia.periit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONObject;

class HostelAdapter extends BaseAdapter
{
    List<HostelStudent> list = new ArrayList<HostelStudent>();
    Context context;
     HostelAdapter(Context context)
    {
        this.context = context;
        HostelActivity hostelActivity = (HostelActivity) context;
        // The shared list is assigned before parsing, so the activity holds this same list even if
        // parsing fails and it stays empty.
        hostelActivity.hostelList = list;
        try
        {
            JSONObject jsonObject = new JSONObject(hostelActivity.result);

            Log.e("hostel adapter",""+jsonObject);

            // A missing key throws and ends the loop, keeping the rows already added; the +""
            // conversion turns a JSON null into the text "null".
            JSONArray jsonArray = new JSONArray(jsonObject.get("student").toString());
            JSONObject studentObj;
            for(int i=0;i<jsonArray.length();i++)
            {
                studentObj = (JSONObject) jsonArray.get(i);
                HostelStudent hs = new HostelStudent((studentObj.get("student_id")+""), studentObj.get("student_name")+"",studentObj.get("applicationnumber")+"",studentObj.get("annauniv_regno")+"",studentObj.get("rollno")+"",studentObj.get("classid")+"",studentObj.get("gender")+"",studentObj.get("class_name")+"",
                        studentObj.get("hostel_room_no")+"");
                list.add(hs);
            }
            Log.e("list size",""+list.size());



        }catch(Exception e){
            Log.e("exception ","exception");
        }
    }


    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, since the rows have no other stable key.
        return arg0;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated each time, ignoring the recycled view, so its listeners always
        // bind to the current student.
        view = layoutInflater.inflate(R.layout.custom_atten_bus,parent, false);
        TextView stud_id = (TextView)view.findViewById(R.id.stud_id);
        TextView stud_name = (TextView) view.findViewById(R.id.stud_name);

        final HostelStudent hostelStudent = list.get(position);

        if(hostelStudent.annauniv_regno.length()==0)
            stud_id.setText(hostelStudent.applicationnumber);
        else
            stud_id.setText(hostelStudent.annauniv_regno);
        stud_name.setText(hostelStudent.student_name);




        final ToggleImageButton tgPresent = (ToggleImageButton) view.findViewById(R.id.tgAttPresent);
        final ToggleImageButton tgAbsent = (ToggleImageButton) view.findViewById(R.id.tgAttAb);
        tgPresent.setChecked(true);
        tgAbsent.setChecked(false);

        // "1" means present; any other value shows the row as absent.
        if(list.get(position).hostel_att_status.equals("1")){
            tgPresent.setChecked(true);
            tgAbsent.setChecked(false);
        }else{
            tgPresent.setChecked(false);
            tgAbsent.setChecked(true);
        }


        // Each click sets both toggles so that exactly one is checked, and stores "0" or "1" on
        // the shared object, so the choice survives the row being rebuilt.
        tgAbsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgPresent.setChecked(false);
                tgAbsent.setChecked(true);
                hostelStudent.hostel_att_status = "0";
            }
        });

        tgPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgPresent.setChecked(true);
                tgAbsent.setChecked(false);
                hostelStudent.hostel_att_status = "1";
            }
        });

        return view;

    }
}
