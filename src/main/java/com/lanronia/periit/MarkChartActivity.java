/*
 * Lists subject marks for one exam. The marks arrive as a JSON array string in the launching
 * Intent's "mark_results" extra, and the "exam_name" extra becomes the toolbar title. onCreate
 * attaches MyAdapterMark. Each onResume reparses the string into marksList, which the adapter
 * reads directly for its count and rows. Each row shows the subject name and id with its mark,
 * coloured by the mark value.
 */
package com.lanronia.periit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MarkChartActivity extends AppCompatActivity {
    ListView marksListView;
    String result = null, examName = null;
    /**
     * Holds one parsed array element. All five fields keep the raw JSON strings, including mark,
     * which is never treated as a number here.
     */
    private class MarksDetail {
        String sub_id, sub_name, sub_type, mark,subject_reg;

        MarksDetail(String sub_id, String sub_name, String sub_type, String mark,String subject_reg) {
            this.sub_id = sub_id;
            this.sub_name = sub_name;
            this.sub_type = sub_type;
            this.mark = mark;
            this.subject_reg=subject_reg;
        }
    }

    List<MarksDetail> marksList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_chart);

        Intent i = getIntent();
        result = i.getStringExtra("mark_results");
        examName = i.getStringExtra("exam_name");
        marksListView = (ListView) findViewById(R.id.listView_marks_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.list_view_tool_bar_mark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(examName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        marksListView.setAdapter(new MyAdapterMark(MarkChartActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the extra there is nothing to parse, so marksList stays empty and the list shows
        // no rows.
        if (result != null) {
            fetchingMarks();
        }
    }

    private void fetchingMarks() {
        // Clearing first keeps repeated resumes from appending the same subjects again.
        marksList.clear();
        try {
            JSONObject j = new JSONObject();
            JSONArray ja = new JSONArray(result);
            Log.e("length of array", "" + ja.length());
            for (int temp = 0; temp < ja.length(); temp++) {
                // Each element is turned back into text and reparsed, so it must itself be a JSON
                // object. getString below throws if any of the five keys is missing, which jumps
                // to the catch and keeps only the rows parsed before it. For example, if the third
                // element lacks "mark", two rows remain.
                JSONObject jb = new JSONObject("" + ja.get(temp));
                String sub_id = jb.getString("subject_id"),sub_name=jb.getString("subject_name"),sub_type=jb.getString("subject_type"),
                mark=jb.getString("mark"),subject_reg=jb.getString("subject_reg");
                marksList.add(new MarksDetail(sub_id,sub_name,sub_type,mark,subject_reg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public class MyAdapterMark extends BaseAdapter {
        Exams exams;
        Context context;

        MyAdapterMark(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return marksList.size();
        }

        @Override
        public Object getItem(int position) {
            return marksList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.custom_marks_bookview, parent, false);

            TextView textsub = (TextView) v.findViewById(R.id.sub1_txt);
            TextView textmark = (TextView) v.findViewById(R.id.mark1_txt);

            MarksDetail m = marksList.get(position);

            // For sub_name "Maths" and sub_id "MA101" the row reads "Maths (MA101)".
            textsub.setText(m.sub_name+" ("+m.sub_id+")");
            textmark.setText(m.mark);

            // The marks U, RA, SA and W, in any letter case, colour both texts red, so "ra"
            // matches. Any other mark, such as "A", turns only the mark green and leaves the
            // subject text in its layout colour.
            if (m.mark.equalsIgnoreCase("U")||m.mark.equalsIgnoreCase("RA")||m.mark.equalsIgnoreCase("SA")||m.mark.equalsIgnoreCase("W")) {
                textsub.setTextColor(Color.RED);
                textmark.setTextColor(Color.RED);
            }
            else {
                textmark.setTextColor(Color.parseColor("#67a042"));
            }

            return v;
        }
    }
}
