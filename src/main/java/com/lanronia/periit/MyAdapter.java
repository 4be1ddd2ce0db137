/*
 * Turns the staff details in the hosting AttendanceActivity's result JSON into one list row per
 * class and subject. The constructor parses everything once into list. getCount, getItem and
 * getView then read only that list.
 */
package com.lanronia.periit;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MyAdapter extends BaseAdapter {
    Context context;
    Subject sub1;
    List<Subject> list = new ArrayList<Subject>();
    AttendanceActivity ac;

    MyAdapter(Context context) {
        this.context = context;
        // The context must be an AttendanceActivity. This cast sits outside the try, so any other
        // context makes the constructor throw instead of leaving the list empty.
        ac = (AttendanceActivity) context;
        Log.e("myadapter", ac.result);
        try {
            JSONObject j = new JSONObject(ac.result);
            JSONArray ja = new JSONArray("" + j.get("staff_details"));
            // Only the first entry of staff_details is read. Its five fields are comma-separated
            // strings split in parallel, so index i of each forms one Subject.
            JSONObject jb = new JSONObject("" + ja.get(0));
            String className = "" + jb.get("class_name");
            String subName = "" + jb.get("subject_name");
            String cls_id = "" + jb.get("class_id");
            String sub_id = jb.getString("subject_id");
            String sub_type = jb.getString("subject_type");
            String[] class_array = className.split(",");
            String[] subject_array = subName.split(",");
            String[] class_id_arr = cls_id.split(",");
            String[] sub_id_arr = sub_id.split(",");
            String[] sub_type_arr = sub_type.split(",");
            // The class names set the count. class_name "A,B" with subject_name "X,Y" gives
            // Subject(A, X, ...) and Subject(B, Y, ...). If another field has fewer parts, the
            // out-of-range index is caught below and only the subjects built so far stay.
            for (int i = 0; i < class_array.length; i++) {
                list.add(new Subject(class_array[i], subject_array[i], sub_type_arr[i],class_id_arr[i],sub_id_arr[i]));
            }
        } catch (Exception e) {
            Log.e("json Arrayyyyy", "exception", e);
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
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.custom_cardview, parent, false);

        TextView classtxt = (TextView) v.findViewById(R.id.textView_class);
        TextView subtxt = (TextView) v.findViewById(R.id.textView2_subject);

        Subject s = list.get(position);
        // sub1 holds whichever row was rendered most recently, not necessarily one the user
        // picked.
        sub1 = list.get(position);

        classtxt.setText(s.class_name);
        subtxt.setText(s.subject_name);

        // A type containing "1" anywhere, such as "1" or "21", turns both texts black. Other types
        // keep the layout's colours.
        if (s.subject_type.contains("1")) {
            classtxt.setTextColor(Color.parseColor("#000000"));
            subtxt.setTextColor(Color.parseColor("#000000"));
        }

        return v;
    }


}
