/*
 * Turns the reply text stored by HostelStayInOut into HostelStayInOutStudent rows and shows each
 * row with its id, its name and a pair of in/out toggles. The constructor casts its context to
 * HostelStayInOut and gives that activity this adapter's list, so both hold the same student
 * objects. Tapping a toggle writes "0" or "1" into that row's student, which the activity reads
 * when it submits. A parse failure is only logged and leaves the list with the rows read so far.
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

class HostelStayInOutAdapter extends BaseAdapter {
    List<HostelStayInOutStudent> list = new ArrayList<>();
    Context context;
    HostelStayInOutAdapter(Context context){

        this.context = context;
        HostelStayInOut hostelStayInOut = (HostelStayInOut)context;
        // This is assigned before parsing, so the activity holds this list even if parsing throws
        // partway through.
        hostelStayInOut.hostelStayInOutList = list;
        try {
            JSONObject jsonObject = new JSONObject(hostelStayInOut.result);
            Log.e("hostel adapter",""+jsonObject);

            // The "student" value is turned into text and parsed again as an array. If it is not
            // an array, the constructor stops with an empty list.
            JSONArray hostelArray  = new JSONArray(jsonObject.get("student").toString());
            for(int i=0;i<hostelArray.length();i++){
                JSONObject temp = (JSONObject)hostelArray.get(i);
                // Each get throws if its key is missing, which ends the loop at that row and keeps
                // the earlier rows. Concatenating with "" turns a JSON null into the text "null".
                HostelStayInOutStudent stu = new HostelStayInOutStudent(""+temp.get("student_id"),
                        ""+temp.get("student_name"),
                        ""+temp.get("applicationnumber"),
                        ""+temp.get("annauniv_regno"),
                        ""+temp.get("rollno"),
                        ""+temp.get("classid"),
                        ""+temp.get("gender"),
                        ""+temp.get("class_name"),
                        ""+temp.get("hostel_room_no"));

                list.add(stu);
            }
            Log.e("list size",""+list.size());


        }catch (Exception e){
            Log.e("exception ","exception");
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
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1=layoutInflater.inflate(R.layout.custom_atten_hostelstay,parent,false);


        TextView stud_id = (TextView)view1.findViewById(R.id.stud_id);
        TextView stud_name = (TextView)view1.findViewById(R.id.stud_name);
        final ToggleImageButton tgOut = (ToggleImageButton) view1.findViewById(R.id.tgAttOut);
        final ToggleImageButton tgIn = (ToggleImageButton) view1.findViewById(R.id.tgAttIn);
        tgOut.setChecked(true);
        tgIn.setChecked(false);


        final HostelStayInOutStudent hostelStudent = list.get(position);
        // A student with an empty annauniv_regno is shown by application number instead.
        if(hostelStudent.annauniv_regno.length()==0)
            stud_id.setText(hostelStudent.applicationnumber);
        else
            stud_id.setText(hostelStudent.annauniv_regno);
        stud_name.setText(hostelStudent.student_name);

        // "1" checks the Out toggle. Any other value checks the In toggle.
        if(list.get(position).hostel_att_status.equals("1")){
            tgOut.setChecked(true);
            tgIn.setChecked(false);
        }
        else{
            tgOut.setChecked(false);
            tgIn.setChecked(true);
        }

        // These listeners capture this row's student object. A tap changes the shared list entry
        // that onClick in HostelStayInOut later copies.
        tgIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgOut.setChecked(false);
                tgIn.setChecked(true);
                hostelStudent.hostel_att_status="0";
            }
        });

        tgOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgOut.setChecked(true);
                tgIn.setChecked(false);
                hostelStudent.hostel_att_status="1";
            }
        });
        return view1;
    }
}
