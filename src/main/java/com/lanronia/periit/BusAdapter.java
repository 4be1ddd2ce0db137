/*
 * Turns the stored JSON reply of the bus request into list rows of students, each with a present
 * and an absent toggle. The constructor parses BusActivity.jsonResponceBusResult once, fills a
 * student list and a staff list, and hands the student list to BusActivity as busList. Toggle taps
 * write "1" or "0" into those same BusStudent objects, which BusActivity reads when attendance is
 * taken. A parse error is logged and leaves the lists holding whatever was added before it.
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

class BusAdapter extends BaseAdapter {
    /**
     * The same object as BusActivity.busList, so marks made here are seen there without copying.
     */
    List<BusStudent> list = new ArrayList<>();
    /**
     * Filled from the reply's "staff" array; getCount and getView cover students only.
     */
    List<BusStaff> busStaffList = new ArrayList<>();
    Context context;

    BusAdapter(Context c) {
        this.context = c;
        ((BusActivity) context).busList = list;
        try {
            JSONObject jobj = new JSONObject(BusActivity.jsonResponceBusResult);
            Log.e("bus adapter", jobj + "");
            // Each value is read with get and prefixed with "" to make it a string, so a JSON null
            // becomes the text "null". A missing key throws and stops the loop.
            JSONArray jarray = new JSONArray(jobj.get("student").toString());
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject temp = (JSONObject) jarray.get(i);
                BusStudent busStudent;
                busStudent = new BusStudent("" + temp.get("student_id"), "" + temp.get("student_name"), "" + temp.get("applicationnumber"), "" + temp.get("annauniv_regno"), "" + temp.get("rollno"),
                        "" + temp.get("classid"), "" + temp.get("batch"), "" + temp.get("gender"), "" + temp.get("class_name"));

                Log.v("Bus student regno: ", busStudent.annauniv_regno);
                Log.v("Bus student name: ", busStudent.student_name);
                list.add(busStudent);
            }

            Log.e("Bus student list size", list.size() + "");
            // A missing "staff" key throws here, after every student has been added, so the
            // student rows still show.
            JSONArray jarray1 = new JSONArray(jobj.get("staff").toString());

            for (int i = 0; i < jarray1.length(); i++) {
                JSONObject temp = (JSONObject) jarray1.get(i);
                BusStaff busStaff = new BusStaff("" + temp.get("staff_id"), "" + temp.get("staff_name"));
                Log.v("Bus student regno: ", busStaff.staff_id);
                Log.v("Bus student name: ", busStaff.staff_name);
                busStaffList.add(busStaff);
            }

            Log.e("Bus staff list size", busStaffList.size() + "");

        } catch (Exception e) {
            Log.e("exception ", "exception", e);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is not reused.
        LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lInflater.inflate(R.layout.custom_atten_bus, parent, false);
        TextView stud_id = (TextView) view.findViewById(R.id.stud_id);
        TextView stud_name = (TextView) view.findViewById(R.id.stud_name);
        final ToggleImageButton tgAttPresent = (ToggleImageButton) view.findViewById(R.id.tgAttPresent);
        final ToggleImageButton tgAttAb = (ToggleImageButton) view.findViewById(R.id.tgAttAb);
        tgAttPresent.setChecked(true);
        tgAttAb.setChecked(false);

        final BusStudent busStudent = list.get(i);


        // The registration number is shown when it is non-empty, otherwise the application number.
        // For example, an empty annauniv_regno shows applicationnumber, while a JSON null arrives
        // as "null" (length 4) and is shown as it is.
        if (busStudent.annauniv_regno.length()==0){
            stud_id.setText(busStudent.applicationnumber);
        }
        else {
            stud_id.setText(busStudent.annauniv_regno);
        }
        stud_name.setText(busStudent.student_name);
        // Rebuilt from bus_att_status on each call, so a row scrolled away and back keeps the
        // user's choice; any value other than "1" shows as absent.
        if (list.get(i).bus_att_status.equals("1")) {
            tgAttPresent.setChecked(true);
            tgAttAb.setChecked(false);
        } else {
            tgAttPresent.setChecked(false);
            tgAttAb.setChecked(true);

        }

        tgAttAb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are set explicitly so exactly one stays checked, whatever the
                // toggle did on its own click.
                tgAttPresent.setChecked(false);
                tgAttAb.setChecked(true);
                busStudent.bus_att_status = "0";
            }
        });

        tgAttPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tgAttPresent.setChecked(true);
                tgAttAb.setChecked(false);
                busStudent.bus_att_status = "1";

            }
        });
        return view;

    }
}
